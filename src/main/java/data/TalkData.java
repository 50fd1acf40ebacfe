/*
 * A conversation record: load reads its id and a counted list of lines, turning tabs into line
 * breaks. speakerNames is a fixed table of display names, and some of its entries are empty.
 */
package data;

import ext.util.StringArrayStream;

public class TalkData extends BaseData {
	/* ------------------------------ スタティック変数 ------------------------------ */
	
	public static final String[] speakerNames = {
		"相马申子", "", "森野熊MAX", "", "南瓜", "歪罗君", "", "", "", "", "", "", "", "", "", "", "", "", "吉祥君"
	};
	
	/* ------------------------------ インスタンス変数 ------------------------------ */
	
	public int id; //会話ID
	public String[] lines; //会話文章
	
	/* ------------------------------ 通常メソッド ------------------------------ */
	
	@Override
	public final void load(StringArrayStream sas) {
		dataId = sas.readInt(); //m_id
		id = sas.readInt();
		lines = new String[sas.readInt()];
		for (int l=0; l<lines.length; l++) {
			lines[l] = sas.readString().replace('\t', '\n');
		}
		sas.endRecord();
	}
}
