/*
 * Keeps one company's whole saved state and moves it forward in time: money, coins, stamina,
 * level, rooms, reserve staff, proposals, released games, schedules and countdowns. tick turns
 * wall-clock deltas into updateTimers, updateStamina and updateDevelop, and syncServerTime replays
 * up to seven days of offline time through the same three. update runs once per frame for popups,
 * sales, trophies, prizes and delayed events; most of these open forms only while the main game
 * form is on top in mode 2. save and load share one field order, gated on saveData.ints[6]. Static
 * helpers need a constructed Player, which stores the shared instances.
 */
package game;

import data.AvatarEventData;
import data.AwardData;
import data.DataManager;
import data.DownloadEventData;
import data.EventData;
import data.FurnitureData;
import data.HelperData;
import data.IdeaData;
import data.ItemData;
import data.PlatformContentData;
import data.PlatformData;
import data.PrizeData;
import data.ReleaseEventData;
import data.RoomData;
import data.SaleTaskData;
import data.ScheduleData;
import data.TrophyData;

import ext.util.ExInt;
import ext.util.ExLong;
import ext.util.Lib;
import ext.util.Notifier;

import form.FormManager;
import form.GameForm;
import form.SubForm;
import form.SubForm2;

import game.routeSearch.Astar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import ralrarex.android.form.FormBase;
import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Seb;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureLong;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

import main.AppData;

import surface.GameView;

import system.billing.MyBilling;
import system.friend.MyFriend;
import ralrarex.android.util.Language;

public class Player {
    /**
     * Two rows of fourteen name parts each. createCompanyName takes one random entry from row 0
     * and one from row 1, giving 14 × 14 = 196 possible names.
     */
    static final String[][] companyNameParts = {{"\u660e\u6717", "\u7b11\u563b\u563b", "\u95ea\u8000", "\u6e05\u723d", "\u65fa\u76db",
            "\u7b11\u5bb9", "\u9f13\u8db3\u52b2\u5934", "\u5fc3\u8df3", "\u5168\u5fc3\u5168\u610f", "\u731b\u70c8",
            "\u70ed\u95f9", "\u8212\u5fc3", "\u560e\u8fbe\u560e\u8fbe", "\u5421\u5421"},
            {"\u7269\u4ea7", "\u5546\u4e8b", ".inc", "\u8f6f\u4ef6", "\u5de5\u5382", "\u4f01\u5212", "\u5802",
            "\u7535\u673a", "\u793e", "\u5f00\u53d1", "\u5de5\u623f", "\u961f\u4f0d", "\u5382\u5546", "\u7cfb\u7edf"}};
    public static final String[] restOptionNames = {"\u5168\u5458\u4f11\u606f", "\u6539\u826f", "\u6253\u5e7f\u544a"};
    public static final String[] boostOptionNames = {"\u6062\u590d", "\u6539\u826f", "\u5e7f\u544a"};
    public static final int[] growthSteps = {1, 1, 3, 5, 7, 9};
    /**
     * Shared singletons assigned by the constructor. Every static method here dereferences them,
     * so they stay null until the first Player is built.
     */
    static AppData appData = null;
    static DataManager dataManager = null;
    /**
     * Each value is a params index for getRecordScore. Row 0 scores a single parameter times four,
     * and row 1 uses -1 in every rank, so each of its ranks sums all parameters.
     * tryEntryGameAwards loops rows × ranks, giving awardRecords one row per entry here, with
     * three winners each.
     */
    static final int[][] awardCategories = {{0, 1, 3}, {-1, -1, -1}};
    /**
     * Frame counter advanced by incrementTick. update makes an item call tryUse whenever this is a
     * positive multiple of that item's extra interval.
     */
    public int tickCount;
    public int developOption;
    /**
     * Weather overlay state driven by updateWeather. fadeMode is one of four phases, fadeLevel is
     * the overlay alpha kept within 0 to 64, and fadeCounter moves with the phase.
     */
    private int fadeMode;
    private int fadeLevel;
    private int fadeCounter;
    /**
     * Bit set read through isFlagSet. Bits 1 and 2 step the proposal meeting from its end to its
     * restart, and bit 4 marks an active boost.
     */
    private int flagBits;
    /**
     * Counts frames in a row with no proposal running and no meeting active. update caps it at 300
     * and shows the idle notice there, while isIdle already reports true from 200.
     */
    public int idleTicks;
    public int spareCounter;
    public boolean continuedLogin;
    public boolean loginChecked;
    /**
     * Wall-clock time of the last stamina and development step in tick. A value of 0 makes the
     * next tick restart the one-second window.
     */
    private long timeA;
    /**
     * Id returned by Notifier.schedule when a meeting starts, kept so useBoost can reschedule that
     * same notification.
     */
    private int notifyId;
    /**
     * Four queues of int[] entries, filled and drained by the slot-queue methods and written in
     * full by save.
     */
    private FastVector[] slotQueues;
    public int consecutiveDays;
    public FastVector rooms;
    public boolean consecutiveLogin;
    public int developPercent;
    public String platformName = "";
    public int[] savedValues = null;
    public int spareValue = 0;
    /**
     * One reinforcement per slot. startReinforce stores at the room index, and the slot stays busy
     * until updateReinforces clears it. load replaces the array with the saved length.
     */
    private Reinforce[] reinforces = new Reinforce[5];
    /**
     * One row per awardCategories row. tryEntryGameAwards gives each row three fresh slots before
     * each award pass.
     */
    public GameRecord[][] awardRecords = new GameRecord[Player.awardCategories.length][];
    public FastVector awardEntries = new FastVector<>();
    public Avatar avatar;
    /**
     * Sum of the real milliseconds that tick has counted. save also copies it into
     * saveData.longs[8].
     */
    private SecureLong playTimeMs;
    // Seconds left until stamina is full; one point every 420 seconds
    private ExLong staminaTimer;
    /**
     * Current stamina, kept between 0 and getMaxStamina(playerLevel). Every change builds a new
     * SecureInt instead of changing the old one.
     */
    private SecureInt stamina;
    /**
     * Coins held locally. getCoins adds MyBilling's total to this value, so this alone is not the
     * whole balance.
     */
    private SecureInt coins;
    /**
     * Balance just before the latest coin change. addCoins and spendCoins set it, and it is logged
     * as the 'before' value of the coin history entry.
     */
    private SecureInt displayedCoins;
    /**
     * Money is capped by addMoney at 922337203685477580 (Long.MAX_VALUE / 10). It is mirrored as a
     * decimal string in saveData.strings[4].
     */
    private SecureLong money;
    private ExLong serverTime;
    /**
     * Game clock in epoch milliseconds. It stays -1 until the first successful syncServerTime, and
     * tick advances it only once it is set.
     */
    private ExLong currentTime_;
    /**
     * Milliseconds counted since the last sync. When it reaches four hours, tick triggers a new
     * sync.
     */
    private ExLong sessionTime;
    /**
     * Epoch time of the last counted login day. A value of -1 means no day has been counted yet.
     */
    private long lastDayStamp;
    public Vector delayEvents;
    /**
     * Item limit that isItemOverflow compares against the summed item counts. It starts at 10, and
     * addItemCapacity caps it at 300.
     */
    private int itemCapacity;
    private int proposalLimit;
    /**
     * Trophies waiting to be won, stored as int[]{trophy index, 0, 0, 240, 0}. checkTrophies
     * refills it only when it is empty.
     */
    public FastVector trophyQueue;
    /**
     * Meeting points held here, from 0 to 10. Points beyond 10 are kept in saveData.ints[32], and
     * getMeetingPoints adds both.
     */
    private int meetingPoints;
    /**
     * Finished schedules, stored as int[]{schedule dataId, slot}. updateTimers adds each dataId at
     * most once.
     */
    public FastVector completedSchedules;
    public FastVector miscQueue;
    /**
     * Progress toward the next meeting point, measured against getMeetingProgressMax.
     */
    private int meetingProgress;
    /**
     * Player level, kept within 1 to 999 by setLevel, levelUp and gainExp. levelExp is the
     * experience inside the current level and never exceeds what the next level needs.
     */
    private int playerLevel;
    private int levelExp;
    /**
     * Three schedule slots. null marks a free slot for setSchedule and countFreeSchedules.
     */
    private ScheduleData[] schedules;
    /**
     * Released games, newest at index 0, at most 50. Each record's turns is a serial one higher
     * than the previous newest; save and load use it to find the selected games again.
     */
    public FastVector releasedGames;
    public int menuIndex;
    private int savedIndex;
    /**
     * Stays -1 while not waiting. From 0 it counts frames after the proposal timer is full, and
     * past 30 updateProposalMeeting ends the cycle.
     */
    private int meetingWait;
    /**
     * Three slots for chosen games. setSelectedGame keeps one record from filling two slots.
     */
    public GameRecord[] selectedGames;
    public String companyName;
    /**
     * Prizes that are due, stored as int[]{prize index, 0, 0, 240}. awardTrophies opens them one
     * per frame.
     */
    public FastVector prizeQueue;
    public int loginDays;
    /**
     * Twenty fan groups. getFanTotal weighs the ones with an area through rate row 4 and the
     * others through the row of their type.
     */
    public Fan[] fans;
    public FastVector spareList;
    public Vector<Company> companies;
    public FastVector salesEntries;
    public FastVector contents;
    /**
     * Set to -1 when nothing is in development. startDevelop sets it to 0 and updateDevelop adds
     * one per call, so isDeveloping just tests projectState >= 0.
     */
    public int projectState;
    /**
     * Game-clock time when the assignment timer started. It stays -1 until startAssignTimer runs.
     */
    private long assignStart;
    public FastVector popupQueue;
    /**
     * Release events for every turn, each turn closed by an entry with dataId -1.
     * loadUpcomingEvents cuts out one turn.
     */
    public FastVector releaseEvents;
    /**
     * Two rows sized from Avatar.origin, with every value starting at 1.
     */
    public int[][] avatarParts;
    public int[][] statCounts;
    private long savedTime;
    /**
     * Guide progress per index: 0 means not reached, 1 or 2 means set. load grows an old save's
     * array by one entry.
     */
    public int[] guideFlags;
    /**
     * Current proposals. insertProposal keeps the grouping and order when one is added, and
     * generateProposals rebuilds and sorts the whole list.
     */
    public FastVector proposals;
    public int proposalIndex;
    public int proposalMode;
    public Astar routeSearch;
    public FastVector allStaff;
    public Vector miscEvents;
    public FastVector miscList;
    public FastVector upcomingEvents;
    public FastVector extraList;
    /**
     * Coin changes stored as long[]{time, type value, before, after}, newest first and at most 50.
     */
    public FastVector<long[]> coinHistory;
    private ExLong reserveTime;
    /**
     * Milliseconds of the current proposal cycle. It is -1 when idle and 0 when a meeting starts,
     * then grows to getProposalTime.
     */
    private ExLong proposalTimer;
    /**
     * Size of the reserve. load reads a stored value but always resets it to 100, matching the
     * staffs array.
     */
    private int staffCapacity;
    /**
     * Reserve slots. A staff in slot i has slotId i and flag 32768 set, and the flag is cleared
     * when it leaves.
     */
    public Staff[] staffs;
    private int spareLimit;
    /**
     * Number of boosts left to use; it starts at 3.
     */
    private ExInt boostStock;
    /**
     * Proposals kept aside, each marked with flag 16. Their count is bounded by getStockLimit.
     */
    public FastVector<Proposal> stockedProposals;
    public boolean meetingStateLoaded;
    public Develop develop;
    /**
     * Milliseconds of development done. updateDevelop steps it a second at a time and clamps it to
     * getDevelopDuration.
     */
    private ExLong developTime;
    /**
     * Wall-clock time of the previous tick. A value of 0 makes the next tick start a new
     * measurement instead of counting a gap.
     */
    private long lastTickTime;
    /**
     * When true, tick discards time instead of counting it.
     */
    public boolean timePaused;
    /**
     * Stays 0 until syncServerTime gets a server time, then becomes 1.
     */
    public int syncState;
    /**
     * Three counters. addReleaseOptionEvent keeps each within 0 to 99, and useReleaseOptionEvent
     * never takes one below 0.
     */
    private ExInt[] releaseOptionEvents;
    /**
     * Login points, kept within 0 to 999. They start at 1, and syncServerTime adds one for each
     * new day.
     */
    private ExInt loginPoints;
    /**
     * Cached leader staff, found lazily by getLeader and replaced by setLeader.
     */
    private Staff leader;
    /**
     * getVisitBonus turns visits into 20 each, up to 200, and getSupportBonus turns supports into
     * 10 each, up to 100.
     */
    public int visitCount;
    public int supportCount;
    public boolean eventFlag;
    /**
     * One state per mission. countCompletedMissions counts state 2, and claimMission moves it to
     * 3.
     */
    private ExInt[] missionStates;
    /**
     * Per-friend countdowns in milliseconds, one per MyFriend slot. updateTimers lowers them and
     * holds them at 0.
     */
    public ExLong[] friendMeetingRevivalTimes;
    /**
     * Number of daily rewards taken; addDailyReward raises it up to 3.
     */
    private ExInt dailyRewardCount;
    public int friendCursor;
    public ExLong friendTimeA;
    public ExLong friendTimeB;
    public Outsourcing outsourcing;
    /**
     * Set by syncServerTime when a new login day is counted.
     */
    public boolean dayChanged;
    /** Friend mails received at the last login, shown on the login notice page. */
    public int mailCount;
    /** Set when a friend action found points or mail, so the login notice shows its second page. */
    public boolean noticePending;
    public Vector<FriendLocalData> friendLocalList;
    public ExLong friendSyncTime;

    /**
     * Builds a new company with the starting values: 10 stamina, 2 local coins, 500 money, level
     * 1, three meeting points, an empty game list and a random name. The timers that mean "not
     * running" start at -1: currentTime_, proposalTimer, developTime, projectState and
     * assignStart. rooms is not assigned here, so it must be set before any room method runs.
     */
    public Player() {
        appData = AppData.getInstance();
        dataManager = DataManager.getInstance();
        avatar = new Avatar(false, 102);
        playTimeMs = new SecureLong(0L);
        staminaTimer = new ExLong(0L);
        stamina = new SecureInt(10);
        coins = new SecureInt(2);
        displayedCoins = new SecureInt(coins);
        money = new SecureLong(500L);
        serverTime = new ExLong(0L);
        currentTime_ = new ExLong(-1L);
        sessionTime = new ExLong(0L);
        lastDayStamp = -1L;
        delayEvents = new Vector<>();
        itemCapacity = 10;
        proposalLimit = 9999;
        trophyQueue = new FastVector<>();
        meetingPoints = 3;
        completedSchedules = new FastVector<>();
        miscQueue = new FastVector<>();
        meetingProgress = 0;
        playerLevel = 1;
        levelExp = 0;
        schedules = new ScheduleData[3];
        for (int i = 0; i < schedules.length; i++) {
            schedules[i] = null;
        }
        releasedGames = new FastVector<>();
        menuIndex = 0;
        savedIndex = -1;
        meetingWait = -1;
        selectedGames = new GameRecord[3];
        companyName = createCompanyName();
        prizeQueue = new FastVector<>();
        loginDays = 0;
        fans = new Fan[]{new Fan(0, -1, 0, (byte) 0), new Fan(0, -1, 1, (byte) 0), new Fan(1, -1, 0, (byte) 0),
                new Fan(1, -1, 1, (byte) 0), new Fan(2, -1, 0, (byte) 0), new Fan(2, -1, 1, (byte) 0),
                new Fan(3, -1, 0, (byte) 0), new Fan(3, -1, 1, (byte) 0), new Fan(-1, 0, 0, (byte) 1),
                new Fan(-1, 0, 1, (byte) 1), new Fan(-1, 1, 0, (byte) 1), new Fan(-1, 1, 1, (byte) 1),
                new Fan(-1, 2, 0, (byte) 1), new Fan(-1, 2, 1, (byte) 1), new Fan(-1, 3, 0, (byte) 1),
                new Fan(-1, 3, 1, (byte) 1), new Fan(-1, 4, 0, (byte) 1), new Fan(-1, 4, 1, (byte) 1),
                new Fan(-1, 5, 0, (byte) 1), new Fan(-1, 5, 1, (byte) 1)};
        spareList = new FastVector<>();
        companies = new Vector<>();
        salesEntries = new FastVector<>();
        contents = new FastVector<>();
        projectState = -1;
        assignStart = -1L;
        popupQueue = new FastVector<>();
        releaseEvents = new FastVector<>();
        avatarParts = new int[2][];
        for (int i = 0; i < avatarParts.length; i++) {
            // Each row's length is twice Avatar.origin for that row.
            avatarParts[i] = new int[Avatar.origin[i] * 2];
        }
        for (int i = 0; i < avatarParts.length; i++) {
            for (int part = 0; part < avatarParts[i].length; part++) {
                avatarParts[i][part] = 1;
            }
        }
        int[] dimensions = {5, 2};
        // Array.newInstance with dimensions {5, 2} yields an int[5][2] filled with zeros.
        statCounts = (int[][]) Array.newInstance(int.class, dimensions);
        savedTime = 0L;
        initSlotQueues();
        guideFlags = new int[10];
        proposals = new FastVector<>();
        proposalIndex = -1;
        proposalMode = 1;
        routeSearch = new Astar();
        allStaff = new FastVector<>();
        miscEvents = new Vector<>();
        miscList = new FastVector<>();
        upcomingEvents = new FastVector<>();
        extraList = new FastVector<>();
        coinHistory = new FastVector<>();
        reserveTime = new ExLong();
        proposalTimer = new ExLong(-1L);
        staffCapacity = 100;
        staffs = new Staff[staffCapacity];
        spareLimit = 15;
        boostStock = new ExInt(3);
        stockedProposals = new FastVector<>();
        meetingStateLoaded = false;
        develop = null;
        developTime = new ExLong(-1L);
        lastTickTime = 0L;
        timePaused = false;
        syncState = 0;
        releaseOptionEvents = new ExInt[3];
        for (int i = 0; i < releaseOptionEvents.length; i++) {
            releaseOptionEvents[i] = new ExInt(0);
        }
        loginPoints = new ExInt(1);
        leader = null;
        visitCount = 0;
        supportCount = 0;
        eventFlag = false;
        missionStates = new ExInt[3];
        for (int i = 0; i < missionStates.length; i++) {
            missionStates[i] = new ExInt(0);
        }
        // One revival countdown per possible friend, sized from MyFriend's maxFriends.
        friendMeetingRevivalTimes = new ExLong[MyFriend.getInstance().maxFriends];
        for (int i = 0; i < friendMeetingRevivalTimes.length; i++) {
            friendMeetingRevivalTimes[i] = new ExLong();
        }
        dailyRewardCount = new ExInt();
        friendCursor = 0;
        friendTimeA = new ExLong();
        friendTimeB = new ExLong();
        outsourcing = null;
        dayChanged = false;
        friendLocalList = new Vector<>();
        friendSyncTime = new ExLong();
    }

