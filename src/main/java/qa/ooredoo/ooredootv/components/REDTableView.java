/*
 * A vertically scrolling list that keeps cell views only for rows near the visible area.
 * setDataSource copies the JSON rows, builds one fixed-height Rect per row, sizes the inner
 * container to the total height and calls reloadData, which hides all cells and runs render.
 * render works outward from the scroll position, creating or reusing cells for neighbouring row
 * indexes and hiding those far off screen into mRecycler. A GestureDetector and Scroller drive
 * scrolling, and onDraw re-runs render whenever the scroll offset changed and advances a running
 * fling.
 */
package qa.ooredoo.ooredootv.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.defines.DOld;
import qa.ooredoo.ooredootv.utils.Logger;

public class REDTableView extends UIComponent
{
    public final  String                    TAG      = this.getClass().getSimpleName();
    public        REDTableViewDelegate      mDelegate;
    protected     Rect                      mInsetRect;
    /**
     * Live cells in ascending row order with no gaps, since render only adds the index right after
     * the last cell or right before the first.
     */
    protected     ArrayList<REDTableViewCell> mList;
    protected     JSONArray                 mDataSource;
    public        Scroller                  mScroller;
    protected     GestureDetector           mGestureDetector;
    /**
     * One Rect per data row, same index as mDataSource, holding the row's top and bottom in
     * container coordinates.
     */
    protected     ArrayList<Rect>           mLayout;
    protected     FrameLayout               mContainer;
    protected     int                       mContentHeight;
    protected     int                       mRowHeight;
    protected     int                       mContentWidth;
    /**
     * Cells hidden by removeCell; they stay attached to mContainer and are reused by cellAtIndex.
     */
    protected     ArrayList<REDTableViewCell> mRecycler;
    protected     int                       mCurrentScrollX;
    /**
     * Scroll position at the last render, compared in onDraw to catch scrolls not yet rendered.
     */
    protected     int                       mCurrentScrollY;
    protected     Class                     mRenderClass;
    /**
     * Static, so every table in the process shares one pool of spare Rects.
     */
    protected static ArrayList<Rect>        mRectRecycler = new ArrayList<>();

    public REDTableView(@NonNull Context context)
    {
        super(context);
    }

    @Override
    public void dealloc()
    {
        // After this the lists are null, so render, reloadData and setDataSource must not run on
        // this table again.
        super.dealloc();
        mScroller  = null;
        mGestureDetector = null;
        mDataSource = null;
        mList.clear();
        mList = null;
        mLayout.clear();
        mLayout = null;
        mRecycler.clear();
        mRecycler = null;
        mRenderClass = null;
        mDelegate = null;
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);

        mDelegate   = null;
        mInsetRect = new Rect(0, 0, 0, 0);
        mList = new ArrayList<>();
        mRecycler = new ArrayList<>();
        mLayout    = new ArrayList<>();
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mScroller = new Scroller(context);
        mScroller.setFriction(0.09f);

        // Pixel row height; render divides by it, so it has to be positive.
        mRowHeight = dpToPx(DOld.EPG_ROW_HEIGHT);

        mRenderClass = REDTableViewCell.class;

        setFrame_2(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mContainer = new FrameLayout(context);
        addView(mContainer);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(params);

        // Lets onDraw run for this container, which drives rendering during scrolls and flings.
        setWillNotDraw(false);
    }

    // Shared pool of Rect instances reused for cell layouts
    public static void recycleRect(Rect rect)
    {
        mRectRecycler.add(rect);
    }

    public static void recycleRect(ArrayList<Rect> list)
    {
        int len = list.size();

        for ( int i = 0; i < len; i++ )
        {
            mRectRecycler.add(list.get(i));
        }
        list.clear();
    }

