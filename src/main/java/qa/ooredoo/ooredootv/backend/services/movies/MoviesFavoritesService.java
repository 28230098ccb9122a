/*
 * Builds the favourite movies row from the favourites manager's "VIDEO_VOD" entries, keeping only
 * those whose "sitcomnum" is 0 and passing them through filterData. No network request is made.
 * shouldUpdate consumes the favourites manager's change flag, and hasData applies the same
 * sitcomnum test to answer whether the row has anything to show.
 */
package qa.ooredoo.ooredootv.backend.services.movies;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class MoviesFavoritesService extends AbstractService {


    @Override
    public void loadContent() {

        if (dataArray != null) {

            dataArray = filterData(dataArray);

            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }

        } else {

            JSONArray fullArray = BackendProxy.getInstance().mFavoritesManager.getFavoritesByType("VIDEO_VOD");

            JSONArray actualArray = new JSONArray();

            for (int i = 0; i < fullArray.length(); i++) {

                JSONObject object = fullArray.optJSONObject(i);

                // Entries with a non-zero sitcomnum are left out, using the same test as hasData.
                if (object != null && JSONHelper.getInt(object, "sitcomnum") == 0) {

                    actualArray.put(object);
                }
            }
            dataArray = filterData(actualArray);

            if (dataArray != null) {

                dataArray = filterData(dataArray);

                if (delegate != null) {
                    delegate.serviceDidFinishLoading();
                }
            }
        }

    }


    /**
     * The shared flag is reset when read, so only the first caller after a favourites change sees
     * true.
     */
    @Override
    public boolean shouldUpdate() {

        BackendProxy backendProxy = BackendProxy.getInstance();
        if (backendProxy.mFavoritesManager.mShouldUpdate) {

            backendProxy.mFavoritesManager.mShouldUpdate = false;
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first favourite with sitcomnum 0; unlike loadContent it does not run
     * filterData.
     */
    @Override
    public boolean hasData() {

        JSONArray array = BackendProxy.getInstance().mFavoritesManager.getFavoritesByType("VIDEO_VOD");


        for (int i = 0; i < array.length(); i++) {

            JSONObject object = array.optJSONObject(i);

            if (object != null && JSONHelper.getInt(object, "sitcomnum") == 0) {
                return true;
            }
        }

        return false;
    }
}
