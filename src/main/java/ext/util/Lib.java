/*
 * Static helpers shared across a game's screens: clamped color packing and percentages, a
 * time-seeded random source, binary save and load of nullable int, long, ExInt and SecureInt
 * arrays, and Graphics drawing routines for frames, gradients, alpha boxes and sprite strips.
 * Several routines read sprite data through the appData reference, so setAppData must run first.
 * downloadResource needs setBaseUrl to have set serverUrl. Each write*Array method pairs with a
 * read*Array method through the same marker byte and length layout. drawArrows animates from the
 * tick counter that advanceTick moves, registerImages and releaseImages manage the shared image
 * cache, and computeAlignedPosition returns one shared buffer that each call overwrites.
 */
package ext.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import ralrarex.android.graph.Graph;
import ralrarex.android.io.Http;
import ralrarex.android.m3d4.util3d.FastMath;
import ralrarex.android.surface.TouchOption;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ResourceManager;
import ralrarex.android.ui.Seb;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.SecureInt;
import ralrarex.android.util.SecureString;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

import main.AppData;

import surface.GameView;

public class Lib {

	// ------------------------------------------------------------------------
	// 定数
	// ------------------------------------------------------------------------

	// ティックカウンタ
	private static int tick;

	// 色
	public static final int black = Graphics.toOpaqueColor(0x00, 0x00, 0x00);
	public static final int white = Graphics.toOpaqueColor(0xff, 0xff, 0xff);
	public static SecureString serverUrl = null;

	// ------------------------------------------------------------------------
	// 変数
	// ------------------------------------------------------------------------

	// AppData参照
	static AppData appData = null;

	public static boolean initialized = false;

	// 乱数
	static Random random = new Random(System.currentTimeMillis());

	// 中央用
	static int[] offsets = new int[2];

	// ルート化隠しアプリ
	static final String[] rootPackages = { "com.devadvance.rootcloak" };

	static int[] scratch = new int[4];

	// リソースイメージキャッシュ
	public static Vector<Image[]> imageCache = new Vector<Image[]>();

	// ------------------------------------------------------------------------
	// メソッド: 乱数
	// ------------------------------------------------------------------------

	/** 乱数取得 [0,n) */
	public static int randomInt(int n) {
		// Uses the single time-seeded generator shared with randomRange. n must be positive or
		// Random.nextInt throws IllegalArgumentException; the result lies in 0..n-1.
		return random.nextInt(n);
	}

	// ------------------------------------------------------------------------
	// メソッド: 色
	// ------------------------------------------------------------------------

	/**
	 * RGB値指定
	 * @param r [0,255]
	 * @param g [0,255]
	 * @param a [0,255]
	 */
	public static int makeColor(int r, int g, int a) {
		// Each channel is raised to at least 0 here and capped at 255 when packed, so -5 becomes 0
		// and 300 becomes 255. The top byte is always 0xff, r goes to bits 16-23, g to bits 8-15
		// and the third argument a to the low byte; (255, 128, 0) packs to 0xffff8000.
		if (r < 0) {
			r = 0;
		}
		if (g < 0) {
			g = 0;
		}
		if (a < 0) {
			a = 0;
		}
		return (Math.min(255, a) | ((0xff << 24) | (Math.min(255, r) << 16) |
				(Math.min(255, g) << 8)));
	}

	/** α値指定 */
	public static int makeColorArgb(int r, int g, int b, int a) {
		// Same clamping as makeColor, but a goes into the top byte instead of a fixed 0xff. For
		// example (10, 20, 30, 128) gives 0x800a141e.
		if (r < 0) {
			r = 0;
		}
		if (g < 0) {
			g = 0;
		}
		if (b < 0) {
			b = 0;
		}
		if (a < 0) {
			a = 0;
		}
		return Math.min(255, a)<<24|
				Math.min(255, r)<<16|
				Math.min(255, g)<<8|
				Math.min(255, b);
	}

	// ------------------------------------------------------------------------
	// メソッド: 数値
	// ------------------------------------------------------------------------

	/**
	 * 百分率を返す。
	 * @param a a
	 * @param b b
	 * @return [0,100]
	 */
	public static int percent(long a, long b) {
		// Zero is returned unless both values are positive, which also avoids dividing by zero.
		// The product is formed as a long before dividing and is then capped at 100: a = 3, b = 8
		// gives 300 / 8 = 37, and a = 9, b = 4 gives 225, capped to 100.
		int result = 0;
		if (a > 0 && b > 0) {
			// 両方正の場合
			result = Math.min((int) (100L * a / b), 100);
			result = Math.max(0, result);
		}
		return result;
	}

	// ------------------------------------------------------------------------
	// メソッド
	// ------------------------------------------------------------------------

	/** 指定テキストのピクセル幅を返す（カンマは幅0、ピリオドは幅1） */
	public static int textWidth(String text, int textlanguage) {
		int result = 0;

		// Needs setAppData first. The per-character width is element 4 of frame 0 of the SEB
		// chosen by textlanguage, so every character other than a comma or period counts the same.
		// With a width of 6, "1,2." gives 6 + 0 + 6 + 1 = 13.
		int defaultWidth = appData.resources.sebs[textlanguage].getFrameData(0, 0)[4];
		int N = text.length();

		for (int i = 0; i < N; i++) {
			if (text.charAt(i) != ',') {
				if (text.charAt(i) == '.') {
					result++;
				} else {
					result += defaultWidth + 0;
				}
			}
		}
		result += 0;

		return result;
	}

	/** 数値を3桁以上にゼロ埋めし、先頭桁の後に小数点を入れた文字列にする */
	public static String formatNumber(long n) {
		String result = "";
		// Pads the decimal digits with leading zeros to at least three characters, then copies
		// them with a period after the first one. So 5 becomes "005" and then "0.05", 42 gives
		// "0.42", and 1234 gives "1.234".
		String num = StringUtil.padLeft(n + "", 3, '0');

		for (int i = 0; i < num.length(); i++) {
			result += num.charAt(i);
			if (i == 0) {
				result += ".";
			}
		}
		return result;
	}

	/** 整数配列の保存 */
	public static void writeIntArray(OutputStream os, int[] arr) {
		// Layout shared with readIntArray: a marker byte 0, then the int length and each element;
		// a null array is a single marker byte 1. An empty array (0, then length 0) and null
		// therefore stay distinguishable.
		if (arr != null) {
			StreamUtil.writeByte(os, (byte) 0);
			StreamUtil.writeInt(os, arr.length);
			for (int i = 0; i < arr.length; i++) {
				StreamUtil.writeInt(os, arr[i]);
			}
		} else {
			StreamUtil.writeByte(os, (byte) 1);
		}
	}

	/** long配列の保存 */
	public static void writeLongArray(OutputStream os, long[] arr)
			throws IOException {
		// Same layout as writeIntArray, except each element is written with writeLong;
		// readLongArray is the matching reader.
		if (arr != null) {
			StreamUtil.writeByte(os, (byte) 0);
			StreamUtil.writeInt(os, arr.length);
			for (int i = 0; i < arr.length; i++) {
				StreamUtil.writeLong(os, arr[i]);
			}
		} else {
			StreamUtil.writeByte(os, (byte) 1);
		}
	}

	/** ExInt配列を保存する */
	public static void writeExIntArray(OutputStream os, ExInt[] arr) {
		// Same marker and length layout, with each element's getInt value stored as a plain int.
		// readExIntArray rebuilds new ExInt objects from those values. A null element inside a
		// non-null array throws a NullPointerException here.
		if (arr != null) {
			int n = arr.length;
			StreamUtil.writeByte(os, (byte) 0);
			StreamUtil.writeInt(os, n);
			for (int i = 0; i < n; i++) {
				StreamUtil.writeInt(os, arr[i].getInt());
			}
		} else {
			StreamUtil.writeByte(os, (byte) 1);
		}
	}

	/**
	 * SecureInt配列を保存する。
	 * @param os
	 * @param arr
	 */
	public static void writeSecureIntArray(OutputStream os, SecureInt[] arr) {
		// Stores getValue of each element as a plain int after the usual marker and length.
		// readSecureIntArray wraps each value back in a new SecureInt.
		if (arr != null) {
			StreamUtil.writeByte(os, (byte) 0);
			StreamUtil.writeInt(os, arr.length);
			for (int i = 0; i < arr.length; i++) {
				StreamUtil.writeInt(os, arr[i].getValue());
			}
		} else {
			StreamUtil.writeByte(os, (byte) 1);
		}
	}

	/** Graphics インスタンスを元の状態へ初期化 */
	public static void restoreGraphics(Graphics g) {
		// Only the blend state is reset; translation, color and font set by other helpers stay as
		// they are.
		g.resetAlpha();
	}

