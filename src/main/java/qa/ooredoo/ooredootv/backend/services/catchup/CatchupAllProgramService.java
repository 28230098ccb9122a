/*
 * Loads the catch-up programs of one channel between a start and an end date, then keeps both the
 * raw response and a filtered copy. loadContent() sends the request, and renderDataSource() is the
 * hook that subclasses override to reduce the list; here it passes the list through unchanged.
 * setChannelId() must be called before loading.
 */
package qa.ooredoo.ooredootv.backend.services.catchup;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class CatchupAllProgramService extends AbstractService {
    @Override
    protected void init() {
        super.init();
    }

    private String mChannelId;
    private Date mStartDate;
    private Date mEndDate;

    public CatchupAllProgramService(Date startDate, Date endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    @Override
    public void loadContent() {
        // Without a channel id the method returns silently, so the delegate gets neither the start
        // nor the finish callback.
        if (mChannelId == null) {
            return;
        }
        if (delegate != null) {
            delegate.serviceWillStartLoading();
        }

        // The dates are read at load time, so setStartDate and setEndDate take effect on the next
        // call. HH is the 24-hour clock, so 9:05:30 pm ends in 210530.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        urlLoader = BackendProxy.getInstance().mProgramGuideManager.getCatchupPrograms(mChannelId, formatter.format(mStartDate), formatter.format(mEndDate),1,-1,-1,null, new OnDataLoaded() {

            @Override
            public void onSuccess(JSONArray dataArray, JSONObject paginate) {

                // mAllDataArray keeps the full response, while dataArray gets the view filtered by
                // the subclass.
                CatchupAllProgramService.this.mAllDataArray = dataArray;
                CatchupAllProgramService.this.dataArray = renderDataSource(dataArray);
                if (delegate != null) {
                    delegate.serviceDidFinishLoading();
                }
            }

            @Override
            public void onFailure() {
                // dataArray keeps whatever an earlier load left, yet the delegate still gets the
                // finish call so it can stop waiting.
                if (delegate != null) {
                    delegate.serviceDidFinishLoading();
                }
            }
        }, null);
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }

    public JSONArray renderDataSource(JSONArray rawData) {
        return rawData;
    }
}
