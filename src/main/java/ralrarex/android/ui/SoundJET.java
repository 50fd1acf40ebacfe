package ralrarex.android.ui;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.JetPlayer;
import android.media.MediaPlayer;

import ralrarex.android.util.Log;

/**
 * このクラスは、リソースから JET ファイルを読み込んで再生するためのクラスです。
 */
public class SoundJET extends SoundBase implements MediaPlayer.OnCompletionListener {

	/** このサウンドの状態 */
	private int jetState = 0;

	/** this sound's raw resource */
	private int resId;

	/** the raw resource whose JET file the shared player holds (0: none) */
	private static int loadedResId = 0;

	/** コンストラクタ。 */
	private SoundJET(final JetPlayer jetPlayer) {
		super(jetPlayer);
	}

	/** リソースから JET ファイルを読み込み、SoundJETを生成して返します。 */
	public static SoundJET load(final String name) {
		final int resID = ResourceManager.getResourceId(name);
		// An ID of 0 is only logged; openRawResourceFd then throws Resources.NotFoundException.
		if (resID == 0) {
			Log.warn("リソース【" + name + "】からIDへの変換に失敗しました。");
		}
		// getJetPlayer returns the single shared player, so every SoundJET drives the same
		// instance; it holds one file, the last sound's loaded, and play loads its own back.
		final JetPlayer jetPlayer = JetPlayer.getJetPlayer();
		loadFile(jetPlayer, resID, name);
		final SoundJET sound = new SoundJET(jetPlayer);
		sound.resId = resID;
		return sound;
	}

	/** Loads the raw resource's JET file into the shared player, which then holds it alone. */
	private static void loadFile(final JetPlayer jetPlayer, final int resID, final String name) {
		final AssetFileDescriptor afd = IApplication.getInstance().getResources().openRawResourceFd(resID);
		jetPlayer.loadJetFile(afd);
		try {
			afd.close();
		} catch (final IOException e) {
			Log.warn("リソース【" + name + "】のクローズに失敗しました。");
		}
		loadedResId = resID;
	}

	/** このサウンドを停止します。 */
	@Override
	public final void stop() {
		if (this.target != null) {
			((JetPlayer) this.target).clearQueue();
		}
		this.jetState = 3;
	}

	/**
	 * このサウンドを再生します。
	 * @param repSelection 音量(0～255)
	 * @param pause true の場合、リピートフラグが 1 なら再生しません。
	 */
	@Override
	public final void play(final int repSelection, final boolean pause) {
		this.stop();
		// Playback is skipped only when repeat is 1 and pause is true. jetState is 2 while playing
		// and 3 after stop.
		if (this.repeat != 1 || pause != true) {
			final JetPlayer jt = (JetPlayer) this.target;
			if (loadedResId != this.resId) {
				jt.closeJetFile();
				loadFile(jt, this.resId, String.valueOf(this.resId));
			}
			SoundJET.this.jetState = 2;
			jt.setEventListener(new JetPlayer.OnJetEventListener() {
				@Override
				public void onJetEvent(final JetPlayer player, final short segment, final byte track,
						final byte channel, final byte controller, final byte value) {
				}

				@Override
				public void onJetUserIdUpdate(final JetPlayer player, final int userId, final int repeatCount) {
				}

				@Override
				public void onJetNumQueuedSegmentUpdate(final JetPlayer player, final int nbSegments) {
					if (nbSegments == 0) {
						SoundJET.this.jetState = 3;
					}
				}

				@Override
				public void onJetPauseUpdate(final JetPlayer player, final int paused) {
				}
			});
			// Segment 0, no DLS library (-1), no repeat, no transposition, no mute flags, user ID
			// 0.
			jt.queueJetSegment(0, -1, 0, 0, 0, (byte) 0);
			jt.play();
		}
	}

	/** 取得したリソースの解放を行います。 */
	@Override
	public final void release() {
		final JetPlayer jt = (JetPlayer) this.target;
		// another sound's file, loaded since, stays
		if (loadedResId == this.resId) {
			jt.clearQueue();
			jt.closeJetFile();
			loadedResId = 0;
		}
		super.release();
	}

	/** JET ファイルではこのメソッドは使用されません。 */
	@Override
	public final void setVolume(final int volume, final boolean except) {
	}

	/** このサウンドの状態を取得します。 */
	@Override
	public final int getState() {
		return this.jetState;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
	}

}
