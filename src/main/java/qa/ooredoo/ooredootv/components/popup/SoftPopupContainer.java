/*
 * Shows soft notifications one at a time from a queue, attached to a root layout. addNotification
 * queues a notification and displays it at once only when the queue was empty. remove is called
 * when a notification finishes; it drops the queue head and starts the next one.
 */
package qa.ooredoo.ooredootv.components.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import qa.ooredoo.ooredootv.components.UIComponent;

public class SoftPopupContainer extends UIComponent {


    private static SoftPopupContainer instance;

    /**
     * Index 0 is the notification on screen; later entries wait their turn.
     */
    private ArrayList<SoftPopupFactory.SoftNotification> mNotificationsQueue;
    private FrameLayout mRootView;

    public static SoftPopupContainer initialize(Context context) {
        if (instance == null) {
            instance = new SoftPopupContainer(context);
        }

        return instance;
    }

    public static SoftPopupContainer getInstance() {
        return instance;
    }

    public SoftPopupContainer(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {

        super.init(context);


        mNotificationsQueue = new ArrayList<>();


    }


    /**
     * Attaches the container to the root on first use, so setRootView must come first. A null
     * notification only triggers the attach.
     */
    public void addNotification(SoftPopupFactory.SoftNotification notification) {

        if (getParent() == null) {

            mRootView.addView(this);
        }



        if (notification != null) {
            if (mNotificationsQueue != null) {
                if (mNotificationsQueue.size() == 0) {
                    addView(notification);
                    notification.start();
                }

            }

            mNotificationsQueue.add(notification);
        }
    }

    public void remove(SoftPopupFactory.SoftNotification notification) {
        notification.removeFromParent();
        notification.cancel();

        // Removes the head, not the notification passed in, so callers are expected to pass the
        // one on screen.
        if (mNotificationsQueue.size() > 0) {
            mNotificationsQueue.remove(0);
            if (mNotificationsQueue.size() > 0) {
                addView(mNotificationsQueue.get(0));
                mNotificationsQueue.get(0).start();
            }
        }


    }


    /**
     * The root must be a FrameLayout, or the cast throws.
     */
    public void setRootView(View rootView) {
        mRootView = ((FrameLayout) rootView);
    }
}
