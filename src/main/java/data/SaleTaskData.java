/*
 * Holds one row of sales-task goals and works out, from the current proposal, whether a goal level
 * is reached and how full its progress gauge is. getProgress maps a metric index 0–4 to a field of
 * app.currentProposal. isLevelCleared and getGaugeRatio compare that value with
 * thresholds[type][0] of the rows in dataManager.saleTasks, so those rows must be loaded and
 * indexed by level. Metrics 1 and 4 are ranks, where smaller is better, so they are compared the
 * other way round.
 */
package data;

import ext.util.StringArrayStream;

import game.Proposal;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.Log;

public class SaleTaskData extends BaseData {
	/* ------------------------------ スタティック変数 ------------------------------ */
	
	public static final String[] typeNames = {"下载数", "类别榜单", "销售", "评论", "一周顺位"}; //指標名
	
	/* ------------------------------ インスタンス変数 ------------------------------ */
	
	/* データ */
	public int rank; //ランク
	
	/* 各ランクの目標値 */
	public long[][] thresholds; //[i]=指標
	
	/* ------------------------------ スタティックメソッド ------------------------------ */
	
	/* 各指標の現在値を取得 */
	public static long getProgress(int type) {
		Proposal proposal = app.currentProposal;
		// Any type outside 0 to 4 leaves the value at 0.
		long value = 0;
		if (type == 0) {
			value = proposal.totalScore();
		} else if (type == 1) {
			value = proposal.revenueCap;
		} else if (type == 2) {
			value = proposal.totalProfit;
		} else if (type == 3) {
			value = proposal.averageScore;
		} else if (type == 4) {
			value = proposal.delay;
		}
		return value;
	}
	
	/* 業務目標の状態が達成されたか調べる */
	public static boolean isLevelCleared(int type, int clearLevel) {
		// Levels above 20 always report not cleared. Other levels index saleTasks directly, so a
		// negative level or one past the array end throws.
		if (clearLevel > 20) return false;
		long clearLevelValue = dataManager.saleTasks[clearLevel].thresholds[type][0];
		long currentValue = getProgress(type);
		// Metric 0 never counts as cleared, whatever its value.
		if (type == 0) { //ダウンロード数の場合
			return false;
		} else if (type == 1) { //カテゴリ順位の場合
			// Rank metrics clear at or below the threshold, and the other metrics at or above it.
			if (currentValue <= clearLevelValue) {
				return true;
			}
		} else if (type == 2) { //売上の場合
			if (currentValue >= clearLevelValue) {
				return true;
			}
		} else if (type == 3) { //評論の場合
			if (currentValue >= clearLevelValue) {
				return true;
			}
		} else if (type == 4) { //週間順位の場合
			if (currentValue <= clearLevelValue) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 業務目標のゲージの割合（0〜100）を取得
	 * 
	 * 最初のレベルは20、残りのレベルは60を等分した長さとして、全体80に対する割合を出す
	 */
	public static int getGaugeRatio(int type) {
		long currentValue = getProgress(type);
		SaleTaskData[] datas = dataManager.saleTasks; //データを取得
		final int gaugeMaxLength = 80;
		
		//クリア段階を調べる
		int clearLevel = datas.length-1;
		// Walks the levels from 1 upward and stops at the first threshold not yet met, so
		// clearLevel is the last level passed. Level 0 always counts as passed, and clearLevel
		// stays at the last index when every level is met. Example: thresholds 0, 100, 300 with a
		// value of 150 stop at i=2, giving clearLevel 1.
		for (int i = 1; i < datas.length; i++) {
			long levelValue = datas[i].thresholds[type][0];
			long compareValue;
			if (type != 1 && type != 4) {
				compareValue = currentValue;
			} else { //順位は小さいほど良いので反転して比べる
				// Subtracting from 999 turns lower-is-better ranks into higher-is-better, so the
				// same > test works. Rank 5 against a threshold of 10 becomes 994 against 989,
				// which counts as met.
				compareValue = 999 - currentValue;
				levelValue = 999 - levelValue;
			}
			if (levelValue > compareValue) { //その値を超えていなければ
				clearLevel = i - 1;
				break;
			}
		}
		
		int gaugeRatio = 0;
		// Reaching the last level pins the gauge at 100 without computing any span.
		if (clearLevel == datas.length-1) { //クリア段階がMAXに到達している場合
			gaugeRatio = 100;
		} else { //まだMAXに到達していない場合
			int gaugeLength = 0;
			// This is integer division, so with 4 rows the span is 60/3 = 20, but with 8 rows it
			// is 60/7 = 8 and the spans sum to less than 60.
			int one_level_length = 60 / (datas.length-1); //最初のレベル以外のレベル一つの長さ
			Log.debug();
			String message = "one_level_length = " + one_level_length;
			Log.debug();
			int nextLevel = clearLevel + 1;
			message = "clearLevel = " + clearLevel;
			Log.debug();
			message = "nextLevel = " + nextLevel;
			Log.debug();
			long clearLevelValue = datas[clearLevel].thresholds[type][0];
			long nextLevelValue = datas[nextLevel].thresholds[type][0];
			long remainingValue  = nextLevelValue - currentValue; //次のレベルまでの残りの値を出す
			// remainingRatio below is the share of the current level's span still to go. Two equal
			// consecutive thresholds make valueToNextLevel zero, and that division then throws
			// ArithmeticException.
			long valueToNextLevel = nextLevelValue - clearLevelValue; //次のレベルに行くまでに必要な値を出す
			
			//一つのレベルの幅から残りの百分率を出す
			long remainingRatio = 100 * remainingValue / valueToNextLevel;
			message = "currentValue = " + currentValue;
			Log.debug();
			message = "clearLevelValue = " + clearLevelValue;
			Log.debug();
			message = "nextLevelValue = " + nextLevelValue;
			Log.debug();
			message = "remainingValue = " + remainingValue;
			Log.debug();
			message = "valueToNextLevel = " + valueToNextLevel;
			Log.debug();
			message = "remainingRatio = " + remainingRatio;
			Log.debug();
			
			//クリア済みのレベルの分だけ長さをまずとる
			for (int level = 0; level < clearLevel; level++) {
				if (level == 0) {
					gaugeLength+=20;
				} else {
					gaugeLength+=one_level_length;
				}
			}
			//続いてまだ到達していないレベルの進んだ分を長さとして求める
			if (clearLevel == 0) {
				gaugeLength+=20*(100-remainingRatio)/100;
			} else {
				gaugeLength+=one_level_length*(100-remainingRatio)/100;
			}
			message = "gaugeLength = " + gaugeLength;
			Log.debug();
			// Scales the 80-unit length to a percentage, so a length of 35 gives 35*100/80 = 43.
			gaugeRatio = gaugeLength * 100 / gaugeMaxLength;
			message = "gaugeRatio = " + gaugeRatio;
			Log.debug();
		}
		return gaugeRatio;
	}
	
	/* ------------------------------ 通常メソッド ------------------------------ */
	
	@Override
	public final void reset() {
		/* do nothing */
	}
	
	@Override
	public final void load(StringArrayStream sas) {
		// Fields are read in the record's fixed column order, and endRecord closes the record.
		dataId = sas.readInt(); //m_id
		rank = sas.readInt();
		thresholds = sas.readLongArray2D();
		sas.endRecord();
	}
	
	@Override
	public final void readExtra(InputStream buf) {
	}
	
	@Override
	public final void writeExtra(OutputStream buf) {
	}
}
