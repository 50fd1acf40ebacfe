package ralrarex.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import ralrarex.android.form.FormManager;
import ralrarex.android.system.RalrarexBase;
import ralrarex.android.util.Log;

/**
 * アプリケーションの基底となるアクティビティです。
 * <p>
 * ゲームは専用のスレッド(ランナー)で runMain() を実行します。ランナーはアクティビティの生成時に起動し、
 * runMain() の最後に terminate() で終了します。画面部品の操作は uiHandler で UI スレッドに渡します。
 * ゲームのスレッドはダイアログなどの応答を sleep() / waitObject() で待ちます。
 */
public abstract class IApplication extends Activity
{
	/** 1 フレームの時間(ミリ秒、20 fps) */
	private static final int FRAME_MILLIS = 50;

	/** ゲーム画面の基準の幅 */
	private static final int BASE_WIDTH = 240;

	/** このクラスのインスタンス(コンストラクタで設定) */
	private static IApplication instance;

	/** waitObject の待ち合わせ用 */
	private static final Object waitLock = new Object();

	/** UI スレッドのハンドラ */
	public final Handler uiHandler = new Handler(Looper.getMainLooper());

	/** onCreate 前に登録を求められたレシーバ { BroadcastReceiver, IntentFilter } */
	private final Vector<Object[]> pendingReceivers = new Vector<Object[]>();

	private Runner runner;

	private volatile boolean ready;
	private volatile boolean active;
	private volatile boolean stopped = true;
	private volatile boolean quitting;
	private volatile boolean inputEnabled = true;
	private volatile int orientation;
	private volatile int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private volatile int speed;
	private volatile int batteryLevel = 100;
	private volatile boolean charging;

