/*
 * Runs a full-screen command menu that edits game state directly and opens other screens on
 * request, in five modes chosen by mode: a scrolling command list, a one-row area toggle, a staff
 * sprite viewer, a staff picker and a furniture picker. On each call, draw rebuilds the command
 * table from live player and data values and shows a 12-row window starting at scrollOffset. On
 * each call, process reads the keys, runs the action for the row at cursor, then moves the cursor
 * and window and advances tick and blinkTimer, which drive the blinking marks. draw registers row
 * buttons and the scroll bar under 0x20000 | row and 0x40000, the same key groups that getValue
 * and applySetting map to cursor and scrollOffset. load must run before the first draw or process,
 * because both read dataManager, goalTargets and pendingForms, which load sets up.
 */
package form;

import data.AreaData;
import data.DataManager;
import data.EventData;
import data.FurnitureData;
import data.HelperData;
import data.IdeaData;
import data.ItemData;
import data.PlatformData;
import data.StaffData;

import ext.util.Lib;

import game.Avatar;
import game.ObjChip;
import game.Player;
import game.Proposal;
import game.Reinforce;
import game.Room;
import game.Staff;

import java.io.IOException;

import ralrarex.android.form.FormBase;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.SecureInt;
import ralrarex.common.cfg.Config;

import mail.ui.MailManager;

import main.AppData;

import surface.GameView;

import system.billing.ui.ConsumeInfo;

/**
 * DEBUGメニュー
 */
public final class DebugForm extends MyFormBase {

    // Fields
    static final String[] optionNames = {
            "\u4f11\u61a9",
            "\u6539\u826f",
            "\u5e83\u544a"
    };

    /**
     * Labels for the row 66 selector. Its length, 2, bounds eventIndex, and eventIndex becomes the
     * first element of the args passed to the activity form.
     */
    static final String[] categoryNames = {
            "\u30A2\u30A4\u30C7\u30A2",
            "\u30AD\u30E3\u30E9"
    };

    /**
     * Static, so the 0 or 1 value outlives this form instance. Row 20 changes it, and that row
     * shows it as one of two marks.
     */
    public static int awardToggle;
    /**
     * Static flag flipped by either adjust key on row 27 and shown on that row.
     */
    public static boolean debugFlag;
    /**
     * Static flag flipped by either adjust key on row 80 and shown on that row.
     */
    public static boolean developToggle;

    /**
     * Selected row: 0 to 96 in mode 0 and held at 0 in mode 1. It is also read and written through
     * the 0x20000 key group of getValue and applySetting, the group that row buttons are
     * registered under.
     */
    private int cursor;      // コマンド位置
    /**
     * Index of the first visible mode 0 row. process keeps it in step with cursor so the selected
     * row stays inside the 12-row window.
     */
    private int scrollOffset;     // スクロール
    /**
     * Top row of the list window in modes 3 and 4. Both modes share it, and setMode does not reset
     * it.
     */
    private int listOffset;       // リスト全体のスクロール位置

    /**
     * Only load and setMode write it, and setMode also puts cursor back to 0.
     */
    private int mode;        // メニュー: 0=コマンド, 1=世界進出, 2=ID, 3=スタッフ追加, 4=設備

    /**
     * StaffData index shown in mode 2. It wraps over the length of the staffs array.
     */
    private int staffIdIndex;
    /**
     * Zero-based room used by rows 7 and 30. Row 7 shows it plus one.
     */
    private int staffRoomIndex;
    /**
     * StaffData index highlighted in mode 3. A decide press there creates a staff from this index.
     */
    private int staffCursor;
    /**
     * Zero-based room chosen on row 5. Mode 3 adds new staff to this room.
     */
    private int currentRoom;
    /**
     * Index into the second sound name list and into AppData.seIds for row 10.
     */
    private int seIndex;
    /**
     * Index into the first sound name list and into AppData.bgmIds for row 9.
     */
    private int bgmIndex;

    /**
     * Volume level 0 to 5 for row 11. load seeds it from systemData.ints[3], and process writes it
     * back there on each change.
     */
    private int bgmVolume;
    /**
     * Same as bgmVolume but for row 12, backed by systemData.ints[4].
     */
    private int seVolume;
    /**
     * Index into dataManager.talks for row 17. The row shows it plus one over the number of talks.
     */
    private int talkIndex;
    /**
     * Index into dataManager.eventMessages for row 18, shown plus one over the count.
     */
    private int infoIndex;
    /**
     * Index into dataManager.awards for row 44. The row shows that award's name and a mark for its
     * rarity.
     */
    private int awardIndex;
    /**
     * 0 or 1 from row 21. A value of 1 sets bit 1 of the game show form's optionFlags before the
     * form is pushed.
     */
    private int captureToggle;
    /**
     * Index into the areas array for the single mode 1 row.
     */
    private int areaIndex;
    /**
     * Index into dataManager.downloadEvents for row 90.
     */
    private int downloadIndex;
    /**
     * Index into dataManager.platforms for row 35. It is kept separate from platformIndex, which
     * row 93 uses.
     */
    private int announceIndex;
    /**
     * Index of the furniture selected in mode 4. It drives both the list highlight and the
     * preview.
     */
    private int furnitureIndex;
    /**
     * Index into dataManager.platforms for row 93, whose decide press starts or stops that
     * platform's timer.
     */
    private int platformIndex;
    /**
     * Index into menuTitles for row 38. It also selects which guideFlags entry that row sets.
     */
    private int publishIndex;
    /**
     * 0 to 6 from row 55. The roulette form receives it plus one, so 1 to 7.
     */
    private int loginStreak;
    /**
     * Wraps through 0 to 2. It chooses which of three forms a decide press on row 59 opens.
     */
    private int specialIndex;     // 特別な設定 optionNames
    /**
     * Index into dataManager.news for row 19, shown plus one over the count.
     */
    private int newsIndex;
    private int eventIndex;
    /**
     * Index into dataManager.ideas for row 89. The table shows that idea's name.
     */
    private int ideaIndex;
    /**
     * Unbounded value moved in steps of 50 on row 28. It is clamped only when copied into the
     * proposal's delay.
     */
    private int rankPoints;
    /**
     * Counts frames in a row with an adjust key held on the accelerating rows. A frame with no key
     * handled by that row resets it to 0.
     */
    private int repeatCount;      // 加速度コントローラ用 (同じキーの連続押し)
    /**
     * Amount applied on the current frame. It is recomputed from repeatCount after each use and
     * reset to a per-row base when idle.
     */
    private int adjustStep;       // 加速度コントローラ用 (数値増減量)
    /**
     * Wraps at Integer.MAX_VALUE. draw offsets buttons by tick / 10 % 2, which is 0 for ticks 0 to
     * 9 and 1 for 10 to 19, so they shift one pixel every 10 frames.
     */
    private int tick;             // 共通ティック (10の倍数のとき点滅)
    /**
     * Steps once when tick reaches a multiple of 10. Its parity raises the cursor mark by one
     * pixel.
     */
    private int blinkTimer;       // 点滅カウンタ
    /**
     * Frame counter for the mode 4 icon animation. It is reset to 0 each time the selection
     * changes.
     */
    private int furnitureTick;
    /**
     * Frame counter for the mode 2 and 3 sprite previews. It is reset to 0 when the selection
     * changes, so the animation starts over.
     */
    private int staffTick;        // アニメーション

    private boolean autoVoice;    // 自动播放声音
    /**
     * Cached in load. draw and process index its arrays with the selector fields above, so those
     * indices must stay within the array lengths.
     */
    private DataManager dataManager;

    private FastVector pendingForms;  // 还需要打开的画面

    /**
     * Five slots. Rows 82 to 85 use slots 1 to 4, and slot 0 is not read here. load fills the
     * array through Lib.fillArray with 1.
     */
    private int[] goalTargets;
    /**
     * Flipped on row 69. When it is true, the Reinforce object gets roll(100) before its form is
     * shown.
     */
    boolean reinforceSuccess = true; // true:成功, false:失败

    // Code
    public DebugForm() {
        super(12);
    }

    // Methods
    @Override
    public final boolean update() {
        // Runs the base update and reports true whatever the base returned.
        super.update();
        return true;
    }

    @Override
    public final boolean handleInput() {
        // Runs the base input handling and always reports true.
        super.handleInput();
        return true;
    }

    /**
     * Handles one of rows 82 to 85 for goalTargets[idx]. The raise and lower keys step the value
     * through 0 to 21 with wrap. The decide key builds a Proposal, stores the value in saveData
     * and pushes the release result form for room 0 with debugOpen set. Returns what pushForm
     * returned, or true when no form was pushed.
     */
    private boolean editGoal(int idx) {
        boolean result = true;
        if (canvas.wasButtonHeld(0x40000)) {
            // From 21 a raise gives (21 + 1) % 22 = 0. The lower branch adds 22 before the modulo,
            // so 0 - 1 becomes 21 rather than -1.
            goalTargets[idx] = (goalTargets[idx] + 1) % 22;
        } else if (canvas.wasButtonHeld(0x10000)) {
            goalTargets[idx] = (goalTargets[idx] - 1 + 22) % 22;
        } else if (canvas.consumeButton(0x100000)) {
            // The proposal gets a random score, price 1, a total profit of 1,000,000,000 and a
            // delay of 1, so the release result form has values to show.
            appData.currentProposal = new Proposal();
            appData.currentProposal.currentScores = new SecureInt[1];
            appData.currentProposal.currentScores[0] = new SecureInt(Lib.randomInt(100));
            appData.currentProposal.price = 1;
            appData.currentProposal.totalProfit = 1000000000L; // 1G
            appData.currentProposal.delay = 1;
            appData.currentProposal.setIdea(0, dataManager.ideas[0]);
            // revenue is copied from delay, so it is also 1.
            appData.currentProposal.revenue = appData.currentProposal.delay;
            appData.currentProposal.averageScore = 500;
            // idx 1 writes saveData.ints[47] and idx 4 writes ints[50]. The write happens before
            // the release result form is created.
            appData.saveData.ints[46 + idx] = goalTargets[idx];
            SubForm form = SubForm.releaseResult(appData.player.getRoom(0));
            form.debugOpen = true;
            result = formManager.pushForm(form);
        }
        return result;
    }

    /**
     * Switches mode and puts cursor back on row 0. scrollOffset and listOffset keep their values.
     */
    private void setMode(int mode) {
        this.mode = mode;
        this.cursor = 0;
    }

    /**
     * Draws a 60 by 30 box in the bottom-right corner with its label centred, filled cyan while
     * button 0x100000 is down. The same box is registered as a touch button with value 20. Modes
     * 0, 3 and 4 use it.
     */
    private void drawDecideButton(Graphics g) {
        int bx = gameView.getScaledWidth() - 60;
        int by = gameView.getScaledHeight() - 30;

        g.setColor(AppData.accentColor);
        // The outline is one pixel larger than the fill, so the fill drawn at bx + 1, by + 1 sits
        // inside it.
        g.drawRectOutline(bx, by, (60 + 1), (30 + 1));
        if (canvas.isButtonPressed(0x100000)) {
            g.setColorRgb(0, 255, 255);
            g.fillRect((bx + 1), (by + 1), 60, 30);
        }
        Lib.drawCenteredText(g, "\u51b3\u5b9a", bx, by, 60, 30);

        GameView.addGraphicButtonWithOption(g, 4, bx, by, 60, 30, 20,
                TouchOption.obtain().setRect(0, 0, 0, 0));
    }

    /**
     * Answers by the high 16 bits of key only. 0x20000 gives cursor, 0x40000 gives scrollOffset,
     * 0x30000 goes to settingStore and anything else goes to the base class. Low bits, such as the
     * row number on row buttons, are dropped.
     */
    @Override
    public final int getValue(int key, int arg) {
        int value;
        switch (key & 0xFFFF0000) {
            case 0x20000:
                value = cursor;
                break;
            case 0x30000:
                // settingStore and the base class both receive the masked key, not the key as
                // passed in.
                value = appData.settingStore.getValue(key & 0xFFFF0000, arg);
                break;
            case 0x40000:
                value = scrollOffset;
                break;
            default:
                value = super.getValue(key & 0xFFFF0000, arg);
                break;
        }
        return value;
    }

