/*
 * Keeps the selection and vertical scroll of a grid of itemCount cells, columns per row, with
 * visibleRows rows on screen. update runs each frame: it applies held up, down, left and right
 * keys or a decaying fling, clamps scrollOffset, recomputes selectedIndex and fades the scrollbar
 * alpha when idle. onTouch turns drags into direct offset changes and releases into a fling that
 * later update calls play out. The draw methods set clips and register touch regions with
 * GameView.
 */
package ext.util;

import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;

import main.AppData;

import surface.GameView;

public class ScrollList {
    private Vector<int[]> touchHistory;
    /**
     * scrollOffset is 0 at the top and goes negative as the list scrolls down. rowIndex is the
     * selected row and subIndex the column within it.
     */
    private int subIndex, rowIndex, selectedIndex, cellGap, cellSize, columns, maxRows, itemCount, visibleRows, firstRow;
    private int dragDistance, scrollOffset, alpha, fadeCounter;
    private float flingVelocity, fractionalOffset, dragAccum;
    private boolean touching, scrollbarVisible;
    private static GameView gameView;
    private static Canvas canvas;
    
    public ScrollList(int columns, int visibleRows, int maxRows, int itemCount, int cellSize, int cellGap) {
        this.columns = columns;
        this.visibleRows = visibleRows;
        this.maxRows = maxRows;
        this.itemCount = itemCount;
        this.cellSize = cellSize;
        this.cellGap = cellGap;

        gameView = GameView.getInstance();
        canvas = Canvas.getInstance();
        subIndex = rowIndex = firstRow = scrollOffset = dragDistance = 0;
        flingVelocity = fractionalOffset = dragAccum = 0;
        touching = false;
        scrollbarVisible = true;
        touchHistory = new Vector<int[]>();
        alpha = 255;
        fadeCounter = -10;
    }

    public static void beginFrame(Graphics g) {
        g.restoreClip();
    }

    /**
     * Sets a scaled clip rectangle rather than drawing; beginFrame restores the clip.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.clipScaled((float) x, (float) y, (float) w, (float) h);
    }

    /**
     * Rows are rounded up: 10 items in 3 columns give 3 full rows plus 1, so 4. Zero columns gives
     * 0.
     */
    private int rowCount() { return columns == 0 ? 0 : itemCount / columns + (itemCount % columns > 0 ? 1 : 0); }
    /**
     * Drops the last row when subIndex lies beyond its items. With 10 items in 3 columns the last
     * row holds 1, so subIndex 2 gives 3 instead of 4.
     */
    private int visibleRowCount() { return subIndex < itemsInRow(rowCount() - 1) ? rowCount() : rowCount() - 1; }
    /**
     * The last row holds the remainder, or a full row when the division is even: 10 items in 3
     * columns give 1, and 9 items give 3.
     */
    private int itemsInRow(int rowIndex) { return rowIndex < rowCount() - 1 ? columns : (itemCount % columns == 0 ? columns : itemCount % columns); }
    private int itemsInCurrentRow() { return itemsInRow(rowIndex); }
    public final int getScrollOffset() { return scrollOffset; }
    public final int getCellSpan() { return cellSize + cellGap; }
    /**
     * The gap after the last visible row is not counted: cell 40, gap 4 and 5 rows give 44 * 5 - 4
     * = 216.
     */
    public final int getViewHeight() { return getCellSpan() * visibleRows - cellGap; }
    public final int getVisibleRows() { return visibleRows; }
    public final int getColumns() { return columns; }

