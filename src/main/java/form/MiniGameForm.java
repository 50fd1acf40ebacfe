/*
 * Runs a slingshot stacking mini game. The player drags from the thrower sprite, and on release a
 * burst of drops is fired in the direction away from the pointer. Drops fall under gravity and
 * either land on the floor, land on top of an earlier drop to grow a stack, or burst at a side
 * wall. process moves them and matches each falling drop against the tops of the stacks in landed.
 * draw renders the scene shifted by offsetX and offsetY, then overlays the running totals. Drops
 * come from a fixed pool in which a timer of -1 marks a free slot.
 */
package form;

import ext.util.Lib;
import java.io.IOException;

import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.FastVector;

import main.AppData;

import surface.GameView;

public class MiniGameForm extends MyFormBase {
    /**
     * Thrower sprite at the bottom left. It also registers the touch button, type 2 and id 1, that
     * starts a drag.
     */
    final class Catcher {

        protected int x;
        protected int y;
        protected int frame;
        protected int countdown;
        protected int animState;

        public final void tick() {
            // After a throw, process sets animState 6 with countdown 2. The sprite returns to
            // animState 10 once countdown drops below 0, which happens on the third tick.
            countdown--;
            if (animState == 6
                    && countdown < 0) {
                animState = 10;
                countdown = 0;
            }
            frame = (frame + 1) % Integer.MAX_VALUE;
        }

        public final void draw(Graphics graphics) {
            Image img = appData.meetingSprites.images[85];
            Seb seb = appData.meetingSprites.sebs[animState];
            // Frame wraps to the current animation's length, so switching animState never indexes
            // past its frames.
            int aframe = frame % seb.getFrameCount();
            appData.drawSeb(graphics, x, y, seb, img, aframe);

            int counter = appData.gameForm.getFrameCount();
            formManager.redraw();

            int w = 30;
            int h = 30;
            int left = x - w / 2;
            int top = y - h;
            // The button is a 30×30 box standing on the sprite's foot point, from x − 15 to x + 15
            // and from y − 30 to y.
            GameView.addGraphicButtonWithOption(graphics, 2,
                    left, top, w, h, 1,
                    TouchOption.obtain().setRect(10, 10, 10, 30));
        }

        public Catcher() {
        }
    }

    /**
     * Pooled projectile. state 1 means flying, 2 landed, 3 bursting at a wall and 0 gone; timer -1
     * means the slot is free.
     */
    final class Drop {

        protected float x;
        protected float y;
        protected float velocityX;
        protected float velocityY;
        protected int timer;
        protected int state;

        public final void step() {
            if (state == 1) {
                // Gravity adds 0.2 to the vertical speed each step before the position moves.
                velocityY += 0.2f;
                x += velocityX;
                y += velocityY;
                // Reaching the bottom clamps the drop to the floor and counts it as a landing. It
                // also joins landed, so later drops can stack on it.
                if (y >= gameView.getScaledHeight()) {
                    y = gameView.getScaledHeight();
                    state = 2;
                    height++;
                    earned += 100;
                    combo++;
                    landed.add(this);
                    appData.spawnEffect(1,
                            (int) x + Lib.randomRange(-5, 5),
                            (int) y + Lib.randomRange(-5, 5),
                            0, 1000);
                }
                if (y > 20 + gameView.getScaledHeight()) {
                    timer = -1;
                    state = 0;
                    combo = 0;
                }
                // Coming within 9 pixels of either side edge turns the drop into a burst and
                // breaks the combo.
                if (x + 9 >= gameView.getScaledWidth()) {
                    state = 3;
                    combo = 0;
                } else if (x - 9 <= 0) {
                    state = 3;
                    combo = 0;
                }
            } else if (state == 3) {
                // A burst spawns an effect on even timer values and frees the slot once timer
                // passes 6. Starting from 0, that gives four effects over seven steps.
                if (timer % 2 == 0) {
                    appData.spawnEffect(1,
                            (int) x + Lib.randomRange(-5, 5),
                            (int) y + Lib.randomRange(-5, 5),
                            6, 1000);
                }
                timer++;
                if (timer > 6) {
                    timer = -1;
                }
            }
        }

        /**
         * Sets the drop 4 pixels above the drop it landed on. Once a stack's top is above y 100,
         * each landing adds 4 to offsetY, which shifts the scene down so the top stays in view.
         * For example, landing on a drop at 102 puts this one at 98 and adds 4.
         */
        public final void land(float baseY) {
            y = baseY - 4;
            state = 2;
            height++;
            earned += 100;
            combo++;
            if (y < 100) {
                offsetY += baseY - y;
            }
            appData.spawnEffect(1,
                    (int) x + Lib.randomRange(-5, 5),
                    (int) y + Lib.randomRange(-5, 5),
                    0, 1000);
        }

        public final void draw(Graphics graphics) {
            if (state == 1 || state == 2) {
                appData.resources.drawSprite(graphics, x - 9, y - 7, 0x15);
            }
        }

