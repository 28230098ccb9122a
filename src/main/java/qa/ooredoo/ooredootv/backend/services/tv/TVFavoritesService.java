/*
 * Supplies the favorite TV channel list: it reads the favorites manager's "VIDEO_CHANNEL" entries,
 * passes them through filterData, and tells the delegate when loading starts and finishes. A
 * repeat load only rebuilds dataArray and reports finished. A first load (dataArray still null)
 * announces the start and hands off to getLiveProgramsOnChannels when any channel remains.
 * shouldUpdate consumes the manager's update flag.
 */
package qa.ooredoo.ooredootv.backend.services.tv;

import org.json.JSONArray;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;

public class TVFavoritesService extends AbstractService
{
    @Override
    public void loadContent() 
    {
        // A non-null dataArray means a load already happened, so the list is rebuilt synchronously
        // with no start notification and no live program fetch.
        if (dataArray != null)
        {
            dataArray = filterData(BackendProxy.getInstance().mFavoritesManager.getFavoritesByType("VIDEO_CHANNEL"));
            
            if (delegate != null)
            {
                delegate.serviceDidFinishLoading();
            }
        }
        else
        {
            if (delegate != null)
            {
                delegate.serviceWillStartLoading();
            }
            
            dataArray = filterData(BackendProxy.getInstance().mFavoritesManager.getFavoritesByType("VIDEO_CHANNEL"));
            // On a first load, live programs are fetched only when at least one favorite channel
            // survives filterData; with none, loading is reported as finished right away.
            if ((dataArray != null) && (dataArray.length() > 0))
            {
                getLiveProgramsOnChannels();
            }
            else if (delegate != null)
            {
                delegate.serviceDidFinishLoading();
            }
        }
        
    }
    
    @Override
    public boolean shouldUpdate()
    {
        BackendProxy bp = BackendProxy.getInstance();
        // Reading the flag also clears it, so only the first caller after the manager sets it gets
        // true; any later poll sees false until it is set again.
        if (bp.mFavoritesManager.mShouldUpdate)
        {
            bp.mFavoritesManager.mShouldUpdate = false;
            
            return true;
        }
        else
        {
            return false;
        }
        
    }
    
    @Override
    public boolean hasData()
    {
        // Recomputes the filtered list instead of reading dataArray, so the answer is correct even
        // before any load has run.
        JSONArray favorites = filterData(BackendProxy.getInstance().mFavoritesManager.getFavoritesByType("VIDEO_CHANNEL"));
        return ((favorites != null) && (favorites.length() > 0));
    }
}
