/*
 * An overlay for choosing the audio language and subtitle track, with two filter lists in the
 * inherited scroll view and a Done button at the bottom. Both filters start with a fixed en/ar
 * list, and setDataArray replaces each one with the player's tracks and current selections, or
 * shows a no-data message. Done, the close button and background taps all go through animateOut.
 * Once the overlay is removed, didClose reads both filters' selections and hands them to
 * mDelegate.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDFilterComponent;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.FontManager;

public class PlayerLanguagePicker extends PlayerInfoOverlay {

    /**
     * When null, the selections made in the picker are not passed anywhere on close.
     */
    public LanguagesDelegate mDelegate;

    protected LinearLayout mLinearContainer;
    protected REDLabel mNoFiltersLabel;
    protected REDButton mDoneButton;
    protected REDFilterComponent mLanguageFilter;
    protected REDFilterComponent mSubtitlesFilter;
    protected JSONArray mLanguagesArray;
    protected JSONArray mSubtitlesArray;

    public PlayerLanguagePicker(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mLinearContainer = new LinearLayout(context);
        mLinearContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mLinearContainer);

        mLanguageFilter = new REDFilterComponent(context);
        mLanguageFilter.setTitle(localize("language"));
        mLanguageFilter.setDataArray(getLanguagesArray());
        mLinearContainer.addView(mLanguageFilter);

        mSubtitlesFilter = new REDFilterComponent(context);
        mSubtitlesFilter.setTitle(localize("subtitle"));
        mSubtitlesFilter.setDataArray(getSubtitlesArray());
        mLinearContainer.addView(mSubtitlesFilter);

        mNoFiltersLabel = new REDLabel(context);

        applyFont(mNoFiltersLabel.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mNoFiltersLabel.getLabel().setSingleLine(false);
        mNoFiltersLabel.getLabel().setMaxLines(2);
        mInfoHolder.addView(mNoFiltersLabel);

        mDoneButton = new REDButton(context);
        mDoneButton.setText(localize("done"));

        mDoneButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
            @Override
            public void onTap(UIComponent sender) {
                animateOut();
            }
        });
        mInfoHolder.addView(mDoneButton);
    }

    /**
     * Built once and cached; each entry pairs a localized display name with the language code, so
     * "ar" becomes {"name": localize("ar"), "value": "ar"}.
     */
    private JSONArray getLanguagesArray() {
        if (mLanguagesArray != null) {
            return mLanguagesArray;
        }

        mLanguagesArray = new JSONArray();

        String[] languages = new String[] { "en", "ar" };

        for (int i = 0; i < languages.length; i++) {
            JSONObject jsonObject = new JSONObject();

            JSONHelper.put(jsonObject, "name", localize(languages[i]));
            JSONHelper.put(jsonObject, "value", languages[i]);

            mLanguagesArray.put(jsonObject);
        }

        return mLanguagesArray;
    }

    @Override
    public void layoutSubViews() {
        super.layoutSubViews();

        FrameLayout.LayoutParams containerlayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerlayoutparams.setMargins(dpToPx(20), 0, 0, 0);
        mLinearContainer.setLayoutParams(containerlayoutparams);

        LinearLayout.LayoutParams filterlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mLanguageFilter.setLayoutParams(filterlayoutparams);

        filterlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSubtitlesFilter.setLayoutParams(filterlayoutparams);

        // Changes the params super.layoutSubViews just attached, which requires that call to run
        // first; a 50dp top margin starts the filters right under the button row, in the space the
        // base class leaves for the title.
        FrameLayout.LayoutParams scrolllayoutparams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        scrolllayoutparams.topMargin = dpToPx(50);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(20);
        layoutParams.setMargins(margin, 0, margin, 0);
        layoutParams.gravity = Gravity.CENTER;
        mNoFiltersLabel.getLabel().setGravity(Gravity.CENTER);
        mNoFiltersLabel.setLayoutParams(layoutParams);

        // A 200 x 40dp button centered horizontally, 20dp above the panel's bottom edge.
        layoutParams = new FrameLayout.LayoutParams(dpToPx(200), dpToPx(40));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 0, 0, dpToPx(20));
        mDoneButton.setLayoutParams(layoutParams);
    }

    /**
     * Same shape as getLanguagesArray but cached in its own array, so the two filters never share
     * one JSONArray.
     */
    private JSONArray getSubtitlesArray() {
        if (mSubtitlesArray != null) {
            return mSubtitlesArray;
        }

        mSubtitlesArray = new JSONArray();

        String[] languages = new String[] { "en", "ar" };

        for (int i = 0; i < languages.length; i++) {
            JSONObject jsonObject = new JSONObject();

            JSONHelper.put(jsonObject, "name", localize(languages[i]));
            JSONHelper.put(jsonObject, "value", languages[i]);

            mSubtitlesArray.put(jsonObject);
        }

        return mSubtitlesArray;
    }

    /**
     * A null or empty track list leaves that filter's items alone in this call and sets a
     * localized no-data message instead; otherwise the tracks become the items and the active
     * tracks are marked selected.
     */
    public void setDataArray(JSONArray audioTracks, JSONArray activeAudioTracks, JSONArray textTracks, JSONArray activeTextTracks) {
        mNoFiltersLabel.hide();

        if (audioTracks != null && audioTracks.length() > 0) {
            mLanguageFilter.setDataArray(audioTracks);
            mLanguageFilter.setSelectedItems(activeAudioTracks);
        } else {
            mLanguageFilter.setNoDataMessage(localize("default_audio"));
        }

        if (textTracks != null && textTracks.length() > 0) {
            mSubtitlesFilter.setDataArray(textTracks);
            mSubtitlesFilter.setSelectedItems(activeTextTracks);
        } else {
            mSubtitlesFilter.setNoDataMessage(localize("no_subtitles"));
        }
    }

    /**
     * Clears the selections in both filters without changing their items.
     */
    public void resetLanguages() {
        mSubtitlesFilter.deselectAll();
        mLanguageFilter.deselectAll();
    }

    @Override
    protected void didClose() {
        // Runs after the overlay is removed, whichever way it was closed, so the delegate always
        // gets the final selections from both filters.
        JSONArray languages = mLanguageFilter.getSelectedItems();
        JSONArray subtitles = mSubtitlesFilter.getSelectedItems();

        if (mDelegate != null) {
            mDelegate.didSelectItems(languages, subtitles);
        }
    }

    public interface LanguagesDelegate {
        void didSelectItems(JSONArray languages, JSONArray subtitles);
    }
}
