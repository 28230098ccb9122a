/*
 * Builds a row of currently airing programs. It collects up to 20 enabled channel ids and asks the
 * program guide manager for their live programs. It keeps the first program of each channel that
 * returned one, and stores the last ten of those, reversed, in dataArray. The delegate hears when
 * loading starts and hears again when the request succeeds or fails.
 */
package qa.ooredoo.ooredootv.backend.services.myTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.model.ContentModel;

public class MyTVRecordingsService extends AbstractService {

    @Override
    public void loadContent() {
        if (delegate != null) {
            delegate.serviceWillStartLoading();
        }

        final ContentModel model = ContentModel.getSharedModel();
        final BackendProxy backend = BackendProxy.getInstance();

        JSONArray channels = backend.mChannelsManager.getEnabledChannels();
        JSONArray urlParams = new JSONArray();
        try {
            //count 20
            for (int i = 0; i < channels.length(); i++) {
                // The shared ContentModel is reused as a reader: its data is overwritten for each
                // channel so getChannelId can pull the id, and it is left holding the last channel
                // read.
                model.data = (JSONObject) channels.get(i);
                urlParams.put(model.getChannelId());
                // The break comes after the put, so at most 20 ids are sent: with 25 channels,
                // indices 0 to 19 are added and the loop stops at i = 19.
                if (i == (20 - 1)) {
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        backend.mProgramGuideManager.getLivePrograms(urlParams, new OnDataLoaded() {
            @Override
            public void onSuccess(JSONArray channels, JSONObject programs) {
                JSONArray data = new JSONArray();
                try {
                    for (int i = 0; i < channels.length(); i++) {
                        // Channels with no array or an empty one are skipped, so data may be
                        // shorter than the channel list.
                        JSONArray currentChannel = channels.optJSONArray(i);
                        if (currentChannel != null && currentChannel.length() > 0) {
                            data.put(currentChannel.getJSONObject(0));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dataArray = renderDataSource(data);

                if (delegate != null) {
                    delegate.serviceDidFinishLoading();
                }
            }

            @Override
            public void onFailure() {
                // On failure dataArray keeps its previous value; only the delegate is released
                // from its loading state.
                if (delegate != null) {
                    delegate.serviceDidFinishLoading();
                }
            }
        }, null, false);
    }

    /**
     * Returns null for null or empty input. Otherwise it walks from the end: with len = 15 the
     * result holds indices 14, 13, ..., 5.
     */
    protected JSONArray renderDataSource(JSONArray channels) {
        if (channels == null || channels.length() == 0)
            return null;

        JSONArray data = channels;
        int len = data.length();
        JSONArray result = new JSONArray();
        // at most the last 10 entries, in reverse order
        for (int i = 0; i < 10 && i < len; i++) {
            result.put(data.optJSONObject(len - i - 1));
        }
        return result;
    }

}
