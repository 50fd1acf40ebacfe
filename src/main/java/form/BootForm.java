/*
 * Runs the boot screen. load() creates the save data when none exists, sets up the online service
 * and this screen's own load.dat images, then starts a loader thread that executes run(). That
 * thread and the frame loop share bootState, the progress counters and the timers. run() reloads
 * resources and game data, counts boots, checks the device and the service, and then moves to
 * state 7, or to state 4 or 5 on failure. process() fades from state 7 into state 8, may wait for
 * an interstitial ad in state 9, and in state 5 hands over to appData.nextForm; in state 4 it
 * shows an error and closes every form.
 */
package form;

import com.google.android.gms.ads.InterstitialAd;

import data.AreaData;
import data.AvatarEventData;
import data.AvatarTalkData;
import data.AwardData;
import data.BaseData;
import data.CompanyData;
import data.ContentMatchListData;
import data.DataManager;
import data.EnemySkillData;
import data.EventData;
import data.EventMessageData;
import data.FavoriteData;
import data.FurnitureData;
import data.GameDexData;
import data.HardwareData;
import data.HelperData;
import data.HistoryData;
import data.IdeaData;
import data.ItemData;
import data.JobData;
import data.LoginBonusData;
import data.ManagementData;
import data.MethodMatchListData;
import data.NewsData;
import data.PlatformContentData;
import data.PlatformData;
import data.PrizeData;
import data.ProfileData;
import data.ReleaseEventData;
import data.RoomData;
import data.ScheduleData;
import data.StaffData;
import data.TalkData;
import data.TodayEventData;
import data.TrophyData;

import ext.util.Lib;

import game.Avatar;
import game.Camera;
import game.DelayEvent;
import game.Enemy;
import game.Fan;
import game.GameObject;
import game.GameRecord;
import game.MapChip;
import game.ObjChip;
import game.Player;
import game.Proposal;
import game.Room;
import game.Staff;
import game.routeSearch.Astar;
import game.routeSearch.Node;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.io.Http;
import ralrarex.android.io.RecordStore;
import ralrarex.android.io.Storage;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.Seb;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.Log;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

import main.AppData;

import panel.MainPanel;

import system.RalrarexService;
import system.friend.MyFriend;

