/*
 * Gives the app's forms shared behaviour on top of FormBase. load caches the application, data,
 * canvas, form-manager and surface singletons that the instance methods use, and draw and process
 * advance the paint and update counters. getValue and applySetting map setting ids, matched on
 * their upper 16 bits, onto integers in system and save data, and applySetting also applies side
 * effects such as volume, orientation and redraws. The panel helpers lay out a framed window
 * centred in a 240-wide box and return its rectangles in a reused buffer, while static helpers
 * format numbers, money and translated text. load must run before the instance methods, because
 * they dereference the fields it sets.
 */
package form;

import ext.util.Lib;

import java.io.IOException;

import ralrarex.android.form.FormBase;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.ui.TextFormat;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

import main.AppData;

import surface.GamePad;
import surface.GameView;
import surface.SurfaceManager;
import surface.TouchEffectManager;

public class MyFormBase extends FormBase
{
	protected GameView gameView;
	protected GamePad gamePad;
	protected int updateCount;   // process() call count for this form
	protected int paintCount;    // draw() call count for this form
	protected SubForm subForm;
	/**
	 * Index recorded by enterIndex; load resets it to -1.
	 */
	protected int selectedIndex;
	/**
	 * Counter that makes the panel arrows bob, advanced only while this form is showing.
	 */
	protected int animTick;
	/**
	 * Output array of drawPanel, created on first use and overwritten on every call.
	 */
	private int[] rectBuffer;
	protected IApplication app;
	protected AppData appData;
	protected Canvas canvas;
	protected FormManager formManager;
	/**
	 * While this form or its parent has an overlay, drawWindow leaves out button 28.
	 */
	protected boolean hasOverlay  = false;
	protected MyFormBase parentForm = null;
	
	protected static boolean isCjkLanguage()
	{
		return Language.isJapanese();
	}
	/**
	 * Fills and returns the shared limits array, so every caller gets the same array. Its third
	 * entry also decides the touch option drawWindow gives button 11.
	 */
	protected static int[] getCodePointRange()
	{
		limits[0] = 28;
		limits[1] = 1114112;
		limits[2] = 1;
		return limits;
	}
	
	/**
	 * Fixed rectangle that drawWindow returns and uses as the bounds of its buttons; it is shared
	 * by every form.
	 */
	static int[] frameRect = new int[4];
	static int[] limits    = new int[3];
	
	protected MyFormBase(int formType) { super(formType); }
	
	/**
	 * Walks the digits from the right, inserting a comma before every fourth, seventh and later
	 * digit. For example, -1234567 becomes -1,234,567, 999 stays 999 and 0 gives 0.
	 */
	protected static String formatThousands(long value) {
		 boolean negative = value < 0L;
		 String digits = String.valueOf(Math.abs(value));
		 int len = digits.length();
		 String result = "";
		 int count = 0;
		
		 for (int i = len - 1; i >= 0; i--) {
		     if (count > 0 && count % 3 == 0)
		         result = "," + result;
		
		     result = digits.charAt(i) + result;
		     count++;
		 }
		
		 if (negative) {
		     result = "-" + result;
		 }
		
		 return result;
	}
	
	public static String translate(String text) {
		 return Language.translate(text);
	}
	
	public static String translateFormatInt(String text, int value) {
		 return StringUtil.replaceTagsWithLanguage(Language.translate(text), String.valueOf(value));
	}
	
	public static String translateFormatLong(String text, long value) {
		 return StringUtil.replaceTagsWithLanguage(Language.translate(text), String.valueOf(value));
	}
	