    // Handles key input and fling; returns the bits of the keys that moved the selection.
    public final int update() {
        // Without an active touch, dragDistance decays to 70 percent each frame.
        if (!gameView.getTouchActive()) dragDistance = dragDistance * 70 / 100;

        final int cellSpan = cellSize + cellGap;
        final int viewHeight = getViewHeight();
        final int totalHeight = cellSize * rowCount() + cellGap * (rowCount() - 1);
        // Topmost row at the current offset: an offset of -100 with a span of 44 gives row 2.
        int firstFullRow = Math.abs(scrollOffset) / cellSpan;

        int opt = 0;
        boolean goDown = canvas.wasButtonHeld(524288);
        boolean goUp = canvas.wasButtonHeld(131072);
        boolean goNext = canvas.wasButtonHeld(262144);
        boolean goPrev = canvas.wasButtonHeld(65536);
        if (goDown || goUp) {
            if (goDown) {
                ++rowIndex;
                if(rowIndex > rowCount() - 1) rowIndex = 0;
                if (rowCount() > visibleRows) {
                    if (rowIndex > firstRow + visibleRows - 1) firstRow = (firstRow + 1) % (rowCount() - visibleRows + 1);
                    else if (rowIndex == 0) firstRow = 0;
                }
                // On the last row, a subIndex past its items moves to the row's final item. With
                // 10 items in 3 columns, column 2 becomes column 0.
                if (rowIndex == rowCount() - 1 && visibleRowCount() < rowCount()) subIndex = itemsInCurrentRow() - 1;
                // Keeps the selection on screen. A row below the view becomes the bottom row, so
                // row 6 with 5 visible rows and span 44 scrolls to -88; a row above the view
                // becomes the top row.
                if (rowIndex - firstFullRow > visibleRows - 1) scrollOffset = -cellSpan * (rowIndex - visibleRows + 1);
                else if (rowIndex < firstFullRow) scrollOffset = -cellSpan * rowIndex;
                opt = 524288;
            } else if (goUp) {
                --rowIndex;
                if(rowIndex < 0) {
                    // Moving up past the first row wraps to the last, pulling subIndex into that
                    // row's items.
                    rowIndex = AppData.max(rowCount() - 1, 0);
                    if (visibleRowCount() < rowCount()) subIndex = itemsInCurrentRow() - 1;
                }
                if(rowCount() > visibleRows) {
                    if (rowIndex < firstRow) firstRow = (firstRow - 1 + (rowCount() - visibleRows + 1)) % (rowCount() - visibleRows + 1);
                    else if (rowIndex == rowCount() - 1) firstRow = rowCount() - visibleRows;
                }
                if (rowIndex < firstFullRow) scrollOffset = -cellSpan * rowIndex;
                if (rowIndex > visibleRows + firstFullRow - 1) scrollOffset = -cellSpan * (rowIndex - visibleRows + 1);
                opt = 131072;
            }
            // Reaching either end snaps the offset exactly to that end. When all rows fit on
            // screen the last-row value is positive, and the clamp below returns it to 0.
            if(rowIndex == 0) {
                scrollOffset = 0;
                firstRow = 0;
                firstFullRow = 0;
            }
            else if(rowIndex == rowCount() - 1) {
                scrollOffset = -cellSpan * (rowCount() - visibleRows);
                firstFullRow = rowCount() - visibleRows;
            }
            
            flingVelocity = 0;
        } else if (flingVelocity != 0) {
            // Whole pixels are applied and the remainder is carried over. Velocity divides by 1.2
            // each frame and stops under 0.5, so 10 decays through 8.33 and 6.94. A positive
            // velocity lowers the offset, scrolling further down.
            fractionalOffset += flingVelocity;
            flingVelocity /= 1.2f;
            if (Math.abs(flingVelocity) < 0.5f) flingVelocity = 0;
            int deltaY = (int)(fractionalOffset);
            fractionalOffset -= deltaY;
            scrollOffset -= deltaY;
        }
        
        if (goNext || goPrev) {
            if (goNext) { 
                opt |= 262144; 
                ++subIndex;
                // Left and right wrap within the current row's item count.
                if (subIndex > itemsInCurrentRow() - 1) subIndex = 0;
            } else if (goPrev) { 
                opt |= 65536; 
                --subIndex;
                if (subIndex < 0) subIndex = itemsInCurrentRow() - 1; 
            }
        }
        
        // Row-major order: row 2, column 1 in 3 columns selects item 7.
        selectedIndex = subIndex + rowIndex * columns;
        // firstRow, which draw passes to the scrollbar, ends each update as firstFullRow limited
        // to 0 through maxRows - visibleRows.
        firstRow = AppData.clamp(firstFullRow, 0, maxRows - visibleRows);
        // The offset may fall to minus the content height beyond the view. 8 rows of cell 40 and
        // gap 4 are 348 high, so with a 216 view the limit is -132; lists that fit cannot scroll.
        final int maxScroll = 0, minScroll = rowCount() < visibleRows ? 0 : -(totalHeight - viewHeight);
        scrollOffset = AppData.clamp(scrollOffset, minScroll, maxScroll);
        // The fade counter climbs to 10 while nothing moves and resets to -10 on a fling, a touch
        // or a held up or down key. Graph.interpolate then derives alpha from it between 255 and
        // 128.
        if (flingVelocity == 0 && !touching && !canvas.isButtonPressed(524288) && !canvas.isButtonPressed(131072)) {
            ++fadeCounter;
            if (fadeCounter > 10) fadeCounter = 10;
        } else {
            fadeCounter = -10;
        }
        alpha = Graph.interpolate(255, 128, 10, fadeCounter, -80);
        
        return opt;
    }

