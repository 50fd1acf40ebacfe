/*
 * A singleton SurfaceView that serves as the game's drawing surface and its source of key, touch
 * and trackball input. Drawing uses one shared Graphics: obtainGraphics and getGraphics lock the
 * holder's canvas once surfaceCreated marks it ready, and releaseGraphics posts it. Key events set
 * bits in buttonsPressed through mapKeyCode; once per frame advanceInputFrame merges them with
 * pendingPress into buttonsState, marks the newly pressed bits and records the frame in a 60-slot
 * ring read by wasButtonHeld. Touch and trackball events go to the surfaceManager's surfaces from
 * last to first, and dialogs and redraws are posted to the application's uiHandler.
 */
package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.Vector;

import ralrarex.android.form.FormManager;
import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.SurfaceManagerBase;
import ralrarex.common.cfg.Config;

public class Canvas extends SurfaceView implements SurfaceHolder.Callback 

{
	/**
	 * Created lazily by getInstance on first use and reused after that.
	 */
	protected static                   Canvas                      instance           = null;

	/**
	 * Scratch objects shared by getUsableHeight, getStatusBarHeight and getScreenMode; each call
	 * overwrites them.
	 */
	static                             Rect                        tmpFrame           = new Rect();
	static                             DisplayMetrics              metrics            = new DisplayMetrics();
	
	/**
	 * Zero-size lock area that refresh uses to post a frame without drawing.
	 */
	static									Rect 								  emptyRect          = new Rect (0, 0, 0, 0);

	
	protected                          RelativeLayout              rootLayout;	
	protected                          LinearLayout                popupContainer;
	protected                          LinearLayout                dialogContainer;
	protected                          PopupWindow                 popupWindow;


	protected                          Graphics                    graphics           = null;
	/**
	 * One Graphics object reused for every lock; obtainGraphics re-inits it with each new canvas.
	 */
	private    static                  Graphics                    sharedGraphics;
	
	/**
	 * Holds -1 until measured; getStatusBarHeight caches the first non-empty result here.
	 */
	protected                    int                         statusBarHeight    = -1;
	/**
	 * Holds -1 before the first getScreenMode call, then 0 or 2.
	 */
	protected                    int                         screenModeCache    = -1;

	/**
	 * Labels staged by setSoftKeys; updateSoftKeys copies them into softKeyShown, which the
	 * getters return.
	 */
	protected                    String []                   softKeyLabels      = new String [] {"", ""};
	protected                    String []                   softKeyShown       = new String [] {"", ""};
	
	/**
	 * Ring of per-frame button bits; historyIndex is the slot the next frame writes, so the latest
	 * frame sits at historyIndex - 1.
	 */
	protected                    int []                      buttonHistory      = new int [60];
	
	/**
	 * Bit n blocks the key events that mapKeyCode maps to n.
	 */
	protected                    int                         disabledButtons;
	/**
	 * Bits that must appear in the next frame even if the key is released first; advanceInputFrame
	 * clears it.
	 */
	protected                    int                         pendingPress;
	protected                    int                         buttonsPressed;
	protected                    int                         buttonsState;
	/**
	 * Holds the bits that turned on in the latest frame; consumeButton reads and clears them.
	 */
	protected                    int                         buttonsReleased;
	
	protected                    int                         mode;
	
	/**
	 * Frame counts restored by resetHoldWindow and resetRepeatWindow; wasButtonHeld needs
	 * holdWindow to be at most 59, so that its ring index stays non-negative when historyIndex is
	 * 0.
	 */
	protected                    int                         holdWindow         = 10;
	protected                    int                         repeatWindow       = 4;
	protected                    int                         historyIndex;
	/**
	 * Set on each touch to the current time in milliseconds modulo 40, so it ranges from 0 to 39.
	 */
	protected                    int                         touchSeed;
	
