/*
 * Scrolls the game view by writing X into appData.cameraState.position[1] and Y into position[2],
 * which the static getters expose to other code. Call update() once per frame; it branches on
 * mode. Mode 1 runs an animated move from startPos, captured by setMode(1), to targetPos, set by
 * startTransition, so both must be set before those frames run. Mode 0 steps between pages while
 * active is true. Otherwise it scrolls freely with keys or screen edges, with acceleration,
 * damping past the limits, momentum decay, elastic bounce-back and a hard clamp.
 */
package game;

import form.GameForm;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.m3d4.util3d.Vector3D;
import ralrarex.android.ui.Canvas;

import main.AppData;

import surface.GameView;

import util.Vector2D;

/**
 * Scrolling camera for the game view.
 * Handles key and edge scrolling, momentum, page transitions and animated moves.
 */
public class Camera {

    // ---- Singleton ----

    static Camera instance = null;

    /**
     * Shared by every instance and fetched once at class load; all key polling in update() goes
     * through it.
     */
    static Canvas canvas = Canvas.getInstance();

    /**
     * Static but assigned only in the constructor, so the static helpers such as getCenterX and
     * getMinScrollX need a Camera to have been constructed (for example via getInstance) before
     * they are called.
     */
    static AppData appData;

    // ---- Constants ----

    /** Vertical distance between two pages. */
    static final int SCROLL_HEIGHT = 180;

    /** Home position default Y. */
    static final int HOME_Y = 117;

    /** Base screen width. */
    static final int SCREEN_W = 240;

    /** Minimum Y scroll boundary. */
    static final int MIN_SCROLL_Y = 29;
    /**
     * Zero, so adding it to the scaled size in the centring formulas has no effect on any result.
     */
    static final int Y_OFFSET = 0;

    // ---- State ----

    /** Base scroll position. */
    public int homeX;
    /**
     * Base for page stepping: a finished step moves it by exactly SCROLL_HEIGHT, and setPosition
     * or setPositionX overwrite it.
     */
    public int homeY;

    /** Velocity (x,z) for momentum. */
    public Vector3D velocity = new Vector3D();

    /** Momentum remainder applied to the position. */
    public Vector3D prevVelocity = new Vector3D();

    /** Frame counter for page transitions. */
    int stepCounter = 0;

    /** Flags for page transitions. */
    boolean movingNext = false;
    /**
     * Only one of the two flags is ever set, because update() starts a step only when neither is
     * set.
     */
    boolean movingPrev = false;

    /** Current page index. */
    public int pageIndex = 0;

    /** When true, input switches pages instead of scrolling freely. */
    public boolean active = false;

    /** Target position for the animated move. */
    Vector2D targetPos;

    /** View offset relative to the centred view. */
    public Vector2D offset;

    // ---- Tracking ----

    /** Set true on frame when camera moves. */
    public boolean moved;

    /** Counts down from 40 frames after the last movement. */
    public int idleFrames;

    /** Y position saved when scrolling past a vertical limit. */
    private int savedY;

    /** Consecutive scrolling frames, used for acceleration. */
    public int idleCount;

    /** Drag frame counter, reset while scrolling. */
    private int dragFrames;

    /** Camera mode: 0=normal, 1=animated move to target. */
    int mode;

    /** Animated move complete flag. */
    boolean finished;

    /** Tick counter for the animated move. */
    int tick;

    /** Start position for the animated move. */
    Vector2D startPos;

    // ---- Constructor ----

    public Camera() {
        appData = AppData.getInstance();
        // With no saved camera state, homeX and homeY keep their default 0.
        if (appData.cameraState != null) {
            homeX = appData.cameraState.position[1];
            homeY = appData.cameraState.position[2];
        }
        targetPos = new Vector2D();
        // Starts the view offset at (120, 120), half of SCREEN_W on each axis.
        offset = new Vector2D(120, 120);
        idleCount = 0;
        mode = 0;
        finished = false;
        stepCounter = 0;
        tick = 0;
        startPos = new Vector2D();
    }

    // ---- Singleton access ----

    /** Return or create the singleton instance. */
    public static Camera getInstance() {
        // Lazy creation; the first call also fills the static appData that the static helpers
        // read.
        if (instance == null) { instance = new Camera(); }
        return instance;
    }

