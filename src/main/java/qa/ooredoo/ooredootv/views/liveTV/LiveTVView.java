/*
 * Runs the live TV screen: a live player container sits under the navigation bar, with a channel
 * list below it that is a grid on tablets and a vertical list on phones. Channels come from the
 * channels manager, are sorted by the keys of its enabled-channels map, stamped with a
 * customPosition and handed to the adapter, while ChannelsProgramService reports program updates
 * through the ServiceDelegate callbacks. A channel chosen from a list cell or from the player's
 * own channel list first passes the app's authorization check, and possibly an unlock request,
 * before initCurrentChannel or preparePlayer decides whether to open playback. The flags
 * mViewAppeared, mResetPlayer, mFoundProgram and mIgnoreLock are shared between the lifecycle
 * callbacks and these paths.
 */
package qa.ooredoo.ooredootv.views.liveTV;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.App;
import qa.ooredoo.ooredootv.backend.interfaces.DecisionHandler;
import qa.ooredoo.ooredootv.backend.interfaces.OnAuthorizationResult;
import qa.ooredoo.ooredootv.backend.interfaces.OnJsonResult;
import qa.ooredoo.ooredootv.backend.interfaces.ServiceDelegate;
import qa.ooredoo.ooredootv.backend.managers.AuthorizationManager;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.ChannelsManager;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.backend.services.ChannelsProgramService;
import qa.ooredoo.ooredootv.components.livetv.LiveTvCellWrapper;
import qa.ooredoo.ooredootv.components.universe.RecyclerItemClickListener;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.player.LiveTVPlayerContainer;
import qa.ooredoo.ooredootv.player.REDLivePlayer;
import qa.ooredoo.ooredootv.recommender.Applytics;
import qa.ooredoo.ooredootv.ssdp.RemoteUpnPManager;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.views.universe.UniverseBase;

