/*
 * A list picker that shows JSON items as checkable rows and reports the chosen set to a
 * PickerViewDelegate. PickerView builds the ListView, the optional Done and Reset buttons and the
 * navigation bar actions. The inner PickerAdapter owns the data and the selection, which it keeps
 * as a map keyed by the item objects themselves. Taps go through handleSelection, which may first
 * ask for the admin PIN, and then doSelect applies the single or multiple selection rules. Callers
 * set data with setDataSource and choose a render method, and viewWillAppear restores the stored
 * selection.
 */
package qa.ooredoo.ooredootv.views.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.DOld;

public class PickerView extends UIComponent {
    /**
     * Selection given through setDataSource or left by a reset; resetSelections copies it back
     * into the adapter, which drops taps that were never committed.
     */
    private JSONArray mSelectedItems;
    private PickerAdapter mPickerAdapter;
    private ListView mPickerList;
    private REDButton mDoneBtn;
    private REDButton mResetButton;
    public PickerViewDelegate mDelegate;
    /**
     * When true, the first completed tap ends the selection through the delegate; renderPopup
     * turns it on.
     */
    public boolean mExitOnFirstSelection = false;
    private String mPickerTitle;

    public PickerView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mPickerList = new ListView(context);
        mPickerAdapter = new PickerAdapter();
        mDoneBtn = new REDButton(context);
        mResetButton = new REDButton(context);
        mPickerList.setAdapter(mPickerAdapter);
        // Phones use 15dp side padding; tablets use a fixed 320dp list width instead.
        int padding = dpToPx(15);
        // The picker sits 50dp below the top; renderContentInBubble and renderPopup set this back
        // to 0.
        setMarginTop(50);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if(!isTablet()) {
            params.setMargins(padding, 0, padding, dpToPx(20));
            mPickerList.setLayoutParams(params);
        }
        mPickerList.setVerticalScrollBarEnabled(false);
        mPickerList.setSelector(new ColorDrawable(0));
        mPickerList.setDivider(null);
        mPickerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mPickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is read before the tap is handled, so a tap that opens the PIN prompt
                // is not reported here; the prompt's OK handler reports it once the code is
                // accepted.
                boolean askedForPin = mPickerAdapter.mShouldAskForPin;
                mPickerAdapter.handleSelection(position);

