/*
 * Cell that shows one time or day label in a 100 dp wide, full-height frame of the guide. setData
 * fills the label from the JSON name field. setSelected switches the label between a heavy white
 * style and a regular style in the unselected day color.
 */
package qa.ooredoo.ooredootv.components.epg;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class DayTimeCell extends UIComponent {

    private REDLabel mTimeLabel;
    private ImageView mTimeRoller;

    public DayTimeCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mTimeLabel = new REDLabel(context);
        addView(mTimeLabel);

        // The starting style is regular white at size 15; see the note in setSelected.
        applyFont(mTimeLabel.getLabel(), FontManager.OOREDOO_REGULAR, 15, Color.WHITE, false);

        mTimeRoller = new ImageView(context);
        mTimeRoller.setImageResource(R.drawable.ruler_no_30);

        layoutViews();
    }

    protected void layoutViews(){
        // The same 100 dp width is used for the label, the roller image and the cell itself, so
        // the label spans the whole cell and is centered in it.
        int labelWidth = dpToPx(100);

        FrameLayout.LayoutParams timeLayout = new FrameLayout.LayoutParams(
                labelWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        timeLayout.gravity = Gravity.CENTER;
        mTimeLabel.setLayoutParams(timeLayout);

        FrameLayout.LayoutParams rollerLayout = new FrameLayout.LayoutParams(
                labelWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        rollerLayout.gravity = Gravity.TOP;
        mTimeRoller.setLayoutParams(rollerLayout);

        FrameLayout.LayoutParams cellLayout = new FrameLayout.LayoutParams(
                labelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        // The cell sets its own params, so a parent that adds it gets the fixed width unless it
        // replaces them.
        setLayoutParams(cellLayout);
    }

    @Override
    public void setData(JSONObject jsonObject) {
        super.setData(jsonObject);

        // A payload without a name key is ignored, so the previous text stays rather than being
        // cleared.
        if (jsonObject == null || !jsonObject.has("name"))
            return;

        mTimeLabel.setText(jsonObject.optString("name"));
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);

        // The selected state uses white in a different font style. Until setSelected(false) is
        // first called, the unselected label stays white, as set in init, not in
        // UNSELECTED_EPG_DAY.
        if (isSelected)
            applyFont(mTimeLabel.getLabel(), FontManager.OOREDOO_HEAVY, 15, Color.WHITE, false);
        else
            applyFont(mTimeLabel.getLabel(), FontManager.OOREDOO_REGULAR, 15, D.colors.UNSELECTED_EPG_DAY, false);
    }
}
