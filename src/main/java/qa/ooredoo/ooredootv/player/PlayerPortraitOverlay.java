/*
 * Portrait-mode player overlay holding only a bottom control bar on a tinted background, with the
 * bar's full-screen button given its own drawable.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;

public class PlayerPortraitOverlay extends UIComponent {

    public PlayerBottomOverlay mBottomOverlay;

    public PlayerPortraitOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mBottomOverlay = new PlayerBottomOverlay(context);
        addView(mBottomOverlay);

        mBottomOverlay.mToggleFullScreen.setStates(R.drawable.plein_cran, 0);
        setBackgroundColor(D.colors.PLAYER_OVERLAY_BG);
    }

    public void layoutSubViews(int left, int right) {
        FrameLayout.LayoutParams bottomMinusTabletHeightParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(50)
        );
        // The bar is 50dp high at the bottom, and both insets are summed into one left margin:
        // left 20 and right 30 give a 50px left margin and no right margin. The inner bar is then
        // laid out with no insets of its own.
        bottomMinusTabletHeightParams.setMargins(left + right, 0, 0, 0);
        bottomMinusTabletHeightParams.gravity = Gravity.BOTTOM;
        mBottomOverlay.setLayoutParams(bottomMinusTabletHeightParams);
        mBottomOverlay.layoutSubViews(0, 0);
    }
}
