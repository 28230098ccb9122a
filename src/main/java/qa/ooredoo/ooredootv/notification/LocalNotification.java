/*
 * Schedules reminder notifications through AlarmManager and keeps the ids of scheduled reminders
 * as a JSON array in LocalStorage under "notificationIds". addLocalNotification builds the details
 * from the shared ContentModel and the backend reminder manager, then builds the notification from
 * those details. It then sets a wakeup alarm whose broadcast carries everything to
 * NotificationPublisher, and records the id so hasAlarm refuses the same reminder later.
 * cancelNotificationById undoes both the alarm and the stored id. The static mContext is assigned
 * only in addLocalNotification, so createNotificationChannel and prepareNotification depend on
 * that call having run first.
 */
package qa.ooredoo.ooredootv.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.LocalStorage;

public class LocalNotification {
    public static LocalNotification mSharedInstance;

    /**
     * Shared by every method here, and reset to the application context on each
     * addLocalNotification call.
     */
    public static Context mContext;

    public static LocalNotification getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new LocalNotification();
        }
        return mSharedInstance;
    }

    public void createNotificationChannel() {
        // The channel id is the package name, the same id the builder uses on Android O and later.
        // Below O no channel exists, and the builder is created without one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Northwind";
            String description = "Hello alex :)";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(mContext.getPackageName(), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void addLocalNotification(JSONObject data) {
        mContext = App.sharedInstance.getApplicationContext();
        String id = data.optString("id");
        // The id becomes both the alarm request code and the notification id, so non-integer ids
        // are dropped.
        if(!JSONHelper.isInteger(id)){
            return;
        }
        // Reminders already listed in storage are not scheduled twice.
        if (this.hasAlarm(Integer.valueOf(id))) { return; }
        int notificationId = Integer.valueOf(id);
        JSONObject notificationDetails = this.getNotificationDetails(data);
        // If no remaining time could be computed, getNotificationDetails returns an empty object
        // rather than null. prepareNotification then finds no title and returns null, so nothing
        // is scheduled.
        if (notificationDetails == null) { return; }
        NotificationCompat.Builder builder = this.prepareNotification(notificationDetails);
        if (builder == null) { return; }
        try {
            // The alarm time counts from boot. For example, elapsedRealtime 1000000 plus delay
            // 300000 fires at 1300000, regardless of wall-clock changes.
            long futureInMillis = SystemClock.elapsedRealtime() + notificationDetails.getLong("delay");
            Intent notificationIntent = new Intent(mContext, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
            notificationIntent.putExtra(qa.ooredoo.ooredootv.notification.NotificationPublisher.NOTIFICATION, builder.build());
            // The title goes under "notificationContent" and the description under
            // "notificationTitle". NotificationPublisher reads them back by these same keys.
            notificationIntent.putExtra("notificationContent", notificationDetails.optString("title"));
            notificationIntent.putExtra("notificationTitle", notificationDetails.optString("description"));
            notificationIntent.putExtra("data", notificationDetails.toString());

            // Using the reminder id as request code gives each reminder its own PendingIntent.
            // cancelNotificationById rebuilds a matching one from the same id and receiver class,
            // since extras are not compared.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
            // The id is stored only after the alarm is set. A JSONException from the "delay"
            // lookup skips both.
            this.saveAlarmId(notificationId);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending alarm and the displayed notification and removes every stored copy of id
     * from the list. A missing or empty list leaves storage untouched.
     */
    public void cancelNotificationById(Context context, int id){
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, id, new Intent(context, NotificationPublisher.class), PendingIntent.FLAG_ONE_SHOT));
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        // The alarm and the shown notification are cancelled before storage is checked, so they go
        // away even when no list exists.
        String notificationIdsString = LocalStorage.getString("notificationIds");
        if(notificationIdsString == null || notificationIdsString.isEmpty()) return;
        JSONArray ids = JSONHelper.parseArray(notificationIdsString);
        JSONArray newIds = new JSONArray();
        int count = ids.length();
        for(int i = 0; i < count; i++){
            // optInt yields 0 for entries that are not numbers, so such entries are rewritten as
            // 0.
            int identification = ids.optInt(i);
            if(identification != id){
                newIds.put(identification);
            }
        }
        LocalStorage.setString("notificationIds", newIds.toString());
    }

    public void saveAlarmId(int id) {
        String notificationIdsString = LocalStorage.getString("notificationIds");
        JSONArray ids;
        // The id is appended without a duplicate check, because addLocalNotification calls
        // hasAlarm first. A missing or empty string starts a new one-element array.
        if(notificationIdsString != null && !notificationIdsString.isEmpty()) {
            ids = JSONHelper.parseArray(notificationIdsString);
            ids.put(id);
        } else {
            ids = new JSONArray();
            ids.put(id);
        }
        LocalStorage.setString("notificationIds", ids.toString());
    }

    public boolean hasAlarm(int id) {
        boolean alarmExists = false;
        String notificationIdsString = LocalStorage.getString("notificationIds");
        JSONArray ids = JSONHelper.parseArray(notificationIdsString);
        // An absent or empty list means no alarm. Otherwise the loop stops at the first match.
        if(ids == null || ids.length() == 0) {
            return alarmExists;
        }
        int count = ids.length();
        for(int i = 0; i < count; i++) {
            int identification = ids.optInt(i);
            if(identification == id) {
                alarmExists = true;
                break;
            }
        }
        return alarmExists;
    }

    public NotificationCompat.Builder prepareNotification(JSONObject data) {
        // Both title and description keys are required. Their absence is how an empty details
        // object is rejected.
        if (data == null || !data.has("title") || !data.has("description")) {
            return null;
        }
        String title = data.optString("title");
        String description = data.optString("description");
        NotificationCompat.Builder builder;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(mContext, mContext.getPackageName());
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(description);
        builder.setStyle(style);
        builder.setContentText(description);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Max priority with default sound, vibration and lights applies on versions before O; from
        // O the channel's high importance governs.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true); //dissappear after selecting the notification

        // Lollipop and later also tint the icon black. Both branches use the launcher icon.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setColor(Color.BLACK);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }

    private JSONObject getNotificationDetails(JSONObject data){
        JSONObject res = new JSONObject();
        ContentModel model = ContentModel.getSharedModel();
        if(data == null) {
            return null;
        }
        // Overwrites the shared model's data, so the following getCurrentProgram, getChannelName,
        // getStartDate and getChannelId calls read this reminder.
        model.data = data;
        String title = model.getCurrentProgram().optString("name");
        try {
            int id = data.getInt("id");
            String channel = model.getChannelName();
            String description = D.localize("local_notification_message");
            String message1 = D.localize("will_start");
            BackendProxy backendProxy = BackendProxy.getInstance();
            JSONObject reminder = backendProxy.mReminderManager.getReminderById(String.valueOf(id));
            // The delay is the DateHelper difference between the stored reminder time and now,
            // later added to elapsedRealtime.
            long delay = DateHelper.getDateDiff(DateHelper.dateFromString(reminder.optString("reminderTime")), new Date());
            String remainingTime = DateHelper.getRemainingTime(reminder.optString("reminderTime"), model.getStartDate());
            // Fields are only filled when a remaining time exists. Otherwise the empty object is
            // returned.
            if(remainingTime != null) {
                // Localized templates carry $time, $program and $channel placeholders, which are
                // replaced with this reminder's values.
                description = description.replace("$time", remainingTime).replace("$program", title).replace("$channel", channel);
                String message = message1.replace("$program", title).replace("$time", remainingTime).replace("$channel", channel);
                message = message.concat(D.localize("would_you_like_to_open_channel").replace("$channel", channel));
                JSONHelper.put(res, "id", id);
                JSONHelper.put(res, "title", title);
                JSONHelper.put(res, "description", description);
                JSONHelper.put(res, "channelID", model.getChannelId());
                JSONHelper.put(res, "reminder", reminder);
                JSONHelper.put(res, "delay", Long.valueOf(delay));
                JSONHelper.put(res, "popupMessage", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return res;
    }
}
