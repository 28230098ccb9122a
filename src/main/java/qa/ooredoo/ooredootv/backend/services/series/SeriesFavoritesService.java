/*
 * Builds a series favourites row from the favourites manager's VIDEO_VOD entries, keeping those
 * with a non-zero "sitcomnum". Later loads reuse and re-filter the cached dataArray. shouldUpdate
 * consumes the manager's update flag. hasData checks the manager directly, so it does not depend
 * on a prior load.
 */
package qa.ooredoo.ooredootv.backend.services.series;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class SeriesFavoritesService extends AbstractService {
    @Override
    public void loadContent() {
		// The cached path only re-applies filterData; new favourites appear only after dataArray
		// is cleared.
		if(dataArray != null){
			dataArray = filterData(dataArray);
			if (delegate != null) delegate.serviceDidFinishLoading();
			return;
		}

		BackendProxy backend = BackendProxy.getInstance();
		JSONArray list = backend.mFavoritesManager.getFavoritesByType("VIDEO_VOD");
		JSONArray result = new JSONArray();

		for (int i = 0; i < list.length(); i++) {
			JSONObject element = list.optJSONObject(i);
			if (element != null) {
				// Entries with a zero sitcomnum are dropped. The series check is that sitcomnum is
				// non-zero, not its exact value.
				if (JSONHelper.getInt(element, "sitcomnum") != 0) {
					result.put(element);
				}
			}
		}

		dataArray = result;
		dataArray = filterData(dataArray);
		// If filterData returns null, the delegate is never told that loading finished.
		if(dataArray != null) {
			dataArray = filterData(dataArray);
			if (delegate != null) delegate.serviceDidFinishLoading();
		}
    }


    @Override
    public boolean shouldUpdate() {
        BackendProxy backend = BackendProxy.getInstance();
        if(backend.mFavoritesManager.mShouldUpdate) {
            backend.mFavoritesManager.mShouldUpdate = false;
            return true;
        }
        return false;
    }

	@Override
	public boolean hasData() {
		BackendProxy backend = BackendProxy.getInstance();
		// Filters before checking sitcomnum, the reverse of loadContent's order. It returns true
		// on the first entry with a non-zero sitcomnum and false if none has one.
		JSONArray dataArraySeries = filterData(backend.mFavoritesManager.getFavoritesByType("VIDEO_VOD"));
		if(dataArraySeries == null || dataArraySeries.length()==0 ) {
			return false;
		}
		else
		{
			for(int i=0; i< dataArraySeries.length(); i++){
				JSONObject obj;
				try {
					obj = dataArraySeries.optJSONObject(i);
					if(obj != null && obj.has("sitcomnum") && obj.getInt("sitcomnum") != 0) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}
}
