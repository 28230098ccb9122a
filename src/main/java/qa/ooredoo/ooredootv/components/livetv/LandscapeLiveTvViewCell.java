/*
 * Builds one landscape row for a live-TV channel: a logo at the left, a thin vertical divider, and
 * a text column with the program name and a thin progress bar. init creates the views and
 * layoutSubViews positions them with fixed dp offsets; setData then fills them from a JSON channel
 * entry through the shared ContentModel. The divider turns pinkish red when the row's channel id
 * matches the one loaded in REDLivePlayer and white otherwise, and the logo is reloaded only when
 * its URL changes.
 */
package qa.ooredoo.ooredootv.components.livetv;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDProgressBar;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.player.REDLivePlayer;
import qa.ooredoo.ooredootv.utils.FontManager;

public class LandscapeLiveTvViewCell extends UIComponent {

    private ImageView mChannelLogo;
    private TextView mChannelName;
    private TextView mProgramName;

    private REDProgressBar mProgressBar;

    private View mViewDivider;

    private LinearLayout mTextContainer;

    public LandscapeLiveTvViewCell(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mChannelLogo = new ImageView(context);
        addView(mChannelLogo);

        mViewDivider = new View(context);
        addView(mViewDivider);

        mTextContainer = new LinearLayout(context);
        mTextContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mTextContainer);

        // mChannelName is configured but not attached in this class's init, so the getParent
        // checks below see null and take the text-container branch.
        mChannelName = new TextView(context);
        mChannelName.setSingleLine(false);
        mChannelName.setMaxLines(2);
        mChannelName.setEllipsize(TextUtils.TruncateAt.END);
        applyFont(mChannelName, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);

        mProgramName = new TextView(context);
        mProgramName.setSingleLine(false);
        mProgramName.setMaxLines(2);
        mProgramName.setEllipsize(TextUtils.TruncateAt.END);
        applyFont(mProgramName, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mTextContainer.addView(mProgramName);

        mProgressBar = new REDProgressBar(context);
        mProgressBar.setForegroundColor(D.colors.PINKISH_RED);

        if (mChannelName.getParent() == null){
            mTextContainer.addView(mProgressBar);
        } else {
            addView(mProgressBar);
        }

        layoutSubViews();
    }

    protected void layoutSubViews() {
        int CHANNEL_LOGO_SIZE = dpToPx(80);

        int DIVIDER_HEIGHT = dpToPx(60);
        int DIVIDER_WIDTH = dpToPx(1);
        int PROGRESS_SIZE = dpToPx(2);

        int MARGINS = dpToPx(10);

        int componentWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        int componentHeight = FrameLayout.LayoutParams.WRAP_CONTENT;

        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(CHANNEL_LOGO_SIZE, CHANNEL_LOGO_SIZE);
        frame.setMargins(MARGINS, 0, 0, 0);
        frame.gravity = Gravity.CENTER_VERTICAL;
        mChannelLogo.setLayoutParams(frame);
        frame = new FrameLayout.LayoutParams(DIVIDER_WIDTH, DIVIDER_HEIGHT);
        frame.gravity = Gravity.CENTER_VERTICAL;

        // Positions follow from the fixed sizes: the divider sits at 80 + 2 * 10 = 100 dp and the
        // text column at 100 + 1 + 10 = 111 dp from the left.
        int leftMargin = CHANNEL_LOGO_SIZE + 2*MARGINS;
        frame.setMargins(leftMargin, 0, 0, 0);
        mViewDivider.setLayoutParams(frame);
        frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frame.gravity = Gravity.CENTER_VERTICAL;
        leftMargin += DIVIDER_WIDTH + MARGINS;
        frame.setMargins(leftMargin, 0, 0, 0);
        mTextContainer.setLayoutParams(frame);
        int margin = 0;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, MARGINS, 0);

        // With a channel name in the layout, the program name gets a 10 dp top margin to sit below
        // it; otherwise the container centers its content vertically.
        if(mChannelName.getParent() != null) {
            mChannelName.setLayoutParams(lp);
            margin = MARGINS;
        } else {
            mTextContainer.setGravity(Gravity.CENTER_VERTICAL);
        }

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                           LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, margin, MARGINS, 0);
        mProgramName.setLayoutParams(lp);

        // Without a shown channel name the progress bar sits inside the text container
        if(mChannelName.getParent() == null){
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PROGRESS_SIZE);
            lp.setMargins(0, MARGINS, MARGINS, 0);
            mProgressBar.setLayoutParams(lp);
        } else {
            // Here the progress bar is a direct child of the cell, aligned to the bottom edge and
            // indented to the text column.
            frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PROGRESS_SIZE);
            frame.gravity = Gravity.CENTER_VERTICAL | Gravity.BOTTOM;
            frame.setMargins(leftMargin, 0, 0, 0);
            mProgressBar.setLayoutParams(frame);
        }
        // The cell spans the parent's width, wraps its content height and keeps a 10 dp gap above.
        frame = new FrameLayout.LayoutParams(componentWidth, componentHeight);
        frame.setMargins(0, MARGINS, 0, 0);
        setLayoutParams(frame);
    }

    /**
     * URL of the logo last sent to ImageLoader, used by setData to skip reloading the same image.
     */
    protected String mLastLoadedUrl;

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // The model is shared, so this replaces its data for every other user of getSharedModel
        // before the getters below read it.
        ContentModel mContentModel = ContentModel.getSharedModel();
        mContentModel.data = data;

        String url = mContentModel.getChannelLogo();
        // Loads on the first call or whenever a non-null URL differs from the last one; a null URL
        // after a loaded one keeps the old logo, while a null URL before any load is retried on
        // each call.
        if (mLastLoadedUrl == null || (url != null && !mLastLoadedUrl.equals(url))) {
            mLastLoadedUrl = url;
            ImageLoader.loadAndCenterInside(url, mChannelLogo);
        }
        ContentModel playerContentModel = REDLivePlayer.getInstance(getContext()).mContentModel;

        // When the player has no content, the divider keeps whatever color it had from a previous
        // setData.
        if(playerContentModel != null && playerContentModel.data != null){
            String currentChannelId = playerContentModel.getChannelId();
            String channelId = mContentModel.getChannelId();

            if(currentChannelId != null && currentChannelId.equals(channelId)){
                mViewDivider.setBackgroundColor(D.colors.PINKISH_RED);
            } else {
                mViewDivider.setBackgroundColor(Color.WHITE);
            }
        }
        String program = mContentModel.getProgramName();

        // getProgramName must return non-null here; an empty name is replaced by the localized
        // no_program text.
        if (program.isEmpty())
            program = localize("no_program");

        mProgramName.setText(program);
        // Channel number 7 renders as "7." followed by a tab and the channel name.
        mChannelName.setText(mContentModel.getChannelNo() + ".\t" + mContentModel.getChannelName());
        mProgressBar.setProgress(mContentModel.getLiveProgress());
    }
}
