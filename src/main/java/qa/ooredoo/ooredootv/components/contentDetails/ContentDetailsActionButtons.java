/*
 * Builds the row of action buttons on a content details screen (trailer or play, cast to TV, rent,
 * like, dislike) and reports each tap to an ActionButtonHandler with one of the int ids declared
 * here. init creates the buttons and wires their listeners. layoutViews then splits mComponentSize
 * into equal cells, and setupButtons sets icons and labels. renderActionButtons is the per-content
 * entry point. It points the shared ContentModel at the given JSON, takes the rent button out of
 * the row, and sets the like, dislike, lock, cast and trailer states from BackendProxy managers
 * and global flags.
 */
package qa.ooredoo.ooredootv.components.contentDetails;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.components.MenuImageButton;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.ssdp.GlobalDevice;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;

public class ContentDetailsActionButtons extends UIComponent {

  /**
   * Values 0 to 5 are sent as the id argument of onActionTap, so a single handler can tell the
   * buttons apart.
   */
  public static final int TRAILER = 0;
  public static final int LOCK = 1;
  public static final int RENT = 2;
  public static final int LIKE = 3;
  public static final int DISLIKE = 4;
  public static final int CAST = 5;

  public LinearLayout mContainer;

  public MenuImageButton mTrailerButton;
  public MenuImageButton mLockButton;
  public MenuImageButton mRentButton;
  public MenuImageButton mLikeButton;
  public MenuImageButton mDislikeButton;
  public MenuImageButton mPlayOnTV;

  private ContentModel mContentModel;

  public ActionButtonHandler mDelegate;
  /**
   * The row width is divided by this count to get each cell's width; it starts at 6 and becomes 4
   * once content is rendered.
   */
  private int mNumberOfButtons = 6;

  /**
   * Holds {width, height} in pixels and is read by both layoutViews and setupButtons; whichever
   * runs while it is null fills it.
   */
  public int[] mComponentSize;

  public ContentDetailsActionButtons(@NonNull Context context) {

    super(context);
  }

  @Override
  protected void init(Context context) {

    super.init(context);

    mTrailerButton = new MenuImageButton(context);
    mLockButton = new MenuImageButton(context);
    mRentButton = new MenuImageButton(context);
    mPlayOnTV = new MenuImageButton(context);
    mLikeButton = new MenuImageButton(context);
    mDislikeButton = new MenuImageButton(context);
    mContainer = new LinearLayout(context);
    mContainer.setOrientation(LinearLayout.HORIZONTAL);

    mTrailerButton.setOnTapListener( new REDImageButton.OnTapListener() {
      @Override
      public void onTap(UIComponent sender) {
        if (mDelegate != null) mDelegate.onActionTap(mTrailerButton, TRAILER);
      }
    });

    mLockButton.setOnTapListener(new REDImageButton.OnTapListener() {
      @Override
      public void onTap(UIComponent sender) {
        if (mDelegate != null) mDelegate.onActionTap(mLockButton, LOCK);
      }
    });

    mRentButton.setOnTapListener(new REDImageButton.OnTapListener() {
      @Override
      public void onTap(UIComponent sender) {
        if (mDelegate != null) mDelegate.onActionTap(mRentButton, RENT);
      }
    });

    mPlayOnTV.setOnTapListener(new REDImageButton.OnTapListener() {
      @Override
      public void onTap(UIComponent sender) {
        if (mDelegate != null) mDelegate.onActionTap(mPlayOnTV, CAST);
      }
    });

    mLikeButton.setOnTapListener(new REDImageButton.OnTapListener() {
      @Override
      public void onTap(UIComponent sender) {

        // The icons change before the delegate is told: renderLike reads the stored like state and
        // shows the state this tap will produce.
        renderLike(false);
        if (mDelegate != null) mDelegate.onActionTap(mLikeButton, LIKE);
      }
    });

    mDislikeButton.setOnTapListener(new REDImageButton.OnTapListener() {
      @Override
      public void onTap(UIComponent sender) {

        renderLike(true);
        if (mDelegate != null) mDelegate.onActionTap(mDislikeButton, DISLIKE);
      }
    });

    // The order of these calls sets the left-to-right order: trailer, cast, rent, like, dislike.
    mContainer.addView(mTrailerButton);
    mContainer.addView(mPlayOnTV);
    mContainer.addView(mRentButton);
    mContainer.addView(mLikeButton);
    mContainer.addView(mDislikeButton);
    addView(mContainer);

    // layoutViews runs first so that mComponentSize gets its 80 or 64 dp default before
    // setupButtons reads it.
    layoutViews();
    setupButtons();
  }

