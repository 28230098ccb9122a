package qa.ooredoo.ooredootv.notification;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new notification id on every call, so pushed messages stack instead of replacing
 * each other.
 */
public class NotificationID {

    private static final AtomicInteger mCounter = new AtomicInteger(0);

    public static int getID() {
        return mCounter.incrementAndGet();
    }
}
