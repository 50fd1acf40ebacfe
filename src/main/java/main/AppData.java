package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import data.DataManager;
import data.IdeaData;
import data.ItemData;
import data.StaffData;
import ext.util.Lib;
import form.BootForm;
import form.DevelopForm;
import form.FormManager;
import form.GameForm;
import form.MenuForm;
import form.MyFormBase;
import form.RealTimeForm;
import form.SubForm;
import form.TitleForm;
import game.FriendCompany;
import game.FriendGameData;
import game.Player;
import game.Proposal;
import game.Room;
import game.Staff;
import mail.ui.MailManager;
import ralrarex.android.form.FormBase;
import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.Seb;
import ralrarex.android.ui.SoundBase;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.Log;
import ralrarex.android.util.Language;
import ralrarex.android.util.Property;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;
import surface.GameView;
import system.form.ConnectForm;

/**
 * The game's central singleton: the forms, the save data (system record and the current game
 * slot), the game state, the shared resources, sound, input checks and the drawing helpers that
 * every screen uses.
 */
public class AppData
{
	// ------------------------------------------------------------------------
	// Singleton
	// ------------------------------------------------------------------------

	private static AppData instance;

	/** @return the one AppData, made on first use */
	public static AppData getInstance()
	{
		if (instance == null)
		{
			new AppData();
		}
		return instance;
	}

	// ------------------------------------------------------------------------
	// Constants and tables
	// ------------------------------------------------------------------------

	/** Soft-key labels, indexed by the key checks (isKeyTriggered(3) = the key showing [3]). */
	public static final String[] softKeyLabels = {
		"", "\u786e\u5b9a", "\u7ed3\u675f", "\u8fd4\u56de", "\u662f", "\u5426", "\u83dc\u5355", "\u5173\u95ed",
		"\u9009\u62e9", "\u4e0b\u4e00\u6b65", "\u53d6\u6d88", "\u8fde\u63a5", "\u4fdd\u5b58", "\u8bfb\u53d6", "\u8bbe\u5b9a", "\u5e2e\u52a9",
		"\u5f00\u59cb", "\u8df3\u8fc7", "\u53d1\u9001", "\u66f4\u65b0", "\u6392\u884c", "\u6362\u9875", "\u8be6\u7ec6", "\u4f7f\u7528",
		"\u8d2d\u4e70", "\u5356\u51fa", "\u6539\u540d", "\u6e05\u9664", "\u5546\u5e97", "\u603b\u699c", "\u5468\u699c"
	};

	/** Sound ids (in soundResources) played as background music. */
	public static final int[] bgmIds = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/** Sound ids (in soundResources) played as effects. */
	public static final int[] seIds = { 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33 };
	/** Names of the sounds, [0] music, [1] effects (debug sound test). */
	public static final String[][] soundNames = {
		{ "bgm0", "bgm1", "bgm2", "bgm3", "bgm4", "bgm5", "bgm6", "bgm7" },
		{ "se8", "se9", "se10", "se11", "se12", "se13", "se14", "se15", "se16", "se17", "se18", "se19", "se20", "se21", "se22", "se23", "se24", "se25", "se26", "se27", "se28", "se29", "se30", "se31", "se32", "se33" }
	};

	/** Raw record bytes read at boot: [store][record] ([1][2] is the sound bank). */
	public static byte[][][] packedData = new byte[2][16][];

	/** Templates of a game slot property (children, ints, longs, strings, blobs). */
	public static Property[] propKey = new Property[0];
	public static int[] propIntCount = new int[64];
	public static long[] propLongCount = new long[128];
	public static String[] propStringCount = { "", "", "", "", "", "", "", "", "", "", "", "" };
	public static byte[][] propBlobCount = { new byte[0] };

	/** Current save slot (0 or 1); records 1 + slot (manual) and 3 + slot (auto). */
	public static int playCount = 0;

	// colours
	public static final int colorMain = Graphics.toOpaqueColor(92, 56, 16);
	public static final int colorSub = Graphics.toOpaqueColor(255, 246, 197);
	public static final int colorSelf = Graphics.toOpaqueColor(255, 96, 64);
	public static final int colorWhite = Graphics.toOpaqueColor(255, 255, 255);
	public static final int colorDarkGray = Graphics.toOpaqueColor(64, 64, 64);
	public static final int accentColor = Graphics.toOpaqueColor(255, 200, 0);
	public static final int textColor = Graphics.toOpaqueColor(255, 255, 255);
	public static final int flashColor = Graphics.toOpaqueColor(255, 255, 255);
	public static final int frameEdgeColor = Graphics.toOpaqueColor(96, 64, 24);
	public static final int frameLightColor = Graphics.toOpaqueColor(255, 236, 180);
	public static final int frameDarkColor = Graphics.toOpaqueColor(200, 160, 96);
	/** The body of the framed windows, under the pale text (colorSub, textColor) drawn on them. */
	public static final int windowColor = Graphics.toOpaqueColor(30, 50, 100);
	public static final int outlineColor = Graphics.toOpaqueColor(0, 0, 0);
	public static final int overlayColor = Graphics.toArgb(0, 0, 0, 128);

	// fonts
	public static Font font = new Font();
	public static Font smallFont = new Font();
	public static Font titleFont = new Font();

	// scratch date objects
	public static Date sharedDate = new Date();
	public static Calendar sharedCalendar = Calendar.getInstance();

	// ------------------------------------------------------------------------
	// Forms
	// ------------------------------------------------------------------------

	/** The root form: the boot form at start. */
	public FormBase mainForm;
	/** The form the boot hands on to (the title). */
	public FormBase nextForm;
	/** The in-game main screen (form kind 2), installed by the title. */
	public GameForm gameForm;
	/** The in-game status bar shown over the game form. */
	public RealTimeForm infoForm;
	/** The in-game menu. */
	public MenuForm menuForm;
	public DevelopForm developForm;
	public ConnectForm connectForm;
	public FormBase overlayForm;

	// ------------------------------------------------------------------------
	// Save data
	// ------------------------------------------------------------------------

	/** System record (store 0 record 0): volumes, orientation, boot counters, slot summaries. */
	public Property systemData;
	/** Header of the current game slot: ints[6] format version, ints[38..40] date, strings[0] company. */
	public Property saveData;
	/** Ranking scores ([0],[2] own, [1],[3] best, [6],[7] last ranks) kept with the system record. */
	public Property rankData;

	// ------------------------------------------------------------------------
	// Game state
	// ------------------------------------------------------------------------

	public Player player;
	public Proposal currentProposal;
	public Vector<FriendCompany> friendCompanies = new Vector<FriendCompany>();
	public Vector<FriendGameData> friendGameDataList = new Vector<FriendGameData>();
	public String deviceName = android.os.Build.MODEL;

	// debug values
	public boolean cheatFlag;
	public int bonusValue;
	public int enemyMaxHp;

	// ------------------------------------------------------------------------
	// Resources
	// ------------------------------------------------------------------------

	/** Common UI sheet (store 1 record 3): windows, fonts, buttons, icons. */
	public ResourceManager resources;
	/** Staff characters (record 4): sebs per animation, images per colour variant. */
	public ResourceManager staffSprites;
	/** Furniture and office objects (record 5). */
	public ResourceManager furnitureAnimations;
	/** Floor and wall tiles (record 7). */
	public ResourceManager tileSet;
	/** Icons of ideas, items and platforms (record 8). */
	public ResourceManager iconSet;
	/** Effects and particles (record 10). */
	public ResourceManager effectSprites;
	/** Development screen sheet (record 11). */
	public ResourceManager developSprites;
	/** HUD, buttons and cards (record 12). */
	public ResourceManager hudImages;
	/** Meeting and mini-game sheet (record 13). */
	public ResourceManager meetingSprites;
	/** Avatars (record 15). */
	public ResourceManager avatarSprites;
	/** Sound bank (snd.inf) loaded from packedData[1][2]. */
	public ResourceManager soundResources;