	/**
	 * Lays out a panel margin wide and y high, centred on 120, draws its frame and optional
	 * arrows, and returns rectBuffer. The buffer holds the frame's top, right, bottom, left, width
	 * and height, then the same six values for the inner area after padding. Callers get the same
	 * array each time and must copy any values they keep.
	 */
	private int[] drawPanel(Graphics g, int margin, int y, String text, int padL, int padT, int padB, int titleOffsetX, int arrows, int pageIndex, int pageCount)
	{
		 if (rectBuffer == null)
		     rectBuffer = new int[12];
		
		 // Paging appends "page/total" to the title and, below, forces both arrow bits on. Outside
		 // Japanese the arrows move 10 further out to clear the longer title.
		 if (pageCount > 1) {
		     text = text + " " + (pageIndex + 1) + "/" + pageCount;
		     if (!Language.isJapanese())
		         titleOffsetX += 10;
		
		 }
		
		 int[] cfg;
		 if (pageCount > 1) {
		     arrows |= 3;
		 }
		
		 // If the panel's bottom, in screen terms, would pass the scaled height, offset is the
		 // negative amount that lifts it back on screen; otherwise offset is 0.
		 int height = g.getTranslateY() + y + 16 + 6;
		 int offset;
		 if (height > gameView.getScaledHeight()) {
		     offset = gameView.getScaledHeight() - height;
		 } else
		     offset = 0;
		 
		 int callerX = g.getTranslateX();
		 int callerY = g.getTranslateY();
		  AppData.drawWindowFrame(g, margin, y, offset, text);
		 // the frame centres itself on the screen; the panel's rectangle is in the caller's box
		 g.setTranslation(callerX, callerY);
		if (AppData.isShowing(this)) {
		     // Wraps to 0 instead of overflowing. animTick % 20 / 5 steps the arrows out by 0 to 3
		     // pixels and snaps them back every 20 frames.
		     animTick = (animTick + 1) % 2147483647;
		     int lx = 120 - titleOffsetX - 6;
		     lx -= animTick % 20 / 5;
		     int rx = 120 + titleOffsetX + 3;
		     rx += animTick % 20 / 5;
		     // A title offset of -1 places the arrows 15 inside the panel edges, bobbing with
		     // paintCount instead.
		     if (titleOffsetX == -1) {
		         lx = 120 - margin / 2 + 15 - paintCount % 20 / 5;
		         rx = 120 + margin / 2 - 15 + paintCount % 20 / 5 - 5;
		     }
		     if (BitUtil.testFlags(arrows, 1)) {
		         GameView.addGraphicButtonWithOption(g, 1, lx, (240 - y) / 2 + 7 + offset, appData.systemData.ints[14], 3, 16, TouchOption.obtainOfKind(4));
		     }
		
		     if (BitUtil.testFlags(arrows, 2)) {
		         GameView.addGraphicButtonWithOption(g, 1, rx, (240 - y) / 2 + 7 + offset, appData.systemData.ints[14], 1, 18, TouchOption.obtainOfKind(4));
		     }
		 }
		 // For drawCaption with height 100, the frame is top 86, left 10, right 230, bottom 170,
		 // 221 by 85. The inner area runs 16 to 224 across and 92 to 149 down, 209 by 58.
		 rectBuffer[0] = 120 - y / 2 + 16;
		 rectBuffer[0] += offset;
		 rectBuffer[3] = 120 - margin / 2;
		 rectBuffer[1] = rectBuffer[3] + margin;
		 rectBuffer[2] = rectBuffer[0] + y - 16;
		 rectBuffer[4] = rectBuffer[1] - rectBuffer[3] + 1;
		 rectBuffer[5] = rectBuffer[2] - rectBuffer[0] + 1;
		 rectBuffer[9] = rectBuffer[3] + padL;
		 rectBuffer[7] = rectBuffer[1] - padL;
		 rectBuffer[6] = rectBuffer[0] + padT;
		 rectBuffer[8] = rectBuffer[2] - padB;
		 rectBuffer[10] = rectBuffer[7] - rectBuffer[9] + 1;
		 rectBuffer[11] = rectBuffer[8] - rectBuffer[6] + 1;
		 // Arrow bit 4 also fills the inner area.
		 if (BitUtil.testFlags(arrows, 4)) {
			 AppData.drawContentArea(g, rectBuffer[9], rectBuffer[6], rectBuffer[7], rectBuffer[8]);
		 }
		
		 cfg = rectBuffer;
		 return cfg;
	}
	
	public static String formatMoney(long amount) {
		 boolean intlMode = AppData.getInstance().systemData.ints[14] == 1;
		 if ("\u5186".equals("\u4e07\u5186") || "\u5186".equals("\u4e07")) {
		     if (intlMode)
		         return "$" + formatThousands(amount / 10L) + "." + amount % 10L + "k";
		
		     if (!Language.isJapanese())
		         return "\u00a5" + formatThousands(amount * 10L) + "k";
		
		 } else if ("\u5186".equals("\u5186")) {
		     if (intlMode)
		         return "$" + formatThousands(amount / 100L);
		
		     if (!Language.isJapanese())
		         return "\u00a5" + formatThousands(amount);
		
		 } else if ("\u5186".equals("\\")) {
		     if (intlMode)
		         return "$" + formatThousands(amount / 100L);
		
		     if (!Language.isJapanese())
		         return "\u00a5" + formatThousands(amount);
		
		     return "\\" + formatThousands(amount);
		 }
		
		 if (intlMode)
		     return formatThousands(amount / 100L) + "\u5186";
		
		 return formatThousands(amount) + "\u5186";
	}
	
	public static String translateWith(String template, String arg) {
		 return StringUtil.replaceTagsWithLanguage(Language.translate(template), arg);
	}
	
	public static TextFormat getTextFormat(String text) {
		 return TextFormat.parse(text);
	}
	
