/*
 * Shows a programme guide: a strip of nine days, a horizontal timeline of 48 half-hour cells under
 * a fixed centre marker, and a channel list (a grid on tablets, a vertical list on phones) drawn
 * for one date and time. Picking a day, choosing in the options menu or appearing without
 * animation sets the chosen date and calls reloadData, which asks ProgramGuideService for
 * programmes. The service's serviceDataUpdate callback stores the loaded channels, scrolls the
 * timeline to the wanted minute and hands the resulting date to the channel adapter. Scrolling the
 * timeline sums pixel deltas into mOverallX, and a Timer, guarded by synchronized methods on this
 * view, turns that offset into minutes once a second and again when scrolling stops. Tapping a
 * channel cell opens a popup of record, details, reminder and lock actions, or, when guide options
 * are off, opens a reminder view or content details directly.
 */
package qa.ooredoo.ooredootv.views.universe.epg;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.RecorderManager;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.backend.services.epg.ProgramGuideService;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.epg.DayTimeCell;
import qa.ooredoo.ooredootv.components.epg.GuideCellWrapper;
import qa.ooredoo.ooredootv.components.epg.LoadingMoreRow;
import qa.ooredoo.ooredootv.components.epg.WeekDayCell;
import qa.ooredoo.ooredootv.components.indicators.ProcessingIndicator;
import qa.ooredoo.ooredootv.components.navigation.NavigationView;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.LocalNotification;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.views.LeftMenuOverlay;
import qa.ooredoo.ooredootv.views.common.PinCodePopup;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;
import qa.ooredoo.ooredootv.views.universe.epg.common.EPGActionButtons;
import qa.ooredoo.ooredootv.views.universe.epg.epgOptions.OptionsView;
import qa.ooredoo.ooredootv.views.universe.epg.epgPostActionViews.AddRecordView;
import qa.ooredoo.ooredootv.views.universe.epg.epgPostActionViews.ReminderView;

/**
 * Acts as the service's delegate for load callbacks, as the left-menu delegate for requestClose,
 * filterWithTime and filterChannels, and as the action-button delegate for onButtonPress.
 */