	// ------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------

	private AppData()
	{
		instance = this;
		Lib.setAppData(this);
		initSaveData();
		rankData = new Property(new Property[0], new int[0], new long[8], new String[] { "", "" }, new byte[0][]);
		smallFont.setSize(0);
		titleFont.setSize(2);
		// boot, then title, then the game screen with its status bar and menu
		mainForm = new BootForm();
		nextForm = new TitleForm();
		gameForm = new GameForm();
		infoForm = new RealTimeForm();
		menuForm = new MenuForm();
		// the autosave (background, screen lock, a URI opened, exit)
		new GameSaveRecorder();
	}

	// ------------------------------------------------------------------------
	// Forms and navigation
	// ------------------------------------------------------------------------

	/** Pushes a popup form over the current screen. */
	public static void showForm(SubForm form)
	{
		FormManager.getInstance().pushForm(form);
	}

	/** Closes a popup form. */
	public void closeForm(SubForm form)
	{
		form.close();
	}

	/** @return whether the form is the current top form while the app is in the foreground */
	public static boolean isShowing(FormBase form)
	{
		return form == FormManager.getInstance().getCurrentForm() && IApplication.getInstance().isActive();
	}

	/** Per-frame hook of FormManager after a frame: ages the game's effects. */
	public void updateFrame()
	{
		// the office's effects run while the game screen is in front
		if (gameForm != null && FormManager.getInstance().getCurrentForm() == gameForm)
		{
			updateEffects();
		}
	}

	// ------------------------------------------------------------------------
	// Save data
	// ------------------------------------------------------------------------

