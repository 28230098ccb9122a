/*
 * Renders one phone-layout live-TV row. The row has a program image on the left, the channel name
 * and start–end time on a top row, the program name below them and a thin progress bar along the
 * bottom. A subscription overlay can sit over the image. setData binds a content JSON object
 * through the shared ContentModel and adds the cell to RefreshManager's queue. update() then
 * checks whether the channel's current program has ended. If it has, update() promotes the next
 * unfinished program from the content's program list, or asks the program guide manager for the
 * current program and rebinds once the answer arrives on the UI thread. Each change is reported to
 * mDelegate.
 */
package qa.ooredoo.ooredootv.components.livetv;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.interfaces.IRefresh;
import qa.ooredoo.ooredootv.backend.interfaces.OnArrayResult;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.RefreshManager;
import qa.ooredoo.ooredootv.components.REDLabel;
import qa.ooredoo.ooredootv.components.REDProgressBar;
import qa.ooredoo.ooredootv.components.UIComponent;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.model.ContentModel;
import qa.ooredoo.ooredootv.network.ImageLoader;
import qa.ooredoo.ooredootv.network.URLLoader;
import qa.ooredoo.ooredootv.utils.FontManager;

public class LiveTvCell extends UIComponent implements IRefresh

{

	/**
	 * Row height in dp; it is also the image height, and the image width is derived from it.
	 */
	public static final int HEIGHT = 85;

	/**
	 * Only stored and returned here; LiveTvCellWrapper.setCellPosition is the caller that sets it.
	 */
	private int mCellPosition;

	/**
	 * URL of the last image requested. It is null until the first bind, and setData skips
	 * reloading while it matches the new URL.
	 */
	protected String mLastLoadedUrl;

	protected FrameLayout mContainer;

	protected ImageView mProgramImage;

	protected REDProgressBar mProgressBar;

	protected LinearLayout mLabelsContainer;

	protected LinearLayout mProgramTopContainer;

	protected REDLabel mProgramName;

	protected REDLabel mChannelName;

	protected REDLabel mProgramTime;

	protected SubscriptionComponent mSubscribeComponent;

	/**
	 * Assigned by LiveTvCellWrapper.setDelegate and called with the program JSON that becomes
	 * current, both from update() and after a fetch.
	 */
	public LiveTvCellWrapper.ProgramChanged mDelegate;

	/**
	 * The request in flight, or null. While it is non-null, fetchCurrentProgram starts no second
	 * request.
	 */
	protected URLLoader mProgramFetcher;

	public LiveTvCell(@NonNull Context context)
	{
		super(context);
	}

