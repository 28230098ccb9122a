/*
 * Lays out the player's top overlay: back button, on-demand icon, title, HD and age tags on the
 * left, and info, language, like and dislike buttons on the right. Positions are computed only
 * when layout params are set on the overlay, through the overridden setLayoutParams. setData fills
 * the title and age rating from a ContentModel. It also paints the like and dislike icons from
 * LikesManager, using the current episode when the content is a season. Taps go to mDelegate with
 * an index constant, and like and dislike taps first flip their own icon.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.LikesManager;
import qa.ooredoo.ooredootv.components.REDAgeRate;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.utils.FontManager;

/**
 * This PlayerTopOverlay contain all the top menu controllers in the top of the screen
 */

public class PlayerTopOverlay extends UIComponent {

    /**
     * Gets the tapped element and one of BACK, INFO, LANGUAGE, LIKE or DISLIKE.
     */
    public interface TopBarTapHandler {
        void onTopBarTap(UIComponent element, int buttonIndex);
    }

    public static final int BACK = 0;
    public static final int INFO = 1;
    public static final int LANGUAGE = 2;
    public static final int LIKE = 3;
    public static final int DISLIKE = 4;

    /**
     * When null, taps still update the like and dislike icons but notify nobody.
     */
    public TopBarTapHandler mDelegate;

    public PlayerButton mBackButton;
    public PlayerButton mInfoButton;
    public PlayerButton mLanguageButton;

    public PlayerButton mLikeButton;
    public PlayerButton mDisLikeButton;

    public REDLabel mTitle;

    private ImageView mHdTag;

    private REDAgeRate mAgeTag;
    private ImageView mOnDemandIcon;

