/*
 * An info overlay showing a content item's title and intro text below the inherited header.
 * setData narrows the raw item before reading it: a channel becomes its current program, and a
 * season becomes its current episode, so the title and intro describe what is actually playing.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

public class PlayerContentInfo extends PlayerInfoOverlay {

    private TextView mInfoText;

    public PlayerContentInfo(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mInfoText = new TextView(context);
        // The intro goes inside the inherited scroll view, so long text scrolls instead of being
        // cut off.
        mScrollView.addView(mInfoText);
        applyFont(mInfoText, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
    }

    @Override
    public void layoutSubViews() {
        super.layoutSubViews();

        int margin = dpToPx(18);

        FrameLayout.LayoutParams contentlayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentlayoutparams.setMargins(margin, 0, margin, 0);
        mInfoText.setLayoutParams(contentlayoutparams);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // The model wraps whatever object is in data, so replacing data points every later getter
        // at the narrower item.
        ContentModel contentModel = new ContentModel();
        contentModel.data = data;
        JSONObject currentProgram = contentModel.getCurrentProgram();
        // A channel with no current program keeps the channel's own data, so the channel name and
        // intro are shown instead.
        if (contentModel.isChannel() && currentProgram != null) {
            contentModel.data = currentProgram;
        }

        // Checked after the channel step, so it tests whichever object the model now holds.
        if (contentModel.isSeason()) {
            JSONObject currentEpisode = contentModel.getCurrentEpisode();
            if (currentEpisode != null) {
                contentModel.data = currentEpisode;
            }
        }

        String title =  contentModel.getContentName();
        String intro = contentModel.getIntroText();

        mTitle.setText(title);
        mInfoText.setText(intro);
    }
}
