/*
 * A schedule entry that combines fixed settings read by load with a per-run timer, a play count
 * and a success outcome saved by writeExtra. canStart checks the play limit and one start
 * condition. startTimer sets remainingTime from durationSeconds, and consumeTime counts it down.
 * settle then rolls success from per-item results measured against levels, and isSuccess reads the
 * outcome.
 */
package data;

import ext.util.ExByte;
import ext.util.ExInt;
import ext.util.Lib;
import ext.util.StringArrayStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.BitUtil;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class ScheduleData extends BaseData {
	public int durationSeconds;
	public int priority;
	public int startDay;
	public int attempts;
	public int maxAttempts;
	public int requiredCount;
	public int limit;
	public String title;
	
	public int[] rewards;
	public int[] conditions;
	public int[] levels;
	public String[][] description;
	
	public int progress;
	public int played;
	
	public int extraCount;
	public int[] flags2;
	
	private long remainingTime; //残り時間(ミリ秒)
	private ExByte successRate;
	
	@Override
	public final void reset() {
		remainingTime = 0;
		played = 0;
		// successRate holds an outcome, not a rate: 0 means success and 1 means failure. A fresh
		// entry therefore reads as failed until settle runs.
		successRate = new ExByte((byte)1);
		extraCount = 0;
	}
	
	@Override
	public final void load(StringArrayStream sas) {
		dataId = sas.readInt(); //m_id
		title = sas.readString();
		durationSeconds = sas.readInt();
		priority = sas.readInt();
		startDay = sas.readInt();
		rewards = sas.readIntArray();
		progress = sas.readInt();
		attempts = sas.readInt();
		maxAttempts = sas.readInt();
		conditions = sas.readIntArray();
		requiredCount = sas.readInt();
		limit = sas.readInt();
		levels = sas.readIntArray();
		flags = sas.readInt();
		// There are three description blocks, each preceded by its line count. Tabs in the stored
		// text become line breaks.
		description = new String[3][];
		for (int l=0; l<description.length; l++) {
			description[l] = new String[sas.readInt()];
			for (int k=0; k<description[l].length; k++) {
				description[l][k] = sas.readString().replace('\t', '\n');
			}
		}
		sas.endRecord();
	}
	
	@Override
	public final void readExtra(InputStream buf) {
		// Reads in the same order writeExtra writes: the long time, the play count, the outcome
		// byte, then the extra count.
		remainingTime = StreamUtil.readLong(buf);
		played = StreamUtil.readInt(buf);
		// Save data with ints[6] of 1 or less has no outcome byte or extra count, so those two
		// fields keep their current values.
		if (app.saveData.ints[6] > 1) {
			successRate = new ExByte(StreamUtil.readByte(buf));
			extraCount = StreamUtil.readInt(buf);
		}
	}
	
	@Override
	public final void writeExtra(OutputStream buf) throws IOException  {
		StreamUtil.writeLong(buf, remainingTime);
		StreamUtil.writeInt(buf, played);
		StreamUtil.writeByte(buf, successRate.getByte());
		StreamUtil.writeInt(buf, extraCount);
	}
	
	/* スケジュール終了時の結果判定を行う */
	public final void settle(ExInt[] results) {
		//スケジュールの達成項目数を調べる
		int expectationCount = 0; //期待項目数
		// Only levels entries above 0 count as expected items. With none, the schedule succeeds at
		// once without a roll.
		for (int i=0; i<levels.length; i++) {
			if (levels[i] > 0) expectationCount++;
		}
		if (expectationCount <= 0) { //期待項目数0の場合
			Log.debug();
			successRate.setByte((byte)0); //成功
			String resultMessage = "结果 = " + (successRate.getByte() == 0 ? "成功" : "失败");
			Log.debug();
			return;
		}
		//期待項目1個に対する最大の成功率を出す
		int one100RateRatio = 100/expectationCount;
		String message = "数据1个的最大成功率 = " + one100RateRatio;
		Log.debug();
		
		//その数だけループ
		int synthesisRate = 0; //達成値の合成率
		// results is indexed alongside levels, so results must not be longer than levels.
		for (int i=0; i<results.length; i++) {
			int achievedValue = results[i].getInt();
			int standardValue = levels[i];
			if (standardValue > 0) { //最大値がある場合
				// Example: 30 achieved against a target of 60 gives itemRate 50, and with 3 items
				// that is 50*33/100 = 16 points. Each item's points are clamped to 0–100 before
				// summing.
				int itemRate = achievedValue * 100/standardValue; //その項目に対する達成率
				int synthesisRate1 = itemRate * one100RateRatio/100; //達成率の分だけ最大成功率を割り当てる
				synthesisRate1 = AppData.clamp(synthesisRate1, 0, 100); //最大、最小値に合わせる
				message = "数据[" + i + "]的成功率 = " + synthesisRate1;
				Log.debug();
				synthesisRate += synthesisRate1;
			}
		}
		// Whatever the results, the chance ends between 50% and 90%.
		synthesisRate = AppData.clamp(synthesisRate, 50, 90); //50 ～ 90％の間に成功率をとる
		message = "成功率 = " + synthesisRate + "%";
		Log.debug();
		
		//0〜100の乱数が成功率を超えたら失敗にする
		int randomValue = Lib.randomInt(101);
		// A roll above the rate fails, so with a rate of 70 any roll of 71 or more sets the
		// outcome to 1.
		successRate.setByte(randomValue > synthesisRate ? (byte)1 : (byte)0); //成否判定(1なら失敗、0なら成功)
		String resultMessage = "结果 = " + (successRate.getByte() == 0 ? "成功" : "失败");
		Log.debug();
	}
	
	/* 指定時間分、所要時間から減らす */
	public final boolean consumeTime(long time) {
		// Overshooting past zero clamps the time to 0 and returns true. Landing exactly on 0
		// returns false, although isTimerRunning is then false as well.
		remainingTime -= time; //残り時間(ミリ秒)
		if (remainingTime < 0) {
			remainingTime = 0;
			return true;
		}
		return false;
	}
	
	/* 所要時間のスタート */
	public final void startTimer() {
		remainingTime = durationSeconds*1000; //所要時間(ミリ秒)
		// Bit 2 in flags marks the schedule as started.
		flags = BitUtil.orBits(flags, 2); //実行フラグを立てる
	}
	
	/* 残り時間を取得 */
	public final long getRemainingTime() { return remainingTime; }
	
	/* 所要時間がのこっていればtrueを返す */
	public final boolean isTimerRunning() { return (remainingTime > 0); }
	
	/* 実行可能かの判別 */
	public final boolean canStart() {
		boolean ok = false;
		// A limit of -1 means no cap on plays. conditions[0] chooses the test and conditions[1]
		// gives its value, and an unknown type refuses the start.
		if (limit == -1 || played < limit) { //プレイ上限の内
			int type = conditions[0];
			int value = conditions[1];
			if (type == 0) { //条件なし
				ok = true;
			} else if (type == 1) { //訪問者数がn以内
				if (app.getVisitorCount() <= value) {
					ok = true;
				}
			} else if (type == 2) { //アンロック済みか
				ok = AppData.hasUnlock(value);
			}
		}
		return ok;
	}
	
	/* 結果成功なら */
	public final boolean isSuccess() { return successRate.getByte() == 0; }
	
	/* アイテム所持が必須か */
	public final boolean needsAnyItem() {
		// True when any of the flag bits 4, 8, 16, 32, 64 or 128 is set.
		return hasFlag(32)
			|| hasFlag(16)
			|| hasFlag(8)
			|| hasFlag(4)
			|| hasFlag(64)
			|| hasFlag(128);
	}
}
