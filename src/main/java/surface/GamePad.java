/*
 * Draws an on-screen keypad around the game view and turns touches on it into button presses on
 * the shared Canvas. onDraw picks one of three layouts by mode and calls drawButton or
 * drawComponent for each key. drawComponent both paints the key from layoutTable sprites and
 * registers a touch rectangle derived from touchTable. handleEvent then maps events on those
 * rectangles to pressButtons, releaseButtons or tapButtons. loadImages must fill the static images
 * array before any drawing, since drawPart reads it, and the one instance from getInstance holds
 * the mode that steers both drawing and parts of the touch handling.
 */
package surface;

import android.os.Build;
import android.provider.Settings;

import form.FormManager;
import form.SpForm;
import form.SubForm;
import form.TitleForm;

import java.util.Calendar;

import ralrarex.android.form.FormBase;
import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Language;
import ralrarex.common.cfg.Config;

import main.AppData;

import system.form.BillingForm;

public class GamePad extends SurfaceBase
{
	protected IApplication app;
	protected Canvas canvas;
	protected TouchEffectManager effects;
	protected Font font;

	protected static GamePad instance;

	/**
	 * Sprite sheets in keypadFiles order; column 0 of a layoutTable row indexes this array.
	 */
	protected static Image[] images;
	protected static final String[] keypadFiles = {"keypad01.png", "keypad02.png", "battery.png"};
	/**
	 * Width that each sheet's layoutTable coordinates are measured in. drawPart scales source
	 * rectangles by the actual width over this value, so a 1024-pixel sheet against 512 doubles
	 * every source coordinate.
	 */
	protected static int[] keypadSizes = {512, 320, 128};

	// image, offset x, offset y, source x, source y, width, height
	protected static final int[][] layoutTable =
	{
		// 0: base
		{0, 0, 0,               0, 0,   0, 0},
		{1, 0, 0,               0, 0,   320, 65},
		// 2: top cover
		{1, 0, 0,               0, 67,  320, 50},
		// 3: bottom cover
		{1, 0, 0,               0, 117, 320, 90},
		// 4-14: button frames
		{0, 0, 0,               1, 1,   73, 37},
		{0, -5, -7,            75, 1,   81, 47},
		{0, -1, 1,             237, 1,  73, 34},
		{0, 0, 0,              0, 38,   75, 20},
		{0, -5, -2,            320, 70, 82, 22},
		{0, -1, 0,             237, 36, 73, 17},
		{0, 0, 0,              322, 1,  109, 57},
		{0, 0, 0,              322, 59, 109, 57},
		{0, 0, 0,              322, 117, 56, 109},
		{0, 0, 0,              379, 117, 56, 109},
		{0, 0, 0,              157, 1,  78, 78},
		// 15, 16: blinking cursor
		{0, 0, 0,              432, 13,  21, 19},
		{0, 0, 0,              454, 13,  20, 19},
		// 17, 18: language dependent marker
		{0, 0, 0,              432, 0,  52, 12},
		{0, 0, 0,              432, 53,  52, 12},
		// 19, 20: marks for buttons 12 and 13
		{0, 0, 0,              432, 65,  22, 12},
		{0, 0, 0,              453, 65,  22, 12},
		// 21, 22: landscape pads
		{1, -1, 0, 320, 0, 85, 46},
		{1, 1, 0, 320, 46, 85, 46},

		// 23: AM
		{2, 0, 0, 106, 1,  10, 5},	
		// 24: PM
		{2, 0, 0, 106, 7,  10, 5},	
		// 25: 0
		{2, 0, 0,   2, 1,   8, 10},
		// 26: 1
		{2, 0, 0,  12, 1,   8, 10},
		// 27: 2
		{2, 0, 0,  22, 1,   8, 10},
		// 28: 3
		{2, 0, 0,  32, 1,   8, 10},
		// 29: 4
		{2, 0, 0,  42, 1,   8, 10},
		// 30: 5
		{2, 0, 0,  52, 1,   8, 10},
		// 31: 6
		{2, 0, 0,  62, 1,   8, 10},
		// 32: 7
		{2, 0, 0,  72, 1,   8, 10},
		// 33: 8
		{2, 0, 0,  82, 1,   8, 10},
		// 34: 9
		{2, 0, 0,  92, 1,   8, 10},
		// 35: colon
		{2, 0, 0, 102, 1,   3, 10},
		// 36-50: battery levels, 50 also while charging
		{2, 0, 0,   0, 15,  21, 11},
		{2, 0, 0,  21, 15,  21, 11},
		{2, 0, 0,  42, 15,  21, 11},
		{2, 0, 0,  63, 15,  21, 11},
		{2, 0, 0,  84, 15,  21, 11},
		{2, 0, 0,   0, 27,  21, 11},
		{2, 0, 0,  21, 27,  21, 11},
		{2, 0, 0,  42, 27,  21, 11},
		{2, 0, 0,  63, 27,  21, 11},
		{2, 0, 0,  84, 27,  21, 11},
		{2, 0, 0,   0, 39,  21, 11},
		{2, 0, 0,  21, 39,  21, 11},
		{2, 0, 0,  42, 39,  21, 11},
		{2, 0, 0,  63, 39,  21, 11},
		{2, 0, 0,  84, 39,  21, 11},

		{0, 0, 0,              0, 0,   0, 0},
	};

