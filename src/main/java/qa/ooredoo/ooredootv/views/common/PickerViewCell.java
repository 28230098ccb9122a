/*
 * Renders one selectable picker row: a text label taken from the row data's "name" and a small
 * 14dp indicator image whose visibility is the row's checked state. init builds both children and
 * lays them out for left-to-right text, and setArabicLayout swaps them to opposite sides. setData
 * fills the label and resets the row to unchecked; setChecked and isChecked then toggle and read
 * the image visibility. renderBubbleCell and renderPopupCell restyle a filled row with black text
 * on the bubble colour, reusing the text kept from setData.
 */
package qa.ooredoo.ooredootv.views.common;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDView;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.utils.FontManager;

public class PickerViewCell extends REDView {

    /**
     * Read only inside setLayout, so changing it takes effect at the next setLayout call, such as
     * setArabicLayout.
     */
    public boolean hasMargin = true;
    /**
     * Drawable used as the check mark, with -1 meaning the default white_dot; it is applied in
     * setData, so it must be set before that call.
     */
    public int mPickerIconResource = -1;
    private REDLabel mPickerLabel;
    private ImageView mPickerImage;
    /**
     * Last "name" from setData, kept so the render methods can set the label text again after
     * restyling.
     */
    private String mLabelText;

    public PickerViewCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mTopLine = false;
        mBottomLine = true;

        mPickerLabel = new REDLabel(context);
        mPickerImage = new ImageView(context);

        mPickerLabel.setTextSize(18);

        mPickerImage.setBackgroundColor(Color.TRANSPARENT);

        addView(mPickerLabel);
        addView(mPickerImage);

        setWillNotDraw(false);

        applyFont(mPickerLabel.getLabel(), FontManager.OOREDOO_REGULAR, 16, Color.WHITE);

        setLayout(false);
    }

    /**
     * Puts the label on the leading side and the image on the trailing side, with the image inset
     * twice the label padding. For Arabic the label gets right gravity and a 15dp right margin and
     * the image gets left gravity and a 30dp left margin; otherwise it is mirrored. When hasMargin
     * is false, no margins are set at all.
     */
    private void setLayout(boolean isArabic) {
        int padding = dpToPx(15);

        setMinimumHeight(dpToPx(60));

        FrameLayout.LayoutParams newLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (isArabic)
            newLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        else
            newLayout.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        if (hasMargin)
            newLayout.setMargins(isArabic ? 0 : padding, 0, isArabic ? padding : 0, 0);
        mPickerLabel.setLayoutParams(newLayout);

        FrameLayout.LayoutParams newLayoutImage = new FrameLayout.LayoutParams(dpToPx(14), dpToPx(14));
        if (isArabic) {
            newLayoutImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            if (hasMargin)
                newLayoutImage.setMargins(padding * 2, 0, 0, 0);
        } else {
            newLayoutImage.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            if (hasMargin)
                newLayoutImage.setMargins(0, 0, padding * 2, 0);
        }

        mPickerImage.setLayoutParams(newLayoutImage);
    }

    public void setArabicLayout() {
        this.setLayout(true);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);
        if (data != null) {
            String text;
            try {
                text = data.getString("name");
                mLabelText = text;
                mPickerLabel.setText(text);
                if (mPickerIconResource != -1) {
                    mPickerImage.setImageResource(mPickerIconResource);
                } else {
                    mPickerImage.setImageResource(R.drawable.white_dot);
                }
                // Every setData leaves the row unchecked, so callers must call setChecked
                // afterwards to mark the current selection.
                mPickerImage.setVisibility(GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setChecked(Boolean isChecked) {
        if (isChecked)
            mPickerImage.setVisibility(VISIBLE);
        else
            mPickerImage.setVisibility(GONE);
    }

    /**
     * No separate flag is kept: the checked state is the image visibility, so anything that hides
     * the image also unchecks the row.
     */
    public boolean isChecked() {
        return mPickerImage.getVisibility() != GONE;
    }

    public void renderBubbleCell() {
        setBackgroundColor(DOld.colors.BUBBLE_COLOR);
        mPickerImage.setColorFilter(Color.BLACK);
        mPickerLabel.setTextColor(Color.BLACK);
        setLineVisibility(false, false);
        if (mLabelText != null) {
            mPickerLabel.setText(mLabelText);
        }
    }

    public void renderPopupCell() {
        setBackgroundColor(DOld.colors.BUBBLE_COLOR);
        // Replaces the check icon with black_dot, overriding mPickerIconResource until the next
        // setData.
        mPickerImage.setImageResource(R.drawable.black_dot);
        mPickerLabel.setTextColor(Color.BLACK);
        setLineVisibility(false, false);
        if (mLabelText != null) {
            mPickerLabel.setText(mLabelText);
        }
        setMinimumHeight(dpToPx(40));
    }

}
