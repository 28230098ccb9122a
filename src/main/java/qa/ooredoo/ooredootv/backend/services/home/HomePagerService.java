/*
 * Supplies the home pager with up to five blockbuster titles. loadContent fetches the BLOCKBUSTERS
 * category, then renderDataSource walks it from the end and keeps the first five entries that are
 * not seasons and have clip files. The shared ContentModel acts as a reusable wrapper whose data
 * field is pointed at each item in turn, so filtering changes that shared object.
 */
package qa.ooredoo.ooredootv.backend.services.home;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;

public class HomePagerService extends AbstractService {

    public HomePagerService() {
    }

    @Override
    public void loadContent() {
        if(dataArray != null)
        {
            if(delegate != null)
                delegate.serviceDidFinishLoading();
            return;
        }

        // Cancels a pending request before starting another, so only one callback can write
        // dataArray.
        if(urlLoader != null)
        {
            urlLoader.abort();
            urlLoader = null;
        }

        if(delegate != null)
            delegate.serviceWillStartLoading();

        final BackendProxy backend = BackendProxy.getInstance();

        urlLoader = backend.mVodManager.getVODListCategory("BLOCKBUSTERS", null, -1, new OnJsonResult() {

            @Override
            public void onResult(JSONObject jsonObj) {
                urlLoader = null;

                // Without a vodlist, dataArray stays null, so the next call fetches again instead
                // of using the cache.
                if(jsonObj != null && jsonObj.has("vodlist"))
                {
                    final JSONArray array = jsonObj.optJSONArray("vodlist");
                    dataArray = renderDataSource(array);
                }
                if(delegate != null)
                    delegate.serviceDidFinishLoading();
            }
        });
    }

    @Override
    public boolean hasData() {
        return super.hasData();
    }

    public JSONArray renderDataSource(final JSONArray sourceJSON)
    {

        final ContentModel model = ContentModel.getSharedModel();
        final JSONArray result = new JSONArray();

        // An empty array is returned, not null, so an empty vodlist is cached and later calls take
        // the cached path.
        if(sourceJSON == null || sourceJSON.length() <= 0)
            return result;

        int count = 0;
        final int length = sourceJSON.length();
        // walks the list from the last item to the first
        for(int i = 0 ; i < length ; i++) {


            // Setting model.data makes isSeason and hasClipFiles test this item. With length 8,
            // indices run 7, 6, … 0, and after the loop the shared model is left pointing at index
            // 0.
            JSONObject item = model.data = sourceJSON.optJSONObject(length - i - 1);
            // Once five items are kept, the loop still walks the remaining entries but adds
            // nothing more.
            if( count < 5
                    && count < length
                    && !model.isSeason()
                    && model.hasClipFiles())
            {
                JSONHelper.put(result, item);
                count++;
            }
        }

        return result;
    }
}
