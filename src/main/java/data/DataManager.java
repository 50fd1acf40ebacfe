/*
 * Loads the game's fixed tables from the data in record store entry 1, opened with JarInflater,
 * and keeps them in one shared instance whose public arrays the rest of the program reads.
 * loadData reads a list of file names from scr.inf. It then parses each listed file line by line.
 * A file's position in that list decides which array it fills and which row type each non-empty
 * line becomes. Events are then re-indexed by data id. The per-game tables are reset, written and
 * read through one fixed list, so these three calls need loadData to have filled the arrays first.
 */
package data;

import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.io.RecordStore;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Log;
import ralrarex.android.util.StringUtil;

/**
 * One shared instance is created when the class loads. The constructor is package-private, so code
 * outside this package reaches the tables only through getInstance.
 */
public class DataManager {
	
	/**
	 * Each array stays null until loadData reaches its file's position in scr.inf. Inside an
	 * array, the slot for an empty line stays null, which is why the table walks below check every
	 * row for null.
	 */
	public ManagementData[] managements;
	public PrizeData[] prizes;
	public CompanyData[] companies;
	
	public GameDexData[] gameDexes;
	public ContentMatchListData[] contentMatchLists;
	public MethodMatchListData[] methodMatchLists;
	public PlatformContentData[] platformContents;
	public ReleaseEventData[] releaseEvents;
	public Install[] installs;
	public SkillData[] skills;
	public DownloadEventData[] downloadEvents;
	public SaleTaskData[] saleTasks;
	public RouletteData[] roulettes;
	public MailData[] mails;
	public MailWordData[] mailWords;
	public TalkData[] talks;
	public EventMessageData[] eventMessages;
	public NewsData[] news;
	public EventData[] events;
	/**
	 * This holds the lines of the file at index 4 as raw text, unparsed, with empty lines kept.
	 */
	public String[] strings;
	public ItemData[] items;
	public StaffData[] staffs;
	public IdeaData[] ideas;
	public TrophyData[] trophies;
	public ScheduleData[] schedules;
	public LoginBonusData[] loginBonuses;
	
	public ProfileData[] profiles;
	public HistoryData[] histories;
	public AvatarTalkData[] avatarTalks;
	public AvatarEventData[] avatarEvents;
	public RoomData[] rooms;
	public FurnitureData[] furnitures;
	public TodayEventData[] todayEvents;
	
	public PlatformData[] platforms;
	public AreaData[] areas;
	public EnemySkillData[] enemySkills;
	public HardwareData[] hardwares;
	public JobData[] jobs;
	
	public FavoriteData[] favorites;
	public AwardData[] awards;
	public HelperData[] helpers;
	
	/**
	 * loadData fills this same object in place, so a reference taken from getInstance before
	 * loading sees the tables once they are loaded.
	 */
	static DataManager instance = new DataManager();
	
	DataManager() {
	}
	
	public static DataManager getInstance() {
		return instance;
	}
	
