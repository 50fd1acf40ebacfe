package form;

import data.AreaData;
import data.BaseData;
import data.DataManager;
import data.DownloadEventData;
import data.FurnitureData;
import data.HelperData;
import data.HistoryData;
import data.IdeaData;
import data.ItemData;
import data.NewsData;
import data.PlatformContentData;
import data.PlatformData;
import data.PrizeData;
import data.RoomData;
import data.ReleaseEventData;
import data.RouletteData;
import data.SaleTaskData;
import data.SkillData;
import data.StaffData;
import data.TalkData;

import ext.util.Lib;
import ext.util.ScrollList;

import game.Company;
import game.FriendCompany;
import game.GameRecord;
import game.Meeting;
import game.Player;
import game.Proposal;
import game.Reinforce;
import game.Room;
import game.Staff;
import game.Treasure;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import mail.form.MailForm;

import main.AppData;

import panel.MainPanel;

import ralrarex.android.surface.TouchEvent;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Language;
import ralrarex.android.util.SecureLong;

import surface.GameView;

import system.form.BillingForm;
import system.form.FriendForm;
import system.friend.ui.Friend;

/**
 * The popup form that the whole game opens (form kind 4). One class serves many screens: each
 * instance carries a sub-type id, made by the static factories below, and init, process, draw and
 * the touch hook branch on it. SubForm2 adds the sub-types from 142 on.
 *
 * The generic popups (message, choice, error, network error) are complete here: the text is
 * drawn in a window, the buttons are answered by key or tap, the answer is kept in result (and
 * selectedIndex) for the caller, and the form closes itself.
 */
public class SubForm extends MyFormBase
{
	/** plain message (and error) window with one button */
	public static final int MESSAGE = 0;
	/** question window with two or more buttons */
	public static final int CHOICE = 1;
	/** first sub-type held by SubForm2 */
	public static final int FIRST_SUBFORM2 = 142;

	// Sub-types of the factories whose screens come with the jobs that open them.
	static final int TALK = 13;
	static final int NEWS = 14;
	static final int EVENT_INFO = 6;
	static final int HISTORY = 8;
	static final int STAFF = 10;
	static final int STAFF_FULL = 16;
	static final int DOWNLOAD_EVENT = 17;
	static final int PLATFORM_COMPLETE = 18;
	static final int PRIZE = 20;
	static final int PLATFORM = 21;
	static final int RELEASE_RESULT = 22;
	static final int TREASURE = 23;
	static final int GAME_SHOW = 25;
	static final int APPLICANTS = 26;
	static final int SALES_REPORT = 27;
	static final int LOGIN_ROULETTE = 28;
	static final int SPECIAL_COMMAND = 29;
	static final int NUMBER_INPUT = 30;
	static final int WORLD = 62;
	static final int RESULT = 33;
	static final int ROOM = 34;
	static final int EVOLVE = 35;
	static final int DEFAULT = 36;
	static final int BUG_FIX = 37;
	static final int DEVELOP_RESULT = 38;
	static final int QUIT_CONFIRM = 39;
	static final int BATTLE_START = 47;
	static final int RECIPE = 49;
	static final int MENU = 50;
	static final int DEVELOP_MENU = 51;
	static final int SKILL = 53;
	/** the proposals (企划书) that arrived at the proposal cycle's end (Player.updateProposalMeeting) */
	static final int PROPOSALS = 52;
	static final int SYNC = 105;
	/** the title's new-game window: the company is named, then the game starts */
	static final int NEW_GAME = 73;
	/** the reward windows of createReward: money (command 12), coins (13) and an item (4) */
	static final int REWARD_MONEY = 2;
	static final int REWARD_COINS = 3;
	static final int REWARD_ITEM = 7;
	/** the company's level-up (Player.update); every GIFT_LEVELS levels it opens the gift chance, 156 */
	static final int LEVEL_UP = 77;
	private static final int GIFT_LEVELS = 15;

	/** the menu pages that MenuForm slides (the bottom bar stays live over them) */
	private static final int[] menuPages = { 48, 4, 10, 11, 12 };

	private static final int KEY_LEFT = 1 << 16;
	private static final int KEY_UP = 1 << 17;
	private static final int KEY_RIGHT = 1 << 18;
	private static final int KEY_DOWN = 1 << 19;
	private static final int KEY_CONFIRM = 1 << 20;
	private static final int KEY_SOFT_LEFT = 1 << 21;
	private static final int KEY_SOFT_RIGHT = 1 << 22;
	/** touch ids of the popup buttons: 0x20000 | button index */
	static final int TOUCH_ROW = 0x20000;
	/** touch ids of the toggle switches: 0x140000 | value (SubForm2 148, 153) */
	static final int TOUCH_TOGGLE = 0x140000;

	/** layout offsets of avatar types: [0][0] y, [1][0] x (Avatar) */
	public static int[][] typeOffsets = { { 0 }, { 0 } };
	/** award names by category and rank (Player.tryEntryGameAwards) */
	public static String[][] awardNames = { { "大奖", "优秀奖", "入围奖" }, { "-", "-", "-" } };

	/** the popup's own text and heading; FormBase's message and title are its soft keys */
	public String message = "";
	public String title = "";
	/** the screen this form shows */
	public int subType;
	/** the answer: the chosen button (0 = first), -1 when cancelled; set by finishWith */
	public int result;
	/** the caller's tag telling its questions apart */
	public int requestCode;
	public int mode;
	public long resumeTime;
	public boolean needRedraw;
	public int redrawCount;
	public int redrawStep;
	public int pendingState;
	public int offsetY;
	public boolean enabled = true;
	public boolean hasChild;
	public boolean rewardMode;
	public boolean debugOpen;
	public int optionFlags;
	public boolean keepOpen;
	/** the type of the billing form that opened this popup, -1 for none (BillingForm's purchase waits for a type 0 one) */
	public int ownerType = -1;
	public int[] actions;
	public int volume;

	// payload kept by the factories
	public int paramValue;
	public int[] costValues;
	public IdeaData idea;
	public Company company;
	public Room room;
	public FriendCompany selectedFriend;
	public Friend friend;
	public Reinforce reinforce;
	public Staff targetStaff;
	public HelperData helper;
	public boolean flag;
	public int actionType;
	public ItemData enhanceItem;
	public int networkState;
	public String errorMessage;
	public boolean errorFlag;
	public long amount;
	public BaseData data;
	public FastVector items;

	// state shared with the SubForm2 screens
	protected String[] buttons;
	protected int phase;
	protected int frameCount;
	protected int viewWidth;
	protected int viewHeight;
	protected int openPercent;
	protected int offsetX;
	protected Object[] staffList;
	protected Vector<FriendCompany> friendCompanies;
	protected Vector friendList;
	protected FriendForm pendingFriendForm;
	protected int itemCount;
	protected int selectableCount;
	protected int columns = 1;
	protected int visibleRows = 1;
	protected int scrollRow;
	protected int scrollOffset;
	/** a drag's steps (onTouch) not yet turned into rows by handleListInput */
	protected int scrollMomentum;
	/** the pixels a list's drag moved since its press; past 3 its rows take no tap (as MailForm's tapping) */
	private int dragDistance;
	protected int scrollBarState;
	protected int subSelection;
	protected int toggleIndex;
	protected int slideOffset;
	protected int revealTick;
	protected int countTick;
	protected int[][] staffIds;
	protected SubForm popup;
	protected boolean dirty;
	protected boolean closing;
	protected DataManager dataManager;
	protected ScrollList scrollList;
	protected TextLayout scrollPanel;
	protected Image snapshot;
	protected Graphics snapshotGraphics;
	protected int[] pixelBuffer;
	protected Date tempDate = new Date();
	/** the name of the new game's company (sub-type 73) */
	private String companyName;

	public SubForm()
	{
		this(MESSAGE);
	}

	public SubForm(int subType)
	{
		super(4);
		this.subType = subType;
	}

	// ------------------------------------------------------------------ factories

	/** The form of the given sub-type; ids from 142 on are SubForm2 screens. */
	public static SubForm create(int subType)
	{
		if (subType >= FIRST_SUBFORM2)
			return new SubForm2(subType);
		return new SubForm(subType);
	}

	private static SubForm create(int subType, String text)
	{
		SubForm form = create(subType);
		form.message = (text == null) ? "" : text;
		return form;
	}

	public static SubForm createMessage(String text)
	{
		return createMessage(MESSAGE, text, "");
	}

	/**
	 * A window of the given sub-type showing text; buttons holds the button labels split by tabs
	 * ("" gives one OK button).
	 */
	public static SubForm createMessage(int subType, String text, String buttons)
	{
		SubForm form = create(subType, text);
		form.buttons = splitButtons(buttons);
		return form;
	}

	/**
	 * A question: buttons "是\t否" gives two buttons; the cursor starts on defaultIndex. result (and
	 * selectedIndex) hold the button chosen, -1 when the back key cancels.
	 */
	public static SubForm createChoice(String text, String buttons, int defaultIndex)
	{
		SubForm form = create(CHOICE, text);
		form.buttons = splitButtons(buttons);
		if (form.buttons.length < 2)
			form.subType = MESSAGE;
		form.paramValue = defaultIndex;
		return form;
	}

	public static SubForm createErrorForm(String text)
	{
		SubForm form = createMessage(text);
		form.title = "错误";
		return form;
	}

	/** A communication error; an empty text gives the standard advice. */
	public static SubForm createNetworkErrorForm(String text)
	{
		if (text == null || text.length() == 0)
			text = "无法通信。\n请查看设定，\n稍后重新尝试。";
		SubForm form = createErrorForm(text);
		form.networkState = 3;
		return form;
	}

	public static SubForm createTalk(int talkId, String text)
	{
		SubForm form = create(TALK, text);
		form.paramValue = talkId;
		return form;
	}

	public static SubForm createTalk(int talkId, Room room, String text)
	{
		SubForm form = createTalk(talkId, text);
		form.room = room;
		return form;
	}

	public static SubForm createTalk(int talkId, HelperData helper)
	{
		SubForm form = createTalk(talkId, "");
		form.helper = helper;
		return form;
	}

	public static SubForm createNews(int newsId, String text)
	{
		SubForm form = create(NEWS, text);
		form.paramValue = newsId;
		return form;
	}

	public static SubForm createEventInfo(int infoId, String text, int extra)
	{
		SubForm form = create(EVENT_INFO, text);
		form.paramValue = infoId;
		form.extra = extra;
		return form;
	}

	/**
	 * A reward notice of the given sub-type (2, 3, 7, ... by reward), with its label, the amount
	 * and the command that gave it ({12 or 13 or 4, amount, ...}).
	 */
	public static SubForm createReward(int subType, String text, int value, int[] command)
	{
		SubForm form = create(subType, text);
		form.paramValue = value;
		form.actions = command;
		return form;
	}

	public static SubForm choiceForm(int subType, int choiceId)
	{
		SubForm form = create(subType);
		form.paramValue = choiceId;
		return form;
	}

	public static SubForm historyForm(int historyId, int option)
	{
		SubForm form = create(HISTORY);
		form.paramValue = historyId;
		form.actionType = option;
		return form;
	}