	/** @return whether store 0 holds a readable system record; it is read into systemData */
	public boolean hasSaveData()
	{
		try
		{
			byte[] data = RecordStore.readRecord(0, 0);
			if (data == null || data.length == 0)
			{
				return false;
			}
			Property property = newSystemProperty();
			property.parseFrom(data);
			systemData = property;
			if (property.children != null && property.children.length > 0 && property.children[0] != null)
			{
				rankData = property.children[0];
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static Property newSystemProperty()
	{
		int[] ints = new int[32];
		// no save in either slot yet
		ints[6] = -1;
		ints[7] = -1;
		ints[3] = 3;
		ints[4] = 3;
		String[] strings = { "", "", "", "", "", "", "", "" };
		// blob 0 the service's state, blob 1 its flags of the game (RalrarexService.saveCounters)
		return new Property(new Property[1], ints, new long[16], strings, new byte[][] { new byte[0], new byte[0] });
	}

	/** Builds the default system record and an empty game slot. */
	public void initSaveData()
	{
		systemData = newSystemProperty();
		saveData = newGameProperty();
	}

	/** @return a game slot property made from the templates */
	public static Property newGameProperty()
	{
		return new Property(propKey, propIntCount, propLongCount, propStringCount, propBlobCount);
	}

	/** Falls back to defaults after a failed boot load and writes them. */
	public void resetSaveData()
	{
		initSaveData();
		save();
	}

	/** Writes the system record (store 0 record 0), with the rank data as its child. */
	public void save()
	{
		if (systemData == null)
		{
			return;
		}
		if (systemData.children == null || systemData.children.length == 0)
		{
			systemData.children = new Property[1];
		}
		systemData.children[0] = rankData;
		try
		{
			RecordStore.writeRecord(0, systemData.toBytes());
		}
		catch (IOException e)
		{
			Log.error("save", e);
		}
	}

	/** Writes the current game to its slot: the header with the player's stream as blob 0. */
	public void saveData()
	{
		if (saveData == null || player == null)
		{
			return;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			player.save(out);
			// the office floors follow the player's stream; their staff are saved inside them
			StreamUtil.writeInt(out, player.rooms.size());
			for (int i = 0; i < player.rooms.size(); i++)
			{
				((Room) player.rooms.get(i)).save(out);
			}
			// then the tables' per-game state and the mail box
			DataManager.getInstance().writeTables(out);
			StreamUtil.writeBytesPrefixed(out, MailManager.getInstance().toBytes(), true);
			// then the friends' companies, the meeting partners, with their game data
			StreamUtil.writeInt(out, friendCompanies.size());
			for (int i = 0; i < friendCompanies.size(); i++)
			{
				friendCompanies.elementAt(i).write(out);
			}
			// then the game in play (developed or selling), after a marker byte: 0 it follows, 1 none
			StreamUtil.writeByte(out, (byte) (currentProposal == null ? 1 : 0));
			if (currentProposal != null)
			{
				currentProposal.save(out);
			}
			saveData.blobs[0] = out.toByteArray();
			RecordStore.writeRecord(playCount + 1, saveData.toBytes());
			saveData.blobs[0] = new byte[0];
			// slot summary in the system record: date code, company name, money
			systemData.ints[6 + playCount] = saveData.ints[38] * 100 * 100 + saveData.ints[39] * 100 + saveData.ints[40];
			if (systemData.ints[6 + playCount] <= 0)
			{
				systemData.ints[6 + playCount] = 1;
			}
			systemData.strings[2 + playCount] = saveData.strings[0];
			systemData.strings[4 + playCount] = String.valueOf(saveData.longs[0]);
			save();
		}
		catch (IOException e)
		{
		}
	}

	/** Clears the game state before a slot is loaded. */
	public void resetGame()
	{
		saveData = newGameProperty();
		currentProposal = null;
		friendCompanies.removeAllElements();
		friendGameDataList.removeAllElements();
		player = new Player();
		// the game's development screen (started from the proposals, SubForm 52)
		developForm = new DevelopForm();
		// a new company starts on one floor, the first office
		player.rooms = new FastVector();
		player.addRoom(DataManager.getInstance().rooms[0]);
		// the tables' per-game state and the mail box start over
		objectList.clear();
		DataManager.getInstance().resetTables();
		MailManager.getInstance().clearMails();
	}

	/** Reads the current slot (record 1 + playCount) into saveData and the player. */
	public void restoreGame() throws IOException
	{
		byte[] data = RecordStore.readRecord(0, playCount + 1);
		Property property = newGameProperty();
		property.parseFrom(data);
		saveData = property;
		byte[] body = property.blobs[0];
		property.blobs[0] = new byte[0];
		if (player == null)
		{
			player = new Player();
		}
		// Player.load restores a development in progress into it
		developForm = new DevelopForm();
		if (body.length > 0)
		{
			ByteArrayInputStream in = new ByteArrayInputStream(body);
			player.load(in);
			int count = StreamUtil.readInt(in);
			player.rooms = new FastVector();
			for (int i = 0; i < count; i++)
			{
				Room room = new Room();
				room.load(in);
				player.rooms.add(room);
			}
			// the furniture placed counts again as owned, which prices the next piece
			for (int i = 0; i < count; i++)
			{
				player.getRoom(i).refreshAll();
			}
			DataManager.getInstance().readTables(in);
			MailManager.getInstance().loadMails(StreamUtil.readBytes(in));
			for (int i = StreamUtil.readInt(in); i > 0; i--)
			{
				FriendCompany company = new FriendCompany();
				company.read(in);
				friendCompanies.addElement(company);
				friendGameDataList.addElement(company.gameData);
			}
			// saves written before the game in play was kept end here
			if (in.available() > 0 && StreamUtil.readByte(in) == 0)
			{
				currentProposal = new Proposal();
				currentProposal.load(in);
				// its run goes on without reset(), which builds the rating's tables
				Proposal.initTables();
			}
			for (int i = 0; i < player.allStaff.size(); i++)
			{
				((Staff) player.allStaff.get(i)).reloadRoom();
			}
			// a development in progress takes its floor and its staff's rooms back
			if (player.meetingStateLoaded)
			{
				developForm.reloadRoom();
			}
		}
	}

	// ------------------------------------------------------------------------
	// Time
	// ------------------------------------------------------------------------

	/** @return the current time in ms */
	public static long now()
	{
		return System.currentTimeMillis();
	}

	/** @return a calendar set to the given time (shared scratch object) */
	public static Calendar toCalendar(long time)
	{
		sharedDate.setTime(time);
		sharedCalendar.setTime(sharedDate);
		return sharedCalendar;
	}

	/** @return the day of the month today */
	public static int getDay()
	{
		return toCalendar(now()).get(Calendar.DAY_OF_MONTH);
	}

	/** @return whether today is the given day of the month */
	public static boolean isDayMatch(int day)
	{
		return getDay() == day;
	}

	/** @return whether today is the given day of the week (0 = Sunday) */
	public static boolean isWeekMatch(int week)
	{
		return toCalendar(now()).get(Calendar.DAY_OF_WEEK) - 1 == week;
	}

	/** @return the day of the week (1 Sunday to 7 Saturday) of the in-game date */
	public static int getPhase()
	{
		AppData appData = getInstance();
		if (appData.saveData == null || appData.saveData.ints[38] <= 0)
		{
			return 1;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(appData.saveData.ints[38], appData.saveData.ints[39] - 1, appData.saveData.ints[40]);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/** @return the third of the in-game month: 1 for days 1 to 10, 2 for 11 to 20, 3 after */
	public static int getTerm()
	{
		AppData appData = getInstance();
		if (appData.saveData == null)
		{
			return 1;
		}
		int day = appData.saveData.ints[40];
		return day <= 10 ? 1 : (day <= 20 ? 2 : 3);
	}

	/** @return the in-game date as text */
	public static String getPeriodText()
	{
		AppData appData = getInstance();
		return StringUtil.replaceTagsWithLanguage(Language.translate("<0>\u5e74<1>\u6708"), appData.saveData.ints[38] + "\t" + appData.saveData.ints[39]);
	}

	// ------------------------------------------------------------------------
	// Sound
	// ------------------------------------------------------------------------

	private SoundBase currentBgm;
	private SoundBase currentSe;

	/**
	 * Plays a music track from the sound bank; a track already playing goes on (callers may ask
	 * every frame, e.g. once a one-shot jingle has ended, state 3).
	 */
	public void playBgm(int id)
	{
		if (soundResources == null || soundResources.sounds == null || id < 0 || id >= soundResources.sounds.length)
		{
			return;
		}
		SoundBase sound = soundResources.sounds[id];
		if (sound == null)
		{
			return;
		}
		if (currentBgm == sound && sound.getState() == 2)
		{
			return;
		}
		if (currentBgm != null && currentBgm != sound)
		{
			currentBgm.stop();
		}
		currentBgm = sound;
		SoundPlayer.getInstance().applySettings(sound);
	}

	/** Plays a track with the volume of the title's new-game form. */
	public void playTrack(int id, int volume, int extra)
	{
		playBgm(id);
	}

	/** Plays a sound effect from the sound bank. */
	public void playSound(int id)
	{
		if (soundResources == null || soundResources.sounds == null || id < 0 || id >= soundResources.sounds.length)
		{
			return;
		}
		SoundBase sound = soundResources.sounds[id];
		if (sound == null)
		{
			return;
		}
		currentSe = sound;
		SoundPlayer.getInstance().applySettings(sound);
	}

	/** Stops the effect that playSound started last. */
	public void stopSe()
	{
		if (currentSe != null)
		{
			currentSe.stop();
			currentSe = null;
		}
	}

	// ------------------------------------------------------------------------
	// Input
	// ------------------------------------------------------------------------

	private static final int SOFT_LEFT = 1 << 21;
	private static final int SOFT_RIGHT = 1 << 22;

	/**
	 * @param label index into softKeyLabels
	 * @return whether the soft key showing that label was pressed this frame (the press is used up)
	 */
	public static boolean isKeyTriggered(int label)
	{
		Canvas canvas = Canvas.getInstance();
		String text = softKeyLabels[label];
		if (text.equals(canvas.getLeftSoftKey()) && canvas.consumeButton(SOFT_LEFT))
		{
			return true;
		}
		return text.equals(canvas.getRightSoftKey()) && canvas.consumeButton(SOFT_RIGHT);
	}

	/** @return whether the soft key showing the label, or one of the buttons, was pressed */
	public static boolean isEitherKeyTriggered(int label, int buttons)
	{
		return isKeyTriggered(label) || Canvas.getInstance().consumeButton(buttons);
	}

	/** Drops the touches and presses still pending. */
	public void clearTouches()
	{
		Canvas.getInstance().consumeButton(-1);
	}

	// ------------------------------------------------------------------------
	// Random and numbers
	// ------------------------------------------------------------------------

	/** @return value limited to [min, max] */
	public static int clamp(int value, int min, int max)
	{
		return value < min ? min : (value > max ? max : value);
	}

	/** @return value limited to [0, max] */
	public static long clampLong(long value, long max)
	{
		return value < 0L ? 0L : (value > max ? max : value);
	}

	public static int max(int a, int b)
	{
		return Math.max(a, b);
	}

	public static int min(int a, int b)
	{
		return Math.min(a, b);
	}

	public static long max(long a, long b)
	{
		return Math.max(a, b);
	}

	public static long min(long a, long b)
	{
		return Math.min(a, b);
	}

	/** @return -1, 0 or 1 by the sign of v */
	public static int sign(float v)
	{
		return v > 0.0f ? 1 : (v < 0.0f ? -1 : 0);
	}

	/** @return 1 when v is positive, else 0 (rounds a remainder up) */
	public static int sign(int v)
	{
		return v > 0 ? 1 : 0;
	}

	/** @return value wrapped into [0, n) */
	public static int wrap(int value, int n)
	{
		return (value % n + n) % n;
	}

	/** @return a 0..1 easing of t (0..1): slow start, fast end */
	public static float curve(float t)
	{
		return (float) (Math.log(1.0 + Math.max(0.0f, t)) / Math.log(2.0));
	}

	/** @return the number of decimal digits of v (1 for 0) */
	public static int digitCount(long v)
	{
		return String.valueOf(Math.abs(v)).length();
	}

	/** @return the decimal digit of value at position (1 = ones) */
	public static int digitAt(int value, int position)
	{
		for (int i = 1; i < position; i++)
		{
			value /= 10;
		}
		return Math.abs(value % 10);
	}

	/**
	 * Compares an actual value with a condition value.
	 * @param op 0 equal, 1 at least, 2 at most, 3 more than, 4 less than, else not equal
	 */
	public static boolean compare(long value, int op, long actual)
	{
		switch (op)
		{
		case 0:
			return actual == value;
		case 1:
			return actual >= value;
		case 2:
			return actual <= value;
		case 3:
			return actual > value;
		case 4:
			return actual < value;
		default:
			return actual != value;
		}
	}

	// ------------------------------------------------------------------------
	// Text
	// ------------------------------------------------------------------------

	/** @return the template with <0>, <1>... replaced by the tab-separated arguments */
	public static String format(String template, String args)
	{
		return StringUtil.replaceTagsWithLanguage(Language.translate(template), args);
	}

	/** @return the template with <0> replaced by the number */
	public static String format(String template, int value)
	{
		return format(template, String.valueOf(value));
	}

	/** @return the number with thousands separators */
	public static String formatNumber(long value)
	{
		boolean negative = value < 0L;
		String digits = String.valueOf(Math.abs(value));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++)
		{
			if (i > 0 && (digits.length() - i) % 3 == 0)
			{
				sb.append(',');
			}
			sb.append(digits.charAt(i));
		}
		return negative ? "-" + sb : sb.toString();
	}

	/** @return the value as two digits, zero padded */
	public static String twoDigits(long value)
	{
		return StringUtil.padLeft(String.valueOf(value), 2, '0');
	}

	/** @return the pixel width of the number in the sprite font */
	public static int numberWidth(long value, int font)
	{
		return Lib.textWidth(formatNumber(value), font);
	}

	// ------------------------------------------------------------------------
	// Drawing: windows and bars
	// ------------------------------------------------------------------------

	/**
	 * Moves the origin so that a w by h window sits centred on the screen.
	 * @param top extra offset added to the y position
	 * @param screenHeight height of the screen the window is centred in
	 */
	public static void layoutWindow(Graphics g, int w, int h, int top, int screenHeight)
	{
		int x = (GameView.getInstance().getScaledWidth() - w) / 2;
		int y = (screenHeight - h) / 2 + top;
		g.setTranslation(x, y);
	}

	/** Moves the origin so that a w by h area sits centred on the screen (status bar left out). */
	public static void setViewport(Graphics g, int w, int h)
	{
		int[] p = Lib.getScreenCenter(w, h);
		Lib.setOrigin(g, p[0], p[1]);
	}

	/** Draws a framed window box: dark edge, light rim, dark body. */
	public static void drawWindow(Graphics g, int x, int y, int w, int h)
	{
		drawFramedBox(g, x, y, w, h, windowColor);
	}

	/** Draws a framed box: dark edge, light rim, light body. */
	public static void drawFrame(Graphics g, int x, int y, int w, int h)
	{
		drawFramedBox(g, x, y, w, h, frameLightColor);
	}

	/** Draws a framed box: dark edge, light rim, the body in its colour. */
	private static void drawFramedBox(Graphics g, int x, int y, int w, int h, int body)
	{
		g.setColor(frameEdgeColor);
		g.fillRect(x, y, w, h);
		g.setColor(frameLightColor);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(frameDarkColor);
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
		g.setColor(body);
		g.fillRect(x + 4, y + 4, w - 8, h - 8);
	}

	/** Draws a centred w by h window (moved by offset) with its title bar. */
	public static void drawWindowFrame(Graphics g, int w, int h, int offset, String title)
	{
		layoutWindow(g, w, h, offset, GameView.getInstance().getScaledHeight());
		drawFrame(g, 0, 0, w, h);
		if (title != null && title.length() > 0)
		{
			drawBar(g, 9, -13, w - 18, 23, 12);
			g.setColor(colorMain);
			g.drawStringOutline(title, w / 2, -2, colorSub, 34);
		}
	}

	/**
	 * Draws a centred w by h window opening from its centre (pct 0 to 100 of its final size) and
	 * clips the drawing to the opened part; the caller restores the clip.
	 * @param shade also dim the screen behind the window
	 */
	public static void drawFadeWindow(Graphics g, int w, int h, int pct, boolean shade)
	{
		int p = clamp(pct, 0, 100);
		int cw = w * p / 100;
		int ch = h * p / 100;
		layoutWindow(g, w, h, 0, GameView.getInstance().getScaledHeight());
		if (shade)
		{
			GameView view = GameView.getInstance();
			g.setColor(overlayColor);
			g.fillRect(-g.getTranslateX(), -g.getTranslateY(), view.getScaledWidth(), view.getScaledHeight());
		}
		if (cw > 8 && ch > 8)
		{
			drawWindow(g, (w - cw) / 2, (h - ch) / 2, cw, ch);
		}
		g.clipScaled((w - cw) / 2, (h - ch) / 2, cw, ch);
	}

	/** Draws a HUD plate w by h at (x, y): a cap of capWidth on each side and a body between; style 1 the dark plate. */
	public static void drawPanel(Graphics g, int x, int y, int capWidth, int style, int w, int h)
	{
		g.setColor(style == 1 ? Graphics.toArgb(0, 0, 0, 160) : frameLightColor);
		g.fillRect(x, y, w, h);
		g.setColor(frameEdgeColor);
		g.fillRect(x, y + h - 1, w, 1);
	}

	/** Draws the caption of the HUD's top-left plate (the company's rank label) in a colour. */
	public static void drawCaption(Graphics g, String text, int color)
	{
		g.setColor(color);
		g.drawStringAligned(text, 36, 6, 34);
	}

	/** Draws a staff's satisfaction gauge (0 to 1000, full when the skill is ready), 16 pixels wide. */
	public static void drawSatisfaction(Graphics g, int x, int y, int satisfaction)
	{
		drawGauge(g, x, y, 16, satisfaction / 10, satisfaction >= 1000 ? accentColor : colorWhite, frameEdgeColor);
	}

	/** Draws the development time bar at height y: sheet seb 0 the frame, seb 1 the fill cut at pct. */
	public static void drawTimeBar(Graphics g, ResourceManager res, int y, int pct)
	{
		drawGauge(g, res, 0, 0, y, pct);
	}

	/** Draws the plate behind the money display, alpha 0 to 255. */
	public static void drawMoneyPanel(Graphics g, int x, int y, int alpha)
	{
		g.pushState(1, alpha, 255 - alpha);
		g.setColor(Graphics.toOpaqueColor(0, 0, 0));
		g.fillRect(x, y, GameView.getInstance().getScaledWidth() - x, 36);
		g.popState();
	}

	/** Draws money with its currency sign, anchored at (x, y); mode 1 uses the sprite font 12. */
	public static void drawMoney(Graphics g, long value, int x, int y, int anchor, int mode)
	{
		if (mode == 1)
		{
			drawString(g, formatNumber(value), 12, x, y, anchor);
			return;
		}
		g.setColor(colorWhite);
		g.drawStringAligned(MyFormBase.formatMoney(value), x, y, anchor);
	}

	/** Draws a number in a sprite font scaled so that each glyph is w by h. */
	public static void drawNumberScaled(Graphics g, long value, int font, int x, int y, int w, int h, int anchor)
	{
		AppData appData = getInstance();
		Seb seb = appData.resources.sebs[font];
		String text = String.valueOf(value);
		float[] p = Graphics.alignRect(x, y, w * text.length(), h, anchor);
		float left = p[0];
		float top = p[1];
		for (int i = 0; i < text.length(); i++)
		{
			int frame = glyphFrame(text.charAt(i));
			if (frame >= 0 && frame < seb.getFrameCount())
			{
				int[] part = seb.getFrameData(frame, 0);
				g.drawImageScaled(appData.resources.images[part[Seb.PART_IMAGE]], left + i * w, top, w, h,
						part[Seb.PART_SRC_X], part[Seb.PART_SRC_Y], part[Seb.PART_WIDTH], part[Seb.PART_HEIGHT]);
			}
		}
	}

	/** Draws the training gauge above a staff: a 30 pixel bar filled pct percent. */
	public static void drawProgressGauge(Graphics g, ResourceManager res, int x, int y, int pct)
	{
		drawGauge(g, x - 15, y, 30, pct, accentColor, frameEdgeColor);
	}

	/** Draws a title or footer bar; style picks its colours (12 the window title). */
	public static void drawBar(Graphics g, int x, int y, int w, int h, int style)
	{
		int edge = style == 12 ? colorMain : frameEdgeColor;
		int body = style == 12 ? Graphics.toOpaqueColor(255, 214, 92) : (style == 0 ? frameDarkColor : colorSub);
		g.setColor(edge);
		g.fillRect(x, y, w, h);
		g.setColor(body);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
	}

	/** Draws an inner panel between the given edges. */
	public static void drawContentArea(Graphics g, int left, int top, int right, int bottom)
	{
		g.setColor(frameDarkColor);
		g.fillRect(left, top, right - left, bottom - top);
		g.setColor(colorSub);
		g.fillRect(left + 1, top + 1, right - left - 2, bottom - top - 2);
	}

	/** Draws a plain backdrop w by h at (x, 0), in the window body colour. */
	public static void drawBackdrop(Graphics g, int x, int w, int h)
	{
		g.setColor(frameLightColor);
		g.fillRect(x, 0, w, h);
	}

	/** Fills the screen width with the backdrop colour, h pixels down from the origin. */
	public void fillBackground(Graphics g, int h)
	{
		g.setColor(Graphics.toOpaqueColor(0, 140, 217));
		g.fillRect(0, 0, GameView.getInstance().getScaledWidth(), h);
	}

	/**
	 * Fills the body of a window under its head (from y 54, where the head ends, down to its foot at
	 * 199 or above, which is drawn over it), w wide and centred on the screen.
	 */
	public void drawWindowBody(Graphics g, int w)
	{
		g.setColor(windowColor);
		g.fillRect((GameView.getInstance().getScaledWidth() - w) / 2 - g.getTranslateX(), 54, w, 145);
	}

	/** @return the tiled background picture of the windows (common sheet image 193) */
	public static Image backgroundImage()
	{
		return getInstance().resources.images[193];
	}

	/**
	 * Draws a vertical scroll bar of height h: the thumb shows visible of total rows from first.
	 * Nothing is drawn when everything fits.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int h, int total, int visible, int first, int color)
	{
		if (total <= visible || total <= 0)
		{
			return;
		}
		g.setColor(frameDarkColor);
		g.fillRect(x, y, 6, h);
		int thumb = Math.max(8, h * visible / total);
		int range = Math.max(1, total - visible);
		int ty = y + (h - thumb) * clamp(first, 0, range) / range;
		g.setColor(color);
		g.fillRect(x + 1, ty, 4, thumb);
	}

	/** Draws a horizontal gauge w wide, filled pct percent. */
	public static void drawGauge(Graphics g, int x, int y, int w, int pct, int fillColor, int edgeColor)
	{
		g.setColor(edgeColor);
		g.fillRect(x, y, w + 2, 5);
		g.setColor(fillColor);
		g.fillRect(x + 1, y + 1, w * clamp(pct, 0, 100) / 100, 3);
	}

	/** Draws a gauge from a sprite: frame 0 the empty bar, frame 1 the fill cut at pct. */
	public static void drawGauge(Graphics g, ResourceManager res, int sebIndex, int x, int y, int pct)
	{
		Seb seb = res.sebs[sebIndex];
		seb.draw(g, x, y, res.images, 0);
		if (seb.getFrameCount() > 1)
		{
			int[] part = seb.getFrameData(1, 0);
			int w = part[Seb.PART_WIDTH] * clamp(pct, 0, 100) / 100;
			if (w > 0)
			{
				g.drawImageRegion(res.images[part[Seb.PART_IMAGE]], x + part[Seb.PART_OFFSET_X], y + part[Seb.PART_OFFSET_Y],
						part[Seb.PART_SRC_X], part[Seb.PART_SRC_Y], w, part[Seb.PART_HEIGHT]);
			}
		}
	}

	/** Draws level stars: level filled of max, anchored like text. */
	public static void drawLevel(Graphics g, int x, int y, int level, int max, int anchor)
	{
		AppData appData = getInstance();
		Seb star = appData.resources.sebs[58];
		int w = star.getFrameData(0, 0)[Seb.PART_WIDTH];
		float[] p = Graphics.alignRect(x, y, w * max, w, anchor);
		float left = p[0];
		float top = p[1];
		for (int i = 0; i < max; i++)
		{
			star.draw(g, left + i * w, top, appData.resources.images, i < level ? 0 : 1);
		}
	}

	/** Draws a count badge (e.g. unread mails) centred at (x, y). */
	public static void drawCountBadge(Graphics g, long count, int x, int y)
	{
		if (count <= 0)
		{
			return;
		}
		String text = count > 99 ? "99" : String.valueOf(count);
		g.setColor(Graphics.toOpaqueColor(224, 32, 32));
		g.fillRect(x - 7, y - 7, 14, 14);
		g.setColor(colorWhite);
		g.drawStringAligned(text, x, y, 34);
	}

	/**
	 * Draws a text button centred at (x, y); the caller registers its touch area.
	 * @param highlighted the cursor is on it (its border blinks with tick)
	 * @param padding extra pixels left and right of the text
	 * @param pressed drawn pressed in
	 * @param owner the form that draws it
	 * @return the button rectangle {x, y, w, h}
	 */
	public int[] drawButton(Graphics g, String text, int x, int y, boolean highlighted, int padding, boolean pressed, MyFormBase owner, int tick)
	{
		Font f = g.getDefaultFont();
		int w = (int) f.measureWidth(text) + padding * 2 + 16;
		int h = 24;
		int left = x - w / 2;
		int top = y - h / 2;
		g.setColor(highlighted && tick / 8 % 2 == 0 ? accentColor : frameEdgeColor);
		g.fillRect(left, top, w, h);
		g.setColor(pressed ? frameDarkColor : frameLightColor);
		g.fillRect(left + 2, top + 2, w - 4, h - 4);
		g.setColor(colorMain);
		g.drawStringAligned(text, x, y + (pressed ? 1 : 0), 34);
		return new int[] { left, top, w, h };
	}

	// ------------------------------------------------------------------------
	// Drawing: sprite fonts and numbers
	// ------------------------------------------------------------------------

	/** @return the frame of the sprite-font for a character, -1 for none */
	private static int glyphFrame(char c)
	{
		if (c >= '0' && c <= '9')
		{
			return c - '0';
		}
		switch (c)
		{
		case '.':
			return 10;
		case ',':
			return 11;
		case '-':
			return 12;
		case '/':
			return 13;
		case ':':
			return 14;
		case '+':
			return 15;
		case '%':
			return 16;
		default:
			return -1;
		}
	}

	/**
	 * Draws text in a sprite font of the common sheet (digits and signs).
	 * @param font seb index of the font
	 * @param spacing extra pixels after each character
	 * @return the width drawn
	 */
	public static int drawTextWithOffset(Graphics g, String text, int font, int x, int y, int spacing, int anchor)
	{
		return drawString(g, getInstance().resources, text, font, x, y, spacing, anchor, (byte) 0, 0, 0, (byte) 0);
	}

	/** Draws text in a sprite font; see drawTextWithOffset. */
	public static int drawString(Graphics g, String text, int font, int x, int y, int anchor)
	{
		return drawTextWithOffset(g, text, font, x, y, 0, anchor);
	}

	/**
	 * Draws text in a sprite font of the given sheet.
	 * @param trans mirror mode of each glyph
	 * @param shadowX,shadowY offset of a shadow copy drawn first with frameOffset frames on (0, 0 = none)
	 * @param frameOffset frames added for the shadow glyphs
	 * @return the width drawn
	 */
	public static int drawString(Graphics g, ResourceManager res, String text, int font, int x, int y, int spacing, int anchor,
			byte trans, int shadowX, int shadowY, byte frameOffset)
	{
		Seb seb = res.sebs[font];
		int glyphW = seb.getFrameData(0, 0)[Seb.PART_WIDTH];
		int glyphH = seb.getFrameData(0, 0)[Seb.PART_HEIGHT];
		int width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			width += (c == ',' ? 0 : (c == '.' ? 1 : glyphW)) + spacing;
		}
		float[] p = Graphics.alignRect(x, y, width, glyphH, anchor);
		float left = p[0];
		float top = p[1];
		for (int pass = (shadowX != 0 || shadowY != 0) ? 0 : 1; pass < 2; pass++)
		{
			float cx = left + (pass == 0 ? shadowX : 0);
			float cy = top + (pass == 0 ? shadowY : 0);
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				int frame = glyphFrame(c);
				if (frame >= 0)
				{
					frame += pass == 0 ? frameOffset : 0;
					if (frame < seb.getFrameCount())
					{
						seb.drawWithTrans(g, cx, cy, res.images, frame, trans);
					}
				}
				cx += (c == ',' ? 0 : (c == '.' ? 1 : glyphW)) + spacing;
			}
		}
		return width;
	}

	/** Draws a number in a sprite font. @return the width drawn */
	public static int drawNumber(Graphics g, long value, int font, int x, int y, int anchor)
	{
		return drawString(g, String.valueOf(value), font, x, y, anchor);
	}

	/** Draws a number in a sprite font with extra spacing. @return the width drawn */
	public static int drawNumber(Graphics g, long value, int font, int x, int y, int spacing, int anchor)
	{
		return drawTextWithOffset(g, String.valueOf(value), font, x, y, spacing, anchor);
	}

	/** Draws a number with thousands separators (mode 1) or plain (mode 0). @return the width drawn */
	public static int drawNumber(Graphics g, long value, int font, int x, int y, int anchor, byte mode)
	{
		return drawString(g, mode == 1 ? formatNumber(value) : String.valueOf(value), font, x, y, anchor);
	}

	/** Draws a number zero padded to at least mode digits. @return the width drawn */
	public static int drawNumberDigits(Graphics g, long value, int font, int x, int y, int anchor, int mode)
	{
		return drawString(g, StringUtil.padLeft(String.valueOf(value), mode, '0'), font, x, y, anchor);
	}

	/** Draws text with a one-pixel outline in edgeColor around textColor. */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int edgeColor, int textColor)
	{
		g.setColor(textColor);
		g.drawStringOutline(text, x, y, edgeColor, anchor);
	}

	// ------------------------------------------------------------------------
	// Drawing: sprites
	// ------------------------------------------------------------------------

	private static final Image[] singleImage = new Image[256];

	/** Draws a frame of a sprite with every part taken from one image. */
	public void drawSeb(Graphics g, int x, int y, Seb seb, Image image, int frame)
	{
		Arrays.fill(singleImage, image);
		seb.draw(g, x, y, singleImage, frame);
	}

	/** Draws a frame of a loading-screen sprite at (x, 0), its parts placing it. */
	public static void drawSeb(Graphics g, int x, Seb seb, Image[] images, int frame)
	{
		seb.draw(g, x, 0, images, frame);
	}

	/** Draws a frame of a sprite scaled by scale percent about (x, y), parts from one image. */
	public void drawSebScaled(Graphics g, int x, int y, int scale, Seb seb, Image image, int frame)
	{
		int parts = partCount(seb, frame);
		for (int i = 0; i < parts; i++)
		{
			int[] p = seb.getFrameData(frame, i);
			g.drawImageScaled(image, x + p[Seb.PART_OFFSET_X] * scale / 100, y + p[Seb.PART_OFFSET_Y] * scale / 100,
					p[Seb.PART_WIDTH] * scale / 100, p[Seb.PART_HEIGHT] * scale / 100,
					p[Seb.PART_SRC_X], p[Seb.PART_SRC_Y], p[Seb.PART_WIDTH], p[Seb.PART_HEIGHT]);
		}
	}

	/** Draws part 0 of a frame stretched to w by h (-1 keeps that size), from the sprite's own sheet. */
	public static void drawSebStretch(Graphics g, int x, int y, Seb seb, int frame, int w, int h)
	{
		drawSebFrameScaled(g, x, y, seb, frame, 0, w, h);
	}

	/** Draws one part of a frame stretched to w by h (-1 keeps that size), from the sprite's own sheet. */
	public static void drawSebFrameScaled(Graphics g, int x, int y, Seb seb, int frame, int part, int w, int h)
	{
		int[] p = seb.getFrameData(frame, part);
		Image image = seb.resourceManager.images[p[Seb.PART_IMAGE]];
		int dw = w < 0 ? p[Seb.PART_WIDTH] : w;
		int dh = h < 0 ? p[Seb.PART_HEIGHT] : h;
		g.drawImageScaled(image, x, y, dw, dh, p[Seb.PART_SRC_X], p[Seb.PART_SRC_Y], p[Seb.PART_WIDTH], p[Seb.PART_HEIGHT]);
	}

	private static int partCount(Seb seb, int frame)
	{
		int n = 0;
		try
		{
			while (true)
			{
				seb.getFrameData(frame, n);
				n++;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return n;
		}
	}

	/** Draws a speech bubble with text above (x, y). */
	public void drawSpeech(Graphics g, String text, int x, int y)
	{
		Font f = g.getDefaultFont();
		int w = (int) f.measureWidth(text) + 8;
		int h = 16;
		g.setColor(outlineColor);
		g.fillRect(x - w / 2 - 1, y - h - 1, w + 2, h + 2);
		g.setColor(windowColor);
		g.fillRect(x - w / 2, y - h, w, h);
		g.setColor(textColor);
		g.drawStringAligned(text, x, y - h / 2, 34);
	}

	/** Draws an icon popup (effect sheet frame icon) above a staff at (x, y). */
	public void drawPopup(Graphics g, int icon, int x, int y)
	{
		resources.drawSebFrame(g, x, y, 75, icon, 33);
	}

	/** Draws the blinking cursor arrow; dir 0 points down. */
	public void drawPointer(Graphics g, int x, int y, int dir)
	{
		resources.drawSebFrame(g, x, y, 34, dir, 0);
	}

	/** Starts a blended drawing state. @return true (the state must be ended by resetBlend) */
	public static boolean setBlend(Graphics g, int mode, int alpha, int alphaRem)
	{
		g.pushState(mode, alpha, alphaRem);
		return true;
	}

	/** Ends the state setBlend started. */
	public static void resetBlend(Graphics g)
	{
		g.popState();
	}

	// ------------------------------------------------------------------------
	// Effects
	// ------------------------------------------------------------------------

	/** Frames an effect lives. */
	private static final int EFFECT_LIFE = 30;
	/** Live effects: {layer, age, data...}. */
	private final Vector<int[]> effects = new Vector<int[]>();
	/** Floating messages, parallel to their ages. */
	private final Vector<String> messageTexts = new Vector<String>();
	private final Vector<int[]> messageStates = new Vector<int[]>();

	/**
	 * Adds an effect record: data[0] type, data[1], data[2] position (types 28 and up in 1/4096
	 * pixels with data[3], data[4] the speed), the rest per type.
	 */
	public void addEffect(int[] data, int layer)
	{
		int[] e = new int[data.length + 2];
		e[0] = layer;
		e[1] = 0;
		System.arraycopy(data, 0, e, 2, data.length);
		effects.addElement(e);
	}

	/** Adds an effect of a type at (x, y) on floor z, in a layer. */
	public void spawnEffect(int type, int x, int y, int z, int layer)
	{
		addEffect(new int[] { type, x, y, z }, layer);
	}

	/** Shows a floating bonus amount at (x, y). */
	public void addBonus(int amount, int x, int y, int variant)
	{
		addEffect(new int[] { -1, x, y, amount, variant }, 2);
	}

	/** Shows a floating message of a kind for a data id. */
	public void showMessage(int kind, String text, int x, int id)
	{
		messageTexts.addElement(text);
		messageStates.addElement(new int[] { kind, x, id, 0 });
	}

	/** Ages the effects and the messages, moving the ones with a speed. */
	public void updateEffects()
	{
		for (int i = effects.size() - 1; i >= 0; i--)
		{
			int[] e = effects.elementAt(i);
			e[1]++;
			if (e[2] >= 28 && e.length > 6)
			{
				e[3] += e[5];
				e[4] += e[6];
			}
			if (e[1] > EFFECT_LIFE)
			{
				effects.removeElementAt(i);
			}
		}
		for (int i = messageStates.size() - 1; i >= 0; i--)
		{
			int[] m = messageStates.elementAt(i);
			m[3]++;
			if (m[3] > EFFECT_LIFE * 3)
			{
				messageStates.removeElementAt(i);
				messageTexts.removeElementAt(i);
			}
		}
	}

	/** Draws the live effects: a bonus as a rising number, others as their effect sprite. */
	public void drawEffects(Graphics g)
	{
		ResourceManager res = effectSprites;
		for (int i = 0; i < effects.size(); i++)
		{
			int[] e = effects.elementAt(i);
			int type = e[2];
			int x = e[3];
			int y = e[4];
			if (type >= 28)
			{
				x /= 4096;
				y /= 4096;
			}
			if (type == -1)
			{
				drawNumber(g, e[5], 12, x, y - e[1], 2);
			}
			else if (res != null && type >= 0 && type < res.sebs.length && res.sebs[type] != null)
			{
				Seb seb = res.sebs[type];
				seb.draw(g, x, y, res.images, e[1] % Math.max(1, seb.getFrameCount()));
			}
		}
		for (int i = 0; i < messageTexts.size(); i++)
		{
			int[] m = messageStates.elementAt(i);
			// outlined; the messages' own markup (a line's outline colour, <bo=>) is laid out as the windows' texts are
			TextLayout.drawSimpleText(g, "<bo=000000>" + messageTexts.elementAt(i) + "</bo>", GameView.getInstance().getScaledWidth() / 2, 40 + i * 36, colorWhite);
		}
	}

	// ------------------------------------------------------------------------
	// Game queries
	// ------------------------------------------------------------------------

	/** Ideas the player holds (quantity above zero), in the order gained. */
	public FastVector objectList = new FastVector();

	/**
	 * @param kind 0 genre, 1 content, 2 method, 3 proposal
	 * @param all true for every idea of the kind that is open, false for the ones held
	 */
	public FastVector getIdeas(int kind, boolean all)
	{
		return getIdeaList(kind, all, false);
	}

	/** As getIdeas; readyOnly keeps only the ideas ready for use. */
	public FastVector getIdeaList(int kind, boolean all, boolean readyOnly)
	{
		FastVector result = new FastVector();
		IdeaData[] ideas = DataManager.getInstance().ideas;
		for (int i = 0; i < ideas.length; i++)
		{
			IdeaData idea = ideas[i];
			if (idea == null || idea.kind != kind)
			{
				continue;
			}
			boolean held = idea.isUnlocked() || objectList.contains(idea);
			if (all ? idea.state != 1 || held : held)
			{
				if (!readyOnly || idea.ready)
				{
					result.add(idea);
				}
			}
		}
		return result;
	}

	/** @return a random staff of the pool; remove takes it out of the pool */
	public StaffData pickStaff(Vector<StaffData> pool, boolean remove)
	{
		int index = Lib.randomInt(pool.size());
		StaffData staff = pool.elementAt(index);
		if (remove)
		{
			pool.removeElementAt(index);
		}
		return staff;
	}

	/** @return a random open idea whose rank fits the score: rank = score / 100 + mode, within 1..6 */
	public IdeaData pickIdea(int score, int mode)
	{
		int rank = clamp(score / 100 + mode, 1, 6);
		FastVector pool = new FastVector();
		FastVector open = getIdeas(0, true);
		for (int k = 0; k < 3; k++)
		{
			open = getIdeas(k, true);
			for (int i = 0; i < open.size(); i++)
			{
				IdeaData idea = (IdeaData) open.get(i);
				if (idea.rank <= rank)
				{
					pool.add(idea);
				}
			}
		}
		if (pool.size() == 0)
		{
			pool = getIdeas(0, true);
		}
		return (IdeaData) pool.get(Lib.randomInt(pool.size()));
	}

	/** @return the items that carry the type flag and whose rank is at most rank */
	public FastVector collectItems(int typeFlag, int rank)
	{
		FastVector result = new FastVector();
		ItemData[] items = DataManager.getInstance().items;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null && items[i].hasFlag(typeFlag) && items[i].sortIndex <= rank)
			{
				result.add(items[i]);
			}
		}
		if (result.size() == 0)
		{
			for (int i = 0; i < items.length; i++)
			{
				if (items[i] != null && items[i].hasFlag(typeFlag))
				{
					result.add(items[i]);
				}
			}
		}
		return result;
	}