    // ---- Position helpers ----

    /** Return the X position adjusted by the layout offset. */
    public static int getCenterX() {
        // Adds half the gap between the view width and the scaled width, so with view 320 and
        // scaled 240 it returns X + 40.
        return appData.cameraState.position[1] + (appData.gameForm.getViewWidth() - GameView.getInstance().getScaledWidth()) / 2;
    }

    /** Return the Y position adjusted by the layout offset. */
    public static int getCenterY() {
        // Uses the view width and the scaled width, as getCenterX does, so with Y_OFFSET at 0 both
        // add the same margin.
        return appData.cameraState.position[2] + (appData.gameForm.getViewWidth() - (GameView.getInstance().getScaledWidth() + Y_OFFSET)) / 2;
    }

    /** Return the raw camera X position. */
    public static int getOffsetX() {
        return appData.cameraState.position[1];
    }

    /** Return the raw camera Y position. */
    public static int getOffsetY() {
        return appData.cameraState.position[2];
    }

    /** Return the minimum Y scroll boundary. */
    public static int getMinY() {
        return MIN_SCROLL_Y;
    }

    // ---- Computed scroll bounds ----

    /** Return true while a page transition is running. */
    private boolean isTransitioning() {
        return movingNext || movingPrev;
    }

    /** Minimum scroll X. */
    private static int getMinScrollX() {
        GameView gv = GameView.getInstance();
        // With scaled width 240, base is (0)/2 - 340 = -340; with view width 320 the result is 40
        // - 340 = -300.
        int base = (gv.getScaledWidth() - SCREEN_W) / 2 - 340;
        return (appData.gameForm.getViewWidth() - gv.getScaledWidth()) / 2 + base;
    }

    /** Maximum scroll X. */
    private static int getMaxScrollX() {
        GameView gv = GameView.getInstance();
        // With scaled width 240 and view width 320, this gives 180 - 0 - 40 = 140, so the soft X
        // range is -300 to 140.
        return 180 - (gv.getScaledWidth() - SCREEN_W) / 2 - (appData.gameForm.getViewWidth() - gv.getScaledWidth()) / 2;
    }

    /** Maximum scroll Y for the current page count. */
    private static int getMaxScrollY() {
        // One room gives 0 + 117 + 90 = 207, and three rooms give 360 + 207 = 567; each extra room
        // adds one SCROLL_HEIGHT.
        return (AppData.getInstance().player.getRoomCount() - 1) * SCROLL_HEIGHT + 117 + 90;
    }