public class LiveTVView extends UniverseBase implements ServiceDelegate,
		LiveTVPlayerContainer.OnChannelSelection,
		LiveTvCellWrapper.ProgramChanged {

	public boolean mIsFetching;

	protected LiveTVPlayerContainer mPlayerContainer;

	protected RecyclerView mChannelList;
	protected LiveTVAdapter mLiveTvAdapter;
	protected ChannelsProgramService mService;
	/**
	 * Sorted channel array built in setChannelsDataSource; initCurrentChannel does nothing while
	 * it is null or empty, so no channel is chosen before channels arrive.
	 */
	protected JSONArray mChannelsDataArray;
	/**
	 * Span count of the tablet grid, recomputed from the cell width on every configuration change.
	 */
	protected int mNumOfCols;
	/**
	 * Channel shown in the player; initCurrentChannel replaces it with the last viewed channel
	 * when it is null, or when it is locked and mIgnoreLock is false.
	 */
	protected JSONObject mSelectedChannel;
	/**
	 * Becomes true once the selected channel reports a current program; while false, every
	 * serviceDataUpdate runs initCurrentChannel again. viewWillDisappear clears it.
	 */
	private boolean mFoundProgram;
	/**
	 * Only one of the two layout managers is created, depending on isTablet, and the other stays
	 * null, so any code using them must branch on isTablet the same way.
	 */
	protected LinearLayoutManager mPhoneListLayout;
	protected GridLayoutManager mTabletListLayout;
	/**
	 * Forces initCurrentChannel to prepare the player even when the same channel is already
	 * loaded; set on a fresh appearance and on disappearance, cleared only after the player is
	 * prepared.
	 */
	protected boolean mResetPlayer;
	/**
	 * Pending lock-edit request from unlockChannel; cleared when its result arrives and aborted in
	 * viewWillDisappear.
	 */
	protected URLLoader mLockTask;
	/**
	 * mViewAppeared keeps initCurrentChannel from starting playback before the view has appeared;
	 * mIgnoreLock keeps a locked selection instead of falling back to the last viewed channel.
	 */
	protected boolean mViewAppeared, mIgnoreLock;

	public LiveTVView(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		mIsFetching = false;
		mLiveTvAdapter = new LiveTVAdapter();

		mChannelList = new RecyclerView(context);
		// Stable ids make the RecyclerView use getItemId, which parses each channel's id;
		// RecyclerView rejects this call once the adapter has observers, so it must come before
		// setAdapter.
		mLiveTvAdapter.setHasStableIds(true);
		// With no item animator, the frequent notifyDataSetChanged calls redraw cells without
		// change animations.
		mChannelList.setItemAnimator(null);
		mChannelList.setAdapter(mLiveTvAdapter);

		initChannelListListener(context);

		if (isTablet()) {
			mNumOfCols = getNumOfColumns(dpToPx(D.LIVE_CELL_SIZE.x), 0);
			mTabletListLayout = new GridLayoutManager(context, mNumOfCols);
			mChannelList.setLayoutManager(mTabletListLayout);
		} else {
			mPhoneListLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
			mChannelList.setLayoutManager(mPhoneListLayout);
		}

		setUpLivePlayer();

		mPlayerContainer.mChannelsDelegate = this;
		mPlayerContainer.getChannelsList().setIsBoxChannels(this.getIsBoxChannels());
		mPlayerContainer.mLivePlayer.mLiveTVView = this;

		addView(mChannelList);

		mService = new ChannelsProgramService();
		// The delegate must be set before the fetch so that serviceDataUpdate reaches this view.
		mService.delegate = this;
		// Fills the list from the channels the manager already holds, then asks the service to
		// fetch programs.
		reloadChannelsList();

		layoutViews();
	}

	protected void setUpLivePlayer() {
		mPlayerContainer = new LiveTVPlayerContainer(getContext());
		mPlayerContainer.mChannelsDelegate = this;
		addView(mPlayerContainer);
	}

	protected void layoutViews() {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getPlayerHeight());
		int topMargin = dpToPx(D.NAV_BAR_HEIGHT);
		layoutParams.setMargins(0, topMargin, 0, 0);
		mPlayerContainer.setLayoutParams(layoutParams);

		// Tablets wrap the grid's width so CENTER_HORIZONTAL can center it; phones fill the width.
		int width = isTablet() ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,  FrameLayout.LayoutParams.MATCH_PARENT);

		// The list starts below the bar, the player and a 25 dp gap; for example, at density 2
		// with a 50 dp bar and a 400 px player the margin is 100 + 400 + 50 = 550 px.
		topMargin = dpToPx(D.NAV_BAR_HEIGHT) + getPlayerHeight() + dpToPx(25);
		params.setMargins(0, topMargin, 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		mChannelList.setLayoutParams(params);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	protected void createPlayer() {
		mPlayerContainer.mLivePlayer.showLoader();
	}

	/**
	 * ignoreLock true lets a locked channel stay selected when initCurrentChannel runs.
	 */
	public void setSelectedChannel(JSONObject jsonObject, boolean ignoreLock) {
		this.mSelectedChannel = jsonObject;
		this.mIgnoreLock = ignoreLock;
		initCurrentChannel();
	}

	/**
	 * Makes no change at all when there is no navigation view; otherwise it hides the bar, lets
	 * the player fill the whole view and hides the channel list.
	 */
	public void drawLandscapeLayout() {
		if (mNavigationView == null)
			return;
		else {
			NotificationCenter.postNotification("ENTER_FULLSCREEN");
			if (mNavigationView != null) {
				mNavigationView.hideAll();
			}
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		int topMargin = 0;
		params.setMargins(0, topMargin, 0, 0);
		mPlayerContainer.setLayoutParams(params);

		mPlayerContainer.setFullScreenMode();
		mChannelList.setVisibility(GONE);
	}

	/**
	 * Restores the bar's title, left icon, search and a disabled cast button, then puts the player
	 * back at its portrait height under the bar and shows the list again.
	 */
	public void drawPortraitLayout() {
		if (mNavigationView == null) return;

		mNavigationView.hideAll();
		mNavigationView.showTitle();

		updateLeftIcon();

		mNavigationView.showSearch();

		mNavigationView.showCastButton();
		mNavigationView.enableCastButton(false);

		NotificationCenter.postNotification("EXIT_FULLSCREEN");

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getPlayerHeight());
		layoutParams.setMargins(0, dpToPx(D.NAV_BAR_HEIGHT) , 0, 0);
		mPlayerContainer.setLayoutParams(layoutParams);

		mPlayerContainer.setPortraitMode();

		mChannelList.setVisibility(VISIBLE);
	}

	@Override
	public JSONObject getData() {
		// Built once and then reused; the menuId and id identify this screen.
		if (mData == null) {
			mData = new JSONObject();
			JSONHelper.put(mData, "menuId", "tv_on_the_go");
			JSONHelper.put(mData, "id", "livetv");
		}
		return mData;
	}

	@Override
	public void viewWillAppear(Boolean resumedFromPause) {
		super.viewWillAppear(resumedFromPause);
		mNavigationView.hideAll();
		// Common to landscape and portrait
		updateLeftIcon();
		mNavigationView.showSearch();
		mNavigationView.showTitle();

		createPlayer();

		// On a fresh appearance the player container is rebuilt, and mResetPlayer makes the next
		// initCurrentChannel reopen playback; on resume from pause the current channel is simply
		// re-evaluated.
		if (!resumedFromPause) {
			mResetPlayer = true;
			// The new container replaces the old one and gets the same references as in init.
			removeView(mPlayerContainer);
			setUpLivePlayer();
			mPlayerContainer.mChannelsDelegate = this;
			mPlayerContainer.getChannelsList().setIsBoxChannels(this.getIsBoxChannels());
			mPlayerContainer.mLivePlayer.mLiveTVView = this;
			setChannelsDataSource();
		} else {
			initCurrentChannel();
		}

		// The local player is resumed only when the app is not connected to a box.
		if (resumedFromPause && !D.CONNECTED_TO_BOX) {
			mPlayerContainer.mLivePlayer.resume();
		}

		// Set after the channel calls above, so an initCurrentChannel that runs before this line
		// updates the container data but opens no playback.
		mViewAppeared = true;

		// Phones are forced to portrait; tablets follow their current orientation.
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
	}

	@Override
	public void viewWillDisappear(Boolean resumedFromPause) {
		super.viewWillDisappear(resumedFromPause);
		// Besides stopping playback, it clears mFoundProgram so program detection runs again, and
		// sets mResetPlayer so the next appearance reopens the player.
		mPlayerContainer.mLivePlayer.stop();
		RefreshManager.getInstance().reset();
		mFoundProgram = false;
		mResetPlayer = true;

		if (mLockTask != null) {
			mLockTask.abort();
			mLockTask = null;
		}
	}

	@Override
	public void onNavBarClick(int actionID, JSONObject data) {
		super.onNavBarClick(actionID, data);
		// For action 12 the selected channel is matched by name in the box channel list and opened
		// on a UPnP device. When no device is known, a new search runs first; the channel opens
		// only if that search finds one, otherwise a no_near_boxes message is shown.
		if (actionID == 12) {
			String channelName = mSelectedChannel.optString("name");
			if (channelName.isEmpty()) {
				return;
			}

			final JSONObject boxChannel = BackendProxy.getInstance().mChannelsManager.getChannelByName(channelName);

			if (boxChannel == null) return;

			JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();
			if (devices == null || devices.length() == 0) {
				RemoteUpnPManager.getInstance().reSearch(new RemoteUpnPManager.SearchDelegate() {
					@Override
					public void didFinishSearching() {
						JSONArray innerDevices = RemoteUpnPManager.getInstance().getDevicesList();
						if (innerDevices != null && innerDevices.length() != 0) {
							RemoteUpnPManager.getInstance().openChannel(boxChannel);
						} else {
							App.sharedInstance.openInfoMessage(localize("no_near_boxes"));
						}
					}
				});
				return;
			}
			RemoteUpnPManager.getInstance().openChannel(boxChannel);
		}
	}

	/**
	 * Shows a back button when the navigation history has at least two entries, or the menu
	 * otherwise. The remote button is hidden when no UPnP devices are known.
	 */
	protected void updateLeftIcon() {
		mNavigationView.showTitle(localize("livetv"));
		if (mNavigationView != null) {
			if (mNavigationView.getHistoryLength() >= 2) {
				mNavigationView.showBack();
			} else {
				mNavigationView.showMenu();
			}

			JSONArray devices = RemoteUpnPManager.getInstance().getDevicesList();
			toggleRemoteButton(devices == null || devices.length() == 0);
		}
	}

	// Cell Click
	protected void initChannelListListener(final Context context) {
		mChannelList.addOnItemTouchListener(new RecyclerItemClickListener(context, mChannelList, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The cast holds because the adapter only creates LiveTvCellWrapper cells.
				final JSONObject channelData = ((LiveTvCellWrapper) view).getData();
				final ContentModel contentModel = new ContentModel();
				contentModel.data = channelData;
				String channelId = contentModel.getChannelId();

				if (mSelectedChannel == null || !channelId.equals(mSelectedChannel.optString("id"))) {
					App.sharedInstance.handleContentStatus(channelData, true, new OnAuthorizationResult() {
						@Override
						public void onResult(AuthorizationManager.AuthorizationType result, JSONObject data) {
							if (result == AuthorizationManager.AuthorizationType.AUTHORIZED || result == AuthorizationManager.AuthorizationType.IGNORE) {
								mSelectedChannel = channelData;
								preparePlayer(channelData);
								trackProgramChange(channelData);
							} else if (result == AuthorizationManager.AuthorizationType.UNLOCK_PERMANENT) {
								unlockChannel(channelData, new DecisionHandler() {
									@Override
									public void didPass(boolean success) {
										if (!success) {
											return;
										}
										mSelectedChannel = channelData;
										preparePlayer(channelData);
										trackProgramChange(channelData);
									}
								});
							}
						}
					});
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
				return;
			}
		}));

	}

	/**  ServiceDelegate */
	@Override
	public void serviceWillStartLoading() {

	}

	@Override
	public void serviceDidFinishLoading() {

	}

	@Override
	public void serviceDataUpdate() {
		// Refreshes the cells on the UI thread and retries choosing the current channel until a
		// current program has been found.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLiveTvAdapter.notifyDataSetChanged();
				if (!mFoundProgram) {
					initCurrentChannel();
				}
			}
		});
	}

	public void reloadChannelsList() {
		setChannelsDataSource();
		mService.fetchChannelsPrograms(getIsBoxChannels());
	}

	/**
	 * Returns false, so this view asks the service and the player's channel list for the non-box
	 * channels.
	 */
	protected boolean getIsBoxChannels() {
		return false;
	}

	public void setChannelsDataSource() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChannelsManager mChannelsManager = BackendProxy.getInstance().mChannelsManager;
				JSONArray channelsDataArray = mChannelsManager.getEnabledChannels();

				// When there are no enabled channels, the previous list and data stay as they
				// were.
				if (channelsDataArray == null || channelsDataArray.length() == 0) return;

				JSONArray sortedDataArray = new JSONArray();
				// The TreeMap copy orders channels by the natural order of the map keys, and
				// customPosition is each channel's index in that order (0, 1, 2, and so on). The
				// TreeMap copies only references, so these writes change the channel objects the
				// manager holds.
				TreeMap treeMap = new TreeMap(mChannelsManager.mEnabledChannelsMap);
				Set set = treeMap.keySet();

				int customPos = 0;
				for (Object aSet : set) {
					JSONObject channelData = (JSONObject) treeMap.get(aSet);
					JSONHelper.put(channelData, "customPosition", customPos++);
					JSONHelper.put(sortedDataArray, channelData);
				}

				mChannelsDataArray = sortedDataArray;
				mLiveTvAdapter.mDataSource = sortedDataArray;
				mLiveTvAdapter.notifyDataSetChanged();

				// Re-selecting runs after the adapter has the new array, so the scroll position
				// taken from customPosition is valid.
				initCurrentChannel();
			}
		});
	}

	protected void initCurrentChannel() {
		REDLivePlayer livePlayer = mPlayerContainer.mLivePlayer;

		if (mChannelsDataArray == null || mChannelsDataArray.length() == 0) {
			return;
		}

		if (mSelectedChannel == null || (BackendProxy.getInstance().mLockManager.isContentLocked(mSelectedChannel) && !mIgnoreLock)) {
			/// If there is no selection OR the selection is locked, select the last viewed channel.
			mSelectedChannel = BackendProxy.getInstance().mChannelsManager.getLastViewedChannel();
		}

		ContentModel channelModel = new ContentModel();
		channelModel.data = mSelectedChannel;

		mPlayerContainer.setData(mSelectedChannel);

		// Scrolls the list to the selection only when it carries a customPosition, which
		// setChannelsDataSource sets.
		if (mSelectedChannel.has("customPosition")) {
			if (isTablet()) {
				mTabletListLayout.scrollToPosition(mSelectedChannel.optInt("customPosition"));
			} else {
				mPhoneListLayout.scrollToPosition(mSelectedChannel.optInt("customPosition"));
			}
		}

		// Once a current program is found, serviceDataUpdate stops re-running this method.
		if (channelModel.getCurrentProgram() != null) {
			if (!mFoundProgram) {
				mFoundProgram = true;
				channelModel.getCurrentProgram();
			}
		}

		// The player is prepared when a reset is pending and a model is loaded, when no model is
		// loaded yet, or when the channel id differs from the loaded one; for example, selecting
		// channel 12 while channel 7 plays. mResetPlayer stays set until the view has appeared and
		// the player is really prepared.
		if ((mResetPlayer && livePlayer.mContentModel != null) || livePlayer.mContentModel == null || (channelModel.getChannelId() != null && !channelModel.getChannelId().equals(livePlayer.mContentModel.getChannelId()))) {
			// Prepare New One!
			if (mViewAppeared) {
				preparePlayer(channelModel.data);
				mResetPlayer = false;
			}
		}
	}

	/**
	 * Sends a PROGRAM_CHANGE event to Applytics with the content id, channel id and type; null
	 * data sends nothing.
	 */
	public void trackProgramChange(JSONObject data) {
		if (data == null) return;
		ContentModel cm = new ContentModel();
		cm.data = data;
		String id = cm.getId();
		String channelId = cm.getChannelId();
		String type = data.optString("type");
		JSONObject Event = new JSONObject();
		JSONHelper.put(Event, "name", "PROGRAM_CHANGE");
		JSONHelper.put(Event, "contentId", id);
		JSONHelper.put(Event, "channelId", channelId);
		JSONHelper.put(Event, "contentType", type);

		Applytics.getInstance().track(Event);
	}

	protected void toggleCastButton(boolean on) {
		if (mNavigationView != null) {
			on = false;
			mNavigationView.enableCastButton(on);
		}
	}

	/**
	 * The container data is always updated, but playback opens only when the mobile subscription
	 * is ignored or the channel is subscribed; otherwise the player is stopped and hidden.
	 */
	protected void preparePlayer(JSONObject data) {
		mPlayerContainer.setData(data);

		ContentModel channelModel = new ContentModel();
		channelModel.data = data;

		if (D.IGNORE_MOBILE_SUBSCRIPTION || channelModel.isSubscribed()) {
			if (mSelectedChannel != null && mSelectedChannel.has("name")) {
				String channelName = mSelectedChannel.optString("name");
				final JSONObject boxChannel = BackendProxy.getInstance().mChannelsManager.getChannelByName(channelName);
				toggleCastButton(boxChannel != null && boxChannel.has("id"));
			}

			mPlayerContainer.mLivePlayer.show();
			// The model is assigned before open, and it is the model that initCurrentChannel
			// compares channel ids against.
			mPlayerContainer.mLivePlayer.mContentModel = channelModel;
			mPlayerContainer.mLivePlayer.open();
		} else {
			mPlayerContainer.mLivePlayer.stop();
			mPlayerContainer.mLivePlayer.hide();
			toggleCastButton(false);
		}
	}

	@Override
	public void toggleRemoteButton(boolean hide) {
		if (mNavigationView != null) {
			if (hide) {
				mNavigationView.hideRemoteButton();
			} else {
				mNavigationView.showRemoteButton(dpToPx(80));
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (isLandscape()) {
			drawLandscapeLayout();
		} else {
			drawPortraitLayout();
		}

		if (isTablet()) {
			mNumOfCols = getNumOfColumns(dpToPx(D.LIVE_CELL_SIZE.x), 0);
			/* GridLayoutManager */
			mTabletListLayout.setSpanCount(mNumOfCols);
		}
	}

	@Override
	public void didSelectChannel(final JSONObject channel) {
		if (channel != null) {
			Logger.d("didSelectChannel", channel.toString());
		} else {
			Logger.d("didSelectChannel", "null");
		}

		App.sharedInstance.handleContentStatus(channel, true, new OnAuthorizationResult() {
			@Override
			public void onResult(AuthorizationManager.AuthorizationType result, JSONObject data) {
				if (result == AuthorizationManager.AuthorizationType.AUTHORIZED || result == AuthorizationManager.AuthorizationType.IGNORE) {
					mSelectedChannel = channel;
					mIgnoreLock = true;
					initCurrentChannel();

				} else if (result == AuthorizationManager.AuthorizationType.UNLOCK_PERMANENT) {
					unlockChannel(channel, new DecisionHandler() {
						@Override
						public void didPass(boolean success) {
							if (!success) {
								return;
							}
							mSelectedChannel = channel;
							mIgnoreLock = true;
							initCurrentChannel();
						}
					});
				}
			}
		});
	}

	/**
	 * Shows the native loader while the lock-edit request runs. A result with retcode 0 counts as
	 * success: the list is refreshed and success is reported; anything else, including a null
	 * result, reports failure. The handler may be null.
	 */
	protected void unlockChannel(JSONObject data, final DecisionHandler handler) {
		NotificationCenter.postNotification("SHOW_NATIVE_LOADER");
		mLockTask = BackendProxy.getInstance().mLockManager.editLock(data, new OnJsonResult() {
			@Override
			public void onResult(final JSONObject result) {
				mLockTask = null;
				NotificationCenter.postNotification("HIDE_NATIVE_LOADER");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean success;
						if (result != null && result.has("retcode") && result.optInt("retcode") == 0) {
							mNavigationView.showNotification(localize("unlock_success"));
							mLiveTvAdapter.notifyDataSetChanged();
							success = true;
						} else {
							mNavigationView.showNotification(localize("failed_to_unlock_channel"));
							success = false;
						}

						if (handler != null) {
							handler.didPass(success);
						}
					}
				});
			}
		});
	}

	@Override
	public void didChangeTo(JSONObject data) {
		ContentModel newProgram = new ContentModel();
		newProgram.data = data;
		String channelId = newProgram.getChannelId();

		if (mSelectedChannel != null && channelId != null) {
			if (channelId.equals(mSelectedChannel.optString("id"))) {
				mPlayerContainer.setData(mSelectedChannel);
				trackProgramChange(data);
				return;
			}
		}
		return;
	}

	protected void checkForProgramChange() {

	}

	public class LiveTVAdapter extends RecyclerView.Adapter<LiveTVAdapter.CellViewHolder> {

		/**
		 * Replaced as a whole by setChannelsDataSource, never edited in place.
		 */
		public JSONArray mDataSource = new JSONArray();

		LiveTVAdapter() {
		}

		class CellViewHolder extends RecyclerView.ViewHolder {
			LiveTvCellWrapper cell;

			CellViewHolder(View v) {
				super(v);
				cell = (LiveTvCellWrapper) v;
			}
		}

		@Override
		public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LiveTvCellWrapper view = new LiveTvCellWrapper(getContext());
			return new CellViewHolder(view);
		}

		@Override
		public void onBindViewHolder(CellViewHolder holder, final int position) {
			// optJSONObject gives null for a missing or non-object entry, which is passed on to
			// the cell unchanged.
			JSONObject channelData = mDataSource.optJSONObject(position);
			holder.cell.setData(channelData);
			// The delegate lets cells report program changes to didChangeTo.
			holder.cell.setDelegate(LiveTVView.this);
		}

		@Override
		public int getItemCount() {
			if (mDataSource != null) {
				return mDataSource.length();
			} else {
				return 0;
			}
		}

		@Override public long getItemId(int position){
			try {
				// The channel id string becomes the stable id, so "105" gives 105; a JSONException
				// falls back to the default id from super.
				return Integer.parseInt(mDataSource.getJSONObject(position).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return super.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			// Every position is its own view type, so a recycled holder is only ever reused at the
			// same position.
			return position;
		}
	}

}
