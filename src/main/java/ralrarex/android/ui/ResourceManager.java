/*
 * Loads a resource pack of images, sprites and sounds from a JAR archive or byte array, and draws
 * sprite frames from it. loadArchive and loadFromBytes first run loadIndexes, which reads up to
 * seven index files into entries. They then run loadResources, which fills the images, sebs and
 * sounds arrays in entry order and can renumber images and sebs by explicit numbers. The first
 * load takes only entries without directory separators; a later load, while loaded is true, reads
 * the entries that have them from the new archive into the same arrays. clearResources frees
 * everything and resets the state, so the next load starts over.
 */
package ralrarex.android.ui;

import android.content.res.Resources;

import java.io.IOException;

import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Log;
import ralrarex.android.util.StringUtil;
import ralrarex.common.cfg.Config;

/**
 * このクラスは、リソースを一括で管理するためのクラスです。
 */
public class ResourceManager {

	/** サウンドの拡張子 (5 : jet, 6 : ogg) */
	static final String[] soundExtensions = { "mld", "mmf", "spf", "mid", "wav", "jet", "ogg" };

	/** インデックスファイル名の既定値 */
	static final String[] defaultIndexNames = { "img.inf", "seb.inf", "snd.inf", "fig.inf", "act.inf", "tex.inf", "grp.inf" };

	/** インデックスファイル名 */
	protected static String[] indexNames;

	/** 読み込んだ画像 */
	public Image[] images;

	/** 読み込んだスプライト */
	public Seb[] sebs;

	/** 読み込んだ SE */
	public SoundBase[] sounds;

	/**
	 * entries[0] = images
	 * entries[1] = sebs
	 * entries[2] = sounds
	 * entries[3] = figures
	 * entries[4] = actions
	 * entries[5] = textures
	 * entries[6] = groups
	 */
	public String[][] entries;

	/** エントリの総数 */
	protected int totalEntries;

	/** 読み込み済の数 */
	protected int loadedCount;

	/** 既に読み込み済の場合、この値は true */
	protected boolean loaded;

	/** このクラスの動作オプションです。ビット 1, 2, 4 で画像、スプライト、サウンドにラベルを設定します。 (デフォルトは 0xff) */
	protected int flags = 0xFF;

	/**
	 * コンストラクタ。
	 */
	public ResourceManager() {
		// indexNames is static, so each construction replaces the names used by every instance;
		// copying keeps defaultIndexNames itself unchanged.
		ResourceManager.indexNames = new String[ResourceManager.defaultIndexNames.length];
		System.arraycopy(ResourceManager.defaultIndexNames, 0, ResourceManager.indexNames, 0, ResourceManager.defaultIndexNames.length);
		this.resetState();
	}

	/**
	 * コンストラクタ。
	 * @param imgName 画像インデックスファイル名 (null の場合は既定値)
	 * @param sebName スプライトインデックスファイル名 (null の場合は既定値)
	 */
	public ResourceManager(final String imgName, final String sebName) {
		ResourceManager.indexNames = new String[ResourceManager.defaultIndexNames.length];
		System.arraycopy(ResourceManager.defaultIndexNames, 0, ResourceManager.indexNames, 0, ResourceManager.defaultIndexNames.length);
		// A null argument keeps the default for that slot; slot 0 is the image index and slot 1
		// the sprite index.
		if (imgName != null) {
			ResourceManager.indexNames[0] = imgName;
		}
		if (sebName != null) {
			ResourceManager.indexNames[1] = sebName;
		}
		this.resetState();
	}

