/*
 * Base screen for the EPG option menus. It fills its parent below the navigation bar and shows a
 * bold white title label at the top left. When it appears, it restyles the shared navigation bar
 * to match its own background and keeps only the close button. Nav bar taps then either pop the
 * screen, or close the whole menu through the delegate or, when there is none, through the close
 * handler.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class BaseMenuView extends UIComponent
{
    /**
     * Receiver for menu actions; the close button path calls requestClose.
     */
    public interface BaseMenuDelegate
    {
        void requestClose();
        void filterWithTime(JSONObject data);
        void filterChannels(JSONArray selectedItems);
    }

    /**
     * Fallback that the close button uses only when no delegate is set.
     */
    public interface CloseHandler
    {
        void close();
    }

    public BaseMenuDelegate    mDelegate;
    public CloseHandler        mCloseHandler;
    protected REDLabel         mTitleView;


    public BaseMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        mTitleView = new REDLabel(context);
        addView(mTitleView);
        mTitleView.setText(localize("options"));
        applyFont(mTitleView.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        int titleHeight      = dpToPx(30);
        int titleSide        = dpToPx(20);


        // Matches the parent but moves the top down by the nav bar height, so menu content starts
        // below the navigation bar instead of under it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        setLayoutParams(lp);

        // The title is as wide as its text, 30dp tall and inset 20dp from the left.
        // ChannelsGridView starts its grid 30dp down so it sits below this band.
        lp = new FrameLayout.LayoutParams(-2, titleHeight);
        lp.setMargins(titleSide, 0, 0, 0);
        mTitleView.setLayoutParams(lp);

    }

    public void setTitle(String title)
    {
        this.mTitleView.setText(title);
    }
    //region Navigation Handling

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        // The nav bar gets the same colour as the view and loses its separator, so bar and menu
        // read as one panel; the empty nav title avoids showing the title twice.
        mNavigationView.hideAll();
        setBackgroundColor(D.colors.INFO_VIEW_BG);
        mNavigationView.setNavigationBarSkin(D.colors.INFO_VIEW_BG);
        mNavigationView.mNavigationBar.hideSeparator();
        mNavigationView.showCloseButton();
        mNavigationView.setTitle("");
    }

    @Override
    public void onNavBarClick(int btn, JSONObject data) {
        super.onNavBarClick(btn, data);

        // 0 is the back button, 11 the close button
        if(btn == 0)
        {
            popComponent(true);
        }
        else if(btn == 11)
        {
            // Dismiss any soft keyboard before the menu goes away.
            NotificationCenter.postNotification("CLOSE_KEYBOARD");

            if(mDelegate != null)
            {
                mDelegate.requestClose();
            }

            // With a delegate set, the close handler is never called.
            if(mDelegate == null && mCloseHandler != null)
            {
                mCloseHandler.close();
            }
        }
    }

    //endregion Navigation Handling
}
