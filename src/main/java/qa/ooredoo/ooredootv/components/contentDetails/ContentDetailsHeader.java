/*
 * Draws the top bar of the content details screen on a fixed background color, with a back image
 * on the left and search and lock images on the right. init creates the three buttons, sets their
 * images and adds them, then layoutViews places each as a 50 dp square. Only the back button has a
 * tap listener, and it forwards to HeaderTapHandler with the BACK id.
 */
package qa.ooredoo.ooredootv.components.contentDetails;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.DOld;

public class ContentDetailsHeader extends UIComponent {

  /**
   * LOCK and SEARCH are declared alongside BACK, but this class sends only BACK.
   */
  public static final int BACK = 0;
  public static final int LOCK = 1;
  public static final int SEARCH = 2;

  public REDImageButton mBackButton;
  public REDImageButton mLockButton;
  public REDImageButton mSearchButton;

  public HeaderTapHandler mDelegate;

  public ContentDetailsHeader(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void init(Context context) {

    super.init(context);

    mBackButton = new REDImageButton(context);
    mLockButton = new REDImageButton(context);
    mSearchButton = new REDImageButton(context);

    mBackButton.setStates(R.drawable.back, R.drawable.back);
    mLockButton.setStates(R.drawable.locked, R.drawable.locked);
    mSearchButton.setStates(R.drawable.search, R.drawable.search);

    mBackButton.setOnTapListener(new REDImageButton.OnTapListener() {

      @Override
      public void onTap(UIComponent sender) {

        if (mDelegate != null) mDelegate.onHeaderTap(mBackButton, BACK);
      }
    });

    addView(mBackButton);
    addView(mLockButton);
    addView(mSearchButton);
    setBackgroundColor(DOld.colors.CONTENT_DETAILS_HEADER);

    layoutViews();
  }

  public void layoutViews() {

    int height = dpToPx(50);
    int margin = dpToPx(15);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
    params.gravity = Gravity.LEFT;
    params.setMargins(margin, 0, 0, 0);
    mBackButton.setLayoutParams(params);
    // The 13 dp icon is pinned to the left and vertically centred inside the 50 dp button, so it
    // lines up with the 15 dp margin.
    mBackButton.setImageSize(dpToPx(13), dpToPx(13), Gravity.LEFT | Gravity.CENTER_VERTICAL);

    params = new FrameLayout.LayoutParams(height, height);
    params.gravity = Gravity.RIGHT;
    params.setMargins(0, 0, margin, 0);
    mSearchButton.setLayoutParams(params);
    mSearchButton.setImageSize(dpToPx(15), dpToPx(15), Gravity.RIGHT | Gravity.CENTER_VERTICAL);


    params = new FrameLayout.LayoutParams(height, height);
    params.gravity = Gravity.RIGHT;
    // A right margin of one button width plus the margin, 65 dp in total, places the lock button
    // directly left of the search button.
    params.setMargins(0, 0, height + margin, 0);
    mLockButton.setLayoutParams(params);
    mLockButton.setImageSize(dpToPx(13), dpToPx(15), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
  }

  public interface HeaderTapHandler {
    void onHeaderTap(REDImageButton v, int id);
  }
}
