/*
 * Specializes the player for live channels: it opens the channel URL from the content model at the
 * live edge, draws progress against the current live program's start and end times, and turns a
 * seek-bar release into a time-shift offset behind live. That offset, kept in mSeekDuration, is
 * written by onProgressRelease, read by onProgress to place the live marker and cleared by onStop.
 * A count of progress updates, reset on each open, decides when a program change is reported to
 * the attached LiveTVView. getInstance hands out one shared instance until destroy clears it.
 */
package qa.ooredoo.ooredootv.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.util.Date;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.notification.NotificationCenter;
import qa.ooredoo.ooredootv.utils.Logger;
import qa.ooredoo.ooredootv.views.liveTV.LiveTVView;

public class REDLivePlayer extends REDPlayer {

	/**
	 * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
	 */
	private static final int TSTV_DURATION_MS = 2 * 60 * 60 * 1000;

	/**
	 * Channel id for which a program change was last reported; stays null until the first report.
	 */
	private String mLastViewedChannel;

	/**
	 * When null, back handling and program-change reporting are skipped.
	 */
	public LiveTVView mLiveTVView;

	/**
	 * Distance from the live position of the last seek, in milliseconds.
	 */
	private long mSeekDuration;

	/**
	 * Counts the progress updates on the current channel.
	 * The program change is tracked when USER_ON_CHANNEL_DURATION is reached.
	 */
	private int mWatchCounter;

	/**
	 * Number of progress updates on a channel before the program change is tracked.
	 */
	private static final int USER_ON_CHANNEL_DURATION = 30;

	public REDLivePlayer(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		mLoadingIndicator.hide();
		mOverlay.hide();
		mPortraitOverlay.removeFromParent();

		// Flags the content shown by this player as live.
		mLiveContent = true;
	}

	private static REDLivePlayer sharedInstance;

