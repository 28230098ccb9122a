/*
 * Underlines a REDSimpleButton's label by adding the underline paint flag once the base init has
 * built mLabel.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;

/**
 * REDSimpleButton whose label text is underlined.
 */
public class REDUnderLinedButton extends REDSimpleButton
{
    public REDUnderLinedButton(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        // The OR keeps the paint flags already set on the label.
        mLabel.setPaintFlags(mLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
