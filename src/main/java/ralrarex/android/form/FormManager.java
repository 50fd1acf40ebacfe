/*
 * Keeps an ordered stack of forms, bottom to top, and advances them one step per mainLoop call:
 * the step removes one closed form, or loads one new form, or activates and updates the top form,
 * and once the top form's update has finished it renders a frame through the canvas's surface
 * manager. Each form moves through integer states: 0 new and unloaded, 1 ready, 2 being updated, 3
 * update done, 4 closed. Calls from another thread to insertForm, setRootForm or closeForm first
 * pause the loop through the pauseLoop and holdForPause flag handshake. run draws nextForm until
 * mainLoop takes it.
 */
package ralrarex.android.form;

import android.app.KeyguardManager;
import android.content.Context;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.SurfaceManagerBase;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.SaveRecorder;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.FastVector;

public class FormManager implements Runnable {
	/**
	 * Index 0 is the bottom form and the last element is the top form, which alone is activated,
	 * updated and supplies the soft keys.
	 */
	protected FastVector forms = new FastVector();
	protected boolean initPending = false;
	protected FormBase overlayForm = null;
	protected FormBase nextForm;
	protected Thread loopThread;
	protected boolean needsRedraw;
	protected boolean fullRedraw = true;
	/**
	 * Count of back-to-back slowdown recoveries in mainLoop's draw timing; any frame under 100 ms
	 * resets it.
	 */
	protected int slowStreak = 0;
	protected boolean transitioning = false;
	protected int slowFrameCount = 0;
	protected long lastFrameTime = 0L;
	/**
	 * Milliseconds the last System.gc call took; cleanupFrame scales the next collection interval
	 * by it.
	 */
	protected long gcDuration = 0L;
	protected long lastGcTime = 0L;
	protected boolean canvasDirty = true;
	protected boolean wasVisible = true;
	protected boolean keyguardLocked = false;
	protected boolean exitRequested;
	protected boolean paused;
	/**
	 * pauseRequested is set by a thread waiting in pauseLoop, and pauseAcknowledged by the loop
	 * thread in holdForPause; both are volatile because two threads poll them.
	 */
	protected volatile boolean pauseRequested;
	protected volatile boolean pauseAcknowledged;
	/**
	 * The thread that last ran mainLoop; form-list edits from any other thread must pause it
	 * first.
	 */
	protected Thread ownerThread;
	protected boolean transitionPending;
	protected boolean exiting;
	/**
	 * Set around every form callback so getCurrentForm returns the form whose code is running.
	 */
	protected FormBase drawingForm;

	protected FormManager()
	{
	}

	// state 4 marks a closed form
	public static boolean isNotClosed(FormBase f)
	{
		return f.state != 4;
	}

	/**
	 * The argument is ignored: each call makes the next drawForms pass draw every form rather than
	 * only the top one.
	 */
	public void requestRedraw(boolean single)
	{
		this.fullRedraw = true;
	}

	public final boolean openForm(FormBase after, FormBase newForm)
	{
		return insertForm(after, newForm, false);
	}

	/**
	 * Moves newForm if it is already in the stack, keeping its state, or adds it as state 0 so
	 * mainLoop loads it. It goes just above after, or just below it when atBottom is set, but only
	 * if after is loaded and not closed; otherwise it goes on top, or at index 0 when atBottom.
	 * Example: [A,B] with A in state 2, insertForm(A, C, false) gives [A,C,B].
	 */
	public boolean insertForm(FormBase after, FormBase newForm, boolean atBottom)
	{
		if (exiting) {
			return true;
		}

		// False before mainLoop has ever run and on the loop thread itself, so only callers on
		// other threads pause the loop.
		boolean otherThread = (ownerThread != null) && (ownerThread != Thread.currentThread());
		if (otherThread) {
			pauseLoop();
		}

		try {

		// The anchor index is read after this removal, so it matches the shortened list.
		int oldIndex = forms.indexOf(newForm);
		if (oldIndex != -1) {
			forms.removeAt(oldIndex);
		}

		int insertAt = -1;
		if (after != null && after.state != 0 && after.state != 4) {
			insertAt = forms.indexOf(after);
		}

		if (oldIndex == -1) {
			newForm.state = 0;
		}

		if (atBottom) {
			if (insertAt == -1) {
				insertAt = 0;
			}
			forms.insert(newForm, insertAt);
		} else if (insertAt != -1) {
			forms.insert(newForm, insertAt + 1);
		} else {
			forms.add(newForm);
		}

		requestRedraw(false);
		// When the stack was empty or its bottom form is closed, the soft keys are blanked before
		// the top form's are applied.
		if (forms.size() == 1 || ((FormBase)forms.first()).state == 4) {
			Canvas.getInstance().setSoftKeys("", "");
		}

		FormBase top = getTopForm();
		Canvas.getInstance().setSoftKeys(top.title, top.message);

		newForm.manager = this;
		return true;
		} finally {
		if (otherThread) {
			pauseRequested = false;
		}
		}
	}

