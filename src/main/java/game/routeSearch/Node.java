/*
 * Serves both as one cell of a search grid and as one waypoint of a finished route: the search
 * uses the costs, parent, closed and neighbors, while waypoints use col, row, offset, direction
 * and turnFlag.
 */
package game.routeSearch;

import util.Vector2D;

public class Node
{
    public int col;
    public int direction;
    public int row;
    public Vector2D offset;
    public Node[] neighbors;
    public boolean turnFlag;
    public int costFromStart;
    public int costToGoal;
    public Node parent;
    public boolean closed;
    
    public Node() {
        this.offset = new Vector2D();
    }
    
    public final void setOffset(final int x, final int y) {
        this.offset.x = x;
        this.offset.y = y;
    }
    
    /**
     * Parent cost plus one Manhattan step, e.g. a parent at (2,3) with cost 5 gives this node at
     * (3,3) cost 6; the estimate to (6,5) is 3+2=5.
     */
    public final void computeCost(final Node node) {
        if (this.parent != null) {
            this.costFromStart = Math.abs(this.col - this.parent.col) + Math.abs(this.row - this.parent.row) + this.parent.costFromStart;
        }
        else {
            this.costFromStart = 0;
        }
        this.costToGoal = Math.abs(this.col - node.col) + Math.abs(this.row - node.row);
    }
}
