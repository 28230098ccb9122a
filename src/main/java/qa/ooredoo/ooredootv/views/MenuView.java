/*
 * Builds the app's full-screen main menu: a header with back, logo and search, a title, a toggle
 * button, five navigation buttons in a three-row block, and a remote-control button. init creates
 * every child, records each button in a map keyed by menu id, attaches tap handlers and then calls
 * layoutSubViews, which sizes and positions everything from dp values and the usable screen
 * height. Taps on navigation buttons go through selectItem, which resets all buttons with
 * deselectAll, highlights the chosen one and passes the id and its model object to mMenuDelegate.
 * The menu slides in and out vertically; animateOut removes the view from its parent and from
 * PopupContainer when the animation ends, and can then request the search view. Whether the
 * remote-control button is usable depends on D.CONNECTED_TO_BOX, D.ALWAYS_ENABLE_RCU and whether
 * RemoteUpnPManager has found devices.
 */
package qa.ooredoo.ooredootv.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.Model;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.FontManager;

/**
 * Main menu of the app
 */
public class MenuView extends UIComponent {

    /**
     * Creates all child views in a fixed nesting: header and container are direct children, the
     * title, toggle, middle block and remote-control button sit inside the components container,
     * and the five navigation buttons sit inside the middle block. Listeners and map entries are
     * registered here, then layoutSubViews assigns the final layout params, and the remote-control
     * button gets its initial enabled state.
     */
    @Override
    protected void init(Context context) {

        super.init(context);

        // The map must exist before the buttons below register in it. Each entry holds "name",
        // "value" (the button itself) and "color" (the drawable shown while the item is selected).
        mIdColorMap = new HashMap<>();

        // Each navigation button is MENU_BTN_SIZE dp tall, with a square image of IMAGE_SIZE dp.
        // The title label takes the remaining height, so 110 - 70 gives 40 dp at one pixel per dp.
        final int imageSize = dpToPx(IMAGE_SIZE);
        final int titleHeight = dpToPx(MENU_BTN_SIZE) - imageSize;
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,  // width
                titleHeight                 // height
        );
        // The top margin puts the label 5 dp below the image, which starts at the top of the
        // button. These params are shared by every navigation button and the remote-control
        // button.
        titleParams.setMargins(
                0,                      // left
                dpToPx(5) + imageSize,    // top
                0,                      // right
                0                       // bottom
        );
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;

        // add menu header
        {
            mMenuHeader = new MenuHeader(context);
            addView(mMenuHeader);
        }

        // The big container under the header
        {
            mMenuContainer = new FrameLayout(context);
            addView(mMenuContainer);
        }

        // Container for everything that is not navigation bar
        {
            mMenuComponensContainer = new FrameLayout(context);
            mMenuContainer.addView(mMenuComponensContainer);
        }

        // Little title under nav bar
        {
            mMenuTitle = new REDLabel(context);
            mMenuComponensContainer.addView(mMenuTitle);
            // The title text comes from localize, so it follows the current language resources.
            mMenuTitle.setText(localize("mobile_tv"));
            applyFont(mMenuTitle.getLabel(), FontManager.OOREDOO_HEAVY, 32, Color.WHITE);
        }