	/** @return the index in friendGameDataList of the friend with the user id, -1 if none */
	public static int findFriendIndex(int userId)
	{
		Vector<FriendGameData> list = getInstance().friendGameDataList;
		for (int i = 0; i < list.size(); i++)
		{
			if (list.elementAt(i).firstValue.getInt() == userId)
			{
				return i;
			}
		}
		return -1;
	}

	/** @return the friend company whose game data has the user id, null if none */
	public FriendCompany findFriendCompany(int userId)
	{
		for (int i = 0; i < friendCompanies.size(); i++)
		{
			FriendCompany company = friendCompanies.elementAt(i);
			if (company.gameData != null && company.gameData.firstValue.getInt() == userId)
			{
				return company;
			}
		}
		return null;
	}

	/** Adds a friend company for the friend's game data with the user id. */
	public void addFriendCompany(int userId)
	{
		int index = findFriendIndex(userId);
		if (index == -1)
		{
			return;
		}
		FriendCompany company = friendGameDataList.elementAt(index).toCompany(false);
		if (company != null)
		{
			friendCompanies.addElement(company);
		}
	}

	/** Rebuilds the friend companies from the friends' game data, keeping the unlocked state. */
	public void syncFriends()
	{
		Vector<FriendCompany> old = new Vector<FriendCompany>(friendCompanies);
		friendCompanies.removeAllElements();
		for (int i = 0; i < friendGameDataList.size(); i++)
		{
			FriendGameData data = friendGameDataList.elementAt(i);
			boolean unlocked = false;
			for (int j = 0; j < old.size(); j++)
			{
				if (old.elementAt(j) != null && old.elementAt(j).gameData == data)
				{
					unlocked = old.elementAt(j).unlocked;
				}
			}
			FriendCompany company = data.toCompany(unlocked);
			if (company != null)
			{
				friendCompanies.addElement(company);
			}
		}
	}

