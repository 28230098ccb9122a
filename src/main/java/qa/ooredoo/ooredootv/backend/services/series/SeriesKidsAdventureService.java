package qa.ooredoo.ooredootv.backend.services.series;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

/**
 * Loads series limited to the fixed genre "Kids,Adventure" and keeps only items whose ratingid is
 * zero or below. It reuses the cache and loader handling of SeriesGenreAndMoodsService but ignores
 * the user's category and language filters.
 */
public class SeriesKidsAdventureService extends SeriesGenreAndMoodsService {
	@Override
	public void loadContent() {
		if (dataArray != null) {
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
		JSONHelper.put(obj, "value", "Kids,Adventure");
		filters.put(obj);

		// Only the loader is aborted here; the parent's abort() call is not repeated.
		if (urlLoader != null) {
			urlLoader.abort();
		}
		if (delegate != null) delegate.serviceWillStartLoading();

		urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory(null, filters, -1, new OnJsonResult() {
			@Override
			public void onResult(JSONObject response) {
				if (response != null) {
					try {
						// getJSONArray and getInt throw on a missing key, and the catch then drops
						// the whole batch without notifying the delegate.
						JSONArray array = response.getJSONArray("vodlist");

						for (int i = 0; i < array.length(); i++) {
							JSONObject movie = array.getJSONObject(i);
							// Items rated above zero are skipped; if none pass, dataArray stays
							// null and filterData receives null.
							if (movie.getInt("ratingid") <= 0) {
								if (dataArray == null) {
									dataArray = new JSONArray();
								}
								dataArray.put(movie);
							}
						}

						dataArray = filterData(dataArray);
						if (delegate != null) delegate.serviceDidFinishLoading();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public Boolean supportFilters() {
		return true;
	}
}