	/** アルファ値を設定 */
	public static void setAlpha(Graphics g, int alpha) {
		// The alpha is clamped to 0..255 and passed with its complement, so 200 sends 200 and 55
		// to setBlendState. The blend stays in force until resetAlpha is called, for example
		// through restoreGraphics.
		if (alpha < 0) {
			alpha = 0;
		}
		alpha = Math.min(255, alpha);
		// 描画係数更新
		if (alpha >= 0) {
			g.setBlendState(1, alpha, 255 - alpha);
		}
	}

	/**
	 * 原点座標指定
	 * @param g
	 * @param x
	 * @param y
	 */
	public static void setOrigin(Graphics g, int x, int y) {
		// Replaces the translation outright, unlike shiftY, which adds to the current Y offset.
		g.setTranslation(x, y);
	}

	/** アルファ塗りつぶし */
	public static void fillRectAlpha(Graphics g, int w, int h, int color) {
		// Fills from the current origin at a fixed alpha of 128. The blend is reset afterwards, as
		// drawAlphaBox does.
		Lib.drawAlphaBox(g, 0, 0, w, h, color, 128);
	}

	/** アルファ塗りつぶし（黒） */
	public static void drawFilledBox(Graphics g, int x, int y, int w, int h) {
		// Black at a fixed alpha of 128 through drawAlphaBox.
		drawAlphaBox(g, x, y, w, h, black, 128);
	}

	/**
	 * 指定色のアルファ矩形を描く
	 * @param g
	 * @param color
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void drawBoxWithColor(Graphics g, int color, int x, int y,
			int w, int h) {
		// Fixed alpha of 128. Only the RGB part of color is used, because drawColorRect drops its
		// top byte.
		drawColorRect(g, color, x, y, w, h, 128);
	}

	/**
	 * アルファ適応枠を描く
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color 色
	 * @param alpha アルファ
	 */
	public static void drawAlphaBox(Graphics g, int x, int y, int w, int h,
			int color, int alpha) {
		// 255 を上限とする
		if (alpha > 255) {
			alpha = 255;
		}
		// The two weights always sum to 255, for example 128 and 127. Only an alpha above 255 is
		// capped above, and color goes to setColor as given. resetAlpha afterwards keeps this
		// blend from affecting later drawing.
		g.setBlendState(1, alpha, 255 - alpha);
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.resetAlpha();
	}

	/**
	 * グラデーション矩形を描く
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color1 開始色
	 * @param color2 終了色
	 * @param grad 1段の高さ
	 */
	public static void drawGradientRect(Graphics g, int x, int y, int w, int h,
			int color1, int color2, int grad) {
		// Empty or negative sizes draw nothing. A band height below 1 is treated as 1 so the loop
		// always advances.
		if (w <= 0 || h <= 0) {
			return;
		}
		if (grad <= 0) {
			grad = 1;
		}
		// Only the RGB bytes of each color are used; any alpha in the top byte is dropped.
		int r1 = ((color1 & 0x00FF0000) >> 16);
		int g1 = ((color1 & 0x0000FF00) >> 8);
		int b1 = ((color1 & 0x000000FF) >> 0);

		int r2 = ((color2 & 0x00FF0000) >> 16);
		int g2 = ((color2 & 0x0000FF00) >> 8);
		int b2 = ((color2 & 0x000000FF) >> 0);

		int r = 0, g3 = 0, b3 = 0;
		int h0 = h;
		// Bands are grad pixels tall and continue while j < h - grad. Each band's color moves d
		// percent from the start color toward the end color, where d = j * 100 / h. With h = 10
		// and grad = 2, bands start at rows 0, 2, 4 and 6 with d = 0, 20, 40 and 60, and h0 drops
		// from 10 to 2.
		for (int j = 0; j < h - grad; j += grad) {
			int d = j * 100 / h;
			r = r1 + (r2 - r1) * d / 100;
			g3 = g1 + (g2 - g1) * d / 100;
			b3 = b1 + (b2 - b1) * d / 100;
			g.setColorRgb(r, g3, b3);
			g.fillRect(x, y + j, w, grad);
			h0 -= grad;
		}
		// The leftover h0 rows at the bottom reuse the last band's color; in the h = 10 example,
		// rows 8 and 9 get the d = 60 color. If h is not greater than grad, the loop never runs
		// and the whole rectangle is filled with RGB 0, 0, 0.
		if (h0 > 0) {
			g.setColorRgb(r, g3, b3);
			g.fillRect(x, y + h - h0, w, h0);
		}
	}

	/**
	 * グラデーション枠を描く
	 * @param g 描画オブジェクト
	 * @param x X座標
	 * @param y Y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param color1 外枠の色
	 * @param color2 内枠の色
	 * @param col1b グラデーション開始色
	 * @param col2b グラデーション終了色
	 */
	public static void drawBorderedBox(Graphics g, int x, int y, int w, int h,
			int color1, int color2, int col1b, int col2b) {
		// Layers from the outside in: a color1 frame, a color2 frame one pixel inside it, then a
		// gradient in 2-pixel bands filling what is left. The gradient appears only when w and h
		// exceed 4.
		g.setColor(color1);
		g.drawFrameInset(x, y, w, h);
		g.setColor(color2);
		g.drawFrameInset(x + 1, y + 1, w - 2, h - 2);
		Lib.drawGradientRect(g, x + 2, y + 2, w - 4, h - 4, col1b, col2b, 2);
	}

	/** ラベル付きボタンを描く */
	public static void drawLabelButton(Graphics g, String label, int x, int y) {
		final int bwidth = 105;

		// Needs setAppData first. SEB 152 supplies three frames, where element 4 of the frame data
		// is a width and element 5 a height. The left and right caps keep their own widths, and
		// frame 1 is stretched over the remaining mwidth so the button is 105 pixels wide; caps of
		// 10 and 12 leave a middle of 83. After drawing, a touch area with id 2 of the same width
		// and frame height is registered at x, y.
		Seb seb = Lib.appData.resources.sebs[152];
		final int[] leftFrame = seb.getFrameData(0, 0);
		final int lwidth = leftFrame[4];
		final int rwidth = seb.getFrameData(2, 0)[4];
		final int bhegt = leftFrame[5];
		final int mwidth = bwidth - lwidth - rwidth;

		// 描画
		Lib.appData.resources.drawSpriteFrame(g, x, y, 152, 0);
		AppData.drawSebStretch(g, x + lwidth, y, seb, 1, mwidth, -1);
		Lib.appData.resources.drawSpriteFrame(g, x + lwidth + mwidth, y, 152, 2);

		Lib.appData.resources.drawSprite(g, x + bwidth - 8, y + 14, 135);

		// ラベル
		g.drawStringAligned(label, x + (bwidth / 2), y + (bhegt / 2), 34);

		// タッチ判定を付加
		GameView.addGraphicButtonWithOption(g, 2, x, y, bwidth, bhegt, 0,
				TouchOption.obtain().setRect(0, 0, 0, 0));
	}

	/** レイアウト処理付きで文字列描画(折り返しのみ) */
	public static void drawTextLayout(Graphics g, String text, int x, int y,
			int margin, int lineHeight) {
		// 折り返しありの文字列描画
		TextLayout.drawText(g, text, x, y, -1.0f, -1.0f, g.getColor(),
				lineHeight, margin);
	}

	/** レイアウト処理付きで文字列描画(描画領域指定) */
	public static void drawTextLayoutWide(Graphics g, String text, int x,
			int y, int hMax, int vMax, int margin, int format) {
		// Draws in the current color of g, with hMax and vMax as the bounds of the area.
		// drawTextLayout passes -1 for both instead.
		TextLayout.drawText(g, text, x, y, hMax, vMax, g.getColor(), format,
				margin);
	}

	/** フォントのサイズを設定 */
	public static void setFontSize(Graphics g, Font f, int size) {
		// Does nothing when either object is null or size is negative; a size of 0 is passed on.
		// The Font object itself is changed, so other users of f also see the new size.
		if (f == null || g == null || size < 0) {
			return;
		}
		f.setSize(size);
		g.setFont(f);
	}

	/**
	 * フォント指定して文字列を描画する
	 * @param g
	 * @param f フォントオブジェクト
	 * @param text テキスト
	 * @param x x座標
	 * @param y y座標
	 * @param cl 色
	 */
	public static void drawFontText(Graphics g, Font f, String text, float x,
			float y, int cl) {
		// Afterwards g gets its default font back, not the font that was active before the call. A
		// caller that had set another font must set it again.
		Font tfont = g.getDefaultFont();
		g.setFont(f);
		g.drawStringShadow(text, x, y, cl);
		g.setFont(tfont);
	}

