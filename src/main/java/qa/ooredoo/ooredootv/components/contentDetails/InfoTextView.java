/*
 * Text view preset for one-line info text: regular brand font, 14 dp, white, cut with an ellipsis
 * at the end when it does not fit.
 */
package qa.ooredoo.ooredootv.components.contentDetails;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;

import qa.ooredoo.ooredootv.utils.FontManager;

public class InfoTextView extends AppCompatTextView {

    public InfoTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from the only constructor, so every instance starts with this style.
     */
    private void init(){
        FontManager.apply(this, FontManager.OOREDOO_REGULAR);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setTextColor(Color.WHITE);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(1);
        setSingleLine(true);
    }
}
