/*
 * Base screen for universe views. init sets the background and focus order. viewWillAppear fetches
 * the navigation view from Router if needed, resets the bar, shows the localized title from the
 * data's "id", shows menu and search, and locks phones to portrait. Nav-bar commands open the
 * remote view (13), pop the screen (0), restore the title and close the search bar (6), or post
 * OPEN_SEARCH_VIEW (4, 5, 10), carrying the search text when there is some.
 */
package qa.ooredoo.ooredootv.views.universe;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.activities.Router;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class UniverseBase  extends UIComponent
{
    private String TAG =UniverseBase.class.getSimpleName();

    public UniverseBase(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        // With FOCUS_BEFORE_DESCENDANTS, this container is offered focus before its children.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        setBackgroundColor(D.colors.APP_BG);
    }

    @Override
    public void viewWillAppear(Boolean restoring)
    {
        super.viewWillAppear(restoring);

        // If Router has no navigation view yet, the method returns early and the bar, title and
        // orientation are left as they were.
        if(mNavigationView == null){
            mNavigationView  = Router.getInstance().getNavigationView();
            if(mNavigationView == null){
                Log.d(TAG,"navigationView is null");
                return;
            }
        }


        mNavigationView.hideAll();
        mNavigationView.setNavigationBarSkin(D.colors.NAV_BAR_BG);

        if (mData != null) {
            mNavigationView.setTitle(localize(JSONHelper.getString(mData, "id")));
            applyFont(mNavigationView.getTitleLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        }

        mNavigationView.showMenu();
        mNavigationView.showSearch();


        // Only tablets may rotate; SearchView relies on this when it rebuilds the grid only on
        // tablets.
        if(!isTablet()) {
            requestPortraitOnly();
        }

    }

    /**
     * Clears the screen data; UniverseView extends this to reset its list and services.
     */
    public void exit()
    {
        reset();
    }


    public void reset()
    {
        mData = null;
    }

    @Override
    public void viewWillDisappear(Boolean keepState)
    {
        super.viewWillDisappear(keepState);
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
    }

    /**
     * Puts the title back with the same text and font as viewWillAppear; command 6 uses it after
     * the search bar closes.
     */
    protected void reShowTitle(){

        if (mData != null) {
            mNavigationView.setTitle(localize(JSONHelper.getString(mData, "id")));
            applyFont(mNavigationView.getTitleLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        }

    }

    @Override
    public void onNavBarClick(int command, JSONObject additionalData)
    {
        // super runs first, then this class adds its own handling for the listed commands.
        super.onNavBarClick(command, additionalData);
        switch (command)
        {
            case 13:
                Router.getInstance().openRemoteView();
                break;

            case 0: {
                popComponent(true);
                break;
            }

            case 4: {

                NotificationCenter.postNotification("OPEN_SEARCH_VIEW");
                break;
            }
            case 6: {
                reShowTitle();
                mNavigationView.showSearch();
                mNavigationView.hideSearchBar();
                break;
            }

            case 5: {

                Log.d("UniverseView", "PERFORM_SEARCH  :" + additionalData.optString("searchText"));
                String searchText = additionalData.optString("searchText");
                // The whole payload, including its searchText, is forwarded to the search view.
                searchHandler(additionalData);
                break;
            }

            case 10: {

                // The typed text is wrapped under the same "searchText" key that command 5
                // carries; blank text only hides the bar.
                String searchText = mNavigationView.getSearchInputText();

                if (searchText == null || searchText.isEmpty()) {
                    mNavigationView.hideSearchBar();
                }
                else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("searchText",searchText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    searchHandler(jsonObject);
                }
                break;
            }
        }
    }

    /**
     * A null payload only logs; otherwise the payload rides along with the OPEN_SEARCH_VIEW
     * notification.
     */
    public void searchHandler(JSONObject additionalData){
        if (additionalData != null) {
            NotificationCenter.postNotification("OPEN_SEARCH_VIEW", additionalData);
        }
        else {
            Log.d("UniverseView", "PERFORM_SEARCH  :no Search Text");
        }
    }
}