	public final int indexOfForm(FormBase f)
	{
		return forms.indexOf(f);
	}

	public final FormBase formAt(int index)
	{
		return (FormBase)forms.get(index);
	}

	public void releaseSurfaces()
	{
		initPending = true;
		Canvas canvas = Canvas.getInstance();
		SurfaceManagerBase sm = canvas.getSurfaceManager();
		if (sm != null) {
			sm.updateSurfaces();
		}
		canvas.clearInputState();
	}

	protected void onActivate()
	{
	}

	/**
	 * With fullRedraw set, each loaded, unclosed form is drawn bottom to top; otherwise only the
	 * top one is drawn. An exception from any draw stops the pass and is swallowed, and fullRedraw
	 * is cleared either way.
	 */
	public final void drawForms(Graphics g)
	{
		try {
			for (int i = 0; i < forms.size(); i++) {
				FormBase f = (FormBase)forms.get(i);
				if (fullRedraw || i == forms.size() - 1)
					try {
						drawingForm = f;
						if (f.state != 0 && f.state != 4) {
							f.draw(g);
						}
					}
					finally {
						drawingForm = null;
					}
			}
		}
		catch (Exception e) {
		}
		fullRedraw = false;
	}

	/**
	 * Marks every other form closed and puts rootForm on top. mainLoop then removes the closed
	 * forms one per call. A rootForm already in the stack keeps its state; a new one starts at
	 * state 0.
	 */
	public final boolean setRootForm(FormBase rootForm)
	{
		if (exiting) {
			return true;
		}

		boolean otherThread = (ownerThread != null) && (ownerThread != Thread.currentThread());
		if (otherThread) {
			pauseLoop();
		}

		try {

		int idx = forms.indexOf(rootForm);
		if (idx != -1) {
			forms.removeAt(idx);
		}

		for (int i = 0; i < forms.size(); i++) {
			((FormBase)forms.get(i)).state = 4;
		}

		if (idx == -1) {
			rootForm.state = 0;
			forms.add(rootForm);
			requestRedraw(false);
			Canvas.getInstance().setSoftKeys("", "");
			Canvas.getInstance().setSoftKeys(rootForm.title, rootForm.message);
			rootForm.manager = this;
		} else {
			forms.add(rootForm);
			Canvas.getInstance().setSoftKeys(rootForm.title, rootForm.message);
		}

		} finally {
		if (otherThread) {
			pauseRequested = false;
		}
		}
		return true;
	}

	/** mainLoop's wait point: acknowledges the pause and holds until pauseLoop's caller lifts it. */
	private void holdForPause()
	{
		// The loop thread stays here, holding off all its other work, until the pausing thread
		// clears pauseRequested in its finally block.
		pauseAcknowledged = true;
		while (pauseRequested) {
			try {
				Thread.sleep(1L);
			} catch (Exception e) {
			}
		}
		pauseAcknowledged = false;
	}

	private synchronized void pauseLoop()
	{
		// Waits out any earlier pause still in progress; the method is synchronized, so only one
		// caller at a time gets this far.
		while (pauseRequested || pauseAcknowledged) {
			try {
				Thread.sleep(1L);
			} catch (Exception localException) {
			}
		}
		pauseAcknowledged = false;
		pauseRequested = true;
		// The loop acknowledges only on an empty stack or in its draw stage, so this caller blocks
		// until mainLoop reaches one of those points.
		while (!pauseAcknowledged) {
			try {
				Thread.sleep(1L);
			} catch (Exception localException1) {
			}
		}
	}

