/*
 * Builds a recording options menu with two option lists, one for what to record (episode or
 * series) and one for where to store it (local or cloud), plus OK and Cancel buttons. Each list
 * starts with its last entry selected, and both delegates overwrite the stored selection whenever
 * the user finishes choosing. OK reads the current selections back, shows a "recording not
 * supported" message and closes the menu. addRecord and updateRecord send PVR requests through the
 * backend recorder manager and keep the pending loader in mPVRTask, so viewWillDisappear can abort
 * it. Their callbacks clear that field, switch to the UI thread, close the menu through mDelegate
 * and report the outcome to mAddRecDelegate.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgPostActionViews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.REDUnderLinedButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class AddRecordView extends BaseMenuView {

    /**
     * didAddRecord is only ever called with true, from addRecord on retcode 0; failures there show
     * a message instead. didUpdateRecord gets true only when the update response carries retcode
     * 0.
     */
    public interface RecordDelegate {
        void didAddRecord(boolean added);

        void didUpdateRecord(boolean updated);
    }

    /**
     * Set by the owner of this view; it is null-checked before every call, so leaving it unset
     * just skips the notifications.
     */
    public RecordDelegate mAddRecDelegate;
    protected NestedScrollView mScrollView;
    protected LinearLayout mLinearContainer;
    protected REDFilterComponent mRecordFilter;
    /**
     * Holds one {name, value} object per option; mRecordSelectedItems holds the objects currently
     * chosen from it.
     */
    protected JSONArray mRecordFilterData;
    protected JSONArray mRecordSelectedItems;

    protected REDFilterComponent mRecordTypeFilter;
    protected JSONArray mRecordTypeFilterData;
    protected JSONArray mTypeSelectedItems;

    protected LinearLayout mButtonsContainer;
    protected REDUnderLinedButton mOkButton;
    protected REDUnderLinedButton mCancelButton;

    /**
     * Pending PVR request, or null. It is set when a request starts and cleared by its callback or
     * by viewWillDisappear after aborting it.
     */
    protected URLLoader mPVRTask;

    public AddRecordView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mTitleView.hide();

        mScrollView = new NestedScrollView(context);
        addView(mScrollView);

        mLinearContainer = new LinearLayout(context);
        mLinearContainer.setOrientation(LinearLayout.VERTICAL);
        // The scroll view gets a single vertical container, so the filters and the button row
        // scroll together when they are taller than the menu.
        mScrollView.addView(mLinearContainer);

        /**
         FILTER VIEW
         */

        mRecordFilter = new REDFilterComponent(context);
        mRecordFilter.setTitle(localize("record"));

        mRecordFilterData = new JSONArray();
        // Each key is used twice: localized for the visible "name" and raw for "value". For
        // example, "series" becomes name localize("series") and value "series".
        String[] tStringArray = {"episode", "series"};

        mRecordSelectedItems = new JSONArray();

        for (int i = 0; i < tStringArray.length; i++) {
            String string = tStringArray[i];

            JSONObject dataObj = new JSONObject();
            JSONHelper.put(dataObj, "name", localize(string));
            JSONHelper.put(dataObj, "value", string);
            mRecordFilterData.put(dataObj);

            // Only the last index is preselected, so the default record choice is "series".
            if (i == tStringArray.length - 1)
                mRecordSelectedItems.put(dataObj);
        }

        mRecordFilter.setSelectedItems(mRecordSelectedItems);
        mRecordFilter.setDataArray(mRecordFilterData);
        mRecordFilter.mDelegate = mRecordFilterDelegate;
        mRecordFilter.mCloseOnSelection = false;
        mLinearContainer.addView(mRecordFilter);

        /**
         TYPE FILTER VIEW
         */

        mRecordTypeFilter = new REDFilterComponent(context);
        mRecordTypeFilter.hideTitle();

        String[] tStringArray2 = {"local", "cloud"};

        mRecordTypeFilterData = new JSONArray();
        mTypeSelectedItems = new JSONArray();

        for (int i = 0; i < tStringArray2.length; i++) {
            String string = tStringArray2[i];

            JSONObject dataObj = new JSONObject();
            JSONHelper.put(dataObj, "name", localize(string));
            JSONHelper.put(dataObj, "value", string);
            mRecordTypeFilterData.put(dataObj);

            // Same rule as the first list: the last entry, "cloud", is the default storage choice.
            if (i == tStringArray2.length - 1)
                mTypeSelectedItems.put(dataObj);
        }

        mRecordTypeFilter.setSelectedItems(mTypeSelectedItems);
        mRecordTypeFilter.setDataArray(mRecordTypeFilterData);
        mRecordTypeFilter.mDelegate = mTypeFilterDelegate;
        mRecordTypeFilter.mCloseOnSelection = false;
        mLinearContainer.addView(mRecordTypeFilter);

        /**
         BUTTONS
         */

        mButtonsContainer = new LinearLayout(context);
        mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mLinearContainer.addView(mButtonsContainer);

        mOkButton = new REDUnderLinedButton(context);
        mOkButton.setText(localize("ok"));
        mOkButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                editRecord();
            }
        });
        mButtonsContainer.addView(mOkButton);

        mCancelButton = new REDUnderLinedButton(context);
        mCancelButton.setText(localize("cancel"));
        mCancelButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                if (mDelegate != null)
                    mDelegate.requestClose();
            }
        });
        mButtonsContainer.addView(mCancelButton);

        // Must run after every view above exists, because layoutViews sets layout params on each
        // of these fields.
        layoutViews();
    }

    /**
     * Only the ended callback stores a selection. A dismissed selection leaves the previously
     * stored array in place.
     */
    protected REDFilterComponent.FilterDelegate mRecordFilterDelegate = new REDFilterComponent.FilterDelegate() {
        @Override
        public void onSelectionEnded(JSONArray selectedItems) {
            mRecordSelectedItems = selectedItems;
        }

        @Override
        public void onSelectionDismissed() {

        }
    };

    protected REDFilterComponent.FilterDelegate mTypeFilterDelegate = new REDFilterComponent.FilterDelegate() {
        @Override
        public void onSelectionEnded(JSONArray selectedItems) {
            mTypeSelectedItems = selectedItems;
        }

        @Override
        public void onSelectionDismissed() {

        }
    };

    /**
     * Re-reads both selections from the components, so they win over whatever the delegates
     * stored. No PVR request is sent from here; the user only sees the info message before the
     * menu closes.
     */
    protected void editRecord() {
        mRecordSelectedItems = mRecordFilter.getSelectedItems();

        mTypeSelectedItems = mRecordTypeFilter.getSelectedItems();

        App.sharedInstance.openInfoMessage(localize("recording_not_supported"));
        close();
    }

    /**
     * Does nothing when the model has no current program. Otherwise it records from
     * getProgramStartRecordDate to the model's end time for the current profile, forwarding
     * recordFlag unchanged. The contenttype argument is not read.
     */
    protected void addRecord(String contenttype, ContentModel model, int recordFlag) {
        if (model.getCurrentProgram() == null)
            return;

        String fromDate = getProgramStartRecordDate(model);
        String toDate = model.getEndTimeString();
        String profileId = BackendProxy.getInstance().currentProfile.getId();

        mPVRTask = BackendProxy.getInstance().mRecorderManager.addPVR(model, fromDate, toDate, null, profileId, -1, recordFlag, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {

                // Cleared before switching threads, so a later viewWillDisappear does not try to
                // abort a request that has already answered.
                mPVRTask = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The menu closes on every response, before the result is examined.
                        if (mDelegate != null) {
                            mDelegate.requestClose();
                        }

                        if (result != null) {
                            try {
                                // Retcode 0 reports success and returns before the generic failure
                                // message. Three specific codes each show their own localized
                                // "error_<code>" text, and any other code shows
                                // "recording_pvr_failed".
                                if (result.getInt("retcode") == 0) {
                                    if (mAddRecDelegate != null)
                                        mAddRecDelegate.didAddRecord(true);

                                    return;
                                } else {
                                    switch (result.getInt("retcode")) {
                                        case 85983281:
                                            App.sharedInstance.openInfoMessage(localize("error_85983281"));
                                            break;
                                        case 85983285:
                                            App.sharedInstance.openInfoMessage(localize("error_85983285"));
                                            break;
                                        case 85983287:
                                            App.sharedInstance.openInfoMessage(localize("error_85983287"));
                                            break;
                                        default:
                                            App.sharedInstance.openInfoMessage(localize("recording_pvr_failed"));
                                            break;
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        App.sharedInstance.openInfoMessage(localize("recording_pvr_failed"));
                    }
                });
            }
        });
    }

    /**
     * Returns silently, without closing the menu, unless there is a current program, a
     * recording-now entry for its id, and a non-empty pvrId.
     */
    protected void updateRecord(String contenttype, ContentModel model) {
        JSONObject currentProgram = model.getCurrentProgram();
        if (currentProgram == null)
            return;

        JSONObject content = BackendProxy.getInstance().mRecorderManager.getRecordingNowContent(currentProgram.optString("id"));
        if (content == null)
            return;

        String pvrId = content.optString("pvrId");
        // optString returns an empty string for a missing key, which the isEmpty check catches.
        if (pvrId == null || pvrId.isEmpty())
            return;

        String date1 = currentProgram.optString("beginTime");
        String date2;
        Date currentDate = new Date();
        Date endDate = DateHelper.dateFromString(currentProgram.optString("endTime"));

        // Ends the recording at the program's end if it is already over, otherwise at the current
        // moment. For a 20:00–21:00 program, at 20:40 date2 is now; at 21:10 it is the endTime
        // string. An unparseable end time falls back to now.
        if (endDate != null && currentDate.after(endDate))
            date2 = currentProgram.optString("endTime");
        else
            date2 = DateHelper.stringFromDate(currentDate);

        mPVRTask = BackendProxy.getInstance().mRecorderManager.updatePVR(pvrId, date1, date2, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {

                mPVRTask = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAddRecDelegate != null) {
                            // False when the result is null, lacks retcode, or has any non-zero
                            // retcode.
                            boolean updateResult = result != null && result.has("retcode") && result.optInt("retcode") == 0;
                            mAddRecDelegate.didUpdateRecord(updateResult);
                        }

                        // Unlike addRecord, this path notifies the record delegate before closing
                        // the menu.
                        if (mDelegate != null)
                            mDelegate.requestClose();
                    }
                });
            }
        });
    }

    /**
     * Returns the model's start time string whether or not the program is in the future. The date
     * getters called first have their results discarded.
     */
    protected String getProgramStartRecordDate(ContentModel model) {
        model.getStartDate();
        model.getEndDate();

        if (model.isFutureProgram()) {
            return model.getStartTimeString();
        } else {
            return model.getStartTimeString();
        }
    }

    /**
     * Asks the menu delegate to close; this does nothing when no delegate is set.
     */
    protected void close() {
        if (mDelegate != null)
            mDelegate.requestClose();
    }

    /**
     * Scroll view fills the menu, the container has 20dp side margins, and each filter and the
     * button row sits 20dp below the previous item. OK is a 50dp square, and Cancel is 50dp tall
     * with its text width, 20dp to the right of OK.
     */
    protected void layoutViews() {
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(rootParams);

        int p20 = dpToPx(20);
        int p50 = dpToPx(50);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(p20, 0, p20, 0);
        mLinearContainer.setLayoutParams(containerParams);

        LinearLayout.LayoutParams filterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterParams.setMargins(0, p20, 0, 0);
        mRecordFilter.setLayoutParams(filterParams);

        LinearLayout.LayoutParams typefilterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typefilterParams.setMargins(0, p20, 0, 0);
        mRecordTypeFilter.setLayoutParams(typefilterParams);

        LinearLayout.LayoutParams buttonsContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsContainerParams.setMargins(0, p20, 0, 0);
        mButtonsContainer.setLayoutParams(buttonsContainerParams);

        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(p50, p50);
        mOkButton.setLayoutParams(okParams);

        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, p50);
        cancelParams.setMargins(p20, 0, 0, 0);
        mCancelButton.setLayoutParams(cancelParams);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        // Copies the field into a local first, then aborts the pending PVR request and clears the
        // field so it is not aborted twice.
        URLLoader pvrTask = mPVRTask;
        if (pvrTask != null) {
            pvrTask.abort();
            mPVRTask = null;
        }
    }
}
