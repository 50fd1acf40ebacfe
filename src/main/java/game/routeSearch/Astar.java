/*
 * Finds tile routes with A* over per-room grids and turns them into screen waypoints. buildGraph
 * must run for a room first: it caches one Node array per room in roomNodes, records its slot in
 * room.roomIndex and links each node to its orthogonal neighbours. findPath resets that cached
 * array, searches with a linear-scan open list and Manhattan costs while skipping blocked chips,
 * then replaces the caller's path contents with waypoints offset by a per-direction table. The
 * search state lives on the cached Node objects and is reset at the start of each call.
 */
package game.routeSearch;

import game.ObjChip;
import game.Room;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;

import util.Vector2D;

public class Astar
{
    /**
     * Screen displacements indexed by a direction value from 0 to 8; index 0 adds nothing, and
     * findPath adds the entry for a point's direction to its tile's offset, so direction 3 adds
     * (0,-6).
     */
    public static final Vector2D[] offsets;
    /**
     * Static scratch list, shared by every Astar instance, that buildGraph clears before and after
     * collecting each node's neighbours.
     */
    static FastVector neighborBuffer;
    /**
     * One Node array per room, indexed by Room.roomIndex; each array holds gridWidth*gridHeight
     * nodes in row-major order.
     */
    FastVector roomNodes;
    /**
     * Nodes added during one search; closed nodes stay in the list and are skipped when picking
     * the next node, so the list only grows until the next call clears it.
     */
    FastVector openList;
    FastVector closedList;
    /**
     * Node being expanded in the current search step; null when every listed node is already
     * closed.
     */
    private Node current;
    
    static {
        offsets = new Vector2D[] { new Vector2D(0, 0), new Vector2D(12, 0), new Vector2D(-12, 0), new Vector2D(0, -6), new Vector2D(0, 6), new Vector2D(6, -3), new Vector2D(6, 3), new Vector2D(-6, 3), new Vector2D(-6, -3) };
        Astar.neighborBuffer = new FastVector();
    }
    
    public Astar() {
        this.roomNodes = new FastVector();
        this.openList = new FastVector();
        this.closedList = new FastVector();
    }
    
    /**
     * Returns null outside the room grid, so callers can probe edge neighbours without their own
     * bounds checks; otherwise reads index y*gridWidth+x, e.g. (3,2) in a 10-wide room is entry
     * 23. The room must already have been passed to buildGraph.
     */
    public final Node getNode(final int x, final int y, final Room room) {
        if (x < 0 || x >= room.gridWidth || y < 0 || y >= room.gridHeight) {
            return null;
        }
        return ((Node[])this.roomNodes.get(room.roomIndex))[y * room.gridWidth + x];
    }
    
    /**
     * Drops the cached array at the given slot; roomIndex values already stored on rooms are not
     * changed here.
     */
    public final void removeCache(final int index) {
        this.roomNodes.removeAt(index);
    }
    
    public final void buildGraph(final Room room) {
        final int gridWidth = room.gridWidth;
        final int gridHeight = room.gridHeight;
        final int count = gridWidth * gridHeight * 1;
        final Node[] nodes = new Node[count];
        for (int i = 0; i < count; ++i) {
            nodes[i] = new Node();
        }
        // The room's index is the position its array is about to take, and it must be set before
        // getNode is used below.
        room.roomIndex = this.roomNodes.size();
        this.roomNodes.add(nodes);
        for (int j = 0; j < gridHeight; ++j) {
            for (int k = 0; k < gridWidth; ++k) {
                // Each node stores its isometric screen position, which later forms the base of
                // every waypoint offset.
                this.getNode(k, j, room).setOffset(Room.toIsoScreenX(k, j), Room.toIsoScreenY(k, j));
                this.getNode(k, j, room).col = k;
                this.getNode(k, j, room).row = j;
            }
        }
        // Linking runs as a second pass, after all nodes have their coordinates, so cells to the
        // right and below are ready to be linked.
        for (int outerLimit = room.gridHeight, innerLimit = room.gridWidth, l = 0; l < outerLimit; ++l) {
            for (int m = 0; m < innerLimit; ++m) {
                final Node node = this.getNode(m, l, room);
                if (node != null) {
                    // The shared buffer collects up to four neighbours; edge cells get fewer
                    // because getNode returns null outside the grid, e.g. a corner cell gets two.
                    Astar.neighborBuffer.clear();
                    // only the orthogonal neighbours are linked, not the node itself or its diagonals
                    for (int y = l - 1; y <= l + 1; ++y) {
                        for (int x = m - 1; x <= m + 1; ++x) {
                            if ((x != m || y != l) && (x != m - 1 || y != l - 1) && (x != m + 1 || y != l - 1) && (x != m - 1 || y != l + 1) && (x != m + 1 || y != l + 1)) {
                                final Node neighbor = this.getNode(x, y, room);
                                if (neighbor != null) {
                                    Astar.neighborBuffer.add(neighbor);
                                }
                            }
                        }
                    }
                    // Neighbours are stored in scan order: row-1, then col-1, col+1, then row+1.
                    node.neighbors = new Node[Astar.neighborBuffer.size()];
                    Astar.neighborBuffer.copyTo(node.neighbors);
                }
            }
        }
        Astar.neighborBuffer.clear();
    }
    
