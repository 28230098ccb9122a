/*
 * Loads series (VodType "2") from the VOD manager, narrowed by the first chosen category and an
 * optional language. Results are cached in dataArray. setFiltersAndReload compares old and new
 * filters and clears the cache only when they differ, which forces a fresh request. The capability
 * overrides tell the UI that category and language filters are offered, with no channel picker or
 * date filters.
 */
package qa.ooredoo.ooredootv.backend.services.series;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.Logger;

public class SeriesGenreAndMoodsService extends AbstractService {
    
    @Override
    public void loadContent() {
        if(dataArray != null){
			dataArray = filterData(dataArray);
			if (delegate != null) delegate.serviceDidFinishLoading();
			return;
		}

        // Every request carries VodType "2"; the category and language filters are added to it.
        JSONArray filters = new JSONArray();
        JSONObject obj = new JSONObject();
        JSONHelper.put(obj, "key", "VodType");
        JSONHelper.put(obj, "value", "2");
        filters.put(obj);

        // Only the first selected category is used; its "id" becomes the genre value.
        if(currentCategoryFilter != null && currentCategoryFilter.length() > 0) {
            try {
                obj = new JSONObject();
                JSONHelper.put(obj, "key", "genre");
                JSONHelper.put(obj, "value", currentCategoryFilter.getJSONObject(0).getString("id"));
                filters.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

		// A language whose value is "all" adds no filter, so all languages are returned.
		if(currentLanguageFilter != null && currentLanguageFilter.length() > 0 &&
				currentLanguageFilter.optJSONObject(0) != null &&
				!currentLanguageFilter.optJSONObject(0).optString("value").equals("all")) {
			JSONObject filter = new JSONObject();
			JSONHelper.put(filter, "key", "Language");
			JSONHelper.put(filter, "value", currentLanguageFilter.optJSONObject(0).optString("value"));
			JSONHelper.put(filters, filter);
		}

        // Any pending request is cancelled before a new one starts, so a late reply from older
        // filters cannot overwrite dataArray.
        abort(); // abort the current request
        if(urlLoader != null) {
            urlLoader.abort();
        }
        if(delegate != null) delegate.serviceWillStartLoading();

        urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory(null, filters, -1, new OnJsonResult() {
            @Override
            public void onResult(JSONObject response) {
                if(response != null) {
                    dataArray = filterData(JSONHelper.getJSONArray(response, "vodlist"));
					// dataArray.length() is called without a null check, so this line assumes
					// filterData returned an array.
					Logger.d("DEBUG","SeriesGenreAndMoods:getVODListCategory:"+ dataArray.length());
					if(delegate != null) delegate.serviceDidFinishLoading();
                    // dataArray is now set, so this call takes the cached path: it re-filters and
                    // notifies the delegate a second time.
                    loadContent();
                }
            }
        });
    }
    
    @Override
    public void setFiltersAndReload(Object filters, JSONArray languageFilters) {
        JSONArray oldFilters = this.currentCategoryFilter;
        this.currentCategoryFilter = (JSONArray) filters;
        String oldLanguage = languageValue(this.currentLanguageFilter);
        this.currentLanguageFilter = languageFilters;

        boolean reset = false;

        if(oldFilters != null && this.currentCategoryFilter != null
                && this.currentCategoryFilter.length() == oldFilters.length()) {

            for(int i = 0; i < oldFilters.length(); i++) {
                try {
                    JSONObject oldFilter = oldFilters.getJSONObject(i);
                    JSONObject newFilter = this.currentCategoryFilter.getJSONObject(i);
                    if(!oldFilter.getString("id").equals(newFilter.getString("id"))) {
                        reset = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            reset = true;
        }

        String newLanguage = languageValue(this.currentLanguageFilter);
        // Null-safe comparison: null to "ar" resets, and null to null does not.
        if(oldLanguage == null ? newLanguage != null : !oldLanguage.equals(newLanguage)) {
            reset = true;
        }

        if(reset) {
            // The cache is cleared and the delegate notified before reloading, so loadContent goes
            // to the network instead of the cached path.
            dataArray = null;
            if(delegate != null) delegate.serviceDidFinishLoading();
            loadContent();
        }
    }
    
    /**
     * Returns the first element's "value", or null when the array or its first element is missing;
     * optString yields "" when the key is absent.
     */
    private static String languageValue(JSONArray languages) {
        if(languages == null || languages.optJSONObject(0) == null) return null;
        return languages.optJSONObject(0).optString("value");
    }

    @Override
    public JSONArray getAllCategoriesFilters() {
        return BackendProxy.getInstance().mCategoriesManager.genreAndMoodsFilter;
    }

    @Override
    public Boolean supportFilters() {
        return true;
    }

    @Override
    public Boolean hasChannelsPicker() {
        return false;
    }

    @Override
    public JSONArray getAllDatesFilters() {
        return null;
    }

    @Override
    public boolean supportLanguageFilters() {
        return true;
    }

}