        /**
         * A drop is active until its timer is set to -1. Only active drops hold their pool slot;
         * others can be reused by spawnDrop.
         */
        public final boolean isActive() {
            return timer >= 0;
        }

        public Drop() {
        }

        public final boolean isInactive() {
            return timer == -1;
        }
    }

    private Catcher catcher;
    private int combo;
    /**
     * Set to 20 when a drag ends, then counted down every frame. A drop is fired on each even
     * positive value, so one release fires ten drops over twenty frames.
     */
    private int dropTimer;
    /**
     * Updated from the view size on every draw.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 240;
    private int height;
    private int offsetY;
    private int offsetX;
    private int earned;
    private int invested;
    /**
     * Holds the current top drop of each stack. When a drop lands on another, it replaces that one
     * here.
     */
    private FastVector<Drop> landed;
    private boolean dragging;
    /**
     * Fixed pool of 1024 drops. If every slot is active, spawnDrop fires nothing and invested is
     * left unchanged.
     */
    private Drop[] drops;

    public MiniGameForm() {
        super(1000);
    }

    private void spawnDrop(int startX, int startY, float velX, float velY) {
        int i = 0;
        // Takes the first inactive slot, resets it to a flying drop and charges 100 to invested.
        while (i < drops.length) {
            Drop drop = drops[i];
            if (drop.isActive()) {
                ++i;
                continue;
            }
            drop.x = startX;
            drop.y = startY;
            drop.velocityX = velX;
            drop.velocityY = velY;
            drop.timer = 0;
            drop.state = 1;
            invested += 100;
            break;
        }
    }