public class BootForm
extends MyFormBase
implements Runnable {
    /**
     * Built once per process by the first run() and then kept, so later boots skip building it;
     * nothing in this class reads the elements back.
     */
    private static Vector forms = null;
    /**
     * Each row holds two indexes into AppData.softKeyLabels that enterState shows. There are ten rows,
     * so every state passed to enterState must be 0 to 9.
     */
    static final int[][] stageSteps = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Boot step shared by the loader thread and the frame loop: 0 start, 2 loading data, 4 error,
     * 5 hand-off, 7 fade in, 8 hold, 9 wait for the ad; draw() also has panels for 1 and 3.
     */
    private int bootState;
    /**
     * Reset by enterState and advanced by process() modulo 16, so it stays within 0 to 15; draw()
     * turns it into up to three dots.
     */
    private int stateTimer;
    private int tick;
    /**
     * Numerator and denominator of the loading bar; loadData sets the total to 13 and adds one
     * after each loaded step.
     */
    private int totalProgress;
    private int progress;
    private Exception loadError;
    private String errorMessage;
    /**
     * When non-null, its first line is parsed as a number, and a value above 107 cancels the pause
     * in run().
     */
    private byte[] savedData;
    /**
     * Count of 50 ms sleeps left in run()'s pause before the fade; while it is non-zero, draw()
     * shows no dots.
     */
    private int waitCounter;
    private Thread loaderThread;
    /**
     * White overlay opacity in percent, from 0 to 100; draw() scales it to the 0 to 255 alpha
     * range.
     */
    private int fadeAlpha;
    /**
     * Number of process() calls to hold full white in state 8 before leaving it.
     */
    private int fadeCount;
    /**
     * Images and animations from load.dat, used only by this screen and freed in handleInput.
     */
    private ResourceManager resources;
    private int animFrame;
    /**
     * True when no save data existed at load(); it rules out the ad and makes state 8 flush the
     * log.
     */
    private boolean firstRun;
    private SubForm subForm2;
    /**
     * Decided in load(); when true, state 8 goes to the ad wait in state 9 instead of straight to
     * state 5.
     */
    private boolean useAd;
    InterstitialAd interstitialAd;
    /**
     * Set by onAdFinished; state 9 polls it on each process() call.
     */
    boolean adLoaded = false;

    public BootForm() {
        super(0);
    }

    /**
     * Looks up the state's two soft key labels, so n must index stageSteps; restarting stateTimer
     * makes the dot animation begin empty.
     */
    private void enterState(int n) {
        int[] nArray = stageSteps[n];
        this.showMessage(AppData.softKeyLabels[nArray[0]], AppData.softKeyLabels[nArray[1]]);
        this.bootState = n;
        this.stateTimer = 0;
    }

    private void drawLoadingScreen(Graphics graphics, String string, int n, int n2) {
        // Wraps at Integer.MAX_VALUE so the counter never goes negative.
        this.tick = (this.tick + 1) % Integer.MAX_VALUE;
        this.resources.sebs[0].nextFrame();
        this.resources.drawSprite(graphics, 83.0f, 80.0f, 0);
        graphics.drawImage(this.resources.images[1], 54.0f, 104.0f);
        // Skipped when the total is zero, which avoids dividing by it; the bar is at most 106
        // pixels wide, so 6 of 13 steps gives 6*106/13 = 48.
        if (n2 > 0) {
            graphics.drawImageRegion(this.resources.images[5], 68.0f, 127.0f, 0, 0, n * 106 / n2, 7);
        }
        graphics.setFont(AppData.font);
        graphics.drawString(string, 84.0f, 109.0f);
        Seb seb = this.resources.sebs[1];
        seb.nextFrame();
        AppData.drawSeb(graphics, 66, seb, this.resources.images, 0);
        AppData.drawSeb(graphics, 165, seb, this.resources.images, 1);
        this.resources.sebs[2].nextFrame();
        this.resources.drawSprite(graphics, 66.0f, 73.0f, 2);
        this.resources.drawSprite(graphics, 163.0f, 73.0f, 2);
        graphics.drawImage(this.resources.images[3], 98.0f, 224.0f);
    }

    /**
     * Reloads the ten sprite and image records from record store 1, then the sound record, then
     * the game data, bumping progress after each step; an IOException goes up to run(), which
     * resets the save data and enters state 4.
     */
    private void loadData()
    throws IOException {
        int n;
        this.totalProgress = 13;
        this.progress = 0;
        // Each row pairs a record id with the manager that currently holds it, so the old manager
        // can be cleared before its replacement is read.
        Object[][] objectArray = new Object[][]{{new int[]{3}, this.appData.resources}, {new int[]{4}, this.appData.staffSprites}, {new int[]{5}, this.appData.furnitureAnimations}, {new int[]{7}, this.appData.tileSet}, {new int[]{8}, this.appData.iconSet}, {new int[]{10}, this.appData.effectSprites}, {new int[]{11}, this.appData.developSprites}, {new int[]{12}, this.appData.hudImages}, {new int[]{13}, this.appData.meetingSprites}, {new int[]{15}, this.appData.avatarSprites}};
        for (n = 0; n < objectArray.length; ++n) {
            ++this.progress;
            Object[] objectArray2 = objectArray[n];
            int n2 = ((int[])objectArray2[0])[0];
            ResourceManager resourceManager = (ResourceManager)objectArray2[1];
            if (resourceManager != null) {
                resourceManager.clearResources();
            }
            ResourceManager resourceManager2 = new ResourceManager();
            resourceManager2.loadFromBytes(RecordStore.readRecord(1, n2));
            // The new manager goes back into the AppData field that matches its id, so this chain
            // must list the same ids as the table above.
            if (n2 == 3) {
                this.appData.resources = resourceManager2;
                continue;
            }
            if (n2 == 4) {
                this.appData.staffSprites = resourceManager2;
                continue;
            }
            if (n2 == 5) {
                this.appData.furnitureAnimations = resourceManager2;
                continue;
            }
            if (n2 == 7) {
                this.appData.tileSet = resourceManager2;
                continue;
            }
            if (n2 == 8) {
                this.appData.iconSet = resourceManager2;
                continue;
            }
            if (n2 == 10) {
                this.appData.effectSprites = resourceManager2;
                continue;
            }
            if (n2 == 11) {
                this.appData.developSprites = resourceManager2;
                continue;
            }
            if (n2 == 12) {
                this.appData.hudImages = resourceManager2;
                continue;
            }
            if (n2 == 13) {
                this.appData.meetingSprites = resourceManager2;
                continue;
            }
            if (n2 != 15) continue;
            this.appData.avatarSprites = resourceManager2;
        }
        // Only these four managers are registered with Lib; the others are reached through
        // AppData.
        Lib.registerImages(this.appData.resources);
        Lib.registerImages(this.appData.effectSprites);
        Lib.registerImages(this.appData.iconSet);
        Lib.registerImages(this.appData.hudImages);
        if (this.appData.soundResources != null) {
            this.appData.soundResources.clearResources();
        }
        this.appData.soundResources = new ResourceManager();
        // The raw sound bytes are kept in AppData.packedData as well as being parsed.
        AppData.packedData[1][2] = RecordStore.readRecord(1, 2);
        this.appData.soundResources.loadFromBytes(AppData.packedData[1][2]);
        ++this.progress;
        for (int i = 0; i < AppData.bgmIds.length; ++i) {
            // Every BGM gets repeat value 0; ids 5, 7, 3 and 0 get loop flag 0 and every other BGM
            // gets -1.
            this.appData.soundResources.sounds[AppData.bgmIds[i]].setRepeat(0);
            if (AppData.bgmIds[i] == 5 || AppData.bgmIds[i] == 7 || AppData.bgmIds[i] == 3 || AppData.bgmIds[i] == 0) {
                this.appData.soundResources.sounds[AppData.bgmIds[i]].setLoopFlag(0);
                continue;
            }
            this.appData.soundResources.sounds[AppData.bgmIds[i]].setLoopFlag(-1);
        }
        for (int i = 0; i < AppData.seIds.length; ++i) {
            // Sound effects get repeat value 1; this loop runs after the BGM loop, so an id in
            // both lists ends with 1.
            this.appData.soundResources.sounds[AppData.seIds[i]].setRepeat(1);
        }
        DataManager.getInstance().loadData();
        ++this.progress;
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
        graphics.setFilterSize(true, 48, 48);
        graphics.setTranslation(0, 0);
        // Wraps like tick; the backdrop scroll offset n cycles from 0 to 31 pixels.
        this.animFrame = (this.animFrame + 1) % Integer.MAX_VALUE;
        int n = this.animFrame % 32;
        // Rows of 64 pixels needed to cover the height, rounded up: a height of 240 gives 3 rows
        // plus 1 for the 48-pixel remainder, so 4 rows and n3 = 256.
        int n2 = gameView.getScaledHeight() / 64 + (gameView.getScaledHeight() % 64 == 0 ? 0 : 1);
        int n3 = 64 * n2;
        // Two extra rows and ten 32-pixel columns keep the area covered while the tiles shift by
        // n.
        for (int i = 0; i < n2 + 2; ++i) {
            for (int j = 0; j < 10; ++j) {
                int n4 = j * 32 - n;
                int n5 = i * 64 + n;
                // For any column whose x is below 256, negative ones included, n4/256 is 0 and x
                // stays n4; at j = 9 and n = 0, n4 = 288 gives n6 = 544 and n7 = 576.
                int n6 = n4 / 256 * 256 + n4;
                int n7 = n4 / 256 * 32 + n6;
                // Wraps y into the covered height: with n3 = 256, row 4 at n = 10 gives n5 = 266,
                // and 266 - 256 - 64 = -54, one tile above the top.
                int n8 = n5 - n5 / n3 * n3 - n5 / n3 * 64;
                graphics.drawImageRegion(this.resources.images[0], n7, n8, 0, 0, 32, 64);
            }
        }
        Image image = this.resources.images[7];
        // The same image fills the left half and, mirrored, the right half.
        graphics.drawImageScaled(image, 0.0f, 0.0f, gameView.getScaledWidth() / 2, gameView.getScaledHeight(), 0, 0, image.getWidth(), image.getHeight());
        graphics.setMirrorMode(1);
        graphics.drawImageScaled(image, gameView.getScaledWidth() / 2, 0.0f, gameView.getScaledWidth() / 2, gameView.getScaledHeight(), 0, 0, image.getWidth(), image.getHeight());
        graphics.setMirrorMode(0);
        // Centres a 240 by 240 panel; the panel drawing below uses its coordinates.
        graphics.setTranslation((gameView.getScaledWidth() - 240) / 2, (gameView.getScaledHeight() - 240) / 2);
        // States 0, 4 and 9 draw only the backdrop.
        if (this.bootState != 0) {
            if (this.bootState == 1) {
                StringBuilder stringBuilder = new StringBuilder("\u521d\u6b21\u8d77\u52a8\u4e2d");
                // Adds one dot for every 4 ticks past 4 while no pause is pending: a stateTimer of
                // 9 gives two dots, and 13 to 15 give the maximum of three.
                for (int i = 4; i < this.stateTimer && this.waitCounter == 0; i += 4) {
                    stringBuilder.append(".");
                }
                this.drawLoadingScreen(graphics, stringBuilder.toString(), this.progress, this.totalProgress);
            } else if (this.bootState == 2) {
                StringBuilder stringBuilder = new StringBuilder("\u8f6f\u4ef6\u8d77\u52a8\u4e2d");
                for (int i = 4; i < this.stateTimer && this.waitCounter == 0; i += 4) {
                    stringBuilder.append(".");
                }
                this.drawLoadingScreen(graphics, stringBuilder.toString(), this.progress, this.totalProgress);
            } else if (this.bootState == 3) {
                StringBuilder stringBuilder = new StringBuilder("\u8ba4\u8bc1\u4e2d");
                for (int i = 4; i < this.stateTimer && this.waitCounter == 0; i += 4) {
                    stringBuilder.append(".");
                }
                // Passing totals of 0 hides the progress bar for this panel.
                this.drawLoadingScreen(graphics, stringBuilder.toString(), 0, 0);
            } else if (this.bootState == 7 || this.bootState == 8 || this.bootState == 5) {
                this.drawLoadingScreen(graphics, "", 0, 0);
                graphics.setTranslation(0, 0);
                // States 5, 7 and 8 lay a full-screen white fill over the empty panel; a fadeAlpha
                // of 50 gives alpha 127.
                graphics.setArgb(255, 255, 255, this.fadeAlpha * 255 / 100);
                graphics.fillRect(0.0f, 0.0f, gameView.getScaledWidth(), gameView.getScaledHeight());
            }
        }
        graphics.clearFilterSize();
        graphics.setTranslation(0, 0);
    }

    @Override
    public final boolean load()
    throws IOException {
        super.load();
        // Missing save data marks the first run, which sets up the record store and rules out the
        // ad.
        this.firstRun = !this.appData.hasSaveData();
        if (this.firstRun) {
            // first run: prepare the record store
            RecordStore.reset();
            RecordStore recordStore = null;
            try {
                recordStore = RecordStore.open(0);
                // Five records are created before the initial save data is written.
                recordStore.addRecord();
                recordStore.addRecord();
                recordStore.addRecord();
                recordStore.addRecord();
                recordStore.addRecord();
            }
            finally {
                if (recordStore != null) {
                    // The store is closed only when open succeeded, and this still happens if an
                    // addRecord call failed.
                    RecordStore.close();
                }
            }
            this.appData.initSaveData();
            this.appData.save();
        }
        RalrarexService ralrarexService = RalrarexService.getAgent();
        // game.server: the game server's host[:port]; the host harness points it at its stand-in
        ralrarexService.init("portal.example", System.getProperty("game.server", "service.example"), this.appData.systemData.blobs[0]);
        // The service is set up from saved blobs 0 and 1; on a first run these come from the save
        // data just initialised above.
        ralrarexService.loadFlags(this.appData.systemData.blobs[1]);
        Lib.setBaseUrl(System.getProperty("game.server", "service.example"));
        Config.initUrls();
        // game.debug: the debug menu in the office and the performance overlay (off by default)
        Config.debug = Boolean.getBoolean("game.debug");
        if (Config.debug) {
            formManager.setOverlayForm(new PrintForm());
        }
        canvas.resetHoldWindow();
        canvas.resetRepeatWindow();
        this.resources = new ResourceManager();
        this.resources.loadFromBytes(Storage.load("load.dat"));
        // Resets every counter and the state, so a reloaded BootForm starts from state 0 with no
        // fade.
        this.stateTimer = 0;
        this.tick = 0;
        this.waitCounter = 0;
        this.totalProgress = 0;
        this.progress = 0;
        this.bootState = 0;
        this.savedData = null;
        this.fadeAlpha = 0;
        this.fadeCount = 0;
        // An ad is possible only for a returning, connected player who has a player id, and then
        // only when the random roll is below 66; the online flag is always set to the opposite of
        // useAd.
        if (this.firstRun || !app.isConnected() || !MyFriend.getInstance().hasPlayerId() || Lib.randomInt(100) >= 66) {
            this.useAd = false;
            ralrarexService.setOnline(true);
        } else {
            this.useAd = true;
            ralrarexService.setOnline(false);
        }
        IApplication iApplication = IApplication.getInstance();
        // Input is enabled only when one screen dimension is at most 480: 800 by 480 qualifies,
        // 1280 by 720 does not.
        canvas.setInputEnabled(iApplication.getScreenWidth() <= 480 || iApplication.getScreenHeight() <= 480);
        // The loader thread starts last, after every field it reads has been reset.
        this.loaderThread = new Thread(this);
        this.loaderThread.start();
        return true;
    }

    @Override
    public final boolean process()
    throws IOException, InterruptedException {
        super.process();
        this.stateTimer = (this.stateTimer + 1) % 16;
        // With resources loaded, state 4 takes two passes: the first pushes an error SubForm, and
        // the next call sees subForm2 set and closes every form.
        if (this.bootState == 4) {
            if (this.subForm2 != null) {
                return this.formManager.closeAllForms();
            }
            if (this.appData.resources != null) {
                // Error code -1 selects the network error variant, and the same test selects the
                // dialog type below.
                this.subForm2 = Http.getErrorCode() == -1 ? SubForm.createNetworkErrorForm(this.errorMessage) : SubForm.createErrorForm(this.errorMessage);
                this.subForm2.showMessage(this.subForm2.getTitle(), AppData.softKeyLabels[0]);
                return this.formManager.pushForm(this.subForm2);
            }
            // Without loaded resources a Dialog is used instead; on a network error, a result of 4
            // from the type 3 dialog opens Config.homeUrl.
            if (Http.getErrorCode() == -1) {
                Dialog dialog = new Dialog(3, "\u9519\u8bef");
                dialog.setText(this.errorMessage);
                if (dialog.show() == 4) {
                    Canvas.openUri(Config.homeUrl);
                }
            } else {
                Dialog dialog = new Dialog(0, "\u9519\u8bef");
                dialog.setText(this.errorMessage);
                dialog.show();
            }
            return this.formManager.closeAllForms();
        }
        if (this.bootState == 7) {
            // Rises by 16 per call: 0, 16 and so on up to 96, and then 112 is clamped to 100 on
            // the seventh call.
            this.fadeAlpha += 16;
            if (this.fadeAlpha > 100) {
                this.fadeAlpha = 100;
                // State 8 then holds full white for eight more calls, because it leaves only once
                // fadeCount drops below 0.
                this.fadeCount = 7;
                this.enterState(8);
            }
        } else if (this.bootState == 8) {
            --this.fadeCount;
            if (this.fadeCount < 0) {
                if (this.firstRun) {
                    Log.flush();
                }
                if (this.useAd) {
                    // The ad is created here but loaded by AdLoadTask on the UI handler; state 9
                    // waits until onAdFinished sets adLoaded.
                    interstitialAd = new InterstitialAd(app);
                    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    IApplication.getInstance().uiHandler.post(new AdLoadTask(this));
                    this.enterState(9);
                } else {
                    this.enterState(5);
                }
            }
        } else if (this.bootState == 9) {
            if (this.adLoaded) {
                this.enterState(5);
            }
        } else if (this.bootState == 5) {
            this.formManager.setRootForm(this.appData.nextForm);
        }
        // Every call sleeps 50 ms, so the seven-call fade in takes at least 350 ms.
        Thread.sleep(50L);
        return true;
    }

    @Override
    public final boolean update() {
        super.update();
        return true;
    }

    /**
     * Serves as this form's teardown: FormManager.removeForm calls it and removes the form only
     * when it returns true, so the load.dat resources are freed here.
     */
    @Override
    public final boolean handleInput() {
        super.handleInput();
        if (this.resources != null) {
            this.resources.clearResources();
        }
        this.resources = null;
        return true;
    }

    /**
     * Shows the ad only once it has loaded; interstitialAd must already have been created in state
     * 8.
     */
    public final void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Called by the ad listener once the ad has failed to load or been closed: ends state 9's wait.
     */
    public final void onAdFinished() {
        this.adLoaded = true;
    }

    @Override
    public void run() {
        // Clears the bar so no stale progress shows before loadData sets its total.
        this.totalProgress = 0;
        this.progress = 0;
        if (forms == null) {
            // instantiate these classes once up front
            forms = new Vector();
            forms.addElement(new SubForm());
            forms.addElement(new RankForm());
            forms.addElement(new Avatar());
            forms.addElement(new Camera());
            forms.addElement(new DelayEvent());
            forms.addElement(new Enemy());
            forms.addElement(new Fan());
            forms.addElement(new GameObject());
            forms.addElement(new GameRecord());
            forms.addElement(new MapChip());
            forms.addElement(new ObjChip());
            forms.addElement(new Player());
            forms.addElement(new Proposal());
            forms.addElement(new Room());
            forms.addElement(new Staff());
            forms.addElement(new Astar());
            forms.addElement(new Node());
            forms.addElement(new MainPanel());
            forms.addElement(new AreaData());
            forms.addElement(new AvatarEventData());
            forms.addElement(new AvatarTalkData());
            forms.addElement(new AwardData());
            forms.addElement(new BaseData());
            forms.addElement(new CompanyData());
            forms.addElement(new ContentMatchListData());
            forms.addElement(new EnemySkillData());
            forms.addElement(new EventData());
            forms.addElement(new EventMessageData());
            forms.addElement(new FavoriteData());
            forms.addElement(new FurnitureData());
            forms.addElement(new GameDexData());
            forms.addElement(new HardwareData());
            forms.addElement(new HelperData());
            forms.addElement(new HistoryData());
            forms.addElement(new IdeaData());
            forms.addElement(new ItemData());
            forms.addElement(new JobData());
            forms.addElement(new LoginBonusData());
            forms.addElement(new ManagementData());
            forms.addElement(new MethodMatchListData());
            forms.addElement(new NewsData());
            forms.addElement(new PlatformContentData());
            forms.addElement(new PlatformData());
            forms.addElement(new PrizeData());
            forms.addElement(new ProfileData());
            forms.addElement(new ReleaseEventData());
            forms.addElement(new RoomData());
            forms.addElement(new ScheduleData());
            forms.addElement(new StaffData());
            forms.addElement(new TalkData());
            forms.addElement(new TodayEventData());
            forms.addElement(new TrophyData());
            forms.addElement(new TextLayout());
        }
        try {
            // Each block checks the state that the block before it set; state 0 raises
            // systemData.ints[0] to at least 107, saves, and moves to state 2.
            if (this.bootState == 0) {
                try {
                    if (this.appData.systemData.ints[0] < 107) {
                        this.appData.systemData.ints[0] = 107;
                        this.appData.save();
                    }
                    this.enterState(2);
                }
                catch (Exception exception) {
                    this.loadError = exception;
                    this.errorMessage = "\u8bfb\u53d6\u5931\u8d25\u4e86\u3002";
                    this.enterState(4);
                    return;
                }
            }
            if (this.bootState == 2) {
                try {
                    this.loadData();
                    this.appData.save();
                }
                catch (Exception exception) {
                    this.loadError = exception;
                    this.errorMessage = "\u8bfb\u53d6\u5931\u8d25\u4e86\u3002";
                    try {
                        // A failed load resets the save data, and any failure of the reset itself
                        // is ignored.
                        this.appData.resetSaveData();
                    }
                    catch (Exception exception2) {}
                    this.enterState(4);
                    return;
                }
            }
            try {
                // ints[17] records that a first boot was counted and ints[18] counts boots,
                // wrapping at Integer.MAX_VALUE; failures in this block do not stop the boot.
                if (this.appData.systemData.ints[17] == 0) {
                    this.appData.systemData.ints[17] = 1;
                    this.appData.systemData.ints[18] = 1;
                    this.appData.save();
                    Config.trackCount("first_boot_107");
                } else {
                    this.appData.systemData.ints[18] = (this.appData.systemData.ints[18] + 1) % Integer.MAX_VALUE;
                    this.appData.save();
                    Config.trackCount("boot_107");
                }
            }
            catch (Exception exception) {
            }
            try {
                RalrarexService ralrarexService = RalrarexService.getAgent();
                // On a rooted device, ints[20] is cleared and saved, and the boot stops in state 4
                // with an error message.
                if (Lib.isRootDetected()) {
                    this.appData.systemData.ints[20] = 0;
                    this.appData.save();
                    this.errorMessage = "\u65e0\u6cd5\u542f\u52a8\n Root\u624b\u673a\u7684\u8bdd\u8bf7\u89e3\u9664";
                    this.loadError = new Exception("root check");
                    this.enterState(4);
                    return;
                }
                ralrarexService.ensureReady();
                // If every form was closed in the meantime, the thread stops without changing the
                // state.
                if (this.formManager.getFormCount() == 0) {
                    return;
                }
            }
            catch (Exception exception) {
                // A service failure does not stop the boot: the HTTP error message is recorded and
                // the state goes straight to 5, skipping the fade.
                this.loadError = exception;
                this.errorMessage = Http.getErrorMessage();
                this.enterState(5);
                return;
            }
            try {
                // By default the pause is 5 sleeps of 50 ms, about 250 ms; a savedData first line
                // above 107 or any parse error cancels it.
                this.waitCounter = 5;
                if (this.savedData != null) {
                    String[] stringArray = StringUtil.splitTrimmed(new String(this.savedData), "\n");
                    if (Integer.parseInt(stringArray[0]) > 107) {
                        this.waitCounter = 0;
                    }
                }
            }
            catch (Exception exception) {
                this.waitCounter = 0;
            }
            while (this.waitCounter > 0) {
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException interruptedException) {
                }
                --this.waitCounter;
                // A press of the button matched by this mask ends the pause early.
                if (!canvas.consumeButton(0x100000)) continue;
                this.waitCounter = 0;
            }
            // Every path that reaches this point goes into the fade, state 7.
            this.enterState(7);
        }
        finally {
            // Cleared however run() exits, including every early return.
            this.loaderThread = null;
        }
    }
}
