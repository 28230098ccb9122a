/*
 * Shows a content item's artwork with an optional centred play/pause button over it. init creates
 * the artwork view, a coloured backing view and the button. layoutViews stretches the first two
 * and the component itself to fill the parent, and pins the button at 40dp in the centre.
 * renderImageOnly and renderPlayerReset differ only in whether the button is shown. setImage loads
 * artwork through Glide and switches to image-only mode, while setPlayerImage loads without
 * touching the button.
 */
package qa.ooredoo.ooredootv.views.contentDetails.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.network.ImageLoader;

public class ContentImage extends UIComponent {

    public ImageView mPlayerImage;
    protected ImageView mBackground;
    public REDImageButton mPlayButton;

    public ContentImage(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mPlayButton = new REDImageButton(context);
        mBackground = new ImageView(context);
        mPlayerImage = new ImageView(context);

        mPlayButton.setStates(R.drawable.play_content, R.drawable.play_content);
        mPlayButton.setImageSize(dpToPx(40), dpToPx(40), Gravity.CENTER);

        // Later children draw above earlier ones, so the play button sits over both full-size
        // views.
        addView(mPlayerImage);
        addView(mBackground);
        addView(mPlayButton);

        layoutViews();

        setBackgroundColor(Color.BLACK);
        mBackground.setBackgroundColor(D.colors.CONTENT_DETAILS_HEADER);
    }

    public void layoutViews() {

        int playButtonSize = dpToPx(40);

        // One params object is shared by the artwork, the backing view and the component itself,
        // so mutating it later would change all three.
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flParams.gravity = Gravity.CENTER;
        mPlayerImage.setLayoutParams(flParams);
        mBackground.setLayoutParams(flParams);
        setLayoutParams(flParams);
        FrameLayout.LayoutParams playBtnParams = new FrameLayout.LayoutParams(playButtonSize, playButtonSize);
        playBtnParams.gravity = Gravity.CENTER;
        mPlayButton.setLayoutParams(playBtnParams);
    }

    public void renderImageOnly() {
        show();
        mPlayButton.hide();
        // Re-running layoutViews restores the full-size and centred params after a visibility
        // change.
        layoutViews();
    }

    public void renderPlayerReset() {
        show();
        mPlayButton.show();
        layoutViews();
    }

    public void setImage(String imageString, int width, int height) {

        // The button is hidden before loading, so artwork set this way never shows a play control
        // until renderPlayerReset is called.
        renderImageOnly();
        ImageLoader.loadWithGlide(imageString, mPlayerImage);
    }

    public void setPlayerImage(String imageString) {
        ImageLoader.load(imageString, mPlayerImage);
    }

    public void togglePlay(boolean play) {
        // true shows the pause icon and false the play icon, using 0 as the second state, unlike
        // the pair set in init.
        if (play) {
            mPlayButton.setStates(R.drawable.pause_64, 0);
        } else {
            mPlayButton.setStates(R.drawable.play_68, 0);
        }
    }
}