    /** Per-frame update: page transitions, scrolling, momentum and the animated move. */
    public final void update() {
        // Mode 1: animated move to the target
        if(mode == 1) {

            // Once finished is set, mode 1 frames leave the position alone until setMode is called
            // again.
            if(!finished) {
                appData.cameraState.position[1] = Graph.interpolate(
                    startPos.x, targetPos.x, 20, tick, 80
                );
                appData.cameraState.position[2] = Graph.interpolate(
                    startPos.y, targetPos.y, 20, tick, 80
                );
                // tick runs 0 to 20, so the move lasts 21 frames and markDropStart fires once, on
                // the frame that takes tick to 21.
                ++tick;
                if(tick > 20) {
                    finished = true;
                    appData.gameForm.markDropStart();
                }
                // Derives the page from the raw Y; Y 297 gives (297 - 78) / 180 = 1, and any |Y|
                // under 258 gives 0 because Java division truncates toward zero.
                pageIndex = (Math.abs(appData.cameraState.position[2]) - 78) / SCROLL_HEIGHT;
            }

        } else if(mode == 0) {

            // Mode 0: normal input

            if(active) {
                // Key input for page transitions.
                if(!isTransitioning()) {

                    // Steps forward only when pageIndex is below roomCount - 1. This key code is
                    // the one read as inputLeft in free scrolling.
                    if(canvas.wasButtonHeld(0x20000)) {
                        if(pageIndex < (AppData.getInstance().player.getRoomCount()-1)) {
                            movingNext = true;
                            stepCounter = 0;
                        }
                    } else if(canvas.wasButtonHeld(0x80000) && pageIndex > 0) {
                        movingPrev = true;
                        stepCounter = 0;
                    }
                }

                // The start and end of the step are recomputed each frame from homeY, which
                // changes only when the step completes.
                if(isTransitioning()) {
                    int toY = homeY;
                    int fromY = homeY;
                    if(movingNext) {
                        fromY = homeY;
                        toY = homeY + SCROLL_HEIGHT;
                    } else if(movingPrev){
                        fromY = homeY;
                        toY = homeY - SCROLL_HEIGHT;
                    }

                    appData.cameraState.position[2] = Graph.interpolate(fromY, toY, 10, stepCounter, 80);
                }

                // stepCounter covers 0 to 10 across 11 interpolated frames; on reaching 11 it is
                // pinned back at 10, homeY and pageIndex advance and the flag clears, so the next
                // key press can start a new step.
                if(isTransitioning()) {
                    stepCounter++;
                    if(stepCounter > 10) {
                        stepCounter = 10;
                        if(movingNext) {
                            movingNext = false;
                            homeY += SCROLL_HEIGHT;
                            pageIndex++;
                        } else if(movingPrev) {
                            movingPrev = false;
                            homeY -= SCROLL_HEIGHT;
                            pageIndex--;
                        }
                    }
                }

            } else {
                // Held input direction tracking.
                moved = false;

                // Speed tier from consecutive input frames: idleCount 0 to 3 gives 3 and 4, 4 to
                // 20 gives 6 and 8, and 21 or more gives 12 and 10. Straight moves use
                // scrollSpeed; diagonals use scrollStep on X and half of it on Y.
                int scrollSpeed;
                int scrollStep;
                if(idleCount <= 3) {
                    scrollSpeed = 3;
                    scrollStep = 4;
                } else if(idleCount <= 20) {
                    scrollSpeed = 6;
                    scrollStep = 8;
                } else {
                    scrollSpeed = 12;
                    scrollStep = 10;
                }

                boolean inputLeft = canvas.isButtonPressed(0x20000);
                boolean inputRight = canvas.isButtonPressed(0x80000);

                boolean inputUp = false;
                boolean inputDown = false;

                {
                    // Up and down are read only in form states 3, 4 and 5; this local active
                    // shadows the field.
                    int phase = appData.gameForm.getState();
                    boolean active = phase == 3 || phase == 4 || phase == 5;

                    if(active) {
                        inputUp = canvas.isButtonPressed(0x10000);
                    }
                    if(active) {
                        inputDown = canvas.isButtonPressed(0x40000);
                    }
                }

                boolean touchMove = false;
                // Edge scrolling applies only when no key is pressed, the form is in state 3 to 5,
                // touch 17 is active, the form is not transitioning and furniture is being
                // touched.
                if((inputLeft || inputRight || inputUp || inputDown) == false) {
                    int phase = appData.gameForm.getState();
                    boolean active = phase == 3 || phase == 4 || phase == 5;
                    if(active && GameView.getInstance().hasActiveTouch(17) && !appData.gameForm.transitioning) {
                        if(appData.gameForm.touchingFurniture) {
                            int screenLeft = 0;
                            int screenTop = 0;
                            int screenRight = GameForm.screenWidth;
                            // The bottom edge leaves out 22 pixels, and each edge zone is 24
                            // pixels deep. The top edge sets inputLeft, right sets inputDown,
                            // bottom sets inputRight and left sets inputUp, so edges share the key
                            // delta table; a touch at (5, 100) sets inputUp, giving deltaX =
                            // +scrollSpeed.
                            int screenBottom = GameForm.screenHeight - 22;
                            int zone = 24;
                            int touchX = GameView.getInstance().cursorX;
                            int touchY = GameView.getInstance().cursorY;
                            if(touchY < screenTop+zone)  { inputLeft = true;  }
                            if(touchX > screenRight-zone)  { inputDown = true; }
                            if(touchY > screenBottom-zone) { inputRight = true;    }
                            if(touchX < screenLeft+zone)   { inputUp = true; }
                            if(inputLeft || inputDown || inputRight || inputUp) {
                                // touchMove sends the delta straight to the position, skipping
                                // damping, needCenter and the offset update.
                                touchMove = true;
                            }
                        }
                    }
                }

                int deltaX = 0;
                int deltaY = 0;
                // Diagonal pairs are tested before single directions; with idleCount 0 (step 4),
                // down plus left gives deltaX -4 and deltaY +2.
                if(inputDown && inputLeft) {
                    deltaX = -scrollStep/1;
                    deltaY = scrollStep/2;
                } else if(inputDown && inputRight) {
                    deltaX = -scrollStep/1;
                    deltaY = -scrollStep/2;
                } else if(inputUp && inputLeft) {
                    deltaX = scrollStep/1;
                    deltaY = scrollStep/2;
                } else if(inputUp && inputRight) {
                    deltaX = scrollStep/1;
                    deltaY = -scrollStep/2;
                } else if(inputLeft) {
                    deltaX = 0;
                    deltaY = scrollSpeed;
                } else if(inputRight) {
                    deltaX = 0;
                    deltaY = -scrollSpeed;
                } else if(inputDown) {
                    deltaX = -scrollSpeed;
                    deltaY = 0;
                } else if(inputUp) {
                    deltaX = scrollSpeed;
                    deltaY = 0;
                }

                // Remember Y when scrolling past a vertical limit.
                int maxScrollTracking = getMaxScrollY();
                if(inputRight && appData.cameraState.position[2] < getMinY()) {
                    savedY = appData.cameraState.position[2];
                } else if(inputLeft && appData.cameraState.position[2] > maxScrollTracking) {
                    savedY = appData.cameraState.position[2];
                }

                // Snapshots taken before any movement so that idleFrames and moved reflect the
                // whole frame, including momentum, bounce-back and clamping.
                float prevX = (float)appData.cameraState.position[1];
                float prevY = (float)appData.cameraState.position[2];
                int prevOffX = offset.x;
                int prevOffY = offset.y;

                if(deltaX != 0 || deltaY != 0) {
                    // Counts consecutive input frames; one frame without input resets it to 0, so
                    // the speed tier drops at once.
                    idleCount++;

                    if(touchMove) {
                        appData.cameraState.position[1] += deltaX;
                        appData.cameraState.position[2] += deltaY;
                    } else {
                        // needCenter is consumed once: the offset is recentred before the first
                        // key scroll and the flag cleared.
                        if(appData.gameForm.needCenter) {
                            centerOn(appData.gameForm.getViewWidth()/2, appData.gameForm.getViewHeight()/2);
                            appData.gameForm.needCenter = false;
                        }

                        // X-axis dampening beyond the scroll limits.
                        appData.cameraState.position[1] += deltaX;
                        // X moves by the full delta first; the damped deltaX then drives only
                        // offset.x. The factor is cos(2 × overshoot) in degrees, so 15 past the
                        // limit turns a delta of 8 into int(8 × 0.866) = 6, and 45 past gives 0.
                        if(appData.cameraState.position[1] > getMaxScrollX()) {
                            int dist = (appData.cameraState.position[1]) - (getMaxScrollX());
                            deltaX = (int)(deltaX * FastMath.cosDegrees(dist*2));
                        } else if(appData.cameraState.position[1] < getMinScrollX()) {
                            int dist = getMinScrollX() - appData.cameraState.position[1];
                            deltaX = (int)(deltaX * FastMath.cosDegrees(dist*2));
                        }

                        // Y-axis dampening beyond the scroll limits, applied before the move.
                        int minScrollY = appData.gameForm.getViewHeight() / 2 - 121;
                        int maxScrollMain = getMaxScrollY();
                        // Y is damped before it is applied, so overshoot itself slows. With view
                        // height 320, minScrollY is 39; 30 past a limit gives cos 60° = 0.5,
                        // turning 6 into 3.
                        if(appData.cameraState.position[2] > maxScrollMain) {
                            int dist = appData.cameraState.position[2] - maxScrollMain;
                            deltaY = (int)(deltaY * FastMath.cosDegrees(dist*2));
                        } else if(appData.cameraState.position[2] < minScrollY) {
                            int dist = minScrollY - appData.cameraState.position[2];
                            deltaY = (int)(deltaY * FastMath.cosDegrees(dist*2));
                        }
                        appData.cameraState.position[2] += deltaY;

                        // offset moves against the X scroll and is clamped to the same range
                        // centerOn uses; with view 320 and scaled 240, halfPanMinus is 40 and the
                        // range is -40 to 269.
                        offset.x -= deltaX;
                        int panWidth = appData.gameForm.getViewWidth();
                        int halfPanMinus = panWidth/2 - GameView.getInstance().getScaledWidth()/2;
                        if(offset.x > panWidth - 11 - halfPanMinus) {
                            offset.x = panWidth - 11 - halfPanMinus;
                        } else if(offset.x < -halfPanMinus) {
                            offset.x = -halfPanMinus;
                        }

                        dragFrames = 0;
                    }
                    // Zeroed while input is held, so no inertia carries over from before the
                    // input.
                    velocity.set(0.0f, 0.0f, 0.0f);

                } else {
                    // Inertia decay when no input.
                    idleCount = 0;
                    // Momentum: velocity accumulates into prevVelocity, then shrinks by 1.75 each
                    // frame and snaps to 0 below 0.5. The whole part of prevVelocity is subtracted
                    // from the position, and the fraction is kept. A velocity X of 7 moves the
                    // position by -7, -4, -2, -1, -1 over five frames. The Y component is divided
                    // but never applied; Z drives position[2].
                    if(velocity.getX() != 0.0f || velocity.getZ() != 0.0f) {
                        prevVelocity.add(velocity);
                        velocity.set(
                            velocity.getX()/1.75f, velocity.getY()/1.75f, velocity.getZ()/1.75f
                        );
                        if(Math.abs(velocity.getX()) < 0.5f) {
                            velocity.resetX();
                        }
                        if(Math.abs(velocity.getZ()) < 0.5f) {
                            velocity.resetZ();
                        }
                        int dx = (int)(prevVelocity.getX());
                        int dz = (int)(prevVelocity.getZ());
                        prevVelocity.addComponents(-dx, 0.0f, -dz);
                        appData.cameraState.position[1] -= dx;
                        appData.cameraState.position[2] -= dz;
                    }
                }

                // Elastic bounce-back when outside scroll limits.
                if(!GameView.getInstance().getTouchActive()) {
                    // Bounce-back runs only with no active touch: each frame removes a quarter of
                    // the overshoot plus 1, so an overshoot of 20 drops to 14. The +1 lets small
                    // overshoots reach the limit.
                    if (appData.cameraState.position[1] > getMaxScrollX()) {
                        int maxXVal = getMaxScrollX();
                        int overDistance = (appData.cameraState.position[1]) - (maxXVal);
                        appData.cameraState.position[1] -= (overDistance / 4) + 1;
                    } else if (appData.cameraState.position[1] < getMinScrollX()) {
                        int minXVal = getMinScrollX();
                        int underDistance = minXVal - (appData.cameraState.position[1]);
                        appData.cameraState.position[1] += (underDistance / 4) + 1;
                    }
                    {
                        int minScrollY = appData.gameForm.getViewHeight() / 2 - 121;
                        int maxScrollY = getMaxScrollY();
                        if (appData.cameraState.position[2] > maxScrollY) {
                            int overDistance = appData.cameraState.position[2] - maxScrollY;
                            appData.cameraState.position[2] -= (overDistance / 4) + 1;
                        } else if (appData.cameraState.position[2] < minScrollY) {
                            int underDistance = minScrollY - appData.cameraState.position[2];
                            appData.cameraState.position[2] += (underDistance / 4) + 1;
                        }
                    }
                }

                // Hard clamp 100 beyond the soft limits, applied even while touching, so damping
                // and drag never push the camera further.
                int tolMinX = getMinScrollX() - 100;
                int tolMaxX = getMaxScrollX() + 100;
                appData.cameraState.position[1] = AppData.clamp(
                    appData.cameraState.position[1], tolMinX, tolMaxX
                );

                int tolMinY = appData.gameForm.getViewHeight() / 2 - 121 - 100;
                int tolMaxY = getMaxScrollY() + 100;
                appData.cameraState.position[2] = AppData.clamp(appData.cameraState.position[2], tolMinY, tolMaxY);

                // idleFrames returns to 40 whenever the position or offset changed this frame, and
                // otherwise counts down to a floor of 0.
                if(prevX == appData.cameraState.position[1] && prevY == appData.cameraState.position[2]
                    && prevOffX == offset.x && prevOffY == offset.y) {
                    idleFrames = AppData.max(idleFrames - 1, 0);
                } else {
                    idleFrames = 40;
                }

                // Free scrolling derives the page from getCenterY, which includes the layout
                // margin, while mode 1 uses the raw Y.
                pageIndex = (Math.abs(getCenterY()) - 78) / SCROLL_HEIGHT;

                // moved ignores offset-only changes, unlike idleFrames.
                if(appData.cameraState.position[1] != prevX || appData.cameraState.position[2] != prevY) {
                    moved = true;
                }
            }
        }
    }

