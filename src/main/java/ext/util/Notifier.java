/*
 * Schedules local reminder notifications through AlarmManager and tracks each one in the static
 * entries list, so it can later be cancelled, re-timed or switched on or off. schedule takes a
 * request code from the saved settings and arms a wake-up alarm that broadcasts to
 * NotificationReceiver. It records the code, intent and pending intent together. When the alarm
 * fires, the receiver posts a notification with texts taken from messages by type, unless Main is
 * the current activity or the entry is disabled, and then drops the matching entries.
 */
package ext.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Vector;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.Log;

import main.AppData;

import net.pelratra.android.snsdev_ja.Main;

public class Notifier {
    protected Notifier() {
    }
    
    /**
     * Returns the request code used; that code later identifies the entry for reschedule and
     * serves as the posted notification's id. The alarm time is wall-clock now plus interval
     * milliseconds, so 3600000 fires an hour later.
     */
    public static int schedule(int type, long interval, String ticker, String title, String text) {
        // The lazily created instance is needed only as the outer object for the inner
        // NotificationEntry class.
        if (instance == null) instance = new Notifier();
        Notifier notifier = instance;
        
        AppData app = AppData.getInstance();
        Context context = IApplication.getInstance();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            
        // the next request code is kept in the saved settings
        int requestCode = app.saveData.ints[60];
        // The counter steps by one and wraps: a stored 2147483646 hands out that code and leaves 0
        // for the next call.
        app.saveData.ints[60] = (app.saveData.ints[60] + 1) % Integer.MAX_VALUE;
        long notifyTime = System.currentTimeMillis() + interval;
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("ticker", ticker);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("type", type);
        // A zero in setting slot 56 + type means enabled, so type 2 reads slot 58. type also
        // indexes messages in the receiver, so it must stay within 0 to 3.
        intent.putExtra("enable", AppData.getInstance().saveData.ints[56 + type] == 0);
        intent.putExtra("notifyTime", notifyTime);
        
        // A fresh request code per call keeps each PendingIntent distinct. Without it,
        // FLAG_UPDATE_CURRENT would merge this alarm with an earlier one for the same receiver
        // intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, notifyTime, pendingIntent);
        NotificationEntry entry = notifier.new NotificationEntry(requestCode, intent, pendingIntent);
        entries.addElement(entry);
        
        return requestCode;
    }
    
    /**
     * Only type 0 entries are cancelled and removed. The index advances only past entries that
     * stay, so a removal does not skip the next entry.
     */
    public static void cancelScheduled() {
        Context context = IApplication.getInstance();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < entries.size();) {
            NotificationEntry entry = entries.elementAt(i);
            int type = entry.intent.getIntExtra("type", -1);
            if (type == 0) {
                am.cancel(entry.pendingIntent);
                entries.removeElementAt(i);
                continue;
            }
            ++i;
        }
    }
    
    /**
     * Re-arms only the first entry with this request code, at now plus interval. Reusing its
     * pending intent makes AlarmManager replace the earlier alarm, and an unknown code does
     * nothing. The new time is written into the stored intent so setEnabled re-arms at it.
     */
    public static void reschedule(int requestCode, long interval) {
        Context context = IApplication.getInstance();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < entries.size(); ++i) {
            NotificationEntry entry = entries.elementAt(i);
            if (entry.requestCode == requestCode) {
                long notifyTime = System.currentTimeMillis() + interval;
                entry.intent.putExtra("notifyTime", notifyTime);
                am.set(AlarmManager.RTC_WAKEUP, notifyTime, entry.pendingIntent);
                break;
            }
        }
    }
    
    /**
     * For every entry of this type, writes the enable flag into its intent and rebuilds the
     * PendingIntent with FLAG_UPDATE_CURRENT so the broadcast carries the new flag. It then
     * re-arms the alarm at the stored notifyTime.
     */
    public static void setEnabled(int type, boolean enabled) {
        Context context = IApplication.getInstance();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < entries.size(); ++i) {
            NotificationEntry entry = entries.elementAt(i);
            Intent intent = entry.intent;
            int paramType = intent.getIntExtra("type", -1);
            if (paramType == type) {
                intent.putExtra("enable", enabled);
                int requestCode = intent.getIntExtra("requestCode", -1);
                if (requestCode != -1) {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);            
                    am.set(AlarmManager.RTC_WAKEUP, intent.getLongExtra("notifyTime", -1), pendingIntent);
                    entry.pendingIntent = pendingIntent;
                }
            }
        }
    }
    
    /**
     * Receives the alarm broadcasts and checks, in order, the foreground activity, the enable
     * flag, the request code and the type before posting anything.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // no notification while the game itself is in front
            if (Notifier.currentActivity != null && Notifier.currentActivity.getClass() == Main.class) {                
                Log.debug();
                return;
            }
            // An intent without the enable extra counts as disabled.
            if (!intent.getBooleanExtra("enable", false)) {
                Log.debug();
                return;
            }
            
            int requestCode = intent.getIntExtra("requestCode", -1);
            if (requestCode == -1) {
                Log.debug();
                return;
            }
            
            int type = intent.getIntExtra("type", -1);
            if (type == -1) {
                Log.debug();
                return;
            }
            
            // Tapping the notification opens Main. FLAG_CANCEL_CURRENT replaces any earlier
            // pending intent with this request code.
            PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, new Intent(context, Main.class), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext());
            nb.setContentIntent(pIntent);
            // Ticker, title and text are columns 0, 1 and 2 of the messages row for this type.
            nb.setTicker(messages[type][0]);
            nb.setSmallIcon(2130837506);
            nb.setContentTitle(messages[type][1]);
            nb.setContentText(messages[type][2]);
            nb.setWhen(System.currentTimeMillis());
            nb.setAutoCancel(true);
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the request code is the notification id, a later notification with the same
            // code replaces this one.
            nm.notify(requestCode, nb.build());
            
            if (entries != null) {
                for (int i = 0; i < entries.size(); ++i) {
                  NotificationEntry entry = entries.elementAt(i);
                  int code = entry.intent.getIntExtra("requestCode", -1);
                  if (code == requestCode) {
                      entries.removeElementAt(i);
                  }
                }
            }
        }
    }
    
    private static Notifier instance;
    /**
     * When this holds an instance of Main, the receiver posts nothing.
     */
    public static Activity currentActivity;
    
    static Vector<NotificationEntry> entries = new Vector<NotificationEntry>();
    /**
     * Per-alarm record. setEnabled swaps in a rebuilt pendingIntent, while requestCode and intent
     * stay fixed.
     */
    final class NotificationEntry {
        public int requestCode;
        public Intent intent;
        public PendingIntent pendingIntent;
        
        public NotificationEntry(int requestCode, Intent intent, PendingIntent pendingIntent) {
            this.requestCode = requestCode;
            this.intent = intent;
            this.pendingIntent = pendingIntent;
        }
    }
    
    /**
     * One row per notification type 0 to 3, each holding ticker, title and text in that order.
     */
    static final String[][] messages = {
       { "体力完全恢复", "体力满值了", "制作游戏吧" },
       { "企划书到达", "企划完成了", "名作的预感…" },
       { "平台开发完成了", "平台完成了", "终于完成了!" },
       { "计划表完成了", "计划表完成了!", "社长好像有话说。" }
    };
}
