/*
 * Loads the premium VOD list into the home row and passes it through the inherited filterData.
 * Filtering and the finish call happen only when a delegate is set, both on the cached path and
 * after the request.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

public class HomePremiumService extends AbstractService {

    @Override
    public void loadContent() {
        if(dataArray != null)
        {
            if(delegate != null)
            {
                // Each call that hits the cache filters the stored array again and stores the
                // result.
                dataArray = filterData(dataArray);
                delegate.serviceDidFinishLoading();
            }
            return;
        }
        if(delegate != null)
            delegate.serviceWillStartLoading();

        BackendProxy.getInstance().mVodManager.getPremiumVOD( new OnJsonResult() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // dataArray is assigned before the delegate check, so without a delegate the
                // unfiltered list is stored and is filtered on a later call that has one.
                dataArray = JSONHelper.getJSONArray(jsonObject, "vodlist");
                if(delegate != null)
                {
                    dataArray = filterData(dataArray);
                    delegate.serviceDidFinishLoading();
                }
            }
        });


    }


}