	// ------------------------------------------------------------------------
	// Screen state
	// ------------------------------------------------------------------------

	/** Saved camera position of the office view: position[1] x, position[2] y. */
	public static class CameraState
	{
		public int[] position = new int[3];
	}

	/** "New" badges of the menu slots. */
	public static class NewItemRecord
	{
		/** Updates not yet seen in menu slot 0. */
		public int updateCount;
		/** Items 0 to 7 not yet seen. */
		public boolean[] newItems = new boolean[8];

		public boolean hasUpdate()
		{
			return updateCount > 0;
		}

		public boolean hasNewItem(int index)
		{
			return newItems[index];
		}
	}

	/** Display settings of the touch effects. */
	public static class ViewConfig
	{
		/** Global zoom of the effects in percent. */
		public int zoom = 100;
	}

	/** An event in progress; suspended while a popup covers the game. */
	public static class GameEvent
	{
		public boolean suspended;
	}

	/** Per-frame callback run by FormManager after each frame. */
	public interface FrameHandler
	{
		void onFrame();
	}

	/**
	 * Values of the shared option panel that forms hand key 0x30000 to (getValue/applySetting),
	 * with its open state.
	 */
	public static class SettingStore
	{
		private final int[] values = new int[64];
		private boolean open;

		public int getValue(int key, int arg)
		{
			return arg >= 0 && arg < values.length ? values[arg] : 0;
		}