	/**
	 * リソーステーブルのロードを行います。
	 * @throws IOException リソーステーブルのロードに失敗した場合
	 */
	private void loadIndexes(final JarInflater jarInflater) throws IOException {
		// Runs only before the first load; continuation loads reuse the entries read then.
		if (!this.loaded) {
			// 以前のリソースを削除
			this.clearResources();
			this.totalEntries = 0;
			for (int i = 0; i < ResourceManager.indexNames.length; i++) {
				// An empty index name turns that kind of resource off, and its entries stay an
				// empty array.
				if (ResourceManager.indexNames[i].length() == 0) {
					continue;
				}
				final String[] s = StringUtil.readLines(jarInflater, ResourceManager.indexNames[i]);
				// When the index cannot be read, entries[i] keeps the empty array set by
				// resetState, so the trimming loop still has an array to walk.
				if (s != null) {
					this.entries[i] = s;
				}
				for (int j = 0; j < this.entries[i].length; j++) {
					this.entries[i][j] = this.entries[i][j].trim();
				}
				// totalEntries counts every line, blank ones included; loadResources raises
				// loadedCount once per entry to match.
				this.totalEntries += this.entries[i].length;
			}
		}
	}

	/**
	 * 描画位置を計算します。
	 */
	private float[] computeDrawPosition(final float x, final float y, final int beast, final int index, final int anchor) {
		// Shifting by the frame's left and top makes (x, y) refer to the frame's own box before
		// alignRect applies the anchor.
		final short[] rect = this.sebs[beast].getFrameRect(index); // left,top,width,height
		return Graphics.alignRect(x - rect[0], y - rect[1], rect[2], rect[3], anchor);
	}

	/**
	 * 指定されたリソースファイル名からリソースのIDを取得します。
	 * @param resourceName リソースファイル名
	 * @return リソースID
	 */
	public static int getResourceId(final String resourceName) {
		final IApplication activity = IApplication.getInstance();
		final Resources rs = activity.getResources();
		// Example: "res/raw/bgm.ogg" gives resType "raw" and baseName "bgm.ogg"; with no slash the
		// type stays "raw".
		String mappedName = Config.mapResourceName(resourceName);
		String resType = "raw";
		int lastSlash = mappedName.lastIndexOf('/');
		String baseName;
		if (lastSlash != -1) {
			baseName = mappedName.substring(lastSlash + 1);
			int prevSlash = mappedName.lastIndexOf('/', lastSlash - 1);
			// The type is the directory just before the file name; for "a/b.ogg" prevSlash is -1
			// and the type is "a".
			resType = mappedName.substring(prevSlash + 1, mappedName.indexOf('/', prevSlash + 1));
		} else {
			baseName = mappedName;
		}
		int lastDot = baseName.lastIndexOf('.');
		String simpleName = (lastDot != -1) ? baseName.substring(0, lastDot) : baseName;
		// Resources.getIdentifier returns 0 when nothing matches, which the sound loaders log as a
		// failed conversion.
		return rs.getIdentifier(simpleName, resType, activity.getPackageName());
	}