    public static Rect getRecycledRect(int left, int top, int right, int bottom)
    {
        Rect rect = null;

        // Takes the first pooled Rect and overwrites its coordinates; with an empty pool a new one
        // is allocated.
        if ( mRectRecycler.size() > 0 )
        {
            rect = mRectRecycler.get(0);
            mRectRecycler.remove(rect);
            rect.set(left, top, right, bottom);
        }
        else
            rect = new Rect(left, top, right, bottom);

        return rect;
    }

    public void reloadData()
    {
        removeAllCells();

        if ( mDataSource != null && mDataSource.length() != 0 )
        {
            render();
        }
    }

    /**
     * Only newly constructed cells use the new class; cells already in mRecycler are reused as
     * they are.
     */
    public REDTableView setRenderClass(Class renderClass)
    {
        mRenderClass = renderClass;
        return this;
    }

    public REDTableView setRowHeight(int height)
    {
        // Takes dp. Existing row Rects keep the old height until generateLayout runs again on the
        // next setDataSource.
        mRowHeight = dpToPx(height);
        return this;
    }

    protected REDTableViewCell getFirstCell()
    {
        if ( mList.size() > 0 )
            return mList.get(0);
        return null;
    }

    protected REDTableViewCell getLastCell()
    {
        if ( mList.size() > 0 )
            return mList.get(mList.size()-1);
        return null;
    }

    protected REDTableViewCell cellAtIndex(int i)
    {
        REDTableViewCell cell = null;

        int len = mRecycler.size();
        if ( len > 0 )
        {
            // Reuses the most recently hidden cell and rebinds it below, so a cell shows stale
            // content for any field its setData does not overwrite.
            cell = mRecycler.get(len - 1);
            mRecycler.remove(cell);
        }
        else
        {
            try
            {
                // The render class needs a public constructor taking only a Context, as
                // getConstructor finds public constructors only.
                cell = (REDTableViewCell)mRenderClass.getConstructor(Context.class).newInstance(getContext());
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }

        cell.mIndex = i;
        try
        {
            cell.setData(mDataSource.getJSONObject(i));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        cell.setLayoutParams(cellFrameAtIndex(i, cell));
        return cell;
    }

    protected FrameLayout.LayoutParams cellFrameAtIndex(int i, REDTableViewCell cell)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cell.getLayoutParams();
        Rect rect = mLayout.get(i);
        if ( params == null )
        {
            params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, rect.height());
        }
        params.height = rect.height();
        // Rows sit at full width, placed by top margin inside the container.
        params.setMargins(0, rect.top, 0, 0);
        cell.setFrameRect(rect);
        return params;
    }

    protected REDTableViewCell pushCell(REDTableViewCell cell)
    {
        // A recycled cell is still a child of mContainer, so it is added only the first time.
        if ( cell.getParent() == null )
            mContainer.addView(cell);

        mList.add(cell);
        cell.setVisibility(VISIBLE);
        return cell;
    }

    protected REDTableViewCell unShitCell(REDTableViewCell cell)
    {
        if ( cell.getParent() == null )
            mContainer.addView(cell);

        mList.add(0, cell);
        cell.setVisibility(VISIBLE);
        return cell;
    }

    protected REDTableViewCell removeCell(REDTableViewCell cell)
    {
        cell.getParent();

        FrameLayout container = mContainer;

        Logger.d(TAG, "Removing cell index: " + cell.mIndex);

        mList.remove(cell);
        cell.setVisibility(INVISIBLE);

        // The cell is hidden rather than detached; the contains check keeps it from entering the
        // recycler twice.
        if ( mRecycler.contains(cell) == false )
            mRecycler.add(cell);

        return cell;
    }