		public void applySetting(int key, int value)
		{
			int index = key & 0xFFFF;
			if (index < values.length)
			{
				values[index] = value;
			}
			open = true;
		}

		public boolean isOpen()
		{
			return open;
		}
	}

	public SettingStore settingStore = new SettingStore();
	public CameraState cameraState = new CameraState();
	public NewItemRecord record = new NewItemRecord();
	public ViewConfig viewConfig = new ViewConfig();
	public GameEvent currentEvent;
	public FrameHandler frameHandler;

	// ------------------------------------------------------------------------
	// Game state queries and flags
	// ------------------------------------------------------------------------

	/** Set once the room-staff exchange finished normally. */
	public boolean exchangeDone;
	/** Debug game parameter. */
	public int fame;
	/** Set while the idle notice is shown over the office. */
	public boolean idleNotice;
	/** Id of the shop button held down, -1 for none. */
	public int pressedButton = -1;

	/** Shows the idle notice. */
	public void showIdleNotice()
	{
		idleNotice = true;
	}

	/** Hides the idle notice. */
	public void hideIdleNotice()
	{
		idleNotice = false;
	}

	/** Marks a shop button as held down. */
	public void highlightButton(int id)
	{
		pressedButton = id;
	}

	/** Lets a held shop button go. */
	public void releaseButton(int id)
	{
		if (pressedButton == id)
		{
			pressedButton = -1;
		}
	}

