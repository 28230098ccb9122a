/*
 * Shows a confirmation panel for setting a reminder on a program, with a text line, OK and Cancel.
 * setData wraps the incoming JSON in a ContentModel; addReminder needs that model. OK sets the
 * reminder five minutes before the program starts, showing a global loader while the backend
 * request runs. On success the reminder is also stored locally and a local notification is
 * scheduled. The panel then closes and reports the outcome. The pending request is kept so
 * viewWillDisappear can abort it.
 */
package qa.ooredoo.ooredootv.views.universe.epg.epgPostActionViews;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ReminderManager;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.REDUnderLinedButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.LocalNotification;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.universe.epg.common.BaseMenuView;

public class ReminderView extends BaseMenuView {

    /**
     * Receives true only when the backend answered with retcode 0.
     */
    public interface ReminderDelegate {
        void reminderAdded(boolean reminderAdded);
    }

    public ReminderDelegate mReminderDelegate;
    protected TextView mRemindText;
    protected REDUnderLinedButton mOkButton, mCancelButton;
    /**
     * Null until setData runs, so OK does nothing before data arrives.
     */
    protected ContentModel mContentModel;
    protected URLLoader mReminderTask;

    public ReminderView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setTitle(localize("remind"));

        mRemindText = new TextView(context);
        mRemindText.setText(localize("remind_text"));
        applyFont(mRemindText, FontManager.OOREDOO_REGULAR, 15, Color.WHITE);
        mRemindText.setLineSpacing(2f, 1f);

        addView(mRemindText);

        mOkButton = new REDUnderLinedButton(context);
        addView(mOkButton);
        mOkButton.setText(localize("ok"));
        mOkButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                addReminder();
            }
        });

        mCancelButton = new REDUnderLinedButton(context);
        mCancelButton.setText(localize("cancel"));
        mCancelButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent view) {
                if (mDelegate != null)
                    mDelegate.requestClose();
            }
        });
        addView(mCancelButton);

        layoutSubViews();

        // Android's View marks itself clickable even for a null listener, so taps on the panel
        // background are consumed without any action.
        setOnClickListener(null);
    }

    /**
     * The text is measured unconstrained to learn its height before the buttons are placed. The
     * buttons go at 30dp + text height + 20dp + 30dp from the top; for example, with a density of
     * 1 and a 40px text, they sit 120px down. Cancel's 90dp left margin puts it 20dp right of the
     * 50dp OK button.
     */
    protected void layoutSubViews() {
        int p20 = dpToPx(20);
        int p30 = dpToPx(30);

        int margin = dpToPx(30);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(p20, margin + p20, p20, 0);
        mRemindText.setLayoutParams(titleParams);

        mRemindText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int tHeight = mRemindText.getMeasuredHeight();

        int p50 = dpToPx(50);
        int yPosition = margin + tHeight + p20 + p30;

        FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(p50, p50);
        okParams.setMargins(p20, yPosition, 0, 0);
        mOkButton.setLayoutParams(okParams);
        mOkButton.setTextGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, p50);
        cancelParams.setMargins(p20 * 2 + p50, yPosition, p20, 0);
        mCancelButton.setLayoutParams(cancelParams);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // Replaces any earlier model, so the reminder always targets the latest data.
        mContentModel = new ContentModel();
        mContentModel.data = data;
    }

    protected void addReminder() {
        ReminderManager mReminderManager = BackendProxy.getInstance().mReminderManager;
        final String reminderTime;
        ContentModel model = mContentModel;

        if (model == null || model.data == null)
            return;

        Date epgStartDate = model.getStartDate();
        if (epgStartDate == null)
            return;

        String epgId = model.getId();

        // For example, a program starting at 20:00 gets a reminder time of 19:55; the formatted
        // string is reused on success.
        Date date = DateHelper.editDateMinutes(epgStartDate, -5);
        reminderTime = DateHelper.stringFromDate(date);

        // Shown before the request is sent and hidden in the callback on the responding thread,
        // before the switch to the UI thread.
        NotificationCenter.postNotification("SHOW_NATIVE_LOADER");

        mReminderTask = mReminderManager.addReminder(epgId, "2", model.getTrueType(), reminderTime, new OnJsonResult() {
            @Override
            public void onResult(final JSONObject result) {
                mReminderTask = null;
                NotificationCenter.postNotification("HIDE_NATIVE_LOADER");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These run only when retcode is 0. The delegate is told the outcome
                        // either way.
                        boolean reminderAdded = result != null && result.has("retcode") && result.optInt("retcode") == 0;
                        if (reminderAdded) {
                            // Reads mContentModel at callback time rather than the local model
                            // captured when the request was sent.
                            BackendProxy.getInstance().mReminderManager.addReminderById(mContentModel.data, reminderTime);
                            LocalNotification.getInstance().addLocalNotification(mContentModel.data);
                        }

                        // The panel closes before the reminder delegate is told the result.
                        if (mDelegate != null)
                            mDelegate.requestClose();

                        if (mReminderDelegate != null) {
                            mReminderDelegate.reminderAdded(reminderAdded);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        super.viewWillAppear(animated);
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);

        // Aborts any reminder request still pending when the panel goes away and clears the field.
        URLLoader reminderTask = mReminderTask;
        if (reminderTask != null) {
            reminderTask.abort();
            mReminderTask = null;
        }
    }
}
