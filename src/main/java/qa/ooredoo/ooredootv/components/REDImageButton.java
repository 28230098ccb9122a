/*
 * A pressable icon button drawn from stacked views. A hidden background image sits under an icon
 * image, and a REDLabel is created the first time a title is set. A touch listener tracks one
 * gesture: on down it records the view's bounds and shows the pressed look, and on up or cancel it
 * restores the normal look. On up it also calls the tap listener if the finger is released inside
 * the recorded bounds. The pressed look is half alpha, or the background drawable once setStates
 * was given a GradientDrawable. While bDisabled is true, all touches are consumed with no
 * feedback.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import qa.ooredoo.ooredootv.utils.FontManager;

public class REDImageButton extends UIComponent{

    protected OnTapListener     mListener;
    protected int               mNormalImage;
    protected int               mFocusedImage;
    protected ImageView         mIcon;
    /**
     * The view's bounds in parent coordinates, captured on ACTION_DOWN and checked on ACTION_UP.
     */
    private Rect mRect;

    public REDLabel mLabel;
    /**
     * A separate flag from setEnabled. Only this flag makes the touch listener ignore touches.
     */
    public Boolean bDisabled;
    private ImageView mBackground;
    /**
     * Set to true by setStates when it is given a non-null drawable, and never reset to false by
     * this class. It picks the background view over the alpha change as press feedback.
     */
    private boolean mIsBackgroundImage = false;


    public REDImageButton(@NonNull Context context) {
        super(context);
    }
    public REDImageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public REDImageButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        bDisabled = false;
        mIcon      = new ImageView(mContext);
        mBackground = new ImageView(mContext);
        mBackground.setVisibility(GONE);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBackground.setLayoutParams(params);
        // Added before the icon, so the icon is drawn above the background.
        addView(mBackground);
        addView(mIcon);

        setImageSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(bDisabled)
                    return true;

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        onTouchDown();
                        break;

                    case MotionEvent.ACTION_UP:
                        onTouchUp();
                        // event.getX/getY are relative to the view, so adding getLeft/getTop moves
                        // them into the parent coordinates of mRect. Example: for a 50x50 view at
                        // (100,40), a release at (20,10) becomes (120,50), which is inside, so the
                        // tap fires. Rect.contains excludes the right and bottom edges.
                        if (mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
                            onTouchUpInside();
                        return false;

                    case MotionEvent.ACTION_CANCEL:
                        onTouchUp();
                        return false;
                }

                // Consuming ACTION_DOWN is what keeps the later ACTION_UP or ACTION_CANCEL of the
                // same gesture coming to this listener.
                return true;
            }
        });
    }
    public void setImageSize(int w, int h, int gravity){
        LayoutParams  params  = new LayoutParams(w, h);
        params.gravity = gravity;
        mIcon.setLayoutParams(params);
    }
    public void setImageParams(LayoutParams params){

        if(params != null)
            mIcon.setLayoutParams(params);
    }

    /**
     * Only the normal image is shown, and the focused one is just stored.
     */
    public void setStates(int normal, int focused){
        mNormalImage    = normal;
        mFocusedImage   = focused;
        mIcon.setImageResource(normal);
    }

    public void setStates(int normal, GradientDrawable focused)
    {
        mNormalImage    = normal;
        // The drawable goes into the background view, which becomes visible only while the button
        // is pressed.
        mBackground.setImageDrawable(focused);
        if(focused != null)
            mIsBackgroundImage = true;
        mIcon.setImageResource(normal);
    }

    /**
     * The label is created only once, so labelHeight counts only on the first call. Example: 20
     * gives a label dpToPx(20) tall, bottom-aligned, with a 5 dp top margin. Later calls only
     * reset the font and text.
     */
    public void setTitleLabel(String title, int labelHeight){

        if(mLabel == null)
        {
            mLabel = new REDLabel(getContext());
            LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(labelHeight));
            labelParams.setMargins(0, dpToPx(5), 0, 0);
            labelParams.gravity = Gravity.BOTTOM;
            mLabel.setLayoutParams(labelParams);
            addView(mLabel);
        }

        applyFont(mLabel.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mLabel.setText(title);
    }

    public void setTitleLabel(String title, LayoutParams labelParams, int maxLine){

        if(mLabel == null) {
            mLabel = new REDLabel(getContext());
            addView(mLabel);
        }

        mLabel.setText(title);

        if(labelParams != null) {
            mLabel.setLayoutParams(labelParams);
        }

        // A maxLine of 1 gives a single line. Any other value allows wrapping up to maxLine lines,
        // and extra text is cut with an ellipsis at the end.
        if(maxLine == 1) {
            mLabel.getLabel().setSingleLine(true);
        } else {
            mLabel.getLabel().setSingleLine(false);
        }

        if(labelParams != null)
            mLabel.setTextGravity(labelParams.gravity);
        // Outer placement follows labelParams.gravity, while the text inside the TextView is
        // always left-aligned.
        mLabel.getLabel().setGravity(Gravity.LEFT);
        mLabel.getLabel().setMaxLines(maxLine);
        mLabel.getLabel().setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTitleColor(int color){
        if(mLabel != null){
            mLabel.setTextColor(color);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // The background is hidden on every call. Disabled state is shown as half alpha, but
        // setEnabled does not change bDisabled.
        mBackground.setVisibility(INVISIBLE);

        if(enabled){
            setAlpha(1f);
        }
        else{
            setAlpha(0.5f);
        }
    }

    protected void onTouchDown(){

        if(!mIsBackgroundImage) {
            setAlpha(0.5f);
        } else {
            mBackground.setVisibility(VISIBLE);
        }
    }

    protected void onTouchUp(){

        if(!mIsBackgroundImage) {
            setAlpha(1f);
        } else {
            mBackground.setVisibility(GONE);
        }
    }

    /**
     * Runs only for an ACTION_UP inside the bounds captured at ACTION_DOWN.
     */
    protected void onTouchUpInside(){
        if(mListener != null){
            mListener.onTap(this);
        }
    }

    public void setOnTapListener(OnTapListener listener){
        mListener = listener;
    }

    /**
     * Changes only the icon shown and leaves mNormalImage untouched.
     */
    public  void setImageDrawable(int id){
        mIcon.setImageResource(id);
    }

    public ImageView getIcon(){
        return mIcon;
    }

    public interface OnTapListener{
        void onTap(final UIComponent target);
    }
}
