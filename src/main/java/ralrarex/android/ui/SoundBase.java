package ralrarex.android.ui;

import ralrarex.android.util.FastVector;

/**
 * サウンド素材を再生、停止するための基底クラスです。
 */
public abstract class SoundBase {

	/** このオブジェクトの状態 */
	protected int state;

	/** リピートフラグ */
	protected int repeat;

	/** ループ可能フラグ */
	protected int loopFlag;

	/** ターゲット */
	protected Object target;

	/** リソース名のバックアップ */
	protected String label = "";

	/**
	 * すべての SoundBase 生成クラスのオブジェクトを保持します。
	 * release() メソッドで明示的に remove する必要があります。
	 */
	protected static FastVector allSounds = new FastVector();

	/**
	 * コンストラクタ
	 */
	public SoundBase(final Object obj) {
		this.target = obj;
		this.repeat = 1;
		this.loopFlag = 0;
		// A new sound starts in state 1 with repeat 1 and looping off.
		this.state = 1;
		// Every instance stays in allSounds until release() removes it.
		allSounds.add(this);
	}

	/** 再生中の音を停止します。 */
	public abstract void stop();

	/**
	 * このサウンドに対するリピートフラグを設定します。
	 * @see ralrarex.android.ui.SoundBase#play(int, boolean)
	 */
	public final void setRepeat(final int repeat) {
		this.repeat = repeat;
	}

	/**
	 * サウンドを再生します。
	 * @param repSelection 音量(0～255)
	 * @param pause true の場合は消音します。
	 */
	public abstract void play(final int repSelection, final boolean pause);

	/**
	 * ラベルセットを行います。
	 * @param label ラベル名
	 */
	public final void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * 取得したリソースの解放を行います。
	 */
	public void release() {
		// Overrides must call this so the instance leaves allSounds.
		this.target = null;
		this.repeat = 0;
		this.repeat = 0;
		// 一覧から削除
		SoundBase.allSounds.remove(this);
	}

	/**
	 * 音源にループ設定を行います。
	 * @param loopable 0 以外の場合はループ再生します
	 */
	public final void setLoopFlag(final int loopable) {
		this.loopFlag = loopable;
	}

	/**
	 * サウンドの音量を設定します。
	 * @param volume 音量変更時の値(0～255)
	 */
	public abstract void setVolume(int volume, boolean except);

	/**
	 * このサウンドのインスタンスの状態を取得します。
	 */
	public abstract int getState();

	/**
	 * このサウンドのインスタンスを文字列化します。
	 */
	@Override
	public String toString() {
		// The label shows which resource the sound came from; it is empty unless setLabel was
		// called.
		return "[" + this.label + "] " + super.toString();
	}

}
