/*
 * Shows one channel as a fixed-width tile. The tile holds a logo, a label of up to three lines
 * reading "number. name", and a round outlined badge in the top-right corner with a check image
 * inside it. init builds the child views and then calls layoutViews once to size and place them.
 * setData reads the JSON record through ContentModel to fill the label and logo, and shows or
 * hides the check image from the selection flag. setChecked only stores that flag, so the check
 * image changes on the next setData call.
 */
package qa.ooredoo.ooredootv.components.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

public class ChannelCell extends UIComponent {
    /**
     * Only the x value is read here, as the cell width in dp; the cell's own height is left to
     * wrap its content.
     */
    public static final Point CELL_SIZE = new Point(100, 130);

    protected ImageView mChannelLogo;
    protected ImageView mCheckBackground;
    protected ImageView mCheckImage;

    protected TextView mChannelName;

    protected GradientDrawable mGradient;

    /**
     * Read only by setData, which turns it into the check image's visibility.
     */
    protected boolean mIsSelected;

    public ChannelCell(@NonNull Context context) {
        super(context);
    }

    protected void init(Context context) {
        super.init(context);

        mChannelLogo = new ImageView(context);
        addView(mChannelLogo);

        mCheckBackground = new ImageView(context);

        addView(mCheckBackground);

        // The drawable gets a 1 px white stroke and no fill colour here, so it draws as an
        // outline. Its corner radius is set later in layoutViews, and only then does the outline
        // become round.
        mGradient = new GradientDrawable();
        mGradient.setStroke(1, Color.WHITE);
        mCheckBackground.setImageDrawable(mGradient);

        mCheckImage = new ImageView(context);
        addView(mCheckImage);

        mCheckImage.setImageResource(R.drawable.add);

        mChannelName = new TextView(context);
        mChannelName.setSingleLine(false);
        mChannelName.setMaxLines(3);
        mChannelName.setEllipsize(TextUtils.TruncateAt.END);
        mChannelName.setGravity(Gravity.CENTER);

        applyFont(mChannelName, FontManager.OOREDOO_REGULAR, 14, Color.WHITE, false);
        addView(mChannelName);

        // Must run after every child view and the gradient exist, because layoutViews sets layout
        // params on each of them.
        layoutViews();
    }

    protected void layoutViews() {
        int layoutWidth = dpToPx(CELL_SIZE.x);
        int layoutHeight = dpToPx(20);
        int checkViewSize = dpToPx(14);
        int logoViewSize = dpToPx(50);
        // Centres the 14 dp check inside the 20 dp badge. At density 2 the badge is 40 px, the
        // check is 28 px and the margin is (40 - 28) / 2 = 6 px.
        int topMargin = (layoutHeight - checkViewSize) / 2;
        int labelHeight = dpToPx(50);

        // The cell sets its own params: 100 dp wide, height wrapping its content, with 10 dp above
        // and below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(10), 0, dpToPx(10));
        setLayoutParams(params);

        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(layoutHeight, layoutHeight);
        boxParams.gravity = Gravity.TOP | Gravity.END;
        mCheckBackground.setLayoutParams(boxParams);

        // A radius of half the 20 dp side turns the square badge outline into a circle.
        mGradient.setCornerRadius(layoutHeight / 2);

        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(checkViewSize, checkViewSize);
        checkParams.setMargins(0, topMargin, topMargin, 0);
        checkParams.gravity = Gravity.TOP | Gravity.END;
        mCheckImage.setLayoutParams(checkParams);

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoViewSize, logoViewSize);
        logoParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        // The top margin clears the badge and the bottom margin clears the 50 dp label, so the
        // logo sits between them. At density 1 that is 23 px on top and 53 px below.
        logoParams.setMargins(0, layoutHeight + topMargin, 0, topMargin + labelHeight);
        mChannelLogo.setLayoutParams(logoParams);

        FrameLayout.LayoutParams nameParam = new FrameLayout.LayoutParams(layoutWidth, labelHeight);
        nameParam.gravity = Gravity.CENTER | Gravity.BOTTOM;
        mChannelName.setGravity(Gravity.CENTER);
        mChannelName.setLayoutParams(nameParam);
    }

    /**
     * Only stores the flag; nothing is redrawn until setData runs again.
     */
    public void setChecked(boolean checked) {
        mIsSelected = checked;
    }

    public boolean isChecked() {
        return mIsSelected;
    }

    @Override
    public void setData(JSONObject data) {
        // The earlier logo URL is captured while mData still holds the previous record. On the
        // first call mData is null, so oldLogo stays empty and the logo is always loaded.
        String oldLogo = "";

        ContentModel model = new ContentModel();
        if (mData != null) {
            model.data = mData;
            oldLogo = model.getChannelLogo();
        }

        super.setData(data);
        model.data = data;

        if (model.isChannel()) {
            String channelNo = model.getChannelNo();
            String channelName = model.getChannelName();
            // For example, number "5" and name "News" give "5. News".
            String channelNameNum = channelNo.concat(". ").concat(channelName);
            String logoUrl = model.getChannelLogo();
            // Skips reloading when the new record has the same logo URL as the previous one.
            if (oldLogo.isEmpty() || !oldLogo.equals(logoUrl))
                ImageLoader.loadAndCenterInside(logoUrl, mChannelLogo);

            mChannelName.setText(channelNameNum);
        }

        // Visibility is applied on every call, including for records that are not channels.
        if (mIsSelected) {
            mCheckImage.setVisibility(VISIBLE);
        } else
            mCheckImage.setVisibility(GONE);
    }
}
