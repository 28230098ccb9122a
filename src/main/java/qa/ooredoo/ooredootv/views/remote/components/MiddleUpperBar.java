/*
 * A bar with a home button on the left and a menu button on the right. Both are circles sized by
 * RemoteMainMenu.BUTTON_SIZE, with a centred icon. init only creates and adds the buttons. Sizes,
 * icons and radii are applied in layoutSubViews, which runs whenever the bar gets layout params.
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

public class MiddleUpperBar extends UIComponent {
    public MenuImageButton mHomeButton;
    public MenuImageButton mMenuButton;
    public MiddleUpperBar(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mHomeButton = new MenuImageButton(context);
        mMenuButton = new MenuImageButton(context);
        addView(mHomeButton);
        addView(mMenuButton);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        layoutSubViews();
    }

    protected void layoutSubViews() {
        int size = dpToPx(RemoteMainMenu.BUTTON_SIZE);

        // The icon boxes are fixed in dp regardless of the button size: 44×30 for menu and 27×30
        // for home. Both are centred inside the round button.
        Point menuIconSize = new Point(dpToPx(44),dpToPx(30));
        Point homeIconSize = new Point(dpToPx(27),dpToPx(30));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.LEFT;

        mHomeButton.setLayoutParams(lp);
        mHomeButton.setImageSize(homeIconSize.x,homeIconSize.y,Gravity.CENTER);
        // The same drawable is given for both states, so the icon does not change when pressed.
        mHomeButton.setStates(R.drawable.rc_home, R.drawable.rc_home);
        mHomeButton.setBorderRadius(size / 2);

        lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.RIGHT;

        mMenuButton.setLayoutParams(lp);
        mMenuButton.setImageSize(menuIconSize.x,menuIconSize.y,Gravity.CENTER);
        mMenuButton.setStates(R.drawable.rc_menu, R.drawable.rc_menu);
        mMenuButton.setBorderRadius(size / 2);
    }
}
