/*
 * A trophy record. load reads its condition and name format key, and the save holds status and an
 * unlocked byte. isConditionMet tests the condition against player and save state, but only while
 * unlocked is non-zero and hasPrize finds a receivable prize listing this trophy. lock sets
 * unlocked to 0, after which checks always fail. getDisplayName fills the key with an idea or
 * award name for condition types 9 and 11.
 */
package data;

import ext.util.StringArrayStream;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class TrophyData extends BaseData {
	/* ------------------------------ インスタンス変数 ------------------------------ */
	
	public int id; //内部ID
	public String name; //タイトル名
	public String description; //賞内容
	public int[] condition; //取得条件 [ 種類, 値 ]
	public int rewardId;
	public byte status;
	public byte flag;
	
	private String key; //表示用の賞名の書式
	private byte unlocked;
	
	/* ------------------------------ 通常メソッド ------------------------------ */
	
	@Override
	public final void reset() {
		status = 0;
		unlocked = 1;
		flag = 1;
	}
	
	@Override
	public final void load(StringArrayStream sas) {
		dataId = sas.readInt(); //m_id
		key = sas.readString();
		name = sas.readString();
		id = sas.readInt();
		condition = sas.readIntArray();
		description = sas.readString();
		rewardId = sas.readInt();
		sas.endRecord();
	}
	
	@Override
	public final void readExtra(InputStream buf) {
		// Reads in the same order writeExtra writes: status, then unlocked. flag is not saved.
		status = StreamUtil.readByte(buf);
		unlocked = StreamUtil.readByte(buf);
	}
	
	@Override
	public final void writeExtra(OutputStream buf) {
		StreamUtil.writeByte(buf, status);
		StreamUtil.writeByte(buf, unlocked);
	}
	
	/* 条件満たすか */
	public final boolean isConditionMet() {
		boolean ok = false;
		
		//条件が設定されていて、unlockedが0でなく、賞品が一つでもある場合のみ判定する
		if (condition != null && condition.length > 0 && unlocked != 0 && hasPrize()) {
			int type = condition[0];
			int score = condition[1];
			if (type == 0) { //所持金が n以上
				ok = (app.player.getMoney() >= score);
			} else if (type == 1) { //職員数がn以上
				ok = (app.player.allStaff.size() >= score);
			} else if (type == 2) { //レベルが n以上
				// Level and login days are compared one higher to match the 1-based numbers shown,
				// so internal level 4 meets a score of 5.
				ok = (app.player.getLevel()+1 >= score); //表示上の数字に対応
			} else if (type == 3) { //日数が n以上
				ok = (app.player.loginDays+1 >= score); //表示上の数字に対応
			} else if (type == 4) { //訪問者数がn以上
				ok = (app.getVisitorCount() >= score);
			} else if (type == 5) { //ファン数がn以上
				ok = (app.player.getTotalFans() >= score);
			} else if (type == 6) { //評価がn以上
				ok = (app.player.getAverageSkill() >= score);
			} else if (type == 7) { //設定値[20]がn以上
				ok = (app.saveData.ints[20] >= score);
			} else if (type == 8) { //満足度がn以上
				ok = (app.player.getVisitBonus() >= score);
			} else if (type == 9) { //アイディアnの状態が0か1
				// For types 9 and 11 the score is an index into ideas or awards, so it must be
				// within that array.
				IdeaData idea = DataManager.getInstance().ideas[score];
				// Met when the idea's linkedId is 0 or 1.
				ok = idea.linkedId >= 0 && idea.linkedId <= 1;
			} else if (type == 10) { //信用がnに達する
				ok = app.player.getMeetingPoints() >= score;
			} else if (type == 11) { //賞nのrarityが0
				ok = DataManager.getInstance().awards[score].rarity == 0;
			}
			if (ok) {
				String message = "奖杯[" + dataId + "] 获得";
				Log.debug();
			}
		}
		
		return ok;
	}
	
	/* この賞取得時にもらえる賞品が１つでもあるか */
	public final boolean hasPrize() {
		PrizeData[] prizes = DataManager.getInstance().prizes;
		for (int n=0; n<prizes.length; n++) {
			PrizeData prize = prizes[n];
			// Prizes with availability 1 are skipped. The trophy has a prize when any other prize
			// lists its dataId in itemIds.
			if (prize.availability == 1) continue; //うけとれないものは飛ばす
			for (int i=0; i<prize.itemIds.length; i++) {
				if (prize.itemIds[i] == dataId) return true; //賞がある場合
			}
		}
		return false;
	}
	
	/* 表示用の賞名を取得 */
	public final String getDisplayName() {
		String name;
		// condition must hold two entries here even for names without an embedded value.
		int type = condition[0];
		int score = condition[1];
		if (type == 9) { //アイディア名を埋め込む
			IdeaData idea = DataManager.getInstance().ideas[score];
			name = AppData.format(key, idea.name);
		} else if (type == 11) { //賞名を埋め込む
			AwardData data = DataManager.getInstance().awards[score];
			name = AppData.format(key, data.name);
		} else {
			name = key;
		}
		return name;
	}
	
	//unlockedが0ならtrue
	public final boolean isLocked() {
		return unlocked == 0;
	}
	
	//unlockedを0にする
	public final void lock() {
		unlocked = 0;
	}
}
