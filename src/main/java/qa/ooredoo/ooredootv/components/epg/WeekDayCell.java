/*
 * Shows one day name in a centred 100dp label and restyles it when the day is selected or
 * deselected. setData fills the text from the entry's name, and setSelected swaps between a heavy
 * pink font and a regular font in the unselected colour.
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class WeekDayCell extends UIComponent {

    protected REDLabel mWeekDayLabel;

    public WeekDayCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mWeekDayLabel = new REDLabel(context);
        applyFont(mWeekDayLabel.getLabel(), FontManager.OOREDOO_REGULAR, 15, Color.WHITE, false);
        addView(mWeekDayLabel);

        layoutViews();

    }

    /**
     * The label is a fixed 100dp-wide centred box, while the cell wraps its content width and
     * fills the parent's height, so each day takes the label's width.
     */
    protected void layoutViews() {
        int size = dpToPx(100);
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.WRAP_CONTENT);
        frame.gravity = Gravity.CENTER;

        mWeekDayLabel.setLayoutParams(frame);

        frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(frame);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // A null entry or one without name leaves the previous text in place.
        if (data == null || !data.has("name")) {
            return;
        }

        mWeekDayLabel.setText(data.optString("name"));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only the font weight and colour change; the size stays 15 in both states.
        if (selected) {
            applyFont(mWeekDayLabel.getLabel(), FontManager.OOREDOO_HEAVY, 15, D.colors.PINKISH_RED, false);
        } else {
            applyFont(mWeekDayLabel.getLabel(), FontManager.OOREDOO_REGULAR, 15, D.colors.UNSELECTED_EPG_DAY, false);
        }
    }
}