	protected void cleanupFrame()
	{
		Canvas canvas = Canvas.getInstance();

		// moveToBottom clears canvasDirty to skip one soft-key refresh; it is set again right
		// after.
		if (canvasDirty) {
			canvas.updateSoftKeys();
		}
		canvasDirty = true;
		Canvas.resumeHook();

		canvas.advanceInputFrame();

		long now = System.currentTimeMillis();
		// gcAge is in seconds and threshold is gcDuration/10 seconds. Example: a 300 ms collection
		// gives threshold 30, so the next GC comes after 50 s, or after 20 s when free memory is
		// under 2 MiB (2097152). A backwards clock also forces one, and lastGcTime starting at 0
		// makes the first call collect.
		long gcAge = (now - lastGcTime) / 1000L;
		long threshold = gcDuration * 100L / 1000L;
		if ((gcAge < 0L) || (gcAge > 20L + threshold) ||
				((gcAge > threshold / 2L + 5L) && (Runtime.getRuntime().freeMemory() < 2097152L))) {
			long gcStart = System.currentTimeMillis();
			System.gc();
			gcDuration = System.currentTimeMillis() - gcStart;
			lastGcTime = now;
		}
	}

	public final boolean pushForm(FormBase newForm)
	{
		return insertForm(null, newForm, false);
	}

	protected void onResume()
	{
	}

	/**
	 * Only marks the form closed (target null means the top form); mainLoop removes it later.
	 */
	public final boolean closeForm(FormBase target)
	{
		if (forms.size() == 0) {
			return true;
		}

		boolean otherThread = (ownerThread != null) && (ownerThread != Thread.currentThread());
		if (otherThread) {
			pauseLoop();
		}

		try {

		FormBase toClose = target == null ? (FormBase)forms.last() : target;
		toClose.state = 4;
		requestRedraw(false);
		// The highest form still open gets the soft keys, and a finished form (state 3) is reset
		// to 1 so it activates again; with a single form the soft keys are left alone.
		if (forms.size() > 1) {
			Canvas canvas = Canvas.getInstance();
			for (int i = forms.size() - 1; i >= 0; i--) {
				FormBase f = (FormBase)forms.get(i);
				if (f.state != 4) {
					canvas.setSoftKeys(f.title, f.message);
					if (f.state == 3) {
						f.state = 1;
					}
					break;
				}
			}
		}

		} finally {
		if (otherThread) {
			pauseRequested = false;
		}
		}
		return true;
	}

	protected void onUpdate()
	{
	}

	/**
	 * Unlike insertForm this does not pause the loop. transitioning makes the next draw stage skip
	 * rendering once.
	 */
	public final void moveToBottom(FormBase form)
	{
		forms.remove(form);
		forms.insert(form, 0);
		Canvas canvas = Canvas.getInstance();
		FormBase top = (FormBase)forms.last();
		canvas.setSoftKeys(top.title, top.message);
		transitioning = true;
		requestRedraw(false);
		canvasDirty = false;
	}

	public final boolean closeTopForm()
	{
		return closeForm(null);
	}