	/** Redraws the whole screen on the next frame (after game state changed). */
	public void refreshView()
	{
		FormManager.getInstance().redraw();
	}

	/** Set while the game view should not take input (menu sliding, meeting, helper popup). */
	public boolean paused;
	/** Develop parameters chosen for the current proposal. */
	public int[] developParams = new int[5];
	/** Network record waiting to be written into the current slot. */
	public byte[] pendingRecord;

	/** Pauses or resumes the game view's input. */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/** @return the number of friend companies visiting the office (those unlocked) */
	public int getVisitorCount()
	{
		int count = 0;
		for (int i = 0; i < friendCompanies.size(); i++)
		{
			if (friendCompanies.elementAt(i).unlocked)
			{
				count++;
			}
		}
		return count;
	}

	/** Writes the pending network record into the current slot, once. */
	public void commitPending()
	{
		if (pendingRecord == null)
		{
			return;
		}
		try
		{
			RecordStore.writeRecord(playCount + 1, pendingRecord);
		}
		catch (IOException e)
		{
		}
		pendingRecord = null;
	}

	/** @return whether the unlock with the id is done (the trophy of that id is no longer locked) */
	public static boolean hasUnlock(int id)
	{
		if (id <= 0)
		{
			return true;
		}
		data.TrophyData[] trophies = DataManager.getInstance().trophies;
		return id < trophies.length && !trophies[id].isLocked();
	}