    protected JSONArray cloneSource(JSONArray source)
    {
        JSONArray result = null;

        if ( source != null )
        {
            // The result is a new array, so later adds or removes on the caller's array do not
            // change these rows.
            result = new JSONArray();
            try
            {
                for (int i = 0; i < source.length(); i++)
                {
                    // getJSONObject throws on a non-object element, which ends the copy and keeps
                    // only the rows before it.
                    result.put(source.getJSONObject(i));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setDataSource(JSONArray source)
    {
        mDataSource = cloneSource(source);

        generateLayout();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mContainer.getLayoutParams();
        if ( params == null )
        {
            params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, mContentHeight);
        }
        params.height = mContentHeight;
        mContainer.setLayoutParams(params);

        // Example: content 300px, view 200px and scrollY 150 give a new scrollY of 100; content
        // shorter than the view gives 0.
        if ( getScrollY() > mContentHeight - getHeight() )
            this.setScrollY(Math.max(0, mContentHeight - getHeight()));
        reloadData();
    }

    protected void generateLayout()
    {
        recycleRect(mLayout);
        int top = 0;
        int i = 0;
        mContentHeight = 0;
        mContentWidth   = 0;
        // Example: 3 rows at 100px give tops 0, 100 and 200 and a content height of 300; each Rect
        // has zero width and mContentWidth stays 0.
        for ( i = 0; i < mDataSource.length(); i++)
        {
            Rect rect = getRecycledRect(0, top, 0, mRowHeight + top);
            mLayout.add(rect);
            top += mRowHeight;
            mContentHeight +=mRowHeight;
        }
    }

    protected void requestRender()
    {
        this.invalidate();
        this.requestLayout();
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            boolean result = true;
            // Any touch-down stops a running fling; returning true makes the down event consumed,
            // so this view keeps receiving the rest of the gesture.
            if (mScroller.isFinished())
            {
                result = true;
            } else
            {
                mScroller.forceFinished(true);
                result = true;
            }
            return result;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            int width = getWidth() - mInsetRect.right;
            int height = getHeight() - mInsetRect.bottom;

            // Limits are content size minus visible size, or 0 when content fits; velocities are
            // negated because the scroll offset moves opposite to the finger.
            int right = width < mContentWidth ? mContentWidth - width : 0;
            int bottom = height < mContentHeight ? mContentHeight - height : 0;

            mScroller.fling(getScrollX(), getScrollY(), -(int)velocityX, -(int)velocityY, 0, right, 0, bottom);
            render();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // The detector's distances are previous point minus current point, so they add
            // straight onto the scroll offset.
            int dx = (int)distanceX;
            int dy = (int)distanceY;

            int sx = getScrollX();
            int sy = getScrollY();

            // Horizontal scroll out bounds
            if ( sx + dx < 0 )
                dx = 0 - sx;

            // Vertical scroll out bounds
            if ( sy + dy < 0 )
                dy = 0 - sy;

            int width = getWidth() - mInsetRect.right;
            int height = getHeight() - mInsetRect.bottom;

            // Axis lock for diagonal drags: a ratio above 1 keeps only vertical motion, otherwise
            // only horizontal. Example: dx 3, dy 10 gives 3.33 and drops dx; dx 10, dy 10 gives 1
            // and drops dy.
            float ratio = dx != 0 ? Math.abs((float)dy / dx) : 0;

            boolean either = dx == 0 || dy == 0;

            // While mContentWidth is 0, as generateLayout leaves it, dx is dropped here for any
            // view width of 0 or more.
            if ( mContentWidth <= width ||
                    ( !either && ratio > 1 ) )
            {
                dx = 0;
            } else {

                // Right scroll out bounds
                if (sx + dx > mContentWidth - width)
                {
                    dx = mContentWidth - sx - width;
                }
            }

            // Vertical

            if ( mContentHeight <= height ||
                    ( !either && ratio <= 1 ) )
            {
                dy = 0;
            } else
            {
                // Scroll out bounds
                if ( sy + dy > mContentHeight - height )
                {
                    dy = mContentHeight - sy - height;
                    // Runs on every drag that would pass the bottom, not once, so the hook can
                    // fire many times at the end of the list.
                    scrollingDidReachEndOfList();
                }
            }

            scrollBy(dx, dy);
            render();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e){

            int x = (int)e.getX();
            int y = (int)e.getY();

            // Adding the scroll offset gives onTap content coordinates rather than view
            // coordinates.
            int sx = getScrollX() + x;
            int sy = getScrollY() + y;
            onTap(sx, sy);
            return true;
        }
    }

    protected void onTap(int x, int y)
    {
        // Override me
    }

    protected void removeAllCells()
    {
        Logger.d(TAG, "Remove All cells TableView");

        REDTableViewCell cell;
        for( cell = getFirstCell() ; cell != null; cell = getFirstCell())
        {
            removeCell(cell);
        }
    }

    protected void render()
    {
        if ( mDataSource != null && mDataSource.length() != 0 )
        {
            int count = mDataSource.length();

            int sy = getScrollY();

            mCurrentScrollX = getScrollX();
            mCurrentScrollY = sy;
            REDTableViewCell view = getLastCell();

            // An empty list starts at the row under the top edge. Example: row height 100 and
            // scrollY 250 give index 2, clamped to the last row when scrolled past the data.
            int idx = sy / mRowHeight;
            idx = idx < count ? idx : count - 1;

            if ( view == null )
                view = pushCell(cellAtIndex(idx));

            // Appends rows while the last one starts less than two rows below the visible bottom;
            // since only the next index is added each time, a long jump builds every row in
            // between before the trim drops them.
            while ( view != null && view.getFrameY() < sy + getHeight() + mRowHeight * 2 && view.mIndex < count - 1 )
            {
                view = cellAtIndex(view.mIndex + 1);
                if ( view != null )
                    pushCell(view);
            }

            view = getFirstCell();
            // Prepends rows while the first one ends no more than two rows above the visible top.
            while ( view != null && ( view.getFrameY() + mRowHeight ) >= ( sy - mRowHeight * 2 ) && view.mIndex > 0 )
            {
                view = cellAtIndex(view.mIndex - 1);
                if ( view != null )
                    unShitCell(view);
            }

            view = getFirstCell();
            // Trimming uses four rows, wider than the two-row fill margin, so small back-and-forth
            // scrolls do not hide and recreate the same cells. Example: row 100, height 500,
            // scrollY 1000: trimming hides cells starting above 600 or below 1900.
            int v1 = sy - mRowHeight * 4;

            while ( view != null && (view.getFrameY() < v1) )
            {
                Logger.d( TAG ,"Removing cell from firstCell firstCell.getFrameY(): " + view.getFrameY() + " v1: " + v1);
                removeCell(view);
                view = getFirstCell();
            }
            view = getLastCell();
            int v2 = sy + getHeight() + mRowHeight * 4;

            while ( view != null && (view.getFrameY() > v2) )
            {
                Logger.d( TAG ,"Removing cell from lastCell lastCell.getFrameY(): " + view.getFrameY() + " v2: " + v2);
                removeCell(view);
                view = getLastCell();
            }

            int len = mList.size();
            for ( int i = 0; i < len; i++ )
            {
                mList.get(i).onRender(mCurrentScrollX, mCurrentScrollY, mContentHeight, mContentHeight);
            }
        }
        else
        {
            removeAllCells();
        }
    }

    @Override
    protected void onDraw(Canvas c)
    {
        super.onDraw(c);

        // Catches scrolls made outside render, such as a fling step, on the next draw.
        if ( mCurrentScrollX != getScrollX() || mCurrentScrollY != getScrollY() )
        {
            render();
        }

        if ( mScroller.computeScrollOffset() )
        {
            // Advances a running fling one step; the check above renders the new offset on the
            // following draw.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The visible range depends on height, so cells are recomputed for the new size.
        requestRender();
        render();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mGestureDetector.onTouchEvent(event);
    }

    public interface REDTableViewDelegate
    {
        public void scrollingDidReachEndOfList();
        public void didSelectItem(JSONObject data);
    }

    /**
     * Empty hook called from onScroll when a drag reaches the bottom.
     */
    protected void scrollingDidReachEndOfList()
    {
    }
}
