/*
 * A staff member's data: fixed stats read by load, plus a single state byte kept in the save.
 * getAbility adds getBonus to ability 0 only, and getBonus grants bonusValue only when every date
 * condition holds. releaseIfFree moves state from 1 to 0 once a staff in app.player.allStaff
 * refers to this record.
 */
package data;

import ext.util.StringArrayStream;

import game.Staff;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.FastVector;
import ralrarex.android.util.StreamUtil;

import main.AppData;

public class StaffData extends BaseData {
	public static final String[] abilityNames = {"想像力", "程序", "画面", "声音", "网络", "体力"}; //能力種類名
	
	/* セーブ保存するインスタンス変数 */
	public byte state;
	
	private int[] abilities; //能力値
	
	public String name;
	public String nickname;
	
	public int power;
	public int speed;
	public int skill;
	public int defense;
	public int luck;
	
	public int level;
	public int[] equipment;
	public int cost;
	public int rarity;
	
	public String portrait;
	public String voice;
	
	/* セーブ保存しないインスタンス変数 */
	private int stamina; //体力
	private int energy; //気力
	private int[][] bonusConditions; //ボーナスの条件 [n][ 種類, 比較する数値 ]
	private int bonusValue; //条件を満たした時に能力値にプラスする数値
	public int age; //年齢
	
	/* 能力値を取得（0番目はボーナス込み） */
	public final int getAbility(int index) {
		int value = abilities[index];
		if (index == 0) {
			value += getBonus();
		}
		return value;
	}
	
	@Override
	public final void reset() {
		state = 1;
	}
	
	@Override
	public final void load(StringArrayStream sas) {
		dataId = sas.readInt(); //m_id
		name = sas.readString();
		nickname = sas.readString();
		power = sas.readInt();
		speed = sas.readInt();
		skill = sas.readInt();
		defense = sas.readInt();
		luck = sas.readInt();
		level = sas.readInt();
		equipment = sas.readIntArray();
		portrait = sas.readString();
		voice = sas.readString();
		cost = sas.readInt();
		rarity = sas.readInt();
		flags = sas.readInt();
		age = sas.readInt();
		stamina = sas.readInt();
		energy = sas.readInt();
		abilities = sas.readIntArray();
		bonusConditions = sas.readIntArray2D();
		bonusValue = sas.readInt();
		sas.endRecord();
	}
	
	@Override
	public final void readExtra(InputStream buf) {
		// Saves below version 8 carry no state byte, so state keeps its current value.
		if (app.saveData.ints[6] >= 8) {
			state = StreamUtil.readByte(buf);
		}
	}
	
	@Override
	public final void writeExtra(OutputStream buf) {
		// Raising the save version here makes later loads expect the state byte this method
		// writes.
		if (app.saveData.ints[6] < 8) { //セーブバージョンが8未満ならば
			app.saveData.ints[6] = 8; //セーブバージョンを8に設定
		}
		StreamUtil.writeByte(buf, state);
	}
	
	/**
	 * 体力の値を取得する
	 * 
	 * @return 体力
	 */
	public final int getStamina() { return stamina; }
	
	/**
	 * 気力の値を取得する
	 * 
	 * @return 気力
	 */
	public final int getEnergy() { return energy; }
	
	/**
	 * 条件を満たしている場合のボーナス値を取得する
	 * 
	 * @return ボーナス値（条件が無いか満たさない場合は0）
	 */
	public final int getBonus() {
		
		//条件がある場合はそこを調べる
		boolean ok = (bonusConditions != null && bonusConditions.length > 0);
		// Condition type 0 checks a day and type 1 checks a week through AppData. Any other type
		// keeps the previous result, which for the first entry is false. Example: [[0,5],[1,2]]
		// needs both matches before bonusValue is returned.
		if (ok) {
			ok = false; //まだ条件を満たしていない
			for (int i = 0; i < bonusConditions.length; i++) {
				int[] conditions = bonusConditions[i]; //i番目の条件を取得
				if (conditions[0] == 0) {
					ok = AppData.isDayMatch(conditions[1]);
				} else if (conditions[0] == 1) {
					ok = AppData.isWeekMatch(conditions[1]);
				}
				if (!ok) { //条件を満たさないためそこでループを終える
					break;
				}
			}
		}
		
		//全ての条件を満たしていればボーナス値、そうでないなら0を返す
		int front_value = (ok ? bonusValue : 0);
		return front_value;
	}
	
	/* 状態が1で、在籍中のスタッフがこのデータを使っていれば状態を0にする */
	public final void releaseIfFree() {
		if (state != 1) return;
		FastVector staffs = app.player.allStaff;
		int size = staffs.size();
		// Compares by reference, so only a Staff holding this exact instance clears the state.
		for (int n=0; n<size; n++) {
			Staff staff = (Staff)staffs.get(n);
			if (staff.staffData == this) {
				state = 0;
				return;
			}
		}
	}
}