    // ---- Scroll helpers ----

    /** Set position with fixed home Y at HOME_Y. */
    public final void setPositionX(int x) {
        // Fixes Y at HOME_Y and resets the page-stepping base to match.
        appData.cameraState.position[1] = x;
        appData.cameraState.position[2] = HOME_Y;
        homeX = x;
        homeY = HOME_Y;
    }

    /** Set both X and Y positions. */
    public final void setPosition(int x, int y) {
        // Updates homeX and homeY as well, so later page steps start from this Y.
        appData.cameraState.position[1] = x;
        appData.cameraState.position[2] = y;
        homeX = x;
        homeY = y;
    }

    /** Set the camera mode. */
    public final void setMode(int m) {
        mode = m;
        // Entering mode 1 captures the current position as the start and restarts tick, so calling
        // it again mid-move restarts from where the camera is.
        if(m == 1) {
            finished = false;
            tick = 0;
            startPos.x = appData.cameraState.position[1];
            startPos.y = appData.cameraState.position[2];
        }
    }

    /** Center the view on the given world coordinate. */
    public final void centerOn(int x, int y) {

        // offsetX_ is the left margin between the view and the scaled area; x is taken relative to
        // it and clamped as in update(), while y is not clamped.
        int offsetX_ = appData.gameForm.getViewWidth()/2 - GameView.getInstance().getScaledWidth()/2;
        this.offset.x = x - (appData.gameForm.getViewWidth()/2 - GameView.getInstance().getScaledWidth()/2);
        this.offset.y = y - (appData.gameForm.getViewHeight()/2 - (GameView.getInstance().getScaledHeight() + Y_OFFSET)/2);
        if(this.offset.x > appData.gameForm.getViewWidth() - 11 - offsetX_) {
            this.offset.x = appData.gameForm.getViewWidth() - 11 - offsetX_;
        } else if(this.offset.x < -offsetX_) {
            this.offset.x = -offsetX_;
        }
    }

