/*
 * Runs a bottom menu bar of five page icons that switches between preloaded sub forms with a short
 * horizontal slide. load builds the pages in slots 0–4 and leaves slot 5 empty as the "no page"
 * start position. select or the left/right keys change selected and previous, and process then
 * animates both pages' x offsets over three frames before pushing the chosen page onto the form
 * manager. draw decides from the top form's kind and subtype whether the bar is visible, and
 * drawMenu paints its bands, icons, touch buttons and badges. selected, previous and sliding are
 * the state all of these share.
 */
package form;

import data.DataManager;
import data.TrophyData;

import game.Staff;

import java.io.IOException;

import ralrarex.android.form.FormBase;
import ralrarex.android.graph.Graph;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Graphics;

import mail.ui.MailManager;

import surface.GameView;

public class MenuForm extends MyFormBase {

    /**
     * Added to every icon's y in itemY; this class never assigns it, so it stays at its default of
     * 0.
     */
    private int yOffset;
    /**
     * Index into subForms of the page being shown or slid to. The value 5 is the empty slot used
     * before any page has been chosen.
     */
    private int selected;
    /**
     * Page that was selected before the last change. process uses it to pick the slide direction
     * and to find the page being moved off screen.
     */
    private int previous;
    /**
     * Set by select and consumed on the next process call, which starts the slide there so a
     * change requested from outside is animated.
     */
    private boolean pendingMove;
    /**
     * Six slots, one per menu position. Slot 5 is always null, so every access must be
     * null-checked.
     */
    private SubForm[] subForms;
    /**
     * True while the slide runs. It blocks both select and key paging until process finishes the
     * move.
     */
    private boolean sliding;
    /**
     * Counts the frames of the current slide. process ends the slide once this passes 2, so a
     * slide spans three process calls.
     */
    private int slideStep;
    private int tick;
    /**
     * Heights of the stacked bands painted at the top of the bar, paired by index with bandColors.
     * They sum to 12, which matches the start row in drawMenu, so the last band ends on the bottom
     * screen row.
     */
    static final int[] bandHeights = {1, 1, 1, 4, 3, 2};
    static final int[] bandColors = {
            Graphics.toArgb(0x25, 0x9C, 0x8E, 192),
            Graphics.toArgb(0x25, 0xB3, 0xA2, 192),
            Graphics.toArgb(0x25, 0x9C, 0x8E, 192),
            Graphics.toArgb(0x25, 0x7A, 0x63, 192),
            Graphics.toArgb(0x25, 0x95, 0x79, 192),
            Graphics.toArgb(0x25, 0xB3, 0xA2, 192)
    };
    /**
     * Frame of the new-item badge, wrapped to the frame count of sprite 34 in process.
     */
    private int animFrame;
    /**
     * When false, the left/right keys no longer page and subtype 10 shows no icon buttons.
     * applySetting clears it when page 1 is selected.
     */
    public boolean acceptInput = true;
    
    public int lastSelected = -1;

    public MenuForm() {
        super(10);
    }

    // Begins the slide animation between the previous and the selected sub form.
    private void startSlide() {
        sliding = true;
        slideStep = 0;
        appData.setPaused(false);
        // Drops touches collected before the slide so they are not delivered to the incoming page.
        appData.clearTouches();
    }

    public static void doNothing() {
    }

