/*
 * Publishes the product manager's video packs as dataArray and tells the delegate. If products are
 * still loading, it publishes at once and again when the manager reports its load result.
 */
package qa.ooredoo.ooredootv.backend.services.mymedia;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.interfaces.OnLoadResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class MyMediaVideoPacksService extends AbstractService {


    @Override
    public void loadContent() {
        notifyContentChange();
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

    /**
     * The finish callback fires even for a null or empty list; this service does not use the
     * no-data delegate.
     */
    private void notifyContentChange() {
        BackendProxy backend = BackendProxy.getInstance();
        dataArray =  backend.mProductManager.videoPacksArray;

        JSONArray npvrPackageList =backend.mSubscriptionManager.mNPVRProductList;
        if(delegate != null) delegate.serviceDidFinishLoading();
    }

}