	protected                    Font                        font;
	
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; it gates canvas locking and touch
	 * dispatch.
	 */
	protected                    boolean                     surfaceReady;
	protected                    boolean                     fullRedraw;
	protected                    boolean                     inputEnabled       = true;	
	protected                    boolean							   redrawPending;
	
	protected                    SurfaceManagerBase          surfaceManager;
	
	/**
	 * True while an initAfterLayout callback is scheduled, which blocks scheduling another one.
	 */
	boolean 								  layoutPending		    = false;
	
	EditText 							  inputField;
	/**
	 * Volatile because the dialog listeners write these on the dialog's thread while
	 * showInputDialog polls them on the calling thread.
	 */
	volatile boolean  				     inputPending;
	volatile String 						  inputResult;
	

	private                                                             Canvas                 ()
	{
		super (IApplication.getInstance().getApplicationContext());
		
		SurfaceHolder holder = getHolder ();
		
		// Keeps the screen on and takes focus, so that key events reach onKeyDown and onKeyUp.
		setKeepScreenOn      (true);
		
		holder.addCallback (this);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		requestFocus();
		
		font               = new Font();
	}
	
	public static  Canvas getInstance ()
	{
		if (instance == null)
		{
			instance = new Canvas ();
		}
		
		return instance;
	}
	
