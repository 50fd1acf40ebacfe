/*
 * Runs the coin shop and the screens around it (policy link, connection notice, purchase
 * confirmation, delivery report, store choice, coins-needed prompt and a closing notice) as one
 * form class, with formType 0 to 7 choosing the screen. load does per-type setup and may start a
 * background request. process runs once per tick: it first acts on the worker's outcome through
 * phase, then handles keys for the current type, handing types 2 and 6 to updateShop and
 * updateNeedCoins. draw paints the matching screen and registers touch buttons, whose events
 * return through onTouch and applySetting. loadItems builds the items array that the shop list,
 * the cursor and the scroll arithmetic all index.
 */
package system.form;

import ext.util.Lib;

import form.FormManager;
import form.MyFormBase;
import form.SubForm;

import game.Player;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.graph.Graph;
import ralrarex.android.io.Http;
import ralrarex.android.io.Storage;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.TextFormat;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Language;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StringUtil;

import main.AppData;

import surface.GameView;

import system.RalrarexService;
import system.RalrarexText;
import system.billing.MyBilling;
import system.billing.ui.ApplyTask;
import system.billing.ui.BillingItem;
import system.billing.ui.BillingManager;
import system.panel.InputPanel;

import util.Vector2D;

public class BillingForm extends MyFormBase implements Runnable {

	/**
	 * Static, so it outlives single forms. handleInput sets it while a type 3 form shows the item
	 * with id 0. load reads it to go straight to the purchase request for that item.
	 */
	public static boolean promptShown;

	/**
	 * Shared by every instance. The first load fills it from the stored billing.dat bytes and
	 * leaves it null if that fails, so a later load tries again.
	 */
	protected static ResourceManager resources;

	/**
	 * One row per formType, indexed directly by it. Entries 0 and 1 index AppData.softKeyLabels
	 * for the two soft keys. Entry 2 is the extra vertical offset draw adds when the game form
	 * sits at position 0 of the form manager.
	 */
	static final int[][] formLayout = new int[][] { { 0, 3, 13 },
			{ 0, 3, 13 }, { 28, 3, 13 }, { 0, 3, 13 }, { 0, 3, 13 },
			{ 0, 3, 13 }, { 0, 3, 13 }, { 0, 3, 13 } };

	static int[] tabCounts;
	static {
		tabCounts = new int[4];
	}

	/**
	 * Advanced each process tick and passed to appData.drawButton. The modulo wraps it to 0 when
	 * it reaches Integer.MAX_VALUE instead of overflowing to a negative value.
	 */
	private int tickCount;

	/**
	 * Per-screen animation counter, reset by load. Type 4 uses it as a timeline: stamp frames from
	 * 4 to 19, text reveal from 25, final sprite from 50.
	 */
	private int animFrame;

	/**
	 * Step 0 to 3 of the type 6 fade-in, capped at 3 by updateNeedCoins.
	 */
	private int fadeStep;

	/**
	 * Current page of noticePages on the type 0 screen; it wraps in both directions.
	 */
	private int pageIndex;

	/**
	 * Entry sequence of the shop screens. Stage 0 queues the greetings, stage 1 starts the
	 * catalogue request unless isChild is set, and from stage 2 on each tick handles input.
	 */
	private int stage;

	private TextLayout textLayout;

	/**
	 * Child purchase form opened from a list screen. While it is set, the next updateShop or
	 * updateNeedCoins call reloads items and clears it.
	 */
	private BillingForm nextForm;

	/**
	 * Set on purchase forms opened from a list. A child skips its own catalogue request and labels
	 * its buy button without the agreement wording.
	 */
	private boolean isChild;

	/**
	 * Code typed into enterCode, read by the worker for request type 2.
	 */
	private String enteredCode;

	/**
	 * Selects the worker's job: 0 refreshes the inventory, 1 buys selectedItem, 2 fetches the
	 * lines for enteredCode.
	 */
	private int requestType;

	// 0: idle, 1: worker running, 2: worker finished, 3: worker failed
	private int phase;

	/**
	 * Set by run as the worker starts. process uses it to keep a finished inventory request
	 * pending for at least 350 ms.
	 */
	private long startTime;

	/**
	 * Counts process ticks while the worker runs. At 1 draw asks the form manager to redraw; from
	 * 2 on it draws the connection screen in place of this form.
	 */
	private int dialogState;

	/**
	 * Text of the Throwable that ended the last request; cleared when a new request starts.
	 */
	private String errorText;

	private Thread worker;

	/**
	 * Lines fetched for an entered code. process turns each valid one into an ApplyTask, from the
	 * last line to the first.
	 */
	private String[] applyCodes;

	/**
	 * Vertical offset of the shop list in pixels: 0 at the top, negative as the list moves up.
	 * Each row plus its gap takes 29 pixels.
	 */
	private int scrollY;

	/**
	 * While true, draw registers a touch target for each visible row. A press sets it. A drag of
	 * more than 3 pixels clears it, so the release selects no row.
	 */
	private boolean touching;

	/**
	 * Fling speed in pixels per tick. A drag release sets it and updateShop damps it.
	 */
	private float scrollVelocity;

	/**
	 * Fraction of the fling carried from tick to tick, so a slow fling still moves whole pixels
	 * over time.
	 */
	private float scrollRemainder;

	/**
	 * Up to five recent drag points as {x, y}, newest first. A release measures the fling against
	 * the newest.
	 */
	private FastVector touchHistory;

	private boolean dragging;

	/**
	 * Sum of the drag deltas since the press. Once it exceeds 3 pixels in either direction, row
	 * taps are cancelled.
	 */
	private float dragDistance;

	private float lastDelta;

	/**
	 * Horizontal counterpart of dragDirection, consulted only when dragDirection is not positive.
	 */
	private int dragSlot;

	/**
	 * Row height for drag clamping. updateShop sets it to 27 each tick, and a positive value makes
	 * drags scroll vertically.
	 */
	private int dragDirection;

	/**
	 * Gap between rows, set to 2 by updateShop. With 27-pixel rows it gives the 29-pixel pitch
	 * used for scrolling.
	 */
	private int gapSize;

	/**
	 * Column (x) and row (y) of the shop selection. Only type 2 creates it, and updateShop derives
	 * cursorIndex from it.
	 */
	private Vector2D cursor;

	/**
	 * Alpha of the type 6 window, 0 to 100 over the fade steps.
	 */
	private int fadeAlpha;

	public int activeIndex;

	public int focusIndex;

	private boolean purchasing;

	/**
	 * True from construction until the first process call; draw paints nothing while it is set.
	 */
	public boolean hidden;

	/**
	 * Item a type 3 form is about. It must be set before load, which reads its id.
	 */
	public BillingItem selectedItem;

	/**
	 * Deduplicated catalogue from loadItems; null until the first load.
	 */
	public BillingItem[] items;

	/**
	 * Pages of the type 0 notice. It must be non-empty when a type 0 form is processed, because
	 * page changes take the index modulo its length.
	 */
	public String[] noticePages;

	/**
	 * First visible row of the shop list. The scroll bar reads it, and so does getValue under key
	 * 262144.
	 */
	private int pageStart;

	private int glowColor;

	/**
	 * Set to -10 while the list moves or up or down is held, then rises by one per tick to 10. It
	 * drives glowColor.
	 */
	private int pulse;

	/**
	 * Number of loaded items. loadItems sets it to the same value as totalItems.
	 */
	private int itemCount;

	private int totalItems;

	/**
	 * Grid shape, set by load for type 2 only: one column and six visible rows. Other types keep
	 * 0, which pageCount treats as no rows.
	 */
	private int columns;

	private int rows;

	/**
	 * Id of the last type 4 component pressed or released on the shop.
	 */
	private int touchedId;

	private int offsetX;

	private int offsetY;

	public int formType;

	/**
	 * Selected entry: the list index on the shop, a button index on the other screens. Touch
	 * buttons also set it through applySetting.
	 */
	int cursorIndex;

	/**
	 * Delivery shown by the type 4 report. Its product id and category choose the text drawn.
	 */
	public ApplyTask applyTask;

	public BillingForm() {
		super(900);
		activeIndex = -1;
		focusIndex = -1;
		hidden = true;
	}

	public BillingForm(int formType) {
		super(900);
		activeIndex = -1;
		focusIndex = -1;
		this.formType = formType;
		cursorIndex = 0;
		hidden = true;
	}

	/**
	 * Builds a type 4 report form for a delivered task.
	 */
	public BillingForm(ApplyTask applyTask) {
		this(4);
		this.applyTask = applyTask;
	}

