/*
 * Builds a pill-shaped gray text field in a FrameLayout. init creates a rounded background, a left
 * icon, a single-line EditText and a covering view, and layoutViews then sizes them from the fixed
 * 44 dp HEIGHT. The covering view, shown through showBlockView, sits above the EditText and
 * absorbs taps. The other methods forward hint, text, input type, IME action and listener to the
 * EditText, and the text setters ignore null strings.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.utils.FontManager;

public class RoundedEditText extends UIComponent {

    /**
     * Height in dp of the edit area; the corner radius is half of it, which makes both ends fully
     * round.
     */
    public static final int HEIGHT = 44;
    protected EditText mEditText;
    protected ImageView mLeftIcon;
    protected ImageView mBlockingView;
    protected GradientDrawable mBackgroundDrawable;
    protected GradientDrawable mDrawable;

    public RoundedEditText(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mBackgroundDrawable = new GradientDrawable();
        mBackgroundDrawable.setColor(D.colors.GRAY_TEXT_FIELD);

        // setBackground exists from API 16 on; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(mBackgroundDrawable);
        } else {
            setBackgroundDrawable(mBackgroundDrawable);
        }

        mLeftIcon = new ImageView(context);
        mLeftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mLeftIcon);

        mEditText = new EditText(context);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        applyFont(mEditText, FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
        mEditText.setHintTextColor(Color.WHITE);

        mEditText.setMaxLines(1);
        mEditText.setSingleLine(true);

        // Sets TextView's private cursor resource to 0 through reflection. If the field is absent
        // or access fails, the exception is swallowed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            @DrawableRes int cursorDrawableRes = 0;
            mCursorDrawableRes.set(mEditText, cursorDrawableRes);
        }catch (Exception e){

        }
        addView(mEditText);

        // Added last, so the FrameLayout draws it above the icon and the EditText. Being
        // clickable, it takes the taps that would otherwise reach them, and it makes no click
        // sound. It uses the same gray and corner radius as the field.
        mBlockingView = new ImageView(context);
        mDrawable = new GradientDrawable();
        mDrawable.setColor(D.colors.GRAY_TEXT_FIELD);
        mBlockingView.setImageDrawable(mDrawable);
        mBlockingView.setVisibility(GONE);
        mBlockingView.setClickable(true);
        mBlockingView.setSoundEffectsEnabled(false);
        addView(mBlockingView);

        // Must run after both drawables exist, because it sets their corner radius.
        layoutViews();
    }

    public void setHintText(String text){
        if(text == null) return;
        mEditText.setHint(text);
    }

    public String getText(){
        // Returns an empty string instead of null when the EditText has no Editable.
        if(mEditText.getText() != null)
            return mEditText.getText().toString();
        return "";
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
        mEditText.setOnEditorActionListener(listener);
    }

    public void setLeftIcon(int resId){
        mLeftIcon.setImageResource(resId);
    }

    public int getEditTextHeight(){
        return dpToPx(HEIGHT);
    }

    public void showBlockView(boolean show){
        if(show){
            mBlockingView.setVisibility(VISIBLE);
        }else {
            mBlockingView.setVisibility(GONE);
        }
    }

    public void setSecureField(){
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setImeOptions(int action){
        mEditText.setImeOptions(action);
    }

    public void setInputType(int type){
        mEditText.setInputType(type);
    }

    @Override
    public void setText(String text) {
        // A null value leaves the current text as it is; the empty base version is not called.
        if(text != null)
            mEditText.setText(text);
    }

    protected void layoutViews(){
        int icon_side = dpToPx(25);
        int margins = dpToPx(5);
        int edit_text_height = dpToPx(HEIGHT);

        LayoutParams lp = new LayoutParams(icon_side, icon_side);
        lp.leftMargin = margins;
        lp.gravity = Gravity.CENTER_VERTICAL;
        mLeftIcon.setLayoutParams(lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, edit_text_height);
        // The left margin of 25 + 5 = 30 dp clears the icon and its margin; the right margin is 10
        // dp.
        lp.setMargins(icon_side + margins, 0, margins * 2, 0);
        mEditText.setLayoutParams(lp);

        // For example, 44 dp at density 3 is 132 px, which gives a 66 px radius, so both short
        // ends are semicircles.
        mBackgroundDrawable.setCornerRadius(edit_text_height / 2);
        mDrawable.setCornerRadius(edit_text_height / 2);
    }
}