	public final void loadData() throws IOException {
		// These two track which file and which row are being parsed, so the log message in the
		// catch shows where parsing stopped. A value of -1 means no file, or no non-empty row, had
		// been reached.
		int errIndex = -1;
		int errDataIndex = -1;
		JarInflater ji = null;
		try {
			byte[] data = RecordStore.readRecord(1, 0);
			ji = new JarInflater(data);
			// scr.inf lists one file name per line. Its order drives both branch chains below, so
			// inserting a name in the middle shifts every later file onto the wrong table.
			String[] classNames = StringUtil.readLines(ji, "scr.inf", true);
			for (int index = 0; index < classNames.length; index++) {
				errIndex = index;
				String[] lines = StringUtil.readLines(ji, classNames[index], true);
				BaseData[] set = null;
				// Example: the fourth name (index 3) fills events, with an array as long as that
				// file's line count, empty lines included.
				if (index == 0) {
					set = talks = new TalkData[lines.length];
				} else if (index == 1) {
					set = eventMessages = new EventMessageData[lines.length];
				} else if (index == 2) {
					set = news = new NewsData[lines.length];
				} else if (index == 3) {
					set = events = new EventData[lines.length];
				} else if (index == 4) {
					// continue skips row parsing, so the string table keeps each line exactly as
					// read.
					strings = lines;
					continue;
				} else if (index == 5) {
					set = items = new ItemData[lines.length];
				} else if (index == 6) {
					set = staffs = new StaffData[lines.length];
				} else if (index == 7) {
					set = ideas = new IdeaData[lines.length];
				} else if (index == 8) {
					set = trophies = new TrophyData[lines.length];
				} else if (index == 9) {
					set = schedules = new ScheduleData[lines.length];
				} else if (index == 10) {
					set = loginBonuses = new LoginBonusData[lines.length];
				} else if (index == 11) {
					set = profiles = new ProfileData[lines.length];
				} else if (index == 12) {
					set = histories = new HistoryData[lines.length];
				} else if (index == 13) {
					set = avatarTalks = new AvatarTalkData[lines.length];
				} else if (index == 14) {
					set = avatarEvents = new AvatarEventData[lines.length];
				} else if (index == 15) {
					set = rooms = new RoomData[lines.length];
				} else if (index == 16) {
					set = furnitures = new FurnitureData[lines.length];
				} else if (index == 17) {
					set = todayEvents = new TodayEventData[lines.length];
				} else if (index == 18) {
					set = platforms = new PlatformData[lines.length];
				} else if (index == 19) {
					set = areas = new AreaData[lines.length];
				} else if (index == 20) {
					set = enemySkills = new EnemySkillData[lines.length];
				} else if (index == 21) {
					set = hardwares = new HardwareData[lines.length];
				} else if (index == 22) {
					set = jobs = new JobData[lines.length];
				} else if (index == 23) {
					set = favorites = new FavoriteData[lines.length];
				} else if (index == 24) {
					set = awards = new AwardData[lines.length];
				} else if (index == 25) {
					set = helpers = new HelperData[lines.length];
				} else if (index == 26) {
					set = managements = new ManagementData[lines.length];
				} else if (index == 27) {
					set = prizes = new PrizeData[lines.length];
				} else if (index == 28) {
					set = companies = new CompanyData[lines.length];
				} else if (index == 29) {
					set = gameDexes = new GameDexData[lines.length];
				} else if (index == 30) {
					set = contentMatchLists = new ContentMatchListData[lines.length];
				} else if (index == 31) {
					set = methodMatchLists = new MethodMatchListData[lines.length];
				} else if (index == 32) {
					set = platformContents = new PlatformContentData[lines.length];
				} else if (index == 33) {
					set = releaseEvents = new ReleaseEventData[lines.length];
				} else if (index == 34) {
					set = installs = new Install[lines.length];
				} else if (index == 35) {
					set = skills = new SkillData[lines.length];
				} else if (index == 36) {
					set = downloadEvents = new DownloadEventData[lines.length];
				} else if (index == 37) {
					set = saleTasks = new SaleTaskData[lines.length];
				} else if (index == 38) {
					set = roulettes = new RouletteData[lines.length];
				} else if (index == 39) {
					set = mails = new MailData[lines.length];
				} else if (index == 40) {
					set = mailWords = new MailWordData[lines.length];
				}
				// Row i is built from line i, so a row's array position equals its line number in
				// the file, and an empty line leaves a null gap.
				for (int i = 0; i < lines.length; i++) {
					if (lines[i].length() > 0) {
						errDataIndex = i;
						BaseData newData = null;
						// This chain must match the array-creating chain index for index. set
						// points at an array of the concrete row type, so storing a row of another
						// type throws ArrayStoreException at the assignment below.
						if (index == 0) {
							newData = new TalkData();
						} else if (index == 1) {
							newData = new EventMessageData();
						} else if (index == 2) {
							newData = new NewsData();
						} else if (index == 3) {
							newData = new EventData();
						} else if (index == 5) {
							newData = new ItemData();
						} else if (index == 6) {
							newData = new StaffData();
						} else if (index == 7) {
							newData = new IdeaData();
						} else if (index == 8) {
							newData = new TrophyData();
						} else if (index == 9) {
							newData = new ScheduleData();
						} else if (index == 10) {
							newData = new LoginBonusData();
						} else if (index == 11) {
							newData = new ProfileData();
						} else if (index == 12) {
							newData = new HistoryData();
						} else if (index == 13) {
							newData = new AvatarTalkData();
						} else if (index == 14) {
							newData = new AvatarEventData();
						} else if (index == 15) {
							newData = new RoomData();
						} else if (index == 16) {
							newData = new FurnitureData();
						} else if (index == 17) {
							newData = new TodayEventData();
						} else if (index == 18) {
							newData = new PlatformData();
						} else if (index == 19) {
							newData = new AreaData();
						} else if (index == 20) {
							newData = new EnemySkillData();
						} else if (index == 21) {
							newData = new HardwareData();
						} else if (index == 22) {
							newData = new JobData();
						} else if (index == 23) {
							newData = new FavoriteData();
						} else if (index == 24) {
							newData = new AwardData();
						} else if (index == 25) {
							newData = new HelperData();
						} else if (index == 26) {
							newData = new ManagementData();
						} else if (index == 27) {
							newData = new PrizeData();
						} else if (index == 28) {
							newData = new CompanyData();
						} else if (index == 29) {
							newData = new GameDexData();
						} else if (index == 30) {
							newData = new ContentMatchListData();
						} else if (index == 31) {
							newData = new MethodMatchListData();
						} else if (index == 32) {
							newData = new PlatformContentData();
						} else if (index == 33) {
							newData = new ReleaseEventData();
						} else if (index == 34) {
							newData = new Install();
						} else if (index == 35) {
							newData = new SkillData();
						} else if (index == 36) {
							newData = new DownloadEventData();
						} else if (index == 37) {
							newData = new SaleTaskData();
						} else if (index == 38) {
							newData = new RouletteData();
						} else if (index == 39) {
							newData = new MailData();
						} else if (index == 40) {
							newData = new MailWordData();
						}
						set[i] = newData;
						// Each row parses its own fields from the line through StringArrayStream.
						// The field layout belongs to the row class.
						set[i].load(new StringArrayStream(lines[i]));
					}
				}
			} // for
			// re-index events so that each sits at the position of its data id
			int count = 0;
			// count ends as the largest dataId, or 0. Example: ids 1, 5 and 3 give count 5 and a
			// 6-slot array, with rows at 1, 3 and 5 and nulls at 0, 2 and 4. If two rows share an
			// id, the later row overwrites the earlier one.
			for (int i = 0; i < events.length; i++) {
				if (count < events[i].dataId) {
					count = events[i].dataId;
				}
			}
			EventData[] temp = new EventData[count+1];
			for (int i = 0; i < events.length; i++) {
				temp[events[i].dataId] = events[i];
			}
			// From here on, events[k] is the event whose dataId is k, not the event from line k.
			events = temp;
			// walks neighbouring mail words by sort order; their order is left unchanged
			MailWordData[] words = mailWords;
			int wordCount = words.length;
			for (int i = 0; i < wordCount; i++) {
				for (int j = wordCount-1; j > i; j--) {
					MailWordData word = words[j];
					MailWordData prevWord = words[j-1];
					int order = word.sortOrder;
					int prevOrder = prevWord.sortOrder;
				}
			}
		} catch (Exception e) {
			// The failure is logged with the file and row indices, then rethrown so the caller
			// sees it. Arrays assigned before the failure stay in place.
			String message = "xls load err : errIndex = " + errIndex + ", errDataIndex = " + errDataIndex;
			Log.error(message, e);
			throw e;
		} finally {
			// Runs on both success and failure. The null check covers a failure in readRecord or
			// in the JarInflater constructor, before ji was assigned.
			if (ji != null) {
				ji.release();
				ji = null;
			}
		}
	}

