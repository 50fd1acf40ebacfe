/*
 * Holds and draws a treasure box. create fills an instance, and drawAt packs its type, subtype and
 * amount into a shared scratch array for the static draw, which picks a sprite from typeTable.
 * When flag bit 4 is set, draw shows the box's contents by type; otherwise it shows the closed
 * box.
 */
package game;

import data.DataManager;

import ralrarex.android.ui.Graphics;
import ralrarex.android.util.BitUtil;

import main.AppData;

public class Treasure {	
	/* 種類ごとの描画スプライト */
	private static final int[][] typeTable = {
		/* スプライト番号, 番号補正の有無(0:補正あり) */
		{ 24, 1 },
		{ 17, 0 },
		{  5, 0 },
		{  3, 0 },
		{  4, 1 },
		{  1, 0 },
		{  2, 0 },
		{ 12, 0 },
		{  2, 0 },
		{  5, 0 },
	};
	
	/* 描画位置 */
	public int x = 0, y = 0;
	/* 種類 */
	private int type;
	/* 内容 */
	private int amount;
	/* サブタイプ */
	private int subtype;
	private int extra;
	/* 描画フラグ */
	private int flag;
	
	/**
	 * 宝箱を生成する
	 */
	public static Treasure create(int type, int number, int aux, int var, int status) {
		// Maps number to amount, aux to subtype, var to extra and status to the draw flag.
		Treasure t = new Treasure();
		t.type = type;
		t.amount = number;
		t.subtype = aux;
		t.extra = var;
		t.flag = status; 
		return t;
	}
	
	/**
	 * One buffer shared by all instances, overwritten on every drawAt call.
	 */
	private static int[] scratch = new int[6];
	
	/** 宝箱の種類に応じて描画する */
	public static void draw(Graphics g, final int[] info, final int x, final int y, int flag) {
		AppData app = AppData.getInstance();
		DataManager dm = DataManager.getInstance();
		int type = info[0];
		int seed = info[1]; //sub				
		int idx	= info[2]; //num
		
		int spid = typeTable[type][0]; // spriteid 参照
		// A second column of 0 shifts the sprite by the amount, so type 1 with amount 3 draws 17 +
		// 2 = 19; -1 means no shift.
		if(typeTable[type][1] == 0 && idx != -1){
			spid += idx - 1;
		}
		
		if(BitUtil.testFlags(flag, 4)) {
			if(type == 0) {
				app.resources.drawSeb(g, x, y-13, 21, 2);
			}
			else if(type == 2 || type == 9) {
				// アイテム表示
				dm.items[seed].drawSmall(g, x-18, y-18-1);
			}
			else if(type == 3) {
				app.resources.drawSeb(g, x, y-12, 17, 2);
			}
			else if(type == 4) {
				// アイデア表示
				dm.ideas[seed].drawIcon(g, x-16, y-24);
			}
			else if(type == 6) {
				app.iconSet.drawSebFrame(g, x, y, 39, 0, 34);
			}
			else if(type == 7) {
				app.iconSet.drawSeb(g, x, y-17, 47, 2);
			}
			else if(type == 8) {
				app.iconSet.drawSebFrame(g, x, y, 44, seed, 34);
			}
			else {
				app.resources.drawSpriteFrame(g, x, y, 80, spid);
			}
		}
		else {
			if(type == 0) {
				// Type 0 picks one of three frames by subtype: below 1000, below 2000, or higher,
				// so 1500 draws sprite 25.
				int v = seed < 1000 ? spid + 0 : seed < 2000 ? spid + 1 : spid + 2;
				app.resources.drawSpriteFrame(g, x, y, 80, v);
			}
			else if(type == 8 || type == 6)
				app.resources.drawSpriteFrame(g, x, y, 80, spid);
			else {
				app.resources.drawSpriteFrame(g, x, y, 80, spid);
			}
			
			if(BitUtil.testFlags(flag, 8)){
				// Flag bit 8 overlays effect sprite 43 on a closed box.
				app.effectSprites.drawSprite(g, x + 6, y + 12, 43);
			}
		}
	}
	
	public final int getType(){
		return type; 
	}
	
	public final void setExtra(int var){
		extra = var; 
	}
	public final int getAmount(){
		return amount;
		}
	public final int getSubtype(){
		return subtype;
	}
	public final int getExtra(){
		return extra;
	}
	
	public final void draw(Graphics g) {
		drawAt(g, x, y);
	}
	
	public final void drawAt(Graphics g, final int x, final int y) {
		Treasure.scratch[0] = type;
		Treasure.scratch[1] = subtype;
		Treasure.scratch[2] = amount;
		Treasure.draw(g, scratch, x, y, flag);
	}
}
