/*
 * Runs a small swap puzzle. load fills a 6-row by 5-column board of pieces and a 3-by-2 grid of
 * gauge cells, draw paints the header, the board, the cells and the footer on each frame, and
 * onTouch swaps the held piece with a neighbour once the drag passes that neighbour's middle. The
 * whole screen is one touch button, id 17, so press, release and drag events all arrive through
 * that id. onTouch and draw share the board, the selected piece and the last touch point, and each
 * piece's col and row must match its board indices. load has to run first, since it creates the
 * board, the cells and the shared sprite resources.
 */
package form;

import ext.util.Lib;

import java.io.IOException;

import ralrarex.android.io.Storage;
import ralrarex.android.math.RalrarexMath;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;

import main.AppData;

import surface.GamePad;
import surface.GameView;

public class MiniGameForm2 extends MyFormBase 
{
	/**
	 * Sprite sheet read from puzzle.dat and shared by every instance and by the inner piece and
	 * cell classes; it is left null if reading throws.
	 */
	protected static ResourceManager resources;
	/**
	 * Overwritten from the game view's scaled size on every draw, so the 240 defaults feed
	 * remainingHeight only before the first draw.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 240;
	/**
	 * Indexed [row][col]. Each entry's col and row must equal its indices, and the swap in onTouch
	 * keeps that true.
	 */
	private Piece[][] board;
	private Cell[][] cells;
	/**
	 * Heights of the header, board and footer bands, in that order, used by remainingHeight to
	 * stack the bands against the bottom of the screen.
	 */
	static final int[] reservedHeights = new int[]{63, 234, 56};
	/**
	 * Neighbour offsets as {dx, dy} in the order up, left, right, down. onTouch tests them in this
	 * order, and the first one crossed wins.
	 */
	static final int[][] DIRECTIONS = new int[][]{{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
	private int touchX;
	private int touchY;
	/**
	 * Piece being dragged, or null; it stays highlighted while held, and draw shows it again under
	 * the finger.
	 */
	private Piece selected;
	/**
	 * GamePad size that was in effect before load set it to 65; handleInput puts it back.
	 */
	private int savedPadMode;
	FastVector<Piece[]> history = new FastVector();

	public MiniGameForm2() {
		super(1001);
	}
	
	/**
	 * Subtracts from screenHeight the reserved heights from index to the end, giving the top y of
	 * that band. With a height of 240, index 2 gives 184, index 1 gives -50 and index 0 gives
	 * -113.
	 */
	private static int remainingHeight(int index) {
		 int total = screenHeight;
		 for (int i = reservedHeights.length - 1; i >= index; i--)
			  total -= reservedHeights[i];
		 return total;
	}
	
	/**
	 * Kind 1 yields a sprite piece and kind 0 a number piece whose value is taken from
	 * Lib.randomInt(4); any other kind logs and returns null.
	 */
	private Piece createPiece(int kind, int col, int row) {
		 Piece piece;
		 if (kind == 1)
		     piece = new SpritePiece(col, row);
		 else if (kind == 0)
		     piece = new NumberPiece(Lib.randomInt(4), col, row);
		 else {
			 Log.debug();
			 piece = null;
		 }
		 return piece;
	}
	
	/**
	 * Left x of board column i, with columns 27 apart starting at 104: columns 0 to 4 sit at 104,
	 * 131, 158, 185 and 212.
	 */
	private static int columnX(int i) {
		 return 0 + i * 27 + 104;
	}
	
	/**
	 * Top y of board row i, the same place drawBoard draws it: 12 below the board band's top, with
	 * rows 35 apart.
	 */
	private static int rowY(int i) {
		 return remainingHeight(1) + 12 + i * 35;
	}
	
	/**
	 * Draws eight strip sprites along the band's top, then each piece at columnX and 35-pixel row
	 * steps, then every cell with a gauge showing its progress.
	 */
	private void drawBoard(Graphics g, int y) {
	  for (int i = 0; i < 8; i++)
	      resources.drawSprite(g, 0 + i * 32, y, 2);
	  y += 12;
	  int i;
	  int j;
	  for (i = 0; i < board.length; i++) {
	      for (j = 0; j < board[i].length; j++)
	          board[i][j].draw(g, columnX(j), y + i * 35);
	  }
	  // The cell grid starts 59 below the origin of the piece rows, with cells 42 apart across and
	  // 71 apart down.
	  y += 59;
	  for (i = 0; i < cells.length; i++) {
	      for (j = 0; j < cells[i].length; j++) {
	          int x0 = j * 42 - 7;
	          int y0 = y + i * 71;
	          Cell cell = cells[i][j];
	          Cell.drawCell(g, x0, y0);
				  AppData.drawGauge(g, resources, 17, x0 - 19 + 1, y0 + 1, cell.getProgress());
	      }
	  }
	}
	
	@Override
	public final int getValue(int key, int cmd) {
		 return super.getValue(key & 0xFFFF0000, cmd);
	}
	
	@Override
	public final void draw(Graphics g) {
		 // Advances the base paint counter before any drawing.
		 super.draw(g);
		 screenWidth = 0 + gameView.getScaledWidth();
		 screenHeight = 0 + gameView.getScaledHeight();
		 g.setTranslation(0, 0);
		
		try {
		     // while button 17 is held, its touch area covers the whole screen
		     if (gameView.hasActiveTouch(17))
		         GameView.addGraphicButtonWithOption(g, 17, -1000, -1000, 2000, 2000, 0, TouchOption.obtainSingle().setKind(32));
		     else
		         GameView.addGraphicButtonWithOption(g, 17, 0, 0, screenWidth, screenHeight, 0, TouchOption.obtainSingle().setKind(1));
		
		     // The background is filled with the translation cleared so it covers the whole
		     // screen. The caller's translation is then restored for the positioned drawing.
		     int tx = g.getTranslateX();
		     int ty = g.getTranslateY();
		     g.setTranslation(0, 0);
		     g.setColorRgb(77, 77, 77);
		     g.fillRect(0.0F, 0.0F, screenWidth, screenHeight);
		     g.setTranslation(tx, ty);
		
		     // Header band: backdrop and decorations, then three tabs 34 apart from x 97, labelled
		     // 1 to 3.
		     int y = remainingHeight(0);
		     resources.drawSprite(g, 0.0F, y, 0);
		     resources.drawSprite(g, 27.0F, y + 3, 3);
		     resources.drawSprite(g, 37.0F, y - 9 + 3, 4);
		     resources.drawSprite(g, 4.0F, y + 40 - 3, 5);
		     resources.drawSprite(g, 5.0F, y - 10 + 40 - 3, 6);
		
		     int x = 97;
		     int i = 0;
		
		     while (i < 3) {
		         resources.drawSprite(g, x, y + 36, 7);
		         if (i == 0)
		             resources.drawSprite(g, 100.0F, y + 36 - 5, 8);
		
		         // Only the first tab carries the extra sprite 8, so its label is pushed 13 pixels
		         // right to clear it.
		         int left = (i == 0) ? 13 : 0;
		         AppData.drawString(g, resources, "" + (i + 1), 9, x + 16 + left - 4, y + 36 - 5, 0, 2, (byte)1, 0, 0, (byte)1);
		         x += 34;
		         i++;
		     }
		
		     drawBoard(g, remainingHeight(1));
		     y = remainingHeight(2);
		     resources.drawSprite(g, 0.0F, y, 1);
		     resources.drawSprite(g, 4.0F, y + 2, 13);
		     resources.drawSprite(g, 4.0F, y - 7 + 2, 14);
		     resources.drawSprite(g, 12.0F, y + 9 + 2, 15);
		     resources.drawSprite(g, 170.0F, y + 2, 13);
		     resources.drawSprite(g, 170.0F, y - 7 + 2, 14);
		     AppData.drawGauge(g, resources, 16, 5, y + 35, 100);
		     // The dragged piece is drawn blended at the touch point minus (13, 21), the same
		     // offset onTouch uses for its swap tests, so the tested position is the one on
		     // screen.
		     if (selected != null) {
		         g.setBlendState(1, 224, 31);
		         selected.drawPiece(g, touchX - 13, touchY - 21);
		         g.resetAlpha();
		     }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The translation is reset even when drawing throws, so later drawing starts from the
			// origin.
			g.setTranslation(0, 0);
		}
	}
	
	@Override
	public final boolean load()throws IOException 
	{
		super.load();
		
		appData = AppData.getInstance();
		// Saves the current pad size before setting this form's own, so handleInput can restore
		// it.
		savedPadMode = GamePad.currentSize;
		GamePad.currentSize = 65;
		// Resources are shared across instances, so the file is read only while none are loaded; a
		// failed read leaves them null, and the next load tries again.
		if (resources == null) {
		     try {
		         resources = new ResourceManager().clearFlags();
		         resources.loadFromBytes(Storage.load("puzzle.dat"));
		     } catch (Exception ex) {
		         resources = null;
		     }
		
		}
		// The arrays are allocated once but refilled on every load, so each opening deals a new
		// random board and fresh cells.
		if (board == null)
		     board = new Piece[6][5];
		
		int i;
		int j;
		for (i = 0; i < board.length; i++) {
		     for (j = 0; j < board[i].length; j++) {
		         // A cell gets a sprite piece when Lib.randomInt(5) returns 0, and a number piece
		         // otherwise.
		         if (Lib.randomInt(5) == 0)
		             board[i][j] = createPiece(1, j, i);
		         else
		             board[i][j] = createPiece(0, j, i);
		
		     }
		
		}
		if (cells == null)
		     cells = new Cell[3][2];
		
		for (i = 0; i < cells.length; i++) {
		     for (j = 0; j < cells[i].length; j++)
		         cells[i][j] = new Cell();
		
		}
		// Clears any drag left over from an earlier session.
		selected = null;
		touchX = 0;
		touchY = 0;
		showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[3]);
		app.setOrientation(-1);
		canvas.getSurfaceManager().rotate(true);
		return true;
	}
	
	@Override
	public final boolean onTouch(TouchEvent event) {
		// Only id 17, the screen-wide button, carries game touches. Ids 17 and 10 return false,
		// and any other id returns true.
		int id = event.component.type;
		int action = event.type;
		int mask = event.component.option.kind;
		switch (id) {
	     case 17:
	         int x = event.x;
	         int y = event.y;
	
	         switch(action) {
	         // Press: selects the first piece, in row-major order, whose size-26 square at its
	         // drawn position contains the touch, moving the highlight off any earlier selection.
	         // A press that hits no piece clears the selection.
	         case 0:
	             Piece piece = null;
	             search:
	             for (int i = 0; i < board.length; i++) {
	                 for (int j = 0; j < board[i].length; j++) {
	                     if (RalrarexMath.isInSquare(x, y, columnX(j), rowY(i), 26)) {
	                         piece = board[i][j];
	                         break search;
	                     }
	
	                 }
	
	             }
	
	             if (piece == null) {
	                 if (selected != null) {
	                     selected.setHighlight(0);
	                     selected = null;
	                 }
	
	             } else if (selected != piece) {
	                 if (selected != null)
	                     selected.setHighlight(0);
	
	                 piece.setHighlight(1);
	                 selected = piece;
	             }
	
	             touchX = x;
	             touchY = y;
	             break;
	
	         // Release: drops the selection and its highlight.
	         case 1:
	             if (selected != null) {
	                 selected.setHighlight(0);
	                 selected = null;
	             }
	
	             break;
	
	         // Drag: records the touch point, then tests each in-bounds neighbour of the selected
	         // piece's cell against where the dragged piece is drawn.
	         case 8:
	             touchX = x;
	             touchY = y;
	             if (selected == null)
	                 break;
	
	             x = selected.col;
	             y = selected.row;
	             int px = touchX - 13;
	             int py = touchY - 21;
	             Piece target = null;
	
	             for (int i = 0; i < DIRECTIONS.length; i++) {
	                 int dx = DIRECTIONS[i][0];
	                 int dy = DIRECTIONS[i][1];
	                 int tx = x + dx;
	                 // These bounds are the board's 5 columns and 6 rows.
	                 if (tx >= 5 || tx < 0)
	                     continue;
	
	                 int ty = y + dy;
	                 if (ty >= 6 || ty < 0)
	                     continue;
	
	                 // A swap happens once the dragged piece's leading edge passes the neighbour's
	                 // middle: 17 is about half the 35-pixel row step, and 13 about half the
	                 // 27-pixel column step. For example, a piece in column 2 dragged left meets
	                 // column 1 at x 131, so it swaps once px < 144, that is, once touchX < 157.
	                 if (dy == -1) {
	                     if (py < rowY(ty) + 17) {
	                         target = board[ty][tx];
	                         break;
	                     }
	
	                 } else if (dx == -1) {
	                     if (px < columnX(tx) + 13) {
	                         target = board[ty][tx];
	                         break;
	                     }
	
	                 } else if (dx == 1) {
	                     // For right and down the leading edge is the far side, found by adding 26
	                     // to px or 34 to py.
	                     if (px + 26 > columnX(tx) + 13) {
	                         target = board[ty][tx];
	                         break;
	                     }
	
	                 } else if (dy == 1 && py + 34 > rowY(ty) + 17) {
	                     target = board[ty][tx];
	                     break;
	                 }
	
	             }
	
	             // Swaps the two board entries along with their col and row so they stay in step.
	             // selected still holds the moved piece, so further dragging is tested from its
	             // new cell.
	             if (target != null) {
	                 Piece p1 = selected;
	                 int x0 = p1.col;
	                 int y0 = p1.row;
	                 Piece p2 = target;
	                 int x1 = p2.col;
	                 int y1 = p2.row;
	                 board[y0][x0] = p2;
	                 board[y1][x1] = p1;
	                 p1.col = x1;
	                 p1.row = y1;
	                 p2.col = x0;
	                 p2.row = y0;
	             }
	             break;
	         }
	
	         return false;
	
	     case 10:
	         return false;
		}
		return true;
	}
	
	@Override
	public final void applySetting(int mask, int id) {
		 // The 0x00120000 setting is ignored here; every other setting goes to the base class.
		 switch (mask = mask & 0xFFFF0000) {
	     case 1179648:
	         break;
	     default:
	         super.applySetting(mask, id);
	         break;
		 }
	}
	
	@Override
	public final boolean process()throws IOException, InterruptedException
	{
		 super.process();
		 app.setOrientation(1);
		 canvas.getSurfaceManager().rotate(true);
		 // Key 3 closes the form; otherwise the form stays open.
		 if(AppData.isKeyTriggered(3))
			return close();
		return true;
	}
	
	@Override
	public final boolean update() 
	{
		 super.update();
		 return true;
	}
	
	@Override
	public final boolean handleInput()
	{
		 super.handleInput();
		 // Restores the pad size that load replaced.
		 GamePad.currentSize = savedPadMode;
		 return true;
	}
	
	@Override
	public String toString() {
		 return "MiniGameForm2";
	}
	
	/**
	 * Board piece whose kind and value are fixed at construction, while col and row follow its
	 * board cell. A highlighted value of 1 makes draw blend it.
	 */
	public abstract class Piece {
		 private int kind;
		 private int value;
		 protected int col;
		 protected int row;
		 protected int highlighted;

		 public Piece(int kind, int value, int col, int row) {
		     this.kind = kind;
		     this.value = value;
		     this.col = col;
		     this.row = row;
		 }
		
		 public final int getValue() {
		     return value;
		 }
		
		 public final void setHighlight(int i) {
		     highlighted = i;
		 }
		
		 protected abstract void drawPiece(Graphics g, int x, int y);
		
		 /**
		  * Wraps the subclass's drawPiece in a blend state while highlighted and resets alpha
		  * afterwards, so the blend does not leak into later drawing.
		  */
		 public final void draw(Graphics g, int x, int y) {
		     if (highlighted == 1)
		         g.setBlendState(0, 128, 255);
		
		     drawPiece(g, x, y);
		     if (highlighted == 1)
		         g.resetAlpha();
		
		 }
	}
	
	/**
	 * Gauge cell whose current and max both start at 100; getProgress reports Lib.percent of the
	 * two.
	 */
	final class Cell {
		 private int max = 100;
		 private int current = max;
		
		 public Cell() {
		 }

		 public static void drawCell(Graphics g, int x, int y) {
		     resources.drawSprite(g, x, y, 12);
		 }

		 public final int getProgress() {
		     return Lib.percent(current, max);
		 }

	}
	
	final class SpritePiece extends Piece {

		 public SpritePiece(int col, int row) {
		     super(1, 0, col, row);
		 }

		 @Override
		 protected final void drawPiece(Graphics g, int x, int y) {
		     resources.drawSprite(g, x, y, 11);
		 }

	}
	
	final class NumberPiece extends Piece {

		 public NumberPiece(int value, int col, int row) {
		     super(0, value, col, row);
		 }
		
		 @Override
		 protected final void drawPiece(Graphics g, int x, int y) {
		     // The piece's value selects the frame of sprite 10.
		     resources.drawSpriteFrame(g, x, y, 10, getValue());
		 }
	}
}