	/** タイルでっす */
	public static void drawTiledImage(Graphics g, Image im, int x, int y, int w) {
		// Tiles using source y 0 of the image.
		drawTiledImageOffset(g, im, x, y, w, 0);
	}

	/** 少しずらしたタイルでっす */
	public static void drawTiledImageOffset(Graphics g, Image im, int x, int y,
			int w, int offset) {
		// Repeats the image left to right until w pixels are covered, clipping the last copy. With
		// an image 20 wide and w = 50, it draws 20, 20 and 10 pixels at x, x + 20 and x + 40.
		// offset is passed as the source y of every copy, while the full image height is used.
		final int alen = im.getWidth();
		final int ysiz = im.getHeight();
		int i = 0;
		while (w > 0) {
			final int disp = AppData.min(w, alen);
			g.drawImageRegion(im, (i * alen) + x, y, 0, offset, disp, ysiz);
			i++;
			w -= alen;
		}
	}

	/**
	 * ステータスバー描画
	 * @param g 描画オブジェクト
	 * @param res リソースマネージャ
	 * @param x X位置
	 * @param y Y位置
	 */
	public static void drawStatusBar(Graphics g, ResourceManager res, int x,
			int y) {

		// SEB 10 gives a left cap (frame 0), a middle piece (frame 1) and a right cap (frame 2).
		// As the drawImageRegion calls use the frame data, element 1 selects the image, 2 and 3
		// are the source position, 4 and 5 the size, and 6 and 7 a drawing offset.
		final Seb seb = res.sebs[10];
		final int left = seb.getFrameData(0, 0)[4];
		final int midd = seb.getFrameData(1, 0)[4];
		final int rite = seb.getFrameData(2, 0)[4];

		// hp is the width left for the middle so that the bar totals 214 pixels; with caps of 10
		// each it is 194. If the caps together are wider than 214, hp stays 0 and the middle is
		// skipped.
		int hp = 214 - left - rite;

		if (hp < 0) {
			hp = 0;
		}

		final Image[] images = res.images;
		final int[] size = new int[] { 0, 1, 2 };
		int dx = 0;

		// Frames are drawn in the order 0, 1, 2, and dx advances by each drawn width. The right
		// cap therefore lands right after the last middle piece.
		for (int i = 0; i < size.length; i++) {

			final int[] fram = seb.getFrameData(size[i], 0);

			// 中央の場合のみ以外は1回描画
			if (size[i] == 0 || size[i] == 2) {
				final int pw = fram[4];
				g.drawImageRegion(images[fram[1]], x + dx + fram[6], y + fram[7], fram[2], fram[3], pw, fram[5]);
				dx += pw;
				continue;
			}

			// The middle piece repeats in chunks no wider than its frame width, with the last one
			// cut to what is left. A width of 40 and hp = 194 gives four 40-pixel pieces and one
			// of 34. hp ends at 0, which also ends the loop.
			while (hp > 0) {

				int dw = midd;

				if (hp - midd < 0) {
					dw = hp;
				}

				int pw = fram[4];

				if (pw < dw) {
					dw = pw;
				}
				g.drawImageRegion(images[fram[1]], x + dx + fram[6], y + fram[7], fram[2], fram[3], dw, fram[5]);
				dx += dw;

				// ループ終了用
				hp -= dw;
			}
		}
	}

	/**
	 * リソースの32番SEBの指定コマを描画
	 * @param g Graphics描画オブジェクト
	 * @param res リソースマネージャ
	 * @param x X位置
	 * @param y Y位置
	 * @param index コマ番号
	 */
	public static void drawResourceSprite(Graphics g, ResourceManager res,
			int x, int y, int index) {
		res.sebs[32].draw(g, x, y, res.images, index);
	}

	/**
	 * リソースマネージャのSEBを描画
	 * @param g 描画オブジェクト
	 * @param res リソースマネージャ
	 * @param x X位置
	 * @param y Y位置
	 * @param resSebNo SEB番号
	 * @param frame コマ番号
	 * @param trans trans
	 */
	public static void drawResourceFrame(Graphics g, ResourceManager res,
			int x, int y, int resSebNo, int frame, int trans) {
		res.sebs[resSebNo].drawWithTrans(g, x, y, res.images, frame, trans);
	}

	/**
	 * イメージ配列をキャッシュに登録する
	 */
	public static void registerImages(ResourceManager res) {
		// releaseImages unloads the arrays added here. Nothing removes them, and the same array
		// added twice is stored twice.
		Lib.imageCache.add(res.images);
	}

	/** AppDataをセットする */
	public static void setAppData(AppData d) {
		// Must run before any helper that reads appData (textWidth, drawLabelButton, drawArrows);
		// otherwise those fail with a NullPointerException.
		appData = d;
	}