	/**
	 * リソースのロードを行います。
	 * @throws IOException リソーステーブルのロードに失敗した場合
	 */
	private void loadResources(final JarInflater jarInflater) throws IOException {
		// entries2 holds each entry's explicit number, or -1; it is built and used only on the
		// first load.
		int[][] entries2 = null;
		if (!this.loaded) {
			// インデックス構築
			this.loadedCount = 0;
			entries2 = new int[this.entries.length][];

			for (int i = 0; i < this.entries.length; i++) {
				entries2[i] = new int[this.entries[i].length];
				for (int j = 0; j < this.entries[i].length; j++) {
					entries2[i][j] = -1;
					// A line "3\tchr.png" places the entry at number 3 and keeps only the name; a
					// line without a tab keeps its text and gets a free number later.
					final String[] r = StringUtil.splitTrimmed(this.entries[i][j], "\t");
					if (r.length >= 2) {
						entries2[i][j] = Integer.parseInt(r[0]);
						this.entries[i][j] = r[1];
					}
				}
			}
		}

		// テクスチャ等画像ロード
		if (!this.loaded) {
			// The arrays are sized once, on the first load; a continuation load fills slots in the
			// same, possibly renumbered, arrays.
			this.images = new Image[this.entries[0].length];
			this.sebs = new Seb[this.entries[1].length];
			this.sounds = new SoundBase[this.entries[2].length];
		}

		for (int i = 0; i < this.entries[0].length; i++) {
			if (this.isLoadableName(this.entries[0][i])) {
				// An image entry is a file name followed by comma options: "bin" builds from raw
				// bytes, "res" builds from the archive prefix and name, a name ending in ".pal"
				// supplies a palette, and "p" is skipped; with none of these the bytes are
				// decoded.
				final String[] e = StringUtil.splitTrimmed(ResourceManager.stripDirectories(this.entries[0][i]), ",");
				String filename = e[0];
				String paletteFilename = null;
				boolean resource = false;
				boolean bin = false;
				for (int j = 1; j < e.length; j++) {
					if (e[j].equalsIgnoreCase("p")) {
						continue;
					} else if (e[j].equalsIgnoreCase("bin")) {
						bin = true;
					} else if (e[j].equalsIgnoreCase("res")) {
						resource = true;
					} else if (e[j].toLowerCase().endsWith(".pal")) {
						paletteFilename = e[j];
					}
				}
				try {
					if (bin) { // バイナリとして読み出し
						// On a continuation load the file is read only when the new archive
						// contains it, so slots it lacks keep their earlier image.
						if (!this.loaded || jarInflater.contains(filename)) {
							final byte[] data = Image.insertPalette(jarInflater.readBytes(filename), paletteFilename != null ? jarInflater.readBytes(paletteFilename) : null);
							this.images[i] = new Image(data);
						}
					} else if (resource) {
						this.images[i] = new Image(jarInflater.getPrefix() + filename, paletteFilename);
					} else if (!this.loaded || jarInflater.contains(filename)) {
						final byte[] data = Image.insertPalette(jarInflater.readBytes(filename), paletteFilename != null ? jarInflater.readBytes(paletteFilename) : null);
						this.images[i] = Image.decodeImage(data);
					}
					if ((this.flags & 1) != 0 && this.images[i] != null) {
						this.images[i].setLabel(filename); // ラベルセット
					}
				} catch (final Exception ex) {
					// A failing image is logged and its slot is left as it was, so the rest of the
					// pack still loads.
					Log.error("loadImageに失敗:" + filename, ex);
				}
			}
			// Counted whether or not the entry was loadable or actually loaded.
			this.loadedCount++;
		}

		final String[] filenames = new String[this.entries[1].length];
		for (int i = 0; i < this.entries[1].length; i++) {
			if (this.isLoadableName(this.entries[1][i])) {
				// Sprite options go by their first letter: "u" and "v" switch the automatic UV
				// settings, and "c5" sets center index 5.
				final String[] e = StringUtil.splitTrimmed(ResourceManager.stripDirectories(this.entries[1][i]), ",");
				boolean autouvic = false;
				boolean autouvis = false;
				int centerIndex = 0;
				for (int j = 1; j < e.length; j++) {
					final char c = e[j].charAt(0);
					if (c == 'u') {
						autouvic = true;
					} else if (c == 'v') {
						autouvis = true;
					} else if (c == 'c') {
						centerIndex = Integer.parseInt(e[j].substring(1));
					}
				}
				final String filename = e[0];
				filenames[i] = filename;
				Seb sebbase = null;
				final int start = 0;
				try {
					// An earlier entry with the same file name shares its content through Seb's
					// copy constructor instead of reading the file again; filenames holds only
					// this call's names.
					for (int j = start; j < i; j++) {
						if (filename.equals(filenames[j])) {
							sebbase = this.sebs[j];
							break;
						}
					}
					if (sebbase == null) {
						this.sebs[i] = new Seb(jarInflater.readBytes(filename));
					} else {
						this.sebs[i] = new Seb(sebbase); // コンテンツ共有
					}
					if ((this.flags & 2) != 0) {
						this.sebs[i].setLabel(filename);
					}
					this.sebs[i].resourceManager = this;
					this.sebs[i].setAutoUv(autouvic, autouvis);
					// The default center index of 0 leaves the sprite's own setting.
					if (centerIndex > 0) {
						this.sebs[i].setCenterIndex(centerIndex);
					}
				} catch (final Exception ex) {
					Log.error("loadSebに失敗:" + filename, ex);
				}
			}
			this.loadedCount++;
		}

		for (int i = 0; i < this.entries[2].length; i++) {
			if (!this.isLoadableName(this.entries[2][i])) {
				this.loadedCount++;
				continue;
			}
			// The mapped, lower-cased name picks the type by the first matching suffix in
			// soundExtensions; "bgm.ogg" matches index 6.
			final String name = Config.mapResourceName(this.entries[2][i].toLowerCase());
			int extIndex = -1;
			for (int j = 0; j < ResourceManager.soundExtensions.length; j++) {
				if (name.endsWith(ResourceManager.soundExtensions[j])) {
					extIndex = j;
					break;
				}
			}
			if (extIndex != -1) {
				final String filename = ResourceManager.stripDirectories(this.entries[2][i]);
				try {
					final String mappedName = Config.mapResourceName(filename);
					// Only JET (5) and OGG (6) produce a sound; other listed types leave the slot
					// null, and names with no listed suffix are skipped.
					switch (extIndex) {
					case 5: // jet
						this.sounds[i] = SoundJET.load(mappedName);
						break;
					case 6: // ogg
						this.sounds[i] = SoundOGG.load(mappedName);
						break;
					default:
						this.sounds[i] = null;
						break;
					}
					if ((this.flags & 4) != 0 && this.sounds[i] != null) { // ラベル追加オプション
						this.sounds[i].setLabel(filename);
					}
				} catch (final Exception ex) {
					Log.error("loadSoundに失敗:" + filename, ex);
				}
			}
			this.loadedCount++;
		}

		// 読み込み順を明示指定した場合の並べ替え
		if (!this.loaded) {

			// Every entry list is renumbered, but only the images and sebs arrays move with it;
			// sounds keep their index order.
			for (int i = 0; i < entries2.length; i++) {

				// The new length is the larger of the entry count and the highest explicit number
				// plus one, so unused numbers become null slots.
				int max = entries2[i].length;

				for (int j = 0; j < entries2[i].length; j++) {
					if (entries2[i][j] + 1 > max) {
						max = entries2[i][j] + 1;
					}
				}

				// 番号未指定のエントリには空いている番号を割り当てる
				for (int j = 0; j < entries2[i].length; j++) {
					// Each unnumbered entry gets the smallest number not yet taken: [2, -1, -1]
					// becomes [2, 0, 1], so slots 0, 1 and 2 hold entries 1, 2 and 0.
					for (int k = 0; entries2[i][j] == -1; k++) {
						boolean flag = false;
						for (int l = 0; l < entries2[i].length; l++) {
							if (entries2[i][l] == k) {
								flag = true;
							}
						}
						if (!flag) {
							entries2[i][j] = k;
						}
					}
				}
				final String[] entries3 = new String[max];

				for (int j = 0; j < this.entries[i].length; j++) {
					// When two entries share a number, the later one fills the slot.
					entries3[entries2[i][j]] = this.entries[i][j];
				}

				this.entries[i] = entries3;

				if (i == 0) {
					final Image[] images2 = new Image[max];

					for (int j = 0; j < this.images.length; j++) {
						images2[entries2[i][j]] = this.images[j];
					}

					this.images = images2;
				} else if (i == 1) {
					final Seb[] sebs2 = new Seb[max];

					for (int j = 0; j < this.sebs.length; j++) {
						sebs2[entries2[i][j]] = this.sebs[j];
					}

					this.sebs = sebs2;
				}
			}

		}

		if (this.images != null) {
			for (int i = 0; i < this.images.length; i++) {
				if (this.images[i] != null) {
					// Runs on every load for every image present, after renumbering, so entries[0]
					// and images line up.
					final String filename = ResourceManager.stripDirectories(this.entries[0][i]);
					final String paletteName = StringUtil.splitTrimmed(filename, ",")[0];
					// 拡張子を opt に置き換えた付加情報ファイルを読み込む
					final String infoName = paletteName.substring(0, paletteName.length() - 3) + "opt";
					if (jarInflater.contains(infoName)) {
						this.images[i].load(jarInflater.readBytes(infoName), this.images);
					}
				}
			}
		}

		// From here on, loads only revisit entries with directory paths.
		this.loaded = true;
	}

