/*
 * Loads current programs for the enabled channel list in batches of 30 and notifies the delegate
 * as each batch is handled. fetchChannelsPrograms picks the box or non-box list, rewinds paging
 * with cancelFetching, then starts fetchNextBatch. Each reply attaches programs to the global
 * channel objects and calls loadMore, so batches chain until the list runs out. mLoading stops a
 * second batch from starting while one is in flight, and getChannels adds the latest batch to
 * mCurrentLoadedChannels.
 */
package qa.ooredoo.ooredootv.backend.services;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnDataLoaded;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.helpers.JSONHelper;

/**
 * ChannelsProgramService
 * this is the service class, which aimed to retrieve channels with their current programs
 */
public class ChannelsProgramService extends AbstractService {
    /**
     * True while a program request is outstanding. It is cleared at the start of reply handling so
     * the chained loadMore can start the next batch.
     */
    public Boolean mLoading;

    /**
     * Next index into mChannelsList. It advances once per channel walked and is rewound to 0 by
     * cancelFetching.
     */
    private int mStartIndex;
    /**
     * cancelFetching sets this to 30; it stays 0 before that, so a batch started before
     * fetchChannelsPrograms or reset walks no channels.
     */
    private int mRequestLength;

    private JSONArray mChannelsList;
    public JSONArray mCurrentLoadedChannels;

    /**
     * Every channel walked by the latest batch, whether or not it needed a request; it is replaced
     * when each batch starts.
     */
    private JSONArray mBatchResult;

    public OnDataLoaded mDataLoadDelegate;

    @Override
    protected void init() {
        super.init();
        mLoading = false;
        mCurrentLoadedChannels = new JSONArray();
    }

    public void loadMore() {
        if (!mLoading) {
            fetchNextBatch();
        }
    }

    public void fetchChannelsPrograms(boolean isBox) {
        if (isBox) {
            mChannelsList = BackendProxy.getInstance().mChannelsManager.getBoxEnabledChannels();
        } else {
            mChannelsList = BackendProxy.getInstance().mChannelsManager.getEnabledChannels();
        }

        // Paging is rewound after the new list is chosen, so walking starts at index 0 of that
        // list.
        cancelFetching();

        if (delegate != null) {
            delegate.serviceWillStartLoading();
        }
        fetchNextBatch();
    }

    private void fetchNextBatch() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        int counter = 0;
        JSONArray requestList = new JSONArray();
        mBatchResult = new JSONArray();
        if (mChannelsList != null) {
            int limit = mChannelsList.length();
            Date currentDate = new Date();

            // A channel is requested when it has no currentProgram or when its program's parsed
            // endtime is before now; an endtime that does not parse means no request. For example,
            // 70 channels are walked as 0–29, 30–59 and 60–69.
            while (mStartIndex < limit && counter < mRequestLength) {
                JSONObject currentItem = mChannelsList.optJSONObject(mStartIndex);
                if (!currentItem.has("currentProgram")) {
                    requestList.put(currentItem.optString("id"));
                } else {
                    Date endTime = DateHelper.dateFromString(currentItem.optJSONObject("currentProgram").optString("endtime"));
                    if ((endTime != null) && endTime.before(currentDate)) {
                        requestList.put(currentItem.optString("id"));
                    }

                }

                mBatchResult.put(currentItem);

                mStartIndex++;
                counter++;
            }
        }

        // No channel in this batch needs a program, so the delegate is updated and the next batch
        // starts at once. This repeats synchronously through loadMore until some batch needs a
        // request or the list ends.
        if (requestList.length() == 0) {
            mLoading = false;
            if (delegate != null) {
                delegate.serviceDataUpdate();
            }
            if (mChannelsList != null && mStartIndex < mChannelsList.length()) {
                loadMore();
            }
            return;
        }

        if (requestList.length() > 0) {
            final BackendProxy backendProxy = BackendProxy.getInstance();
            // The handle is kept so cancelFetching can abort the request.
            urlLoader = backendProxy.mProgramGuideManager.getCurrentPrograms(requestList, new OnArrayResult() {

                @Override
                public void onResult(JSONArray data) {
                    mLoading = false;

                    // A null reply reports failure to mDataLoadDelegate and stops the chain;
                    // mLoading is already false, so a later loadMore can resume from mStartIndex.
                    if (null == data) {
                        if (mDataLoadDelegate != null) {
                            mDataLoadDelegate.onFailure();
                        }
                        return;
                    }

                    int size = data.length();

                    if (size > 0) {
                        // Each returned program list is matched by channelid against the batch.
                        // The object that receives currentProgram (the first program) and
                        // currentProgramList is the one getGlobalChannelById returns.
                        for (int i = 0; i < size; i++) {
                            for (int k = 0; k < mBatchResult.length(); k++) {
                                JSONArray programsOfChannel = data.optJSONArray(i);
                                if (programsOfChannel == null || programsOfChannel.length() <= 0) {
                                    continue;
                                }
                                JSONObject currentProgram = programsOfChannel.optJSONObject(0);
                                String channelId = currentProgram.optString("channelid");

                                JSONObject currentChannel = mBatchResult.optJSONObject(k);
                                String id = currentChannel.optString("id");
                                if (id.equals(channelId)) {
                                    JSONObject channel = backendProxy.mChannelsManager.getGlobalChannelById(channelId);
                                    int programsLength = programsOfChannel.length();
                                    if (programsLength > 0) {
                                        JSONHelper.put(channel, "currentProgram", programsOfChannel.optJSONObject(0));
                                        //also keep the whole program list
                                        JSONHelper.put(channel, "currentProgramList", programsOfChannel);
                                    }
                                }
                            }
                        }

                        if (delegate != null) {
                            delegate.serviceDataUpdate();
                        }

                    } else if (delegate != null) {
                        delegate.serviceDataUpdate();
                        // With an empty reply, finish is reported only when no channels remain to
                        // walk.
                        if (mChannelsList == null || mStartIndex >= mChannelsList.length()) {
                            delegate.serviceDidFinishLoading();
                        }
                    }
                    // Chains the next batch. Once the list is exhausted, fetchNextBatch requests
                    // nothing and only sends serviceDataUpdate.
                    loadMore();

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
     * Aborts the request (the handle is kept), sets the batch size to 30, rewinds to index 0 and
     * empties the accumulated channels.
     */
    public void cancelFetching() {
        if (urlLoader != null) {
            urlLoader.abort();
        }
        mRequestLength = 30;
        mStartIndex = 0;
        mLoading = false;

        mCurrentLoadedChannels = new JSONArray();
    }

    /**
     * Each call appends the current batch, so calling it twice for one batch adds those channels
     * twice.
     */
    public JSONArray getChannels() {
        if (mBatchResult != null && mBatchResult.length() > 0) {
            for (int i = 0; i < mBatchResult.length(); i++) {
                JSONHelper.put(mCurrentLoadedChannels, mBatchResult.optJSONObject(i));
            }
        }

        return mCurrentLoadedChannels;
    }

    @Override
    public void loadContent() {
        // Do nothing see fetchChannelsPrograms(boolean) instead
    }
}
