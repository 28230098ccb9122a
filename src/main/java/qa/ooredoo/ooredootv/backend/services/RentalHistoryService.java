/*
 * Loads the user's rental history, then fetches content details for the rented items in pages of
 * 15. fetchRentalList queries the user's products, keeps the VOD rentals that are not packages in
 * mRentalsList and starts the first page. fetchNextBatch turns each rental into a display object
 * and requests content details to attach pictures. Pages do not chain: callers ask for later pages
 * with loadMore and read the collected results with getRentalDetails. mFetchId tags every reply so
 * that replies belonging to an earlier fetchRentalList are ignored.
 */
package qa.ooredoo.ooredootv.backend.services;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.network.URLLoader;

/**
 * RentalHistoryService
 * <p>
 * this is the service class, which aimed to retrieve rental history with descriptions
 */
public class RentalHistoryService extends AbstractService {

    /**
     * True only while a content details request is out; the product query does not set it.
     */
    public boolean mLoading;

    private int mStartIndex;
    /**
     * cancelFetching sets this to 15; it is 0 until then.
     */
    private int mRequestLength;

    public JSONArray mRentalsList;
    private JSONArray mBatchResult;
    /**
     * Rentals collected through getRentalDetails; it is emptied at each fetchRentalList.
     */
    private JSONArray mLoadedContent;
    /**
     * Latest request, either the product query or a details request; it is aborted when replaced
     * or cancelled.
     */
    private URLLoader mCurrentTask;
    /**
     * Generation counter. Each fetchRentalList increments it, and every callback compares it with
     * the value it captured.
     */
    private int mFetchId;
    public OnDataLoaded mDataLoadingState;

    @Override
    protected void init() {
        super.init();

        mLoading = false;
        mLoadedContent = new JSONArray();
    }

    public void loadMore() {
        if (!mLoading) {
            fetchNextBatch();
        }
    }

    public void fetchRentalList(String userId) {
        mLoadedContent = new JSONArray();
        final int fetchId = ++mFetchId;

        if (mCurrentTask != null) {
            mCurrentTask.abort();
        }
        mCurrentTask = BackendProxy.getInstance().mSubscriptionManager.queryProduct(userId, new OnArrayResult() {
            @Override
            public void onResult(JSONArray data) {
                // A reply to a fetch that a newer one replaced is left alone.
                if (fetchId != mFetchId) return;
                // Rewinds paging and empties mRentalsList before it is refilled. It also aborts
                // mCurrentTask, which is this query that has already finished.
                cancelFetching();
                if (null == data) {
                    if (mDataLoadingState != null) {
                        mDataLoadingState.onFailure();
                    }
                    return;
                }

                if (data != null && data.length() > 0) {
                    int size = data.length();

                    // keep only VOD rentals that are not packages
                    mRentalsList = new JSONArray();
                    // For example, an item with contenttype VIDEO_VOD and no package key is kept,
                    // while a package or any other content type is dropped.
                    for (int i = 0; i < size; i++) {
                        JSONObject item = data.optJSONObject(i);
                        if (!item.has("package")
                                && item.has("contenttype")
                                && item.optString("contenttype") != null
                                && item.optString("contenttype").equals("VIDEO_VOD")) {
                            JSONHelper.put(mRentalsList, item);
                        }
                    }
                }

                // An empty reply finishes here. A non-empty reply with no VOD rental goes on to
                // fetchNextBatch, which finds mRentalsList empty and reports finish.
                if (data.length() == 0) {
                    if (delegate != null) {
                        delegate.serviceDidFinishLoading();
                    }
                    return;
                }

                fetchNextBatch();
            }
        });

    }

