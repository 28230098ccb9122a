/*
 * Row of seven two-line date buttons, each showing a weekday name above a day of the month, for
 * choosing a catch-up day of a channel. init builds the row once. setModel stores the model, calls
 * loadContent on its service, takes the delegate and channel id from the model, and then labels
 * the buttons from the service's dataArray as it stands when loadContent returns. A tap on a
 * button sends that button's stored date and the channel id to the DateItemClicked delegate.
 */
package qa.ooredoo.ooredootv.components.cells.catchup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.REDTwoLineButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.universe.UniverseItemModel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.Logger;

public class CatchupDateCell extends UIComponent implements REDSimpleButton.OnTapListener {

    private static final String TAG = "CatchupDateCell";

    /**
     * The service array must have exactly this many entries, or no button is labelled.
     */
    private final static int NUMBER_OF_DATES = 7;

    private List<REDTwoLineButton> buttons;
    /**
     * Public, but replaced with the model's delegate each time setModel runs.
     */
    public DateItemClicked mDelegate;
    private String channelId;
    private UniverseItemModel mModel;

    public CatchupDateCell(@NonNull Context context) {
        super(context);
    }

    protected void init(Context context) {
        super.init(context);

        // The cell is 90 dp tall with a 20 dp gap below it. The inner row is 80 dp tall, centred,
        // and inset 20 dp on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(90));
        params.setMargins(0, 0, 0, dpToPx(20));

        setLayoutParams(params);

        setBackgroundColor(D.colors.APP_DARK_BG);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(80));

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = dpToPx(20);
        layoutParams.rightMargin = dpToPx(20);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);

        buttons = new ArrayList<>();
        // One params object is shared by all buttons. With wrap width and weight 1, the seven
        // buttons split the leftover row width equally, each 70 dp tall with a 2 dp gap on its
        // left.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dpToPx(70));

        layoutParams1.weight = 1;
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.leftMargin = dpToPx(2);

        for (int i = 0; i < NUMBER_OF_DATES; i++) {
            REDTwoLineButton button = new REDTwoLineButton(context);
            button.setSkinColor(
                    D.colors.APP_DARK_BG,
                    D.colors.CATCHUP_DATE_SELECT_BG,
                    Color.WHITE,
                    Color.WHITE);

            // Every button reports taps to this cell, which tells them apart by their data.
            button.setOnTapListener(this);
            button.setLayoutParams(layoutParams1);
            buttons.add(button);
            linearLayout.addView(button);
        }

        addView(linearLayout);
    }

    public void setModel(UniverseItemModel model) {
        mModel = model;
        model.service.loadContent();
        mDelegate = mModel.mDelegate;
        channelId = model.mCellTag;

        fillButtonsLabel();
    }

    private void fillButtonsLabel() {
        JSONArray jsonArray = mModel.service.dataArray;
        // The formats use the device's default locale and time zone. "EE" gives a short weekday
        // name such as "Mon", and "dd" gives a two-digit day such as "05".
        SimpleDateFormat dayFormat = new SimpleDateFormat("EE");
        SimpleDateFormat dayNumberFormat = new SimpleDateFormat("dd");
        SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // On a count mismatch the method logs and returns, and the buttons keep whatever labels
        // they had before.
        if (jsonArray.length() != buttons.size()) {
            Logger.d(TAG, "Number of labels returned from service not same as the number of Buttons");
            return;
        }

        Date dateNow = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dateNow);
        // The cutoff is the current moment minus two days, at the same time of day. If it is now
        // Wednesday 15:00, the cutoff is Monday 15:00: an entry for Monday 10:00 is disabled,
        // while one for Monday 18:00 stays enabled.
        c.add(Calendar.DATE, -2);
        Date dateTwoDaysBack = c.getTime();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                REDTwoLineButton button = buttons.get(i);
                // A missing "date" gives an empty string, which the parse call rejects. That ends
                // the loop through the catch below.
                String dateAsString = jsonArray.getJSONObject(i).optString("date");
                Date parsedDate = fullFormat.parse(dateAsString);

                JSONObject jsonObject = new JSONObject();
                // The button stores the date reformatted by DateHelper, and this is the value
                // onTap later forwards.
                jsonObject.put("date", DateHelper.stringFromDate(parsedDate));

                button.setData(jsonObject);
                button.setText(dayFormat.format(parsedDate));
                button.setSecondLabelText(dayNumberFormat.format(parsedDate));

                // Entries strictly before the cutoff are disabled and drawn at half opacity. All
                // others are re-enabled at full opacity, so reused buttons are reset.
                if (dateTwoDaysBack.after(parsedDate)) {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                } else {
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTap(UIComponent uiComponent) {
        // The payload carries the tapped button's stored date and the channel id taken from the
        // model's cell tag.
        JSONObject jsonObject = new JSONObject();
        JSONHelper.put(jsonObject, "date", uiComponent.getData().optString("date"));
        JSONHelper.put(jsonObject, "channelId", channelId);

        // With no delegate set, the tap is dropped.
        if (mDelegate != null) {
            mDelegate.onClick(uiComponent, jsonObject);
        }
    }

    public interface DateItemClicked {
        void onClick(UIComponent component, JSONObject jsonObject);
    }
}
