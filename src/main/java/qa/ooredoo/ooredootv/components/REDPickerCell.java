/*
 * A labeled form row that shows a title and the current choice, and on tap opens a list picker or,
 * when tagged "age", a date popup. Callers fill it with setDataSource, which stores the option
 * array and the selection and renders the selection text through updateSelections. The same method
 * runs again when the picker reports onSelectionEnded. The option array, selection array and
 * public flags are read only when the row is tapped, so they can change up to that moment. A 1dp
 * divider can be drawn on each edge, and label, value and arrow mirror for right-to-left
 * languages.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.components.popup.PopupFactory;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.common.PickerView;

public class REDPickerCell extends REDSimpleButton implements PickerView.PickerViewDelegate {

    /**
     * setTablet turns off the touch highlight so the black colors from renderTablet stay; the two
     * line flags choose which 1dp dividers onDraw paints.
     */
    private boolean mTopLine, mBottomLine, setTablet;
    private LinearLayout mRightComponent;
    private REDLabel mValue;
    private int mLineColor = 0xFF89898B;
    private ImageView mRightArrow;
    private Paint mPaint;
    private Rect mRect;
    private PickerView mPickerView;
    private REDDatePicker mDatePicker;
    /**
     * Index into mDataArray of the entry matched by setupDefaultValueIndex; reset to 0 on each
     * call of it.
     */
    private  int mDefaultValueIndex = 0;

    /**
     * mDataArray holds the option objects and mSelectedItems the chosen ones; the code reads
     * "name" as display text and "value" as key from each object.
     */
    public JSONArray mDataArray,mSelectedItems;
    /**
     * When set before setDataSource, it replaces this cell as the picker's delegate, so selection
     * events go to it instead of updating this row's text.
     */
    public PickerView.PickerViewDelegate mDelegate;
    /**
     * Copied into the picker on each tap: multiple choice, whether an empty selection is allowed,
     * and whether it should ask for a PIN.
     */
    public boolean mMultipleSelection,mCanDeselectAllItems,mShouldAskForPin;
    /**
     * When non-null, a tap shows this text in a popup with an OK button instead of opening any
     * picker.
     */
    public String mDisableMessage;

    /**
     * Icon for the picker, applied again on each tap so a value set after construction still takes
     * effect.
     */
    public int mPickerIconResource = -1;

    public REDPickerCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setTablet = false;
        mTopLine = true;
        mBottomLine = true;
        mRightArrow = new ImageView(context);
        mValue = new REDLabel(context);
        mRect = new Rect();
        mPaint = new Paint();
        mRightComponent = new LinearLayout(context);
        mPickerView = new PickerView(context);

        // Full width, 50dp tall, with 15dp margins on the left and right.
        int margin = dpToPx(15);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
        lp.gravity = Gravity.CENTER;
        lp.setMargins(margin,0,margin,0);
        setLayoutParams(lp);
        mPickerView.setPickerListBackground(DOld.colors.APP_BG);
        addView(mRightComponent);
        // Placeholder texts; the label is localized and also becomes the picker title, while the
        // value text is shown as given.
        setLabelTitles("Label","Value");
        // A view group skips onDraw by default; without this the divider lines are never painted.
        setWillNotDraw(false);

        setOnTapListener(new OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                openFilterView();
            }
        });
        // The cell receives onSelectionEnded from the picker unless setDataSource later hands the
        // picker over to mDelegate.
        mPickerView.mDelegate = this;
        mPickerView.setPickerIcon(mPickerIconResource);

        applyFont(mLabel, FontManager.OOREDOO_REGULAR, 12, Color.GRAY);
        applyFont(mValue.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

        // Arranges the children right-to-left when isArabic is true.
        setDefaultLayout(isArabic());
    }

    /**
     * Fixes label, value and arrow to black and turns off the white press highlight; nothing shown
     * here sets setTablet back to false.
     */
    public void renderTablet(){
        setTablet = true;
        mLabel.setTextColor(Color.BLACK);
        mValue.setTextColor(Color.BLACK);
        mRightArrow.setColorFilter(Color.BLACK);
    }

    /**
     * Stores both arrays and refreshes the shown value; a null selection is stored but leaves the
     * current text in place.
     */
    public void setDataSource(JSONArray dataArray,JSONArray selectedItems) {
        mDataArray = dataArray;
        mSelectedItems = selectedItems;
        updateSelections(selectedItems);

        if(mDelegate != null)mPickerView.mDelegate = mDelegate;
    }

    /**
     * The list picker opens only with a non-empty data array, a tag other than "age" and no
     * disable message; with a disable message the picker is still primed but only the popup is
     * shown. A tag of "age" opens the date popup whether or not data exists.
     */
    private void openFilterView(){
        // Posted first so an open soft keyboard is dismissed before a picker or popup appears.
        NotificationCenter.postNotification("CLOSE_KEYBOARD");

        if(mDataArray != null && mDataArray.length() > 0){

            if(getTag() == null || !getTag().equals("age")){
                mPickerView.setDataSource(mDataArray, mSelectedItems,mMultipleSelection, mCanDeselectAllItems);

                mPickerView.setPickerIcon(mPickerIconResource);
                mPickerView.shouldAskForPin(mShouldAskForPin);

                if (mDisableMessage == null) {
                    // The selection is applied after the picker is pushed, using the same array
                    // that setDataSource was given.
                    pushComponent(mPickerView,true);
                    mPickerView.setSelectedItems(mSelectedItems);
                }
            }
        }

        if(mDisableMessage != null){
            openPopup(mDisableMessage);
        }else if(getTag() != null && getTag().equals("age")){
            mDatePicker = new REDDatePicker(getContext());
            // The first stored entry, if any, seeds the date picker with the previous choice.
            mDatePicker.setSelectedDate(mDataArray != null ? mDataArray.optJSONObject(0) : null);
            mDatePicker.mDelegate = new REDDatePicker.REDDatePickerDelegate() {
                @Override
                public void onDidSelectDate(JSONObject selected) {
                    // A pick without a "name" key is ignored; otherwise both arrays are replaced
                    // by one-element arrays holding the same object, so getSelectedItems and
                    // getDataArray both return it.
                    if(selected != null && selected.has("name")){
                        mSelectedItems = new JSONArray();
                        mDataArray = new JSONArray();

                        JSONHelper.put(mSelectedItems,selected);
                        JSONHelper.put(mDataArray,selected);
                        mValue.setText(selected.optString("name"));
                    }
                }

                @Override
                public void onDismissSelection() {

                }
            };

            PopupContainer.getInstance().addPopup(mDatePicker.enter());
        }
    }

    private void openPopup(String message) {
        PopupContainer.getInstance().addPopup(PopupFactory.newPopupView(mContext).setContentText(message,localize("ok")).animateIn());
    }

    /**
     * Sets the row title, localized and also used as picker title, and the raw value text.
     */
    public void setLabelTitles(String labelStr,String valueStr){
        mLabel.setText(localize(labelStr));
        mValue.setText(valueStr);
        mPickerView.setPickerTitle(localize(labelStr));
    }

    public void setValue(String valueStr){
        mValue.setText(valueStr);
    }

    /**
     * Only stores the flags; they show on the next onDraw, so set them before the row is drawn or
     * request a redraw.
     */
    public void setLineVisibility(Boolean top, Boolean bottom){
        mTopLine = top;
        mBottomLine = bottom;
    }

    public void hideArrow() {
        mRightArrow.setVisibility(View.GONE);
    }

    /**
     * Returns the "value" string of the first selected item, or null when nothing is selected or
     * the first entry is not an object with a "value" key.
     */
    public String getFirstSelectedValue() {
        if (mSelectedItems != null && mSelectedItems.length() > 0) {
            String  value = null;
            try {
                value = mSelectedItems.getJSONObject(0).getString("value");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return value;
        }
        return null;
    }

    /**
     * Finds the first data entry whose "value" equals valueKey, keeps its index, appends that
     * entry to the selection and pushes the selection to the picker. An entry that is not an
     * object or lacks "value" throws, is logged and skipped. Example: values a, b, c with key b
     * give index 1; no match leaves index 0 and the selection untouched.
     */
    public void setupDefaultValueIndex(String valueKey) {
        mDefaultValueIndex = 0;
        if (mDataArray == null || mDataArray.length() == 0 || valueKey == null)
            return;

        JSONObject item = null;
        for (int i=0;i<mDataArray.length();i++)
        {
            try {
                item = mDataArray.getJSONObject(i);
                String value = item.getString("value");
                if (value == null) continue;

                if (value.equals(valueKey)) {
                    mDefaultValueIndex = i;
                    // Appends rather than replaces, so any items selected earlier remain.
                    if (mSelectedItems == null)
                        mSelectedItems = new JSONArray();
                    mSelectedItems.put(mDataArray.getJSONObject(mDefaultValueIndex));
                    mPickerView.setSelectedItems(mSelectedItems);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paints a 1dp strip along the bottom and/or top edge in mLineColor over whatever super drew.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mLineColor);
        if(mBottomLine){
            mRect.set(0,(getHeight()- dpToPx(1)),getWidth(),getHeight());
            canvas.drawRect(mRect,mPaint);
        }
        if(mTopLine){
            mRect.set(0,0,getWidth(),dpToPx(1));
            canvas.drawRect(mRect,mPaint);
        }
    }

    public JSONArray getSelectedItems(){
        return mSelectedItems;
    }

    public JSONArray getDataArray(){
        return mDataArray;
    }

    @Override
    public void onSelectionDismissed() {

    }

    /**
     * Press highlight: white background with black text and arrow, reversed in onTouchUp; skipped
     * in tablet mode and when the row is not clickable.
     */
    @Override
    protected void onTouchDown() {
        super.onTouchDown();
        if(!setTablet && isClickable()){
            setBackgroundColor(Color.WHITE);
            mLabel.setTextColor(Color.BLACK);
            mValue.setTextColor(Color.BLACK);
            mRightArrow.setColorFilter(Color.BLACK);
        }
    }

    @Override
    protected void onTouchUp() {
        super.onTouchUp();
        if(!setTablet && isClickable()){
            setBackgroundColor(Color.TRANSPARENT);
            mLabel.setTextColor(Color.GRAY);
            mValue.setTextColor(Color.WHITE);
            mRightArrow.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Called by the picker while this cell is its delegate; the new array replaces the stored
     * selection.
     */
    @Override
    public void onSelectionEnded(JSONArray selectedItems) {
        updateSelections(selectedItems);
    }

    /**
     * One item shows its "name", or keeps the old text if it has none; several items show the
     * "x_selected" string with "$count" replaced by the count, so 3 items put "3" there; an empty
     * array puts "0".
     */
    protected void updateSelections(JSONArray selectedItems) {
        mSelectedItems = selectedItems;
        if(mSelectedItems == null){
            return;
        }

        if(mSelectedItems.length() > 0){

            if(mSelectedItems.length() == 1){
                JSONObject item = mSelectedItems.optJSONObject(0);
                if(item != null && item.has("name")){
                    mValue.setText(mSelectedItems.optJSONObject(0).optString("name"));
                }
            }else {
                String valueStr = localize("x_selected").replace("$count",String.valueOf(mSelectedItems.length()));
                mValue.setText(valueStr);
            }

        }else {
            String valueStr = localize("x_selected").replace("$count","0");
            mValue.setText(valueStr);
        }
    }

    /**
     * RTL puts the label at the right and pins an arrow-then-value group to the left with a
     * left-pointing arrow; LTR mirrors it with value-then-arrow pinned right. The arrow is a 14dp
     * square and the value is 200dp wide, one line, ellipsized at the end.
     */
    private void setDefaultLayout(boolean isRTL) {
        int margin = dpToPx(14);
        if(isRTL){
            FrameLayout.LayoutParams addFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            addFrameLayoutParams.gravity= Gravity.RIGHT | Gravity.CENTER_VERTICAL  ;
            addFrameLayoutParams.setMargins(0,0, dpToPx(5),0);
            mLabel.setLayoutParams(addFrameLayoutParams);
            mLabel.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margin, margin);
            lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL ;
            lp.setMargins(dpToPx(5),0,0,0);

            // Children are removed before being added again, because adding a view that already
            // has a parent throws; this lets the direction be switched repeatedly.
            mRightComponent.removeAllViews();
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp.setMargins(dpToPx(5),0,0,0);
            mRightArrow.setImageResource(R.drawable.arrow_left);

            mRightComponent.addView(mRightArrow);
            mRightComponent.addView(mValue);

            mRightArrow.setLayoutParams(lp);

            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(dpToPx(200), FrameLayout.LayoutParams.WRAP_CONTENT);
            vlp.gravity = Gravity.LEFT ;
            mValue.setLayoutParams(vlp);
            mValue.setTextColor(Color.WHITE);

            FrameLayout.LayoutParams vlpf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            vlpf.setMargins(0,0,dpToPx(15),0);
            vlpf.gravity = Gravity.LEFT;
            mValue.getLabel().setLayoutParams(vlpf);
            mValue.getLabel().setMaxLines(1);
            mValue.getLabel().setEllipsize(TextUtils.TruncateAt.END);

            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mRightComponent.setLayoutParams(rlp);
        }else {
            FrameLayout.LayoutParams addFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            addFrameLayoutParams.gravity= Gravity.LEFT | Gravity.CENTER_VERTICAL  ;
            addFrameLayoutParams.setMargins(dpToPx(5),0, 0,0);
            mLabel.setLayoutParams(addFrameLayoutParams);
            mLabel.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margin, margin);
            mRightComponent.removeAllViews();
            lp.setMargins(0,0, dpToPx(5),0);
            lp.gravity = Gravity.CENTER_VERTICAL ;
            mRightArrow.setImageResource(R.drawable.arrow_right);
            mRightComponent.addView(mValue);
            mRightComponent.addView(mRightArrow);

            mRightArrow.setLayoutParams(lp);

            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(dpToPx(200), FrameLayout.LayoutParams.WRAP_CONTENT);
            vlp.gravity = Gravity.RIGHT ;
            vlp.setMargins(dpToPx(15),0,dpToPx(10),0);
            mValue.setLayoutParams(vlp);
            mValue.setTextColor(Color.WHITE);

            FrameLayout.LayoutParams vlpf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            vlpf.setMargins(dpToPx(15),0, 0,0);
            vlpf.gravity = Gravity.RIGHT;
            mValue.getLabel().setLayoutParams(vlpf);
            mValue.getLabel().setMaxLines(1);
            mValue.getLabel().setEllipsize(TextUtils.TruncateAt.END);

            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            rlp.setMargins(dpToPx(15),0,0,0);
            mRightComponent.setLayoutParams(rlp);
        }
    }

    public void addResetButton(){
        if(mPickerView != null){
            mPickerView.addResetButton();
        }
    }

    /**
     * Lays the row out right-to-left regardless of isArabic; arrangeLTRLayout does the reverse.
     */
    public void arrangeRTLLayout() {
        setDefaultLayout(true);
    }

    public void arrangeLTRLayout() {
        setDefaultLayout(false);
    }
}