    /**
     * Clears the screen to black and draws the current mode. Modes 0 and 1 share a scrolling table
     * with direction and decide buttons. Mode 2 draws a grid of sprites for one staff id. Modes 3
     * and 4 draw a data list with a preview.
     */
    @Override
    public final void draw(Graphics g) {
        super.draw(g);

        // Rebuilt on every call, so the value column shows current state. Each entry is {label,
        // value}. Mode 0 has 97 rows whose order must match the cursor values in process, and mode
        // 1 has one row. Building the table reads indexed arrays such as platforms[announceIndex],
        // awards[awardIndex] and goalTargets, so those must be in range even when their row is off
        // screen.
        final String[][][] options = {
                { // mode == 0
                        {
                                "\u30b3\u30a4\u30f3",
                                "\u2190 " + appData.player.getCoins() + " \u2192"
                        },
                        {
                                "\u4f1a\u793e\u30e9\u30f3\u30af",
                                "\u2190 " + appData.player.getLevel() + " \u2192"
                        },
                        {
                                "\u30b2\u30fc\u30e0\u5f00\u53d1",
                                ""
                        },
                        {
                                "\uff77\uff6c\uff97\uff78\uff80\u786e\u8ba4",
                                ""
                        },
                        {
                                "\u793e\u9577\u306e\u670d\u9854\u5168\u516c\u5f00",
                                ""
                        },
                        {
                                "\u30b9\u30bf\u30c3\u30d5\u8ffd\u52a0",
                                "\u2190 " + (this.currentRoom + 1) + "\u968e \u2192"
                        },
                        {
                                "\u8a2d\u5099\u786e\u8ba4",
                                ""
                        },
                        {
                                "\uff7d\uff80\uff6f\uff8c1\u4eba\u306b\u3059\u308b",
                                "\u2190 " + (this.staffRoomIndex + 1) + "\u968e \u2192"
                        },
                        {
                                "\uff7d\uff80\uff6f\uff8c\uff8a\uff9f\uff97\uff92\uff70\uff80",
                                "\u2190 +" + appData.bonusValue + " \u2192"
                        },
                        {
                                "BGM\u30c6\u30b9\u30c8",
                                "\u2190 " + AppData.soundNames[0][bgmIndex] + " \u2192"
                        },
                        {
                                "SE\u30c6\u30b9\u30c8",
                                "\u2190 " + AppData.soundNames[1][seIndex] + " \u2192"
                        },
                        {
                                "BGM\u97f3\u91cf",
                                "\u2190 " + bgmVolume + " \u2192"
                        },
                        {
                                "SE\u97f3\u91cf",
                                "\u2190 " + seVolume + " \u2192"
                        },
                        {
                                "\u5168\uff71\uff72\uff83\uff91\u5165\u624b",
                                ""
                        },
                        {
                                "\u8cc7\u91d1",
                                "\u2190 " + MyFormBase.formatMoney(appData.player.getMoney()) + " \u2192"
                        },
                        {
                                "\u30b9\u30bf\u30df\u30ca",
                                "\u2190 " + appData.player.getStamina() + " \u2192"
                        },
                        {
                                "\u4f1a\u8bae\u30dd\u30a4\u30f3\u30c8",
                                "\u2190 " + appData.player.getMeetingPoints() + " \u2192"
                        },
                        {
                                "\u4f1a\u8bdd",
                                "\u2190 " + (talkIndex + 1) + "/" + dataManager.talks.length + " \u2192"
                        },
                        {
                                "\uff72\uff8d\uff9e\uff9d\uff84\u4fe1\u606f",
                                "\u2190 " + (infoIndex + 1) + "/" + dataManager.eventMessages.length + " \u2192"
                        },
                        {
                                "\u65b0\u805e",
                                "\u2190 " + (newsIndex + 1) + "/" + dataManager.news.length + " \u2192"
                        },
                        {
                                "\u30b2\u30fc\u30e0\u5927\u8cde",
                                "\u2190 \u4e57\u3063\u53d6\u308a " + (awardToggle == 1 ? "\u25cb" : "\u00d7") + " \u2192"
                        },
                        {
                                "\u30b2\u30fc\u30e0\u30b7\u30e7\u30a6",
                                "\u2190 \u6355\u7372\uff72\uff8d\uff9e\uff9d\uff84 " + (captureToggle == 1 ? "\u25cb" : "\u00d7") + " \u2192"
                        },
                        {
                                "\u4e16\u754c\u9032\u51fa",
                                ""
                        },
                        {
                                "\u30d5\u30e9\u30b0\u7ba1\u7406",
                                ""
                        },
                        {
                                "\u672c\u65e5\u30a4\u30d9\u30f3\u30c8",
                                ""
                        },
                        {
                                "\u30ed\u30b0\u30a4\u30f3\u30dc\u30fc\u30ca\u30b9",
                                ""
                        },
                        {
                                "\u5165\u793e\u5e0c\u671b",
                                ""
                        },
                        {
                                "\u6bce\u56de\uff88\uff6f\uff84\uff97\uff9d\uff77\uff9d\uff78\uff9e",
                                "\u2190 " + (debugFlag ? "\u25cb" : "\u00d7") + " \u2192"
                        },
                        {
                                "\u699c\u5355",
                                "" + AppData.getRankLabel(rankPoints)
                        },
                        {
                                "\u5168\u30a2\u30a4\u30c7\u30a2\u53d6\u5f97",
                                ""
                        },
                        {
                                "\u5168\u5458\u306eHP1",
                                ""
                        },
                        {
                                "\uff80\uff9e\uff73\uff9d\uff9b\uff70\uff84\uff9e\u6570\uff72\uff8d\uff9e\uff9d\uff84",
                                ""
                        },
                        {
                                "\u30e9\u30f3\u30af\u30a2\u30c3\u30d7",
                                ""
                        },
                        {
                                "\uff79\uff9e\uff70\uff91\uff83\uff9e\uff6f\uff78\uff7d\u51fa\u5c55\u5185\u5bb9\u9078\u629e",
                                ""
                        },
                        {
                                "\u4f1a\u793e\u306e\u30d5\u30a1\u30f3\u4e00\u89a7",
                                ""
                        },
                        {
                                "\u65b0\uff8c\uff9f\uff97\uff6f\uff84\uff8c\uff6b\uff70\uff91\u767a\u8868",
                                "\u2190 " + dataManager.platforms[announceIndex].getTitle() + " \u2192"
                        },
                        {
                                "\u30b9\u30bf\u30c3\u30d5\u9032\u5316",
                                ""
                        },
                        {
                                "\u5168\u30e1\u30cb\u30e5\u30fc\u30aa\u30fc\u30d7\u30f3",
                                ""
                        },
                        {
                                "\uff92\uff86\uff6d\uff70\u516c\u5f00",
                                "\u2190 " + menuTitles[publishIndex] + " \u2192"
                        },
                        {
                                "\u52a9\u3063\u4eba\u4e00\u89a7",
                                ""
                        },
                        {
                                "\u52a9\u3063\u4eba\u5168\u5458\u96c6\u5408",
                                ""
                        },
                        {
                                "\u91cd\u3044\u30c7\u30fc\u30bf\u4f5c\u6210",
                                ""
                        },
                        {
                                "\u793e\u9577\uff72\uff8d\uff9e\uff9d\uff84\u5168\u5b9f\u884c",
                                "\u2190 " + (appData.cheatFlag ? "\u25cb" : "\u00d7") + " \u2192"
                        },
                        {
                                "\u5168\uff8c\uff9f\uff97\uff6f\uff84\uff8c\uff6b\uff70\uff91\u89e3\u653e",
                                ""
                        },
                        {
                                "\uff79\uff9e\uff70\uff91\u5927\u8cde\u53d1\u73b0",
                                "\u2190 " + dataManager.awards[awardIndex].name + (dataManager.awards[awardIndex].rarity == 0 ? "\u25cb" : "\u00d7") + " \u2192"
                        },
                        {
                                "\u5168\u5956\u54c1\u516c\u5f00",
                                ""
                        },
                        {
                                "\u66f4\u65b0\u6642\u9593\u30923:59",
                                ""
                        },
                        {
                                "\uff79\uff9e\uff70\uff91\uff8a\uff9f\uff97\uff92\uff70\uff80+10000",
                                ""
                        },
                        {
                                "\u58f2\u4e0a\u62a5\u544a",
                                ""
                        },
                        {
                                "\u5956\u54c1\u30ef\u30a4\u30ed\u304f\u3093\uff79\uff9e\uff6f\uff84",
                                ""
                        },
                        {
                                "\u6575\u6700\u5927HP",
                                "\u2190 " + appData.enemyMaxHp + " \u2192"
                        },
                        {
                                "\u5b9d\u7bb1\u53d1\u73b0",
                                ""
                        },
                        {
                                "\uff79\uff9e\uff70\uff91\u5927\u8cde\u9078\u629e",
                                ""
                        },
                        {
                                "\u30a2\u30c9\u30e2\u30d6",
                                "\u2190 " + Config.messages[Config.level] + " \u2192"
                        },
                        {
                                "\u52a9\u3063\u4eba\u306e\uff79\uff9e\uff6f\uff84\u62a5\u544a",
                                ""
                        },
                        {
                                "\u9023\u7d9a\uff9b\uff78\uff9e\uff72\uff9d\uff99\uff70\uff9a\uff6f\uff84",
                                "\u2190 " + (loginStreak + 1) + " \u2192"
                        },
                        {
                                "\uff9b\uff78\uff9e\uff72\uff9d\uff99\uff70\uff9a\uff6f\uff84\u56de\u6570+1",
                                ""
                        },
                        {
                                "\u5168\uff8c\uff9f\uff97\uff6f\uff84\uff8c\uff6b\uff70\uff91\u5185\u5bb9\uff79\uff9e\uff70\uff7c\uff9eMAX",
                                ""
                        },
                        {
                                "\u58f0\u97f3\u81ea\u52a8\u518d\u751f",
                                autoVoice ? "\u518d\u751f" : "\u505c\u6b62"
                        },
                        {
                                "\u7279\u5225\u306a\uff7a\uff8f\uff9d\uff84\uff9e",
                                "\u2190 " + optionNames[specialIndex] + " \u2192"
                        },
                        {
                                "\uff8c\uff9f\uff97\uff6f\uff84\uff8c\uff6b\uff70\uff91\u5f00\u53d1\u5b8c\u4e86",
                                ""
                        },
                        {
                                "\u793e\u9577:\uff9a\uff8d\uff9e\uff99",
                                "" + appData.player.avatar.getLevel()
                        },
                        {
                                "\u793e\u9577:\uff76\uff98\uff7d\uff8f",
                                "" + appData.player.avatar.getStat(1)
                        },
                        {
                                "\u793e\u9577:\u982d\u8133",
                                "" + appData.player.avatar.getStat(2)
                        },
                        {
                                "\u793e\u9577:\u904b\u52a8",
                                "" + appData.player.avatar.getStat(3)
                        },
                        {
                                "\u793e\u9577:\uff80\uff72\uff8c\uff9f",
                                "" + Avatar.typeNames[appData.player.avatar
                                .getStyle()]
                        },
                        {
                                "\u53d6\u5f97\u30a4\u30d9\u30f3\u30c8",
                                "\u2190 " + categoryNames[eventIndex] + " \u2192"
                        },
                        {
                                "\u304b\u3044\u304e\uff8e\uff9f\uff72\uff9d\uff84",
                                "\u2190 " + appData.player.getMeetingPoints() + " \u2192"
                        },
                        {
                                "\u5168\u30a2\u30a4\u30c7\u30a2\u5f37\u5316",
                                ""
                        },
                        {
                                "\uff71\uff72\uff83\uff9e\uff71\u5f37\u5316\u5b8c\u4e86",
                                "\u2190 " + (reinforceSuccess ? "\u6210\u529f" : "\u5931\u6557") + " \u2192"
                        },
                        {
                                "\uff7a\uff72\uff9d\u6709\u52b9\u671f\u9593180\u65e5",
                                ""
                        },
                        {
                                "\uff7a\uff72\uff9d\u6709\u52b9\u671f\u95931\u65e5",
                                ""
                        },
                        {
                                "\uff7a\uff72\uff9d\u6709\u52b9\u671f\u95931\u5206",
                                ""
                        },
                        {
                                "\uff7a\uff72\uff9d\u6709\u52b9\u671f\u959330\u79d2",
                                ""
                        },
                        {
                                "\uff9b\uff78\uff9e\uff72\uff9d\u304a\u77e5\u3089\u305b",
                                ""
                        },
                        {
                                "NET\uff97\uff9d\uff77\uff9d\uff78\uff9e",
                                ""
                        },
                        {
                                "\uff8c\uff9f\uff9a\uff72\uff8e\uff9f\uff72\uff9d\uff84",
                                ""
                        },
                        {
                                "\uff7d\uff80\uff6f\uff8c\uff9a\uff8d\uff9e\uff99\u6700\u5927",
                                ""
                        },
                        {
                                "\uff77\uff9e\uff8c\uff84\u9001\u4fe1",
                                ""
                        },
                        {
                                "\uff77\uff9e\uff8c\uff84\uff79\uff9e\uff6f\uff84\u62a5\u544a",
                                ""
                        },
                        {
                                "\u6bce\u56de\uff7d\uff8d\uff9f\uff7c\uff6c\uff99\u5f00\u53d1",
                                "\u2190 " + (developToggle ? "\u25cb" : "\u00d7") + " \u2192"
                        },
                        {
                                "\u9032\u5316\u7528\uff71\uff72\uff83\uff91\u6295\u5165\u5b8c\u4e86",
                                ""
                        },
                        {
                                "\u76ee\u6a19\u9054\u6210<\u7c7b\u522b\uff97\uff9d\uff78>",
                                "\u2190 \uff9a\uff8d\uff9e\uff99" + goalTargets[1] + " \u2192"
                        },
                        {
                                "\u76ee\u6a19\u9054\u6210<\u58f2\u4e0a>",
                                "\u2190 \uff9a\uff8d\uff9e\uff99" + goalTargets[2] + " \u2192"
                        },
                        {
                                "\u76ee\u6a19\u9054\u6210<\uff9a\uff8b\uff9e\uff6d\uff70>",
                                "\u2190 \uff9a\uff8d\uff9e\uff99" + goalTargets[3] + " \u2192"
                        },
                        {
                                "\u76ee\u6a19\u9054\u6210<\u9031\u9593\uff97\uff9d\uff78>",
                                "\u2190 \uff9a\uff8d\uff9e\uff99" + goalTargets[4] + " \u2192"
                        },
                        {
                                "\u5168\u5458\uff75\uff70\uff97MAX",
                                ""
                        },
                        {
                                "\u6570\u5b57\u5165\u529b\uff80\uff9e\uff72\uff71\uff9b\uff78\uff9e",
                                ""
                        },
                        {
                                "\u5168\uff72\uff8d\uff9e\uff9d\uff84\u5b9f\u884c\u56de\u6570\uff98\uff7e\uff6f\uff84",
                                ""
                        },
                        {
                                "\uff71\uff72\uff83\uff9e\uff71\u53d6\u5f97",
                                "\u2190 " + dataManager.ideas[ideaIndex].name + " \u2192"
                        },
                        {
                                "DL\u6570\uff72\uff8d\uff9e\uff9d\uff84",
                                "\u2190 " + dataManager.downloadEvents[downloadIndex].fileName + " \u2192"
                        },
                        {
                                "\u5168\u30e1\u30fc\u30eb\u53d7\u4fe1",
                                ""
                        },
                        {
                                "\u5168\uff71\uff72\uff83\uff9e\uff71\u306e\uff76\uff79\uff97\u53d6\u5f97",
                                ""
                        },
                        {
                                "PF\u89e3\u653e",
                                "\u2190" + dataManager.platforms[platformIndex].getTitle() + "\u2192"
                        },
                        {
                                "NET\u30e6\u30fc\u30b6\u66f4\u65b0",
                                ""
                        },
                        {
                                "\u30df\u30cb\u30b2\u30fc\u30e01",
                                "\u91d1\u94b1\u5854"
                        },
                        {
                                "\u30df\u30cb\u30b2\u30fc\u30e02",
                                "\u30d1\u30ba\u30eb"
                        }
                },
                {
                        { // mode == 1
                                "\u4e16\u754c\u9032\u51fa",
                                "\u2190 " + dataManager.areas[areaIndex].name + " " +
                                        (dataManager.areas[areaIndex].done ? "\u25cb" : "\u00d7") +
                                        " \u2192"
                        }
                }
        };

        // Fills the whole scaled view, so nothing from earlier screens shows through.
        g.setColor(Graphics.toOpaqueColor(0, 0, 0));
        g.fillRect((float) 0, (float) 0, gameView.getScaledWidth(),
                gameView.getScaledHeight());

        switch (mode) {
            // Modes 0 and 1 share this layout; only the table they read differs.
            case 0:
            case 1:
                g.setColor(AppData.colorWhite);

                // At most 12 lines are drawn. In mode 1 the table length, 1, is the lower limit.
                for (int i = 0; (i < 12)
                        && (i < options[mode].length); i++) {
                    int row = scrollOffset + i;
                    if (row < options[mode].length) {
                        // Labels start at x 20 and values at x 130, with 14 pixels per line.
                        g.drawString(options[mode][row][0], 20,
                                i * 14 + 20);
                        g.drawString(options[mode][row][1], 130,
                                i * 14 + 20);

                        // Only the row equal to cursor gets the arrow mark, at x 5 on the same
                        // line.
                        if (cursor == row) {
                            canvas.isButtonPressed(0x100000);
                            // The mark rises one pixel while blinkTimer is odd, because blinkTimer
                            // % 2 * -1 is 0 or -1.
                            g.drawString(
                                    "\u21d2",
                                    5,
                                    i * 14 + 20
                                            + blinkTimer % 2 * -1);
                        }

                        // Each visible line becomes a 220 by 11 touch button with value 0x20000 |
                        // row. getValue and applySetting see that value only through its 0x20000
                        // part.
                        GameView.addGraphicButtonWithOption(g,
                                11, 5, i * 14 + 20, 220, 11,
                                0x20000 | row, TouchOption
                                        .obtainOfKind(16));
                    }
                }

                // スクロールバー
                GameView.addGraphicButtonWithOption(g, 12, 232, 21, 5,
                        170, 0x40000, TouchOption.obtainWithList(
                        new int[] { options[mode].length, 12,
                                0x20000 }).setKind(512));

                // The four direction buttons below share image sheet 14, with frames 3, 2, 0 and 1
                // and values 16, 17, 19 and 18. The outer two shift sideways and the middle two
                // move up and down in opposite directions, each by one pixel on the 10-frame beat
                // of tick.
                int backY = gameView.getScaledHeight() - 20;

                // 方向ボタン
                GameView.addSebButton(g, 23, 20 - tick / 10 % 2 * 1,
                        backY, appData.resources.sebs[14], 3, 16,
                        TouchOption.obtain().setRect(30, 10, 20, 20));
                GameView.addSebButton(g, 30, 60, backY - tick / 10 % 2
                        * 1, appData.resources.sebs[14], 2, 17, TouchOption.obtain()
                        .setRect(15, 15, 20, 20));
                GameView.addSebButton(g, 30, 100, backY + tick / 10 % 2
                        * 1, appData.resources.sebs[14], 0, 19, TouchOption.obtain()
                        .setRect(15, 15, 20, 20));
                // 20 + 120 puts this button at x 140, the same x that mode 2 uses for its value 18
                // button.
                GameView.addSebButton(g, 23, 20 + 120 + tick / 10 % 2
                        * 1, backY, appData.resources.sebs[14], 1, 18, TouchOption
                        .obtain().setRect(10, 20, 20, 20));

                // 决定按钮
                drawDecideButton(g);
                break;

            // Mode 2 paints a 240 by 240 grey panel. It draws staffIdIndex once for each of a
            // fixed set of ids passed as the third argument, grouped in rows from y 50 to y 225.
            case 2: // ID Mode
                g.setColorRgb(128, 128, 128);
                g.fillRect((float) 0, (float) 0, 240, 240);

                g.setColor(AppData.colorWhite);
                // The header shows the raw staffIdIndex between arrows; there is no decide button
                // in this mode.
                g.drawString("ID \u2190 " + staffIdIndex + " \u2192", 15, 10);
                // The frame is staffTick modulo the frame count of one sheet per group, for
                // example sheet 10 for ids 10 to 13. The groups use ids 10–13, 1–4, 23–26, 19–20,
                // 21–22, 14–17 and 6–9.
                for (int i = 0; i < 4; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20, 50, i + 10,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[10]).getFrameCount());
                }
                for (int i = 0; i < 4; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20, 85, i + 1,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[1]).getFrameCount());
                }
                for (int i = 0; i < 4; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20, 120, i + 23,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[23]).getFrameCount());
                }
                for (int i = 0; i < 2; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20, 155, i + 19,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[19]).getFrameCount());
                }
                for (int i = 0; i < 2; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20 + 50, 155, i + 21,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[21]).getFrameCount());
                }

                for (int i = 0; i < 4; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20, 190, i + 14,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[14]).getFrameCount());
                }

                for (int i = 0; i < 4; i++) {
                    Staff.drawStaffAt(g, i * 25 + 20, 225, i + 6,
                            staffIdIndex, staffTick
                                    % (appData.staffSprites.sebs[6]).getFrameCount());
                }

                // Two more ids, 5 and 18, sit at the top right of the grid, each timed by its own
                // sheet.
                Staff.drawStaffAt(g, 120, 50, 5, staffIdIndex, staffTick
                        % (appData.staffSprites.sebs[5]).getFrameCount());
                Staff.drawStaffAt(g, 145, 50, 18, staffIdIndex, staffTick
                        % (appData.staffSprites.sebs[18]).getFrameCount());

                // 操作ボタン画像
                int y = gameView.getScaledHeight() - 20;
                // Only the buttons with values 16 and 18 are offered here, bobbing sideways on the
                // 10-frame beat.
                GameView.addSebButton(g, 23, 20 - tick / 10 % 2 * 1, y,
                        appData.resources.sebs[14], 3, 16, TouchOption.obtain()
                        .setRect(30, 10, 20, 20));
                int left = 140 + tick / 10 % 2 * 1;
                GameView.addSebButton(g, 23, left, y,
                        appData.resources.sebs[14], 1, 18, TouchOption.obtain()
                        .setRect(10, 20, 20, 20));

                break;

            case 3: // Staffs
                // Mode 3 lists every StaffData entry, 16 per screen starting at listOffset, each
                // as its cost in brackets followed by name and nickname.
                StaffData[] staffs = DataManager.getInstance().staffs;
                int cnt = staffs.length;

                // Scroll bar at x 232, 238 pixels tall, sized for cnt rows with 16 visible.
                AppData.drawScrollBar(g, 232, 1, 238, cnt, 16, listOffset, AppData.colorMain);
                g.setColor(AppData.colorWhite);

                for (int i = 0; i < 16; i++) {
                    int row = listOffset + i;
                    if (row < cnt) {
                        String text = "["
                                + AppData.formatNumber((long) staffs[row].cost)
                                + "] " + staffs[row].name
                                + staffs[row].nickname;

                        int rowY = i * 14 + 10;
                        g.drawString(text, 20, rowY);

                        // The entry at staffCursor gets the blinking mark. The preview at 180, 60
                        // draws the same entry with id 13.
                        if (staffCursor == row) {
                            int markY = i * 14 + 10
                                    + blinkTimer % 2 * -1;
                            g.drawString("\u25cb", 5, markY);
                        }
                    }
                }

                // The preview frame is staffTick modulo sheet 13's frame count.
                Staff.drawStaffAt(g, 180, 60, 13, staffCursor, staffTick
                        % (appData.staffSprites.sebs[13]).getFrameCount());
                g.drawStringAligned(
                        "\u51b3\u5b9a\uff77\uff70\u3067\u8ffd\u52a0",
                        180, 60 + 10, 2);

                backY = gameView.getScaledHeight() - 20;
                GameView.addSebButton(g, 30, 60, backY - tick / 10 % 2
                        * 1, appData.resources.sebs[14], 2, 17, TouchOption
                        .obtain().setRect(15, 15, 20, 20));
                GameView.addSebButton(g, 30, 100, backY + tick / 10 % 2
                        * 1, appData.resources.sebs[14], 0, 19, TouchOption
                        .obtain().setRect(15, 15, 20, 20));
                drawDecideButton(g);
                break;

            case 4: // Furnitures
                g.setColorRgb(128, 128, 128);
                g.fillRect((float) 0, (float) 0, 240, 240);

                // Mode 4 lists furniture by base price and name. It uses the same 16-row layout
                // and mark as mode 3, keyed by furnitureIndex.
                FurnitureData[] furnitures = dataManager.furnitures;
                int length = furnitures.length;
                AppData.drawScrollBar(g, 232, 1, 238, length, 16, listOffset, AppData.colorMain);
                g.setColor(AppData.colorWhite);

                for (int i = 0; i < 16; i++) {
                    int row = listOffset + i;
                    if (row < length) {
                        String text = "["
                                + AppData.formatNumber((long) furnitures[row].getBasePrice())
                                + "] " + furnitures[row].name;
                        int rowY = i * 14 + 10;
                        g.drawString(text, 20, rowY);

                        if (furnitureIndex == row) {
                            int markY = i * 14 + 10
                                    + blinkTimer % 2 * -1;
                            g.drawString("\u25cb", 5, markY);
                        }
                    }
                }

                // The preview always shows furnitures[furnitureIndex], even when that row has
                // scrolled out of the window.
                FurnitureData fd = furnitures[furnitureIndex];

                fd.drawFurniture(g, 150, 40, true);
                // Entries with flag 4 or flag 2 also draw an animated icon. Flag 4 selects
                // altImageIndex, otherwise imageIndex names the sheet, and furnitureTick modulo
                // that sheet's frame count picks the frame.
                if (fd.hasFlag(4)
                        || fd.hasFlag(2)) {
                    int animIndex = fd.imageIndex;
                    if (fd.hasFlag(4)) {
                        animIndex = fd.altImageIndex;
                    }
                    fd.drawIcon(g, furnitureTick
                            % (appData.furnitureAnimations.sebs[animIndex]).getFrameCount());
                }
                g.drawStringAligned(
                        "\u51b3\u5b9a\uff77\uff70\u3067\u8bbe\u7f6e",
                        175 + 10, 200, 2);

                // Reuses y for the button row; only the values 17 and 19 buttons and the decide
                // button are offered in this mode.
                y = gameView.getScaledHeight() - 20;
                GameView.addSebButton(g, 30, 60, y - tick / 10 % 2 * 1,
                        appData.resources.sebs[14], 2, 17, TouchOption.obtain()
                        .setRect(15, 15, 20, 20));
                GameView.addSebButton(g, 30, 100, y + tick / 10 % 2 * 1,
                        appData.resources.sebs[14], 0, 19, TouchOption.obtain()
                        .setRect(15, 15, 20, 20));
                drawDecideButton(g);
                break;
        }
    }

    /**
     * Sets up what draw and process read. It caches DataManager, sets the soft key labels, starts
     * in mode 0, copies both volume levels from systemData, and allocates pendingForms and
     * goalTargets. Returns true after the base load.
     */
    @Override
    public final boolean load() throws IOException {
        super.load();
        dataManager = DataManager.getInstance();

        // Soft keys use entries 0 and 3 of AppData.softKeyLabels.
        showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[3]);
        mode = 0;

        // The volumes are copied here so the row 11 and 12 labels start at the stored levels.
        bgmVolume = appData.systemData.ints[3];
        seVolume = appData.systemData.ints[4];

        pendingForms = new FastVector();

        // Allocated before any row 82 to 85 label is built, since draw reads goalTargets[1] to
        // [4].
        goalTargets = new int[5];
        Lib.fillArray(goalTargets, 1);

        return true;
    }

    /**
     * Mirrors getValue. The low 16 bits of key are dropped, and the value is stored without range
     * checks. A scrollOffset outside 0 to 85 is kept as given.
     */
    @Override
    public final void applySetting(int key, int value) {
        int keyType = key & 0xFFFF0000;
        switch (keyType) { // 设置player/formData等数据
            case 0x20000: // 设置menu index
                cursor = value;
                break;

            // settingStore receives the masked key, so it sees only the key group bits.
            case 0x30000:
                appData.settingStore.applySetting(keyType, value);
                break;

            case 0x40000:
                scrollOffset = value;
                break;

            default:
                super.applySetting(keyType, value);
                break;
        }
    }

    /**
     * Calls the base process first, then the handler for the current mode. Most actions return at
     * once with the result of a form change, which also skips the frame counters at the end.
     * Otherwise it moves the cursor and returns true.
     */
    @Override
    public final boolean process() throws IOException, InterruptedException {
        boolean result = true;
        super.process();

        // Each row block tests cursor on its own, so only the block for the current row reacts. In
        // blocks with an else-if chain, a held raise (0x40000) or lower (0x10000) key takes
        // priority, and decide (0x100000) is consumed only when neither is held.
        if (mode == 0) {
            // コイン
            if (cursor == 0) {
                // Accelerating control: each frame with the raise key adds adjustStep, then the
                // step becomes repeatCount / 5. From idle, frame 1 adds 1 and frames 2 to 5 add 0,
                // since 1 / 5 to 4 / 5 round down. Each further block of five frames adds one
                // more, so frame 11 adds 2.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.addInGameCoins(adjustStep);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.addInGameCoins(-adjustStep);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else if (canvas.consumeButton(0x100000)) {
                    appData.player.addInGameCoins(100);
                    repeatCount++;
                } else {
                    // A frame on this row with no raise, lower or decide resets the counters.
                    // repeatCount and adjustStep are shared by rows 0, 1, 14, 15, 16 and 50, and
                    // each of those rows has its own base step.
                    repeatCount = 0;
                    adjustStep = 1;
                }
            }

            // 会社ランク
            if (cursor == 1) {
                // Same accelerating scheme applied to the level through getLevel and setLevel.
                // Decide adds 100 levels.
                if (canvas.wasButtonHeld(0x40000)) {
                    int rank = appData.player.getLevel();
                    rank += adjustStep;
                    appData.player.setLevel(rank);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                    appData.refreshView();
                } else if (canvas.wasButtonHeld(0x10000)) {
                    int rank = appData.player.getLevel();
                    rank -= adjustStep;
                    appData.player.setLevel(rank);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else if (canvas.consumeButton(0x100000)) {
                    appData.player.setLevel(appData.player
                            .getLevel() + 100);
                    repeatCount++;
                    appData.refreshView();
                } else {
                    repeatCount = 0;
                    adjustStep = 1;
                }
            }

            // ゲーム開発
            if (cursor == 2) {
                // Generates proposals and picks one at random. It gives that proposal one of the
                // first four hardware entries, clears saveData.ints[19] and [51], and makes the
                // develop form the root form.
                if (canvas.consumeButton(0x100000)) {
                    appData.player.generateProposals();

                    Proposal proposal = (Proposal) appData.player.proposals
                            .get(Lib.randomInt(appData.player.proposals.size()));
                    proposal.hardware = dataManager.hardwares[Lib.randomInt(4)];
                    appData.currentProposal = proposal;

                    appData.saveData.ints[19] = 0;
                    appData.saveData.ints[51] = 0;
                    return formManager.setRootForm(appData.developForm);
                }
            }

            // キャラクタ確認
            if (cursor == 3) {
                if (canvas.consumeButton(0x100000)) {
                    setMode(2);
                }
            }

            // 社長の服顔全公開
            if (cursor == 4) {
                if (canvas.consumeButton(0x100000)) {
                    // Sets every entry of every avatarParts row to 0, then replaces this form with
                    // a message.
                    for (int i = 0; i < appData.player.avatarParts.length; i++) {
                        for (int j = 0; j < appData.player.avatarParts[i].length; j++) {
                            appData.player.avatarParts[i][j] = 0;
                        }
                    }
                    return replaceWith(SubForm.createMessage("\u793e\u9577\u306e\u670d\u9854\u5168\u516c\u5f00"));
                }
            }

            // スタッフ追加
            if (cursor == 5) {
                // currentRoom wraps over the player's room count. Decide switches to mode 3, which
                // adds staff to this room.
                int nrOfRooms = appData.player.getRoomCount();
                if (canvas.wasButtonHeld(0x40000)) {
                    currentRoom = (currentRoom + 1) % nrOfRooms;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    currentRoom = (currentRoom - 1 + nrOfRooms)
                            % nrOfRooms;
                }
                if (canvas.consumeButton(0x100000)) {
                    setMode(3);
                }
            }

            // 設備確認
            if (cursor == 6) {
                if (canvas.consumeButton(0x100000)) {
                    setMode(4);
                }
            }

            // スタッフ1人にする
            if (cursor == 7) {
                int nrOfRooms = appData.player.getRoomCount();

                if (canvas.wasButtonHeld(0x40000)) {
                    staffRoomIndex = (staffRoomIndex + 1) % nrOfRooms;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    staffRoomIndex = (staffRoomIndex - 1 + nrOfRooms)
                            % nrOfRooms;
                }
                if (canvas.consumeButton(0x100000)) {
                    Room room = appData.player.getRoom(staffRoomIndex);
                    // Retires and removes staff from slot 0 upward, skipping empty slots. The loop
                    // stops once getStaffCount reports one or fewer, so a room with one staff or
                    // none is left as it is.
                    for (int i = 0; (i < room.staffSlots.length)
                            && (room.getStaffCount() > 1); i++) {
                        Staff staff = room.getStaffAt(i);
                        if (staff != null) {
                            staff.retire();
                            room.removeStaff(staff);
                        }
                    }
                    return replaceWith(SubForm.createMessage(""
                            + (staffRoomIndex + 1)
                            + "\u968e\u306e\u30b9\u30bf\u30c3\u30d5\u30921\u4eba\u306b\u3057\u307e\u3057\u305f"));
                }
            }

            // スタッフパラメータ
            if (cursor == 8) {
                // Raises or lowers bonusValue by 50 per frame, clamped to 0 to 9999. From 9980 a
                // raise gives 10030, which is cut to 9999.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.bonusValue += 50;
                    if (appData.bonusValue > 9999) {
                        appData.bonusValue = 9999;
                    }
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.bonusValue -= 50;
                    if (appData.bonusValue < 0) {
                        appData.bonusValue = 0;
                    }
                }
            }

            // BGMテスト
            if (cursor == 9) {
                // bgmIndex wraps over the first name list but also indexes bgmIds, so the two
                // arrays are read in parallel.
                int songCount = AppData.soundNames[0].length;
                if (canvas.wasButtonHeld(0x40000)) {
                    bgmIndex = (bgmIndex + 1) % songCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    bgmIndex = (bgmIndex - 1 + songCount)
                            % songCount;
                }
                if (canvas.consumeButton(0x100000)) {
                    appData.playBgm(
                            AppData.bgmIds[bgmIndex]);
                }
            }

            // SEテスト
            if (cursor == 10) {
                int seCount = AppData.soundNames[1].length;
                if (canvas.wasButtonHeld(0x40000)) {
                    seIndex = (seIndex + 1) % seCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    seIndex = (seIndex - 1 + seCount) % seCount;
                }
                // The current sound effect is stopped before the selected one from seIds is
                // played.
                if (canvas.consumeButton(0x100000)) {
                    appData.stopSe();
                    appData.playSound(
                            AppData.seIds[seIndex]);
                }
            }

            // BGM音量
            if (cursor == 11) {
                // Raise and lower are separate ifs, so holding both leaves the level unchanged.
                // Levels wrap through 0 to 5, and the + 6 keeps the lower step non-negative: 0 - 1
                // + 6 = 5.
                int oldVolume = bgmVolume;

                if (canvas.wasButtonHeld(0x10000)) {
                    bgmVolume = (bgmVolume - 1 + 6) % 6;
                }
                if (canvas.wasButtonHeld(0x40000)) {
                    bgmVolume = (bgmVolume + 1 + 6) % 6;
                }

                // Only a change is written back. The level goes to systemData.ints[3] and to
                // channel 0 as level * 51, so level 5 gives 255 and level 3 gives 153. Level 0
                // also mutes the channel.
                if (oldVolume != bgmVolume) {
                    appData.systemData.ints[3] = bgmVolume;

                    SoundPlayer player = SoundPlayer.getInstance();
                    player.setVolume(0,
                            appData.systemData.ints[3] * 51);
                    player.setMute(0,
                            appData.systemData.ints[3] == 0);
                }
            }

            // SE音量
            if (cursor == 12) {
                // Same as row 11 for channel 1 and systemData.ints[4]. After a change it also
                // calls applySettings with sound resource 9.
                int oldVolume = seVolume;

                if (canvas.wasButtonHeld(0x10000)) {
                    seVolume = (seVolume - 1 + 6) % 6;
                }
                if (canvas.wasButtonHeld(0x40000)) {
                    seVolume = (seVolume + 1 + 6) % 6;
                }

                if (oldVolume != seVolume) {
                    appData.systemData.ints[4] = seVolume;

                    SoundPlayer player = SoundPlayer.getInstance();
                    player.setVolume(1,
                            appData.systemData.ints[4] * 51);
                    player.setMute(1,
                            appData.systemData.ints[4] == 0);
                    player.applySettings(appData.soundResources.sounds[9]);
                }
            }

            // 全アイテム入手
            if (cursor == 13) {
                if (canvas.consumeButton(0x100000)) {
                    ItemData items[] = DataManager.getInstance().items;

                    // Item capacity grows by the number of items first, then each item's count
                    // goes up by one.
                    appData.player.addItemCapacity(items.length);
                    for (int i = 0; i < items.length; i++) {
                        items[i].addCount(1);
                    }
                    return replaceWith(SubForm.createMessage("\u5168\uff71\uff72\uff83\uff91\u3092\u5165\u624b\u3057\u307e\u3057\u305f"));
                }
            }

            // 資金
            if (cursor == 14) {
                // Money uses a base step of 1000. From idle, the first frame adds 1000, then the
                // step becomes repeatCount * 1000 / 5: 200, 400, 600 and so on, growing by 200
                // each held frame.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.addMoney((long) adjustStep);
                    repeatCount++;
                    adjustStep = repeatCount * 1000 / 5;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.addMoney((long) -adjustStep);
                    repeatCount++;
                    adjustStep = repeatCount * 1000 / 5;
                } else if (canvas.consumeButton(0x100000)) {
                    // Decide adds 100,000,000 and sets the step to 100000 * repeatCount / 5. After
                    // the increment repeatCount is at least 1, so the next held frame moves by at
                    // least 20,000.
                    appData.player.addMoney(100000000L);
                    repeatCount++;
                    adjustStep = 100000 * repeatCount / 5;
                } else {
                    repeatCount = 0;
                    adjustStep = 1000;
                }
            }

            // スタミナ
            if (cursor == 15) {
                // Stamina uses the accelerating step from row 0. Raise calls addStamina, lower
                // calls useStamina, and decide adds 100.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.addStamina(adjustStep);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.useStamina(adjustStep);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else if (canvas.consumeButton(0x100000)) {
                    appData.player.addStamina(100);
                    repeatCount++;
                } else {
                    repeatCount = 0;
                    adjustStep = 1;
                }
            }

            // 会議ポイント
            if (cursor == 16) {
                // Meeting points use the accelerating step. There is no decide branch, so a decide
                // press falls through to the reset.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.addMeetingPoints(adjustStep, true);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.addMeetingPoints(-adjustStep, true);
                    repeatCount++;
                    adjustStep = repeatCount * 1 / 5;
                } else {
                    repeatCount = 0;
                    adjustStep = 1;
                }
            }

            // 会話
            if (cursor == 17) {
                // talkIndex wraps over the talks array; the same array bounds the row's display.
                int talkCount = DataManager.getInstance().talks.length;
                if (canvas.wasButtonHeld(0x40000)) {
                    talkIndex = (talkIndex + 1) % talkCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    talkIndex = (talkIndex - 1 + talkCount)
                            % talkCount;
                }
                if (canvas.consumeButton(0x100000)) {
                    // Talks whose id is 3 get helpers[0] as their second argument; all others get
                    // an empty string.
                    if (dataManager.talks[talkIndex].id == 3) {
                        return replaceWith(SubForm.createTalk(talkIndex, dataManager.helpers[0]));
                    }
                    return replaceWith(SubForm.createTalk(talkIndex, ""));
                }
            }

            // イベント情報
            if (cursor == 18) {
                // infoIndex wraps over eventMessages. Decide opens the event info form with an
                // empty string and 0 as its other arguments.
                int infoCount = DataManager.getInstance().eventMessages.length;
                if (canvas.wasButtonHeld(0x40000)) {
                    infoIndex = (infoIndex + 1) % infoCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    infoIndex = (infoIndex - 1 + infoCount)
                            % infoCount;
                }
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm.createEventInfo(infoIndex, "", 0));
                }
            }

            // 新聞
            if (cursor == 19) {
                // newsIndex wraps over news. Decide opens that news item with an empty string.
                int newsCount = DataManager.getInstance().news.length;
                if (canvas.wasButtonHeld(0x40000)) {
                    newsIndex = (newsIndex + 1) % newsCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    newsIndex = (newsIndex - 1 + newsCount)
                            % newsCount;
                }
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm.createNews(newsIndex, ""));
                }
            }

            // ゲーム大賞
            if (cursor == 20) {
                // The static awardToggle wraps through 0 and 1, so either key flips it.
                if (canvas.wasButtonHeld(0x40000)) {
                    awardToggle = (awardToggle + 1) % 2;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    awardToggle = (awardToggle - 1 + 2) % 2;
                }
                // Closes this form first. It then fires event 15 with the number of award entries
                // as text when tryEntryGameAwards succeeds, or event 16 otherwise, and returns
                // true.
                if (canvas.consumeButton(0x100000)) {
                    close();
                    if (appData.player.tryEntryGameAwards()) {
                        dataManager.events[15].fireEventEx(
                                -99,
                                -99,
                                "" + appData.player.awardEntries.size(),
                                0,
                                false);
                    } else {
                        dataManager.events[16].fireEventEx(-99, -99, "", 0, false);
                    }
                    return result;
                }
            }

            // ゲームショウ
            if (cursor == 21) {
                // captureToggle wraps through 0 and 1 like awardToggle.
                if (canvas.wasButtonHeld(0x40000)) {
                    captureToggle = (captureToggle + 1) % 2;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    captureToggle = (captureToggle - 1 + 2) % 2;
                }
                if (canvas.consumeButton(0x100000)) {
                    // The game show form uses releaseEvents[0]. When captureToggle is 1, bit 1 of
                    // its optionFlags is set before it is shown.
                    SubForm form = SubForm.gameShow(dataManager.releaseEvents[0]);
                    if (captureToggle == 1) {
                        form.optionFlags = BitUtil.orBits(form.optionFlags, 1);
                    }
                    // This form is closed before the game show form is pushed.
                    close();
                    return formManager.pushForm(form);
                }
            }

            // 世界進出
            if (cursor == 22) {
                // Rows 22, 24 and 25 push generic SubForm screens 62, 45 and 31 on top of this
                // form.
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm.create(62));
                }
            }

            // フラグ管理
            if (cursor == 23) {
                if (canvas.consumeButton(0x100000)) {
                    setMode(1);
                }
            }

            // 本日イベント
            if (cursor == 24) {
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm.create(45));
                }
            }

            // ログインボーナス
            if (cursor == 25) {
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm.create(31));
                }
            }

            // 入社希望
            if (cursor == 26) {
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm.applicants());
                }
            }

            // 毎回ネットランキング
            if (cursor == 27) {
                // Either adjust key flips the static flag; decide does nothing on this row.
                if (canvas.wasButtonHeld(0x40000)
                        || canvas.wasButtonHeld(0x10000)) {
                    debugFlag = !debugFlag;
                }
            }

            // 榜单
            if (cursor == 28) {
                // rankPoints has no bounds here. The row shows AppData.getRankLabel of its current
                // value.
                if (canvas.wasButtonHeld(0x40000)) {
                    rankPoints += 50;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    rankPoints -= 50;
                }
                // Decide builds a Proposal for the release result form. It gets a random score,
                // price 1, totalProfit = score * 1 / 100, revenue and delay taken from rankPoints,
                // and a random averageScore from Lib.randomRange(0, 500).
                if (canvas.consumeButton(0x100000)) {
                    appData.currentProposal = new Proposal();
                    appData.currentProposal.currentScores = new SecureInt[1];
                    appData.currentProposal.currentScores[0] = new SecureInt(Lib.randomInt(100));
                    appData.currentProposal.price = 1;
                    // Integer division by 100 makes totalProfit 0 for any score below 100.
                    appData.currentProposal.totalProfit = ((appData.currentProposal.currentScores[0])
                            .getValue() *
                            appData.currentProposal.price) / 100;
                    appData.currentProposal.delay = rankPoints;
                    appData.currentProposal.setIdea(0, dataManager.ideas[0]);
                    // revenue is copied before delay is clamped, so it keeps the raw value.
                    // rankPoints 1500 gives revenue 1500 and delay 999. rankPoints -50 gives
                    // revenue -50 and delay 1.
                    appData.currentProposal.revenue = appData.currentProposal.delay;
                    appData.currentProposal.averageScore = Lib
                            .randomRange(0, 500);

                    if (appData.currentProposal.delay > 999) {
                        appData.currentProposal.delay = 999;
                    }
                    if (appData.currentProposal.delay <= 0) {
                        appData.currentProposal.delay = 1;
                    }
                    SubForm form = SubForm.releaseResult(appData.player.getRoom(0));
                    form.debugOpen = true;
                    return formManager.pushForm(form);
                }
            }

            // 全アイデア取得
            if (cursor == 29) {
                // Grants every idea not already in the list from appData.getIdeas(3, false). Each
                // one is set to state 0, given one more quantity and appended. containsIdentity
                // compares references, so an idea listed twice in dataManager.ideas is granted
                // once.
                if (canvas.consumeButton(0x100000)) {
                    IdeaData[] ideas = dataManager.ideas;
                    int idx = 0;
                    FastVector vec = appData.getIdeas(3,
                            false);

                    while (idx < ideas.length) {
                        IdeaData it = ideas[idx];
                        if (!vec.containsIdentity(it)) {
                            it.state = 0;
                            it.addQuantity(1);
                            vec.add(it);
                        }
                        idx++;
                    }
                    return replaceWith(SubForm.createMessage("\u5168\uff71\uff72\uff83\uff9e\uff71\u3092\u5165\u624b\u3057\u307e\u3057\u305f"));
                }
            }

            // 全員のHP1
            if (cursor == 30) {
                // For each non-null staff in the room chosen on row 7, passes the negation of
                // getSkillValue(5) minus one to consumeEnergy. No form follows, so the menu stays
                // open.
                if (canvas.consumeButton(0x100000)) {
                    Staff[] staffs = appData.player.getRoom(staffRoomIndex).staffSlots;
                    int i = 0;
                    while (i < staffs.length) {
                        Staff staff = staffs[i];
                        if (staff != null) {
                            staff.consumeEnergy(-(staff
                                    .getSkillValue(5) - 1));
                        }
                        i++;
                    }
                }
            }

            // ダウンロード数イベント
            if (cursor == 31) {
                // Always opens the first download event. Row 90 lets any download event be chosen.
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm
                            .createDownloadEventForm(dataManager.downloadEvents[0]));
                }
            }

            // ランクアップ
            if (cursor == 32) {
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm.create(77));
                }
            }

            // ゲームデックス出展内容選択
            if (cursor == 33) {
                // This form is closed before screen 80 is pushed.
                if (canvas.consumeButton(0x100000)) {
                    close();
                    return formManager.pushForm(SubForm.create(80));
                }
            }

            // 会社のファン一覧
            if (cursor == 34) {
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm.create(81));
                }
            }

            // 新プラットフォーム発表
            if (cursor == 35) {
                // announceIndex wraps over platforms. Decide opens the platform form for that
                // entry.
                if (canvas.wasButtonHeld(0x40000)) {
                    announceIndex = (announceIndex + 1) % dataManager
                            .platforms.length;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    announceIndex = (announceIndex - 1 + dataManager.platforms.length)
                            % dataManager.platforms.length;
                }
                if (canvas.consumeButton(0x100000)) {
                    return formManager.pushForm(SubForm
                            .openPlatformForm(dataManager.platforms[announceIndex]));
                }
            }

            // スタッフ進化
            if (cursor == 36) {
                if (canvas.consumeButton(0x100000)) {
                    Room room = appData.player.getRoom(0);
                    // Passes the object returned by copy() on room 0's slot 0 staff, rather than
                    // the staff itself, together with room 0.
                    Staff staff = room.getStaffAt(0).copy();
                    return formManager.pushForm(SubForm
                            .evolveStaff(staff, room));
                }
            }

            // 全メニューオープン
            if (cursor == 37) {
                // Sets every guideFlags entry to 1, then pushes a message form on top of this one.
                if (canvas.consumeButton(0x100000)) {
                    int i = 0;
                    while (i < appData.player.guideFlags.length) {
                        appData.player.guideFlags[i] = 1;
                        i++;
                    }
                    return formManager.pushForm(SubForm
                            .createMessage("\u5168\u3066\u306e\uff92\uff86\uff6d\uff70\u3092\u516c\u5f00\u3057\u307e\u3057\u305f"));
                }
            }

            // メニュー公開
            if (cursor == 38) {
                // publishIndex wraps over menuTitles and also selects the guideFlags entry, so the
                // two arrays are indexed in parallel.
                if (canvas.wasButtonHeld(0x40000)) {
                    publishIndex = (publishIndex + 1) % menuTitles.length;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    publishIndex = (publishIndex - 1 + menuTitles.length)
                            % menuTitles.length;
                }
                if (canvas.consumeButton(0x100000)) {
                    appData.player.guideFlags[publishIndex] = 1;
                    return formManager.pushForm(SubForm.createMessage(
                            menuTitles[publishIndex]
                            + "\u3092\u516c\u5f00\u3057\u307e\u3057\u305f"));
                }
            }

            // 助っ人一覧
            if (cursor == 39) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm
                            .create(65));
                }
            }

            // 助っ人全員集合
            if (cursor == 40) {
                // Calls Player.activateHelper on every helper in order, then pushes a message.
                if (canvas.consumeButton(0x100000)) {
                    HelperData[] helpers = dataManager.helpers;
                    int i = 0;
                    while (i < helpers.length) {
                        Player.activateHelper(helpers[i]);
                        i++;
                    }
                    return formManager.pushForm(SubForm
                            .createMessage("\u5168\u3066\u306e\u52a9\u3063\u4eba\u3092\u88dc\u5145\u3057\u307e\u3057\u305f\u3002"));
                }
            }

            // 重いデータ作成
            if (cursor == 41) {
                // Builds a large save. Room 0's chips are reset and the room is changed to
                // rooms[9], and rooms[9] is added until there are five rooms. Each room then gets
                // furniture 54 on its type 1 chips, furniture 102 at its type 4 chip positions,
                // bit 1 set in those chips' flags, and random staff until no slot is free.
                if (canvas.consumeButton(0x100000)) {
                    appData.player.getRoom(0).resetChips();
                    appData.player.getRoom(0)
                            .changeRoom(dataManager.rooms[9]);

                    while (appData.player.getRoomCount() < 5) {
                        appData.player
                                .addRoom(dataManager.rooms[9]);
                    }

                    for (int i = 0; i < appData.player.getRoomCount(); i++) {
                        Room room = appData.player.getRoom(i);
                        FastVector vec1 = room.getChipsOfType(1);

                        for (int j = 0; j < vec1.size(); j++) {
                            ObjChip chip = (ObjChip) vec1
                                    .get(j);
                            chip.placeFurniture(dataManager.furnitures[54]);
                            chip.flags = BitUtil.orBits(chip.flags, 1);
                        }

                        FastVector vec2 = room.getChipsOfType(4);

                        for (int j = 0; j < vec2.size(); j++) {
                            ObjChip chip = (ObjChip) vec2
                                    .get(j);
                            room.placeFurniture(chip.position.x, chip.position.y, dataManager.furnitures[102], true);
                            chip.flags = BitUtil.orBits(chip.flags, 1);
                        }
                        // Adds one randomly chosen staff per pass until getFreeSlotCount reaches
                        // 0.
                        while (room.getFreeSlotCount() > 0) {
                            room.addStaff(Staff.create(Lib
                                    .randomInt(dataManager.staffs.length)));
                        }
                    }

                    // Fills each null entry among player.staffs[0] to [99] with a new reserve
                    // staff, so that array must hold at least 100 entries. Afterwards all guide
                    // flags are set and all ideas are granted as on row 29. No form follows, so
                    // the menu stays open.
                    for (int i = 0; i < 100; i++) {
                        if (appData.player.staffs[i] == null) {
                            appData.player
                                    .addReserveStaff(Staff.create(Lib.randomInt(dataManager.staffs.length)));
                        }
                    }

                    for (int i = 0; i < appData.player.guideFlags.length; i++) {
                        appData.player.guideFlags[i] = 1;
                    }

                    // Ideas
                    IdeaData[] ideas = dataManager.ideas;
                    int i = 0;
                    FastVector vec = appData.getIdeas(3, false);

                    while (i < ideas.length) {
                        IdeaData it = ideas[i];
                        if (!vec.containsIdentity(it)) {
                            it.state = 0;
                            it.addQuantity(1);
                            vec.add(it);
                        }
                        i++;
                    }
                }
            }

            // 社長イベント全実行
            if (cursor == 42) {
                // Either adjust key flips appData.cheatFlag, and the row shows the new state.
                if (canvas.wasButtonHeld(0x40000)
                        || canvas.wasButtonHeld(0x10000)) {
                    appData.cheatFlag = !appData.cheatFlag;
                }
            }

            // 全プラットフォーム解放
            if (cursor == 43) {
                // Calls startTimer on every platform; no message follows.
                if (canvas.consumeButton(0x100000)) {
                    int i = 0;
                    while (i < dataManager.platforms.length) {
                        dataManager.platforms[i].startTimer();
                        i++;
                    }
                }
            }

            // ゲーム大賞発現
            if (cursor == 44) {
                // awardIndex wraps over the awards array.
                if (canvas.wasButtonHeld(0x40000)) {
                    awardIndex = (awardIndex + 1) % dataManager.awards.length;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    awardIndex = (awardIndex - 1 + dataManager.awards.length)
                            % dataManager.awards.length;
                }
                if (canvas.consumeButton(0x100000)) {
                    // Decide flips rarity between 1 and 0, and any value other than 1 becomes 1.
                    // The row shows its first mark when rarity is 0.
                    if ((dataManager.awards[awardIndex]).rarity == 1) {
                        (dataManager.awards[awardIndex]).rarity = 0;
                    } else {
                        (dataManager.awards[awardIndex]).rarity = 1;
                    }
                }
            }

            // 全奖品公開
            if (cursor == 45) {
                // Sets availability to 0 on every prize; no message follows.
                if (canvas.consumeButton(0x100000)) {
                    int i = 0;
                    while (i < dataManager.prizes.length) {
                        (dataManager.prizes[i]).availability = 0;
                        i++;
                    }
                }
            }

            // 更新時間を3:59
            if (cursor == 46) {
                // Calls the static Player.prepare and stays on this menu.
                if (canvas.consumeButton(0x100000)) {
                    Player.prepare();
                }
            }

            // ゲームパラメータ+10000
            if (cursor == 47) {
                if (canvas.consumeButton(0x100000)) {
                    // Adds 10000 to appData.fame on each decide press.
                    appData.fame += 10000;
                }
            }

            // 売上報告
            if (cursor == 48) {
                if (canvas.consumeButton(0x100000)) {
                    // Shows the sales report form with the fixed arguments 1, 100000, false and 0.
                    return replaceWith(SubForm.salesReport(1, 100000L, false, 0));
                }
            }

            // 奖品ワイロくんゲット
            if (cursor == 49) {
                if (canvas.consumeButton(0x100000)) {
                    // Calls lock on trophies 21, 23, 65 and 59, in that order.
                    dataManager.trophies[21].lock();
                    dataManager.trophies[23].lock();
                    dataManager.trophies[65].lock();
                    dataManager.trophies[59].lock();
                }
            }

            // 敵最大HP
            if (cursor == 50) {
                // Enemy max HP uses a base step of 100, and the step becomes repeatCount * 100
                // after each use. Held frames therefore add 100, 100, 200, 300 and so on.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.enemyMaxHp += adjustStep;
                    repeatCount++;
                    adjustStep = repeatCount * 100;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.enemyMaxHp -= adjustStep;
                    repeatCount++;
                    adjustStep = repeatCount * 100;
                } else {
                    // A frame with neither key puts the step back to 100.
                    repeatCount = 0;
                    adjustStep = 100;
                }
            }

            // 宝箱発現
            if (cursor == 51) {
                // Adds 19 entries {2, i % 3, 1} to slot 3. The middle value cycles 0, 1, 2, giving
                // seven 0s and six each of 1 and 2. Then it shows the treasure form for room 0
                // with debugOpen set.
                if (canvas.consumeButton(0x100000)) {
                    int i = 0;
                    while (i < 19) {
                        appData.player.addSlotEntry(3, new int[] { 2,
                                i % 3, 1 });
                        i += 1;
                    }
                    SubForm form = SubForm.treasure(appData.player.getRoom(0), 3);
                    form.debugOpen = true;
                    return replaceWith(form);
                }
            }

            // ゲーム大賞選択
            if (cursor == 52) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm
                            .create(92));
                }
            }

            // アドモブ
            if (cursor == 53) {
                // Config.level wraps over the Config.messages array, and the row shows the message
                // at that level.
                int messageCount = Config.messages.length;
                if (canvas.wasButtonHeld(0x40000)) {
                    // The two ifs are independent, so holding both keys moves the level up and
                    // then back. The + messageCount in the raise does not change the result for
                    // levels in range.
                    Config.level = (Config.level + 1 + messageCount)
                            % messageCount;
                }
                if (canvas.wasButtonHeld(0x10000)) {
                    Config.level = (Config.level - 1 + messageCount)
                            % messageCount;
                }
            }

            // 助っ人のゲット報告
            if (cursor == 54) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm2
                            .createHelperForm(dataManager.helpers[1]));
                }
            }

            // 連続ログインルーレット
            if (cursor == 55) {
                // loginStreak wraps through 0 to 6. Decide is consumed only when neither adjust
                // key is held.
                if (canvas.wasButtonHeld(0x40000)) {
                    loginStreak = (loginStreak + 1) % 7;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    loginStreak = (loginStreak - 1 + 7)
                            % 7;
                } else if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm
                            .loginRoulette(loginStreak + 1));
                }
            }

            // ログインルーレット回数+1
            if (cursor == 56) {
                if (canvas.consumeButton(0x100000)) {
                    // Calls changeWeather on the player and stays on this menu.
                    appData.player.changeWeather();
                }
            }

            // 全プラットフォーム内容ゲージMAX
            if (cursor == 57) {
                if (canvas.consumeButton(0x100000)) {
                    int i = 0;
                    // Calls addCharges(3) on every platform content, then shows a message.
                    while (i < dataManager.platformContents.length) {
                        (dataManager.platformContents[i]).addCharges(3);
                        i++;
                    }
                    return replaceWith(SubForm
                            .createMessage("\u5168\uff8c\uff9f\uff97\uff6f\uff84\uff8c\uff6b\uff70\uff91\u5185\u5bb9\u306e\uff79\uff9e\uff70\uff7c\uff9e\u3092\nMAX\u306b\u3057\u307e\u3057\u305f\u3002"));
                }
            }

            // 声音自動再生
            if (cursor == 58) {
                if (canvas.consumeButton(0x100000)) {
                    // Toggles autoVoice, which the block near the end of mode 0 reads on every
                    // call.
                    autoVoice = !autoVoice;
                }
            }

            // 特別なコマンド
            if (cursor == 59) {
                // specialIndex wraps through 0 to 2, the length of optionNames shown on the row.
                if (canvas.wasButtonHeld(0x40000)) {
                    specialIndex = (specialIndex + 1)
                            % 3;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    specialIndex = (specialIndex - 1 + 3)
                            % 3;
                } else if (canvas.consumeButton(0x100000)) {
                    // Index 0 opens screen 139, index 1 the special command form with five 1s and
                    // five 0s, and index 2 screen 140.
                    if (specialIndex == 0) {
                        return replaceWith(SubForm.create(139));
                    } else if (specialIndex == 1) {
                        return replaceWith(SubForm
                                .specialCommand(
                                        new int[] { 1, 1, 1, 1,
                                                1 },
                                        new int[] { 0, 0, 0,
                                                0, 0 }));
                    } else if (specialIndex == 2) {
                        return replaceWith(SubForm
                                .create(140));
                    }
                }
            }

            // プラットフォーム開発完了
            if (cursor == 60) {
                if (canvas.consumeButton(0x100000)) {
                    // The completion form gets a new FastVector holding only platformContents[0].
                    FastVector vec = new FastVector();
                    vec.add(dataManager.platformContents[0]);
                    return replaceWith(SubForm.createPlatformCompleteForm(vec));
                }
            }

            // 社長
            if (cursor == 61) {
                // Rows 61 to 65 edit the avatar. Row 61 calls setStat with index 0 and ±5, rows 62
                // to 64 use indexes 1 to 3 with ±50, and row 65 wraps the style through 0 to 5.
                // The table shows getLevel for row 61 and getStat(1) to getStat(3) for the next
                // three.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.avatar.setStat(0, 5);
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.avatar.setStat(0, -5);
                }
            }
            if (cursor == 62) {
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.avatar.setStat(1, 50);
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.avatar.setStat(1, -50);
                }
            }
            if (cursor == 63) {
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.avatar.setStat(2, 50);
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.avatar.setStat(2, -50);
                }
            }
            if (cursor == 64) {
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.avatar.setStat(3, 50);
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.avatar.setStat(3, -50);
                }
            }
            if (cursor == 65) {
                if (canvas.wasButtonHeld(0x40000)) {
                    // The style wraps through 0 to 5, and draw uses it as an index into
                    // Avatar.typeNames.
                    int tmpVal = appData.player.avatar.getStyle();
                    appData.player.avatar.setStyle((tmpVal + 1) % 6);
                } else if (canvas.wasButtonHeld(0x10000)) {
                    int tmpVal = appData.player.avatar.getStyle();
                    appData.player.avatar.setStyle((tmpVal - 1 + 6) % 6);
                }
            }

            // 取得イベント
            if (cursor == 66) {
                // eventIndex wraps over categoryNames.
                if (canvas.wasButtonHeld(0x40000)) {
                    eventIndex = (eventIndex + 1) % categoryNames.length;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    eventIndex = (eventIndex - 1 + categoryNames.length) % categoryNames.length;
                } else if (canvas.consumeButton(0x100000)) {
                    // Decide builds args {eventIndex, 0, 0} for the activity form.
                    int[] args = new int[] { eventIndex, 0, 0 };
                    return replaceWith(SubForm2.createActivityForm(args));
                }
            }

            // かいぎポイント
            if (cursor == 67) {
                // Moves meeting points by exactly 1 per frame. Row 16 moves the same value with
                // acceleration.
                if (canvas.wasButtonHeld(0x40000)) {
                    appData.player.addMeetingPoints(1, true);
                } else if (canvas.wasButtonHeld(0x10000)) {
                    appData.player.addMeetingPoints(-1, true);
                }
            }

            // 全アイデア強化
            if (cursor == 68) {
                if (canvas.consumeButton(0x100000)) {
                    int idx = 0;

                    // Every idea gets addTrainingLevel(5) and unlock, then a message is shown.
                    while (idx < dataManager.ideas.length) {
                        (dataManager.ideas[idx]).addTrainingLevel(5);
                        (dataManager.ideas[idx]).unlock();
                        idx++;
                    }
                    return replaceWith(SubForm
                            .createMessage("\u5168\u30a2\u30a4\u30c7\u30a2\u3092\u2606\uff15\u3001\u7121\u9650\u5316\u3057\u307e\u3057\u305f"));
                }
            }

            // アイデア強化完了
            if (cursor == 69) {
                // Both keys flip the same flag, so either one toggles success and failure.
                if (canvas.wasButtonHeld(0x40000)) {
                    reinforceSuccess = !reinforceSuccess;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    reinforceSuccess = !reinforceSuccess;
                } else if (canvas.consumeButton(0x100000)) {
                    // Builds a Reinforce for ideas[0] with items[40]. It calls roll(100) only when
                    // reinforceSuccess is true, then shows the result form.
                    Reinforce reinforce = new Reinforce(0, dataManager.ideas[0],
                            dataManager.items[40]);
                    if (reinforceSuccess) {
                        reinforce.roll(100);
                    }
                    return replaceWith(SubForm2.createReinforceForm(reinforce));
                }
            }

            // コイン有効期間180日
            if (cursor == 70) {
                if (canvas.consumeButton(0x100000)) {
                    // 15,552,000 is 180 × 86,400 seconds. The next three rows set one day, one
                    // minute and 30 seconds on the same static field.
                    ConsumeInfo.validSeconds = 15552000L;
                }
            }

            // コイン有効期間1日
            if (cursor == 71) {
                if (canvas.consumeButton(0x100000)) {
                    ConsumeInfo.validSeconds = 86400L;
                }
            }

            // コイン有効期間1分
            if (cursor == 72) {
                if (canvas.consumeButton(0x100000)) {
                    ConsumeInfo.validSeconds = 60L;
                }
            }

            // コイン有効期間30秒
            if (cursor == 73) {
                if (canvas.consumeButton(0x100000)) {
                    ConsumeInfo.validSeconds = 30L;
                }
            }

            // ログインお知らせ
            if (cursor == 74) {
                // Sets noticePending, visitCount 1, mailCount 1 and supportCount 0, then calls
                // replaceWith with the confirm form.
                if (canvas.consumeButton(0x100000)) {
                    appData.player.noticePending = true;
                    appData.player.visitCount = 1;
                    appData.player.mailCount = 1;
                    appData.player.supportCount = 0;
                    replaceWith(SubForm2.createConfirmForm(true));
                }
            }

            // NETランキング
            if (cursor == 75) {
                // Replaces this menu with a new RankForm.
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(new RankForm());
                }
            }

            // プレイポイント
            if (cursor == 76) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm.create(76));
                }
            }

            // スタッフレベル最大
            if (cursor == 77) {
                if (canvas.consumeButton(0x100000)) {
                    // Picks a random staff from room 0 and shows that staff's detail form.
                    Staff staff = appData.player.getRoom(0).pickRandomStaff();

                    String msg = "\u30b9\u30bf\u30c3\u30d5 = "
                            + staff.getFullName();
                    Log.debug();
                    return replaceWith(SubForm2.createStaffDetailForm(staff));
                }
            }

            // ギフト送信
            if (cursor == 78) {
                if (canvas.consumeButton(0x100000)) {
                    // Replaces this menu with a new SubForm2 built with 156.
                    return replaceWith(new SubForm2(156));
                }
            }

            // ギフトゲット報告
            if (cursor == 79) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm.create(160));
                }
            }

            // 毎回スペシャル開発
            if (cursor == 80) {
                // Either adjust key flips the static developToggle.
                if (canvas.wasButtonHeld(0x40000)
                        || canvas.wasButtonHeld(0x10000)) {
                    developToggle = !developToggle;
                }
            }

            // 進化用アイテム投入完了
            if (cursor == 81) {
                if (canvas.consumeButton(0x100000)) {
                    // Opens the staff form for room 0's slot 0 staff with the array {-1, 5, -1}.
                    return replaceWith(SubForm2
                            .createStaffForm(appData.player.getRoom(0)
                                    .getStaffAt(0),
                                    new int[] { -1, 5, -1 }));
                }
            }

            // 目標達成
            if (cursor == 82) {
                // Rows 82 to 85 edit goal slots 1 to 4 through editGoal, each matching the value
                // shown on its row.
                editGoal(1);
            }
            if (cursor == 83) {
                editGoal(2);
            }
            if (cursor == 84) {
                editGoal(3);
            }
            if (cursor == 85) {
                editGoal(4);
            }

            // 全員オーラMAX (開発中のみ)
            if (cursor == 86) {
                if (canvas.consumeButton(0x100000)) {
                    DevelopForm developForm = appData.developForm;

                    // Works only while appData.developForm exists and is on the form stack, that
                    // is, indexOfForm is not -1. Otherwise a message is shown instead.
                    if ((developForm == null)
                            || (formManager
                            .indexOfForm(developForm) == -1)) {
                        return replaceWith(SubForm
                                .createMessage("\u3053\u3061\u3089\u306e\u30b3\u30de\u30f3\u30c9\u306f\n\u5f00\u53d1\u4e2d\u306b\u4f7f\u7528\u3067\u304d\u307e\u3059\u3002"));
                    }

                    // Calls maxStaffEnergy on the develop form, then shows a message.
                    developForm.maxStaffEnergy();
                    return replaceWith(SubForm
                            .createMessage("\u5168\u5458\u306e\uff75\uff70\uff97\u304c\u30af\u30de\u3063\u30af\u30b9!"));
                }
            }

            // 数字入力ダイアログ
            if (cursor == 87) {
                if (canvas.consumeButton(0x100000)) {
                    // Opens the number input form with arguments 12 and 0.
                    return replaceWith(SubForm
                            .numberInput(12, 0));
                }
            }

            // 全イベント実行回数リセット
            if (cursor == 88) {
                if (canvas.consumeButton(0x100000)) {
                    EventData[] events = dataManager.events;
                    int i = 0;
                    // Sets pending to 0 on every non-null event; null entries are skipped.
                    while (i < events.length) {
                        EventData evt = events[i];
                        if (evt != null) {
                            evt.pending = 0;
                        }
                        i++;
                    }
                    return replaceWith(SubForm.createMessage("\u5168\u3066\u306e\u30a4\u30d9\u30f3\u30c8\u306e\u5b9f\u884c\u56de\u6570\u3092\u30ea\u30bb\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002"));
                }
            }

            // アイデア取得
            if (cursor == 89) {
                int ideaCount = dataManager.ideas.length;

                // ideaIndex wraps over ideas. Decide adds one quantity to that idea only, without
                // touching its state.
                if (canvas.wasButtonHeld(0x40000)) {
                    ideaIndex = (ideaIndex + 1) % ideaCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    ideaIndex = (ideaIndex - 1 + ideaCount)
                            % ideaCount;
                } else if (canvas.consumeButton(0x100000)) {
                    dataManager.ideas[ideaIndex]
                            .addQuantity(1);
                }
            }

            // DL数イベント
            if (cursor == 90) {
                int downloadCount = dataManager.downloadEvents.length;

                // downloadIndex wraps over downloadEvents. Decide opens that event's form.
                if (canvas.wasButtonHeld(0x40000)) {
                    downloadIndex = (downloadIndex + 1) % downloadCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    downloadIndex = (downloadIndex - 1 + downloadCount)
                            % downloadCount;
                } else if (canvas.consumeButton(0x100000)) {
                    return replaceWith(SubForm
                            .createDownloadEventForm(dataManager.downloadEvents[downloadIndex]));
                }
            }

            // 全メール受信
            if (cursor == 91) {
                if (canvas.consumeButton(0x100000)) {
                    // Fetches mail for the values 1, 2 and 3 with true, in that order, then shows
                    // a message.
                    MailManager.getInstance().fetchMails(1, true);
                    MailManager.getInstance().fetchMails(2, true);
                    MailManager.getInstance().fetchMails(3, true);
                    return replaceWith(SubForm
                            .createMessage("\u5168\u30e1\u30fc\u30eb\u3092\u53d7\u4fe1\u3057\u307e\u3057\u305f"));
                }
            }

            // 全アイデアのカケラ取得
            if (cursor == 92) {
                if (canvas.consumeButton(0x100000)) {
                    ItemData[] items = dataManager.items;

                    for (int i = 0; i < items.length; i++) {
                        ItemData item = items[i];

                        // Only items whose iconIndex is 1 get one more count; all others are left
                        // as they are.
                        if (item.iconIndex == 1) {
                            item.addCount(1);
                        }
                    }

                    return replaceWith(SubForm
                            .createMessage("\u5168\u30a2\u30a4\u30c7\u30a2\u306e\uff76\uff79\uff97\u3092\u53d6\u5f97\u3057\u307e\u3057\u305f\u3002"));
                }
            }

            // PF解放 (解放済みなら未発現に戻す)
            if (cursor == 93) {
                int platformCount = dataManager.platforms.length;

                if (canvas.wasButtonHeld(0x40000)) {
                    platformIndex = (platformIndex + 1) % platformCount;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    platformIndex = (platformIndex - 1 + platformCount)
                            % platformCount;
                } else if (canvas.consumeButton(0x100000)) {
                    PlatformData platform = dataManager.platforms[platformIndex];
                    // Decide toggles the platform: a running timer is stopped, otherwise it is
                    // started, and the message reports which.
                    if (platform.isTimerRunning()) {
                        platform.stopTimer();
                        return replaceWith(SubForm
                                .createMessage("\u30d7\u30e9\u30c3\u30c8\u30d5\u30a9\u30fc\u30e0\u3092\u672a\u53d1\u73b0\u306b\u3057\u307e\u3057\u305f"));
                    }
                    platform.startTimer();
                    return replaceWith(SubForm
                            .createMessage("\u30d7\u30e9\u30c3\u30c8\u30d5\u30a9\u30fc\u30e0\u3092\u53d1\u73b0\u3057\u307e\u3057\u305f"));
                }
            }

            // NETユーザ更新
            if (cursor == 94) {
                if (canvas.consumeButton(0x100000)) {
                    // Opens the team form with 64 and a null array.
                    return replaceWith(SubForm2.createTeamForm(64, (int[]) null));
                }
            }

            // ミニゲーム: the money tower (1000) and the puzzle (1001)
            if (cursor == 95) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(new MiniGameForm());
                }
            }
            if (cursor == 96) {
                if (canvas.consumeButton(0x100000)) {
                    return replaceWith(new MiniGameForm2());
                }
            }

            // This must equal the number of rows in the mode 0 table in draw minus one, and the
            // last cursor value handled above. The cursor wraps from 0 to 96 and from 96 to 0.
            int maxIndex = 96;
            // Cursor movement runs after the row handlers, so a decide press on this frame acts on
            // the row selected before the move.
            if (canvas.wasButtonHeld(0x20000)) {
                cursor--;

                if (cursor < 0) {
                    cursor = maxIndex; // 最上から下に
                }

                if (cursor < this.scrollOffset) {
                    // Mode 0 has 97 rows (cursor 0 to 96) and shows 12 at a time, so the window's
                    // top row can be 0 to 85. That is 97 - 12 + 1 = 86 positions. This 86, the 85
                    // below and maxIndex must all change together when a row is added.
                    scrollOffset = (scrollOffset - 1 + 86) % 86;
                } else if (cursor == maxIndex) { // 最下から上に
                    // Wrapping up from row 0 lands on row 96, so the window jumps to its last
                    // position, 85, which shows rows 85 to 96.
                    scrollOffset = 85;
                }
            } else if (canvas.wasButtonHeld(0x80000)) {
                cursor++;
                if (cursor > maxIndex) {
                    cursor = 0;
                }

                // Moving down past the last visible row slides the window by one. Wrapping from 96
                // to 0 puts it back at the top.
                if (cursor > scrollOffset + 12 - 1) {
                    scrollOffset = (scrollOffset + 1) % 86;
                } else if (cursor == 0) {
                    scrollOffset = 0;
                }
            }

            // 戻る
            if (AppData.isKeyTriggered(3)) {
                // The back key closes the top form. It is checked after cursor movement, so both
                // can take effect in the same frame.
                return formManager.closeTopForm();
            }

            // Drains pendingForms one entry per frame, oldest first, by replacing this form with
            // that entry.
            if (!pendingForms.isEmpty()) {
                FormBase tmp = (FormBase) pendingForms.get(0);
                pendingForms.removeAt(0);
                return replaceWith(tmp);
            }

            // While on, this picks a random index below the lengths of bgmIds and seIds and plays
            // the ID stored there every frame.
            if (autoVoice) {
                int bgmTmp = AppData.bgmIds.length;
                int seTmp = AppData.seIds.length;

                int randomBgm = Lib.randomInt(bgmTmp);
                int randomSe = Lib.randomInt(seTmp);

                appData.playBgm(AppData.bgmIds[randomBgm]);
                appData.playSound(AppData.seIds[randomSe]);
            }
        } else if (mode == 1) { // #1 world
            // Mode 1 has one row. The adjust keys pick an area, wrapping over areas, and decide
            // flips that area's done flag, which the row shows as one of two marks.
            if (cursor == 0) {
                AreaData[] areas = DataManager.getInstance().areas;
                int count = areas.length;

                if (canvas.wasButtonHeld(0x40000)) {
                    areaIndex = (areaIndex + 1) % count;
                } else if (canvas.wasButtonHeld(0x10000)) {
                    areaIndex = (areaIndex - 1 + count) % count;
                }
                if (canvas.consumeButton(0x100000)) {
                    (areas[areaIndex]).done = !((areas[areaIndex]).done);
                }
            }

            // With COUNT 1 both formulas give 0, so the up and down keys leave cursor at 0: (0 - 1
            // + 1) % 1 = 0.
            final int COUNT = 1;

            // ↑↓
            if (canvas.wasButtonHeld(0x20000)) {
                cursor = (cursor - 1 + COUNT) % COUNT;
            } else if (canvas.wasButtonHeld(0x80000)) {
                cursor = (cursor + 1 + COUNT) % COUNT;
            }

            // 戻る
            if (AppData.isKeyTriggered(3)) {
                // Returning through setMode also puts cursor back on row 0 of the command list.
                setMode(0);
            }
        } else if (mode == 2) {
            StaffData[] staffs = DataManager.getInstance().staffs;

            // staffTick counts frames for the sprite animation and wraps at Integer.MAX_VALUE.
            this.staffTick = (this.staffTick + 1) % Integer.MAX_VALUE;

            int COUNT = staffs.length;
            // staffIdIndex wraps over the staffs array, and each change restarts the animation at
            // frame 0.
            if (canvas.wasButtonHeld(0x40000)) {
                staffIdIndex = (staffIdIndex + 1) % COUNT;
                this.staffTick = 0;
            } else if (canvas.wasButtonHeld(0x10000)) {
                staffIdIndex = (staffIdIndex - 1 + COUNT) % COUNT;
                this.staffTick = 0;
            }

            // 戻る
            if (AppData.isKeyTriggered(3)) {
                setMode(0);
            }
        } else if (mode == 3) {
            // Mode 3 advances the same staffTick used by its preview.
            this.staffTick = (this.staffTick + 1) % Integer.MAX_VALUE;

            int listCount = DataManager.getInstance().staffs.length;
            // Moving up from entry 0 wraps to the last entry and sets listOffset to listCount -
            // 16, the last window. Moving above the window scrolls it up by one, wrapping over
            // listCount - 16 + 1 positions. With 40 entries there are 25 positions, 0 to 24, and
            // moving up from entry 0 lands on entry 39 with listOffset 24.
            if (canvas.wasButtonHeld(0x20000)) {
                staffCursor--;

                if (staffCursor < 0) {
                    staffCursor = listCount - 1; // 最上から下に
                }

                if (staffCursor < this.listOffset) {
                    listOffset = (listOffset - 1 + listCount - 16 + 1)
                            % (listCount - 16 + 1);
                } else if (staffCursor == listCount - 1) { // 最下から上に
                    listOffset = listCount - 16;
                }
                this.staffTick = 0;
            } else if (canvas.wasButtonHeld(0x80000)) {
                staffCursor++;
                if (staffCursor > listCount - 1) {
                    staffCursor = 0;
                }

                // Moving below the 16-row window scrolls it down by one. Wrapping to entry 0
                // resets listOffset to 0.
                if (staffCursor > listOffset + 16 - 1) {
                    listOffset = (listOffset + 1)
                            % (listCount - 16 + 1);
                } else if (staffCursor == 0) {
                    listOffset = 0;
                }
                this.staffTick = 0;
            }

            // スタッフ追加
            if (canvas.consumeButton(0x100000)) {
                // Decide creates a staff from the StaffData index at staffCursor, for the room
                // chosen on row 5. If the room has a free slot, the staff goes into spareList and
                // the room, and a message names it. Otherwise the staff is passed to
                // createWithStaff(1, staff, 0), which is pushed on top of this form.
                Room room = appData.player.getRoom(currentRoom);
                Staff staff = Staff.create(staffCursor);

                if (room.getFreeSlotCount() > 0) {
                    appData.player.spareList.add(staff);
                    room.addStaff(staff);
                    return replaceWith(SubForm
                            .createMessage(staff.getFullName()
                                    + "\u3055\u3093\u3092\n"
                                    + (currentRoom + 1)
                                    + "\u968e\u3078\u8ffd\u52a0\u3057\u307e\u3057\u305f\u3002"));
                }
                return formManager.pushForm(SubForm.createWithStaff(1, staff, 0));
            }

            // 戻る
            if (AppData.isKeyTriggered(3)) {
                setMode(0);
            }
        } else if (mode == 4) { // furnitures
            // Mode 4 moves furnitureIndex with the same wrap and window scheme as mode 3, but with
            // a 12-row window. listOffset therefore stays within 0 to listCount - 12.
            int listCount = dataManager.furnitures.length;
            this.furnitureTick = (this.furnitureTick + 1)
                    % Integer.MAX_VALUE;

            if (canvas.wasButtonHeld(0x20000)) {
                furnitureIndex--;

                if (furnitureIndex < 0) {
                    furnitureIndex = listCount - 1;
                }

                if (furnitureIndex < this.listOffset) {
                    listOffset = (listOffset - 1 + listCount - 12 + 1)
                            % (listCount - 12 + 1);
                } else if (furnitureIndex == listCount - 1) {
                    listOffset = listCount - 12;
                }
                this.furnitureTick = 0;
            } else if (canvas.wasButtonHeld(0x80000)) {
                furnitureIndex++;
                if (furnitureIndex > listCount - 1) {
                    furnitureIndex = 0;
                }

                if (furnitureIndex > listOffset + 12 - 1) {
                    listOffset = (listOffset + 1)
                            % (listCount - 12 + 1);
                } else if (furnitureIndex == 0) {
                    listOffset = 0;
                }
                this.furnitureTick = 0;
            }

            // 選択した設備を設置
            if (canvas.consumeButton(0x100000)) {
                // Decide stores the chosen furniture in FurnitureData.current, closes this form
                // and calls gameForm.setState(3, 6).
                FurnitureData.current = dataManager.furnitures[furnitureIndex];
                formManager.closeForm(this);
                appData.gameForm.setState(3, 6);
            }

            // 戻る
            if (AppData.isKeyTriggered(3)) {
                setMode(0);
            }
        }

        // The frame counters run after every mode's handler. A handler that returns early skips
        // them for that frame.
        this.tick = (this.tick + 1) % Integer.MAX_VALUE;
        // tick is advanced first, so blinkTimer steps when the new tick is a multiple of 10. Its
        // parity, which raises the cursor mark by a pixel, therefore flips every 10 frames.
        this.blinkTimer = (this.blinkTimer + ((this.tick % 10 == 0) ? 1 : 0))
                % Integer.MAX_VALUE;

        return result;
    }

    /**
     * Labels for row 38. Their count bounds publishIndex, which also indexes guideFlags, so
     * guideFlags needs at least this many entries.
     */
    static final String[] menuTitles = {
            "\u30ec\u30d9\u30eb\u30a2\u30c3\u30d7",
            "\u904b\u55b6\u4e2d\u306e\u30b2\u30fc\u30e0",
            "\u30d7\u30e9\u30c3\u30c8\u30d5\u30a9\u30fc\u30e0\u306e\u5f00\u53d1",
            "\u53c2\u52a0\u4f01\u696d\u306e\u7372\u5f97",
            "\u672c\u683c\u4f1a\u8bae",
            "\u90e8\u5c4b\u3092\u98fe\u308b",
            "\u304a\u5f97\u306a\u30b7\u30e7\u30c3\u30d7",
            "\u793e\u9577\u80b2\u6210",
            "\u52a9\u3063\u4eba\u3092\u547c\u3076"
    };

}
