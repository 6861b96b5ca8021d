package notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvelia.ag.storiesislamic.notificationJob.AlertReceiver;

/**
 * Keeps one reminder alarm a day ahead; AlertReceiver posts the reminder when it goes off.
 */
public class NotificationHelper {
    private static NotificationHelper instance;
    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PendingIntent reminderIntent() {
        Intent intent = new Intent(context, AlertReceiver.class).setAction("Alarm_Message");
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void cancelReminder() {
        alarmManager().cancel(reminderIntent());
    }

    /**
     * Inexact, so no exact-alarm permission is needed.
     */
    public void setReminder() {
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                reminderIntent());
    }

    /**
     * The alarm fires once, so the next one is set from here while the app stays closed.
     */
    public void onAlarmReceived() {
        setReminder();
    }
}