public class GuideView extends UniverseBase implements ServiceDelegate, BaseMenuView.BaseMenuDelegate,
        EPGActionButtons.PressButtonDelegate {
    public static final boolean mClearLocks = false;
    protected DaysPickerAdapter mDaysPickerAdapter;
    protected RecyclerView mDaysPickerList;
    /**
     * Day entries built by redrawDatesArray; each holds a display "name", the Date itself under
     * "value" and its list position under "index".
     */
    protected JSONArray mDaysSource;
    protected GuideChannelsAdapter mChannelsAdapter;
    protected RecyclerView mChannelsList;
    protected RecyclerView mDayTimesPickerList;
    protected DayTimesAdapter mDayTimesAdapter;
    /**
     * The 48 half-hour label objects built by drawDayTimesArray; the same array is handed to
     * mDayTimesAdapter and read by the item decoration to find the last cell.
     */
    protected JSONArray mDayTimesSource;
    protected View mSeparator;
    protected ImageView mTimeIndicator;
    protected EPGActionButtons mActionButtons;
    /**
     * Polls updateChannelsList while the timeline scrolls. Null means no polling is scheduled; it
     * is created in the scroll listener and cleared by cancelTimer, and both of those sections
     * synchronize on this view.
     */
    protected Timer mTimeFilteringTimer;
    /**
     * Minutes value last applied by updateChannelsList; a tick whose whole-minute value matches it
     * returns early. The stored value is capped at 24 * 60.
     */
    protected float mLastDateMinutes;
    /**
     * Horizontal scroll of the timeline in pixels, summed from every onScrolled dx that is not
     * flagged to be ignored. It is reset to 0 in setupRecyclers and on a non-animated disappear,
     * and converted to minutes at 30 minutes per CELL_WIDTH dp.
     */
    protected float mOverallX;
    /**
     * Day plus minutes currently shown; updateChannelsList and serviceDataUpdate rebuild it from
     * mChosenDate's day whenever the two differ after DateHelper.editDate.
     */
    protected Date mSelectedDate;
    /**
     * Day the user picked, set together with mSelectedDate by setSelectedDate and filterWithTime;
     * it is the reference day when mSelectedDate is rebuilt.
     */
    protected Date mChosenDate;
    protected JSONArray mChannelsArray;
    protected boolean mShouldScrollTimeline;
    /**
     * Minutes into the day under the centre marker. serviceDataUpdate scrolls to it when it is
     * above 0 and otherwise to the wall-clock time.
     */
    protected int mCurrentMinutes;
    protected ReminderView mReminderView;
    protected OptionsView mOptionsMenuView;
    protected LeftMenuOverlay mLeftMenuContainer;
    protected NavigationView mLeftMenuNavigation;
    protected URLLoader mDeleteReminderTask;
    /**
     * Half the screen width used when the timeline padding was last applied; -1 until
     * updateCurrentTimePickerPosition runs for the first time.
     */
    protected int mPreviousOffset = -1;
    /**
     * Set just before a programmatic scrollBy so the next onScrolled neither adds its dx to
     * mOverallX nor starts polling; that onScrolled clears the flag again.
     */
    protected boolean mIgnoreScrollListener;
    protected ProcessingIndicator mActivityIndicator;
    protected boolean mState;
    protected LinearLayoutManager mTimeLayoutManager;
    protected LoadingMoreRow mLoadingMore;
    protected ProgressBar mNativeSpinner;
    protected GridLayoutManager mChannelsGridLayoutManager;
    protected LinearLayoutManager mChannelsLinearLayoutManager;
    protected URLLoader mLockTask;
    protected boolean mIgnoreScrollingToZero;
    protected ProgramGuideService mService;
    /**
     * Width in dp of one timeline cell; each cell spans 30 minutes, so one dp of scroll is 0.3
     * minutes.
     */
    public static final int CELL_WIDTH = 100;
    /**
     * Holds every guide child so the whole guide can be hidden while mNativeSpinner shows during a
     * load.
     */
    protected FrameLayout mHolder;

    public GuideView(@NonNull final Context context) {
        super(context);
    }

    /**
     * Creates all child views, wires the action-button delegate, then sizes them (layoutViews),
     * attaches adapters and listeners (setupRecyclers) and colours them (setupViewSkin).
     */
    @Override
    protected void init(final Context context) {
        super.init(context);

        this.mHolder = new FrameLayout(context);
        this.mActivityIndicator = new ProcessingIndicator(context);
        this.mNativeSpinner = new ProgressBar(context);
        this.mDaysPickerList = new RecyclerView(context);
        this.mChannelsList = new RecyclerView(context);
        this.mDayTimesPickerList = new RecyclerView(context);
        this.mSeparator = new View(context);
        this.mTimeIndicator = new ImageView(context);
        this.mLoadingMore = new LoadingMoreRow(context);
        this.mService = new ProgramGuideService();
        // FrameLayout draws later children on top, so the time marker and the loading row sit
        // above the lists.
        this.mHolder.addView(this.mDaysPickerList);
        this.mHolder.addView(this.mSeparator);
        this.mHolder.addView(this.mDayTimesPickerList);
        this.mHolder.addView(this.mChannelsList);
        this.mHolder.addView(this.mTimeIndicator);
        this.mHolder.addView(this.mLoadingMore);
        // The spinner is a direct child, not inside mHolder, so it stays visible while
        // showActivityIndicator hides the holder.
        this.addView(this.mNativeSpinner);
        this.mNativeSpinner.setVisibility(GONE);
        this.addView(this.mHolder);
        this.mActionButtons = new EPGActionButtons(context);
        this.mActionButtons.mDelegate = this;

        this.mReminderView = new ReminderView(context);

        this.layoutViews();
        this.setupRecyclers();
        this.setupViewSkin();
    }

    /**
     * Keeps whichever channel layout manager matches isTablet(), because the channel scroll
     * listener and the span updates read the same branch later.
     */
    protected void setupRecyclers() {
        if (this.isTablet()) {
            // Column count comes from the cell width in pixels; viewWillAppear and
            // onConfigurationChanged recompute it after size changes.
            this.mChannelsGridLayoutManager = new GridLayoutManager(getContext(),
                    this.getNumOfColumns(this.dpToPx(D.LIVE_CELL_SIZE.x), 0));

            this.mChannelsList.setLayoutManager(this.mChannelsGridLayoutManager);
        } else {
            this.mChannelsLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            this.mChannelsList.setLayoutManager(this.mChannelsLinearLayoutManager);
        }


        this.mChannelsAdapter = new GuideChannelsAdapter();
        // Stable ids come from the channel id in getItemId; with the item animator removed, the
        // notifyDataSetChanged that follows each date change rebinds rows without animation.
        this.mChannelsAdapter.setHasStableIds(true);
        this.mChannelsList.setItemAnimator(null);
        this.mChannelsList.setAdapter(this.mChannelsAdapter);


        final LinearLayoutManager daysPickerLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        this.mDaysPickerList.setLayoutManager(daysPickerLayoutManager);

        this.mDaysPickerAdapter = new DaysPickerAdapter();
        // Stable ids here are the "index" stored in each day entry, 0 to 8.
        this.mDaysPickerAdapter.setHasStableIds(true);
        this.mDaysPickerList.setAdapter(this.mDaysPickerAdapter);

        this.mTimeLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);


        this.mDayTimesPickerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Half the screen width: padding this wide on both ends lets the first and last
                // cells scroll under the centred marker, so scroll offset 0 puts the start of
                // 00:00 at the centre.
                int middleWidth;

                if (isPortrait()) {
                    middleWidth = getScreenWidth(true) / 2;
                } else {
                    if (isTablet()) {
                        middleWidth = getScreenWidth(false) / 2;
                    } else {
                        middleWidth = getScreenWidth(false) / 2;
                    }
                }

                // pad the first and last time cells so every cell can be scrolled to the screen centre
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = middleWidth;
                }

                // The adapter reports zero items until drawDayTimesArray fills mDayTimesDataSource
                // and mDayTimesSource together, so no cell reaches this point while
                // mDayTimesSource is null.
                if (parent.getChildAdapterPosition(view) == mDayTimesSource.length() - 1) {
                    outRect.right = middleWidth;
                }
            }
        });

        this.mDayTimesPickerList.setLayoutManager(this.mTimeLayoutManager);

        this.mDayTimesAdapter = new DayTimesAdapter();
        this.mDayTimesPickerList.setAdapter(this.mDayTimesAdapter);

        // A rebuild starts the accumulated offset from zero, matching an unscrolled timeline.
        this.mOverallX = 0;

        if (this.mTimeFilteringTimer != null) {
            this.mTimeFilteringTimer.cancel();
            this.mTimeFilteringTimer = null;
        }

        // This Timer is left unscheduled; onScrolled only schedules polling when the field is
        // null, so polling starts once cancelTimer has cleared it, as viewWillAppear does.
        this.mTimeFilteringTimer = new Timer();
        this.mState = false;

        // Each real scroll step adds dx and, if no timer exists, schedules updateChannelsList at
        // once and then every 1000 ms on the Timer's own thread.
        this.mDayTimesPickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mIgnoreScrollListener) {
                    mOverallX += dx;
                    synchronized (GuideView.this) {
                        if (mTimeFilteringTimer == null) {
                            mTimeFilteringTimer = new Timer();


                            mTimeFilteringTimer.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    updateChannelsList(mOverallX);
                                }
                            }, 0, 1000);
                        }
                    }

                    // Marks that the timeline is now being moved by scrolling rather than by a
                    // filter choice.
                    mShouldScrollTimeline = false;
                } else {
                    // A programmatic scroll is consumed here: its dx is dropped and the flag is
                    // reset for the next step.
                    mIgnoreScrollListener = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, polling ends and the final offset is applied once on this
                // thread, so the last position is used even if it fell between timer ticks.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mTimeFilteringTimer != null) {
                    cancelTimer();

                    updateChannelsList(mOverallX);
                }
            }
        });

        // Tapping a day highlights it and reloads programmes for the Date stored under "value" by
        // addObject.
        this.mDaysPickerList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                this.mDaysPickerList, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, final int position) {
                JSONObject data = ((WeekDayCell) view).getData();

                mDaysPickerAdapter.setSelectedObject(data);
                mDayTimesPickerList.scrollBy(0, 0);
                setSelectedDate((Date) data.opt("value"));
            }

            public void onItemLongClick(View view, int position) {
            }
        }));

        // Loads the next page of channels when the last visible row reaches the end of the data.
        // Example: 10 rows visible, first visible 40, 50 items in total gives 50 >= 50 and calls
        // loadMore. Nothing happens while the service is already loading.
        this.mChannelsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mService.mLoading) {
                    return;
                }

                int visibleItemCount;
                int totalItemCount;
                int pastVisiblesItems;

                if (isTablet()) {
                    visibleItemCount = mChannelsGridLayoutManager.getChildCount();
                    totalItemCount = mChannelsGridLayoutManager.getItemCount();
                    pastVisiblesItems = mChannelsGridLayoutManager.findFirstVisibleItemPosition();
                } else {
                    visibleItemCount = mChannelsLinearLayoutManager.getChildCount();
                    totalItemCount = mChannelsLinearLayoutManager.getItemCount();
                    pastVisiblesItems = mChannelsLinearLayoutManager.findFirstVisibleItemPosition();
                }

                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    mService.loadMore();
                }
            }
        });

        // A channel tap needs loaded channels; the cell's data is a programme object, and its
        // channel is pulled out through ContentModel.getChannel.
        this.mChannelsList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                this.mChannelsList, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, final int position) {
                if (mChannelsArray == null || mChannelsArray.length() == 0) return;

                final JSONObject data = ((GuideCellWrapper) view).getData();
                final ContentModel tempModel = new ContentModel();
                tempModel.data = data;

                final ContentModel channelModel = new ContentModel();
                channelModel.data = tempModel.getChannel();

                // With guide options on, an action-button popup is placed next to the tapped cell;
                // with them off, the tap goes straight to a reminder or to details.
                if (!D.IGNORE_GUIDE_OPTIONS) {
                    if (D.USE_TROLLEY && !channelModel.isSubscribed()) {
                        App.sharedInstance.openInfoMessage(localize("not_subscribed_channel"));
                        return;
                    }
                    // Screen coordinates of the tapped cell; margins below subtract the status bar
                    // so they are relative to the area under it.
                    final int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    final int xPosition = location[0];
                    final int yPosition = location[1];

                    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final int screenHeight = getScreenHeight(isPortrait());
                    final int statusBarHeight = getStatusBarHeight();
                    final int topSpacing = dpToPx(25);

                    // On phones the popup aligns right and starts 25dp above the cell. If 85dp
                    // below the cell top runs past the screen, the list scrolls up and the margin
                    // moves with it. Example: y 1800, status bar 60, screen 1920, 85dp = 255 px:
                    // bottom 1995 > 1920, displacement 195, list scrolls 255, top margin 1665
                    // becomes 1410.
                    if (!isTablet()) {
                        lp.gravity = Gravity.RIGHT;
                        int topMargin = yPosition - statusBarHeight - topSpacing;
                        int bottomPoint = yPosition - statusBarHeight + dpToPx(85);

                        if (bottomPoint > screenHeight) {
                            int displacementAmount = bottomPoint - yPosition;
                            mChannelsList.scrollBy(0, displacementAmount + statusBarHeight);
                            topMargin -= displacementAmount + statusBarHeight;
                        }

                        lp.setMargins(0, topMargin, 0, 0);

                    } else {
                        // On tablets the popup is measured unconstrained and centred over the cell
                        // both ways: x = cell left + (cell width - popup width) / 2, y = cell top
                        // + (cell height - popup height) / 2, with the same scroll-up when the
                        // cell bottom passes the screen height.
                        final int measuredSize = dpToPx(D.LIVE_CELL_SIZE.x);
                        mActionButtons.measure(0, 0);

                        final int actionButtonsWidth = mActionButtons.getMeasuredWidth();
                        final int actionButtonsHeight = mActionButtons.getMeasuredHeight();
                        int displacementAmountX = yPosition - statusBarHeight +
                                (dpToPx(D.LIVE_CELL_SIZE.y) - actionButtonsHeight) / 2;

                        int displacementAmount = yPosition - statusBarHeight + dpToPx(D.LIVE_CELL_SIZE.y);

                        if (displacementAmount > screenHeight) {
                            displacementAmount = displacementAmount - yPosition;
                            mChannelsList.scrollBy(0, statusBarHeight + displacementAmount);
                            displacementAmountX -= (float) displacementAmount + statusBarHeight;
                        }
                        int margin[] = {xPosition + (measuredSize - actionButtonsWidth) / 2, displacementAmountX};
                        lp.setMargins(margin[0], margin[1], 0, 0);
                    }

                    // The cell position is stored so a later lock change can refresh just that row
                    // through notifyItemChanged.
                    mActionButtons.setLayoutParams(lp);
                    mActionButtons.setCellPosition(position);
                    mActionButtons.setData(data);
                    PopupContainer.getInstance().addPopup(mActionButtons);
                } else {
                    final ContentModel programModel = new ContentModel();
                    programModel.data = data;
                    final Date date = tempModel.getStartDate();

                    // Programmes that are neither future nor live get no action in this branch.
                    if (programModel.isFutureProgram()) {
                        if (date != null) {
                            final JSONObject reminder = BackendProxy.getInstance().mReminderManager.getReminderById(tempModel.getContentId());

                            final Date tDate = DateHelper.editDateMinutes(date, -5);
                            final Date cDate = new Date();
                            // open the reminder view if a reminder already exists or the program
                            // starts more than 5 minutes from now
                            if (reminder != null || cDate.before(tDate)) {
                                openReminderView(data);
                            }
                        }
                    } else if (programModel.isLive()) {
                        NotificationCenter.postNotification("CONTENT_DETAILS", data);
                    }
                }
            }

            public void onItemLongClick(View view, int position) {
            }
        }));
        this.mDaysPickerList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        this.mDayTimesPickerList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

    }

    /**
     * Stacks the children with top margins inside mHolder: days picker at 10dp (50dp tall),
     * separator at 60dp (1dp), marker at 63dp, timeline at 61dp and channel list at 121dp, that is
     * 2 * 50 + 2 * 10 + 1. The holder starts below the navigation bar.
     */
    protected void layoutViews() {

        int tabBarHeight = dpToPx(50);
        int dateMargin = dpToPx(10);
        int separatorHeight = dpToPx(1);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                tabBarHeight);

        lp.setMargins(0, dateMargin, 0, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        this.mDaysPickerList.setLayoutParams(lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight);

        int topMargin = tabBarHeight + dateMargin;

        lp.setMargins(0, topMargin, 0, 0);

        this.mSeparator.setLayoutParams(lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(18));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, topMargin + dpToPx(3), 0, 0);

        this.mTimeIndicator.setLayoutParams(lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabBarHeight);

        topMargin = tabBarHeight + dateMargin + separatorHeight;
        lp.setMargins(0, topMargin, 0, 0);
        this.mDayTimesPickerList.setLayoutParams(lp);

        // Tablets wrap the grid's width so it can be centred; phones fill the width.
        lp = new FrameLayout.LayoutParams(this.isTablet() ? ViewGroup.LayoutParams.WRAP_CONTENT :
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        topMargin = tabBarHeight * 2 + 2 * dateMargin + separatorHeight;
        lp.setMargins(0, topMargin, 0, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        this.mChannelsList.setLayoutParams(lp);

        final int size = dpToPx(40);
        lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        this.mNativeSpinner.setLayoutParams(lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));
        lp.gravity = Gravity.BOTTOM;
        this.mLoadingMore.setLayoutParams(lp);

        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        this.mHolder.setLayoutParams(lp);

    }

    protected void setupViewSkin() {
        this.mChannelsList.setBackgroundColor(Color.BLACK);
        this.mSeparator.setBackgroundColor(Color.GRAY);
        this.mDaysPickerList.setBackgroundColor(D.colors.LIVE_CELL_BG);
        this.mDayTimesPickerList.setBackgroundColor(D.colors.LIVE_CELL_BG);
        this.mTimeIndicator.setImageResource(R.drawable.red_marker);
    }

    /**
     * Hides the load-more row, shows the centred spinner and hides all guide content; the view
     * changes are posted to the UI thread. serviceDataUpdate undoes both changes.
     */
    protected void showActivityIndicator() {
        this.mLoadingMore.hideLoader();
        if (this.mActivityIndicator != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mNativeSpinner.setVisibility(VISIBLE);
                    mHolder.setVisibility(INVISIBLE);
                }
            });
        }
    }

    /**
     * Turns a pixel offset into a time and pushes it to the channel list. Runs on the Timer thread
     * while polling, or on the UI thread when scrolling stops; being synchronized keeps it from
     * overlapping cancelTimer and the timer creation in onScrolled.
     */
    protected synchronized void updateChannelsList(final float overallScrollerValue) {
        // State 0 is SCROLL_STATE_IDLE; once idle, polling is stopped so no further ticks run.
        if (this.mDayTimesPickerList.getScrollState() == 0) {
            this.cancelTimer();
        }

        // each time cell of CELL_WIDTH dp covers 30 minutes
        final float minutes = overallScrollerValue * 30.0f / dpToPx(CELL_WIDTH);
        this.mCurrentMinutes = (int) minutes;

        final JSONObject selectedCell = this.mDayTimesAdapter.mDayTimesDataSource.optJSONObject((int) (minutes / 30.0f));

        this.mDayTimesAdapter.selectCellData(selectedCell);

        // Timer ticks keep firing while the finger holds still; an unchanged whole-minute value
        // skips the date rebuild and the full channel rebind.
        if ((int) minutes == (int) this.mLastDateMinutes) return;

        this.mLastDateMinutes = minutes;
        if (this.mLastDateMinutes > 24 * 60) {
            this.mLastDateMinutes = 24 * 60;
        }
        // Both dates pass through the same DateHelper.editDate call before comparing; when they
        // differ, the chosen day wins and the scrolled minutes are then added on top of it.
        this.mSelectedDate = DateHelper.editDate(this.mSelectedDate, 0, 0, 0);

        final Date copyChosenDate = DateHelper.editDate(this.mChosenDate, 0, 0, 0);

        if (!copyChosenDate.equals(this.mSelectedDate)) {
            this.mSelectedDate = copyChosenDate;
        }

        this.mSelectedDate = DateHelper.editDateMinutes(this.mSelectedDate, (int) minutes);
        final Date selectedDate = this.mSelectedDate;
        // Adapters may only be touched on the UI thread, and this method can run on the Timer
        // thread; the local copy gives the runnable the date computed here even if the field
        // changes before it runs.
        runOnUiThread(new Runnable() {
            public void run() {
                mDayTimesAdapter.notifyDataSetChanged();
                mChannelsAdapter.setSelectedDate(selectedDate);
            }
        });
    }

    /**
     * Keeps the same time under the marker when the screen width changes. The decoration pads by
     * half the width, so a change from 540 to 960 px half-width shifts the content; scrolling by
     * 540 - 960 = -420 px puts it back, flagged so the shift is not counted in mOverallX.
     */
    protected void updateCurrentTimePickerPosition() {
        int middleWidth = this.getScreenWidth(isPortrait()) / 2;

        if (this.mPreviousOffset == -1) {
            this.mPreviousOffset = middleWidth;
            this.mIgnoreScrollListener = false;
        } else if (this.mPreviousOffset != middleWidth) {
            int bandWidth = dpToPx(CELL_WIDTH);
            float distance = this.mOverallX / bandWidth * bandWidth;
            distance = this.mOverallX - distance;
            this.mIgnoreScrollListener = true;
            this.mDayTimesPickerList.scrollBy(this.mPreviousOffset - middleWidth, 0);
            this.mPreviousOffset = middleWidth;
        }
    }

    /**
     * Synchronized with the timer creation in onScrolled, so a tick cannot be scheduled on a timer
     * that is being cleared.
     */
    protected synchronized void cancelTimer() {
        if (this.mTimeFilteringTimer != null) {
            this.mTimeFilteringTimer.cancel();
            this.mTimeFilteringTimer = null;
        }
    }

    /**
     * A non-animated appearance resets to the current date and rebuilds days and times; every
     * appearance stops polling, refreshes the grid column count and re-aligns the timeline for the
     * current width.
     */
    @Override
    public void viewWillAppear(final Boolean animated) {
        super.viewWillAppear(animated);

        if (isTablet()) {
            requestAutoOrientation();
        }

        this.mNavigationView.hideAll();
        this.mNavigationView.showTitle(localize("guide"));
        this.mNavigationView.showMenu();
        this.mNavigationView.showExtra();
        this.mNavigationView.showSearch();

        JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();

        // The remote button is hidden when the UPnP device list is null or empty.
        this.toggleRemoteButton(devices == null || devices.length() == 0);
        this.setBackgroundColor(Color.BLACK);

        if (!animated) {
            this.mSelectedDate = new Date();
            this.setSelectedDate(this.mSelectedDate);
            this.redrawDatesArray();
            this.drawDayTimesArray();
        }

        this.cancelTimer();

        if (this.isTablet()) {
            this.mChannelsGridLayoutManager.setSpanCount(this.getNumOfColumns(this.dpToPx(D.LIVE_CELL_SIZE.x), 0));
        }
        this.updateCurrentTimePickerPosition();
    }

    public void ignoreScrollingToZero(boolean state) {
        mIgnoreScrollingToZero = state;
    }

    /**
     * A non-animated disappear resets the timeline to its start; pending reminder-delete and lock
     * requests are aborted and their fields cleared, and polling stops.
     */
    @Override
    public void viewWillDisappear(final Boolean animated) {
        super.viewWillDisappear(animated);

        if (!animated) {
            this.mCurrentMinutes = 0;
            this.mOverallX = 0;
            this.mDayTimesPickerList.scrollToPosition(0);
        }

        if (this.mDeleteReminderTask != null) {
            this.mDeleteReminderTask.abort();
            this.mDeleteReminderTask = null;
        }

        if (this.mLockTask != null) {
            this.mLockTask.abort();
            this.mLockTask = null;
        }

        this.cancelTimer();
    }

    @Override
    public void toggleRemoteButton(final boolean hide) {
        if (this.mNavigationView != null) {
            if (hide) {
                this.mNavigationView.hideRemoteButton();
            } else {
                this.mNavigationView.showRemoteButton(this.dpToPx(80));
            }
        }
    }

    @Override
    public void onNavBarClick(final int buttonID, final JSONObject buttonData) {
        super.onNavBarClick(buttonID, buttonData);

        // Navigation button 2 opens the options list; other ids are left to the base class.
        if (buttonID == 2) {
            this.openOptionsList();
        }
    }

    /**
     * After rotation the action popup is removed, since its margins were computed from the old
     * cell positions, and the grid and timeline are refitted to the new size.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.mActionButtons != null) {
            PopupContainer.getInstance().removePopup(this.mActionButtons);
        }

        if (this.isTablet()) {
            this.mChannelsGridLayoutManager.setSpanCount(this.getNumOfColumns(this.dpToPx(D.LIVE_CELL_SIZE.x), 0));
        }
        this.updateCurrentTimePickerPosition();
    }

    /**
     * Builds nine day entries from two days back to six days ahead. Days -1, 0 and 1 get localized
     * labels, others DateHelper's day name. Position counts from 0, so day -2 is index 0 and today
     * is index 2, which is the one selected at the end.
     */
    protected void redrawDatesArray() {
        this.mDaysSource = new JSONArray();
        int days_back = 2;
        int days_forward = 6;
        Date date = new Date();
        int backStart = days_back;
        int position = 0;
        for (int i = -backStart; i <= days_forward; i++) {
            Date mDate = DateHelper.addDateDays(date, i);

            switch (i) {
                case -1:
                    this.addObject(this.mDaysSource, this.localize("yesterday").toUpperCase(), mDate, position);
                    break;
                case 0:
                    this.addObject(this.mDaysSource, this.localize("today").toUpperCase(), mDate, position);
                    break;
                case 1:
                    this.addObject(this.mDaysSource, this.localize("tomorrow").toUpperCase(), mDate, position);
                    break;
                default:
                    this.addObject(this.mDaysSource, DateHelper.getLocalizedDay(mDate), mDate, position);
                    break;
            }

            position++;
        }

        this.mDaysPickerAdapter.mDaysDataSource = this.mDaysSource;
        this.mDaysPickerAdapter.notifyDataSetChanged();
        this.mDaysPickerAdapter.setSelectedObject(this.mDaysSource.optJSONObject(backStart));
    }

    /**
     * Builds 48 half-hour labels for a whole day with DateHelper.formatTime. Example: i = 0 gives
     * formatTime(0)-formatTime(30); i = 47 starts at 1410, and its end of 1440 wraps to 0. The
     * first cell starts out selected.
     */
    protected void drawDayTimesArray() {
        this.mDayTimesSource = new JSONArray();
        int spacing = 0;

        int mDate = 0;

        for (int i = 0; i < 48; i++) {
            JSONObject time = new JSONObject();
            int mmDate = mDate + 30;
            if (mmDate == 24 * 60) {
                mmDate = 0;
            }
            JSONHelper.put(time, "name", "$startTime-$endTime".replace("$startTime", DateHelper.formatTime(mDate + spacing)).replace("$endTime", DateHelper.formatTime(mmDate + spacing)));
            JSONHelper.put(this.mDayTimesSource, time);
            mDate = mmDate;
        }

        this.mDayTimesAdapter.mDayTimesDataSource = this.mDayTimesSource;
        JSONObject selectedCell = mDayTimesAdapter.mDayTimesDataSource.optJSONObject(0);
        this.mDayTimesAdapter.selectCellData(selectedCell);
        this.mDayTimesAdapter.notifyDataSetChanged();
    }

    /**
     * The Date is stored as an object under "value"; the day tap and filterWithTime read it back
     * with a cast to Date.
     */
    private void addObject(final JSONArray array, final String val1, final Date val2, final int position) {
        JSONObject obj = new JSONObject();
        JSONHelper.put(obj, "name", val1);
        JSONHelper.put(obj, "value", val2);
        JSONHelper.put(obj, "index", position);
        array.put(obj);
    }

    /**
     * Creates the overlay and its navigation view once and reuses them; each call sets the given
     * component as root, adds the overlay to the popup container and animates it in. requestClose
     * and the filter callbacks animate it out.
     */
    protected void openLeftView(final UIComponent component) {
        if (this.mLeftMenuContainer == null) {
            this.mLeftMenuContainer = new LeftMenuOverlay(this.getContext());
        }

        if (this.mLeftMenuNavigation == null) {
            this.mLeftMenuNavigation = new NavigationView(getContext());
        }

        this.mLeftMenuNavigation.setBackgroundColor(D.colors.INFO_VIEW_BG);
        this.mLeftMenuContainer.addContentView(this.mLeftMenuNavigation);
        this.mLeftMenuNavigation.setRootView(component);
        PopupContainer.getInstance().addPopup(this.mLeftMenuContainer);
        this.mLeftMenuContainer.animateIn();
    }

    /**
     * The options view gets every day plus the currently selected day as its only active entry, or
     * no active entry when none is selected.
     */
    protected void openOptionsList() {
        if (this.mOptionsMenuView == null) {
            this.mOptionsMenuView = new OptionsView(this.getContext());
        }
        this.mOptionsMenuView.mDelegate = this;
        final JSONArray activeDays = new JSONArray();
        final JSONObject selectedDay = this.mDaysPickerAdapter.getSelectedObject();

        if (selectedDay != null) {
            JSONHelper.put(activeDays, selectedDay);
        }

        this.mOptionsMenuView.setTimeLineDataSource(this.mDaysSource, activeDays);
        this.openLeftView(this.mOptionsMenuView);
    }

    /**
     * An existing reminder for this content id leads to a confirmation popup whose OK deletes it.
     * Otherwise a ReminderView is shown for the programme and reports success or failure through
     * its callback.
     */
    protected void openReminderView(final JSONObject data) {
        final ContentModel tempModel = new ContentModel();
        tempModel.data = data;
        final String contentId = tempModel.getContentId();
        if (BackendProxy.getInstance().mReminderManager.getReminderById(contentId) != null) {
            PopupContainer.getInstance().addPopup(PopupFactory.newAskView(this.getContext()).setContentText(this.localize("you_will_delete_reminder"),
                    this.localize("confirm"), this.localize("return")).setDelegate(new PopupFactory.PopupDelegate() {
                public void onOK(final PopupFactory.PopupView popupView) {
                    deleteReminder(tempModel);
                }

                public void onCancel(final PopupFactory.PopupView popupView) {
                }
            }));
            return;
        }


        if (this.mReminderView == null) {
            this.mReminderView = new ReminderView(this.getContext());
        }

        this.mReminderView.mDelegate = this;
        this.mReminderView.mReminderDelegate = new ReminderView.ReminderDelegate() {
            public void reminderAdded(final boolean success) {
                if (success) {
                    mNavigationView.showNotification(localize("reminder_added"));
                } else {
                    App.sharedInstance.openInfoMessage(localize("reminder_add_failed"));
                }
            }
        };
        this.mReminderView.setData(data);
        this.openLeftView(this.mReminderView);
    }

    protected void openRecordView(final JSONObject data) {
        if (data == null) return;
        final ContentModel contentModel = new ContentModel();
        contentModel.data = data;
        RecorderManager recorderManager = BackendProxy.getInstance().mRecorderManager;
        RecorderManager.RecorderStatus status = recorderManager.getRecorderStatus(recorderManager.getContentIdFromRecord(contentModel));
        // Only the RECORDING and NOT_RECORDED statuses open the add-record view; any other status
        // goes to deleteRecord.
        if (status == RecorderManager.RecorderStatus.RECORDING || status == RecorderManager.RecorderStatus.NOT_RECORDED) {
            final AddRecordView addRecordView = new AddRecordView(this.getContext());
            addRecordView.mDelegate = this;
            addRecordView.setData(data);
            addRecordView.mAddRecDelegate = new AddRecordView.RecordDelegate() {
                public void didAddRecord(final boolean status) {
                    if (status) {
                        mNavigationView.showNotification(localize("succesfully_pvr_added"));
                    }
                }

                public void didUpdateRecord(final boolean status) {
                    if (status) {
                        mNavigationView.showNotification(localize("successfully_pvr_updated"));
                    } else {
                        App.sharedInstance.openInfoMessage(localize("updating_pvr_failed"));
                    }
                }
            };
            this.openLeftView(addRecordView);
        } else {
            deleteRecord(contentModel);
        }
    }

    protected void deleteRecord(final ContentModel contentModel) {

    }

    /**
     * Deletes a reminder in three steps: removes it from the local reminder manager, cancels its
     * local notification, then sends the server delete. reminderTime is read from the stored entry
     * before the local delete. Nothing happens when no reminder exists for the id.
     */
    protected void deleteReminder(final ContentModel tempModel) {
        if (tempModel == null) return;
        final String reminderId = tempModel.getContentId();
        final String contentType = tempModel.getTrueType();
        final JSONObject reminder = BackendProxy.getInstance().mReminderManager.getReminderById(reminderId);

        if (reminder != null) {
            final String reminderTime = reminder.optString("reminderTime");
            BackendProxy.getInstance().mReminderManager.deleteReminderById(reminderId);
            // The notification id is the content id parsed as an integer; a non-numeric id throws,
            // is printed, and the server request still goes ahead.
            try {
                final int reminderIntId = Integer.valueOf(reminderId);
                LocalNotification.getInstance().cancelNotificationById(this.getContext(), reminderIntId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.mDeleteReminderTask = BackendProxy.getInstance().mReminderManager.deleteReminder(reminderId,
                    "2", contentType, reminderTime, new OnJsonResult() {
                        public void onResult(final JSONObject result) {
                            mDeleteReminderTask = null;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // A non-null result with retcode 0 counts as success; anything
                                    // else shows the failure message.
                                    if (result != null && result.optInt("retcode") == 0) {
                                        mNavigationView.showNotification(localize("reminder_removed"));
                                    } else {
                                        App.sharedInstance.openInfoMessage(localize("reminder_remove_failed"));
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Uses the box-enabled channel list when connected to a box, otherwise the enabled channel
     * list.
     */
    protected JSONArray getChannelsSource() {
        return D.CONNECTED_TO_BOX ?
                BackendProxy.getInstance().mChannelsManager.getBoxEnabledChannels() :
                BackendProxy.getInstance().mChannelsManager.getEnabledChannels();
    }

    /**
     * Sets both the shown and the chosen date to the same value, then reloads; later rebuilds of
     * mSelectedDate take their day from mChosenDate.
     */
    protected void setSelectedDate(final Date selectedDate) {
        this.mSelectedDate = selectedDate;
        this.mChosenDate = selectedDate;
        this.reloadData();
    }

    @Override
    public void serviceWillStartLoading() {
        this.mLoadingMore.showLoader();
    }

    /**
     * Resets RefreshManager, requests programmes for the current channel source at mSelectedDate,
     * hides the guide behind the spinner and makes this view the service's delegate.
     */
    public void reloadData() {
        RefreshManager.getInstance().reset();
        JSONArray channels = this.getChannelsSource();
        this.mService.fetchPrograms(channels, this.mSelectedDate);
        this.showActivityIndicator();
        this.mService.delegate = this;
    }

    /**
     * Applies a finished load. The target minute is mCurrentMinutes if above 0, else the wall
     * clock. Example: 14:45 gives 885 minutes, and with a 300 px cell scrollX is 300 * 885 / 30 =
     * 8850 px.
     */
    @Override
    public void serviceDataUpdate() {

        final int currentMinutes;
        // without a chosen time, scroll the timeline to the current time of day
        if (mCurrentMinutes > 0) {
            currentMinutes = mCurrentMinutes;
        } else {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            currentMinutes = hour * 60 + minute;
        }
        final float scrollX = dpToPx(CELL_WIDTH) * currentMinutes / 30;

        // Loaded channels are kept for the tap handler, which ignores taps while this is null or
        // empty.
        this.mChannelsArray = this.mService.currentLoadedChannels;
        // The day is rebuilt the same way as in updateChannelsList, falling back to the chosen day
        // and then adding the target minutes.
        this.mSelectedDate = DateHelper.editDate(this.mSelectedDate, 0, 0, 0);

        final Date copyChosenDate = DateHelper.editDate(this.mChosenDate, 0, 0, 0);

        if (!copyChosenDate.equals(this.mSelectedDate)) {
            this.mSelectedDate = copyChosenDate;
        }

        this.mSelectedDate = DateHelper.editDateMinutes(this.mSelectedDate, currentMinutes);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingMore.hideLoader();
                mNativeSpinner.setVisibility(GONE);
                mHolder.setVisibility(VISIBLE);
                // The new data is attached here; setSelectedDate below calls notifyDataSetChanged,
                // which rebinds every row with it.
                mChannelsAdapter.mDataSource = mChannelsArray;

                // Scrolls by the difference between the target and the summed offset, so
                // onScrolled brings mOverallX to scrollX and the timer path then reapplies that
                // time.
                int totalDisplacementAmount = (int) (scrollX - mOverallX);
                mDayTimesPickerList.scrollBy(totalDisplacementAmount, 0);
                mChannelsAdapter.setSelectedDate(mSelectedDate);
            }
        });
    }

    @Override
    public void serviceDidFinishLoading() {

    }

    @Override
    public void requestClose() {
        if (this.mLeftMenuContainer != null) {
            this.mLeftMenuContainer.animateOut();
        }
    }

    /**
     * Applies a day and hour picked in the options menu. "timeRange".value is in hours, so 18
     * becomes 1080 minutes, which serviceDataUpdate scrolls to after the reload. A value of 0
     * leaves mCurrentMinutes at 0, so the current clock time is used.
     */
    @Override
    public void filterWithTime(final JSONObject timeRangeCell) {
        if (timeRangeCell == null || !timeRangeCell.has("value")) {
            return;
        }

        if (this.mLeftMenuContainer != null) {
            this.mLeftMenuContainer.animateOut();
        }

        this.mShouldScrollTimeline = true;
        String time = timeRangeCell.optJSONObject("timeRange").optInt("value") + "";
        this.mCurrentMinutes = Integer.parseInt(time) * 60;
        // The days picker marks selection by reference, so a cell is highlighted only if this
        // object is one of the entries in mDaysSource.
        this.mDaysPickerAdapter.setSelectedObject(timeRangeCell);
        this.mSelectedDate = this.mChosenDate = (Date) timeRangeCell.opt("value");
        this.reloadData();

    }

    /**
     * Closes the menu and reloads with getChannelsSource.
     */
    @Override
    public void filterChannels(final JSONArray dataSource) {
        if (this.mLeftMenuContainer != null) {
            this.mLeftMenuContainer.animateOut();
        }
        this.reloadData();
    }

    /**
     * The popup is removed first. Index 0 opens recording, 1 posts CONTENT_DETAILS, 2 opens the
     * reminder view, 3 toggles the channel lock after a PIN check, and any other index does
     * nothing.
     */
    @Override
    public void onButtonPress(final int index, final JSONObject contentData) {
        PopupContainer.getInstance().removePopup(this.mActionButtons);

        switch (index) {
            case 0:
                this.openRecordView(contentData);
                break;
            case 1:
                NotificationCenter.postNotification("CONTENT_DETAILS", contentData);
                break;
            case 2:
                this.openReminderView(contentData);
                break;
            case 3:
                if (D.DISABLE_LOCK_OPTION) {
                    return;
                }

                String pinMessage = this.localize("lock_channel");
                // True when the content is locked now, meaning the edit will unlock it; it selects
                // the unlock or lock wording for the PIN prompt and the result messages.
                boolean shouldLock = false;

                if (BackendProxy.getInstance().mLockManager.isContentLocked(contentData)) {
                    pinMessage = this.localize("unlock_channel");
                    shouldLock = true;
                }

                final boolean finalIsLocked = shouldLock;
                // Only a correct PIN sends the lock edit; the native loader is shown for the
                // request and hidden when the result arrives. On success, the row saved by
                // setCellPosition is rebound to show the new state.
                App.sharedInstance.displayPin(contentData, pinMessage, new PinCodePopup.PinCodeDelegate() {
                    public void isCorrect(final boolean isCorrect, final boolean isSessionOnly) {
                        if (isCorrect) {
                            NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
                            mLockTask = BackendProxy.getInstance().mLockManager.editLock(contentData, new OnJsonResult() {
                                public void onResult(final JSONObject result) {
                                    mLockTask = null;
                                    NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (result != null && result.has("retcode") && result.optInt("retcode") == 0) {
                                                if (finalIsLocked) {
                                                    mNavigationView.showNotification(localize("unlock_success"));
                                                } else {
                                                    mNavigationView.showNotification(localize("lock_success"));
                                                }
                                                mChannelsAdapter.notifyItemChanged(mActionButtons.getCellPosition());
                                            } else if (finalIsLocked) {
                                                mNavigationView.showNotification(localize("failed_to_unlock_channel"));
                                            } else {
                                                mNavigationView.showNotification(localize("failed_to_lock_channel"));
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            App.sharedInstance.openInfoMessage(localize("wrong_pin_code"));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Binds each loaded channel entry to a GuideCellWrapper together with the shared selected
     * date; setting a new date rebinds every row.
     */
    public class GuideChannelsAdapter extends RecyclerView.Adapter<GuideChannelsAdapter.CellViewHolder> {
        public JSONArray mDataSource;
        private Date mSelectedProgramDate;

        public void setSelectedDate(final Date selectedDate) {
            this.mSelectedProgramDate = selectedDate;
            this.notifyDataSetChanged();
        }

        public Date getSelectedProgramDate() {
            return this.mSelectedProgramDate;
        }

        class CellViewHolder extends RecyclerView.ViewHolder {
            GuideCellWrapper mChannelCell;

            public CellViewHolder(final View itemView) {
                super(itemView);
                this.mChannelCell = (GuideCellWrapper) itemView;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            GuideCellWrapper guideCell = new GuideCellWrapper(getContext());
            return new CellViewHolder(guideCell);
        }

        @Override
        public void onBindViewHolder(final CellViewHolder holder, final int index) {
            JSONObject data = this.mDataSource.optJSONObject(index);
            holder.mChannelCell.setData(data, this.mSelectedProgramDate);
        }

        @Override
        public int getItemCount() {
            return this.mDataSource == null ? 0 : this.mDataSource.length();
        }

        /**
         * The id is the numeric channel "id" when present and integer-like; otherwise the base id
         * is returned.
         */
        @Override
        public long getItemId(final int position) {
            if (this.mDataSource.optJSONObject(position) != null && this.mDataSource.optJSONObject(position).has("channel")) {
                String id = this.mDataSource.optJSONObject(position).optJSONObject("channel").optString("id");
                if (JSONHelper.isInteger(id)) {
                    return Integer.parseInt(id);
                }
            }

            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is reused only for the same
            // position.
            return position;
        }

    }

    /**
     * Day strip adapter; the selected day is matched by reference to entries of mDaysDataSource.
     */
    public class DaysPickerAdapter extends RecyclerView.Adapter<DaysPickerAdapter.CellViewHolder> {
        public JSONArray mDaysDataSource;
        private HashMap<Integer, JSONObject> mIdDayMap;
        private JSONObject mSelectedDay;

        class CellViewHolder extends RecyclerView.ViewHolder {
            WeekDayCell mWeekDayCell;

            public CellViewHolder(final View itemView) {
                super(itemView);

                this.mWeekDayCell = (WeekDayCell) itemView;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            WeekDayCell dayCell = new WeekDayCell(getContext());

            return new CellViewHolder(dayCell);
        }

        @Override
        public void onBindViewHolder(final CellViewHolder holder, final int index) {
            JSONObject data = this.mDaysDataSource.optJSONObject(index);
            holder.mWeekDayCell.setData(data);

            // Reference comparison: only the exact object passed to setSelectedObject is
            // highlighted, not an equal copy.
            if (this.mSelectedDay != null && this.mSelectedDay == data) {
                holder.mWeekDayCell.setSelected(true);
            } else {
                holder.mWeekDayCell.setSelected(false);
            }
        }

        public JSONObject getSelectedObject() {
            return this.mSelectedDay;
        }

        public void setSelectedObject(final JSONObject dataObject) {
            this.mSelectedDay = dataObject;

            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.mDaysDataSource == null ? 0 : this.mDaysDataSource.length();
        }

        @Override
        public long getItemId(int position) {
            JSONObject selected = mDaysDataSource.optJSONObject(position);
            if (selected != null && selected.has("index")) {
                return selected.optInt("index");
            }

            return super.getItemId(position);
        }
    }

    /**
     * Timeline adapter over the 48 half-hour labels. JSONObject does not override equals, so
     * selection matches only the same instance from mDayTimesDataSource.
     */
    public class DayTimesAdapter extends RecyclerView.Adapter<DayTimesAdapter.CellViewHolder> {
        JSONArray mDayTimesDataSource;
        JSONObject mSelectedData;

        class CellViewHolder extends RecyclerView.ViewHolder {
            DayTimeCell mDayTimeCell;

            public CellViewHolder(final View itemView) {
                super(itemView);
                this.mDayTimeCell = (DayTimeCell) itemView;
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            DayTimeCell timeCell = new DayTimeCell(getContext());

            return new CellViewHolder(timeCell);
        }

        @Override
        public void onBindViewHolder(final CellViewHolder holder, final int index) {
            JSONObject data = mDayTimesDataSource.optJSONObject(index);
            holder.mDayTimeCell.setData(data);

            if (mSelectedData != null && mSelectedData.equals(data)) {
                holder.mDayTimeCell.setSelected(true);
            } else {
                holder.mDayTimeCell.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return this.mDayTimesDataSource == null ? 0 : this.mDayTimesDataSource.length();
        }

        /**
         * Only stores the selection; callers redraw afterwards, as updateChannelsList does through
         * notifyDataSetChanged and drawDayTimesArray does right after this call.
         */
        public void selectCellData(final JSONObject dataObject) {
            this.mSelectedData = dataObject;
        }
    }
}
