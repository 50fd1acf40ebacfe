/*
 * Runs saves for a subclass that supplies shouldSave and writeData, under a reentrant per-thread
 * lock built from a depth counter and an owner thread. requestSave maps a one-bit channel to an
 * index, then filters by the channel's slot mode, by a 5-second window for channel 8 and by a
 * 2-second gap per slot before saving. Each construction makes the newest object the shared
 * instance.
 */
package ralrarex.android.ui;

import java.io.IOException;

public abstract class SaveRecorder {

	/** このインスタンス */
	protected static SaveRecorder instance;

	/** セーブ有効(true)/無効(false) */
	private boolean enabled;

	/** チャンネルごとのスロットモード (0 : 無効, 1 : スロット0, 2 : スロット1, 3 : 両方) */
	private int[] channelModes = new int[8];

	/** チャンネルごとの最後のセーブ要求時刻 */
	private long[] lastSaveTimes = new long[8];

	/** スロットごとの最後のセーブ時刻 */
	private long[] slotTimes = new long[2];

	/** ロック中スレッド */
	private Thread lockOwner;

	/** ペンディング中のスロット */
	private boolean[] pending = new boolean[2];

	/** ロックカウンタ */
	private int lockDepth;

	/**
	 * コンストラクタ
	 */
	protected SaveRecorder() {
		// Only channels 1, 2, 4 and 8 (indices 0 to 3) get mode 2, slot 1 only; the rest stay 0
		// and their requests are dropped.
		instance = this;
		this.enabled = true;
		// チャンネル 1, 2, 4, 8 のスロットモードを設定
		for (int i = 0; i < this.channelModes.length; i++) {
			int channel = 1 << i;
			this.channelModes[i] = channel == 1 ? this.enabled ? 2 : 1
					: 0;
			this.channelModes[i] = channel == 2 ? this.enabled ? 2 : 1
					: this.channelModes[i];
			this.channelModes[i] = channel == 4 ? this.enabled ? 2 : 1
					: this.channelModes[i];
			this.channelModes[i] = channel == 8 ? this.enabled ? 2 : 1
					: this.channelModes[i];
		}
	}

	/** このクラスのオブジェクトを返します。 */
	public static SaveRecorder getInstance() {
		return SaveRecorder.instance;
	}

	/**
	 * ロックを取得してセーブ処理 (writeData) を実行します。
	 * 
	 * @throws IOException セーブに失敗した場合
	 */
	private synchronized void saveLocked() throws IOException {
		// 再入可能なロック。同一スレッドが複数回通ることを許可します。
		this.lock();
		try {
			this.writeData();
		} finally {
			this.release(false);
		}
	}

	/**
	 * ロックを解放します。
	 * 
	 * @param force true の場合はロックを完全に解放し、保留中のセーブを実行します
	 */
	public final synchronized void release(final boolean force) {
		boolean clear = true;

		// Each call lowers the depth by one; ownership stays while the depth is above zero, unless
		// force clears it at once.
		this.lockDepth--;
		if (this.lockDepth > 0 && force != true) {
			clear = false;
		}

		if (clear) {
			this.lockDepth = 0;
			this.lockOwner = null;
		}

		// 保留中のセーブを実行します。
		if (force) {
			// Pending saves run only on a forced release; each flag is cleared before its save,
			// and failures are dropped.
			for (int i = 0; i < this.pending.length; i++) {

				if (this.pending[i]) {
					try {
						this.pending[i] = false;

						this.saveLocked();
					} catch (final Throwable e) {
					}
				}
			}
		}
	}

	/**
	 * セーブが必要かをチェックします。
	 * @param channel チャンネル
	 * @return セーブが必要な場合は true
	 */
	protected abstract boolean shouldSave(final int channel);

	/**
	 * 強制的にセーブを実行します。
	 * @throws IOException セーブに失敗した場合
	 */
	public final void forceSave() throws IOException {
		this.saveLocked();
	}

	/**
	 * 指定されたチャンネルに対してセーブ要求を出します。
	 * @param channel チャンネル
	 */
	public final void requestSave(final int channel) {

		int slot = -1;

		// 該当スロットの特定
		for (int i = 0; i < this.channelModes.length; i++) {
			// The channel must be a single bit: 4 maps to index 2, while 3 or 0 matches nothing
			// and the request returns.
			if (1 << i == channel) {
				slot = i;
				break;
			}
		}

		boolean sequential = false;

		if (slot == -1) {
			return;
		}
		if (this.channelModes[slot] == 0) {
			return;
		}

		final long now = System.currentTimeMillis();

		// チャンネル 8 は 5 秒以内の連続要求を無視します。
		switch (channel) {
		case 8: {
			final long elapsed = System.currentTimeMillis() - this.lastSaveTimes[slot];
			// A channel-8 request within 5 seconds of the last accepted one is skipped and does
			// not move that time, so the window counts from the accepted request.
			if (elapsed > 0 && elapsed < 5000) {
				sequential = true;
			}
			break;
		}
		}

		if (!sequential) {
			this.lastSaveTimes[slot] = now;
		}

		// スロットごとに 2 秒以内の再セーブは行わない。
		try {
			if (!sequential && this.shouldSave(channel)) {
				final int sm = this.channelModes[slot];
				for (int i = 0; i < 2; i++) {
					// Mode 1 saves to slot 0, mode 2 to slot 1, and mode 3 to both.
					if (i == 0 && sm != 1 && sm != 3) {
						continue;
					}
					if (i == 1 && sm != 2 && sm != 3) {
						continue;
					}
					final long diff = now - this.slotTimes[i];
					// A slot saves again only after more than 2000 ms, or when the clock has gone
					// backwards.
					if (diff < 0 || 2000 < diff) {
						this.slotTimes[i] = now;
						this.saveLocked();
					}
				}
			}
		} catch (final Throwable never) {
		}
	}

	/** 強制的にセーブを実行します。 */
	public final void saveAll() throws IOException {
		this.saveLocked();
	}

	protected abstract void writeData() throws IOException;

	/** セーブ用のロックを取得します。同一スレッドからは再入できます。 */
	public final synchronized void lock() {
		final Thread t = Thread.currentThread();
		// Waits in 10 ms steps while another thread holds the lock; interruption is ignored and
		// the wait continues.
		while (this.lockDepth > 0) {
			// The owning thread passes straight through, which makes the lock reentrant; wait
			// releases the monitor so the owner can call release.
			if (this.lockOwner == t) {
				break;
			}
			try {
				this.wait(10);
			} catch (final InterruptedException ex) {
			}
		}
		// ロックカウンタが0の時も0以上の時も毎回割り当て
		this.lockOwner = Thread.currentThread();
		this.lockDepth++;
	}

}