  public void setupButtons() {

    if (mComponentSize == null) {
      mComponentSize = new int[]{getScreenWidth(), dpToPx(60)};
    }

    int h = mComponentSize[1];
    int textViewHeight = dpToPx(20);
    int imageHeight = dpToPx(25);
    // The icon and the 20 dp label are stacked, and the spare height is split above and below
    // them. For example, at 1 px per dp with h = 64: space = 64 - 45 = 19, margin = 9, the icon
    // top is at 9 and the label top is at 34.
    int space = h - (textViewHeight + imageHeight);
    
    int margin = space / 2;
    
    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(20));
    textParams.gravity = Gravity.CENTER_HORIZONTAL;
    // The label's top margin puts it directly under the icon.
    textParams.setMargins(0, margin + imageHeight, 0, 0);
    
    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageHeight, imageHeight);
    imageParams.setMargins(0, margin, 0, 0);
    imageParams.gravity = Gravity.CENTER_HORIZONTAL;
    
    // The same textParams and imageParams objects are passed to every button.
    mTrailerButton.setTitleLabel(localize("trailer"), textParams, 10);
    mTrailerButton.setImageParams(imageParams);
    mTrailerButton.setStates(R.drawable.trailer_icon, R.drawable.trailer_icon);
    
    mLockButton.setTitleLabel(localize("lock"), textParams, 10);
    mLockButton.setImageParams(imageParams);
    mLockButton.setStates(R.drawable.lock, R.drawable.lock);
    
    mRentButton.setTitleLabel(localize("rent"), textParams, 10);
    mRentButton.setStates(R.drawable.rent, R.drawable.rent);
    mRentButton.setImageParams(imageParams);
    
    mPlayOnTV.setTitleLabel(localize("watch_on_tv"), textParams, 10);
    mPlayOnTV.setStates(R.drawable.bold_cast_icon, 0);
    mPlayOnTV.setImageParams(imageParams);
    
    mLikeButton.setTitleLabel(localize("like"), textParams, 10);
    mLikeButton.setStates(R.drawable.like, R.drawable.like);
    mLikeButton.setImageParams(imageParams);
    
    mDislikeButton.setTitleLabel(localize("dislike"), textParams, 10);
    mDislikeButton.setStates(R.drawable.dislike, R.drawable.dislike);
    mDislikeButton.setImageParams(imageParams);

    // The lock button starts disabled and half transparent; renderActionButtons changes its icon
    // and label but does not re-enable it.
    mLockButton.setEnabled(false);
    mLockButton.setAlpha(0.5f);
  }

  public void layoutViews() {

    if (mComponentSize == null) {

      int height = isTablet() ? 80 : 64;
      mComponentSize = new int[]{getScreenWidth(), dpToPx(height)};
    }

    int w = mComponentSize[0];
    int h = mComponentSize[1];
    // A radius of half the height rounds both ends of each cell.
    int radius = h / 2; // to make them ellipsoid

    // Guards the division below against a zero count.
    if (mNumberOfButtons == 0) mNumberOfButtons = 4; // fail safe
    // 15 dp of padding is taken off each side before dividing. For example, 1080 px wide at 3 px
    // per dp gives (1080 - 90) / 6 = 165 px per cell, or 247 px once the count is 4.
    int cellWidth = (w - dpToPx(15) * 2) / mNumberOfButtons;

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
    params.gravity = Gravity.CENTER;
    mContainer.setLayoutParams(params);
    mContainer.setGravity(Gravity.CENTER_VERTICAL);

    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(cellWidth, h);
    mTrailerButton.setLayoutParams(buttonParams);
    mTrailerButton.setBorderRadius(radius);

    mLockButton.setLayoutParams(buttonParams);
    mLockButton.setBorderRadius(radius);

    mRentButton.setLayoutParams(buttonParams);
    mRentButton.setBorderRadius(radius);

    // The trailer button's params here are the buttonParams object set just above.
    mPlayOnTV.setLayoutParams(mTrailerButton.getLayoutParams());
    mPlayOnTV.setBorderRadius(radius);

    mLikeButton.setLayoutParams(buttonParams);
    mLikeButton.setBorderRadius(radius);

    mDislikeButton.setLayoutParams(buttonParams);
    mDislikeButton.setBorderRadius(radius);
  }

  /**
   * Takes the rent button out of the row and re-lays out the remaining cells at four per width.
   */
  private void setupEpisode() {
    mTrailerButton.setVisibility(View.VISIBLE);
    mRentButton.removeFromParent();
    mNumberOfButtons = 4;
    layoutViews();
  }

  /**
   * Performs the same steps as setupEpisode.
   */
  private void setupVOD() {
    mTrailerButton.setVisibility(View.VISIBLE);
    mRentButton.removeFromParent();
    mNumberOfButtons = 4;
    layoutViews();
  }

  public void renderActionButtons(JSONObject movieData) {
    // set data internally
    mData = movieData;

    // Points the model from getSharedModel at this content so the queries below read it;
    // ContentDetailsInfo.setData assigns the same model's data as well.
    mContentModel = ContentModel.getSharedModel();
    mContentModel.data = movieData;

    // Either path removes the rent button, so mNumberOfButtons ends up at 4.
    if (mContentModel.isSVOD()) {
      setupEpisode();
    } else {
      setupVOD();
    }

    JSONObject episodeData = mContentModel.getCurrentEpisode();

    // Like and dislike are re-enabled on every render, so dimming left over from earlier content
    // does not persist.
    mLikeButton.setEnabled(true);
    mLikeButton.setAlpha(1);

    mDislikeButton.setEnabled(true);
    mDislikeButton.setAlpha(1);

    // A season with no current episode has no episode to rate, so both buttons are dimmed and the
    // lookup falls back to the season's own JSON. Content that is not a season always uses
    // movieData.
    if (mContentModel.isSeason() == true) {

      if (episodeData == null) {

        mLikeButton.setEnabled(false);
        mLikeButton.setAlpha(0.5f);

        mDislikeButton.setEnabled(false);
        mDislikeButton.setAlpha(0.5f);

        episodeData = movieData;
      }
    } else {

      episodeData = movieData;
    }

    boolean liked = BackendProxy.getInstance().mLikesManager.isLiked(episodeData);
    boolean disliked = BackendProxy.getInstance().mLikesManager.isDisliked(episodeData);

    mLikeButton.setTitleLabel(localize("like"), 30);
    mDislikeButton.setTitleLabel(localize("dislike"), 30);

    if (liked) {

      mLikeButton.setStates(R.drawable.like_red, 0);

    } else {

      mLikeButton.setStates(R.drawable.like, 0);
    }

    if (disliked) {

      mDislikeButton.setStates(R.drawable.dislike_red, 0);

    } else {

      mDislikeButton.setStates(R.drawable.dislike, 0);
    }

    // The lock state is checked on the whole content JSON, not on the episode.
    if (BackendProxy.getInstance().mLockManager.isContentLocked(movieData)) {
      mLockButton.setStates(R.drawable.unlock, 0);
      mLockButton.setTitleLabel(localize("unlock"), 30);
    } else {
      mLockButton.setStates(R.drawable.lock, 0);
      mLockButton.setTitleLabel(localize("lock"), 30);
    }

    toggleCastButton();

    toggleTrailerButton();
  }

  /**
   * The cast button is usable only when connected to a box, watch-on-TV is not disabled, and the
   * selected UPnP device reports isSagem; every other case dims it.
   */
  public void toggleCastButton() {

    //noinspection ConstantConditions
    if (!D.CONNECTED_TO_BOX || D.DISABLE_WATCH_ON_TV) {

      mPlayOnTV.setEnabled(false);
      mPlayOnTV.setAlpha(0.5f);
    } else {

      GlobalDevice device = RemoteUpnPManager.getInstance().getSelectedDevice();

      if (device != null && device.isSagem()) {

        mPlayOnTV.setEnabled(true);
        mPlayOnTV.setAlpha(1);
      } else {

        mPlayOnTV.setEnabled(false);
        mPlayOnTV.setAlpha(0.5f);
      }
    }
  }

  public void toggleTrailerButton() {
    
    // Before the first renderActionButtons call there is no model, so the trailer button keeps the
    // state set by setupButtons.
    if (mContentModel == null) return;

    boolean subscribed = mContentModel.isSubscribed();
    boolean contentFiles = mContentModel.hasMediaFiles();
    boolean clipFiles = mContentModel.hasClipFiles();

    boolean enabled;
    String title = localize("trailer");
    float alpha;

    // Subscribed with media or clip files gives an enabled "play" button. Subscribed with neither
    // gives a dimmed "trailer" button. Unsubscribed with clips gives an enabled "trailer" button;
    // otherwise it is dimmed.
    if (subscribed) {
      if (contentFiles) {
        enabled = true;
        alpha = 1;
        title = localize("play");
      } else if (clipFiles) {
        enabled = true;
        alpha = 1;
        title = localize("play");
      } else {
        enabled = false;
        alpha = 0.5f;
      }
    } else {
      if (clipFiles) {
        enabled = true;
        alpha = 1;
      } else {
        enabled = false;
        alpha = 0.5f;
      }
    }

    mTrailerButton.setEnabled(enabled);
    mTrailerButton.setAlpha(alpha);
    mTrailerButton.setTitleLabel(title, 30);
  }

  /**
   * Both buttons go back to their neutral icons.
   */
  protected void resetLikeButtons() {

    mLikeButton.setStates(R.drawable.like, 0);
    mDislikeButton.setStates(R.drawable.dislike, 0);
  }

  /**
   * Returns the JSON the like state applies to: the current episode for a season that has one,
   * otherwise the stored content. Returns null before any data has been set.
   */
  protected JSONObject getLikeData() {

    if (mData == null) return null;

    ContentModel sharedModel = ContentModel.getSharedModel();
    // Re-assigning the data keeps the queries on this component's content even if another
    // component has pointed the shared model elsewhere.
    sharedModel.data = mData;

    JSONObject episodeData = mData;

    if (sharedModel.isSeason() == true) {

      if (sharedModel.getCurrentEpisode() != null) {

        episodeData = sharedModel.getCurrentEpisode();
      }
    }

    return episodeData;
  }

  /**
   * Both buttons are reset, then the tapped one shows the opposite of its stored state. For
   * example, tapping like while LikesManager reports liked shows the plain like icon, and the
   * untapped button stays plain.
   */
  protected void renderLike(boolean disliked) {

    resetLikeButtons();

    JSONObject episodeData = getLikeData();

    if (episodeData == null) return;

    boolean liked = BackendProxy.getInstance().mLikesManager.isLiked(episodeData);
    boolean dislike = BackendProxy.getInstance().mLikesManager.isDisliked(episodeData);

    if (disliked) {

      if (dislike) {

        mDislikeButton.setStates(R.drawable.dislike, 0);
      } else {

        mDislikeButton.setStates(R.drawable.dislike_red, 0);
      }
    } else {

      if (liked) {

        mLikeButton.setStates(R.drawable.like, 0);
      } else {

        mLikeButton.setStates(R.drawable.like_red, 0);
      }
    }
  }

  /**
   * The id passed is one of the constants above, matching the button that was tapped.
   */
  public interface ActionButtonHandler {
    void onActionTap(REDImageButton sender, int id);
  }

}
