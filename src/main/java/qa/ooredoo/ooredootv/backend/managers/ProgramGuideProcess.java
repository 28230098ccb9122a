/*
 * Holds the arguments of one guide request while it waits in the manager's queue, and serves as
 * the handle for cancelling it.
 */
package qa.ooredoo.ooredootv.backend.managers;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.utils.Logger;

public class ProgramGuideProcess
{
    JSONArray channelIdList;
    Date startDate;
    Date endDate;
    int type;
    int count;
    int isfillprogram;
    String filterList;
    OnDataLoaded callback;
    JSONObject userData;

    JSONObject process;

    /**
     * Removes this process from the shared manager, aborting its request if it is the one in
     * flight.
     */
    public void abort()
    {
        Logger.d("abort", "abort");
        BackendProxy.getInstance().mProgramGuideManager.removeProcess(this);
    }

}
