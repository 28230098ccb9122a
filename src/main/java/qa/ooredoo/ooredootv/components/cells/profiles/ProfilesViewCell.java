/*
 * Renders one row of a profile list: a round 70 dp picture at the left edge and a bold white
 * single-line name beside it, inside a full-width 100 dp frame. init creates both views, and
 * layoutView positions them before they are added. setData fills the row from a profile JSON
 * object through ProfileModel. setAddProfileCell instead turns the same row into an add-profile
 * entry with a fixed icon and a localized label.
 */
package qa.ooredoo.ooredootv.components.cells.profiles;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDRoundMaskImageView;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.model.ProfileModel;

public class ProfilesViewCell extends UIComponent {

  private REDRoundMaskImageView mProfilePic;
  private TextView mProfileName;

  public ProfilesViewCell(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void init(Context context) {
    super.init(context);

    mProfileName = new TextView(context);
    mProfilePic = new REDRoundMaskImageView(context);
    layoutView();
    addView(mProfilePic);
    addView(mProfileName);
  }

  private void layoutView() {

    // The cell sets its own size, full parent width by 100 dp, instead of relying on whatever the
    // parent would assign.
    FrameLayout.LayoutParams frameParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(100));
    this.setLayoutParams(frameParams);

    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dpToPx(70), dpToPx(70));
    lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    mProfilePic.setLayoutParams(lp);

    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams) lp;
    // 85 dp clears the 70 dp picture and leaves a 15 dp gap before the name text starts.
    params.leftMargin = dpToPx(85);
    mProfileName.setLayoutParams(params);
    // Long names are cut to one line with a trailing ellipsis rather than wrapping inside the
    // fixed-height row.
    mProfileName.setEllipsize(TextUtils.TruncateAt.END);
    mProfileName.setSingleLine();
    mProfileName.setTypeface(null, Typeface.BOLD) ;
    mProfileName.setTextColor(DOld.colors.WHITE);
    mProfileName.setTextSize(16);
  }

  @Override
  public void setData(JSONObject data) {
    super.setData(data);
    // On null, the name and picture shown before are left in place.
    if (data == null) return;

    final ProfileModel profileModel = new ProfileModel();
    profileModel.setProfileValueObject(data);
    mProfileName.setText(profileModel.getName());
    String url = profileModel.getPictureUrl();
    // A null or empty URL shows only the placeholder drawable; otherwise the URL is passed along
    // with that same drawable.
    if (url != null && !url.isEmpty()) {
      mProfilePic.setImageResource(profileModel.getPictureUrl(), R.drawable.processing_background);
    } else {
      mProfilePic.setImageResource(R.drawable.processing_background);
    }
  }

  /**
   * mData is not touched here, so a later setData call replaces both the icon and the label.
   */
  public void setAddProfileCell() {
    mProfilePic.setImageResource(R.drawable.profileadd);
    mProfileName.setText(DOld.localize("add_profile"));
  }
}