	/** 状態の初期化を行います。 */
	private void resetState() {
		// Zero-length arrays let clearResources and the loading loops run without null checks.
		this.images = new Image[0];
		this.sebs = new Seb[0];
		this.sounds = new SoundBase[0];
		this.entries = new String[ResourceManager.defaultIndexNames.length][0];
		this.loadedCount = 0;
		this.totalEntries = 0;
		this.loaded = false;
	}

	/** 読み込み可能な名前かを判定します。 */
	private boolean isLoadableName(final String name) {
		// Before the first load only names without a slash or backslash pass; once loaded only
		// names with one pass, so a continuation load never repeats the first load's entries.
		if (name == null || name.length() == 0) {
			return false;
		}
		final boolean path = name.indexOf("\\") != -1 || name.indexOf("/") != -1;
		if (path || !this.loaded) {
			if (path && !this.loaded) {
				return false;
			}
			return !path || this.loaded;
		}
		return false;
	}

	/**
	 * 文字列からディレクトリ記号を取り除きます。
	 * @param s 文字列
	 */
	private static String stripDirectories(String s) {
		// Example: "img\\sub/chr.png " gives "chr.png"; backslash and slash are both cut.
		int lastSlash = s.lastIndexOf('\\');
		if (lastSlash != -1) {
			s = s.substring(lastSlash + 1);
		}
		int lastSlash2 = s.lastIndexOf('/');
		if (lastSlash2 != -1) {
			s = s.substring(lastSlash2 + 1);
		}
		return s.trim();
	}

