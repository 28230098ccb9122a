/*
 * Full-screen overlay that asks for the admin PIN before parental-restricted content is shown.
 * init builds a close button and a vertical column holding a description, a secured PIN field and
 * a hidden checkbox, then focuses the field and asks for the keyboard through NotificationCenter.
 * setData picks the description text from the content type, and setCheckBoxData shows the checkbox
 * only when a title is given. When the user presses Done, the popup removes itself from
 * PopupContainer and then tells mDelegate whether the PIN matched and whether the checkbox was
 * ticked.
 */
package qa.ooredoo.ooredootv.views.common;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDCheckBox;
import qa.ooredoo.ooredootv.components.REDEditText;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.popup.PopupContainer;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;

public class PinCodePopup extends UIComponent implements TextView.OnEditorActionListener {

    public REDEditText mPinField;
    /**
     * Receives the Done result; if it is null, Done only closes the popup.
     */
    public PinCodeDelegate mDelegate;
    public REDCheckBox mCheckBox;
    protected MenuImageButton mCloseButton;
    protected LinearLayout mContainer;
    protected TextView mParentalDescription;

    public PinCodePopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mCloseButton = new MenuImageButton(context);
        mCloseButton.setStates(R.drawable.exit , 0);
        mCloseButton.mShouldDisplayTouch = true;
        addView(mCloseButton);
        mCloseButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent component) {
                close();
            }
        });

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);

        mParentalDescription = new TextView(context);
        applyFont(mParentalDescription, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mContainer.addView(mParentalDescription);

        mPinField = new REDEditText(context);
        mContainer.addView(mPinField);
        mPinField.setHint(localize("your_pin"));
        mPinField.setSecureField();
        mPinField.getTextField().setOnEditorActionListener(this);
        // Called during init, so the field already has focus and the keyboard has been requested
        // as soon as the popup is built.
        focusField();

        mCheckBox = new REDCheckBox(context);
        mCheckBox.setChecked(false);
        mContainer.addView(mCheckBox);
        // Hidden by default and shown only through setCheckBoxData. Its state is still passed to
        // the delegate while hidden, which is false unless something changed it.
        mCheckBox.hide();

        setBackgroundColor(D.colors.DARK_OVERLAY);

        layoutViews();
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // With no data there is no content to classify, so a generic parental message is shown.
        if (data == null) {
            mParentalDescription.setText(localize("parental_pin_required"));
            return;
        }

        // A fresh ContentModel wraps the data only so isChannel can be asked; channels get one
        // message and all other content gets the VOD message.
        ContentModel cm = new ContentModel();
        cm.data = data;

        if (cm.isChannel()) {
            mParentalDescription.setText(localize("parental_pin_channel_required"));
        }else {
            mParentalDescription.setText(localize("parental_pin_vod_required"));
        }
    }

    public void setCheckBoxData(JSONObject data) {
        // The checkbox appears only when the data has a "title" key; null or title-less data hides
        // it again.
        if (data != null && data.has("title")) {
            mCheckBox.show();
            mCheckBox.setText(data.optString("title"));
        }else {
            mCheckBox.hide();
        }
    }

    public void setPinMessage(String message) {
        mParentalDescription.setText(message);
    }

    public void focusField() {
        mPinField.mIsFocusedAuto = true;
        mPinField.requestFocus();
        NotificationCenter.postNotification("SHOW_KEYBOARD");
    }

    /**
     * Posts CLOSE_KEYBOARD and then removes the popup; used by both the close button and the Done
     * action.
     */
    protected void close() {
        NotificationCenter.postNotification("CLOSE_KEYBOARD");
        PopupContainer.getInstance().removePopup(this);
    }

    protected void layoutViews() {

        int s9 = dpToPx(50);
        int stage = dpToPx(50);
        int iconSize = dpToPx(20);

        FrameLayout.LayoutParams layout;

        layout = new FrameLayout.LayoutParams(stage, stage);
        layout.gravity = Gravity.RIGHT;
        mCloseButton.setLayoutParams(layout);
        mCloseButton.setImageSize(iconSize, iconSize, Gravity.CENTER);
        // Half of the 50dp side, so the button is drawn as a circle.
        mCloseButton.setBorderRadius(stage / 2);

        if (isTablet()) {
            int pad = dpToPx(D.VIEW_PAD_WIDTH);
            layout = new FrameLayout.LayoutParams(pad, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.gravity = Gravity.CENTER_HORIZONTAL;
            // The top margin is one and a half nav-bar heights, cut to whole pixels by the int
            // cast. On tablets the column is a fixed D.VIEW_PAD_WIDTH wide and centred; on phones
            // it fills the width after a 50dp left inset.
            int topMargin = (int) (1.5 * dpToPx(D.NAV_BAR_HEIGHT));
            layout.setMargins(0, topMargin, 0, 0);
        }else {
            layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int topMargin = (int) (1.5 * dpToPx(D.NAV_BAR_HEIGHT));
            layout.setMargins(s9, topMargin, 0, 0);
        }
        mContainer.setLayoutParams(layout);

        int pedding = dpToPx(25);

        LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(dpToPx(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.setMargins(0, pedding, 0, 0);
        mParentalDescription.setLayoutParams(labelLayout);

        int fieldSize = dpToPx(200);
        int fieldStage = dpToPx(50);
        LinearLayout.LayoutParams fieldLayout = new LinearLayout.LayoutParams(fieldSize, fieldStage);
        fieldLayout.setMargins(0, pedding, 0, 0);
        mPinField.setLayoutParams(fieldLayout);

        LinearLayout.LayoutParams chlayout = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, fieldStage);
        chlayout.setMargins(0, pedding, 0, 0);
        mCheckBox.setCheckBoxSkin(Color.WHITE);
        mCheckBox.setLayoutParams(chlayout);

        // The popup fills its parent, so the dark overlay background covers the whole screen
        // behind the column.
        layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layout);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled here; returning false for any other action leaves it to
        // the field's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            NotificationCenter.postNotification("CLOSE_KEYBOARD");
            // The popup is already removed by the time the delegate runs, so a wrong PIN is
            // reported only through isCorrect being false and the popup does not stay open for a
            // retry.
            close();

            if (mDelegate != null) {
                mDelegate.isCorrect(BackendProxy.getInstance().mProfilesManager.checkAdminPin(mPinField.getValue()), mCheckBox.isChecked());
            }

            return true;
        }
        return false;
    }

    /**
     * Callback for the Done action: isCorrect is the result of the admin PIN check, and
     * isSessionOnly is the checkbox state at that moment.
     */
    public interface PinCodeDelegate {
        void isCorrect(boolean isCorrect, boolean isSessionOnly);
    }

}
