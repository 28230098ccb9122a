/*
 * Lays out the power and volume buttons of a remote control screen, recomputing positions each
 * time layout params are assigned. Whether the power and mute buttons currently have a parent
 * picks the arrangement. With power attached, the volume buttons pack in from both sides and leave
 * room for mute on the left and power on the right. Without it, volume down is centred and volume
 * up goes to the right edge. getButtonNumbers reports 3 or 4 depending only on whether mute is
 * attached.
 */
package qa.ooredoo.ooredootv.views.remote.components;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;

public class RemoteVolumeBar extends UIComponent
{

    public MenuImageButton mPowerButton;
    public MenuImageButton mVolumeMute;
    public MenuImageButton mVolumeUp;
    public MenuImageButton mVolumeDown;
    public RemoteVolumeBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mPowerButton = new MenuImageButton(context);
        mVolumeMute = new MenuImageButton(context);
        mVolumeUp = new MenuImageButton(context);
        mVolumeDown = new MenuImageButton(context);

        // Only these three are attached here; mute's parent is tested later both to lay it out and
        // to count buttons.
        addView(mPowerButton);
        addView(mVolumeDown);
        addView(mVolumeUp);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        layoutSubViews();
    }
    protected void layoutSubViews() {
        FrameLayout.LayoutParams params;
        // Every button is a square of RemoteMainMenu.VOLUME_SIZE dp, and a 15dp gap separates
        // neighbours in the packed arrangement.
        int size = dpToPx(RemoteMainMenu.VOLUME_SIZE);
        int margin = dpToPx(15);
        Point smallImageSize = new Point(dpToPx(32), dpToPx(30));
        Point volUpButtonSize = new Point(dpToPx(39), dpToPx(30));
        Point powerImageSize = new Point(dpToPx(25), dpToPx(25));

        params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mPowerButton.setLayoutParams(params);
        mPowerButton.setImageSize(powerImageSize.x, powerImageSize.y, Gravity.CENTER);
        mPowerButton.setStates(R.drawable.power, 0);
        mPowerButton.setBorderRadius(size / 2);

        // True when power is attached; this chooses the packed layout over the centred one for the
        // volume buttons.
        boolean haveMap = mPowerButton.getParent() != null;

        params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Mute is configured only while attached; otherwise its params are left as they were.
        if (mVolumeMute.getParent() != null) {
            mVolumeMute.setLayoutParams(params);
            mVolumeMute.setImageSize(smallImageSize.x, smallImageSize.y, Gravity.CENTER);
            mVolumeMute.setStates(R.drawable.rc_mute, R.drawable.rc_mute);
            mVolumeMute.setBorderRadius(size / 2);
        }

        // Volume down
        params = new FrameLayout.LayoutParams(size, size);
        if (haveMap) {
            if (mVolumeMute.getParent() != null) {
                // With mute at the left edge, volume down moves right by one button plus the gap,
                // e.g. VOLUME_SIZE dp plus 15dp, both converted to pixels.
                params.leftMargin = size + margin;
            } else {
                params.leftMargin = 0;
            }
            // Only horizontal gravity is given, so in the frame the button keeps the default top
            // vertical placement.
            params.gravity = Gravity.LEFT;
        } else {
            params.gravity = Gravity.CENTER;
        }
        mVolumeDown.setLayoutParams(params);
        mVolumeDown.setImageSize(smallImageSize.x, smallImageSize.y, Gravity.CENTER);
        mVolumeDown.setStates(R.drawable.rc_voldown, R.drawable.rc_voldown);
        mVolumeDown.setBorderRadius(size / 2);

        // Volume UP
        params = new FrameLayout.LayoutParams(size, size);
        if (haveMap) {
            params.gravity = Gravity.RIGHT;
            // The right margin of one button plus the gap keeps volume up clear of the power
            // button on the right edge.
            params.rightMargin = size + margin;
        } else {
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        mVolumeUp.setLayoutParams(params);
        mVolumeUp.setImageSize(volUpButtonSize.x, volUpButtonSize.y, Gravity.CENTER);
        mVolumeUp.setStates(R.drawable.rc_volup, R.drawable.rc_volup);
        mVolumeUp.setBorderRadius(size / 2);
    }

    /**
     * Returns 3 when mute has no parent and 4 otherwise, without checking whether power is
     * attached.
     */
    public int getButtonNumbers()
    {
        if (mVolumeMute.getParent() == null)
        {
            return 3;
        }
        return 4;
    }
}
