package qa.ooredoo.ooredootv.components.universe;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

//linear layout manager with predictive item animations turned off
public class REDLinearLayoutManager extends LinearLayoutManager {

    //constructors
    public REDLinearLayoutManager(Context context) {
        super(context);
    }

    public REDLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public REDLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //disable predictive animation in recycler view
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false skips RecyclerView's pre-layout pass, so appearing and disappearing
        // items are not animated from predicted off-screen positions.
        return false;
    }
}