	/**
	 * One row per touch key id. The first four columns are margins added around the pressed frame
	 * to form the hit rectangle, and negative values shrink it. The last three are the layoutTable
	 * indexes of the normal, pressed and disabled frames, with -1 meaning none. Rows 5 and 6 may
	 * be changed at construction, and since the array is static the change lasts for the process.
	 */
	protected static final int[][] touchTable = 
	{
		// soft keys
		//   left margin, right margin, top margin, bottom margin, frame, pressed frame, disabled frame
		{  10,   -7,    10,     10,   4,    5,    6},
		{  -6,   10,    10,     10,   4,    5,    6},
		{  10,    -7,   10,     10,   4,    5,    6},

		// direction pad
		{  25,    29,     0,    -9, 10, 10,    -1},
		{  27,    27,    -5,    20, 11, 11,    -1},
		{  30,    -8,    27,    27, 12, 12,    -1},
		{  -7,    30,    25,    26, 13, 13,    -1},	
		// center
		{ -16,   -15,   -16,   -15, 14, 14,    -1},

		// debug, skip, dialog, hittest
		{   2,    2,     5,     5,   7,    8,   9},
		{   2,    2,     5,     5,   7,    8,   9},
		{   2,    2,     5,     5,   7,    8,   9},
		{   2,    2,     5,     5,   7,    8,   9},	
		// mode switch
		{  10,    10,   10,   10,   7,    8,   9},
		{  10,    -7,   10,     10,   7,    8,   9},

		// hide
		{   2,    2,    5,     5,    7,    8,   9},
	};

	private GamePad()
	{
		int x;

		// Initialize application member
		app = IApplication.getInstance();
		canvas = Canvas.getInstance();
		effects = TouchEffectManager.getInstance();

		// Set up scaling factor
		setScalePercent(app.getScalePercentage()*240/100*100/320);

		// Initialize font
		font = new Font();
		font.setSize(14);

		// Set up display mode
		mode = 0;	
		x = 0;
		// On SDK levels 11 to 13 the left margin of row 5 and the right margin of row 6 are set to
		// zero, narrowing those direction-pad hit areas.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13)
		{
			x = 3;
		}
		if (x == 3)
		{
			touchTable[5][0] = 0;	// reduce left
			touchTable[6][1] = 0;	// reduce right
		}
	}

	@Override 
	public final boolean isEnabled()
	{
		return false;
	}