	public static void drawBackground(Graphics g, int type, int dim) {
		 Lib.drawStatusBar(g, AppData.getInstance().resources, type, dim);
	}
	
	public static int addMargin(int x) {
		 return x + 4;
	}
	
	@Override
	public final void onInit() {
	  // Returns at once until load has set formManager. After that, the current event is suspended
	  // while the form at index 0 is in mode 2.
	  if (formManager == null)
	      return;
	
	  if (formManager.formAt(0).getMode() == 2)
	      if (appData.currentEvent != null) {
	          appData.currentEvent.suspended = true;
	      }
	}
	
	/**
	 * True only when this is the manager's current form and the application is active.
	 */
	public final boolean isActive() {
		 return this == FormManager.getInstance().getCurrentForm() && app.isActive();
	}
	public int getSelectedIndex() {
		 return selectedIndex;
	}
	
	/**
	 * Matches on the upper 16 bits: 0x000A0000 and 0x000B0000 read system ints 14 and 13,
	 * 0x00080000 and 0x00090000 read system ints 3 and 4, and 0x00060000 and 0x00070000 read save
	 * ints 3 and 4. Any other id returns 0.
	 */
	@Override
	public int getValue(int mask, int index) {
		 int value = 0;
		
		 switch (mask = mask & 0xFFFF0000) {
	     case 655360:
	         value = appData.systemData.ints[14];
	         break;
			
	     case 393216:
	         value = appData.saveData.ints[3];
	         break;
			
	     case 458752:
	         value = appData.saveData.ints[4];
	         break;
			
	     case 720896:
	         value = appData.systemData.ints[13];
	         break;
		
	     case 524288:
	         value = appData.systemData.ints[3];
	         break;
		
	     case 589824:
	         value = appData.systemData.ints[4];
	         break;
		
		 }
		
		 return value;
	}
	
	@Override
	public void draw(Graphics g) {
		 // Wraps to 0 instead of overflowing: after 2147483646 the next value is 0.
		 paintCount = (paintCount + 1) % 2147483647;
	}
	
	@Override
	public boolean load()throws IOException
	{
		app = IApplication.getInstance();
		appData = AppData.getInstance();
		canvas = Canvas.getInstance();
		formManager = FormManager.getInstance();
		gameView = SurfaceManager.gameView;
		gamePad = SurfaceManager.gamePad;
		selectedIndex = -1;
		// Advances the canvas input frame and removes touch effects on the game view when this
		// form loads.
		canvas.advanceInputFrame();
		TouchEffectManager.getInstance().removeEffectsFor(gameView);
		return true;
	}

	protected final boolean openSubForm(String title, String hint)
	{
		 // Replaces this form with a choice sub-form and keeps it in subForm.
		 subForm = SubForm.createChoice(title, hint, 0);
		 return replaceWith(subForm);
	}
	
	public boolean onTouch(TouchEvent ev) {
		return true;
	}
	
	protected final int[] drawPanelSimple(Graphics g, int width, int height, String text, int padX, int padY, int padBottom, int arrows) {
	  // Passes -1 as the title offset so the arrows sit at the edges, and -1 as the page count so
	  // there is no page label and no forced arrows.
	  return drawPanel(g, width, height, text, padX, padY, padBottom, -1, arrows, 0, -1);
	}
	
	protected final int[] drawCaption(Graphics g, int height, String text) {
	  // A 220-wide panel with 6-pixel padding and 21 at the bottom, arrows 80 out from the centre
	  // and the inner area filled.
	  return drawPanel(g, 220, height, text, 6, 6, 6 + 15, 80, 4, 0, -1);
	}
	
	protected final int[] drawMessage(Graphics g, String text, int pageIndex, int pageCount) {
	  // A 224-square panel with its inner area filled; the page number is shown one-based.
	  return drawPanel(g, 224, 224, text, 11, 2, 2 + 15 + 4, -1, 4, pageIndex, pageCount);
	}
	