	/** 電池の状態を受け取ります。 */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (level >= 0 && scale > 0)
			{
				batteryLevel = level * 100 / scale;
			}
			charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		}
	};

	/**
	 * ゲームのスレッドです。stop() は終了を求めて割り込むだけで、スレッドを強制終了しません。
	 */
	public final class Runner implements Runnable
	{
		private final Thread thread = new Thread(this, "runner");

		@Override
		public void run()
		{
			try
			{
				runMain();
			}
			catch (Throwable t)
			{
				Log.error("runMain", t);
				terminate();
			}
		}

		/**
		 * ゲームのループに終了を求めます。
		 */
		public void stop()
		{
			quitting = true;
			thread.interrupt();
		}
	}

	/**
	 * コンストラクタ。ここからインスタンスを getInstance() で取得できます。
	 */
	public IApplication()
	{
		instance = this;
	}

	/**
	 * このクラスのインスタンスを返します。
	 */
	public static IApplication getInstance()
	{
		return instance;
	}

	/**
	 * ゲームの本体です。ランナーのスレッドで実行されます。
	 */
	protected abstract void runMain();

	/**
	 * 画面が戻ったときに呼ばれ、描画面を作り直させます。
	 */
	public abstract void releaseSurfaces();

	/**
	 * フォームマネージャを返します。
	 */
	public abstract FormManager getFormManager();

	// / Lifecycle ___

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		for (int i = 0; i < pendingReceivers.size(); i++)
		{
			Object[] entry = pendingReceivers.get(i);
			super.registerReceiver((BroadcastReceiver)entry[0], (IntentFilter)entry[1]);
		}
		pendingReceivers.clear();
		super.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		defaultOrientation = getRequestedOrientation();
		requestedOrientation = defaultOrientation;
		refreshOrientation();

		// SurfaceView は UI スレッドで作る。フォームマネージャもランナーの起動前に作り、
		// onResume(UI スレッド)とランナーが同じインスタンスを使うようにする
		Canvas.getInstance();
		getFormManager();
		ready = true;

		runner = new Runner();
		runner.thread.start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		active = true;
		releaseSurfaces();
	}

	@Override
	protected void onPause()
	{
		active = false;
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		stopped = true;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		quitting = true;
		try
		{
			unregisterReceiver(batteryReceiver);
		}
		catch (IllegalArgumentException e)
		{
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		FormManager formManager = getFormManager();
		if (formManager != null)
		{
			formManager.requestExit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		RalrarexBase ralrarex = RalrarexBase.getInstance();
		if (ralrarex == null || !ralrarex.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return inputEnabled ? super.dispatchTouchEvent(event) : true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return inputEnabled ? super.dispatchKeyEvent(event) : true;
	}

	/**
	 * onCreate 前(コンストラクタの中など)の登録は onCreate まで保留します。
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (getBaseContext() == null)
		{
			pendingReceivers.add(new Object[] { receiver, filter });
			return null;
		}
		return super.registerReceiver(receiver, filter);
	}

	/**
	 * UI スレッドで表示内容を設定し、終わるまで待ちます。
	 */
	@Override
	public void setContentView(final View view)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			super.setContentView(view);
			return;
		}
		final boolean[] done = new boolean[1];
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				IApplication.super.setContentView(view);
				synchronized (done)
				{
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done)
		{
			while (!done[0] && !quitting)
			{
				try
				{
					done.wait(FRAME_MILLIS);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	// / Game thread ___

	/**
	 * ランナーを返します。
	 */
	public final Runner getRunner()
	{
		return runner;
	}

	/**
	 * アプリケーションを終了します(音を止め、UI スレッドでアクティビティを閉じます)。
	 */
	public final void terminate()
	{
		quitting = true;
		try
		{
			SoundPlayer.getInstance().suspend();
		}
		catch (Exception e)
		{
		}
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
			}
		});
	}

	/**
	 * 呼び出したスレッドを止めます(割り込みは無視します)。
	 * @param millis - ミリ秒
	 */
	public static void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * UI スレッドの応答を待つ間、少しだけ止まります。0 でも必ず戻ります。
	 * @param millis - 最長の待ち時間(ミリ秒、1 未満は 1)
	 */
	public static void waitObject(int millis)
	{
		synchronized (waitLock)
		{
			try
			{
				waitLock.wait(Math.max(millis, 1));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * 指定フレーム数だけ止まります。
	 * @param frames - フレーム数
	 */
	public static void waitFrames(int frames)
	{
		sleep(frames * FRAME_MILLIS);
	}

	/**
	 * システムプロパティを返します。"microedition.platform" には端末の機種名を返します。
	 */
	public static String getProperty(String key)
	{
		if ("microedition.platform".equals(key))
		{
			return Build.MODEL;
		}
		return System.getProperty(key);
	}

	// / State ___

	/** 終了処理に入っているか */
	public final boolean isQuitting()
	{
		return quitting;
	}

	/** 画面に出ている(onResume から onPause まで)か */
	public final boolean isActive()
	{
		return active;
	}

	/** 停止中(onStop から onStart まで)か */
	public final boolean isStopped()
	{
		return stopped;
	}

	/** 生成が終わっているか */
	public final boolean isReady()
	{
		return ready;
	}

	/**
	 * 入力を受け付けるかを設定します。受け付けない間、タッチとキーは画面に届きません。
	 */
	public final void setInputEnabled(boolean enabled)
	{
		inputEnabled = enabled;
	}

	/**
	 * 処理速度の指定を記録します。
	 */
	public final void setSpeed(int speed)
	{
		this.speed = speed;
	}

	// / Screen ___

	private DisplayMetrics getMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** 画面の幅(ピクセル) */
	public final int getScreenWidth()
	{
		return getMetrics().widthPixels;
	}

	/** 画面の高さ(ピクセル) */
	public final int getScreenHeight()
	{
		return getMetrics().heightPixels;
	}

	/** ステータスバーの高さ(ピクセル、不明なら 0) */
	public final int getStatusBarHeight()
	{
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	/** 画面に直接描くときの拡大率(%) */
	public final int getDefaultZoom()
	{
		return 100;
	}

	/** 基準幅 240 のゲーム画面を画面の短い辺に合わせる拡大率(%) */
	public final int getScalePercentage()
	{
		DisplayMetrics metrics = getMetrics();
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		return Math.max(shortSide * 100 / BASE_WIDTH, 1);
	}

	/** 画面の密度(%、160dpi が 100) */
	public final float getDensity()
	{
		return getResources().getDisplayMetrics().density * 100.0f;
	}

	// / Orientation ___

	/** 画面の回転(0～3) */
	public final int getRotation()
	{
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	/** 画面が 90 度または 270 度回転しているか */
	public final boolean isRotated()
	{
		return getRotation() % 2 == 1;
	}

	/** 端末の自動回転がオンか */
	public final boolean isAutoRotate()
	{
		return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/** アプリが回転を許しているか(向きを固定していないか) */
	public final boolean isRotationAllowed()
	{
		int o = requestedOrientation;
		return o == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
			|| o == ActivityInfo.SCREEN_ORIENTATION_SENSOR
			|| o == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
			|| o == ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	/** 画面の回転を読み直します。 */
	public final void refreshOrientation()
	{
		orientation = getRotation();
	}

	/** refreshOrientation() で読んだ画面の回転(0～3) */
	public final int getOrientation()
	{
		return orientation;
	}

	/** 起動時の画面の向きの指定(ActivityInfo.SCREEN_ORIENTATION_*) */
	public final int getDefaultOrientation()
	{
		return defaultOrientation;
	}

	/**
	 * 画面の向きを指定します。
	 * @param orientation - ActivityInfo.SCREEN_ORIENTATION_*(-1 は指定なし、0 は横、1 は縦)
	 */
	public final void setOrientation(final int orientation)
	{
		if (requestedOrientation == orientation)
		{
			return;
		}
		requestedOrientation = orientation;
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(orientation);
			}
		});
	}

	// / Device ___

	/** ネットワークにつながっているか */
	public final boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 充電中か */
	public final boolean isCharging()
	{
		return charging;
	}

	/** 電池の残量(0～100) */
	public final int getBatteryLevel()
	{
		return batteryLevel;
	}

	/** バナー(紹介の共有、ホームページ)を出せるか: 共有を受ける画面があるか */
	public final boolean canShowBanner()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		return intent.resolveActivity(getPackageManager()) != null;
	}
}
