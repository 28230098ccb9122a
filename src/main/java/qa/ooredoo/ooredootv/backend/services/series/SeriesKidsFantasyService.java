/*
 * Loads series limited to the fixed genre "Kids,Fantasy" and keeps items whose ratingid is zero or
 * below. JSONHelper accessors replace the throwing getters used elsewhere, so a missing "vodlist"
 * just leaves dataArray unchanged and there is no exception path.
 */
package qa.ooredoo.ooredootv.backend.services.series;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class SeriesKidsFantasyService extends SeriesGenreAndMoodsService {
	@Override
	public void loadContent() {
		if(dataArray != null) {
			dataArray = filterData(dataArray);
			if (delegate != null) delegate.serviceDidFinishLoading();
			return;
		}

		JSONArray filters = new JSONArray();

		JSONObject obj = new JSONObject();
		JSONHelper.put(obj, "key", "VodType");
		JSONHelper.put(obj, "value", "2");
		filters.put(obj);

		obj = new JSONObject();
		JSONHelper.put(obj, "key", "Genre");
		JSONHelper.put(obj, "value", "Kids,Fantasy");
		filters.put(obj);

		if(urlLoader != null) {
			urlLoader.abort();
		}
		if(delegate != null) delegate.serviceWillStartLoading();

		urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory(null, filters, -1, new OnJsonResult() {
			@Override
			public void onResult(JSONObject response) {
				if (response != null) {
					JSONArray array = JSONHelper.getJSONArray(response,"vodlist");
					// When vodlist is missing, nothing is appended, yet filterData and the finish
					// callback still run.
					if(array != null){
						for(int i=0;i<array.length();i++){
							JSONObject movie=JSONHelper.getJSONObject(array,i);
							if (JSONHelper.getInt(movie,"ratingid") <= 0) {
								// dataArray is created on first match only, so a batch with no
								// low-rated items passes null to filterData.
								if (dataArray == null) {
									dataArray = new JSONArray();
								}
								dataArray.put(movie);
							}
						}
					}
					dataArray = filterData(dataArray);
					if (delegate != null) delegate.serviceDidFinishLoading();
				}
			}
		});
	}

	@Override
	public Boolean supportFilters() {
		return true;
	}
}
