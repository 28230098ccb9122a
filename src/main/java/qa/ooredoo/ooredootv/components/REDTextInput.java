/*
 * Wraps a single-line EditText in a FrameLayout that draws thin 1 dp separator lines in its own
 * onDraw: a bottom one by default and a top one when enabled. init builds the child and sets the
 * line flags. removeLines switches the lines off, and setupRoundRect also puts a white rounded
 * background behind the text. The other methods pass text, hint, color, size and input type
 * straight to the inner EditText, so getText returns what the user typed.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.utils.FontManager;

public class REDTextInput extends UIComponent {
    /**
     * onDraw reads these flags each time it runs, so a change shows up on the next redraw.
     */
    public Boolean mTopLine;
    public Boolean mBottomLine;
    protected EditText mInputText;

    private Paint mPaint;
    private Rect mRect;
    protected ImageView mBackgroundImage;
    protected GradientDrawable mBackgroundDrawable;

    public REDTextInput(@NonNull Context context) {
        super(context);
    }

    public REDTextInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public REDTextInput(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from UIComponent's constructor before this class's constructor body. The fields here
     * have no initializers, so the values assigned below are kept.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(DOld.colors.RED_COLOR);
        mInputText = new EditText(context);
        // Plain text with suggestions turned off; hideInputs later replaces this whole mask.
        mInputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        addView(mInputText);
        mTopLine = false;
        mBottomLine = true;
        // applyFont sets black here, but the white set two lines below wins because it is applied
        // last.
        applyFont(mInputText, FontManager.OOREDOO_REGULAR, 14, Color.BLACK);
        mInputText.setBackgroundColor(Color.TRANSPARENT);
        mInputText.setTextColor(Color.WHITE);
        mInputText.setMaxLines(1);
        mInputText.setSingleLine(true);
        // 50 dp tall, centred vertically, with small dp margins; setInputMargin replaces these
        // params completely.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(50));
        lp.setMargins(dpToPx(5), dpToPx(2), dpToPx(3), 0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mInputText.setLayoutParams(lp);

        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
        }catch (Exception e){

        }

        // ViewGroups skip onDraw by default, and without this call the separator lines would never
        // be painted.
        setWillNotDraw(false);
    }

    /**
     * Margins are given in dp and converted to pixels. The new params fill the parent in both
     * directions and drop the centre gravity set in init. Returns this so calls can be chained.
     */
    public REDTextInput setInputMargin(int left, int top, int right, int bottom){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
        mInputText.setLayoutParams(lp);
        return this;
    }



    public REDTextInput removeLines(){
        mBottomLine = false;
        mTopLine = false;
        return this;
    }

    /**
     * Turns the lines off first, then adds the background only once. The null check makes repeated
     * calls return without stacking extra image views.
     */
    public REDTextInput setupRoundRect(){
        removeLines();
        if(mBackgroundDrawable == null) {
            mBackgroundDrawable = new GradientDrawable();
            mBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            mBackgroundDrawable.setCornerRadius(dpToPx(5));
            mBackgroundDrawable.setColor(Color.WHITE);
            mBackgroundImage = new ImageView(getContext());
            // Index 0 puts the background first in child order, so the FrameLayout draws it
            // beneath the EditText.
            addView(mBackgroundImage, 0);
            mBackgroundImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mBackgroundImage.setImageDrawable(mBackgroundDrawable);
        }
        return this;
    }

    public void setTextColor(int color){
        mInputText.setTextColor(color);
    }

    public void setTextSize(int size){
        mInputText.setTextSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBottomLine){
            // A 1 dp strip along the bottom edge; at density 3 it covers the last 3 px rows. mRect
            // is reused so no object is allocated during draw.
            mRect.set(0, getHeight() - dpToPx(1), getWidth(), getHeight());
            canvas.drawRect(mRect, mPaint);
        }
        if(mTopLine){
            mRect.set(0, 0, getWidth(), dpToPx(1));
            canvas.drawRect(mRect, mPaint);
        }
    }

    public void setPlaceHolder(String text){
        mInputText.setHint(text);
    }

    public void hideInputs(){
        // Replaces the input type mask, so the no-suggestions flag set in init is no longer part
        // of it.
        mInputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void setText(String text) {
        // The base version in UIComponent is empty; the visible text lives only in the EditText.
        super.setText(text);
        mInputText.setText(text);
    }

    public EditText getInputText() {
        return mInputText;
    }

    public String getText(){
        return mInputText.getText().toString();
    }
}