	public static boolean openUri(String uri)
	{
		try
		{
			IApplication application = IApplication.getInstance();
			SaveRecorder ph = SaveRecorder.getInstance();
			
			// A save with code 4 is requested before the view intent leaves the app; any failure,
			// such as no activity for the URI, makes the method return false.
			if (ph != null)
				ph.requestSave(4);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			
			if (uri.startsWith("market://"))
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			application.startActivity(intent);
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}


	/**
	 * Maps Android key codes to bit positions 0 to 23; -1 means the key is ignored. Several keys
	 * share a code, e.g. Z, space, enter and DPAD center all give 20.
	 */
	private static int mapKeyCode                                                                                (int apiButtonID)
	{
		switch (apiButtonID)
		{
			case KeyEvent.KEYCODE_SOFT_LEFT:
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_SHIFT_LEFT:	return 21;
			case KeyEvent.KEYCODE_SOFT_RIGHT:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:	return 22;
			case KeyEvent.KEYCODE_0:			return 0;
			case KeyEvent.KEYCODE_1:			return 1;
			case KeyEvent.KEYCODE_2:			return 2;
			case KeyEvent.KEYCODE_3:			return 3;
			case KeyEvent.KEYCODE_4:			return 4;
			case KeyEvent.KEYCODE_5:			return 5;
			case KeyEvent.KEYCODE_6:			return 6;
			case KeyEvent.KEYCODE_7:			return 7;
			case KeyEvent.KEYCODE_8:			return 8;
			case KeyEvent.KEYCODE_9:			return 9;
			case KeyEvent.KEYCODE_STAR:			return 10;
			case KeyEvent.KEYCODE_POUND:		return 11;
			case KeyEvent.KEYCODE_DPAD_UP:		return 17;
			case KeyEvent.KEYCODE_DPAD_DOWN:	return 19;
			case KeyEvent.KEYCODE_DPAD_LEFT:	return 16;
			case KeyEvent.KEYCODE_DPAD_RIGHT:	return 18;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_Z:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_ENTER:		return 20;
			// the performance overlay's mode (PrintForm)
			case KeyEvent.KEYCODE_P:			return 23;
		}
		
		// unmapped keys
		return -1;
	}
	

	public static void pauseHook                            ()
	{
	}
	
	
	public static void resumeHook                           ()
	{		
	}

	
	public static int  getPlatformFlags                        ()
	{
		return IApplication.getInstance ().getScreenWidth();
	}
	

	/**
	 * With g null, it returns null if a Graphics is already locked, the surface is not ready or
	 * lockCanvas fails; otherwise it locks the canvas and inits sharedGraphics. A non-null g is
	 * only reset and given this view's font.
	 */
	public final Graphics obtainGraphics                             (Graphics g)
	{	
		if (g == null)
		{
			if (graphics != null)
			{
				return null;
			}
			if (graphics == null)
			{
				if (!surfaceReady)
					return null;
					
				SurfaceHolder holder = getHolder ();
				
				if (holder == null)
				{
					return null;
				}
				
				android.graphics.Canvas canvas = holder.lockCanvas ();
				
				if (canvas == null)
					return null;
				
				if (sharedGraphics == null)
					sharedGraphics = new Graphics (canvas);
				
				graphics = sharedGraphics;
				
				graphics.init (canvas, null);
			}
			
			g = graphics;
		}
		
		g.reset ();	
		g.setFont (font);

		return g;
	}
	
	public final void     setSoftKeys                            (String leftLabel, String rightLabel)
	{
		softKeyLabels [0]  = leftLabel;
		softKeyLabels [1]  = rightLabel;
	}

	public final void     setSurfaceManager                      (SurfaceManagerBase surfaceManager)
	{
		this.surfaceManager = surfaceManager;
	}
	
	public final void     attachToApplication                    (IApplication application)
	{
		// Only the first call builds the layout; the view fills a RelativeLayout, which becomes
		// the content view.
		if (rootLayout != null)
			return;

		rootLayout       = new RelativeLayout (application);
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		rootLayout.addView (this, rl);

		popupWindow      = new PopupWindow   (application);
		popupContainer   = new LinearLayout  (application);
		dialogContainer  = new LinearLayout  (application);

		initAfterLayout ();

		application.setContentView (rootLayout);
	}

	public final void     requestRedraw                          (boolean fullRedraw)
	{
		// Nothing is requested while getScreenMode reports 2. fullRedraw is kept for
		// getUsableHeight, and surfaceChanged clears redrawPending.
		if (Canvas.getInstance().getScreenMode() == 2)
			return;
		
		redrawPending = true;
		this.fullRedraw = fullRedraw;
		
		// The invalidate is posted to uiHandler rather than called here, so the layout is touched
		// on that handler's thread.
		Handler handler = IApplication.getInstance().uiHandler;
		
		if (fullRedraw)
		{
			handler.post (new Runnable () 
			{
				@Override
				public void run()
				{
					if (rootLayout != null)
					{
						rootLayout.invalidate ();
					}
				}
			});
		}
		else
		{
			handler.post (new Runnable () 
			{
				@Override
				public void run()
				{
					if (rootLayout != null)
					{
						rootLayout.invalidate ();
					}
				}
			}
			);
		}
	}

	public final boolean  isButtonPressed                        (int code)
	{
		// code is a bit mask, e.g. 1 << 20 as set by onKeyDown for the keys that map to 20.
		return ((buttonsState & code) != 0);
	}
	
	/**
	 * Blocks until the dialog's OK or cancel and returns the typed text or null; called on the
	 * uiHandler's own thread it would never return, because the posted dialog could not run.
	 */
	public final String   showInputDialog                    (String defaultText)
	{
		IApplication application = IApplication.getInstance ();

		inputResult  = defaultText;		
		inputPending = true;
		
		application.uiHandler.post (new Runnable () 
		{
			@Override
			public void run()
			{
				AlertDialog.Builder alert = new AlertDialog.Builder (IApplication.getInstance ());

				alert.setTitle ("?");

				inputField = new EditText (IApplication.getInstance ());
				
				alert.setView (inputField);

				alert.setPositiveButton ("ok", new DialogInterface.OnClickListener() 
				{
					public void onClick (DialogInterface dialog, int whichButton)
					{
						inputResult  = inputField.getText().toString();						
						inputPending = false;
					}
				});

				alert.setOnCancelListener (new DialogInterface.OnCancelListener()
				{
					public void onCancel (DialogInterface dialog)
					{
						inputResult   = null;
						inputPending = false;
					}
				});
				
				alert.show ();
			}
		}
		);
		
		while (inputPending)
			IApplication.waitObject (0);	
		
		inputField = null;
		
		return inputResult;
	}
	
	public final Graphics getGraphics                              ()
	{
		// Returns the current Graphics, freshly reset, when a canvas is locked; otherwise it tries
		// to lock a new one and may return null.
		return obtainGraphics (graphics);
	}

	public final void     releaseGraphics                          (Graphics g)
	{
		// Only the Graphics currently locked is posted and any other is ignored; after that, the
		// next obtainGraphics locks again.
		if (g != graphics)
			return;
		
		if (graphics != null)
		{
			getHolder ().unlockCanvasAndPost ((android.graphics.Canvas) graphics.getCanvas ());
			
			graphics.detachCanvas ();
			graphics = null;
		}
	}
	
	public final void     setInputEnabled                           (boolean enabled)
	{
		inputEnabled = enabled;
	}
	
	public final boolean  consumeButton                               (int code)
	{
		// Returns true once per press edge: the bit stays set until it is consumed here or
		// overwritten by the next advanceInputFrame.
		int oldFlags = buttonsReleased;
		
		buttonsReleased &= ~code;
		
		return ((oldFlags & code) != 0);
	}
	
	public final void     refresh                                       ()
	{	
		// Posts a locked canvas, or pushes an empty frame when none is locked.
		if (graphics != null)
		{
			releaseCurrentGraphics ();
		}
		else
		{
			SurfaceHolder holder = getHolder ();
		
			if (holder != null)
			{
				android.graphics.Canvas canvas = holder.lockCanvas (emptyRect);
			
				if (canvas != null)
				{
					holder.unlockCanvasAndPost (canvas);
				}
			}
		}
	}
	
	/**
	 * Needs the code in the latest frame; when the frame before that also has it, the loop checks
	 * the holdWindow - 1 frames before those two (nine with the default 10) and fails on any frame
	 * that lacks the code or holds another bit.
	 */
	public final boolean  wasButtonHeld                             (int code)
	{
		// including current window frame 
		int heldTime = holdWindow;
		
		// do we even have the key pressed?
		if ((buttonHistory [(historyIndex - 1 + buttonHistory.length) % buttonHistory.length] & code) != 0)
		{
			// a held key has to be pressed at least twice
			if ((buttonHistory [(historyIndex - 2 + buttonHistory.length) % buttonHistory.length] & code) != 0)
			{
				// check history for at least holdWindow frames into the past
				for (int i = 1; i < heldTime; i++)
				{
					int flags = buttonHistory [(historyIndex - 2 - i + buttonHistory.length) % buttonHistory.length];
					
					// have we missed the key as one of those frames?
					if ((flags - (flags & code)) != 0 || (flags & code) == 0)
						return false;
				}
			}
			
			// this key was held down for a certain time
			return true;
		}
		
		return false;
	}

	public final void     releaseCurrentGraphics                          ()
	{
		releaseGraphics (graphics);
	}
	
	public final void     pressButtons                          (int code)
	{
			// 0xffffffff, which is -1 with every bit set, is ignored.
			if (code == 0xffffffff)
				return;
		
			// pendingPress guarantees at least one frame of press; buttonsPressed keeps the press
			// until releaseButtons.
			pendingPress |= code;
			buttonsPressed |= code;
		
			if (surfaceManager != null)
				surfaceManager.pauseAll ();
	}
	
	public final String   getLeftSoftKey                                    ()
	{
		return softKeyShown [0];
	}
	
	public final void     releaseButtons                          (int code)
	{
		if (code == 0xffffffff)
			return;
	
		buttonsPressed &= ~code;
		
		if (surfaceManager != null)
			surfaceManager.flushAll ();
	}
	
	public final String   getRightSoftKey                                    ()
	{
		return softKeyShown [1];
	}
	
	public final void     tapButtons                            (int code)
	{
		if (code == 0xffffffff)
			return;
		
		// Only pendingPress is set, so the bit shows for a single frame unless a key also holds
		// it.
		pendingPress |= code;
		
		if (surfaceManager != null)
		{
			surfaceManager.pauseAll  ();
			surfaceManager.flushAll ();
		}
	}
	
	public final void     updateSoftKeys                          ()
	{
		if (!softKeyShown [0].equals (softKeyLabels [0]))
		{
			softKeyShown [0] = softKeyLabels [0];
		}
		if (!softKeyShown [1].equals (softKeyLabels [1]))
		{
			softKeyShown [1] = softKeyLabels [1];
		}
	}

	public final void setMode                               (int mode)
	{
		this.mode = mode;		
	}

	public final void resetHoldWindow                            ()
	{
		holdWindow = 10;
	}
	
	public final void resetRepeatWindow                          ()
	{
		repeatWindow = 4;	
	}
	
	public final void     advanceInputFrame                             ()
	{
		// Example: buttonsState 0b100, buttonsPressed 0b100 and pendingPress 0b010 give newFlags
		// 0b110 and buttonsReleased (0b100 ^ 0b110) & 0b110 = 0b010, the newly pressed bit.
		int newFlags = buttonsPressed | pendingPress;
		
		pendingPress   = 0;
		buttonsReleased = (buttonsState ^ newFlags) & newFlags;
		buttonsState    = newFlags;
		
		// Bits 1 << 21 and 1 << 22, which mapKeyCode gives to the soft keys and their alternates,
		// are dropped after each frame, so a held soft key counts for one frame per key-down.
		buttonsPressed &= ~(1 << 21);
		buttonsPressed &= ~(1 << 22);		
		
		// Stored after the update, so wasButtonHeld finds this frame at historyIndex - 1.
		buttonHistory [historyIndex] = newFlags;		
		historyIndex                 = (historyIndex + 1) % buttonHistory.length;
	}
	
	public final int getButtonState                             ()
	{
		// Returns the raw held bits from key events, not the per-frame buttonsState.
		return buttonsPressed;
	}
	
	public final void     clearInputState                               ()
	{
		// Leaves disabledButtons and mode unchanged.
		for (int i = 0; i < buttonHistory.length; i++)
			buttonHistory [i] = 0;
		
		historyIndex  = 0;		
		buttonsReleased = 0;
		buttonsState    = 0;
		pendingPress   = 0;
		buttonsPressed  = 0;	
	}
	
	public final boolean  isFullRedraw                                  ()
	{
		return fullRedraw;
	}
	
	/**
	 * Only the first down event of a key changes game state; repeats and bits set in
	 * disabledButtons are skipped. Returning true consumes every key, volume keys included, but
	 * the back key, which goes on to the activity (IApplication.onBackPressed).
	 */
	@Override
	public boolean onKeyDown (int apiButtonID, KeyEvent msg)
	{
		if (apiButtonID == KeyEvent.KEYCODE_BACK)
			return false;
	    // Volume keys only refresh the sound player here; the volume itself moves one step in
	    // onKeyUp.
	    if (apiButtonID == KeyEvent.KEYCODE_VOLUME_DOWN || apiButtonID == KeyEvent.KEYCODE_VOLUME_UP)
	    {
	    	SoundPlayer.getInstance().refresh();
	    }

		if (surfaceManager != null)
			surfaceManager.resumeAll ();		
				

		if (msg.getRepeatCount () == 0)
		{
			int gameCode = mapKeyCode (apiButtonID);
					
			if (gameCode != -1 && (disabledButtons & (1 << gameCode)) == 0)
			{
				// direct press
				buttonsPressed |= (1 << gameCode);

				if (surfaceManager != null)
					surfaceManager.pauseAll ();		
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onKeyUp (int apiButtonID, KeyEvent msg)
	{
		if (apiButtonID == KeyEvent.KEYCODE_BACK)
			return false;
	    // The volume moves one step per release, clamped to 0..max, so 15 of 15 stays 15 on volume
	    // up; FLAG_SHOW_UI shows the system volume bar.
	    if (apiButtonID == KeyEvent.KEYCODE_VOLUME_DOWN || apiButtonID == KeyEvent.KEYCODE_VOLUME_UP)
	    {
	        AudioManager audioManager = (AudioManager) IApplication.getInstance().getSystemService (Context.AUDIO_SERVICE);
	        int          max          = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
	        int          volume       = audioManager.getStreamVolume    (AudioManager.STREAM_MUSIC);
	        
	        if      (apiButtonID == KeyEvent.KEYCODE_VOLUME_DOWN) {if (volume > 0)   volume--;}
	        else if (apiButtonID == KeyEvent.KEYCODE_VOLUME_UP)   {if (volume < max) volume++;}
	        
	        audioManager.setStreamVolume (AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
			
	    	SoundPlayer.getInstance().refresh();
	    }

		if (surfaceManager != null)
			surfaceManager.stopAll ();
		
				
		if (msg.getRepeatCount () == 0)
		{
			int gameCode = mapKeyCode (apiButtonID);
		
			// skip all unknown buttons
			if (gameCode != -1 && (disabledButtons & (1 << gameCode)) == 0)
			{
				// direct release
				buttonsPressed &= ~(1 << gameCode);
			
				if (surfaceManager != null)
					surfaceManager.flushAll ();		
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent e)
	{
		if (surfaceReady)
		{
			touchSeed = (int) (System.currentTimeMillis () % 40);
			
			if (surfaceManager != null)
			{
				// Surfaces are visited from last to first, and each gets the same event; returning
				// true keeps the view receiving the rest of the gesture.
				Vector<SurfaceBase> surfaces = surfaceManager.getSurfaces ();
				
				for (int i = surfaces.size () - 1 ; i >= 0 ; i --)
					surfaces.elementAt (i).dispatchMotionEvent (e);
			}
		}

		return true;
	}
	
	@Override
	public boolean onTrackballEvent (MotionEvent event)
	{
		if (surfaceReady)
		{			
			if (surfaceManager != null)
			{
				Vector<SurfaceBase> surfaces = surfaceManager.getSurfaces ();
				
				// Any trackball event only resets every surface.
				for (int i = surfaces.size () - 1 ; i >= 0 ; i --)
					surfaces.elementAt (i).onReset ();
			}
		}

		return true;
	}

	public final SurfaceManagerBase getSurfaceManager ()
	{
		return surfaceManager;
	}


	public final int     getUsableHeight                               ()
	{
		IApplication application = IApplication.getInstance ();

		int nUsableHeight;
		// A full redraw uses the whole screen height; otherwise the status bar height is
		// subtracted.
		if (fullRedraw)
		{
			nUsableHeight = application.getScreenHeight ();
		}
		else
		{
			nUsableHeight = application.getScreenHeight () - getStatusBarHeight ();
		}
		
		//Amazon Kindle Fire correction
		if (Build.PRODUCT.contains("Kindle Fire") || (Build.BRAND.contains("Amazon") && Build.MODEL.startsWith("KF")))
		{
			application.getWindow ().getDecorView ().getWindowVisibleDisplayFrame (tmpFrame);
			
			WindowManager wm = (WindowManager) application.getSystemService (Context.WINDOW_SERVICE);

			wm.getDefaultDisplay ().getMetrics (metrics);
			
			// Subtracts the gap below the visible frame, so a 1024-pixel display with frame bottom
			// 984 loses 40 pixels.
			nUsableHeight -= metrics.heightPixels - tmpFrame.bottom;
		}
		
		return  nUsableHeight;
	}
	
	public final int  getStatusBarHeight                            ()
	{
		if (isStatusBarCached ())
		{
			return statusBarHeight;	
		}

		IApplication application = IApplication.getInstance ();
			
		int appHeight = application.getStatusBarHeight ();
			
		// A positive height reported by the application wins and is cached.
		if (appHeight > 0)
		{
			statusBarHeight = appHeight;
			return appHeight;
		}
		
		application.getWindow ().getDecorView ().getWindowVisibleDisplayFrame (tmpFrame);
			
		WindowManager wm = (WindowManager) application.getSystemService (Context.WINDOW_SERVICE);
		wm.getDefaultDisplay ().getMetrics (metrics);

		int statusHeight;
		// An empty frame returns 0 without caching, so the next call measures again. Otherwise a
		// non-zero top is taken as the bar height, or else the gap below the frame is used:
		// display 1280 with frame bottom 1200 gives 80.
		if (tmpFrame.top >= tmpFrame.bottom)
		{
			return 0;
		}
		else if (tmpFrame.top != 0)
		{
			statusHeight = tmpFrame.top;
		}
		else
		{
			statusHeight = (metrics.heightPixels - tmpFrame.bottom);
		}
		
		statusBarHeight = statusHeight;			

		return  statusHeight;
	}
	
	@Override
	public void  surfaceChanged (SurfaceHolder holder, int format, int width, int height)
	{
		// Clears the flag set by requestRedraw and, when a form manager exists, marks it for
		// redraw after any size or format change.
		if (redrawPending)
		{
			redrawPending = false;
		}
		
		FormManager formManager = IApplication.getInstance().getFormManager();

		if (formManager != null)
		{
			formManager.markNeedsRedraw();
		}
	}
	
	@Override
	public void  surfaceCreated (SurfaceHolder holder)
	{
		surfaceReady = true;
	}
	
	@Override
	public void  surfaceDestroyed (SurfaceHolder holder)
	{
		surfaceReady = false;
	}

	public final boolean isStatusBarCached                          ()
	{
		return (statusBarHeight != -1);
	}
	
	public final boolean     isInputEnabled                                () 
	{ 
		return inputEnabled;
	}

	public final int getScreenMode ()
	{
		IApplication application = IApplication.getInstance ();
		
		// Mode 2 when the application reports a status bar or the visible frame ends above the
		// display bottom, else 0; the cache is always set here, so the final check returns it.
		if (application.getStatusBarHeight () > 0)
		{
			screenModeCache = 2;	
			return 2;
		}
		
		application.getWindow ().getDecorView ().getWindowVisibleDisplayFrame (tmpFrame);

		WindowManager wm = (WindowManager) application.getSystemService (Context.WINDOW_SERVICE);

		wm.getDefaultDisplay ().getMetrics (metrics);
		
		if (tmpFrame.top > 0)
		{
		}
		
		screenModeCache = (tmpFrame.bottom < metrics.heightPixels) ? 2 : 0;
		
		return (screenModeCache != -1) ? screenModeCache : 0;
	}

	public final boolean  isScreenModeCached                                   ()
	{
		return (screenModeCache != -1);
	}

	public final boolean initAfterLayout ()
	{
		if (layoutPending)
		{
			// the task has already been running		
			return false;
		}
		
		IApplication application = IApplication.getInstance ();
		
		// With sound on, scheduling needs a ready, unfinished application, and the guard lifts
		// 2000 ms later; otherwise the method returns false without scheduling.
		if (Config.soundOn)
		{
			if (application.isReady() && !application.isFinishing ())
			{
				layoutPending = true;
				
				application.uiHandler.postDelayed (new Runnable ()
				{
					@Override
					public void run ()
					{
						layoutPending = false;
					}
				}, 2000);

				return true;
			}
			
			return false;
		}
		
		// With sound off, the guard lifts on the uiHandler's next turn.
		if (!Config.soundOn)
		{
			layoutPending = true;

			application.uiHandler.post (new Runnable ()
			{
				public void run ()
				{
					layoutPending = false;
				}
			}
			);
			
			return true;
		}
		
		return false;
	}
}
