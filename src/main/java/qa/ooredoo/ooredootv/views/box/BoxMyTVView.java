/*
 * My TV screen for the box; it reuses MyTVView but replaces the item click handler so that tapping
 * an item posts a notification carrying that cell's data. init builds the handler once and
 * getItemClickHandler returns that same instance, while long presses do nothing.
 */
package qa.ooredoo.ooredootv.views.box;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.views.universe.MyTVView;

public class BoxMyTVView extends MyTVView {

    RecyclerItemClickListener.OnItemClickListener mItemHandler;

    public BoxMyTVView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mItemHandler  = new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked view is cast to REDContentViewCell, so every item view in this list
                // must be one.
                NotificationCenter.postNotification("OPEN_CONTENT_DETAILS_FROM_BOX", ((REDContentViewCell)view).getData());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };
    }

    @Override
    protected RecyclerItemClickListener.OnItemClickListener getItemClickHandler() {
        return mItemHandler;
    }
}
