/*
 * Runs the title screen as a per-frame state machine: process() moves through phase 0 (white
 * fade-in), 1 (short pause), 2 (menu), 3 (black fade-out with music fade) and 4 (switching the
 * form manager to the game forms). load() builds the title sprites, seven random hero staffs,
 * seven walking staffs and a ground profile read from a terrain image. animTick3 is the shared
 * intro clock: process() recomputes zoom, offsetY and blurRadius from it, and draw() shows the
 * menu only once it reaches 80. draw() renders into an offscreen buffer and blits it scaled by
 * zoom. handleInput() disposes the buffer and resources that load() recreates.
 */
package form;

import android.graphics.Bitmap;

import data.DataManager;
import data.StaffData;

import ext.util.Lib;

import game.Staff;

import java.io.IOException;

import ralrarex.android.graph.Graph;
import ralrarex.android.io.RecordStore;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

import main.AppData;

import surface.GameView;

import system.form.FriendForm;
import system.friend.MyFriend;
import system.friend.ui.Friend;
import system.friend.ui.FriendData;

public class TitleForm extends MyFormBase {

    /**
     * Blit scale in percent for draw(); starts at 1000 in load() (ten times size) and is
     * recomputed from animTick3 each frame in process().
     */
    private int zoom;

    /**
     * Vertical shift of the blitted buffer, multiplied by zoom/100 in draw(); starts at -28 in
     * load() and is recomputed from animTick3 in process().
     */
    private int offsetY;

    private int alphaScroll;

    /**
     * Row 0 starts a game and row 1 opens the friend form; the selection wrap in process() uses %
     * 2, matching these two entries.
     */
    private final String[] menuItems =
            {"游戏开始", "朋友"
            };

    /**
     * Per-slot x and base y of the seven hero staffs; draw() adds 120 to y, and slots 4-6 are
     * drawn at scale 200 instead of 100.
     */
    private static final int[][] slotPositions = {
            {23, 184}, {83, 184}, {143, 184}, {203, 184},
            {35, 226}, {113, 226}, {200, 226}
    };

    /**
     * Seven staffs picked at random in load() and drawn standing on the slot positions;
     * moveStaff() only advances their animation.
     */
    private Staff[] heroStaffs;

    /**
     * Selected menu row, 0 or 1; wraps when buttons 524288 or 131072 are held, and is read and
     * written through key type 196608 in getValue and applySetting.
     */
    private int selectedIndex3;

    /**
     * Intro clock in frames, clamped to 100 in process(); 80 is both where the menu appears and
     * where a confirm press during the intro jumps to.
     */
    private int animTick3;

    /**
     * Title state: 0 fade-in, 1 pause, 2 menu, 3 fade-out, 4 handoff to the game forms.
     */
    private int phase;

    private int phaseTimer;

    /**
     * Overlay opacity in percent (0-100); draw() maps it to 0-255, e.g. 50 gives 127.
     */
    private int fadeAlpha = 100;

    /**
     * Channel 0 volume during the phase 3 fade, started from the saved volume setting times 51 and
     * lowered 40 per frame.
     */
    private int fadeVolumeLeft;

    private int fadeVolumeRight;

    private int idleCounter;

    /**
     * Set on the frame that opens the loading form; like dialogOpen it is cleared at the start of
     * process() and read by draw() for the top strip.
     */
    private boolean pendingLoad;

    /**
     * Consecutive frames button 2048 has been held; past 80 the form is replaced by SpForm.
     */
    private int holdFrames;

    /**
     * Title-only sprite set loaded from record (1, 9); sprite 2 is the backdrop, sprite 0 the menu
     * rows, images[1] the logo source and images[5] the terrain mask.
     */
    public ResourceManager resources;

    public boolean dialogOpen;

    /**
     * Choice dialog pushed for closing (requestCode 0) or opening the home URL (requestCode 1);
     * its result is checked in phase 2 and then dropped.
     */
    private SubForm subForm3;

    /**
     * Music startup step: 0 starts track 0, 1 waits for sound 0 to reach state 3, 2 keeps
     * requesting track 1.
     */
    private int initStep;

    private boolean started;

    /**
     * Offscreen frame the size of the scaled view; reallocated in draw() when the scaled height
     * changes and released in handleInput().
     */
    private Image buffer;

    private Graphics bufferGraphics;

    /**
     * Scaled height the buffer was built for; compared in draw() to detect a resize.
     */
    private int lastHeight;

    /**
     * Form created with id 73 and shown when starting without a save; its result, actions, volume
     * and extra fields are polled in phase 2.
     */
    private SubForm loadingForm;