    @Override
    public final int getValue(int keyId, int defaultValue) {
        switch (keyId & 0xFFFF0000) {
            default:
                defaultValue = super.getValue(keyId & 0xFFFF0000, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        int swidth = gameView.getScaledWidth();
        int sheight = gameView.getScaledHeight();
        screenWidth = 0 + gameView.getScaledWidth();
        screenHeight = 0 + gameView.getScaledHeight();
        // While a touch is active, the full-screen area id 17 is replaced by one far larger than
        // the screen, with kind 40. The release is then still reported if the pointer leaves the
        // view.
        if (gameView.hasActiveTouch(17)) {
            int rect_left = -1000;
            int rect_right = -1000;
            int rect_top = 2000;
            int rect_bottom = 2000;
            GameView.addGraphicButtonWithOption(graphics,
                    17, rect_left, rect_right,
                    rect_top, rect_bottom, 0,
                    TouchOption.obtainSingle().setKind(40));
        } else {
            int rect_left = 0;
            int rect_right = 0;
            int rect_top = screenWidth;
            int rect_bottom = screenHeight;
            GameView.addGraphicButtonWithOption(graphics,
                    17, rect_left, rect_right,
                    rect_top, rect_bottom, 0,
                    TouchOption.obtainSingle());
        }
        graphics.setColorRgb(0, 0, 0);
        graphics.fillRect(0.0f, 0.0f, swidth, sheight);
        // Everything up to the effects is drawn in scene coordinates shifted by the stack offset.
        // The overlay text afterwards is drawn untranslated.
        graphics.setTranslation(offsetX, offsetY);
        catcher.draw(graphics);
        for (int i = 0; i < drops.length; ++i) {
            Drop drop = drops[i];
            if (drop.isInactive()) {
                continue;
            }
            drop.draw(graphics);
        }
        // While dragging, a line runs from just above the thrower to the pointer to show the pull.
        if (dragging) {
            int x = gameView.cursorX;
            int y = gameView.cursorY;
            graphics.setColorRgb(255, 128, 0);

            graphics.drawThickLine(catcher.x + offsetX, catcher.y - 5,
                    x, y - offsetY);
        }
        appData.drawEffects(graphics);
        graphics.setTranslation(0, 0);
        graphics.setFont(AppData.font);
        graphics.drawString("歪罗君的金钱塔2014(冬)", 10.0f, 10.0f);
        // The distance line shows 377600 minus the stack height, so it falls by one for each
        // landing.
        graphics.drawStringAligned("堆起来得高度" + height + "cm",
                gameView.getScaledWidth() - 5,
                30.0f, 4);
        graphics.drawStringAligned("离富士山山顶还有" + (377600 - height) + "cm",
                gameView.getScaledWidth() - 5,
                50.0f, 4);
        graphics.drawStringAligned("堆起来得数额"
                + AppData.formatNumber(earned)
                + "万円",
                gameView.getScaledWidth() - 5,
                70.0f, 4);
        graphics.drawStringAligned("投掷的数额"
                + AppData.formatNumber(invested)
                + "万円",
                gameView.getScaledWidth() - 5,
                90.0f, 4);
        // Total from thrown drops that never landed (the base drop's 100 is earned but not
        // thrown). For example, 5 throws and 3 landings give 500 + 100 - 400 = 200.
        graphics.drawStringAligned("成为星星的数额 "
                + AppData.formatNumber(invested + 100 - earned)
                + "万円",
                gameView.getScaledWidth() - 5,
                110.0f, 4);
        graphics.drawStringAligned("连击" + combo,
                gameView.getScaledWidth() - 5,
                130.0f, 4);
    }

    @Override
    public final boolean load() throws IOException {
        super.load();
        catcher = new Catcher();
        catcher.x = 30;
        catcher.y = gameView.getScaledHeight() - 50;
        catcher.frame = 0;
        catcher.animState = 10;
        // Every slot starts free. The single drop spawned next falls from the centre to the floor
        // and becomes the base of the first stack.
        drops = new Drop[1024];
        for (int i = 0; i < drops.length; ++i) {
            drops[i] = new Drop();
            drops[i].timer = -1;
        }
        int startX = gameView.getScaledWidth() / 2 - 9;
        int startY = gameView.getScaledHeight() - 20;
        float velX = 0.0f;
        float velY = 0.0f;
        spawnDrop(startX, startY, velX, velY);
        height = 0;
        earned = 0;
        // Reset after the base drop is spawned, so its 100 counts as earned when it lands but not
        // as invested.
        invested = 0;
        combo = 0;
        offsetX = 0;
        offsetY = 0;
        dragging = false;
        landed = new FastVector<>();
        showMessage(AppData.softKeyLabels[0],
                AppData.softKeyLabels[3]);
        // Speed is set to -1 here, and process sets it to 1 on every frame after that.
        app.setSpeed(-1);
        canvas.setInputEnabled(true);
        return true;
    }

    @Override
    public final boolean onTouch(TouchEvent event) {
        int handled = 0;
        int button = event.component.type;
        int action = event.type;
        int touchType = event.component.id;
        // On the thrower's button, action 0 starts a drag and action 5 ends it and starts a burst.
        if (button == 2 && touchType == 1) {
            if (action == 0) {
                dragging = true;
            } else if (action == 5) {
                dropTimer = 20;
                dragging = false;
            }
        } else if (button == 17) {
            TouchComponent component = event.component;
            switch (action) {
                case 1:
                    dragging = false;
                    dropTimer = 20;
                    break;
            }
        } else {
            // Only touches on other components return true; those handled above return false.
            handled = 1;
        }
        return (handled & 0x1) != 0;
    }

    @Override
    public final void applySetting(int keyId, int value) {
        switch (keyId & 0xFFFF0000) {
            default:
                super.applySetting(keyId & 0xFFFF0000, value);
        }
    }

    @Override
    public final boolean process() throws IOException, InterruptedException {
        super.process();
        app.setSpeed(1);
        canvas.setInputEnabled(true);
        catcher.tick();
        if (dropTimer % 2 == 0 && dropTimer > 0) {
            // The pointer offset from the thrower is taken with the scene offsets applied. The
            // launch angle uses the negated offset, so drops fly away from where the pointer is
            // pulled.
            float deltaX = gameView.cursorX - catcher.x + offsetX;
            float deltaY = gameView.cursorY - catcher.y - 5 - offsetY;
            float angle = FastMath.atan2Degrees(-deltaX, -deltaY);
            // Launch speed is one fifth of the pull length. For example, a 50-pixel pull gives 10
            // pixels per frame.
            float dist = FastMath.sqrt(deltaX * deltaX + deltaY * deltaY) * 0.2f;
            float vx = FastMath.cosDegrees(angle) * dist;
            float vy = dist * FastMath.sinDegrees(angle);
            spawnDrop((int) catcher.x, (int) ((float) catcher.y - 10),
                    vx, vy);
            catcher.animState = 6;
            catcher.countdown = 2;
        }
        --dropTimer;
        for (int i = 0; i < drops.length; ++i) {
            Drop drop = drops[i];
            if (drop.isInactive()) {
                continue;
            }
            drop.step();
            Drop found = null;
            // A flying drop that is moving downward lands on the first stack top that lies within
            // 11 pixels of it horizontally and 6 pixels vertically. Rising drops pass through
            // stacks.
            for (int j = 0; j < landed.size(); ++j) {
                Drop other = landed.get(j);
                if (other == drop
                        || drop.state != 1
                        || other.state != 2
                        || !(drop.velocityY > 0.0f)
                        || !(drop.x > other.x - 11.0f)
                        || !(drop.x < other.x + 11.0f)
                        || !(drop.y >= other.y - 6.0f)
                        || !(drop.y <= other.y + 6.0f)) {
                    continue;
                }
                found = other;
                break;
            }
            // The new drop takes over the landed entry of the drop it rests on, so only stack tops
            // remain landing targets.
            if (found != null) {
                drop.land(found.y);
                landed.removeIdentity(found);
                landed.add(drop);
            }
        }
        appData.updateEffects();
        // Key 3 closes the mini game.
        if (AppData.isKeyTriggered(3)) {
            return close();
        }
        return true;
    }

    @Override
    public final boolean update() {
        super.update();
        return true;
    }

    @Override
    public final boolean handleInput() {
        super.handleInput();
        return true;
    }

    @Override
    public String toString() {
        return "MiniGameForm";
    }
}
