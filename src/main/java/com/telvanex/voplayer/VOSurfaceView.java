/*
 * Wraps one VOSurfaceViewVideo child that fills this RelativeLayout and forwards most calls to it.
 * When there is no child, a forwarded call does nothing and a query returns false or null. It also
 * lays out an optional ad banner: enableAdBanner, setBannerBitmap, the close button and size
 * changes all lead to layoutAdBanner. That method either gives the video the full area or shrinks
 * and places it so that a banner ImageView with close and report buttons fits beside it, then
 * reports both rectangles to the VOAdBannerManager. Bitmap and close requests go through a
 * main-looper Handler, and size changes go through a posted Runnable, so those layouts run on the
 * UI thread after pending size updates.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class VOSurfaceView
extends RelativeLayout {
	/**
	 * Replaced in init with a per-instance label, which toString uses.
	 */
	private String tag = "VOSurfaceView";

	private Context context = null;

	private AttributeSet attrs = null;

	private VOSurfaceViewVideo video = null;

	/**
	 * Shared by all instances and incremented once per construction, so each view gets a distinct
	 * tag suffix; for example, the third view built is tagged VOSurfaceView#2.
	 */
	private static int instanceCount;

	public VOSurfaceView(Context context)
	{
		super(context);
		init(context, null);
	}

	public VOSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		this.tag = ("VOSurfaceView#" + (VOSurfaceView.instanceCount++));

		this.context = context;
		this.attrs = attrs;

		if (this.video != null)
		{
			removeView(this.video);
			this.video = null;
		}
		// The video child receives the same AttributeSet as this layout and is told that this
		// layout is its parent surface.
		this.video = new VOSurfaceViewVideo(this.context, this.attrs);
		this.video.setParentSurface(this);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)generateDefaultLayoutParams();
		// -1 is MATCH_PARENT, so the video fills this layout until layoutAdBanner resizes it.
		layoutParams.width = -1;
		layoutParams.height = -1;

		this.video.setLayoutParams(layoutParams);

		// Index 0 keeps the video beneath the banner and button views added later, which draw over
		// it.
		addView(this.video, 0);
	}

	/**
	 * Each forwarding method below does nothing when no video child exists, and each query returns
	 * false or null in that case.
	 */
	protected final void setAspectRatio(float in_ratio)
	{
		if (this.video != null) {
			this.video.setAspectRatio(in_ratio);
		}
	}

	protected final void setDisplayMode(int in_mode)
	{
		if (this.video != null) {
			this.video.setDisplayMode(in_mode);
		}
	}

	protected final void setSize(int in_width, int in_height)
	{
		if (this.video != null) {
			this.video.setSize(in_width, in_height);
		}
	}

	protected final void setPosition(int in_x, int in_y, int in_mode)
	{
		if (this.video != null) {
			this.video.setPosition(in_x, in_y, in_mode);
		}
	}

	protected final void showSubtitle(int in_id, int in_type, VOSubtitle in_subtitle)
	{
		if (this.video != null) {
			this.video.showSubtitle(in_id, in_type, in_subtitle);
		}
	}

	protected final void registerHandler(int in_id, Handler in_handler)
	{
		if (this.video != null) {
			this.video.registerHandler(in_id, in_handler);
		}
	}

	protected final void addListener(Handler in_handler)
	{
		if (this.video != null) {
			this.video.addListener(in_handler);
		}
	}

	protected final void sendToHandler(Handler in_handler, Object in_object)
	{
		if (this.video != null) {
			this.video.sendToHandler(in_handler, in_object);
		}
	}

	protected final void setAdInformation(VOPlayer.AdInformation adInformation)
	{
		if (this.video != null) {
			this.video.setAdInformation(adInformation);
		}
	}

	protected final void setStyleSheet(String in_stylesheetLocalPath)
	{
		if (this.video != null) {
			this.video.setStyleSheet(in_stylesheetLocalPath);
		}
	}

	protected final void renderFrame(ByteBuffer in_pixels, int in_width, int in_height, int in_widthStride, int in_heightStride)
	{
		if (this.video != null) {
			this.video.renderFrame(in_pixels, in_width, in_height, in_widthStride, in_heightStride);
		}
	}

	protected final void enableUIOnTop() {
		if (this.video != null) {
			this.video.enableUIOnTop(true);
		}
	}

	protected final void removeSubtitle(int in_id)
	{
		if (this.video != null) {
			this.video.removeSubtitle(in_id);
		}
	}

	public final void clearAllSubtitles()
	{
		if (this.video != null) {
			this.video.clearAllSubtitles();
		}
	}

	protected final void setLimits(int in_top, int in_bottom)
	{
		if (this.video != null) {
			this.video.setLimits(in_top, in_bottom);
		}
	}

	public void setUIOnTop(boolean in_top) {
		if (this.video != null) {
			this.video.setUIOnTop(in_top);
		}
	}

	protected final void removeListener(Handler in_handler)
	{
		if (this.video != null) {
			this.video.removeListener(in_handler);
		}
	}

	protected final boolean isReady()
	{
		return this.video != null ? this.video.isReady() : false;
	}

	protected final View getVideoView()
	{
		return this.video != null ? this.video.getVideoView() : null;
	}

	protected final VOSurfaceViewOpenGL getGLView()
	{
		return this.video != null ? this.video.getGLView() : null;
	}

	protected final VideoSurfaceView getVideoSurfaceView()
	{
		return this.video != null ? this.video.getVideoSurfaceView() : null;
	}

	protected final void resetVideo()
	{
		if (this.video != null) {
			this.video.resetVideo();
		}
	}

	protected final void releaseVideo()
	{
		if (this.video != null) {
			this.video.releaseVideo();
		}
	}

	public void onResume() {}

	public void onPause() {}

	public void hidePlayerLayouts() {
		if (this.video != null) {
			this.video.hidePlayerLayouts();
		}
	}

	/**
	 * The background goes to the video child, and super is not called, so this layout's own
	 * background is left unchanged.
	 */
	@Override
	public void setBackground(Drawable background)
	{
		if (this.video != null)
			this.video.setBackground(background);
	}

	public boolean isSurfaceValid()
	{
		return this.video != null ? this.video.isSurfaceValid() : false;
	}

	/**
	 * Returns the video child's holder, or null when there is no child.
	 */
	public SurfaceHolder getHolder()
	{
		return this.video != null ? this.video.getHolder() : null;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public String toString()
	{
		return this.tag + " - super=" + super.toString();
	}

	/**
	 * Posting defers layoutAdBanner until after the current layout pass, when getWidth and
	 * getHeight already report the new size.
	 */
	@Override
	protected void onSizeChanged(int in_width, int in_height, int in_previousWidth, int in_previousHeight)
	{
		post(new PositionnalLayoutUpdater());
	}

	public void setSecure(boolean mSecure) {
		if (this.video != null) {
			this.video.setSecure(mSecure);
		}
	}

	/**
	 * Runs the layout directly on the calling thread, unlike setBannerBitmap and the close button,
	 * which go through the main-looper handler.
	 */
	public void enableAdBanner(boolean in_enabled) {
		this.adBannerEnabled  = in_enabled;
		layoutAdBanner();
	}

	/**
	 * A null bitmap is ignored, and a new one reopens a closed banner. Message.obtain(null, null)
	 * has what 0, so removeMessages(0) drops any pending layout request and at most one stays
	 * queued.
	 */
	protected final void setBannerBitmap(Bitmap in_image) {
		if (null != in_image) {
			this.bannerBitmap = in_image;
			this.adBannerClosed = false;
			this.handler.removeMessages(0);
			this.handler.sendMessage(Message.obtain(null, null));
		}
	}

	public void setAdBannerManager(VOAdBannerManager in_manager) {
		this.adBannerManager = in_manager;
	}

	/**
	 * Either removes the banner views and gives the video the full area, or sizes the video and a
	 * banner whose height is width*11/140, places the buttons and reports the result to the
	 * manager.
	 */
	private void layoutAdBanner() {
		if ((false == this.adBannerEnabled) ||
		    (true == this.adBannerClosed)) {
			// Remove the banner from view.
			if (null != this.closeButton) {
				this.removeView(this.closeButton);
				this.closeButton = null;
			}
			if (null != this.reportButton) {
				this.removeView(this.reportButton);
				this.reportButton = null;
			}
			if (null != this.bannerView) {
				this.removeView(this.bannerView);
				this.bannerView = null;
			}

			// Restores the same MATCH_PARENT sizing that init uses.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.generateDefaultLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			this.video.setLayoutParams(layoutParams);
			return;
		}
		int screenWidth = this.getWidth();
		int screenHeight = this.getHeight();
		// Determine the width and height for our video.
		int sourceWidth = this.video.getSourceWidth();
		int sourceHeight = this.video.getSourceHeight();
		float pixelRatio = this.video.getPixelRatio();
		// If we do not have the size or the pixel ratio set, we do not perform the layout.
		if ((0 == sourceHeight) ||
		    (0 == sourceWidth) ||
		    (0.0f == pixelRatio))
			return;
		// Each ratio is the scale that makes either the displayed width (source width times pixel
		// ratio) or the source height fill the layout, and the smaller one keeps the whole frame
		// visible. Example: a 1080x1920 layout with a 1920x1080 source at ratio 1 gives 0.5625 and
		// 1.78, so the video is 1080x607.
		float ratioScreenWidth = screenWidth / (sourceWidth * pixelRatio);
		float ratioScreenHeight = (float)screenHeight / sourceHeight;
		int videoWidth = (int)(sourceWidth * Math.min(ratioScreenWidth, ratioScreenHeight) * pixelRatio);
		int videoHeight = (int)(sourceHeight * Math.min(ratioScreenWidth, ratioScreenHeight));
		float videoRatio = (float)videoWidth / videoHeight;
		/*
		 * The banner is always laid out below the video, with a height of 11/140 of its width.
		 * If the free space below the video is large enough, the video keeps its size and
		 * the video and banner are centered vertically.
		 * Otherwise the video is shrunk so that the banner fits below it, and the video is
		 * centered horizontally.
		 */
		boolean enoughRoomForBothBelow = false;
		boolean showBannerBelow = false;
		// The first flag only means the fitted video is strictly shorter than the layout; the
		// second also needs the gap to exceed the banner height. For 607 in 1920, the gap of 1313
		// exceeds 84.9, so the banner goes below an unchanged video.
		if (videoHeight < screenHeight) {
			enoughRoomForBothBelow = true;
			if ((screenHeight - videoHeight) > ((float)videoWidth * 11.0 / 140.0)) {
				showBannerBelow = true;
			}
		}
		RelativeLayout.LayoutParams videoLayout = (RelativeLayout.LayoutParams)this.generateDefaultLayoutParams();
		RelativeLayout.LayoutParams imageViewLayout = (RelativeLayout.LayoutParams)this.generateDefaultLayoutParams();
		RelativeLayout.LayoutParams closeCrossLayout = (RelativeLayout.LayoutParams)this.generateDefaultLayoutParams();
		RelativeLayout.LayoutParams reportCrossLayout = (RelativeLayout.LayoutParams)this.generateDefaultLayoutParams();
		if (false == showBannerBelow) {
			if (true == enoughRoomForBothBelow) {
				// Solves h + (ratio*h)*11/140 = screenHeight. Example: a 1000x600 layout with a
				// 1000x560 video has a 40-pixel gap, less than the 78.6 needed, so the video
				// becomes 526 high and 939 wide, and a 74-pixel banner fills the rest.
				videoHeight = (int)((float)screenHeight / (1.0 + 11.0f * videoRatio / 140.0f));
				videoWidth = (int)(videoRatio * videoHeight);
			} else {
				// The video already fills the height, so its width is scaled by 140/(140 + 11*w/h)
				// and the aspect ratio is kept. Example: 1920x1080 becomes 1684x947, and a
				// 133-pixel banner brings the total back to 1080.
				int reducedWidth = (140 * videoWidth * videoHeight / (11 * videoWidth + 140 * videoHeight));
				videoHeight = (videoHeight * reducedWidth / videoWidth);
				videoWidth = reducedWidth;
			}
		}
		videoLayout.width = videoWidth;
		videoLayout.height = videoHeight;
		imageViewLayout.width = videoLayout.width;
		// Integer division truncates; for example, a width of 1684 gives 1 + 132 = 133 pixels.
		imageViewLayout.height = 1 + videoLayout.width * 11 / 140;
		// A banner below an unchanged video centres the pair vertically and leaves leftMargin at
		// 0, for example (1920 - (607 + 85)) / 2 = 614. A shrunk video is centred horizontally
		// with topMargin 0, for example (1920 - 1684) / 2 = 118.
		if (showBannerBelow) {
			videoLayout.topMargin = (screenHeight - (videoLayout.height + imageViewLayout.height)) / 2;
		} else {
			videoLayout.leftMargin = (screenWidth - videoLayout.width) / 2;
		}
		// The banner starts at the video's bottom edge and shares its left edge and width.
		imageViewLayout.topMargin = videoLayout.height + videoLayout.topMargin;
		imageViewLayout.leftMargin = videoLayout.leftMargin;
		this.video.setLayoutParams(videoLayout);
		// The banner view is created once and kept until the banner is removed; later passes only
		// update its layout and bitmap.
		if (null == this.bannerView) {
			this.bannerView = new ImageView(this.context);
			/*
			 * If we could not create the ImageView, simply leave, nothing more is possible.
			 */
			if (null == this.bannerView)
				return;
			this.bannerView.setImageBitmap(null);
			this.addView(this.bannerView, imageViewLayout);
			this.bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
			this.bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View in_currentView) {
					adBannerManager.eventClickedLink();
				}
			});
		}
		this.bannerView.setLayoutParams(imageViewLayout);
		this.bannerView.setImageBitmap(bannerBitmap);

		// Buttons are square, with a side of one fifth of the banner height, inset 2 pixels from
		// the banner's top; a 133-pixel banner gives 26 pixels.
		closeCrossLayout.width = (int)(imageViewLayout.height / 5);
		closeCrossLayout.height = closeCrossLayout.width;
		closeCrossLayout.topMargin = imageViewLayout.topMargin + 2;
		closeCrossLayout.leftMargin = imageViewLayout.leftMargin + imageViewLayout.width - closeCrossLayout.width - 2;
		// When the banner is closable, the close button takes the top-right corner and the report
		// margin starts at that same spot, so the shared subtraction below puts the report button
		// 2 pixels to its left. Otherwise the report button takes the corner itself.
		if (true == this.adBannerManager.isClosable()) {
			if (null == this.closeButton) {
				this.closeButton = new ImageView(this.context);
				if (null == this.closeButton)
					return;
				this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(this.closeButton, closeCrossLayout);
				// A missing or unreadable asset is swallowed, so the button stays in place without
				// an image.
				try (InputStream inputStream = this.getContext().getAssets().open("closeAdBannerButton.png")) {
					Drawable backgroundImage = Drawable.createFromStream(inputStream, "closeAdBannerButton.png");
					this.closeButton.setImageDrawable(backgroundImage);
				} catch (Exception x) {
				}
				this.closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View in_currentView) {
						// Goes through the handler, so the next layout pass removes the banner and
						// buttons and restores the full-size video.
						adBannerClosed = true;
						handler.removeMessages(0);
						handler.sendMessage(Message.obtain(null, null));
					}
				});
			}

			this.closeButton.setLayoutParams(closeCrossLayout);

			reportCrossLayout.width = (int)(imageViewLayout.height / 5);
			reportCrossLayout.height = reportCrossLayout.width;
			reportCrossLayout.topMargin = imageViewLayout.topMargin + 2;
			reportCrossLayout.leftMargin = imageViewLayout.leftMargin + imageViewLayout.width - closeCrossLayout.width - 2;
		} else {
			reportCrossLayout.width = (int)(imageViewLayout.height / 5);
			reportCrossLayout.height = reportCrossLayout.width;
			reportCrossLayout.topMargin = imageViewLayout.topMargin + 2;
			reportCrossLayout.leftMargin = imageViewLayout.leftMargin + imageViewLayout.width;
		}
		reportCrossLayout.leftMargin -= reportCrossLayout.width + 2;
		if (null == this.reportButton) {
			this.reportButton = new ImageView(this.context);
			if (null == this.reportButton)
				return;
			this.reportButton.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(this.reportButton, reportCrossLayout);
			try (InputStream inputStream = this.getContext().getAssets().open("reportAdBannerButton.png")) {
				Drawable backgroundImage = Drawable.createFromStream(inputStream, "reportAdBannerButton.png");
				this.reportButton.setImageDrawable(backgroundImage);
			} catch (Exception x) {
			}
			this.reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View in_currentView) {
					adBannerManager.eventClickedReport();
				}
			});
		}
		this.reportButton.setLayoutParams(reportCrossLayout);
		// Reports the final video rectangle and then the banner rectangle, each as height, width,
		// top and left.
		adBannerManager.eventDimensionsUpdate(videoLayout.height, videoLayout.width, videoLayout.topMargin, videoLayout.leftMargin, imageViewLayout.height, imageViewLayout.width, imageViewLayout.topMargin, imageViewLayout.leftMargin);
	}

	class PositionnalLayoutUpdater implements Runnable
	{
		PositionnalLayoutUpdater()
		{
		}

		@Override
		public void run()
		{
			layoutAdBanner();
		}
	}

	public void setSubtitleCustomCSSStyling(String in_customCSSStylings) {
		if (null != this.video)
			this.video.setSubtitleCustomCSSStyling(in_customCSSStylings);
	}

	/*
	 * Ad banner rendering details.
	 */
	private ImageView bannerView = null;
	private ImageView closeButton = null;
	private ImageView reportButton = null;
	private VOAdBannerManager adBannerManager = null;
	private Bitmap bannerBitmap = null;
	private boolean adBannerEnabled = false;
	/**
	 * Starts true, so the banner stays hidden until setBannerBitmap supplies an image, even after
	 * enableAdBanner(true).
	 */
	private boolean adBannerClosed = true;
	/**
	 * Bound to the main looper, so layouts requested from any thread run on the UI thread; every
	 * message, whatever it holds, triggers one layoutAdBanner.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			VOSurfaceView.this.handleLayoutMessage();
		}
	};

	protected final void handleLayoutMessage() {
		layoutAdBanner();
	}

}