    /**
     * Frame counter driving the logo bob: sin(frameCount*10 degrees)*3, a swing of up to 3 pixels
     * that repeats every 36 frames.
     */
    private int frameCount;

    /**
     * Seven staffs that walk rightward along the logo, following columnHeights and hopping where
     * the ground rises ahead.
     */
    private Staff[] floatingStaffs;

    // ground height per column; rebuilt from the terrain image in load()
    private int[] columnHeights =
            {9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 6, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2,
                    2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 7, 7, 7,
                    8, 8, 8, 9, 8, 8, 9, 10, 10, 11, 12, 12, 12, 12, 12, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 13, 4, 5, 6, 7,
                    8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 19, 19, 19, 19, 13, 6, 6, 7, 9, 10, 11, 13, 14, 15, 17, 18,
                    19, 21, 21, 19, 18, 16, 14, 13, 11, 9, 8, 6, 5, 6, 9, 11, 14, 14, 14, 15, 15, 16, 16, 15, 15, 14, 14, 13,
                    12, 11, 10, 8, 7, 6, 6, 15, 15, 16, 17, 18, 10, 8, 8, 7, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
                    6, 6, 6, 6, 6, 6, 7, 7, 9, 14, 16, 25, 28, 31, 32, 32, 33
            };

    /**
     * Logo image: a copy of resources.images[1] sized like the terrain image, drawn scattered or
     * whole by draw().
     */
    private Image glowImage;

    /**
     * Maximum per-tile jitter of the logo scatter; the scatter is drawn only while this is above
     * 0, after which the plain logo, walking staffs and version label appear.
     */
    private int blurRadius = 1000;

    private int[] pixelBuffer;

    /**
     * Counts touch events of type 13 on component type 0 while row 1 is selected; capped at 60,
     * when clickLimited is set.
     */
    private int clickCount;

    private boolean clickLimited;

    public TitleForm() {
        super(1);
    }

    /**
     * Advances one frame of staff motion: hero staffs only animate, while each walking staff moves
     * 1 pixel right, wraps from past 260 back to -20, and falls under gravity until it rests on
     * the ground line.
     */
    private void moveStaff() {
        for (int i = 0; i < heroStaffs.length; i++) {
            heroStaffs[i].advanceFrame(1);
        }
        // Same bob as the logo in draw(): groundOffset + 18 is bob - 11 while the logo top is bob
        // - 13, so the ground profile sits 2 pixels below the logo top.
        int groundOffset = (int) (FastMath.sinDegrees(frameCount * 10 % 360) * 3.0F) - 31 + 2;
        for (int i = 0; i < floatingStaffs.length; i++) {
            floatingStaffs[i].posX += 1.0F;
            floatingStaffs[i].posY += floatingStaffs[i].velocityY;
            if (floatingStaffs[i].posX > 260.0F) {
                floatingStaffs[i].posX = -20.0F;
            }
            // The column under a staff is posX + 30, clamped into columnHeights; e.g. posX 100
            // gives column 130 and looks ahead to column 140.
            int column = AppData.min(AppData.max((int) floatingStaffs[i].posX + 30, 0), columnHeights.length - 1);
            int aheadColumn = AppData.min(AppData.max((int) floatingStaffs[i].posX + 30 + 10, 0), columnHeights.length - 1);
            // jump when the ground ahead is higher
            if (floatingStaffs[i].posY - (columnHeights[aheadColumn] + (groundOffset + 18)) > 3.0F) {
                // A staff more than 3 pixels below the ground 10 columns ahead (y grows downward)
                // gets an upward velocity of 2 per frame.
                floatingStaffs[i].velocityY = -2.0F;
            }
            // Landing snaps the staff onto the ground and stops it; otherwise gravity adds 0.15
            // per frame, so a -2 jump peaks after about 13 frames.
            if (floatingStaffs[i].posY >= groundOffset + 18 + columnHeights[column]) {
                floatingStaffs[i].posY = columnHeights[column] + (groundOffset + 18);
                floatingStaffs[i].velocityY = 0.0F;
            } else {
                floatingStaffs[i].velocityY += 0.15F;
            }
            floatingStaffs[i].advanceFrame(1);
        }
    }

