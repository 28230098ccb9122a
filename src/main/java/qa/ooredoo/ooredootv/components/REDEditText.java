/*
 * Builds a text input with a floating hint: a single-line EditText at the bottom, a hint label
 * above it and a 2 dp grey underline. The hint shrinks to 70% when the field gains focus or gets a
 * value, and grows back when focus leaves an empty field; onFocusChange and setValue drive these
 * changes. mIsFocusedAuto lets the first focus shrink the hint even when the field already holds
 * text that was not set through setValue.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import qa.ooredoo.ooredootv.utils.FontManager;

public class REDEditText extends UIComponent implements View.OnFocusChangeListener {
    protected Animation mScaleIn,mScaleOut;
    protected EditText mTextField;
    protected TextView mHintLabel;
    /**
     * True until setValue stores text or the first focus change happens; while it is true,
     * focusing a non-empty field still shrinks the hint.
     */
    public boolean mIsFocusedAuto = true;

    public REDEditText(Context context) {
        super(context);
    }


    @Override
    protected void init(Context context){
        super.init(context);

        mTextField = new EditText(context);
        mTextField.setOnFocusChangeListener(this);
        mTextField.setBackgroundColor(Color.TRANSPARENT);
        mTextField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mTextField.setTextColor(Color.WHITE);
        mTextField.setMaxLines(1);
        mTextField.setSingleLine(true);
        mTextField.setPadding(dpToPx(5), 0, 0, dpToPx(7));
        applyFont(mTextField, FontManager.OOREDOO_REGULAR, 16, Color.WHITE);

        // cursor fix - reset the cursor drawable so the cursor uses the text color
        try{
            // If the private field cannot be found or set, the exception is ignored and the
            // default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mTextField, 0);
        }catch (Exception e){

        }

        mHintLabel = new TextView(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = dpToPx(10);
        params2.topMargin = dpToPx(20);
        mTextField.setLayoutParams(params);
        mHintLabel.setLayoutParams(params2);
        mHintLabel.setTextSize(14);
        mHintLabel.setTextColor(Color.WHITE);
        mHintLabel.setSingleLine();
        mHintLabel.setMaxLines(1);
        applyFont(mHintLabel, FontManager.OOREDOO_HEAVY, 18, Color.WHITE);

        // animation that should be applied on hint

        mScaleIn = new ScaleAnimation(1,0.7f,1,0.7f,-dpToPx(20),-dpToPx(50));
        // Both animations pivot at (-20 dp, -50 dp) from the label's top-left corner, so scaling
        // moves the hint up and to the left as well as resizing it. Fill-after keeps the final
        // scale once the animation is done.
        mScaleIn.setFillAfter(true);
        mScaleIn.setFillEnabled(true);
        mScaleIn.setDuration(300);

        mScaleOut = new ScaleAnimation(0.7f,1,0.7f,1,-dpToPx(20),-dpToPx(50));
        mScaleOut.setFillAfter(true);
        mScaleOut.setFillEnabled(true);
        mScaleOut.setDuration(300);


        View v = new View(context);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2));
        params.gravity = Gravity.BOTTOM;
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.parseColor("#B3B3B3"));
        // Added after the field, so the underline draws over the bottom edge of the field.
        this.addView(mTextField);
        this.addView(mHintLabel);
        this.addView(v);


    }


    /**
     * A non-empty value shrinks the hint at once and stops the first focus from shrinking it
     * again; null or empty text leaves the hint as it is.
     */
    public void setValue(String s){
        mTextField.setText(s);
        if(s != null && !s.isEmpty()) {
            mHintLabel.startAnimation(mScaleIn);
            mScaleIn.start();
            mIsFocusedAuto = false;
        }
    }

    public void setHint(String s){
        mHintLabel.setText(s);
    }
    public void setHint(String s, int gravity){
        mHintLabel.setGravity(gravity);
        mHintLabel.setText(s);
    }

    /**
     * Returns an empty string rather than null when no text is available.
     */
    public String getValue(){
        if(mTextField != null && mTextField.getText() != null) {
            return mTextField.getText().toString();
        }else{
            return  "";
        }

    }

    private boolean isEmpty(){
        return mTextField.getText() == null || mTextField.getText().toString().isEmpty();
    }

    /**
     * Masks the input as a password.
     */
    public void setSecureField(){
        mTextField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
    /**
     * Gaining focus on an empty field, or on a non-empty field the first time, shrinks the hint.
     * Losing focus on an empty field restores it, and losing focus with text keeps it small. Any
     * focus change then clears mIsFocusedAuto.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus && isEmpty()){
            mHintLabel.startAnimation(mScaleIn);
        }else if(hasFocus && !isEmpty() && mIsFocusedAuto){
            mHintLabel.startAnimation(mScaleIn);
        }else if(!hasFocus && isEmpty()){
            mHintLabel.startAnimation(mScaleOut);
        }

        mIsFocusedAuto = false;
    }

    public EditText getTextField(){
        return mTextField;
    }
    public TextView getHintLabel(){
        return mHintLabel;
    }
}
