/*
 * Serves the home favorites row from the favorites manager: loadContent filters the current
 * favorite list into dataArray at once, then calls getLiveProgramsOnChannels.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class HomeFavoritesService extends AbstractService {

    @Override
    public void loadContent() {
        BackendProxy mBackendProxy = BackendProxy.getInstance();
        // Taken before dataArray is assigned, so serviceWillStartLoading is sent only on the first
        // load.
        boolean firstLoad = dataArray == null;

        JSONArray favorites = mBackendProxy.mFavoritesManager.getFavoriteList();
        dataArray = filterData(favorites);
        if (firstLoad && delegate != null)
            delegate.serviceWillStartLoading();

        getLiveProgramsOnChannels();
    }

    /**
     * Consumes the manager's mShouldUpdate flag: true comes back once for each time the flag is
     * set.
     */
    @Override
    public boolean shouldUpdate() {
        BackendProxy mBackendProxy = BackendProxy.getInstance();
        if (mBackendProxy.mFavoritesManager.mShouldUpdate) {
            mBackendProxy.mFavoritesManager.mShouldUpdate = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean hasData() {
        BackendProxy mBackendProxy = BackendProxy.getInstance();
        return mBackendProxy.mFavoritesManager.hasFavorites();
    }
}
