/*
 * Receives the alarm broadcast set by LocalNotification and shows the prebuilt notification it
 * carries. Before showing it, the receiver attaches a tap action that opens MainActivity with the
 * reminder details JSON. On versions below Lollipop, when the app is in the foreground and the
 * details contain a popup message, it also shows an in-app OK/Cancel popup. Either answer deletes
 * the reminder locally and on the backend, and OK also posts a CONTENT_DETAILS event.
 */
package qa.ooredoo.ooredootv.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * These extra keys must match those LocalNotification uses when it builds the broadcast
     * intent.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = (Notification)intent.getParcelableExtra(NOTIFICATION);
        String title = intent.getStringExtra("notificationContent");
        String message = intent.getStringExtra("notificationTitle");
        // A missing id falls back to 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.putExtra("data", intent.getStringExtra("data"));
        // The request code is the notification id. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing PendingIntent with that code, so the tap always gets this broadcast's data.
        PendingIntent intent1 = PendingIntent.getActivity(context, id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = intent1;
        final JSONObject notificationObject = JSONHelper.parse(intent.getStringExtra("data"));
        // The popup appears only when all four conditions hold. The system notification below is
        // posted in every case.
        if(!this.isInBackground(context) && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && notificationObject != null && notificationObject.has("popupMessage")) {
            PopupContainer.getInstance().addPopup(
                PopupFactory.newAskView(context).setContentText(
                    notificationObject.optString("popupMessage"),
                    D.localize("ok"),
                    D.localize("cancel")
                ).setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onOK(PopupFactory.PopupView view) {
                        // Open the channel details
                        NotificationCenter.postNotification(NotificationCenter.CONTENT_DETAILS, notificationObject.optJSONObject("channel"));
                        // Delete reminder
                        deleteReminder(notificationObject);
                    }

                    @Override
                    public void onCancel(PopupFactory.PopupView view) {
                        // Delete reminder
                        deleteReminder(notificationObject);
                    }
                })
            );
        }
        // Posting with the reminder id means a later cancelNotificationById for that id clears it.
        notificationManager.notify(id, notification);
    }

    private void deleteReminder(JSONObject data) {
        // Details without a "reminder" object leave both the alarm list and the backend untouched.
        if(!data.has("reminder")) {
            return;
        }
        JSONObject reminderObject = data.optJSONObject("reminder");
        String contentId = reminderObject.optString("contentID");
        String type = reminderObject.optString("type");
        String contentType = reminderObject.optString("contentType");
        String reminderTime = reminderObject.optString("reminderTime");

        // Cancel local notification
        LocalNotification.getInstance().cancelNotificationById(App.sharedInstance.getApplicationContext(), Integer.valueOf(contentId));
        // Hit the backend
        BackendProxy.getInstance().mReminderManager.deleteReminder(contentId, type, contentType, reminderTime, new OnJsonResult() {
            @Override
            public void onResult(JSONObject result) {
            }
        });
    }

    public static boolean isInBackground(final Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Defaults to background, and only a positive match sets it to foreground.
        boolean isInBackground = true;
        // From Lollipop, the app counts as foreground when any process at foreground importance
        // lists this package.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Before Lollipop, only the top activity of the most recent task is checked against
            // this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
}
