/*
 * Shows a list of universe rows built from the "sub_menu" array in the screen data. Each entry's
 * "service" name is resolved through ServiceFactory, and only services that report data become
 * UniverseItemModel rows. The rows go to a UniverseList created lazily by setData. viewWillAppear
 * lays the list out again and reloads it, skipping scroll-to-top and unchanged row counts when
 * restoring. A configuration change lays out the list again at the new screen width, and exit
 * resets the list, each service and RefreshManager.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.backend.services.AbstractService;
import qa.ooredoo.ooredootv.backend.services.ServiceFactory;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.components.universe.UniverseList;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;

public class UniverseView extends UniverseBase
{
    private String TAG =UniverseView.class.getSimpleName();

    protected UniverseList mUniverseList;
    protected ArrayList<UniverseItemModel> mDataArray;
    /**
     * Last orientation recorded; viewWillAppear compares it with the current one to reload the
     * list after a rotation that it did not handle.
     */
    protected int mCurrentOrientation;


    public UniverseView(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        mUniverseList = null;
        mCurrentOrientation = getResources().getConfiguration().orientation;

    }

    /**
     * Creates and attaches the list only once; later calls do nothing.
     */
    protected void addUniverseList()
    {
        if (mUniverseList == null)
        {
            mUniverseList = new UniverseList(getContext());

            addView(mUniverseList);
            layoutList();
        }
    }

    protected void layoutList()
    {
        if (mUniverseList != null)
        {
            // The width is set explicitly to the screen width for the current orientation, so it
            // must be recomputed after rotation; the top margin clears the nav bar.
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(getScreenWidth(isPortrait()), FrameLayout.LayoutParams.MATCH_PARENT);
            listParams.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
            mUniverseList.setLayoutParams(listParams);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void updateServices() {}

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
        layoutList();
    }

    @Override
    public void viewWillAppear(Boolean restoring)
    {
        super.viewWillAppear(restoring);

        // Checked again because super may have returned early without finding a navigation view;
        // in that case nothing below runs.
        if(mNavigationView == null){
            mNavigationView  = Router.getInstance().getNavigationView();
            if(mNavigationView == null){
                Log.d(TAG,"navigationView is null");
                return;
            }
        }


        mNavigationView.enableMenu(true);

        if (mUniverseList != null)
            mUniverseList.mNavigationView = mNavigationView;

        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        // A restored screen keeps its scroll position, while a fresh one may scroll back to the
        // top.
        if(mUniverseList != null) {
            if(restoring)
                mUniverseList.mIgnoreScrollToTop = true;
            else
                mUniverseList.mIgnoreScrollToTop = false;
        }

        layoutList();
        // Reloads first and then checks orientation, so a rotation forces a full list reload even
        // when reloadData kept the old rows.
        reloadData(restoring);

        if(mUniverseList!=null) {
            if(mCurrentOrientation != getResources().getConfiguration().orientation) {
                mUniverseList.reloadData();
                mCurrentOrientation = getResources().getConfiguration().orientation;
            }
        }

    }

    /**
     * Resets every service behind the current rows, then the list and the shared refresh state.
     */
    @Override
    public void exit()
    {
        super.exit();
        if (mUniverseList != null)
        {
            mUniverseList.reset();
        }

        if (mDataArray != null)
        {
            for (int i = 0; i < mDataArray.size(); i++)
            {
                mDataArray.get(i).service.reset();
            }
        }

        RefreshManager.getInstance().reset();
    }

    @Override
    public void setData(JSONObject data)
    {
        super.setData(data);

        addUniverseList();
        reloadData(false);
    }

    /**
     * A service that needs an update is reset and reloaded before hasData is checked. With
     * preserve set and the same row count as before, the list is left untouched: for example, 4
     * rows before and 4 after keeps the shown list, while 3 and 4 pushes the new array. The array
     * itself is replaced either way.
     */
    protected void reloadData(boolean preserve)
    {
        int    i;

        int oldCount = 0;

        if (mDataArray != null)
            oldCount = mDataArray.size();

        mDataArray = new ArrayList<UniverseItemModel>();

        if (mData != null)
        {
            try
            {
                // A missing "sub_menu", "service" or "id" throws, which stops the loop; the rows
                // gathered so far stay in mDataArray and the list is not updated.
                JSONArray array = mData.getJSONArray("sub_menu");

                for (i = 0; i < array.length(); i++)
                {
                    JSONObject item = array.getJSONObject(i);
                    AbstractService service;
                    UniverseItemModel model;

                    String serviceName = item.getString("service");
                    String title       = item.getString("id");

                    service = ServiceFactory.getServiceById(serviceName);

                    if (service != null)
                    {
                        if(service.shouldUpdate())
                            service.resetAndReload();

                        if(service.hasData()) {
                            model = new UniverseItemModel(title, service);
                            mDataArray.add(model);
                        }
                    }
                }

                if(preserve && oldCount == mDataArray.size())
                    return;

                mUniverseList.setDataArray(mDataArray);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
