/*
 * Cluster of action buttons shown for an EPG programme: record, remind, lock and play,
 * right-aligned in a staggered column. setData reads the programme through ContentModel and the
 * backend managers to choose icons and to enable or dim each button. Play and remind share one
 * slot, and only one of them is shown at a time. Each tap reports its button constant, together
 * with the data last set, to the delegate.
 */
package qa.ooredoo.ooredootv.views.universe.epg.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.Date;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.RecorderManager;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;

public class EPGActionButtons extends UIComponent
{
    /**
     * Codes passed to onButtonPress to say which button was tapped.
     */
    public static final int RECORD = 0;
    public static final int PLAY   = 1;
    public static final int REMIND = 2;
    public static final int LOCK   = 3;

    public interface PressButtonDelegate
    {
        void onButtonPress(int btn, JSONObject data);
    }

    public    PressButtonDelegate mDelegate;
    private   REDImageButton      mRecButton;
    private   REDImageButton      mRemindButton;
    private   REDImageButton      mLockButton;
    private   REDImageButton      mPlayButton;
    /**
     * Position of the cell this cluster belongs to; it is only stored and returned here.
     */
    private   int                 mCellPosition;


    public EPGActionButtons(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        // A click listener, even a null one, makes the container clickable, so taps between the
        // buttons don't reach the view beneath.
        setOnClickListener(null);

        mRecButton = new REDImageButton(context);
        addView(mRecButton);
        mRecButton.setStates(R.drawable.options_rec, 0);
        mRecButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender)
            {
                if(mDelegate != null)
                {
                    mDelegate.onButtonPress(RECORD, EPGActionButtons.this.getData());
                }
            }
        });

        mRemindButton = new REDImageButton(context);
        addView(mRemindButton);
        mRemindButton.setStates(R.drawable.options_reminder, 0);
        mRemindButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender)
            {
                if(mDelegate != null)
                {
                    mDelegate.onButtonPress(REMIND, EPGActionButtons.this.getData());
                }
            }
        });

        mLockButton = new REDImageButton(context);
        addView(mLockButton);
        mLockButton.setStates(R.drawable.options_lock, 0);
        mLockButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender)
            {
                if(mDelegate != null)
                {
                    mDelegate.onButtonPress(LOCK, EPGActionButtons.this.getData());
                }
            }
        });

        // Lock starts disabled at half opacity; setData only swaps its icon.
        mLockButton.setEnabled(false);
        mLockButton.setAlpha(0.5f);

        mPlayButton = new REDImageButton(context);
        addView(mPlayButton);
        // Play starts hidden; setData shows it in place of remind for live or catch-up programmes.
        mPlayButton.hide();
        mPlayButton.setStates(R.drawable.options_play, 0);
        mPlayButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender)
            {
                if(mDelegate != null)
                {
                    mDelegate.onButtonPress(PLAY, EPGActionButtons.this.getData());
                }
            }
        });

        layoutSubViews();
    }

    /**
     * Buttons are right-aligned and step down and to the left. Record sits at the top, 4dp from
     * the right. Remind and play sit 25dp down and 58dp from the right (4 + 4 + 50). Lock sits
     * 75dp down (25 + 50) and 83dp from the right (58 + 25).
     */
    protected void layoutSubViews()
    {
        int sideMargin      = dpToPx(4);
        int buttonSize      = dpToPx(50);
        int currentX        = 0;
        int currentY        = 0;
        int extraDownMargin = (buttonSize / 2);
        int indent          = sideMargin + (sideMargin + buttonSize);

        //region Record Button Layout
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        lp.gravity = Gravity.RIGHT;
        lp.setMargins(currentX, currentY, sideMargin, 0);
        mRecButton.setLayoutParams(lp);
        //endregion Record Button Layout

        currentY += extraDownMargin;
        //region Remind Button Layout
        lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        lp.gravity = Gravity.RIGHT;
        lp.setMargins(currentX, currentY, indent, 0);
        mRemindButton.setLayoutParams(lp);
        // Play reuses remind's params, so the two occupy the same spot.
        mPlayButton.setLayoutParams(lp);
        //endregion Remind Button Layout

        currentY += buttonSize;
        //region Lock Button Layout
        lp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        lp.gravity = Gravity.RIGHT;
        lp.setMargins(currentX, currentY, indent + extraDownMargin, 0);
        mLockButton.setLayoutParams(lp);
        //endregion Lock Button Layout
    }

    public int getCellPosition()
    {
        return mCellPosition;
    }

    public void setCellPosition(int cellPosition)
    {
        this.mCellPosition = cellPosition;
    }

    @Override
    public void setData(JSONObject data)
    {
        super.setData(data);

        ContentModel model = new ContentModel();
        model.data = data;

        // Locked content gets the unlock icon; anything else gets the lock icon.
        if(BackendProxy.getInstance().mLockManager.isContentLocked(data))
        {
            mLockButton.setStates(R.drawable.options_unlock, 0);
        }
        else
        {
            mLockButton.setStates(R.drawable.options_lock, 0);
        }

        boolean isLive       = model.isLive();
        boolean isCatchupTVS = model.isCatchupProgram();

        // Live and catch-up programmes show play in place of remind.
        if(isLive || isCatchupTVS)
        {
            mRemindButton.hide();
            mPlayButton.show();
        }
        else
        {
            mPlayButton.hide();

            Date recordDate = model.getStartDate();
            mRemindButton.show();
            mRemindButton.setEnabled(false);
            mRemindButton.setAlpha(0.5f);

            // Remind is enabled when a reminder for this content already exists, or while the time
            // is still earlier than five minutes before the start. Example: a 20:00 start gives a
            // cut-off of 19:55; at 19:50 remind is enabled, while at 19:58 only an existing
            // reminder enables it. Without a start date it stays disabled.
            if (recordDate != null)
            {
                JSONObject reminder = BackendProxy.getInstance().mReminderManager.getReminderById(model.getContentId());
                Date avRemDate = DateHelper.editDateMinutes(recordDate, -5);
                Date today = new Date();
                if(reminder != null || today.before(avRemDate))
                {
                    mRemindButton.setEnabled(true);
                    mRemindButton.setAlpha(1f);
                }
            }
        }

        // Recording needs Live TV or a future programme and a connected box
        if((isLive || model.isFutureProgram()) && D.CONNECTED_TO_BOX)
        {
            RecorderManager recorderManager = BackendProxy.getInstance().mRecorderManager;
            // The recorder state for the record's content id chooses the icon: RECORDING shows
            // options_more, NOT_RECORDED shows options_rec, and every other status shows
            // options_delete.
            RecorderManager.RecorderStatus status = recorderManager.getRecorderStatus(recorderManager.getContentIdFromRecord(model));

            if(status == RecorderManager.RecorderStatus.RECORDING)
            {
                mRecButton.setStates(R.drawable.options_more, 0);
            }
            else if(status == RecorderManager.RecorderStatus.NOT_RECORDED)
            {
                mRecButton.setStates(R.drawable.options_rec, 0);
            }
            else
            {
                mRecButton.setStates(R.drawable.options_delete, 0);
            }

            mRecButton.setEnabled(true);
            mRecButton.setAlpha(1f);
        }
        else
        {
            // Otherwise record stays disabled at half opacity and keeps whatever icon it had.
            mRecButton.setEnabled(false);
            mRecButton.setAlpha(0.5f);
        }
    }
}
