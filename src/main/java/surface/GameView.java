/*
 * Renders every form into an off-screen image, stretches that image onto the view, and turns each
 * on-screen control into a touch hit area while it is drawn. Widget calls such as addSebButton or
 * addGraphicButton draw sprites cut from the images loaded by loadImages and pass to
 * buildComponent. buildComponent grows the control's rectangle by per-type margins, clamps it to
 * the screen, registers it and shares out overlaps with competing areas. handleEvent sends each
 * touch, by component type, either to Canvas button bits or to settings on the top form. endFrame
 * adjusts the frame's components, draws queued highlight frames and advances the shared tick, and
 * onDraw can also save a screenshot.
 */
package surface;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import form.FormManager;
import form.GameForm;
import form.MyFormBase;
import form.SubForm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.graph.Graph;
import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.surface.TouchValueAccessor;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.JarInflater;

import main.AppData;

public class GameView extends SurfaceBase {
	/**
	 * Images loaded in this order; column 0 of a spriteRects row picks one of them by index.
	 */
	protected static final String[] imageFileNames = { "buttoneffect.png", "notes.png" };
	/**
	 * Design widths of the two images. Drawing divides the loaded width by these to scale source
	 * rectangles, so if buttoneffect.png loads 256 wide the scale is 2 and source x 15 reads from
	 * 30.
	 */
	protected static final int[] imageWidths = { 128, 63 };

	// Each row: image index, draw offset x, draw offset y, source x, source y, width, height
	public static final int[][] spriteRects = { { 0, -5, -8, 0, 57, 15, 20 },
			{ 0, -4, -8, 15, 57, 15, 20 },
			{ 0, -9, -12, 31, 57, 20, 26 },
			{ 0, -6, -12, 52, 57, 20, 26 },
			{ 0, -11, -11, 1, 85, 22, 21 },
			{ 0, -11, -11, 24, 85, 22, 21 },
			{ 0, -14, -14, 47, 85, 28, 28 },
			{ 0, -14, -14, 76, 85, 28, 28 },
			{ 0, 0, 0, 70, 1, 7, 26 },
			{ 0, 0, 0, 78, 1, 8, 26 },
			{ 0, 0, 0, 87, 1, 7, 26 },
			{ 0, -2, -13, 73, 57, 9, 23 },
			{ 1, 0, 0, 0, 0, 63, 22 },
			{ 0, -8, -15, 0, 0, 20, 18 },
			{ 0, -8, 0, 0, 19, 20, 18 },
			{ 0, -13, -15, 21, 0, 26, 19 },
			{ 0, -13, -4, 21, 20, 26, 19 },
	};

