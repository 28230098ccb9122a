/*
 * Loads movies from one fixed VOD category, with request parameters built from the current genre
 * and language filters. setFiltersAndReload stores the new filters and compares them with the
 * previous ones. Only when they differ does it clear dataArray and call loadContent, which
 * rebuilds the parameters and requests again. The other overrides report that this row offers
 * genre and language filters, takes its genre choices from the categories manager, and has no
 * channel picker or date filters.
 */
package qa.ooredoo.ooredootv.backend.services.movies;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MoviesGenreAndMoodsService extends AbstractService {


    private JSONArray mLanguagesArray;

    @Override
    public void loadContent() {

        if (dataArray != null) {

            dataArray = filterData(dataArray);

            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }

        } else {
            // The parameters are key/value objects, and every request built here starts with
            // VodType "1".
            JSONArray params = new JSONArray();

            JSONObject param1 = new JSONObject();

            try {
                param1.put("key", "VodType");
                param1.put("value", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put(param1);


            // Only the first category filter entry is used, and its "id" becomes the genre value.
            // If that entry has no "id", getString throws, the trace is printed and the request
            // goes out without a genre.
            if (currentCategoryFilter != null && currentCategoryFilter.length() > 0) {

                try {
                    JSONObject param = new JSONObject();
                    JSONHelper.put(param, "key", "genre");
                    JSONHelper.put(param, "value", currentCategoryFilter.getJSONObject(0).getString("id"));
                    params.put(param);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // A first language entry whose "value" is "all" adds nothing; any other value, for
            // example {"value":"en"}, adds {"key":"Language","value":"en"}.
            if (currentLanguageFilter != null && currentLanguageFilter.length() > 0) {

                if (currentLanguageFilter.optJSONObject(0) != null) {
                    if (!currentLanguageFilter.optJSONObject(0).optString("value").equals("all")) {
                        JSONObject object = new JSONObject();
                        JSONHelper.put(object, "key", "Language");
                        JSONHelper.put(object, "value", currentLanguageFilter.optJSONObject(0).optString("value"));
                        JSONHelper.put(params, object);
                    }
                }


            }


            abort();

            if (delegate != null) {
                delegate.serviceWillStartLoading();
            }

            // Any request still held in urlLoader is aborted before it is replaced, so the
            // previous filters' request does not keep running.
            if (urlLoader != null) {
                urlLoader.abort();
            }

            urlLoader = BackendProxy.getInstance().mVodManager.getVODListCategory("00000100000000090000000000001122", params, -1, new OnJsonResult() {


                @Override
                public void onResult(JSONObject result) {

                    if (result != null) {
                        // When result is null, nothing is stored and the delegate is not called.
                        dataArray = filterData(JSONHelper.getJSONArray(result, "vodlist"));

                        if (delegate != null) {
                            delegate.serviceDidFinishLoading();
                        }
                    }
                }
            });
        }
    }

    /**
     * aValue must be a JSONArray, or the cast throws. newLanguageFilter is stored in
     * currentLanguageFilter and used by the request.
     */
    @Override
    public void setFiltersAndReload(Object aValue, JSONArray newLanguageFilter) {

        JSONArray oldValue = currentCategoryFilter;
        JSONArray oldLanguageFilter = currentLanguageFilter;
        currentLanguageFilter = newLanguageFilter;

        currentCategoryFilter = (JSONArray) aValue;


        // Reload only when the category or language filter actually changed
        boolean reload = false;

        // A null old or new category filter, or a change in length, forces a reload. Otherwise ids
        // are compared position by position, so reordering also counts: old [{id:"a"},{id:"b"}]
        // and new [{id:"b"},{id:"a"}] reload.
        if (oldValue == null || currentCategoryFilter == null || currentCategoryFilter.length() != oldValue.length()) {
            reload = true;
        } else {

            for (int i = 0; i < oldValue.length(); i++) {
                try {
                    JSONObject oldObj = oldValue.getJSONObject(i);
                    JSONObject newObj = currentCategoryFilter.getJSONObject(i);

                    if (!oldObj.getString("id").equals(newObj.getString("id"))) {
                        reload = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // Language filters are compared by their JSON text. Both null means no change; only one
        // null means change.
        if (oldLanguageFilter == null ? currentLanguageFilter != null
                : currentLanguageFilter == null || !oldLanguageFilter.toString().equals(currentLanguageFilter.toString())) {
            reload = true;
        }

        if (reload) {
            // Clearing dataArray makes loadContent take the request branch instead of refiltering
            // cached data. The delegate is notified once before the new load begins.
            dataArray = null;
            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }

            loadContent();
        }
    }

    /**
     * Returns the categories manager's genreAndMoodsFilter list as held there.
     */
    @Override
    public JSONArray getAllCategoriesFilters() {

        BackendProxy backendProxy = BackendProxy.getInstance();

        return backendProxy.mCategoriesManager.genreAndMoodsFilter;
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
