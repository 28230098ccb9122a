/*
 * Builds a channel's catch-up screen as a vertical list of four rows: all programs, a
 * date-of-diffusion selector, most viewed and last chance, where the three program rows come from
 * services limited to the seven days before construction. setData stores the channel JSON in the
 * shared ContentModel and passes its channel id to those three services before calling
 * reloadData(true). reloadData rebuilds the rows and hands them to mUniverseList only when called
 * with false. A tap on a program cell posts a notification to open that program, a long press
 * shows a CatchupInfoView in a left-menu overlay popup, and choosing a date pushes a
 * CatchupGridView filtered to that day.
 */
package qa.ooredoo.ooredootv.views.universe.catchup;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.services.catchup.CatchupAllProgramService;
import qa.ooredoo.ooredootv.backend.services.catchup.CatchupDateOfDiffusionService;
import qa.ooredoo.ooredootv.backend.services.catchup.CatchupLastChanceService;
import qa.ooredoo.ooredootv.backend.services.catchup.CatchupMostViewService;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.cells.catchup.CatchupDateCell;
import qa.ooredoo.ooredootv.components.navigation.NavigationView;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.views.LeftMenuOverlay;
import qa.ooredoo.ooredootv.views.universe.UniverseView;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class CatchupDetailsView extends UniverseView implements CatchupDateCell.DateItemClicked {

    // Utils
    protected RecyclerItemClickListener.OnItemClickListener mItemClickHandler;

    // Services
    private CatchupAllProgramService mAllProgramsService;
    /**
     * Unlike the other three services, it gets no date range, and setData never gives it a channel
     * id; its row receives the channel id through mCellTag instead.
     */
    private CatchupDateOfDiffusionService mCatchupDateSelectorService;
    private CatchupLastChanceService mCatchupLastChanceService;
    private CatchupMostViewService mCatchupMostViewService;

    // navigation
    private CatchupInfoView mCatchupInfoView;
    /**
     * Created on the first long press and reused by later ones, together with mLeftMenuContainer
     * and mCatchupInfoView.
     */
    private NavigationView mLeftMenuNavigation;
    private LeftMenuOverlay mLeftMenuContainer;

    public CatchupDetailsView(@NonNull Context context) {
        super(context);

        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls month and year over as needed, so the window starts exactly seven
        // days before construction, at the same time of day.
        cal.add(Calendar.DATE, -7);
        Date dateBefore7Days = cal.getTime();

        mAllProgramsService = new CatchupAllProgramService(dateBefore7Days, new Date());
        mCatchupDateSelectorService = new CatchupDateOfDiffusionService();
        mCatchupLastChanceService = new CatchupLastChanceService(dateBefore7Days, new Date());
        mCatchupMostViewService = new CatchupMostViewService(dateBefore7Days, new Date());
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mItemClickHandler = new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast assumes every tapped cell is a REDContentViewCell; the grid's
                // REDGridCell extends it, so pushed grids satisfy this.
                JSONObject data = ((REDContentViewCell) view).getData();
                CatchupDetailsView.this.playContent(data);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Only the UIComponent getData is needed here, so the long-press path uses the
                // wider cast.
                UIComponent cell = (UIComponent) view;
                JSONObject data = cell.getData();
                CatchupDetailsView.this.openCatchupInfo(data);
            }
        };

        addUniverseList();
    }

    protected void playContent(JSONObject data) {
        // D.CONNECTED_TO_BOX alone decides which notification name is posted; the JSON payload is
        // the same in both cases.
        if (!D.CONNECTED_TO_BOX) {
            NotificationCenter.postNotification("CONTENT_DETAILS", data);
        } else {
            NotificationCenter.postNotification("OPEN_CONTENT_DETAILS_FROM_BOX", data);
        }
    }

    protected void openCatchupInfo(JSONObject data) {
        // All three views are built lazily and kept, so repeated long presses reuse one overlay,
        // navigation view and info view.
        if (mLeftMenuContainer == null) {
            mLeftMenuContainer = new LeftMenuOverlay(getContext());
        }

        if (mLeftMenuNavigation == null) {
            mLeftMenuNavigation = new NavigationView(this.getContext());
        }

        if (mCatchupInfoView == null) {
            mCatchupInfoView = new CatchupInfoView(this.getContext());
        }

        // setData refreshes the panel for this program. Both handlers are then reassigned,
        // replacing the ones from any earlier long press.
        this.mCatchupInfoView.setData(data);
        this.mCatchupInfoView.mDelegate = new CatchupInfoView.WatchNowHandler() {
            @Override
            public void watchNow(ContentModel content) {
                if (content != null) {
                    // The overlay is animated out before the play notification is posted, so the
                    // popup does not stay over the content that opens.
                    mLeftMenuContainer.animateOut();
                    playContent(content.data);
                }
            }
        };

        this.mCatchupInfoView.mCloseHandler = new BaseMenuView.CloseHandler() {
            @Override
            public void close() {
                mLeftMenuContainer.animateOut();
            }
        };
        mLeftMenuNavigation.setBackgroundColor(D.colors.INFO_VIEW_BG);
        // The navigation view has to sit in the container with its root set before the popup is
        // added, laid out and animated in.
        mLeftMenuContainer.addContentView(mLeftMenuNavigation);
        mLeftMenuNavigation.setRootView(mCatchupInfoView);
        PopupContainer.getInstance().addPopup(mLeftMenuContainer);

        mLeftMenuContainer.layoutSubViews();
        mLeftMenuContainer.animateIn();
    }

    @Override
    public void setData(JSONObject data) {
        // just set the data
        super.setData(data);

        // update the model
        ContentModel model = ContentModel.getSharedModel();
        // Writes into the singleton model, so the channel id read on the next lines comes from
        // this data.
        model.data = data;

        // update the service
        mAllProgramsService.setChannelId(model.getChannelId());
        mCatchupLastChanceService.setChannelId(model.getChannelId());
        mCatchupMostViewService.setChannelId(model.getChannelId());

        // reload data
        reloadData(true);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);

        ContentModel model = ContentModel.getSharedModel();
        // Points the shared model back at this view's data on every appearance, so the title below
        // uses this channel even if other code changed the shared model in the meantime.
        model.data = this.mData;

        if (mNavigationView != null) {
            // For example, channel number 5 named "News" gives the title "5. News".
            mNavigationView.setTitle(model.getChannelNo() + ". " + model.getChannelName());
            mNavigationView.hideAll();
            mNavigationView.showBack();
            mNavigationView.showSearch();
            mNavigationView.showTitle();
        }

        if (!isTablet()) {
            requestPortraitOnly();
        }
    }

    @Override
    protected void reloadData(boolean fromCache) {
        // When fromCache is true nothing is rebuilt, so the setData path leaves the rows as they
        // are; only a call with false builds them.
        if (fromCache)
            return;

        // oldSize is read only by the check at the end of this method.
        int oldSize = mDataArray != null ? mDataArray.size() : 0;
        mDataArray = new ArrayList<>();

        // Program cells are 200 dp wide and 150 dp tall plus the overlay strip; the last-chance
        // row below computes the same size.
        int cellWidth = dpToPx(200);
        int cellHeight = dpToPx(150) + dpToPx(D.OVERLAY_HEIGHT);
        Point cellSize = new Point(cellWidth, cellHeight);
        ContentModel model = ContentModel.getSharedModel();
        model.data = mData;

        // All Programs
        UniverseItemModel allProgramsItem =
                new UniverseItemModel(localize("all_programs"), this.mAllProgramsService, "catchupDetails", cellSize);
        allProgramsItem.mItemClickHandler = mItemClickHandler;
        mDataArray.add(allProgramsItem);

        // Date Selector
        UniverseItemModel dateSelectorItem =
                new UniverseItemModel(localize("date_of_diffusion"), mCatchupDateSelectorService);
        // The date row uses the two-argument constructor, so it has no cell size or click handler;
        // a chosen date reaches this view's onClick through mDelegate.
        dateSelectorItem.mRowId = "catchupDate";
        dateSelectorItem.mCellTag = model.getChannelId();
        dateSelectorItem.mDelegate = this;
        mDataArray.add(dateSelectorItem);

        // Most Views
        UniverseItemModel mostViewsItem =
                new UniverseItemModel(localize("most_views"), mCatchupMostViewService, "catchupDetails", cellSize);
        mostViewsItem.mItemClickHandler = mItemClickHandler;
        mDataArray.add(mostViewsItem);

        // Last Chance
        int cellWidth2 = dpToPx(200);
        int cellHeight2 = dpToPx(150);
        Point cellSize2 = new Point(cellWidth2, cellHeight2 + dpToPx(D.OVERLAY_HEIGHT));

        UniverseItemModel lastChanceItem =
                new UniverseItemModel(localize("last_chance"), mCatchupLastChanceService, "catchupDetails", cellSize2);
        lastChanceItem.mItemClickHandler = mItemClickHandler;
        mDataArray.add(lastChanceItem);

        // fromCache is always false by this point, so the list always receives the new rows and
        // data.
        if (!fromCache || oldSize == mDataArray.size()) {
            mUniverseList.setDataArray(mDataArray);
            mUniverseList.setData(mData);
        }
    }

    @Override
    public void onClick(UIComponent item, JSONObject data) {
        // Only entries with a "date" key open a grid; any other click data is ignored.
        if (data != null && data.has("date")) {
            Date date = DateHelper.dateFromString(data.optString("date"));

            CatchupGridView gridView = new CatchupGridView(getContext());
            gridView.setItemClickHandler(this.mItemClickHandler);
            // The grid filters whatever mAllDataArray holds when the date is picked. If
            // dateFromString returns null, setDataSource returns early, so the pushed grid has no
            // title and no rows.
            gridView.setDataSource(mAllProgramsService.mAllDataArray, date);

            pushComponent(gridView, true);
        }
    }
}