    public void fetchNextBatch() {
        if (mLoading) {
            return;
        }

        // Also reached when every rental was filtered out.
        if (mRentalsList == null || mRentalsList.length() == 0) {
            if (delegate != null) {
                delegate.serviceDidFinishLoading();
            }
            return;
        }

        int counter = 0;
        JSONArray contentsArray = new JSONArray();
        mBatchResult = new JSONArray();

        // Each walked rental becomes a flat display object. Its content id and type are added to
        // the details request only when both are present.
        while (mStartIndex < mRentalsList.length() && counter < mRequestLength) {
            JSONObject rentalItem = mRentalsList.optJSONObject(mStartIndex);
            JSONObject contentObject = new JSONObject();
            JSONObject finalObject = new JSONObject();
            JSONHelper.put(finalObject, "name", rentalItem.optString("name"));
            JSONHelper.put(finalObject, "starttime", rentalItem.optString("starttime"));
            JSONHelper.put(finalObject, "endtime", rentalItem.optString("endtime"));
            JSONHelper.put(finalObject, "price", rentalItem.optString("price"));
            JSONHelper.put(finalObject, "points", rentalItem.optString("points"));
            JSONHelper.put(finalObject, "ordertime", rentalItem.optString("ordertime"));
            if (rentalItem.has("contenttype") && rentalItem.has("contentid")) {
                JSONHelper.put(contentObject, "id", rentalItem.optString("contentid"));
                JSONHelper.put(contentObject, "type", rentalItem.optString("contenttype"));
                JSONHelper.put(finalObject, "contentid", rentalItem.optString("contentid"));

                contentsArray.put(contentObject);
            }

            // Package fields are copied onto the object with isPackage "1", and they replace any
            // earlier keys of the same name, such as name or price.
            if (rentalItem.has("package")) {
                JSONHelper.put(finalObject, "isPackage", "1");
                Iterator<String> keys = rentalItem.optJSONObject("package").keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONHelper.put(finalObject, key, rentalItem.optJSONObject("package").opt(key));
                }
            }

            mBatchResult.put(finalObject);
            mStartIndex++;
            counter++;
        }

        // No content references on this page, so the delegate is updated without a request.
        // mStartIndex has already advanced, so the next loadMore continues past this page.
        if (contentsArray.length() == 0) {
            if (delegate != null) {
                delegate.serviceDataUpdate();
            }
            return;
        }

        if (contentsArray.length() > 0) {
            // Set only here, so fetchNextBatch returns at once until this reply is handled.
            mLoading = true;
            final int fetchId = mFetchId;

            mCurrentTask = BackendProxy.getInstance().mContentDetailsManager.loadContentDetails(contentsArray, new OnArrayResult() {
                @Override
                public void onResult(JSONArray data) {
                    // A stale reply returns before mLoading is cleared; the flag is reset by
                    // cancelFetching when the newer fetch's product reply arrives.
                    if (fetchId != mFetchId) return;
                    mLoading = false;
                    if (data == null) {
                        if (mDataLoadingState != null) {
                            mDataLoadingState.onFailure();
                        }
                        return;
                    }

                    if (data != null && data.length() > 0) {

                        //attach each content's picture to its rental item
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject contentItem = data.optJSONObject(i);
                            String id = contentItem.optString("id");

                            for (int k = 0; k < mBatchResult.length(); k++) {
                                JSONObject rentalItem = mBatchResult.optJSONObject(k);
                                if (rentalItem.has("contentid") && rentalItem.optString("contentid").equals(id)) {
                                    JSONHelper.put(rentalItem, "picture", contentItem.optJSONObject("picture"));
                                }
                            }
                        }
                        if (delegate != null) {
                            delegate.serviceDataUpdate();
                        }
                        return;
                    }
                    // An empty details reply reports finish instead of a data update.
                    if (delegate != null) {
                        delegate.serviceDidFinishLoading();
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
        super.reset();

        cancelFetching();
    }

    /**
     * Aborts the latest request (the handle is kept), sets the page size to 15, rewinds to index 0
     * and empties mRentalsList.
     */
    public void cancelFetching() {
        if (mCurrentTask != null) {
            mCurrentTask.abort();
        }
        mRequestLength = 15;
        mStartIndex = 0;
        mLoading = false;

        mRentalsList = new JSONArray();

    }

    /**
     * Appends the latest page each call, so it needs a batch built by fetchNextBatch first, and
     * repeated calls for the same page add it again.
     */
    public JSONArray getRentalDetails() {
        for (int i = 0; i < mBatchResult.length(); i++) {
            mLoadedContent.put(mBatchResult.optJSONObject(i));
        }

        return mLoadedContent;
    }


    /**
     * Empty here; loading starts through fetchRentalList instead.
     */
    @Override
    public void loadContent() {
    }
}
