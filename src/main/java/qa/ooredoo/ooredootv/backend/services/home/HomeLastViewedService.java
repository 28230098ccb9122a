/*
 * Builds the home row of content the current profile last viewed. A cached dataArray ends loading
 * at once. Otherwise the profile's last-viewed list goes to the content details manager, and the
 * returned details are filtered and stored before getLiveProgramsOnChannels is called. The
 * delegate gets serviceWillStartLoading before the request, and serviceDidFinishLoading directly
 * when there is a cache, no profile or a null result.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.model.ProfileModel;

public class HomeLastViewedService extends AbstractService {

    @Override
    public void loadContent()
    {
        // A non-null dataArray counts as already loaded, so no request is made; only a null array
        // leads to a fetch.
        if(dataArray != null)
        {
            if(delegate != null)
                delegate.serviceDidFinishLoading();
            return;
        }
        if(delegate != null)
            delegate.serviceWillStartLoading();

        final BackendProxy backend = BackendProxy.getInstance();
        ProfileModel profileModel = backend.currentProfile;
        if(profileModel != null)
        {
            JSONArray dataList = profileModel.getLastViewedArray();
            backend.mContentDetailsManager.loadContentDetails(
                    dataList,
                    new OnArrayResult() {
                        @Override
                        public void onResult(final JSONArray dataArray) {
                            if(dataArray!=null) {
                                // The qualified this is needed because the callback parameter has
                                // the same name as the field. On this branch no finish call is
                                // made here; getLiveProgramsOnChannels is the next step.
                                HomeLastViewedService.this.dataArray = filterData(dataArray);
                                getLiveProgramsOnChannels();
                            } else if(delegate != null) {
                                delegate.serviceDidFinishLoading();
                            }
                        }
                    }
            );
        }
        else if(delegate != null)
            delegate.serviceDidFinishLoading();
    }

    @Override
    public boolean hasData()
    {
        // Answers from the profile rather than from dataArray, so it can report data before
        // loadContent has run.
        ProfileModel profileModel = BackendProxy.getInstance().currentProfile;
        if(profileModel != null)
            return profileModel.hasLastViewed();
        return false;
    }
}
