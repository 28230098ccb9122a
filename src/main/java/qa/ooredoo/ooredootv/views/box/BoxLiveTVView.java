/*
 * Live TV screen for box channels, built on LiveTVView with a BoxPlayerContainer as the player.
 * setChannelsDataSource loads the box channel list into the adapter on the UI thread and then
 * calls initCurrentChannel. That method picks the channel, hands it to the player container and
 * calls checkForProgramChange, which reports each new program id once. mLastchannelNumber and
 * mLastViewedProgram keep what was last shown between calls, and a non-animated viewWillAppear
 * sets mLastchannelNumber to -1.
 */
package qa.ooredoo.ooredootv.views.box;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ChannelsManager;
import qa.ooredoo.ooredootv.player.BoxPlayerContainer;
import qa.ooredoo.ooredootv.player.REDLivePlayer;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;

public class BoxLiveTVView extends LiveTVView {

    /**
     * Channel number last handed to the player; -1 marks that the view reappeared without
     * animation.
     */
    protected int mLastchannelNumber;
    /**
     * Current program of the selected channel at the last check; its id decides whether a program
     * change is tracked.
     */
    protected JSONObject mLastViewedProgram;

    public BoxLiveTVView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected void setUpLivePlayer() {
        // The box container takes the place of the base player and is added as a child of this
        // view.
        mPlayerContainer = new BoxPlayerContainer(getContext());
        addView(mPlayerContainer);
    }

    @Override
    public void setChannelsDataSource() {
        // Adapter updates must happen on the UI thread, so the whole load runs there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ChannelsManager channelsManager = BackendProxy.getInstance().mChannelsManager;
                // With no box-enabled channels the load stops here, and the previous list and
                // selection stay as they were.
                if (channelsManager.getBoxEnabledChannels() == null || channelsManager.getBoxEnabledChannels().length() == 0) {
                    return;
                }
                // The view and its adapter point at the same global box list instance, so both
                // index the same channels.
                mChannelsDataArray = channelsManager.mBoxGlobalChannelsList;
                mLiveTvAdapter.mDataSource = channelsManager.mBoxGlobalChannelsList;
                mLiveTvAdapter.notifyDataSetChanged();
                initCurrentChannel();
            }
        });
    }

    @Override
    protected void createPlayer() {
        if(mPlayerContainer != null) {
            REDLivePlayer player = mPlayerContainer.mLivePlayer;
        }
    }

    @Override
    protected void preparePlayer(JSONObject item) {
        mPlayerContainer.setData(item);
        String chanNumber = item.optString("channo");
    }

    @Override
    protected void initCurrentChannel() {
        if (mChannelsDataArray == null || mChannelsDataArray.length() == 0) {
            return;
        }

        final ChannelsManager channelsManager = BackendProxy.getInstance().mChannelsManager;
        // With no selection yet, or with a locked selection while mIgnoreLock is false, the last
        // viewed channel is used instead.
        if (mSelectedChannel == null) {
            mSelectedChannel = channelsManager.getLastViewedChannel();
        } else if (BackendProxy.getInstance().mLockManager.isContentLocked(mSelectedChannel) && !mIgnoreLock) {
            mSelectedChannel = channelsManager.getLastViewedChannel();
        }

        mPlayerContainer.setData(mSelectedChannel);
        int currentChannel = mSelectedChannel.optInt("channo");

        if (mLastchannelNumber == -1 || mLastchannelNumber != currentChannel) {
            mLastchannelNumber = currentChannel;
        }

        checkForProgramChange();
    }

    @Override
    protected void checkForProgramChange() {
        // Nothing is tracked when the channel has no currentProgram object.
        if (mSelectedChannel == null || !mSelectedChannel.has("currentProgram") || mSelectedChannel.optJSONObject("currentProgram") == null) {
            return;
        }

        JSONObject programObj = mSelectedChannel.optJSONObject("currentProgram");

        // Example: if the last id is A and the current id is B, B is tracked once; a later check
        // that still finds B does nothing.
        if (mLastViewedProgram == null || !mLastViewedProgram.optString("id").equals(programObj.optString("id"))) {
            trackProgramChange(programObj);

            mLastViewedProgram = programObj;
            Logger.d("mLastViewedProgram Id=", mLastViewedProgram.optString("id"));
        }
    }

    @Override
    public void viewWillAppear(Boolean animated) {
        mNavigationView.hideAll();
        updateLeftIcon();

        mNavigationView.showSearch();
        mNavigationView.showTitle();

        // Phones are forced to portrait; tablets keep their current orientation and are laid out
        // to match it.
        if (!isTablet()) {
            requestPortrait();
            drawPortraitLayout();
        } else {
            if (isPortrait()) {
                drawPortraitLayout();
            } else {
                drawLandscapeLayout();
            }
        }

        // A non-animated appearance clears the remembered channel number.
        if (!animated) {
            mLastchannelNumber = -1;
        }
    }

    @Override
    public void drawLandscapeLayout() {
        super.drawLandscapeLayout();
    }

    @Override
    public void drawPortraitLayout() {
        super.drawPortraitLayout();
        if(mNavigationView != null) {
            mNavigationView.enableCastButton(true);
        }
    }

    @Override
    protected void toggleCastButton(boolean show) {
        if(mNavigationView != null) {
            mNavigationView.enableCastButton(true);
        }
    }

    @Override
    public void viewWillDisappear(Boolean animated) {
        super.viewWillDisappear(animated);
    }

    @Override
    protected boolean getIsBoxChannels() {
        return true;
    }

}
