/*
 * Shows a content item's title and subtitle as two left-aligned white labels stacked in a vertical
 * container that is centered vertically in the component. init builds the views, lays them out and
 * fills them with fixed text. setData then replaces that text from the item's JSON, read through
 * the content model.
 */
package qa.ooredoo.ooredootv.components.contentDetails;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

public class ContentDetailsTitles extends UIComponent {

    private REDLabel mTitle;
    private REDLabel mSubtitle;

    public ContentDetailsTitles(@NonNull Context context) {
        super(context);
    }

    private LinearLayout mTextsContainer;

    @Override
    protected void init(Context context) {
        super.init(context);

        mTitle = new REDLabel(context);
        mSubtitle = new REDLabel(context);

        mTextsContainer = new LinearLayout(context);
        mTextsContainer.setOrientation(LinearLayout.VERTICAL);

        mTextsContainer.addView(mTitle);
        mTextsContainer.addView(mSubtitle);

        addView(mTextsContainer);

        layoutViews();
        setupTitles();
    }

    /**
     * Sets fixed label text and the fonts, 14 for the title and 12 for the subtitle; setData later
     * overwrites only the text, so these fonts stay.
     */
    public void setupTitles(){
        mTitle.setText("Beauty and the beast");
        mSubtitle.setText("Family");

        applyFont(mTitle.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        applyFont(mSubtitle.getLabel(), FontManager.OOREDOO_REGULAR, 12, Color.WHITE);
    }
    public void layoutViews(){
        mTextsContainer.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams textsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mTitle.setLayoutParams(textsLayout);
        mSubtitle.setLayoutParams(textsLayout);

        mTitle.getLabel().setGravity(Gravity.LEFT);
        mSubtitle.getLabel().setGravity(Gravity.LEFT);

        FrameLayout.LayoutParams textContainerLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        textContainerLayout.gravity = Gravity.CENTER_VERTICAL;

        mTextsContainer.setLayoutParams(textContainerLayout);
    }

    @Override
    public void setData(JSONObject data) {
        super.setData(data);

        // A null payload leaves the current text in place, including the fixed text from
        // setupTitles.
        if (data == null)
            return;

        ContentModel model = ContentModel.getSharedModel();
        // The payload is assigned onto the model returned by getSharedModel before any of the
        // getters below are called on that model.
        model.data = data;

        String title = model.getContentName();

        // For a season with a current episode, the episode number is appended. For example, name
        // Show and sitcomnum 4 give Show - Episode 4 when the localized episode text is Episode.
        if (model.isSeason() && model.getCurrentEpisode() != null){
            String episodeNo = model.getCurrentEpisode().optString("sitcomnum");
            title = title.concat(" - ").concat(localize("episode")).concat(" ").concat(episodeNo);
        }

        mTitle.setText(title);

        String year = model.getYear();
        String duration = model.getDisplayDuration();
        String subtitle;

        // Episodes and seasons show only the genre; other items join genre, year and display
        // duration, in that order, with a spaced bar between them.
        if (model.isEpisode() || model.isSeason()){
            subtitle = model.getGenreText();
        }else {
            String delimiter = " | ";
            subtitle = model.getGenreText() + delimiter + year + delimiter + duration;
        }

        mSubtitle.setText(subtitle);
    }
}