	/** @return whether an item of the kind can be used now: kind 1 only while a proposal is in development */
	public static boolean matchesCondition(int kind)
	{
		return kind != 1 || getInstance().currentProposal != null;
	}

	/** @return the rank label of rank points (debug view): E below 1000 up to S from 5000 */
	public static String getRankLabel(int points)
	{
		String[] labels = { "E", "D", "C", "B", "A", "S" };
		return labels[clamp(points / 1000, 0, labels.length - 1)];
	}

	/** @return a counter that alternates per boot (word order of generated titles) */
	public static int saveLocked()
	{
		AppData appData = getInstance();
		return appData.systemData == null ? 0 : appData.systemData.ints[18];
	}

	/** @return the store the app was bought from: 0 free, 1 premium */
	public static int getStoreType()
	{
		return 0;
	}

	/** @return whether the weather fade over the office is drawn */
	public static boolean isWeatherEnabled()
	{
		return true;
	}

	/** @return 2 when blended drawing is available, else 0 */
	public static int getGraphicsMode()
	{
		return Graphics.isSupported() ? 2 : 0;
	}

	/** @return whether the debug cheats are on */
	public static boolean isDebugMode()
	{
		return getInstance().cheatFlag;
	}

	/** @return whether the frame rate is above the normal 20 */
	public static boolean isFastMode()
	{
		return FormManager.getInstance().getTargetFps() > 20;
	}

	/** @return whether no network record is waiting */
	public static boolean isNotLoading()
	{
		return getInstance().pendingRecord == null;
	}

	// ------------------------------------------------------------------------
	// Ranking
	// ------------------------------------------------------------------------

	/** @return the URL of a ranking page: type, page and from-rank as query of Config.rankingUrl */
	public static String buildPageUrl(String type, String page, String from)
	{
		return Config.rankingUrl + "&t=" + type + "&p=" + page + "&f=" + from;
	}

	/** @return the URL that sends a score of a ranking type */
	public static String buildRankUrl(String type, String score, String from)
	{
		return Config.rankingUrl + "&t=" + type + "&s=" + score + "&f=" + from;
	}

	public long getScore0()
	{
		return rankData.longs[0];
	}

	public long getBest0()
	{
		return rankData.longs[1];
	}

	public long getBest1()
	{
		return rankData.longs[3];
	}

	public void setScore0(long score)
	{
		rankData.longs[0] = score;
	}

	public void setBest0(long score)
	{
		rankData.longs[1] = score;
	}

	public void setScore1(long score)
	{
		rankData.longs[2] = score;
	}

	public void setBest1(long score)
	{
		rankData.longs[3] = score;
	}
}