	/** 全要素に同じ数を代入する */
	public static void fillArray(int[] arr, int num) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = num;
		}
	}

	/** 指定インデックスの数を交換する */
	public static void swapElements(int[] arr, int a, int b) {
		// a and b must be valid indexes. Equal indexes leave the array unchanged.
		int k = arr[a];
		arr[a] = arr[b];
		arr[b] = k;
	}

	/** すべてのフラグをクリアする */
	public static void clearFlags(boolean a[]) {
		for (int i = 0; i < a.length; i++) {
			a[i] = false;
		}
	}

	/**
	 * ルート化隠ぺいアプリが入っているかチェック
	 * @return true:隠ぺいアプリ発見
	 */
	public static boolean isRootDetected() {
		// Walks every installed application and matches each package name against each
		// rootPackages entry as a substring, so a name that merely contains an entry also counts.
		// The outer break stops at the first match; if there is none, the result stays false.
		boolean result = false;
		String message;
		// アプリ全部チェック
		for (ApplicationInfo info : IApplication.getInstance().getPackageManager()
				.getInstalledApplications(0)) {
			String currentAppName = info.packageName;
			// 全体チェック
			for (int j = 0; j < rootPackages.length; j++) {
				// 隠しアプリ発見
				if (currentAppName.indexOf(rootPackages[j]) != -1) {
					message = "ルート化隠ぺいアプリ発見: " + currentAppName;
					result = true;
					break;
				}
			}
			// 発見したら終わり
			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * 特定のパッケージがインストールされているかチェック
	 * @param packagename チェックしたいパッケージ名
	 * @return true=インストールあり
	 */
	public static boolean isPackageInstalled(String packagename) {

		// The success of getApplicationInfo is the only test: it returns normally for an installed
		// package, while NameNotFoundException gives false. Other exceptions are not caught.
		boolean result = false;
		try {
			IApplication.getInstance().getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_META_DATA);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/** ベクタチェック&サイズチェック */
	public static boolean isValidIndex(FastVector v, int i) {
		// Null-safe bounds check: false for a null or empty vector and for any i outside
		// 0..size-1.
		return (v != null && v.size() > 0 && i >= 0 && i < v.size());
	}

	/**
	 * 画面の中央位置を求める
	 * @param w 中央に描画したい物の横幅
	 * @param h 中央に描画したい物の縦幅
	 * @return 算出したX座標、Y座標。
	 */
	public static int[] getScreenCenter(int w, int h) {
		// Centres on both axes (anchor 2) in the scaled view, with 28 pixels taken off the height
		// and no top margin. For a 480 by 800 view and a 100 by 50 object, this gives x = 190 and
		// y = (772 - 50) / 2 = 361. The result is the shared offsets array.
		return computeAlignedPosition(w, h, 0, GameView.getInstance().getScaledWidth(), GameView.getInstance().getScaledHeight() + 0 - 28, 2);
	}

	/**
	 * 基本アライメント関数
	 * @param w 描画したい物の横幅
	 * @param h 描画したい物の縦幅
	 * @param TopMarign 画面の上部マージン
	 * @param ScreenWidht 画面の横幅
	 * @param ScreenHeight 画面の縦幅
	 * @param anchor アンカー指定のビットフラグ
	 * @return 算出したX座標、Y座標。
	 */
	public static int[] computeAlignedPosition(int w, int h, int TopMarign,
			int ScreenWidht, int ScreenHeight, int anchor) {
		// The returned array is the static offsets buffer, so every call overwrites the previous
		// result. Callers must read or copy both values before calling again. The buffer starts at
		// 0, 0, which is also the result when no flag is set.
		offsets[0] = 0;
		offsets[1] = 0;

		// 縦横中央
		if ((anchor & 2) != 0) {
			// Flags apply in this order, and later ones override earlier ones. 2 centres both
			// axes, 0x100 and 0x200 centre one axis each, 0x10 and 0x40 pin top and bottom, then 1
			// and 4 pin left and right. For example, 2 | 0x40 on a 400-pixel-high area with h =
			// 100 gives y = 300, not 150.
			offsets[0] = (ScreenWidht - w) / 2;
			offsets[1] = (ScreenHeight - h) / 2;
		}
		// 横中央
		if ((anchor & 0x100) != 0) {
			offsets[0] = (ScreenWidht - w) / 2;
		}
		// 縦中央
		if ((anchor & 0x200) != 0) {
			offsets[1] = (ScreenHeight - h) / 2;
		}
		// 上寄せ
		if ((anchor & 0x10) != 0) {
			offsets[1] = 0;
		}
		// 下寄せ
		if ((anchor & 0x40) != 0) {
			offsets[1] = ScreenHeight - h;
		}
		// 左寄せ
		if ((anchor & 1) != 0) {
			offsets[0] = 0;
		}
		// 右寄せ
		if ((anchor & 4) != 0) {
			offsets[0] = ScreenWidht - w;
		}

		// X座標補正
		offsets[0] += 0;
		// Y座標補正
		offsets[1] += TopMarign;

		// TopMarign is added to y after every anchor, so it also shifts bottom-pinned positions.
		return offsets;
	}

	/** 整数配列の読み込み */
	public static int[] readIntArray(InputStream is) {
		// Mirror of writeIntArray: marker 0 means a length and that many ints follow, and any
		// other marker byte yields null. The length is used as read to size the array.
		int[] result = null;
		int flag = StreamUtil.readByte(is);
		if (flag == 0) {
			result = new int[StreamUtil.readInt(is)];
			for (int i = 0; i < result.length; i++) {
				result[i] = StreamUtil.readInt(is);
			}
		} else {
			result = null;
		}
		return result;
	}

	/** 整数配列のコピー */
	public static int[] copyArray(int[] arr) {
		// Null gives null. Otherwise a new array with the same elements is returned, so writes to
		// the copy don't reach arr.
		int[] result = null;
		if (arr == null) {
			result = null;
		} else {
			result = new int[arr.length];
			System.arraycopy(arr, 0, result, 0, arr.length);
		}
		return result;
	}

	/**
	 * ランダム値抽出
	 * @param min 最低値
	 * @param max 最大値
	 * @return 抽出値
	 */
	public static int randomRange(int min, int max) {
		// Inclusive on both ends: min 3 and max 5 give nextInt(3) + 3, which is 3, 4 or 5. If max
		// is below min, the bound is zero or negative and Random.nextInt throws
		// IllegalArgumentException.
		return random.nextInt(max - min + 1) + min;
	}

	/** グラフ表示補助 */
	public static int graphAdjust(int a, int b, int current, int zero) {
		// Splits current at 73. Up to 73, it interpolates from a toward b over a span of 73. Above
		// that, it runs from b back to a with current shifted down by 73 and zero negated, so 100
		// is handled as 27 on the return leg.
		int r = 0;
		if (current <= 73) {
			r = Graph.interpolate(a, b, 73, current, zero);
		} else {
			r = Graph.interpolate(b, a, 73, (current - 73), 0 - zero);
		}
		return r;
	}

	/** NGワードを伏せ字にする */
	public static String maskBannedWords(String text) {

		// Null becomes an empty string. Masking runs only when Config.mode is 0; in any other mode
		// the text is returned unchanged.
		if (text == null) {
			text = "";
		} else {

			if (Config.mode == 0) {

				// 規約・指導違反単語群
				String bannedWords[] = { "\u611b\u6db2", "\u611b\u64ab", "\u8d64\u30de\u30f3", "\u30a2\u30af\u30e1",
						"\uff71\uff78\uff92", "\u3042\u3052\u307e\u3093", "\u30a2\u30b2\u30de\u30f3",
						"\uff71\uff79\uff9e\uff8f\uff9d", "\u671d\u8d77\u3061", "\u7a74\u5144\u5f1f", "\u3042\u306a\u308b",
						"\u30a2\u30ca\u30eb", "\uff71\uff85\uff99", "\u3042\u306b\u308a\u3093\u3050\u3059",
						"\u30a2\u30cb\u30ea\u30f3\u30b0\u30b9", "\uff71\uff86\uff98\uff9d\uff78\uff9e\uff7d",
						"\u3042\u3076\u306e\u30fc\u307e\u308b", "\u30a2\u30d6\u30ce\u30fc\u30de\u30eb",
						"\uff71\uff8c\uff9e\uff89\uff70\uff8f\uff99", "\u87fb\u306e\u6238\u6e21\u308a",
						"\u3042\u308a\u306e\u3068\u308f\u305f\u308a", "\u30a2\u30ea\u30ce\u30c8\u30ef\u30bf\u30ea",
						"\uff71\uff98\uff89\uff84\uff9c\uff80\uff98", "\u6ce1\u59eb", "\u3042\u308f\u3072\u3081",
						"\u30a2\u30ef\u30d2\u30e1", "\uff71\uff9c\uff8b\uff92", "\u3044\u3061\u3082\u3064",
						"\u30a4\u30c1\u30e2\u30c4", "\uff72\uff81\uff93\uff82", "\u3044\u3081\u304f\u3089",
						"\u30a4\u30e1\u30af\u30e9", "\uff72\uff92\uff78\uff97", "\u3044\u307e\u3089\u3061\u304a",
						"\u30a4\u30de\u30e9\u30c1\u30aa", "\uff72\uff8f\uff97\uff81\uff75", "\u9670\u6838", "\u9670\u830e",
						"\u6deb\u884c", "\u9670\u5507", "\u9670\u56a2", "\u9670\u90e8", "\u30a4\u30f3\u30dd",
						"\uff72\uff9d\uff8e\uff9f", "\u9670\u6bdb", "\u9670\u6bdb", "\u30f4\u3041\u304e\u306a",
						"\u30f4\u30a1\u30ae\u30ca", "\uff73\uff9e\uff67\uff77\uff9e\uff85", "\u88cf\u7b4b",
						"\u88cf\u30d3\u30c7\u30aa", "\u30a6\u30e9\u30d3\u30c7\u30aa",
						"\u88cf\uff8b\uff9e\uff83\uff9e\uff75", "\uff73\uff97\uff8b\uff9e\uff83\uff9e\uff75",
						"\u58f2\u6625", "\u8cb7\u6625", "\u4e0a\u3064\u304d", "\u99c5\u5f01",
						"\u3048\u304f\u3059\u305f\u3057\u30fc", "\u30a8\u30af\u30b9\u30bf\u30b7\u30fc",
						"\uff74\uff78\uff7d\uff80\uff7c\uff70", "\u3048\u3059\u3048\u3080", "\u30a8\u30b9\u30a8\u30e0",
						"\uff74\uff7d\uff74\uff91", "\u3048\u3063\u3061", "\u30a8\u30c3\u30c1", "\uff74\uff6f\uff81",
						"\u307e\u305e\u3072\u3059\u3068", "\u30de\u30be\u30d2\u30b9\u30c8",
						"\uff8f\uff7f\uff9e\uff8b\uff7d\uff84", "\u3048\u308c\u304f\u3061\u304a\u3093",
						"\u30a8\u30ec\u30af\u30c1\u30aa\u30f3", "\uff74\uff9a\uff78\uff81\uff75\uff9d",
						"\u3048\u308c\u304f\u3068", "\u30a8\u30ec\u30af\u30c8", "\uff74\uff9a\uff78\uff84",
						"\u3048\u308d\u3059", "\u30a8\u30ed\u30b9", "\uff74\uff9b\uff7d", "\u3048\u308d\u3066\u3043\u304b",
						"\u30a8\u30ed\u30c6\u30a3\u30ab", "\uff74\uff9b\uff83\uff68\uff76",
						"\u3048\u308d\u3066\u3043\u3057\u305a\u3080", "\u30a8\u30ed\u30c6\u30a3\u30b7\u30ba\u30e0",
						"\uff74\uff9b\uff83\uff68\uff7c\uff7d\uff9e\uff91", "\u63f4\u52a9\u4ea4\u969b",
						"\u3048\u3093\u3058\u3087\u3053\u3046\u3055\u3044",
						"\u30a8\u30f3\u30b8\u30e7\u30b3\u30a6\u30b5\u30a4",
						"\uff74\uff9d\uff7c\uff9e\uff6e\uff7a\uff73\uff7b\uff72", "\u63f4\u4ea4", "\u9ec4\u91d1\u6c34",
						"\u5c0f\u4fbf", "\u5927\u4fbf", "\u5c3f", "\u304a\u30fc\u304c\u305a\u3080",
						"\u30aa\u30fc\u30ac\u30ba\u30e0", "\uff75\uff70\uff76\uff9e\uff7d\uff9e\uff91",
						"\u30aa\u30fc\u30e9\u30eb", "\uff75\uff70\uff97\uff99", "\u304a\u305d\u305d",
						"\u304a\u3063\u3071\u3044", "\u30aa\u30c3\u30d1\u30a4", "\uff75\uff6f\uff8a\uff9f\uff72",
						"\u4e73\u623f", "\u304a\u306a\u306b\u30fc", "\u30aa\u30ca\u30cb\u30fc", "\uff75\uff85\uff86\uff70",
						"\u304a\u306a\u307a\u3063\u3068", "\u30aa\u30ca\u30da\u30c3\u30c8",
						"\uff75\uff85\uff8d\uff9f\uff6f\uff84", "\u304a\u3081\u3053", "\u30aa\u30e1\u30b3",
						"\uff75\uff92\uff7a", "\u4e0b\u308a\u7269", "\u304a\u308b\u304c\u3059\u3080\u3059",
						"\u30aa\u30eb\u30ac\u30b9\u30e0\u30b9", "\uff75\uff99\uff76\uff9e\uff7d\uff91\uff7d",
						"\u6d77\u7dbf\u4f53", "\u304b\u3044\u3081\u3093\u305f\u3044",
						"\u30ab\u30a4\u30e1\u30f3\u30bf\u30a4", "\uff76\uff72\uff92\uff9d\uff80\uff72",
						"\u304b\u3046\u3071\u30fc", "\u30ab\u30a6\u30d1\u30fc", "\uff76\uff73\uff8a\uff9f\uff70",
						"\u6211\u6162\u6c41", "\u304c\u307e\u3093\u3058\u308b", "\u30ac\u30de\u30f3\u30b8\u30eb",
						"\uff76\uff9e\uff8f\uff9d\uff7c\uff9e\uff99", "\u6570\u306e\u5b50\u5929\u4e95", "\u9854\u5c04",
						"\u304c\u3093\u3057\u3083", "\u30ac\u30f3\u30b7\u30e3", "\uff76\uff9e\uff9d\uff7c\uff6c",
						"\u83ca\u9580", "\u9a0e\u4e57\u4f4d", "\u304d\u3058\u3087\u3046\u3044",
						"\u30ad\u30b8\u30e7\u30a6\u30a4", "\uff77\uff7c\uff9e\uff6e\uff73\uff72",
						"\u4e80\u7532\u7e1b\u308a", "\u304d\u3063\u3053\u3046\u3057\u3070\u308a",
						"\u30ad\u30c3\u30b3\u30a6\u30b7\u30d0\u30ea", "\uff77\uff6f\uff7a\uff73\uff7c\uff8a\uff9e\uff98",
						"\u4e80\u982d", "\u5de8\u4e73", "\u304d\u3087\u306b\u3085\u3046", "\u30ad\u30e7\u30cb\u30e5\u30a6",
						"\uff77\uff6e\uff86\uff6d\uff73", "\u4e73\u623f", "\u8fd1\u89aa\u76f8\u59e6",
						"\u304d\u3093\u3057\u3093\u305d\u3046\u304b\u3093",
						"\u30ad\u30f3\u30b7\u30f3\u30bd\u30a6\u30ab\u30f3",
						"\uff77\uff9d\uff7c\uff9d\uff7f\uff73\uff76\uff9d", "\u91d1\u7389", "\u304d\u3093\u305f\u307e",
						"\u30ad\u30f3\u30bf\u30de", "\uff77\uff9d\uff80\uff8f", "\u611a\u606f",
						"\u304f\u308a\u3068\u308a\u3059", "\u30af\u30ea\u30c8\u30ea\u30b9",
						"\uff78\uff98\uff84\uff98\uff7d", "\u304f\u3093\u306b", "\u30af\u30f3\u30cb", "\uff78\uff9d\uff86",
						"\u3051\u3061\u3083\u307e\u3093", "\u30b1\u30c1\u30e3\u30de\u30f3",
						"\uff79\uff81\uff6c\uff8f\uff9d", "\u6708\u7d4c", "\u5143\u6c17\u6c41",
						"\u30b3\u30a4\u30c8\u30a5\u30b9", "\uff7a\uff72\uff84\uff69\uff7d", "\u777e\u4e38", "\u5f37\u59e6",
						"\u5f8c\u622f", "\u53e3\u5185", "\u5f8c\u80cc\u4f4d", "\u4ea4\u5c3e", "\u3053\u30fc\u307e\u3093",
						"\u30b3\u30fc\u30de\u30f3", "\uff7a\uff70\uff8f\uff9d", "\u3053\u3059\u3077\u308c",
						"\u30b3\u30b9\u30d7\u30ec", "\uff7a\uff7d\uff8c\uff9f\uff9a", "\u3053\u3093\u3069\u30fc\u3080",
						"\u30b3\u30f3\u30c9\u30fc\u30e0", "\uff7a\uff9d\uff84\uff9e\uff70\uff91",
						"\u3056\u30fc\u3081\u3093", "\u30b6\u30fc\u30e1\u30f3", "\uff7b\uff9e\uff70\uff92\uff9d",
						"\u7aff\u59c9\u59b9", "\u3055\u304a\u3057\u307e\u3044", "\u30b5\u30aa\u30b7\u30de\u30a4",
						"\uff7b\uff75\uff7c\uff8f\uff72", "\u5148\u8d70\u308a", "\u3055\u3052\u307e\u3093",
						"\u30b5\u30b2\u30de\u30f3", "\uff7b\uff79\uff9e\uff8f\uff9d", "\u3055\u3067\u3043\u3059\u3068",
						"\u30b5\u30c7\u30a3\u30b9\u30c8", "\uff7b\uff83\uff9e\uff68\uff7d\uff84", "\u30b5\u30c9",
						"\uff7b\uff84\uff9e", "3P", "3\uff30", "\uff13\uff30", "\uff13P", "\uff27\u30b9\u30dd\u30c3\u30c8",
						"G\u30b9\u30dd\u30c3\u30c8", "\uff27\uff7d\uff8e\uff9f\uff6f\uff84",
						"G\uff7d\uff8e\uff9f\uff6f\uff84", "\u81ea\u6170", "\u6f6e\u5439\u304d", "\u56db\u5341\u516b\u624b",
						"\uff14\uff18\u624b", "48\u624b", "\u4e0b\u3064\u304d", "69", "\uff16\uff19",
						"\u3057\u3063\u304f\u3059\u306a\u3044\u3093", "\u30b7\u30c3\u30af\u30b9\u30ca\u30a4\u30f3",
						"\uff7c\uff6f\uff78\uff7d\uff85\uff72\uff9d", "\u5c04\u7cbe", "\u624b\u6deb", "\u7363\u59e6",
						"\u6625\u753b", "\u51e6\u5973", "\u521d\u6f6e", "\u6b7b\u306d", "\u3059\u304b\u3068\u308d",
						"\u30b9\u30ab\u30c8\u30ed", "\uff7d\uff76\uff84\uff9b", "\u7cde", "\u5c3f",
						"\u3059\u3071\u3093\u304d\u3093\u3050", "\u30b9\u30d1\u30f3\u30ad\u30f3\u30b0",
						"\uff7d\uff8a\uff9f\uff9d\uff77\uff9d\uff78\uff9e", "\u3059\u307a\u308b\u307e",
						"\u30b9\u30da\u30eb\u30de", "\uff7d\uff8d\uff9f\uff99\uff8f", "\u7d20\u80a1",
						"\u3059\u308f\u3063\u3074\u3093\u3050", "\u30b9\u30ef\u30c3\u30d4\u30f3\u30b0",
						"\uff7d\uff9c\uff6f\uff8b\uff9f\uff9d\uff78\uff9e", "\u7cbe\u6db2", "\u6027\u611f\u5e2f",
						"\u6027\u4ea4", "\u6b63\u5e38\u4f4d", "\u6027\u6b32", "\u751f\u7406", "\u7cbe\u529b",
						"\u7d76\u502b", "\u820c\u6280", "\uff33\uff25\uff38", "SEX", "\uff53\uff45\uff58", "sex",
						"\u305b\u3063\u304f\u3059", "\u30bb\u30c3\u30af\u30b9", "\uff7e\uff6f\uff78\uff7d",
						"\u30bb\u30d5\u30ec", "\uff7e\uff8c\uff9a", "\u63a5\u543b", "\u524d\u622f",
						"\u305b\u3093\u305a\u308a", "\u30bb\u30f3\u30ba\u30ea", "\uff7e\uff9d\uff7d\uff9e\uff98",
						"\u524d\u7acb\u817a", "\u305c\u3093\u308a\u3064\u305b\u3093",
						"\u30bc\u30f3\u30ea\u30c4\u30bb\u30f3", "\uff7e\uff9e\uff9d\uff98\uff82\uff7e\uff9d",
						"\u65e9\u6f0f", "\u305c\u3093\u308a\u3064\u305b\u3093", "\u30bc\u30f3\u30ea\u30c4\u30bb\u30f3",
						"\u7c97\u3061\u3093", "\u7c97\u30c1\u30f3", "\u7c97\uff81\uff9d", "\u5916\u51fa\u3057",
						"\u4f53\u4f4d", "\u3060\u3063\u3061\u308f\u3044\u3075", "\u30c0\u30c3\u30c1\u30ef\u30a4\u30d5",
						"\uff80\uff9e\uff6f\uff81\uff9c\uff72\uff8c", "\u7389\u888b", "\u305f\u307e\u3076\u304f\u308d",
						"\u30bf\u30de\u30d6\u30af\u30ed", "\uff80\uff8f\uff8c\uff9e\uff78\uff9b",
						"\u305f\u308f\u3057\u6d17\u3044", "\u30bf\u30ef\u30b7\u6d17\u3044",
						"\uff80\uff9c\uff7c\u6d17\u3044", "\u7537\u6839", "\u7537\u8272", "\u30db\u30e2", "\uff8e\uff93",
						"\u30bf\u30f3\u30dd\u30f3", "\uff80\uff9d\uff8e\uff9f\uff9d",
						"\u3061\u3047\u308a\u30fc\u307c\u30fc\u3044", "\u30c1\u30a7\u30ea\u30fc\u30dc\u30fc\u30a4",
						"\uff81\uff6a\uff98\uff70\uff8e\uff9e\uff70\uff72", "\u75f4\u6f22", "\u4e73\u9996",
						"\u3061\u304f\u3073", "\u30c1\u30af\u30d3", "\uff81\uff78\uff8b\uff9e", "\u6065\u57a2",
						"\u6065\u9aa8", "\u75f4\u5973", "\u81a3", "\u6065\u90e8", "\u9045\u6f0f",
						"\u3061\u3093\u304b\u3059", "\u30c1\u30f3\u30ab\u30b9", "\uff81\uff9d\uff76\uff7d",
						"\u3061\u3093\u3053", "\u30c1\u30f3\u30b3", "\uff81\uff9d\uff7a", "\u3061\u3093\u3061\u3093",
						"\u30c1\u30f3\u30c1\u30f3", "\uff81\uff9d\uff81\uff9d", "\u3061\u3093\u307d", "\u30c1\u30f3\u30dd",
						"\uff81\uff9d\uff8e\uff9f", "\u756a\u3046", "\u6708\u306e\u7269", "\u6708\u306e\u3082\u306e",
						"\u3064\u308f\u308a", "\u608c\u6bdb", "\u624b\u3053\u304d", "\u624b\u30b3\u30ad",
						"\u624b\uff7a\uff77", "\u624b\u307e\u3093", "\u624b\u30de\u30f3", "\u624b\uff8f\uff9d",
						"\u7ae5\u8c9e", "\u5e8a\u4e0a\u624b", "\u3068\u3053\u3058\u3087\u3046\u305a",
						"\u30c8\u30b3\u30b8\u30e7\u30a6\u30ba", "\uff84\uff7a\uff7c\uff9e\uff6e\uff73\uff7d\uff9e",
						"\u571f\u624b\u3060\u304b", "\u4e2d\u51fa\u3057", "\u751f\u5c3a", "\u8089\u5e03\u56e3",
						"\u8089\u68d2", "\u4e73\u982d", "\u4e73\u8f2a", "\u5973\u4f53\u76db", "\u6fe1\u308c\u5834",
						"\u306e\u3093\u3051", "\u30ce\u30f3\u30b1", "\uff89\uff9d\uff79", "\u7834\u74dc",
						"\u3070\u30fc\u3058\u3093", "\u30d0\u30fc\u30b8\u30f3", "\uff8a\uff9e\uff70\uff7c\uff9e\uff9d",
						"\u3071\u3044\u305a\u308a", "\u30d1\u30a4\u30ba\u30ea", "\uff8a\uff9f\uff72\uff7d\uff9e\uff98",
						"\u3070\u3044\u305b\u304f\u3057\u3083\u308b", "\u30d0\u30a4\u30bb\u30af\u30b7\u30e3\u30eb",
						"\uff8a\uff9e\uff72\uff7e\uff78\uff7c\uff6c\uff99", "\u3071\u3044\u3071\u3093",
						"\u30d1\u30a4\u30d1\u30f3", "\uff8a\uff9f\uff72\uff8a\uff9f\uff9d", "\u3070\u3044\u3076",
						"\u30d0\u30a4\u30d6", "\uff8a\uff9e\uff72\uff8c\uff9e", "\u3070\u305f\u30fc\u72ac",
						"\u30d0\u30bf\u30fc\u72ac", "\uff8a\uff9e\uff80\uff70\u72ac", "\u521d\u4f53\u9a13",
						"\u306f\u307f\u6bdb", "\u30cf\u30df\u6bdb", "\uff8a\uff90\u6bdb", "\u306f\u3081\u64ae",
						"\u30cf\u30e1\u64ae", "\uff8a\uff92\u64ae", "\u3071\u3093\u3061\u3089", "\u30d1\u30f3\u30c1\u30e9",
						"\uff8a\uff9f\uff9d\uff81\uff97", "\u3072\u30fc\u3081\u3093", "\u30d2\u30fc\u30e1\u30f3",
						"\uff8b\uff70\uff92\uff9d", "\u907f\u598a", "\u59eb\u7d0d\u3081", "\u79d8\u3081\u7d0d\u3081",
						"\u59eb\u59cb\u3081", "\u79d8\u3081\u59cb\u3081", "\u8ca7\u4e73", "\u3072\u3093\u306b\u3085\u3046",
						"\u30d2\u30f3\u30cb\u30e5\u30a6", "\uff8b\uff9d\uff86\uff6d\uff73", "\u3075\u3041\u3063\u304f",
						"\u30d5\u30a1\u30c3\u30af", "\uff8c\uff67\uff6f\uff78", "\u3075\u3047\u3089\u3061\u304a",
						"\u30d5\u30a7\u30e9\u30c1\u30aa", "\uff8c\uff6a\uff97\uff81\uff75", "\u3075\u3050\u308a",
						"\u30d5\u30b0\u30ea", "\uff8c\uff78\uff9e\uff98", "\u3075\u305f\u306a\u308a",
						"\u30d5\u30bf\u30ca\u30ea", "\uff8c\uff80\uff85\uff98", "\u3077\u3063\u3057\u30fc",
						"\u30d7\u30c3\u30b7\u30fc", "\uff8c\uff9f\uff6f\uff7c\uff70", "\u7b46\u4e0b\u308d\u3057",
						"\u4e0d\u502b", "\u3079\u30fc\u305c", "\u30d9\u30fc\u30bc", "\uff8d\uff9e\uff70\uff7e\uff9e",
						"\u307a\u3063\u3055\u308a\u30fc", "\u30da\u30c3\u30b5\u30ea\u30fc",
						"\uff8d\uff9f\uff6f\uff7b\uff98\uff70", "\u307a\u3063\u3066\u3043\u3093\u3050",
						"\u30da\u30c3\u30c6\u30a3\u30f3\u30b0", "\uff8d\uff9f\uff6f\uff83\uff68\uff9d\uff78\uff9e",
						"\u307a\u306b\u3059", "\u30da\u30cb\u30b9", "\uff8d\uff9f\uff86\uff7d", "\u5305\u830e",
						"\u307b\u3046\u3051\u3044", "\u30db\u30a6\u30b1\u30a4", "\uff8e\uff73\uff79\uff72", "\u5b9d\u5473",
						"\u30db\u30fc\u30c7\u30f3", "\uff8e\uff70\uff83\uff9e\uff9d", "\u307d\u3053\u3061\u3093",
						"\u30dd\u30b3\u30c1\u30f3", "\uff8e\uff9f\uff7a\uff81\uff9d", "\u52c3\u8d77", "\u672c\u6c17\u6c41",
						"\u30de\u30a4\u30eb\u30fc\u30e9", "\uff8f\uff72\uff99\uff70\uff97",
						"\u307e\u3059\u305f\u30fc\u3079\u30fc\u3057\u3087\u3093",
						"\u30de\u30b9\u30bf\u30fc\u30d9\u30fc\u30b7\u30e7\u30f3",
						"\uff8f\uff7d\uff80\uff70\uff8d\uff9e\uff70\uff7c\uff6e\uff9d", "\u307e\u305e\u3072\u3059\u3068",
						"\u30de\u30be\u30d2\u30b9\u30c8", "\uff8f\uff7f\uff9e\uff8b\uff7d\uff84",
						"\u307e\u3093\u304b\u3059", "\u30de\u30f3\u30ab\u30b9", "\uff8f\uff9d\uff76\uff7d",
						"\u307e\u3093\u3053", "\u30de\u30f3\u30b3", "\uff8f\uff9d\uff7a", "\u4e09\u3053\u3059\u308a\u534a",
						"\u4e09\u6240\u653b\u3081", "\u307f\u307f\u305a\u5343\u5339", "\u30df\u30df\u30ba\u5343\u5339",
						"\uff90\uff90\uff7d\uff9e\u5343\u5339", "\u5922\u7cbe", "\u3082\u3063\u3053\u308a",
						"\u30e2\u30c3\u30b3\u30ea", "\uff93\uff6f\uff7a\uff98", "\u3082\u308a\u307e\u3093",
						"\u30e2\u30ea\u30de\u30f3", "\uff93\uff98\uff8f\uff9d", "\u3084\u308a\u3053\u3093",
						"\u30e4\u30ea\u30b3\u30f3", "\uff94\uff98\uff7a\uff9d", "\u3084\u308a\u3061\u3093",
						"\u30e4\u30ea\u30c1\u30f3", "\uff94\uff98\uff81\uff9d", "\u3084\u308a\u307e\u3093",
						"\u30e4\u30ea\u30de\u30f3", "\uff94\uff98\uff8f\uff9d", "\u3086\u308b\u307e\u3093",
						"\u30e6\u30eb\u30de\u30f3", "\uff95\uff99\uff8f\uff9d", "\u3088\u304c\u308b", "\u591c\u9019\u3044",
						"\u591c\u306e\u304a\u52e4\u3081", "\u3089\u3076\u3058\u3085\u30fc\u3059",
						"\u30e9\u30d6\u30b8\u30e5\u30fc\u30b9", "\uff97\uff8c\uff9e\uff7c\uff9e\uff6d\uff70\uff7d",
						"\u3089\u3076\u307b", "\u30e9\u30d6\u30db", "\uff97\uff8c\uff9e\uff8e", "\u4e71\u4ea4",
						"\u9675\u8fb1", "\u4e21\u5200\u4f7f\u3044", "\u4e21\u6027\u611b\u8005", "\u308c\u3044\u3077",
						"\u30ec\u30a4\u30d7", "\uff9a\uff72\uff8c\uff9f", "\u308c\u305a\u3073\u3042\u3093",
						"\u30ec\u30ba\u30d3\u30a2\u30f3", "\uff9a\uff7d\uff9e\uff8b\uff9e\uff71\uff9d",
						"\u308d\u30fc\u3057\u3087\u3093", "\u30ed\u30fc\u30b7\u30e7\u30f3",
						"\uff9b\uff70\uff7c\uff6e\uff9d", "\u308d\u308a\u30fc\u305f", "\u30ed\u30ea\u30fc\u30bf",
						"\uff9b\uff98\uff70\uff80", "\u308d\u308a\u3053\u3093", "\u30ed\u30ea\u30b3\u30f3",
						"\uff9b\uff98\uff7a\uff9d", "\u7325\u893b", "\u7325\u8ac7", "\u308f\u304b\u3081\u9152",
						"\u30ef\u30ab\u30e1\u9152", "\uff9c\uff76\uff92\u9152", "\u5272\u308c\u76ee",
						"\uff21\uff36\u7537\u512a", "\uff41\uff56\u7537\u512a", "AV\u7537\u512a", "av\u7537\u512a" };

				// Each word of the fixed list is checked in turn. Every match is handed to
				// StringUtil.replaceAll with a run of '*' of equal length, so the text keeps its
				// length and positions; with a word "XY", "abXYcd" becomes "ab**cd".
				int current = 0;
				for (int i = 0; i < bannedWords.length; i++) {
					current = 0;
					while (true) {
						// The inner loop repeats until indexOf finds nothing at or after current.
						// Because the replacement is as long as the word, pos + length still
						// points just past the masked span.
						int pos = text.indexOf(bannedWords[i], current);
						if (pos == -1) {
							break;
						}

						String ststr = "";

						// 検閲文字列の生成("*" を対象文字分だけ用意する)
						for (int j = 0; j < bannedWords[i].length(); j++) {
							ststr += "*";
						}

						// NG文字を検閲文字に置き換え
						text = StringUtil.replaceAll(text, bannedWords[i],
								ststr);
						// 検索開始位置更新
						current = pos + bannedWords[i].length();
					}
				}
			}
		}
		return text;
	}

	/** なにもしない */
	public static void noOp() {
	};

	/**
	 * 固定位置の矩形を塗りつぶす
	 * @param g グラフィック
	 * @param color_b 色
	 */
	public static void drawTopBar(Graphics g, int color_b) {

		// Fills a fixed 234 by 59 rectangle at (3, 178), relative to the current translation.
		// color_b stays set on g afterwards.
		float x = 3.0F;
		float y = 178.0F;
		float w = 234.0F;
		float h = 59.0F;

		g.setColor(color_b);
		g.fillRect(x, y, w, h);
	}

	public static void drawPanel(Graphics g, int color_a, int color_b) {

		// Draws two frames at the same corner: color_b at 186 by 149, then color_a one pixel
		// narrower and shorter on top of it. color_a stays set on g afterwards.
		g.setColor(color_b);
		g.drawFrameInset(27.0F, 29.0F, 186.0F, 149.0F);
		g.setColor(color_a);
		g.drawFrameInset(27.0F, 29.0F, 185.0F, 148.0F);
	}

	/**
	 * 左右の矢印マークを描画
	 * @param g
	 * @param x
	 * @param y
	 * @param length
	 */
	public static void drawArrows(Graphics g, int x, int y, int length) {
		// tpreg steps through 0, 1, 2 and repeats, changing once every 10 ticks (tick 25 gives 2),
		// so it moves only while advanceTick is being called. The left arrow shifts left and the
		// right arrow right by the same amount, so both move outward together from length / 2
		// either side of x. Needs setAppData first.
		int tpreg = 0;
		tpreg = (tick / 10) % 3;
		GameView.addSebButton(g, 23, x - (length / 2)
				- tpreg, y + 7, Lib.appData.resources.sebs[14], 3,
				16, TouchOption.obtain().setRect(120, 120, 120, 10));
		tpreg = (tick / 10) % 3;
		GameView.addSebButton(g, 23, tpreg
				+ ((length / 2) + x), y + 7, Lib.appData.resources.sebs[14], 1,
				18, TouchOption.obtain().setRect(120, 120, 120, 10));
	}

	/**
	 * アルファ付きの色矩形を描く
	 * @param g グラフィック
	 * @param color 色
	 * @param x X座標
	 * @param y Y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param alpha アルファ
	 */
	public static void drawColoredBox(Graphics g, int color, int x, int y,
			int w, int h, int alpha) {
		// Same as drawBoxWithColor, but the caller chooses the alpha, which drawColorRect passes
		// on unchanged.
		drawColorRect(g, color, x, y, w, h, alpha);
	}

	/**
	 * 枠付きのグラデーション矩形を描く
	 * @param g グラフィック
	 * @param x X座標
	 * @param y Y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param color_b 枠の色
	 * @param col1b グラデーション開始色
	 * @param col2b グラデーション終了色
	 */
	public static void drawBorderedRect(Graphics g, int x, int y, int w, int h,
			int color_b, int col1b, int col2b) {
		// Draws one frame, then a gradient one pixel inside it in 2-pixel bands. Unlike
		// drawBorderedBox, there is no second frame.
		g.setColor(color_b);
		g.drawFrameInset(x, y, w, h);
		int wp = w - 2;
		int hp = h - 2;
		Lib.drawGradientRect(g, x + 1, y + 1, wp, hp, col1b, col2b, 2);
	}
	
	/**
	 * 指定テキストを指定領域に描画する。
	 * @param g 描画Ifオブジェクト
	 * @param text テキスト文字列
	 * @param x X座標
	 * @param y Y座標
	 * @param wrap 描画領域のX幅
	 * @param hrap 描画領域のY幅
	 */
	public static void drawCenteredText(Graphics g, String text, int x, int y,
			int wrap, int hrap){
		// wrap and hrap become the float bounds of the text area, and the current color of g is
		// used. The fixed values 0 and 34 fill the two trailing arguments.
		TextLayout.drawText(g, text, x, y, (float)wrap, (float)hrap,
				g.getColor(), 0,
				34);
	}

	/** SecureInt配列を読み込む */
	public static SecureInt[] readSecureIntArray(InputStream is) {
		// Mirror of writeSecureIntArray: any marker other than 0 gives null. Otherwise each stored
		// int is wrapped in a new SecureInt.
		SecureInt[] result = null;
		int flag = StreamUtil.readByte(is);
		if (flag == 0) {
			result = new SecureInt[StreamUtil.readInt(is)];
			for (int i = 0; i < result.length; i++) {
				result[i] = new SecureInt(StreamUtil.readInt(is));
			}
		} else {
			result = null;
		}
		return result;
	}

	/** モーション変換公式 */
	public static int scaleByAngle(int n, int t) {
		// t is scaled by 5, clamped to 0..100 and mapped to 0..180 degrees; n is multiplied by the
		// sine and truncated. t = 10 gives 50, then 90 degrees and about n. t = 4 gives 20, then
		// 36 degrees and about 0.59 n. Any t of 20 or more reaches 180 degrees and the result
		// falls back toward 0, as it does for a negative t.
		t = (t * 100) / 20;
		t = AppData.clamp(t, 0, 100);
		return (int) (FastMath.sinDegrees((t * 180) / 100) * n);
	}

	/** ティック処理 */
	public static void advanceTick() {
		// The modulus keeps tick in 0..Integer.MAX_VALUE - 1. From MAX_VALUE - 1 the sum is
		// MAX_VALUE, which wraps to 0, so tick never turns negative for the modulo in drawArrows.
		tick = (tick + 1) % Integer.MAX_VALUE;
	}

	/** サーバーURL */
	public static void setBaseUrl(String serverUrl) {
		Lib.serverUrl = new SecureString("https://" + serverUrl);
	
		// 末尾を "/" にそろえる
		if (! Lib.serverUrl.endsWith("/")) {
			Lib.serverUrl = new SecureString(Lib.serverUrl + "/");
		}
	}

	/**
	 * Y軸座標を全て平行移動する
	 * @param g 描画オブジェクト
	 * @param add 加算する数
	 */
	public static void shiftY(Graphics g, int add) {
		// Adds to the current Y translation and keeps X, so shifts accumulate. Calling again with
		// -add undoes one.
		g.setTranslation(g.getTranslateX(), g.getTranslateY()+add);
	}

	/**
	 * 二重枠付きのグラデーション帯
	 * @param g グラフィック
	 * @param x x座標
	 * @param y y座標
	 * @param color_a 外枠の色
	 * @param color_b 内枠の色
	 * @param color_c グラデーション開始色
	 * @param color_d グラデーション終了色
	 */
	public static void drawBannerBox(Graphics g, int x, int y, int color_a,
			int color_b, int color_c, int color_d) {

		// Fixed 230 by 43 size, layered like drawBorderedBox: outer frame, inner frame inset by
		// one pixel, then a gradient in 2-pixel bands inset by two.
		final int w = 230;
		final int h = 43;

		g.setColor(color_a);
		g.drawFrameInset(x, y, w, h);

		g.setColor(color_b);
		g.drawFrameInset(x + 1, y + 1, w - 2, h - 2);

		Lib.drawGradientRect(g, x + 2, y + 2, w - 4, h - 4, color_c, color_d, 2);
	}

	
	/**
	 * 積み上げ式ボックス 積み上げ枠
	 * @param g グラフィック
	 * @param x x座標
	 * @param y y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param color_a 外枠の色
	 * @param color_b 内枠の色
	 * @param color_c 塗りつぶしの色
	 */
	public static void drawThreeLayerBox(Graphics g, int x, int y, int w, int h,
			int color_a, int color_b, int color_c) {

		// Same two frames as drawBannerBox, but the inside is one solid color_c fill instead of a
		// gradient. The fill color stays set on g.
		g.setColor(color_a);
		g.drawFrameInset(x, y, w, h);

		g.setColor(color_b);
		g.drawFrameInset(x + 1, y + 1, w - 2, h - 2);
		
		g.setColor(color_c);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
	}

	
	/** ExInt配列を読み込む */
	public static ExInt[] readExIntArray(InputStream is) {
		// Reads the layout written by writeExIntArray. The count is read once into n and used for
		// both the array size and the loop.
		ExInt[] result = null;
		int flag = StreamUtil.readByte(is);
		if (flag == 0) {
			int n = StreamUtil.readInt(is);
			result = new ExInt[n];

			for (int i = 0; i < n; i++) {
				result[i] = new ExInt(StreamUtil.readInt(is));
			}
		} else {
			result = null;
		}

		return result;
	}

	/** ガベレージコレクタを呼ぶ */
	public static void collectGarbage() {
		// Requests a collection, yields, then sleeps 100 ms. An interruption during the sleep is
		// swallowed and the method just returns.
		System.gc();
		Thread.yield();
		try {
			Thread.sleep(100L);
		} catch (Exception e) {
		}
	}

	/**
	 * 枠線ボックス
	 */
	public static void drawOutlineBox(Graphics g, int x, int y, int w, int h,
			int color_a, int color_b) {
		// Draws a single color_a frame with color_b filling the inside one pixel in from each
		// edge.
		g.setColor(color_a);
		g.drawFrameInset(x, y, w, h);
		g.setColor(color_b);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}

	/**
	 * サーバーのCGIからデータを取得する
	 * @param pa CGIのパス
	 * @return 取得したデータ
	 */
	public static byte[] downloadResource(String pa) {

		// setBaseUrl must have run first; otherwise serverUrl is null and this line throws a
		// NullPointerException. A fixed CGI directory path and pa are appended to the base, and
		// whatever Http.request returns is passed back unchanged.
		String url = serverUrl.toString() + "android";
		url += ("/gm99/cgi/" + pa);
		byte[] data = Http.request(url+"", null, false);

		return data;
	}

	/** long配列の読み込み */
	public static long[] readLongArray(InputStream is) {
		// Mirror of writeLongArray: any marker other than 0 gives null.
		long[] result = null;
		int flag = StreamUtil.readByte(is);
		if (flag == 0) {
			result = new long[StreamUtil.readInt(is)];
			for (int i = 0; i < result.length; i++) {
				result[i] = StreamUtil.readLong(is);
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * 半角文字を1、それ以外を2として文字列の表示幅を数える。
	 * @param text
	 * @return 表示幅
	 */
	public static int countDisplayWidth(String text) {
		// Printable ASCII (0x20 to 0x7e) and the range 0xff61 to 0xff9f count 1 each. Everything
		// else counts 2, including control characters such as tab. For "ab" followed by a tab, the
		// width is 1 + 1 + 2 = 4.
		int w = 0;
		for(int t = 0; t < text.length(); t++){
			char ch = text.charAt(t);
			boolean half = false;
			if((ch < '\u007f' && ch >= '\u0020') || (ch > '\uff60' && ch <= '\uff9f')){
				half = true;
			}
			if(half){
				w += 1;
			}else{
				w += 2;
			}
		}
		return w;
	}

	/** イメージの解体 */
	public static void releaseImages() {
		// Unloads each image in every registered array, last index first, skipping null slots and
		// images whose data is already null, then calls collectGarbage. The cache keeps its
		// entries, so the arrays stay registered afterwards.
		if (imageCache != null) {
			for (int i = 0; i < imageCache.size(); i++) {
				Image[] v = imageCache.elementAt(i);
				if (v != null) {
					for (int j = v.length - 1; j >= 0; j--) {
						if (v[j] == null || v[j].data == null) {
							continue;
						}
						v[j].unload();
					}
				}
			}
			Lib.collectGarbage();
		}
	}

	/**
	 * 色付きの矩形を描画する
	 * @param g 描画I/Fオブジェクト
	 * @param col 色コード
	 * @param x x座標
	 * @param y y座標
	 * @param w 幅
	 * @param h 高さ
	 * @param alpha アルファ
	 */
	private static void drawColorRect(Graphics g, int col, int x, int y, int w,
			int h, int alpha) {

		// alpha goes to setBlendState as given, with 255 - alpha as the second weight. Only the
		// RGB bytes of col are used. resetAlpha at the end restores normal blending for later
		// drawing.
		g.setBlendState(1, alpha, 255 - alpha);

		// 色指定フェイズ
		int x1 = ((col & 0x00FF0000) >> 16);
		int g1 = ((col & 0x0000FF00) >> 8);
		int b1 = ((col & 0x000000FF) >> 0);

		g.setColorRgb(x1, g1, b1);
		g.fillRect(x, y, w, h);
		g.resetAlpha();
	}

	public static void postTask(String string) {
		// The copy does not run here. A new ClipboardCopier holding string is posted to the
		// application's uiHandler and runs later on the thread that handler serves.
		IApplication.getInstance().uiHandler.post(new ClipboardCopier(string));
	}

}
