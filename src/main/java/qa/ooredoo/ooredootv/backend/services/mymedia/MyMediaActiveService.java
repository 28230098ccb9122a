/*
 * Publishes the product manager's active video packs as dataArray. When products are still
 * loading, it publishes the current snapshot at once and again after the manager reports its load
 * result. An empty list goes to the no-data delegate when one is set, and otherwise to the normal
 * finish callback.
 */
package qa.ooredoo.ooredootv.backend.services.mymedia;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.interfaces.OnLoadResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class MyMediaActiveService extends AbstractService {
    @Override
    public void loadContent() {
        notifyContentChange();
        // The callback is registered only while loading, so an already loaded manager yields a
        // single synchronous publish.
        if(BackendProxy.getInstance().mProductManager.isLoading) {
            if(delegate != null) delegate.serviceWillStartLoading();
            BackendProxy.getInstance().mProductManager.addLoadCallback(new OnLoadResult() {
                @Override
                public void onLoadResult(int responseCode) {
                    notifyContentChange();
                }
            });
        }
    }

    private void notifyContentChange() {
        BackendProxy backend = BackendProxy.getInstance();
        dataArray =  backend.mProductManager.activeVideoPacksArray;

        JSONArray npvrPackageList =backend.mSubscriptionManager.mNPVRProductList;

        // If the list is empty but no no-data delegate is set, control falls to the else branch
        // and the delegate still gets a finish call.
        if ((dataArray == null || dataArray.length() == 0) && mNoDataDelegate != null) {
            mNoDataDelegate.serviceHasNoData(this);
        } else {
            if(delegate != null) delegate.serviceDidFinishLoading();
        }
    }

    @Override
    public boolean hasData() {
        BackendProxy backend = BackendProxy.getInstance();
        dataArray =  backend.mProductManager.activeVideoPacksArray;

        if (dataArray == null || dataArray.length() == 0) return false;
        JSONArray activePackages = new JSONArray();

        JSONArray npvrPackageList =backend.mSubscriptionManager.mNPVRProductList;
        return true;
    }
}