	public static SubForm messageForm(String[] lines, String buttons)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				text.append('\n');
			text.append(lines[i]);
		}
		return createMessage(MESSAGE, text.toString(), buttons);
	}

	/** The menu window of the given page. */
	public static SubForm createMenu(int page)
	{
		SubForm form = create(MENU);
		form.paramValue = page;
		return form;
	}

	public static SubForm createWithStaff(int subType, Staff staff, int value)
	{
		SubForm form = create(subType == 0 ? STAFF : STAFF_FULL);
		form.targetStaff = staff;
		form.paramValue = value;
		return form;
	}

	public static SubForm createDownloadEventForm(DownloadEventData event)
	{
		SubForm form = create(DOWNLOAD_EVENT);
		form.data = event;
		return form;
	}

	public static SubForm createPlatformCompleteForm(FastVector contents)
	{
		SubForm form = create(PLATFORM_COMPLETE);
		form.items = contents;
		return form;
	}

	public static SubForm createPrizeForm(PrizeData prize, Room room)
	{
		SubForm form = create(PRIZE);
		form.data = prize;
		form.room = room;
		return form;
	}

	public static SubForm openPlatformForm(PlatformData platform)
	{
		SubForm form = create(PLATFORM);
		form.data = platform;
		return form;
	}

	public static SubForm releaseResult(Room room)
	{
		SubForm form = create(RELEASE_RESULT);
		form.room = room;
		return form;
	}

	public static SubForm treasure(Room room, int count)
	{
		SubForm form = create(TREASURE);
		form.room = room;
		form.paramValue = count;
		return form;
	}

	public static SubForm gameShow(BaseData show)
	{
		SubForm form = create(GAME_SHOW);
		form.data = show;
		return form;
	}

	public static SubForm applicants()
	{
		return create(APPLICANTS);
	}

	public static SubForm salesReport(int type, long amount, boolean flag, int value)
	{
		SubForm form = create(SALES_REPORT);
		form.actionType = type;
		form.amount = amount;
		form.flag = flag;
		form.paramValue = value;
		return form;
	}

	public static SubForm loginRoulette(int streak)
	{
		SubForm form = create(LOGIN_ROULETTE);
		form.paramValue = streak;
		return form;
	}

	public static SubForm specialCommand(int[] command, int[] values)
	{
		SubForm form = create(SPECIAL_COMMAND);
		form.actions = command;
		form.costValues = values;
		return form;
	}

	public static SubForm numberInput(int kind, int value)
	{
		SubForm form = create(NUMBER_INPUT);
		form.actionType = kind;
		form.paramValue = value;
		return form;
	}

	public static SubForm createSync(boolean flag)
	{
		SubForm form = create(SYNC);
		form.flag = flag;
		return form;
	}

	public static SubForm createDefault(boolean flag)
	{
		SubForm form = create(DEFAULT);
		form.flag = flag;
		return form;
	}

	/** A mail's recruit: the code gives its window no content, so it goes straight on to the applicants. */
	public static SubForm createInfo()
	{
		return applicants();
	}

	public static SubForm createResultForm(boolean flag, boolean lastStep, IdeaData idea, boolean showReward)
	{
		SubForm form = create(RESULT);
		form.flag = flag;
		form.keepOpen = lastStep;
		form.idea = idea;
		form.rewardMode = showReward;
		return form;
	}

	public static SubForm createRoomForm(Room room, int value)
	{
		SubForm form = create(ROOM);
		form.room = room;
		form.paramValue = value;
		return form;
	}

	public static SubForm evolveStaff(Staff staff, Room room)
	{
		SubForm form = create(EVOLVE);
		form.targetStaff = staff;
		form.room = room;
		return form;
	}

	public static SubForm createBugFixPrompt(String text, boolean lateStage)
	{
		SubForm form = create(BUG_FIX, text);
		form.flag = lateStage;
		return form;
	}

	public static SubForm createDevelopResult(Room room, int value, boolean debugged, String text)
	{
		SubForm form = create(DEVELOP_RESULT, text);
		form.room = room;
		form.paramValue = value;
		form.flag = debugged;
		return form;
	}

	/**
	 * The development's 「选择」: a question whose 「是」 (result 1) ends the development, in its late
	 * stage the bug fixing, with what is done so far.
	 */
	public static SubForm createQuitConfirm(boolean lateStage)
	{
		SubForm form = createChoice(lateStage ? "结束反错误吗?" : "结束开发吗?", "否\t是", 0);
		form.subType = QUIT_CONFIRM;
		form.flag = lateStage;
		return form;
	}

	public static SubForm createBattleStart(boolean lateStage)
	{
		SubForm form = create(BATTLE_START);
		form.flag = lateStage;
		return form;
	}

	/** The menu opened from the development screen for the floor it runs on. */
	public static SubForm createDevelopMenu(int floor, int page, boolean inDevelop)
	{
		SubForm form = create(DEVELOP_MENU);
		form.paramValue = floor;
		form.actionType = page;
		form.flag = inDevelop;
		return form;
	}

	/** The detail of a staff member's skill (from the floor staff list, SubForm2 164). */
	public static SubForm createSkillForm(SkillData skill)
	{
		SubForm form = create(SKILL);
		form.data = skill;
		return form;
	}

	public static SubForm createRecipeForm(int ideaIndex, FastVector staff)
	{
		SubForm form = create(RECIPE);
		form.paramValue = ideaIndex;
		form.items = staff;
		return form;
	}

	private static String[] splitButtons(String buttons)
	{
		if (buttons == null || buttons.length() == 0)
			return new String[] { "OK" };
		return buttons.split("\t");
	}

	// ------------------------------------------------------------------ dispatch

	@Override
	public boolean load() throws IOException
	{
		super.load();
		dataManager = DataManager.getInstance();
		viewWidth = 240;
		viewHeight = 240;
		showMessage(AppData.softKeyLabels[0], AppData.softKeyLabels[3]);
		return init();
	}

	/**
	 * Sets the screen up; SubForm2 extends it for its sub-types. A sub-type below 142 that has no
	 * screen of its own yet (and is no menu page) shows as a message window, so it can be closed.
	 */
	public boolean init() throws IOException
	{
		result = 0;
		phase = 0;
		frameCount = 0;
		animTick = 0;
		if (subType == NEW_GAME) {
			companyName = Player.createCompanyName();
			return true;
		}
		if (subType == SYNC)
			return true;
		if ((subType == REWARD_MONEY || subType == REWARD_COINS || subType == REWARD_ITEM) && actions != null)
			applyReward();
		if (subType == PROPOSALS)
			return initProposals();
		if (subType == MEETING)
			return initMeeting();
		if (subType == WORLD || subType == NUMBER_INPUT) {
			resetState();
			return true;
		}
		if (subType == REWARDS)
			return replaceWith(new MailForm(0)) && close();
		if (showsList())
			resetState();
		if (subType == RELEASE_RESULT)
			initRelease();
		initStaff();
		if (subType == ROOM)
			initRoomReward();
		initNotice();
		initWindow();
		if (buttons == null && subType < FIRST_SUBFORM2 && !showsList())
			buttons = splitButtons("");
		if (isChoice()) {
			selectedIndex = subType == CHOICE ? paramValue : 0;
			result = -1;
		} else if (buttons != null) {
			selectedIndex = 0;
		}
		return true;
	}

	/**
	 * A reward window applies the command that gave it once, when it opens: 12 money, 13 coins, 4
	 * an item (count in command[2], at least one, as EventData's command 4 adds it).
	 */
	private void applyReward()
	{
		int[] command = actions;
		actions = null;
		if (command[0] == 12) {
			appData.player.addMoney(command[1]);
			message = AppData.format("\u91d1\u94b1<0>", AppData.formatNumber(command[1]));
		} else if (command[0] == 13) {
			appData.player.addInGameCoins(command[1]);
			message = AppData.format("\u786c\u5e01<0>\u679a", AppData.formatNumber(command[1]));
		} else if (command[0] == 4) {
			dataManager.items[command[1]].addCount(command.length > 2 && command[2] > 0 ? command[2] : 1);
		}
	}

	/** a popup with two or more buttons */
	private boolean isChoice()
	{
		return buttons != null && buttons.length > 1;
	}

	/** The per-frame work: the popups answer their keys here. */
	@Override
	public boolean process() throws IOException, InterruptedException
	{
		super.process();
		frameCount = (frameCount + 1) % Integer.MAX_VALUE;
		if (subType == NEW_GAME)
			return processNewGame();
		if (subType == SYNC)
			return processSync();
		if (subType == PROPOSALS)
			return processProposals();
		if (subType == MEETING)
			return processMeeting();
		if (subType == WORLD)
			return processWorld();
		if (subType == NUMBER_INPUT)
			return processNumberInput();
		if (subType == LOGIN_ROULETTE && phase == 1)
			return spinRoulette();
		if (isChoice()) {
			int count = buttons.length;
			if (canvas.consumeButton(KEY_LEFT | KEY_UP))
				selectedIndex = (selectedIndex - 1 + count) % count;
			else if (canvas.consumeButton(KEY_RIGHT | KEY_DOWN))
				selectedIndex = (selectedIndex + 1) % count;
			if (canvas.consumeButton(KEY_CONFIRM)) {
				if (selectedIndex >= 0 && selectedIndex < count)
					return finishWith(selectedIndex);
			} else if (canvas.consumeButton(KEY_SOFT_RIGHT)) {
				selectedIndex = -1;
				return finishWith(-1);
			}
		} else if (buttons != null) {
			if (canvas.consumeButton(KEY_CONFIRM | KEY_SOFT_LEFT | KEY_SOFT_RIGHT))
				return finishWith(0);
		} else if (showsList()) {
			return processMenuPage();
		}
		return true;
	}

	/**
	 * The new game: the company's name is entered on the panel over the canvas and confirmed;
	 * then a fresh game is made, named and saved to its slot, and the form ends with result 1 and
	 * the track to play (actions[0], volume) for the title, which fades into the game. Backing out
	 * of the entry ends with result 0: the title stays.
	 */
	private boolean processNewGame() throws IOException
	{
		if (phase == 0) {
			String name = new MainPanel(translateFormatInt("公司名称(全角<0>文字以内)", 8), companyName, 16).waitForResult(canvas);
			if (name == null)
				return finishWith(0);
			companyName = name;
			popup = createChoice(translateWith("公司名称是「<0>」<br>这样可以吗?", Language.translate(name)), "是\t否", 0);
			phase = 1;
			return formManager.pushForm(popup);
		}
		// back from the question: "是" starts the game, anything else asks for the name again
		if (popup.result != 0) {
			phase = 0;
			return true;
		}
		appData.resetGame();
		PlatformData[] platforms = dataManager.platforms;
		for (int i = 0; i < platforms.length; i++)
			platforms[i].checkStart();
		// the first floor opens with three staff at its desks (Player.update introduces them)
		for (int i = 0; i < 3; i++)
			appData.player.getRoom(0).addStaff(Staff.create(i));
		appData.player.initCompany(companyName);
		// the avatar's profile starts unanswered; the save writes its slots
		appData.player.avatar.resetSlots();
		appData.saveData();
		actions = new int[] { AppData.bgmIds[2] };
		volume = appData.systemData.ints[3] * 51;
		return finishWith(1);
	}

	/**
	 * The server's clock (Player.tick holds the game's time while this form is open): the wait is
	 * shown for a frame, then the player syncs and the download events whose time has come open
	 * (sub-type 17); the partner companies are published once one is open. Then the friends' side
	 * runs (SubForm2 146): flag 1 refreshes the friends' records (a new day also searches new
	 * meeting partners), flag 4 reads the friends' visits and orders, their mail and gifts, and
	 * uploads this player's record for them. Once it is done the form closes and a new day shows
	 * what it found on the login bonus (SubForm2 154), another day the visits and orders counted
	 * (SubForm2 147). A failed sync leaves the clock as it was and says so.
	 */
	private boolean processSync()
	{
		if (frameCount < 2)
			return true;
		Player player = appData.player;
		if (phase == 0) {
			if (!player.syncServerTime())
				return replaceWith(createNetworkErrorForm(null));
			Player.checkDownloadEvents(player.getCurrentTime());
			publishPartners(player);
			phase = 1;
			return replaceWith(SubForm2.createTeamForm(1 | 4, null));
		}
		finishWith(1);
		if (player.dayChanged) {
			player.dayChanged = false;
			return replaceWith(SubForm2.createConfirmForm(player.continuedLogin));
		}
		if (player.getVisitBonus() + player.getSupportBonus() > 0)
			return replaceWith(create(147));
		return true;
	}

	/**
	 * The partner companies (161) are published (guide flag 3) once a preset company is open to
	 * contract: its platform's gauge has reached its threshold (Company.canBuild).
	 */
	private void publishPartners(Player player)
	{
		for (int i = 0; i < dataManager.companies.length && !player.isGuideUnlocked(GUIDE_PARTNERS); i++) {
			if (new Company(0, i).canBuild())
				player.setGuideFlag(GUIDE_PARTNERS);
		}
	}

	/**
	 * A popup does not hand itself over to the event form as the screens under it do
	 * (MyFormBase.update); its per-frame work is in process.
	 */
	@Override
	public boolean update()
	{
		return true;
	}

	/**
	 * Keeps the answer and closes the form. The development's result (sub-type 38) ends the
	 * development: its game is recorded, then DevelopForm.exitToMenu queues the release and goes
	 * back to the office, where the treasures found in it are paid out (23). The notice of bugs at
	 * its end (37) starts its late stage, the bug fixing. A release result with a turn's events
	 * goes on to the game show (25); a level-up at each GIFT_LEVELS levels to the gift chance
	 * (SubForm2 156). The windows of the platforms, treasures, the roulette and the special
	 * command answer first.
	 */
	public boolean finishWith(int answer)
	{
		result = answer;
		if (subType == APPLICANTS && answer == 0) {
			SubForm hire = create(RESULT);
			hire.targetStaff = targetStaff;
			return close() && replaceWith(hire);
		}
		if (subType == BUG_FIX)
			appData.developForm.advanceToLate();
		if (subType == DEVELOP_RESULT) {
			recordRelease();
			return close() && appData.developForm.exitToMenu() && openTreasure();
		}
		if (subType == LEVEL_UP && appData.player.getLevel() % GIFT_LEVELS == 0)
			AppData.showForm(create(156));
		// the debug menu's throwaway proposal (debugOpen) does not stay to sell
		if (subType == RELEASE_RESULT && debugOpen)
			appData.currentProposal = null;
		if (subType == RELEASE_RESULT && !appData.player.upcomingEvents.isEmpty()) {
			appData.saveData.ints[29]++;
			AppData.showForm(gameShow((BaseData)appData.player.upcomingEvents.get(0)));
		}
		if (subType == ROOM && actions != null)
			return handOverRoomReward();
		if (answerWindow(answer))
			return true;
		return close();
	}

	/**
	 * Touch values: 0x20000 | n picks row or button n, 0x140000 | n turns a toggle to n; every
	 * value goes on to onTouch.
	 */
	@Override
	public void applySetting(int id, int option)
	{
		if ((id & 0xFFFF0000) == TOUCH_ROW)
			selectedIndex = option;
		else if ((id & 0xFFFF0000) == TOUCH_TOGGLE)
			toggleIndex = option;
		onTouch(id, option);
		super.applySetting(id, option);
	}

	/**
	 * The drags of a list's area (kind 17) scroll its ScrollList (SubForm2 164), as MailForm's list;
	 * without one, their steps go to scrollMomentum.
	 */
	@Override
	public boolean onTouch(TouchEvent event)
	{
		if (event.component.type != 17)
			return true;
		if (scrollList != null)
			scrollList.onTouch(event.type, event);
		else if (event.type == 0)
			dragDistance = 0;
		else if (event.type == 8) {
			scrollMomentum += event.valueY;
			dragDistance += Math.abs(event.valueY);
		}
		return false;
	}

	/** Touch hook of the screens; keyMask holds the touch id's high bits. */
	public void onTouch(int keyMask, int actionMask)
	{
		if (showsMenu() && (keyMask & 0xFFFF0000) == MENU_SLOT)
			appData.menuForm.applySetting(keyMask, actionMask);
		if (subType == MEETING && (keyMask & 0xFFFF0000) == TOUCH_ROW)
			meeting.selection = actionMask;
	}

	@Override
	public void draw(Graphics g)
	{
		super.draw(g);
		if (buttons != null)
			drawPopup(g);
		else if (subType == WORLD)
			drawWorld(g);
		else if (showsList())
			drawMenuPage(g);
		else if (subType == PROPOSALS)
			drawProposals(g);
		else if (subType == MEETING)
			meeting.paint(g);
		if (subType == TREASURE && actions != null)
			Treasure.draw(g, actions, 120 + offsetX, 112, 4);
		if (subType == SYNC)
			drawWaiting(g, "通信中", false);
		if (subType == ROOM && actions != null)
			Treasure.draw(g, actions, 120 + offsetX, 103, 4);
	}

	/**
	 * A window in the middle of the 240 x 240 view: title, text lines and the buttons. The view's
	 * origin is set first, since a full redraw hands on the origin of the form drawn under it.
	 */
	private void drawPopup(Graphics g)
	{
		g.setTranslation(0, 0);
		String[] lines = wrapLines(plainText(message), 196);
		boolean hasTitle = title != null && title.length() > 0;
		int height = lines.length * 16 + 48 + (hasTitle ? 18 : 0);
		int top = 120 - height / 2 + offsetY;
		int left = 16 + offsetX;
		g.setColor(Graphics.toOpaqueColor(64, 48, 24));
		g.fillRect(left, top, 208, height);
		g.setColor(Graphics.toOpaqueColor(255, 250, 230));
		g.fillRect(left + 2, top + 2, 204, height - 4);
		if (subType == SHOPKEEPER)
			drawCharacter(g, left + 24, top + 2, SHOPKEEPER, 0, 1);
		int y = top + 12;
		if (hasTitle) {
			g.setColor(Graphics.toOpaqueColor(200, 40, 40));
			g.drawStringAligned(title, left + 104, y, 34);
			y += 18;
		}
		// the development's step (49): its idea drawn over its name, in the lines left blank for it
		if (subType == RECIPE)
			appData.currentProposal.getIdea(paramValue).drawIcon(g, left + 90, y - 6);
		g.setColor(Graphics.toOpaqueColor(40, 40, 40));
		for (int i = 0; i < lines.length; i++)
			g.drawStringAligned(lines[i], left + 104, y + i * 16, 34);
		int count = buttons.length;
		int width = (192 - (count - 1) * 8) / count;
		int by = top + height - 28;
		for (int i = 0; i < count; i++) {
			int bx = left + 8 + i * (width + 8);
			boolean selected = isChoice() ? (i == selectedIndex) : true;
			g.setColor(selected ? Graphics.toOpaqueColor(255, 160, 40) : Graphics.toOpaqueColor(190, 190, 190));
			g.fillRect(bx, by, width, 22);
			g.setColor(Graphics.toOpaqueColor(40, 40, 40));
			g.drawStringAligned(buttons[i], bx + width / 2, by + 11, 34);
			GameView.addGraphicButton(g, 3, bx, by, width, 22, TOUCH_ROW | i);
		}
	}

	/** The text's lines, each broken where it would run past the width. */
	private static String[] wrapLines(String text, int width)
	{
		java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
		for (String line : text.split("\n")) {
			int start = 0;
			for (int end = start + 2; end <= line.length(); end++) {
				if (AppData.font.measureTextWidth(line.substring(start, end)) > width) {
					lines.add(line.substring(start, end - 1));
					start = end - 1;
				}
			}
			lines.add(line.substring(start));
		}
		return lines.toArray(new String[0]);
	}

	/** Text without the markup tags, with <br> as a line break (the popups, the pad's soft keys). */
	public static String plainText(String text)
	{
		if (text == null)
			return "";
		return text.replace("<br>", "\n").replaceAll("<[^>]*>", "");
	}

	// ------------------------------------------------------------------ state queries

	public void setOffsetX(int x)
	{
		offsetX = x;
	}

	/** The bottom menu stays live over its own pages. */
	public boolean showsMenu()
	{
		for (int i = 0; i < menuPages.length; i++) {
			if (menuPages[i] == subType)
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ menu pages
	//
	// What the code tells of MenuForm's five pages:
	// - slot 1, STAFF (createWithStaff(0, null, 0)): the company's staff. The status bar is left out
	//   over it (RealTimeForm) and a tap on its slot gives up the bar's keys (MenuForm acceptInput)
	//   while the page slides in; the page gives them back once it stands.
	// - slot 4, page 4: 「系统」, which holds 「设定变更」 (RalrarexText's rotation notice: 从菜单｢系统｣-
	//   ｢设定变更｣), the mail box (MenuForm badges the slot for unread mail) and 「通知设定」, the
	//   notification settings (SubForm2 153) beside 「设定变更」. Its other badge, the
	//   trophy whose prize waits, goes with the trophies' list (TrophyData: won when locked).
	// - slot 0, page 48: the one page with the status bar over it (RealTimeForm hides it over the
	//   others), which shows the meeting points and the coins that meetings cost; its rows start
	//   the meetings (see the meeting section).
	// - slots 2 and 3 (pages 11, 12): the company's page and the ideas' page (see their section).

	/** page 4, 「系统」 */
	private static final int SYSTEM = 4;
	/** the key of the bar's slot buttons (MenuForm.applySetting) */
	private static final int MENU_SLOT = 0x30000;
	private static final String[] systemRows = { "设定变更", "邮件", "奖杯", "通知设定" };
	/** page 4's list of the trophies (its row's index + 1) */
	private static final int TROPHIES = 3;
	/** page 4's row of the notification settings (SubForm2 153) */
	private static final int NOTICE_ROW = 3;
	/**
	 * the rows of 「设定变更」, the keys of MyFormBase.applySetting they change and their number of
	 * values: volumes 0 to 5 (applySetting scales them by 51), the orientation, the money in 円 or
	 * $ (formatMoney), the drawing (0 smooth; 2 also leaves the friend screen's shade out) and
	 * the controls
	 */
	private static final String[] settingRows = { "BGM音量", "SE音量", "画面回转", "金额显示", "画质", "操作" };
	private static final int[] settingKeys = { 0x80000, 0x90000, 0xB0000, 0xA0000, 0x60000, 0x70000 };
	private static final int[] settingLevels = { 6, 6, 0, 2, 3, 2 };
	/**
	 * the orientation key: -1 lets the screen turn (ON), 0 keeps the device's default (OFF); it
	 * comes with the removal of the ads (applySetting keeps it while Config.soundOn says they show)
	 */
	private static final int ROTATION = 0xB0000;
	/** the key of the money's display */
	private static final int CURRENCY = 0xA0000;
	private static final int ROW_HEIGHT = 26;
	private static final int ROW_GAP = 2;
	private static final int LIST_TOP = 34;

	/**
	 * A menu page's frame: when the bar slides to another slot the page makes way (the menu draws
	 * it as it slides out); the back key leaves a sub-list (「设定变更」...) for its page, or the page
	 * for the office with the bar on no slot (as Meeting does when it closes the page it came
	 * from); a chosen row opens what it leads to.
	 */
	private boolean processMenuPage()
	{
		MenuForm menu = appData.menuForm;
		// the tap on the staff slot took the bar's keys for the slide; the page, once it stands,
		// lets go of them, so its back key and the bar's slots lead off it
		menu.acceptInput = true;
		if (menu.isSliding() && menu.getSelectedForm() != this)
			return close();
		if (popup != null)
			return answerPageRow();
		if (canvas.consumeButton(KEY_SOFT_RIGHT)) {
			if (phase != 0) {
				phase = 0;
				resetState();
				return true;
			}
			if (menu.getSelectedForm() == this)
				menu.reset();
			return finishWith(0);
		}
		selectableCount = menuRowCount();
		handleListInput(ROW_HEIGHT, ROW_GAP);
		if (canvas.consumeButton(KEY_CONFIRM) && selectedIndex >= 0 && selectedIndex < selectableCount)
			return openMenuRow(selectedIndex);
		return true;
	}

	/**
	 * A row chosen: a staff member's skill (as the rows of the floor staff list, SubForm2 164,
	 * lead to it), 「设定变更」, the mail box, the trophies, the notification settings (SubForm2 153),
	 * or the next value of a setting; pages 11 and 12 have their own.
	 */
	private boolean openMenuRow(int index)
	{
		if (subType == STAFF)
			return replaceWith(createSkillForm(((Staff)appData.player.allStaff.get(index)).getSkill()));
		if (subType == MEETING_PAGE)
			return openMeeting(index);
		if (subType == COMPANY_PAGE || subType == IDEA_PAGE)
			return openPageRow(index);
		if (subType == ITEM_SHOP)
			return buyItem(dataManager.items[index]);
		if (subType == MENU)
			return index == 0 ? replaceWith(create(ITEM_SHOP)) && close() : finishWith(0);
		if (phase == 0) {
			if (index == NOTICE_ROW)
				return replaceWith(create(153));
			if (index != 1) {
				phase = index + 1;
				resetState();
				return true;
			}
			return replaceWith(new MailForm(0));
		}
		if (phase == TROPHIES)
			return true;
		int key = settingKeys[index];
		int value = getValue(key, 0);
		if (key == ROTATION)
			applySetting(key, value == -1 ? 0 : -1);
		else
			applySetting(key, (value + 1) % settingLevels[index]);
		// kept at once: the system record and the game's (its drawing and controls)
		appData.saveData();
		return true;
	}

	/** the rows of the page: its staff, its rows or those of 「设定变更」 (phase 1); none where unknown */
	private int menuRowCount()
	{
		if (subType == STAFF)
			return appData.player.allStaff.size();
		if (subType == SYSTEM)
			return phase == 0 ? systemRows.length : phase == 1 ? settingRows.length : dataManager.trophies.length;
		if (subType == COMPANY_PAGE || subType == IDEA_PAGE)
			return pageRowCount();
		if (subType == MEETING_PAGE)
			return appData.player.isGuideUnlocked(GUIDE_FORMAL_MEETING) ? meetingRows.length : 1;
		if (subType == ITEM_SHOP)
			return dataManager.items.length;
		if (subType == MENU)
			return shopRows.length;
		return 0;
	}

	private String menuRowLabel(int index)
	{
		if (subType == STAFF)
			return ((Staff)appData.player.allStaff.get(index)).getFullName();
		if (subType == MEETING_PAGE)
			return meetingRows[index];
		if (subType == COMPANY_PAGE || subType == IDEA_PAGE)
			return pageRowLabel(index);
		if (subType == ITEM_SHOP)
			return translateWith("<0> (<1>)", dataManager.items[index].name + "\t" + dataManager.items[index].getCount());
		if (subType == MENU)
			return shopRows[index];
		if (phase == TROPHIES)
			return dataManager.trophies[index].getDisplayName();
		return phase == 0 ? systemRows[index] : settingRows[index];
	}

	/** the right of a row: the staff member's job and level, or the setting's value */
	private String menuRowValue(int index)
	{
		if (subType == STAFF) {
			Staff staff = (Staff)appData.player.allStaff.get(index);
			return staff.getJob().name + " " + translateFormatInt("Lv<0>", staff.level);
		}
		if (subType == COMPANY_PAGE || subType == IDEA_PAGE)
			return pageRowValue(index);
		if (subType == ITEM_SHOP)
			return formatMoney(dataManager.items[index].getPrice());
		if (subType == MENU)
			return "";
		if (phase == TROPHIES)
			return dataManager.trophies[index].isLocked() ? "获得" : "";
		if (phase == 0)
			return "";
		int value = getValue(settingKeys[index], 0);
		if (settingKeys[index] == ROTATION)
			return value == -1 ? "ON" : "OFF";
		if (settingKeys[index] == CURRENCY)
			return formatMoney(10000);
		return String.valueOf(value);
	}

	/**
	 * The page in a window above the bar, moved by the slide's offset, its rows taking taps once it
	 * stands still. Pages 48 and 10 draw the bar themselves: MenuForm.draw leaves it out over them,
	 * yet its drawMenu makes the slots live on them.
	 */
	private void drawMenuPage(Graphics g)
	{
		if (subType == STAFF || subType == SYSTEM || subType == MEETING_PAGE || subType == COMPANY_PAGE || subType == IDEA_PAGE || subType == ITEM_SHOP || subType == MENU) {
			int count = menuRowCount();
			int height = gameView.getScaledHeight() - 40;
			int listHeight = height - LIST_TOP - 6;
			visibleRows = Math.max(listHeight / (ROW_HEIGHT + ROW_GAP), 1);
			g.setTranslation(offsetX + (gameView.getScaledWidth() - 240) / 2, 0);
			AppData.drawFrame(g, 2, 2, 236, height);
			AppData.drawBar(g, 10, 6, 220, 24, 12);
			g.setColor(AppData.colorMain);
			if (offsetX == 0)
				beginListArea(g, 12, LIST_TOP, 216, listHeight);
			g.drawStringOutline(subType == ITEM_SHOP ? shopRows[0] : subType == MENU ? "商店" : subType == STAFF ? "员工" : subType == MEETING_PAGE ? meetingRows[0] : subType == COMPANY_PAGE || subType == IDEA_PAGE ? pageTitle() : phase == 0 ? "系统" : systemRows[phase - 1], 120.0F, 18.0F, AppData.colorSub, 34);
			for (int i = scrollRow; i < count && i < scrollRow + visibleRows; i++) {
				int y = LIST_TOP + (i - scrollRow) * (ROW_HEIGHT + ROW_GAP);
				AppData.drawContentArea(g, 12, y, 228, y + ROW_HEIGHT);
				g.setColor(AppData.colorMain);
				g.drawStringAligned(menuRowLabel(i), 18.0F, y + 13, 32);
				g.drawStringAligned(menuRowValue(i), 222.0F, y + 13, 36);
				if (subType == COMPANY_PAGE || subType == IDEA_PAGE)
					drawPageRow(g, i, y);
				if (i == selectedIndex)
					drawCursor(g, 12, y, 216, ROW_HEIGHT);
				if (offsetX == 0)
					addRowTouch(g, 12, y, 216, ROW_HEIGHT, LIST_TOP, listHeight, i);
			}
			if (count == 0 && subType == STAFF) {
				g.setColor(AppData.colorSub);
				g.drawStringOutline("没有员工", 120.0F, LIST_TOP + 40, AppData.colorMain, 34);
			}
			g.setTranslation(0, 0);
		}
		if (subType == 48 || subType == STAFF)
			appData.menuForm.drawMenu(g);
	}

	// ------------------------------------------------------------------ shops (sub-types 5, 19, 50, 108)
	//
	// What the code tells: the coin shop's shopkeeper speaks through sub-type 5 (BillingForm's
	// createMessage(5, ...)), the one the shop's heading shows (drawCharacter 5). BillingForm 5 asks
	// which shop: 南瓜商会 (new SubForm(19)) or the ticket shop (BillingForm 2), whose 「商店」 key
	// opens the menu of its page (createMenu(1), 50): the shops again. 南瓜商会 sells the items at
	// their price (ItemData.getPrice, which nothing else reads), paid in money as the floors and
	// the furniture are. 「前往奖励」 (BillingForm 6; SubForm2 147 and 154, whose pages count the mail
	// received) opens 108: the rewards, which come by mail, in the mail box.

	static final int SHOPKEEPER = 5;
	static final int ITEM_SHOP = 19;
	static final int REWARDS = 108;
	private static final String[] shopRows = { "南瓜商会", "票券店铺" };

	/** The menu pages, and the lists of the shops that take their frame. */
	private boolean showsList()
	{
		return showsMenu() || subType == ITEM_SHOP || subType == MENU;
	}

	/** A piece of the item for its price, once it has room (as the room reward hands one over). */
	private boolean buyItem(ItemData item)
	{
		if (!appData.player.hasMoney(item.getPrice()))
			return replaceWith(createMessage("资金不够。"));
		if (!item.addCount(1))
			return replaceWith(createMessage("道具已满。"));
		appData.player.trySpendMoney(item.getPrice());
		appData.saveData();
		return true;
	}

	/**
	 * The net ranking (RankForm's type 0, in pt) takes a released game's score at the end of its
	 * run: the best one, with the game's name, kept for RankForm to send (the debug menu's
	 * 毎回ﾈｯﾄﾗﾝｷﾝｸﾞ takes every one).
	 */
	private void enterRanking(GameRecord game)
	{
		if (game.secureScore.getValue() <= appData.getBest0() && !DebugForm.debugFlag)
			return;
		appData.setBest0(game.secureScore.getValue());
		appData.rankData.strings[0] = game.getDisplayName();
		appData.save();
	}

	// ------------------------------------------------------------------ pages 11 and 12
	//
	// What the code tells: MenuForm badges slot 2 (page 11) with newItems[4] and slot 3 (page 12)
	// with newItems[5] to [7], and the screens below have no other opener.
	// - page 11, 「公司」: the floors (Player.addRoom for a new floor at RoomData.getPrice(false),
	//   Room.changeRoom to the next room at getPrice(true), a floor's staff SubForm2 164), the
	//   furniture (FurnitureData.canUse and isNotSpecial pick it, getTotalValue prices it, GameForm
	//   state 3 places it and pays; guide flag 5, 部屋を飾る, is set as the row opens; newItems[4]
	//   tells of furniture that the level reached makes usable), the world (62), the net ranking
	//   (RankForm), the shop (BillingForm 5: guide 6, お得なショップ, is the one menu item always
	//   published) and, once guide flag 3 publishes them as flag 4 does the formal meeting, the
	//   partner companies (SubForm2 161).
	// - page 12, 「点子」: the ideas held by kind (IdeaData.kindNames, appData.getIdeas(kind, false)),
	//   each opening its detail (SubForm2 148); newItems[5 + kind] tells of an idea of that kind
	//   gained (IdeaData.addQuantity).

	/** page 11, the company's */
	private static final int COMPANY_PAGE = 11;
	/** page 12, the ideas' */
	private static final int IDEA_PAGE = 12;
	/** the rows of page 11; the last, 参加企業の獲得, shows once its guide flag publishes it (3) */
	private static final String[] companyRows = { "楼层", "家具", "世界进出", "排行榜", "商店", "参加企业" };
	private static final int GUIDE_PARTNERS = 3;
	/** newItems[4]: usable furniture not yet seen */
	public static final int NEW_FURNITURE = 4;
	/** newItems[5 + kind]: an idea of the kind gained and not yet seen */
	public static final int NEW_IDEA = 5;
	/** the guide flag of decorating the rooms (DebugForm.menuTitles[5]) */
	private static final int GUIDE_DECORATE = 5;
	/** page 11's sub-lists: the floors, the furniture */
	private static final int FLOORS = 1;
	private static final int FURNITURE = 2;

	private String pageTitle()
	{
		if (subType == IDEA_PAGE)
			return phase == 0 ? "点子" : IdeaData.kindNames[phase - 1];
		return phase == 0 ? "公司" : companyRows[phase - 1];
	}

	private int pageRowCount()
	{
		if (phase == 0 && subType == COMPANY_PAGE)
			return companyRows.length - (appData.player.isGuideUnlocked(GUIDE_PARTNERS) ? 0 : 1);
		if (phase == 0)
			return IdeaData.kindNames.length;
		if (subType == COMPANY_PAGE && phase == FLOORS)
			return appData.player.getRoomCount() + 1;
		return items.size();
	}

	/** a floor's number and room, the row that adds one, a piece of furniture or an idea */
	private String pageRowLabel(int index)
	{
		if (phase == 0)
			return subType == IDEA_PAGE ? IdeaData.kindNames[index] : companyRows[index];
		if (subType == IDEA_PAGE)
			return ((IdeaData)items.get(index)).name;
		if (phase == FURNITURE)
			return ((FurnitureData)items.get(index)).name;
		if (index == appData.player.getRoomCount())
			return "增建楼层";
		return (index + 1) + "F " + appData.player.getRoom(index).roomData.name;
	}

	/** the price of the new floor, of a floor's next room, of a piece; an idea's level */
	private String pageRowValue(int index)
	{
		if (phase == 0)
			return subType == IDEA_PAGE ? String.valueOf(appData.getIdeas(index, false).size()) : "";
		if (subType == IDEA_PAGE)
			return translateFormatInt("Lv<0>", ((IdeaData)items.get(index)).getLevel());
		if (phase == FURNITURE)
			return formatMoney(((FurnitureData)items.get(index)).getTotalValue());
		RoomData next = nextRoom(index);
		return next == null ? "" : formatMoney(index == appData.player.getRoomCount() ? next.getPrice(false) : next.getPrice(true));
	}

	/** the room a new floor starts with, or the one a floor changes to; null at the last */
	private RoomData nextRoom(int floor)
	{
		RoomData[] rooms = dataManager.rooms;
		if (floor == appData.player.getRoomCount())
			return rooms[0];
		int next = appData.player.getRoom(floor).roomData.dataId + 1;
		return next < rooms.length ? rooms[next] : null;
	}

	/** a row's badge of what is new, a piece's icon and stars */
	private void drawPageRow(Graphics g, int index, int y)
	{
		boolean isNew = false;
		if (phase == 0 && subType == IDEA_PAGE)
			isNew = appData.record.hasNewItem(NEW_IDEA + index);
		else if (phase == 0)
			isNew = index == FURNITURE - 1 && appData.record.hasNewItem(NEW_FURNITURE);
		else if (subType == COMPANY_PAGE && phase == FURNITURE) {
			FurnitureData furniture = (FurnitureData)items.get(index);
			int x = offsetX + (gameView.getScaledWidth() - 240) / 2;
			// the icon is drawn where the debug menu shows it (154, 150): moved onto the row
			g.setTranslation(x + 96 - 154, y + 5 - 150);
			furniture.drawIcon(g, 0);
			g.setTranslation(x, 0);
			drawLevelStars(g, 116, y + 9, furniture.getStars());
		}
		if (isNew)
			drawNoticeBar(g, 150, y + 8);
	}

	/** A row of page 11 or 12: a sub-list, a screen, or (in a sub-list) its question or screen. */
	private boolean openPageRow(int index)
	{
		Player player = appData.player;
		if (phase == 0 && subType == IDEA_PAGE) {
			appData.record.newItems[NEW_IDEA + index] = false;
			items = appData.getIdeas(index, false);
		} else if (phase == 0 && index == FURNITURE - 1) {
			appData.record.newItems[NEW_FURNITURE] = false;
			if (!player.isGuideUnlocked(GUIDE_DECORATE))
				player.setGuideFlag(GUIDE_DECORATE);
			items = new FastVector();
			FurnitureData[] furnitures = dataManager.furnitures;
			for (int i = 0; i < furnitures.length; i++) {
				if (furnitures[i].canUse() && furnitures[i].isNotSpecial())
					items.add(furnitures[i]);
			}
		} else if (phase == 0 && index == 2) {
			return replaceWith(create(62));
		} else if (phase == 0 && index == 3) {
			return replaceWith(new RankForm());
		} else if (phase == 0 && index == 4) {
			return replaceWith(new BillingForm(5));
		} else if (phase == 0 && index == 5) {
			return replaceWith(create(161));
		}
		if (phase == 0) {
			phase = index + 1;
			resetState();
			return true;
		}
		if (subType == IDEA_PAGE)
			return replaceWith(SubForm2.createIdeaForm((IdeaData)items.get(index)));
		if (phase == FURNITURE)
			return placeFurniture((FurnitureData)items.get(index));
		RoomData next = nextRoom(index);
		if (index < player.getRoomCount() && next == null)
			return replaceWith(SubForm2.createStaffSelectForm(index));
		if (index < player.getRoomCount())
			popup = createChoice(translateWith("<0>F\n改装为<1>需要<2>。", (index + 1) + "\t" + next.name + "\t" + formatMoney(next.getPrice(true))), "员工\t改装", 0);
		else
			popup = createChoice(translateWith("增建楼层需要<0>。\n可以吗?", formatMoney(next.getPrice(false))), "是\t否", 0);
		popup.requestCode = index;
		return formManager.pushForm(popup);
	}

	/**
	 * The floor's question answered: its staff, or its next room (the floor's furniture goes, as
	 * the debug menu's change does), or the new floor, each paid for first.
	 */
	private boolean answerPageRow()
	{
		SubForm answer = popup;
		popup = null;
		int floor = answer.requestCode;
		Player player = appData.player;
		boolean isNew = floor == player.getRoomCount();
		if (answer.result == 0 && !isNew)
			return replaceWith(SubForm2.createStaffSelectForm(floor));
		if (answer.result != (isNew ? 0 : 1))
			return true;
		RoomData next = nextRoom(floor);
		if (!player.trySpendMoney(next.getPrice(!isNew)))
			return replaceWith(createMessage("资金不够。"));
		if (isNew) {
			player.addRoom(next);
		} else {
			Room room = player.getRoom(floor);
			room.resetChips();
			room.changeRoom(next);
		}
		appData.saveData();
		return true;
	}

	/**
	 * A piece picked: with the money for it, the page gives way to the office, which places it
	 * (GameForm state 3) and pays.
	 */
	private boolean placeFurniture(FurnitureData furniture)
	{
		if (!appData.player.hasMoney(furniture.getTotalValue()))
			return replaceWith(createMessage("资金不够。"));
		FurnitureData.current = furniture;
		appData.menuForm.reset();
		appData.gameForm.setState(3, 6);
		return finishWith(0);
	}

	// ------------------------------------------------------------------ meeting (sub-type 9)
	//
	// What the code tells: game.Meeting (会议, 正式会议) is no form of its own. It is made for the
	// SubForm that holds it (Meeting.create(..., parentForm)), which gives it the frames: init, update
	// (its key and tap handling: the buttons it draws are touch ids 0x20000 | n, the selection it
	// reads) and paint, and release at the end. Through that form it opens its children (the coin
	// shop BillingForm 6 when 8 coins are missing, the partner change SubForm2 142, the friend
	// request 143, the team 146, the results) and closes it when it ends. It paints the whole view,
	// its coins at the foot: the form is a full screen under which neither the status bar
	// (RealTimeForm) nor the menu bar (MenuForm) is drawn; 9 is one such sub-type. Its ends reset the
	// menu bar (appData.menuForm.reset()): it is started from a menu page, and page 48 is the one page
	// with the status bar over it, showing the meeting points and the coins the meetings cost. The
	// formal meeting comes with the menu item 「本格会議」 that the debug menu's メニュー公開 publishes
	// (guide flag 4). A meeting spends count meeting points (Meeting's 「开始」 or 「连续<n>次」).

	/** the full-screen form that holds a meeting */
	static final int MEETING = 9;
	/** the menu page the meetings start from */
	private static final int MEETING_PAGE = 48;
	/** the guide flag that publishes the formal meeting (DebugForm.menuTitles[4], 本格会議) */
	private static final int GUIDE_FORMAL_MEETING = 4;
	/** the rows of page 48: the meeting (mode 0) and the formal meeting (mode 1) */
	private static final String[] meetingRows = { "会议", "正式会议" };

	/** the meeting this form holds */
	private Meeting meeting;

	/**
	 * A meeting in its form: type 0 is the meeting, 1 the formal meeting; autoPlay starts it at
	 * once, persist spends its meeting points, lastStep ends it back in the office.
	 */
	public static SubForm createMeeting(int type, boolean autoPlay, boolean persist, boolean lastStep)
	{
		SubForm form = create(MEETING);
		form.meeting = Meeting.create(type, autoPlay, persist, lastStep, form);
		return form;
	}

	private boolean initMeeting()
	{
		meeting.init();
		return true;
	}

	/** The meeting's frame; it closes this form itself when it ends. */
	private boolean processMeeting()
	{
		meeting.update();
		return true;
	}

	/** A row of page 48: the meeting; the formal meeting. */
	private boolean openMeeting(int index)
	{
		return replaceWith(createMeeting(index, false, true, false));
	}

	/** A closed meeting form lets its meeting go (its background image, its bubbles). */
	@Override
	public boolean canClose()
	{
		if (meeting != null)
			meeting.release();
		return super.canClose();
	}

	// ------------------------------------------------------------------ proposals (sub-type 52)
	//
	// What the code tells: the proposal cycle (Player.updateProposalMeeting) ends with the
	// proposals in player.proposals (made by Player.addProposal/addSequelProposal, each with its
	// genre, its hardware from the platform in saveData.ints[19], its proposer and its points) and
	// opens this form. A proposal picked
	// becomes appData.currentProposal and its development starts as the debug menu's 「游戏开发」
	// starts it (the active platform in saveData.ints[19] stays): ints[51], the floor that
	// DevelopForm.load takes, goes to 0 and the development form becomes the root. Its right soft
	// key 「返回」 closes it unpicked: the proposals stay in player.proposals, which the office's PC reopens.

	private boolean initProposals()
	{
		resetState();
		return true;
	}

	/** the rows: the proposals as they arrived (cursor keys or a tapped row, then confirm); 「返回」 closes */
	private boolean processProposals()
	{
		if (canvas.consumeButton(KEY_SOFT_RIGHT))
			return finishWith(0);
		selectableCount = appData.player.proposals.size();
		handleListInput(ROW_HEIGHT, ROW_GAP);
		if (canvas.consumeButton(KEY_CONFIRM) && selectedIndex >= 0 && selectedIndex < selectableCount)
			return startDevelop((Proposal)appData.player.proposals.get(selectedIndex));
		return true;
	}

	/** The debug menu's start of a development (DebugForm, 「游戏开发」) with the proposal picked. */
	private boolean startDevelop(Proposal proposal)
	{
		appData.currentProposal = proposal;
		appData.saveData.ints[51] = 0;
		// a new game is named from its ideas; a sequel keeps its record's name
		if (!proposal.hasRecord())
			proposal.buildTitle();
		return formManager.setRootForm(appData.developForm);
	}

	/** A window of rows: the proposal's name (genre, or the sequel's) and its hardware. */
	private void drawProposals(Graphics g)
	{
		FastVector proposals = appData.player.proposals;
		int listHeight = drawListWindow(g, "企划书");
		for (int i = scrollRow; i < proposals.size() && i < scrollRow + visibleRows; i++) {
			Proposal proposal = (Proposal)proposals.get(i);
			drawListRow(g, i, proposal.getDisplayName(0), proposal.hardware.name, listHeight);
		}
		g.setTranslation(0, 0);
	}

	/** A full-screen list's window with its heading; sets the rows that fit and answers the list's height. */
	private int drawListWindow(Graphics g, String heading)
	{
		int height = gameView.getScaledHeight() - 4;
		int listHeight = height - LIST_TOP - 6;
		visibleRows = Math.max(listHeight / (ROW_HEIGHT + ROW_GAP), 1);
		g.setTranslation((gameView.getScaledWidth() - 240) / 2, 0);
		AppData.drawFrame(g, 2, 2, 236, height);
		AppData.drawBar(g, 10, 6, 220, 24, 12);
		g.setColor(AppData.colorMain);
		g.drawStringOutline(heading, 120.0F, 18.0F, AppData.colorSub, 34);
		return listHeight;
	}

	/** A row of such a list: its label, its value on the right, the cursor and its touch area. */
	private void drawListRow(Graphics g, int i, String label, String value, int listHeight)
	{
		int y = LIST_TOP + (i - scrollRow) * (ROW_HEIGHT + ROW_GAP);
		AppData.drawContentArea(g, 12, y, 228, y + ROW_HEIGHT);
		g.setColor(AppData.colorMain);
		g.drawStringAligned(label, 18.0F, y + 13, 32);
		g.drawStringAligned(value, 222.0F, y + 13, 36);
		if (i == selectedIndex)
			drawCursor(g, 12, y, 216, ROW_HEIGHT);
		addRowTouch(g, 12, y, 216, ROW_HEIGHT, LIST_TOP, listHeight, i);
	}

	/** Popups drawn over the form below them, which stays in charge of its screen. */
	public boolean isOverlay()
	{
		return buttons != null;
	}

	/** The status bar (clock, battery) shows over the full-screen pages only. */
	public boolean isStatusVisible()
	{
		return !isOverlay();
	}

	// ------------------------------------------------------------------ release (sub-types 22, 38)
	//
	// What the code tells: the development's result window (38) ends the development through
	// DevelopForm.exitToMenu, which queues the release (Player.startRelease); the office then opens
	// its result (releaseResult, 22) while in play. The game the proposal made goes to the player's
	// released games while the proposal is still current (Player.prepareReleaseEvents needs both
	// the new record at index 0 and the proposal): its genre, content and method ideas (as
	// addSequelProposal reads them back), its stats (recordStats), its downloads as the sales, a
	// sequel one episode on. The proposal stays current and sells in the office (Player's
	// updateSales); its release event turns (Proposal.update) queue 22 again with the turn's events
	// (Player.upcomingEvents). 22 shows the proposal's sales and goals as the debug menu's rows
	// open it: the downloads, the profit and each goal (SaleTaskData types 1 to 4 at the levels in
	// saveData.ints[47..50]) with whether it is cleared; then the turn's event, if any, comes on
	// (the game show, 25) and counts as done (ints[29]). With no proposal it shows the last game.

	/** The release result's text: the current proposal's sales and goals, else the last game's. */
	private void initRelease()
	{
		FastVector games = appData.player.releasedGames;
		Proposal proposal = appData.currentProposal;
		if (proposal != null) {
			title = "发售结果";
			message = translateWith("<0>\n下载数 <1>\n销售额 <2>", proposal.getName() + "\t" + AppData.formatNumber(proposal.totalScore()) + "\t" + formatMoney(proposal.totalProfit));
			for (int type = 1; type < SaleTaskData.typeNames.length; type++) {
				int level = appData.saveData.ints[46 + type];
				if (level < dataManager.saleTasks.length)
					message += translateWith(SaleTaskData.isLevelCleared(type, level) ? "\n<0> <1> (目标 <2>) 达成" : "\n<0> <1> (目标 <2>)",
						SaleTaskData.typeNames[type] + "\t" + SaleTaskData.getProgress(type) + "\t" + dataManager.saleTasks[level].thresholds[type][0]);
			}
			if (!appData.player.upcomingEvents.isEmpty())
				message += translateWith("\n活动: <0>", ((ReleaseEventData)appData.player.upcomingEvents.get(0)).title);
		} else if (!games.isEmpty()) {
			GameRecord record = (GameRecord)games.get(0);
			title = "发售结果";
			message = translateWith("<0>\n下载数 <1>", record.getDisplayName() + "\t" + record.secureScore.getValue());
		}
	}

	/**
	 * The development's end: the proposal's game is recorded among the released games, and counts
	 * among the company's works (saveData.ints[20], the 「第<0>作」 of the next development).
	 */
	private void recordRelease()
	{
		Proposal proposal = appData.currentProposal;
		GameRecord record = new GameRecord();
		record.setName(proposal.hasRecord() ? proposal.record.getName() : proposal.title);
		record.episode = proposal.hasRecord() ? proposal.record.episode + 1 : 1;
		record.speed = proposal.getIdea(0).dataId;
		record.skill = proposal.getIdea(1).dataId;
		record.luck = proposal.getIdea(2).dataId;
		record.params = (int[])proposal.recordStats.clone();
		record.secureScore = new SecureLong(proposal.totalScore());
		appData.player.addGameRecord(record);
		appData.saveData.ints[20]++;
		appData.player.prepareReleaseEvents();
	}

	// ------------------------------------------------------------------ staff (sub-types 16, 26, 33, 35, 53)
	//
	// What the code tells: the formal meeting's style 0 (「还可能发现人才哦」) ends in the result 33
	// (createResultForm) while a floor has a free desk or the reserve a free place
	// (Player.anyRoomHasEvent, countFreeReserveSlots); the debug menu opens the applicant 26
	// (「入社希望」) and, when the floor has no free place, 16 with the staff not yet placed. A staff
	// member joins a floor through Room.addStaff, the reserve through Player.addReserveStaff. The
	// evolution 35 changes the job of the staff it gets (the debug menu hands it a copy); the
	// skill 53 shows its SkillData.

	private void initStaff()
	{
		if (subType == APPLICANTS)
			initApplicant();
		else if (subType == RESULT)
			initHire();
		else if (subType == STAFF_FULL)
			initStaffFull();
		else if (subType == EVOLVE)
			initEvolve();
		else if (subType == SKILL)
			initSkill();
	}

	/** 26: an applicant asks to join; 「录用」 hires them (33). */
	private void initApplicant()
	{
		targetStaff = pickApplicant();
		title = "应聘者";
		message = translateWith("<0>（<1>）\n想进入公司工作。\n要录用吗?", targetStaff.getFullName() + "\t" + targetStaff.getJob().name);
		buttons = splitButtons("录用\t不录用");
	}

	/**
	 * 33: the new staff member (an applicant picked when none is given) joins the first floor with
	 * a free place at a desk; with none, the window tells of the reserve instead (16).
	 */
	private void initHire()
	{
		if (targetStaff == null)
			targetStaff = pickApplicant();
		Player player = appData.player;
		for (int i = 0; i < player.getRoomCount(); i++) {
			Room floor = player.getRoom(i);
			if (floor.getFreeSlotCount() > 0 && floor.hasUnassignedTable() && floor.addStaff(targetStaff)) {
				title = "录用";
				message = translateWith("<0>（<1>）\n进入了<2>层!", targetStaff.getFullName() + "\t" + targetStaff.getJob().name + "\t" + (i + 1));
				return;
			}
		}
		subType = STAFF_FULL;
		initStaffFull();
	}

	/** 16: no floor has a place for the staff member, who waits in the reserve, if it has room. */
	private void initStaffFull()
	{
		title = "员工已满";
		if (appData.player.addReserveStaff(targetStaff)) {
			appData.player.allStaff.add(targetStaff);
			message = translateWith("楼层没有空位。\n<0>在待机名单中等待。", targetStaff.getFullName());
		} else {
			message = translateWith("待机名单也满了。\n<0>无法进入公司。", targetStaff.getFullName());
		}
	}

	/** The first staff whose rarity passes a roll, as the title picks its staff; else the first. */
	private static Staff pickApplicant()
	{
		StaffData[] staffs = DataManager.getInstance().staffs;
		for (int i = 0; i < staffs.length; i++) {
			if (Lib.randomInt(101) <= staffs[i].rarity)
				return Staff.create(staffs[i].dataId);
		}
		return Staff.create(staffs[0].dataId);
	}

	/** 35: the staff member takes the job's next job (Staff.changeJob). */
	private void initEvolve()
	{
		String from = targetStaff.getJob().name;
		targetStaff.changeJob();
		title = "进化";
		message = translateWith("<0>\n<1> → <2>\n进化了!", targetStaff.getFullName() + "\t" + from + "\t" + targetStaff.getJob().name);
	}

	/** 53: the skill's name and description. */
	private void initSkill()
	{
		SkillData skill = (SkillData)data;
		title = skill.name;
		message = skill.description;
	}

	// ------------------------------------------------------------------ room reward (sub-type 34)
	//
	// What the code tells: the meeting's end (Meeting, state 9) queues its item as
	// {2, item id, box size} in the player's slot queue 2 (the treasures' form: Treasure.draw shows
	// type 2 as the item, the third value sizing its box) and opens this form on the first floor
	// with that queue (createRoomForm(room, 2)). The form shows the first entry and hands the item
	// over (one piece) with Player.removeSlotEntry; with no room for it the entry waits.

	/** The first entry of the queue in paramValue, above its text. */
	private void initRoomReward()
	{
		FastVector queue = appData.player.getSlotQueue(paramValue);
		if (queue.isEmpty())
			return;
		actions = (int[])queue.get(0);
		title = "取得道具";
		message = translateWith("\n\n\n<0>", dataManager.items[actions[1]].name);
	}

	private boolean handOverRoomReward()
	{
		if (!dataManager.items[actions[1]].addCount(1)) {
			replaceWith(createMessage("道具已满。"));
			return close();
		}
		appData.player.removeSlotEntry(paramValue);
		appData.saveData();
		return close();
	}

	// ------------------------------------------------------------------ notices (6, 8, 13, 14, 17, 20, 27)
	//
	// What the code tells: the events' scripts (EventData.runEvent) open the talks (13: the lines
	// of talks[paramValue], spoken by TalkData.speakerNames[id], the caller's text in <0>), the
	// news (14: news[paramValue]; RealTimeForm and MenuForm leave the HUD and the bar out over it)
	// and the event notices (6: eventMessages[paramValue] with the script's text in <0> and the
	// count, extra, in <1>); the avatar's events (AvatarEventData.execute) a page of the company's
	// history (8: histories[paramValue]); the clock the download events (17: DownloadEventData,
	// named by fileName as the debug menu names it); Player.showPrize a prize won (20: the prize
	// and the trophies its itemIds list); the end of a game's sales its report (27: salesReport:
	// its downloads in paramValue, its profit in amount, flag on a new record). Each is a window
	// with its title and text and one OK.

	private void initNotice()
	{
		if (subType == TALK) {
			TalkData talk = dataManager.talks[paramValue];
			title = talk.id < TalkData.speakerNames.length ? TalkData.speakerNames[talk.id] : "";
			message = AppData.format(String.join("\n", talk.lines), message);
		} else if (subType == NEWS) {
			NewsData news = dataManager.news[paramValue];
			title = news.title;
			message = AppData.format(news.body, message);
		} else if (subType == EVENT_INFO) {
			message = AppData.format(dataManager.eventMessages[paramValue].message, message + "\t" + extra);
		} else if (subType == HISTORY) {
			HistoryData history = dataManager.histories[paramValue];
			title = history.title;
			message = history.subtitle + "\n" + String.join("\n", history.lines);
		} else if (subType == DOWNLOAD_EVENT) {
			title = "下载数纪念活动";
			message = ((DownloadEventData)data).fileName;
		} else if (subType == PRIZE) {
			PrizeData prize = (PrizeData)data;
			title = "获得奖品";
			message = "";
			for (int i = 0; i < prize.itemIds.length; i++)
				message += translateWith("奖杯「<0>」\n", dataManager.trophies[prize.itemIds[i]].getDisplayName());
			message += translateWith("奖品: <0>", prize.label);
		} else if (subType == LEVEL_UP) {
			title = "等级上升!";
			message = translateWith("公司等级 Lv<0>\n耐久值上限 <1>", appData.player.getLevel() + "\t" + appData.player.getStaminaLimit());
		} else if (subType == SALES_REPORT) {
			GameRecord game = appData.player.getLatestGame();
			title = "销售报告";
			message = translateWith("<0>\n下载数 <1>\n销售额 <2>", (game == null ? "" : game.getDisplayName()) + "\t" + AppData.formatNumber(paramValue) + "\t" + formatMoney(amount));
			if (flag)
				message += "\n记录更新!";
			if (actionType == 0 && game != null)
				enterRanking(game);
		}
	}

	// ------------------------------------------------------------------ windows 18, 21, 23, 25, 28, 29
	//
	// What the code tells:
	// - 21 (openPlatformForm): EventData's command 7 starts a platform's timer and announces it.
	//   The platform's cost (baseCost) and its conditions (getConditionText, by TAB_NAMES' kind)
	//   are shown; 「开发」 pays the cost once the conditions are met and starts the platform's
	//   development (Player.startDevelop) on the first floor with staff that develops no platform
	//   and strengthens no idea (as SubForm2 150 tells the floors). It develops the contents of
	//   PlatformContentData, each for its time (timeLimit, in minutes), with the president's
	//   style as its option; the floor shows 「<0>开发中」 under the platform's name.
	//   Player.updateDevelop ends it in the office and opens 18, the contents made with their
	//   points.
	// - 23 (treasure): the development queues the treasures that reach its tray in
	//   Player.slotQueues[3] as {kind, value, tier} (DevelopForm.rewardPlayer: 0 money, 1 a staff
	//   file, 2 and 9 items, 3 a coin, 4 an idea, 5 a helper, 6 a turn of the login roulette, 7
	//   the company's experience, 8 a special command); after the development each is shown open
	//   (Treasure.draw) and paid out with removeSlotEntry(3).
	// - 25 (gameShow): the game show that a release's turn drew first (Player.startRelease loads
	//   the turn's shuffled events into upcomingEvents); the release result goes on to it.
	// - 28 (loginRoulette, see below) and 29 (specialCommand): 改良, one of the special commands
	//   counted by Player's release option events (boostOptionNames); used in a development (the
	//   development form open, as the debug menu's 開発中 commands ask), it raises the stats that
	//   command flags by values (DevelopForm.addParam) and spends one.

	/** the special command 改良 among Player.boostOptionNames */
	private static final int IMPROVE = 1;

	/** The text and buttons of the windows that have them. */
	private void initWindow()
	{
		if (subType == PLATFORM) {
			PlatformData platform = (PlatformData)data;
			title = "新平台发表";
			message = translateWith("<0>\n开发费 <1>", platform.getName() + "\t" + formatMoney(platform.baseCost));
			for (int i = 0; i < platform.conditionList.length; i++) {
				int kind = platform.getConditions(i)[0];
				message += "\n" + (kind < 0 ? "" : PlatformData.TAB_NAMES[kind] + " ") + platform.getConditionText(i) + (platform.isConditionMet(i) ? " ○" : " ×");
			}
			buttons = splitButtons("开发\t关闭");
		} else if (subType == PLATFORM_COMPLETE) {
			title = "平台开发完成";
			message = appData.player.platformName;
			for (int i = 0; i < items.size(); i++)
				message += "\n" + ((PlatformContentData)items.get(i)).name + " " + ((PlatformContentData)items.get(i)).points + "pt";
		} else if (subType == TREASURE) {
			title = "宝箱";
			showTreasure();
		} else if (subType == GAME_SHOW) {
			title = ((ReleaseEventData)data).title;
			FastVector games = appData.player.releasedGames;
			message = translateWith("「<0>」\n参加了<1>!", (games.isEmpty() ? appData.player.companyName : ((GameRecord)games.get(0)).getDisplayName()) + "\t" + title);
		} else if (subType == LOGIN_ROULETTE) {
			initRoulette();
		} else if (subType == SPECIAL_COMMAND) {
			title = translateWith("特殊命令「<0>」", Player.boostOptionNames[IMPROVE]);
			message = "";
			for (int i = 0; i < actions.length; i++) {
				if (actions[i] != 0)
					message += DevelopForm.statNames[i] + " +" + costValues[i] + "\n";
			}
			message += translateFormatInt("剩余<0>次", appData.player.getReleaseOptionEventCount(IMPROVE));
			buttons = splitButtons("使用\t返回");
		} else if (subType == RECIPE) {
			IdeaData idea = appData.currentProposal.getIdea(paramValue);
			title = IdeaData.kindNames[idea.kind];
			message = "\n\n\n" + idea.name + "\n";
			for (int i = 0; i < items.size(); i++)
				message += (i == 0 ? "" : "、") + ((Staff)items.get(i)).getFullName();
		}
	}

	/**
	 * A window's answer that keeps it open or leads on: true when it is handled. The platform's
	 * 「开发」, the next treasure, the roulette's turn, the special command.
	 */
	private boolean answerWindow(int answer)
	{
		if (subType == PLATFORM && answer == 0)
			return startPlatform();
		if (subType == TREASURE)
			return payTreasure();
		if (subType == LOGIN_ROULETTE)
			return answerRoulette(answer);
		if (subType == SPECIAL_COMMAND && answer == 0)
			return useSpecialCommand();
		return false;
	}

	/** 「开发」: the cost paid, the development of the platform starts on a free floor; it says which. */
	private boolean startPlatform()
	{
		PlatformData platform = (PlatformData)data;
		Player player = appData.player;
		close();
		int floor = 0;
		while (floor < player.getRoomCount() && !isFreeFloor(player.getRoom(floor)))
			floor++;
		if (!platform.allConditionsMet())
			return replaceWith(createMessage("条件不足。"));
		if (floor == player.getRoomCount() || player.isDeveloping())
			return replaceWith(createMessage("没有可以开发平台的楼层。"));
		if (!player.trySpendMoney(platform.baseCost))
			return replaceWith(createMessage("资金不足。"));
		FastVector contents = new FastVector();
		PlatformContentData[] all = dataManager.platformContents;
		for (int i = 0; i < all.length; i++)
			contents.add(all[i]);
		player.platformName = platform.getName();
		player.startDevelop(contents, floor, player.avatar.getStyle());
		return replaceWith(createMessage(translateWith("<0>层开始开发<1>。", (floor + 1) + "\t" + platform.getName())));
	}

	/** a floor with staff and neither a platform nor strengthening on it */
	private static boolean isFreeFloor(Room room)
	{
		return room.getStaffCount() > 0 && !room.isPaused() && !room.isLocked();
	}

	/** After the development: the treasures it found, if any, over the office. */
	private boolean openTreasure()
	{
		int count = appData.player.getSlotQueueSize(3);
		return count == 0 || formManager.pushForm(treasure(room, count));
	}

	/** The first queued treasure, shown open. */
	private void showTreasure()
	{
		FastVector queue = appData.player.getSlotQueue(3);
		actions = queue.isEmpty() ? null : (int[])queue.get(0);
		message = actions == null ? "" : "\n\n\n" + treasureLabel(actions);
	}

	/** Pays the treasure shown; true while another one waits (it shows next). */
	private boolean payTreasure()
	{
		Player player = appData.player;
		if (actions == null)
			return false;
		int kind = actions[0];
		int value = actions[1];
		if ((kind == 2 || kind == 9) && !dataManager.items[value].addCount(1)) {
			replaceWith(createMessage("道具已满。"));
			return false;
		}
		player.removeSlotEntry(3);
		if (kind == 0)
			player.addMoney(value);
		else if (kind == 1) {
			SubForm hire = create(RESULT);
			hire.targetStaff = Staff.create(value);
			formManager.pushForm(hire);
		}
		else if (kind == 3)
			player.addInGameCoins(value);
		else if (kind == 4)
			dataManager.ideas[value].addQuantity(1);
		else if (kind == 5)
			Player.activateHelper(dataManager.helpers[value]);
		else if (kind == 6)
			player.addLoginPoints(value);
		else if (kind == 7)
			player.addExp(value);
		else if (kind == 8)
			player.addReleaseOptionEvent(value, 1);
		showTreasure();
		return actions != null;
	}

	private String treasureLabel(int[] entry)
	{
		int kind = entry[0];
		int value = entry[1];
		if (kind == 0)
			return formatMoney(value);
		if (kind == 1)
			return translateWith("应募文件「<0>」", dataManager.staffs[value].name);
		if (kind == 2 || kind == 9)
			return dataManager.items[value].name;
		if (kind == 3)
			return translateFormatInt("硬币 <0>枚", value);
		if (kind == 4)
			return translateWith("点子「<0>」", dataManager.ideas[value].name);
		if (kind == 5)
			return translateWith("帮手 <0>", dataManager.helpers[value].name);
		if (kind == 6)
			return translateFormatInt("连续登录转盘 +<0>次", value);
		if (kind == 7)
			return translateFormatInt("公司等级经验值 +<0>", value);
		return translateWith("特殊命令「<0>」", Player.boostOptionNames[value]);
	}

	/** 「使用」 in a development: the flagged stats rise and one 改良 is spent. */
	private boolean useSpecialCommand()
	{
		Player player = appData.player;
		close();
		if (formManager.indexOfForm(appData.developForm) == -1)
			return replaceWith(createMessage("这个命令在开发中才能使用。"));
		if (player.getReleaseOptionEventCount(IMPROVE) <= 0)
			return replaceWith(createMessage(translateWith("没有「<0>」。", Player.boostOptionNames[IMPROVE])));
		player.useReleaseOptionEvent(IMPROVE);
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] != 0)
				appData.developForm.addParam(i, costValues[i]);
		}
		return true;
	}

	// ------------------------------------------------------------------ login roulette (sub-type 28)
	//
	// What the code tells: a new day adds a turn (Player.addLoginPoints(1)) and opens the login
	// bonus (SubForm2 154: 「连续登录转盘 +1次GET!」), whose confirm opens this roulette for the
	// streak (paramValue, 1 to 7: the day's LoginBonusData message). A turn spends a point
	// (useLoginPoint), runs over the rows of RouletteData, stops on one drawn at random and grants
	// it by its type, as getLabel tells it: 0 money, 1 coins, 2 an idea, 3 a helper, 4 meeting
	// points, 5 a special command, 6 an item.

	private void initRoulette()
	{
		title = dataManager.loginBonuses[Math.min(paramValue, dataManager.loginBonuses.length) - 1].message;
		buttons = splitButtons("转动\t结束");
		showRoulette(-1);
	}

	/** the prizes, the one at index marked, and the turns left */
	private void showRoulette(int index)
	{
		RouletteData[] rows = dataManager.roulettes;
		message = "";
		for (int i = 0; i < rows.length; i++)
			message += (i == index ? "▶ " : "") + rows[i].getLabel() + "\n";
		message += translateFormatInt("剩余<0>次", appData.player.getLoginPoints());
	}

	/** 「转动」 spends a turn and spins; the prize's OK goes back to the roulette; 「结束」 closes. */
	private boolean answerRoulette(int answer)
	{
		Player player = appData.player;
		if (phase == 2) {
			phase = 0;
			initRoulette();
			selectedIndex = 0;
			formManager.requestRedraw(false);
			return true;
		}
		if (answer != 0)
			return false;
		if (player.getLoginPoints() > 0) {
			player.useLoginPoint();
			subSelection = Lib.randomInt(dataManager.roulettes.length);
			animTick = 0;
			phase = 1;
		}
		return true;
	}

	/** The mark runs twice round the rows, then on to the prize, which is granted. */
	private boolean spinRoulette()
	{
		RouletteData[] rows = dataManager.roulettes;
		int step = ++animTick / 2;
		showRoulette(step % rows.length);
		if (step < rows.length * 2 + subSelection)
			return true;
		RouletteData prize = rows[subSelection];
		Player player = appData.player;
		if (prize.type == 0)
			player.addMoney(prize.value);
		else if (prize.type == 1)
			player.addInGameCoins(prize.value);
		else if (prize.type == 2)
			dataManager.ideas[prize.value].addQuantity(1);
		else if (prize.type == 3)
			Player.activateHelper(dataManager.helpers[prize.value]);
		else if (prize.type == 4)
			player.addMeetingPoints(prize.value, false);
		else if (prize.type == 5)
			player.addReleaseOptionEvent(prize.value, 1);
		else if (prize.type == 6)
			dataManager.items[prize.value].addCount(1);
		message = translateWith("获得了<0>!", prize.getLabel());
		buttons = splitButtons("");
		phase = 2;
		formManager.requestRedraw(false);
		return true;
	}

	// ------------------------------------------------------------------ world (sub-type 62)
	//
	// What the code tells: the areas of AreaData are the world; an area is entered (done) for its
	// cost in items (canAfford: for each of waveIds, getCost(i) of that item, more as the area's
	// fans rise), and then its staff can come (DevelopForm's staff files take the staff whose
	// area is done). Each row shows the area's fans (getFanCount); a row chosen asks for the cost,
	// and 「是」 pays it.

	/** the rows: the areas (cursor keys or a tapped row, then confirm); 「返回」 closes */
	private boolean processWorld()
	{
		if (popup != null)
			return answerWorld();
		if (canvas.consumeButton(KEY_SOFT_RIGHT))
			return finishWith(0);
		selectableCount = dataManager.areas.length;
		handleListInput(ROW_HEIGHT, ROW_GAP);
		if (canvas.consumeButton(KEY_CONFIRM) && selectedIndex >= 0 && selectedIndex < selectableCount
				&& !dataManager.areas[selectedIndex].done) {
			AreaData area = dataManager.areas[selectedIndex];
			String cost = "";
			for (int i = 0; i < area.waveIds.length; i++)
				cost += translateWith("<0> ×<1>\n", dataManager.items[area.waveIds[i]].name + "\t" + area.getCost(i));
			popup = createChoice(translateWith("进出<0>需要\n<1>可以吗?", area.name + "\t" + cost), "是\t否", 0);
			return formManager.pushForm(popup);
		}
		return true;
	}

	/** 「是」: the items paid, the area is entered; too few items, and it says so. */
	private boolean answerWorld()
	{
		SubForm answer = popup;
		popup = null;
		AreaData area = dataManager.areas[selectedIndex];
		if (answer.result != 0)
			return true;
		if (!area.canAfford())
			return formManager.pushForm(createMessage("道具不足。"));
		for (int i = 0; i < area.waveIds.length; i++)
			dataManager.items[area.waveIds[i]].removeCount(area.getCost(i));
		area.done = true;
		return formManager.pushForm(createMessage(translateWith("进出了<0>!", area.name)));
	}

	/** A window of rows: the area's name, and its fans or that it is entered. */
	private void drawWorld(Graphics g)
	{
		AreaData[] areas = dataManager.areas;
		int listHeight = drawListWindow(g, "世界进出");
		for (int i = scrollRow; i < areas.length && i < scrollRow + visibleRows; i++)
			drawListRow(g, i, areas[i].name, areas[i].done ? "已进出" : translateFormatInt("粉丝 <0>", areas[i].getFanCount()), listHeight);
		g.setTranslation(0, 0);
	}

	// ------------------------------------------------------------------ number input (sub-type 30)
	//
	// What the code tells: numberInput(kind, value) asks for a number (the debug menu's
	// 数字入力ダイアログ, kind 12), and MenuForm keeps the bar hidden while a message or a
	// question (0, 1) is open over it. The number is typed on the canvas's text panel, as the
	// company's name is, in at most kind digits (paramValue the one offered), then confirmed by a
	// question; amount holds it with result 0, or result is -1 when the entry is backed out of.

	private boolean processNumberInput()
	{
		if (phase == 0) {
			String text = new MainPanel(translateFormatInt("数字(<0>位以内)", actionType), String.valueOf(paramValue), actionType).waitForResult(canvas);
			if (text == null)
				return finishWith(-1);
			text = text.trim();
			if (!text.matches("[0-9]+"))
				return formManager.pushForm(createMessage("请输入数字。"));
			amount = Long.parseLong(text);
			popup = createChoice(translateWith("<0>\n可以吗?", text), "是\t否", 0);
			phase = 1;
			return formManager.pushForm(popup);
		}
		phase = 0;
		return popup.result != 0 || finishWith(0);
	}

	// ------------------------------------------------------------------ helpers of the screens

	/** Dims the whole view (the game drawn under a full-screen window). */
	protected void drawBackground(Graphics g)
	{
		g.setColor(Graphics.toArgb(0, 0, 0, 128));
		g.fillRect(0, 0, gameView.getScaledWidth(), gameView.getScaledHeight());
	}

	/** Makes the off-screen image the reveal effects draw into. */
	protected void createSnapshot(int width, int height)
	{
		snapshot = Image.createImage(width, height);
		snapshotGraphics = snapshot.getGraphics();
		pixelBuffer = new int[width * height];
	}

	/** Mode 1 lays the message out in the text panel. */
	protected void setDisplayMode(int mode)
	{
		if (mode == 1) {
			scrollPanel = new TextLayout();
			scrollPanel.setText(message == null ? "" : message);
		} else {
			scrollPanel = null;
		}
	}

	/** Rows of the list: itemCount over columns, rounded up. */
	protected int listSize()
	{
		if (columns <= 0)
			return 0;
		return (itemCount + columns - 1) / columns;
	}

	/**
	 * Moves the cursor through a list of rows of cellHeight pixels plus cellGap, keeping it in
	 * view. Returns the direction keys pressed.
	 */
	protected int handleListInput(int cellHeight, int cellGap)
	{
		int keys = 0;
		if (selectableCount <= 0)
			return keys;
		if (selectedIndex < 0)
			selectedIndex = 0;
		int old = selectedIndex;
		// a drag scrolls the list by whole rows, within it, and takes the cursor along
		int span = cellHeight + cellGap;
		if (scrollMomentum / span != 0) {
			scrollRow = Math.max(Math.min(scrollRow - scrollMomentum / span, (selectableCount + columns - 1) / columns - visibleRows), 0);
			selectedIndex = AppData.clamp(selectedIndex, scrollRow * columns, Math.min((scrollRow + visibleRows) * columns, selectableCount) - 1);
			scrollMomentum %= span;
		}
		if (canvas.consumeButton(KEY_DOWN)) {
			keys |= KEY_DOWN;
			selectedIndex = (selectedIndex + columns) % selectableCount;
		} else if (canvas.consumeButton(KEY_UP)) {
			keys |= KEY_UP;
			selectedIndex = (selectedIndex - columns + selectableCount) % selectableCount;
		} else if (columns > 1 && canvas.consumeButton(KEY_RIGHT)) {
			keys |= KEY_RIGHT;
			selectedIndex = (selectedIndex + 1) % selectableCount;
		} else if (columns > 1 && canvas.consumeButton(KEY_LEFT)) {
			keys |= KEY_LEFT;
			selectedIndex = (selectedIndex - 1 + selectableCount) % selectableCount;
		}
		int row = selectedIndex / columns;
		if (row < scrollRow)
			scrollRow = row;
		else if (row > scrollRow + visibleRows - 1)
			scrollRow = row - visibleRows + 1;
		scrollOffset = -(cellHeight + cellGap) * scrollRow;
		if (old != selectedIndex)
			onListChanged();
		return keys;
	}

	/** Called when the list cursor moved. */
	protected void onListChanged()
	{
		dirty = true;
	}

	/** Back to the list's first row and the cursor on its first item. */
	protected void resetState()
	{
		selectedIndex = 0;
		scrollRow = 0;
		scrollOffset = 0;
		scrollMomentum = 0;
		subSelection = 0;
		animTick = 0;
	}

	/**
	 * Registers the list area that takes drags; while a drag runs it covers the whole screen so
	 * the drag goes on outside the list, and passes the touch on to the rows (as MailForm's list).
	 */
	protected void beginListArea(Graphics g, int x, int y, int width, int height)
	{
		if (gameView.hasActiveTouch(0x11))
			GameView.addGraphicButtonWithOption(g, 0x11, -1000, -1000, 2000, 2000, 0, TouchOption.obtainSingle().setKind(33));
		else
			GameView.addGraphicButtonWithOption(g, 0x11, x, y, width, height, 0, TouchOption.obtainSingle().setKind(1));
	}

	/** Registers a tap area for list row index, cut to the list between listTop and listTop + listHeight. */
	protected void addRowTouch(Graphics g, int x, int y, int width, int height, int listTop, int listHeight, int index)
	{
		addGridTouch(g, x, y, width, height, listTop, listHeight, index, 5);
	}

	/**
	 * Registers a tap area (touch id 0x20000 | index, touch kind kind) for a list cell, trimmed to
	 * the list window widened by 2 pixels above and below, as MailForm's list does; none after a drag.
	 */
	protected void addGridTouch(Graphics g, int x, int y, int width, int height, int listTop, int listHeight, int index, int kind)
	{
		int top = y - (listTop - 2);
		int bottom = y + height - (listTop - 2 + listHeight + 4);
		int height2 = height;
		int y2 = y;
		if (top < 0) {
			height2 = height + top;
			y2 = listTop - 2;
		} else if (bottom > 0) {
			height2 = height - bottom;
		}
		if (height2 > 0 && dragDistance <= 3)
			GameView.addGraphicButtonWithOption(g, 0xa, x, y2, width, height2, TOUCH_ROW | index, TouchOption.obtain().setKind(kind).setRect(0, 0, 0, 0));
	}

	/** A labelled button registering touch id (0x20000 | id); a disabled one is grey and takes no tap. */
	protected void drawButton(Graphics g, String label, int x, int y, int width, int id, boolean enabled)
	{
		g.setColor(enabled ? Graphics.toOpaqueColor(255, 160, 40) : Graphics.toOpaqueColor(160, 160, 160));
		g.fillRect(x, y, width, 24);
		g.setColor(Graphics.toOpaqueColor(40, 40, 40));
		g.drawStringAligned(label, x + width / 2, y + 12, 34);
		if (enabled)
			GameView.addGraphicButton(g, 3, x, y, width, 24, TOUCH_ROW | id);
	}

	/** A small coin/stamina icon with its value. */
	protected void drawStatusIcon(Graphics g, int x, int y, int type, int value, int anchor)
	{
		g.setColor(type == 0 ? Graphics.toOpaqueColor(250, 200, 0) : Graphics.toOpaqueColor(80, 200, 80));
		g.fillRect(x - 8, y - 16, 16, 16);
		if (value != 0) {
			g.setColor(Graphics.toOpaqueColor(40, 40, 40));
			g.drawNumber(value, x + 10, y - 8, 36);
		}
	}

	protected void drawSlot(Graphics g, int x, int y, boolean selected)
	{
		g.setColor(selected ? Graphics.toOpaqueColor(255, 230, 160) : Graphics.toOpaqueColor(230, 230, 230));
		g.fillRect(x, y, 33, 32);
	}

	protected void drawCursor(Graphics g, int x, int y, int width, int height)
	{
		g.setColor(Graphics.toOpaqueColor(255, 96, 0));
		g.drawRectOutline(x, y, width, height);
	}

	protected void drawRowCursor(Graphics g, int y)
	{
		drawCursor(g, 4, y, 224, 26);
	}

	protected void drawItemSlot(Graphics g, int x, int y, boolean selected, boolean enabled)
	{
		drawSlot(g, x, y, selected);
		if (!enabled) {
			g.setColor(Graphics.toOpaqueColor(120, 120, 120));
			g.drawRectOutline(x, y, 33, 32);
		}
	}

	protected void drawHighlight(Graphics g, int x, int y, int width, int height, boolean on)
	{
		if (!on)
			return;
		g.setColor(Graphics.toOpaqueColor(255, 240, 120));
		g.fillRect(x, y, width, height);
	}

	protected void drawPlateButton(Graphics g, int x, int y, int width, boolean selected, boolean enabled, int id)
	{
		drawHighlight(g, x, y, width, 24, selected);
		drawButton(g, "", x, y, width, id, enabled);
	}

	/** The back-button strip at the bottom of a page. */
	protected void drawFooter(Graphics g)
	{
		g.setColor(Graphics.toOpaqueColor(96, 72, 40));
		g.fillRect(0, 216, 240, 24);
	}

	/** "Please wait" text over the view while the worker thread runs. */
	protected void drawWaiting(Graphics g, String text, boolean dim)
	{
		if (dim) {
			g.setColor(Graphics.toOpaqueColor(0, 0, 0));
			g.fillRect(0, 0, viewWidth, viewHeight);
		}
		g.setColor(Graphics.toOpaqueColor(255, 255, 255));
		g.drawStringAligned(text, viewWidth / 2, viewHeight / 2, 34);
	}

	protected void drawHelper(Graphics g)
	{
		if (helper != null)
			g.drawStringAligned(helper.name, 120, 40, 34);
	}

	protected void drawRoomBack(Graphics g)
	{
		g.setColor(Graphics.toOpaqueColor(200, 220, 240));
		g.fillRect(slideOffset, 24, 240, 150);
	}

	protected void drawRoomFront(Graphics g)
	{
		g.setColor(Graphics.toOpaqueColor(120, 90, 60));
		g.fillRect(slideOffset, 164, 240, 10);
	}

	/** the count of an item at the foot of its slot */
	protected void drawItemCount(Graphics g, int x, int y, int count)
	{
		g.setColor(Graphics.toOpaqueColor(40, 40, 40));
		g.drawNumber(count, x + 29, y, 36);
	}

	/**
	 * A speech balloon with text centred on (x, y); its tail points tailX pixels aside, tailDir 2
	 * downwards (else upwards); style 1 is dark; width 0 fits the text.
	 */
	protected void drawBalloon(Graphics g, String text, int x, int y, int tailX, int tailDir, int style, int width)
	{
		if (width <= 0)
			width = text.length() * 12 + 8;
		int left = x - width / 2;
		g.setColor(style == 1 ? Graphics.toOpaqueColor(60, 60, 60) : Graphics.toOpaqueColor(255, 255, 255));
		g.fillRect(left, y - 9, width, 18);
		int tailY = (tailDir == 2) ? y + 9 : y - 13;
		g.fillRect(x + tailX - 2, tailY, 4, 4);
		g.setColor(style == 1 ? Graphics.toOpaqueColor(255, 255, 255) : Graphics.toOpaqueColor(40, 40, 40));
		g.drawRectOutline(left, y - 9, width, 18);
		g.drawStringAligned(text, x, y, 34);
	}

	/** One row of the company list: name and level, then fans (type 0) or cost (type 1). */
	protected void drawCompanyRow(Graphics g, Company company, int type, int y)
	{
		g.setColor(Graphics.toOpaqueColor(40, 40, 40));
		g.drawString(company.getName() + " Lv" + company.getLevel(), 24, y + 2);
		if (type == 0)
			g.drawNumber(company.getCapacity(), 220, y + 9, 36);
		else if (type == 1)
			g.drawNumber(company.price, 220, y + 9, 36);
	}

	/** level stars, one 8-pixel star per level */
	protected void drawLevelStars(Graphics g, int x, int y, int level)
	{
		g.setColor(Graphics.toOpaqueColor(255, 200, 0));
		for (int i = 0; i < level; i++)
			g.fillRect(x + i * 9, y, 8, 8);
	}

	// ------------------------------------------------------------------ static drawing helpers

	/** The plate under a button, width wide, from x. */
	public static void drawButtonBase(Graphics g, int x, int y, int width)
	{
		g.setColor(Graphics.toOpaqueColor(96, 72, 40));
		g.fillRect(x, y, width, 26);
	}

	/** A character face: id picks the character, frame its expression; scale 1 is full size. */
	public static void drawCharacter(Graphics g, int x, int y, int id, int frame, int scale)
	{
		int size = 32 * Math.max(scale, 1);
		g.setColor(Graphics.toOpaqueColor(120 + id * 20 % 130, 160, 200 - frame * 20 % 150));
		g.fillRect(x - size / 2, y - size, size, size);
	}

	/** The "new" badge bar. */
	public static void drawNoticeBar(Graphics g, int x, int y)
	{
		g.setColor(Graphics.toOpaqueColor(230, 40, 40));
		g.fillRect(x, y, 30, 10);
	}

	/**
	 * Called by GameView while a popup opens, to drop images that the screens cache in statics;
	 * the generic popups cache none (the screens that will come with their jobs add theirs here).
	 */
	public static void clearStaticState()
	{
	}
}
