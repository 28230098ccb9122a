/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity when
 * tapped. onMessageReceived passes non-null messages to sendNotification. sendNotification titles
 * the notification with the app's label and uses the message's notification body as its text. It
 * picks the builder and small icon by Android version, then posts the notification under an id
 * from NotificationID.getID().
 */
package qa.ooredoo.ooredootv.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.activities.MainActivity;
import qa.ooredoo.ooredootv.notification.NotificationID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String TAG = "FIREBASE MESSAGE HANDLER : ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {
            sendNotification(remoteMessage);
        }

    }

    private void sendNotification(RemoteMessage remoteMessage) {

        String appName;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // The title comes from the installed app label; if the package lookup throws, the
            // fixed fallback name below is used instead.
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = "ExampleApp";
        }

        // This is null for messages without a notification payload; the content text is then set
        // to null rather than skipped.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and closes activities above it; request code 0
        // with FLAG_ONE_SHOT lets the PendingIntent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // On Android O and later the builder gets a channel id equal to the package name, a
        // launcher small icon and a white accent; older versions use the channel-less constructor
        // and a separate notification drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationBuilder = new NotificationCompat.Builder(this,getPackageName());
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setColor(Color.WHITE);
        }
        else
        {
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.ooredoo_notif);
        }

        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(appName)
                .setContentText(notification != null ? notification.getBody() : null)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(NotificationID.getID(), notificationBuilder.build());
    }

}
