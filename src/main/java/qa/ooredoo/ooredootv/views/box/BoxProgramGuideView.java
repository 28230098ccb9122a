/*
 * Program guide screen for the box; it reuses GuideView and only swaps its channel source for the
 * box-enabled channels from the channels manager.
 */
package qa.ooredoo.ooredootv.views.box;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.views.universe.epg.GuideView;

public class BoxProgramGuideView extends GuideView {

    public BoxProgramGuideView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected JSONArray getChannelsSource() {
        return BackendProxy.getInstance().mChannelsManager.getBoxEnabledChannels();
    }

}
