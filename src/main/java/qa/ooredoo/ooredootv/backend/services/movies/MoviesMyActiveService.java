/*
 * Shows the movies the subscription manager reports as active, read directly without a request and
 * passed through filterData. mNoDataMessage is set on every call, before either branch runs.
 */
package qa.ooredoo.ooredootv.backend.services.movies;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.DOld;

public class MoviesMyActiveService extends AbstractService {


    @Override
    public void loadContent() {

        mNoDataMessage = DOld.localize("no_active_movies");

        if (dataArray != null) {

            dataArray = filterData(dataArray);

            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }

        } else {

            if (delegate != null) {
                delegate.serviceWillStartLoading();
            }

            dataArray = BackendProxy.getInstance().mSubscriptionManager.getActiveVOD();
            dataArray = filterData(dataArray);


            // A null or empty list after filtering goes to the no-data delegate instead of
            // serviceDidFinishLoading, after serviceWillStartLoading has already fired.
            if (dataArray == null || dataArray.length() == 0) {

                if (mNoDataDelegate != null) {
                    mNoDataDelegate.serviceHasNoData(this);
                }

            } else {

                if (delegate != null) {
                    delegate.serviceDidFinishLoading();
                }
            }
        }
    }

}
