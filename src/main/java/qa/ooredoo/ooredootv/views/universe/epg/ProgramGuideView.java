/*
 * Shows a programme guide grid for the enabled channels one day at a time, with date navigation in
 * the navigation bar. init builds the service and subviews. On a non-animated appearance the date
 * list is rebuilt around the current time, the selected date is set, which fetches programmes, and
 * the timeline is configured. Arrow clicks and picker selection both end in setSelectedDate, which
 * asks ProgramGuideService for that day and shows a full-screen indicator until the service
 * delegate reports data. redrawData then hands the grid the loaded channels and the day bounds.
 * Selecting a grid item publishes it through the shared content model and a notification.
 */
package qa.ooredoo.ooredootv.views.universe.epg;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.services.epg.ProgramGuideService;
import qa.ooredoo.ooredootv.components.REDFilterView;
import qa.ooredoo.ooredootv.components.REDTableView;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.epg.REDEPGView;
import qa.ooredoo.ooredootv.components.indicators.ActivityIndicator;
import qa.ooredoo.ooredootv.components.indicators.ProcessingIndicator;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.views.common.PickerView;
import qa.ooredoo.ooredootv.views.universe.UniverseView;

/**
 * Acts as delegate for the navigation filter (arrows and title), for the dates picker (selection)
 * and for the grid, which loadSubViews points at this instance.
 */
public class ProgramGuideView extends UniverseView implements REDFilterView.REDFilterDelegate, PickerView.PickerViewDelegate, REDTableView.REDTableViewDelegate {
    //Properties
    protected Context mContext;
    /**
     * Display mode: 0 until showTimeline runs, then 1 on phones and 2 on tablets. While it is 0,
     * arrow clicks are ignored and redrawData skips the title update.
     */
    protected int mMode;
    /**
     * Created and registered only on phones, registered again on animated appearances and removed
     * when the view disappears on phones.
     */
    protected UIComponent.KeyBoardListener mKeyboardListener;
    private PopupFactory.PopOverView mPopOverView;

    //Services
    protected ProgramGuideService mService;

    //Subviews
    protected FrameLayout mOverlays;
    protected FrameLayout mTimeBarOverlay;
    protected ProcessingIndicator mActivityIndicator;
    /**
     * Small bottom bar shown while the service loads more data, separate from the full-screen
     * activity indicator.
     */
    protected LoadingRow mLoadingMoreIndicator;
    protected REDFilterView mDatesFilterView;
    protected FrameLayout mHolder;
    protected PickerView mDatesPicker;

    protected REDEPGView mGridView;

    //Dates components
    protected JSONArray mDatesArray;
    /**
     * Entries are objects with a display name and a Date value; mDatesArray holds nine days and
     * mSelectedDatesArray normally holds the one selected entry.
     */
    protected JSONArray mSelectedDatesArray;
    protected Date mSelectedDate;
    protected Date mNowDate;

    //Custom properties
    protected JSONArray mChannels;
    /**
     * Set on a non-animated appearance so that the next redraw scrolls the grid to the live
     * position once, then cleared.
     */
    protected Boolean mShouldScrollToLive;