    /**
     * Appends the route to path and rewrites it into waypoints, returning true, or returns false
     * without adding anything when no route is found. Both cells must lie inside a grid already
     * built by buildGraph, and path should be empty on entry because every entry in it is read as
     * a route tile.
     */
    public final boolean findPath(final int startX, final int startY, final int goalX, final int goalY, final Room room, final FastVector path, final int mode) {
        this.openList.clear();
        this.closedList.clear();
        final Node[] nodes = (Node[])this.roomNodes.get(room.roomIndex);
        // Costs are reset to 99999999 so any real route cost is lower; the sum of two such values,
        // 199999998, still fits in an int.
        for (int i = 0; i < nodes.length; ++i) {
            final Node node = nodes[i];
            node.costFromStart = 99999999;
            node.costToGoal = 99999999;
            node.parent = null;
            node.closed = false;
        }
        final Node start = this.getNode(startX, startY, room);
        Node goal = this.getNode(goalX, goalY, room);
        boolean found;
        // A start equal to the goal skips the search and yields a one-tile path holding the goal.
        if (startX != goalX || startY != goalY) {
            start.parent = null;
            // With no parent the start gets cost 0 and a Manhattan estimate to the goal.
            start.computeCost(goal);
            this.openList.add(start);
            boolean reached = false;
            while (true) {
                if (!this.openList.isEmpty()) {
                    this.current = null;
                    double lowest = 1.7976931348623157E308;
                    // Linear scan for the unclosed node with the lowest cost plus estimate; on
                    // ties the earliest listed node wins.
                    for (int j = 0; j < this.openList.size(); ++j) {
                        final Node candidate = (Node)this.openList.get(j);
                        if (!candidate.closed) {
                            final int total = candidate.costFromStart + candidate.costToGoal;
                            if (total < lowest) {
                                lowest = total;
                                this.current = candidate;
                            }
                        }
                    }
                    // reached is set when the goal was seen as a neighbour in the previous step,
                    // so the search stops without waiting for the goal to be picked.
                    if (this.current == goal || reached) {
                        // walk back from the goal; the start node itself is not added
                        for (; goal.parent != null; goal = goal.parent) {
                            path.add(goal);
                        }
                        // path now runs from the goal back to the first step after the start, e.g.
                        // start (1,1) to goal (3,1) gives [(3,1), (2,1)].
                        found = true;
                        break;
                    }
                    if (this.current != null) {
                        // Closing before the scan keeps the current node from being updated again
                        // through its neighbours.
                        this.current.closed = true;
                        final Node[] neighbors = this.current.neighbors;
                        for (int k = 0; k < neighbors.length; ++k) {
                            final Node neighbor = neighbors[k];
                            // The goal is accepted before the closed and chip checks, so a goal
                            // cell holding a blocking chip is still reached; the remaining
                            // neighbours are not examined.
                            if (neighbor == goal) {
                                neighbor.parent = this.current;
                                reached = true;
                                break;
                            }
                            if (!neighbor.closed) {
                                // Cells are skipped for chip type 2 with furniture, type 6, and
                                // types 3 or 4 with no free side; empty cells and other types are
                                // walkable.
                                final ObjChip chipAt = room.getChipAt(neighbor.col, neighbor.row);
                                if (chipAt != null) {
                                    if (chipAt.type == 2 && chipAt.hasFurniture()) {
                                        continue;
                                    }
                                    if (chipAt.type == 6) {
                                        continue;
                                    }
                                    if ((chipAt.type == 3 || chipAt.type == 4) && !chipAt.hasFreeSide()) {
                                        continue;
                                    }
                                }
                                // Neighbours are orthogonal, so this step always adds 1 to the
                                // current cost.
                                final int costFromCurrent = this.current.costFromStart + Math.abs(neighbor.col - this.current.col) + Math.abs(neighbor.row - this.current.row);
                                // A neighbour is only updated when the new cost plus estimate
                                // beats its stored total, e.g. 7+3=10 against a stored 11 updates
                                // it, against a stored 10 it does not.
                                if (costFromCurrent + (Math.abs(neighbor.col - goal.col) + Math.abs(neighbor.row - goal.row)) >= neighbor.costFromStart + neighbor.costToGoal) {
                                    continue;
                                }
                                neighbor.parent = this.current;
                                neighbor.computeCost(goal);
                                // Identity lookup keeps a node from being listed twice when its
                                // cost improves again.
                                if (this.openList.indexOfIdentity(neighbor) == -1) {
                                    this.openList.add(neighbor);
                                }
                            }
                        }
                        continue;
                    }
                    final String s = "未確定ノードがない 目的地 " + goalX + ", " + goalY;
                    Log.error();
                }
                // Reached when the open list is empty or all its nodes are closed.
                found = false;
                break;
            }
        }
        else {
            path.add(goal);
            found = true;
        }
        if (!found) {
            return false;
        }
        // turn the tile path into screen points with a facing direction per point
        final FastVector points = new FastVector();
        // Holds the direction chosen for the previous segment's entered tile; it starts at -1 so
        // the first segment takes the default branches.
        int toDirection = -1;
        // Iterating from the end walks the route in travel order; each step from path[l] to
        // path[l-1] adds a leaving point on this tile and an entered point on the next, and the
        // start tile gets no point of its own.
        for (int l = path.size() - 1; l >= 0; --l) {
            final Node node = (Node)path.get(l);
            final int col = node.col;
            final int row = node.row;
            final Vector2D offset = node.offset;
            if (l > 0) {
                final Node next = (Node)path.get(l - 1);
                final int nextCol = next.col;
                final int nextRow = next.row;
                final Vector2D nextOffset = next.offset;
                final Node toPoint = new Node();
                toPoint.col = nextCol;
                toPoint.row = nextRow;
                final Node fromPoint = new Node();
                int fromDirection;
                // Moving to a higher column: the entered tile gets 4 when the next row is 1 or
                // either chip is type 3, else 2; the leaving tile gets 4 under the same tests,
                // otherwise 2 after a segment ending in 4 and 3 after any other.
                if (col < nextCol) {
                    final ObjChip chipAt = room.getChipAt(col, row);
                    final ObjChip nextChip = room.getChipAt(nextCol, nextRow);
                    int pending;
                    if (nextRow == 1) {
                        pending = 4;
                    }
                    else if (chipAt.type == 3) {
                        pending = 4;
                    }
                    else if (nextChip.type == 3) {
                        pending = 4;
                    }
                    else {
                        pending = 2;
                    }
                    if (toDirection == 4) {
                        if (nextRow == 1) {
                            fromDirection = 4;
                            toDirection = pending;
                        }
                        else if (chipAt.type == 3) {
                            fromDirection = 4;
                            toDirection = pending;
                        }
                        else if (nextChip.type == 3) {
                            fromDirection = 4;
                            toDirection = pending;
                        }
                        else {
                            fromDirection = 2;
                            toDirection = pending;
                        }
                    }
                    else if (nextRow == 1) {
                        fromDirection = 4;
                        toDirection = pending;
                    }
                    else if (chipAt.type == 3) {
                        fromDirection = 4;
                        toDirection = pending;
                    }
                    else if (nextChip.type == 3) {
                        fromDirection = 4;
                        toDirection = pending;
                    }
                    else {
                        fromDirection = 3;
                        toDirection = pending;
                    }
                }
                else if (col > nextCol) {
                    if (toDirection == 3) {
                        fromDirection = 1;
                        toDirection = 1;
                    }
                    else {
                        fromDirection = 4;
                        toDirection = 1;
                    }
                }
                else if (row > nextRow) {
                    if (toDirection == 1) {
                        fromDirection = 4;
                        toDirection = 4;
                    }
                    else {
                        fromDirection = 2;
                        toDirection = 4;
                    }
                }
                else if (row < nextRow) {
                    int pending;
                    if (nextCol == room.gridWidth - 2) {
                        pending = 2;
                    }
                    else {
                        pending = 3;
                    }
                    if (room.getChipAt(nextCol, nextRow).type == 3) {
                        fromDirection = 4;
                        toDirection = 2;
                    }
                    else {
                        final ObjChip chipAt = room.getChipAt(col, row);
                        if (toDirection == 2) {
                            if (nextCol == room.gridWidth - 2) {
                                fromDirection = 4;
                                toDirection = pending;
                            }
                            else if (chipAt.type == 3) {
                                fromDirection = 4;
                                toDirection = 2;
                            }
                            else {
                                fromDirection = 3;
                                toDirection = pending;
                            }
                        }
                        else if (nextCol == room.gridWidth - 2) {
                            fromDirection = 4;
                            toDirection = pending;
                        }
                        else if (chipAt.type == 3) {
                            fromDirection = 4;
                            toDirection = 2;
                        }
                        else {
                            fromDirection = 1;
                            toDirection = pending;
                        }
                    }
                }
                else {
                    // Equal coordinates are logged as an error and use direction 0, whose offset
                    // is zero.
                    fromDirection = 0;
                    toDirection = 0;
                    Log.error();
                }
                fromPoint.direction = fromDirection;
                toPoint.direction = toDirection;
                // The point two back is the previous leaving point; a change along the cycle 4, 2,
                // 3, 1 (4 to 2, 2 to 3, 3 to 1, 1 to 4) marks this leaving point as a turn.
                if (points.size() > 1) {
                    final Node previous = (Node)points.get(points.size() - 2);
                    if ((previous.direction == 4 && fromDirection == 2) || (previous.direction == 2 && fromDirection == 3) || (previous.direction == 3 && fromDirection == 1) || (previous.direction == 1 && fromDirection == 4)) {
                        fromPoint.turnFlag = true;
                    }
                }
                fromPoint.col = col;
                fromPoint.row = row;
                // A leaving point with direction 3 on a tile whose offset is (100,50) lands at
                // (100,44).
                fromPoint.setOffset(offset.x + Astar.offsets[fromDirection].x, offset.y + Astar.offsets[fromDirection].y);
                points.add(fromPoint);
                // After the leaving point is added, the point two back is the previous entered
                // point; the entered point is marked when its direction equals or follows that one
                // in the same 4, 2, 3, 1 cycle.
                if (points.size() > 1) {
                    final Node previous = (Node)points.get(points.size() - 2);
                    if (((previous.direction == 2 || previous.direction == 4) && toDirection == 2) || ((previous.direction == 3 || previous.direction == 2) && toDirection == 3) || ((previous.direction == 1 || previous.direction == 3) && toDirection == 1) || ((previous.direction == 4 || previous.direction == 1) && toDirection == 4)) {
                        toPoint.turnFlag = true;
                    }
                }
                toPoint.setOffset(nextOffset.x + Astar.offsets[toDirection].x, nextOffset.y + Astar.offsets[toDirection].y);
                points.add(toPoint);
            }
            else {
                // The goal tile: in mode 0 or with flag 1 it only becomes a point for a one-tile
                // path, since otherwise the last entered point already stands on it.
                if (mode == 0) {
                    if (path.size() == 1) {
                        points.add(node);
                        continue;
                    }
                    continue;
                }
                else if (BitUtil.testFlags(mode, 1)) {
                    if (path.size() == 1) {
                        points.add(node);
                        continue;
                    }
                    continue;
                }
                else if (BitUtil.testFlags(mode, 2)) {
                    int pointDirection;
                    if (room.getChipAt(col, row).type == 1) {
                        final int cell = room.roomData.slots[row][col];
                        if (cell == 0) {
                            pointDirection = 7;
                        }
                        else {
                            pointDirection = 0;
                        }
                        if (cell == 1) {
                            pointDirection = 6;
                        }
                    }
                    else {
                        pointDirection = 7;
                    }
                    final Node endPoint = new Node();
                    endPoint.col = col;
                    endPoint.row = row;
                    endPoint.setOffset(offset.x + Astar.offsets[pointDirection].x, offset.y + Astar.offsets[pointDirection].y);
                    points.add(endPoint);
                }
                else if (BitUtil.testFlags(mode, 4) && path.size() == 1) {
                    points.add(node);
                }
            }
        }
        // The caller's list now receives the waypoints in place of the tile nodes.
        path.clear();
        for (int i = 0; i < points.size(); ++i) {
            path.add(points.get(i));
        }
        // drop middle points that lie on a straight line with the same direction
        for (int pass = 0; pass < 2; ++pass) {
            // Removing a point re-tests the same index, so triples that start before it are only
            // re-tested by the second pass.
            for (int index = 0; index < path.size() - 2; ++index) {
                final Node first = (Node)path.get(index);
                final Node third = (Node)path.get(index + 2);
                if ((first.col == third.col || first.row == third.row) && first.direction == third.direction) {
                    path.removeAt(index + 1);
                    --index;
                }
            }
        }
        return true;
    }
}