    /**
     * saveData.ints[19] holds the chosen platform index. A value of -1 (none chosen) falls back to
     * platform 1. The cycle length is that platform's duration in milliseconds.
     */
    public static long getProposalTime() {
        int platformIndex = appData.saveData.ints[19];
        int index = platformIndex == -1 ? 1 : platformIndex;
        return dataManager.platforms[index].getDurationMs();
    }

    /**
     * Seconds left in the current 1800-second window of the game clock, minus one, so the result
     * lies in 0 to 1799. Example: a clock of 3,700,000 ms is 3700 s, and 3700 % 1800 = 100, giving
     * 1800 - 100 - 1 = 1699.
     */
    public static long getRemainingCycleSeconds() {
        return 1800L - appData.player.currentTime_.getLong() / 1000L % 1800L - 1L;
    }

    /**
     * Counts the helpers whose use count is above zero.
     */
    public static int countActiveHelpers() {
        HelperData[] helpers = dataManager.helpers;
        int count = 0;
        for (int i = 0; i < helpers.length; i++) {
            if (helpers[i].getUseCount() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Experience needed to reach level from the one before. It is (level - 2)² times a factor of
     * 7, 15, 20, 30 or 40, plus 50 in the first two bands, and the band is picked mostly by the
     * current playerLevel. Example: at playerLevel 10, level 11 needs 9² × 7 + 50 = 617. At
     * playerLevel 25, level 26 needs 24² × 15 + 50 = 8690.
     */
    private int getRequiredExp(int level) {
        return playerLevel < 20 ? (level - 2) * (level - 2) * 7 + 50
                : playerLevel >= 20 && playerLevel < 40 ? (level - 2) * (level - 2) * 15 + 50
                : level >= 40 && playerLevel < 70 ? (level - 2) * (level - 2) * 20
                : level >= 70 && playerLevel < 90 ? (level - 2) * (level - 2) * 30 : (level - 2) * (level - 2) * 40;
    }

    /**
     * Returns the first platform whose timer is running, or null when none is.
     * getActivePlatformValue and initCompany call straight through the result, so they need a
     * running platform.
     */
    public static PlatformData getActivePlatform() {
        PlatformData platform;
        for (int i = 0; i < dataManager.platforms.length; i++) {
            platform = dataManager.platforms[i];
            if (platform.isTimerRunning()) {
                return platform;
            }
        }
        platform = null;
        return platform;
    }

    public static long getActivePlatformValue() {
        return getActivePlatform().getTotalIncome();
    }

    /**
     * Maps a score to a win chance from 1 to 100 along a line from the entry score (getReward) to
     * the award score (getScore scaled by rewards[1] percent). Example: getScore 1000 and
     * rewards[1] 80 give 800. With an entry score of 300 the range is 500, so a score of 550 gives
     * 250 × 100 / 500 = 50. A range of zero or less is treated as 1 to avoid dividing by zero.
     */
    public static int getAwardChance(AwardData award, int score) {
        int awardScore = award.getScore() * award.rewards[1] / 100;
        int entryScore = award.getReward();
        int range = awardScore - entryScore;
        return AppData.min(AppData.max((score - entryScore) * 100 / (range <= 0 ? 1 : range), 1), 100);
    }

    /**
     * Category -1 sums every parameter; any other category scores that one parameter times four.
     * Example: params {10, 20, 30} score 40 for category 0 and 60 for -1.
     */
    private static int getRecordScore(GameRecord record, int category) {
        int score = 0;
        if (category == -1) {
            for (int i = 0; i < record.params.length; i++) {
                score += record.params[i];
            }
        } else {
            score = record.params[category] * 4;
        }
        return score;
    }

    /**
     * Helpers with flag 1 get stage 1. The rest get a stage drawn by Lib.randomRange(2, 3).
     */
    public static void activateHelper(HelperData helper) {
        if (helper.hasFlag(1)) {
            helper.stage = 1;
        } else {
            helper.stage = (byte) Lib.randomRange(2, 3);
        }
    }

    /**
     * Logs the change at game-clock time with displayedCoins as the 'before' value. Callers
     * therefore refresh displayedCoins before changing coins.
     */
    private void recordCoinChange(CoinHistoryType type) {
        addCoinHistory(currentTime_.getLong(), type, displayedCoins.getValue(), getCoins());
    }

    /**
     * Upper bound that getVisitBonus clamps to; getMaxSupportBonus gives the one getSupportBonus
     * uses.
     */
    public static int getMaxVisitBonus() {
        return 200;
    }

    public static int getMaxSupportBonus() {
        return 100;
    }

    /**
     * Each part goes through Language.translate before they are joined, and the result ends with a
     * backspace character.
     */
    public static String createCompanyName() {
        String[] prefixes = companyNameParts[0];
        String[] suffixes = companyNameParts[1];
        return Language.translate(prefixes[Lib.randomInt(prefixes.length)])
                + Language.translate(suffixes[Lib.randomInt(suffixes.length)]) + "\b";
    }

    /**
     * Counts the awards whose rarity is 0, the value tryEntryGameAwards sets when a game wins rank
     * 0 of awardCategories row 1.
     */
    public static int countWonAwards() {
        int count = 0;
        AwardData[] awards = dataManager.awards;
        for (AwardData award : awards) {
            if (award.rarity == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * False while the timer is -1 or still short of the platform's duration.
     */
    private boolean isProposalReady() {
        return proposalTimer.getLong() >= getProposalTime();
    }

    /**
     * Total development time in milliseconds, from the summed minutes of every content. Example:
     * contents of 30 and 45 minutes give 75 × 60 × 1000 = 4,500,000. An empty list gives 0.
     */
    private long getDevelopDuration() {
        long minutes = 0L;
        for (int i = 0; i < contents.size(); i++) {
            minutes += ((PlatformContentData) contents.get(i)).durationMinutes;
        }
        return 60L * minutes * 1000L;
    }

    private void initSlotQueues() {
        slotQueues = new FastVector[4];
        for (int i = 0; i < slotQueues.length; i++) {
            slotQueues[i] = new FastVector<>();
        }
    }

    public static int getTotalItemCount() {
        ItemData[] items = dataManager.items;
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            total += items[i].getCount();
        }
        return total;
    }

    public static boolean isAlternateStore() {
        return AppData.getStoreType() == 1;
    }

    public static boolean isMeetingActive() {
        return appData.currentProposal != null && appData.currentProposal.isActive();
    }

    public static void resetHelper(HelperData helper) {
        helper.reset();
    }

    public static void prepare() {}

    // Keeps proposals grouped by genre id (descending), higher points first within a genre
    private void insertProposal(Proposal proposal) {
        // Walks the list to find where this genre belongs: before the first lower genre, or inside
        // its own genre before the first entry whose extraValue is not higher. Example: with
        // [genre 5 / 10, genre 5 / 4, genre 3 / 7], a genre 5 proposal with 6 passes index 0 (10
        // is higher) and goes in at index 1.
        int genreId = proposal.getIdea(0).dataId;
        for (int i = 0; i < proposals.size(); i++) {
            Proposal other = (Proposal) proposals.get(i);
            int otherGenreId = other.getIdea(0).dataId;
            if (otherGenreId <= genreId) {
                if (otherGenreId != genreId) {
                    proposals.insert(proposal, i);
                    return;
                }
                if (other.extraValue <= proposal.extraValue) {
                    proposals.insert(proposal, i);
                    return;
                }
                // The current same-genre entry is higher, but the next entry already belongs to
                // another genre. The proposal therefore goes right after it, closing its genre
                // group.
                if (i < proposals.size() - 1 && ((Proposal) proposals.get(i + 1)).getIdea(0).dataId != genreId) {
                    FastVector vector = proposals;
                    i++;
                    vector.insert(proposal, i);
                    return;
                }
            }
        }
        // Reached when no place was found, for example with an empty list or a genre lower than
        // all others. The proposal goes at the end.
        proposals.add(proposal);
    }

    /**
     * saveData.ints[10] counts the download events already shown. Starting there, each event whose
     * size is at most time opens its form and advances the counter.
     */
    public static void checkDownloadEvents(long time) {
        DownloadEventData[] events = dataManager.downloadEvents;
        for (int i = appData.saveData.ints[10]; i < events.length; i++) {
            if (events[i].size <= time) {
                appData.showForm(SubForm.createDownloadEventForm(events[i]));
                appData.saveData.ints[10]++;
            }
        }
    }

    /**
     * Advances every millisecond countdown by elapsed; tick and syncServerTime both call it, hence
     * synchronized. The proposal meeting moves here only while its timer is not full. Once it is
     * full, update drives it frame by frame.
     */
    private synchronized void updateTimers(long elapsed) {
        if (!isProposalReady()) {
            updateProposalMeeting(elapsed);
        }
        for (int i = 0; i < schedules.length; i++) {
            ScheduleData schedule = schedules[i];
            // When consumeTime returns true, the schedule is complete. The inner loop is a linear
            // search, so each schedule dataId enters completedSchedules only once. Only that first
            // time does the schedule get flag 2, a higher play count and, on success, a higher
            // extraCount.
            if (schedule != null && schedule.consumeTime(elapsed)) {
                int index = 0;
                while (true) {
                    boolean found;
                    if (index < completedSchedules.size()) {
                        if (((int[]) completedSchedules.get(index))[0] != schedule.dataId) {
                            index++;
                            continue;
                        }
                        found = true;
                    } else {
                        found = false;
                    }
                    if (!found) {
                        completedSchedules.add(new int[]{schedule.dataId, i});
                        schedule.flags = BitUtil.orBits(schedule.flags, 2);
                        schedule.played++;
                        if (schedule.isSuccess()) {
                            schedule.extraCount++;
                        }
                        String message = "\u8ba1\u5212\u8868\u5b8c\u4e86: " + schedule.title;
                        Log.debug();
                    }
                    break;
                }
            }
        }
        // saveData.longs[4] is a further countdown, held at 0 once it runs out.
        updateReinforces(elapsed);
        appData.saveData.longs[4] -= elapsed;
        if (appData.saveData.longs[4] < 0L) {
            appData.saveData.longs[4] = 0L;
        }
        for (int i = 0; i < friendMeetingRevivalTimes.length; i++) {
            ExLong revivalTime = friendMeetingRevivalTimes[i];
            revivalTime.addLong(-elapsed);
            if (revivalTime.getLong() <= 0L) {
                revivalTime.setLong(0L);
            }
        }
    }

    /**
     * Steps the stamina timer down one whole second at a time, dropping any leftover milliseconds.
     * Each step that lands on a multiple of 420, including 0, adds one stamina. Example: a timer
     * of 845 with 10,500 ms elapsed takes 10 steps down to 835, passing 840 and adding 1.
     */
    private void updateStamina(long elapsed) {
        long seconds = elapsed / 1000L;
        for (int i = 0; i < seconds; i++) {
            staminaTimer.setLong(staminaTimer.getLong() - 1L);
            if (staminaTimer.getLong() % 420L == 0L) {
                addStamina(1);
            }
        }
        // Steps taken after stamina is full can push the timer below zero, so it is reset to 0
        // once the loop ends.
        if (staminaTimer.getLong() < 0L) {
            staminaTimer.setLong(0L);
        }
    }

    /**
     * Runs the proposal cycle only while no meeting is active. Flag 1, set when the last cycle
     * ended with no proposals, turns into flag 2 on the next call. Flag 2 starts a new meeting
     * once the top form's kind is 2. Otherwise the timer runs, and the end of the cycle is handled
     * only while the main game form is on top in mode 2.
     */
    private void updateProposalMeeting(long elapsed) {
        int i = 0;
        if (!isMeetingActive()) {
            if (isFlagSet(1)) {
                clearFlag(1);
                setFlag(2);
            } else if (isFlagSet(2) && FormManager.getInstance().getTopForm().getKind() == 2) {
                clearFlag(2);
                startProposalMeeting();
            } else {
                // The first call after the timer fills clamps it to the duration and sets
                // meetingWait to 0, which starts the wait.
                if (isProposalReady() && meetingWait < 0) {
                    proposalTimer.setLong(getProposalTime());
                    meetingWait = 0;
                    Player.appData.refreshView();
                } else if (isProposalRunning()) {
                    // A boost multiplies elapsed by 200, so one real second counts as 200 seconds
                    // of the cycle.
                    if (isBoosting()) {
                        elapsed *= 200L;
                    }
                    proposalTimer.addLong(elapsed);
                    if (proposalTimer.getLong() > getProposalTime()) {
                        proposalTimer.setLong(getProposalTime());
                    }
                    // Staff in every room receive the same elapsed time, boosted or not.
                    for (int index = 0; index < rooms.size(); index++) {
                        getRoom(index).updateStaff(elapsed);
                    }
                }
                if (FormManager.getInstance().getTopForm() == Player.appData.gameForm
                        && Player.appData.gameForm.getMode() == 2) {
                    // After more than 30 waited frames the cycle ends: the timers go back to -1,
                    // the boost flag is cleared and every room is deactivated.
                    if (meetingWait > 30) {
                        meetingWait = -1;
                        proposalTimer.setLong(-1L);
                        clearFlag(4);
                        for (int index = 0; index < rooms.size(); index++) {
                            getRoom(index).deactivate();
                        }
                        // Drops each proposal that is not stocked (flag 16) and whose subRank
                        // staff no longer exists. i steps back after each removal so the next
                        // entry is not skipped.
                        for (; i < proposals.size(); i++) {
                            Proposal proposal = (Proposal) proposals.get(i);
                            if (!proposal.hasFlag(16) && findStaff(proposal.subRank) == null) {
                                proposals.removeAt(i);
                                i--;
                            }
                        }
                        // With nothing left, flag 1 restarts the cycle over the next calls and
                        // event 212 fires, with any exception from it swallowed. Otherwise form 52
                        // opens.
                        if (proposals.isEmpty()) {
                            Player.appData.currentProposal = null;
                            proposals.clear();
                            setFlag(1);
                            Player.appData.refreshView();
                            try {
                                dataManager.events[212].fireUnchecked();
                            } catch (Exception e) {}
                        } else {
                            AppData.showForm(SubForm.create(52));
                        }
                    } else if (isProposalReady()) {
                        // While the timer stays full, each office frame counts meetingWait up,
                        // refreshing the view on the first frame.
                        if (meetingWait == -1) {
                            Player.appData.refreshView();
                        }
                        meetingWait++;
                    }
                }
            }
        }
    }

    /**
     * Advances development by whole seconds while projectState >= 0. Once developTime reaches the
     * total it is clamped there. The finish waits until the main game form is on top in mode 2:
     * the room is refreshed and resumed, the platform timer stops and the completion form opens.
     * Until then each call only clamps again.
     */
    private void updateDevelop(long elapsed) {
        int i = 0;
        if (isDeveloping()) {
            if (developTime.getLong() >= getDevelopDuration()) {
                developTime.setLong(getDevelopDuration());
                if (FormManager.getInstance().getTopForm() == Player.appData.gameForm
                        && Player.appData.gameForm.getMode() == 2) {
                    projectState = -1;
                    getRoom(Player.appData.saveData.ints[27]).refreshAll();
                    getRoom(Player.appData.saveData.ints[27]).resume();
                    getActivePlatform().stopTimer();
                    developOption = 0;
                    Player.appData.refreshView();
                    AppData.showForm(SubForm.createPlatformCompleteForm(contents));
                }
            } else {
                long seconds = elapsed / 1000L;
                int progress = getDevelopProgress();
                // Each second adds 1000 ms and recomputes the percent. When the percent lands on a
                // new positive multiple of 5, the development room is refreshed and each of its
                // staff calls contributeToPlatform once.
                for (; i < seconds; i++) {
                    developTime.addLong(1000L);
                    progress = getDevelopProgress();
                    if (progress % 5 == 0 && progress > 0 && progress != developPercent) {
                        getRoom(Player.appData.saveData.ints[27]).refreshAll();
                        FastVector staff = getRoom(Player.appData.saveData.ints[27]).getStaffList();
                        for (int s = 0; s < staff.size(); s++)
                            ((Staff) staff.get(s)).contributeToPlatform();
                    }
                    developPercent = progress;
                }
                developPercent = progress;
                // Counts calls made during development, not seconds.
                projectState++;
            }
        }
    }

    /**
     * A finished reinforcement is resolved only while the main game form is on top in mode 2. Its
     * room leaves lock mode, and a success applies upgradeType 1 as one training level or
     * upgradeType 2 as an unlock. The result form then opens and the slot is freed. Unfinished
     * reinforcements add elapsed to their progress.
     */
    private void updateReinforces(long elapsed) {
        for (int i = 0; i < reinforces.length; i++) {
            Reinforce reinforce = reinforces[i];
            if (reinforce != null) {
                if (reinforce.isFinished()) {
                    GameForm gameForm = Player.appData.gameForm;
                    if (FormManager.getInstance().getTopForm() == gameForm && gameForm.getMode() == 2) {
                        getRoom(reinforce.level).exitLockMode();
                        if (reinforce.isSuccess()) {
                            if (reinforce.item.upgradeType == 1) {
                                reinforce.idea.addTrainingLevel(1);
                            } else if (reinforce.item.upgradeType == 2) {
                                reinforce.idea.unlock();
                            }
                        }
                        AppData.showForm(SubForm2.createReinforceForm(reinforce));
                        reinforces[i] = null;
                    }
                } else {
                    reinforce.progress.addLong(elapsed);
                }
            }
        }
    }

    /**
     * Computes level / 30 × 10 + level / 3 + 10 with integer division, kept within 10 to 99.
     * Example: level 1 gives 10, level 30 gives 10 + 10 + 10 = 30, and from level 147 (40 + 49 +
     * 10) the result stays at 99.
     */
    public static int getMaxStamina(int level) {
        int value = level / 30 * 10 + (level / 3 + 10);
        return value <= 99 ? value < 10 ? 10 : value : 99;
    }

    /**
     * Sums the total stat of the room's staff and maps it in linear bands through
     * Graph.interpolate. The bands are 5 to 30 over the first 5000, 30 to 50 over the next 45,000,
     * and 50 to 75 up to 600,000; beyond that the bonus is 75. A missing room gives 0.
     */
    public static int getReinforceBonus(int roomIndex) {
        int bonus = 0;
        Room room = appData.player.getRoom(roomIndex);
        if (room != null) {
            FastVector staffList = room.getStaffList();
            int total = 0;
            for (int i = 0; i < staffList.size(); i++) {
                total += ((Staff) staffList.get(i)).getTotalStat();
            }
            bonus = total < 5000 ? Graph.interpolate(5, 30, 5000, total, 0)
                    : total >= 5000 && total < 50000 ? Graph.interpolate(30, 50, 45000, total - 5000, 0)
                    : total >= 50000 && total < 600000 ? Graph.interpolate(50, 75, 550000, total - 50000, 0) : 75;
        }
        return bonus;
    }

    /**
     * Takes the first line of the get_time.php response as seconds and returns milliseconds. A
     * non-numeric first line makes Long.parseLong throw, which syncServerTime catches.
     */
    public static long fetchServerTime() {
        byte[] response = Lib.downloadResource("get_time.php");
        return Long.parseLong(StringUtil.split(new String(response), "\n", false, false)[0]) * 1000L;
    }

    /**
     * Milliseconds left in the cycle, never negative.
     */
    public final long getProposalRemaining() {
        return AppData.max(getProposalTime() - proposalTimer.getLong(), 0L);
    }

    /**
     * True when rooms is null or every room reports id free. The first room that does not ends the
     * search with false.
     */
    public final boolean allRoomsAvailable(int id) {
        boolean result = false;
        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                if (!getRoom(i).isStaffIdFree(id)) {
                    return result;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Searches room by room and returns the first match. When no room holds the id, it logs and
     * returns null.
     */
    public final Staff findStaff(int uid) {
        Staff staff;
        for (int i = 0; i < rooms.size(); i++) {
            staff = getRoom(i).findStaffById(uid);
            if (staff != null) {
                return staff;
            }
        }
        String message = "\u72ec\u7279ID " + uid + " \u5458\u5de5\u6ca1\u6709\u53d1\u73b0\u3002";
        Log.debug();
        staff = null;
        return staff;
    }

    public final int getDevelopProgress() {
        return Lib.percent(developTime.getLong(), getDevelopDuration());
    }

    public final void setGuideFlag(int index) {
        guideFlags[index] = 1;
    }

    public final long getDevelopRemaining() {
        return getDevelopDuration() - developTime.getLong();
    }

    public final boolean isGuideFlagSet(int index) {
        return guideFlags[index] == 1 || guideFlags[index] == 2;
    }

    /**
     * Gives each content an equal share of the total time and returns the share developTime falls
     * in, clamped to the valid indexes. Example: three contents over 90 minutes make 30-minute
     * shares, so 40 minutes done gives index 1.
     */
    public final int getCurrentContentIndex() {
        int count = contents.size();
        long span = getDevelopDuration() / count;
        return AppData.clamp((int) (developTime.getLong() / span), 0, count - 1);
    }

    /**
     * Index 6 always counts as unlocked; any other index needs a non-zero flag.
     */
    public final boolean isGuideUnlocked(int index) {
        return index == 6 || guideFlags[index] != 0;
    }

    /**
     * Removes only the first proposal with that staff id.
     */
    public final void removeProposalByStaff(int staffId) {
        for (int i = 0; i < proposals.size(); i++) {
            if (((Proposal) proposals.get(i)).subRank == staffId) {
                proposals.removeAt(i);
                break;
            }
        }
    }

    public final boolean isDeveloping() {
        return projectState >= 0;
    }

    public final int countFreeSchedules() {
        int count = 0;
        for (int i = 0; i < schedules.length; i++) {
            if (schedules[i] == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks the staff in rooms first, then the reserve slots.
     */
    public final boolean hasStaffType(int type) {
        boolean result = false;
        for (int i = 0; i < rooms.size(); i++) {
            if (((Room) rooms.get(i)).hasStaffOfType(type)) {
                return true;
            }
        }
        for (int i = 0; i < staffs.length; i++) {
            Staff staff = staffs[i];
            if (staff != null && staff.staffData.dataId == type) {
                return true;
            }
        }
        return result;
    }

    /**
     * Counts the type in every room plus the reserve; countReserveStaffOfType counts the reserve
     * alone.
     */
    public final int countStaffType(int type) {
        int count = 0;
        for (int i = 0; i < rooms.size(); i++) {
            count += ((Room) rooms.get(i)).countStaffOfType(type);
        }
        for (int i = 0; i < staffs.length; i++) {
            Staff staff = staffs[i];
            if (staff != null && staff.staffData.dataId == type) {
                count++;
            }
        }
        return count;
    }

    public final GameRecord getLatestGame() {
        return releasedGames.isEmpty() ? null : (GameRecord) releasedGames.get(0);
    }

    public final boolean isStaminaFull() {
        return stamina.getValue() >= getMaxStamina(playerLevel);
    }

    /**
     * True as soon as any room holds furniture of that type.
     */
    public final boolean isInUse(int id) {
        boolean used = false;
        for (int i = 0; i < rooms.size(); i++) {
            if (((Room) rooms.get(i)).hasFurnitureType(id)) {
                used = true;
                break;
            }
        }
        return used;
    }

    /**
     * Percent of the next level's requirement reached, or 0 when either side is 0. Example: at
     * level 1, level 2 needs 50, so 25 exp gives 50.
     */
    public final int getExpPercent() {
        int required = getRequiredExp(playerLevel + 1);
        int exp = this.levelExp;
        return required > 0 && exp > 0 ? exp * 100 / required : 0;
    }

    public final Staff getReserveStaff(int index) {
        return staffs[index];
    }

    /**
     * Clears the reserve flag 32768 before emptying the slot, as removeReserveStaff does when it
     * matches by reference.
     */
    public final void removeReserveStaffAt(int index) {
        if (staffs[index] != null) {
            staffs[index].clearFlag(32768);
            staffs[index] = null;
        }
    }

    public final boolean canLevelUp() {
        return levelExp >= getRequiredExp(playerLevel + 1);
    }

    public final FastVector<Staff> getReserveStaffOfType(int type) {
        FastVector<Staff> result = new FastVector<>();
        for (int i = 0; i < staffs.length; i++) {
            Staff staff = staffs[i];
            if (staff != null && staff.staffData.dataId == type) {
                result.add(staff);
            }
        }
        return result;
    }

    /**
     * Experience restarts at 0. gainExp never lets levelExp pass the requirement, so nothing
     * beyond it is lost.
     */
    public final void levelUp() {
        playerLevel++;
        if (playerLevel >= 999) {
            playerLevel = 999;
        }
        levelExp = 0;
    }

    public final int countSelectedGames() {
        int count = 0;
        for (int i = 0; i < selectedGames.length; i++) {
            if (selectedGames[i] != null) {
                count++;
            }
        }
        return count;
    }

    public final int countReserveStaffOfType(int type) {
        int count = 0;
        for (int i = 0; i < staffs.length; i++) {
            Staff staff = staffs[i];
            if (staff != null && staff.staffData.dataId == type) {
                count++;
            }
        }
        return count;
    }

    public final void startAssignTimer() {
        assignStart = currentTime_.getLong();
    }

    public final void setFlag(int bit) {
        flagBits = BitUtil.orBits(flagBits, bit);
    }

    public final long getAssignElapsed() {
        return currentTime_.getLong() - assignStart;
    }

    public final void clearFlag(int bit) {
        flagBits = BitUtil.andNotBits(flagBits, bit);
    }

    public final boolean isFlagSet(int bit) {
        return BitUtil.testFlags(flagBits, bit);
    }

    /**
     * Whole 30-minute periods since startAssignTimer, with negative spans counted as 0 and a cap
     * of 144 (72 hours). Example: 95 minutes gives 3.
     */
    public final int getAssignHalfHours() {
        long elapsed = getAssignElapsed();
        int count = (int) ((elapsed >= 0L ? elapsed : 0L) / 1800000L);
        return count > 144 ? 144 : count;
    }

    public final void addBoostStock(int amount) {
        boostStock.addInt(amount);
    }

    /**
     * Takes one from the counter without going below 0. An index outside the array is only logged.
     */
    public final void useReleaseOptionEvent(int index) {
        if (index <= releaseOptionEvents.length - 1 && index >= 0) {
            if (releaseOptionEvents[index].getInt() > 0) {
                releaseOptionEvents[index].addInt(-1);
            }
        } else {
            String message = "Player.execReleaseOptionEvent: OutOfRange index = " + index;
            Log.debug();
        }
    }

    /**
     * Looks at the head of prizeQueue without removing it; awardTrophies removes the head whether
     * or not a form opened. A prize with visible 0 opens nothing and returns false.
     */
    public final boolean showPrize() {
        boolean shown;
        if (Player.appData.player.prizeQueue.isEmpty()) {
            shown = false;
        } else {
            int[] entry = (int[]) Player.appData.player.prizeQueue.get(0);
            PrizeData prize = dataManager.prizes[entry[0]];
            if (prize.visible == 0) {
                shown = false;
            } else {
                dataManager.events[129].fireUnchecked();
                AppData.showForm(SubForm.createPrizeForm(prize, getRoom(0)));
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Divides the summed staff power of all rooms by the total staff count.
     */
    public final int getAverageSkill() {
        int total = 0;
        for (int i = 0; i < rooms.size(); i++) {
            total += ((Room) rooms.get(i)).getTotalStaffPower();
        }
        return total / getTotalStaffCount();
    }

    /**
     * An index outside the array is logged and reads as 0.
     */
    public final int getReleaseOptionEventCount(int index) {
        int count;
        if (index <= releaseOptionEvents.length - 1 && index >= 0) {
            count = releaseOptionEvents[index].getInt();
        } else {
            String message = "Player.getReleaseOptionEventNum: OutOfRange index = " + index;
            Log.debug();
            count = 0;
        }
        return count;
    }

    public final int getTotalStaffCount() {
        int count = 0;
        for (int i = 0; i < rooms.size(); i++) {
            count += ((Room) rooms.get(i)).getStaffCount();
        }
        return count;
    }

    /**
     * The result is kept within 0 to 999.
     */
    public final void addLoginPoints(int amount) {
        loginPoints.addInt(amount);
        if (loginPoints.getInt() < 0) {
            loginPoints.setInt(0);
        } else if (loginPoints.getInt() > 999) {
            loginPoints.setInt(999);
        }
    }

    public final int getMissionState(int index) {
        return missionStates[index].getInt();
    }

    /**
     * Highest secureScore among the released games, or 0 if there are none.
     */
    public final long getBestSales() {
        long best = 0L;
        for (int i = 0; i < releasedGames.size(); i++) {
            GameRecord record = (GameRecord) releasedGames.get(i);
            if (record.secureScore.getValue() > best) {
                best = record.secureScore.getValue();
            }
        }
        return best;
    }

    public final int getTotalCost() {
        int total = 0;
        for (int i = 0; i < rooms.size(); i++) {
            total += ((Room) rooms.get(i)).getTotalRoomValue();
        }
        return total;
    }

    public final boolean anyRoomHasEvent() {
        boolean found = false;
        for (int i = 0; i < rooms.size(); i++) {
            if (((Room) rooms.get(i)).hasUnassignedTable()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final int countFurniture(FurnitureData furniture) {
        int count = 0;
        for (int i = 0; i < rooms.size(); i++) {
            count += ((Room) rooms.get(i)).countFurniture(furniture);
        }
        return count;
    }

    /**
     * Builds a proposal from an earlier record, using its speed, skill and luck fields as idea
     * indexes for slots 0, 1 and 2. The hardware comes from the tier of the platform in
     * saveData.ints[19], which is used directly as an index here. extraValue comes from the
     * genre's calcBonus at level, and the genre's dataId is returned.
     */
    public final int addSequelProposal(GameRecord record, int staffId, int level) {
        Proposal proposal = new Proposal();
        PlatformData platform = dataManager.platforms[appData.saveData.ints[19]];
        proposal.hardware = dataManager.hardwares[platform.tier];
        proposal.record = record;
        IdeaData genre = dataManager.ideas[record.speed];
        proposal.setIdea(0, genre);
        proposal.setIdea(1, dataManager.ideas[record.skill]);
        proposal.setIdea(2, dataManager.ideas[record.luck]);
        proposal.subRank = staffId;
        proposal.ideaIndex = level;
        proposal.extraValue = genre.calcBonus(level);
        insertProposal(proposal);
        return genre.dataId;
    }

    /**
     * Adds up fan counts, each scaled by a rate. With rates given, fans with an area read
     * rates[4][gender] and the others rates[type][gender]; (value + 1) × 25, clamped to 0..100,
     * becomes the percent. So -1 gives 0, 1 gives 50, and 3 or more gives 100; for example, 400
     * fans at value 1 count 200. A null rates counts every fan fully. boosted further scales each
     * count by 100 to 200 percent along the fan level up to 999.
     */
    public final int getFanTotal(int[][] rates, boolean boosted) {
        int total = 0;
        for (int i = 0; i < fans.length; i++) {
            Fan fan = fans[i];
            int rate;
            if (rates == null) {
                rate = 100;
            } else {
                int value;
                if (fan.hasArea()) {
                    value = rates[4][fan.gender];
                } else {
                    value = rates[fan.type][fan.gender];
                }
                value++;
                rate = AppData.min(AppData.max(value * 25, 0), 100);
            }
            int count = rate * fan.getCount() / 100;
            if (boosted) {
                count = count * Graph.interpolate(100, 200, 999, fan.getLevel(), 0) / 100;
            }
            total += count;
        }
        return total;
    }

    /**
     * Slot 0 takes the given genre, and slots 1 and 2 take the first ideas of kind 1 and kind 2 in
     * DataManager order. Hardware and extraValue are derived as in addSequelProposal, and
     * insertProposal places the result.
     */
    public final Proposal addProposal(int ideaIndex, int staffId, int level) {
        int index = 0;
        Proposal proposal = new Proposal();
        PlatformData platform = dataManager.platforms[appData.saveData.ints[19]];
        proposal.hardware = dataManager.hardwares[platform.tier];
        IdeaData genre = dataManager.ideas[ideaIndex];
        proposal.setIdea(0, genre);
        for (int k = 0; k < dataManager.ideas.length; k++) {
            IdeaData idea = dataManager.ideas[k];
            if (idea.kind == 1) {
                proposal.setIdea(1, idea);
                break;
            }
        }
        for (; index < dataManager.ideas.length; index++) {
            IdeaData idea = dataManager.ideas[index];
            if (idea.kind == 2) {
                proposal.setIdea(2, idea);
                break;
            }
        }
        proposal.subRank = staffId;
        proposal.ideaIndex = level;
        proposal.extraValue = genre.calcBonus(level);
        insertProposal(proposal);
        return proposal;
    }

    /**
     * A locked room returns null and nothing changes. Otherwise the outcome is rolled at once from
     * the item's power plus the room's getReinforceBonus, and one item is used up. The
     * reinforcement takes the room's slot, and the room stays locked until updateReinforces
     * resolves it.
     */
    public final Reinforce startReinforce(IdeaData idea, int roomIndex, ItemData item) {
        Room room = getRoom(roomIndex);
        Reinforce reinforce;
        if (room.isLocked()) {
            reinforce = null;
        } else {
            reinforce = new Reinforce(roomIndex, idea, item);
            reinforce.roll(item.getPower() + getReinforceBonus(roomIndex));
            new StringBuilder("\u4e3b\u610f\u5f3a\u5316: ").append(reinforce.isSuccess() ? "\u6210\u529f" : "\u5931\u8d25")
                    .toString();
            Lib.noOp();
            item.removeCount(1);
            reinforces[roomIndex] = reinforce;
            room.enterLockMode();
        }
        return reinforce;
    }

    /**
     * The new room's index is the list size before adding, so room indexes stay equal to list
     * positions.
     */
    public final Room addRoom(RoomData roomData) {
        Room room = new Room(4, 4, rooms.size(), roomData, false);
        rooms.add(room);
        return room;
    }

    /**
     * Fills stamina to the level maximum and cancels the pending notification.
     */
    public final void recoverStamina() {
        addStamina(getMaxStamina(playerLevel) - stamina.getValue());
        Notifier.cancelScheduled();
    }

    /**
     * Reaching the maximum clamps stamina there and zeroes the timer, so no further recovery runs.
     * A negative result is floored at 0.
     */
    public final void addStamina(int amount) {
        stamina = new SecureInt(stamina.getValue() + amount);
        if (stamina.getValue() >= getMaxStamina(playerLevel)) {
            stamina = new SecureInt(getMaxStamina(playerLevel));
            staminaTimer.setLong(0L);
        }
        if (stamina.getValue() < 0) {
            stamina = new SecureInt(0);
        }
        appData.infoForm.resetScroll();
    }

    /**
     * Accepts only a valid schedule index going into a free, valid slot; anything else is ignored.
     * The slot holds the DataManager instance itself, which is settled against the avatar's stats.
     * Its timer then starts, along with a type 3 notification at its remaining time.
     */
    public final void setSchedule(int scheduleIndex, int slot) {
        if (scheduleIndex < DataManager.getInstance().schedules.length && scheduleIndex >= 0 && slot < schedules.length
                && slot >= 0 && schedules[slot] == null) {
            schedules[slot] = DataManager.getInstance().schedules[scheduleIndex];
            schedules[slot].settle(avatar.stats);
            schedules[slot].startTimer();
            Notifier.schedule(3, schedules[slot].getRemainingTime(), "\u8ba1\u5212\u8868\u5b8c\u6210\u4e86", "\u8ba1\u5212\u8868\u5b8c\u6210\u4e86!",
                    "\u793e\u957f\u597d\u50cf\u6709\u8bdd\u8bf4\u3002");
        }
    }

    public final void addSlotEntry(int queue, int[] entry) {
        slotQueues[queue].add(entry);
    }

    /**
     * Adds without a lower bound, so a negative amount can take money below zero. The upper bound
     * is Long.MAX_VALUE / 10.
     */
    public final void addMoney(long amount) {
        money = new SecureLong(money.getValue() + amount);
        if (money.getValue() > 922337203685477580L) {
            money = new SecureLong(922337203685477580L);
        }
        appData.saveData.strings[4] = String.valueOf(money.getValue());
    }

    /**
     * At 50 entries the last, oldest entry is dropped before the new one goes in at index 0.
     */
    public final void addCoinHistory(long time, CoinHistoryType type, int before, int after) {
        if (coinHistory.size() >= 50) {
            coinHistory.removeAt(coinHistory.size() - 1);
        }
        coinHistory.insert(new long[]{time, type.getValue(), before, after}, 0);
    }

    /**
     * Gives the record the next serial in turns (0 for the first game) and puts it at the front.
     * Past 50 games, one is removed from the end, stepping toward the front past selected games up
     * to three times. Example: with 51 games where the last two are selected, indexes 50 and 49
     * are skipped and index 48 is removed.
     */
    public final void addGameRecord(GameRecord record) {
        if (releasedGames.isEmpty()) {
            record.turns = 0;
        } else {
            record.turns = ((GameRecord) releasedGames.get(0)).turns + 1;
        }
        releasedGames.insert(record, 0);
        if (releasedGames.size() > 50) {
            int last = releasedGames.size() - 1;
            int removeIndex = last;
            for (int k = 0; k < 3; k++) {
                removeIndex = isSelected((GameRecord) releasedGames.get(removeIndex)) ? removeIndex - 1 : removeIndex;
            }
            releasedGames.removeAt(removeIndex);
        }
    }

    public final void stockProposal(Proposal proposal) {
        // Does nothing when the stock is at getStockLimit or the proposal already carries flag 16.
        if (stockedProposals.size() < getStockLimit() && !proposal.hasFlag(16)) {
            proposal.setFlag(16);
            stockedProposals.add(proposal);
        }
    }

    // saveData.values[6] holds the save format version
    public final void load(InputStream stream) {
        // Reads the fields in exactly the order save writes them, so a change to one method needs
        // the same change in the other. Sections after the core block are read only when the value
        // in saveData.ints[6] reaches their threshold, so that value must be set for this file
        // before the call.
        playTimeMs = new SecureLong(StreamUtil.readLong(stream));
        staminaTimer = new ExLong(StreamUtil.readLong(stream));
        stamina = new SecureInt(StreamUtil.readInt(stream));
        coins = new SecureInt(StreamUtil.readInt(stream));
        displayedCoins = new SecureInt(coins.getValue());
        money = new SecureLong(StreamUtil.readLong(stream));
        currentTime_ = new ExLong(StreamUtil.readLong(stream));
        sessionTime = new ExLong(StreamUtil.readLong(stream));
        lastDayStamp = StreamUtil.readLong(stream);
        this.consecutiveDays = StreamUtil.readInt(stream);
        int delayCount = StreamUtil.readInt(stream);
        this.delayEvents = new Vector<>();
        for (int k = 0; k < delayCount; k++) {
            DelayEvent event = new DelayEvent();
            event.read(stream);
            this.delayEvents.addElement(event);
        }
        itemCapacity = StreamUtil.readInt(stream);
        meetingPoints = StreamUtil.readInt(stream);
        meetingProgress = StreamUtil.readInt(stream);
        playerLevel = StreamUtil.readInt(stream);
        levelExp = StreamUtil.readInt(stream);
        for (int k = 0; k < schedules.length; k++) {
            int scheduleId = StreamUtil.readInt(stream);
            if (scheduleId != -1) {
                // -1 marks an empty slot; other values index DataManager's schedules.
                schedules[k] = DataManager.getInstance().schedules[scheduleId];
            } else {
                schedules[k] = null;
            }
        }
        int recordCount = StreamUtil.readInt(stream);
        // A new list is made only when releasedGames is null. Otherwise the loaded records are
        // appended to the existing list, which is empty after construction.
        if (releasedGames == null) {
            releasedGames = new FastVector<>(recordCount);
        }
        for (int k = 0; k < recordCount; k++) {
            GameRecord record = new GameRecord();
            record.load(stream);
            releasedGames.add(record);
        }
        savedIndex = StreamUtil.readInt(stream);
        meetingWait = StreamUtil.readInt(stream);
        int selectedCount = StreamUtil.readInt(stream);
        // Selected games are stored as turns serials and matched back to the loaded records. A -1,
        // or a serial with no match, leaves that slot as it was.
        for (int k = 0; k < selectedCount; k++) {
            int serial = StreamUtil.readInt(stream);
            if (serial != -1) {
                for (int m = 0; m < releasedGames.size(); m++) {
                    GameRecord record = (GameRecord) releasedGames.get(m);
                    if (record.turns == serial) {
                        selectedGames[k] = record;
                        break;
                    }
                }
            }
        }
        companyName = StreamUtil.readString(stream);
        // saveData.strings[0] takes the loaded name when it is still empty.
        if (appData.saveData.strings[0].length() == 0) {
            appData.saveData.strings[0] = companyName;
        }
        fans = new Fan[StreamUtil.readInt(stream)];
        for (int k = 0; k < fans.length; k++) {
            fans[k] = new Fan();
            fans[k].read(stream);
        }
        loginDays = StreamUtil.readInt(stream);
        // save always writes 0 here, so arrays found in older files are read and discarded.
        int skippedCount = StreamUtil.readInt(stream);
        for (int k = 0; k < skippedCount; k++) {
            Lib.readIntArray(stream);
        }
        int contentCount = StreamUtil.readInt(stream);
        contents = new FastVector<>();
        for (int k = 0; k < contentCount; k++) {
            int contentId = StreamUtil.readInt(stream);
            contents.add(dataManager.platformContents[contentId]);
        }
        int companyCount = StreamUtil.readInt(stream);
        companies = new Vector<>();
        // Before version 47, companies were stored as bare ids. An id above 1000 becomes type 1
        // and any other id type 0.
        if (appData.saveData.ints[6] < 47) {
            for (int k = 0; k < companyCount; k++) {
                int companyId = StreamUtil.readInt(stream);
                int companyType = companyId > 1000 ? 1 : 0;
                companies.addElement(new Company(companyType, companyId));
            }
        } else {
            for (int k = 0; k < companyCount; k++) {
                Company company = new Company();
                company.load(stream);
                companies.addElement(company);
            }
        }
        int salesCount = StreamUtil.readInt(stream);
        salesEntries = new FastVector<>();
        for (int k = 0; k < salesCount; k++) {
            int[] entry = Lib.readIntArray(stream);
            salesEntries.add(entry);
        }
        platformName = StreamUtil.readString(stream);
        projectState = StreamUtil.readInt(stream);
        developPercent = StreamUtil.readInt(stream);
        assignStart = StreamUtil.readLong(stream);
        int popupCount = StreamUtil.readInt(stream);
        popupQueue = new FastVector<>();
        for (int k = 0; k < popupCount; k++) {
            int[] entry = Lib.readIntArray(stream);
            popupQueue.add(entry);
        }
        int eventCount = StreamUtil.readInt(stream);
        releaseEvents = new FastVector<>();
        for (int k = 0; k < eventCount; k++) {
            int eventId = StreamUtil.readInt(stream);
            // -1 rebuilds a turn separator instead of indexing DataManager.
            if (eventId == -1) {
                ReleaseEventData separator = new ReleaseEventData();
                separator.dataId = -1;
                releaseEvents.add(separator);
            } else {
                releaseEvents.add(dataManager.releaseEvents[eventId]);
            }
        }
        avatar.read(stream);
        avatarParts = new int[StreamUtil.readInt(stream)][];
        for (int k = 0; k < avatarParts.length; k++) {
            avatarParts[k] = Lib.readIntArray(stream);
        }
        statCounts = new int[StreamUtil.readInt(stream)][];
        for (int k = 0; k < statCounts.length; k++) {
            statCounts[k] = Lib.readIntArray(stream);
        }
        tickCount = StreamUtil.readInt(stream);
        savedValues = Lib.readIntArray(stream);
        fadeMode = StreamUtil.readInt(stream);
        fadeLevel = StreamUtil.readInt(stream);
        fadeCounter = StreamUtil.readInt(stream);
        savedTime = StreamUtil.readLong(stream);
        // The stored value is read to keep the stream position, then reset.
        savedTime = 0L;
        // A presence byte of 0 means the structure follows; save writes 1 for null at each level.
        if (StreamUtil.readByte(stream) == 0) {
            awardRecords = new GameRecord[StreamUtil.readInt(stream)][];
            for (int row = 0; row < awardRecords.length; row++) {
                if (StreamUtil.readByte(stream) == 0) {
                    int length = StreamUtil.readInt(stream);
                    awardRecords[row] = new GameRecord[length];
                    for (int col = 0; col < awardRecords[row].length; col++) {
                        if (StreamUtil.readByte(stream) == 0) {
                            awardRecords[row][col] = new GameRecord();
                            awardRecords[row][col].load(stream);
                        }
                    }
                }
            }
        }
        if (StreamUtil.readByte(stream) == 0) {
            int entryCount = StreamUtil.readInt(stream);
            awardEntries = new FastVector<>();
            for (int k = 0; k < entryCount; k++) {
                GameRecord record = new GameRecord();
                record.load(stream);
                awardEntries.add(record);
            }
        }
        guideFlags = Lib.readIntArray(stream);
        // Files older than version 16 lack the last guide flag, so the array grows by one entry
        // set to 0.
        if (appData.saveData.ints[6] < 16) {
            int[] oldFlags = guideFlags.clone();
            guideFlags = new int[guideFlags.length + 1];
            System.arraycopy(oldFlags, 0, guideFlags, 0, oldFlags.length);
            guideFlags[guideFlags.length - 1] = 0;
        }
        int proposalCount = StreamUtil.readInt(stream);
        proposals = new FastVector<>();
        for (int k = 0; k < proposalCount; k++) {
            Proposal proposal = new Proposal();
            proposal.load(stream);
            proposals.add(proposal);
        }
        // Meeting points above 10 move into saveData.ints[32], where addMeetingPoints also keeps
        // them.
        if (meetingPoints > 10) {
            appData.saveData.ints[32] = meetingPoints - 10;
            meetingPoints = 10;
        }
        if (appData.saveData.ints[6] >= 2) {
            int historyCount = StreamUtil.readInt(stream);
            coinHistory = new FastVector<>(historyCount);
            for (int k = 0; k < historyCount; k++) {
                coinHistory.add(Lib.readLongArray(stream));
            }
        }
        if (appData.saveData.ints[6] >= 4) {
            proposalTimer = new ExLong(StreamUtil.readLong(stream));
        }
        if (appData.saveData.ints[6] >= 6) {
            // The stored capacity is read and then replaced by 100. Each loaded staff is added to
            // allStaff and goes back to the reserve slot named by its slotId, with flag 32768 set.
            staffCapacity = StreamUtil.readInt(stream);
            staffCapacity = 100;
            int staffCount = StreamUtil.readInt(stream);
            Staff[] loaded = new Staff[100];
            for (int k = 0; k < staffCount; k++) {
                loaded[k] = Staff.create(-1);
                loaded[k].load(stream);
                appData.player.allStaff.add(loaded[k]);
            }
            staffs = new Staff[100];
            for (int slot = 0; slot < staffs.length; slot++) {
                for (int k = 0; k < staffCount; k++) {
                    if (loaded[k].slotId == slot) {
                        loaded[k].setFlag(32768);
                        staffs[slot] = loaded[k];
                    }
                }
            }
        }
        // The meeting form state is present only when its byte is 0, and meetingStateLoaded
        // records that it was read.
        if (appData.saveData.ints[6] >= 7 && StreamUtil.readByte(stream) == 0) {
            appData.developForm.load(stream);
            meetingStateLoaded = true;
        }
        if (appData.saveData.ints[6] >= 9) {
            flagBits = StreamUtil.readInt(stream);
        }
        if (appData.saveData.ints[6] >= 14) {
            boostStock = new ExInt(StreamUtil.readInt(stream));
        }
        if (appData.saveData.ints[6] >= 15) {
            int stockedCount = StreamUtil.readInt(stream);
            stockedProposals = new FastVector<>();
            for (int k = 0; k < stockedCount; k++) {
                Proposal proposal = new Proposal();
                proposal.load(stream);
                stockedProposals.add(proposal);
            }
        }
        if (appData.saveData.ints[6] >= 19) {
            slotQueues = new FastVector[StreamUtil.readInt(stream)];
            for (int k = 0; k < slotQueues.length; k++) {
                slotQueues[k] = new FastVector<>();
                int entryCount = StreamUtil.readInt(stream);
                for (int m = 0; m < entryCount; m++) {
                    int[] entry = Lib.readIntArray(stream);
                    slotQueues[k].add(entry);
                }
            }
        }
        if (appData.saveData.ints[6] >= 21) {
            developTime = new ExLong(StreamUtil.readLong(stream));
        }
        if (appData.saveData.ints[6] >= 23) {
            developOption = StreamUtil.readInt(stream);
        }
        if (appData.saveData.ints[6] >= 24) {
            loginPoints = new ExInt(StreamUtil.readInt(stream));
        }
        // Reinforcements are read for any version above 1. A 0 byte marks an occupied slot.
        if (appData.saveData.ints[6] > 1) {
            int reinforceCount = StreamUtil.readInt(stream);
            reinforces = new Reinforce[reinforceCount];
            for (int k = 0; k < reinforceCount; k++) {
                if (StreamUtil.readByte(stream) == 0) {
                    Reinforce reinforce = new Reinforce();
                    reinforce.load(stream);
                    reinforces[k] = reinforce;
                }
            }
        }
        if (appData.saveData.ints[6] >= 31) {
            missionStates = new ExInt[StreamUtil.readInt(stream)];
            for (int k = 0; k < missionStates.length; k++) {
                missionStates[k] = new ExInt(StreamUtil.readInt(stream));
            }
        }
        // Versions 33 and 34 wrote a single long here, which is read and dropped. From 35 on, the
        // per-friend countdowns follow.
        if (appData.saveData.ints[6] >= 33 && appData.saveData.ints[6] < 35) {
            StreamUtil.readLong(stream);
        } else if (appData.saveData.ints[6] >= 35) {
            friendMeetingRevivalTimes = new ExLong[StreamUtil.readInt(stream)];
            String lengthLog = "friendMeetingRevivalTimes_.len  " + friendMeetingRevivalTimes.length;
            Log.debug();
            for (int k = 0; k < friendMeetingRevivalTimes.length; k++) {
                friendMeetingRevivalTimes[k] = new ExLong(StreamUtil.readLong(stream));
                String entryLog = "friendMeetingRevivalTimes_ " + k + ": " + friendMeetingRevivalTimes[k].getLong();
                Log.debug();
            }
        }
        if (appData.saveData.ints[6] >= 37) {
            dailyRewardCount = new ExInt(StreamUtil.readInt(stream));
        }
        if (appData.saveData.ints[6] >= 38) {
            releaseOptionEvents = new ExInt[StreamUtil.readInt(stream)];
            for (int k = 0; k < releaseOptionEvents.length; k++) {
                releaseOptionEvents[k] = new ExInt(StreamUtil.readInt(stream));
            }
        }
        if (appData.saveData.ints[6] >= 42) {
            friendTimeA = new ExLong(StreamUtil.readLong(stream));
            friendTimeB = new ExLong(StreamUtil.readLong(stream));
        }
        if (appData.saveData.ints[6] >= 44 && StreamUtil.readByte(stream) == 0) {
            outsourcing = new Outsourcing();
            outsourcing.load(stream);
        }
        if (appData.saveData.ints[6] >= 50) {
            friendLocalList = new Vector<>();
            int friendCount = StreamUtil.readInt(stream);
            for (int k = 0; k < friendCount; k++) {
                FriendLocalData friend = new FriendLocalData();
                friend.load(stream);
                friendLocalList.addElement(friend);
            }
        }
        if (appData.saveData.ints[6] >= 51) {
            friendSyncTime = new ExLong(StreamUtil.readLong(stream));
        }
    }

    /**
     * Writes every field in the order load reads it. saveData.ints[6] is raised along the way so
     * the stored version matches the sections written.
     */
    public final void save(OutputStream stream) throws IOException {
        appData.saveData.longs[8] = playTimeMs.getValue();
        StreamUtil.writeLong(stream, playTimeMs.getValue());
        StreamUtil.writeLong(stream, staminaTimer.getLong());
        StreamUtil.writeInt(stream, stamina.getValue());
        StreamUtil.writeInt(stream, coins.getValue());
        StreamUtil.writeLong(stream, money.getValue());
        StreamUtil.writeLong(stream, currentTime_.getLong());
        StreamUtil.writeLong(stream, sessionTime.getLong());
        StreamUtil.writeLong(stream, lastDayStamp);
        StreamUtil.writeInt(stream, consecutiveDays);
        StreamUtil.writeInt(stream, delayEvents.size());
        for (int k = 0; k < delayEvents.size(); k++) {
            ((DelayEvent) delayEvents.elementAt(k)).write(stream);
        }
        StreamUtil.writeInt(stream, itemCapacity);
        StreamUtil.writeInt(stream, meetingPoints);
        StreamUtil.writeInt(stream, meetingProgress);
        StreamUtil.writeInt(stream, playerLevel);
        StreamUtil.writeInt(stream, levelExp);
        for (int k = 0; k < schedules.length; k++) {
            if (schedules[k] != null) {
                StreamUtil.writeInt(stream, schedules[k].dataId);
            } else {
                StreamUtil.writeInt(stream, -1);
            }
        }
        StreamUtil.writeInt(stream, releasedGames.size());
        for (int k = 0; k < releasedGames.size(); k++) {
            ((GameRecord) releasedGames.get(k)).save(stream);
        }
        StreamUtil.writeInt(stream, savedIndex);
        StreamUtil.writeInt(stream, meetingWait);
        StreamUtil.writeInt(stream, selectedGames.length);
        for (int k = 0; k < selectedGames.length; k++) {
            int serial = -1;
            if (selectedGames[k] != null) {
                serial = selectedGames[k].turns;
            }
            StreamUtil.writeInt(stream, serial);
        }
        StreamUtil.writeString(stream, companyName);
        StreamUtil.writeInt(stream, fans.length);
        for (int k = 0; k < fans.length; k++) {
            fans[k].write(stream);
        }
        StreamUtil.writeInt(stream, loginDays);
        // Placeholder count for the block that load skips.
        StreamUtil.writeInt(stream, 0);
        StreamUtil.writeInt(stream, contents.size());
        for (int k = 0; k < contents.size(); k++) {
            StreamUtil.writeInt(stream, ((PlatformContentData) contents.get(k)).dataId);
        }
        // From here on saveData.ints[6] is at least 47. Companies are written in their full form,
        // and every later test against version 47 or below passes, so those sections are written.
        if (appData.saveData.ints[6] < 47) {
            appData.saveData.ints[6] = 47;
        }
        StreamUtil.writeInt(stream, companies.size());
        for (int k = 0; k < companies.size(); k++) {
            companies.elementAt(k).save(stream);
        }
        StreamUtil.writeInt(stream, salesEntries.size());
        for (int k = 0; k < salesEntries.size(); k++) {
            Lib.writeIntArray(stream, (int[]) salesEntries.get(k));
        }
        StreamUtil.writeString(stream, platformName);
        StreamUtil.writeInt(stream, projectState);
        StreamUtil.writeInt(stream, developPercent);
        StreamUtil.writeLong(stream, assignStart);
        StreamUtil.writeInt(stream, popupQueue.size());
        for (int k = 0; k < popupQueue.size(); k++) {
            Lib.writeIntArray(stream, (int[]) popupQueue.get(k));
        }
        StreamUtil.writeInt(stream, releaseEvents.size());
        for (int k = 0; k < releaseEvents.size(); k++) {
            StreamUtil.writeInt(stream, ((ReleaseEventData) releaseEvents.get(k)).dataId);
        }
        avatar.write(stream);
        StreamUtil.writeInt(stream, avatarParts.length);
        for (int k = 0; k < avatarParts.length; k++) {
            Lib.writeIntArray(stream, avatarParts[k]);
        }
        StreamUtil.writeInt(stream, statCounts.length);
        for (int k = 0; k < statCounts.length; k++) {
            Lib.writeIntArray(stream, statCounts[k]);
        }
        StreamUtil.writeInt(stream, tickCount);
        Lib.writeIntArray(stream, savedValues);
        StreamUtil.writeInt(stream, fadeMode);
        StreamUtil.writeInt(stream, fadeLevel);
        StreamUtil.writeInt(stream, fadeCounter);
        StreamUtil.writeLong(stream, savedTime);
        // Each level of the award arrays gets a presence byte, 1 for null and 0 before the data,
        // matching load.
        if (awardRecords == null) {
            StreamUtil.writeByte(stream, (byte) 1);
        } else {
            StreamUtil.writeByte(stream, (byte) 0);
            StreamUtil.writeInt(stream, awardRecords.length);
            for (int row = 0; row < awardRecords.length; row++) {
                if (awardRecords[row] == null) {
                    StreamUtil.writeByte(stream, (byte) 1);
                } else {
                    StreamUtil.writeByte(stream, (byte) 0);
                    StreamUtil.writeInt(stream, awardRecords[row].length);
                    for (int col = 0; col < awardRecords[row].length; col++) {
                        if (awardRecords[row][col] == null) {
                            StreamUtil.writeByte(stream, (byte) 1);
                        } else {
                            StreamUtil.writeByte(stream, (byte) 0);
                            awardRecords[row][col].save(stream);
                        }
                    }
                }
            }
        }
        if (awardEntries == null) {
            StreamUtil.writeByte(stream, (byte) 1);
        } else {
            StreamUtil.writeByte(stream, (byte) 0);
            StreamUtil.writeInt(stream, awardEntries.size());
            for (int k = 0; k < awardEntries.size(); k++) {
                ((GameRecord) awardEntries.get(k)).save(stream);
            }
        }
        if (appData.saveData.ints[6] < 16) {
            appData.saveData.ints[6] = 16;
            int[] oldFlags = guideFlags.clone();
            guideFlags = new int[guideFlags.length + 1];
            System.arraycopy(oldFlags, 0, guideFlags, 0, oldFlags.length);
            guideFlags[guideFlags.length - 1] = 0;
        }
        Lib.writeIntArray(stream, guideFlags);
        StreamUtil.writeInt(stream, proposals.size());
        for (int k = 0; k < proposals.size(); k++) {
            ((Proposal) proposals.get(k)).save(stream);
        }
        StreamUtil.writeInt(stream, coinHistory.size());
        for (int k = 0; k < coinHistory.size(); k++) {
            Lib.writeLongArray(stream, coinHistory.get(k));
        }
        // Each test sees the value the previous one left, so a version from 1 to 8 climbs step by
        // step to 9 in one pass.
        if (appData.saveData.ints[6] == 1) {
            appData.saveData.ints[6] = 2;
        }
        if (appData.saveData.ints[6] == 2) {
            appData.saveData.ints[6] = 3;
        }
        if (appData.saveData.ints[6] == 3) {
            appData.saveData.ints[6] = 4;
        }
        if (appData.saveData.ints[6] == 4) {
            appData.saveData.ints[6] = 5;
        }
        if (appData.saveData.ints[6] == 5) {
            appData.saveData.ints[6] = 6;
        }
        if (appData.saveData.ints[6] == 6) {
            appData.saveData.ints[6] = 7;
        }
        if (appData.saveData.ints[6] == 7) {
            appData.saveData.ints[6] = 8;
        }
        if (appData.saveData.ints[6] == 8) {
            appData.saveData.ints[6] = 9;
        }
        StreamUtil.writeLong(stream, proposalTimer.getLong());
        if (appData.saveData.ints[6] >= 6) {
            StreamUtil.writeInt(stream, staffCapacity);
            // Writes the count of occupied slots and then only those staff. Each staff carries its
            // slotId, which load uses to place it back.
            StreamUtil.writeInt(stream, countReserveStaff());
            for (int k = 0; k < staffs.length; k++) {
                if (staffs[k] != null) {
                    staffs[k].save(stream);
                }
            }
        }
        if (appData.saveData.ints[6] >= 7) {
            // The development form's state is saved only when form 0 has kind 11; otherwise byte 1
            // tells load to skip it.
            FormBase base = FormManager.getInstance().formAt(0);
            if (base != null && base.getKind() == 11) {
                StreamUtil.writeByte(stream, (byte) 0);
                appData.developForm.save(stream);
                Log.debug();
            } else {
                StreamUtil.writeByte(stream, (byte) 1);
            }
        }
        if (appData.saveData.ints[6] >= 9) {
            StreamUtil.writeInt(stream, flagBits);
        }
        if (appData.saveData.ints[6] < 14) {
            appData.saveData.ints[6] = 14;
        }
        StreamUtil.writeInt(stream, boostStock.getInt());
        if (appData.saveData.ints[6] < 15) {
            appData.saveData.ints[6] = 15;
        }
        StreamUtil.writeInt(stream, stockedProposals.size());
        for (int k = 0; k < stockedProposals.size(); k++) {
            stockedProposals.get(k).save(stream);
        }
        StreamUtil.writeInt(stream, slotQueues.length);
        for (int k = 0; k < slotQueues.length; k++) {
            FastVector queue = slotQueues[k];
            StreamUtil.writeInt(stream, queue.size());
            for (int m = 0; m < queue.size(); m++) {
                Lib.writeIntArray(stream, (int[]) queue.get(m));
            }
        }
        if (appData.saveData.ints[6] < 21) {
            appData.saveData.ints[6] = 21;
        }
        StreamUtil.writeLong(stream, developTime.getLong());
        if (appData.saveData.ints[6] < 23) {
            appData.saveData.ints[6] = 23;
        }
        StreamUtil.writeInt(stream, developOption);
        if (appData.saveData.ints[6] < 24) {
            appData.saveData.ints[6] = 24;
        }
        StreamUtil.writeInt(stream, loginPoints.getInt());
        StreamUtil.writeInt(stream, reinforces.length);
        for (int k = 0; k < reinforces.length; k++) {
            Reinforce reinforce = reinforces[k];
            if (reinforce == null) {
                StreamUtil.writeByte(stream, (byte) 1);
            } else {
                StreamUtil.writeByte(stream, (byte) 0);
                reinforce.save(stream);
            }
        }
        if (appData.saveData.ints[6] < 31) {
            appData.saveData.ints[6] = 31;
        }
        StreamUtil.writeInt(stream, missionStates.length);
        for (int k = 0; k < missionStates.length; k++) {
            StreamUtil.writeInt(stream, missionStates[k].getInt());
        }
        if (appData.saveData.ints[6] < 33) {
            appData.saveData.ints[6] = 33;
        }
        StreamUtil.writeInt(stream, friendMeetingRevivalTimes.length);
        for (int k = 0; k < friendMeetingRevivalTimes.length; k++) {
            StreamUtil.writeLong(stream, friendMeetingRevivalTimes[k].getLong());
        }
        if (appData.saveData.ints[6] < 35) {
            appData.saveData.ints[6] = 35;
        }
        if (appData.saveData.ints[6] < 37) {
            appData.saveData.ints[6] = 37;
        }
        StreamUtil.writeInt(stream, dailyRewardCount.getInt());
        if (appData.saveData.ints[6] < 38) {
            appData.saveData.ints[6] = 38;
        }
        StreamUtil.writeInt(stream, releaseOptionEvents.length);
        for (int k = 0; k < releaseOptionEvents.length; k++) {
            StreamUtil.writeInt(stream, releaseOptionEvents[k].getInt());
        }
        if (appData.saveData.ints[6] < 42) {
            appData.saveData.ints[6] = 42;
        }
        StreamUtil.writeLong(stream, friendTimeA.getLong());
        StreamUtil.writeLong(stream, friendTimeB.getLong());
        if (appData.saveData.ints[6] < 44) {
            appData.saveData.ints[6] = 44;
        }
        if (outsourcing == null) {
            StreamUtil.writeByte(stream, (byte) 1);
        } else {
            StreamUtil.writeByte(stream, (byte) 0);
            outsourcing.save(stream);
        }
        if (appData.saveData.ints[6] < 50) {
            appData.saveData.ints[6] = 50;
        }
        int friendCount = friendLocalList.size();
        StreamUtil.writeInt(stream, friendCount);
        for (int k = 0; k < friendCount; k++) {
            friendLocalList.elementAt(k).save(stream);
        }
        if (appData.saveData.ints[6] < 51) {
            appData.saveData.ints[6] = 51;
        }
        StreamUtil.writeLong(stream, friendSyncTime.getLong());
    }

    /**
     * Names the company and copies the name to saveData.strings[0]. platformName comes from the
     * running platform, and every guide flag is cleared.
     */
    public final void initCompany(String name) {
        platformName = getActivePlatform().getName();
        this.companyName = name;
        appData.saveData.strings[0] = name;
        for (int i = 0; i < guideFlags.length; i++) {
            guideFlags[i] = 0;
        }
    }

    /**
     * Draws a full-screen box at alpha fadeLevel when weather is enabled, white in modes 0 and 2
     * and black in modes 1 and 3.
     */
    public final void drawOverlay(Graphics graphics) {
        if (AppData.isWeatherEnabled() && fadeLevel > 0) {
            int color = fadeMode == 0 ? Graphics.toOpaqueColor(255, 255, 255)
                    : fadeMode == 1 ? Graphics.toOpaqueColor(0, 0, 0)
                    : fadeMode == 3 ? Graphics.toOpaqueColor(0, 0, 0) : fadeMode == 2 ? Graphics.toOpaqueColor(255, 255, 255) : 0;
            Lib.drawAlphaBox(graphics, 0, 0, GameForm.screenWidth, GameForm.screenHeight,
                    color, fadeLevel);
        }
    }

    /**
     * Resets facing and layer to 0 before drawing.
     */
    public final void drawAvatar(Graphics graphics, int x, int y) {
        avatar.facing = 0;
        avatar.layer = 0;
        avatar.draw(graphics, x, y);
    }

    /**
     * Draws the leader's sprite in the given direction, with frame wrapped by that direction's
     * frame count. Nothing is drawn when there is no leader.
     */
    public final void drawLeader(Graphics graphics, int x, int y, int direction, int frame) {
        Staff staff = getLeader();
        if (staff != null) {
            Seb seb = appData.hudImages.sebs[direction];
            Staff.drawStaffAt(graphics, x, y, direction, staff.staffData.dataId, frame % seb.getFrameCount());
        }
    }

    /**
     * Ignored if the room is already developing. Otherwise the timer and every chosen content's
     * progress restart from 0.
     * The room is the one updateDevelop resumes (saveData.ints[27]); each content takes its time
     * (timeLimit, in minutes).
     */
    public final void startDevelop(FastVector contents, int roomIndex, int option) {
        Room room = getRoom(roomIndex);
        // A paused room means a development is already running there. room.pause marks it so,
        // until updateDevelop resumes it.
        if (!room.isPaused()) {
            developTime.setLong(0L);
            Player.appData.saveData.ints[27] = roomIndex;
            room.pause();
            this.contents = contents;
            for (int k = 0; k < this.contents.size(); k++) {
                PlatformContentData content = (PlatformContentData) this.contents.get(k);
                content.points = 0;
                content.reset();
                content.durationMinutes = (int) content.timeLimit;
            }
            projectState = 0;
            avatar.setStyle(option);
            developOption = option;
            // Schedules a type 2 notification at the full development time.
            Notifier.schedule(2, getDevelopDuration(), "\u5e73\u53f0\u5f00\u53d1\u5b8c\u6210\u4e86", "\u5e73\u53f0\u5b8c\u6210\u4e86",
                    "\u7ec8\u4e8e\u5b8c\u6210\u4e86!");
        }
    }

    /**
     * Returns false for a slot out of range or a record already in another slot. Clearing a slot
     * with null always succeeds. A new record gets its default target when targetOverride is -1
     * and its savedTime set to the game clock, and the assignment timer starts if it has not yet.
     */
    public final boolean setSelectedGame(int slot, GameRecord record) {
        boolean result = false;
        if (slot >= 0 && slot < selectedGames.length) {
            if (record != null) {
                for (int k = 0; k < selectedGames.length; k++) {
                    if (selectedGames[k] == record) {
                        return result;
                    }
                }
            }
            selectedGames[slot] = record;
            if (record == null) {
                result = true;
            } else {
                String message = "\u8010\u4e45\u529b = " + record.getComputedStat(2);
                Log.debug();
                if (record.targetOverride == -1) {
                    record.setTarget(record.getBaseTarget());
                }
                record.savedTime = currentTime_.getLong();
                if (assignStart == -1L) {
                    startAssignTimer();
                }
                result = true;
            }
        } else {
            Log.debug();
        }
        return result;
    }

    /**
     * Rejected without change when the balance would pass 9999. displayedCoins is captured before
     * the change for the history. A negative amount can lower only the local part, which is
     * floored at 0. Example: with 5 local and 3 billing coins, adding -10 leaves 0 local.
     */
    public final boolean addCoins(int amount, CoinHistoryType type) {
        boolean added = false;
        if (getCoins() + amount <= 9999) {
            displayedCoins = new SecureInt(getCoins());
            coins = new SecureInt(coins.getValue() + amount);
            if (coins.getValue() < 0) {
                coins = new SecureInt(0);
            }
            recordCoinChange(type);
            added = true;
        }
        return added;
    }

    /**
     * Returns true when progress reached the maximum and gave one point. When capped and at 10
     * points, progress stays full; otherwise the maximum is subtracted and saveData.ints[9] is set
     * to 1. Example: at level 2 the maximum is 20, so 18 + 5 gives a point and leaves 3.
     */
    public final boolean addMeetingProgress(int amount, boolean capped) {
        boolean gained = true;
        meetingProgress += amount;
        if (meetingProgress >= getMeetingProgressMax()) {
            addMeetingPoints(1, capped);
            if (capped && meetingPoints >= 10) {
                meetingProgress = getMeetingProgressMax();
            } else {
                meetingProgress -= getMeetingProgressMax();
            }
            appData.saveData.ints[9] = 1;
        } else {
            gained = false;
        }
        return gained;
    }

    /**
     * A zero amount always succeeds. With checkBalance false, the amount is taken even when it
     * exceeds the balance.
     */
    public final boolean spendMoney(long amount, boolean checkBalance) {
        boolean spent = true;
        if (amount != 0L) {
            if (checkBalance && amount > money.getValue()) {
                Log.debug();
                spent = false;
            } else {
                money = new SecureLong(money.getValue() - amount);
                appData.saveData.strings[4] = String.valueOf(money.getValue());
            }
        }
        return spent;
    }

    public final boolean isReinforcing(IdeaData idea) {
        boolean found = false;
        for (int i = 0; i < reinforces.length; i++) {
            Reinforce reinforce = reinforces[i];
            if (reinforce != null && reinforce.idea == idea) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Puts the staff in the first empty slot below staffCapacity, detaching it from its room and
     * hiding it. Returns false when every slot is taken.
     */
    public final boolean addReserveStaff(Staff staff) {
        boolean added = false;
        int i = 0;
        while (i < staffCapacity) {
            if (staffs[i] != null) {
                i++;
                continue;
            }
            staff.slotId = i;
            staff.setFlag(32768);
            if (staff.room != null) {
                staff.room = null;
            }
            staff.hide();
            staffs[i] = staff;
            added = true;
            break;
        }
        return added;
    }

    public final long getTotalFans() {
        long total = 0L;
        for (int i = 0; i < fans.length; i++) {
            total += (long) fans[i].getCount();
        }
        return total;
    }

    /**
     * 20 per visit, capped at 200, which is reached at 10 visits.
     */
    public final int getVisitBonus() {
        return AppData.clamp(visitCount * 20, 0, 200);
    }

    /**
     * 10 per support, capped at 100.
     */
    public final int getSupportBonus() {
        return AppData.clamp(supportCount * 10, 0, 100);
    }

    public final int countCompletedMissions() {
        int count = 0;
        for (int i = 0; i < missionStates.length; i++) {
            if (getMissionState(i) == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Claims only the first completed mission.
     */
    public final void claimMission() {
        for (int i = 0; i < missionStates.length; i++) {
            if (getMissionState(i) == 2) {
                setMissionState(i, 3);
                break;
            }
        }
    }

    public final int getDailyRewardCount() {
        return dailyRewardCount.getInt();
    }

    public final void addDailyReward() {
        if (dailyRewardCount.getInt() < 3) {
            dailyRewardCount.addInt(1);
        }
    }

    /**
     * Index of the first room holding more staff than tables, or -1 if there is none.
     */
    public final int findOvercrowdedRoom() {
        int i;
        for (i = 0; i < rooms.size(); i++) {
            Room room = getRoom(i);
            if (room.getStaffCount() > room.countTables()) {
                return i;
            }
        }
        i = -1;
        return i;
    }

    public final int getLevelBonus() {
        return playerLevel * 1000;
    }

    /**
     * Has each reserve staff clamp its energy.
     */
    public final void refreshReserveStaff() {
        for (int i = 0; i < staffs.length; i++) {
            if (staffs[i] != null) {
                staffs[i].clampEnergy();
            }
        }
    }

    public final boolean isItemOverflow() {
        return getTotalItemCount() > itemCapacity;
    }

    /**
     * Per-frame work, in this order: the three staff events, the meeting step once the timer is
     * full, item timers, the money record, idle counting, meeting-point conversion and one
     * level-up. After that come the queued popup, sales, trophies, delayed events and the gift
     * notice.
     */
    public final void update() {
        // Events 156, 157 and 158 fire for the first three staff of room 0 whenever they are not
        // pending, so room 0 needs staff in those seats.
        EventData firstEvent = dataManager.events[156];
        if (!firstEvent.isPending()) {
            firstEvent.fireEvent(17, getRoom(0).getStaffAt(0).uniqueId, "");
        }
        EventData secondEvent = dataManager.events[157];
        if (!secondEvent.isPending()) {
            Staff staff = getRoom(0).getStaffAt(1);
            secondEvent.fireEvent(17, staff.uniqueId, staff.getFullName());
        }
        EventData thirdEvent = dataManager.events[158];
        if (!thirdEvent.isPending()) {
            thirdEvent.fireEvent(17, getRoom(0).getStaffAt(2).uniqueId, "");
        }
        // Once the proposal timer is full, updateTimers stops calling the meeting step, so this
        // call is what keeps meetingWait counting.
        if (isProposalReady()) {
            updateProposalMeeting(0L);
        }
        ItemData[] items = dataManager.items;
        for (int i = 0; i < items.length; i++) {
            ItemData item = items[i];
            // Each item with a positive extra value acts every extra frames; tickCount 0 is
            // skipped.
            if (tickCount > 0 && item.extra > 0 && tickCount % item.extra == 0) {
                item.tryUse();
            }
        }
        // saveData.longs[2] keeps the highest money seen.
        if (money.getValue() > Player.appData.saveData.longs[2]) {
            Player.appData.saveData.longs[2] = money.getValue();
        }
        // Idle frames grow only with no proposal cycle and no meeting. Past 300 the count stays at
        // 300 and the notice is shown every frame. Any activity resets the count to 0 and hides
        // the notice.
        if (!isProposalRunning() && !isMeetingActive()) {
            idleTicks++;
            if (idleTicks > 300) {
                idleTicks = 300;
                Player.appData.showIdleNotice();
            }
        } else {
            idleTicks = 0;
            Player.appData.hideIdleNotice();
        }
        // Progress that built up past the maximum turns into capped points, one per full maximum,
        // so points beyond 10 are lost here.
        int progressMax = getMeetingProgressMax();
        if (meetingProgress >= progressMax) {
            while (meetingProgress >= progressMax) {
                addMeetingPoints(1, true);
                meetingProgress -= progressMax;
            }
        }
        // At most one level per frame. gainExp clamps exp at the requirement, so further levels
        // wait for more exp.
        if (canLevelUp()) {
            levelUp();
            // the company's page (menu slot 2) badges the furniture the new level makes usable
            FurnitureData[] furnitures = dataManager.furnitures;
            for (int i = 0; i < furnitures.length; i++) {
                if (furnitures[i].requirement[0] == playerLevel && furnitures[i].canUse()) {
                    appData.record.newItems[SubForm.NEW_FURNITURE] = true;
                }
            }
            AppData.showForm(SubForm.create(77));
        }
        // a queued release result opens before the sales' next step and the prizes of the frame
        openQueuedPopup();
        updateSales();
        awardTrophies();
        runDelayEvents();
        // a gift that came with the friends' side (SubForm2 146, flag 4) is announced in the office
        if (eventFlag && FormManager.getInstance().getTopForm() == appData.gameForm && appData.gameForm.getMode() == 2) {
            eventFlag = false;
            AppData.showForm(SubForm.create(160));
        }
        incrementTick();
    }

    /**
     * The released game sells while it is the current proposal (isMeetingActive holds the
     * proposal cycle meanwhile): each frame of the office is a step of its run, Proposal.update
     * (downloads, the profit paid through addMoney, the milestones, the release event turns) and
     * tickTimer (its ten weeks). Once the run is over (isIdle) its game keeps the downloads, enters
     * the sales (addSalesEntry) and the goals it cleared, the sales report opens, and the awards
     * take their entries.
     */
    private void updateSales() {
        Proposal proposal = appData.currentProposal;
        if (proposal == null) {
            return;
        }
        // While the run is still going, each frame advances it and returns.
        if (!proposal.isIdle()) {
            proposal.update();
            proposal.tickTimer();
            return;
        }
        GameRecord game = getLatestGame();
        if (game != null) {
            game.secureScore = new SecureLong(proposal.totalScore());
        }
        // The score is clamped to the int range for the sales list and the report.
        addSalesEntry((int) AppData.min(proposal.totalScore(), Integer.MAX_VALUE));
        // saveData.ints[46 + type] is each sale-task type's level. Every finished run can raise
        // each type by at most one.
        for (int type = 1; type < SaleTaskData.typeNames.length; type++) {
            if (SaleTaskData.isLevelCleared(type, appData.saveData.ints[46 + type])) {
                appData.saveData.ints[46 + type]++;
            }
        }
        AppData.showForm(SubForm.salesReport(0, proposal.totalProfit, proposal.hasFlag(4), (int) AppData.min(proposal.totalScore(), Integer.MAX_VALUE)));
        // Clearing the current proposal ends isMeetingActive, which lets the proposal cycle run
        // again.
        appData.currentProposal = null;
        // Event 15 gets the entry count when any released game entered the award; otherwise event
        // 16 fires.
        if (tryEntryGameAwards()) {
            dataManager.events[15].fireEventEx(-99, -99, "" + awardEntries.size(), 0, false);
        } else {
            dataManager.events[16].fireEventEx(-99, -99, "", 0, false);
        }
    }

    /**
     * The trophies met (checkTrophies) are won one a frame while the office is in play: the trophy
     * is locked (won: isLocked, as the events' condition 7 reads it), the prizes given for it
     * become due (checkPrizes) and showPrize opens them one by one.
     */
    private void awardTrophies() {
        // The trophy check runs every frame, but it adds trophies only when the queue is empty.
        // Winning them waits for the office.
        checkTrophies();
        if (FormManager.getInstance().getTopForm() != appData.gameForm || appData.gameForm.getMode() != 2) {
            return;
        }
        // Due prizes open before the next trophy is won, so all of one trophy's prizes show before
        // the next trophy.
        if (!prizeQueue.isEmpty()) {
            showPrize();
            prizeQueue.removeAt(0);
        } else if (!trophyQueue.isEmpty()) {
            dataManager.trophies[((int[]) trophyQueue.get(0))[0]].lock();
            trophyQueue.removeAt(0);
            checkPrizes();
        }
    }

    /**
     * The queued events run while the office is in play, oldest first, as fireEventEx runs an
     * immediate one: each frame counts the oldest one's wait down and runs its script up to the
     * next form, which opens; a finished event leaves the queue. The avatar's events whose
     * conditions hold (AvatarEventData.tryTrigger) queue in miscList and run the same way after
     * them, their forms opening in order.
     */
    private void runDelayEvents() {
        // Avatar events are checked every frame, even outside the office.
        for (int i = 0; i < dataManager.avatarEvents.length; i++) {
            dataManager.avatarEvents[i].tryTrigger(true);
        }
        if (FormManager.getInstance().getTopForm() != appData.gameForm || appData.gameForm.getMode() != 2) {
            return;
        }
        // The event handled is the last element of delayEvents. It stays queued while runEvent
        // returns a form or its flag is 0, so it runs again next frame.
        if (!delayEvents.isEmpty()) {
            DelayEvent event = (DelayEvent) delayEvents.lastElement();
            SubForm form = EventData.runEvent(event, true);
            if (form != null) {
                AppData.showForm(form);
            } else if (event.flag != 0) {
                delayEvents.removeElement(event);
            }
        } else if (!miscList.isEmpty()) {
            // Runs the last miscList entry, opening its forms from the last index down to the
            // first. The entry is removed only when no forms came back and its flag is non-zero.
            DelayEvent event = (DelayEvent) miscList.get(miscList.size() - 1);
            FormBase[] forms = AvatarEventData.execute(event, true);
            for (int i = forms == null ? -1 : forms.length - 1; i >= 0; i--) {
                AppData.showForm((SubForm) forms[i]);
            }
            if (forms == null && event.flag != 0) {
                miscList.removeAt(miscList.size() - 1);
            }
        }
    }

    /**
     * The popups queued by startRelease open one a frame while the office is in play (main form
     * on top in mode 2), as the finished reinforcements do. Entry[5] is the sub-type: 22 is the
     * release result of the game on the first floor.
     */
    private void openQueuedPopup() {
        if (!popupQueue.isEmpty() && FormManager.getInstance().getTopForm() == appData.gameForm
                && appData.gameForm.getMode() == 2) {
            // The head entry is removed before its form opens, so each popup opens once.
            int subType = ((int[]) popupQueue.get(0))[5];
            popupQueue.removeAt(0);
            AppData.showForm(subType == 22 ? SubForm.releaseResult(getRoom(0)) : SubForm.create(subType));
        }
    }

    public final void incrementTick() {
        // Wraps to 0 before reaching Integer.MAX_VALUE, so the count never goes negative.
        tickCount = (tickCount + 1) % Integer.MAX_VALUE;
    }

    /**
     * This is lower than the 300 cap in update, so isIdle turns true 100 frames before the notice
     * appears.
     */
    public final boolean isIdle() {
        return idleTicks >= 200;
    }

    /**
     * Mode 1 always moves to 3. Any other mode starts mode 1 when Lib.randomInt(101) is at most
     * 5.
     */
    public final void changeWeather() {
        if (fadeMode == 1) {
            fadeMode = 3;
        } else if (Lib.randomInt(101) <= 5) {
            fadeMode = 1;
        }
    }

    public final void updateWeather() {
        // Four-phase cycle. Mode 1 darkens up to 64 and then adds one effect per frame. Mode 3
        // fades back to 0 and turns into mode 2. Mode 2 brightens to 64 and turns into mode 0,
        // which fades to 0 and stays there.
        if (fadeMode == 0) {
            fadeLevel--;
            if (fadeLevel < 0) {
                fadeLevel = 0;
            }
            fadeCounter--;
            if (fadeCounter < 0) {
                fadeCounter = 0;
            }
        } else if (fadeMode == 1) {
            fadeLevel++;
            if (fadeLevel > 64) {
                fadeLevel = 64;
                // Runs once per frame while the level is full.
                for (int i = 0; i <= 0; i++) {
                    int x = Lib.randomInt(GameView.getInstance().getScaledWidth() * 100 / 60
                            + (GameView.getInstance().getScaledWidth() - 240) / 2);
                    int y = Lib.randomInt(100) - 1000;
                    int size = Lib.randomRange(1, 3);
                    // Each effect's alpha is 255 / (4 - size): 85 for size 1, 127 for size 2 and
                    // 255 for size 3.
                    appData.addEffect(new int[]{24, x, y, size, 255 / (4 - size), 0}, 2);
                }
            }
        } else if (fadeMode == 3) {
            fadeLevel--;
            fadeCounter++;
            if (fadeLevel < 0) {
                fadeLevel = 0;
                fadeMode = 2;
            }
        } else if (fadeMode == 2) {
            fadeLevel++;
            fadeCounter++;
            if (fadeLevel > 64) {
                fadeLevel = 64;
                fadeMode = 0;
            }
        }
    }

    /**
     * Enters up to the four newest games in the award named by saveData.ints[11], and returns true
     * when any game entered. Each game is scored for every row and rank of awardCategories. A
     * score at or above the entry score enters the game, and a roll at or below getAwardChance
     * that also beats the best score so far makes it that rank's winner. Each game's rating
     * becomes its highest score.
     */
    public final boolean tryEntryGameAwards() {
        boolean entered = false;
        FastVector games = this.releasedGames;
        if (!games.isEmpty()) {
            awardEntries.clear();
            for (int i = 0; i < awardRecords.length; i++) {
                awardRecords[i] = new GameRecord[3];
            }
            int awardIndex = appData.saveData.ints[11];
            AwardData award = dataManager.awards[awardIndex];
            int[] dimensions = {awardCategories.length, 3};
            int[][] bestScores = (int[][]) Array.newInstance(int.class, dimensions);
            int count = AppData.min(4, games.size());
            for (int index = 0; index < count; index++) {
                GameRecord record = (GameRecord) games.get(index);
                String titleLog = "[tryEntryGameAwards] " + record.getName();
                Log.debug();
                int maxScore = 0;
                for (int category = 0; category < awardCategories.length; category++) {
                    for (int rank = 0; rank < awardCategories[category].length; rank++) {
                        String labelLog = "[tryEntryGameAwards]" + SubForm.awardNames[category][rank];
                        Log.debug();
                        int score = getRecordScore(record, awardCategories[category][rank]);
                        // An award whose order is not -1 scores only games whose speed matches it;
                        // all other games score 0.
                        if (award.order != -1 && record.speed != award.order) {
                            score = 0;
                            Log.debug();
                        }
                        maxScore = score > maxScore ? score : maxScore;
                        int entryScore = award.getReward();
                        String difficultyLog = "[tryEntryGameAwards] difficulty_ = " + award.getScore();
                        Log.debug();
                        String rateLog = "[tryEntryGameAwards] winningRate_[min] = " + award.rewards[0];
                        Log.debug();
                        String scoreLog = "[tryEntryGameAwards] score = " + score + ", entryScore = " + entryScore;
                        Log.debug();
                        if (score >= entryScore) {
                            if (!awardEntries.contains(record)) {
                                awardEntries.add(record);
                            }
                            Log.debug();
                            String awardScoreLog = "[tryEntryGameAwards] awardScore = "
                                    + award.getScore() * award.rewards[1] / 100;
                            Log.debug();
                            int chance = getAwardChance(award, score);
                            String chanceLog = "[tryEntryGameAwards] \u5f97\u5956\u7387 = " + chance;
                            Log.debug();
                            if (Lib.randomInt(101) <= chance && bestScores[category][rank] < score) {
                                bestScores[category][rank] = score;
                                awardRecords[category][rank] = record;
                                // In row 1, a game already holding another rank loses this one, so
                                // it keeps its earlier rank. A rank 0 win here sets the award's
                                // rarity to 0.
                                if (category == 1) {
                                    for (int other = 0; other < awardCategories[category].length; other++) {
                                        if (rank != other && awardRecords[category][other] == awardRecords[category][rank]) {
                                            awardRecords[category][rank] = null;
                                        }
                                    }
                                    if (rank == 0) {
                                        award.rarity = 0;
                                    }
                                }
                                Log.debug();
                            }
                        }
                        Log.debug();
                    }
                }
                record.rating = maxScore;
            }
            if (!awardEntries.isEmpty()) {
                entered = true;
            }
        }
        return entered;
    }

    /**
     * Rebuilds proposals: one for every genre from getIdeas(0, false), plus one or two from
     * getIdeas(0, true). Each gets random hardware, a random content and a random method. The list
     * is then bubble-sorted so getIdeaValue rises from the front.
     */
    public final void generateProposals() {
        int i = 0;
        proposals.clear();
        FastVector genres = appData.getIdeas(0, false);
        FastVector contentIdeas = appData.getIdeas(1, true);
        FastVector methods = appData.getIdeas(2, true);
        int genreCount = genres.size();
        for (int k = 0; k < genreCount; k++) {
            Proposal proposal = new Proposal();
            proposal.hardware = DataManager.getInstance().hardwares[Lib.randomInt(DataManager.getInstance().hardwares.length)];
            proposal.setIdea(0, (IdeaData) genres.get(k));
            proposal.setIdea(1, (IdeaData) contentIdeas.get(Lib.randomInt(contentIdeas.size())));
            proposal.setIdea(2, (IdeaData) methods.get(Lib.randomInt(methods.size())));
            proposals.add(proposal);
        }
        int extraCount = Lib.randomRange(1, 2);
        FastVector allGenres = appData.getIdeas(0, true);
        FastVector allContents = appData.getIdeas(1, true);
        for (int k = 0; k < extraCount; k++) {
            Proposal proposal = new Proposal();
            proposal.hardware = DataManager.getInstance().hardwares[Lib.randomInt(DataManager.getInstance().hardwares.length)];
            proposal.setIdea(0, (IdeaData) allGenres.get(Lib.randomInt(allGenres.size())));
            proposal.setIdea(1, (IdeaData) allContents.get(Lib.randomInt(allContents.size())));
            proposal.setIdea(2, (IdeaData) methods.get(Lib.randomInt(methods.size())));
            proposals.add(proposal);
        }
        for (int k = 0; k < proposals.size() && ((Proposal) proposals.get(k)).getIdeaValue() != 0; k++) {}
        int total = proposals.size();
        // Each pass swaps neighbours from the end, carrying the smallest remaining value to index
        // i.
        for (; i < total; i++) {
            for (int k = total - 1; k > i; k--) {
                Proposal proposal = (Proposal) proposals.get(k);
                Proposal previous = (Proposal) proposals.get(k - 1);
                if (proposal.getIdeaValue() < previous.getIdeaValue()) {
                    proposals.set(proposal, k - 1);
                    proposals.set(previous, k);
                }
            }
        }
    }

    public final void clearProposals() {
        proposals.clear();
    }

    public final int countReserveStaff() {
        int count = 0;
        for (int i = 0; i < staffCapacity; i++) {
            if (staffs[i] != null) {
                count++;
            }
        }
        return count;
    }

    public final int getReserveCapacity() {
        return staffCapacity;
    }

    public final int countFreeReserveSlots() {
        int count = 0;
        for (int i = 0; i < staffCapacity; i++) {
            if (staffs[i] == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the cached leader. When there is none, it takes the first room's active staff, or
     * failing that the first occupied seat of room 0, which is marked selected. Returns null when
     * no staff is found.
     */
    public final Staff getLeader() {
        int i = 0;
        if (leader == null) {
            for (int k = 0; k < rooms.size(); k++) {
                Staff staff = getRoom(k).findActiveStaff();
                if (staff != null) {
                    leader = staff;
                    return leader;
                }
            }
            if (leader == null) {
                Room room = getRoom(0);
                for (; i < room.staffSlots.length; i++) {
                    if (room.staffSlots[i] != null) {
                        leader = room.staffSlots[i];
                        leader.setSelected(true);
                        break;
                    }
                }
            }
            return leader;
        }
        return leader;
    }

    /**
     * Makes the first seated staff of the first non-empty room the leader.
     */
    public final void selectFirstLeader() {
        for (int i = 0; i < rooms.size(); i++) {
            Room room = getRoom(i);
            if (room.getStaffCount() != 0) {
                Staff[] seats = room.staffSlots;
                for (int k = 0; k < seats.length; k++) {
                    Staff staff = seats[k];
                    if (seats[k] != null) {
                        setLeader(staff);
                        return;
                    }
                }
            }
        }
    }

    public final int getBoostStock() {
        return boostStock.getInt();
    }

    /**
     * One boost per cycle, since flag 4 stays set until the meeting ends. The notification moves
     * to the remaining time divided by 200, the same rate updateProposalMeeting uses.
     */
    public final void useBoost() {
        if (!isBoosting() && boostStock.getInt() > 0) {
            boostStock.addInt(-1);
            setFlag(4);
            Notifier.reschedule(notifyId, getProposalRemaining() / 200L);
        }
    }

    public final boolean isBoosting() {
        return BitUtil.testFlags(flagBits, 4);
    }

    public final int getStockedProposalCount() {
        return stockedProposals.size();
    }

    /**
     * One, plus every room's staff slot count.
     */
    public final int getStockLimit() {
        int limit = 1;
        for (int i = 0; i < rooms.size(); i++) {
            limit += getRoom(i).getStaffSlotCount();
        }
        return limit;
    }

    /**
     * Drops entries from the front until the stock fits.
     */
    public final void trimStockedProposals() {
        int limit = getStockLimit();
        while (stockedProposals.size() > limit) {
            stockedProposals.removeAt(0);
        }
    }

    /**
     * Maps developOption × 5 onto 50 to 150 over a span of 100 through Graph.interpolate.
     */
    public final int getDevelopBonus() {
        return Graph.interpolate(50, 150, 100, developOption * 5, 0);
    }

    public final void useLoginPoint() {
        loginPoints.addInt(-1);
        if (loginPoints.getInt() < 0) {
            loginPoints.setInt(0);
        } else if (loginPoints.getInt() > 999) {
            loginPoints.setInt(999);
        }
    }

    public final int getLoginPoints() {
        return loginPoints.getInt();
    }

    /**
     * Local coins plus MyBilling's total; every coin check and limit uses this sum.
     */
    public final int getCoins() {
        return coins.getValue() + MyBilling.getInstance().getTotal();
    }

    /**
     * Returns the game right after record in the list, which is one step older. Returns null for a
     * null record, for fewer than two games or when record is absent.
     */
    public final GameRecord getOlderGame(GameRecord record) {
        GameRecord older;
        if (record == null) {
            older = null;
        } else {
            int count = releasedGames.size();
            if (count >= 2) {
                for (int i = 0; i < count; i++) {
                    if (releasedGames.get(i) == record) {
                        return (GameRecord) releasedGames.get(i + 1);
                    }
                }
                return null;
            }
            older = null;
        }
        return older;
    }

    /**
     * Only positive amounts on a valid index are added, and the result is clamped to 0..99.
     * Everything else is logged.
     */
    public final void addReleaseOptionEvent(int index, int amount) {
        if (index <= releaseOptionEvents.length - 1 && index >= 0) {
            if (amount <= 0) {
                String message = "Player.addReleaseOptionEvent: num = " + amount;
                Log.debug();
            } else {
                releaseOptionEvents[index].addInt(amount);
                releaseOptionEvents[index].setInt(AppData.clamp(releaseOptionEvents[index].getInt(), 0, 99));
            }
        } else {
            String message = "Player.addReleaseOptionEvent: OutOfRange index = " + index;
            Log.debug();
        }
    }

    // Points above 10 carry over into saveData.values[32] unless capped
    public final void addMeetingPoints(int amount, boolean capped) {
        // Counts below 0 are floored. With capped true, points over 10 are lost; otherwise the
        // excess goes into saveData.ints[32]. Example: 9 points plus 3 uncapped leave 10 and add 2
        // there.
        int previous = this.meetingPoints;
        this.meetingPoints += amount;
        if (this.meetingPoints < 0) {
            this.meetingPoints = 0;
        }
        if (this.meetingPoints > 10) {
            if (capped) {
                this.meetingPoints = 10;
            } else {
                appData.saveData.ints[32] += this.meetingPoints - 10;
                this.meetingPoints = 10;
            }
        }
        if (capped) {
            int current = this.meetingPoints;
        }
    }

    public final void removeStockedProposal(Proposal proposal) {
        stockedProposals.removeElement(proposal);
    }

    /**
     * Matches by reference and clears every slot holding the staff, along with its flag 32768. A
     * null staff is ignored.
     */
    public final void removeReserveStaff(Staff staff) {
        if (staff != null) {
            for (int i = 0; i < staffs.length; i++) {
                if (staffs[i] == staff) {
                    staffs[i].clearFlag(32768);
                    staffs[i] = null;
                }
            }
        }
    }

    public final boolean hasStamina(int amount) {
        return stamina.getValue() >= amount;
    }

    public final boolean trySpendMoney(long amount) {
        return spendMoney(amount, true);
    }

    /**
     * 1-based position among the occupied slots; an absent staff gets one past the last. Example:
     * slots [A, empty, B] give B the number 2.
     */
    public final int getReserveNumber(Staff staff) {
        int number = 1;
        Staff[] reserve = staffs;
        for (int i = 0; i < reserve.length; i++) {
            if (reserve[i] != null) {
                if (reserve[i] == staff) {
                    return number;
                }
                number++;
            }
        }
        return number;
    }

    public final void setMissionState(int index, int state) {
        missionStates[index] = new ExInt(state);
    }

    /**
     * Returns false when stamina is short. On success the timer becomes the missing points times
     * 420 seconds, and the full-stamina notification is rescheduled that many seconds ahead, given
     * in milliseconds. Example: max 30 and stamina 30, spending 5, leaves 25 and a timer of 2100
     * s.
     */
    public final boolean useStamina(int amount) {
        boolean used = false;
        if (hasStamina(amount)) {
            stamina = new SecureInt(stamina.getValue() - amount);
            staminaTimer.setLong((getMaxStamina(playerLevel) - stamina.getValue()) * 420L);
            Notifier.cancelScheduled();
            Notifier.schedule(0, staminaTimer.getLong() * 1000L, "\u4f53\u529b\u5168\u6062\u590d", "\u4f53\u529b\u5b8c\u5168\u6062\u590d!",
                    "\u94db\u94db!");
            used = true;
        }
        return used;
    }

    /**
     * A zero amount is always affordable, even with a negative balance.
     */
    public final boolean hasMoney(long amount) {
        return money.getValue() >= amount || amount == 0L;
    }

    public final boolean isSelected(GameRecord record) {
        boolean selected = false;
        for (int i = 0; i < selectedGames.length; i++) {
            if (selectedGames[i] == record) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    public final void checkTrophies() {
        // Scans only when the queue has drained, so trophies met in the meantime are picked up by
        // the next scan.
        if (trophyQueue.isEmpty()) {
            TrophyData[] trophies = dataManager.trophies;
            for (int k = 0; k < trophies.length; k++) {
                if (trophies[k].isConditionMet()) {
                    trophyQueue.add(new int[]{k, 0, 0, 240, 0});
                }
            }
        }
    }

    /**
     * Deselects the old leader and selects the new one. Flag 262144 moves to the new leader when
     * the old one had it.
     */
    public final void setLeader(Staff staff) {
        Staff current = getLeader();
        if (current != null) {
            current.setSelected(false);
        }
        if (staff != null) {
            staff.setSelected(true);
            if (current != null && current.hasFlag(262144)) {
                current.clearFlag(262144);
                staff.setFlag(262144);
            }
            this.leader = staff;
        }
    }

    public final boolean addInGameCoins(int amount) {
        return addCoins(amount, CoinHistoryType.IN_GAME);
    }

    public final boolean hasCoins(long amount) {
        return getCoins() >= amount;
    }

    // Milliseconds from now until the next 4 AM after the given time
    public final long getTimeUntilReset(long time) {
        // Calendar fields 1, 2, 5 and 11 are YEAR, MONTH, DAY_OF_MONTH and HOUR_OF_DAY. Before
        // 04:00 the target is 04:00 that day, otherwise 04:00 the next day, and Calendar rolls a
        // day past the month's end into the next month. Example: a time of 02:30 targets 04:00 the
        // same day. The result is measured from the game clock, so it becomes zero or negative
        // once that 04:00 has passed.
        Calendar calendar = AppData.toCalendar(time);
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        int hour = calendar.get(11);
        calendar.get(7);
        if (hour >= 0 && hour < 4) {
            calendar.set(year, month, day, 4, 0, 0);
        } else {
            day++;
            calendar.set(year, month, day, 4, 0, 0);
        }
        return calendar.getTimeInMillis() - currentTime_.getLong();
    }

    /**
     * Queues each prize that is available and not complete, setting its status to 0. Events 140,
     * 141 and 139 fire when money is at most 100, coins are 0 and stamina is at most 3,
     * respectively.
     */
    public final void checkPrizes() {
        PrizeData[] prizes = dataManager.prizes;
        for (int i = 0; i < prizes.length; i++) {
            PrizeData prize = prizes[i];
            if (!prize.isComplete() && prize.isAvailable()) {
                prizeQueue.add(new int[]{i, 0, 0, 240});
                prize.setStatus((byte) 0);
            }
        }
        if (money.getValue() <= 100L) {
            dataManager.events[140].fireUnchecked();
        }
        if (getCoins() == 0) {
            dataManager.events[141].fireUnchecked();
        }
        if (stamina.getValue() <= 3) {
            dataManager.events[139].fireUnchecked();
        }
    }

    /**
     * Fails without change when the balance is short. MyBilling.applyBonus receives the whole
     * amount, and its return value is what comes off the local coins.
     */
    public final boolean spendCoins(int amount) {
        CoinHistoryType type = CoinHistoryType.IN_GAME;
        boolean spent;
        if (amount > getCoins()) {
            spent = false;
        } else {
            displayedCoins = new SecureInt(getCoins());
            int remaining = MyBilling.getInstance().applyBonus(amount);
            coins = new SecureInt(coins.getValue() - remaining);
            recordCoinChange(type);
            spent = true;
        }
        return spent;
    }

    // Builds the shuffled event list per release turn, each turn closed by an id -1 separator
    public final void prepareReleaseEvents() {
        releaseEvents.clear();
        // The number of turns comes from GameRecord.rollRunCount on the newest game, and the list
        // opens with a separator.
        int turns = GameRecord.rollRunCount(getLatestGame().params);
        ReleaseEventData separator = new ReleaseEventData();
        separator.dataId = -1;
        releaseEvents.add(separator);
        for (int turn = 0; turn < turns; turn++) {
            FastVector candidates = new FastVector<>();
            Proposal proposal = appData.currentProposal;
            FastVector games = appData.player.releasedGames;
            int repeatCount;
            // repeatCount counts the games right after the newest (index 1 onward) that share
            // genre, content and method with the current proposal, stopping at the first that
            // differs. Example: matches at indexes 1 and 2 but not 3 give 2.
            if (games.size() > 1) {
                repeatCount = 0;
                for (int k = 1; k < games.size(); k++) {
                    GameRecord record = (GameRecord) games.get(k);
                    int lastGenreId = record.speed;
                    int lastContentId = record.skill;
                    int lastMethodId = record.luck;
                    int genreId = proposal.getIdea(0).dataId;
                    int contentId = proposal.getIdea(1).dataId;
                    int methodId = proposal.getIdea(2).dataId;
                    String genreLog = "lastGenreId = " + lastGenreId + ", genreId = " + genreId;
                    Log.debug();
                    String contentLog = "lastContentId = " + lastContentId + ", contentId = " + contentId;
                    Log.debug();
                    String methodLog = "lastMethodId = " + lastMethodId + ", methodId = " + methodId;
                    Log.debug();
                    if (lastGenreId != genreId || lastContentId != contentId || lastMethodId != methodId) {
                        break;
                    }
                    repeatCount++;
                }
            } else {
                repeatCount = 0;
            }
            String repeatLog = "\u5343\u7bc7\u4e00\u5f8b\u8ba1\u6570 = " + repeatCount + "\u4f5c";
            Log.debug();
            ReleaseEventData[] events = dataManager.releaseEvents;
            for (int k = 0; k < events.length; k++) {
                ReleaseEventData event = events[k];
                // Events with priority 0 or less always qualify; others need repeatCount to reach
                // their priority. Each is added as many times as its weight. For kind 1, the
                // weight gains up to 20 from proposal.lastReached, or loses 1 when lastReached is
                // 0 or less.
                if (event.priority <= 0 || event.priority <= repeatCount) {
                    int weight = event.getReleaseAmount(playerLevel);
                    if (event.kind == 1 && proposal != null) {
                        if (proposal.lastReached > 0) {
                            weight += Graph.interpolate(1, 20, 100, proposal.lastReached, 0);
                        } else {
                            weight--;
                        }
                    }
                    if (weight > 0) {
                        for (int m = 0; m < weight; m++) {
                            candidates.add(event);
                        }
                    }
                }
            }
            int candidateCount = candidates.size();
            // Shuffles by swapping each position with a random one.
            for (int k = 0; k < candidateCount; k++) {
                int swapIndex = Lib.randomInt(candidateCount);
                ReleaseEventData first = (ReleaseEventData) candidates.get(k);
                ReleaseEventData second = (ReleaseEventData) candidates.get(swapIndex);
                candidates.set(first, swapIndex);
                candidates.set(second, k);
            }
            for (int k = 0; k < candidates.size(); k++) {
                releaseEvents.add(candidates.get(k));
            }
            ReleaseEventData end = new ReleaseEventData();
            end.dataId = -1;
            releaseEvents.add(end);
        }
    }

    /**
     * True while the sum stays at most 9999, the same bound addCoins enforces.
     */
    public final boolean canAddCoins(int amount) {
        return 10000 > getCoins() + amount;
    }

    public final int getIdeaSpace() {
        return proposalLimit - appData.getIdeas(3, false).size();
    }

    /**
     * Always returns true; the capacity stops at 300.
     */
    public final boolean addItemCapacity(int amount) {
        itemCapacity += amount;
        if (itemCapacity > 300) {
            itemCapacity = 300;
        }
        return true;
    }

    public final long getPlayTime() {
        return playTimeMs.getValue();
    }

    public final void addSalesEntry(int value) {
        // Builds a 15-value entry. Index 3 holds the score and index 12 the current proposal's
        // hardware id. Index 14 holds a value from 1 to 999 taken from recordStats[0] and varied
        // by Lib.randomRange(90, 110) percent. This needs currentProposal to be set.
        int[] entry = {0, 0, -73, value, Lib.randomInt(4), 12, 0, Lib.randomInt(6), Lib.randomInt(2), 1, 0, 0,
                appData.currentProposal.hardware.dataId, 0,
                AppData.clamp(Graph.interpolate(1, 999, 35000, appData.currentProposal.recordStats[0], -80)
                        * Lib.randomRange(90, 110) / 100, 1, 999)};
        // Placement depends on the first entry. An empty list takes the entry as it is. If the
        // first entry has 0 at index 13, the new one gets 33 there and goes to the end; otherwise
        // it goes to the front.
        if (salesEntries.isEmpty()) {
            salesEntries.add(entry);
        } else if (((int[]) salesEntries.get(0))[13] == 0) {
            entry[13] = 33;
            salesEntries.add(entry);
        } else {
            salesEntries.insert(entry, 0);
        }
    }

    public final long getStaminaTimer() {
        return staminaTimer.getLong();
    }

    /**
     * Fills upcomingEvents with one turn's events: those after separator number turn, counting
     * from 0, and before the next separator. Example: for [sep, a, b, sep, c, sep], turn 0 gives a
     * and b, and turn 1 gives c.
     */
    public final void loadUpcomingEvents(int turn) {
        upcomingEvents.clear();
        int separators = 0;
        for (int k = 0; k < releaseEvents.size(); k++) {
            ReleaseEventData event = (ReleaseEventData) releaseEvents.get(k);
            if (event.dataId == -1) {
                if (separators > turn) {
                    return;
                }
                separators++;
            } else if (separators > turn) {
                upcomingEvents.add(event);
            }
        }
    }

    public final int getStamina() {
        return stamina.getValue();
    }

    public final void startRelease(int turn) {
        // Loads the turn's events and queues a popup with 22 at index 5, so openQueuedPopup opens
        // the release result for room 0.
        loadUpcomingEvents(turn);
        popupQueue.add(new int[]{0, 0, 0, 246, 40, 22, 0, 0, 0, 0, 0, 0});
    }

    public final int getStaminaLimit() {
        return getMaxStamina(playerLevel);
    }

    /**
     * Fails when the combined points are short. The overflow in saveData.ints[32] is spent first,
     * and the rest comes from meetingPoints. Progress resets when meetingPoints was at 10.
     * Example: 10 points and 3 overflow, spending 5, leave 0 overflow and 8 points.
     */
    public final boolean spendMeetingPoints(int amount) {
        boolean spent = false;
        if (getMeetingPoints() - amount >= 0) {
            if (meetingPoints >= 10) {
                meetingProgress = 0;
            }
            if (appData.saveData.ints[32] > 0) {
                if (appData.saveData.ints[32] >= amount) {
                    appData.saveData.ints[32] -= amount;
                    if (appData.saveData.ints[32] < 0) {
                        appData.saveData.ints[32] = 0;
                    }
                } else {
                    int rest = amount - appData.saveData.ints[32];
                    appData.saveData.ints[32] = 0;
                    meetingPoints -= rest;
                    if (meetingPoints < 0) {
                        meetingPoints = 0;
                    }
                }
            } else {
                meetingPoints -= amount;
                if (meetingPoints < 0) {
                    meetingPoints = 0;
                }
            }
            String pointsLog = "meetingPoint_ = " + meetingPoints;
            Log.debug();
            String overflowLog = "\u53cd\u9519\u8befmeetingPoint_ = " + appData.saveData.ints[32];
            Log.debug();
            spent = true;
        }
        return spent;
    }

    public final long getMoney() {
        return money.getValue();
    }

    public final long getCurrentTime() {
        return currentTime_.getLong();
    }

    public final Room getRoom(int index) {
        // Returns null for any index outside the list.
        return index >= 0 && index < rooms.size() ? (Room) rooms.get(index) : null;
    }

    public final int getItemCapacity() {
        return itemCapacity;
    }

    /**
     * Clamped to 1..999.
     */
    public final void setLevel(int level) {
        if (level > 999) {
            level = 999;
        } else if (level <= 0) {
            level = 1;
        }
        this.playerLevel = level;
    }

    public final int getProposalLimit() {
        return proposalLimit;
    }

    public final Reinforce getReinforce(int index) {
        return reinforces[index];
    }

    public final int getMeetingPoints() {
        // Includes the overflow beyond 10.
        return meetingPoints + appData.saveData.ints[32];
    }

    public final int getRoomCount() {
        return rooms.size();
    }

    public final ScheduleData getSchedule(int slot) {
        return slot < schedules.length && slot >= 0 ? schedules[slot] : null;
    }

    public final int getMeetingProgress() {
        return meetingProgress;
    }

    public final void removeSchedule(int slot) {
        if (slot < schedules.length && slot >= 0) {
            schedules[slot] = null;
        }
    }

    public final int getMeetingProgressMax() {
        // Example: level 1 needs 15 and level 10 needs 60.
        return playerLevel * 5 + 10;
    }

    public final void addExp(int amount) {
        gainExp(amount);
    }

    public final int getLevel() {
        return playerLevel;
    }

    /**
     * At level 999, exp is pinned to that level's requirement. Otherwise it grows but stops at the
     * next level's requirement, which update then turns into a level.
     */
    public final void gainExp(int amount) {
        if (playerLevel >= 999) {
            playerLevel = 999;
            levelExp = getRequiredExp(999);
        } else {
            levelExp += amount;
            int required = getRequiredExp(playerLevel + 1);
            if (levelExp >= required) {
                levelExp = required;
            }
        }
    }

    public final GameRecord getSelectedGame(int slot) {
        GameRecord record;
        if (slot >= 0 && slot < selectedGames.length) {
            record = selectedGames[slot];
        } else {
            Log.debug();
            record = null;
        }
        return record;
    }

    public final void clearSelectedGame(int slot) {
        setSelectedGame(slot, (GameRecord) null);
    }

    /**
     * Fetches the server clock and catches the game up; a failure leaves the clock as it is and
     * returns false. The first success simply sets the clock. Later successes take the positive
     * gap as offline time and check for a new login day. They then replay up to seven days
     * (604,800,000 ms) through updateTimers, updateStamina and updateDevelop.
     */
    public final boolean syncServerTime() {
        long elapsed = 0L;
        syncState = 0;
        serverTime.setLong(0L);
        // sessionTime is cleared before the fetch, so after a failed sync tick also waits another
        // four hours.
        sessionTime.setLong(0L);
        lastTickTime = 0L;
        timePaused = false;
        try {
            serverTime.setLong(fetchServerTime());
        } catch (Exception e) {
            serverTime.setLong(0L);
        }
        boolean synced;
        if (serverTime.getLong() == 0L) {
            Log.debug();
            synced = false;
        } else {
            syncState = 1;
            Log.debug();
            if (currentTime_.getLong() == -1L) {
                currentTime_.setLong(serverTime.getLong());
                Log.debug();
            } else {
                String serverLog = "servertime  = " + serverTime.getLong();
                Log.debug();
                String currentLog = "currenttime = " + currentTime_.getLong();
                Log.debug();
                long difference = serverTime.getLong() - currentTime_.getLong();
                if (difference > 0L) {
                    elapsed = difference;
                }
                currentTime_.setLong(serverTime.getLong());
                consecutiveLogin = false;
                if (lastDayStamp == -1L) {
                    lastDayStamp = currentTime_.getLong();
                    this.consecutiveDays = 0;
                    loginDays = 0;
                } else {
                    // The second setTime overwrites the first, so hour is the hour of
                    // lastDayStamp.
                    Calendar calendar = Calendar.getInstance();
                    Date date = new Date(currentTime_.getLong());
                    calendar.setTime(date);
                    date.setTime(lastDayStamp);
                    calendar.setTime(date);
                    int hour = calendar.get(11);
                    long sinceLast = currentTime_.getLong() - lastDayStamp;
                    // Milliseconds from the start of that hour to the next 04:00, with minutes
                    // ignored. Example: a stamp at 22:40 gives 24 - 22 + 4 = 6 hours, so the new
                    // day counts once 6 hours have passed.
                    int nextReset = (24 - hour + 4) * 60 * 60 * 1000;
                    if (nextReset <= sinceLast) {
                        // Within one more day past that point the streak grows. Later than that,
                        // one unit of saveData.ints[30] is used up to keep the streak. When none
                        // remain, ints[30] becomes -1 and the streak restarts at 0.
                        if (sinceLast < nextReset + 86400000) {
                            this.consecutiveDays++;
                            consecutiveLogin = true;
                        } else {
                            appData.saveData.ints[30]--;
                            if (appData.saveData.ints[30] > 0) {
                                this.consecutiveDays++;
                                consecutiveLogin = true;
                            } else {
                                appData.saveData.ints[30] = -1;
                                this.consecutiveDays = 0;
                            }
                        }
                        lastDayStamp = currentTime_.getLong();
                        // saveData.ints[25] keeps the longest streak.
                        if (this.consecutiveDays > appData.saveData.ints[25]) {
                            appData.saveData.ints[25] = this.consecutiveDays;
                        }
                        loginDays++;
                        addLoginPoints(1);
                        avatar.addPoints();
                        continuedLogin = consecutiveLogin;
                        dayChanged = true;
                    }
                }
                String elapsedLog = "elapsedTime = " + elapsed + "ms";
                Log.debug();
                long capped = AppData.min(elapsed, 604800000L);
                updateTimers(capped);
                updateStamina(capped);
                updateDevelop(capped);
            }
            keepDate();
            synced = true;
        }
        return synced;
    }

    /** Keeps the game's date in saveData.ints[38] to [40] at the clock's: year, month 1 to 12, day. */
    private void keepDate() {
        Calendar calendar = AppData.toCalendar(currentTime_.getLong());
        appData.saveData.ints[38] = calendar.get(1);
        appData.saveData.ints[39] = calendar.get(2) + 1;
        appData.saveData.ints[40] = calendar.get(5);
    }

    /**
     * Called repeatedly with real time. While the sync form (subtype 105) is open or timePaused is
     * set, it counts nothing and zeroes both wall-clock marks, so the paused span is never added.
     */
    public final void tick() {
        FormManager manager = FormManager.getInstance();
        int i = 0;
        boolean syncFormOpen;
        while (true) {
            if (i >= manager.getFormCount()) {
                syncFormOpen = false;
                break;
            }
            FormBase base = manager.formAt(i);
            if (base instanceof SubForm && ((SubForm) base).subType == 105) {
                syncFormOpen = true;
                break;
            }
            i++;
        }
        if (!timePaused && !syncFormOpen) {
            if (lastTickTime == 0L) {
                lastTickTime = System.currentTimeMillis();
            }
            if (timeA == 0L) {
                timeA = System.currentTimeMillis();
            }
            // Every tick feeds the full delta to updateTimers. Stamina and development get a step
            // only once at least a second has built up.
            int delta = (int) (System.currentTimeMillis() - lastTickTime);
            if (delta > 0) {
                lastTickTime = System.currentTimeMillis();
                long total = delta + playTimeMs.getValue();
                playTimeMs = new SecureLong(total);
                updateTimers((long) delta);
                long sinceSecond = System.currentTimeMillis() - timeA;
                if (sinceSecond >= 1000L) {
                    updateStamina(sinceSecond);
                    updateDevelop(sinceSecond);
                    timeA = System.currentTimeMillis();
                }
                MyBilling.getInstance().expireConsumes();
                // The game clock and the session time move only after a sync has set the clock.
                if (currentTime_.getLong() != -1L) {
                    currentTime_.addLong(delta);
                    keepDate();
                    sessionTime.addLong(delta);
                    // Resynchronise with the server every four hours
                    if (sessionTime.getLong() >= 14400000L) {
                        // In the office a sync form opens first; elsewhere the sync runs directly.
                        if (FormManager.getInstance().getTopForm().getKind() == 2
                                && Player.appData.gameForm.getMode() == 2) {
                            AppData.showForm(SubForm.createSync(false));
                        } else {
                            syncServerTime();
                        }
                    }
                }
            }
        } else {
            lastTickTime = 0L;
            timeA = 0L;
        }
    }

    public final void removeSlotEntry(int queue) {
        slotQueues[queue].removeAt(0);
    }

    public final void startProposalMeeting() {
        // Starts a cycle with the timer at 0 and every room active. saveData.longs[24] holds the
        // last meeting's time, and ints[63] counts meetings since the last 04:00 reset, restarting
        // at 0 once a reset has passed. From the third counted meeting, if the reset after
        // saveData.longs[25] has passed, a 50 percent roll sets flag 262144 on the leader and
        // fires event 235. The arrival notification is scheduled last, and its id is kept for
        // useBoost.
        proposalTimer.setLong(0L);
        for (int i = 0; i < rooms.size(); i++) {
            getRoom(i).activate();
        }
        Date date = AppData.sharedDate;
        Calendar calendar = AppData.sharedCalendar;
        date.setTime(currentTime_.getLong());
        calendar.setTime(date);
        calendar.get(1);
        calendar.get(2);
        calendar.get(5);
        date.setTime(appData.saveData.longs[24]);
        calendar.setTime(date);
        calendar.get(1);
        calendar.get(2);
        calendar.get(5);
        long lastMeeting = appData.saveData.longs[24];
        if (lastMeeting != 0L && getTimeUntilReset(lastMeeting) <= 0L) {
            appData.saveData.ints[63] = 0;
        } else {
            if (appData.saveData.ints[63] >= 2) {
                date.setTime(appData.saveData.longs[25]);
                calendar.setTime(date);
                calendar.get(1);
                calendar.get(2);
                calendar.get(5);
                if (getTimeUntilReset(appData.saveData.longs[25]) <= 0L && Lib.randomInt(100) < 50) {
                    Staff staff = getLeader();
                    if (staff != null) {
                        staff.setFlag(262144);
                        try {
                            dataManager.events[235].fireUnchecked();
                        } catch (Exception e) {}
                    }
                }
            }
            appData.saveData.ints[63]++;
        }
        appData.saveData.longs[24] = currentTime_.getLong();
        notifyId = Notifier.schedule(1, getProposalTime(), "\u4f01\u5212\u4e66\u5230\u8fbe\u4e86\u3002",
                "\u4f01\u5212\u4e66\u5230\u8fbe\u4e86\u3002", "\u54c7\u54bf");
    }

    public final void clearSlotQueue(int queue) {
        slotQueues[queue].clear();
    }

    public final FastVector getSlotQueue(int queue) {
        return slotQueues[queue];
    }

    public final boolean isProposalRunning() {
        // Running when the timer is at 0 or above, or once the wait after the timer has begun.
        return proposalTimer.getLong() > -1L || meetingWait >= 0;
    }

    public final int getProposalPercent() {
        // Any value outside 0..100 shows as 100. An idle timer of -1 gives 0 for any duration
        // above 100 ms.
        int percent = (int) (proposalTimer.getLong() * 100L / getProposalTime());
        return percent <= 100 && percent >= 0 ? percent : 100;
    }

    public final int getSlotQueueSize(int queue) {
        return slotQueues[queue].size();
    }

    // Source of a coin balance change, stored in the coin history
    public enum CoinHistoryType {
        IN_GAME(0),
        NET(1),
        COIN_SHOP(2),
        LOGIN_BONUS(3),
        VALIDITY_PERIOD_OUT(4);

        /**
         * Stored as the second value of each coin history entry.
         */
        int value;

        CoinHistoryType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }
}