    public PlayerTopOverlay(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        mBackButton = new PlayerButton(context);
        mBackButton.mShouldDisplayTouch = false;
        addView(mBackButton);
        mBackButton.setStates(R.drawable.back, 0);

        mOnDemandIcon = new ImageView(context);
        addView(mOnDemandIcon);
        mOnDemandIcon.setImageResource(R.drawable.on_demand);

        mTitle = new REDLabel(context);
        addView(mTitle);
        // Placeholder text, replaced by setData.
        mTitle.setText("title goes here");
        applyFont(mTitle.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

        mHdTag = new ImageView(context);
        addView(mHdTag);
        mHdTag.setImageResource(R.drawable.hd);

        mAgeTag = new REDAgeRate(context);
        addView(mAgeTag);
        // Placeholder rating, replaced by setData.
        mAgeTag.setText("13+");

        mInfoButton = new PlayerButton(context);
        mInfoButton.mShouldDisplayTouch = false;
        addView(mInfoButton);
        mInfoButton.setStates(R.drawable.user_interface, 0);

        mLanguageButton = new PlayerButton(context);
        addView(mLanguageButton);
        mLanguageButton.mShouldDisplayTouch = false;
        mLanguageButton.setStates(R.drawable.language, 0);

        mLikeButton = new PlayerButton(context);
        addView(mLikeButton);
        mLikeButton.mShouldDisplayTouch = false;
        mLikeButton.setStates(R.drawable.like, 0);

        mDisLikeButton = new PlayerButton(context);
        addView(mDisLikeButton);
        mDisLikeButton.mShouldDisplayTouch = false;
        mDisLikeButton.setStates(R.drawable.disike, 0);

        setupHandlers();
    }

    /**
     * Wires each button to report its index constant; like and dislike also update their icons
     * first.
     */
    private void setupHandlers()
    {
        mBackButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                if (mDelegate!=null) {
                    mDelegate.onTopBarTap(element, BACK);
                }
            }
        });

        mInfoButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                if (mDelegate!=null) {
                    mDelegate.onTopBarTap(element, INFO);
                }
            }
        });

        mLanguageButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                if (mDelegate!=null) {
                    mDelegate.onTopBarTap(element, LANGUAGE);
                }
            }
        });

        mLikeButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                // Uses the overlay's current data, switched to the current episode for a season,
                // so the like state matches what setData displayed.
                JSONObject data = getData();
                ContentModel model = new ContentModel();
                model.data = data;
                if (model.isSeason())
                {
                    data = model.getCurrentEpisode();
                }

                // Clearing both icons first keeps like and dislike from both showing red after the
                // tap.
                resetLikes();
                LikesManager manager = BackendProxy.getInstance().mLikesManager;
                // Shows the opposite of the stored state: already liked shows the plain icon,
                // otherwise the red one.
                if (manager.isLiked(data))
                {
                    mLikeButton.setStates(R.drawable.like, 0);
                }else{
                    mLikeButton.setStates(R.drawable.like_red, 0);
                }

                if (mDelegate!=null) {
                    mDelegate.onTopBarTap(element, LIKE);
                }
            }
        });

        mDisLikeButton.setOnTapListener(new REDImageButton.OnTapListener() {
            @Override
            public void onTap(UIComponent element) {
                JSONObject data = getData();
                ContentModel model = new ContentModel();
                model.data = data;
                if (model.isSeason())
                {
                    data = model.getCurrentEpisode();
                }

                resetLikes();
                LikesManager manager = BackendProxy.getInstance().mLikesManager;
                // Same flip as for like: already disliked shows the plain icon, otherwise the red
                // one.
                if (manager.isDisliked(data))
                {
                    mDisLikeButton.setStates(R.drawable.dislike, 0);
                }else{
                    mDisLikeButton.setStates(R.drawable.dislike_red, 0);
                }


                if (mDelegate!=null) {
                    mDelegate.onTopBarTap(element, DISLIKE);
                }
            }
        });
    }

    /**
     * Gives the player object to all five buttons' mDelegate field.
     */
    public void setButtonsTouchDelegate(REDPlayer player) {
        mBackButton.mDelegate = player;
        mInfoButton.mDelegate = player;
        mLanguageButton.mDelegate = player;
        mLikeButton.mDelegate = player;
        mDisLikeButton.mDelegate = player;
    }

    /**
     * Every time the overlay receives layout params, its children are positioned again.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        layoutSubViews();
    }

    /**
     * Sizes in pixels from dp: 50dp buttons, 25dp icons and tags, a 15dp back icon and 5dp
     * spacing.
     */
    private void layoutSubViews() {

        int s = dpToPx(50);
        int is = dpToPx(25);
        int ms = dpToPx(15);
        int ages = dpToPx(25);
        int r = s/2;
        int space = dpToPx(5);

        int fontSize = dpToPx(25);

        // Centres the 25dp title line in the 50dp row: (50 - 25) / 2 = 12.5dp, truncated in
        // pixels.
        int titleTop = (s-fontSize)/2;
        // Title starts after the back button, icon and one space: 50 + 25 + 5 = 80dp.
        int titleLeft = s + is + space;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(s, s);
        mBackButton.setLayoutParams(params);
        mBackButton.setImageSize(ms, ms, Gravity.CENTER);
        mBackButton.setBorderRadius(r);

        params = new FrameLayout.LayoutParams(is, is);
        params.setMargins(s, (s-is)/2, 0, 0);
        mOnDemandIcon.setLayoutParams(params);


        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, fontSize);
        // A 4 × 50dp right margin keeps the title clear of the four right-side buttons.
        params.setMargins(titleLeft, titleTop, 4*s, 0);
        mTitle.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(is, is);
        params.setMargins(titleLeft, titleTop+fontSize, 0, 0);
        mHdTag.setLayoutParams(params);


        params = new FrameLayout.LayoutParams(ages, ages);
        // 50 + 25 + 25 + 2 × 5 = 110dp, which is 5dp past the HD tag's right edge at 80 + 25 =
        // 105dp.
        params.setMargins(s+is+ages+space*2, titleTop+fontSize, 0, 0);
        mAgeTag.setLayoutParams(params);


        // Right-side buttons step left by one button width each: dislike at 0, like at 50dp,
        // language at 100dp, info at 150dp.
        params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.RIGHT;
        mDisLikeButton.setLayoutParams(params);
        mDisLikeButton.setImageSize(is, is, Gravity.CENTER);
        mDisLikeButton.setBorderRadius(r);

        params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, s, 0);
        mLikeButton.setLayoutParams(params);
        mLikeButton.setImageSize(is, is, Gravity.CENTER);
        mLikeButton.setBorderRadius(r);


        params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, 2*s, 0);
        mLanguageButton.setLayoutParams(params);
        mLanguageButton.setImageSize(is, is, Gravity.CENTER);
        mLanguageButton.setBorderRadius(r);

        params = new FrameLayout.LayoutParams(s, s);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, 3*s, 0);
        mInfoButton.setLayoutParams(params);
        mInfoButton.setImageSize(is, is, Gravity.CENTER);
        mInfoButton.setBorderRadius(r);
    }


    @Override
    public void setData(JSONObject data)
    {
        // The base class receives the data before the null check, so null still reaches it while
        // the labels and icons stay as they were.
        super.setData(data);

        if(data==null)
        {
            return;
        }

        ContentModel model = new ContentModel();
        model.data = data;

        mTitle.setText(model.getContentName());
        String ageRate = model.getRatingByRatingId();
        mAgeTag.setText(ageRate);

        JSONObject episode;

        episode = model.getCurrentEpisode();
        // Both buttons are re-enabled on every call, so a disabled state never carries over to new
        // data.
        mLikeButton.setEnabled(true);
        mLikeButton.setAlpha(1);
        mDisLikeButton.setEnabled(true);
        mDisLikeButton.setAlpha(1);

        // A season with a current episode uses that episode for the like lookup. With no episode,
        // both buttons are disabled at half opacity and the season data itself is looked up.
        if (model.isSeason())
        {
            if (episode!=null) {
                data = episode;
            }else{
                mLikeButton.setEnabled(false);
                mLikeButton.setAlpha(0.5f);
                mDisLikeButton.setEnabled(false);
                mDisLikeButton.setAlpha(0.5f);
            }
        }

        LikesManager manager = BackendProxy.getInstance().mLikesManager;
        boolean liked = manager.isLiked(data);
        boolean disliked = manager.isDisliked(data);

        if (liked) {
            mLikeButton.setStates(R.drawable.like_red, 0);
        }else{
            mLikeButton.setStates(R.drawable.like, 0);
        }

        if (disliked) {
            mDisLikeButton.setStates(R.drawable.dislike_red, 0);
        }else{
            mDisLikeButton.setStates(R.drawable.dislike, 0);
        }
    }

    /**
     * Sets both icons to their plain drawables without changing any stored like state.
     */
    public void resetLikes()
    {
        mLikeButton.setStates(R.drawable.like, 0);
        mDisLikeButton.setStates(R.drawable.dislike, 0);
    }
}
