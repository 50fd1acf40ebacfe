package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import game.Player;

import host.Host;
import host.HostSurfaceView;

import main.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import surface.GameView;
import surface.SurfaceManager;

/**
 * Stamina spent starts its recovery and schedules the notification that it is full again, which
 * the alarm posts while the game is in the background; 「通知设定」 on the system page turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurfaceView.class)
public class StaminaNoticeTest
{
	@Test
	public void aSpendRecoversAndItsAlarmNotifiesUnlessTheSettingsTurnItOff() throws Exception
	{
		Host host = Host.startInOffice();
		AppData appData = AppData.getInstance();
		Player player = appData.player;
		ShadowAlarmManager alarms = shadowOf((AlarmManager)host.main.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notices = shadowOf((NotificationManager)host.main.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(player.useStamina(3));
		assertEquals("seven minutes a point", 3 * 420, player.getStaminaTimer());
		host.run(3);
		assertTrue("the countdown runs", player.getStaminaTimer() < 3 * 420);
		ScheduledAlarm alarm = staminaAlarm(alarms);
		assertTrue("when it is full", Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 3 * 420 * 1000L) < 10000);
		alarms.fireAlarm(alarm);
		host.run(0.5);
		assertEquals("none while the game is in front", 0, notices.size());
		assertTrue(player.useStamina(3));
		fireInBackground(host, alarms, staminaAlarm(alarms));
		assertEquals(1, notices.size());
		assertEquals("体力满值了", notices.getAllNotifications().get(0).extras.getString("android.title"));

		// 「通知设定」, the system page's fourth row: 耐久力 off, then 「决定」
		GameView view = SurfaceManager.gameView;
		PopupKeysTest.tap(host, view, appData.menuForm.itemX(4) + 24, appData.menuForm.itemY(4) + 22);
		host.run(1);
		PopupKeysTest.tap(host, view, 120, 34 + 3 * 28 + 13);
		host.run(1);
		assertEquals(153, ((SubForm)host.topForm()).subType);
		PopupKeysTest.tapId(host, view, 0x140000);
		PopupKeysTest.tapId(host, view, SubForm.TOUCH_ROW | 1000);
		host.run(0.5);
		assertEquals("off", 1, appData.saveData.ints[56]);
		assertTrue(player.useStamina(3));
		fireInBackground(host, alarms, staminaAlarm(alarms));
		assertEquals("no more", 1, notices.size());
		host.stop();
	}

	private static ScheduledAlarm staminaAlarm(ShadowAlarmManager alarms)
	{
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == 0)
				return alarm;
		}
		throw new AssertionError("no stamina alarm");
	}

	/** The game goes to the background (its activity paused), the alarm fires, the game comes back. */
	private static void fireInBackground(Host host, ShadowAlarmManager alarms, ScheduledAlarm alarm)
	{
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(host.main);
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		instrumentation.callActivityOnResume(host.main);
		host.run(0.5);
	}
}