    /**
     * Restores the saved game when systemData.ints[6] is not -1 and returns true; with no save, or
     * when restoreGame() throws, it pushes a message form, sets dialogOpen and returns false. On
     * success the save's longs[0] is copied into systemData.longs[0].
     */
    private boolean loadSave() {
        boolean loaded = true;
        if (appData.systemData.ints[6] != -1) {
            appData.resetGame();
            try {
                canvas.setSoftKeys("", "");
                canvas.updateSoftKeys();
                appData.restoreGame();
                appData.systemData.longs[0] = appData.saveData.longs[0];
            } catch (Exception e) {
                appData.saveData = null;
                dialogOpen = true;
                formManager.pushForm(SubForm.createMessage("读取失败了"));
                loaded = false;
            }
        } else {
            dialogOpen = true;
            formManager.pushForm(SubForm.createMessage("没有存档"));
            loaded = false;
        }
        return loaded;
    }

    @Override
    public final int getValue(int key, int defaultValue) {
        // Clears the low 16 bits of the key to get its type, so e.g. key 196608 + 5 still answers
        // with selectedIndex3; other types reach the base class as the masked value, not the
        // original key.
        int type = ~0xffff & key;
        int value;
        switch (type) {
            case 196608:
                value = selectedIndex3;
                break;
            default:
                value = super.getValue(type, defaultValue);
                break;
        }
        return value;
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        // Rebuilds the buffer when the scaled height differs from lastHeight, detaching and
        // disposing the old one first.
        if (gameView.getScaledHeight() != lastHeight) {
            if (buffer != null) {
                bufferGraphics.detachCanvas();
                buffer.dispose();
            }
            buffer = Image.createImage(gameView.getScaledWidth(), gameView.getScaledHeight());
            bufferGraphics = buffer.getGraphics();
        }
        // Everything below draws into the buffer; the passed graphics receives only the final
        // scaled blit.
        Graphics offscreen = canvas.obtainGraphics(bufferGraphics);
        offscreen.setColorRgb(0, 0, 0);
        offscreen.fillRect(0.0F, 0.0F, gameView.getScaledWidth(), gameView.getScaledHeight());
        // Centers a 240-wide layout horizontally and aligns a 360-tall layout to the bottom; e.g.
        // a 320x480 view gives translation (40, 120).
        offscreen.setTranslation((gameView.getScaledWidth() - 240) / 2, 0);
        offscreen.setTranslation(offscreen.getTranslateX(), gameView.getScaledHeight() - 360);
        resources.drawSprite(offscreen, 0.0F, 0.0F, 2);
        for (int slot = 0; slot < heroStaffs.length; slot++) {
            Staff staff = heroStaffs[slot];
            int slotX = slotPositions[slot][0];
            int slotY = slotPositions[slot][1] + 60 + 60;
            int scale;
            // Slots 0-3 draw at 100 percent with plain sprite frames; slots 4-6 take the scaled
            // path at 200.
            if (slot < 4) {
                scale = 100;
            } else {
                scale = 200;
            }
            if (scale <= 100) {
                // Frame 1 of HUD sprite 3 goes behind the staff and frame 0 after it, so the staff
                // sits between the two layers.
                appData.hudImages.drawSpriteFrame(offscreen, slotX - 7, slotY - 23, 3, 1);
                Staff.drawStaffAt(offscreen, (int) staff.posX + slotX, (int) staff.posY + slotY, staff.getAnim(), staff.staffData.dataId, staff.frame);
                appData.hudImages.drawSpriteFrame(offscreen, slotX - 15, slotY - 22, 3, 0);
            } else {
                appData.drawSebScaled(offscreen, slotX - 7, slotY - 23, scale, appData.hudImages.sebs[3], appData.hudImages.images[3], 1);
                staff.drawScaledAt(offscreen, slotX - 13, slotY - 3, scale);
                appData.drawSebScaled(offscreen, slotX - 18, slotY - 23, scale, appData.hudImages.sebs[3], appData.hudImages.images[3], 0);
            }
        }
        // Recorded after the buffer was used this frame, so the size check at the top fires once
        // per height change.
        lastHeight = gameView.getScaledHeight();
        // Clears the layout translation so the logo, menu and overlays use full-view coordinates.
        offscreen.setTranslation(0, 0);
        offscreen.setTranslation(offscreen.getTranslateX(), 0);
        int textY = 0;
        int textX;
        boolean showVersion;
        Image logo = glowImage;
        int logoX = (gameView.getScaledWidth() - logo.getWidth()) / 2;
        int bob = (int) (FastMath.sinDegrees(frameCount * 10 % 360) * 3.0F);
        // The jitter range is plus or minus blurRadius pixels per tile, so early frames
        // (blurRadius near 5000) throw tiles far away and the 240x240 clip keeps them in the top
        // area; the version label stays hidden until blurRadius reaches 0.
        if (blurRadius > 0) {
            int logoWidth = logo.getWidth();
            int logoHeight = logo.getHeight();
            offscreen.clipTo(0.0F, 0.0F, 240.0F, 240.0F);
            // scatter the logo in 5x5 tiles while it settles
            for (int row = logoHeight / 5 - 1; row >= 0; row--) {
                for (int col = logoWidth / 5 - 1; col >= 0; col--) {
                    int jitterX = Lib.randomRange(-blurRadius, blurRadius);
                    int jitterY = Lib.randomRange(-blurRadius, blurRadius);
                    // The source y is shifted by bob while the destination is not, so the bob
                    // shows inside the tiles; any leftover strip narrower than 5 pixels at the
                    // right or bottom is not drawn because of the integer division.
                    offscreen.drawImageRegion(logo, col * 5 + jitterX + logoX, row * 5 + jitterY + 18 - 31, col * 5, row * 5 + bob, 5, 5);
                }
            }
            offscreen.resetClipState();
            textX = 0;
            showVersion = false;
        } else {
            int logoY = bob + 18 - 31;
            offscreen.drawImage(logo, logoX, logoY);
            for (int i = 0; i < floatingStaffs.length; i++) {
                floatingStaffs[i].drawBody(offscreen);
            }
            // The version label is anchored 70 pixels left of the logo's right edge and 33 pixels
            // above its bottom.
            textX = logo.getWidth() + logoX - 70;
            textY = logo.getHeight() + logoY - 33;
            showVersion = true;
        }
        if (showVersion) {
            Font font = offscreen.getDefaultFont();
            // The font size index is saved, switched to 6 for the label and restored afterward.
            int fontSize = font.getSizeIndex();
            Lib.setFontSize(offscreen, font, 6);
            offscreen.setColorRgb(255, 255, 255);
            // Builds the label from a fixed prefix and the number 7 left-padded to two digits,
            // giving a suffix of 07.
            String version = "公开β版1." + StringUtil.padLeft(String.valueOf(7), 2, '0');
            offscreen.drawStringOutline(version, textX, textY, Graphics.toOpaqueColor(30, 139, 215), 2);
            Lib.setFontSize(offscreen, font, fontSize);
        }
        // Phase 0 covers the view with white at fadeAlpha, phases 3 and 4 with black, and the menu
        // is drawn only in phase 2 once animTick3 reaches 80.
        if (phase == 0) {
            Lib.drawAlphaBox(offscreen, 0, 0, gameView.getScaledWidth(), gameView.getScaledHeight(), Lib.white, fadeAlpha * 255 / 100);
        } else if (phase == 2) {
            if (animTick3 >= 80) {
                // Rows are 44 pixels tall starting 89 above the bottom, so the two rows sit at
                // height-89 and height-45, and each row's button id is its index.
                int menuTop = gameView.getScaledHeight() - 89;
                for (int item = 0; item < menuItems.length; item++) {
                    resources.drawSpriteFrame(offscreen, 52.0F, item * 44 + menuTop, 0, item == selectedIndex3 ? 0 : 1);
                    int edgeColor = item == selectedIndex3 ? Graphics.toOpaqueColor(86, 86, 86) : Graphics.toOpaqueColor(58, 59, 59);
                    int textColor = item == selectedIndex3 ? Graphics.toOpaqueColor(245, 245, 245) : Graphics.toOpaqueColor(117, 117, 117);
                    AppData.drawOutlinedText(offscreen, menuItems[item], 120, item * 44 + (menuTop + 7), 2, edgeColor, textColor);
                    if (item == selectedIndex3) {
                        appData.resources.drawSprite(offscreen, 55.0F, menuTop + 5 + item * 44, 124);
                        appData.resources.drawSprite(offscreen, 167.0F, menuTop + 5 + item * 44, 124);
                    }
                    // Row 1 gets sprite 34 as a marker while the friend data has a pending update.
                    if (item == 1 && FriendData.current().isPendingUpdate()) {
                        appData.resources.drawSprite(offscreen, 139.0F, menuTop + 9 + item * 44, 34);
                    }
                    GameView.addGraphicButton(offscreen, 0, 42, menuTop + item * 44, 156, 44, item);
                }
                // the friend proposed after login (FriendData.pickRandomFriend); a tap opens its
                // application (onTouch, id 1001); its touch area takes type 2's margins but the
                // bottom one, which would reach into the first row under it
                Friend proposed = FriendData.current().getRandomFriend();
                if (proposed != null) {
                    Lib.drawOutlineBox(offscreen, 42, menuTop - 30, 156, 26, AppData.colorWhite, Lib.makeColor(32, 125, 206));
                    offscreen.setColor(AppData.colorWhite);
                    offscreen.drawStringOutline(translateWith("朋友推荐 <0>", proposed.message.toString()), 120.0F, menuTop - 17, Lib.makeColor(0, 37, 70), 34);
                    GameView.addGraphicButtonWithOption(offscreen, 2, 42, menuTop - 30, 156, 26, 1001, TouchOption.obtain().setRect(31, 31, 18, 0));
                }
                MyFriend.getInstance();
                String userId = MyFriend.getBaseInfo();
                String formatted;
                try {
                    // insert a comma every three digits
                    int pos = userId.length() - 1;
                    formatted = "";
                    for (; pos >= 0; pos--) {
                        formatted = userId.substring(pos, pos + 1) + formatted;
                        int fromEnd = userId.length() - 1 - pos;
                        // fromEnd values 2, 5, 8... are the third, sixth, ninth digits from the
                        // right; e.g. 1234567 becomes 1,234,567, and pos 0 is excluded so no
                        // leading comma appears.
                        if (pos != 0 && fromEnd % 3 == 2) {
                            formatted = "," + formatted;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a null ID, leaves the text empty so the ID line is
                    // not drawn.
                    formatted = "";
                }
                if (formatted != "") {
                    offscreen.setFont(AppData.smallFont);
                    String idText = translateWith("ID:<0>", formatted);
                    offscreen.drawStringOutline(idText, 238.0F, gameView.getScaledHeight() - 1, Lib.makeColor(44, 44, 44), 68);
                }
            }
        } else if (phase == 3 || phase == 4) {
            Lib.drawAlphaBox(offscreen, 0, 0, gameView.getScaledWidth(), gameView.getScaledHeight(), Lib.black, fadeAlpha * 255 / 100);
        }
        // On dialog or loading-form frames image 193 is drawn in 24-pixel tiles across the top
        // with an identity transform and full-view clip; the count rounds up, e.g. width 250 gives
        // 11 tiles.
        if (dialogOpen || pendingLoad) {
            Lib.setOrigin(offscreen, 0, 0);
            offscreen.resetAll();
            offscreen.clipTo(0.0F, 0.0F, gameView.getScaledWidth(), gameView.getScaledHeight());
            int tiles = gameView.getScaledWidth() / 24;
            if (gameView.getScaledWidth() % 24 > 0) {
                tiles++;
            }
            for (int tile = 0; tile < tiles; tile++) {
                offscreen.drawImage(appData.resources.images[193], tile * 24, 0.0F);
            }
            offscreen.resetClipState();
        }
        // Before the menu appears (phases 0 and 1, or phase 2 with animTick3 below 80) a plain
        // button of kind 2 is registered; afterwards only the row buttons and the proposal box
        // are.
        if (phase == 0 || phase == 1 || phase == 2 && animTick3 < 80) {
            GameView.addPlainButton(TouchOption.obtainOfKind(2));
        }
        canvas.releaseGraphics(offscreen);
        // Scales the buffer by zoom percent around the view center, shifting it by offsetY scaled
        // the same way; e.g. at zoom 1000 a 240-wide view becomes 2400 wide at x -1080.
        int drawWidth = gameView.getScaledWidth() * zoom / 100;
        int drawHeight = gameView.getScaledHeight() * zoom / 100;
        int drawX = gameView.getScaledWidth() / 2 - drawWidth / 2;
        int drawY = gameView.getScaledHeight() / 2 + offsetY * zoom / 100 - drawHeight / 2;
        graphics.drawImageScaled(buffer, drawX, drawY, drawWidth, drawHeight, 0, 0, gameView.getScaledWidth(), gameView.getScaledHeight());
    }

    @Override
    public final boolean load() throws IOException {
        super.load();
        // Clears saveData before the menu can start a game, so starting goes through loadSave() or
        // the loading form.
        appData.saveData = null;
        // Any previous title resources are cleared before a new set is loaded from record (1, 9).
        if (resources != null) {
            resources.clearResources();
        }
        resources = new ResourceManager();
        resources.loadFromBytes(RecordStore.readRecord(1, 9));
        phase = 0;
        showMessage(AppData.softKeyLabels[11], AppData.softKeyLabels[2]);
        SoundPlayer player = SoundPlayer.getInstance();
        // Volume settings are multiplied by 51 and a setting of 0 mutes the channel; e.g. setting
        // 3 gives volume 153.
        player.setVolume(0, appData.systemData.ints[3] * 51);
        player.setMute(0, appData.systemData.ints[3] == 0);
        player.setVolume(1, appData.systemData.ints[4] * 51);
        player.setMute(1, appData.systemData.ints[4] == 0);
        holdFrames = 0;
        started = false;
        loadingForm = SubForm.create(73);
        // The buffer is created here only when none exists; draw() handles later size changes.
        if (buffer == null) {
            buffer = Image.createImage(gameView.getScaledWidth(), gameView.getScaledHeight());
            bufferGraphics = buffer.getGraphics();
            lastHeight = gameView.getScaledHeight();
        }
        // Each slot scans the staff table in order and takes the first entry whose rarity is at
        // least a fresh Lib.randomInt(101) roll, falling back to entry 0, so earlier entries get
        // the first chance.
        heroStaffs = new Staff[7];
        for (int i = 0; i < heroStaffs.length; i++) {
            StaffData[] staffs = DataManager.getInstance().staffs;
            boolean picked = false;
            for (int j = 0; j < staffs.length; j++) {
                if (Lib.randomInt(101) <= staffs[j].rarity) {
                    heroStaffs[i] = Staff.create(staffs[j].dataId);
                    picked = true;
                    break;
                }
            }
            if (!picked) {
                heroStaffs[i] = Staff.create(staffs[0].dataId);
            }
        }
        for (int i = 0; i < heroStaffs.length; i++) {
            Staff staff = heroStaffs[i];
            staff.alpha = 255;
            staff.setMode(0);
            staff.setAnim(25);
        }
        // The intro starts zoomed to ten times size, shifted up 28 and at tick 0; process()
        // recomputes these every frame.
        zoom = 1000;
        offsetY = -28;
        alphaScroll = 128;
        animTick3 = 0;
        Image background = resources.images[1];
        Image copy = Image.createImage(background.getWidth(), background.getHeight(), false, Bitmap.Config.RGB_565);
        copy.getGraphics().drawImage(background, 0.0F, 0.0F);
        floatingStaffs = new Staff[7];
        // Walking staffs use ids 20-26 and start off the left edge at x -50, -80, ... -230, so
        // they enter one after another.
        for (int i = 0; i < heroStaffs.length; i++) {
            floatingStaffs[i] = Staff.create(i + 20);
            floatingStaffs[i].posX = -50 - i * 30;
            floatingStaffs[i].posY = 100.0F;
            floatingStaffs[i].alpha = 255;
            floatingStaffs[i].setMode(0);
            floatingStaffs[i].setAnim(1);
        }
        Image terrain = resources.images[5];
        int width = terrain.getWidth();
        int height = terrain.getHeight();
        Bitmap bitmap = (Bitmap) terrain.getNativeImage();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rebuilt with one entry per terrain column; a column whose pixels all contain red keeps
        // height 0.
        columnHeights = new int[width];
        // first row of each column whose pixel has no red component
        for (int col = 0; col < width; col++) {
            for (int row = 0; row < height; row++) {
                if ((pixels[row * width + col] & 0xff0000) == 0) {
                    columnHeights[col] = row;
                    break;
                }
            }
        }
        terrain.dispose();
        // The logo gets the terrain image's size, so the logo and columnHeights share one
        // horizontal coordinate.
        glowImage = Image.createImage(width, height, false, Bitmap.Config.ARGB_8888);
        glowImage.getGraphics().drawImage(resources.images[1], 0.0F, 0.0F);
        pixelBuffer = new int[width * height];
        clickCount = 0;
        clickLimited = false;
        IApplication application = IApplication.getInstance();
        // Input is enabled only when at least one screen dimension is 480 or less.
        canvas.setInputEnabled(application.getScreenWidth() <= 480 || application.getScreenHeight() <= 480);
        return true;
    }

    /**
     * Tapping the friend proposal (type 2, id 1001) with event type 5 replaces this form with that
     * friend's form; event type 13 on type 0 while row 1 is selected bumps clickCount, capped once
     * at 60. Both cases return false, and anything else returns true.
     */
    @Override
    public final boolean onTouch(TouchEvent event) {
        boolean handled = false;
        TouchComponent component = event.component;
        if (component.type == 2 && component.id == 1001) {
            if (event.type == 5) {
                FriendData friendData = FriendData.current();
                replaceWith(friendData.createForm(friendData.getRandomFriend()));
                FormManager.getInstance().redraw();
            }
        } else if (component.type == 0 && event.type == 13 && selectedIndex3 == 1) {
            clickCount++;
            if (!clickLimited && clickCount > 60) {
                clickLimited = true;
                clickCount = 60;
            }
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    public final void applySetting(int key, int value) {
        // Same key masking as getValue.
        int type = ~0xffff & key;
        switch (type) {
            case 196608:
                selectedIndex3 = value;
                break;
            default:
                super.applySetting(type, value);
                break;
        }
    }

    @Override
    public final boolean process() throws IOException, InterruptedException {
        boolean result = true;
        super.process();
        // Cleared each frame so they are true only for the frame whose branch below opens a dialog
        // or the loading form.
        dialogOpen = false;
        pendingLoad = false;
        // Advances sprite sets 124 and 34, the selected-row and pending-update sprites drawn in
        // the menu.
        appData.resources.sebs[124].nextFrame();
        appData.resources.sebs[34].nextFrame();
        // Once sound 0 (the one-shot title jingle) reaches state 3, initStep 2 repeats playBgm(1) every frame.
        if (initStep == 0) {
            appData.playBgm(0);
            initStep = 1;
        } else if (initStep == 1) {
            if (appData.soundResources.sounds[0].getState() == 3) {
                initStep = 2;
            }
        } else if (initStep == 2) {
            appData.playBgm(1);
        }
        // Wraps to 0 at Integer.MAX_VALUE instead of overflowing, so the sine angle stays
        // non-negative.
        frameCount = (frameCount + 1) % Integer.MAX_VALUE;
        // These are recomputed from animTick3 every frame, so setting animTick3 (as the skip
        // presses do) changes all four on the next frame.
        zoom = Graph.interpolate(1000, 100, 60, animTick3, 0);
        offsetY = Graph.interpolate(-28, 0, 60, animTick3, -100);
        alphaScroll = Graph.interpolate(120, 0, 60, animTick3, -100);
        blurRadius = Graph.interpolate(5000, 0, 80, animTick3, 100);
        animTick3 = (animTick3 + 1) % Integer.MAX_VALUE;
        // Clamped at 100, past the 80 that enables the menu.
        if (animTick3 > 100) {
            animTick3 = 100;
        }
        if (phase == 0) {
            // The fade-in loses 6 percent per frame: from 100 it drops below 0 on the 17th frame,
            // then phase 1 starts with phaseTimer 8.
            fadeAlpha -= 6;
            if (fadeAlpha < 0) {
                fadeAlpha = 0;
                phaseTimer = 8;
                phase = 1;
            }
            // Button 1048576 skips the intro: the fade is cleared and animTick3 set to 80 so the
            // menu shows at once in phase 2.
            if (canvas.consumeButton(1048576)) {
                fadeAlpha = 0;
                animTick3 = 80;
                idleCounter = 0;
                phase = 2;
            }
            // Key 2 opens the close choice (requestCode 0) and key 11 the home-URL choice
            // (requestCode 1); the push result is returned at once, ending this frame's
            // processing.
            if (AppData.isKeyTriggered(2)) {
                dialogOpen = true;
                subForm3 = SubForm.createChoice("结束游戏", "是\t否", 1);
                subForm3.requestCode = 0;
                return formManager.pushForm(subForm3);
            }
            if (AppData.isKeyTriggered(11)) {
                dialogOpen = true;
                subForm3 = SubForm.createChoice("连接开罗公园", "是\t否", 0);
                subForm3.requestCode = 1;
                return formManager.pushForm(subForm3);
            }
        } else if (phase == 1) {
            // phaseTimer 8 counts down to -1, so phase 1 lasts 9 frames unless button 1048576 ends
            // it early.
            phaseTimer -= 1;
            if (phaseTimer < 0 || canvas.consumeButton(1048576)) {
                idleCounter = 0;
                phase = 2;
            }
        } else if (phase == 2) {
            moveStaff();
            // Held buttons 524288 and 131072 move the selection forward or back, wrapping over the
            // two rows.
            if (canvas.wasButtonHeld(524288)) {
                idleCounter = 0;
                selectedIndex3 = (selectedIndex3 + 1) % 2;
            } else if (canvas.wasButtonHeld(131072)) {
                idleCounter = 0;
                selectedIndex3 = (selectedIndex3 - 1 + 2) % 2;
            }
            // Once the loading form reports a positive result, its first action, volume and extra
            // start a track and the title fades out.
            if (loadingForm.result > 0) {
                fadeVolumeLeft = appData.systemData.ints[3] * 51;
                fadeVolumeRight = appData.systemData.ints[4] * 51;
                appData.playTrack(loadingForm.actions[0], loadingForm.volume, loadingForm.extra);
                phase = 3;
                return result;
            }
            if (canvas.consumeButton(1048576)) {
                idleCounter = 0;
                // A confirm during the intro only jumps animTick3 to 80; later confirms act on the
                // selected row.
                if (animTick3 < 80) {
                    animTick3 = 80;
                } else if (selectedIndex3 == 0) {
                    fadeVolumeLeft = appData.systemData.ints[3] * 51;
                    fadeVolumeRight = appData.systemData.ints[4] * 51;
                    boolean loaded;
                    // Row 0 with no save shows the loading form while its result is still 0; a
                    // non-zero result reaching here leaves loaded false. With a save, loadSave()
                    // decides whether to fade out.
                    if (appData.systemData.ints[6] == -1) {
                        if (loadingForm.result == 0) {
                            pendingLoad = true;
                            return replaceWith(loadingForm);
                        }
                        loaded = false;
                    } else {
                        loaded = loadSave();
                    }
                    if (loaded) {
                        phase = 3;
                    }
                } else if (selectedIndex3 == 1) {
                    // Row 1 opens the default friend form with recruitDone set and redraws at
                    // once.
                    FriendForm friendForm = FriendData.current().createDefaultForm();
                    friendForm.recruitDone = true;
                    replaceWith(friendForm);
                    formManager.redraw();
                    return result;
                }
            }
            // The pushed choice is read the next time phase 2 runs: result 0 on requestCode 0
            // closes every form, result 0 on requestCode 1 opens the home URL, and the dialog is
            // dropped either way.
            if (subForm3 != null) {
                if (subForm3.requestCode == 0 && subForm3.result == 0) {
                    subForm3 = null;
                    return formManager.closeAllForms();
                }
                if (subForm3.requestCode == 1 && subForm3.result == 0) {
                    subForm3 = null;
                    Canvas.openUri(Config.homeUrl);
                }
                subForm3 = null;
            }
            if (AppData.isKeyTriggered(2)) {
                dialogOpen = true;
                subForm3 = SubForm.createChoice("结束游戏", "是\t否", 1);
                subForm3.requestCode = 0;
                return formManager.pushForm(subForm3);
            }
            // In phase 2 key 11 opens the home URL directly instead of asking.
            if (AppData.isKeyTriggered(11)) {
                Canvas.openUri(Config.homeUrl);
                return result;
            }
            // Counts menu frames without input; the selection and confirm handlers reset it.
            idleCounter = (idleCounter + 1) % Integer.MAX_VALUE;
        } else if (phase == 3) {
            moveStaff();
            // The fade-out gains 16 percent per frame: from 0 it exceeds 100 on the 7th frame
            // (112), then clamps and moves to phase 4.
            fadeAlpha += 16;
            // Only channel 0 is faded, 40 per frame, and muted at 0; e.g. volume 255 reaches 0 on
            // the 7th frame.
            fadeVolumeLeft -= 40;
            if (fadeVolumeLeft < 0) {
                fadeVolumeLeft = 0;
            }
            SoundPlayer player = SoundPlayer.getInstance();
            player.setVolume(0, fadeVolumeLeft);
            player.setMute(0, fadeVolumeLeft == 0);
            if (fadeAlpha > 100) {
                fadeAlpha = 100;
                phase = 4;
            }
        } else if (phase == 4) {
            // Phase 4 hands control to the game: flag 32 on the game form, then the root,
            // real-time and menu forms are set.
            appData.gameForm.setFlag(32);
            formManager.setRootForm(appData.gameForm);
            formManager.setRealTimeForm(appData.infoForm);
            formManager.setMenuForm(appData.menuForm);
        }
        // Holding button 2048 for 81 consecutive frames replaces the title with SpForm; releasing
        // it resets the count.
        if (canvas.isButtonPressed(2048)) {
            holdFrames += 1;
            if (holdFrames > 80) {
                dialogOpen = true;
                result = replaceWith(new SpForm());
            }
        } else {
            holdFrames = 0;
        }
        return result;
    }

    @Override
    public final boolean canClose() {
        super.canClose();
        return true;
    }

    @Override
    public final boolean handleInput() {
        super.handleInput();
        if (buffer != null) {
            bufferGraphics.detachCanvas();
            buffer.dispose();
            bufferGraphics = null;
            buffer = null;
        }
        if (resources != null) {
            resources.clearResources();
        }
        resources = null;
        return true;
    }
}
