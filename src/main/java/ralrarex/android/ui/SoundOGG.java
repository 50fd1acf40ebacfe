/*
 * Plays an Android raw resource through a MediaPlayer that is created on each play and released on
 * each stop, with SoundPlayer handing out playback slots. play picks a category from loopFlag and
 * repeat, asks for a free slot and starts a new player there. stop takes the sound out of
 * SoundPlayer and frees the player. Looping restarts the player from onCompletion on a new thread.
 */
package ralrarex.android.ui;

import android.media.MediaPlayer;
import android.os.Build;

import ralrarex.android.util.Log;

/**
 * このクラスは、リソースから OGG ファイルを読み込んで再生するためのクラスです。
 */
public class SoundOGG extends SoundBase implements MediaPlayer.OnCompletionListener, Runnable {

	/** このサウンドの状態 */
	private int status = 0;

	/** 取得したリソースのＩＤ */
	private int resId;

	/** 一覧にない機種では停止処理を再試行します。 */
	private static boolean useStopRetry;

	/** コンストラクタ。 */
	private SoundOGG() {
		super(null);

		final String s = "端末名 = " + Build.MODEL;
		Log.debug();

		boolean f = false;
		final String[] hs = {"Nexus 4", "Nexus 5", "Nexus 7", "Nexus 10", "KYY24", "SG304SH", "SHL25", "KYY23", "F02E"};
		for (int i = 0; i < hs.length; i++) {
			if (Build.MODEL.equals(hs[i])) {
				f = true;
				Log.debug();
				break;
			}
		}
		// Static and reset by every construction: listed models skip the retry loop in stop, and
		// all others use it.
		SoundOGG.useStopRetry = !f;
	}

	/** リソースから OGG ファイルを読み込み、SoundOGGを生成して返します。 */
	public static SoundOGG load(final String name) {
		final int resID = ResourceManager.getResourceId(name);
		if (resID == 0) {
			Log.warn("リソース【" + name + "】からIDへの変換に失敗しました。");
		}
		final SoundOGG output = new SoundOGG();
		output.resId = resID;
		return output;
	}

	/** このサウンドを停止します。 */
	@Override
	public final void stop() {
		try {
			final SoundPlayer simp = SoundPlayer.getInstance();
			simp.stopIfPlaying(this);
			if (this.loopFlag != 0) {
				simp.unregister(this);
			}

			if (this.target != null) {
				final MediaPlayer mp = (MediaPlayer) this.target;
				// Makes up to 11 stop calls, yielding after each one that throws
				// IllegalStateException, and then releases the player either way.
				if (SoundOGG.useStopRetry) {
					int ti = 0;
					while (true) {
						try {
							mp.stop();
							break;
						} catch (final IllegalStateException ex) {
							ti++;
							if (ti > 10) {
								break;
							}
							Thread.yield();
						}
					}
				}
				mp.setOnCompletionListener(null);
				mp.release();
			}
		} catch (final Throwable never) {
		} finally {
			// Runs even when stopping fails, so afterwards target is null and status is 3.
			this.target = null;
			this.status = 3;
		}
	}

	/**
	 * このサウンドを再生します。
	 * @param repSelection 音量(0～255)
	 * @param pause true の場合は消音し、リピートフラグが 1 なら再生しません。
	 */
	@Override
	public final void play(final int repSelection, final boolean pause) {

		final SoundPlayer simp = SoundPlayer.getInstance();

		try {
			// A sound that is already playing restarts from the beginning on its current player
			// with the new volume, instead of being recreated.
			if (this.target != null && this.status == 2 && ((MediaPlayer) this.target).isPlaying()) {
				final MediaPlayer mp = (MediaPlayer) this.target;
				this.setVolume(repSelection, pause);
				mp.seekTo(0);
			} else {
				// 通常ここに来ます。
				this.stop();

				if (this.repeat == 1 && pause) {
					return;
				}

				// 再生の区分を決定
				if (this.loopFlag != 0) {
					// Category 2 is for looping, 1 for repeat 0 and 0 otherwise; findFreeSlot
					// returns -1 when no slot is free, and then nothing plays.
					this.state = 2;
				} else if (this.repeat == 0) {
					this.state = 1;
				} else {
					this.state = 0;
				}
				int pl = simp.findFreeSlot(this.state);
				if (pl != -1) {
					simp.stopSlot(pl);
					final MediaPlayer mp = MediaPlayer.create(IApplication.getInstance(), this.resId); // インスタンス生成
					this.target = mp;
					// Set before start, so the player begins at the chosen level.
					this.setVolume(repSelection, pause); // 音量調節

					if (this.loopFlag != 0) {
						simp.register(this);
					}

					mp.setOnCompletionListener(this);
					// status is set to 2 before start; play's restart path checks for that value.
					this.status = 2; // 再生が始まった
					simp.playInSlot(pl, this);
					mp.start(); // プレイ
				}
			}
		} catch (final Throwable never) {
			// Any failure stops the sound and frees its player.
			this.stop();
		}
	}

	/** 取得したリソースの解放を行います。 */
	@Override
	public final void release() {
		this.stop();
		super.release();
	}

	/**
	 * 音量を指定します。
	 * @param volume 音量変更時の値(0～255)
	 * @param mute true の場合は消音します。
	 */
	@Override
	public final void setVolume(final int volume, final boolean mute) {
		if (this.target != null) {
			try {
				final MediaPlayer mp = (MediaPlayer) this.target;
				if (mute) {
					mp.setVolume(0, 0);
				} else {
					// The volume is scaled to 0.0–1.0 for both channels: 255 gives 1.0 and 128
					// about 0.502.
					mp.setVolume((float) volume / 255, (float) volume / 255);
				}
			} catch (final Throwable never) {
				this.stop();
			}
		}
	}

	/** このサウンドの状態を取得します。 */
	@Override
	public final int getState() {
		return this.status;
	}

	/** MediaPlayerの終了時に呼び出されます。 */
	@Override
	public void onCompletion(final MediaPlayer mp) {
		if (this.loopFlag == 0) {
			this.stop();
		} else {
			try {
				// 別スレッドで先頭から再生し直す
				final Thread thread = new Thread(this);
				thread.start();
			} catch (final Throwable never) {
				this.stop();
			}
		}
	}

	/**
	 * Restarts a looping player: seeks to 0, then tries start up to 10 times, yielding between
	 * tries.
	 */
	@Override
	public void run() {
		try {
			int ti = 0;
			final MediaPlayer mp = (MediaPlayer) this.target;
			if (mp != null) {
				mp.seekTo(0);
				while (true) {
					try {
						if (ti == 0) {
							// The first pass throws on purpose, so one yield happens before the
							// first start.
							throw new IllegalStateException();
						}
						mp.start();
						break;
					} catch (final IllegalStateException ex) {
						ti++;
						if (ti > 10) {
							break;
						}
						Thread.yield();
					}
				}
			}
		} catch (final Throwable never) {
			// A failure stops the sound only if it still has a player.
			if (this.target != null) {
				this.stop();
			}
		}
	}

}
