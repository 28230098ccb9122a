/*
 * Catch-up screen for box channels; it reuses CatchupView and changes only where the channel list
 * comes from and how a chosen channel is opened.
 */
package qa.ooredoo.ooredootv.views.box;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.views.universe.catchup.CatchupView;

public class BoxCatchupView extends CatchupView {

    public BoxCatchupView(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getChannelsSource() {
        return BackendProxy.getInstance().mChannelsManager.mBoxCatchupChannelsList;
    }

    @Override
    protected void openCatchupChannel(JSONObject dataObject) {
        // A chosen channel opens by posting a notification with its data, so whichever listener
        // handles it shows the details view.
        NotificationCenter.postNotification("OPEN_CATCHP_DETAILS_VIEW", dataObject);
    }
}