	/**
	 * Runs one step of the form loop: closes, loads, updates or draws the forms.
	 */
	public final boolean mainLoop() throws IOException, InterruptedException
	{
		RalrarexBase ralrarex = RalrarexBase.getInstance();

		try {
			// Recorded on every call so the form-editing methods can tell which thread is the
			// loop.
			ownerThread = Thread.currentThread();
			Canvas canvas = Canvas.getInstance();
			IApplication app = IApplication.getInstance();

			if (forms.size() == 0) {
				if (pauseRequested) {
					holdForPause();
				}
				return true;
			}
			if (app.isQuitting()) {
				forms.clear();
				return true;
			}

			SoundPlayer soundPlayer = SoundPlayer.getInstance();
			SaveRecorder saveRecorder = SaveRecorder.getInstance();

			boolean nowKeyguard = ((KeyguardManager)app.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
			boolean nowVisible = app.isActive();
			if (saveRecorder != null) {
				// A save is requested only on the change into the keyguard (2) or out of
				// visibility (1), not on every call while it lasts.
				if (nowKeyguard != keyguardLocked && nowKeyguard) {
					saveRecorder.requestSave(2);
				}
				if (nowVisible != wasVisible && !nowVisible) {
					saveRecorder.requestSave(1);
				}
			}
			keyguardLocked = nowKeyguard;
			wasVisible = nowVisible;

			if (nowKeyguard || !nowVisible) {
				soundPlayer.suspend();
				IApplication.sleep(100);
				return true;
			}
			if (!app.hasWindowFocus()) {
				IApplication.sleep(100);
				return true;
			}
			soundPlayer.resume();

			SurfaceManagerBase sm = canvas.getSurfaceManager();

			// Released in the draw stage; calls that return false before it skip that release.
			if (saveRecorder != null) {
				saveRecorder.lock();
			}

			// Set by releaseSurfaces. The top form's onInit runs once, and nothing else runs in
			// this call.
			if (initPending) {
				FormBase top = (FormBase)forms.last();
				try {
					drawingForm = top;
					top.onInit();
					initPending = false;
				} finally {
					drawingForm = null;
				}
				return false;
			}

			// The highest closed form is removed only if canClose agrees and it is still closed;
			// one form is handled per call, and a refused form is retried on the next call.
			for (int i = forms.size() - 1; i >= 0; i--) {
				FormBase f = (FormBase)forms.get(i);
				if (f.state == 4) {
					try {
						drawingForm = f;
						if (f.canClose()) {
							if (f.state == 4) {
								forms.removeAt(i);
							}
						}
					} finally {
						drawingForm = null;
					}
					if (sm != null) {
						Vector surfaces = sm.getSurfaces();
						for (int j = 0; j < surfaces.size(); j++) {
							SurfaceBase s = (SurfaceBase)surfaces.elementAt(j);
							if (s.isEnabled())
								s.clearComponents();
						}
					}
					canvas.clearInputState();
					return false;
				}
			}

			// Loads the lowest unloaded form with input disabled, then ends the call; it reaches
			// state 1 only if load returns true and left the state at 0.
			for (int i = 0; i < forms.size(); i++) {
				FormBase f = (FormBase)forms.get(i);
				if (f.state == 0) {
					app.setInputEnabled(false);
					try {
						drawingForm = f;
						if (f.load() && f.state == 0) {
							f.state = 1;
						}
					} finally {
						app.setInputEnabled(true);
						drawingForm = null;
					}
					if (sm != null) {
						Vector surfaces = sm.getSurfaces();
						for (int j = 0; j < surfaces.size(); j++) {
							SurfaceBase s = (SurfaceBase)surfaces.elementAt(j);
							if (s.isEnabled())
								s.clearComponents();
						}
					}
					canvas.clearInputState();
					return false;
				}
			}

			if (nextForm != null) {
				// With no background thread, canClose is called here on the pending form instead
				// of by run; both steps swallow exceptions.
				if (loopThread == null) {
					FormBase pending = nextForm;
					if (pending != null) {
						try {
							nextForm.canClose();
						} catch (Exception localException) {
						}
					}
				}
				FormBase pending = nextForm;
				// Clearing nextForm also ends run's drawing loop.
				nextForm = null;
				if (pending != null) {
					try {
						pending.load();
					}
					catch (Exception localException1) {
					}
				}
			}

			if (app.isQuitting()) {
				forms.clear();
				return true;
			}

			if (exitRequested) {
				exitRequested = false;
				Dialog dialog = new Dialog(3, "\u786e\u8ba4");
				dialog.setText("\u7ed3\u675f\u6e38\u620f");
				// Only a show result of 4 confirms the exit: it requests a save, marks every form
				// closed and blocks further insertForm and setRootForm changes.
				if (dialog.show() == 4) {
					if (saveRecorder != null) {
						saveRecorder.requestSave(8);
					}
					exiting = true;
					closeAllForms();
					return true;
				}
			}

			if (sm != null) {
				sm.refreshRotation();
			}
			if (sm != null) {
				sm.refreshTouch();
			}
			if (sm != null) {
				sm.refreshRotation();
			}

			FormBase topForm;
			if (!paused) {
				// checkCheat runs once per cycle until the draw step clears the flag. If it changes
				// the top form, this call ends.
				if (!transitionPending) {
					transitionPending = true;
					FormBase beforeOnEnter = getTopForm();
					if (ralrarex != null)
						ralrarex.checkCheat();
					if (beforeOnEnter != getTopForm()) {
						return true;
					}
				}

				// Every form below the top restarts its update counter.
				for (int i = 0; i < forms.size() - 1; i++) {
					((FormBase)forms.get(i)).extra = 0;
				}

				topForm = (FormBase)forms.last();
				if (topForm.state == 1) {
					onActivate();
					topForm.state = 2;
					// process holds the form's per-frame work; it runs once per drawn frame,
					// before update (as onActivate does for the menu and real-time forms).
					try {
						drawingForm = topForm;
						topForm.process();
					} finally {
						drawingForm = null;
					}
				}

				// The top form gets one update per call until update returns true and moves it to
				// 3. The call returns before drawing, so the frame is rendered only on the next
				// call.
				if (topForm.state == 2) {
					try {
						drawingForm = topForm;
						if (topForm.update() && topForm.state == 2) {
							topForm.state = 3;
						}
					} finally {
						drawingForm = null;
					}
					topForm.extra++;
					return false;
				}
			}

			if (saveRecorder != null) {
				saveRecorder.release(true);
			}
			cleanupFrame();
			transitionPending = false;
			if (sm != null) {
				sm.refreshRotation();
			}

			// Only a pause hold repeats this loop; every other path ends in a return.
			while (true) {
				// Hold here while another thread edits the form list
				if (pauseRequested) {
					holdForPause();
					try {
						Thread.yield();
						Thread.sleep(10L);
					} catch (Exception localException3) {
					}
					continue;
				}

				// A form added while paused is left unloaded, so this frame is skipped to let the
				// next call load it.
				for (int i = 0; i < forms.size(); i++) {
					if (((FormBase)forms.get(i)).state == 0) {
						return true;
					}
				}

				onResume();

				if (sm != null) {
					sm.updateSurfaces();
				}

				if (!transitioning) {
					if (sm != null) {
						sm.prepareFrame();
					}
					long frameStart = System.currentTimeMillis();
					Graphics g = canvas.getGraphics();
					if (g != null) {
						if (needsRedraw) {
							requestRedraw(false);
							needsRedraw = false;
						}

						if (sm != null) {
							sm.renderAll(g);
						}
						if (sm != null) {
							sm.renderSurfaces(g);
						}

						if (overlayForm != null) {
							drawOverlay(g);
						}

						if (sm != null) {
							sm.drawOverlay(g);
						}
						if (sm != null) {
							sm.drawTouchAreas(g);
						}

						canvas.releaseCurrentGraphics();

						long frameEnd = System.currentTimeMillis();
						long frameDuration = frameEnd - frameStart;
						// Any frame under 100 ms ends the slow streak.
						if (frameDuration < 100L) {
							slowStreak = 0;
						}

						// After two recoveries in a row, the next check waits 60 s instead of 4 s.
						long interval = 4000L;
						if (slowStreak >= 2) {
							interval = 60000L;
						}

						// lastFrameTime changes only on a recovery, so it starts at 0 and checks
						// run on every frame until the first one. Three slow frames with no fast
						// frame between them trigger a drawing-cache rebuild, GC and short sleep.
						if (frameEnd - lastFrameTime > interval) {
							if (frameDuration >= 100L) {
								if (++slowFrameCount >= 3) {
									try {
										canvas.setDrawingCacheEnabled(false);
										canvas.setDrawingCacheEnabled(true);
										canvas.buildDrawingCache();
										canvas.destroyDrawingCache();
										canvas.setDrawingCacheEnabled(false);
										System.gc();
										Thread.sleep(50L);
										Thread.yield();
									} catch (Exception localException4) {
									}
									lastFrameTime = frameEnd;
									slowStreak++;
									slowFrameCount = 0;
								}
							} else {
								slowFrameCount = 0;
							}
						}
					}
				}

				// Post-draw updates
				FormBase lastForm = (FormBase)forms.last();
				// Drops the top form back to 1 so the next call runs onActivate, process and
				// update again.
				if (lastForm.state != 0 && lastForm.state != 4) {
					lastForm.state = 1;
				}

				transitioning = false;
				onUpdate();

				if (app.isQuitting()) {
					forms.clear();
				}

				if (sm != null) {
					sm.refreshRotation();
				}

				return true;
			}
		}
		catch (Exception e) {
			// Any failure marks the application for closing before it is rethrown.
			if ((ralrarex != null) && (!ralrarex.closeRequested))
			{
				ralrarex.closeRequested = true;
			}
			throw e;
		} catch (Error e) {
			if ((ralrarex != null) && (!ralrarex.closeRequested))
			{
				ralrarex.closeRequested = true;
			}
			throw e;
		} finally {
			// The pending action runs once, with up to three attempts; after a failure it collects
			// garbage and waits 500 ms. An action other than 1 or 2 does nothing.
			if (ralrarex != null && ralrarex.closeRequested && ralrarex.pendingAction != 0) {
				int action = ralrarex.pendingAction;
				ralrarex.pendingAction = 0;
				for (int i = 0; i < 3; i++) {
					try {
						if (action == 1)
							ralrarex.saveCounters();
						else if (action == 2)
							ralrarex.sync();
						break;
					} catch (Throwable t) {
						System.gc();
						Thread.sleep(500L);
					}
				}
			}
		}
	}

	public final void redraw()
	{
		requestRedraw(false);
	}

	public final int getFormCount()
	{
		return forms.size();
	}

	public final FormBase getTopForm()
	{
		return forms.size() == 0 ? null : (FormBase)forms.last();
	}

	/**
	 * No pause is taken; mainLoop removes the closed forms one per call.
	 */
	public final boolean closeAllForms()
	{
		for (int i = 0; i < forms.size(); i++) {
			((FormBase)forms.get(i)).state = 4;
		}
		SaveRecorder sr = SaveRecorder.getInstance();
		if (sr != null) {
			sr.requestSave(8);
		}
		return true;
	}

	public final FormBase getCurrentForm()
	{
		// Inside a form callback this is the form being run, which need not be the top form.
		return drawingForm == null ? getTopForm() : drawingForm;
	}

	public final void requestExit()
	{
		exitRequested = true;
	}

	/** Sets the form drawn over every frame (null for none), once it is loaded. */
	public final void setOverlayForm(FormBase form) throws IOException
	{
		// The form is loaded first; if load throws, the current overlay is kept.
		if (form != null) {
			form.load();
		}
		overlayForm = form;
	}

	@Override
	public void run()
	{
		// The form is captured up front because mainLoop clears nextForm to stop this loop, and
		// canClose is then called on the captured form.
		FormBase form = nextForm;
		while (nextForm != null) {
			try {
				Canvas canvas = Canvas.getInstance();
				Graphics g = canvas.getGraphics();
				nextForm.draw(g);
				if (overlayForm != null) {
					drawOverlay(g);
				}
				canvas.releaseCurrentGraphics();
				Thread.sleep(50L);
			} catch (Exception localException) {
			}
		}
		if (form != null) {
			try {
				form.canClose();
			}
			catch (Exception localException1) {
			}
		}
		loopThread = null;
	}

	private void drawOverlay(Graphics g)
	{
		// Resets translation and clip so the overlay is drawn at screen coordinates whatever the
		// last render left set.
		g.setTranslation(0, 0);
		g.resetClipState();
		try {
			overlayForm.draw(g);
		} catch (Exception localException) {
		}
	}

	public final boolean isExitRequested()
	{
		return exitRequested;
	}

	public final boolean isPaused()
	{
		return paused;
	}

	public final void markNeedsRedraw()
	{
		needsRedraw = true;
	}
}
