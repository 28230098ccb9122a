/*
 * Shows a details table for a content item: localized labels for language, subtitles, studio and
 * actors in one column, with their values in a second column in the same order. init builds both
 * vertical columns inside a horizontal container, then layoutViews sizes them and setupLabels
 * fills in the label texts. setData takes the values from the shared ContentModel. The studio
 * value is always the localized "not applicable" string.
 */
package qa.ooredoo.ooredootv.components.contentDetails;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;

public class ContentDetailsInfo extends UIComponent {

  /**
   * Labels and values live in separate vertical layouts, so each row lines up only because both
   * columns add their four views in the same order.
   */
  protected LinearLayout mFirstColumn;
  protected LinearLayout mSecondColumn;
  protected LinearLayout mContainer;

  protected InfoTextView mLanguageLabel;
  protected InfoTextView mSubtitlesLabel;
  protected InfoTextView mStudioLabel;
  protected InfoTextView mActorsLabel;
  protected InfoTextView mLanguageValue;
  protected InfoTextView mSubtitlesValue;
  protected InfoTextView mStudioValue;
  protected InfoTextView mActorsValue;

  public ContentDetailsInfo(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void init(Context context) {

    super.init(context);

    // columns

    mFirstColumn = new LinearLayout(context);
    // Each text view below is added to its column as it is created, so the creation order is the
    // display order.
    mFirstColumn.setOrientation(LinearLayout.VERTICAL);
    mSecondColumn = new LinearLayout(context);
    mSecondColumn.setOrientation(LinearLayout.VERTICAL);

    // labels ===================================

    mLanguageLabel = new InfoTextView(context);
    mFirstColumn.addView(mLanguageLabel);

    mSubtitlesLabel = new InfoTextView(context);
    mFirstColumn.addView(mSubtitlesLabel);

    mStudioLabel = new InfoTextView(context);
    mFirstColumn.addView(mStudioLabel);

    mActorsLabel = new InfoTextView(context);
    mFirstColumn.addView(mActorsLabel);

    // text fields ==============================

    mLanguageValue = new InfoTextView(context);
    mSecondColumn.addView(mLanguageValue);

    mSubtitlesValue = new InfoTextView(context);
    mSecondColumn.addView(mSubtitlesValue);

    mStudioValue = new InfoTextView(context);
    mSecondColumn.addView(mStudioValue);

    mActorsValue = new InfoTextView(context);
    mSecondColumn.addView(mActorsValue);

    // container
    mContainer = new LinearLayout(context);
    mContainer.setOrientation(LinearLayout.HORIZONTAL);
    addView(mContainer);

    mContainer.addView(mFirstColumn);
    mContainer.addView(mSecondColumn);

    layoutViews();
    setupLabels();
  }

  public void setupLabels() {

    mLanguageLabel.setText(localize("lang"));
    mSubtitlesLabel.setText(localize("subtitles"));
    mStudioLabel.setText(localize("studio"));
    mActorsLabel.setText(localize("actors"));

    // The actors value may wrap to two lines; being last in both columns, it pushes no other row
    // out of line.
    mActorsValue.setMaxLines(2);
    mActorsValue.setSingleLine(false);
    mActorsValue.setEllipsize(TextUtils.TruncateAt.END);
  }

  public void layoutViews() {

    int spacing = dpToPx(15);
    int w = dpToPx(100);
    int h = ViewGroup.LayoutParams.WRAP_CONTENT;

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mContainer.setLayoutParams(params);

    // One params object is shared by all eight text views: full column width, wrapped height and a
    // 15 dp right margin.
    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
    linearParams.setMargins(0, 0, spacing, 0);
    mLanguageLabel.setLayoutParams(linearParams);
    mSubtitlesLabel.setLayoutParams(linearParams);
    mStudioLabel.setLayoutParams(linearParams);
    mActorsLabel.setLayoutParams(linearParams);
    mLanguageValue.setLayoutParams(linearParams);
    mSubtitlesValue.setLayoutParams(linearParams);
    mStudioValue.setLayoutParams(linearParams);
    mActorsValue.setLayoutParams(linearParams);

    // The label column is fixed at 100 dp, so after the 15 dp margin each label has 85 dp for its
    // text. The value column keeps the params it received from addView.
    linearParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    mFirstColumn.setLayoutParams(linearParams);
  }

  @Override
  public void setData(JSONObject data) {
    super.setData(data);

    // On null, the values shown before are left in place.
    if (data == null) return;

    ContentModel model = ContentModel.getSharedModel();
    // This overwrites the data of the same shared model that ContentDetailsActionButtons reads.
    model.data = data;

    String audioList = model.getAudioList();
    mLanguageValue.setText(audioList);
    String subtitleList = model.getSubtitlesList();
    mSubtitlesValue.setText(subtitleList);

    // The studio value does not come from the data; the same localized text is shown for every
    // item.
    String studioPicture = localize("not_applicable");
    mStudioValue.setText(studioPicture);

    String actorList = model.getActorsList();
    mActorsValue.setText(actorList);
  }
}
