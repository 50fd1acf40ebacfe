/*
 * Runs one game project from reset to finish. reset builds the per-stage download targets, the
 * price and the revenue cap, and sets the active flag. Each update call then adds downloads and
 * money and tracks delay, milestones and the record. On each new stage it re-rates the game, and
 * at some stages it regenerates targets or starts a release turn. tickTimer counts the timer down
 * from 40000, and currentStage derives one of ten stages from the elapsed part. Status bits in
 * statusFlags keep one-shot notices from repeating, and load must read fields in the order save
 * writes them.
 */
package game;

import data.DataManager;
import data.HardwareData;
import data.IdeaData;
import data.ManagementData;
import data.PlatformData;

import ext.util.Lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import ralrarex.android.graph.Graph;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.Log;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class Proposal {
	/* 企画のステータスフラグ */
	static final int STATUS_ACTIVE = (1 << 0);
	/**
	 * Each notice bit below is set the first time its event fires, so the event does not fire
	 * again for this project; reset only ORs in STATUS_ACTIVE and clears none of them.
	 */
	static final int STATUS_1M_NOTICED = (1 << 1);
	static final int STATUS_RECORD_NOTICED = (1 << 2);
	static final int STATUS_FINEWORK_DONE = (1 << 3);
	static final int STATUS_10M_NOTICED = (1 << 5);
	static final int STATUS_100M_NOTICED = (1 << 6);
	static final int STATUS_FINISH = (1 << 7);
	static final int STATUS_SPECIAL = (1 << 8);

	/* 参照用app */
	AppData app = AppData.getInstance();
	/* 参照用dtmgr */
	DataManager dtmgr = DataManager.getInstance();

	/* 選択中のハード */
	public HardwareData hardware;
	/* 企画に使ったアイデア */
	IdeaData ideas[];
	/**
	 * Passed to the first idea's calcBonus by getIdeaValue.
	 */
	public int ideaIndex;
	public int[] counts;
	/* 週ごとの実績ダウンロード数 */
	public SecureInt currentScores[];
	/* 週ごとの目標ダウンロード数 */
	public SecureInt targetScores[];
	/* 単価 */
	public int price;
	/* 平均評価(×100) */
	public int averageScore;
	/* 評価（合計値） */
	private int scoreSum;
	/* 評価（合計回数） */
	private int scoreCount;
	/* アラートに表示するメッセージ */
	public String milestone;
	/* 通知を出すタイマ */
	public int alertTimer;
	/* 記録更新表示のタイマ */
	public int flashTimer;
	/**
	 * Kept at or below revenueCap by updateRevenueCap; reset sets it to Integer.MAX_VALUE so the
	 * first cap update pulls it down to the cap.
	 */
	public int revenue;
	/**
	 * Ranges 1 to 999 and is recomputed on every running update from the stage curve and
	 * calcBaseLimit.
	 */
	public int revenueCap;
	/* この企画で得た収益金 */
	public long totalProfit;
	/* 1～999 */
	public int delay;
	/* 終了後の経過カウント(最大60) */
	int idleCount;
	/* ステージ内の経過カウント */
	int dayCount;
	/* タイトルに使う単語の番号 */
	public int selectedIdea;
	public int subType;
	public int subRank;
	public boolean finished;
	/* 発売プラットフォーム */
	public int platformIndex;
	/**
	 * Fed to GameRecord.computeStat with selector 0 for base downloads, 1 for the critic rating, 2
	 * in calcBaseLimit and 3 for the price.
	 */
	public int[] recordStats;
	/**
	 * Only element 2 is read here, as a percentage boost to downloads in calcDownloads.
	 */
	public int[] levelStats;
	/* 前作の発売実績 */
	public GameRecord record;
	/* 直前の評価値 */
	public int lastResult;
	/* 企画タイトル */
	public String title;
	/* 評価の表示タイマ */
	public int highlightTimer;
	/* プロジェクトのステータスの値 */
	private int statusFlags;
	/**
	 * Counts running updates; downloads are added when it is a multiple of 10.
	 */
	private int cycleCount;
	public int lastReached;
	public int extraValue;
	/* 速度補正(%) */
	int speedPercent;
	/* 残り時間(50ずつ減る) */
	public long timer;

	public static final String[] boxRateNotice = { "宝箱的出现率大幅上升!" };

	/* アイデアを設定する */
	public final void setIdea(int i, IdeaData id) {
		ideas[i] = id;
	}

	public final IdeaData getIdea(int i) {
		return ideas[i];
	}

	/**
	 * Rolls one rating from 1 to 5 and adds it through addScore. The base is the critic stat / 250
	 * + 1.35, truncated: 500 gives 3.35, so 3. On stages where i % 3 == 1, a correction comes from
	 * randomTable row 0 when this project's critic value at least matches the previous game's, or
	 * when there is no previous game. Otherwise it comes from row 1, with a further 10% chance of
	 * an extra +1 or -1. initTables must have run first.
	 */
	private void applyRatingBonus(int i) {
		int eval, eval2b;
		float evalaverage;
		eval = GameRecord.computeStat(1/* 1:評論力 */, recordStats);
		evalaverage = (eval / 250f) + 1.35f;
		eval2b = (int) evalaverage;/* 評価値決定 */

		String s = "评论力 = " + eval;
		Log.debug();
		s = "基准评价(随机补正) = " + eval2b;
		Log.debug();
		if (i % 3 == 1) {
			GameRecord game = app.player.getLatestGame();
			GameRecord prev = app.player.getOlderGame(game);
			if (prev != null) {
				/* 前作の評論力と比べて補正テーブルを選ぶ */
				int eval_own;
				if (evalaverage >= GameRecord.computeStat(1/* 1:評論力 */, prev.params) / 250f + 1.35f) {
					eval_own = randomTable[0][Lib.randomInt(100)];
					eval2b += eval_own;
					s = "评论胜: 随机补正值 = " + eval_own;
					Log.debug();
				} else {
					eval_own = randomTable[1][Lib.randomInt(100)];
					eval2b += eval_own;
					if (10 > Lib.randomInt(100)) {
						int eval2b3 = 1;
						if (Lib.randomInt(2) == 1)
							eval2b3 = -1;
						eval2b += eval2b3;
					}
					s = "评论输: 随机补正值 = " + eval_own;
					Log.debug();
				}
			} else {
				/* 前作が無ければ勝ち側の補正 */
				int eval_own = randomTable[0][Lib.randomInt(100)];
				eval2b += eval_own;
				s = "评论胜: 随机补正值 = " + eval_own;
				Log.debug();
			}
		}
		// Games whose first idea is level 3 or below drop a 4 or 5 rating by one about 40% of the
		// time.
		int target_idea_valAt1 = ideas[0].getLevel();
		if ((target_idea_valAt1 <= 3) && (eval2b >= 4) && (Lib.randomInt(100) < 40))
			eval2b--;

		final int eval2bMin = 1;
		final int eval2bMax = 5;

		// Clamping keeps results such as 5 + 3 or 1 - 1 inside 1..5.
		eval2b = AppData.clamp(eval2b, eval2bMin, eval2bMax);
		/* 最終的な評価を出す */

		addScore(eval2b, true);
		// Player experience grows by the rating only on the correction stages 1, 4 and 7.
		if ((i % 3 == 1) && (i < 10)) {
			AppData.getInstance().player.addExp(eval2b);
		}
	}

	/* 収益上限の補間区間 */
	static final float revenueCapChance = 80.0f;

	/**
	 * Passes the previous stage's chanceCurve value (100 at stage 0) and the current one to
	 * Graph.interpolate with dayCount over a span of revenueCapChance. The result goes through
	 * AppData.curve, and the cap becomes t*t*70 + calcBaseLimit() - 10, clamped to 1..999. For
	 * example, t = 0.5 and a base of 600 give 17 + 600 - 10 = 607.
	 */
	private void updateRevenueCap() {
		int ss = currentStage();
		float f = chanceCurve[currentStage()];
		final float fSauce = (ss == 0) ? 100.0f : chanceCurve[currentStage() - 1];
		float dividCap;
		/* 曲線滑らか化 */
		dividCap = Graph.interpolate(fSauce, f, revenueCapChance, dayCount, 0.0f);

		float t = AppData.curve(dividCap);
		revenueCap = (int) (t * t * 2.0f * 35.0f) + calcBaseLimit() - 10;

		if (revenueCap > 999) {
			revenueCap = 999;
		} else if (revenueCap <= 0) {
			revenueCap = 1;
		}
		if (revenue > revenueCap)
			revenue = revenueCap;
	}

	/**
	 * Sets defaults for ten stages of scores and three idea slots; targets stay 0 until reset
	 * computes them.
	 */
	public Proposal() {
		currentScores = new SecureInt[10];
		for (int i = 0; i < currentScores.length; i++) {
			currentScores[i] = new SecureInt(0);
		}
		targetScores = new SecureInt[10];
		for (int i = 0; i < targetScores.length; i++) {
			targetScores[i] = new SecureInt(0);
		}
		ideas = new IdeaData[3];
		counts = new int[5];
		milestone = "";
		price = 5;
		delay = 999;
		recordStats = new int[5];
		levelStats = new int[5];
		averageScore = 0;
		highlightTimer = 0;

		title = "原创游戏"; // タイトル
		dayCount = 0;
		revenueCap = 999;
		idleCount = 0;
		speedPercent = 100;
		extraValue = 0;
		lastReached = -1;
	}

	/* 週ごとのダウンロード数係数 */
	static final float[] chanceCurve = new float[] {
			(1.0f + FastMath.sinDegrees(-25.0f)) / 2.0f, (1.0f + FastMath.sinDegrees(15.0f)) / 2.0f,
			(1.0f + FastMath.sinDegrees(90.0f)) / 2.0f, (1.0f + FastMath.sinDegrees(40.0f)) / 2.0f,
			(1.0f + FastMath.sinDegrees(10.0f)) / 2.0f, (1.0f + FastMath.sinDegrees(-10.0f)) / 2.0f,
			(1.0f + FastMath.sinDegrees(-25.0f)) / 2.0f, (1.0f + FastMath.sinDegrees(-35.0f)) / 2.0f,
			(1.0f + FastMath.sinDegrees(-43.0f)) / 2.0f, (1.0f + FastMath.sinDegrees(-46.0f)) / 2.0f };
	/* 評価の補正値 */
	static final int rollValues[] = { 3, 2, 1, 0, -1 };
	/* 補正値ごとの出現数(100中) */
	static final int tableCounts[][] = { { 8, 12, 15, 60, 5 }, { 3, 4, 7, 68, 18 } };
	/**
	 * Two 100-slot tables built by initTables. Each rollValues entry is repeated as often as
	 * tableCounts gives, so a uniform index picks it with that percentage. Row 0 gives +3 in 8
	 * slots and 0 in 60; row 1 gives -1 in 18.
	 */
	private static int[][] randomTable;

	/* テーブルを生成する */
	public static void initTables() {
		// Built once, and later calls return at once.
		if (randomTable != null)
			return;

		// Each row of tableCounts sums to 100, so t2 ends exactly at 100 and every slot is filled.
		randomTable = new int[tableCounts.length][];
		for (int t1 = 0; t1 < randomTable.length; t1++) {
			randomTable[t1] = new int[100];
			int t2 = 0;
			for (int t3 = 0; t3 < tableCounts[t1].length; t3++)
				for (int t4 = 0; t4 < tableCounts[t1][t3]; t4++)
					randomTable[t1][t2++] = rollValues[t3];
		}
	}

	/* 週ごとの目標ダウンロード数を算出する */
	private int calcDownloads(int week) {
		// Computes base stat × chanceCurve[week] × (100 + 30% of levelStats[2])% × the management
		// percentage × 10, adds platformBonus / 20, scales by PRICE_CHANCES[stage][1] percent and
		// keeps at least 1. chanceCurve maps each stage to (1 + sin angle) / 2, about 0.29 at
		// stage 0, 1.0 at stage 2 and about 0.14 at stage 9. For example, base 1000 in week 2 with
		// bonus 2000 gives 10000 + 100 = 10100, or 1010 at stage 0.
		int 基準体力 = GameRecord.computeStat(0, recordStats);
		int 体力補正 = 100 + ((levelStats[2] * 30) / 100);
		PlatformData tgt = DataManager.getInstance().platforms[this.platformIndex];
		long platformBonus = (tgt.getTotalIncome() / 1000L) + AppData.getInstance().player.getFanTotal(tgt.getConditionTable(), true) + hardware.getLevel();
		/* 種別2の経営データの値で補正 */
		int tmppara = 100;
		// The first management entry with mirrored == 2 supplies the percentage; without one it
		// stays 100.
		for (ManagementData mgmt : dtmgr.managements) {
			if (mgmt.mirrored == 2) {
				tmppara = mgmt.getCurrentValue();
				break;
			}
		}

		int download = AppData.max((int) ((long) (int) ((long) (基準体力 * chanceCurve[week]) * 体力補正 / 100L * tmppara
				/ 100L * 10L + platformBonus / 10L / 2L) * PRICE_CHANCES[stage][1] / 100L), 1);
		// Hardware 0 maps counts from 1,000,000 through Graph.interpolate toward 1,500,000 over an
		// excess of 5,000,000. Hardware 1 maps counts from 7,500,000 toward 8,200,000 over
		// 3,000,000.
		if (hardware.dataId == 0 && download >= 1000000) {
			download = Graph.interpolate(1000000, 1500000, 5000000, download - 1000000, 0);
		} else if (hardware.dataId == 1 && download >= 7500000) {
			download = Graph.interpolate(7500000, 8200000, 3000000, download - 7500000, 0);
		}
		// log
		String s = "硬件 = " + hardware.dataId;
		Log.debug();
		s = (week + 1) + "周目 下载数 = " + download;
		Log.debug();
		return download;
	}

	/**
	 * Rescales the targets of the current and later stages by value percent, keeping each at least
	 * 1, so 50 turns 2000 into 1000. Earlier stages keep their targets, and update restores 100
	 * with unscaled targets at stages 2, 5 and 8.
	 */
	public final void setSpeedPercent(int value) {
		speedPercent = value;

		int currentWeek = currentStage();

		for (int i = currentWeek; i < this.currentScores.length; i++) {
			this.targetScores[i] = new SecureInt((int) ((long) calcDownloads(i) * speedPercent / 100L));
			this.targetScores[i] = new SecureInt(AppData.max(this.targetScores[i].getValue(), 1));
		}
	}

	public final void addProfit(final long money) {
		totalProfit += money;
	}

	/* 収益上限の基準値を算出する */
	public final int calcBaseLimit() {
		IdeaData tgt;
		tgt = ideas[0];
		int rev, eval, psycho;
		eval = GameRecord.computeStat(1/* 1:評論力 */, recordStats);
		psycho = GameRecord.computeStat(2, recordStats);
		int idea_metaAbility = tgt.getStageCycle();
		int chance = 100 - (idea_metaAbility * 5);
		// After the cast, the integer steps run left to right. Critic 400, stat 2 = 200 and stage
		// cycle 0 give 610 / 2 = 305, ×100 / 100 = 305, / 10 = 30, ×100 / 75 = 40 and ×998 / 100 =
		// 399, so rev = 600. Each stage cycle of the first idea cuts the deduction by 5%.
		rev = 999 - (int) ((eval * 1.50f) + (psycho * 0.05f)) / 2 * chance / 100 / 10 * 100 / 75 * 998 / 100;

		if (rev > 999)
			rev = 999;
		else if (rev <= 0)
			rev = 1;
		{
			GameRecord game = app.player.getLatestGame();
			GameRecord prev = app.player.getOlderGame(game);
			if (prev != null) {
				// A limit at or above the previous game's extraStamina drops 5%, and one below
				// rises 5%; 600 becomes 570 or 630.
				if (rev >= prev.extraStamina) { /* 上：5%を繰り下げ */
					rev = rev * 95 / 100;
				} else { /* 下：5%を繰り上げ */
					rev = rev * 105 / 100;
				}
			}
		}
		// Low limits for ideas of level 3 or below are scaled by a percentage that
		// Graph.interpolate takes between 3000 and 100 from rev - 1.
		if ((tgt.getLevel() <= 3) && (rev <= 100)) {
			rev = rev * Graph.interpolate(3000, 100, 100, rev - 1, 0) / 100;
		}

		return AppData.clamp(rev, 1, 999);
	}

	public final int getIdeaValue() {
		return ideas[0].calcBonus(ideaIndex);
	}

	/**
	 * A run from 40000 takes 800 calls. When the timer reaches 0 on an active project, one final
	 * rating and cap update run, guarded by STATUS_FINEWORK_DONE so they happen once. Holding the
	 * timer at 0 makes isRunning false.
	 */
	public final void tickTimer() {
		timer -= 50L;
		if (timer <= 0) {
			if (isActive()) {
				if (!BitUtil.testFlags(statusFlags, STATUS_FINEWORK_DONE)) {
					statusFlags = BitUtil.orBits(statusFlags, STATUS_FINEWORK_DONE);
					applyRatingBonus(currentStage());
					updateRevenueCap();
				}
			}
			timer = 0;
		}
	}

	/** 企画 外部レコードを読み込む */
	public final void load(InputStream strm) {
		/* ハード情報ロード */
		int id = StreamUtil.readInt(strm);
		// Ids index DataManager's hardware and idea arrays, and every field must follow save's
		// order.
		hardware = DataManager.getInstance().hardwares[id];
		/* ゲームアイデア情報ロード */
		ideas = new IdeaData[StreamUtil.readInt(strm)];
		for (int i = 0; i < ideas.length; i++) {
			id = StreamUtil.readInt(strm);
			ideas[i] = DataManager.getInstance().ideas[id];
		}
		ideaIndex = StreamUtil.readInt(strm);
		counts = Lib.readIntArray(strm);
		averageScore = StreamUtil.readInt(strm);
		scoreSum = StreamUtil.readInt(strm);
		scoreCount = StreamUtil.readInt(strm);
		/* 残り時間 */
		timer = StreamUtil.readLong(strm);
		/* 実績・目標ダウンロード数 */
		currentScores = Lib.readSecureIntArray(strm);
		targetScores = Lib.readSecureIntArray(strm);
		milestone = StreamUtil.readString(strm);
		alertTimer = StreamUtil.readInt(strm);
		statusFlags = StreamUtil.readInt(strm);
		flashTimer = StreamUtil.readInt(strm);
		totalProfit = StreamUtil.readLong(strm);
		delay = StreamUtil.readInt(strm);
		idleCount = StreamUtil.readInt(strm);
		cycleCount = StreamUtil.readInt(strm);
		statusFlags = StreamUtil.readInt(strm);
		/* 過去の作品情報をロード */
		record = null;
		// Marker byte 0 means a GameRecord follows, and 1 means none.
		if (StreamUtil.readByte(strm) == 0) {
			record = new GameRecord();
			record.load(strm);
		}

		recordStats = Lib.readIntArray(strm);
		platformIndex = StreamUtil.readInt(strm);
		subRank = StreamUtil.readInt(strm);
		finished = StreamUtil.readBoolean(strm);
		levelStats = Lib.readIntArray(strm);
		lastDay = StreamUtil.readInt(strm);
		lastResult = StreamUtil.readInt(strm);
		highlightTimer = StreamUtil.readInt(strm);
		revenueCap = StreamUtil.readInt(strm);
		revenue = StreamUtil.readInt(strm);
		selectedIdea = StreamUtil.readInt(strm);
		subType = StreamUtil.readInt(strm);
		stage = StreamUtil.readInt(strm);
		// price is not stored; it is rebuilt from stat 3 and the stage's addition, so stage must
		// be read before it.
		price = GameRecord.computeStat(3, recordStats) + PRICE_CHANCES[stage][0];
		title = StreamUtil.readString(strm);
		// These trailing fields are read only when the format number in saveData.ints[6] reached
		// 17, 40 and 46; otherwise the current values are kept.
		if (app.saveData.ints[6] >= 17) {
			speedPercent = StreamUtil.readInt(strm);
		}
		if (app.saveData.ints[6] >= 40) {
			extraValue = StreamUtil.readInt(strm);
		}
		if (app.saveData.ints[6] >= 46) {
			lastReached = StreamUtil.readInt(strm);
		}
	} /* load */

	/** 企画 ゲーム情報をレコードに書き出す */
	public final void save(OutputStream strm) throws IOException {
		/* ハード製品 */
		StreamUtil.writeInt(strm, hardware.dataId);
		/* アイデア情報 */
		StreamUtil.writeInt(strm, ideas.length);
		for (int i = 0; i < ideas.length; i++) {
			StreamUtil.writeInt(strm, ideas[i].dataId);
		}
		StreamUtil.writeInt(strm, ideaIndex);
		Lib.writeIntArray(strm, counts);
		StreamUtil.writeInt(strm, averageScore);
		StreamUtil.writeInt(strm, scoreSum);
		StreamUtil.writeInt(strm, scoreCount);
		/* 残り時間 */
		StreamUtil.writeLong(strm, timer);
		/* 実績・目標ダウンロード数 */
		Lib.writeSecureIntArray(strm, currentScores);
		Lib.writeSecureIntArray(strm, targetScores);
		StreamUtil.writeString(strm, milestone);
		StreamUtil.writeInt(strm, alertTimer);
		StreamUtil.writeInt(strm, statusFlags);
		StreamUtil.writeInt(strm, flashTimer);
		StreamUtil.writeLong(strm, totalProfit);
		StreamUtil.writeInt(strm, delay);
		StreamUtil.writeInt(strm, idleCount);
		StreamUtil.writeInt(strm, cycleCount);
		StreamUtil.writeInt(strm, statusFlags);
		/* 作品情報をセーブ */
		if (record == null) {
			StreamUtil.writeByte(strm, (byte) 1);
		} else {
			StreamUtil.writeByte(strm, (byte) 0);
			record.save(strm);
		}

		Lib.writeIntArray(strm, recordStats);
		StreamUtil.writeInt(strm, platformIndex);
		StreamUtil.writeInt(strm, subRank);
		StreamUtil.writeBoolean(strm, finished);
		Lib.writeIntArray(strm, levelStats);
		StreamUtil.writeInt(strm, lastDay);
		StreamUtil.writeInt(strm, lastResult);
		StreamUtil.writeInt(strm, highlightTimer);
		StreamUtil.writeInt(strm, revenueCap);
		StreamUtil.writeInt(strm, revenue);
		StreamUtil.writeInt(strm, selectedIdea);
		StreamUtil.writeInt(strm, subType);
		StreamUtil.writeInt(strm, stage);
		StreamUtil.writeString(strm, title);
		// The format number is raised to 46 in steps, matching the three fields always written
		// here, so load reads them back.
		if (app.saveData.ints[6] < 17)
			app.saveData.ints[6] = 17;
		StreamUtil.writeInt(strm, speedPercent);
		if (app.saveData.ints[6] < 40)
			app.saveData.ints[6] = 40;
		StreamUtil.writeInt(strm, extraValue);
		if (app.saveData.ints[6] < 46)
			app.saveData.ints[6] = 46;
		StreamUtil.writeInt(strm, lastReached);
	} /* save */

	/**
	 * Grows with the square of the room count, so 3 rooms cost 180.
	 */
	public final long getCost() {
		int tmp = app.player.getRoomCount();
		return tmp * tmp * 20;
	}

	/**
	 * Each stage spans 4000 timer units, or 80 ticks. At timer 35950, 4050 has elapsed, 4050 /
	 * 1000 = 4 and / 4 = stage 1. At timer 0 the result 10 is capped to 9.
	 */
	public final int currentStage() {
		int tmp = (int) (((PROJECT_COMPLETION - timer) / 1000) / 4);
		return (tmp > (currentScores.length - 1)) ? (currentScores.length - 1) : tmp;
	}

	/**
	 * averageScore holds the mean × 100, so ratings 3 and 4 give 700 / 2 = 350. The last result
	 * shows while highlightTimer, set to 49 here, counts down in update.
	 */
	public final void addScore(int score, boolean recordLastScore) {
		scoreSum += score;
		scoreCount++;
		if (scoreCount <= 0) {
			averageScore = 0;
		} else {
			averageScore = (scoreSum * 100) / (scoreCount);
		}
		// 最終評価値を記録する
		if (recordLastScore) {
			this.lastResult = score;
			this.highlightTimer = 49;
		}
	}

	public final void markCompleted() {
		setFlag(STATUS_FINISH);
	}

	public final boolean isCompleted() {
		return hasFlag(STATUS_FINISH);
	}

	public final boolean hasFlag(final int flag) {
		return BitUtil.testFlags(statusFlags, flag);
	}

	public final void setFlag(final int flag) {
		statusFlags = BitUtil.orBits(statusFlags, flag);
	}

	private static final int VALUE_FINEDOWNLOAD = 1000000;

	/**
	 * While running, adds downloads every 10th call, updates delay, milestones and revenueCap, and
	 * on entering a new stage rates the game. At stages 2, 5 and 8 it also regenerates targets and
	 * may start a release turn. When not running, a project with no downloads is reset and
	 * started; otherwise idleCount climbs to 60.
	 */
	public final void update() {
		alertTimer--;
		if (alertTimer < 0)
			alertTimer = 0;
		flashTimer--;
		if (flashTimer < 0)
			flashTimer = 0;

		if (this.isRunning()) {
			/* プロジェクト進行中 */
			int curStage = currentStage(); // 現在のステージを保持

			// 10回に1回ダウンロード数を加算する
			if ((cycleCount % 10) == 0) {
				// Adds an eighth of the stage target plus Lib.randomInt(11) - 5, at least 1, so a
				// target of 800 gives about 100.
				int newScore = AppData.max(targetScores[curStage].getValue() / 4 / 2 + Lib.randomInt(11) - 5, 1);
				this.currentScores[curStage] = new SecureInt(this.currentScores[curStage].getValue() + newScore);
				long tmp = totalScore();
				// saveData.longs[1] keeps the best total; the flash shows only the first time this
				// project beats it.
				if (tmp > app.saveData.longs[1]) {
					app.saveData.longs[1] = tmp;
					if (!BitUtil.testFlags(statusFlags, STATUS_RECORD_NOTICED)) {
						// 記録更新
						flashTimer = 100;
						statusFlags = BitUtil.orBits(statusFlags, STATUS_RECORD_NOTICED);
					}
				}

				// Income is newScore × price / 1000, at least 1, so 100 downloads at price 60
				// yield 6.
				int newProfit = AppData.max((newScore * price) / 1000, 1);
				totalProfit += newProfit;
				/* 収入を設定 */
				AppData.getInstance().player.addMoney(newProfit);
			}
			// 企画遅延度を算出
			int baseAbility = ideas[0].getBaseValue();
			if (baseAbility <= 0)
				baseAbility = 1;
			// Total 10000 with base 100 gives sqrt(8000) ≈ 89, so delay is 910. baseAbility is
			// forced to at least 1 above to avoid dividing by zero.
			delay = 1000 - (int) FastMath.sqrt((totalScore() * 100 / baseAbility * 80) / 100) - 1;
			if (delay <= 0) {
				delay = 1;
			} else if (delay > 999) {
				delay = 999;
			}

			// ダウンロード数の節目を通知する
			if (!BitUtil.testFlags(statusFlags, STATUS_1M_NOTICED) && totalScore() >= VALUE_FINEDOWNLOAD) {
				statusFlags = BitUtil.orBits(statusFlags, STATUS_1M_NOTICED);
				milestone = "100万DL!!";
				alertTimer = 100;
			} else if (!BitUtil.testFlags(statusFlags, STATUS_10M_NOTICED) && totalScore() >= VALUE_FINEDOWNLOAD * 10) {
				statusFlags = BitUtil.orBits(statusFlags, STATUS_10M_NOTICED);
				milestone = "1000万DL!!";
				alertTimer = 100;
			} else if (!BitUtil.testFlags(statusFlags, STATUS_100M_NOTICED) && totalScore() >= VALUE_FINEDOWNLOAD * 100) {
				statusFlags = BitUtil.orBits(statusFlags, STATUS_100M_NOTICED);
				milestone = "1亿DL!!";
				alertTimer = 100;
			}

			// 収益上限を変更
			updateRevenueCap();
			dayCount++;
			// dayCount counts calls within a stage and is zeroed once curStage moves past lastDay.
			if (curStage != lastDay && curStage > lastDay) {
				dayCount = 0;
				updateRevenueCap(); // 次の収益の上限を変更
				applyRatingBonus(curStage); // 企画の総評価値を加算

				// 次の目標ダウンロード数を生成
				if (((curStage % 3) == 2) && (curStage < 10)) {
					this.speedPercent = 100;
					for (int i = currentStage(); i < this.currentScores.length; i++) {
						targetScores[i] = new SecureInt(calcDownloads(i));
					}

					int runCount = GameRecord.rollRunCount(recordStats);

					// No release is tried once saveData.ints[29] reaches runCount; week maps
					// stages 2, 5 and 8 to 1, 2 and 3.
					if (app.saveData.ints[29] < runCount) {
						int chance = ((app.saveData.ints[29] < runCount) && (Lib.randomInt(101) <= 50)) ? 1 : 0;
						int week = (curStage + 1) / 3;
						// 条件を満たす場合は必ず、それ以外は確率で適用する
						boolean certain;
						// For example, runCount 2 with no turns done becomes certain from week 2.
						if (runCount == 3) {
							certain = true;
						} else if (runCount == 2) {
							certain = (week > 1 && app.saveData.ints[29] == 0) || (week > 2 && app.saveData.ints[29] == 1);
						} else if (runCount == 1) {
							certain = week > 2 && app.saveData.ints[29] == 0;
						} else {
							certain = false;
						}

						// A release event turn (the events prepared for this game's runCount turns)
						// comes for certain when the condition holds, otherwise with about a 50%
						// chance; ints[29] counts the turns done.
						if ((certain ? 1 : chance) != 0) {
							AppData.getInstance().player.startRelease(app.saveData.ints[29]);
						}
					}
				}
			}
			lastDay = curStage;

			highlightTimer--;
			if (highlightTimer < 0)
				highlightTimer = 0;

			// The modulo wraps cycleCount to 0 instead of overflowing.
			cycleCount = (cycleCount + 1) % Integer.MAX_VALUE;
		} else {
			/* 実績が無ければリセットする */
			if (this.totalScore() <= 0) {
				reset();
				Log.debug();
			} else {
				idleCount++;
				if (idleCount > 60) {
					idleCount = 60;
				}
			}
		}
	}

	public final boolean isActive() {
		return BitUtil.testFlags(statusFlags, STATUS_ACTIVE);
	}

	public final boolean isRunning() {
		// After the timer hits 0 the project stays active but stops running.
		return BitUtil.testFlags(statusFlags, STATUS_ACTIVE) && timer > 0;
	}

	/**
	 * プロジェクトをリセットする
	 */
	public final void reset() {
		// Starts a fresh run. stage, recordStats, levelStats, platformIndex and hardware must
		// already be set. The rating's random tables are built on the first run.
		initTables();
		// Targets for all ten stages come from calcDownloads before any downloads are made.
		timer = PROJECT_COMPLETION;
		for (int i = 0; i < currentScores.length; i++) {
			currentScores[i] = new SecureInt(0);
		}
		for (int i = 0; i < currentScores.length; i++) {
			targetScores[i] = new SecureInt(calcDownloads(i));
		}
		price = GameRecord.computeStat(3, recordStats);
		price += PRICE_CHANCES[stage][0];
		String s = "单价 = " + price;
		Log.debug();

		// Starting at the maximum lets updateRevenueCap pull revenue down to the new cap.
		revenue = Integer.MAX_VALUE;
		updateRevenueCap();
		averageScore = 0;
		scoreSum = 0;
		scoreCount = 0;
		idleCount = 0;
		dayCount = 0;
		app.player.clearProposals();

		// Zeroes the count of release turns for the new project.
		app.saveData.ints[29] = 0;
		// フラグを適用
		statusFlags = BitUtil.orBits(statusFlags, STATUS_ACTIVE);
		app.player.setFlag(8);
		app.player.setFlag(16);
	}

	/**
	 * Summed as long so ten large weekly counts do not overflow int.
	 */
	public final long totalScore() {
		long result = 0;
		for (int i = 0; i < currentScores.length; i++)
			result += (long) currentScores[i].getValue();
		return result;
	}

	public final boolean isIdle() {
		return idleCount >= 60;
	}

	/**
	 * Returns 0 when no target is above 0.
	 */
	public final int maxTarget() {
		int tmp = 0;
		for (int i = 0; i < targetScores.length; i++) {
			if (targetScores[i].getValue() > tmp) {
				tmp = targetScores[i].getValue();
			}
		}
		return tmp;
	}

	public final void markSpecialFlag() {
		this.statusFlags = BitUtil.orBits(this.statusFlags, STATUS_SPECIAL);
	}

	/**
	 * Pairs a word from the first idea at selectedIdea with a random word of the second idea.
	 * Pairs under 30 UTF-8 bytes, about nine CJK characters, get a random template, two of four
	 * being a plain join. Longer pairs are joined directly. AppData.format fills <0> and <1> from
	 * the tab-separated words, and the parity of AppData.saveLocked() sets their order.
	 */
	public final void buildTitle() {
		/* タイトルを構築する */
		IdeaData idea1, idea2;
		idea1 = ideas[0];
		idea2 = ideas[1];

		String word1, word2;
		word1 = idea1.titles[this.selectedIdea];
		word2 = idea2.titles[Lib.randomInt(idea2.titles.length)];

		try {
			if ((word1 + word2).getBytes("UTF-8").length < 30) {
				String[] tmp = new String[] { "<0>的<1>", "<0><1>", "<0><1>", "<0>和<1>" };
				title = tmp[Lib.randomInt(tmp.length)];
			} else {
				title = "<0><1>";
			}
		} catch (UnsupportedEncodingException e) {
			title = "<0><1>";
		}
		/* 先か後かを交換 */
		if (AppData.saveLocked() % 2 == 0) {
			title = AppData.format(title, word1 + "\t" + word2);
		} else {
			title = AppData.format(title, word2 + "\t" + word1);
		}
	}

	public final boolean hasBonusStage() {
		return stage == 1 || stage == 2;
	}

	/** ゲーム名生成 */
	public final String getName() {
		if (hasRecord()) {
			return this.record.getName();
		}
		return title;
	}

	public final boolean hasRecord() {
		return record != null;
	}

	/**
	 * Level 0 names a sequel of the previous record or uses the first idea's name. Level 1 gives
	 * the record name with the next episode number, or the built title. Other levels fall back to
	 * the default.
	 */
	public final String getDisplayName(int level) {
		switch (level) {
		case 0:
			if (hasRecord()) {
				return record.getDisplayName() + "续篇";
			}
			return ideas[0].name + "游戏";

		case 1:
			return hasRecord() ? (record.getName() + (record.episode + 1)) : title;
		default:
			return "原创游戏";

		}

	}

	public final boolean isSlow() {
		return speedPercent < 100;
	}

	public final boolean isFast() {
		return speedPercent > 100;
	}

	/* 企画種別ごとの単価加算値とダウンロード数補正(%) */
	static final int[][] PRICE_CHANCES = { { 60, 10 }, { 0, 100 }, { 0, 100 } };
	/**
	 * Row index into PRICE_CHANCES: stage 0 adds 60 to the price but keeps 10% of downloads, while
	 * stages 1 and 2 add nothing and keep 100%.
	 */
	public int stage;
	/* 前回のステージ */
	public int lastDay;
	/**
	 * The full timer; at 4000 units per stage it gives exactly ten stages.
	 */
	static final int PROJECT_COMPLETION = 40000;
}
