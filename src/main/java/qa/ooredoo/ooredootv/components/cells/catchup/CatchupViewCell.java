/*
 * Catch-up channel tile: a square channel logo above a centred two-line channel name, drawn over a
 * rounded dark background. The inherited progress bar and time stamp are hidden, and the info
 * holder's background is made transparent. setData does not call the inherited setData. It stores
 * the record, fills the logo and name from ContentModel, then reruns layoutViews so the vertical
 * centring uses the current label height. layoutInfoBanner is overridden to do nothing.
 */
package qa.ooredoo.ooredootv.components.cells.catchup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

public class CatchupViewCell extends REDContentViewCell {
    protected ImageView mBackground;
    protected GradientDrawable mDrawable;

    public CatchupViewCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // The rounded background is added before super.init, so it is the first child. FrameLayout
        // draws children in order, so it sits beneath every view added later.
        mBackground = new ImageView(context);
        mDrawable = new GradientDrawable();
        mDrawable.setCornerRadius(dpToPx(5));
        mDrawable.setColor(D.colors.APP_DARK_BG);
        mBackground.setImageDrawable(mDrawable);

        addView(mBackground);

        super.init(context);

        mInfoHolder.setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);

        // This is a local variable despite the m prefix.
        TextView mName = mContentTitle.getLabel();
        mName.setSingleLine(false);
        mName.setMaxLines(2);
        // setLines(2) fixes the label at two lines, so its measured height is the same for short
        // and long names.
        mName.setLines(2);
        mName.setGravity(Gravity.CENTER);
        mName.setEllipsize(TextUtils.TruncateAt.END);
        applyFont(mName, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

        mProgressBar.hide();
        mTimeStamp.setVisibility(GONE);
    }

    @Override
    protected void layoutViews() {
        int imageSize = dpToPx(80);
        int margin = dpToPx(5);

        int layoutHeight = dpToPx(D.CATCHUP_VIEW_CELL_SIZE.y);
        int layoutWidth = dpToPx(D.CATCHUP_VIEW_CELL_SIZE.x);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        params.leftMargin = dpToPx(10);

        setLayoutParams(params);

        setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mContentTitle.setLayoutParams(layoutParams);

        // Measuring with zero specs, which means unspecified, gives the label's natural height
        // before the layout pass.
        mContentTitle.measure(0, 0);
        int labelHeight = mContentTitle.getMeasuredHeight();

        // Vertically centres the block of image, gap and label. With a 300 px cell, a 60 px label,
        // a 160 px image and a 10 px gap, the margin is (300 - 230) / 2 = 35. The poster then
        // starts at 35 and the info holder at 35 + 160 + 10 = 205.
        int topMargin = (layoutHeight - (labelHeight + imageSize + margin)) / 2;

        params = new FrameLayout.LayoutParams(imageSize, imageSize);
        params.setMargins(0, topMargin, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mPoster.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, topMargin + imageSize + margin, margin, 0);
        mInfoHolder.setLayoutParams(params);
    }

    @Override
    public void setData(JSONObject jsonObject) {
        // mData is set directly. A null record returns early and leaves the logo and name as they
        // were.
        mData = jsonObject;
        if (jsonObject == null)
            return;

        ContentModel item = ContentModel.getSharedModel();
        // The model's data is pointed at this record before any getter is read.
        item.data = jsonObject;
        String url = item.getChannelLogo();

        ImageLoader.loadAndCenterInside(url, mPoster);
        mContentTitle.setText(item.getChannelNameNum());

        showInfoBanner();
        // Runs after the name is set, so the measured label height reflects the current layout
        // state.
        layoutViews();
    }

    /**
     * Intentionally empty, so the inherited banner layout does not override the placement done in
     * layoutViews.
     */
    @Override
    protected void layoutInfoBanner(ContentModel entry) {

    }
}