    /**
     * Action 0 starts a touch, 1 ends it, and 8 is a move whose step (valueY) is added to
     * scrollOffset directly.
     */
    public final void onTouch(int action, TouchEvent touch) {
        float px = touch.valueX, py = touch.valueY, dy;
        switch (action) {
        case 0:
            touchHistory.removeAllElements();
            touching = true;
            scrollbarVisible = true;
            break;
        case 1:
            if (touchHistory.size() > 0 && touching) {
                // Fling velocity is the release valueY minus the most recent recorded move's
                // valueY, in whole pixels. A release with no recorded moves leaves any fling
                // unchanged.
                dy = (int)py - touchHistory.firstElement()[1];
                flingVelocity = (int)dy;
                fractionalOffset = 0;
            }
            dragAccum = 0;
            touching = false;
            break;
        case 5:
            if (touchHistory.size() == 0) {
                // A tap that did not drag confirms the row its press chose.
                canvas.tapButtons(1 << 20);
            }
            break;
        case 8:
            if (touching) {
                scrollOffset = (int)(scrollOffset + py);
                int totalHeight = cellSize * visibleRows + cellGap * (visibleRows - 1);
                int viewHeight = cellSize * rowCount() + cellGap * (rowCount() - 1);
                // The difference of these two heights gives the same lower bound as in update.
                int maxScroll = 0, minScroll = rowCount() < visibleRows ? 0 : -(viewHeight - totalHeight);
                scrollOffset = AppData.clamp(scrollOffset, minScroll, maxScroll);
                dragAccum += py;
                // A drag of more than 3 pixels in total hides the row button from drawScrollbar
                // until the next touch starts.
                if(Math.abs(dragAccum) > 3) scrollbarVisible = false;
            }
            // keep the last five touch points, newest first
            int[] point;
            // Once five points are stored, the oldest array is reused for the new point.
            if (touchHistory.size() < 5) {
                point = new int[]{ (int)px, (int)py };
            } else { 
                point = touchHistory.lastElement(); 
                point[0] = (int)px;
                point[1] = (int)py;
                touchHistory.removeElementAt(touchHistory.size() - 1);
            }
            touchHistory.insertElementAt(point, 0);
            break;
        }
    }

    public final void draw(Graphics g, int x, int y) {
    	AppData appData = AppData.getInstance();
        appData.drawScrollBar(g, x, y, getViewHeight(), rowCount(), visibleRows, firstRow, alpha);
    }

    public final void drawAt(Graphics g, int x, int y, int w) {
        // The clip is one pixel taller than the view height.
        ScrollList.fillRect(g, x, y, w, getViewHeight() + 1);
    }

    public final void drawScrollbar(Graphics g, int x, int y, int w, int frameW, int offsetY) {
    	    int span = getCellSpan();
    	    int height = getViewHeight();
    		if (scrollbarVisible) {
    			// Trims the button to the frame. With frameW 6 and y 0, dyMin is -4, so span
    			// shrinks from 44 to 40 and y moves to 4; a button running past the bottom loses
    			// its overhang instead.
    			int dyMin = y - (frameW - 2);
    			int dyMax = y + span - (height + (frameW - 2) + 4);
    			if (dyMin < 0) { span += dyMin; y = frameW - 2; }
    			else if (dyMax > 0) span -= dyMax;
    			if (span > 0) GameView.addGraphicButtonWithOption(g, 10, x, y, w, span, 0x20000 | offsetY, TouchOption.obtain().setKind(5).setRect(0, 0, 0, 0));
    		}
    }

    /**
     * Shifts the view one row down, then update clamps the offset and refreshes the selection
     * state.
     */
    public final void nudgeScroll() {
    	scrollOffset -= getCellSpan();
        update();
    }

    public final void drawOverlay(Graphics g, int x, int y, int w) {
    	// While hasActiveTouch reports id 17, the region spans -1000 to 1000 on both axes;
    	// otherwise it covers just the view.
    	if(gameView.hasActiveTouch(17)) {
    		GameView.addGraphicButtonWithOption(g, 17, -1000, -1000, 2000, 2000, 0, TouchOption.obtainSingle().setKind(32));
    	} else {
    		GameView.addGraphicButtonWithOption(g, 17, x, y, w, getViewHeight(), 0, TouchOption.obtainSingle().setKind(1));
    	}
    }

    /**
     * Returns to the first item at the top; update then clamps the offset and recomputes
     * selectedIndex and firstRow.
     */
    public final void reset() {
    	scrollOffset = 0;
    	firstRow = 0;
        subIndex = rowIndex = selectedIndex = 0;
        update();
    }
}