        // First Item you are
        {
            mToggleButton = new REDImageButton(context);
            mMenuComponensContainer.addView(mToggleButton);
            // Layout params and font for this label are applied again in layoutSubViews, which
            // replaces this sizing.
            mToggleButton.setTitleLabel(localize("you_are"), dpToPx(30));
            mToggleButton.setStates(R.drawable.red_border_on_the_go, 0);

            JSONObject home = new JSONObject();
            JSONHelper.put(home, "name", "home");
            JSONHelper.put(home, "value", mToggleButton);
            JSONHelper.put(home, "color", R.drawable.red_home_110);
            // Registered under "home". selectItem and deselectAll compare the stored button to
            // mToggleButton and handle it differently from the other entries.
            mIdColorMap.put("home", home);

            mToggleButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {

                    // When connected to the box, the remote-control button is disabled unless UPnP
                    // devices are known and the toggle shows the border drawable. Otherwise the
                    // remote-control button is enabled (unless D.ALWAYS_ENABLE_RCU applies, which
                    // always enables it) and the toggle shows the home drawable.
                    if (D.CONNECTED_TO_BOX) {
                        disableRCU(!RemoteUpnPManager.getInstance().hasDevices());
                        mToggleButton.setStates(R.drawable.red_border_on_the_go, 0);
                    } else {
                        disableRCU(false);
                        mToggleButton.setStates(R.drawable.red_home_110, 0);
                    }

                    // Marks the switch as user-initiated before broadcasting, so listeners of
                    // "SWITCH_OTT" can read the flag while they handle it.
                    D.USER_TOGGLE_BOX = true;
                    NotificationCenter.postNotification("SWITCH_OTT");
                }
            });
        }

        // Container for 5 items
        {
            // Holds the five navigation buttons. layoutSubViews gives it a height of three button
            // rows and places each button by gravity inside it.
            mMiddleButtonsContainer = new FrameLayout(context);
            mMenuComponensContainer.addView(mMiddleButtonsContainer);
        }

        // On The Go
        {
            mTvOnTheGoButton = new REDImageButton(context);
            mMiddleButtonsContainer.addView(mTvOnTheGoButton);
            mTvOnTheGoButton.setStates(R.drawable.on_the_go, 0);

            JSONObject onTheGo = new JSONObject();
            JSONHelper.put(onTheGo, "name", "tv_on_the_go");
            JSONHelper.put(onTheGo, "value", mTvOnTheGoButton);
            JSONHelper.put(onTheGo, "color", R.drawable.red_on_the_go);
            mIdColorMap.put("tv_on_the_go", onTheGo);

            mTvOnTheGoButton.setImageSize(imageSize, imageSize, Gravity.CENTER_HORIZONTAL);
            // Allows this button's children to draw outside its bounds.
            mTvOnTheGoButton.setClipChildren(false);
            mTvOnTheGoButton.setTitleLabel(localize("on_the_go"), titleParams, Gravity.CENTER_HORIZONTAL);
            mTvOnTheGoButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    // The single-argument selectItem always notifies the delegate.
                    selectItem("tv_on_the_go");
                }
            });
        }

        // VOD
        {
            mOnDemandButton = new REDImageButton(context);
            mMiddleButtonsContainer.addView(mOnDemandButton);
            mOnDemandButton.setStates(R.drawable.vod_menu, 0);

            JSONObject vod = new JSONObject();
            JSONHelper.put(vod, "name", "vod_menu");
            JSONHelper.put(vod, "value", mOnDemandButton);
            JSONHelper.put(vod, "color", R.drawable.vod_menu_red);
            mIdColorMap.put("vod_menu", vod);

            mOnDemandButton.setImageSize(imageSize, imageSize, Gravity.CENTER_HORIZONTAL);
            mOnDemandButton.setTitleLabel(localize("on_demand"), titleParams, Gravity.CENTER_HORIZONTAL);
            mOnDemandButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    selectItem("vod_menu");
                }
            });
        }

        // Watch Now
        {
            mWatchNowButton = new REDImageButton(context);
            mMiddleButtonsContainer.addView(mWatchNowButton);
            mWatchNowButton.setStates(R.drawable.watch_now, 0);

            mWatchNowButton.setImageSize(imageSize, imageSize, Gravity.CENTER_HORIZONTAL);
            mWatchNowButton.setTitleLabel(localize("home"), titleParams, Gravity.CENTER_HORIZONTAL);
            JSONObject watchNow = new JSONObject();
            JSONHelper.put(watchNow, "name", "watch_now");
            JSONHelper.put(watchNow, "value", mWatchNowButton);
            JSONHelper.put(watchNow, "color", R.drawable.red_watch_now);
            mIdColorMap.put("watch_now", watchNow);

            mWatchNowButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    selectItem("watch_now");
                }
            });
        }

        // TV Guide
        {
            mTVGuideButton = new REDImageButton(context);
            mMiddleButtonsContainer.addView(mTVGuideButton);
            mTVGuideButton.setStates(R.drawable.tv_guide, 0);

            mTVGuideButton.setImageSize(imageSize, imageSize, Gravity.CENTER_HORIZONTAL);
            mTVGuideButton.setTitleLabel(localize("tv_guide"), titleParams, Gravity.CENTER_HORIZONTAL);
            JSONObject tvGuide = new JSONObject();
            // The map key and "name" for the TV guide are "epg". deselectAll resolves the
            // unselected drawable from "name", and the delegate receives "epg" as the id.
            JSONHelper.put(tvGuide, "name", "epg");
            JSONHelper.put(tvGuide, "value", mTVGuideButton);
            JSONHelper.put(tvGuide, "color", R.drawable.red_tv_guide);
            mIdColorMap.put("epg", tvGuide);
            mTVGuideButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    selectItem("epg");
                }
            });
        }

        // Settings
        {
            mSettingsButton = new REDImageButton(context);
            mMiddleButtonsContainer.addView(mSettingsButton);
            mSettingsButton.setStates(R.drawable.settings, 0);

            mSettingsButton.setImageSize(imageSize, imageSize, Gravity.CENTER_HORIZONTAL);
            mSettingsButton.setTitleLabel(localize("settings"), titleParams, Gravity.CENTER_HORIZONTAL);
            JSONObject settings = new JSONObject();
            JSONHelper.put(settings, "name", "settings");
            JSONHelper.put(settings, "value", mSettingsButton);
            JSONHelper.put(settings, "color", R.drawable.red_settings);
            // Settings is registered, but selectItem never highlights it and does not deselect the
            // others. Tapping it only notifies the delegate.
            mIdColorMap.put("settings", settings);
            mSettingsButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    selectItem("settings");
                }
            });
        }

        // Remote Control
        {
            mRemoteControlButton = new REDImageButton(context);
            // The remote-control button sits outside the middle block, directly in the components
            // container, so it is positioned by its own top margin instead of by gravity.
            mMenuComponensContainer.addView(mRemoteControlButton);
            mRemoteControlButton.setStates(R.drawable.rcu, 0);

            mRemoteControlButton.setImageSize(imageSize, imageSize, Gravity.CENTER_HORIZONTAL);
            mRemoteControlButton.setTitleLabel(localize("remote_control"), titleParams, Gravity.CENTER_HORIZONTAL);

            JSONObject rcu = new JSONObject();
            JSONHelper.put(rcu, "name", "remote_control");
            JSONHelper.put(rcu, "value", mRemoteControlButton);
            JSONHelper.put(rcu, "color", R.drawable.red_rcu);
            mIdColorMap.put("remote_control", rcu);

            mRemoteControlButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    selectItem("remote_control");
                }
            });
        }

        // The menu fills its parent. The area outside the buttons belongs to this view and catches
        // the outside tap below.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,    // width
                ViewGroup.LayoutParams.MATCH_PARENT     // height
        ));

        // handle back button
        {
            mMenuHeader.mBackButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    // Back closes the menu without setting mOpenSearchView, so no search view is
                    // requested when the animation ends.
                    animateOut();
                }
            });
        }

        setBackgroundColor(D.colors.MENU_BG);

        // open search view
        {
            mMenuHeader.mSearchButton.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    // The flag is set before animateOut starts. The animation-end listener reads
                    // it, posts "OPEN_SEARCH_VIEW" and clears it.
                    mOpenSearchView = true;
                    animateOut();
                }
            });
        }

        // Must run after all children above exist, because it sets layout params on every one of
        // them.
        layoutSubViews();

        // Tapping outside the items closes the menu
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut();
            }
        });

        // Only UPnP device discovery is checked here. animateIn checks again, this time also
        // taking the box connection into account.
        disableRCU(!RemoteUpnPManager.getInstance().hasDevices());
    }

    /**
     * Disabled means not tappable and drawn at half opacity. D.ALWAYS_ENABLE_RCU overrides the
     * request, so with that flag set the button is always enabled at full opacity.
     */
    protected void disableRCU(boolean shouldDisable)
    {
        if (!D.ALWAYS_ENABLE_RCU && shouldDisable)
        {
            mRemoteControlButton.setEnabled(false);
            mRemoteControlButton.setAlpha(0.5f);
        }
        else
        {
            mRemoteControlButton.setEnabled(true);
            mRemoteControlButton.setAlpha(1f);
        }
    }

    /**
     * Paints fixed background colors on the title, most buttons and the components container so
     * their bounds show on screen. Nothing in this class calls it.
     */
    public void showColors() {
        mMenuTitle.setBackgroundColor(Color.RED);
        mToggleButton.setBackgroundColor(Color.CYAN);
        mTVGuideButton.setBackgroundColor(Color.CYAN);
        mTvOnTheGoButton.setBackgroundColor(Color.CYAN);
        mWatchNowButton.setBackgroundColor(Color.CYAN);
        mSettingsButton.setBackgroundColor(Color.CYAN);
        mRemoteControlButton.setBackgroundColor(Color.CYAN);
        mMenuComponensContainer.setBackgroundColor(Color.GREEN);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Turning a phone to landscape closes the menu. Tablets keep it open in any orientation.
        if (isLandscape() && !isTablet()) {
            animateOut();
        }
    }

    /**
     * Highlights the item and notifies the delegate
     */
    public void selectItem(String id, boolean shouldPostOnDelegate) {

        // A null id skips highlighting, and so does "settings", but the model lookup and delegate
        // call below still run. For any other id all items are reset first, then a known id gets
        // its "color" drawable and red title.
        if (id != null && !id.equals("settings")) {

            deselectAll();
            if (mIdColorMap != null) {
                if (mIdColorMap.containsKey(id)) {
                    JSONObject component = mIdColorMap.get(id);
                    if (component != null) {
                        REDImageButton button = (REDImageButton) component.opt("value");
                        // The toggle button's look is set only by its own tap handler and by
                        // deselectAll, so selecting "home" resets everything without highlighting
                        // it.
                        if (button != mToggleButton) {
                            button.setStates(component.optInt("color"), 0);
                            button.setTitleColor(D.colors.RED_TEXT);
                        }
                    }
                }
            }
        }

        // The model object is fetched even for null or "settings" ids and passed to the delegate
        // unchanged.
        JSONObject item = Model.getInstance().getMenuObject(id);
        // The delegate is called only when shouldPostOnDelegate is false and a delegate has been
        // set.
        if (mMenuDelegate != null && !shouldPostOnDelegate) {
            mMenuDelegate.onMenuItemPress(id, item);
        }
    }

    /**
     * Button taps use this overload, which passes false, so every tap reaches mMenuDelegate when
     * one is set.
     */
    public void selectItem(String id) {
        selectItem(id, false);
    }

    /**
     * Layout all the subviews
     */
    protected void layoutSubViews() {

        // common sizes
        final int sizeBox = dpToPx(110);

        // Fist Item component height
        final int componentHeight = dpToPx(HOME_SIZE);

        // The size of the image inside Fist Item
        final int imageSize = dpToPx(HOME_IMAGE_SIZE);

        // The title row uses HOME_SIZE, the same 40 dp height as the toggle row.
        int titleHeight = dpToPx(HOME_SIZE);

        final int verticalMarginLogo = dpToPx(10);

        final int navBarHeight = dpToPx(D.NAV_BAR_HEIGHT);
        // Usable height is the screen height in the current orientation minus the nav bar (the
        // header height) and the status bar.
        final int screenHeight = getScreenHeight(isPortrait()) - navBarHeight - getStatusBarHeight();

        int verticalMargin;
        final int totalRowsHeight = sizeBox * 3;
        // The space left over after three 110 dp rows, the title, the 10 dp logo gap and the
        // toggle row is split into vertical margins. Example at one pixel per dp with 600 usable:
        // 600 - 330 - 40 - 10 - 40 = 180, and 180 / 5 = 36.
        final int remains = screenHeight - totalRowsHeight - titleHeight - verticalMarginLogo - componentHeight;
        verticalMargin = (int) (remains / 5); // 5 is magic number
        // On short screens remains is negative, so the margin is clamped to zero and rows touch.
        if (verticalMargin < 0) {
            verticalMargin = 0;
        }

        // 60 is also a Magic number
        final int maxVerticalMargin = dpToPx(60);
        // Tablets in portrait always use the 60 dp maximum. Elsewhere the margin is capped at 60
        // dp, so the example's 36 stays 36.
        if ((isTablet() && isPortrait()) || verticalMargin > maxVerticalMargin) {
            verticalMargin = maxVerticalMargin;
        }

        // The button block is a fixed 320 dp wide and centred, so it does not stretch on wide
        // screens.
        final int menuWidth = dpToPx(320);

        // Block Menu Header
        {
            final FrameLayout.LayoutParams menuHeaderParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,  // width
                    navBarHeight                // height
            );
            // The header height matches the nav bar height subtracted from screenHeight above.
            mMenuHeader.setLayoutParams(menuHeaderParams);
        }

        // Layout MenuContainer
        {
            final FrameLayout.LayoutParams menuContainerParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,  // width
                    LayoutParams.MATCH_PARENT   // height
            );
            // The container starts below the header, so the centred components container is
            // centred in the area under it.
            menuContainerParams.setMargins(
                    0,                          // left
                    navBarHeight,               // top
                    0,                          // right
                    0                           // bottom
            );
            mMenuContainer.setLayoutParams(menuContainerParams);
        }

        // Component containers
        {
            final FrameLayout.LayoutParams menuComponentsContainerParams = new FrameLayout.LayoutParams(
                    menuWidth,                  // width
                    LayoutParams.WRAP_CONTENT   // height
            );
            menuComponentsContainerParams.gravity = Gravity.CENTER;
            mMenuComponensContainer.setLayoutParams(menuComponentsContainerParams);
        }

        // Title
        {
            final FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,  // width
                    titleHeight                 // height
            );

            // Half a margin above the title: 18 with the example margin of 36.
            int top = verticalMargin / 2;
            titleParams.setMargins(
                    0,                          // left
                    top,                        // top
                    0,                          // right
                    0                           // bottom
            );
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
            mMenuTitle.setLayoutParams(titleParams);
        }

        // layout Home Button
        int top = titleHeight + verticalMargin + verticalMarginLogo;
        {
            FrameLayout.LayoutParams toggleButtonParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,  // width
                    componentHeight             // height
            );
            toggleButtonParams.setMargins(
                    0,                          // left
                    top,                        // top
                    0,                          // right
                    0                           // bottom
            );
            toggleButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
            mToggleButton.setLayoutParams(toggleButtonParams);

            final FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,  // width
                    LayoutParams.WRAP_CONTENT   // height
            );
            // The label is vertically centred inside the 40 dp toggle row. Its width is measured
            // next to position the image.
            titleParams.gravity = Gravity.CENTER_VERTICAL;

            mToggleButton.setTitleLabel(localize("you_are"), titleParams, Gravity.CENTER_HORIZONTAL);
            applyFont(mToggleButton.mLabel.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

            // getMeasuredWidth returns zero until a measure pass has run. A spec of 0 is
            // UNSPECIFIED, which gives the label's natural text width.
            mToggleButton.mLabel.measure(0, 0); // must call measure!
            int width = mToggleButton.mLabel.getMeasuredWidth();

            FrameLayout.LayoutParams homeImageViewParams = new FrameLayout.LayoutParams(
                    imageSize,  // width
                    imageSize   // height
            );

            // The image starts 5 dp past the label's right edge, so label and image sit side by
            // side on one line.
            homeImageViewParams.setMargins(
                    width + dpToPx(5), // left
                    0,                 // top
                    0,                 // right
                    0                  // bottom
            );
            homeImageViewParams.gravity = Gravity.CENTER_VERTICAL;
            mToggleButton.setImageParams(homeImageViewParams);
        }



        // Container for 5 items
        top = top + componentHeight + verticalMargin / 2;
        {
            // Three button rows tall. With gravity, the first two buttons take the top corners,
            // Watch Now the vertical centre and the last two the bottom corners, so rows are
            // spaced by the container height, not by verticalMargin.
            FrameLayout.LayoutParams middleButtonsContainerParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,  // width
                    sizeBox * 3                 // height
            );
            middleButtonsContainerParams.setMargins(
                    0,                          // left
                    top,                        // top
                    0,                          // right
                    0                           // bottom
            );
            mMiddleButtonsContainer.setLayoutParams(middleButtonsContainerParams);
        }

        // on the go
        {
            FrameLayout.LayoutParams onTheGoParams = new FrameLayout.LayoutParams(
                    sizeBox, // width
                    sizeBox  // height
            );
            // Only horizontal gravity is set, so the button sits at the top of the block.
            onTheGoParams.gravity = Gravity.LEFT;
            mTvOnTheGoButton.setLayoutParams(onTheGoParams);
        }

        // on demand
        {
            FrameLayout.LayoutParams onDemandParams = new FrameLayout.LayoutParams(
                    sizeBox, // width
                    sizeBox  // height
            );
            onDemandParams.gravity = Gravity.RIGHT;
            mOnDemandButton.setLayoutParams(onDemandParams);
        }

        // watch Now
        {
            FrameLayout.LayoutParams watchNowParams = new FrameLayout.LayoutParams(
                    sizeBox, // width
                    sizeBox  // height
            );
            // CENTER puts Watch Now in the middle of both axes, forming the one-button middle row.
            watchNowParams.gravity = Gravity.CENTER;
            mWatchNowButton.setLayoutParams(watchNowParams);
        }


        // height of one row including its margin
        final int rowHeight = sizeBox + verticalMargin;

        // TV Guide
        {
            FrameLayout.LayoutParams tvGuideParams = new FrameLayout.LayoutParams(
                    sizeBox, // width
                    sizeBox  // height
            );
            tvGuideParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            mTVGuideButton.setLayoutParams(tvGuideParams);
        }

        // settings
        {
            FrameLayout.LayoutParams tvGuideParams = new FrameLayout.LayoutParams(
                    sizeBox, // width
                    sizeBox  // height
            );
            tvGuideParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mSettingsButton.setLayoutParams(tvGuideParams);
        }

        // RCU
        {
            FrameLayout.LayoutParams rcuParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, // width
                    sizeBox                    // height
            );
            rcuParams.gravity = Gravity.CENTER_HORIZONTAL;
            rcuParams.setMargins(
                    0,                          // left
                    top + (rowHeight + verticalMargin / 2) + rowHeight, // top
                    0,                          // right
                    verticalMargin / 2          // bottom
            );
            mRemoteControlButton.setLayoutParams(rcuParams);
        }

    } // layout subviews ends

    /**
     * This Deselect All components in the list
     */
    public void deselectAll() {
        // Does nothing on an empty map. Otherwise every entry is reset, including any not
        // currently highlighted.
        if (mIdColorMap != null && mIdColorMap.size() != 0) {

            for (String key : mIdColorMap.keySet()) {
                JSONObject component = mIdColorMap.get(key);
                if (component != null) {
                    REDImageButton button = (REDImageButton) component.opt("value");
                    if (button == mToggleButton) {
                        // The toggle shows the home drawable when connected and the border
                        // drawable otherwise, the reverse of the choice its own tap handler makes.
                        if (D.CONNECTED_TO_BOX) {
                            button.setStates(R.drawable.red_home_110, 0);
                        } else {
                            button.setStates(R.drawable.red_border_on_the_go, 0);
                        }
                    } else {
                        button.setTitleColor(Color.WHITE);
                        // The unselected drawable is looked up from the entry's "name" string
                        // through D.getResourceId, not stored in the entry.
                        int colorId = D.getResourceId(component.optString("name"));
                        button.setStates(colorId, 0);
                    }
                }
            }
        }
    }

    @Override
    public void viewWillAppear(Boolean isInitialShow) {
        // Tablets are locked to landscape and phones to portrait each time the menu appears.
        if (isTablet()) {
            requestLandscapeOnly();
        } else {
            requestPortraitOnly();
        }
    }

    /**
     * check if menu view is open
     *
     * @return true if Open
     */
    public boolean isOpen() {
        // Set to true at the start of animateIn and to false at the start of animateOut, not when
        // the animations finish.
        return mIsOpen;
    }

    /**
     * Slides the menu in from the bottom
     */
    public void animateIn() {
        mIsOpen = true;
        // Starts one full screen height below and slides to its resting place in 200 ms.
        final int screenHeight = getScreenHeight(isPortrait());
        Animation animation = new TranslateAnimation(0, 0, screenHeight, 0);
        animation.setDuration(200);
        startAnimation(animation);
        // Disable the RCU when neither connected to the box nor any device was found
        disableRCU(!D.CONNECTED_TO_BOX && !RemoteUpnPManager.getInstance().hasDevices());
    }


    /**
     * Slides the menu out to the bottom and removes it
     */
    public void animateOut() {
        // Back, search, an outside tap and a phone rotation to landscape all close the menu
        // through here.
        mIsOpen = false;
        final int screenHeight = getScreenHeight(isPortrait());
        Animation animation = new TranslateAnimation(0, 0, 0, screenHeight);
        animation.setDuration(200);

        // Inside the anonymous listener, this refers to the listener, so the menu is captured here
        // to pass to removePopup.
        MenuView self = this;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation to end so the slide stays visible. The view is
                // then detached and unregistered from PopupContainer.
                removeFromParent();
                PopupContainer.getInstance().removePopup(self);
                // The search request is posted only after the menu is gone, and the flag is reset
                // so a later close does not post it again.
                if (mOpenSearchView) {
                    NotificationCenter.postNotification("OPEN_SEARCH_VIEW");
                    mOpenSearchView = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Empty
            }
        });
        startAnimation(animation);
    }

    public void setDataArray(JSONArray dataArray) {
    }


    /**
     * Receiver for item selections. It may stay null, in which case selectItem only updates the
     * highlighting.
     */
    public OnMenuItemClick mMenuDelegate;
    /**
     * Receives the selected id and the object Model returned for that id.
     */
    public interface OnMenuItemClick{
        void onMenuItemPress(String id, JSONObject object);
    }

    /**
     * Header Component
     */
    public class MenuHeader extends UIComponent {

        public MenuHeader(@NonNull Context context)
        {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            setBackgroundColor(D.colors.MENU_BG);

            final int imageSize = dpToPx(20);

            // Back button
            {
                mBackButton = new REDImageButton(context);
                addView(mBackButton);
                mBackButton.setStates(R.drawable.big_back, 0);
                // The back image is 15 by 20 dp, centred in a 45 dp square tap target set in
                // layoutSubViews.
                mBackButton.setImageSize(dpToPx(15), dpToPx(20), Gravity.CENTER);
            }

            // Logo Image
            {
                mLogoImage = new ImageView(context);
                addView(mLogoImage);
                mLogoImage.setImageResource(R.drawable.ooredoo_big_logo);
            }

            // Search View
            {
                mSearchButton = new REDImageButton(context);
                addView(mSearchButton);
                mSearchButton.setStates(R.drawable.big_search, 0);
                mSearchButton.setImageSize(imageSize, imageSize, Gravity.CENTER);
            }

            // handle the separator
            {
                mSeparator = new View(context);
                mSeparator.setBackgroundColor(D.colors.MENU_SEPARATOR);
                addView(mSeparator);
            }

            // Runs after all four children exist, because it sets params on each one.
            layoutSubViews();
        }

        /**
         * layout all components in the view
         */
        public void layoutSubViews() {
            // Back Button
            {
                final int backButtonSize = dpToPx(45);
                FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(
                        backButtonSize,  // width
                        backButtonSize   // height
                );
                // Back on the left edge and search on the right, both vertically centred in the
                // header.
                backButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                mBackButton.setLayoutParams(backButtonParams);
            }

            // search button
            {
                final int searchButtonSize = dpToPx(45);
                FrameLayout.LayoutParams searchButtonParams = new FrameLayout.LayoutParams(
                        searchButtonSize,   // width
                        searchButtonSize    // height
                );
                searchButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                mSearchButton.setLayoutParams(searchButtonParams);
            }

            // logo
            {
                FrameLayout.LayoutParams logoParams;
                int width, height;
                // Tablets use a 120 by 24 dp logo and phones 113 by 20 dp, centred in the header.
                if (isTablet()) {
                    width = dpToPx(120);
                    height = dpToPx(24);
                } else {
                    width = dpToPx(113);
                    height = dpToPx(20);
                }

                logoParams = new FrameLayout.LayoutParams(
                        width,   // width
                        height    // height
                );
                logoParams.gravity = Gravity.CENTER;
                mLogoImage.setLayoutParams(logoParams);
            }

            // seprator
            {
                FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, // width
                        dpToPx(1)                  // height
                );

                // The 1 dp line is inset 25 dp on both sides. Its top margin of NAV_BAR_HEIGHT - 1
                // places it on the header's last dp row.
                logoParams.setMargins(
                        dpToPx(25),                         // left
                        dpToPx(D.NAV_BAR_HEIGHT-1),                          // top
                        dpToPx(25),                         // right
                        0                                   // bottom
                );
                mSeparator.setLayoutParams(logoParams);
            }
        }

        /**
         * Public so the enclosing menu can attach tap listeners to the back and search buttons.
         */
        public ImageView mLogoImage;
        public REDImageButton mBackButton;
        public REDImageButton mSearchButton;
        public View mSeparator;
    }

    /***** Variables ********/
    private HashMap<String, JSONObject> mIdColorMap;

    private FrameLayout mMenuContainer;
    private FrameLayout mMenuComponensContainer;
    private REDLabel mMenuTitle;

    private REDImageButton mToggleButton;
    private MenuHeader mMenuHeader;

    private FrameLayout mMiddleButtonsContainer;

    private REDImageButton mTvOnTheGoButton;
    private REDImageButton mOnDemandButton;
    private REDImageButton mWatchNowButton;
    private REDImageButton mTVGuideButton;

    private REDImageButton mSettingsButton;
    private REDImageButton mRemoteControlButton;

    /**
     * True while the menu is shown or sliding in.
     */
    private boolean mIsOpen;
    /**
     * Set by the search button and read when the closing animation ends.
     */
    private boolean mOpenSearchView;

    /*** Constants ******/
    private final int HOME_SIZE         = 40;
    /**
     * All four sizes are in dp and pass through dpToPx before use. MENU_BTN_SIZE and IMAGE_SIZE
     * size the navigation buttons in init, and HOME_IMAGE_SIZE sizes the toggle button image.
     */
    private final int MENU_BTN_SIZE     = 110;
    private final int IMAGE_SIZE        = 70;
    private final int HOME_IMAGE_SIZE   = 40;

    /***** Constructor/Init ********/
    public MenuView(@NonNull Context context)
    {
        super(context);
    }

}