	@Override
	protected void init(Context context)
	{
		super.init(context);
		mContainer = new FrameLayout(context);
		addView(mContainer);
		mContainer.setBackgroundColor(D.colors.LIVE_CELL_BG);
		mProgramImage = new ImageView(context);
		mContainer.addView(mProgramImage);
		mProgramImage.setBackgroundColor(Color.WHITE);
		mLabelsContainer = new LinearLayout(context);
		mLabelsContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(mLabelsContainer);
		mProgramTopContainer = new LinearLayout(context);
		mProgramTopContainer.setOrientation(LinearLayout.HORIZONTAL);
		mLabelsContainer.addView(mProgramTopContainer);
		mChannelName = new REDLabel(context);
		mProgramTopContainer.addView(mChannelName);
		// Two fixed lines with an end ellipsis keep every row the same height, however long the
		// channel name is.
		applyFont(mChannelName.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
		mChannelName.getLabel().setMaxLines(2);
		mChannelName.getLabel().setLines(2);
		mChannelName.getLabel().setSingleLine(false);
		mChannelName.getLabel().setEllipsize(TextUtils.TruncateAt.END);
		mProgramTime = new REDLabel(context);
		mProgramTopContainer.addView(mProgramTime);
		applyFont(mProgramTime.getLabel(), FontManager.OOREDOO_REGULAR, 14, Color.WHITE);
		mProgramName = new REDLabel(context);
		mLabelsContainer.addView(mProgramName);
		applyFont(mProgramName.getLabel(), FontManager.OOREDOO_HEAVY, 16, Color.WHITE);

		mProgressBar = new REDProgressBar(context);
		mContainer.addView(mProgressBar);

		mSubscribeComponent = new SubscriptionComponent(context);
		// The overlay is always created but only attached when D.USE_TROLLEY is set, so
		// layoutSubViews and setData can use it without null checks.
		if (D.USE_TROLLEY)
		{
			addView(mSubscribeComponent);
		}
		// The 10dp bottom margin separates consecutive rows.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(HEIGHT));
		layoutParams.setMargins(0, 0, 0, dpToPx(10));
		setLayoutParams(layoutParams);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// Any layout-param change rebuilds every child's params, so init must create all children
		// before its own setLayoutParams call.
		super.setLayoutParams(params);
		layoutSubViews();
	}

	public void layoutSubViews()
	{
		int cellHeight = dpToPx(HEIGHT);
		int padding = dpToPx(10);
		// The image keeps a 1.72 width-to-height ratio; at density 1, 85 px high gives (int)(85 ×
		// 1.72) = 146 px wide.
		int programImageWidth = (int) (cellHeight * 1.72);
		dpToPx(30);
		int progressHeight = dpToPx(2);

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContainer.setLayoutParams(containerParams);

		FrameLayout.LayoutParams programImageParams = new FrameLayout.LayoutParams(programImageWidth, cellHeight);
		mProgramImage.setLayoutParams(programImageParams);

		FrameLayout.LayoutParams subscribeParams = new FrameLayout.LayoutParams(programImageWidth, cellHeight);
		mSubscribeComponent.setLayoutParams(subscribeParams);

		FrameLayout.LayoutParams centralParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		centralParams.gravity = Gravity.CENTER_VERTICAL;
		// The labels start one padding to the right of the image, e.g. 146 + 10 = 156 px at
		// density 1.
		centralParams.setMargins(padding + programImageWidth, 0, padding, 0);
		mLabelsContainer.setLayoutParams(centralParams);

		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mProgramTopContainer.setLayoutParams(timeParams);

		// The channel name and time both use width 0 with weight 1, so they split the top row
		// equally, name left-aligned and time right-aligned.
		LinearLayout.LayoutParams channelNameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		channelNameParams.weight = 1;
		mChannelName.setLayoutParams(channelNameParams);
		mChannelName.setTextGravity(Gravity.LEFT);

		LinearLayout.LayoutParams programTimeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		programTimeParams.weight = 1;
		mProgramTime.setLayoutParams(programTimeParams);
		mProgramTime.setTextGravity(Gravity.RIGHT);

		LinearLayout.LayoutParams programParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		programParams.setMargins(0, padding, 0, 0);
		mProgramName.setLayoutParams(programParams);

		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressHeight);
		progressParams.gravity = Gravity.BOTTOM;
		// The 2dp bar sits at the bottom and starts where the image ends, so it spans only the
		// label area.
		progressParams.setMargins(programImageWidth, 0, 0, 0);
		mProgressBar.setLayoutParams(progressParams);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		RefreshManager.getInstance().addToQueue(this);
		// The shared model's data and image fields are overwritten here, so read its values only
		// within this call.
		ContentModel contentModel = ContentModel.getSharedModel();
		contentModel.data = data;
		contentModel.initImages();
		String programImageUrl = contentModel.iconMedium;
		boolean shouldCenterInside = false;
		// Without a medium icon, the channel logo is loaded instead and centered inside the view
		// rather than filling it.
		if (programImageUrl == null)
		{
			shouldCenterInside = true;
			programImageUrl = contentModel.getChannelLogo();
		}
		// Rebinding the same content, e.g. the same icon URL twice, skips the image request; a
		// changed URL replaces it.
		if (mLastLoadedUrl == null || !mLastLoadedUrl.equals(programImageUrl))
		{
			mLastLoadedUrl = programImageUrl;
			if (shouldCenterInside)
			{
				ImageLoader.loadAndCenterInside(programImageUrl, mProgramImage);
			}
			else
			{
				ImageLoader.load(programImageUrl, mProgramImage);
			}
		}
		// The time, program name and progress change only when the data carries a currentProgram;
		// otherwise the labels keep their earlier text.
		if (data.has("currentProgram"))
		{
			mProgramTime.setText(contentModel.getStartEndDateLabel());
			mProgramName.setText(contentModel.getProgramName());

			mProgressBar.setProgress(contentModel.getLiveProgress());
		}
		mChannelName.setText(contentModel.getChannelNameNum());
		// Three states: not subscribed shows the subscribe icon, subscribed but locked shows the
		// lock icon, and subscribed and unlocked hides the overlay.
		if (D.USE_TROLLEY)
		{
			if (contentModel.isSubscribed())
			{
				if (BackendProxy.getInstance().mLockManager.isContentLocked(contentModel.data))
				{
					mSubscribeComponent.showLock();
				}
				else
				{
					mSubscribeComponent.hide();
				}
			}
			else
			{
				mSubscribeComponent.show();
			}
		}
	}

	public void setCellPosition(int cellPosition)
	{
		mCellPosition = cellPosition;
	}

	public int getCellPosition()
	{
		return mCellPosition;
	}