	/**
	 * 全てのリソースを開放します。
	 */
	public final void clearResources() {
		// Sounds, then sprites, then images are freed from last to first; resetState then clears
		// loaded so the next load reads the index files again.
		for (int i = this.sounds.length - 1; i >= 0; i--) {
			if (this.sounds[i] != null) {
				this.sounds[i].release();
			}
			this.sounds[i] = null;
		}
		for (int i = this.sebs.length - 1; i >= 0; i--) {
			if (this.sebs[i] != null) {
				this.sebs[i].release();
			}
			this.sebs[i] = null;
		}
		for (int i = this.images.length - 1; i >= 0; i--) {
			if (this.images[i] != null) {
				this.images[i].dispose();
			}
			this.images[i] = null;
		}
		this.resetState();
	}

	/**
	 * リソースパック (JAR ファイル) をロードします。
	 * 既にロードされている場合には、続きが読み込まれます。
	 * @param filename リソースファイル名
	 * @throws IOException リソースパックのロードに失敗した場合
	 */
	public final void loadArchive(final String filename) throws IOException {
		int dotIndex = filename.lastIndexOf('.');
		// "sound.jar" is read from "/res/raw"; any other name loses its extension and becomes the
		// archive path.
		String trimmed = (dotIndex != -1) ? filename.substring(0, dotIndex) : filename;
		// "sound" の場合は /res/raw から読み込みます
		final String path = trimmed.equals("sound") ? "/res/raw" : trimmed;
		JarInflater inflater = null;
		try {
			inflater = new JarInflater(path);
			this.loadIndexes(inflater);
			this.loadResources(inflater);
		} finally {
			// If loading throws, loaded stays false, so the next call reads the indexes again from
			// scratch.
			if (inflater != null) {
				inflater.release();
			}
		}
	}

	/**
	 * 8 番のスプライトを描画します。
	 * @param g 描画グラフィクス
	 * @param cx X座標
	 * @param cy Y座標
	 */
	public final void drawPrimarySprite(final Graphics g, final float cx, final float cy) {
		int beastIndex = 8;
		// Frame 12 wraps by the frame count: with 5 frames it shows frame 2, drawn with anchor 4
		// and 0 passed to drawWithTrans.
		int sebIndex = 12 % this.sebs[beastIndex].getFrameCount();
		final float[] pos = this.computeDrawPosition(cx, cy, beastIndex, sebIndex, 4);
		this.sebs[beastIndex].drawWithTrans(g, pos[0], pos[1], this.images, sebIndex, 0);
	}

