/*
 * A skill record loaded from data. applyEffect passes it to app.developForm according to its type.
 * Type 1 plays a hit using effects[6][0], and type 3 adds the staff with effects[5][0]. Type 4
 * joins activeSkills only when flag 2 is set. Nothing happens while flag 1 is set, or for any
 * other type.
 */
package data;

import ext.util.StringArrayStream;

import form.DevelopForm;

import game.Staff;

import ralrarex.android.util.BitUtil;

public class SkillData extends BaseData {
	public int type;
	public int rank;
	public int cost;
	public int level;
	
	public String name = "";
	public String description;
	
	public int[][] effects; //スキル効果
	public int[] values; //スキル実施値
	
	@Override
	public final void load(StringArrayStream sas) {
		dataId = sas.readInt(); //m_id
		name = sas.readString();
		type = sas.readInt();
		cost = sas.readInt();
		rank = sas.readInt();
		level = sas.readInt();
		effects = sas.readIntArray2D();
		values = sas.readIntArray();
		flags = sas.readInt();
		description = sas.readString();
		sas.endRecord();
	}
	
	/* 発動中でなければスキル効果を適用する */
	public final void applyEffect(Staff staff) {
		if (isActive()) return;
		int property = type;
		DevelopForm developForm = app.developForm;
		if (property == 1) {
			developForm.playHit(effects[6][0], staff.getJobType(), staff.deskIndex);
		} else if (property == 3) {
			developForm.addStaff(staff, effects[5][0]);
		} else if (property == 4) {
			if (BitUtil.testFlags(flags, 2)) { //フラグ2が立っているスキルなら
				developForm.activeSkills.addElement(this); //スキルを追加
			}
		}
	}
	
	public final boolean isActive() {
		return BitUtil.testFlags(flags, 1); //発動フラグが立っているか
	}
}