	// Each row: touch margin left, right, top, bottom;
	// whether overlaps with other components are resolved; whether the touch area is clamped to the screen
	protected static final int[][] typeParams = {
			{ 10, 10, 10, 10, 1, 1 },
			{ 120, 120, 120, 10, 1, 1 },
			{ 31, 31, 18, 18, 1, 1 },
			{ 16, 16, 8, 8, 1, 1 },
			{ 0, 0, 0, 0, 0, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 10, 10, 10, 10, 1, 1 },
			{ 40, 40, 10, 10, 1, 1 },
			{ 240, 240, 0, 0, 1, 1 },
			{ 80, -10, 3, 3, 1, 1 },
			{ 20, 40, 0, 0, 0, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 20, 40, 0, 0, 0, 1 },
			{ 20, 40, 0, 0, 0, 1 },
			{ 0, 0, 0, 0, 0, 1 },
			{ 0, 0, 0, 0, 0, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 0, 1 },
			{ 10, 10, 10, 10, 1, 0 },
			{ 5, 5, 5, 5, 1, 0 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
			{ 0, 0, 0, 0, 1, 1 },
	};

	protected IApplication app;
	protected Canvas canvas;
	protected TouchEffectManager effectManager;
	/**
	 * Frame counter advanced in endFrame; drives the blinking overlay (period of 45 ticks) and the
	 * one-pixel outline shift every 12 ticks.
	 */
	private int tick;
	/**
	 * Key (as from TouchComponent.getKey) of the component that took the first of two taps, or -1
	 * for none; isCurrent compares against it.
	 */
	private long touchedId;
	/**
	 * Counts pulsing-frame draws in endFrame; reset to 0 together with touchedId.
	 */
	private int frameTick;
	protected FormManager formManager;
	protected Font font;
	public long startTime;
	/**
	 * Highlight rectangles queued while components are built and drawn, then cleared, in endFrame;
	 * element 0 is the draw kind and only kind 0 is handled.
	 */
	protected Vector<int[]> pendingDraws;
	/**
	 * Text read by the three notice runnables on the UI thread; written on the drawing thread just
	 * before each is posted.
	 */
	String statusMessage;
	/**
	 * Set from option kind bit 0x200 each time a list bar is built; while set, type 11 areas get
	 * 120 extra units to the right.
	 */
	private boolean compactFlag;
	/**
	 * One entry per type 27 id: an Integer id and a one-element boolean array, updated in place on
	 * later presses.
	 */
	private Vector<Object[]> pressedKeys;
	/**
	 * Reused two-slot holder for a scroll thumb's top y and height, so no array is allocated per
	 * frame.
	 */
	private int[] scratchRect;
	protected static GameView instance;
	protected static Image[] images;
	/**
	 * Off-screen buffer sized to the view in scaled units; recreated in onDraw whenever that size
	 * changes.
	 */
	protected Image snapshotImage;
	protected Graphics snapshotGraphics;
	/**
	 * When true and the buffer exists, the next onDraw writes a screenshot and clears it whether
	 * or not the save works.
	 */
	private boolean capturePending;
	/**
	 * 0 composes a full canvas-sized capture with the game pad drawn over it; any other value
	 * scales the buffer alone by this percent.
	 */
	private int scalePercent2;
	/**
	 * Capture file name; null means a timestamp name. A .jpg or .jpeg ending selects JPEG,
	 * anything else PNG.
	 */
	private String fileName;
	/**
	 * Zero until a sub form's opening animation first draws; after that it grows by one on every
	 * onDraw.
	 */
	private int animTick;

	/**
	 * Only getInstance calls this. touchedId starts at -1 so no component begins selected.
	 */
	private GameView() {
		pendingDraws = new Vector<int[]>();
		tick = 0;
		pressedKeys = new Vector<Object[]>();
		scratchRect = new int[2];
		app = IApplication.getInstance();
		canvas = Canvas.getInstance();
		effectManager = TouchEffectManager.getInstance();
		formManager = FormManager.getInstance();
		setScalePercent(IApplication.getInstance().getScalePercentage());
		font = new Font();
		touchedId = -1;
		frameTick = 0;
	}

	/**
	 * The first argument is used as the component type and the second as the id; the area covers
	 * the whole scaled screen and no decoration is drawn.
	 */
	public static TouchComponent addButton(int id, int i, TouchOption touchoption) {
		return instance.buildComponent(null, id, 0, 0, instance.getScaledWidth(), instance.getScaledHeight(), i,
				touchoption);
	}

	/**
	 * A full-screen type 2 area with id 0.
	 */
	public static TouchComponent addPlainButton(TouchOption touchoption) {
		return instance.buildComponent(null, 2, 0, 0, instance.getScaledWidth(),
				instance.getScaledHeight(), 0, touchoption);
	}

	/**
	 * With no option, the touch margins come from the typeParams row for componentType.
	 */
	public static TouchComponent addGraphicButton(Graphics graphics, int componentType, int x, int y, int width,
			int height, int id) {
		return instance.buildComponent(graphics, componentType, x, y, width, height, id, null);
	}

	public static TouchComponent addGraphicButtonWithOption(Graphics graphics, int componentType, int x, int y,
			int width, int height, int id, TouchOption touchoption) {
		return instance.buildComponent(graphics, componentType, x, y, width, height, id, touchoption);
	}

	/**
	 * The seb frame rectangle for state gives an offset (g[0], g[1]) and a size (g[2], g[3]).
	 * Types 1, 18 and 23 draw sprites 0 to 3 and types 29 and 30 draw sprites 13 to 16, picked by
	 * hover and state. The hit area is then built at the frame's position, and placeAt stores the
	 * origin, translated by the graphics when one is given, for touch effects. May return null
	 * when buildComponent blocks the area.
	 */
	public static TouchComponent addSebButton(Graphics graphics, int componentType, int x, int y, Seb seb, int state,
			int id, TouchOption touchoption) {
		TouchComponent result = null;
		short[] g = seb.getFrameRect(state);
		if (graphics != null) {
			switch (componentType) {
			case 1:
			case 18:
			case 23: {
				if (instance.hasHoverAt(componentType, id)) {
					// Hovered picks 2 for state 3 and 3 otherwise; not hovered picks 0 or 1 the
					// same way.
					drawSpriteAt(graphics, x, y, state == 3 ? 2 : 3);
				} else {
					drawSpriteAt(graphics, x, y, state == 3 ? 0 : 1);
				}
				break;
			}
			default:
				break;
			}

			if (componentType == 29 || componentType == 30) {
				if (instance.hasHoverAt(componentType, id)) {
					drawSpriteAt(graphics, x, y, state == 2 ? 15 : 16);
				} else {
					drawSpriteAt(graphics, x, y, state == 2 ? 13 : 14);
				}
			}
		}
		result = instance.buildComponent(graphics, componentType, x + g[0], y + g[1],
				g[2], g[3], id, touchoption);
		if (result != null) {
			// Without graphics no translation applies, so x and y are already screen coordinates.
			if (graphics == null) {
				result.placeAt(x, y, state);
			} else {
				result.placeAt(graphics.getTranslateX() + x, graphics.getTranslateY() + y, state);
			}
		}
		return result;
	}

	/**
	 * The first argument is the setting key (only its upper 16 bits are kept) and the second the
	 * value stored on the top form; for example (0x30000, 5) writes 5 under key 0x30000.
	 */
	private void applyComponentValue(int value, int id, TouchComponent component) {
		applyValueToAccessor(formManager.getTopForm(), value, id, component);
	}

	/**
	 * Called as (event type, component id, event), so id here is the event type and key the
	 * component id; only event type 5 does anything.
	 */
	private void handleKeyEvent(int id, int key, TouchEvent event) {
		// Id 0 stands for button bit 20, the same bit the tap paths use.
		if (key == 0) {
			key = 20;
		}
		// When the first part from splitInt is zero the key is a Canvas button bit index, so it
		// must stay below 32 for 1 << key to make sense.
		boolean isSpecialKey = BitUtil.splitInt(key)[0] == 0;
		switch (id) {
		case 5:
			if (isSpecialKey) {
				canvas.tapButtons(1 << key);
			} else {
				obtainEvent(key, event.component);
			}
			break;
		}
	}

	/**
	 * Unpacks a packed id: the upper 16 bits name the setting and splitInt's second part is the
	 * value written.
	 */
	private void obtainEvent(int eventType, TouchComponent component) {
		applyValueToAccessor(formManager.getTopForm(), eventType & 0xffff0000, BitUtil.splitInt(eventType)[1], component);
	}

	/**
	 * A key of zero in the upper half skips the first write, but any extra ids in the component's
	 * option are still applied, each split the same way.
	 */
	private static void applyValueToAccessor(TouchValueAccessor accessor, int eventType, int value,
			TouchComponent component) {
		eventType &= 0xFFFF0000;
		if (eventType != 0) {
			accessor.applySetting(eventType, value);
		}
		if (component != null && component.option != null && component.option.ids != null) {
			int[] ids = component.option.ids;
			for (int i = 0; i < ids.length; i++) {
				accessor.applySetting(ids[i] & 0xFFFF0000, BitUtil.splitInt(ids[i])[1]);
			}
		}
	}

	/**
	 * Source coordinates are scaled from design size to loaded size and rounded by adding 0.5; the
	 * draw offset is scaled by 0.75, and the caller chooses the destination size. Row 8 with image
	 * 0 loaded at 256 wide gives scaleX 2 and source rectangle (140, 2, 14, 52).
	 */
	private static void drawSpriteFrame(Graphics graphics, float _x, float _y, float w, float h,
			int componentType) {
		int frame[] = spriteRects[componentType];
		Image image = images[frame[0]];
		float scaleX = (float) image.getWidth() / imageWidths[frame[0]];
		graphics.drawImageScaled(image, _x + 0.75f * frame[1], _y + 0.75f * frame[2], w, h,
				(int) (frame[3] * scaleX + 0.5f), (int) (frame[4] * scaleX + 0.5f),
				(int) (frame[5] * scaleX + 0.5f), (int) (frame[6] * scaleX + 0.5f));
	}

	/**
	 * Draws at 0.75 of the source size; row 11 (9 by 23) comes out 6.75 by 17.25.
	 */
	private static void drawSpriteAt(Graphics graphics, float _x, float _y, int componentType) {
		int frame[] = spriteRects[componentType];
		float w = 0.75f * frame[5];
		float h = 0.75f * frame[6];
		drawSpriteFrame(graphics, _x, _y, w, h, componentType);
	}

	/**
	 * Must run before any drawing, since the drawing methods index images directly. A missing
	 * entry (size -1) leaves its slot null, and an exception stops the loop silently, leaving the
	 * later slots null.
	 */
	public static void loadImages(JarInflater jarInflater) {
		try {
			images = new Image[imageFileNames.length];
			for (int i = 0; i < images.length; i++) {
				if (jarInflater.getSize(imageFileNames[i]) == -1) {
					continue;
				}
				images[i] = Image.createImage(jarInflater.readBytes(imageFileNames[i]));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Edges count as inclusive, so rectangles that only touch overlap: (0,0,10,10) and (10,0,5,5)
	 * give true.
	 */
	private static boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		return x <= x2 + w2 && y <= y2 + h2 && x + w >= x2 && y + h >= y2;
	}

	/**
	 * False until getInstance has created the view.
	 */
	public static boolean isCurrent(long touchId) {
		return instance != null && instance.touchedId == touchId;
	}

	/**
	 * Draws type-specific decoration when graphics is given, then turns the control into a
	 * registered touch area. Returns null when another form covers the current one, when option
	 * bit 0x40 is set, or when dirty is false. Otherwise the area is the control grown by margins,
	 * adjusted per type, shifted by the clip origin, clamped to the screen and rescaled to the
	 * graphics scale. Overlaps with competing areas are then split, and the caller's translation
	 * is restored in finally on every path.
	 */
	private TouchComponent buildComponent(Graphics graphics, int type, int x, int y, int width, int height, int id,
			TouchOption touchoption) {
		TouchComponent component = null;
		int x2 = 0;
		int y2 = 0;
		if (graphics != null) {
			// Arrow sprites sit 15 units inside the right (type 21) or left (type 20) edge,
			// centred vertically; hover swaps 4/5 for 6/7.
			if (type == 21) {
				if (hasHoverAt(type, id)) {
					drawSpriteAt(graphics, x + width - 15, y + height / 2, 6);
				} else {
					drawSpriteAt(graphics, x + width - 15, y + height / 2, 4);
				}
			} else if (type == 20) {
				if (hasHoverAt(type, id)) {
					drawSpriteAt(graphics, x + 15, y + height / 2, 7);
				} else {
					drawSpriteAt(graphics, x + 15, y + height / 2, 5);
				}
			} else if (type == 19) {
				// Slider track and knob
				int midY = y + (height - 4) / 2;
				graphics.setColorRgb(30, 30, 30);
				graphics.fillRect(x + 1, midY, width - 2, 4f);
				graphics.fillRect(x, midY + 1, width, 2f);
				int t = (width - 2) / (touchoption.params[4] - 1);
				drawSpriteAt(graphics, x + getValue(id) * t, midY + 2, 11);
				x = x + getValue(id) * t - 15;
				width = 32;
			} else if (type == 12 || type == 14 || type == 15) {
				// items[0] is the total entry count and items[1] the visible count; when
				// everything fits, dragging is never shown.
				int totalCount = touchoption.items[0];
				int maxCount = touchoption.items[1];
				boolean hasTouchedId = hasActiveTouchAt(type, id);
				int[] array = null;
				if (totalCount <= maxCount) {
					hasTouchedId = false;
				}
				// Dragging clears the selected component so a pulsing frame does not stay on
				// screen.
				if (hasTouchedId) {
					resetTouch();
				}
				compactFlag = touchoption != null && (touchoption.kind & 0x200) != 0;
				if (type == 12 || type == 14) {
					// Scroll bar
					int itemValue = getValue(id);
					int max = totalCount - 1;
					int j = type == 12 ? 0 : 1;
					// Raising max to at least the visible count minus one keeps the thumb from
					// growing past the track.
					if (max < maxCount - 1) {
						max = maxCount - 1;
					}
					int j2;
					int h;
					if (j == 0) {
						j2 = x + 1;
						h = height - 2;
					} else {
						h = height;
						j2 = x;
					}
					int w = width;
					if (j == 0) {
						graphics.setColor(Graphics.toOpaqueColor(230, 235, 158));
						graphics.fillRect(j2, y, w, h);
						graphics.setColor(Graphics.toOpaqueColor(79, 67, 13));
						graphics.fillRect(j2 + 1, y + 1, w - 2, h - 2);
					} else {
						graphics.setColor(Graphics.toOpaqueColor(168, 95, 80));
						graphics.fillRect(j2, y - 1, w + 2, h + 2);
						graphics.setColor(Graphics.toOpaqueColor(202, 150, 66));
						graphics.fillRect(j2 + w / 2, y, 1f, h - 2);
						graphics.setColor(Graphics.toOpaqueColor(202, 150, 66));
						graphics.fillRect(j2, y, w, 1f);
						graphics.setColor(Graphics.toOpaqueColor(202, 150, 66));
						graphics.fillRect(j2, y - 1 + h - 2, w, 1f);
					}

					if (max < 0) {
						max = 0;
					}
					// With track height 100, 20 entries, 5 visible and value 3: sy = y + 15, max
					// becomes 20 and ha = 25. The checks below trim the thumb so it ends inside
					// the track.
					int sy = itemValue * h / (max + 1) + y;
					max++;
					int ha = maxCount * h / max;
					if (sy + ha > y + h) {
						ha = h - sy;
					}
					int aDelta = sy + ha - (h + y - 1);
					if (aDelta > 0) {
						ha -= aDelta;
					}
					// A thumb with no height leaves array null, so the touch area keeps the full
					// bar size.
					if (ha <= 0) {
						array = null;
					} else {
						int fillColor = 0;
						if (j == 0) {
							fillColor = hasTouchedId ? Graphics.toOpaqueColor(240, 130, 0)
									: Graphics.toOpaqueColor(255, 178, 16);
						} else if (j == 1) {
							if (hasTouchedId) {
								fillColor = Graphics.toOpaqueColor(240, 130, 0);
								Graphics.toOpaqueColor(240, 130, 0);
							} else {
								fillColor = Graphics.toOpaqueColor(255, 178, 16);
								Graphics.toOpaqueColor(255, 178, 16);
							}
						}
						graphics.setColor(fillColor);
						graphics.fillRect(j2 + 1, sy + 1, w - 2, ha - 1);
						scratchRect[0] = sy;
						scratchRect[1] = ha;
						array = scratchRect;
					}
				}
				if (array != null) {
					// While dragging with more entries than fit, bit 0x20 turns off screen
					// clamping. The area becomes a 125-wide, 2000-high column so the drag keeps
					// tracking off the bar.
					if (hasTouchedId && totalCount - maxCount > 0) {
						// While dragging, the touch area covers the whole column
						touchoption.kind |= 0x24;
						// Type 15 stores the bar's screen rectangle with total, current value and
						// visible count, rescaled about the translation when the graphics scale
						// differs from the view scale.
						if (type == 15) {
							int dx;
							int ix;
							int dy;
							if (graphics != null) {
								dx = graphics.getTranslateX();
								dy = graphics.getTranslateY();
								ix = x + dx;
								y += dy;
							} else {
								dy = 0;
								dx = 0;
								ix = x;
							}
							if (graphics != null && graphics.getScale() != this.getScalePercent()) {
								double d = (double) graphics.getScale() / this.getScalePercent();
								width = (int) (width * d);
								height = (int) (height * d);
								ix = (int) ((ix - dx) * d) + dx
										+ graphics.getClipCopy()[0] * 100 / this.getScalePercent();
								y = (int) ((y - dy) * d) + dy
										+ graphics.getClipCopy()[1] * 100 / this.getScalePercent();
							}
							touchoption.params = new int[] { ix, y, width, height, 0, totalCount,
									getValue(id), maxCount };
						} else {
							int ix;
							if (graphics != null) {
								ix = graphics.getTranslateX() + x;
								y += graphics.getTranslateY();
							} else {
								ix = x;
							}
							if (maxCount == 1) {
								touchoption.params = new int[] { ix, y, width, height, 0, totalCount };
							} else {
								// Pixels of free track per scroll step: height 100, thumb 25, 20
								// entries and 5 visible give 75 / 15 = 5, and the minimum is 1.
								touchoption.index = (height - array[1]) / (totalCount - maxCount);
								if (touchoption.index <= 0) {
									touchoption.index = 1;
								}
							}
						}
						x = x - 30;
						y = -1000;
						width = 125;
						height = 2000;
					} else {
						// Not dragging: the hit area is just the thumb, 5 wide, at the thumb's y.
						y = array[0];
						width = 5;
						height = array[1];
					}
				}
			}

		}
		// When the current form is not the top form, areas are made only when both are active sub
		// forms of kind 4.
		if (formManager.getCurrentForm() != formManager.getTopForm()) {
			FormBase topForm = formManager.getTopForm();
			FormBase curForm = formManager.getCurrentForm();
			if (topForm.getKind() != curForm.getKind()
					|| topForm.getKind() != 4 || !((SubForm) topForm).isActive()
					|| !((SubForm) curForm).isActive()) {
				return null;
			}
		}
		if (touchoption != null && (touchoption.kind & 0x40) != 0) {
			return null;
		}
		// The translation is folded into x and y and then zeroed, so the code below works in
		// absolute coordinates; finally puts it back.
		if (graphics != null) {
			x2 = graphics.getTranslateX();
			y2 = graphics.getTranslateY();
			x = x + x2;
			y = y + y2;
			graphics.setTranslation(0, 0);
		}
		try {
			if (graphics != null && touchoption != null) {
				// Bit 0x10 on the selected component queues a pulsing frame for endFrame, except
				// while the form manager is paused.
				if ((touchoption.kind & 0x10) != 0 && isCurrent(TouchComponent.makeKey(type, id))
						&& !formManager.isPaused()) {
					pendingDraws.add(new int[] { 0, graphics.getTranslateX() + x, graphics.getTranslateY() + y, width,
							height });
				}
				int tempColor = graphics.getColor();
				int overlayColor = AppData.overlayColor;
				// Bit 0x100 blinks an overlay while the stored value differs from the id's low 16
				// bits; alpha is 192 × sin(tick % 45 × 4°), rising from 0 to near 192 and back
				// over 45 ticks. items, when present, gives the overlay rectangle relative to the
				// saved translation.
				if ((touchoption.kind & 0x100) != 0 && getValue(id) != (id & 0xffff)) {
					graphics.setColor(overlayColor);
					int alpha = (int) (192.0 * Math.sin(Math.toRadians(tick % 45 * 4)));
					graphics.setBlendState(1, alpha, 255 - alpha);
					if (touchoption.items != null) {
						graphics.fillRect(touchoption.items[0] + x2, touchoption.items[1] + y2,
								touchoption.items[2], touchoption.items[3]);
					} else {
						graphics.fillRect(x, y, width, height);
					}
					graphics.resetAlpha();
				}
				if ((touchoption.kind & 0x80) != 0) {
					graphics.setColor(overlayColor);
					int fx = tick / 12 % 2;
					graphics.drawRectOutline(x + fx, y + fx, width - fx * 2, height - fx * 2);
				}
				graphics.setColor(tempColor);
			}
			// dirty is inherited; while it is false, drawing still happens but no areas are
			// registered.
			if (!dirty) {
				return null;
			}
			// Margins left, right, top and bottom: type 2 (31, 31, 18, 18) turns a button at (100,
			// 50, 40, 20) into x 69 to 171 and y 32 to 88. An option rect replaces the table row.
			int[] typeParam = typeParams[type];
			if (touchoption != null && touchoption.rect != null) {
				typeParam = touchoption.rect;
			}
			int tx1 = x - typeParam[0];
			int tx2 = x + width + typeParam[1];
			int ty1 = y - typeParam[2];
			int ty2 = y + height + typeParam[3];
			switch (type) {
			case 8: {
				// A covered form loses the right margin for type 8.
				if (formManager.getCurrentForm() != formManager.getTopForm()) {
					tx2 = x + width;
				}
				break;
			}
			case 9: {
				// When a focus component exists, type 9 loses its left margin.
				if (findFocusComponent() != null) {
					tx1 = x;
				}
				break;
			}
			case 11: {
				if (compactFlag) {
					tx2 += 120;
				}
				break;
			}
			case 12:
			case 14:
			case 15:
				// A dragged list gets option bit 8; otherwise the area grows 20 units above and
				// below.
				if (hasActiveTouchAt(type, id)) {
					if (touchoption == null) {
						touchoption = new TouchOption();
					}
					touchoption.kind |= 8;
				} else {
					ty1 -= 20;
					ty2 += 20;
				}
				break;
			// Id key 0 is the upper arrow and key 1 the lower one; each is cut back so it stops at
			// any overlapping type 2 or 3 button.
			case 13: {
				// Keep the arrow area clear of overlapping buttons
				int len = getComponentCount();
				for (int i = 0; i < len; i++) {
					TouchComponent leftLinkedComponent2 = getComponent(i);
					if (leftLinkedComponent2.type != 2 && leftLinkedComponent2.type != 3) {
						continue;
					}
					int key = id & 0xffff;
					if (key == 0) {
						if (rectsOverlap(tx1, ty1, tx2 - tx1, ty2 - ty1, leftLinkedComponent2.x,
								leftLinkedComponent2.y, leftLinkedComponent2.width, leftLinkedComponent2.height)) {
							ty1 = leftLinkedComponent2.y + leftLinkedComponent2.height;
						}
					}
					if (key == 1) {
						if (rectsOverlap(tx1, ty1, tx2 - tx1, ty2 - ty1, leftLinkedComponent2.x,
								leftLinkedComponent2.y, leftLinkedComponent2.width, leftLinkedComponent2.height)) {
							ty2 = leftLinkedComponent2.y;
						}
					}
				}
				break;
			}
			case 19: {
				// While the slider is dragged, its area becomes the whole scaled screen.
				if (hasActiveTouchAt(type, id)) {
					touchoption.kind |= 8;
					tx1 = 0;
					ty1 = 0;
					tx2 = this.getScaledWidth();
					ty2 = this.getScaledHeight();
				}
				break;
			}
			default:
				break;
			}

			if (graphics != null) {
				// The clip origin is in view pixels; it is divided by the view scale and
				// multiplied by view scale over graphics scale. Clip x 50 at 200% on both gives
				// 25.
				int[] coords = graphics.getClipCopy();
				double d = (double) this.getScalePercent() / graphics.getScale();
				int dx = coords[0];
				int dy = coords[1];
				int ddx = (int) ((dx * 100 / this.getScalePercent()) * d);
				int ddy = (int) (d * (dy * 100 / this.getScalePercent()));
				tx1 += ddx;
				tx2 += ddx;
				ty1 += ddy;
				ty2 += ddy;
			}

			// Column 5 of typeParams enables clamping to the view in graphics-scale units, unless
			// option bit 0x20 turns it off.
			if (typeParams[type][5] == 1 && (touchoption == null || (touchoption.kind & 0x20) == 0)) {
				// Clamp the touch area to the screen
				int gScale = graphics != null ? graphics.getScale() : this.getScalePercent();
				int gx1 = this.getViewWidth() * 100 / gScale;
				int gy1 = this.getViewHeight() * 100 / gScale;
				if (tx1 < 0) {
					tx1 = 0;
				}
				if (ty1 < 0) {
					ty1 = 0;
				}
				if (tx2 > gx1) {
					tx2 = gx1;
				}
				if (ty2 > gy1) {
					ty2 = gy1;
				}
			}
			int w = tx2 - tx1;
			int h = ty2 - ty1;
			// When graphics is drawn at another scale, the area is scaled about the saved
			// translation origin.
			if (graphics != null && graphics.getScale() != this.getScalePercent()) {
				double d = (double) graphics.getScale() / this.getScalePercent();
				int tx = x2;
				int ty = y2;
				tx1 = (int) ((tx1 - tx) * d) + tx;
				ty1 = (int) ((ty1 - ty) * d) + ty;
				w = (int) (w * d);
				h = (int) (d * h);
			}
			component = addComponent(type, tx1, ty1, w, h, id, touchoption);
			// The hit area may be larger than the control, so the control's own origin is kept
			// separately.
			component.setPosition(x, y);

			// Split the overlap between touch areas that block each other
			int superType = 0;
			if (typeParams[type][4] == 1) {
				superType = 1 << type;
			}
			if (touchoption != null) {
				superType |= touchoption.count;
			}
			int len = getComponentCount();
			for (int i = 0; i < len; i++) {
				TouchComponent other = getComponent(i);
				if (other == component) {
					continue;
				}
				int otherSuperType = 0;
				if (typeParams[other.type][4] == 1) {
					otherSuperType = 1 << other.type;
				}
				if (other.option != null) {
					otherSuperType |= other.option.count;
				}
				if ((otherSuperType & 1 << component.type) != 0 || (1 << other.type & superType) != 0) {
					if (component.getGroup() != other.getGroup()) {
						continue;
					}
					int xx = component.x;
					int yy = component.y;
					int w2 = component.width;
					int h2 = component.height;
					int xx2 = other.x;
					int yy2 = other.y;
					int w3 = other.width;
					int h3 = other.height;

					if (rectsOverlap(xx, yy, w2, h2, xx2, yy2, w3, h3)) {
						// The overlap is shared along the axis with the smaller overlap, half to
						// each. A at x 0 width 100 and B at x 80 width 100, same rows: aX = 20, so
						// A shrinks to 90 wide and B moves to 90 with width 90. Matching columns
						// force a vertical split, and matching rows a horizontal one.
						int aX = w2 - (xx2 - xx);
						if (xx2 < xx) {
							aX = w3 - (xx - xx2);
						}
						int aY = h2 - (yy2 - yy);
						if (yy2 < yy) {
							aY = h3 - (yy - yy2);
						}
						boolean bY = aX < aY;
						if (xx == xx2 && w2 == w3) {
							bY = false;
						}
						if (yy == yy2 && h2 == h3) {
							bY = true;
						}
						if (bY) {
							TouchComponent newOther = xx2 < xx ? other : component;
							TouchComponent newComponent = newOther == component ? other : component;
							newOther.width -= aX / 2;
							newComponent.x += aX - aX / 2;
							newComponent.width -= aX - aX / 2;
						} else {
							TouchComponent newOther = yy2 < yy ? other : component;
							TouchComponent newComponent = newOther == component ? other : component;
							newOther.height -= aY / 2;
							newComponent.y += aY - aY / 2;
							newComponent.height -= aY - aY / 2;
						}
					}
				}
			}
		} finally {
			if (graphics != null) {
				graphics.setTranslation(x2, y2);
			}
		}
		return component;
	}

	/**
	 * Builds a new full-screen area of the given type with id 0 and no decoration.
	 */
	public static TouchComponent findComponent(int type) {
		return instance.buildComponent(null, type, 0, 0, instance.getScaledWidth(), instance.getScaledHeight(), 0,
				null);
	}

	/**
	 * Only the upper 16 bits form the key; the top form returns 0 when it has no value.
	 */
	private int getValue(int key) {
		key &= -1 << 16;

		return formManager.getTopForm().getValue(key, 0);
	}

	/**
	 * Lazily creates the single instance used by all the static helpers.
	 */
	public static GameView getInstance() {
		if (instance == null) {
			instance = new GameView();
		}
		return instance;
	}

	private static void resetTouch() {
		if (instance != null) {
			instance.touchedId = -1;
			instance.frameTick = 0;
		}
	}

	/**
	 * With componentType -1 no sprite is attached. Otherwise the effect gets the image and six
	 * floats: draw width and height at 0.75 scale, then source x, y, width and height in
	 * loaded-image pixels. Its position is shifted by 0.75 of the sprite's draw offset.
	 */
	public final TouchEffect createEffect(int type, int x, int y, int componentType, TouchComponent component) {
		TouchEffect effect = null;
		if (componentType == -1) {
			effect = effectManager.spawn(this, type, x, y, component, null);
		} else {
			int spriteRect[] = spriteRects[componentType];
			float scaleX = (float) images[spriteRect[0]].getWidth() / imageWidths[spriteRect[0]];
			Object[] p = { images[spriteRect[0]], new float[] { 0.75f * spriteRect[5], 0.75f * spriteRect[6],
					spriteRect[3] * scaleX, spriteRect[4] * scaleX, spriteRect[5] * scaleX, scaleX * spriteRect[6] } };
			effect = effectManager.spawn(this, type, 0.75f * spriteRect[1] + x, y + 0.75f * spriteRect[2], component,
					p);
		}
		return effect;
	}

	@Override
	protected final void handleEvent(TouchEvent e) {
		TouchComponent component = e.component;
		if (formManager.getTopForm() instanceof MyFormBase
				&& !((MyFormBase) formManager.getTopForm()).onTouch(e)) {
			return;
		}
		switch (component.type) {
		case 0: {
			switch (e.type) {
			case 1:
				canvas.tapButtons(1 << 20);
				break;
			case 2:
				applyComponentValue(0x30000, component.id, e.component);
				break;
			}
			break;
		}
		case 1:
		case 18: {
			switch (e.type) {
			// Event 5 taps the button bit for the id and throws an effect using sprite 2 or 3 to
			// the right, or to the left for id 16.
			case 5: {
				canvas.tapButtons(1 << component.id);
				TouchComponent c = e.component;
				TouchEffect effect = createEffect(0, c.touchX, c.touchY, (c.state != 3) ? 3 : 2, c);
				effect.velocityX = 10.0F;
				if (component.id == 16)
					effect.velocityX *= -1.0F;
				break;
			}
			}
			break;
		}
		case 2:
		case 3:
		case 9: {
			switch (e.type) {
			case 1:
			case 2:
				obtainEvent(component.id, e.component);
				if (e.type == 1) {
					canvas.tapButtons(1 << 20);
				}
				break;
			}
			break;
		}
		case 4:
		case 20:
		case 21:
			// Argument order is (event type, component id), as handleKeyEvent expects.
			handleKeyEvent(e.type, component.id, e);
			break;
		case 5:
		case 23: {
			int key = component.id;
			if (key == 0) {
				key = 20;
			}
			boolean isSpecialKey = BitUtil.splitInt(key)[0] == 0;
			// Holding keys: event 0 presses and events 6 or 10 release; non-special ids only send
			// their setting on press.
			switch (e.type) {
			case 0:
				if (isSpecialKey) {
					canvas.pressButtons(1 << key);
				} else {
					obtainEvent(key, e.component);
				}
				break;
			case 6:
			case 10:
				if (isSpecialKey) {
					canvas.releaseButtons(1 << key);
				}
				break;
			}
			break;
		}
		case 6: {
			int key = component.id;
			if (key == 0) {
				key = 20;
			}
			boolean isSpecialKey = BitUtil.splitInt(key)[0] == 0;
			if (e.type == 0) {
				if (isSpecialKey) {
					canvas.pressButtons(1 << key);
				} else {
					obtainEvent(key, e.component);
				}
			}
			break;
		}
		case 7: {
			int key = component.id;
			if (key == 0) {
				key = 20;
			}
			boolean isSpecialKey = BitUtil.splitInt(key)[0] == 0;
			if (e.type == 1) {
				if (isSpecialKey) {
					canvas.pressButtons(1 << key);
				} else {
					obtainEvent(key, e.component);
				}
			}
			break;
		}
		case 8: {
			if (e.type == 2) {
				applyComponentValue(0x30000, component.id, e.component);
			}
			break;
		}
		case 10:
		case 11: {
			switch (e.type) {
			case 1:
			case 2:
				obtainEvent(component.id, e.component);
				// A component with flag 16 takes two taps: the first only selects it, and a later
				// tap on the selected one taps bit 20. The setting is sent on both.
				if (e.type == 1) {
					TouchComponent c = e.component;
					if (c.hasFlag(16) && touchedId != c.getKey()) {
						touchedId = e.component.getKey();
						break;
					}
					canvas.tapButtons(1 << 20);
				}
				break;
			}
			break;
		}
		case 12:
		case 14:
		case 15: {
			int eventType = e.type;
			int[] items = e.component.option.items;
			int s = items[0];
			int maxCount = items[1];
			int globalStateButtonID = -1;
			if (2 < items.length) {
				globalStateButtonID = items[2];
			}
			// Event 8 adds valueY to the current position and event 9 sets it. The result is
			// clamped to 0 through total minus visible, for example 0 to 15 for 20 entries with 5
			// visible; the lower bound is applied last, so a list that fits stays at 0.
			int value = Integer.MAX_VALUE;
			switch (eventType) {
			case 8: {
				value = getValue(component.id) + e.valueY;
				break;
			}
			case 9: {
				value = e.valueY;
				break;
			}
			}
			if (value != Integer.MAX_VALUE) {
				if (value > s - maxCount) {
					value = s - maxCount;
				}

				if (value < 0) {
					value = 0;
				}

				if (getValue(component.id) != value) {
					int value2 = value - getValue(component.id);
					applyComponentValue(component.id, value, e.component);

					// Move the cursor along with the scrolled list
					if (globalStateButtonID != -1) {
						int current = getValue(globalStateButtonID);
						int bv = 0;
						if (e.component.type == 14) {
							int moved = current + value2 * 2;
							if (moved >= 0) {
								bv = moved;
							}
						} else {
							int moved = current + value2;
							if (moved >= 0) {
								bv = moved;
							}
							if (bv >= s) {
								bv = s - 1;
							}
						}
						applyComponentValue(globalStateButtonID, bv, e.component);
					}
				}
			}
			break;
		}
		case 13: {
			int eventType = e.type;
			TouchOption option = e.component.option;
			int maxShownCount = option.items[0];
			int maxShownCount2 = option.items[1];
			int globalStateButtonID = -1;
			if (2 < option.items.length) {
				globalStateButtonID = option.items[2];
			}
			// Event 13 moves the cursor up (key 0) or down (key 1) within items[0]. The scroll is
			// then pulled so the cursor stays inside the items[1]-row window, and reduced while
			// the window runs past the end. With 10 entries, a 4-row window, scroll 3 and cursor
			// 6, a down press makes cursor 7 and scroll 4.
			if (globalStateButtonID != -1 && eventType == 13) {
				int key = component.id & 0xffff;
				if (key == 0 && getValue(globalStateButtonID) > 0) {
					applyComponentValue(globalStateButtonID, getValue(globalStateButtonID) - 1, e.component);
				}
				if (key == 1 && getValue(globalStateButtonID) < maxShownCount - 1) {
					applyComponentValue(globalStateButtonID, getValue(globalStateButtonID) + 1, e.component);
				}
				if (getValue(globalStateButtonID) >= getValue(component.id) + maxShownCount2) {
					applyComponentValue(component.id, getValue(globalStateButtonID) - (maxShownCount2 - 1),
							e.component);
				}
				if (getValue(globalStateButtonID) < getValue(component.id)) {
					applyComponentValue(component.id, getValue(globalStateButtonID), e.component);
				}
				while (getValue(component.id) > 0 && maxShownCount < getValue(component.id) + maxShownCount2) {
					applyComponentValue(component.id, getValue(component.id) - 1, e.component);
				}
			}
			break;
		}
		case 16: {
			// The full-screen type 16 area from endFrame: a press or release that reaches no list
			// and no event on the selected component clears the selection, and event 7 clears it
			// when the selected component has none.
			switch (e.type) {
			case 0: {
				frameTick = 0;
				if (findEventByType(12, 0) == null
						&& findEventByType(14, 0) == null
						&& findEventByType(15, 0) == null
						&& (touchedId == -1 || findEventByTouch(touchedId, 0) == null)) {
					resetTouch();
				}
				break;
			}
			case 1: {
				if (touchedId != -1 && findEventByType(12, 1) == null
						&& findEventByType(14, 1) == null
						&& findEventByType(15, 1) == null
						&& findEventByTouch(touchedId, 1) == null) {
					resetTouch();
				}
				break;
			}
			case 7: {
				if (touchedId != -1 && findEventByTouch(touchedId, 7) == null) {
					resetTouch();
				}
				break;
			}
			}
			break;
		}
		case 17:
			break;
		case 19: {
			if (e.type == 9) {
				applyComponentValue(component.id, e.valueX, e.component);
			}
			break;
		}
		case 22: {
			if (e.type == 13) {
				obtainEvent(component.id, e.component);
			}
			break;
		}
		case 25:
		case 31: {
			switch (e.type) {
			case 3:
			case 5:
			case 10:
			case 13:
				applyComponentValue(component.id, e.type, e.component);
				break;
			}
			break;
		}
		case 26: {
			switch (e.type) {
			case 1:
			case 2:
				obtainEvent(component.id, e.component);
				break;
			}
			break;
		}
		case 27: {
			switch (e.type) {
			case 5: {
				// Records the press for this id, reusing the entry if one exists, and then taps
				// the button bit.
				boolean press = true;
				int idx = -1;
				for (int i = 0; i < pressedKeys.size(); i++) {
					Object[] objs = pressedKeys.elementAt(i);
					int key = ((Integer) objs[0]).intValue();
					boolean[] v = (boolean[]) objs[1];
					if (key == component.id) {
						v[0] = press;
						idx = i;
						break;
					}
				}
				if (idx == -1) {
					pressedKeys.add(new Object[] { new Integer(component.id), new boolean[] { press } });
				}
				canvas.tapButtons(1 << component.id);
				break;
			}
			}
			break;
		}
		case 28: {
			switch (e.type) {
			case 0:
				obtainEvent(component.id, e.component);
				break;
			case 5: {
				obtainEvent(component.id, e.component);
				TouchComponent c = e.component;
				if (c.hasFlag(16) && touchedId != c.getKey()) {
					touchedId = e.component.getKey();
					break;
				}
				canvas.tapButtons(1 << 20);
				break;
			}
			}
			break;
		}
		case 29:
		case 30: {
			TouchComponent c = e.component;
			// Type 30 acts as a held key, throwing its effect on release. Type 29 taps on event 5
			// instead; both throw sprite 15 or 16 upward, or downward for key 17.
			if (component.type == 30) {
				int key = component.id;
				if (key == 0) {
					key = 20;
				}
				boolean isSpecialKey = BitUtil.splitInt(key)[0] == 0;
				switch (e.type) {
				case 0:
					if (isSpecialKey) {
						canvas.pressButtons(1 << key);
					} else {
						obtainEvent(key, e.component);
					}
					break;
				case 6:
				case 10: {
					if (isSpecialKey) {
						canvas.releaseButtons(1 << key);
					}
					TouchEffect effect = createEffect(0, c.touchX, c.touchY, (c.state == 2) ? 15 : 16, c);
					effect.velocityY = 10.0F;
					if (key == 17)
						effect.velocityY *= -1.0F;
					break;
				}
				}
				break;
			}
			switch (e.type) {
			case 5: {
				canvas.tapButtons(1 << component.id);
				TouchEffect effect = createEffect(0, c.touchX, c.touchY, (c.state == 2) ? 15 : 16, c);
				effect.velocityY = 10.0F;
				if (component.id == 17)
					effect.velocityY *= -1.0F;
				break;
			}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final void onUpdate() {
		// The selection and pulse counter are cleared on each update from SurfaceBase.
		resetTouch();
	}

	@Override
	public final void onDraw(Graphics g) {
		if (capturePending && snapshotImage != null) {
			// Without mounted external storage, the notice is posted and the request dropped.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				statusMessage = "没有SD卡";
				app.uiHandler.post(new NoSdCardNotice(this));
				capturePending = false;
			} else {
				// The storage root comes from EXTERNAL_STORAGE2, then EXTERNAL_STORAGE, then the
				// platform's external storage directory.
				String path = System.getenv("EXTERNAL_STORAGE2");
				if (path == null) {
					path = System.getenv("EXTERNAL_STORAGE");
				}
				if (path == null) {
					path = Environment.getExternalStorageDirectory().getPath();
				}
				File f = new File(path + "/gamestudio/");
				f.mkdirs();
				Date currentTime = new Date();
				String fileName = this.fileName;
				if (fileName == null) {
					// Default name is year, month, day, a dash, then hours, minutes and seconds,
					// ending in .png; Date months start at 0 and years at 1900, hence the
					// additions.
					fileName = String.format("%4d%02d%02d-%02d%02d%02d.png",
							currentTime.getYear() + 1900, currentTime.getMonth() + 1, currentTime.getDate(),
							currentTime.getHours(), currentTime.getMinutes(), currentTime.getSeconds());
				}
				String filePath = f.getAbsolutePath() + "/" + fileName;
				FileOutputStream fOut = null;
				Bitmap tmpSnapshot = null;
				try {
					Bitmap snapshot = (Bitmap) snapshotImage.getNativeImage();
					// With 0, a canvas-sized black image gets the buffer at the view offset and
					// the game pad on top. Otherwise the buffer is scaled alone: 480 by 320 at 50
					// gives 240 by 160.
					if (scalePercent2 == 0) {
						Image tmpSnapshotImage = Image.createImage(canvas.getWidth(),
								canvas.getHeight(),
								false,
								Bitmap.Config.ARGB_8888);
						Graphics snapshotGraphics = tmpSnapshotImage.getGraphics();
						snapshotGraphics.setColorRgb(0, 0, 0);
						snapshotGraphics.fillRect(0, 0, tmpSnapshotImage.getWidth(), tmpSnapshotImage.getHeight());
						snapshotGraphics.drawImageScaled(snapshotImage,
								(float) this.getOffsetX(),
								(float) this.getOffsetY(),
								(float) this.getViewWidth(),
								(float) this.getViewHeight(), 0, 0,
								snapshotImage.getWidth(),
								snapshotImage.getHeight());
						GamePad.getInstance().onDraw(snapshotGraphics);
						tmpSnapshot = (Bitmap) tmpSnapshotImage.getNativeImage();
					} else {
						tmpSnapshot = Bitmap.createScaledBitmap(snapshot,
								(int) (snapshot.getWidth() * scalePercent2 / 100),
								(int) (snapshot.getHeight() * scalePercent2 / 100),
								true);
					}
					fOut = new FileOutputStream(filePath);

					// save to file
					Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
					String lowercaseFileName = fileName.toLowerCase();
					if (lowercaseFileName.endsWith(".jpg") || lowercaseFileName.endsWith(".jpeg")) {
						compressFormat = Bitmap.CompressFormat.JPEG;
					}
					boolean b = tmpSnapshot.compress(compressFormat, 100, fOut);
					// A false result from compress is turned into an exception so the failure
					// notice is shown.
					if (!b) {
						throw new Exception("compress result=" + b);
					}
					fOut.flush();
					statusMessage = f.getAbsolutePath() + "/\n" + fileName;
					app.uiHandler.post(new CaptureSavedNotice(this));
				} catch (Exception ex) {
					ex.printStackTrace();
					statusMessage = "捕获失败\n" + ex;
					app.uiHandler.post(new CaptureFailedNotice(this));
				} finally {
					// Closing and recycling happen on success and failure alike, so the temporary
					// bitmap is released after each capture attempt.
					if (fOut != null) {
						try {
							fOut.close();
						} catch (Exception ex2) {
						}
					}
					if (tmpSnapshot != null) {
						tmpSnapshot.recycle();
						tmpSnapshot = null;
					}
					capturePending = false;
				}
			}
		}

		int viewScale = app.getScalePercentage();
		// Buffer size is the view in scaled units: a 960 by 640 view at 200% gives 480 by 320.
		int w1 = this.getViewWidth() * 100 / viewScale;
		int h1 = this.getViewHeight() * 100 / viewScale;
		if (snapshotImage == null || snapshotImage.getWidth() != w1 || snapshotImage.getHeight() != h1) {
			if (snapshotImage != null) {
				// The old graphics is detached before its image is disposed.
				snapshotGraphics.detachCanvas();
				snapshotImage.dispose();
			}
			snapshotImage = Image.createImage(w1, h1);
			snapshotGraphics = snapshotImage.getGraphics();
			// A new buffer starts empty, so every form is marked for redraw. A bottom game form
			// (kind 2) resets its static state, and a top sub form gets pendingState 2. A form
			// must exist at index 0.
			FormBase form = formManager.formAt(0);
			formManager.markNeedsRedraw();
			if (form.getKind() == 2) {
				GameForm.resetStaticState();
			}
			FormBase topForm = formManager.getTopForm();
			if (topForm.getKind() == 4) {
				((SubForm) topForm).pendingState = 2;
			}
		}
		// obtainGraphics and releaseGraphics bracket all drawing into the buffer.
		snapshotGraphics = canvas.obtainGraphics(snapshotGraphics);
		snapshotGraphics.setFont(font);
		formManager.drawForms(snapshotGraphics);
		// Overlay failures are ignored so the frame is still shown.
		try {
			formManager.drawOverlay(snapshotGraphics);
		} catch (Exception ex) {
		}
		canvas.releaseGraphics(snapshotGraphics);

		g.drawImageScaled(snapshotImage, (float) this.getOffsetX(), (float) this.getOffsetY(),
				(float) this.getViewWidth(), (float) this.getViewHeight(), 0, 0, snapshotImage.getWidth(), snapshotImage
						.getHeight());

		if (animTick != 0) {
			animTick++;
		}
		FormBase f = formManager.getTopForm();
		if (f != null && f.getKind() == 4) {
			SubForm.clearStaticState();
			// Short opening animation for sub forms
			long t = (System.currentTimeMillis() - startTime) / 50;
			if (t < 4) {
				g.clipTo((float) getOffsetX(), (float) getOffsetY(), (float) getViewWidth(), (float) getViewHeight());

				if (animTick == 0) {
					animTick = 1;
				}
				int x = Graph.interpolate(-63, 0, 5, animTick, 80);
				float curScale = this.getScalePercent() / 100f;

				int sprite[] = spriteRects[12];
				int _x = x + sprite[1];
				int _y = sprite[2] + 24;
				int tY = 180 - (int) (40 * t);
				if (tY > 0) {
					float ex = 3 + (2 * t);
					float ex2 = 3 + (2 * t);
					g.setBlendState(1, tY, 255 - tY);
					g.drawImageScaled(images[sprite[0]], (_x - ex / 2) * curScale + getOffsetX(),
							(_y - ex2 / 2) * curScale + getOffsetY(),
							(sprite[5] + ex) * curScale,
							curScale * (ex2 + sprite[6]),
							sprite[3], sprite[4],
							sprite[5], sprite[6]);
					g.setBlendState(0, 255, 0);
				}
				g.resetClipState();
			}
		}

		if (GamePad.getInstance().optionToggled) {
			// Debug crosshair through the cursor converted to view pixels, labelled with those
			// pixel coordinates and with the cursor scaled to a 240-unit width; a 480-unit screen
			// gives scaleX 0.5.
			g.setColorRgb(255, 0, 0);
			g.drawLine(getOffsetX(), getOffsetY()
					+ this.cursorY * this.getScalePercent() / 100f, getOffsetX() + this.getViewWidth(), getOffsetY()
					+ this.cursorY * this.getScalePercent() / 100f);
			g.drawLine(getOffsetX()
					+ this.cursorX * this.getScalePercent() / 100f, getOffsetY(), getOffsetX()
					+ this.cursorX * this.getScalePercent() / 100f, getOffsetY() + this.getViewHeight());
			int textX = (int) (getOffsetX() + this.cursorX * this.getScalePercent() / 100f);
			int textY = (int) (getOffsetY() + this.cursorY * this.getScalePercent() / 100f);

			final float SCALE = 240f;
			g.drawStringAligned(textX + "," + textY, textX, textY - 60, 2);
			float scaleX = SCALE / this.getScaledWidth();
			float scaleY = SCALE / this.getScaledHeight();
			g.drawStringAligned((int) (getOffsetX() + this.cursorX * scaleX) + ","
					+ (int) (getOffsetY() + this.cursorY * scaleY), textX, textY - 75,
					2);
		}
	}

	public final int getScaledWidth() {
		// View pixels divided by the scale percent: 960 at 200 gives 480 units.
		return ((getViewWidth() * 100 / this.getScalePercent()));
	}

	public final int getScaledHeight() {
		return ((getViewHeight() * 100 / this.getScalePercent()));
	}

	@Override
	public final void onStart() {
		resetTouch();
	}

	@Override
	public final void beginFrame(Graphics g) {
		super.beginFrame(g);
	}

	@Override
	public final void endFrame(Graphics g) {
		TouchComponent component_tab11 = null;
		TouchComponent component_tab11_last = null;
		TouchComponent component_tab12 = null;

		boolean buttonEat = false;
		int len = getComponentCount();
		for (int i = 0; i < len; i++) {
			TouchComponent component = getComponent(i);
			if (component.type == 12 || component.type == 15) {
				component_tab12 = component;
			} else if (component.type == 11) {
				int idx = BitUtil.splitInt(component.id)[1];
				if (component_tab11 == null || BitUtil.splitInt(component_tab11.id)[1] > idx) {
					component_tab11 = component;
				}
				if (component_tab11_last == null || BitUtil.splitInt(component_tab11_last.id)[1] < idx) {
					component_tab11_last = component;
				}
			}
			if (component.hasFlag(16)) {
				buttonEat = true;
			}
		}
		if (component_tab11 != null) {
			component_tab11.y -= 10;
			component_tab11.height += 10;
		}
		if (component_tab11_last != null) {
			component_tab11_last.height += 10;
		}
		if (component_tab11 != null && component_tab12 != null) {
			// Scroll arrows above the first and below the last popup list entry
			int[] items = new int[component_tab12.option.items.length];
			System.arraycopy(component_tab12.option.items, 0, items, 0, items.length);
			TouchOption touchOption2 = TouchOption.obtainWithList(items);
			if (hasHoverAt(11, component_tab11.id)
					|| hasHoverAt(13, component_tab12.id | 0)) {
				addComponent(13, component_tab11.x, 0,
						component_tab11.width, component_tab11.y, (component_tab12.id | 0), touchOption2);
			}
			if (hasHoverAt(11, component_tab11_last.id)
					|| hasHoverAt(13, component_tab12.id | 1)) {
				addComponent(13, component_tab11_last.x,
						component_tab11_last.height + component_tab11_last.y,
						component_tab11_last.width,
						240,
						(component_tab12.id | 1), touchOption2);
			}
		}
		// When the whole list fits, the bar gets option bit 2 and moves 20 to the right, and every
		// tab entry widens by 20.
		if (component_tab12 != null && component_tab12.option.items[0] <= component_tab12.option.items[1]) {
			component_tab12.option.kind |= 2;
			component_tab12.x += 20;
			for (int i = 0; i < len; i++) {
				TouchComponent component = getComponent(i);
				if (component.type == 11) {
					component.width += 20;
				}
			}
		}
		// Any flag 16 component adds a full-screen type 16 area so stray touches can clear the
		// selection.
		if (buttonEat) {
			addComponent(16, 0, 0, this.getScaledWidth(), this.getScaledHeight(), 0,
					TouchOption.obtainOfKind(1));
		}
		int tmp = g.getTranslateX();
		int tmp2 = g.getTranslateY();
		int _scale = g.getScale();
		// Pending frames are drawn in scaled units at the view offset; the old translation and
		// scale are restored before super.endFrame.
		g.setTranslation((this.getOffsetX() * 100) / app.getScalePercentage(), (this.getOffsetY() * 100) / app.getScalePercentage());
		g.setScale(this.getScalePercent() + 1);
		for (int i = 0; i < pendingDraws.size(); i++) {
			int[] v = pendingDraws.elementAt(i);
			switch (v[0]) {
				case 0: {
					// Pulsing frame around the touched component
					int r1 = v[1];
					int r2 = v[2];
					int r3 = v[3];
					int r4 = v[4];

					int step = 2;
					if (v[3] > 30 && v[4] > 30) {
						r1 += 4;
						r2 += 3;
						r3 -= 8;
						r4 -= 6;
						step = 3;
					}
					int _tick = frameTick / step;
					int c1 = 255;
					_tick = _tick % 6;
					switch (_tick) {
					case 0:
						c1 = 255;
						break;
					case 1:
						c1 = 224;
						break;
					case 2:
						c1 = 192;
						break;
					case 3:
						c1 = 160;
						break;
					case 4:
						c1 = 128;
						break;
					default:
						c1 = 96;
						break;
					}
					r4 += 6;
					r3 -= 4;
					r1 += 2;
					r2 -= 3;
					g.setBlendState(1, c1, 255 - c1);
					drawSpriteFrame(g, r1 - 5, r2, 5, r4, 8);

					drawSpriteFrame(g, r1, r2, r3, r4, 9);
					drawSpriteFrame(g, r1 + r3, r2, 5, r4, 10);
					if (_tick > 0) {
						drawSpriteFrame(g, r1 - 5 - _tick, r2 - _tick, 5, r4 + _tick * 2,
								8);
						drawSpriteFrame(g, r1 - _tick, r2 - _tick, r3 + _tick * 2, r4 + _tick * 2,
								9);
						drawSpriteFrame(g, r1 + r3 + _tick, r2 - _tick, 5, r4 + _tick * 2,
								10);
					}
					g.setBlendState(0, 255, 0);
					// Advanced once per queued frame, so two frames in one pass double the pulse
					// speed.
					frameTick = (++frameTick) % Integer.MAX_VALUE;
				}
			}
		}
		// Cleared each frame; components must requeue themselves while being built.
		pendingDraws.removeAllElements();
		// Wraps before overflow so tick stays non-negative.
		tick = (++tick) % Integer.MAX_VALUE;
		g.setScale(_scale);
		g.setTranslation(tmp, tmp2);
		super.endFrame(g);
	}

	@Override
	protected final void endDispatch() {
		super.endDispatch();
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onDetach() {
	}

	/** Tells the player that no SD card is mounted for the capture (posted to the UI thread). */
	static final class NoSdCardNotice implements Runnable {
		private final GameView view;

		NoSdCardNotice(GameView view) {
			this.view = view;
		}

		public void run() {
			// Reads statusMessage when the UI thread runs it, not when it was posted.
			Toast.makeText(view.app, view.statusMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows where the capture was saved (posted to the UI thread). */
	static final class CaptureSavedNotice implements Runnable {
		private final GameView view;

		CaptureSavedNotice(GameView view) {
			this.view = view;
		}

		public void run() {
			// Long display, so the saved path can be read.
			Toast.makeText(view.app, view.statusMessage, Toast.LENGTH_LONG).show();
		}
	}

	/** Shows why the capture failed (posted to the UI thread). */
	static final class CaptureFailedNotice implements Runnable {
		private final GameView view;

		CaptureFailedNotice(GameView view) {
			this.view = view;
		}

		public void run() {
			// Long display, showing the exception text set in onDraw.
			Toast.makeText(view.app, view.statusMessage, Toast.LENGTH_LONG).show();
		}
	}
}