	/**
	 * Lazily created shared instance. The context passed on the first call is the one kept until
	 * destroy; later contexts are ignored.
	 */
	public static REDLivePlayer getInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new REDLivePlayer(context);
		}

		return sharedInstance;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Clearing the shared reference makes the next getInstance build a new player with the
		// context it is given.
		sharedInstance = null;
	}

	@Override
	protected void openNow() {

		mOverlay.mBottomOverlay.mLiveBubble.hide();

		String channelUrl = mContentModel.currentPlaybackUrl;
		// Without a URL only a notification is posted; mPlayer, the live flags and the watch
		// counter are left untouched.
		if (channelUrl == null) {
			NotificationCenter.postNotification("NO_PLAYBACK_URL_FOUND");
			return;
		}

		mPlayer.mIsLive = true;

		// Everytime we open a channel, we start at seekable position 0 (front).
		mPlayer.mStartPosition = 0;

		// Restarts the count so the USER_ON_CHANNEL_DURATION threshold is measured from this
		// channel's first progress update.
		mWatchCounter = 0;

		mPlayer.mContentModel = mContentModel;
		mPlayer.open(channelUrl, 1);
	}

	@Override
	public void hideLoader() {
		super.hideLoader();
		mOverlay.mMiddleOverlay.hidePlayButton(false);
	}

	@Override
	public void showLoader() {
		super.showLoader();
		mOverlay.mMiddleOverlay.show();
		mOverlay.mMiddleOverlay.hidePlayButton(true);
	}

	@Override
	public void topBarBackHandler() {
		if (mLiveTVView != null) {
			requestPortrait();
			mLiveTVView.drawPortraitLayout();
		}
	}

	@Override
	public void onPlay() {
		super.onPlay();
	}

	@Override
	public void onStop() {
		super.onStop();
		// With no offset, the next onProgress draws the live marker at the same ratio as the
		// position.
		mSeekDuration = 0;
	}

	@Override
	public void onProgress(long timeElapsedMs, long bufferElapsedMs) {
		// Ignores player updates while the user drags, so the seek bar does not jump under the
		// finger.
		if (mIsSeeking) {
			return;
		}

		ContentModel.LiveProgram eventModel = mContentModel.getLiveProgram(0L);
		if (eventModel != null) {

			long eventBegin = eventModel.startDate.getTime();
			long eventEnd = eventModel.endDate.getTime();
			long nowDate = eventModel.nowDate.getTime();

			// Example: program 20:00–21:00, now 20:30 gives 0.5 for ratioPosition; after seeking
			// 10 minutes back, ratioLive is (1,800,000 − 600,000) / 3,600,000 ≈ 0.33. These are
			// float divisions, so a program whose start equals its end gives Infinity or NaN
			// rather than an exception.
			long progressValue = nowDate - eventBegin;
			long progressMax = eventEnd - eventBegin;

			float ratioPosition = (progressValue * 1.0f / progressMax);
			float ratioLive = ((progressValue - mSeekDuration) / (float) progressMax);

			mOverlay.mBottomOverlay.setStartAndEndLabels(DateHelper.formatTime(eventModel.startDate), DateHelper.formatTime(eventModel.endDate), ratioLive);
			mOverlay.setLiveProgress(ratioPosition);
			mOverlay.mBottomOverlay.mSeekBar.setLive(ratioPosition);
			mOverlay.mBottomOverlay.mSeekBar.mTouchableArea = ratioPosition;

			mWatchCounter++;

			if (mContentModel != null) {
				if (mContentModel.getChannelId() != null) {
					String currentChannelId = mContentModel.getChannelId();

					// First report once 30 updates have passed on a channel; later reports only
					// when the channel id differs from the last reported one, so reopening the
					// same channel reports nothing new.
					if (mLastViewedChannel == null && mWatchCounter >= USER_ON_CHANNEL_DURATION) {
						mLastViewedChannel = currentChannelId;

						if (mLiveTVView != null) {
							mLiveTVView.trackProgramChange(mContentModel.getCurrentProgram());
						}
					} else if (mLastViewedChannel != null && !mLastViewedChannel.equals(currentChannelId) && mWatchCounter >= USER_ON_CHANNEL_DURATION) {
						if (mLiveTVView != null) {
							mLiveTVView.trackProgramChange(mContentModel.getCurrentProgram());
						}
						mLastViewedChannel = currentChannelId;
					}

				}
			}

		}

	}

	@Override
	public void onProgressChange(float position) {
		// Set here and cleared on release so onProgress stays silent for the whole drag.
		mIsSeeking = true;
	}

	/**
	 * Starts seeking when the progress bar is released.
	 *
	 * @param position a value between 0.0 and 1.0.
	 */
	@Override
	public void onProgressRelease(float position) {
		// Cleared before any early return so progress drawing always resumes.
		mIsSeeking = false;

		if (position < 0) {
			position = 0;
		}

		if (position > 1) {
			position = 1;
		}
		ContentModel.LiveProgram program = mContentModel.getLiveProgram();
		if (program == null) {
			return;
		}

		// Go to the position of the progress.
		long eventBegin = program.endDate.getTime() - program.startDate.getTime();
		// Scales the length to seconds: 3,600,000 × 0.25 / 1000 = 900.
		int eventProgress = (int) (eventBegin * position / 1000);
		Date dateToSeek = DateHelper.addDateSeconds(program.startDate, eventProgress);

		// How far behind now the target is: with the program 20:00–21:00 and now 20:30, position
		// 0.25 targets 20:15, giving 900,000 ms.
		long seekDuration = program.nowDate.getTime() - dateToSeek.getTime();
		float liveRatio = (program.nowDate.getTime() - program.startDate.getTime()) * 1.0f / (program.endDate.getTime() - program.startDate.getTime());
		long maxDurationSeekable = mPlayer.getSeekableLength();

		// A target past now (here any position above 0.5) would be in the future.
		boolean isSeekedMore = position > liveRatio;

		// Rejects targets in the future or further back than the player can seek; mSeekDuration
		// keeps its earlier value.
		if (seekDuration > maxDurationSeekable || isSeekedMore) {
			Toast.makeText(getContext(), "Sorry, Unable to seek more.", Toast.LENGTH_SHORT).show();
			return;
		}
		// Store the seek position, which is reset in onStop().
		mSeekDuration = seekDuration;

		Logger.d("mSeekDuration", String.valueOf(mSeekDuration));

		mOverlay.mBottomOverlay.mSeekBar.showBufferView();
		// The seek target is counted from the start of the seekable window, e.g. 7,200,000 −
		// 900,000 = 6,300,000.
		mPlayer.seekTo(maxDurationSeekable - seekDuration);

	}

	@Override
	public void onTopBarTap(UIComponent sender, int tag) {
		super.onTopBarTap(sender, tag);
	}

}