	/**
	 * The tables whose rows keep per-game state, in file order: a new game resets them, the game's
	 * save writes their extras after the slot's other parts and the continue reads them back.
	 */
	private BaseData[][] getGameTables() {
		// The list is rebuilt on every call from the current fields, so it picks up arrays that
		// loadData reassigned, such as the re-indexed events. writeTables and readTables both walk
		// it, so changing its order or members puts reads out of step with data written earlier.
		return new BaseData[][] { events, items, staffs, ideas, trophies, schedules, profiles, avatarEvents,
			furnitures, platforms, areas, hardwares, awards, helpers, managements, prizes, companies,
			platformContents, installs, downloadEvents, saleTasks, mails };
	}

	/** A new game: every row of the game's tables back to its start. */
	public final void resetTables() {
		// Null rows are skipped here, including the event gaps left by re-indexing.
		BaseData[][] tables = getGameTables();
		for (int i = 0; i < tables.length; i++)
			for (int j = 0; j < tables[i].length; j++)
				if (tables[i][j] != null)
					tables[i][j].reset();
	}

	/** Writes every row's per-game state; rows raise the slot's format level (saveData.ints[6]) as they go. */
	public final void writeTables(OutputStream out) throws IOException {
		// Only non-null rows write anything, so readTables lines up with this output only if the
		// same rows are non-null when reading as when writing.
		BaseData[][] tables = getGameTables();
		for (int i = 0; i < tables.length; i++)
			for (int j = 0; j < tables[i].length; j++)
				if (tables[i][j] != null)
					tables[i][j].writeExtra(out);
	}

	/** Reads back what writeTables wrote; the slot's header (its format level) is read first. */
	public final void readTables(InputStream in) {
		// This method declares no IOException, so a short or broken stream is handled, or not,
		// inside each row's readExtra.
		BaseData[][] tables = getGameTables();
		for (int i = 0; i < tables.length; i++)
			for (int j = 0; j < tables[i].length; j++)
				if (tables[i][j] != null)
					tables[i][j].readExtra(in);
	}
}