                if(!askedForPin && mExitOnFirstSelection && mDelegate != null) {
                    mDelegate.onSelectionEnded(mPickerAdapter.getSelectedItems());
                }
            }
        });

        // On tablets the list is a centered 320dp column, and a Done button is prepared for the
        // bottom; only renderContentInBubble attaches it.
        if(isTablet()) {
            //for tablet
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(dpToPx(320), FrameLayout.LayoutParams.MATCH_PARENT);
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            mPickerList.setLayoutParams(params1);

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            params2.setMargins(padding, 0, padding, padding);
            params2.gravity = Gravity.BOTTOM;
            mDoneBtn.setSkinColor(Color.BLACK,  Color.WHITE,  DOld.colors.BUBBLE_COLOR);
            mDoneBtn.setText(localize("done"));
            mDoneBtn.setLayoutParams(params2);
            mDoneBtn.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    // Without a delegate the tap does nothing and the popup stays open.
                    if(mDelegate != null) {
                        mDelegate.onSelectionEnded(mPickerAdapter.getSelectedItems());
                        PopupContainer.getInstance().removeLastPopup();
                    }
                }
            });
        }

        addView(mPickerList);

        // A selection is applied only if one was already stored.
        if(mSelectedItems != null) {
            resetSelections();
        }
    }

    public void addResetButton() {
        // Detaching first lets this method run more than once without the button getting two
        // parents.
        mResetButton.removeFromParent();

        mResetButton.setText(localize("reset"));
        FrameLayout.LayoutParams params;
        if(isTablet()) {
            params = new FrameLayout.LayoutParams(dpToPx(320), dpToPx(50));
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        }
        params.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(15));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        // The list's bottom margin grows to 80dp so the 50dp button and its 15dp margin fit below
        // it; the cast needs the list to already have FrameLayout params, which init sets on both
        // phones and tablets.
        FrameLayout.LayoutParams listViewParams = (FrameLayout.LayoutParams) mPickerList.getLayoutParams();
        listViewParams.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(80));

        mResetButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                // The reset may ask for the admin PIN first; the stored selection becomes the
                // emptied one only when the reset actually runs.
                mPickerAdapter.reset(new ResetDelegate() {
                    @Override
                    public void onResetDone(JSONArray items) {
                        mSelectedItems = items;
                    }
                });
            }
        });
        mResetButton.setLayoutParams(params);
        addView(mResetButton);
    }

    public void setMarginTop(int value) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // This replaces the view's own layout params, so any earlier size or margins are lost.
        params.setMargins(0, dpToPx(value), 0, 0);
        setLayoutParams(params);
    }

    /**
     * Shows the list on the bubble background with 80dp left free at the bottom; on tablets it
     * also attaches the Done button, detaching it first so repeated calls add it only once.
     */
    public void renderContentInBubble() {
        setMarginTop(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(80));

        mPickerList.setLayoutParams(params);

        mPickerList.setBackgroundColor(DOld.colors.BUBBLE_COLOR);
        mPickerAdapter.setBubble(true);

        if(isTablet()) {
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            params2.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(15));
            params2.gravity = Gravity.BOTTOM;
            mDoneBtn.setSkinColor(Color.BLACK,  Color.WHITE,  DOld.colors.BUBBLE_COLOR);
            mDoneBtn.setText(localize("done"));
            mDoneBtn.setLayoutParams(params2);
            mDoneBtn.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent component) {
                    if(mDelegate != null) {
                        mDelegate.onSelectionEnded(mPickerAdapter.getSelectedItems());
                        PopupContainer.getInstance().removeLastPopup();
                    }
                }
            });

            mDoneBtn.removeFromParent();
            addView(mDoneBtn);
        }
    }

    public void renderPopup() {
        setMarginTop(0);
        // A popup closes on its first tap, so it has no Done button.
        mExitOnFirstSelection = true;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(15), 0, dpToPx(15), dpToPx(25));

        mPickerList.setLayoutParams(params);
        mPickerList.setBackgroundColor(DOld.colors.BUBBLE_COLOR);
        mPickerAdapter.setPopup(true);
    }

    /**
     * Rebuilds the adapter's map from mSelectedItems; the null check covers calls made before the
     * adapter exists.
     */
    public void resetSelections() {
        if(mPickerAdapter != null) {
            mPickerAdapter.mSelectedItems = mSelectedItems;
            mPickerAdapter.setSelectedItemsMap();
            mPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row counts as 60dp, plus a fixed 80dp, with at most four rows: 3 items give 260dp, and
     * 10 items give 320dp.
     */
    public int getPickerHeight() {
        int count = mPickerAdapter.getCount();
        if(count <= 4) {
            return count * dpToPx(60) + dpToPx(80);
        }

        return 4 * dpToPx(60) + dpToPx(80);
    }

    /**
     * Removes the bottom margin so that on phones the list reaches the bottom edge.
     */
    public void renderPhone() {
        if(mPickerList.getLayoutParams() != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPickerList.getLayoutParams();
            params.bottomMargin = 0;
            mPickerList.setLayoutParams(params);
        }
    }

    public void setPickerListBackground(int color) {
        mPickerList.setBackgroundColor(color);
    }

    public void setPickerIcon(int resourceId) {
        mPickerAdapter.setPickerIcon(resourceId);
    }

    public void shouldAskForPin(boolean value) {
        mPickerAdapter.mShouldAskForPin = value;
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
        // Each appearance restores the stored selection, so taps that were never committed are
        // dropped.
        resetSelections();
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.showDone(localize("done"));
        mNavigationView.hideExtra();
        mNavigationView.setTitle(mPickerTitle);
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);
        // Clearing the icon and the PIN flag means a later use shows neither unless the caller
        // sets them again.
        setPickerIcon(-1);
        shouldAskForPin(false);
    }

    @Override
    public void onNavBarClick(int id, JSONObject data) {
        super.onNavBarClick(id, data);
        switch (id) {
            // Id 0 acts as back: the delegate hears a dismissal and the picker is popped.
            case 0:
                if(mDelegate != null) {
                    mDelegate.onSelectionDismissed();
                }
                popComponent(true);
                break;

            // Id 1 acts as done: the current selection goes to the delegate before the picker is
            // popped.
            case 1:
                if(mDelegate != null) {
                    mDelegate.onSelectionEnded(mPickerAdapter.getSelectedItems());
                }
                popComponent(true);
                break;

            default:
                break;
        }
    }

    /**
     * Both the view and the adapter keep the given selection; canDeselectAll allows the last
     * selected item to be removed.
     */
    public void setDataSource(JSONArray dataSource, JSONArray selection, boolean allowMultiple, boolean canDeselectAll) {
        this.mPickerAdapter.mDataSource = dataSource;
        this.mPickerAdapter.mSelectedItems = selection;
        this.mSelectedItems = selection;
        this.mPickerAdapter.setSelectedItemsMap();
        this.mPickerAdapter.mAllowMultipleSelections = allowMultiple;
        this.mPickerAdapter.mCanDeselectAllItems = canDeselectAll;
        this.mPickerAdapter.notifyDataSetChanged();
    }

    /**
     * Only the adapter's selection changes, so the next viewWillAppear replaces it with the one
     * stored by setDataSource.
     */
    public void setSelectedItems(JSONArray selection) {
        this.mPickerAdapter.mSelectedItems = selection;
        this.mPickerAdapter.setSelectedItemsMap();
        this.mPickerAdapter.notifyDataSetChanged();
    }

    public void setPickerTitle(String mPickerTitle) {
        this.mPickerTitle = mPickerTitle;
    }

    public interface PickerViewDelegate {
        void onSelectionDismissed();
        void onSelectionEnded(JSONArray selection);
    }

    public interface ResetDelegate {
        void onResetDone(JSONArray selection);
    }

    /**
     * Holds the data and the selection; mSelectedItemsMap is the real selection, and
     * getSelectedItems rebuilds mSelectedItems from it.
     */
    public class PickerAdapter extends BaseAdapter {
        public boolean mAllowMultipleSelections = false;
        public boolean mCanDeselectAllItems = false;
        public boolean mShouldAskForPin = false;
        public boolean mExitOnFirstSelection = false;
        public JSONArray mSelectedItems;
        private boolean mBubble = false;
        private boolean mPopup = false;
        private int mPickerIcon = -1;
        public JSONArray mDataSource = new JSONArray();
        /**
         * Keys match by object identity because JSONObject does not override equals, so selected
         * items must be the same instances as those in mDataSource; weak keys let an entry go once
         * nothing else holds its object.
         */
        private WeakHashMap<JSONObject, Boolean> mSelectedItemsMap = new WeakHashMap<>();

        @Override
        public int getCount() {
            // A null data source counts as empty.
            if(mDataSource != null) {
                return mDataSource.length();
            }
            return 0;
        }

        @Override
        public JSONObject getItem(int position) {
            // An out-of-range position or a non-object entry prints a stack trace and gives null.
            try {
                return mDataSource.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = new PickerViewCell(mContext);
            }

            PickerViewCell cell = (PickerViewCell) convertView;
            // Cells are reused, so the icon and style are set again for each row.
            cell.mPickerIconResource = mPickerIcon;
            JSONObject object = getItem(position);
            cell.setData(object);

            if(mBubble) {
                cell.renderBubbleCell();
            }

            if(mPopup) {
                cell.renderPopupCell();
            }

            // A row is checked when its object is a key in the selection map.
            if(mSelectedItemsMap != null && mSelectedItemsMap.containsKey(object)) {
                cell.setChecked(true);
            }

            return convertView;
        }

        public void setSelectedItemsMap() {
            // A null selection is treated as empty.
            if(mSelectedItems == null) {
                mSelectedItems = new JSONArray();
            }

            int length = mSelectedItems.length();
            mSelectedItemsMap = new WeakHashMap<>();
            for (int i = 0;i < length;i++) {
                try {
                    JSONObject object = mSelectedItems.getJSONObject(i);
                    mSelectedItemsMap.put(object, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The first non-object entry stops the loop, so no later entries are selected.
                    break;
                }
            }
            // mPickerAdapter is this same adapter, so the list redraws with the new checks.
            mPickerAdapter.notifyDataSetChanged();
        }

        public void reset(final ResetDelegate callback) {
            // With the PIN flag set, the reset waits for a correct admin PIN; cancel leaves
            // everything unchanged, and a wrong code only shows an error popup.
            if(mShouldAskForPin) {
                PopupContainer.getInstance().addPopup(PopupFactory.newInputView(getContext())
                        .setContentText(localize("enter_admin_pin_code"), localize("ok"), localize("cancel"))
                        .setDelegate(new PopupFactory.PopupDelegate() {
                            @Override
                            public void onOK(PopupFactory.PopupView p) {
                                String pin = p.getInputText();
                                if(BackendProxy.getInstance().mProfilesManager.checkAdminPinCode(pin)) {
                                    doReset(callback);
                                    // The flag is cleared after success, so further changes are
                                    // not prompted for again until it is set once more.
                                    mShouldAskForPin = false;
                                } else {
                                    PopupFactory.PopupView popupView = PopupFactory.newPopupView(mContext).setContentText(localize("wrong_pin"), localize("ok"));
                                    PopupContainer.getInstance().addPopup(popupView.animateIn());
                                }
                            }

                            @Override
                            public void onCancel(PopupFactory.PopupView p) {
                            }
                        }).animateIn());
            } else {
                doReset(callback);
            }
        }

        private void doReset(ResetDelegate callback) {
            // The array and the map are both emptied, so the callback receives an empty array from
            // getSelectedItems.
            mSelectedItems = new JSONArray();
            mSelectedItemsMap.clear();
            if(callback != null) {
                callback.onResetDone(getSelectedItems());
            }
            notifyDataSetChanged();
        }

        public JSONArray getSelectedItems() {
            // Builds a fresh array from the map's keys in the map's hash order rather than list
            // order, and also stores it in mSelectedItems.
            mSelectedItems = new JSONArray();
            for(JSONObject object : mSelectedItemsMap.keySet()) {
                mSelectedItems.put(object);
            }

            return mSelectedItems;
        }

        public void handleSelection(final int position) {
            // This uses the same PIN gate as reset; after a correct code the tap is applied and,
            // when the picker exits on its first selection, reported to the delegate here, because
            // the click listener skipped it.
            if(mShouldAskForPin) {
                PopupContainer.getInstance().addPopup(PopupFactory.newInputView(getContext())
                        .setContentText(localize("enter_admin_pin_code"), localize("ok"), localize("cancel"))
                        .setDelegate(new PopupFactory.PopupDelegate() {
                            @Override
                            public void onOK(PopupFactory.PopupView p) {
                                String pin = p.getInputText();
                                if(BackendProxy.getInstance().mProfilesManager.checkAdminPinCode(pin)) {
                                    doSelect(position);
                                    mShouldAskForPin = false;
                                    if(PickerView.this.mExitOnFirstSelection && mDelegate != null) {
                                        mDelegate.onSelectionEnded(PickerAdapter.this.getSelectedItems());
                                    }
                                } else {
                                    PopupFactory.PopupView popupView = PopupFactory.newPopupView(mContext).setContentText(localize("wrong_pin"), localize("ok"));
                                    PopupContainer.getInstance().addPopup(popupView.animateIn());
                                }
                            }

                            @Override
                            public void onCancel(PopupFactory.PopupView p) {
                            }
                        }).animateIn());
            } else {
                doSelect(position);
            }
        }

        /**
         * With nothing selected, the item is added. Tapping a selected item removes it unless it
         * is the only one and mCanDeselectAllItems is false. Tapping a new item adds it, and
         * clears the rest unless multiple selection is allowed. Example: in single selection with
         * A chosen, tapping B leaves only B, and tapping B again keeps B when deselect-all is off.
         */
        public void doSelect(int index) {
            JSONObject object = getItem(index);
            int mapLength = mSelectedItemsMap.size();
            if(mapLength > 0) {
                if(mSelectedItemsMap.containsKey(object)) {
                    if((mapLength == 1 && mCanDeselectAllItems) || mapLength > 1) {
                        mSelectedItemsMap.remove(object);
                    } else {
                        return;
                    }
                } else {
                    if(!mAllowMultipleSelections) {
                        mSelectedItemsMap.clear();
                        mSelectedItemsMap.put(object, true);
                    } else {
                        mSelectedItemsMap.put(object, true);
                    }
                }
            } else {
                mSelectedItemsMap.put(object, true);
            }
            notifyDataSetChanged();
        }

        /**
         * Each of these setters redraws the list so visible rows pick up the new style.
         */
        public void setBubble(boolean v) {
            this.mBubble = v;
            notifyDataSetChanged();
        }

        public void setPopup(boolean v) {
            this.mPopup = v;
            notifyDataSetChanged();
        }

        public void setPickerIcon(int resourceId) {
            this.mPickerIcon = resourceId;
            this.notifyDataSetChanged();
        }
    }
}