    /** Set the target of the animated move. */
    public final void startTransition(int targetY) {
        // Only Y is chosen by the caller; the animated move always ends at X -80.
        targetPos.x = -80;
        targetPos.y = targetY;
    }

    /** Return the page index at the view position. */
    public final int getPageIndex() {
        // Adds offset.y, shifts by -39 and rounds up 15; with getCenterY 200 and offset.y 120, the
        // result is (281 + 15) / 180 = 1.
        return (Math.abs(getCenterY() + offset.y - 39) + 15) / SCROLL_HEIGHT;
    }

    /** Reset to the center of the page. */
    public final void resetCenter() {
        // Centres on the middle of the form's view; the view width is 320 with scaled width 240,
        // giving offset.x 120.
        centerOn(appData.gameForm.getViewWidth()/2, appData.gameForm.getViewHeight()/2);
    }

    /** Return the visible world X coordinate with offset applied. */
    public final int getViewX() {
        // Reverses centerOn on X: after centerOn(x, y), this returns x unless the clamp changed
        // offset.x.
        return offset.x + (appData.gameForm.getViewWidth()/2 - GameView.getInstance().getScaledWidth()/2);
    }

    /** Return the visible world Y coordinate with offset applied. */
    public final int getViewY() {
        // Reverses centerOn on Y: after centerOn(x, y), this returns y, since offset.y is never
        // clamped.
        return offset.y + (appData.gameForm.getViewHeight()/2 - (GameView.getInstance().getScaledHeight() + Y_OFFSET)/2);
    }
}
