/*
 * Builds a list of selectable option cells from a JSONArray of JSON objects and tracks which ones
 * are selected. setDataArray rebuilds one REDSelectableItem per entry, gives each its object, and
 * highlights those whose "value" string matches an entry in mSelectedItems. A tap can first
 * require a correct PIN through App.sharedInstance.displayPin. It then clears every highlight,
 * makes the tapped item's data the only selection, and can report it to mDelegate. setCellSize and
 * centerLabels must be called before setDataArray, because their values are copied into each item
 * as it is created.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.common.PinCodePopup;

public class REDFilterComponent extends UIComponent {

    //View elements

    public REDLabel                 mTitle;
    /**
     * Holds one cell per data entry. It is vertical by default, and setListOrientation can change
     * that.
     */
    private LinearLayout            mOptionsList;
    /**
     * setNoDataMessage shows this message and hides mOptionsList. A non-empty setDataArray call
     * switches them back.
     */
    private REDLabel                mNoDataMessage;
    /**
     * Overwritten on each pass of the creation loop, so it ends up pointing at the last cell
     * created. The tap handler uses its target argument instead of this field.
     */
    private REDSelectableItem       mSelectableItem;
    public FilterDelegate           mDelegate;

    //Data elements
    public boolean                  mCloseOnSelection;
    public boolean                  mCanDeselectAll;
    /**
     * When true, every tap waits for the PIN popup, and the selection is applied only if the PIN
     * is correct.
     */
    public boolean                  mAskForPin;
    /**
     * Chooses the cell width: the fixed mCellSize.x when true, or WRAP_CONTENT when false. The
     * value is also copied into each cell.
     */
    private boolean                 mCenterLabels;

    private List<REDSelectableItem> mList;
    private JSONArray               mDataSource;
    /**
     * Items are matched to cells by their "value" field. A tap replaces this with a one-element
     * array, and setSelectedItems replaces it with the caller's array.
     */
    private JSONArray               mSelectedItems;

    /**
     * If still unset at the first setDataArray call, this defaults to 180x50 dp. The same Point
     * object is then handed to every cell.
     */
    private Point                   mCellSize;

    public REDFilterComponent(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        mTitle          = new REDLabel(context);
        addView(mTitle);
        applyFont(mTitle.getLabel(), FontManager.OOREDOO_HEAVY, 18, Color.WHITE);

        mOptionsList    = new LinearLayout(context);
        mOptionsList.setOrientation(LinearLayout.VERTICAL);
        addView(mOptionsList);

        mNoDataMessage  = new REDLabel(context);
        applyFont(mNoDataMessage.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.GRAY);
        mNoDataMessage.getLabel().setSingleLine(false);
        mNoDataMessage.getLabel().setMaxLines(2);
        addView(mNoDataMessage);

        mList = new ArrayList<REDSelectableItem>();

        layoutViews();
    }

    public void setCellSize(Point size){
        this.mCellSize = size;
    }
    public void centerLabels(boolean align){
        this.mCenterLabels = align;
    }
    /**
     * The title is 40 dp tall at the top, and the options list starts below it through a 40 dp top
     * margin. The empty-data message sits 15 dp in from the left, 40 dp down, with a 15 dp bottom
     * margin.
     */
    protected void layoutViews(){
        int headerH = dpToPx(40);
        int margin  = dpToPx(15);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, headerH);
        mTitle.setLayoutParams(params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, headerH,0,0);
        mOptionsList.setLayoutParams(params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, headerH, 0, margin);
        mNoDataMessage.setLayoutParams(params);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }
    public void hideTitle(){
        mTitle.hide();

        // Drops the list's top margin to zero so the options start at the top. The no-data message
        // keeps its 40 dp offset.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        mOptionsList.setLayoutParams(params);
    }
    public void setDataArray(JSONArray array){

        // Returns before touching anything, so a null or empty array leaves the previous cells and
        // their visibility as they were.
        if(array == null || array.length() == 0)
            return;

        //Property is set
        mNoDataMessage.hide();
        mOptionsList.setVisibility(VISIBLE);
        mDataSource = array;

        int  l      = array.length();

        if(mCellSize == null)
            mCellSize = new Point(dpToPx(180), dpToPx(50));

        // Example: with the default size and mCenterLabels false, each cell is content-wide and 50
        // dp tall. Its corner radius below is half the height, 25 dp, which gives fully rounded
        // ends.
        int cellW           = (mCenterLabels) ? mCellSize.x : LayoutParams.WRAP_CONTENT;

        // A single params object is shared by every cell created in this call.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellW, mCellSize.y);

        //Clear list
        if(mList.size() > 0) {
            for (int i = 0 ; i < mList.size() ; i++){
                REDSelectableItem item = mList.get(i);
                if(item != null)
                    item.removeFromParent();
            }
            mList.clear();
        }

        //Create buttons
        if( mList.size() == 0 ){
            for (int i = 0 ; i < l ; i ++){
                mSelectableItem = new REDSelectableItem(getContext());


                mSelectableItem.mCellSize      = mCellSize;
                mSelectableItem.mCenterLabel   = mCenterLabels;

                mSelectableItem.setLayoutParams(params);
                mSelectableItem.setCornerRadius(mCellSize.y/2);

                // The listener gets the tapped cell as target, which is then passed to
                // handleSelection.
                mSelectableItem.setOnTapListener(new REDSimpleButton.OnTapListener() {
                    @Override
                    public void onTap(final UIComponent target) {

                        if(mAskForPin){
                            // A wrong PIN does nothing: the previous selection and highlights stay
                            // unchanged.
                            App.sharedInstance.displayPin(null, new PinCodePopup.PinCodeDelegate() {
                                @Override
                                public void isCorrect(boolean correct, boolean isSessionOnly) {
                                    if(correct)
                                        handleSelection(target);
                                }
                            });
                        }
                        else
                            handleSelection(target);
                    }
                });

                mList.add(mSelectableItem);
                mOptionsList.addView(mSelectableItem);
            }
        }

        // Highlights are cleared and then set again from mSelectedItems. A selection made through
        // setSelectedItems before the data arrived is therefore shown once the cells exist.
        deselectAll();

        for (int i = 0 ; i < mList.size() ; i++){

            REDSelectableItem item = mList.get(i);
            if(i < l){
                // optJSONObject gives null for an entry that is not an object. checkItem then
                // returns at once and leaves that cell unhighlighted.
                item.setData(array.optJSONObject(i));
                checkItem(item);
            }
        }
    }

    /**
     * Single selection. Example: tapping a cell with {"value":"3"} after one with {"value":"1"}
     * leaves mSelectedItems as [{"value":"3"}]. If the cell has no data, the selection becomes an
     * empty array, nothing is highlighted, and the delegate still gets that empty array.
     */
    public void handleSelection(UIComponent component){
        deselectAll();

        REDSelectableItem item = (REDSelectableItem)component;
        mSelectedItems = new JSONArray();
        JSONObject data = item.getData();

        if(data != null) {
            JSONHelper.put(mSelectedItems, item.getData());
            //The item that notifies that there is no selection should not be highlighted
            if (!data.has("no_selection") || !data.optBoolean("no_selection"))
                item.setSelected(true);
        }

        if (mCloseOnSelection && mDelegate != null){
            mDelegate.onSelectionEnded(mSelectedItems);
        }
    }
    public void setNoDataMessage(String mesage){
        mNoDataMessage.show();
        mOptionsList.setVisibility(GONE);
        mNoDataMessage.setText(mesage);
    }
    public JSONArray getSelectedItems(){
        return  mSelectedItems;
    }

    /**
     * checkItem only adds highlights. A cell already highlighted stays highlighted even when its
     * value is missing from the new array.
     */
    public void setSelectedItems(JSONArray data){
        mSelectedItems  = data;

        if( mList != null && mList.size() > 0){
            for (int i = 0 ; i < mList.size() ; i++)
                checkItem(mList.get(i));
        }
        else
            deselectAll();
    }

    /**
     * Compares values as strings through optString, so {"value":2} on a cell matches {"value":"2"}
     * in the selection. The search stops at the first match. Cells without data or without a
     * "value" key are never highlighted here.
     */
    protected  void checkItem(REDSelectableItem item){

        if(item == null || item.getData() == null || mSelectedItems == null || mSelectedItems.length() == 0){
            return;
        }

        JSONObject data = item.getData();

        if(!data.has("value"))
            return;

        String key = data.optString("value");

        for (int i = 0, l = mSelectedItems.length(); i < l ; i++)
        {
            JSONObject selectedItem = mSelectedItems.optJSONObject(i);

            if(selectedItem == null || !selectedItem.has("value"))
                continue;

            String val = selectedItem.optString("value");

            if(val.equals(key)){
                item.setSelected(true);
                break;
            }
        }
    }

    public  void deselectAll(){

        if(mList == null || mList.size() == 0)
            return;

        for (int i = 0, l =  mList.size(); i < l; i++) {
            REDSelectableItem item = mList.get(i);
            item.setSelected(false);
        }

    }

    /**
     * Takes LinearLayout.VERTICAL or LinearLayout.HORIZONTAL and changes how the cells are
     * stacked.
     */
    public void setListOrientation(int orientation)
    {
        mOptionsList.setOrientation(orientation);
    }

    public interface FilterDelegate{
        void onSelectionEnded(JSONArray selectedItems);
        void onSelectionDismissed();
    }
}
