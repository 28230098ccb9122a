/*
 * Runs a five-second refresh loop on the main thread that calls update() on each registered
 * IRefresh. getInstance() creates one shared instance, whose constructor starts the loop. Cells
 * join through addToQueue and leave through removeFromQueue, and a weak map and a list both record
 * membership. reset() stops the loop, empties both collections and clears the shared instance, so
 * the next getInstance() starts a new loop.
 */
package qa.ooredoo.ooredootv.backend.managers;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.WeakHashMap;

import qa.ooredoo.ooredootv.backend.interfaces.IRefresh;
import qa.ooredoo.ooredootv.components.universe.REDContentViewCell;
import qa.ooredoo.ooredootv.utils.Logger;

public class RefreshManager {
    /**
     * Interval in milliseconds: 1000 * 5 = 5000, so each pass starts five seconds after the
     * previous one ended.
     */
    private final int mDelay = 1000 * 5;
    private static RefreshManager sharedInstance;
    private Handler mHandler;
    private ArrayList<IRefresh> mCellsToRefresh;
    private WeakHashMap<IRefresh, Boolean> mCellsMap;

    public static RefreshManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RefreshManager();
        }

        return sharedInstance;
    }

    public RefreshManager() {
        // The handler is bound to the main looper, so update() always runs on the UI thread. The
        // first pass is posted here, so every instance built, including through the public
        // constructor, starts its own loop.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mRunnable, mDelay);
    }

    public void addToQueue(IRefresh cell) {
        if(mCellsToRefresh == null) {
            mCellsToRefresh = new ArrayList<>();
        }
        if(mCellsMap == null) {
            mCellsMap = new WeakHashMap<>();
        }

        // A cell already found in the map or in the list is not added again, so each cell gets at
        // most one update() per pass.
        if(!mCellsMap.containsKey(cell) && !mCellsToRefresh.contains(cell)) {
            mCellsMap.put(cell, true);
            mCellsToRefresh.add(cell);
        }
    }

    public void removeFromQueue(REDContentViewCell cell) {
        if(mCellsMap != null && mCellsMap.containsKey(cell)) {
            mCellsMap.remove(cell);
        }
        if(mCellsToRefresh != null && mCellsToRefresh.contains(cell)) {
            mCellsToRefresh.remove(cell);
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refreshComponents();
        }
    };

    public void refreshComponents() {
        try {
            if (mCellsToRefresh != null && mCellsToRefresh.size() > 0) {
                for (int i = 0; i < mCellsToRefresh.size(); i++) {
                    IRefresh cell = mCellsToRefresh.get(i);
                    if(cell != null) {
                        cell.update();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Logger.d("RefreshManager-->", "index problem in refreshComponents");
        } finally {
            if(mHandler != null) {
                mHandler.postDelayed(mRunnable, mDelay);
            }
        }
    }

    public void reset() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if(mCellsMap != null) {
            mCellsMap.clear();
            mCellsMap = null;
        }
        if(mCellsToRefresh != null) {
            mCellsToRefresh.clear();
            mCellsToRefresh = null;
        }
        sharedInstance = null;
    }
}