    @Override
    public final int getValue(int keyId, int defaultValue) {
        // Only the top 16 bits of the key are compared. For example, 0x30002 masks to 0x30000 and
        // returns the selected slot, while any other key goes to the base class already masked.
        switch (keyId & 0xFFFF0000) {
            case 0x30000:
                defaultValue = selected;
                break;
            default:
                defaultValue = super.getValue(keyId & 0xFFFF0000, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        boolean showMenu = false;
        FormBase currentForm = formManager.getCurrentForm();
        FormBase topForm = formManager.getCurrentForm();
        // Labelled block: showMenu stays false if the top form's kind is one of those listed, or
        // if it is a sub form whose subtype is in the long exclusion list. Breaking out of check
        // also leaves it false.
        check: {
            if (topForm.getKind() != 901
                    && topForm.getKind() != 900
                    && topForm.getKind() != 904
                    && topForm.getKind() != 1000
                    && topForm.getKind() != 1001
                    && topForm.getKind() != 910) {
                if (topForm.getKind() == 4) {
                    SubForm topSubForm = (SubForm) topForm;
                    if (topSubForm.subType != 27 && topSubForm.subType != 29 && topSubForm.subType != 30
                            && topSubForm.subType != 46 && topSubForm.subType != 21 && topSubForm.subType != 54
                            && topSubForm.subType != 55 && topSubForm.subType != 60 && topSubForm.subType != 61
                            && topSubForm.subType != 62 && topSubForm.subType != 63 && topSubForm.subType != 56
                            && topSubForm.subType != 57 && topSubForm.subType != 58 && topSubForm.subType != 59
                            && topSubForm.subType != 45 && topSubForm.subType != 31 && topSubForm.subType != 64
                            && topSubForm.subType != 65 && topSubForm.subType != 5 && topSubForm.subType != 66
                            && topSubForm.subType != 72 && topSubForm.subType != 75 && topSubForm.subType != 76
                            && topSubForm.subType != 77 && topSubForm.subType != 78 && topSubForm.subType != 79
                            && topSubForm.subType != 80 && topSubForm.subType != 9 && topSubForm.subType != 82
                            && topSubForm.subType != 83 && topSubForm.subType != 68 && topSubForm.subType != 86
                            && topSubForm.subType != 49 && topSubForm.subType != 10 && topSubForm.subType != 89
                            && topSubForm.subType != 162 && topSubForm.subType != 92 && topSubForm.subType != 93
                            && topSubForm.subType != 96 && topSubForm.subType != 97 && topSubForm.subType != 98
                            && topSubForm.subType != 23 && topSubForm.subType != 14 && topSubForm.subType != 25
                            && topSubForm.subType != 53 && topSubForm.subType != 50 && topSubForm.subType != 161
                            && topSubForm.subType != 94 && topSubForm.subType != 95 && topSubForm.subType != 104
                            && topSubForm.subType != 67 && topSubForm.subType != 100 && topSubForm.subType != 22
                            && topSubForm.subType != 51 && topSubForm.subType != 19 && topSubForm.subType != 103
                            && topSubForm.subType != 20 && topSubForm.subType != 18 && topSubForm.subType != 71
                            && topSubForm.subType != 13 && topSubForm.subType != 99 && topSubForm.subType != 81
                            && topSubForm.subType != 69 && topSubForm.subType != 70 && topSubForm.subType != 32
                            && topSubForm.subType != 35 && topSubForm.subType != 37 && topSubForm.subType != 38
                            && topSubForm.subType != 17 && topSubForm.subType != 36 && topSubForm.subType != 33
                            && topSubForm.subType != 16 && topSubForm.subType != 74 && topSubForm.subType != 0
                            && topSubForm.subType != 1 && topSubForm.subType != 52 && topSubForm.subType != 84
                            && topSubForm.subType != 28 && topSubForm.subType != 26 && topSubForm.subType != 101
                            && topSubForm.subType != 34 && topSubForm.subType != 102 && topSubForm.subType != 43
                            && topSubForm.subType != 39 && topSubForm.subType != 40 && topSubForm.subType != 42
                            && topSubForm.subType != 41 && topSubForm.subType != 44 && topSubForm.subType != 85
                            && topSubForm.subType != 88 && topSubForm.subType != 47 && topSubForm.subType != 106
                            && topSubForm.subType != 6 && topSubForm.subType != 107 && topSubForm.subType != 108
                            && topSubForm.subType != 110 && topSubForm.subType != 111 && topSubForm.subType != 105
                            && topSubForm.subType != 109 && topSubForm.subType != 112 && topSubForm.subType != 113
                            && topSubForm.subType != 114 && topSubForm.subType != 48 && topSubForm.subType != 115
                            && topSubForm.subType != 116 && topSubForm.subType != 117 && topSubForm.subType != 118
                            && topSubForm.subType != 119 && topSubForm.subType != 120 && topSubForm.subType != 121
                            && topSubForm.subType != 122 && topSubForm.subType != 123 && topSubForm.subType != 124
                            && topSubForm.subType != 125 && topSubForm.subType != 126 && topSubForm.subType != 127
                            && topSubForm.subType != 128 && topSubForm.subType != 129 && topSubForm.subType != 130
                            && topSubForm.subType != 131 && topSubForm.subType != 132 && topSubForm.subType != 133
                            && topSubForm.subType != 134 && topSubForm.subType != 135 && topSubForm.subType != 136
                            && topSubForm.subType != 137 && topSubForm.subType != 138 && topSubForm.subType != 139
                            && topSubForm.subType != 141 && topSubForm.subType != 140 && topSubForm.subType != 142
                            && topSubForm.subType != 143 && topSubForm.subType != 144 && topSubForm.subType != 145
                            && topSubForm.subType != 146 && topSubForm.subType != 147 && topSubForm.subType != 148
                            && topSubForm.subType != 149 && topSubForm.subType != 150 && topSubForm.subType != 151
                            && topSubForm.subType != 152 && topSubForm.subType != 153 && topSubForm.subType != 154
                            && topSubForm.subType != 155 && topSubForm.subType != 156 && topSubForm.subType != 157
                            && topSubForm.subType != 158 && topSubForm.subType != 159 && topSubForm.subType != 160
                            && topSubForm.subType != 163 && topSubForm.subType != 164 && topSubForm.subType != 165) {
                        if (topSubForm.subType == 0 || topSubForm.subType == 1) {
                            if (formManager.indexOfForm(appData.overlayForm) == -1) {
                                for (int i = 0; i < formManager.getFormCount(); ++i) {
                                    FormBase fb = formManager.formAt(i);
                                    if (fb.getKind() == 4) {
                                        SubForm sf = (SubForm) fb;
                                        if (sf.subType == 46
                                                || sf.subType == 54
                                                || sf.subType == 21
                                                || sf.subType == 30
                                                || sf.subType == 61
                                                || sf.subType == 53) {
                                            break check;
                                        }
                                    }
                                }
                                showMenu = true;
                            }
                        } else {
                            showMenu = true;
                        }
                    }
                } else {
                    // A top form of any kind not listed above, other than a sub form, shows the
                    // bar.
                    showMenu = true;
                }
            }
        }
        if (showMenu) {
            // Even when the bar is allowed, nothing is drawn over a game form in states 3–5 or
            // over forms of kind 11, 12 or 3.
            if (currentForm.getKind() == 2) {
                GameForm gameForm = (GameForm) currentForm;
                if (gameForm.getState() == 3
                        || gameForm.getState() == 4
                        || gameForm.getState() == 5) {
                    return;
                }
            } else if (currentForm.getKind() == 11
                    || currentForm.getKind() == 12
                    || currentForm.getKind() == 3) {
                return;
            }
            // During a slide both pages are on screen at their interpolated offsets. The outgoing
            // page is drawn last, so it sits on top. The null checks skip slot 5.
            if (sliding) {
                if (subForms[selected] != null) {
                    subForms[selected].draw(graphics);
                }
                if (subForms[previous] != null) {
                    subForms[previous].draw(graphics);
                }
            }
            // The bar itself is not drawn over a game form; only the sliding pages above are.
            if (currentForm.getKind() != 2) {
                drawMenu(graphics);
                if (currentForm.getKind() == 4) {
                    SubForm currentSub = (SubForm) currentForm;
                    if (currentSub.subType != 48
                            && currentSub.subType != 10
                            && currentSub.subType != 11
                            && currentSub.subType != 12) {
                        int subType = currentSub.subType;
                    }
                }
            }
        }
    }

    @Override
    public final boolean load() throws IOException {
        super.load();
        // Five pages are created here. Each is loaded, placed one 240-pixel screen further right
        // than the last (slot 3 at x 720) and disabled, so none is shown until a slide pushes it.
        this.subForms = new SubForm[6];
        this.subForms[0] = SubForm.create(48);
        this.subForms[1] = SubForm.createWithStaff(0, (Staff) null, 0);
        this.subForms[2] = SubForm.create(11);
        this.subForms[3] = SubForm.create(12);
        this.subForms[4] = SubForm.create(4);
        this.subForms[5] = null;
        for (int i = 0; i < this.subForms.length; ++i) {
            if (this.subForms[i] != null) {
                this.subForms[i].load();
                this.subForms[i].setOffsetX(i * 240);
                this.subForms[i].offsetY = 0;
                this.subForms[i].enabled = false;
            }
        }
        this.animFrame = 0;
        this.pendingMove = false;
        // Starting on the empty slot 5 means the first selection takes the "previous == 5" path in
        // process and slides in from the right.
        this.selected = 5;
        this.previous = 5;
        return true;
    }

    @Override
    public final void applySetting(int keyId, int value) {
        switch (keyId & 0xFFFF0000) {
            case 0x30000:
                select(value);
                // Selecting page 1 through this setting also turns off keyboard paging.
                if (value == 1) {
                    acceptInput = false;
                }
                break;
            default:
                super.applySetting(keyId & 0xFFFF0000, value);
        }
    }

    protected final void drawMenu(Graphics graphics) {
        FormBase currentForm = formManager.getCurrentForm();
        // Starts 12 pixels above the bottom. The loop advances y by each band's height after
        // drawing it, so the six bands stack downward without gaps.
        int y = gameView.getScaledHeight() - 11 - 1;
        for (int i = 0; i < bandHeights.length; y += bandHeights[i++]) {
            graphics.setColor(bandColors[i]);
            graphics.fillRect(0.0F, y, gameView.getScaledWidth(), bandHeights[i]);
        }
        graphics.setArgb(0, 0, 0, 255);
        boolean showSubButtons_saved = false;
        // Icon buttons are offered over a game form in state 2, or over a sub form of subtype 48,
        // 11, 12 or 4, or subtype 10 while acceptInput is true. Anything else gets no buttons.
        if (currentForm.getKind() != 2
                || appData.gameForm.getState() != 2) {
            if (currentForm.getKind() == 4) {
                SubForm currentSub = (SubForm) currentForm;
                int sf = currentSub.subType;
                if (sf == 48
                        || (sf == 10 && acceptInput)
                        || sf == 11
                        || sf == 12
                        || sf == 4) {
                    showSubButtons_saved = true;
                }
            }
        } else {
            showSubButtons_saved = true;
        }
        // No buttons are registered while the surface manager is animating, so taps during a
        // transition do nothing.
        boolean showSubButtons = canvas.getSurfaceManager().isAnimating() ? false : showSubButtons_saved;
        for (int i = 0; i < subForms.length; ++i) {
            if (subForms[i] != null) {
                int xPos = itemX(i);
                int yPos = itemY(i);
                // Frame i of sprite 11 is the selected look of icon i and frame 5 + i its normal
                // look. For example, icon 2 uses frame 2 when selected and frame 7 otherwise.
                appData.resources.drawSpriteFrame(graphics, xPos, yPos, 11, i == selected ? i : (5 + i));
                // Slot 0 gets an extra animated marker while the record reports an update.
                if (i == 0 && appData.record.hasUpdate()) {
                    appData.resources.drawSeb(graphics, 24 + xPos + 1, 14 + yPos + 3, 201, 34);
                }
                // Each button's id is its slot index. It is 48×28 and starts 8 pixels below the
                // icon's y.
                if (showSubButtons) {
                    GameView.addGraphicButtonWithOption(graphics, 8,
                            xPos, yPos + 8, 48, 28, i,
                            TouchOption.obtain().setRect(0, 0, 10, 0));
                }
            }
        }
        // New-item badges: items 0–3 mark slot 0, item 4 marks slot 2 and items 5–7 mark slot 3.
        // Each badge is placed 20 pixels right of and 1 pixel below that icon's origin.
        if (appData.record.hasNewItem(0)
                || appData.record.hasNewItem(1)
                || appData.record.hasNewItem(2)
                || appData.record.hasNewItem(3)) {
            int sx = itemX(0) + 21 - 1;
            int sy = itemY(0) - 2 + 3;
            appData.resources.drawSpriteFrame(graphics, sx, sy, 140, animFrame);
        }
        if (appData.record.hasNewItem(4)) {
            int sx = appData.menuForm.itemX(2) + 21 - 1;
            int sy = appData.menuForm.itemY(2) - 2 + 3;
            appData.resources.drawSpriteFrame(graphics, sx, sy, 140, animFrame);
        }
        if (appData.record.hasNewItem(5)
                || appData.record.hasNewItem(6)
                || appData.record.hasNewItem(7)) {
            int sx = appData.menuForm.itemX(3) + 21 - 1;
            int sy = appData.menuForm.itemY(3) - 2 + 3;
            appData.resources.drawSpriteFrame(graphics, sx, sy, 140, animFrame);
        }
        boolean showTrophyAlert = false;
        TrophyData[] trophies = DataManager.getInstance().trophies;
        // Stops at the first trophy with status 0 that is locked and has a prize. One such trophy
        // is enough to show the alert on slot 4.
        for (int i = 0; i < trophies.length; ++i) {
            TrophyData td = trophies[i];
            if (td.status == 0
                    && td.isLocked()
                    && td.hasPrize()) {
                showTrophyAlert = true;
                break;
            }
        }
        if (showTrophyAlert) {
            int sx = itemX(4) + 13;
            // (frameCount / 10) % 2 raises the icon by 1 pixel for ten frames and then lowers it
            // for ten. For example, frames 0–9 give 0 and frames 10–19 give 1.
            int sy = itemY(4) - 5 - (appData.gameForm.getFrameCount() / 10) % 2;
            appData.resources.drawSprite(graphics, sx, sy, 196);
        }
        // Unread mail puts a second icon on slot 4, 30 pixels right of its origin, bobbing in step
        // with the trophy alert.
        if (MailManager.getInstance().countUnreadMails(-1) > 0) {
            int sx = itemX(4) + 48 - 18;
            int sy = itemY(4) - 5 - (appData.gameForm.getFrameCount() / 10) % 2;
            appData.resources.drawSprite(graphics, sx, sy, 0x34);
        }
        graphics.resetClipState();
    }

    @Override
    public final boolean process() throws IOException, InterruptedException {
        super.process();
        // Wrapping at Integer.MAX_VALUE keeps the counter from going negative on overflow.
        tick = (tick + 1) % Integer.MAX_VALUE;
        animFrame = (animFrame + 1)
                % appData.resources.sebs[34].getFrameCount();
        appData.resources.sebs[201].nextFrame();
        FormBase currentForm = this.formManager.getCurrentForm();
        // Paging runs only while the current form is a game form or a sub form whose showsMenu is
        // true. Otherwise the form only advances its animations.
        if (currentForm.getKind() != 2
                && (currentForm.getKind() != 4
                || !((SubForm) currentForm).showsMenu())) {
            return true;
        }
        // Of the game states, only those not listed here (for example 2) allow paging or sliding.
        int gameState = appData.gameForm.getState();
        if (gameState == 0
                || gameState == 1
                || gameState == 3
                || gameState == 4
                || gameState == 5
                || gameState == 6) {
            return true;
        }
        boolean doSelect = false;
        // A move requested by select is dropped if a slide is already running or if it names the
        // page already selected.
        if (pendingMove) {
            pendingMove = false;
            if (sliding || selected == previous) {
                return true;
            }
            startSlide();
        } else if (!sliding && acceptInput) {
            // Right uses isButtonPressed and left uses consumeButton. Both wrap modulo 5, so keys
            // never reach slot 5. For example, from 4 right gives 0, from 0 left gives 4, and from
            // the start slot 5 right gives 1.
            if (canvas.isButtonPressed(262144)) {
                previous = selected;
                selected = (selected + 1) % 5;
                doSelect = true;
            } else if (canvas.consumeButton(65536)) {
                previous = selected;
                selected = (selected - 1 + 5) % 5;
                doSelect = true;
            }
            if (doSelect) {
                startSlide();
            }
        }
        if (sliding) {
            // Moving to a higher index, or leaving the empty start slot, sends the old page left
            // to -240 and brings the new one in from the right edge.
            if (selected > previous || previous == 5) {
                if (subForms[previous] != null) {
                    subForms[previous].setOffsetX(
                            Graph.interpolate(
                                    0, -240, 2,
                                    slideStep, 80));
                }
                if (subForms[selected] != null) {
                    subForms[selected].setOffsetX(
                            Graph.interpolate(
                                    gameView.getScaledWidth(), 0, 2,
                                    slideStep, 80));
                }
            } else if (selected < previous) {
                if (subForms[previous] != null) {
                    subForms[previous].setOffsetX(
                            Graph.interpolate(
                                    0, gameView.getScaledWidth(), 2,
                                    slideStep, 80));
                }
                if (subForms[selected] != null) {
                    subForms[selected].setOffsetX(
                            Graph.interpolate(
                                    -240, 0, 2,
                                    slideStep, 80));
                }
            }
            // Steps 0, 1 and 2 are interpolated. On the third call slideStep becomes 3, the slide
            // ends, and the selected page is pushed and pushForm's result returned. An empty slot
            // is never pushed.
            slideStep++;
            if (slideStep > 2) {
                sliding = false;
                if (subForms[selected] != null) {
                    return this.formManager.pushForm(subForms[selected]);
                }
            }
        }
        return true;
    }

    public final int itemY(int index) {
        // Icons sit 34 pixels above the bottom, and the selected one 3 pixels higher. For example,
        // on a 320-pixel-high view y is 286, or 283 when selected.
        return (gameView.getScaledHeight()
                - 35 + 1)
                + (index == selected ? -3 : 0)
                + yOffset;
    }

    public final int itemX(int index) {
        // Five 48-pixel slots centred on the view. On a 240-pixel-wide view slot 0 is at x 0 and
        // slot 4 at x 192.
        return gameView.getScaledWidth() / 2
                - 60 * 2
                + index
                * 48;
    }

    public final void select(int index) {
        // Requests are ignored while a slide runs. The move itself is deferred to the next process
        // call through pendingMove.
        if (!sliding) {
            previous = selected;
            selected = index;
            pendingMove = true;
            // Choosing page 0 resets the record's update count and saves at once.
            if (index == 0) {
                appData.record.updateCount = 0;
                appData.saveData();
            }
        }
    }

    public final boolean isSliding() {
        return sliding;
    }
    
    public final SubForm getSelectedForm() {
        // Returns null while the empty slot 5 is selected.
        return subForms[selected];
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

    public final void reset() {
        // Returns to the empty start slot and restores the side-by-side offsets from load. sliding
        // and pendingMove are left as they are.
        selected = 5;
        previous = 5;
        for (int i = 0; i < subForms.length; ++i) {
            if (subForms[i] != null) {
                subForms[i].setOffsetX(i * 240);
            }
        }
    }
}
