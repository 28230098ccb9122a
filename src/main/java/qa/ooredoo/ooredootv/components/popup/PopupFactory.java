/*
 * Static factory methods construct each popup variant, and every variant is a nested UIComponent
 * subclass defined below. PopupView.init builds a dialog in a fixed order: background, vertical
 * container, content, then button row. Subclasses change the result by overriding those create
 * hooks, so a hook runs inside super.init, before any code a subclass places after that call.
 * Button taps remove the popup through PopupContainer, post keyboard notifications through
 * NotificationCenter and report to a delegate interface set beforehand. PopOverView is an
 * arrow-anchored panel that needs setSourceView before setContentView, and LoadingPopup is a
 * full-size overlay with a spinner.
 */
package qa.ooredoo.ooredootv.components.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qa.ooredoo.ooredootv.R;
import qa.ooredoo.ooredootv.components.REDButton;
import qa.ooredoo.ooredootv.components.REDCheckBox;
import qa.ooredoo.ooredootv.components.REDImageButton;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDSimpleButton;
import qa.ooredoo.ooredootv.components.REDTextInput;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.components.indicators.ActivityIndicator;
import qa.ooredoo.ooredootv.components.shapes.TriangleShape;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.FontManager;
import qa.ooredoo.ooredootv.utils.Logger;

public class PopupFactory {

    /**
     * PopupView.OOREDOO_POPUP is the constant true, so this returns a DarkPopupView. The light
     * branch runs only if that constant is changed.
     */
    public static PopupView newPopupView(Context context){
        if(PopupView.OOREDOO_POPUP){
            return new DarkPopupView(context);
        }else {
            return newLightPopupView(context);
        }
    }

    /**
     * Builds the base PopupView, which has a grey rounded background, a black label and a single
     * red OK button.
     */
    public static PopupView newLightPopupView(Context context){
        return new PopupView(context);
    }

    /**
     * Returns an AskView, which is a dark popup with CANCEL and OK buttons side by side. The
     * declared type is the PopupView base.
     */
    public static PopupView newAskView(Context context) {
        return new AskView(context);
    }

    /**
     * Returns an AskView with a text field added under the message, read back through getInputText
     * after onOK.
     */
    public static InputView newInputView(Context context) {
        return new InputView(context);
    }

    public static LoadingPopup newLoadingView(Context context) {
        return new LoadingPopup(context);
    }

    public static PopOverView newPopOverView(Context context) {
        return new PopOverView(context);
    }

    public static LoginPopup newLoginPopup(Context context) {
        return new LoginPopup(context);
    }

    public static VerifyPinPopup newVerifyPinPopup(Context context) {
        return new VerifyPinPopup(context);
    }

    public static InputViewWithCheckBox newInputViewWithCheckBox(Context context) {
        return new InputViewWithCheckBox(context);
    }

    /**
     * Returns a sheet with cloud, device and cancel buttons that reports to its own
     * RecordActionSheetDelegate, not to PopupDelegate.
     */
    public static RecordActionSheetPopup newRecordChoicesSheet(Context context) {return new RecordActionSheetPopup(context);}

    /**
     * Callbacks from PopupView buttons. Each call receives the popup that fired it, so the
     * receiver can read getInputText from it, and each runs after the popup has already been
     * removed from PopupContainer.
     */
    public interface PopupDelegate {
        void onOK(PopupView source);
        void onCancel(PopupView source);
    }

    /**
     * Callbacks from LoginPopup: sign-in passes the username field, the password field and the
     * keep-signed-in check state, while the two help actions carry no data.
     */
    public interface LoginPopupDelegate {
        void onSignIn(String username, String password, boolean toKeep);
        void onNeedHelp();
        void onForgotPassword();
    }

    /**
     * A full-size layer that centres a spinner and takes taps, so views underneath do not respond
     * while it is shown.
     */
    public static class LoadingPopup extends UIComponent {

        private ActivityIndicator mIndicator;

        public LoadingPopup(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mIndicator = new ActivityIndicator(getContext());

            // The spinner is a fixed 35 dp square, centred in the overlay by its gravity.
            FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(dpToPx(35),dpToPx(35));

            indicatorParams.gravity = Gravity.CENTER;

            mIndicator.setLayoutParams(indicatorParams);

            // Match-parent on both axes makes the overlay cover its whole FrameLayout parent.
            this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            this.addView(mIndicator);

            // Being clickable with no listener, the overlay consumes touch events without acting
            // on them; that is what blocks the content below.
            this.setClickable(true);

            this.setOnClickListener(null);

        }

        /**
         * Only the spinner is hidden or shown by these two methods; the overlay itself stays
         * attached until its owner removes it.
         */
        public void stopActivityIndicator(){
            mIndicator.hide();
        }

        public void startActivityIndicator(){
            mIndicator.show();
        }
    }

    /**
     * Panel that points at a source view with a TriangleShape arrow. setSourceView records where
     * the source is and places the arrow. setContentView then sizes and places the content box
     * next to the arrow, and a configuration change repeats both steps.
     */
    public static class PopOverView extends UIComponent {

        /**
         * Arrow placement chosen by the caller. setTriangleLayout and refreshContentViewLayout
         * handle only UP_RIGHT, UP_CENTER, LEFT and RIGHT; the other values leave positions
         * unchanged.
         */
        public enum PathType{
            UP_CENTER,
            UP_RIGHT,
            UP,
            LEFT,
            RIGHT,
            BOTTOM,
            UNKNOWN
        }

        /**
         * The arrow view. Its own mType is set to UP, LEFT or RIGHT from the requested PathType,
         * and it is filled white.
         */
        private TriangleShape mTriangle;

