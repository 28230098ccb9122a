/*
 * Subscriptions screen built on UniverseBase that, on each appearance, sets the navigation bar to
 * show back, search and a localized "subscriptions" title. When it disappears it posts
 * COLLAPSE_SETTINGS; nav bar clicks go straight to the base class.
 */
package qa.ooredoo.ooredootv.views.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class SubscriptionsView extends UniverseBase {

    public SubscriptionsView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context)
    {
        super.init(context);

    }

    @Override
    public void viewWillAppear(Boolean animated) {

        super.viewWillAppear(animated);

        // hideAll first clears whatever items the bar already shows, before back and search are
        // enabled.
        mNavigationView.hideAll();
        mNavigationView.showBack();

        mNavigationView.showSearch();

        mNavigationView.setTitle(localize("subscriptions"));
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        // Collapse settings
        NotificationCenter.postNotification("COLLAPSE_SETTINGS");
    }

    @Override
    public void onNavBarClick(int itemIndex, JSONObject data)
    {
        super.onNavBarClick(itemIndex, data);
    }

}