	/**
	 * With null geometry this only returns frameRect. Otherwise geometry[0] picks the button id
	 * (4, 3, 11, 26 or 28) placed over frameRect, geometry[1] is passed as its value, and
	 * geometry[2] picks its touch option; any other id adds nothing.
	 */
	public final int[] drawWindow(Graphics g, int[] geometry) {
		 frameRect[0] = 36;
		 frameRect[1] = 240;
		 frameRect[2] = 168;
		 frameRect[3] = 22;
		 if (geometry == null) {
		     return frameRect;
		 }
		
		 if (geometry[0] == 4) {
		     GameView.addGraphicButtonWithOption(g, 4, 36, 240, 168, 22, 0, TouchOption.obtainOfKind(256).setRect(20, 20, 10, 10));
		 }
		 else if (geometry[0] == 3) {
		     if (geometry[2] == 0)
		         GameView.addGraphicButtonWithOption(g, 3, 36, 240, 168, 22, geometry[1], TouchOption.obtainOfKind(256).setRect(20, 20, 10, 10));
		     else
		         GameView.addGraphicButtonWithOption(g, 3, 36, 240, 168, 22, geometry[1], TouchOption.obtain().setRect(20, 20, 10, 10));
		 }
		 else if (geometry[0] == 11) {
		     int arg0 = geometry[1];
		     TouchOption opt;
		     // limits[2] stays 0 until getCodePointRange sets it to 1, so button 11 gets kind 16
		     // only before that call.
		     if (limits[2] == 0)
		         opt = TouchOption.obtainOfKind(16);
		     else
		         opt = null;
		
		     GameView.addGraphicButtonWithOption(g, 11, 36, 240, 168, 22, arg0, opt);
		 }
		 else if (geometry[0] == 26) {
		     GameView.addGraphicButton(g, 26, 36, 240, 168, 22, geometry[1]);
		 }
		 else if (geometry[0] == 28) {
		     if (hasOverlay || parentForm != null && parentForm.hasOverlay)
		         return frameRect;
		
		     int kind = (geometry[2] == 0) ? 17 : 1;
		
		     GameView.addGraphicButtonWithOption(g, 28, 36, 240, 168, 22, geometry[1], TouchOption.obtain().setKind(kind));
		 }
		
		 return frameRect;
	}
	
	@Override
	public void applySetting(int id, int option) {
		SoundPlayer sp = SoundPlayer.getInstance();
		// Writes the setting chosen by the upper 16 bits, into the same slots getValue reads, and
		// applies its effect.
		switch (id & 0xFFFF0000) {
		case 655360:
			appData.systemData.ints[14] = option;
			this.formManager.redraw();
		 break;
		
		case 0x00060000:
			appData.saveData.ints[3] = option;
			// Input is enabled only when the option is 0; then static game state is reset and the
			// screen redrawn.
			canvas.setInputEnabled(option == 0);
			GameForm.resetStaticState();
			this.formManager.redraw();
		 break;
		
		case 0x00070000:
			appData.saveData.ints[4] = option;
		 break;
		
		case 524288:
			// An unchanged level is ignored. Otherwise volume is level times 51, so level 5 gives
			// 255 and level 0 mutes channel 0.
			if (appData.systemData.ints[3] == option)
				break;
			appData.systemData.ints[3] = option;
			sp.setVolume(0, appData.systemData.ints[3] * 51);
			sp.setMute(0, appData.systemData.ints[3] == 0);
			sp.refresh();
		 break;
		
		case 589824:
			// Same as above for channel 1, after which a sound effect plays at the new level.
			if (appData.systemData.ints[4] == option)
				break;
			appData.systemData.ints[4] = option;
			sp.setVolume(1, appData.systemData.ints[4] * 51);
			sp.setMute(1, appData.systemData.ints[4] == 0);
			sp.refresh();
			appData.playSound(AppData.seIds[25]);
		 break;
		
		case 720896:
			// Ignored while Config.soundOn is set. Option -1 releases the orientation and any
			// other value restores the default; then state is reset, the screen redrawn and the
			// surface rotated if present.
			if (Config.soundOn)
				break;
			appData.systemData.ints[13] = option;
			if (option == -1)
				app.setOrientation(-1);
			else
				app.setOrientation(app.getDefaultOrientation());
			GameForm.resetStaticState();
			this.formManager.redraw();
			if (canvas.getSurfaceManager() != null)
				canvas.getSurfaceManager().rotate(true);
		 break;
		
		case 65536:
			// Taps the button whose bit is 1 << option, so option 2 taps bit value 4.
			canvas.tapButtons(1 << option);
		 break;
		}
	}

	@Override
	public boolean process() throws IOException, InterruptedException {
		 // Wraps to 0 before overflowing, like paintCount.
		 updateCount = (updateCount + 1) % 2147483647;
		 return true;
	}
	
	@Override
	public boolean update() 
	{
		// While the form at index 0 is in mode 2 and an event is pending, this form is replaced by
		// a default sub-form.
		if (formManager != null && formManager.formAt(0).getMode() == 2) {
			if (appData.currentEvent != null)
				replaceWith(SubForm.createDefault(false));
		}
		return true;
	}

	@Override
	public boolean handleInput() {
		// Clears touch effects on the game view after each input pass.
		TouchEffectManager.getInstance().removeEffectsFor(gameView);
		 return true;
	}
	
	public boolean enterIndex(int index) {
		// Stores the choice for getSelectedIndex before closing the form.
		selectedIndex = index;
		return close();
		
	}
}
