/*
 * Robolectric tests that create the push service, hand it a RemoteMessage and read what it posted
 * through the shadow NotificationManager. A message with a notification part shows its body as the
 * text. Both messages get "TV" as the title.
 */
package qa.ooredoo.ooredootv.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushMessagePostsNotificationWithItsBody() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The message carries only a notification body, with no data fields.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("New episodes tonight")));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New episodes tonight", shadowOf(posted).getContentText());
        assertEquals("TV", shadowOf(posted).getContentTitle());
    }

    @Test
    public void dataOnlyPushMessagePostsNotificationWithTheAppName() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // null stands for a message with no notification part; the service must still post exactly
        // one notification.
        service.onMessageReceived(new RemoteMessage(null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one, so the service posts once per message, even without a body.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("TV", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }
}