	/**
	 * Clears the error and the dialog count before the worker starts, so draw and process meet a
	 * fresh phase 1. The worker runs run on this same object and reports back only through phase
	 * and errorText.
	 */
	private void startRequest(int type) {
		requestType = type;
		phase = 1;
		errorText = null;
		dialogState = 0;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Fills a 52-pixel band from y down in thirteen 4-pixel strips, with blue fixed at 255. Red
	 * starts at 12 and green at 175, rising about 9.14 and 3.79 per strip, so the last strip uses
	 * 121 and 220. A non-positive width draws nothing.
	 */
	private static void drawGradient(Graphics graphics, int x, int y, int width) {
		if (width <= 0)
			return;
		int end = y + 52;
		double shade1 = 12.0d;
		double shade2 = 175.0d;
		while (y < end) {
			if (shade1 > 255.0d) {
				shade1 = 255.0d;
			}
			if (shade1 < 0.0d) {
				shade1 = 0.0d;
			}
			if (shade2 > 255.0d) {
				shade2 = 255.0d;
			}
			if (shade2 < 0.0d) {
				shade2 = 0.0d;
			}
			graphics.setColor(Graphics.toOpaqueColor((int) shade1,
					(int) shade2, 255));
			// The last strip is cut short so the band never passes end; with 52 rows each strip is
			// exactly 4.
			int segment = (y + 4) > end ? end - y : 4;
			graphics.fillRect(x, y, width, segment);
			y += segment;
			shade1 += 9.142857142857142d;
			shade2 += 3.7857142857142856d;
		}
	}

	/**
	 * Draws only the outline of the rectangle, in the given colour.
	 */
	private static void fillBox(Graphics graphics, int x, int y, int width,
			int height, int color) {
		graphics.setColor(color);
		graphics.drawRectOutline(x, y, width, height);
	}

	/**
	 * Two outlines and a filled interior, each inset one pixel further, give a three-tone frame.
	 */
	private static void drawLayeredBox(Graphics graphics, int x, int y,
			int width, int height, int color1, int color2, int color3) {
		fillBox(graphics, x, y, width - 1, height - 1, color1);
		fillBox(graphics, x + 1, y + 1, width - 3, height - 3, color2);
		drawPlainRect(graphics, x + 2, y + 2, width - 4, height - 4, color3);
	}

	/**
	 * Draws an 85 by 25 sprite button with its label centred at y 128, and registers the same area
	 * as a touch target. The id is 0x20000 plus index, so a tap sets cursorIndex to index through
	 * applySetting. When BitUtil.testFlags reports flag 4, the button moves 85 pixels left.
	 */
	private void drawButton(Graphics graphics, String label, int x, int index,
			int flags) {
		if (BitUtil.testFlags(flags, 4)) {
			x -= 85;
		}
		appData.resources.drawSprite(graphics, x, 116.0f, 172);
		graphics.drawStringAligned(label, x + 42, 128.0f, 34);
		GameView.addGraphicButton(graphics, 2, x, 116, 85, 25, (index | 0x20000));
	}

	/**
	 * Returns the bounds from appData.drawButton. Callers pass elements 0 to 3 as the x, y, width
	 * and height of a touch target.
	 */
	private int[] drawTextBlock(Graphics graphics, String text, int x, int y,
			boolean selected, int index, boolean enabled) {
		return appData.drawButton(graphics, text, x, y, selected, index,
				enabled, this, tickCount);
	}

	/**
	 * Entries in one grid row. Full rows hold columns items and the last row holds the remainder.
	 * For example, 7 items in 3 columns give 1 on the last row, while 6 give 3, because a zero
	 * remainder means a full row. Needs columns above zero.
	 */
	private int itemsOnPage(int page) {
		int count;
		if (page < pageCount() - 1) {
			count = columns;
		} else {
			count = totalItems % columns;
			if (count == 0) {
				count = columns;
			}
		}
		return count;
	}

	private void drawShop(Graphics graphics) {
		// Drops the translation draw applied, so the shop is laid out in absolute screen
		// coordinates.
		graphics.setTranslation(0, 0);
		AppData.drawBackdrop(graphics, 6, 224, 231);
		AppData.drawWindow(graphics, -3, -3, 230, 23);
		graphics.clipScaled(15.0f, 0.0f, 14.0f, 16.0f);
		SubForm.drawCharacter(graphics, 21, 20, 5, 0, 1);
		graphics.restoreClip();
		graphics.setColor(AppData.textColor);
		Lib.drawTextLayoutWide(graphics, "欢迎来到硬币店铺", -3, -3, 230, 23, 34, 5);
		// Set if any item has an empty description; then no row draws its description.
		int emptyFlag = 0;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].getDesc().length() == 0) {
					emptyFlag = 1;
				}
			}
		}
		// Six rows give 6 * 27 + 5 * 2 = 172, the same height as the scroll bar drawn below.
		int panelHeight = (rows * 27) + ((rows - 1) * 2);
		AppData appData = this.appData;
		AppData.drawScrollBar(graphics, 208, 22, 172, pageCount(), rows,
				pageStart, glowColor);
		graphics.clipScaled(0.0f, 20.0f, 224.0f, panelHeight + 4);
		if (!this.appData.settingStore.isOpen()) {
			// While the drag component is active, its hit area covers the whole screen, so a drag
			// keeps tracking after the finger leaves the list; it passes the touch on (kind 1), so
			// the row under a tap still takes its release.
			if (gameView.hasActiveTouch(17)) {
				GameView.addGraphicButtonWithOption(graphics, 17, -1000, -1000,
						2000, 2000, 0, TouchOption.obtainSingle().setKind(33));
			} else {
				GameView.addGraphicButtonWithOption(graphics, 17, 28, 22, 169,
						panelHeight, 0, TouchOption.obtainSingle().setKind(1));
			}
		}
		// Loops over every item, not just the visible ones; the clip set above hides rows scrolled
		// out of the panel.
		int i2 = 0;
		while (i2 < itemCount && items != null && i2 < items.length) {
			int offset;
			if (Language.isJapanese()) {
				offset = 0;
			} else {
				offset = 20;
			}
			// Each column is 39 pixels wide, starting at x 28. Each row is 29 pixels tall,
			// starting at y 22, shifted by scrollY.
			int i4 = ((i2 % columns) * 39) + 28;
			int i5 = (((i2 / columns) * 29) + 22) + scrollY;
			graphics.drawImage(appData.resources.images[27], i4, i5);
			BillingItem item = items[i2];
			int i6 = 0;
			if (i2 == cursorIndex) {
				i6 = appData.resources.sebs[17].getCurrentFrame();
			}
			appData.resources.drawSpriteFrame(graphics, i4 + 11, i5 + 8,
					17, i6);
			// Names are split on '|': part 0 is drawn before the amount and part 1 after it.
			String[] ss = StringUtil.splitTrimmed(item.getName(), "|");
			graphics.setColorRgb(79, 79, 79);
			graphics.drawText(TextFormat.parse(", +40, "), ss[0], i4 + 24,
					i5 + 8);
			// For Japanese the amount sits at i4 + 70 and the trailing text at i4 + 71; otherwise
			// they sit at i4 + 55 and i4 + 91.
			AppData.drawNumber(graphics, item.getOption(), 45, (i4 + 70 + offset)
					+ (Language.isJapanese() ? 0 : -35), i5 + 9, 4,
					(byte) 1);
			graphics.setColorRgb(79, 79, 79);
			graphics.drawText(TextFormat.parse(", +40, "), ss[1], i4 + 71
					+ offset, i5 + 8);
			int i7;
			int i8;
			int i9;
			int i10;
			Player player = appData.player;
			Player.isAlternateStore();
			// A nonzero state replaces the description with the red sold-out label.
			if (item.getState() != 0) {
				graphics.setColorRgb(255, 0, 0);
				graphics.drawStringAligned(RalrarexText.localize("卖光了"), i4 + 159,
						i5 + 8, 4);
			} else {
				graphics.setColorRgb(248, 248, 251);
				if (item.getDesc().length() > 0 && emptyFlag == 0) {
					graphics.drawStringOutline(item.getDesc(), i4 + 159,
							i5 + 8, Graphics.toOpaqueColor(29, 73, 156), 4);
				}
			}
			appData.settingStore.isOpen();
			if (touching) {
				// clip the touch area of the row to the visible list panel
				i7 = 27;
				i8 = i5 - 20;
				// i9 is how far the row's bottom passes the panel's lower edge at panelHeight +
				// 24. For example, with panelHeight 172, a row at y 190 overhangs by 217 - 196 =
				// 21 and keeps a 6-pixel target.
				i9 = (i5 + 27) - (panelHeight + 20 + 4);
				i10 = i5;
				// A row above the panel loses its hidden part: a row at y 10 keeps 17 pixels,
				// starting at y 20.
				if (i8 < 0) {
					i7 = 27 + i8;
					i10 = 20;
				} else if (i9 > 0) {
					i7 = 27 - i9;
				}
				// Rows wholly outside the panel get no target.
				if (i7 > 0) {
					// The id carries the selection key plus the row index, so a tap reaches
					// applySetting and moves the cursor to this row.
					GameView
							.addGraphicButtonWithOption(
									graphics,
									10,
									i4,
									i10,
									169,
									i7,
									i2 | 0x20000,
									TouchOption.obtain().setKind(17).setRect(0,
											0, 0, 0));
				}
			}
			i2++;
		}
		// The selection frame follows cursorIndex. Every 6 frames it switches between growing by 2
		// pixels (shifted one pixel up and left) and its normal size.
		int selCol = cursorIndex % columns;
		int selRow = cursorIndex / columns;
		int i4 = (selCol * 39) + 26;
		int i5 = (selRow * 29) + 22 + scrollY;
		int pulseOffset;
		if ((animFrame / 6) % 2 == 0) {
			pulseOffset = 2;
		} else {
			pulseOffset = 0;
		}
		int i7 = 171 + pulseOffset;
		int i8 = 26 + pulseOffset;
		int i9 = i4 - (pulseOffset / 2);
		int i10 = i5 - (pulseOffset / 2);
		graphics.setColor(AppData.frameEdgeColor);
		graphics.drawRectOutline(i9, i10, i7, i8);
		graphics.setColor(pulseOffset == 0 ? AppData.frameLightColor
				: AppData.frameDarkColor);
		graphics.drawRectOutline(i9 + 1, i10 + 1, i7 - 2, i8 - 2);
		graphics.setColor(AppData.frameEdgeColor);
		graphics.drawRectOutline(i9 + 2, i10 + 2, i7 - 4, i8 - 4);
		AppData data = AppData.getInstance();
		graphics.setMirrorMode(1);
		// Image 26 is drawn mirrored at the frame's right edge, centred vertically.
		graphics
				.drawImage(data.resources.images[26], (i9 + i7) - 5, (i10 + (i8 / 2)) - 2);
		graphics.setMirrorMode(0);
		// Ends the list clip set before the rows were drawn.
		graphics.restoreClip();
		AppData.drawWindow(graphics, -3, 195, 230, 39);
		String message = RalrarexText.localize("购入的硬币有限期间为6个月。\n每天都玩的话有可能获得硬币!?");
		graphics.setColor(AppData.textColor);
		Lib.drawTextLayoutWide(graphics, message, -3, 195, 230, 39, 34, 5);
	}

	private static void drawPlainRect(Graphics graphics, int x, int y,
			int width, int height, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * One tick of the coin shop. The first tick queues greetings, the second starts the inventory
	 * request unless this form is a child, and later ticks move the cursor, run any fling, clamp
	 * the scroll and handle the select, key 3 and key 28 actions. It returns the result of
	 * replaceWith or close when one of those actions ends the tick, and true otherwise.
	 */
	private boolean updateShop() {
		RalrarexService service = RalrarexService.getAgent();
		animFrame = (animFrame + 1) % Integer.MAX_VALUE;
		appData.resources.sebs[17].nextFrame();
		if (nextForm != null) {
			loadItems();
			nextForm = null;
		}
		boolean result;
		if (stage == 0) {
			stage++;
			// Flag 131072 marks that the long introduction was shown. It is saved at once, with
			// save failures ignored, so later visits queue only the short greeting.
			if (!service.hasFlag(131072)) {
				replaceWith(SubForm
						.createMessage(5, RalrarexText.localize("这里是在世界范围也超稀有的<br>贩售｢硬币｣的店铺。"), ""));
				replaceWith(SubForm.createMessage(5, RalrarexText
						.localize("因为价格不菲请深思熟虑后再购买呐。"), ""));
				replaceWith(SubForm.createMessage(5, RalrarexText.localize("呵呵呵。"), ""));
				service.setFlag(131072);
				try {
					service.saveCounters();
				} catch (Exception e) {
				}
			} else {
				replaceWith(SubForm.createMessage(5, RalrarexText.localize("呵呵呵<br>欢迎光临。"),
						""));
			}
			result = true;
		} else {
			if (stage == 1) {
				stage++;
				if (!isChild) {
					// Returns at once. While the worker runs, process skips updateShop, and items
					// stays null until loadItems runs, which keeps the input block below from
					// running.
					startRequest(0);
					return true;
				}
			}
			if (items != null) {
				// Reset every tick so that drags handled in onTouch clamp with the same 27-pixel
				// rows and 2-pixel gaps.
				dragDirection = 27;
				gapSize = 2;
				// Heights of the visible window and of the whole list. For example, 10 items in
				// one column give pageSpan 288 against rowsSpan 172, so scrollY can go down to
				// -116.
				int rowsHeight = rows * 27;
				int rowsSpan = rowsHeight + ((rows - 1) * 2);
				int pageHeight = pageCount() * 27;
				int pageSpan = pageHeight + ((pageCount() - 1) * 2);
				// Index of the first row now scrolled into view, from the 29-pixel pitch.
				int pageOffset = Math.abs(scrollY) / 29;
				boolean wasDown = canvas.wasButtonHeld(524288);
				boolean wasUp = canvas.wasButtonHeld(131072);
				boolean wasRight = canvas.wasButtonHeld(262144);
				boolean wasLeft = canvas.wasButtonHeld(65536);
				if (wasDown || wasUp) {
					// Down moves one row, wrapping from the last row to the first.
					if (wasDown) {
						cursor.y++;
						if (cursor.y > pageCount() - 1) {
							cursor.y = 0;
						}
						if (pageCount() > rows) {
							if (cursor.y > (pageStart + rows) - 1) {
								pageStart = (pageStart + 1)
										% ((pageCount() - rows) + 1);
							} else if (cursor.y == 0) {
								pageStart = 0;
							}
						}
						// When the cursor's column lies past the end of a partial last row,
						// visibleRows reports one row fewer and cursor.x moves to that row's last
						// item. For example, with 7 items in 3 columns, x 2 becomes x 0.
						if (cursor.y == pageCount() - 1
								&& visibleRows() < pageCount()) {
							cursor.x = itemsInCursorRow() - 1;
						}
						// Scrolls so the cursor row becomes the bottom row when it goes below the
						// window, or the top row when it goes above. For example, with 6 rows,
						// reaching row 6 sets scrollY to -29.
						if (cursor.y - pageOffset > rows - 1) {
							scrollY = (-29) * ((cursor.y - rows) + 1);
						} else if (cursor.y < pageOffset) {
							scrollY = (-29) * cursor.y;
						}
					} else if (wasUp) {
						cursor.y--;
						if (cursor.y < 0) {
							// Going up from row 0 wraps to the last row, or to 0 for an empty
							// list.
							cursor.y = AppData.max(pageCount() - 1, 0);
							if (visibleRows() < pageCount()) {
								cursor.x = itemsInCursorRow() - 1;
							}
						}
						if (pageCount() > rows) {
							if (cursor.y < pageStart) {
								// Steps pageStart back one, wrapping over its pageCount - rows + 1
								// positions; adding that count before the modulo keeps the result
								// non-negative.
								pageStart = ((pageStart - 1) + ((pageCount() - rows) + 1))
										% ((pageCount() - rows) + 1);
							} else if (cursor.y == pageCount() - 1) {
								pageStart = pageCount() - rows;
							}
						}
						if (cursor.y < pageOffset) {
							scrollY = (-29) * cursor.y;
						}
						if (cursor.y > (rows + pageOffset) - 1) {
							scrollY = (-29) * ((cursor.y - rows) + 1);
						}
					}
					// Both ends snap exactly: the first row to the top and the last row to the
					// lowest scroll position. The clamp below corrects lists shorter than the
					// window.
					if (cursor.y == 0) {
						scrollY = 0;
						pageStart = 0;
						pageOffset = 0;
					} else if (cursor.y == pageCount() - 1) {
						scrollY = (-29) * (pageCount() - rows);
						pageOffset = pageCount() - rows;
					}
					scrollVelocity = 0.0f;
				} else if (scrollVelocity != 0.0f) {
					scrollRemainder += scrollVelocity;
					scrollVelocity /= 1.75f;
					if (Math.abs(scrollVelocity) < 0.5f) {
						scrollVelocity = 0.0f;
					}
					int scrollStep = (int) scrollRemainder;
					scrollRemainder += -scrollStep;
					scrollY -= scrollStep;
				}
				// Left and right wrap within the cursor's row.
				if (wasRight || wasLeft) {
					if (wasRight) {
						cursor.x++;
						if (cursor.x > itemsInCursorRow() - 1) {
							cursor.x = 0;
						}
					} else if (wasLeft) {
						cursor.x--;
						if (cursor.x < 0) {
							cursor.x = itemsInCursorRow() - 1;
						}
					}
				}
				// Derived from cursor every tick, so a touch selection holds only because
				// applySetting updates cursor as well.
				cursorIndex = cursor.x + (cursor.y * columns);
				// pageStart is reset from pageOffset through AppData.clamp with bounds 0 and
				// itemCount - rows, after the key handling above.
				pageStart = AppData.clamp(pageOffset, 0, itemCount - rows);
				// Lists shorter than the window get a range of 0 and do not scroll.
				int maxScroll = pageCount() < rows ? 0 : pageSpan - rowsSpan;
				scrollY = AppData.clamp(scrollY, -maxScroll, 0);
				if (scrollVelocity != 0.0f || dragging
						|| canvas.isButtonPressed(524288)
						|| canvas.isButtonPressed(131072)) {
					pulse = -10;
				} else {
					pulse++;
					if (pulse > 10) {
						pulse = 10;
					}
				}
				glowColor = Graph.interpolate(255, 128, 10, pulse, -80);
				// Select on a valid index: a sold-out item (state 1) only shows a message. Any
				// other item shows the real-money warning once (flag 524288, then saved) and opens
				// a type 3 child form for it.
				if (canvas.consumeButton(1048576)) {
					if (cursorIndex < items.length) {
						BillingItem item = items[cursorIndex];
						if (item.getState() == 1) {
							return replaceWith(SubForm
									.createMessage(5,
											RalrarexText.localize("啊，真是遗憾<br>那个<co=60,100,200>卖光了</co>。<br>请看看商品吧。"),
											String.valueOf(-1)));
						}
						item.getGroupName().equals("coin");
						if (!service.hasFlag(524288)) {
							replaceWith(SubForm.createMessage(5, RalrarexText.localize("哦，眼光真高呢。"),
									""));
							replaceWith(SubForm.createMessage(5, RalrarexText
									.localize("这是<co=60,100,200>通过现实金钱购买的</co>出色的商品。"), ""));
							replaceWith(SubForm
									.createMessage(5, RalrarexText
											.localize("小孩子<co=60,100,200>请在监护人</co>确认后再进行购买。呵呵呵。"),
											""));
							service.setFlag(524288);
							try {
								service.saveCounters();
							} catch (Exception e) {
							}
						}
						// nextForm keeps the child, so a later tick here reloads items after the
						// purchase.
						purchasing = true;
						nextForm = new BillingForm(3);
						nextForm.selectedItem = item;
						nextForm.isChild = true;
						return replaceWith(nextForm);
					}
				} else {
					AppData appData = this.appData;
					// Key 3 leaves with a farewell, the longer one only until flag 262144 is
					// saved. Key 28 opens menu 1.
					if (AppData.isKeyTriggered(3)) {
						if (!service.hasFlag(262144)) {
							replaceWith(SubForm.createMessage(5, RalrarexText
									.localize("这之后也随时欢迎您的光临。"), ""));
							service.setFlag(262144);
							try {
								service.saveCounters();
							} catch (Exception e) {
							}
						} else {
							replaceWith(SubForm.createMessage(5, RalrarexText.localize("呵呵呵<br>请再来。"),
									""));
						}
						return close();
					}
					AppData appData2 = this.appData;
					if (AppData.isKeyTriggered(28)) {
						return replaceWith(SubForm.createMenu(1));
					}
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * One tick of the type 6 prompt. It fades in over three steps and fetches the catalogue on the
	 * second tick unless this form is a child. Select then acts on cursorIndex: 0 buys the entry
	 * at index 1 (the one the screen shows) through a type 3 child form, 1 closes and opens the
	 * coin shop, and 2 closes and opens sub form 108. Key 3 closes.
	 */
	private boolean updateNeedCoins() {
		boolean result = true;
		RalrarexService service = RalrarexService.getAgent();
		animFrame = (animFrame + 1) % Integer.MAX_VALUE;
		appData.resources.sebs[17].nextFrame();
		// The alpha is computed before the step advances, so successive ticks use steps 0, 1, 2,
		// 3, 3 and so on.
		fadeAlpha = Graph.interpolate(0, 100, 3, fadeStep, 0);
		fadeStep++;
		if (fadeStep > 3) {
			fadeStep = 3;
		}
		if (nextForm != null) {
			loadItems();
			nextForm = null;
		}
		if (stage == 0) {
			stage++;
		} else {
			if (stage == 1) {
				stage++;
				if (!isChild) {
					startRequest(0);
					return result;
				}
			}
			// The offer panel's touch target sets cursorIndex to 0, and the two lower buttons set
			// 1 and 2 through their 0x20000-based ids.
			if (canvas.consumeButton(1048576)) {
				if (cursorIndex == 0) {
					if (items.length > 0) {
						BillingItem item = items[1];
						if (item.getState() == 1) {
							result = replaceWith(SubForm
									.createMessage(5,
											RalrarexText.localize("啊，真是遗憾<br>那个<co=60,100,200>卖光了</co>。<br>请看看商品吧。"),
											String.valueOf(-1)));
						} else {
							item.getGroupName().equals("coin");
							if (!service.hasFlag(524288)) {
								replaceWith(SubForm.createMessage(5, RalrarexText
										.localize("哦，眼光真高呢。"), ""));
								replaceWith(SubForm
										.createMessage(
												5,
												RalrarexText
														.localize("这是<co=60,100,200>通过现实金钱购买的</co>出色的商品。"),
												""));
								replaceWith(SubForm
										.createMessage(
												5,
												RalrarexText
														.localize("小孩子<co=60,100,200>请在监护人</co>确认后再进行购买。呵呵呵。"),
												""));
								service.setFlag(524288);
								try {
									service.saveCounters();
								} catch (Exception e) {
								}
							}
							nextForm = new BillingForm(3);
							nextForm.selectedItem = item;
							nextForm.isChild = true;
							result = replaceWith(nextForm);
						}
					}
				} else if (cursorIndex == 1) {
					close();
					result = replaceWith(new BillingForm(2));
				} else if (cursorIndex == 2) {
					close();
					result = replaceWith(SubForm.create(108));
				}
			} else {
				AppData appData = this.appData;
				if (AppData.isKeyTriggered(3)) {
					result = close();
				}
			}
		}
		return result;
	}

	/**
	 * While a request is pending, both soft keys show label 0; otherwise they show the two labels
	 * in this formType's row.
	 */
	private void refreshButtons() {
		int i = 0;
		int i1 = formLayout[formType][0];
		int i2 = formLayout[formType][1];
		if (phase != 0) {
			i1 = 0;
		} else {
			i = i2;
		}
		showMessage(AppData.softKeyLabels[i1], AppData.softKeyLabels[i]);
	}

	/**
	 * Rebuilds items from the billing catalogue. Items whose duration is not -1 and that share a
	 * full key form one group, while duration -1 items always stand alone. Each group contributes
	 * one entry: the available item (state 0) with the shortest duration, or else the unavailable
	 * one with the longest. For example, durations 30, 60 and 90 with 30 sold out yield the 60
	 * item. The catalogue is indexed by item id, its unused ids empty.
	 */
	private void loadItems() {
		BillingItem[] allItems = MyBilling.getInstance().getItems();
		// Catalogue slot i's group number, or -1 for empty slots and slots not yet grouped.
		int[] groups = new int[allItems.length];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = -1;
		}
		int groupCount = 0;
		// First pass: each ungrouped slot opens a new group and claims every later slot with the
		// same full key, so group numbers follow first appearance.
		for (int i1 = 0; i1 < allItems.length; i1++) {
			if (groups[i1] == -1 && allItems[i1] != null) {
				if (allItems[i1].getDuration() != -1) {
					for (int i2 = i1 + 1; i2 < allItems.length; i2++) {
						if (allItems[i2] != null && allItems[i2].getDuration() != -1
								&& allItems[i1].getFullKey().equals(
										allItems[i2].getFullKey())) {
							groups[i2] = groupCount;
						}
					}
				}
				groups[i1] = groupCount;
				groupCount++;
			}
		}
		Vector vector = new Vector();
		// Second pass, one group at a time: item1 tracks the shortest available entry and item the
		// longest unavailable one. On equal durations the earlier slot wins.
		for (int i1 = 0; i1 < groupCount; i1++) {
			BillingItem item;
			int i2 = Integer.MAX_VALUE;
			int i3 = Integer.MIN_VALUE;
			int i4 = 0;
			item = null;
			BillingItem item1 = null;
			while (i4 < groups.length) {
				BillingItem item2;
				if (groups[i4] == i1) {
					item2 = allItems[i4];
					if (item2.getState() == 0 && item2.getDuration() < i2) {
						i2 = item2.getDuration();
						item1 = item2;
					}
					if (item2.getState() == 0 || item2.getDuration() <= i3) {
						item2 = item;
					} else {
						i3 = item2.getDuration();
					}
				} else {
					item2 = item;
				}
				i4++;
				item = item2;
			}
			if (item1 != null) {
				vector.addElement(item1);
			} else if (item != null) {
				vector.addElement(item);
			}
		}
		// The coin shop and the coins prompt keep only the coin group.
		if (formType == 2 || formType == 6) {
			for (int i1 = vector.size() - 1; i1 >= 0; i1--) {
				if (!((BillingItem) vector.elementAt(i1)).getGroupName()
						.equals("coin")) {
					vector.removeElementAt(i1);
				}
			}
		}
		items = new BillingItem[vector.size()];
		for (int i1 = 0; i1 < items.length; i1++) {
			items[i1] = (BillingItem) vector.elementAt(i1);
		}
		itemCount = items.length;
		totalItems = itemCount;
		// The clamps run in this order, so an empty list leaves cursorIndex at -1.
		if (cursorIndex < 0) {
			cursorIndex = 0;
		}
		if (cursorIndex > items.length - 1) {
			cursorIndex = items.length - 1;
		}
	}

	/**
	 * Rows needed for totalItems at columns per row, rounded up, for example 3 for 7 items at 3
	 * per row. It is 0 while columns is 0.
	 */
	private int pageCount() {
		int count;
		if (columns == 0) {
			count = 0;
		} else {
			count = totalItems / columns;
			if (totalItems % columns > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Equals pageCount when cursor.x fits within the last row and one less otherwise, so comparing
	 * it with pageCount tells whether the cursor's column is past the last row's end.
	 */
	private int visibleRows() {
		return cursor.x < itemsOnPage(pageCount() - 1) ? pageCount()
				: pageCount() - 1;
	}

	private int itemsInCursorRow() {
		return itemsOnPage(cursor.y);
	}

	/**
	 * Only the upper 16 bits of key choose the value: 131072 returns cursorIndex, so key 131077
	 * does too, and 262144 returns pageStart. Other keys reach the base class masked.
	 */
	@Override
	public final int getValue(int key, int value) {
		int type = -65536 & key;
		switch (type) {
			case 131072:
				return cursorIndex;
			case 262144:
				return pageStart;
			default:
				return super.getValue(type, value);
		}
	}

	@Override
	public final void draw(Graphics graphics) {
		super.draw(graphics);
		// The layout is 240 pixels square. When the scaled view is wider or taller, both axes
		// shift by half the excess; a 320 by 240 view adds 40 to x and 0 to y.
		int drawX = offsetX;
		int drawY = offsetY;
		if (formManager.formAt(0) == appData.gameForm) {
			drawY += formLayout[formType][2];
		}
		if (gameView.getScaledWidth() > 240
				|| gameView.getScaledHeight() > 240) {
			drawX += (gameView.getScaledWidth() - 240) / 2;
			drawY += (gameView.getScaledHeight() - 240) / 2;
		}
		graphics.setTranslation(drawX, drawY);
		try {
			try {
				// Nothing is drawn before the first process call.
				if (hidden) {
					return;
				}
				AppData appData2 = appData;
				// When another form is on top, this one draws only if that top form is a kind 4
				// sub form that is an overlay or shares this formType, and every form between them
				// is an overlay sub form.
				if (!AppData.isShowing(this)) {
					FormBase base = formManager.getTopForm();
					if (base.getKind() != 4) {
						return;
					}
					SubForm form1 = (SubForm) base;
					if (!form1.isOverlay() && form1.ownerType != formType) {
						return;
					}
					for (int i = formManager.getFormCount() - 2; i >= 0; i--) {
						FormBase base1 = formManager.formAt(i);
						if (base1 == this) {
							break;
						}
						if (base1.getKind() != 4
								|| !((SubForm) base1).isOverlay()) {
							return;
						}
					}
				}
				if (!isActive()) {
					return;
				}
				// With no request pending, the screen for formType is drawn. While a request is
				// pending, dialogState decides below.
				if (phase == 0) {
					if (formType == 0) {
						drawPanelSimple(graphics, 180, 180,
								RalrarexText.localize("购入的注意点") + " "
										+ (pageIndex + 1) + "/"
										+ noticePages.length, 7, 25, 9, 3);
						AppData appData3 = appData;
						AppData.drawContentArea(graphics, 37, 55, 203, 202);
						textLayout.draw(graphics, 48.0f, 70.0f);
						return;
					} else if (formType == 1) {
						AppData appData3 = appData;
						AppData.drawWindowFrame(graphics, 190, 180, 0, RalrarexText
								.localize("信息"));
						AppData appData4 = appData;
						AppData.drawContentArea(graphics, 34, 54, 206, 181);
						textLayout.draw(graphics, 40.0f, 68.0f);
						drawTextBlock(graphics, RalrarexText.localize("明白"), 120,
								189, true, 1, true);
						GameView.findComponent(4);
						return;
					} else if (formType == 2) {
						drawShop(graphics);
						return;
					} else if (formType == 3) {
						// Type 3: agreement and purchase screen. Button 0 is the terms of use and
						// button 1 is the buy button, selected through touch or cursorIndex.
						int[] is = drawPanelSimple(graphics, 222, 191, RalrarexText
								.localize("道具的购入"), 9, 21, 25, 4);
						graphics.setColorRgb(55, 55, 55);
						int i = is[0] + 5;
						int[] is1 = drawTextBlock(graphics, RalrarexText
								.localize("阅读利用规约(必读)"), 120, i,
								cursorIndex == 0, 10, cursorIndex == 0);
						// Touch ids 131072 and 131073 are the selection key plus option 0 or 1, so
						// a tap updates cursorIndex through applySetting.
						GameView.addGraphicButtonWithOption(graphics, 3, is1[0],
								is1[1], is1[2], is1[3], 131072,
								TouchOption.obtainOfKind(256).setList(
										new int[] { is1[0], is1[1], is1[2],
												is1[3] }).setRect(20, 20, 20,
										20));
						int i1 = is[6] + 4 + 8;
						int i2;
						int i5;
						// The item frame is 197 wide from x 21 for non-Japanese text, and 193 wide
						// from x 23 for Japanese.
						if (!Language.isJapanese()) {
							i2 = 197;
							i5 = 21;
						} else {
							i2 = 193;
							i5 = 23;
						}
						graphics.setColor(Graphics.toOpaqueColor(19, 73, 130));
						graphics.drawRectOutline(i5, i1, i2 - 1, 53.0f);
						i5++;
						drawGradient(graphics, i5, i1 + 1, i2 - 2);
						// Clips at y i1 + 53, the frame's lower edge, so the sprites drawn next
						// cannot spill below it.
						graphics.clipTo(0.0f, 0.0f, gameView.getScaledWidth(),
								i1 + 1 + 54 - 2);
						resources.drawSprite(graphics, is[9] + 68,
								is[6] + 64 + 10, 4);
						resources.drawSprite(graphics, is[9] + 84,
								is[6] + 64 + 10, 3);
						resources.drawSpriteFrame(graphics, is[3] + 128,
								is[6] + 64 + 9, 0, 1);
						graphics.resetClipState();
						int i4 = (is[9] + 35);
						int colorA2 = Graphics.toOpaqueColor(79, 79, 79);
						i5 = Graphics.toOpaqueColor(236, 241, 249);
						fillBox(graphics, i4, 87, 131, 20, colorA2);
						drawPlainRect(graphics, i4 + 1, 88, 130, 19, i5);
						// Coin items show an icon, the amount, and then name part 2, placed after
						// the amount's digits at 9 pixels each, so an amount of 100 moves it 27
						// pixels. Other items show their full name.
						if (selectedItem.getGroupName().equals("coin")) {
							resources.drawSpriteFrame(graphics, i4 + 4 + 4,
									(i1 + 6) + 9 + 3, 2, 0);
							String[] strings = StringUtil.splitTrimmed(selectedItem
									.getName(), "|");
							AppData
									.drawNumber(
											graphics,
											selectedItem.getOption(),
											45,
											(i4 + 4 + 18)
													+ 3,
											(((i1 + 3) + 6) + 9) + 1, 0,
											(byte) 1);
							graphics.setColorRgb(79, 79, 79);
							TextFormat format = TextFormat.parse("10,,+2");
							String coinText = strings[2];
							i5 = (i4 + 4 + 18)
									+ (String.valueOf(selectedItem.getOption())
											.length() * 9);
							graphics.drawTextAligned(format, coinText,
									Language.isJapanese() ? 3 + i5 : i5 + 5,
									((i1 + 3) + 6) + 9, 1);
						} else {
							graphics.setColorRgb(79, 79, 79);
							graphics.drawTextAligned(TextFormat.parse("10,+70,+3"),
									selectedItem.getName(), i4 + 4,
									((i1 + 3) + 6) + 9, 1);
						}
						graphics.setColorRgb(248, 248, 251);
						if (selectedItem.getDesc().length() > 0) {
							graphics.drawStringOutline(selectedItem.getDesc(),
									is[9] + 162, ((i1 + 3) + 6) + 9, Graphics
											.toOpaqueColor(29, 73, 156), 4);
						}
						i5 = (is[6] + 59) + 8;
						drawLayeredBox(graphics, 23, i5, i2, 46, Graphics
								.toOpaqueColor(7, 57, 159), Graphics
								.toOpaqueColor(206, 217, 152), Graphics
								.toOpaqueColor(114, 140, 174));
						String agreeText = RalrarexText.localize("同意规约移动到市场");
						graphics.setColorRgb(255, 251, 240);
						graphics.drawTextAligned(TextFormat.parse("10,,+1"),
								agreeText, 120.0f, (i5 + 8) + 14, 2);
						graphics.setColorRgb(55, 55, 55);
						int i6 = is[8] + 4;
						int[] is2 = drawTextBlock(
								graphics,
								isChild ? RalrarexText.localize("去购买")
										: RalrarexText.localize("同意规约去购买"),
								120, i6 + 2, cursorIndex == 1, 10,
								cursorIndex == 1);
						GameView.addGraphicButtonWithOption(graphics, 3,
								is2[0], is2[1], is2[2], is2[3], 131073,
								TouchOption.obtainOfKind(256).setList(
										new int[] { is2[0], is2[1], is2[2],
												is2[3] }).setRect(20, 20, 20,
										20));
						return;
					} else if (formType == 4) {
						// Type 4: timed delivery report. The stamp plays from frame 4 to 19 in
						// 4-frame steps, with a sound at frame 4. The product text slides in by an
						// offset Graph.interpolate computes from -80 over the first 10 frames. The
						// message is revealed one pixel per frame from frame 25, and the final
						// sprite appears at 50.
						int[] is = drawPanelSimple(graphics, 214, 118, RalrarexText
								.localize("报告"), 6, 4, 7, 4);
						resources.drawSpriteFrame(graphics, is[9] + 4,
								is[6] + 6, 5, 0);
						int reportX = is[9] + 46;
						int reportY = is[6] + 70;
						// The report animation holds frame 0 until frame 20, then plays animFrame
						// modulo its frame count.
						int frame = animFrame >= 20 ? animFrame : 0;
						int frameCount = resources.sebs[7].getFrameCount();
						resources.sebs[7].draw(graphics, reportX, reportY,
								resources.images, frame % frameCount);
						int stampX = is[9] + 14 + 10;
						int stampY = is[6] + 15;
						resources.drawSprite(graphics, stampX + 3,
								stampY + 3, 2);
						resources.drawSprite(graphics, stampX + 20,
								stampY + 3, 8);
						if (animFrame >= 4 && animFrame < 20) {
							int stampFrame = (animFrame - 4) / 4;
							ResourceManager resourceManager = resources;
							stampX += 8;
							resourceManager.drawSpriteFrame(graphics,
									stampX, stampY + 8, 9, stampFrame);
							if (animFrame == 4) {
								appData.playSound(9);
							}
						}
						int i5 = 0;
						int i6 = (is[6] + 41) - 25;
						graphics.setColorRgb(0, 128, 255);
						if (animFrame < 10) {
							i5 = Graph.interpolate(-80, 0, 10, animFrame,
									-80);
						}
						graphics.clipTo(117.0f, i6, 100.0f, 16.0f);
						String[] ss = StringUtil.splitTrimmed(SecureString
								.toPlainString(applyTask.productId), "|");
						// A product id with no '|' is drawn as it is; otherwise its two parts are
						// localized around the amount.
						if (ss.length == 1) {
							String text = ss[0];
							i5 += 167;
							graphics.drawStringAligned(text, i5, i6, 2);
						} else {
							String text = RalrarexText.localize(ss[0])
									+ applyTask.amount + RalrarexText.localize(ss[1]);
							i5 += 167;
							graphics.drawStringAligned(text, i5, i6, 2);
						}
						graphics.resetClipState();
						if (animFrame >= 25) {
							int revealY = is[6] + 41;
							int revealStep = animFrame - 25;
							// The reveal height is capped at the space left below revealY.
							int revealHeight = revealStep > gameView
									.getScaledHeight() - revealY ? gameView
									.getScaledHeight() - revealY : revealStep;
							graphics.clipTo(0.0f, revealY,
									gameView.getScaledWidth(), revealHeight);
							TextLayout.drawText(graphics, RalrarexText
									.localize("道具顺利\n送到了"), is[9] + 102 - 4,
									revealY, 100.0f, 30.0f,
									Graphics.toOpaqueColor(55, 55, 55), 4, 1);
							graphics.resetClipState();
						}
						if (animFrame >= 50) {
							appData.resources.sebs[2].draw(graphics,
									is[1] - 17, is[2] - 14,
									appData.resources.images);
						}
						// Deliveries in the coin category add the notice bar.
						if (SecureString.toPlainString(applyTask.category).equals("coin")) {
							int noticeX = is[3] - 1;
							int noticeY = is[2];
							SubForm.drawNoticeBar(graphics, noticeX, noticeY);
							graphics.setColor(AppData.outlineColor);
							graphics.drawStringAligned("购入的硬币的有效期间为6个月",
									noticeX + 107, noticeY + 4, 2);
						}
						GameView.findComponent(2);
						return;
					} else if (formType == 5) {
						// Type 5: choice between two stores. Each button's touch id is 0x20000
						// plus its index, and process opens SubForm 19 for choice 0 or the coin
						// shop for choice 1.
						drawLayeredBox(graphics, 33, 67, 174, 107, Graphics
								.toOpaqueColor(150, 153, 225), Graphics
								.toOpaqueColor(85, 87, 171), Graphics
								.toOpaqueColor(253, 253, 253));
						AppData appData7 = appData;
						AppData.drawContentArea(graphics, 42, 91, 198, 168);
						graphics.setColorRgb(55, 55, 55);
						graphics.drawStringAligned(RalrarexText.localize("要入哪家店呢"),
								120.0f, 75.0f, 2);
						String[] strings = new String[] {
								RalrarexText.localize("南瓜商会"),
								RalrarexText.localize("票券店铺") };
						int i6 = 102;
						for (int i1 = 0; i1 < strings.length; i1++) {
							graphics.setColorRgb(55, 55, 55);
							int[] is2 = drawTextBlock(graphics, strings[i1], 125,
									i6 + 2, cursorIndex == i1, 1,
									cursorIndex == i1);
							GameView.addGraphicButton(graphics, 3, is2[0],
									is2[1], is2[2], is2[3],
									(0x20000 | i1));
							graphics.clipTo(0.0f, 0.0f,
									gameView.getScaledWidth(),
									i6 + 16);
							if (i1 == 0) {
								resources.drawSpriteFrame(graphics,
										55.0f, i6 + 24,
										1, 0);
							} else {
								resources.drawSpriteFrame(graphics,
										55.0f, i6 + 23,
										1, 1);
							}
							graphics.resetClipState();
							i6 += 37;
						}
						return;
					} else if (formType == 6) {
						// Type 6 draws in absolute coordinates inside a window whose alpha is
						// fadeAlpha.
						graphics.setTranslation(0, 0);
						AppData.drawFadeWindow(graphics, 198, 147, fadeAlpha, false);
						graphics.setColor(AppData.textColor);
						graphics.drawStringAligned("需要硬币。", 99.0f, 12.0f, 2);
						if (items != null && items.length > 0) {
							BillingItem item = items[1];
							int colorA3 = Lib.makeColor(171, 171, 171);
							int colorB4 = Lib.makeColor(241, 126, 74);
							int colorC2 = Lib.makeColor(253, 181, 255);
							int colorD2 = Lib.makeColor(253, 243, 243);
							graphics.setColor(colorA3);
							graphics.drawRectOutline(8.0f, 31.0f, 181.0f,
									76.0f);
							graphics.setColor(colorB4);
							graphics.drawRectOutline(9.0f, 32.0f, 179.0f,
									74.0f);
							Lib.drawGradientRect(graphics, 10, 33,
									178, 73, colorC2, colorD2, 4);
							graphics.setColor(Lib.makeColor(255, 212, 0));
							graphics.fillRect(14.0f, 47.0f, 171.0f,
									24.0f);
							// The offer panel is the touch target for index 0 (131072 is the
							// selection key plus 0).
							GameView
									.addGraphicButtonWithOption(graphics,
											10, 14, 47, 171, 24,
											131072, TouchOption
													.obtain()
													.setRect(0, 0, 12, 12));
							String[] ss = StringUtil.splitTrimmed(item
									.getName(), "|");
							String text = ss[0] + item.getOption() + ss[2];
							graphics.setColor(AppData.textColor);
							graphics.drawStringOutline(text, 99.0f,
									59.0f, AppData.outlineColor, 34);
							appData.resources.drawSeb(graphics,
									171.0f, 77.0f, 17, 2);
							appData.resources.drawSeb(graphics,
									27.0f, 77.0f, 17, 2);
							graphics.setColorRgb(61, 61, 61);
							graphics.drawStringAligned(item.getDesc(),
									99.0f, 78.0f, 2);
						}
						drawButton(graphics, "其他商品", 94, 1, 4);
						drawButton(graphics, "前往奖励", 104, 2, 1);
						graphics.restoreClip();
						return;
					} else if (formType == 7) {
						// Type 7: a small notice, closed by select or key 3.
						AppData.layoutWindow(graphics, 168, 33, 0, gameView.getScaledHeight());
						Lib.drawThreeLayerBox(graphics, 0, 0, 168, 33, Lib
								.makeColor(150, 188, 251), Lib.makeColor(4, 19,
								41), Lib.makeColor(5, 48, 122));
						graphics.setColor(AppData.textColor);
						graphics.drawStringAligned("没有购入。", 84.0f, 16.0f, 34);
						GameView.findComponent(2);
					}
					return;
				}
				// Reached only while a request is pending: at dialogState 1 the form manager
				// redraws, and from 2 on the connection screen replaces this form.
				if (dialogState == 1) {
					FormManager.getInstance().redraw();
				} else if (dialogState > 1) {
					ConnectForm.drawForm(graphics);
				}
				if (dialogState > 1) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			// Only the pending-request path with dialogState at most 1 gets here, and it pauses 50
			// ms per frame.
			try {
				Thread.yield();
				Thread.sleep(50);
			} catch (Exception e) {
			}
		} finally {
			// Runs on every early return too, so the next form draws without this offset.
			graphics.setTranslation(0, 0);
		}
	}

	/**
	 * Per-type setup before the first process. Type 0 opens a policy page through the platform and
	 * closes at once, queuing an error form if the page cannot open. Type 1 lays out the
	 * connection notice, type 2 sets up the one-column, six-row grid and its touch state, and type
	 * 3 starts a request.
	 */
	@Override
	public final boolean load() throws IOException {
		boolean result = true;
		super.load();
		// The shared resources are loaded once; a failed load leaves them null for a later retry.
		if (resources == null) {
			try {
				(resources = new ResourceManager().clearFlags()).loadFromBytes(Storage.load("billing.dat"));
			} catch (Exception e) {
				resources = null;
			}
		}
		animFrame = 0;
		phase = 0;
		Vector vector = new Vector();
		int i = formLayout[formType][0];
		int i1 = formLayout[formType][1];
		showMessage(AppData.softKeyLabels[i], AppData.softKeyLabels[i1]);
		if (formType == 0) {
			if (!Canvas.openUri(Language.isJapanese() ? "http://policy.example/android/policy/app_gm99_kiyaku.html"
					: "http://policy.example/android/policy/en/app_gm99_kiyaku.html")) {
				replaceWith(SubForm.createErrorForm(RalrarexText.localize("通信失败")));
			}
			return close();
		}
		if (formType == 1) {
			String text = RalrarexText
					.localize("请同意通信并确认电波后再次启动。\n通信OFF的情况下会有一部分机能无法使用。");
			textLayout = new TextLayout();
			textLayout.setSize(166.0f, 124.0f);
			textLayout.setLineSpacing(6);
			textLayout.setColor(Graphics.toOpaqueColor(30, 30, 30));
			textLayout.setText(text);
			textLayout.resetReveal();
		} else if (formType == 2) {
			columns = 1;
			rows = 6;
			cursor = new Vector2D();
			touchHistory = new FastVector();
			// touching starts set, as MailForm's tapping does, so the rows take the first tap.
			touching = true;
		} else if (formType == 3) {
			RalrarexService service = RalrarexService.getAgent();
			// While billing reports a reset, the first visit only stores and saves flag 1048576
			// and returns without refreshing the soft keys. A visit with the flag already set
			// starts the purchase request.
			if (MyBilling.getInstance().isResetting()) {
				if (service.hasFlag(1048576)) {
					startRequest(1);
					refreshButtons();
					return result;
				}
				service.setFlag(1048576);
				service.saveCounters();
				return result;
			}
			// For item 0, once promptShown is set, the form buys at once. Otherwise a non-child
			// first fetches the inventory, and the buy button (index 1) starts selected.
			if (selectedItem.getId() == 0 && promptShown) {
				startRequest(1);
			} else {
				if (!isChild) {
					startRequest(0);
				}
				this.cursorIndex = 1;
			}
		} else if (formType != 4 && formType != 6) {
			int i2 = formType;
		}
		refreshButtons();
		return result;
	}

	/**
	 * Returns true only for component types this form leaves unhandled, including type 4
	 * components on screens other than the shop.
	 */
	@Override
	public final boolean onTouch(TouchEvent event) {
		boolean result = false;
		TouchComponent component = event.component;
		// On the shop, type 4 events 1 and 2 record the component id, and event 1 also taps button
		// 2048 on the canvas.
		if (formType == 2 && component.type == 4) {
			switch (event.type) {
				case 1:
				case 2:
					touchedId = component.id;
					if (event.type == 1) {
						canvas.tapButtons(2048);
					}
					break;
				default:
					break;
			}
		} else if (component.type == 17) {
			int eventType = event.type;
			int id = component.id;
			TouchComponent component1 = event.component;
			float x = event.valueX;
			float y = event.valueY;
			lastDelta = 0.0f;
			switch (eventType) {
				case 0:
					touchHistory.clear();
					dragging = true;
					touching = true;
					break;
				// The fling is the release coordinate minus the newest stored point along the drag
				// axis. For example, a release y of 40 after a stored 28 gives 12, which
				// updateShop then subtracts from scrollY in damped steps.
				case 1:
					if (touchHistory.size() > 0 && dragging) {
						int[] is = (int[]) touchHistory.first();
						if (dragDirection > 0) {
							scrollVelocity = ((int) y) - is[1];
						} else {
							int slot = dragSlot;
							scrollVelocity = ((int) x) - is[0];
						}
						scrollRemainder = 0.0f;
					}
					dragDistance = 0.0f;
					dragging = false;
					break;
				case 5:
					if (touchHistory.size() == 0) {
					}
					break;
				case 8: {
					int[] is;
					int i2;
					int i3;
					int i4;
					// Moves add the delta to scrollY and clamp it to the same range updateShop
					// uses. The accumulated distance cancels row taps once it passes 3 pixels.
					if (dragging) {
						if (dragDirection > 0) {
							scrollY = (int) (scrollY + y);
							i2 = (dragDirection * rows)
									+ (gapSize * (rows - 1));
							i3 = ((dragDirection * pageCount()) + (gapSize * (pageCount() - 1)))
									- i2;
							i4 = pageCount() < rows ? 0 : i3;
							scrollY = AppData.clamp(scrollY, -i4, 0);
							dragDistance += y;
						} else if (dragSlot > 0) {
							scrollY = (int) (scrollY + x);
							i2 = (dragSlot * columns)
									+ (gapSize * (columns - 1));
							i3 = ((dragSlot * itemCount) + (gapSize * (itemCount - 1)))
									- i2;
							i4 = itemCount < columns ? 0 : i3;
							scrollY = AppData.clamp(scrollY, -i4, 0);
							dragDistance += x;
						}
						if (Math.abs(dragDistance) > 3.0f) {
							touching = false;
						}
					}
					// keep the last five touch points, newest first
					if (touchHistory.size() < 5) {
						is = new int[] { (int) x, (int) y };
					} else {
						is = (int[]) touchHistory.last();
						is[0] = (int) x;
						is[1] = (int) y;
						// Once five points are held, the oldest array is reused for the new point
						// instead of allocating another.
						touchHistory.removeAt(touchHistory.size() - 1);
					}
					touchHistory.insert(is, 0);
					break;
				}
				default:
					break;
			}
		} else if (component.type == 25) {
			if (event.type == 5) {
				if (component.id == 4) {
					replaceWith(SubForm.create(108));
				}
			} else if (event.type == 13) {
				AppData.getInstance().highlightButton(component.id);
			} else if (event.type == 10 || event.type == 3) {
				AppData.getInstance().releaseButton(component.id);
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Only the upper 16 bits of key choose the action: 131072 sets cursorIndex, 196608 forwards to
	 * the setting store, and 262144 sets pageStart. cursor exists only on the shop; other types
	 * keep columns at 0, so the cursor update is skipped for them.
	 */
	@Override
	public final void applySetting(int key, int value) {
		int type = -65536 & key;
		switch (type) {
			case 131072:
				cursorIndex = value;
				if (columns > 0) {
					if (rows > 1) {
						cursor.x = cursorIndex % columns;
						cursor.y = cursorIndex / columns;
					} else {
						cursor.x = cursorIndex;
					}
				}
				break;
			case 196608:
				appData.settingStore.applySetting(type, value);
				break;
			case 262144:
				pageStart = value;
				break;
			default:
				super.applySetting(type, value);
				break;
		}
	}

	/**
	 * Each tick first acts on the worker's result, then handles input for formType; the step block
	 * is left early whenever a result ends the tick. Soft keys are refreshed at the end.
	 */
	@Override
	public final boolean process() throws IOException, InterruptedException {
		int idx = 0;
		boolean result = true;
		super.process();
		RalrarexService service = RalrarexService.getAgent();
		hidden = false;
		step: {
			if (phase != 0) {
				// A finished inventory request stays pending until 350 ms after the worker
				// started. For example, one that finishes after 120 ms sleeps 230 ms.
				if (phase != 1 && requestType == 0) {
					long remaining = 350 - (System.currentTimeMillis() - startTime);
					if (remaining > 0) {
						Thread.sleep(remaining);
					}
				}
				// While the worker runs, only dialogState advances and input is skipped.
				if (phase == 1) {
					dialogState++;
					break step;
				}
				// On success, phase goes back to 0 first. Request 0 reloads items on the list
				// screens and then falls through to input in the same tick. Request 1 closes the
				// purchase form. Request 2 queues each valid code's task, saves and processes the
				// tasks.
				if (phase == 2) {
					phase = 0;
					if (requestType == 0) {
						if (formType == 2 || formType == 6) {
							loadItems();
						}
					} else {
						if (requestType == 1) {
							result = close();
							break step;
						}
						if (requestType == 2) {
							BillingManager manager = BillingManager.getInstance();
							for (int i1 = applyCodes.length - 1; i1 >= 0; i1--) {
								ApplyTask task = new ApplyTask(applyCodes[i1]);
								if (task.isValid()) {
									manager.addTask(task);
								}
							}
							service.saveCounters();
							manager.processTasks(true);
							break step;
						}
					}
				} else if (phase == 3) {
					phase = 0;
					if (requestType == 0 && formType == 2
							&& !service.hasFlag(65536)) {
						replaceWith(SubForm.createMessage(5, RalrarexText
								.localize("哦…<br>和本部的<co=60,100,200>通信</co>失败了。"),
								""));
						replaceWith(SubForm.createMessage(5, RalrarexText
								.localize("确认电波与通信状态后<br>再来到店铺时…"), ""));
						replaceWith(SubForm.createMessage(5, RalrarexText
								.localize("会陈列出本来应有的精美商品哦。"), ""));
						replaceWith(SubForm.createMessage(5, RalrarexText
								.localize("于是…<br>等待您的再次光临。"), ""));
						service.setFlag(65536);
						result = close();
						break step;
					}
					if (requestType == 2
							&& Http.popErrorCode() == 210) {
						result = replaceWith(SubForm
								.createErrorForm(Http.popErrorMessage()));
						break step;
					}
					if (requestType == 0) {
						close();
					}
					if (requestType == 1) {
						if (BillingManager.getInstance().isRecovered()) {
							replaceWith(new BillingForm(7));
						}
						result = close();
						break step;
					}
					result = replaceWith(new BillingForm(1));
					break step;
				}
			}
			// more than one direction held at once: drop the input
			int pressed;
			if (canvas.isButtonPressed(131072)) {
				pressed = 1;
			} else {
				pressed = 0;
			}
			if (canvas.isButtonPressed(524288)) {
				pressed++;
			}
			if (canvas.isButtonPressed(65536)) {
				pressed++;
			}
			// For example, two of the four direction buttons held together give 2, so the input is
			// cleared for this tick.
			if ((canvas.isButtonPressed(262144) ? pressed + 1 : pressed) > 1) {
				canvas.clearInputState();
			}
			tickCount = (tickCount + 1) % Integer.MAX_VALUE;
			appData.resources.sebs[135].nextFrame();
			appData.resources.sebs[41].nextFrame();
			// Select or right turns the page forward and left turns it back, both wrapping; any
			// page change resets the text reveal.
			if (formType == 0) {
				animFrame = (animFrame + 1) % Integer.MAX_VALUE;
				int pageBefore = pageIndex;
				if (canvas.consumeButton(1048576)
						|| canvas.wasButtonHeld(262144)) {
					pageIndex = (pageIndex + 1) % noticePages.length;
				}
				if (canvas.wasButtonHeld(65536)) {
					pageIndex = ((pageIndex - 1) + noticePages.length)
							% noticePages.length;
				}
				if (pageBefore != pageIndex) {
					textLayout.setText(noticePages[pageIndex]);
					textLayout.resetReveal();
				}
				AppData appData = this.appData;
				if (AppData.isEitherKeyTriggered(3, 1048576)) {
					result = close();
				}
			} else if (formType == 1) {
				if (!canvas.consumeButton(1048576)) {
					AppData appData2 = this.appData;
					if (AppData.isKeyTriggered(3)) {
						result = close();
					}
				} else {
					result = close();
				}
			} else if (formType == 2) {
				updateShop();
			} else if (formType == 3) {
				// Starts the purchase once no sub form with ownerType 0 is in the form manager.
				// After that, phase 1 keeps later ticks out of here until the result closes the
				// form.
				for (; idx < formManager.getFormCount(); idx++) {
					FormBase base = formManager.formAt(idx);
					if (base.getKind() == 4
							&& ((SubForm) base).ownerType == 0) {
						break step;
					}
				}
				startRequest(1);
			} else if (formType == 4) {
				// The sound plays on the first tick. Key 3 or select first skips the animation to
				// frame 50; a second press applies the task and closes.
				if (animFrame == 0) {
					appData.playSound(9);
				}
				animFrame = (animFrame + 1) % Integer.MAX_VALUE;
				if (animFrame >= 50) {
					appData.resources.sebs[2].nextFrame();
				}
				AppData appData = this.appData;
				if (AppData.isEitherKeyTriggered(3, 1048576)) {
					if (animFrame < 50) {
						animFrame = 50;
					} else {
						MyBilling.getInstance().applyAddedTask(
								applyTask);
						// the coins delivered are kept with the service's state
						service.saveCounters();
						result = close();
					}
				}
			} else if (formType == 5) {
				// Up and down toggle between the two choices; adding 2 before the modulo turns -1
				// into 1.
				if (canvas.wasButtonHeld(131072)) {
					cursorIndex = (cursorIndex - 1 + 2) % 2;
				} else if (canvas.wasButtonHeld(524288)) {
					cursorIndex = (cursorIndex + 1 + 2) % 2;
				}
				if (canvas.consumeButton(1048576)) {
					if (cursorIndex == 0) {
						replaceWith(new SubForm(19));
					} else {
						replaceWith(new BillingForm(2));
					}
					result = close();
				} else {
					AppData appData = this.appData;
					if (AppData.isKeyTriggered(3)) {
						result = close();
					}
				}
			} else if (formType == 6) {
				updateNeedCoins();
			} else if (formType == 7) {
				// Select or key 3 closes the notice.
				if (canvas.consumeButton(1048576)) {
					close();
				} else {
					AppData appData = this.appData;
					if (AppData.isKeyTriggered(3)) {
						close();
					}
				}
			}
		}
		refreshButtons();
		return result;
	}

	// The form manager takes a closed form out only once canClose agrees; a refusal held the
	// whole loop on the closed shop.
	@Override
	public final boolean canClose() {
		return true;
	}

	@Override
	public final boolean update() {
		super.update();
		return true;
	}

	/**
	 * Marks that a type 3 form for item 0 has gone through input handling; load then buys that
	 * item straight away.
	 */
	@Override
	public final boolean handleInput() {
		super.handleInput();
		if (formType == 3) {
			if (selectedItem.getId() == 0) {
				promptShown = true;
			}
		}
		return true;
	}

	public final boolean isCoinShop() {
		return formType == 2;
	}

	/**
	 * Waits for the input panel's result with the soft keys blanked, then restores them even if
	 * the panel throws. Only a non-empty code starts the apply request.
	 */
	public final void enterCode() {
		showMessage("", "");
		canvas.updateSoftKeys();
		enteredCode = null;
		try {
			enteredCode = new InputPanel(RalrarexText
					.localize("辅助专用\n请输入店铺代号"), "", 12, RalrarexText
					.localize("店铺代号")).show(canvas);
		} finally {
			showMessage(AppData.softKeyLabels[formLayout[formType][0]],
					AppData.softKeyLabels[formLayout[formType][1]]);
		}
		if (enteredCode != null && enteredCode.length() > 0) {
			startRequest(2);
		}
	}

	/**
	 * Runs on the worker thread; requestType picks the job. phase is written only after the job's
	 * results, such as applyCodes, are stored. Any Throwable becomes phase 3 with its text in
	 * errorText. Task-processing errors after an inventory refresh on the list screens are
	 * ignored. A purchase queues the same one-time real-money warning as the shop before buying.
	 */
	@Override
	public void run() {
		startTime = System.currentTimeMillis();
		try {
			RalrarexService service = RalrarexService.getAgent();
			MyBilling billing = MyBilling.getInstance();
			if (requestType == 0) {
				billing.refreshInventory(true);
				if (formType == 2 || formType == 6) {
					try {
						billing.processTasks(true);
					} catch (Exception e) {
					}
				}
			} else if (requestType == 1) {
				if (!service.hasFlag(524288)) {
					replaceWith(SubForm.createMessage(5, RalrarexText.localize("哦，眼光真高呢。"),
							""));
					replaceWith(SubForm.createMessage(5, RalrarexText
							.localize("这是<co=60,100,200>通过现实金钱购买的</co>出色的商品。"), ""));
					replaceWith(SubForm
							.createMessage(5, RalrarexText
									.localize("小孩子<co=60,100,200>请在监护人</co>确认后再进行购买。呵呵呵。"),
									""));
					service.setFlag(524288);
					try {
						service.saveCounters();
					} catch (Exception e) {
					}
				}
				billing.purchase(selectedItem);
			} else if (requestType == 2) {
				applyCodes = RalrarexService
						.fetchLines(enteredCode);
			}
			phase = 2;
		} catch (Throwable e) {
			errorText = e.toString();
			phase = 3;
			worker = null;
		} finally {
			worker = null;
		}
	}

	@Override
	public String toString() {
		return "BillingForm:" + formType;
	}

}