	/**
	 * スプライトを描画します。
	 * @param g 描画グラフィクス
	 * @param x X座標
	 * @param y Y座標
	 * @param sebIndex スプライトインデックス
	 */
	public final void drawSprite(final Graphics g, final float x, final float y, final int sebIndex) {
		this.sebs[sebIndex].draw(g, x, y, this.images);
	}

	/**
	 * スプライトのフレームを描画します。
	 * @param g 描画グラフィクス
	 * @param x X座標
	 * @param y Y座標
	 * @param beastIndex スプライトインデックス
	 * @param sebIndex フレームインデックス
	 */
	public final void drawSpriteFrame(final Graphics g, final float x, final float y, final int beastIndex, final int sebIndex) {
		// The frame index wraps by the frame count, so 7 on a 5-frame sprite draws frame 2.
		int sebIndex2 = sebIndex % this.sebs[beastIndex].getFrameCount();
		this.sebs[beastIndex].draw(g, x, y, this.images, sebIndex2);
	}

	/**
	 * スプライトのフレームを追加の描画パラメータを指定して描画します。
	 * @param g 描画グラフィクス
	 * @param x X座標
	 * @param y Y座標
	 * @param beastIndex スプライトインデックス
	 * @param sebIndex フレームインデックス
	 * @param alpha 描画パラメータ
	 */
	public final void drawSpriteFrameAlpha(final Graphics g, final float x, final float y, final int beastIndex, final int sebIndex, final int alpha) {
		// Wraps the frame as drawSpriteFrame does; alpha goes to drawWithTrans unchanged.
		int sebIndex2 = sebIndex % this.sebs[beastIndex].getFrameCount();
		this.sebs[beastIndex].drawWithTrans(g, x, y, this.images, sebIndex2, alpha);
	}

	/**
	 * バイト配列からリソースパックをロードします。 既にロードされている場合には、続きが読み込まれます。
	 * @param data ロードするバイト配列
	 * @throws IOException バイト配列のロードに失敗した場合
	 */
	public final void loadFromBytes(final byte[] data) throws IOException {
		JarInflater inflater = null;
		try {
			// Same sequence as loadArchive, with the archive read from memory.
			inflater = new JarInflater(data);
			this.loadIndexes(inflater);
			this.loadResources(inflater);
		} finally {
			if (inflater != null) {
				inflater.release();
			}
		}
	}

	/** このオブジェクトの動作オプションを無効化します。 */
	public final ResourceManager clearFlags() {
		// With flags 0 no labels are set, so it must be called before loading; it returns this for
		// chaining.
		this.flags = 0;
		return this;
	}

	/**
	 * スプライトを指定された位置から描画します。
	 * @param g 描画グラフィクス
	 * @param x X座標
	 * @param y Y座標
	 * @param sebIndex スプライトインデックス
	 * @param anchor アンカー位置
	 */
	public final void drawSeb(final Graphics g, final float x, final float y, final int sebIndex, final int anchor) {
		// The offset comes from the sprite's current frame, which draw then shows.
		final float[] pos = this.computeDrawPosition(x, y, sebIndex, this.sebs[sebIndex].getCurrentFrame(), anchor);
		this.sebs[sebIndex].draw(g, pos[0], pos[1], this.images);
	}

	/**
	 * スプライトのフレームを指定された位置から描画します。
	 * @param g 描画グラフィクス
	 * @param x X座標
	 * @param y Y座標
	 * @param sebIndex スプライトインデックス
	 * @param frameIndex フレームインデックス
	 * @param anchor アンカー位置
	 */
	public final void drawSebFrame(final Graphics g, final float x, final float y, final int sebIndex, final int frameIndex, final int anchor) {
		// The index is wrapped first so that the offset and the drawn frame agree.
		int index = frameIndex % this.sebs[sebIndex].getFrameCount();
		final float[] pos = this.computeDrawPosition(x, y, sebIndex, index, anchor);
		this.sebs[sebIndex].draw(g, pos[0], pos[1], this.images, index);
	}

}