        private ImageView mBackgroundImage;
        /**
         * Holds the rounded white background image and the caller's component. It is positioned by
         * setX and setY rather than by gravity.
         */
        private FrameLayout mContentViewContainer;
        private Rect mRect;
        /**
         * Anchor point derived from the source view. For RIGHT it is the source's top-left corner;
         * otherwise it is the source centre, with y counted up from the bottom.
         */
        private Point mSourcePoint;
        private View mSourceView;
        /**
         * Source geometry is captured in window coordinates when setSourceView runs, so it goes
         * stale once the source moves and is refreshed on configuration change.
         */
        private int mSourceWidth,mSourceHeight,mSourceX,mSourceY,mContentWidth;

        /**
         * Arrow size along and across the pointing direction, in pixels. They are reset to 22 by
         * 15 dp on each setTriangleLayout call and swapped for LEFT and RIGHT.
         */
        private int mArrowWidth;
        private int mArrowSize;
        /**
         * Content heights given to setContentView; refreshContentViewLayout picks one by current
         * orientation.
         */
        private int mPortraitHeight;
        private int mLandscapeHeight;
        /**
         * Last path type. It stays null until setSourceView runs, and setContentView checks it to
         * know whether an anchor exists.
         */
        private PathType mType;

        public PopOverView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            mTriangle = new TriangleShape(context);
            mBackgroundImage = new ImageView(context);
            mContentViewContainer = new FrameLayout(context);
            mRect = new Rect();
            mSourcePoint = new Point();
            mTriangle.setColorCode(Color.WHITE);
            // Without this a ViewGroup skips onDraw; it enables the custom drawing hook below.
            this.setWillNotDraw(false);

        }