	/**
	 * Bounds of the minute currently held in calendar, so drawClock only refreshes the Calendar
	 * when the minute changes.
	 */
	private static long tickStart;
	private static long tickEnd;
	private static Calendar calendar;

	private void drawClock(Graphics g, float x, float y)
	{
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
		}
		Calendar tick = calendar;
		long now = System.currentTimeMillis();
		// At 10:15:42.300 the bounds become 10:15:00.000 and 10:16:00.000, and every draw in that
		// span reuses the same hour and minute.
		if (now < tickStart || now >= tickEnd)
		{
			tick.setTimeInMillis(now);
			tickStart = now - (tick.get(Calendar.SECOND) * 1000) - tick.get(Calendar.MILLISECOND);
			tickEnd = tickStart + 60000;
		}
		// draw time
		int i;
		int hh = tick.get(Calendar.HOUR_OF_DAY);
		int mm = tick.get(Calendar.MINUTE);
		String timeSetting = null;
		timeSetting = Settings.System.getString(app.getContentResolver(), 
			Settings.System.TIME_12_24);
		// A missing setting counts as 12-hour. The AM or PM sprite is drawn, with PM 5 units
		// lower, and hours fold to 0-11, so noon shows as 0.
		if (timeSetting == null || timeSetting.equals("12") == true)
		{
			if (hh < 12)
			{
				drawFrame(g, x - 81, y, 23);
			} else
			{
				drawFrame(g, x - 81, y + 5, 24);
			}
			hh %= 12;
		}
		// Hour digits are drawn right to left 9 units apart, stopping once no higher digit is
		// left, so hour 7 shows one digit and hour 14 in 24-hour mode shows two. Minutes always
		// show two digits, so 7 minutes draws 0 then 7. Digit d uses frame 25 + d.
		for (i = 0; i < 2; i++)
		{
			drawFrame(g, x - 63 + 2 - i * 9, y, 25 + hh % 10);
			hh /= 10;
			if (hh <= 0)
			{
				break;
			}
		}
		drawFrame(g, x - 54 + 2, y, 35);
		for (i = 0; i < 2; i++)
		{
			drawFrame(g, x - 40 + 2 - i * 9, y, 25 + mm % 10);
			mm /= 10;
		}		
	}

	/**
	 * Converts a layoutTable source rectangle from sheet units to pixels, rounds it to the nearest
	 * pixel, and stretches it onto w by h at the given position plus the row's offset.
	 */
	private static void drawPart(Graphics g, float x, float y, 
		float w, float h, int idx)
	{
		int[] layout = layoutTable[idx];
		Image image = images[layout[0]];
		float scale = (float)image.getWidth() / (float)keypadSizes[layout[0]];
		float scaledX = (layout[1] + x);
		float scaledY = (layout[2] + y);
		float scaledW = w;
		float scaledH = h;
		float scaledSX = (layout[3] * scale);
		float scaledSY = (layout[4] * scale);
		float scaledSW = (layout[5] * scale);
		float scaledSH = (layout[6] * scale);
		g.drawImageScaled(image, scaledX, scaledY, scaledW, scaledH,
			(int)(scaledSX + 0.5f), (int)(scaledSY + 0.5f), (int)(scaledSW + 0.5f), (int)(scaledSH + 0.5f));
	}

	/**
	 * Draws a sprite at its own source width and height, in layout units.
	 */
	private static void drawFrame(Graphics g, float x, float y, int idx)
	{
		int[] layout = layoutTable[idx];
		drawPart(g, x, y, layout[5], layout[6], idx);
	}

	private void drawButton(Graphics g, int x, int y, int id, int cid)
	{
		drawComponent(g, x, y, id, cid, true);
	}

	/**
	 * Paints key id at x, y using touchTable row id and, when enabled, registers its hit
	 * rectangle, passing cid along to addComponent. With a null Graphics only the hit rectangle is
	 * built.
	 */
	private void drawComponent(Graphics g, int x, int y, int id, int cid, 
		boolean enabled)
	{
		int[] row = touchTable[id];
		int frame = row[4];
		int[] border = layoutTable[frame];
		int tx = 0;
		int ty = 0;
		int cx;
		int cy;
		int cw;
		int ch;
		// The current translation is folded into x and y and reset to zero, so the hit rectangle
		// is in untranslated coordinates. The finally block restores the translation even if
		// drawing throws.
		if (g != null)
		{
			tx = g.getTranslateX();
			ty = g.getTranslateY();
			x += tx;
			y += ty;
			g.setTranslation(0, 0);
		}

		try
		{
			if (g != null)
			{
				// Direction-pad keys and the center key draw nothing at rest and only their
				// pressed frame while touched.
				if (id == 3 || id == 4 || id == 5 || id == 6 || id == 7)
				{
					if (enabled == true && hasActiveTouch(id) == true && row[5] != -1)
					{
						drawFrame(g, x, y, row[5]);
					}
				} else
				{
					// draw background
					boolean visible = true;

					if (id == 14 && this.hideToggled)
					{
						visible = false;
					}

					if (enabled && visible)
					{
						drawFrame(g, x, y, frame);
						if (this.hasActiveTouch(id) == true && row[5] != -1)
						{
							drawFrame(g, x, y, row[5]);
						}

						// caption
						String label = null;

						if (id == 0 || id == 2)
						{
							label = canvas.getLeftSoftKey();
						} else if (id == 1)
						{
							label = canvas.getRightSoftKey();
						} else if (id == 8)
						{
							label = "debug";
						} else if (id == 9)
						{
							label = "skip";
						} else if (id == 10)
						{
							label = "dialog";
						} else if (id == 11)
						{
							label = "hittest";
						} else if (id == 14)
						{
							label = "hide";
						}

						// small mark
						if (id == 12)
						{
							drawFrame(g, x + 26, y + 4, 19);
						} else if (id == 13)
						{
							drawFrame(g, x + 26, y + 4, 20);
						}

						if (label != null)
						{
							// caption of button
							cx = ((border[5] + border[1]) / 2 + x) - 1;
							cy = ((border[6] + border[2]) / 2 + y) - 1;

							// The type-field soft key blinks a cursor, showing frame 15 and then
							// frame 16 for 400 ms each of an 800 ms cycle. The caption is shifted
							// 12 units right to clear the cursor.
							if (id == 2)
							{
								boolean enableClick = canvas.isInputEnabled();
								canvas.setInputEnabled(true);

								long n = System.currentTimeMillis() % 800;
								if (n < 400)
								{
									drawFrame(g, cx - 27, cy - 10, 15);
								} else
								{
									drawFrame(g, cx - 27, cy - 10, 16);
								}

								canvas.setInputEnabled(enableClick);

								// insert extra space for cursor
								cx += 12;
							}

							g.setColorRgb(255, 255, 255);
							label = Language.lookup(label);
							// a popup's text shown here loses its markup as in the popup, on one line
							label = SubForm.plainText(label).replace('\n', ' ');
							g.drawStringAligned(label, cx, cy, 34);
						}
					} else
					{
						// disabled frame, not drawn for these buttons in button mode
						if (((id != 2 && id != 8 && id != 9 && id != 10 && id != 11) || mode != MODE_BUTTON) && row[6] != -1)
						{
							drawFrame(g, x, y, row[6]);
						}
					}
				}
			}

			// A disabled key gets no hit rectangle, so it cannot be touched.
			if (enabled == false)
			{
				return;
			}

			// build touch detection area
			if (row[5] != -1)
			{
				border = layoutTable[row[5]];
				// The hit rectangle is the pressed frame grown by the row's margins. For the left
				// soft key at 5, 7, frame 5 has offset -5, -7 and size 81 by 47, and the margins
				// are 10, -7, 10, 10. That gives x -10, y -10, width 89 and height 74.
				cw = (border[5] + row[0] + row[1]) - border[1];
				ch = (border[6] + row[2] + row[3]) - border[2];
				cx = border[1] + (x - row[0]);
				cy = border[2] + (y - row[2]);
				TouchOption option = null;

				// Keys 3 to 6, key 10, and key 9 in button mode get a TouchOption of kind 1; every
				// other key passes null.
				if (id == 3 || id == 4 || id == 5 || id == 6 || id == 10)
				{
					option = TouchOption.obtainOfKind(1);
				}

				if (id == 9 && mode == MODE_BUTTON)
				{
					option = TouchOption.obtainOfKind(1);
				}

				String labelForm = canvas.getRightSoftKey();
				FormBase topForm = FormManager.getInstance().getTopForm();
				// In landscape, when the right key shows AppData.softKeyLabels[3] on form 3 or 4, its hit
				// box grows 10 units left and 30 units up.
				if (mode == MODE_LANDSCAPE && 
					id == 1 && labelForm.equals(AppData.softKeyLabels[3]) && 
					(topForm.getKind() == 4 || 
					topForm.getKind() == 3))
				{
					// Expand touch area
						cx -= 10;
						cw += 10;
						cy -= 30;
						ch += 30;
				}
				// On form kind 12 the right key's hit box loses its leftmost 30 units when it
				// shows AppData.softKeyLabels[3].
				if (id == 1 && labelForm.equals(AppData.softKeyLabels[3]) && topForm.getKind() ==  12)
				{
					cx += 30;
					cw -= 30;
				}
				TouchComponent c = addComponent(id, cx, cy, cw, ch, cid, option);
				if (c != null)
				{	
					c.setPosition(x, y);
				}
			}
		} finally
		{
			if (g != null)
			{
				g.setTranslation(tx, ty);
			}
		}
	}

	/**
	 * Reads each file from the jar only when its size is not -1; a missing file leaves a null
	 * slot. A first sheet whose width is not 384, 512, 768 or 1024 switches the unit widths of
	 * sheets 0 and 1 to 484 and 405. Any exception, including one from a missing first sheet, is
	 * swallowed.
	 */
	public static void loadImages(JarInflater jar)
	{
		int i;

		try
		{
			images = new Image[keypadFiles.length];
			for (i = 0; i < images.length; i++)
			{
				if (jar.getSize(keypadFiles[i]) != -1)
				{
					images[i] = Image.createImage(jar.readBytes(keypadFiles[i]));
				}
			}
			// Get image set size
			int size = images[0].getWidth();
			if (size != 384 && size != 512 && 
				size != 768 && size != 1024)
			{
				keypadSizes[0] = 484;
				keypadSizes[1] = 405;
			}
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Battery percent maps to frames 36 to 50: 57% gives 57*14/100 = 7, which is frame 43. 100%
	 * gives frame 50, the same frame shown while charging.
	 */
	private void drawBattery(Graphics g, float x, float y)
	{
		if (app.isCharging() == true)
		{
			drawFrame(g, x, y, 50);
		} else
		{
			int level = (app.getBatteryLevel() * MAX_BATTERY_DISPLAY_LEVEL) / 100;
			int frame = 36 + level;
			drawFrame(g, x, y, frame);
		}
	}

	private static final int MODE_BUTTON = 0; 
	private static final int MODE_TOUCH = 1; 
	private static final int MODE_LANDSCAPE = 2; 

	private int mode;

	public static final int baseSize = Config.soundOn ? 65 : 90;
	public static int currentSize = baseSize;

	/**
	 * onDraw matches the left soft key label against these words case-insensitively. A match draws
	 * key 2 with its cursor and a language marker in place of key 0.
	 */
	protected static String[] siteKeywords  = 
	{
		"网站",
		"site",
		"web",
	};

	public final void setMode(int mode)
	{
		this.mode = mode;
	}
	public final int getMode()
	{
		return mode;
	}

	public static GamePad getInstance()
	{
		if (instance == null)
		{
			instance = new GamePad();
		}
		return instance;
	}

	/**
	 * Flipped by key 11 on each type 5 event.
	 */
	protected boolean optionToggled;
	/**
	 * Time of the last type 0 event on key 2; billingPressStart does the same for key 0. Zero
	 * means no hold is in progress, and each is reset to zero when its action fires, so a hold
	 * fires only once.
	 */
	protected long pressStart;
	/**
	 * Flipped by key 14; while it is set, the hide key itself is not painted.
	 */
	protected boolean hideToggled;
	protected long billingPressStart;

	@Override
	protected final void handleEvent(TouchEvent ev)
	{
		TouchComponent component = ev.component;
		// The component's type is the key id used to index touchTable, and its id is the value
		// handed to the canvas button calls.
		int id = ev.component.type;
		int type = ev.type;

		// handle input event
		switch (id)
		{
		case 9:
			{
				// && binds tighter than ||, so any type 0 event presses. A type 13 event presses
				// only if the button is not already down and the key is still touched.
				if (type == 0 || type == 13 && canvas.isButtonPressed(component.id) == false && this.hasActiveTouch(id) == true)
				{
					canvas.pressButtons(component.id);
				}
				if (type == 6 || type == 10)
				{
					canvas.releaseButtons(component.id);
				}
			}
			break;
		case 10:
			{
				if (type == 0 || type == 13 && canvas.isButtonPressed(component.id) == false && this.hasActiveTouch(id) == true)
				{
					canvas.pressButtons(component.id);
				}
				if (type == 6 || type == 10)
				{
					canvas.releaseButtons(component.id);
				}
			}
			break;
		case 11:
			{
				if (type == 5)
				{
					optionToggled = !optionToggled;
				}
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			{
				if (type == 0)
				{
					canvas.pressButtons(component.id);
				}
				if (type == 6 || type == 10)
				{
					canvas.releaseButtons(component.id);
				}
			}
			break;
		case 0:
			{
					if (type == 5)
					{
						canvas.tapButtons(component.id);
					}
					
					FormBase f = FormManager.getInstance().getTopForm();
					
					// Only in the coin shop, with the left key labelled AppData.softKeyLabels[28],
					// does a hold time out: enterCode is called once, and types 6 and 10 cancel
					// the hold.
					boolean coinShop = f instanceof BillingForm && ((BillingForm)f).isCoinShop();
					
					if (coinShop && this.canvas.getLeftSoftKey().equals(AppData.softKeyLabels[28]))
					{
						if (type == 0)
						{
							this.billingPressStart = System.currentTimeMillis();
						}
						// held for more than five seconds
						if (type == 13 && this.billingPressStart > 0 && this.hasActiveTouch(id) == true
							&& System.currentTimeMillis() - this.billingPressStart > 5000)
						{
							this.billingPressStart = 0;
							((BillingForm)f).enterCode();
						}
						if (type == 10 || type == 6)
						{
							this.billingPressStart = 0;
						}
					}
				}
				break;
		case 2:
			{
				if (type == 5)
				{
					canvas.tapButtons(component.id);
				}
				FormManager m = FormManager.getInstance();
				FormBase f = m.getTopForm();
				
				// pressStart is timed the same way as billingPressStart; the cast to TitleForm
				// relies on the top form being kind 1.
				if (type == 0)
				{
					this.pressStart = System.currentTimeMillis();
				}
				
				// held for more than five seconds on the title form
				if (type == 13 && this.pressStart > 0 && this.hasActiveTouch(id) == true
					&& f.getKind() == 1 && System.currentTimeMillis() - this.pressStart > 5000)
				{
					this.pressStart = 0;
					((TitleForm)f).dialogOpen = true;
					m.pushForm(new SpForm());
				}
				if (type == 10 || type == 6)
				{
					this.pressStart = 0;
				}
			}
			break;
		case 12:
		case 13:
			// Both mode keys switch to MODE_TOUCH, record 1 in systemData.ints[15] and save. A
			// failed save is ignored, and the mode change still holds for this run.
			if (type == 5)
			{
				// switch mode
				AppData bridge = AppData.getInstance();
				mode = MODE_TOUCH;
				bridge.systemData.ints[15] = 1;
				// save
				try
				{
					bridge.save();
				} catch (Exception ex)
				{
				}
			}
			break;

		case 14:
			{
					if (type == 5)
					{
						hideToggled = !hideToggled;
						clearComponents();
					}
			}
			break;
						
		default:
			{
				if (type == 5)
				{
					canvas.tapButtons(component.id);
				}
			}
			break;
		}

		// A type 5 event spawns a touch effect when touchX is not Integer.MAX_VALUE and the key is
		// neither 12 nor 13 and has a pressed frame. The effect sits at the touch point shifted by
		// the frame offset and gets the sheet, the frame's size and its pixel source rectangle.
		if (type == 5)
		{
			if (component.touchX !=  Integer.MAX_VALUE)
			{
				if (touchTable[id][5] != -1 && id != 12&& id != 13)
				{
					int icx = component.touchX;
					int icy = component.touchY;
					int[] border = layoutTable[touchTable[id][5]];
					float scale = (float)images[border[0]].getWidth() / (float)keypadSizes[border[0]];
					float scaledW = border[5];
					float scaledH = border[6];
					float scaledSX = (border[3] * scale);
					float scaledSY = (border[4] * scale);
					float scaledSW = (border[5] * scale);
					float scaledSH = (border[6] * scale);
					effects.spawn(this, 0, border[1] + icx, border[2] + icy, component, 
						new Object[]
					{
						images[border[0]], new float[]
						{
							scaledW,
							scaledH,
							scaledSX,
							scaledSY,
							scaledSW,
							scaledSH,
						},
					}
					);
				}
			}
		}
	}

	@Override
	public final void onUpdate()
	{
	}

	@Override
	public final void onDraw(Graphics g)
	{
		int x, y, w, h, i, coverH, coverBottomH;

		SurfaceBase surface = SurfaceManager.gameView;

		FormManager m = FormManager.getInstance();

		Font font = g.getDefaultFont();

		try
		{
			// set up graphics
			g.setClipBounds(getOffsetX(), getOffsetY(), getViewWidth(), getViewHeight());
			g.setScale(getScalePercent());
			g.setFont(this.font);

			String label = canvas.getLeftSoftKey();
			boolean typeField = false;
			for (i = 0; i < siteKeywords.length; i++)
			{
				if (siteKeywords[i].equalsIgnoreCase(label) == true)
				{
					typeField = true;
					break;
				}
			}

			// calculate game view and here view
			x = getViewWidth() * 100 / getScalePercent();
			y = getViewHeight() * 100 / getScalePercent();

			// cover top
			coverH = (surface.getOffsetY() - this.getOffsetY()) * 100 / getScalePercent();
			coverBottomH = getOffsetY() + getViewHeight() - (surface.getOffsetY() + surface.getViewHeight());
			coverBottomH = coverBottomH * 100 / getScalePercent();
			if (coverH > 0)
			{
				// A gap of at least the cover's 50 units stretches the cover to fill it. A smaller
				// gap shifts the cover up so only its bottom edge shows.
				h = layoutTable[2][6];
				if (h <= coverH)
				{
					drawPart(g, 0, 0, layoutTable[2][5], coverH, 2);
				} else
				{
					drawPart(g, 0, coverH - h, layoutTable[2][5], h, 2);
				}
			}

			if (mode == MODE_BUTTON)
			{

				// Translates to the top of the bottom gap, so the keypad starts right at the
				// bottom edge of the game view.
				g.setTranslation(0, y - coverBottomH);
				// draw game base
				drawFrame(g, 0, 0, 0);

				// direction pad and center button
				drawButton(g, 104, 0, 3, 131072);
				drawButton(g, 106, 107, 4, 524288);
				drawButton(g, 79, 27, 5, 65536);
				drawButton(g, 186, 25, 6, 262144);
				drawButton(g, 121, 41, 7, 1048576);

				// soft key
				if (typeField)
				{
					drawButton(g, 5, 7, 2, 2097152);
					drawComponent(g, 243, 7, 1, 4194304, canvas.getRightSoftKey().length() > 0);

					// small marker
					if (Language.isJapanese() == true)
					{
						drawFrame(g, 15, 48, 17);
					} else
					{
						drawFrame(g, 15, 48, 18);
					}
				} else
				{
					drawComponent(g, 5, 7, 0, 2097152, canvas.getLeftSoftKey().length() > 0);
					drawComponent(g, 243, 7, 1, 4194304, canvas.getRightSoftKey().length() > 0);
				}

				// clock and battery
				drawClock(g, 320, 143);
				drawBattery(g, 292, 142);
			} else if (mode == MODE_TOUCH)
			{
				g.setTranslation(0, y - coverBottomH);

				// The bottom cover stretches to fill a gap of 90 units or more, and otherwise
				// draws at its natural 90 units.
				if (coverBottomH > 0)
				{
					h = layoutTable[3][6];
					if (h <= coverBottomH)
					{
						drawPart(g, 0, 0, layoutTable[3][5], coverBottomH, 3);
					} else
					{
						drawPart(g, 0, 0, layoutTable[3][5], h, 3);
					}
				}

				// soft key
				if (typeField)
				{
					drawButton(g, 5, 7, 2, 
						2097152);
					drawComponent(g, 243, 7, 1, 
						4194304, canvas.getRightSoftKey().length() > 0);

					// small marker
					if (Language.isJapanese() == true)
					{
						drawFrame(g, 15, 48, 17);
					} else
					{
						drawFrame(g, 15, 48, 18);
					}
				} else
				{
					drawComponent(g, 5, 7, 0, 
						2097152, canvas.getLeftSoftKey().length() > 0);
					drawComponent(g, 243, 7, 1, 
						4194304, canvas.getRightSoftKey().length() > 0);
				}
			} else if (mode == MODE_LANDSCAPE)
			{
				// landscape mode
				w = x - 85;
				y = y - 46;
				drawFrame(g, 0, y, 21);
				drawFrame(g, w, y, 22);

				// soft key
				w += 9;

				y += 7;

				if (typeField)
				{
					drawButton(g, 3, y, 2, 2097152);
					drawComponent(g, w, y, 1, 4194304, canvas.getRightSoftKey().length() > 0);

					// small marker
					if (Language.isJapanese() == true)
					{
						drawFrame(g, 13, y - 20, 17);
					} else
					{
						drawFrame(g, 13, y - 20, 18);
					}
				} else
				{
					drawComponent(g, 3, y, 0, 2097152, canvas.getLeftSoftKey().length() > 0);
					drawComponent(g, w, y, 1, 4194304, canvas.getRightSoftKey().length() > 0);
				}

				FormBase f = m.getTopForm();
				// The clock and battery appear only on a kind 4 form whose status is visible; the
				// cast to SubForm relies on that kind.
				if (f.getKind() == 4 && ((SubForm)f).isStatusVisible())
				{
					// clock and battery
					drawClock(g, x + 2, y - 20 + 1);
					drawBattery(g, x + 2 - 28, y - 20);
				}
			}
		} catch (Exception ex)
		{
			// Ignore exceptions
		} finally
		{
			// Restores scale 100, resets the Graphics and puts back the font it had on entry, even
			// after a swallowed exception.
			g.setScale(100);
			g.resetAll();
			g.setFont(font);
		}
	}

	/**
	 * Highest battery step. drawBattery adds it to frame 36, so layoutTable rows 36 to 50 must
	 * stay battery sprites.
	 */
	protected static final int MAX_BATTERY_DISPLAY_LEVEL = 14;
}