    public ProgramGuideView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mContext = context;
        mService = new ProgramGuideService();
        loadSubViews(context);
        // On tablets no keyboard listener is created, so mKeyboardListener stays null there.
        if(!isTablet()){
            mKeyboardListener = new UIComponent.KeyBoardListener() {
                @Override
                public void onKeyboardAppear() {
                }

                @Override
                public void onKeyboardDisappear() {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);
                }
            };
            setKeyboardListener(mKeyboardListener);
        }
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        if (mNavigationView != null) {
            mNavigationView.hideAll();
            mNavigationView.showFilterView();
            mNavigationView.showMenu();
            mNavigationView.showSearch();
            mNavigationView.setFilterViewDelegate(this);
        }
        // A non-animated appearance rebuilds the dates around now and reloads the guide for the
        // current date. An animated one keeps the current day and only restores the phone keyboard
        // listener.
        if (!animated) {
            mShouldScrollToLive = true;
            redrawDatesArray();
            setSelectedDate(mNowDate);
            showTimeline();
        } else {
            if(!isTablet() && mKeyboardListener!=null){
                setKeyboardListener(mKeyboardListener);
            }
        }
        if(!isTablet()){
            requestAutoOrientation();
        }
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);
        if(!isTablet()){
            removeKeyboardListener();
        }
    }

    @Override
    public void exit() {
        super.exit();
        // Clears the service and stops the grid's time-bar timer; the grid always exists here
        // because init builds it through loadSubViews.
        mService.reset();
        mGridView.stopTimeBarTimer();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isTablet();
    }

    @Override
    public void setData(JSONObject data) {
        // Only stores the data; the superclass version is not called.
        mData = data;
    }

    @Override
    protected void reloadData(boolean onlyIfChanged) {
        //Do nothing.
        //This is done to stop inherited method from breaking logic
        Log.d("NOT CALL SUPER","FOR EPG");
    }

    /**
     * The holder carries the grid with the loading row drawn above it. The overlays and the
     * activity indicator are added after the holder, so they draw on top of it.
     */
    protected void loadSubViews(Context context) {
        mLoadingMoreIndicator = new LoadingRow(context);
        mActivityIndicator = ProcessingIndicator.newInstance(context);
        mHolder = new FrameLayout(context);
        mOverlays  = new FrameLayout(context);
        mTimeBarOverlay  = new FrameLayout(context);
        mGridView = new REDEPGView(context);
        mGridView.mDelegate = this;
        mOverlays.addView(mTimeBarOverlay);
        mHolder.addView(mGridView);
        mLoadingMoreIndicator.setVisibility(View.GONE);
        mHolder.addView(mLoadingMoreIndicator);
        addView(mHolder);
        addView(mOverlays);
        addView(mActivityIndicator);
        layoutSubViews();
    }

    protected void layoutSubViews() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Holder and overlays share one params object, so both start below the navigation bar
        // height.
        params.setMargins(0, dpToPx(DOld.NAV_BAR_HEIGHT), 0, 0);
        mHolder.setLayoutParams(params);
        mOverlays.setLayoutParams(params);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
        mGridView.setLayoutParams(params);
        // The time-bar overlay is DOld.EPG_ROW_HEIGHT dp wide on phones and
        // DOld.EPG_HEADER_WIDTH_PAD dp on tablets, with the EPG header height.
        int width = DOld.EPG_ROW_HEIGHT;
        if (isTablet()) width = DOld.EPG_HEADER_WIDTH_PAD;
        params = new FrameLayout.LayoutParams(dpToPx(width), dpToPx(DOld.EPG_HEADER_HEIGHT));
        params.setMargins(0, 0, 0, 0);
        mTimeBarOverlay.setLayoutParams(params);
        mTimeBarOverlay.setBackgroundColor(DOld.colors.EPG_BACKGROUND_COLOR);
    }

    protected void showActivityIndicator() {
        // Hides the small loading row first. Then, on the UI thread, it shows the full indicator
        // and makes the holder and overlays INVISIBLE, which keeps their layout while hiding them.
        mLoadingMoreIndicator.hideLoader();
        if (mActivityIndicator != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityIndicator.setVisibility(View.VISIBLE);
                    mActivityIndicator.startAnimation();
                    mHolder.setVisibility(View.INVISIBLE);
                    mOverlays.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    protected void hideActivityIndicator() {
        // Reverses showActivityIndicator on the UI thread; when the indicator is null, both
        // methods skip all visibility changes.
        if (mActivityIndicator != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityIndicator.setVisibility(View.GONE);
                    mActivityIndicator.stopAnimation();
                    mHolder.setVisibility(View.VISIBLE);
                    mOverlays.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void setSelectedDate(Date date) {
        // Every date change, whether from appearance, arrows or picker, passes through here and
        // starts a fresh fetch.
        mSelectedDate = date;
        reloadData();
    }


    protected JSONArray getChannelsSource() {
        return BackendProxy.getInstance().mChannelsManager.getEnabledChannels();
    }

    protected void reloadData() {
        // Requests the day's programmes for the enabled channels and shows the full-screen
        // indicator, then installs a new delegate that replaces the one from any earlier call.
        mService.fetchPrograms(getChannelsSource(), mSelectedDate);
        showActivityIndicator();
        mService.delegate = new ServiceDelegate() {
            @Override
            public void serviceWillStartLoading() {
                // Shows the bottom loading row, which ignores the call while it is already shown.
                mLoadingMoreIndicator.showLoader();
            }

            @Override
            public void serviceDataUpdate() {
                // Keeps the channels from the service, then hides the indicator and redraws
                // through runOnUiThread so the view work runs on the UI thread.
                mChannels = mService.currentLoadedChannels;
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      hideActivityIndicator();
                                      redrawData();
                                  }
                });

            }

            @Override
            public void serviceDidFinishLoading() {
            }
        };
    }

    protected void redrawData() {
        mLoadingMoreIndicator.hideLoader();
        // The grid gets the selected date as its current time and the service's start and end
        // dates as the day bounds; startDate and endDate are read directly, so the service must
        // have set them before it reports data.
        mGridView.mCurrentTime = mSelectedDate.getTime();
        mGridView.mStartDayTime = mService.startDate.getTime();
        mGridView.mEndDayTime = mService.endDate.getTime();
        // Scrolling to live is requested only on the first redraw after a non-animated appearance;
        // later redraws do not request it.
        if (mShouldScrollToLive) {
            mGridView.scrollToLive();
            mShouldScrollToLive = false;
        }
        mGridView.setDataSource(mService.currentLoadedChannels);
        if (mMode != 0) {
            setDateFilterTitle();
        }
    }

    protected void showTimeline() {
        // Uses mode 1 on phones and 2 on tablets. A missing selected date falls back to the
        // current time before the grid timeline is set up and reloaded.
        int displayMode = 1;
        if (isTablet()) {
            displayMode = 2;
        }
        mMode = displayMode;
        setDateFilterTitle();
        if (mSelectedDate == null) {
            mSelectedDate = new Date();
        }
        mGridView.mCurrentTime = mSelectedDate.getTime();
        mGridView.setDisplayMode(displayMode).setupTimeline().reloadData();
    }

    /* Dates Picker */
    private void openDatesPicker() {
        // A new picker is built on each title click and preselected with the current entry; the
        // choice comes back through onSelectionEnded.
        mDatesPicker = new PickerView(mContext);
        mDatesPicker.setMarginTop(50);
        mDatesPicker.mDelegate = ProgramGuideView.this;
        mDatesPicker.setPickerTitle(localize("dates"));
        mDatesPicker.setDataSource(mDatesArray, mSelectedDatesArray, false, false);
        pushComponent(mDatesPicker, true);
    }

    private void redrawDatesArray() {
        // Builds nine entries for offsets -2 to +6 days from now. Offsets -1, 0 and +1 get
        // upper-cased localized labels and the rest get the localized day name. Index 2 is offset
        // 0, so the initial selection is that day.
        mSelectedDatesArray = new JSONArray();
        mDatesArray = new JSONArray();
        mNowDate = new Date();
        JSONArray tempArray = new JSONArray();
        try {
            for (int i = -2; i <= 6; i++) {
                Date date = DateHelper.addDateDays(mNowDate, i);
                switch (i) {
                    case -1:
                        addObject(mDatesArray, localize("yesterday").toUpperCase(), date);
                        break;
                    case 0:
                        addObject(mDatesArray, localize("today").toUpperCase(), date);
                        break;
                    case 1:
                        addObject(mDatesArray, localize("tomorrow").toUpperCase(), date);
                        break;
                    default:
                        addObject(mDatesArray, DateHelper.getLocalizedDay(date), date);
                        break;
                }
            }
            tempArray.put(mDatesArray.getJSONObject(2));
            mSelectedDatesArray = tempArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addDatesPickerPopup() {
        mDatesPicker = new PickerView(mContext);
        mDatesPicker.setMarginTop(0);
        mDatesPicker.renderContentInBubble();
        mDatesPicker.mDelegate = ProgramGuideView.this;
        mDatesPicker.setDataSource(mDatesArray, mSelectedDatesArray, false, false);
        int datesPickerHeight = (int)(getScreenHeight() * 0.8);
        int width = (int)(getScreenWidth()*0.6);
        mPopOverView = PopupFactory.newPopOverView(getContext());
        mPopOverView.setSourceView(mDatesFilterView, PopupFactory.PopOverView.PathType.UP_CENTER);
        mPopOverView.setContentView(mDatesPicker, dpToPx(DOld.POP_WIDTH), datesPickerHeight, width);
        PopupContainer.getInstance().addPopup(mPopOverView);
    }

    /* Other methods */

    private void setDateFilterTitle() {
        // Shows the first selected entry's name. The title stays as it was when the navigation
        // view is absent, the selection is empty or the entry has no name.
        if (mNavigationView != null && mSelectedDatesArray != null && mSelectedDatesArray.length() > 0) {
            JSONObject obj = mSelectedDatesArray.optJSONObject(0);
            if (obj != null && obj.has("name")) {
                mNavigationView.setFilterViewTitle(obj.optString("name"));
            }
        }
    }

    /* Callback methods */
    @Override
    public void onArrowLeftClick() {
        if (mMode != 0) {
            // findIndex returns 0 both for the first entry and for a date that is not in the list,
            // so in either case the left arrow does nothing; from index 2 it moves to index 1.
            int index = findIndex(mDatesArray, mSelectedDate);
            if (index != 0 && index > 0) {
                JSONObject obj = null;
                try {
                    obj = mDatesArray.getJSONObject(index - 1);
                    mSelectedDate = (Date) obj.get("value");
                    JSONArray temp = new JSONArray();
                    temp.put(obj);
                    mSelectedDatesArray = temp;
                    setDateFilterTitle();
                    setSelectedDate(mSelectedDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("index -", String.valueOf(index));
        }
    }

    @Override
    public void onArrowRightClick() {
        if (mMode != 0) {
            int index = findIndex(mDatesArray, mSelectedDate);
            // Moves one entry forward unless the selection is already the last: index 2 goes to 3,
            // and index 8 (offset +6) stays. A date that is not in the list counts as index 0 and
            // moves to index 1.
            if (index >= 0 && index < mDatesArray.length() - 1) {
                JSONObject obj = null;
                try {
                    obj = mDatesArray.getJSONObject(index + 1);
                    mSelectedDate = (Date) obj.get("value");
                    JSONArray temp = new JSONArray();
                    temp.put(obj);
                    mSelectedDatesArray = temp;
                    setDateFilterTitle();
                    setSelectedDate(mSelectedDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("index +", String.valueOf(index));
        }
    }

    @Override
    public void onTitleClick() {
        openDatesPicker();
    }

    @Override
    public void onSelectionDismissed() {

    }

    @Override
    public void onSelectionEnded(JSONArray selection) {
        // A null selection is ignored. An empty one replaces the stored selection but leaves the
        // date and the title as they were.
        if (selection != null) {
            mSelectedDatesArray = selection;
            try {
                if (mSelectedDatesArray.length() > 0) {
                    mSelectedDate = (Date) mSelectedDatesArray.getJSONObject(0).get("value");
                    setDateFilterTitle();
                    setSelectedDate(mSelectedDate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /* Helper methods */
    private void addObject(JSONArray parent, String displayedString, Date date) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", displayedString);
            // The Date object itself is stored, so findIndex and the selection handlers read it
            // back with a cast rather than by parsing text.
            obj.put("value", date);
            parent.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int findIndex(JSONArray array, Date date) {
        JSONObject obj = null;
        for (int i = 0; i < array.length(); i++) {
            try {
                obj = array.getJSONObject(i);
                Object arrDate = obj.get("value");
                // Matches with Date.equals, which compares millisecond values; when nothing
                // matches, the loop falls through to 0.
                if (date.equals(arrDate)) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    protected void displayErrorDialog(String message) {
        // Queues a one-button popup through the shared PopupContainer with localized message and
        // OK text; neither callback does anything further.
        PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(getContext())
                .setContentText(localize(message), localize("ok"))
                .setDelegate(new PopupFactory.PopupDelegate() {
                    @Override
                    public void onCancel(PopupFactory.PopupView view) {
                    }

                    @Override
                    public void onOK(PopupFactory.PopupView view) {
                    }
                }).animateIn());
    }

    /* EPG delegates */
    @Override
    public void didSelectItem(JSONObject json) {
        // The shared model is filled before the notification goes out, so observers of
        // CONTENT_DETAILS can read the item from either place.
        ContentModel.getSharedModel().data = json;
        NotificationCenter.postNotification("CONTENT_DETAILS", json);
    }

    @Override
    public void scrollingDidReachEndOfList() {
        //Do Nothing.
    }

    private class EPGChannelsOverlay extends UIComponent {

        public EPGChannelsOverlay(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradient_overlay);
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            drawable.setTileModeY(Shader.TileMode.REPEAT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawable);
            } else {
                setBackgroundDrawable(drawable);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(dpToPx(DOld.EPG_ROW_HEIGHT), dpToPx(110), 0, 0);
            setLayoutParams(params);
        }
    }

    /**
     * Full-width bar aligned to the bottom, with a spinner and a localized loading label, shown
     * while more programmes load.
     */
    protected class LoadingRow extends UIComponent {
        //Subviews
        protected ActivityIndicator mIndicator;
        protected TextView mLoadingLabel;
        protected FrameLayout mContainer;
        //Properties
        protected boolean mIsShown;

        public LoadingRow(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            mIndicator = new ActivityIndicator(context);
            mLoadingLabel  = new TextView(context);
            mContainer = new FrameLayout(context);
            mContainer.addView(mIndicator);
            mContainer.addView(mLoadingLabel);
            addView(mContainer);
            arrangeLTRLayout();
        }

        public void arrangeLTRLayout() {
            // The 35 dp left margin on the label leaves room for the 25 dp indicator at the
            // container's left edge; the container is centred with 10 dp above and below.
            mLoadingLabel.setText(localize("loading_items"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER_VERTICAL;
            params.setMargins(dpToPx(35), 0, 0, 0);
            mLoadingLabel.setLayoutParams(params);
            params = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(25));
            params.gravity = Gravity.CENTER_VERTICAL;
            mIndicator.setLayoutParams(params);

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, dpToPx(10), 0, dpToPx(10));
            mContainer.setLayoutParams(params);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            isTablet();
            setLayoutParams(params);
            setBackgroundColor(DOld.colors.EPG_BACKGROUND_COLOR);
        }

        public void arrangeRTLLayout() {

        }

        public void showLoader() {
            // Returns early when the row is already shown; the flag is set only when the posted
            // runnable runs.
            if(mIsShown)
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIndicator.show();
                    mIsShown = true;
                    setVisibility(View.VISIBLE);
                }
            });
        }

        public void hideLoader() {
            // Clears the flag at once, before the posted hide runs, so a following showLoader is
            // not skipped.
            mIsShown = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIndicator.hide();
                    setVisibility(View.GONE);
                }
            });
        }
    }

}
