/*
 * Tracks the live pages in mHolders from instantiateItem to destroyItem, and each holder remembers
 * the position it was made for. notifyDataSetChanged rebinds the live pages in place before the
 * pager calls getItemPosition, so the pages that are kept show the new data without being
 * recreated.
 */
package qa.ooredoo.ooredootv.components.universe.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter driven like a RecyclerView adapter: each page is a ViewHolder made by
 * onCreateViewHolder and filled by onBindViewHolder. A tap on a page reaches mDelegate with the
 * page position.
 */
public abstract class RecyclerPagerAdapter extends PagerAdapter {

    public OnPagerItemTapListener mDelegate;
    /**
     * A position can be instantiated again before its old holder is destroyed; the newer holder
     * then replaces the older one here.
     */
    private SparseArray<ViewHolder> mHolders = new SparseArray<>();

    public interface OnPagerItemTapListener {
        void onItemTap(int position);
    }

    public static class ViewHolder {
        public final View itemView;
        private int mPosition;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract int getItemCount();

    protected abstract void onNotifyItemChanged(ViewHolder holder);

    public abstract void onBindViewHolder(ViewHolder holder, int position);

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view type passed is always 0.
        ViewHolder holder = onCreateViewHolder(container, 0);
        holder.mPosition = position;
        onBindViewHolder(holder, position);
        // The listener captures the position the page was created for; rebinding does not change
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null)
                    mDelegate.onItemTap(position);
            }
        });
        container.addView(holder.itemView);
        mHolders.put(position, holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        // The identity check keeps a newer holder for the same position when an older one is
        // destroyed after being replaced.
        if (mHolders.get(position) == holder)
            mHolders.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewHolder) object).itemView;
    }

    /**
     * Pages past the new end are dropped by the pager; the others stay and are rebound below.
     */
    @Override
    public int getItemPosition(Object object) {
        // With 5 pages shrinking to 3, holders at positions 0 to 2 get POSITION_UNCHANGED and
        // holders at 3 and 4 get POSITION_NONE.
        return ((ViewHolder) object).mPosition < getItemCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        int count = getItemCount();
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.valueAt(i);
            if (holder.mPosition < count) {
                onBindViewHolder(holder, holder.mPosition);
                onNotifyItemChanged(holder);
            }
        }
        // Called last, so when the pager queries getItemPosition the kept pages already hold the
        // new data.
        super.notifyDataSetChanged();
    }
}
