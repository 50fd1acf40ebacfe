/*
 * Extends the framework form manager with frame pacing and FPS counting in cleanupFrame, and
 * records frame timestamps that it publishes to Config. It also holds a menu form and a real-time
 * form that are kept outside the form stack but follow its lifecycle. Their setters call
 * handleInput on the old form and load on the new one; releaseSurfaces calls their update,
 * onActivate calls their process, and drawOverlay draws the menu form. By form kind, it reaches
 * into SubForm and DevelopForm fields to force redraws and to track resume time.
 */
package form;

import java.io.IOException;

import ralrarex.android.form.FormBase;
import ralrarex.android.surface.SurfaceManagerBase;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.common.cfg.Config;

import main.AppData;

import system.form.BillingForm;

/**
 * Form manager with its own frame pacing, FPS count, and optional menu and real-time forms.
 * getInstance() returns the lazily created single instance.
 */
public class FormManager
extends ralrarex.android.form.FormManager {
    static FormManager instance = null;
    /**
     * Time at which the last frame finished waiting; cleanupFrame measures the next frame interval
     * from it.
     */
    long lastFrameTime2 = System.currentTimeMillis();
    /**
     * Must stay non-zero because cleanupFrame divides 1000 by it: 20 gives 50 ms frames.
     */
    int targetFps = 20;
    /**
     * Frames counted in the last full second, never below 1.
     */
    int fps = 1;
    private boolean skipFrameWait;
    private long lastFpsTime;
    private int frameCount;
    private int fadeTimer;
    /**
     * 0 idle, 1 pause hook pending, 2 counting fadeTimer down.
     */
    private int transitionState;
    private long lastTickTime;
    private MenuForm menuForm;
    private RealTimeForm realTimeForm;
    /**
     * Kind of the previous top form, which onActivate compares against.
     */
    int lastFormType = -1;

    protected FormManager() {
    }

    public static FormManager getInstance() {
        if (instance == null) {
            instance = new FormManager();
        }
        return instance;
    }

    public final void setTargetFps(int n) {
        this.targetFps = n;
    }

    /**
     * handleInput on the old form runs before the field changes and load on the new one runs
     * after; passing null just clears the slot.
     */
    public final void setMenuForm(MenuForm menuForm) throws IOException {
        if (this.menuForm != null) {
            this.menuForm.handleInput();
        }
        this.menuForm = menuForm;
        if (this.menuForm != null) {
            this.menuForm.load();
        }
    }

    public final void setRealTimeForm(RealTimeForm realTimeForm) throws IOException {
        if (this.realTimeForm != null) {
            this.realTimeForm.handleInput();
        }
        this.realTimeForm = realTimeForm;
        if (this.realTimeForm != null) {
            this.realTimeForm.load();
        }
    }

    public final void drawOverlay(Graphics graphics) {
        graphics.setTranslation(0, 0);
        graphics.resetClipState();
        if (this.menuForm != null) {
            this.menuForm.draw(graphics);
        }
    }

    @Override
    public final void requestRedraw(boolean bl) {
        super.requestRedraw(bl);
        // Kind 4 forms are cast to SubForm and kind 11 forms to DevelopForm; each gets its own
        // redraw flag along with a counter of 3.
        for (int i = 0; i < this.forms.size(); ++i) {
            FormBase formBase = (FormBase)this.forms.get(i);
            if (formBase.getKind() == 4) {
                SubForm subForm = (SubForm)formBase;
                subForm.needRedraw = true;
                subForm.redrawCount = 3;
                subForm.redrawStep = 1;
            }
            if (formBase.getKind() != 11) continue;
            DevelopForm developForm = (DevelopForm)formBase;
            developForm.needRedraw = true;
            developForm.uiOffset = 3;
        }
    }

    /**
     * Searches the whole stack for an equal form and removes it only if its handleInput returns
     * true; if canClose allows, it then collects garbage and pauses 100 ms. Errors are swallowed,
     * drawingForm is cleared in every case, and the result is always true.
     */
    public final boolean removeForm(FormBase formBase) {
        try {
            for (int i = 0; i < this.forms.size(); ++i) {
                if (!this.forms.get(i).equals(formBase)) continue;
                if (formBase.handleInput()) {
                    this.forms.removeAt(i);
                }
                if (!formBase.canClose()) continue;
                System.gc();
                Thread.yield();
                Thread.sleep(100L);
            }
        }
        catch (Exception exception) {
        }
        finally {
            this.drawingForm = null;
        }
        return true;
    }

    @Override
    public final boolean insertForm(FormBase formBase, FormBase formBase2, boolean bl) {
        AppData.getInstance().clearTouches();
        // a popup that a billing form opens is that form's: it draws under it (BillingForm.draw)
        if (formBase instanceof BillingForm && formBase2 instanceof SubForm)
            ((SubForm)formBase2).ownerType = ((BillingForm)formBase).formType;
        return super.insertForm(formBase, formBase2, bl);
    }

    @Override
    public final void releaseSurfaces() {
        super.releaseSurfaces();
        // The menu and real-time forms are updated after the stack, and any exception they throw
        // is ignored.
        try {
            if (this.menuForm != null) {
                this.menuForm.update();
            }
            if (this.realTimeForm != null) {
                this.realTimeForm.update();
            }
        }
        catch (Exception exception) {
        }
    }

    public final void drawBackForm(Graphics graphics) {
        int n = this.forms.size();
        // Draws the form just below the top, when there is one.
        if (n >= 2) {
            ((FormBase)this.forms.get(n - 2)).draw(graphics);
        }
    }

    @Override
    protected final void onActivate() {
        super.onActivate();
        FormBase formBase = this.getTopForm();
        // A SubForm in mode 0 that becomes top right after a kind 2 form gets a fresh resumeTime.
        if (formBase.getKind() == 4) {
            SubForm subForm = (SubForm)formBase;
            if (this.lastFormType == 2 && subForm.mode == 0) {
                subForm.resumeTime = System.currentTimeMillis();
            }
        }
        this.lastFormType = formBase.getKind();
        try {
            if (this.menuForm != null) {
                this.menuForm.process();
            }
            if (this.realTimeForm != null) {
                this.realTimeForm.process();
            }
        }
        catch (Exception exception) {
        }
        // Frame start, from which cleanupFrame and onUpdate report elapsed time.
        this.lastTickTime = System.currentTimeMillis();
    }

    @Override
    protected final void cleanupFrame() {
        AppData appData = AppData.getInstance();
        if (appData.frameHandler != null) {
            appData.frameHandler.onFrame();
        }
        // Time from onActivate to this point in the frame.
        Config.startTime = System.currentTimeMillis() - this.lastTickTime;
        int n = this.targetFps;
        appData.updateFrame();
        int n2 = 1000 / n;
        // Waits with zero-length sleeps until 1000/targetFps ms have passed since the last frame,
        // refreshing rotation as it goes; at 20 FPS, a frame that took 30 ms waits about 20 ms
        // more.
        if (!this.skipFrameWait) {
            try {
                SurfaceManagerBase surfaceManagerBase = Canvas.getInstance().getSurfaceManager();
                // wait until the frame interval has passed
                while (System.currentTimeMillis() - this.lastFrameTime2 < (long)n2) {
                    Thread.sleep(0L);
                    surfaceManagerBase.refreshRotation();
                }
            }
            catch (Exception exception) {
            }
        }
        this.lastFrameTime2 = System.currentTimeMillis();
        // Time since the stamp taken just above; a negative value falls back to the frame
        // interval.
        long l = System.currentTimeMillis() - this.lastFrameTime2;
        if (l < 0L) {
            l = n2;
        }
        // Once a second the frame count becomes fps, with a minimum of 1; the frame that triggers
        // the rollover is not counted.
        if (System.currentTimeMillis() - this.lastFpsTime >= 1000L) {
            this.fps = this.frameCount;
            if (this.fps <= 0) {
                this.fps = 1;
            }
            this.frameCount = 0;
            this.lastFpsTime = System.currentTimeMillis();
        } else {
            ++this.frameCount;
        }
        // State 1 calls the pause hook and moves to 2; in state 2, fadeTimer drops by l each frame
        // until it reaches 0, and then the hook is called again and the state returns to 0.
        if (this.transitionState == 1) {
            Canvas.pauseHook();
            this.transitionState = 2;
        } else if (this.transitionState == 2) {
            this.fadeTimer = (int)((long)this.fadeTimer - l);
            if (this.fadeTimer <= 0) {
                Canvas.pauseHook();
                this.transitionState = 0;
                this.fadeTimer = 0;
            }
        }
        super.cleanupFrame();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        this.lastTickTime = System.currentTimeMillis();
    }

    @Override
    protected final void onUpdate() {
        super.onUpdate();
        Config.lastTime = System.currentTimeMillis() - this.lastTickTime;
    }

    public final int getFps() {
        return this.fps;
    }

    public final int getTargetFps() {
        return this.targetFps;
    }

    /**
     * Returns the lowest SubForm in the stack whose mode is 11, or null if there is none.
     */
    public final SubForm findSubFormByMode() {
        for (int i = 0; i < this.forms.size(); ++i) {
            FormBase formBase = (FormBase)this.forms.get(i);
            if (formBase.getKind() != 4) continue;
            SubForm subForm = (SubForm)formBase;
            if (subForm.mode != 11) continue;
            return subForm;
        }
        return null;
    }

    public final boolean isActive() {
        // Reports the inherited fullRedraw flag.
        return this.fullRedraw;
    }
}