	@Override
	public void update()
	{
		if (mData != null)
		{
			// A fresh model is used so the shared one that setData relies on is not disturbed.
			ContentModel contentModel = new ContentModel();
			contentModel.data = mData;

			// Packages, NPVR packages and recorder content return before refreshData, so their
			// progress is never refreshed here.
			if (contentModel.isNPVRPackage() || contentModel.isPackage())
			{
				return;
			}

			if (contentModel.hasRecorderContent())
			{
				return;
			}

			ContentModel destinationModel = new ContentModel();
			String trueType = contentModel.getTrueType();
			// A "PROGRAM" item that is live is handled like a channel, through its channel object.
			boolean isProgram = trueType != null && trueType.equals("PROGRAM");
			boolean isLiveProgram = isProgram && contentModel.isLive();

			if (contentModel.isChannel() || isLiveProgram)
			{
				Date date = new Date();
				JSONObject channel = contentModel.getChannel();
				// Without a channel object there is nothing to roll forward or fetch, and
				// refreshData is skipped too.
				if (channel == null) return;
				JSONObject currentProgram = channel.optJSONObject("currentProgram");
				destinationModel.data = currentProgram;
				// For a live program, the bound program object itself is stored as the channel's
				// currentProgram, so the null check below passes.
				if (isLiveProgram) {
					JSONHelper.put(channel, "currentProgram", contentModel.data);
					currentProgram = contentModel.data;
				}
				if (currentProgram != null) {
					Date endDate = destinationModel.getEndDate();
					if (endDate != null)
					{
						if (endDate.before(date))
						{
							boolean needToFetchFromAPI = true;
							JSONArray programs = contentModel.getContentPrograms();
							// Programs are scanned in order, and the first one whose end date is
							// after now becomes current. For example, at 20:30 with programs
							// ending at 20:00, 21:00 and 22:00, the second is picked; entries
							// without an end date are skipped.
							if (programs != null && programs.length() > 0)
							{
								int len = programs.length();
								for (int i = 0; i < len; i++)
								{
									JSONObject obj = programs.optJSONObject(i);
									destinationModel.data = obj;
									Date endDate1 = destinationModel.getEndDate();
									if (endDate1 != null && endDate1.after(date))
									{
										needToFetchFromAPI = false;
										if (mDelegate != null)
										{
											mDelegate.didChangeTo(obj);
										}
										JSONHelper.put(channel, "currentProgram", obj);
										break;
									}
								}
							}
							// No later program is known locally, so one is requested.
							if (needToFetchFromAPI)
							{
								fetchCurrentProgram(channel);
							}
						}
					}
				} else {
					// No current program is known for the channel yet
					fetchCurrentProgram(channel);
				}
			}
			// Runs for every item not excluded above, even when no program changed.
			refreshData();
		}
	}

	protected void fetchCurrentProgram(final JSONObject channel)
	{
		// At most one request runs per cell; calls while one is pending are dropped.
		if(mProgramFetcher != null) return;

		JSONArray channelIds = new JSONArray();
		ContentModel contentModel = new ContentModel();
		contentModel.data = channel;
		channelIds.put(contentModel.getId());
		//data bound when the request was made
		final JSONObject requestedData = getData();
		// The result is expected to be an array whose first element is the program list. Its first
		// program becomes currentProgram, and the whole list is stored as currentProgramList.
		mProgramFetcher = BackendProxy.getInstance().mProgramGuideManager.getCurrentPrograms(channelIds, new OnArrayResult()
		{
			@Override
			public void onResult(JSONArray result)
			{
				// Cleared before the checks, so an empty or failed answer still allows a later
				// retry.
				mProgramFetcher = null;
				if (result == null || result.length() <= 0)
				{
					return;
				}
				JSONArray programs = result.optJSONArray(0);
				if(programs == null || programs.length() <= 0) return;
				if (programs.length() > 0)
				{
					final JSONObject currentProgram = programs.optJSONObject(0);
					JSONHelper.put(channel, "currentProgram", currentProgram);
					JSONHelper.put(channel, "currentProgramList", programs);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							//the cell was rebound to other content meanwhile
							if (getData() != requestedData)
							{
								return;
							}
							if (mDelegate != null)
							{
								mDelegate.didChangeTo(currentProgram);
							}
							// The cell is rebound with the channel object, not the data it held
							// before.
							setData(channel);
						}
					});
				}
			}
		});
	}

	protected void refreshData()
	{
		// Reads getData() when the runnable runs, so it uses whatever is bound at that moment.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ContentModel model = new ContentModel();
				model.data = getData();

				if (model.hasRecorderContent())
				{
					return;
				}

				// Progress is updated only while the bar is visible; recorder content is skipped
				// above.
				if (!mProgressBar.isHidden())
				{
					mProgressBar.setProgress(model.getContentProgress());
				}
			}
		});
	}
}
