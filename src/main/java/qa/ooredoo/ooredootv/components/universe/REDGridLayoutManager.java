package qa.ooredoo.ooredootv.components.universe;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

//grid layout manager with predictive item animations turned off
public class REDGridLayoutManager extends GridLayoutManager {

    //calls parent
    public REDGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //calls parent
    public REDGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    //calls parent in here.
    public REDGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    //disable predictive animation
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass for predictive animations.
        // Items moving in or out of view appear or vanish at their final positions.
        return false;
    }
}
