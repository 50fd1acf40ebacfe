/*
 * Keeps one shared stopwatch whose elapsed count advances by wall-clock time. start seeds the
 * count, then calls updateElapsed every 10 ms from a daemon Timer. The first start also registers
 * an inexact repeating alarm, about every 10 s, whose broadcast to ClockReceiver runs the same
 * update. Each update adds only the time since the previous one, and stop cancels both the alarm
 * and the Timer.
 */
package ralrarex.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import ralrarex.android.ui.IApplication;

public class ClockTime {
	private boolean running;
	private long startTime, interval, elapsed = -1;
	private ClockTask task;
	private Timer timer;
	private static ClockTime instance;
	private int remainingMillis;
	private boolean updating;
	
	protected ClockTime() {
	}
	protected static ClockTime getInstance() {
		if (instance == null) {
			instance = new ClockTime();
		}
		return instance;
	}
	
	public static void start(long elapsed) {
		getInstance().startTimer(elapsed);
	}
	
	public static void stop() {
		ClockTime instance = getInstance();
		if (instance.running == true) {
			try {
				IApplication app = IApplication.getInstance();
				AlarmManager manager = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
				// Same component, request code 0 and flags as in startTimer, so this PendingIntent
				// matches the registered alarm and cancel removes it.
				PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent(app, ClockReceiver.class), 0);
				manager.cancel(pending);
				instance.timer.cancel();
				instance.running = false;
			} catch (Exception e) {
			}
		}
	}


	protected  class ClockTask extends TimerTask {
		@Override
		public void run() {
			ClockTime.this.updateElapsed();
		}
	}

	private synchronized void startTimer(long elapsed) {
		while (updating) {
			try {
				Thread.sleep(0);
			} catch (Exception e) {
			}
		}
		updating = true;
		try {
			this.elapsed = elapsed;
			this.interval = 10;	// 10ms毎に経過時間を更新
			// A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice,
			// so a restart needs a fresh pair of both.
			if (running) {
				timer.cancel();
				timer = new Timer(true);
				task = new ClockTask();
			}
			if (running == false) {
				// Only the first start resets the countdown and startTime; a restart keeps
				// startTime, so the next tick still measures from the last one.
				remainingMillis = 20000;
				startTime = System.currentTimeMillis();
				running = true;
				timer = new Timer(true);
				task = new ClockTask();
				IApplication app = IApplication.getInstance();
				AlarmManager manager = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
				long now = System.currentTimeMillis();
				long landInterval = 10000;	// 10秒
				Intent intent = new Intent(app, ClockReceiver.class);
				PendingIntent pending = PendingIntent.getBroadcast(app, 0, intent, 0);
				manager.setInexactRepeating(0, now, landInterval, pending);
			}
			timer.schedule(task, interval, interval);
			running = true;
		} finally {
			updating = false;
		}
	}
	
	public static long getElapsed(){
		ClockTime instance = getInstance();
		synchronized (instance) {
			return instance.elapsed;
		}
	}

	private synchronized void updateElapsed() {
		if (updating) {
			return;
		}
		updating = true;
		try {
			long now = System.currentTimeMillis();
			long diff = now - startTime;
			long landTime = 45000L;	// 45秒
			if (interval > landTime) landTime = interval;	// タイマーインターバルが45秒より長い場合はその時間
			// Example: last tick at 1000 ms, now 1010 ms, so 10 is added. After a 60 s pause or a
			// clock set backwards, diff falls outside 0..44999 and nothing is added, but startTime
			// still moves to now.
			if (0 <= diff && diff < landTime) {	// 前回の時刻からlandTime未満の場合のみ経過時間を更新
				elapsed += diff;
				if (remainingMillis > 0) {
					remainingMillis -= diff;
				}
			}
			startTime = now;
		} finally {
			updating = false;
		}
	}
	public static class ClockReceiver extends BroadcastReceiver {
		// アラーム受信時に経過時間を更新する
		@Override
		public void onReceive(Context context, Intent intent) {
			ClockTime instance = getInstance();
			instance.remainingMillis = 0;
			instance.updateElapsed();
		}
	}
}
