/*
 * Models one platform record. load reads its fixed fields, including a SecureLong income, [type,
 * value] condition rows and long curves. Runtime state is a gauge (-1 means off, otherwise
 * 0..100), a timer with a start time and counter, and an enabled flag, all kept by
 * readExtra/writeExtra. Flag 2 switches several methods to live data: the title comes from the
 * player's company name, and income and caps come from every PlatformContentData. getTotalIncome
 * adds base or content totals, income from the companies whose price equals dataId, and capped
 * elapsed timer hours times getHourlyIncome.
 */
package data;

import ext.util.StringArrayStream;

import game.Company;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.Log;
import ralrarex.android.util.SecureLong;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class PlatformData extends BaseData {
	public static final String[] TAB_NAMES = {"\u9500\u552e", "\u8bc4\u8bba", "\u4e00\u5468\u699c\u5355", "\u516c\u53f8\u7b49\u7ea7"};
	public static final String[] CONDITION_PREFIXES = {"<0>\u4ee5\u4e0a", "<0>\u70b9\u4ee5\u4e0a", "<0>\u4f4d\u4ee5\u4e0a", "<0>\u4ee5\u4e0a"};
	public String name;
	public int level;
	public int tier;
	public int baseCost;
	public int[][] bonusTable;
	public int stock;
	public int threshold;
	public int minLevel;
	public int maxLevel;
	public int[][] conditionList;
	public long durationMinutes;
	private long[][] curves;
	public int gauge;
	public int timerState;
	public long startTime;
	public int counter;
	public boolean enabled;
	public boolean paused;
	private String title;
	private SecureLong secureIncome;
	private int baseIncome;
	private int fixedIncome;

	@Override
	public final void reset() {
		// The gauge starts off at -1 unless flag 2 is set, in which case it starts full at 100. A
		// timerState of 1 means stopped.
		gauge = -1;
		if (hasFlag(2)) {
			gauge = 100;
		}
		timerState = 1;
		startTime = 0L;
		counter = 0;
		enabled = true;
		paused = false;
	}

	/**
	 * Clamps into 0..100 after adding, so any call on an off gauge (-1) leaves it on, at 0 or
	 * above.
	 */
	public final void addGauge(int amount) {
		gauge += amount;
		gauge = AppData.clamp(gauge, 0, 100);
	}

	@Override
	public final void load(StringArrayStream reader) {
		dataId = reader.readInt();
		title = reader.readString();
		// When flag 2 is off, this first number serves as the fixed income in getTotalIncome and
		// also as the cap on timer income.
		secureIncome = new SecureLong(reader.readInt());
		baseIncome = reader.readInt();
		name = reader.readString();
		level = reader.readInt();
		tier = reader.readInt();
		baseCost = reader.readInt();
		flags = reader.readInt();
		bonusTable = reader.readIntArray2D();
		fixedIncome = reader.readInt();
		stock = reader.readInt();
		threshold = reader.readInt();
		minLevel = reader.readInt();
		maxLevel = reader.readInt();
		conditionList = reader.readIntArray2D();
		durationMinutes = reader.readLong();
		curves = reader.readLongArray2D();
		reader.endRecord();
	}

	@Override
	public final void readExtra(InputStream stream) {
		int startField = 6;
		int gaugeSupport = 39;
		gauge = StreamUtil.readInt(stream);
		timerState = StreamUtil.readInt(stream);
		startTime = StreamUtil.readLong(stream);
		counter = StreamUtil.readInt(stream);
		// enabled is read only when saveData.ints[6] is at least 39. writeExtra raises that value
		// to 39 before writing enabled, so the two layouts agree after a save.
		if (app.saveData.ints[startField] >= gaugeSupport) {
			enabled = StreamUtil.readBoolean(stream);
		}
	}

	@Override
	public final void writeExtra(OutputStream stream) throws IOException {
		int startField = 6;
		int gaugeSupport = 39;
		StreamUtil.writeInt(stream, gauge);
		StreamUtil.writeInt(stream, timerState);
		StreamUtil.writeLong(stream, startTime);
		StreamUtil.writeInt(stream, counter);
		if (app.saveData.ints[startField] < gaugeSupport) {
			Log.debug();
			app.saveData.ints[startField] = gaugeSupport;
		}
		StreamUtil.writeBoolean(stream, enabled);
	}

	public final void draw(Graphics g, int x, int y) {
		int defaultScale = 100;
		drawAll(g, x, y, defaultScale);
	}

	public final void drawAt(Graphics g, int x, int y, int size) {
		int spriteSize = 50;
		// scaledSize is size percent of the 50-pixel sprite, so size 200 gives 100. The drawing is
		// shifted by half that amount to centre it on x, y, and the source cell is level * 50
		// across and tier * 50 + 150 down.
		int scaledSize = size * spriteSize / 100;
		int tierOffset = level * spriteSize;
		int levelOffset = tier * spriteSize;
		g.drawImageScaled(app.iconSet.images[142], x - scaledSize / 2, y - scaledSize / 2, scaledSize, scaledSize, tierOffset, levelOffset + 150, spriteSize, spriteSize);
	}

	public final void checkStart() {
		int autoTimerFlag = 8;
		if (hasFlag(autoTimerFlag)) {
			startTimer();
		}
	}

	public final void drawShadow(Graphics g, int x, int y, int size) {
		int spriteSize = 50;
		int scaledSize = size * spriteSize / 100;
		int tierOffset = level * spriteSize;
		int levelOffset = tier * spriteSize;
		// Same placement as drawAt but from the cell 150 pixels higher. drawAll calls this after
		// drawAt.
		g.drawImageScaled(app.iconSet.images[142], x - scaledSize / 2, y - scaledSize / 2, scaledSize, scaledSize, tierOffset, levelOffset, spriteSize, spriteSize);
	}

	public final void applyBonus(int income) {
		// Only an on gauge grows: +3 per call, plus 6 more when income reaches threshold, capped
		// at 100. For example, gauge 95 at the threshold ends at 100, not 104.
		if (isGaugeOn()) {
			gauge += 3;
			if (income >= threshold) {
				gauge += 6;
			}
			if (gauge > 100) {
				gauge = 100;
			}
		}
	}

	public final int getIncome() {
		int hoursPerDay = 10;
		// Integer division, so a baseIncome of 25 gives 2. With flag 2 set, each content's
		// unitRate * durationMinutes is added.
		int baseRate = baseIncome / hoursPerDay;
		if (hasFlag(2)) {
			PlatformContentData[] contents = DataManager.getInstance().platformContents;
			for (int i = 0; i < contents.length; i++) {
				PlatformContentData content = contents[i];
				int productionMultiplier = content.getMultiplier();
				baseRate += productionMultiplier;
			}
		}
		return baseRate;
	}

	public final void drawAll(Graphics g, int x, int y, int size) {
		drawAt(g, x, y, size);
		drawShadow(g, x, y, size);
	}

	public final int getBaseIncome() {
		return baseIncome;
	}

	/**
	 * Type -1 passes. Types 0 and 1 need the save value to be at least the condition value, type 2
	 * needs saveData.ints[44] to be at most it, and type 3 needs the player level to be at least
	 * it. Any other type passes.
	 */
	public final boolean isConditionMet(int index) {
		boolean met = true;
		int[] condition = conditionList[index];
		int conditionType = condition[0];
		int conditionValue = condition[1];
		if (conditionType != -1) {
			if (conditionType == 0) {
				if (app.saveData.longs[23] < conditionValue) {
					met = false;
				}
			} else if (conditionType == 1) {
				if (app.saveData.ints[43] < conditionValue) {
					met = false;
				}
			} else if (conditionType == 2) {
				if (app.saveData.ints[44] > conditionValue) {
					met = false;
				}
			} else if (conditionType == 3) {
				if (app.player.getLevel() < conditionValue) {
					met = false;
				}
			}
		}
		return met;
	}

	public final String getTitle() {
		String rankTitle = title;
		int customTitleFlag = 2;
		if (hasFlag(customTitleFlag)) {
			rankTitle = app.player.companyName;
		}
		return rankTitle;
	}

	public final int[] getConditions(int index) {
		return conditionList[index];
	}

	public final String getConditionText(int index) {
		String result;
		int type = conditionList[index][0];
		if (type == -1) {
			result = "\u65e0\u6761\u4ef6";
		} else {
			int value = conditionList[index][1];
			String prefix = CONDITION_PREFIXES[type];
			// Type 0 formats the value as a number, and types 2 and 3 insert it as is.
			if (type == 0) {
				String formattedValue = AppData.formatNumber(value);
				result = AppData.format(prefix, formattedValue);
			} else if (type == 1) {
				String text = "";
				// Joins AppData.digitAt results for positions 3, 2 and 1 of the value, with a dot
				// after the first.
				for (int i = 0; i < 3; i++) {
					int characterPosition = 3 - i;
					text = text + AppData.digitAt(value, characterPosition);
					if (i == 0) {
						text = text + ".";
					}
				}
				result = AppData.format(prefix, text);
			} else if (type == 2) {
				result = AppData.format(prefix, value);
			} else if (type == 3) {
				result = AppData.format(prefix, value);
			} else {
				result = "\u65e0\u6761\u4ef6";
			}
		}
		return result;
	}

	/**
	 * Interpolates the row's two endpoints over 100 steps at the current gauge, so the gauge
	 * percentage picks the point.
	 */
	public final long getCurve(int index) {
		long[] curve = curves[index];
		return Graph.interpolate(curve[0], curve[1], 100L, gauge, 0);
	}

	public final String getName() {
		return title;
	}

	public final int countCompanies() {
		Vector<Company> companies = app.player.companies;
		int count = 0;
		for (int i = 0; i < companies.size(); i++) {
			Company company = companies.elementAt(i);
			// Companies are matched by their price field equalling this record's dataId, the same
			// test getCompanyIncome uses.
			if (company.price == dataId) {
				count++;
			}
		}
		return count;
	}

	public final long getTotalIncome() {
		int customTitleFlag = 2;
		long totalIncome = 0L;
		if (hasFlag(customTitleFlag)) {
			PlatformContentData[] contents = DataManager.getInstance().platformContents;
			for (int i = 0; i < contents.length; i++) {
				PlatformContentData content = contents[i];
				long contentIncome = content.getTotal();
				totalIncome += contentIncome;
			}
		} else {
			long fixedIncomeValue = secureIncome.getValue();
			totalIncome += fixedIncomeValue;
		}
		long companyIncome = getCompanyIncome();
		totalIncome += companyIncome;
		// Whole elapsed hours since startTime (milliseconds / 1000 / 3600, truncated) times
		// getHourlyIncome. The result is capped at twice the summed content points under flag 2,
		// or at the fixed income otherwise; for example, 5.5 hours at 40 per hour adds 200 unless
		// the cap is lower.
		if (isTimerRunning()) {
			long currentTime = app.player.getCurrentTime();
			currentTime -= startTime;
			currentTime /= 1000L;
			currentTime /= 3600L;
			long hourlyIncome = getHourlyIncome();
			currentTime *= hourlyIncome;
			long incomeLimit = 0L;
			if (hasFlag(customTitleFlag)) {
				PlatformContentData[] contents = DataManager.getInstance().platformContents;
				for (int i = 0; i < contents.length; i++) {
					incomeLimit += contents[i].points;
				}
				long maxMultiplier = 2L;
				incomeLimit *= maxMultiplier;
			} else {
				incomeLimit = secureIncome.getValue();
			}
			if (currentTime > incomeLimit) {
				currentTime = incomeLimit;
			}
			totalIncome += currentTime;
		}
		return totalIncome;
	}

	public final long getCompanyIncome() {
		long totalIncome = 0L;
		Vector<Company> companies = app.player.companies;
		for (int i = 0; i < companies.size(); i++) {
			Company company = companies.elementAt(i);
			if (company.price == dataId) {
				Company currentCompany = company;
				long currentValue = currentCompany.getCurrentValue();
				totalIncome += currentValue;
			}
		}
		return totalIncome;
	}

	/**
	 * Restarts the clock only when it is stopped, so a call while running keeps the original
	 * startTime.
	 */
	public final void startTimer() {
		if (timerState != 0) {
			timerState = 0;
			startTime = app.player.getCurrentTime();
		}
	}

	public final void stopTimer() {
		timerState = 1;
	}

	public final boolean isTimerRunning() {
		boolean isRunning = timerState == 0;
		return isRunning;
	}

	/**
	 * Turns an off gauge on at 0, while an on gauge keeps its value.
	 */
	public final void resetGauge() {
		if (!isGaugeOn()) {
			gauge = 0;
		}
	}

	public final boolean isGaugeOn() {
		boolean gaugeOn = gauge >= 0;
		return gaugeOn;
	}

	public final int[][] getConditionTable() {
		int[][] conditionTable = bonusTable;
		int customTitleFlag = 2;
		if (hasFlag(customTitleFlag)) {
			// Under flag 2 the player's stat counts replace the loaded bonusTable.
			conditionTable = app.player.statCounts;
		}
		return conditionTable;
	}

	/**
	 * Steps an on gauge down by one without going below 0, while an off gauge stays at -1.
	 */
	public final void decrementGauge() {
		if (isGaugeOn()) {
			gauge--;
			if (gauge < 0) {
				gauge = 0;
			}
		}
	}

	public final long getHourlyIncome() {
		long hourlyIncome;
		int customTitleFlag = 2;
		if (hasFlag(customTitleFlag)) {
			long totalIncome = 0L;
			PlatformContentData[] contents = DataManager.getInstance().platformContents;
			for (int i = 0; i < contents.length; i++) {
				PlatformContentData content = contents[i];
				long contentIncome = content.getTotal();
				totalIncome += contentIncome;
			}
			long companyIncome = getCompanyIncome();
			totalIncome += companyIncome;
			// The summed content totals plus company income are divided by 216, truncating.
			// Without flag 2 the loaded fixedIncome is used.
			hourlyIncome = totalIncome / 216L;
		} else {
			hourlyIncome = fixedIncome;
		}
		return hourlyIncome;
	}

	public final boolean allConditionsMet() {
		// Stops at the first failing row, and an empty conditionList passes.
		for (int i = 0; i < conditionList.length; i++) {
			if (!isConditionMet(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts the rows whose type is not -1, that is, the real conditions.
	 */
	public final int countConditions() {
		int count = 0;
		for (int i = 0; i < conditionList.length; i++) {
			int conditionType = conditionList[i][0];
			if (conditionType != -1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Converts minutes to milliseconds, so 90 minutes gives 5,400,000.
	 */
	public final long getDurationMs() {
		long secondsPerMinute = 60L;
		long millisecondsPerSecond = 1000L;
		return durationMinutes * secondsPerMinute * millisecondsPerSecond;
	}
}
