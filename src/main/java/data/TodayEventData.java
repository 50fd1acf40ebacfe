/*
 * A daily event message with appearance conditions. isAvailable requires every condition to hold,
 * checking them in order and stopping at the first failure. Type 0 tests a day and type 1 a week
 * through AppData, and type 2 needs the value to equal AppData.getDay(). A null or empty list
 * makes the event unavailable.
 */
package data;

import ext.util.StringArrayStream;

import main.AppData;

public class TodayEventData extends BaseData {
	/* ------------------------------ インスタンス変数 ------------------------------ */
	
	public String title; //タイトル
	public String text; //文章
	public int[][] conditions; //出現条件 [n][ 種類, 比較する数値 ]
	
	/* ------------------------------ 通常メソッド ------------------------------ */
	
	@Override
	public final void load(StringArrayStream sas) {
		dataId = sas.readInt(); //m_id
		title = sas.readString();
		text = sas.readString();
		conditions = sas.readIntArray2D();
		sas.endRecord();
	}
	
	/* 出現条件をみたすか */
	public final boolean isAvailable() {
		//条件がある場合はそこを調べる
		boolean ok = (conditions != null && conditions.length > 0);
		if (ok) {
			ok = false; //まだ条件を満たしていない
			for (int i = 0; i < conditions.length; i++) {
				// This local shadows the field, which is why the right side uses this.conditions.
				// An unknown type keeps the previous result, so it fails when it comes first.
				int[] conditions = this.conditions[i]; //i番目の条件を取得
				if (conditions[0] == 0) {
					ok = AppData.isDayMatch(conditions[1]);
				} else if (conditions[0] == 1) {
					ok = AppData.isWeekMatch(conditions[1]);
				} else if (conditions[0] == 2) {
					ok = (conditions[1] == AppData.getDay()); //現在の日と同じか
				}
				if (!ok) { //条件を満たさないためそこでループを終える
					break;
				}
			}
		}
		return ok;
	}
}
