/*
 * Builds the live-TV info bar shown under the player: a channel logo on the left and, beside it, a
 * column with the program name, a row holding the time range, a progress bar, an age rating and a
 * full-screen button, and a "no preview" label. setData copies a channel/program JSON into the
 * shared ContentModel, fills every field and registers the view with RefreshManager. Each refresh
 * then calls update(), which wraps mData in a new ContentModel and hands it to updateProgressBar.
 * That method moves the progress bar and rewrites the labels only when the program name has
 * changed, always on the main thread. mLastLoadedImageUrl keeps the logo from being reloaded while
 * its URL stays the same.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.interfaces.IRefresh;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.components.REDAgeRate;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDProgressBar;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

public class LiveBottomOverlay extends UIComponent implements IRefresh {

    /**
     * Side in dp of the age-rating box; it sets the rating's cell size, its layout size and the
     * height of the full-screen button and its image.
     */
    protected final int mAgeRateSize = 20;

    protected FrameLayout mContainer;
    protected LinearLayout mSubContainer;
    protected LinearLayout mLabelsContainer;
    protected ImageView mChannelLogo;
    protected TextView mProgramName;
    protected TextView mProgramTime;
    protected TextView mNoPreviewAvailable;
    protected REDProgressBar mPlayerProgressbar;
    protected REDAgeRate mAgeText;
    public REDImageButton mFullScreenButton;

    /**
     * URL of the logo last sent to ImageLoader; setData compares against it so the logo is only
     * fetched again when the URL changes.
     */
    protected String mLastLoadedImageUrl;

    public LiveBottomOverlay(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void init(Context context) {
        super.init(context);

        mContainer = new FrameLayout(context);
        addView(mContainer);

        mChannelLogo = new ImageView(context);
        mContainer.addView(mChannelLogo);

        mLabelsContainer = new LinearLayout(context);
        mLabelsContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.addView(mLabelsContainer);


        mProgramName = new TextView(context);
        mProgramName.setSingleLine(true);
        mProgramName.setEllipsize(TextUtils.TruncateAt.END);
        //noinspection ResourceType
        applyFont(mProgramName, FontManager.OOREDOO_HEAVY, 16, -1);
        mLabelsContainer.addView(mProgramName);

        mSubContainer = new LinearLayout(context);
        mSubContainer.setOrientation(LinearLayout.HORIZONTAL);
        mLabelsContainer.addView(mSubContainer);

        mProgramTime = new TextView(context);
        //noinspection ResourceType
        applyFont(mProgramTime, FontManager.OOREDOO_REGULAR, 14, -1);
        mSubContainer.addView(mProgramTime);

        mPlayerProgressbar = new REDProgressBar(context);
        mSubContainer.addView(mPlayerProgressbar);

        mAgeText = new REDAgeRate(context);
        mAgeText.mCellSize = dpToPx(mAgeRateSize);
        mSubContainer.addView(mAgeText);

        mFullScreenButton = new REDImageButton(context);
        mFullScreenButton.setStates(R.drawable.plein_cran, 0);
        mSubContainer.addView(mFullScreenButton);

        mNoPreviewAvailable = new TextView(context);
        mNoPreviewAvailable.setSingleLine(true);
        mNoPreviewAvailable.setEllipsize(TextUtils.TruncateAt.END);
        mNoPreviewAvailable.setText(localize("no_preview_available"));
        //noinspection ResourceType
        applyFont(mNoPreviewAvailable, FontManager.OOREDOO_HEAVY, 16, -1);
        mLabelsContainer.addView(mNoPreviewAvailable);

        // Runs after every child exists, because layoutSubViews sets layout params on each of
        // them.
        layoutSubViews();

        setBackgroundColor(D.colors.PLAYER_OVERLAY_BG);
    }

    /**
     * Sizes are in dp and converted to pixels. The logo sits 30dp from the left and is 40dp wide,
     * so the labels column starts at 40 + 2 × 30 = 100dp, leaving a 30dp gap after the logo.
     */
    protected void layoutSubViews() {
        int _logoSize = dpToPx(40);
        int _margin = dpToPx(30);
        int _smallMargin = dpToPx(10);
        int _progressbarWidth = dpToPx(80);
        int _progressbarHeight = dpToPx(1);
        int _ageRateSize = dpToPx(mAgeRateSize);

        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        _params.gravity = Gravity.CENTER_VERTICAL;
        mContainer.setLayoutParams(_params);

        _params = new FrameLayout.LayoutParams(_logoSize, _logoSize);
        _params.gravity = Gravity.CENTER_VERTICAL;
        _params.setMargins(_margin, 0, 0, 0);
        mChannelLogo.setLayoutParams(_params);

        _params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        _params.setMargins(_logoSize + _margin * 2, 0, 0, 0);
        _params.gravity = Gravity.CENTER_VERTICAL;
        mLabelsContainer.setLayoutParams(_params);

        LinearLayout.LayoutParams _paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _paramsLinear.setMargins(0, 0, _margin, 0);
        mProgramName.setLayoutParams(_paramsLinear);

        _paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _paramsLinear.setMargins(0, _smallMargin / 2, 0, 0);
        mSubContainer.setLayoutParams(_paramsLinear);

        _paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _paramsLinear.gravity = Gravity.CENTER_VERTICAL;
        mProgramTime.setLayoutParams(_paramsLinear);

        _paramsLinear = new LinearLayout.LayoutParams(_progressbarWidth, _progressbarHeight);
        _paramsLinear.gravity = Gravity.CENTER_VERTICAL;
        _paramsLinear.setMargins(_smallMargin, 0, 0, 0);
        mPlayerProgressbar.setLayoutParams(_paramsLinear);

        _paramsLinear = new LinearLayout.LayoutParams(_ageRateSize, _ageRateSize);
        _paramsLinear.gravity = Gravity.CENTER_VERTICAL;
        _paramsLinear.setMargins(_smallMargin, 0, 0, 0);
        mAgeText.setLayoutParams(_paramsLinear);

        _paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                _ageRateSize);
        _paramsLinear.setMargins(dpToPx(15), 0, dpToPx(15), 0);
        _paramsLinear.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        mFullScreenButton.setLayoutParams(_paramsLinear);
        mFullScreenButton.setImageSize(_ageRateSize, _ageRateSize, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // The no-preview label starts with zero height, so it takes no room in the labels column
        // until showNoPreviewAvailable(true) swaps these params.
        _paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0); // Zero height hides the text until showNoPreviewAvailable(true)
        _paramsLinear.gravity = Gravity.CENTER_VERTICAL;
        mNoPreviewAvailable.setLayoutParams(_paramsLinear);
    }

    /**
     * Each call enqueues this view for periodic update() calls. A null payload only does that and
     * leaves every label as it was.
     */
    @Override
    public void setData(JSONObject _data) {
        super.setData(_data);
        RefreshManager
                .getInstance()
                .addToQueue(this);

        if (_data != null) {
            // Writes into the shared model, so other users of ContentModel.getSharedModel() see
            // this payload from now on.
            ContentModel _contentModel = ContentModel.getSharedModel();
            _contentModel.data = _data;

            String _logoUrl = _contentModel.getChannelLogo();
            // A null cached URL forces the first load. A null logo URL is still handed to
            // ImageLoader once, and the cache then stays null.
            if (mLastLoadedImageUrl == null || !mLastLoadedImageUrl.equals(_logoUrl)) {
                mLastLoadedImageUrl = _logoUrl;
                ImageLoader.loadAndCenterInside(_logoUrl, mChannelLogo);
            }
            // INVISIBLE rather than GONE keeps the 40dp logo slot. The labels keep their fixed
            // 100dp offset either way.
            if (mLastLoadedImageUrl != null && !mLastLoadedImageUrl.isEmpty())
                mChannelLogo.setVisibility(View.VISIBLE);
            else
                mChannelLogo.setVisibility(View.INVISIBLE);

            // With no current program the bar hides and returns early, so name, time, progress and
            // rating keep their previous values. It is shown again only in portrait.
            if (_contentModel.getCurrentProgram() == null) {
                hide();
                return;
            } else {
                if (isPortrait() && isHidden()) {
                    show();
                }
            }

            String _programName = _contentModel.getProgramName();
            // An empty program name falls back to the channel name. If both are null, the label
            // keeps its old text.
            if (_programName == null || _programName.isEmpty())
                _programName = _contentModel.getChannelName();

            if (_programName != null)
                mProgramName.setText(_programName);

            mProgramTime.setText(_contentModel.getStartEndDateLabel());
            mPlayerProgressbar.setProgress(_contentModel.getLiveProgress());
            mAgeText.setText(_contentModel.getRatingByRatingId());
        }
    }

    /**
     * Swaps the label between visible with wrap-content height and a 5dp top margin, and GONE with
     * zero height. The new params carry no gravity.
     */
    public void showNoPreviewAvailable(boolean show) {

        LinearLayout.LayoutParams _paramsLinear;

        if (show) {
            int margin = dpToPx(5);

            mNoPreviewAvailable.setVisibility(View.VISIBLE);

            _paramsLinear = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            _paramsLinear.topMargin = margin;

        } else {

            mNoPreviewAvailable.setVisibility(View.GONE);

            _paramsLinear = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0);

            _paramsLinear.topMargin = 0;
        }

        mNoPreviewAvailable.setLayoutParams(_paramsLinear);
    }


    /**
     * The displayed name is read on the calling thread before any posting. The progress bar is set
     * on every call, but name, time and rating are rewritten only when the model's name is
     * non-empty and differs from the label. For example, the label shows "News" and the model says
     * "Sports", so all three fields are updated; if the model still says "News", only the progress
     * moves.
     */
    public void updateProgressBar(final ContentModel model) {
        final String programName = model.getProgramName();
        final String textName;
        CharSequence _programName = mProgramName.getText();
        if (_programName != null)
            textName = _programName.toString();
        else
            textName = "";

        // Runs the update directly when already on the main thread and otherwise posts the same
        // work through runOnUiThread, since views are changed only on the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            mPlayerProgressbar.setProgress(model.getLiveProgress());
            if (programName != null && !programName.isEmpty() && !programName.equals(textName))
                updateProgramFields(programName, model.getStartEndDateLabel(), model.getRatingByRatingId());
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerProgressbar.setProgress(model.getLiveProgress());
                    if (programName != null && !programName.isEmpty() && !programName.equals(textName))
                        updateProgramFields(programName, model.getStartEndDateLabel(), model.getRatingByRatingId());
                }
            });
        }
    }

    /**
     * Each field is skipped when its value is unusable: an empty or null name, a null or bare " -
     * " time label, or a null rating. The old text stays in place in each case.
     */
    protected void updateProgramFields(String name, String startEndDate, String ratingId) {

        if (mProgramName != null) {
            if (name != null && !name.isEmpty())
                mProgramName.setText(name);
        }

        if (mProgramTime != null) {
            if (startEndDate != null && !startEndDate.equals(" - "))
                mProgramTime.setText(startEndDate);
        }

        if (mAgeText != null) {

            if (ratingId != null) {
                mAgeText.setText(ratingId);
            }
        }

    }

    /**
     * Called by RefreshManager. It builds a separate ContentModel around mData instead of using
     * the shared one, so a refresh does not replace data another screen has put in the shared
     * model.
     */
    @Override
    public void update() {
        if (mData != null) {
            ContentModel contentModel = new ContentModel();
            contentModel.data = mData;
            updateProgressBar(contentModel);
        }
    }
}
