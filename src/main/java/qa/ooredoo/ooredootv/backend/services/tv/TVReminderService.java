/*
 * Loads the user's reminders as full content details. fetchRemindersDetails turns each entry of
 * the reminder manager's map into an {id, type} request, asks the content details manager for
 * them, and drops non-object entries from the reply. loadContent stores the filtered result in
 * dataArray and reports start and finish to the delegate. mIsLoading keeps overlapping calls from
 * starting a second request. Once dataArray is set, later loads finish at once without refetching.
 */
package qa.ooredoo.ooredootv.backend.services.tv;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;

public class TVReminderService extends AbstractService
{
    /**
     * True from the moment a request is started until its result callback runs or no request turns
     * out to be started.
     */
    private boolean mIsLoading;
    
    @Override 
    public void loadContent()
    {
        mNoDataMessage = DOld.localize("no_reminders");
        
        //bypassing the filterData method if we have dataArray available
        if (dataArray != null) 
        {
            if (delegate != null) 
            {
                delegate.serviceDidFinishLoading();
            }
                
            return;
        }
        
        if (delegate != null)
        {
            delegate.serviceWillStartLoading(); 
        }
        
        // A load already in flight calls serviceDidFinishLoading itself when its result arrives,
        // so this call only returns.
        if (mIsLoading) 
        {
            return;
        }
        
        mIsLoading = true;
        
        urlLoader = fetchRemindersDetails(new OnArrayResult()
        {
            @Override
            public void onResult(JSONArray result)
            {
                dataArray = filterData(result);
                // mIsLoading is cleared here, or below when no request is started.
                mIsLoading = false;
                
                if (delegate != null)
                {
                    delegate.serviceDidFinishLoading();
                }
                
            }
        });
        
        // A null loader with the flag still set means no request was started (for example, the
        // reminder map is empty), so no result will arrive. The flag is cleared and finish is
        // reported here, and dataArray stays null.
        if (urlLoader == null && mIsLoading)
        {
            mIsLoading = false;
            
            if (delegate != null)
            {
                delegate.serviceDidFinishLoading();
            }
        }
    }
    
    /**
     * Returns null without calling callback when the reminder map is null or empty; otherwise
     * returns the loader from loadContentDetails. The callback gets null when the details load
     * yields null, else only the JSONObject entries of the reply.
     */
    public URLLoader fetchRemindersDetails(final OnArrayResult callback)
    {
        HashMap<String, JSONObject> remindersMap = BackendProxy.getInstance().mReminderManager.getRemindersMap();
        
        if (remindersMap == null || remindersMap.size() == 0) 
        {
            return null;
        }
        
        JSONArray remindersArray = new JSONArray();
        
        Set<String> keys = remindersMap.keySet();
        
        // Each request carries only the reminder's contentID as id and contentType as type, in
        // HashMap key order, which is unspecified.
        for (String key : keys)
        {
            JSONObject obj = new JSONObject();
            JSONObject dataObj = remindersMap.get(key);
            JSONHelper.put(obj, "id", dataObj.optString("contentID"));
            JSONHelper.put(obj, "type", dataObj.optString("contentType"));

            JSONHelper.put(remindersArray, obj);
        }
        
        return BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(remindersArray, new OnArrayResult() 
        {
            @Override
            public void onResult(JSONArray dataArray)
            {
                if (dataArray == null)
                {
                    if (callback != null)
                    {
                        callback.onResult(null);
                    }
                    return;
                }
                
                int len = dataArray.length();
                JSONArray clearedData = new JSONArray();
                
                // Skips entries that are not objects. For example, a reply of [object, null,
                // object] yields a two-element clearedData.
                for (int i = 0; i < len; i ++)
                {
                    JSONObject obj = dataArray.optJSONObject(i);
                    if (obj != null)
                    {
                        JSONHelper.put(clearedData, obj);
                    }
                }
                
                if (callback != null)
                {
                    callback.onResult(clearedData);
                }
            }
        });
    }
    
    private void removeReminderObject()
    {
        if (dataArray != null && dataArray.length() > 0)
        {
            JSONArray tempArray = new JSONArray();
            String validId = null;
            int len = dataArray.length();
            
            for (int i = 0; i < len; i ++)
            {
                JSONObject obj = dataArray.optJSONObject(i);
                validId = obj.optString("id");
            }
        }
    }
    
    @Override
    public boolean hasData()
    {
        // Answers from the reminder manager rather than dataArray, so it can be true before the
        // details have loaded.
        return BackendProxy.getInstance().mReminderManager.hasReminders();
    }
}
