/*
 * A date picker pinned to the bottom of the screen, with three selector cells for day, month and
 * year above a Done/Cancel button row. Each cell steps through a JSON array of name/value items
 * with up and down arrows. init builds the views and option lists, then setSelectedDate seeds the
 * three selections. Each arrow tap reports the new item to a delegate that updates the matching
 * mSelected field. Month and year changes run checkMonth, which limits the day cell to the month's
 * length. Done combines the three selections into one date object for REDDatePickerDelegate and
 * closes the popup.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.TreeMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.FontManager;

public class REDDatePicker extends UIComponent
{
    /**
     * Implemented by the picker for each cell; a cell calls it after every arrow tap and after
     * resetPicker, passing the newly shown item, which can be null when the position has no entry.
     */
    public interface SelectorCellDelegate
    {
        void onDidSelectItem(JSONObject selectedItem);
    }

    /**
     * Receives the outcome of the Done and Cancel buttons; both buttons close the last popup
     * afterwards whether or not a delegate is set.
     */
    public interface REDDatePickerDelegate
    {
        void onDidSelectDate(JSONObject date);
        void onDismissSelection();
    }

    /**
     * Option lists for the three cells, each entry a JSON object with a display "name" and a
     * numeric "value"; filled once by setDatePickerData.
     */
    private JSONArray mYearsData;
    private JSONArray mMonthData;
    private JSONArray mDaysData;

    /**
     * Current selection per cell; null until setSelectedDate runs, then replaced by the shown item
     * on each arrow tap or reset.
     */
    private JSONObject mSelectedYear;
    private JSONObject mSelectedMonth;
    private JSONObject mSelectedDay;
    /**
     * Last result built by Done, with "value" as yyyyMMdd and "name" as dd/MM/yyyy.
     */
    private JSONObject mSelectedDate;

    private SelectorCell mYearCell;
    private SelectorCell mMonthCell;
    private SelectorCell mDaysCell;

    private LinearLayout mDatesContainer;
    private ImageView mBackground;
    private GradientDrawable mGradient;

    /**
     * Lowercase month keys passed through localize for display; index 0 is January.
     */
    private String[] mAllMonths;

    /**
     * Set by the caller; when null, Done and Cancel still close the popup but report nothing.
     */
    public REDDatePickerDelegate mDelegate;
    private DialogButtons mDialogButtons;

    public REDDatePicker(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        mDatesContainer = new LinearLayout(context);
        mDatesContainer.setOrientation(LinearLayout.HORIZONTAL);

        //Gradient View
        mBackground = new ImageView(context);
        mGradient = new GradientDrawable();
        mDialogButtons = new DialogButtons(context);
        mYearsData = new JSONArray();
        mMonthData = new JSONArray();
        mDaysData = new JSONArray();

        mYearCell = new SelectorCell(context);
        mMonthCell = new SelectorCell(context);
        mDaysCell = new SelectorCell(context);

        // Cells are added left to right as day, month, year, matching the dd/MM/yyyy order of the
        // name that Done builds.
        mDatesContainer.addView(mDaysCell);
        mDatesContainer.addView(mMonthCell);
        mDatesContainer.addView(mYearCell);

        // Added first so the border image is drawn beneath the cells and the button row.
        addView(mBackground);
        addView(mDatesContainer);
        addView(mDialogButtons);

        // Only layout and option lists are set here; setSelectedDate must still run, since the
        // year delegate and checkMonth read the selections directly.
        setDatePickerLayout();
        setDatePickerData();

        // A clickable view consumes touches on its own area, so taps on the picker do not reach
        // the views behind it.
        this.setClickable(true);

        mDialogButtons.mOKButton.setOnTapListener(new REDSimpleButton.OnTapListener()
        {
            @Override
            public void onTap(UIComponent component)
            {
                // Done reports a date only when a delegate is set and setSelectedDate has seeded
                // all three selections; otherwise it just closes the popup.
                if(mDelegate != null && mSelectedYear != null && mSelectedDay != null && mSelectedMonth != null)
                {
                    String year = String.valueOf(mSelectedYear.optString("value"));
                    String month = String.valueOf(String.format("%02d", mSelectedMonth.optInt("value")));
                    String day = String.valueOf(String.format("%02d", mSelectedDay.optInt("value")));

                    // Example: year 2024, month 3 and day 5 give value "20240305" here and name
                    // "05/03/2024" below, thanks to the %02d padding.
                    String jvalue = year + month + day;

                    String jname = day + "/" + month + "/" + year;

                    mSelectedDate = new JSONObject();
                    JSONHelper.put(mSelectedDate, "name", jname);
                    JSONHelper.put(mSelectedDate, "value", jvalue);

                    mDelegate.onDidSelectDate(mSelectedDate);
                }

                // Runs on every Done tap, whether or not a date was reported.
                PopupContainer.getInstance().removeLastPopup();
            }
        });

        mDialogButtons.mCancelButton.setOnTapListener(new REDSimpleButton.OnTapListener()
        {
            @Override
            public void onTap(UIComponent component)
            {
                // Cancel reports no date; it only notifies the delegate, then closes the popup
                // like Done.
                if(mDelegate != null)
                    mDelegate.onDismissSelection();

                PopupContainer.getInstance().removeLastPopup();
            }
        });
    }

    private void setDatePickerLayout()
    {
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mDatesContainer.setLayoutParams(containerParams);

        // Each cell takes an equal third of the width and is 150dp tall; the 50dp bottom margin
        // leaves room for the 50dp button row within the picker's 200dp height.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, dpToPx(150));
        cellParams.weight = 1;
        cellParams.setMargins(0, 0, 0, dpToPx(50));

        mYearCell.setLayoutParams(cellParams);
        mMonthCell.setLayoutParams(cellParams);
        mDaysCell.setLayoutParams(cellParams);

        mDatesContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(200));
        layoutParams.gravity = Gravity.BOTTOM;
        this.setLayoutParams(layoutParams);

        this.setBackgroundColor(DOld.colors.APP_BG);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        mBackground.setLayoutParams(params);

        // A transparent rectangle with a 1px white stroke, so the background image draws only a
        // border around the picker.
        mGradient.setShape(GradientDrawable.RECTANGLE);
        mGradient.setStroke(1, Color.WHITE);
        mGradient.setColor(Color.TRANSPARENT);

        mBackground.setImageDrawable(mGradient);
    }

    /**
     * Seeds all three cells from a JSON object whose "value" string DateHelper parses, or from
     * today's date when date is null or has no "value".
     */
    public void setSelectedDate(JSONObject date)
    {
        int jyear, jmonth, jmonthValue, jday;

        // jmonth is a 0-based index into mAllMonths, jmonthValue the 1-based month number
        if(date != null && date.has("value"))
        {
            jyear  = DateHelper.getYear(JSONHelper.getString(date, "value"));
            jmonth = DateHelper.getMonth(JSONHelper.getString(date, "value"));
            jmonthValue = jmonth + 1;
            jday   = DateHelper.getDay(JSONHelper.getString(date, "value"));
        }
        else
        {
            DateTime DT = new DateTime();
            jyear  =  DT.getYear();
            // Joda months run 1 to 12, so one is subtracted to get the same index form as the
            // parsed branch.
            jmonth = DT.getMonthOfYear() - 1;
            jday = DT.getDayOfMonth();
            jmonthValue = jmonth + 1;
        }

        mSelectedYear = new JSONObject();
        mSelectedMonth = new JSONObject();
        mSelectedDay = new JSONObject();

        JSONHelper.put(mSelectedYear, "name", jyear);
        JSONHelper.put(mSelectedYear, "value", jyear);

        // Guards the mAllMonths lookup: any month index outside 0 to 11 falls back to January,
        // with the numeric value kept in step.
        if(jmonth < 0 || jmonth >= mAllMonths.length)
        {
            jmonth = 0;
            jmonthValue = 1; //for json value update
        }

        JSONHelper.put(mSelectedMonth, "name", localize(mAllMonths[jmonth]));
        JSONHelper.put(mSelectedMonth, "value", jmonthValue);

        // Year and day are not range-checked; a value with no list entry still shows its name, but
        // setDataSource then finds no match and leaves the cell position unchanged.
        JSONHelper.put(mSelectedDay, "name", jday);
        JSONHelper.put(mSelectedDay, "value", jday);

        // The day cell is bound before checkMonth, which reads mSelectedDay and may reset that
        // cell.
        mDaysCell.setDataSource(mDaysData, mSelectedDay);
        mMonthCell.setDataSource(mMonthData, mSelectedMonth);
        mYearCell.setDataSource(mYearsData, mSelectedYear);

        // Each setDataSource call resets its cell's limit to the full list size, so this call
        // shrinks the day cell to the month; e.g. 31 April gives a limit of 30, and 31 > 30 resets
        // the day to 01.
        checkMonth(jmonthValue);
    }

    /**
     * Fills the option lists and wires the cell delegates; runs once from init, before any
     * selection exists.
     */
    private void setDatePickerData()
    {
        DateTime DT = new DateTime();
        int max_year = DT.getYear();

        mAllMonths = new String[] {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

        // One entry per year from 1970 up to the current year, ascending, so list position 0 is
        // 1970.
        for(int i = 1970; i <= max_year; i++)
        {
            JSONObject json = new JSONObject();
            JSONHelper.put(json, "name", i);
            JSONHelper.put(json, "value", i);
            JSONHelper.put(mYearsData, json);
        }

        // Value runs 1 to 12, matching the month numbers checkMonth switches on.
        for(int i = 1; i <= 12; i++)
        {
            JSONObject json = new JSONObject();
            JSONHelper.put(json, "name", localize(mAllMonths[i - 1]));
            JSONHelper.put(json, "value", i);
            JSONHelper.put(mMonthData, json);

        }

        // Day entries run from 01 to 31, with position i holding day i+1; shorter months are
        // handled by limiting how far the cell cycles, not by changing this list.
        for(int i = 1; i <= 31; i++)
        {
            JSONObject json = new JSONObject();
            JSONHelper.put(json, "name", String.format("%02d", i));
            JSONHelper.put(json, "value", i);
            JSONHelper.put(mDaysData, json);
        }

        mMonthCell.mDelegate = new SelectorCellDelegate()
        {
            @Override
            public void onDidSelectItem(JSONObject selectedItem)
            {
                if(selectedItem != null)
                {
                    int selectedMonth = selectedItem.optInt("value");
                    mSelectedMonth = selectedItem;
                    checkMonth(selectedMonth);
                }
            }
        };

        // Re-applies the current month's limit so February follows the new year's leap rule; this
        // reads mSelectedMonth directly, so setSelectedDate must have run first.
        mYearCell.mDelegate = new SelectorCellDelegate()
        {
            @Override
            public void onDidSelectItem(JSONObject selectedItem)
            {
                if(selectedItem != null)
                {
                    mSelectedYear = selectedItem;
                    checkMonth(mSelectedMonth.optInt("value"));
                }
            }
        };

        // Day changes only record the selection; the cell's limit already keeps the day within the
        // current month.
        mDaysCell.mDelegate = new SelectorCellDelegate()
        {
            @Override
            public void onDidSelectItem(JSONObject selectedItem)
            {
                if(selectedItem != null)
                {
                    mSelectedDay = selectedItem;
                }
            }
        };
    }

    /**
     * Sets how many day positions the day cell cycles through for a 1-based month, and resets the
     * day to 01 when the selected day exceeds that count; mSelectedDay must be set along with year
     * and month.
     */
    private void checkMonth(int month)
    {
        if(mSelectedYear != null && mSelectedMonth != null)
        {
            int year = mSelectedYear.optInt("value");
            int day  = mSelectedDay.optInt("value");

            // Months 1, 3, 5, 7, 8, 10, 12 and any value outside 1 to 12 allow 31 days with no
            // reset, since no listed day exceeds 31.
            switch (month)
            {
                case 1:
                    mDaysCell.setMaximumPosition(31);
                    break;
                case 2:
                    // Every year divisible by 4 counts as leap here: 2024 allows 29 days, 2023
                    // allows 28.
                    if(year % 4 == 0)
                    {
                        mDaysCell.setMaximumPosition(29);
                        // Example: going from 31 March to February 2023 leaves day 31 > 28, so the
                        // day cell jumps to 01 and its delegate updates mSelectedDay.
                        if(day > 29)
                            mDaysCell.resetPicker();
                    }
                    else
                    { //non-leap year
                        mDaysCell.setMaximumPosition(28);
                        if(day > 28)
                            mDaysCell.resetPicker();
                    }
                    break;
                case 3:
                    mDaysCell.setMaximumPosition(31);
                    break;
                case 4:
                    // For the 30-day months a selected day of 31 would fall outside the cycle, so
                    // it is reset to 01.
                    mDaysCell.setMaximumPosition(30);
                    if(day > 30)
                        mDaysCell.resetPicker();
                    break;
                case 5:
                    mDaysCell.setMaximumPosition(31);
                    break;
                case 6:
                    mDaysCell.setMaximumPosition(30);
                    if(day > 30)
                        mDaysCell.resetPicker();
                    break;
                case 7:
                    mDaysCell.setMaximumPosition(31);
                    break;
                case 8:
                    mDaysCell.setMaximumPosition(31);
                    break;
                case 9:
                    mDaysCell.setMaximumPosition(30);
                    if(day > 30)
                        mDaysCell.resetPicker();
                    break;
                case 10:
                    mDaysCell.setMaximumPosition(31);
                    break;
                case 11:
                    mDaysCell.setMaximumPosition(30);
                    if(day > 30)
                        mDaysCell.resetPicker();
                    break;
                case 12:
                    mDaysCell.setMaximumPosition(31);
                    break;
                default:
                    mDaysCell.setMaximumPosition(31);
                    break;
            }
        }
    }

    /**
     * Slides the picker up from 150dp below its resting place over 300ms; fillAfter keeps it at
     * the end position, and returning this allows chaining.
     */
    public REDDatePicker enter()
    {
        TranslateAnimation animation = new TranslateAnimation(0f ,0f ,dpToPx(150), 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        this.startAnimation(animation);

        return this;
    }

    /**
     * Slides the picker 150dp down while fading it out over 300ms; this only animates and does not
     * remove the view.
     */
    public void exit()
    {
        this.animate()
            .translationYBy(0)
            .translationY(dpToPx(150))
            .alpha(0.0f)
            .setDuration(300);
    }

    /**
     * One column that shows the item at mPosition and steps through positions 0 to
     * mMaximumPosition - 1, wrapping at both ends when an arrow is tapped.
     */
    private class SelectorCell extends UIComponent
    {
        private REDLabel mSelectorText;
        private REDImageButton mUpArrow;
        private REDImageButton mDownArrow;
        private LinearLayout mContainer;

        private JSONArray mSelectorData;
        private JSONObject mSelectedObject;

        /**
         * Maps list position to item; rebuilt by each setDataSource call and null before it, which
         * makes the arrows do nothing.
         */
        private TreeMap<Integer, JSONObject> mPositionDataMap;

        private SelectorCellDelegate mDelegate;

        /**
         * mPosition is the index of the shown item; mMaximumPosition is how many positions the
         * arrows cycle through, which for the day cell can be below the list size.
         */
        private int mPosition;
        private int mMaximumPosition;

        public SelectorCell(@NonNull Context context)
        {
            super(context);
        }

        @Override
        protected void init(Context context)
        {
            super.init(context);

            mSelectorText = new REDLabel(context);
            mUpArrow = new REDImageButton(context);
            mDownArrow = new REDImageButton(context);
            mContainer = new LinearLayout(context);

            this.addView(mUpArrow);
            this.addView(mSelectorText);
            this.addView(mDownArrow);
            this.addView(mContainer);

            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            textParams.gravity = Gravity.CENTER;

            mSelectorText.setLayoutParams(textParams);

            FrameLayout.LayoutParams upParams = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));
            upParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            upParams.setMargins(0, dpToPx(15), 0, 0);
            mUpArrow.setLayoutParams(upParams);
            mUpArrow.setStates(R.drawable.arrow_up, R.drawable.arrow_up);
            mUpArrow.setImageSize(dpToPx(15), dpToPx(15), Gravity.CENTER);

            FrameLayout.LayoutParams downParams = new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50));
            downParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            downParams.setMargins(0, 0, 0, dpToPx(15));
            mDownArrow.setLayoutParams(downParams);
            mDownArrow.setStates(R.drawable.arrow_down, R.drawable.arrow_down);
            mDownArrow.setImageSize(dpToPx(15), dpToPx(15), Gravity.CENTER);

            mUpArrow.setOnTapListener(new REDImageButton.OnTapListener()
            {
                @Override
                public void onTap(UIComponent component)
                {
                    if (mPositionDataMap != null && mPositionDataMap.size() > 0)
                    {
                        mPosition = mPosition + 1;

                        // Wraps to 0 past the last allowed position: with a limit of 30, stepping
                        // up from position 29 (day 30) gives 0 (day 01); the >= also pulls back
                        // any position at or beyond a lowered limit.
                        if (mPosition >= mMaximumPosition)
                            mPosition = 0;

                        mSelectedObject = mPositionDataMap.get(mPosition);
                        // A null item leaves the old text shown, but the null still goes to the
                        // delegate, and the picker's delegates ignore it.
                        if (mSelectedObject != null)
                            mSelectorText.setText(mSelectedObject.optString("name"));

                        if (mDelegate != null)
                            mDelegate.onDidSelectItem(mSelectedObject);
                    }
                }
            });

            mDownArrow.setOnTapListener(new REDImageButton.OnTapListener()
            {
                @Override
                public void onTap(UIComponent component)
                {
                    if (mPositionDataMap != null && mPositionDataMap.size() > 0)
                    {
                        // From position 0 this jumps to the limit so the decrement lands on the
                        // last allowed position: with a limit of 28, down from 0 gives 27 (day
                        // 28).
                        if (mPosition == 0)
                            mPosition = mMaximumPosition;

                        mPosition = mPosition - 1;

                        mSelectedObject = mPositionDataMap.get(mPosition);
                        if (mSelectedObject != null)
                            mSelectorText.setText(mSelectedObject.optString("name"));

                        if (mDelegate != null)
                            mDelegate.onDidSelectItem(mSelectedObject);
                    }
                }
            });

            applyFont(mSelectorText.getLabel(), FontManager.OOREDOO_REGULAR, 16, Color.WHITE);
        }

        /**
         * Binds a list and the item to show, doing nothing if either is null; the default is
         * matched to a position by comparing "value" as strings, so an int 2024 matches the entry
         * whose value is 2024.
         */
        public void setDataSource(JSONArray dataSource, JSONObject defaultSelection)
        {
            if(dataSource != null && defaultSelection != null)
            {
                mSelectorData = dataSource;
                mSelectedObject = defaultSelection;

                mPositionDataMap = new TreeMap<>();
                int totalData = mSelectorData.length();

                for(int i = 0; i < totalData; i++)
                {
                    mPositionDataMap.put(i, mSelectorData.optJSONObject(i));
                    JSONObject json = mSelectorData.optJSONObject(i);

                    if(json.has("value") && json.optString("value").equals(defaultSelection.optString("value")))
                    {
                        mPosition = i;
                    }
                }

                // The limit is reset to the full list length, overriding any earlier
                // setMaximumPosition.
                mMaximumPosition = mPositionDataMap.size();

                // Shows the default object's own name rather than the matched entry's.
                mSelectorText.setText(defaultSelection.optString("name"));
            }
        }

        /**
         * Moves to position 0 and notifies the delegate like an arrow tap; requires setDataSource
         * to have built the map.
         */
        public void resetPicker()
        {
            mPosition = 0;
            mSelectedObject = mPositionDataMap.get(0);
            mSelectorText.setText(mSelectedObject.optString("name"));

            if (mDelegate != null)
                mDelegate.onDidSelectItem(mSelectedObject);
        }

        /**
         * Returns the item at a list position, or null for a position not in the map.
         */
        public JSONObject getSelectedItem(int position)
        {
            if(mPositionDataMap.containsKey(position))
                return mPositionDataMap.get(position);

            return null;
        }

        /**
         * Changes only the limit; position and text stay as they are, and checkMonth resets the
         * day cell itself when the selected day falls outside.
         */
        public void setMaximumPosition(int position)
        {
            mMaximumPosition = position;
        }
    }

    /**
     * The bottom row holding Done and Cancel split by a thin separator; the picker attaches the
     * button tap listeners.
     */
    public class DialogButtons extends REDView
    {
        private REDSimpleButton mOKButton;
        private REDSimpleButton mCancelButton;
        private View mVerticalSeparator;
        private LinearLayout mContainer;

        public DialogButtons(@NonNull Context context)
        {
            super(context);
        }

        @Override
        protected void init(Context context)
        {
            super.init(context);

            mContainer = new LinearLayout(context);
            mOKButton = new REDSimpleButton(context);
            mCancelButton = new REDSimpleButton(context);
            mVerticalSeparator = new View(context);

            mOKButton.setText(localize("done"));
            mCancelButton.setText(localize("cancel"));

            mContainer.addView(mOKButton);
            mContainer.addView(mVerticalSeparator);
            mContainer.addView(mCancelButton);

            this.addView(mContainer);

            setButtonsLayout();
        }

        protected void setButtonsLayout()
        {
            // Both buttons share one params object with zero width and weight 1, so they split the
            // row equally around the 1dp separator.
            LinearLayout.LayoutParams buttons = new LinearLayout.LayoutParams(0, dpToPx(50));
            buttons.weight = 1;

            mOKButton.setLayoutParams(buttons);
            mCancelButton.setLayoutParams(buttons);

            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(dpToPx(1), dpToPx(50));
            mVerticalSeparator.setLayoutParams(separatorParams);
            mVerticalSeparator.setBackgroundColor(0xFF89898B);

            setLineVisibility(true, false);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            mContainer.setLayoutParams(params);

            // Bottom gravity places the 50dp row in the strip the picker leaves below its cells.
            FrameLayout.LayoutParams view_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            view_params.gravity = Gravity.BOTTOM;
            this.setLayoutParams(view_params);
        }
    }
}