        /**
         * Reads the source view's window position and size, turns them into mSourcePoint, then
         * places the arrow. The source must already be laid out, because getWidth and getHeight
         * return zero before layout.
         */
        public void setSourceView(View sourceView,PathType pathType){
            mSourceView = sourceView;
            int[] loc = new int[2];
            sourceView.getLocationInWindow(loc);
            mSourceWidth = sourceView.getWidth();
            mSourceHeight = sourceView.getHeight();
            mSourceX = loc[0];
            mSourceY = loc[1];
            // In landscape both branches end with width from getScreenHeight and height from
            // getScreenWidth, so only height is used in the point below.
            int rotation = this.getResources().getConfiguration().orientation;
            int width = getSizeFromOrientation()[0];
            int height = getSizeFromOrientation()[1];

            if (rotation == Configuration.ORIENTATION_LANDSCAPE){
                width = getScreenHeight();
                height = getScreenWidth();
            }

            // Example: source at x 200, y 100, size 60 by 40, height 800 gives the point (230, 800
            // - 100 - 20 = 680).
            mSourcePoint.set(mSourceX + mSourceWidth/2,height - mSourceY - mSourceHeight/2);

            // RIGHT anchors at the raw top-left corner instead, and the arrow offsets below are
            // measured from it.
            if (pathType == PathType.RIGHT){
                mSourcePoint.set(mSourceX,mSourceY);
            }

            setTriangleLayout(pathType);
        }
        /**
         * Puts a component in a white panel pinned to the right edge, 50 dp from the top, without
         * an arrow or source view. The panel is sized by the width and height arguments.
         */
        public void setRightComponent(UIComponent component,int width,int height){
            GradientDrawable rectShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0xFFFFFFFF,0xFFFFFFFF});
            // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the bottom-left corner is rounded.
            rectShape.setCornerRadii(new float[]{0f,0f,0f,0f,0f,0f,10f,10f});
            mBackgroundImage.setImageDrawable(rectShape);

            mContentViewContainer.addView(mBackgroundImage);

            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width,height);

            contentParams.gravity = Gravity.RIGHT;

            contentParams.setMargins(0,dpToPx(50),0,0);

            mContentViewContainer.setLayoutParams(contentParams);

            // Detaching first lets the component be moved here from another parent; addView throws
            // for a child that still has one.
            component.removeFromParent();

            mContentViewContainer.addView(component);

            this.addView(mContentViewContainer);
        }

        /**
         * Positions and sizes the arrow for the given path type, using mSourcePoint and the source
         * geometry recorded by setSourceView.
         */
        private void setTriangleLayout(PathType pathType) {

            Logger.d("@it's in rect",""+mRect);

            // Defaults suit an up-pointing arrow: 22 dp wide and 15 dp tall. The side cases below
            // swap them.
            mArrowSize = dpToPx(15);
            mArrowWidth = dpToPx(22);
            mType = pathType;
            switch (mType){
                // Arrow centred on the source's x and straddling its bottom edge by half its
                // height. With a 15 dp arrow it starts 7.5 dp above the source's bottom.
                case UP_RIGHT:
                    mTriangle.mType = PathType.UP;
                    mTriangle.setX(mSourcePoint.x - mArrowWidth/2);
                    mTriangle.setY(mSourceY - mArrowSize/2 + mSourceHeight);
                    break;
                // Arrow centred on the source's x but placed below the source's top by its own
                // height plus 15 dp, not by the source height.
                case UP_CENTER:
                    mTriangle.setX(mSourcePoint.x - mArrowWidth/2);
                    mTriangle.setY(mSourceY + mArrowSize + dpToPx(15));
                    mTriangle.mType = PathType.UP;
                    break;
                // Side arrow, 15 dp wide and 22 dp tall. It sits at the source's x, with its
                // vertical centre on the source's top edge.
                case LEFT:
                    mArrowSize = dpToPx(22);
                    mArrowWidth = dpToPx(15);
                    mTriangle.setX(mSourcePoint.x);
                    mTriangle.setY(mSourceY - mArrowSize/2);
                    mTriangle.mType = PathType.LEFT;
                    break;
                // Arrow placed to the left of the anchor corner with a 5 dp gap and 20 dp above
                // the anchor's y. Example: 15 dp wide, anchor x 500 px at 1 px per dp gives x =
                // 500 - 15 - 5 = 480.
                case RIGHT:
                    mArrowSize = dpToPx(22);
                    mArrowWidth = dpToPx(15);
                    mTriangle.mType = PathType.RIGHT;
                    mTriangle.setX(mSourcePoint.x - mArrowWidth - dpToPx(5));
                    mTriangle.setY(mSourcePoint.y - dpToPx(20));
                    break;
            }
            // FrameLayout params take width then height, so side arrows end up 15 dp wide and 22
            // dp tall.
            FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(mArrowWidth,mArrowSize);
            mTriangle.setLayoutParams(triangleParams);
        }

        /**
         * Rotation moves the source view, so arrow and panel are recomputed 50 ms later. The
         * stored mType is reused for this.
         */
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No source view means setSourceView never ran and there is nothing to
                    // re-anchor.
                    if(mSourceView == null) return;
                    setSourceView(mSourceView,mType);
                    refreshContentViewLayout();
                }
            },50);
        }

        /**
         * Order matters: setSourceView must run first. Otherwise mType is null, the method returns
         * after storing sizes and adding the background, and the component is never attached. The
         * background image is added again on each call, so a second call would hit addView's
         * one-parent rule.
         */
        public void setContentView(UIComponent component,int width,int portraitHeight,int landscapeHeight){

            setCorners(10,mBackgroundImage);

            mPortraitHeight = portraitHeight;
            mLandscapeHeight = landscapeHeight;
            mContentWidth = width;

            if (mType == null) return;

            refreshContentViewLayout();

            // Same detach-before-add rule as in setRightComponent.
            component.removeFromParent();

            mContentViewContainer.addView(component);

            // The triangle is added before the container, so the container draws on top and its 1
            // dp overlap hides the arrow's base seam.
            this.addView(mTriangle);

            this.addView(mContentViewContainer);

        }

        /**
         * Sets the panel size and position from the arrow or source position. The width is fixed
         * at mContentWidth, and only the height depends on orientation.
         */
        private void refreshContentViewLayout() {
            int[] size = getSizeFromOrientation();
            int width = size[0];
            int height = isLandscape() ? mLandscapeHeight : mPortraitHeight;
            FrameLayout.LayoutParams contentViewParam = new FrameLayout.LayoutParams(mContentWidth,height);
            switch (mType) {

                // Keeps the panel on screen. Example: width 1080 and content 600 give b = 480. An
                // arrow at x 900 is past b, so the panel sits at 480 minus 5 dp. An arrow at x 300
                // puts the panel 2 arrow widths left of the arrow.
                case UP_RIGHT:
                    float a = mTriangle.getX();
                    float b = width - mContentWidth;
                    if (a >= b){
                        mContentViewContainer.setX((int)b - dpToPx(5));
                    }else {
                        mContentViewContainer.setX(mTriangle.getX() - 2 * mArrowWidth);
                    }
                    // The panel starts 1 dp above the arrow's bottom edge so the two join without
                    // a gap.
                    mContentViewContainer.setY(mTriangle.getY() + mArrowSize - dpToPx(1));
                    break;

                case UP_CENTER:

                    // Centres the panel on the arrow's centre: arrow x plus half the arrow width,
                    // minus half the panel width.
                    mContentViewContainer.setX(mTriangle.getX() - mContentWidth/2 + mArrowWidth/2);
                    mContentViewContainer.setY(mTriangle.getY() + mArrowSize - dpToPx(1));
                    break;

                case LEFT:
                    // Panel starts just right of the side arrow, 1 dp into it. Its y aligns the
                    // panel's bottom with the source's bottom.
                    mContentViewContainer.setX(mSourcePoint.x + mArrowWidth - dpToPx(1));
                    mContentViewContainer.setY(mSourceY - height + mSourceHeight);

                    break;

                case RIGHT:
                    // Panel's right edge meets the arrow's left edge, and its bottom lands 110 dp
                    // below the arrow's top.
                    mContentViewContainer.setX(mTriangle.getX() - mContentWidth);
                    mContentViewContainer.setY(mTriangle.getY() - height + dpToPx(110));
                    break;
            }
            mContentViewContainer.setLayoutParams(contentViewParam);
        }

        /**
         * Returns width then height, swapping the two screen getters in landscape.
         */
        private int[] getSizeFromOrientation() {
            int rotation = this.getResources().getConfiguration().orientation;
            int width = getScreenWidth(),height = getScreenHeight();
            if (rotation == Configuration.ORIENTATION_LANDSCAPE){
                width = getScreenHeight();
                height = getScreenWidth();
            }
            return new int[]{width , height};
        }

        /**
         * Adds a fully rounded white background image to the content container, underneath
         * anything added after it.
         */
        private void setCorners(int radius,ImageView imageView){
            GradientDrawable rectShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0xFFFFFFFF,0xFFFFFFFF});
            rectShape.setCornerRadius(radius);
            imageView.setImageDrawable(rectShape);
            mContentViewContainer.addView(imageView);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

        }
    }

    /**
     * Base dialog: a rounded background behind a vertical LinearLayout with a header label, then a
     * 1 dp separator and a 50 dp button row. The create hooks called from init are the extension
     * points for every subclass below.
     */
    public static class PopupView extends UIComponent{

        /**
         * Compile-time switch read by newPopupView to choose the dark style.
         */
        public static final boolean OOREDOO_POPUP = true;
        /**
         * Button row height in dp; dpToPx converts it at build time.
         */
        public static final int BUTTON_HEIGHT = 50;
        /**
         * Mutable and shared by all popups. LoginPopup.init sets it to 320 while it builds itself
         * and then puts the previous value back.
         */
        public static int POPUP_WIDTH = 250;
        /**
         * Vertical stack; each create hook appends to it in turn, so hook order decides
         * top-to-bottom order.
         */
        protected LinearLayout mContainer;
        protected FrameLayout mHeaderContainer;
        protected ImageView mBackground;
        protected TextView mLabel;
        protected REDTextInput mInputText;
        protected LinearLayout mButtonsContainer;
        protected View mHorizontalSeparator;
        protected View mVerticalSeparator;
        protected REDImageButton mBackButton;
        /**
         * mCancelButton is null in the base class; only subclasses that add a cancel button set
         * it.
         */
        protected REDSimpleButton mOKButton,mCancelButton;
        protected PopupDelegate mDelegate;
        /**
         * Kept so subclasses can recolour the background after super.createBackground.
         */
        protected GradientDrawable mBackgroundDrawable;

        public PopupView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);

            // POPUP_WIDTH is read once here, so changing it affects only popups built afterwards.
            int width = dpToPx(POPUP_WIDTH);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            this.setLayoutParams(params);
            // The background goes in first so it is the lowest FrameLayout child. The container
            // must exist before content and buttons are appended to it.
            createBackground();
            createContainer();
            createContent();
            createButtons();
            setClickable(true);
            // mLabel is null for subclasses whose createContent does not call super, as
            // LoginPopup's does not, so the font call is guarded.
            if(mLabel != null) applyFont(mLabel,FontManager.OOREDOO_REGULAR,14, Color.BLACK);

        }

        /**
         * Edits the FrameLayout params made in init, so the centre gravity is kept while only the
         * bottom margin changes.
         */
        public void setMarginBottom(int bottom){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            params.setMargins(0,0,0,bottom);
            this.setLayoutParams(params);
        }

        protected void createContainer(){

            mContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainer.setLayoutParams(params);
            mContainer.setOrientation(LinearLayout.VERTICAL);
            this.addView(mContainer);
        }

        /**
         * The image fills the popup and shows a 15 dp-radius light grey rectangle, which becomes
         * the popup's visible shape.
         */
        protected void createBackground(){
            mBackground = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mBackground.setLayoutParams(params);
            this.addView(mBackground);

            mBackgroundDrawable = new GradientDrawable();
            mBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            mBackgroundDrawable.setCornerRadius(dpToPx(15));
            mBackgroundDrawable.setColor(0xFFE3E6EB);
            mBackground.setImageDrawable(mBackgroundDrawable);

        }

        /**
         * The label sits in a FrameLayout header with 15 dp side and 20 dp vertical margins, and
         * the header goes into the vertical container.
         */
        protected void createContent(){
            mLabel = new TextView(getContext());
            mLabel.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(15),dpToPx(20),dpToPx(15),dpToPx(20));
            mLabel.setGravity(Gravity.CENTER);
            mLabel.setLayoutParams(params);
            mLabel.setText("text");


            mHeaderContainer = new FrameLayout(mContext);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeaderContainer.setLayoutParams(params1);

            mHeaderContainer.addView(mLabel);

            mContainer.addView(mHeaderContainer);
        }

        /**
         * Passes null for the cancel text, so any cancel button keeps its current label.
         */
        public PopupView setContentText(String message,String OKButtonText){

            return setContentText(message,OKButtonText,null);

        }

        /**
         * mOKButton must already exist, which createButtons ensures for the classes that build
         * one. Cancel text applies only when a cancel button exists and a text is given.
         */
        public PopupView setContentText(String message,String okText,String cancelText){
            mLabel.setText(message);
            mOKButton.setText(okText);
            if(mCancelButton != null && cancelText != null) mCancelButton.setText(cancelText);
            return this;
        }

        /**
         * No-op for popups without an input field; returns this for chaining.
         */
        public PopupView setInputText(String placeHolder,String text){
            if (mInputText != null) {
                mInputText.setPlaceHolder(placeHolder);
                mInputText.setText(text);
            }
            return this;
        }

        /**
         * Returns an empty string rather than null when the popup has no input field.
         */
        public String getInputText(){
            return mInputText != null ? mInputText.getText() : "";
        }

        public PopupView setDelegate (PopupDelegate delegate){
            mDelegate = delegate;
            return this;
        }

        /**
         * Appends the separator and the button row to the container, then lets createOKButton
         * supply the button so subclasses can change its kind and size.
         */
        protected void createButtons(){

            int height = dpToPx(BUTTON_HEIGHT);
            mButtonsContainer = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            mButtonsContainer.setLayoutParams(params);
            mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);

            mHorizontalSeparator = new View(getContext());
            mHorizontalSeparator.setBackgroundColor(0xFF1F212D);

            LinearLayout.LayoutParams separatorParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(1));

            mHorizontalSeparator.setLayoutParams(separatorParam);

            mContainer.addView(mHorizontalSeparator);

            mContainer.addView(mButtonsContainer);

            createOKButton();

            mButtonsContainer.addView(mOKButton);

            // Captured so the anonymous listener can pass the popup itself to PopupContainer and
            // the delegate.
            final PopupView self = this;

            mOKButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    // The popup is removed and the keyboard closed before the delegate runs, so
                    // onOK sees a popup that is already off screen.
                    PopupContainer.getInstance().removePopup(self);
                    NotificationCenter.postNotification("CLOSE_KEYBOARD");
                    if(mDelegate != null) mDelegate.onOK(self);
                }
            });
        }

        /**
         * Hook for the OK button. The base version fills the whole row with red text.
         */
        protected void createOKButton() {
            mOKButton = new REDSimpleButton(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mOKButton.setLayoutParams(params);
            mOKButton.setText("OK");
            mOKButton.setTextColor(D.colors.PINKISH_RED);
        }

        /**
         * Starts fully transparent at 110 percent scale. After 50 ms it animates to opaque at
         * normal scale, and it returns this for chaining.
         */
        public PopupView animateIn(){
            this.setAlpha(0.0f);
            this.setScaleX(1.1f);
            this.setScaleY(1.1f);
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopupView.this.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f);
                }
            },50);
            return this;
        }
    }

    /**
     * Dark variant: grey background, white text and a centred 200 dp OK button, with no separator
     * above the row.
     */
    public static class DarkPopupView extends PopupView{


        public DarkPopupView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            // Runs after PopupView.init's black font call, so the white colour is the one left on
            // the label.
            if(mLabel != null)applyFont(mLabel,FontManager.OOREDOO_REGULAR,14, Color.WHITE);
        }

        /**
         * Only the fill colour changes; shape and 15 dp radius come from the base drawable.
         */
        @Override
        protected void createBackground() {
            super.createBackground();

            this.mBackgroundDrawable.setColor(D.colors.POPUP_GRAY);

        }

        @Override
        protected void createContainer() {
            super.createContainer();

        }

        @Override
        protected void createContent() {
            super.createContent();

            mLabel.setTextColor(Color.WHITE);

        }

        /**
         * A REDButton replaces the plain button: fixed 200 dp wide, 10 dp bottom padding and a
         * heavy 16 pt white label.
         */
        @Override
        protected void createOKButton() {

            int padding = dpToPx(10);

            mOKButton = new REDButton(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(200),ViewGroup.LayoutParams.MATCH_PARENT);
            mOKButton.setPadding(0,0,0,padding);
            mOKButton.setLayoutParams(params);
            mOKButton.setText("OK");
            mOKButton.setTextColor(Color.WHITE);
            applyFont(mOKButton.getLabel(),FontManager.OOREDOO_HEAVY,16,Color.WHITE);

        }

        /**
         * Centre gravity puts the 200 dp button in the middle of the wider row. Hiding the
         * separator with GONE also removes its 1 dp of height.
         */
        @Override
        protected void createButtons() {
            super.createButtons();
            mHorizontalSeparator.setVisibility(GONE);
            mButtonsContainer.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Dark popup with CANCEL on the left and OK on the right, each taking half the row.
     */
    public static class AskView extends DarkPopupView{

        public AskView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void createButtons() {
            // super.createButtons has already added the OK button, so the row is cleared below and
            // rebuilt in cancel-then-OK order.
            super.createButtons();

            int margin = dpToPx(15);
            int padding = dpToPx(10);

            mCancelButton = new REDButton(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Both buttons are match-parent with weight 0.5, so LinearLayout hands each half the
            // row. For a 250 dp row the leftover is 250 - 500 = -250, split as -125 each, leaving
            // 125 dp per button.
            params.weight = 0.5f;
            mCancelButton.setLayoutParams(params);

            mCancelButton.setPadding(margin,0,margin,padding);
            mCancelButton.setText("CANCEL");
            mCancelButton.setTextColor(Color.WHITE);

            mButtonsContainer.removeAllViews();
            mButtonsContainer.addView(mCancelButton);

            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            okParams.weight = 0.5f;

            mOKButton.setLayoutParams(okParams);
            // The OK button gets right padding only, while cancel gets both sides.
            mOKButton.setPadding(0,0,margin,padding);
            mButtonsContainer.addView(mOKButton);

            final AskView self = this;

            // Mirrors the OK listener but reports onCancel.
            mCancelButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    PopupContainer.getInstance().removePopup(self);
                    NotificationCenter.postNotification("CLOSE_KEYBOARD");
                    if(mDelegate != null) mDelegate.onCancel(self);
                }
            });

            // The fonts are applied after the buttons are in place; the OK button is restyled here
            // as well.
            applyFont(mOKButton.getLabel(),FontManager.OOREDOO_HEAVY,16,Color.WHITE);
            applyFont(mCancelButton.getLabel(),FontManager.OOREDOO_HEAVY,16,Color.WHITE);
        }
    }

    /**
     * Ask popup with a rounded one-line text field below the message. The Done key or Enter acts
     * like OK.
     */
    public static class InputView extends AskView{

        public InputView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void createContent() {
            super.createContent();

            // Added after the header and before createButtons runs, so the field sits between
            // message and buttons.
            mInputText = new REDTextInput(getContext()).removeLines();
            mInputText.setupRoundRect();
            mInputText.setTextColor(Color.BLACK);
            mInputText.setTextSize(14);
            mInputText.hideInputs();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(35));
            params.setMargins(dpToPx(15),dpToPx(0),dpToPx(15),dpToPx(5));
            mInputText.setLayoutParams(params);
            mContainer.addView(mInputText);

            // Focus plus the delayed SHOW_KEYBOARD post below bring up the keyboard for the field.
            mInputText.requestFocus();
            final InputView self = this;
            int screenHeight = getScreenHeight();
            int screenWidth = getScreenWidth();
            int min = screenHeight < screenWidth ? screenHeight : screenWidth;
            // Stops the keyboard from taking the whole screen in landscape, so the popup stays
            // visible.
            mInputText.getInputText().setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

            mInputText.getInputText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either the Done action or an Enter key event dismisses the popup and reports
                    // onOK. Returning false lets the default editor handling run as well.
                    if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)|| actionId == EditorInfo.IME_ACTION_DONE){
                        PopupContainer.getInstance().removePopup(self);
                        NotificationCenter.postNotification("CLOSE_KEYBOARD");
                        if(mDelegate != null) mDelegate.onOK(self);
                    }
                    return false;
                }
            });

            // The keyboard request is posted 200 ms later, after construction has finished.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.postNotification("SHOW_KEYBOARD");
                }
            },200);
        }

        /**
         * Posts CLOSE_KEYBOARD whenever the popup is about to disappear.
         */
        @Override
        public void viewWillDisappear(Boolean animated) {
            NotificationCenter.postNotification("CLOSE_KEYBOARD");
        }
    }

    /**
     * Input popup with a centred remember-PIN check box under the field.
     */
    public static class InputViewWithCheckBox extends InputView{

        private REDCheckBox mRememberMe;

        public InputViewWithCheckBox(@NonNull Context context) {
            super(context);

        }

        @Override
        protected void createContent() {
            super.createContent();

            // Built after super.createContent, so the check box comes below the field and above
            // the buttons.
            mRememberMe = new REDCheckBox(getContext());
            mRememberMe.setCheckBoxSkin(Color.BLACK);
            mRememberMe.setText(localize("remember_pin"));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dpToPx(35));
            params.setMargins(dpToPx(15),dpToPx(5),dpToPx(15),dpToPx(5));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mRememberMe.setLayoutParams(params);

            mContainer.addView(mRememberMe);
        }

        /**
         * Reports the check box state; read it from the delegate callback.
         */
        public boolean getStatus(){
            return mRememberMe.isChecked();
        }
    }

    /**
     * Light two-button variant: OK, a 1 dp vertical separator, then a red CANCEL.
     */
    public static class LightAskView extends PopupView{

        public LightAskView(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void createButtons() {
            // The base row holds OK; the separator and cancel are appended after it, so OK stays
            // on the left.
            super.createButtons();

            mVerticalSeparator = new View(getContext());
            mVerticalSeparator.setBackgroundColor(0xFF1F212D);
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(dpToPx(1),ViewGroup.LayoutParams.MATCH_PARENT);
            mVerticalSeparator.setLayoutParams(separatorParams);

            mButtonsContainer.addView(mVerticalSeparator);

            mCancelButton = new REDSimpleButton(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 0.5f;
            mCancelButton.setLayoutParams(params);
            mCancelButton.setText("CANCEL");
            mCancelButton.setTextColor(D.colors.PINKISH_RED);
            mButtonsContainer.addView(mCancelButton);

            // OK and cancel each take weight 0.5, while the 1 dp separator keeps its fixed width.
            LinearLayout.LayoutParams OKParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            OKParams.weight = 0.5f;
            mOKButton.setLayoutParams(OKParams);

            final LightAskView self = this;

            mCancelButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    PopupContainer.getInstance().removePopup(self);
                    NotificationCenter.postNotification("CLOSE_KEYBOARD");
                    if(mDelegate != null) mDelegate.onCancel(self);
                }
            });

        }
    }

    /**
     * Sign-in form: title, username, optional numeric password, a sign-in button, then a row with
     * keep-signed-in on the left and need-help on the right. The base button row below holds the
     * forgot-password button. It reports to LoginPopupDelegate, not PopupDelegate.
     */
    public static class LoginPopup extends PopupView{

        protected REDTextInput mPasswordInput;
        protected REDButton mSignIn;
        /**
         * A separate field from PopupView's LinearLayout of the same name, since Java fields are
         * not overridden. Code in this class sees the FrameLayout, while PopupView.createButtons
         * fills the other one.
         */
        protected FrameLayout mButtonsContainer;
        protected REDCheckBox mKeepMeLoggedIn;
        protected REDImageButton mNeedHelp;

        /**
         * Receives sign-in and help actions; the inherited mDelegate is not used by these buttons.
         */
        private LoginPopupDelegate mLoginDelegate;
        /**
         * Read inside createContent, which runs during super.init, so subclasses must set it
         * before calling super.init.
         */
        protected boolean mShouldHidePassField;
        protected REDLabel mPopupTitle;

        public LoginPopup(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            // PopupView.init reads this static width, so it has to be set before super.init. The
            // previous value is put back afterwards so other popups keep their own width.
            int previousWidth = POPUP_WIDTH;
            POPUP_WIDTH = 320;
            super.init(context);
            POPUP_WIDTH = previousWidth;

            // Keeps the popup clickable with no action, so taps on it do not fall through.
            setOnClickListener(null);
        }

        /**
         * super is not called, so mLabel and the header are never built. The stack starts with the
         * title instead, and PopupView.init's null check skips the label font.
         */
        @Override
        protected void createContent() {

            mInputText = new REDTextInput(getContext());
            mPasswordInput = new REDTextInput(getContext());
            mSignIn = new REDButton(getContext());
            mButtonsContainer = new FrameLayout(getContext());
            mKeepMeLoggedIn = new REDCheckBox(getContext());
            mNeedHelp = new REDImageButton(getContext());
            mPopupTitle = new REDLabel(getContext());
            mPopupTitle.getLabel().setGravity(Gravity.CENTER);
            mPopupTitle.setTextColor(Color.BLACK);
            applyFont(mPopupTitle.getLabel(),FontManager.OOREDOO_REGULAR,15,Color.BLACK);

            mContainer.addView(mPopupTitle);
            mContainer.addView(mInputText);
            // When the flag is set, the password field is built but never attached, and sign-in
            // still passes its text.
            if (!mShouldHidePassField) mContainer.addView(mPasswordInput);
            mContainer.addView(mSignIn);
            mContainer.addView(mButtonsContainer);
            mButtonsContainer.addView(mKeepMeLoggedIn);
            mButtonsContainer.addView(mNeedHelp);

            // Reads all three inputs at tap time; the popup is not removed here, so closing is
            // left to the delegate.
            mSignIn.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if(mLoginDelegate != null) mLoginDelegate.onSignIn(mInputText.getText(),mPasswordInput.getText(),mKeepMeLoggedIn.isChecked());
                }
            });

            mNeedHelp.setOnTapListener(new REDImageButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if(mLoginDelegate != null) mLoginDelegate.onNeedHelp();
                }
            });

            // Need-help shows a 15 dp icon on the left with its title 20 dp further right, centred
            // vertically.
            mNeedHelp.setStates(R.drawable.other_account,0);
            mNeedHelp.setImageSize(dpToPx(15),dpToPx(15), Gravity.LEFT | Gravity.CENTER_VERTICAL);
            int edge = dpToPx(30);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,edge,Gravity.CENTER_VERTICAL);
            params.setMargins(dpToPx(20),0,0,0);
            mNeedHelp.setTitleLabel(localize("need_help"),params, 1);
            mNeedHelp.setTitleColor(Color.BLACK);

            mSignIn.setText(localize("sign_in"));
            mKeepMeLoggedIn.setCheckBoxSkin(Color.BLACK);
            mKeepMeLoggedIn.setText(localize("keep_me_signed"));
            mInputText.setTextColor(Color.BLACK);
            mPasswordInput.setTextColor(Color.BLACK);
            // Number class with password variation gives a digit keypad with hidden input.
            // setInputType can switch it to plain text.
            mPasswordInput.getInputText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            mPasswordInput.getInputText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            layoutSubViews();
        }

        /**
         * Rows are 40 dp tall with 10 dp margins, and sign-in is inset twice as far, 20 dp, on
         * each side.
         */
        protected void layoutSubViews() {

            int buttonHeight = dpToPx(40),margin = dpToPx(10);

            LinearLayout.LayoutParams textInputLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            textInputLP.setMargins(margin,margin,margin,0);
            // The username field gets these params only when the password field is shown. When it
            // is hidden, VerifyPinPopup.layoutViews supplies them instead.
            if(!mShouldHidePassField) mInputText.setLayoutParams(textInputLP);

            // Username and password share one params object, so both get the same size and
            // margins.
            mPasswordInput.setLayoutParams(textInputLP);

            LinearLayout.LayoutParams signInLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            signInLP.setMargins(margin * 2,margin,margin * 2,0);
            mSignIn.setLayoutParams(signInLP);

            LinearLayout.LayoutParams buttonsContainerLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            buttonsContainerLP.setMargins(margin,0,margin,0);
            mButtonsContainer.setLayoutParams(buttonsContainerLP);

            FrameLayout.LayoutParams checkBoxLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            checkBoxLP.gravity = Gravity.LEFT;
            mKeepMeLoggedIn.setLayoutParams(checkBoxLP);

            FrameLayout.LayoutParams forgotPasswordLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            forgotPasswordLP.gravity = Gravity.RIGHT;
            mNeedHelp.setLayoutParams(forgotPasswordLP);

            LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLP.gravity = Gravity.CENTER;
            titleLP.setMargins(0,margin,0,0);
            mPopupTitle.setLayoutParams(titleLP);

        }

        /**
         * Reuses the base OK button and its row under the form, relabelled as forgot-password.
         */
        @Override
        protected void createButtons() {
            super.createButtons();

            mOKButton.setText(localize("forgot_your_password"));
            // This listener reports onForgotPassword, and it is set after super.createButtons has
            // set the remove-and-onOK listener.
            mOKButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if(mLoginDelegate != null) mLoginDelegate.onForgotPassword();
                }
            });

        }


        public void setLoginDelegate(LoginPopupDelegate delegate){
            mLoginDelegate = delegate;
        }

        /**
         * Placeholders for the username and password fields, in that order.
         */
        public void setHintTexts(String username , String password){
            mInputText.setPlaceHolder(username);
            mPasswordInput.setPlaceHolder(password);
        }

        public void setUsernameText(String username){
            mInputText.setText(username);
        }

        public void setChecked(boolean toCheck){
            mKeepMeLoggedIn.setChecked(toCheck);
        }

        /**
         * true selects the hidden numeric keypad; false gives plain text with suggestions turned
         * off.
         */
        public void setInputType(boolean isPassword){
            if(isPassword){
                mPasswordInput.getInputText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }else {
                mPasswordInput.getInputText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }

        public void setPopupTitle(String title){
            mPopupTitle.setText(title);
        }
    }

    /**
     * PIN check built on LoginPopup: the container is rebuilt to hold only the PIN field, a
     * confirm button and a resend button. It reports to PinPopupDelegate.
     */
    public static class VerifyPinPopup extends LoginPopup{

        protected REDButton mResendPINCode;
        /**
         * A separate field from PopupView's PopupDelegate mDelegate. Inside this class the name
         * refers to the PIN delegate, which setPinDelegate sets, while setDelegate sets the other
         * one.
         */
        protected PinPopupDelegate mDelegate;

        public VerifyPinPopup(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            // Set before super.init because LoginPopup.createContent, reached through it, reads
            // this flag.
            mShouldHidePassField = true;
            super.init(context);
            // Runs after createContent has labelled the button sign_in, so this text replaces it.
            mSignIn.setText(localize("confirm_caps"));
        }

        /**
         * LoginPopup.createContent builds every login view first; this method then restyles the
         * first field, rewires sign-in and clears the container.
         */
        @Override
        protected void createContent() {
            super.createContent();
            mInputText.setupRoundRect();
            mInputText.setTextColor(Color.BLACK);
            mInputText.setTextSize(14);
            mInputText.hideInputs();

            mResendPINCode = new REDButton(getContext());
            mResendPINCode.setText(localize("resend_pin"));

            mResendPINCode.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if(mDelegate != null) mDelegate.onResendPIN();
                }
            });

            // Sign-in now reports onConfirmPIN with the field text instead of onSignIn.
            mSignIn.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if(mDelegate != null) mDelegate.onConfirmPIN(mInputText.getText());
                }
            });

            // Clearing detaches the title, check-box row and password field, leaving three rows.
            // With createButtons empty, nothing is appended after them.
            mContainer.removeAllViews();
            mContainer.addView(mInputText);
            mContainer.addView(mSignIn);
            mContainer.addView(mResendPINCode);

            layoutViews();
        }

        /**
         * Sets the PIN delegate used by the confirm and resend buttons.
         */
        public void setPinDelegate(PinPopupDelegate delegate){
            mDelegate = delegate;
        }

        /**
         * Empty, so no separator, button row or OK button is built, and mOKButton stays null for
         * this popup.
         */
        @Override
        protected void createButtons() { }

        /**
         * Same pattern as layoutSubViews but with 15 dp margins; the resend row also gets a bottom
         * margin to close off the popup.
         */
        protected void layoutViews() {
            int buttonHeight = dpToPx(40),margin = dpToPx(15);

            LinearLayout.LayoutParams textInputLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            textInputLP.setMargins(margin,margin,margin,0);
            mInputText.setLayoutParams(textInputLP);

            LinearLayout.LayoutParams signInLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            signInLP.setMargins(margin * 2,margin,margin * 2,0);
            mSignIn.setLayoutParams(signInLP);

            LinearLayout.LayoutParams resendLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            resendLp.setMargins(margin * 2,margin,margin * 2,margin);
            mResendPINCode.setLayoutParams(resendLp);

            LinearLayout.LayoutParams buttonsContainerLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,buttonHeight);
            buttonsContainerLP.setMargins(margin,0,margin,0);
            // The check-box row was detached by removeAllViews, so its parent is null and this
            // branch is skipped in the flow shown.
            if (mButtonsContainer != null && mButtonsContainer.getParent()  != null && mButtonsContainer.getVisibility() == View.VISIBLE) mButtonsContainer.setLayoutParams(buttonsContainerLP);

            // These params go to the detached check box and need-help button, so they do not
            // affect what is shown.
            FrameLayout.LayoutParams checkBoxLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            checkBoxLP.gravity = Gravity.LEFT;
            mKeepMeLoggedIn.setLayoutParams(checkBoxLP);

            FrameLayout.LayoutParams forgotPasswordLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
            forgotPasswordLP.gravity = Gravity.RIGHT;
            mNeedHelp.setLayoutParams(forgotPasswordLP);
        }
    }

    /**
     * Storage choice sheet: message, cloud button, device button, a black separator and a red
     * cancel. It reports to RecordActionSheetDelegate.
     */
    public static class RecordActionSheetPopup extends PopupView{

        /**
         * These fields are separate from PopupView's fields of the same names, and this class's
         * code uses its own.
         */
        protected REDSimpleButton mCancelButton;
        protected REDButton mCloudButton,mDeviceButton;
        protected View mSeparator;
        protected RecordActionSheetDelegate mDelegate;

        public RecordActionSheetPopup(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
        }

        @Override
        protected void createContent() {
            super.createContent();
        }

        /**
         * super is not called, so the base separator and OK row are never built. mLabel already
         * exists because createContent ran earlier in init.
         */
        @Override
        protected void createButtons() {
            mCloudButton = new REDButton(getContext());
            mDeviceButton = new REDButton(getContext());
            mCancelButton = new REDSimpleButton(getContext());
            mSeparator = new View(getContext());

            mLabel.setText(localize("select_storage"));

            mDeviceButton.setTextSkinColor(Color.BLACK,Color.WHITE);
            // Cloud and device share one params object: 50 dp tall with 15 dp top and side
            // margins, so editing it later changes both.
            LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(50));
            recordParams.setMargins(dpToPx(15),dpToPx(15),dpToPx(15),0);
            mCloudButton.setLayoutParams(recordParams);
            mDeviceButton.setLayoutParams(recordParams);

            // The 1 dp separator sits 15 dp below the device button, and cancel starts 1 dp below
            // it.
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(1));
            separatorParams.setMargins(0,dpToPx(15),0,0);
            mSeparator.setLayoutParams(separatorParams);
            mSeparator.setBackgroundColor(Color.BLACK);

            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(50));
            cancelParams.setMargins(0,dpToPx(1),0,0);
            mCancelButton.setLayoutParams(cancelParams);
            mCancelButton.setText(localize("cancel"));
            mCancelButton.setTextColor(D.colors.PINKISH_RED);

            mCloudButton.setText(localize("cloud_recording"));
            mDeviceButton.setText(localize("device_recording"));

            // Order of addition sets the stack under the message: cloud, device, separator,
            // cancel.
            mContainer.addView(mCloudButton);
            mContainer.addView(mDeviceButton);
            mContainer.addView(mSeparator);
            mContainer.addView(mCancelButton);

            // Cancel removes the last popup in PopupContainer rather than this instance by
            // reference, so it relies on the sheet being the top popup.
            mCancelButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    PopupContainer.getInstance().removeLastPopup();
                }
            });

            // With no delegate, cloud and device taps do nothing and the sheet stays open; with
            // one, the delegate runs and then the sheet is removed.
            mCloudButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if (mDelegate != null){
                        mDelegate.onCloudAction();
                        PopupContainer.getInstance().removeLastPopup();
                    }
                }
            });

            mDeviceButton.setOnTapListener(new REDSimpleButton.OnTapListener() {
                @Override
                public void onTap(UIComponent view) {
                    if(mDelegate != null){
                        mDelegate.onDeviceAction();
                        PopupContainer.getInstance().removeLastPopup();
                    }
                }
            });
        }

        /**
         * An overload, not an override, because the parameter type differs from
         * PopupView.setDelegate; it sets this class's own delegate field.
         */
        public RecordActionSheetPopup setDelegate(RecordActionSheetDelegate delegate){
            this.mDelegate = delegate;
            return this;
        }

        /**
         * One callback per storage button; cancel has no callback.
         */
        public interface RecordActionSheetDelegate {
            void onCloudAction();
            void onDeviceAction();
        }

    }

    /**
     * Callbacks from VerifyPinPopup: resend carries nothing, and confirm passes the current PIN
     * field text.
     */
    public interface PinPopupDelegate{

        void onResendPIN();

        void onConfirmPIN(String pinCode);

    }
}
