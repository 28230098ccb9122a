/*
 * Builds a static about screen: a vertical container of labels for the title, version and
 * powered-by text, each filled from localized templates. init creates the labels and adds them to
 * the container in display order. It then calls layoutViews to assign margins and applyFonts to
 * style each label. viewWillAppear paints the background and navigation bar the same colour and
 * leaves only a back button with an empty title.
 */
package qa.ooredoo.ooredootv.views.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class AboutView extends UniverseBase {

    protected LinearLayout mContainer;
    protected REDLabel mOwnerLabel;
    protected REDLabel mPoweredByLabel;
    protected REDLabel mTitleLabel;
    protected REDLabel mVersionLabel;

    public AboutView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // The container is attached first, and the labels are then added to it in top-to-bottom
        // order.
        addView(mContainer);

        mTitleLabel = new REDLabel(context);
        mTitleLabel.setText(localize("about"));
        mContainer.addView(mTitleLabel);

        mVersionLabel = new REDLabel(context);
        // If the package lookup throws NameNotFoundException, the trace is printed and the version
        // label is still added, just without text.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // The "$versioncode" placeholder is filled with the version name string, not the
            // numeric code.
            mVersionLabel.setText(localize("version_info").replace("$versioncode", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mContainer.addView(mVersionLabel);

        mOwnerLabel = new REDLabel(context);
        // The "$owner" placeholder in the localized template is filled with a fixed string.
        String builder = localize("owner").replace("$owner", "owner@mail.example");
        mOwnerLabel.setText(builder);

        mPoweredByLabel = new REDLabel(context);
        mPoweredByLabel.setText(localize("powered_by"));
        mContainer.addView(mPoweredByLabel);

        // Both calls dereference every label, so they must run after all labels are created.
        layoutViews();
        applyFonts();
    }

    private void applyFonts() {
        // The title uses the heavy face at 20 and the other labels the regular face at 16, all in
        // white.
        applyFont(mTitleLabel.getLabel(), FontManager.OOREDOO_HEAVY, 20, Color.WHITE);
        applyFont(mVersionLabel.getLabel(), FontManager.OOREDOO_REGULAR, 16, Color.WHITE);
        applyFont(mOwnerLabel.getLabel(), FontManager.OOREDOO_REGULAR, 16, Color.WHITE);
        applyFont(mPoweredByLabel.getLabel(), FontManager.OOREDOO_REGULAR, 16, Color.WHITE);
    }
    protected void layoutViews()
    {
        int padding = dpToPx(15);
        int margin;
        LinearLayout.LayoutParams params;
        FrameLayout.LayoutParams layoutParams;

        margin = dpToPx(10);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the navigation bar height, which keeps the content below the bar;
        // the left inset is 15dp.
        layoutParams.setMargins(padding, dpToPx(D.NAV_BAR_HEIGHT), 0, 0);
        mContainer.setLayoutParams(layoutParams);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, 0);
        mTitleLabel.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The version label is indented 10dp and sits 20dp below the title, twice the spacing used
        // for the other labels.
        params.setMargins(margin, 2 * margin, 0, 0);
        mVersionLabel.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, 0, 0);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, 0, 0);
        mPoweredByLabel.setLayoutParams(params);
    }

    @Override
    public void viewWillAppear(Boolean animated)
    {
        super.viewWillAppear(animated);
        // The background and bar skin share one colour so the bar blends into the screen.
        setBackgroundColor(D.colors.INFO_VIEW_BG);
        mNavigationView.setNavigationBarSkin(D.colors.INFO_VIEW_BG);
        // Everything is hidden first and only back is shown again, so no other navigation control
        // leaks over from a previous screen.
        mNavigationView.hideAll();
        mNavigationView.showBack();
        mNavigationView.setTitle("");
    }
}
