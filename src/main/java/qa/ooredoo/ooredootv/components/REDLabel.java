/*
 * Wraps a single TextView, centered in this component. By default it shows one line with an end
 * ellipsis, in the regular font at size 12, white. The setters and getLabel let callers restyle
 * the inner TextView, for example turning multi-line mode on.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import qa.ooredoo.ooredootv.utils.FontManager;

public class REDLabel extends UIComponent {

    protected TextView mLabel;

    public REDLabel(@NonNull Context context) {
        super(context);
    }
    public REDLabel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public REDLabel(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        mLabel  = new TextView(context);
        // One line with an end ellipsis by default. Callers that need wrapping must undo this
        // through getLabel.
        mLabel.setSingleLine(true);
        mLabel.setMaxLines(1);
        mLabel.setEllipsize(TextUtils.TruncateAt.END);
        applyFont(mLabel, FontManager.OOREDOO_REGULAR, 12, Color.WHITE);
        addView(mLabel);
        setTextColor(Color.WHITE);

        //Center the label
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mLabel.setLayoutParams(params);
        mLabel.setText("");
    }

    @Override
    public void setText(String text) {
        // The text goes both to UIComponent's setText and to the TextView, and the TextView is
        // what readers such as getTitleText see.
        super.setText(text);
        mLabel.setText(text);
    }
    public void setTextColor(int color){
        mLabel.setTextColor(color);
    }

    public void setTextLayoutParams(LayoutParams params){
        mLabel.setLayoutParams(params);
    }
    public  void setTextGravity(int align){
        // The cast holds because init assigns params of this LayoutParams type, and
        // setTextLayoutParams accepts only that type.
        LayoutParams params = (LayoutParams)mLabel.getLayoutParams();
        params.gravity      = align;
        mLabel.setLayoutParams(params);
    }
    public  void applyFont(int size, int height, int color){
        // Passes the arguments unchanged to UIComponent's applyFont, using this label's TextView.
        applyFont(mLabel, size, height, color);
    }

    public void setTextSize(int size)
    {
        // TextView.setTextSize(float) reads the size in scaled pixels (sp).
        mLabel.setTextSize(size);
    }

    public  TextView getLabel(){
        return  mLabel;
    }
}
