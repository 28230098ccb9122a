// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage):
// a message with an optional notification part, built by the caller that hands it in.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification mNotification;

    /** @param notification the notification part, or null for a message without one. */
    public RemoteMessage(Notification notification) {
        mNotification = notification;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {

        private final String mBody;

        public Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
