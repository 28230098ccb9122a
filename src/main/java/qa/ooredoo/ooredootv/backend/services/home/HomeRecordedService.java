package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class HomeRecordedService extends AbstractService {

    @Override
    public void loadContent() {
        if(delegate != null)
            delegate.serviceWillStartLoading();

        // Kept because this inside the callback refers to the anonymous OnArrayResult, not the
        // service.
        final HomeRecordedService self = this;
        BackendProxy.getInstance().mRecorderManager.queryPVR(new OnArrayResult() {
            @Override
            public void onResult(JSONArray array) {
                // A null or empty PVR list is reported to mNoDataDelegate. The delegate still gets
                // its finish notice afterwards.
                if(array == null || array.length() <= 0)
                {
                    if(mNoDataDelegate != null)
                        mNoDataDelegate.serviceHasNoData(self);
                }

                if(delegate != null)
                    delegate.serviceDidFinishLoading();
            }
        });

    }
}
