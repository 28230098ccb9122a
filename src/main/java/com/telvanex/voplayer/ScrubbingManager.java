/*
 * Builds scrubbing thumbnails for a VOPlayer from sprite sheets, which are either listed by a
 * WebVTT file or fetched as numbered pages of a server URL. configure picks the source and
 * thresholds, and for WebVTT a VttLoadThread downloads and parses the cues. startLoading runs
 * directly, after parsing, or from onBufferingUpdate; it builds the sprite URL list and starts a
 * RedirectCheckThread and a SpriteDispatchThread. The dispatcher runs SpriteFetchTasks in batches;
 * each waits on stateChanged until the redirect check ends STARTING, then cuts its sheet into
 * tiles stored in bitmapCache by time offset, which getThumbnail reads. A failed fetch starts a
 * RestartThread.
 */
package com.telvanex.voplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class ScrubbingManager implements VOPlayer.OnBufferingUpdateListener {

	/**
	 * CONFIGURED follows configure, and STARTING lasts until a redirect check ends with CHECKED.
	 * AVAILABLE follows the first fetched sprite and COMPLETE the last one; release returns to
	 * INIT. NETWORK_ERROR marks a failed fetch while a restart is pending.
	 */
	enum ScrubbingState {
		INIT,
		CONFIGURED,
		STARTING,
		CHECKED,
		AVAILABLE,
		COMPLETE,
		NOT_AVAILABLE,
		NETWORK_ERROR
	}
	
	/**
	 * The first argument is the pool size for each download batch and the second an Android thread
	 * priority, where 19 is lowest and negative values rank higher. The static fields are read
	 * once, when the enum is first initialised at the first getProfile call; later configure calls
	 * do not change these constants.
	 */
	enum ScrubbingProfile {
		LOW(lowThreadPriority, 19),
		MEDIUM_LOW(mediumLowThreadPriority,19),
		MEDIUM(mediumThreadPriority, 0),
		HIGH(highThreadPriority, -4);
		
		int parallelism;
		int threadPriority;
		
		ScrubbingProfile(int parallelism, int threadPriority) {
			this.parallelism = parallelism;
			this.threadPriority = threadPriority;
		}
		
		/**
		 * With the default thresholds of 5000000, 7000000 and 10000000, a bitrate of 6000000 gives
		 * MEDIUM_LOW, and 10000000 gives HIGH because the last test is strict.
		 */
		public static ScrubbingProfile getProfile(int bandwidth) {
			if (bandwidth < bandwidthLow)
				return LOW;
			else if (bandwidth < bandwidthMedium)
				return MEDIUM_LOW;
			else if (bandwidth < bandwidthHigh)
				return MEDIUM;
			else
				return HIGH;
		}
	}
	
	enum SourceType {
		UNDEFINED,
		WEBVTT,
		SERVER
	}

	private final VOPlayer player;

	private String baseUrl;
	private VOPlayer.ScrubbingSpriteInfo spriteInfo;
	private SourceType sourceType = SourceType.UNDEFINED;
	private VttLoadThread vttThread;
	/**
	 * VttCue entries in file order, filled by parseVtt and read by startLoading, by the fetch
	 * tasks and by getThumbnail.
	 */
	private ArrayList cues;
	private boolean vttValid;
	private boolean autoStart;
	private ExecutorService executor;
	/**
	 * Number of sprites not yet fetched; each successful task decrements it, and zero means
	 * COMPLETE.
	 */
	private int pendingCount;
	private SpriteDispatchThread dispatchThread;
	/**
	 * Pairs of a sprite URL and a done flag; a task's index is its position in this list.
	 */
	private ArrayList spriteUrls;
	/**
	 * Maps a time offset in milliseconds to one tile Bitmap; fetch tasks write it while
	 * getThumbnail reads it.
	 */
	private Hashtable bitmapCache;
	/**
	 * Maps a sprite index to a Pair of the task and its Future, so that release and
	 * cancelDownloads can stop both.
	 */
	private Hashtable fetchTasks;
	private int lastFrameTime = 0;
	private ScrubbingState state = ScrubbingState.INIT;
	private final Lock lock = new ReentrantLock();
	/**
	 * Fetch tasks await this while the state is STARTING; the redirect check and release signal
	 * it.
	 */
	private Condition stateChanged;
	private RedirectCheckThread redirectThread;
	/**
	 * Shared by all tasks and restarts of this manager and never reset.
	 */
	private int retryCount = 0;
	private VOPlayer.ScrubbingConfiguration configuration;
	private ScrubbingProfile profile;		
	/**
	 * Server base URL taken from a redirect's Location with its last "&" parameter cut off; fetch
	 * tasks append their own page to it.
	 */
	private String redirectedUrl;
	
	/**
	 * Static, so they are shared by every instance; each configure call resets them.
	 */
	private static int lowThreadPriority;
	private static int mediumLowThreadPriority;
	private static int mediumThreadPriority;
	private static int highThreadPriority;
	
	private static int bandwidthLow;
	private static int bandwidthMedium;
	private static int bandwidthHigh;
	
	private static int threadCounter=0;
	
	/**
	 * startTime is in milliseconds and endTime holds the cue's duration, not its end. area keeps
	 * the four xywh numbers in left, top, right and bottom order, so right and bottom carry width
	 * and height.
	 */
	private final class VttCue {
		private int startTime;
		private int endTime;
		private Rect area;
		private String spriteUrl;
	}

	ScrubbingManager(VOPlayer player, VOPlayer.ScrubbingConfiguration configuration, boolean autoStart) {
		this.player = player;
		// Registers for buffering updates, which drive the manual start when autoStart is false.
		this.player.setOnBufferingUpdateListener(this);
		this.configuration = new VOPlayer.ScrubbingConfiguration();
		if (configuration != null)
			this.configuration = configuration;
		else
			this.configuration.isRedirectAsPermanent = false;
		this.autoStart = autoStart;
	}
	
	/**
	 * Adds a page parameter after an existing query. For example, "…?id=7" with index 2 gives
	 * "…?id=7&page=2". Without sprite info, as with a WebVTT source, or with a null url, it ends
	 * scrubbing and returns null.
	 */
	private String pageUrl(String url, int index){
		if (spriteInfo != null && url != null)
			return url + "&page=" + index;
		else{
			setState(ScrubbingState.NOT_AVAILABLE);
			return null;
		}
	}
	
	/**
	 * Posts an event only when the state really changes. Only NOT_AVAILABLE, AVAILABLE and
	 * COMPLETE set arg2. Code elsewhere that assigns state directly posts nothing.
	 */
	private void setState(ScrubbingState newState){
		
		if (state != newState) {
			state = newState;
			// notify the player of the new scrubbing state
			Message msg = player.eventHandler.obtainMessage();
			msg.what = 200;
			msg.arg1 = 17000;
			switch (state) {
			case NOT_AVAILABLE:
				msg.arg2 = 17003;
				break;
			case AVAILABLE:
				msg.arg2 = 17001;
				break;
			case COMPLETE:
				msg.arg2 = 17002;
				break;
			default:
				break;
			}

			player.eventHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Holds the manager's monitor while parsing, so that startLoading's wait(100) gives way to it.
	 */
	private synchronized void parseVtt(InputStream vttFile) throws IOException {
		int webvttOffset = -1;
		boolean header= true;
		String line;
		VttCue cue = null;
		boolean collectingImages = false;
		vttValid = true;
				
		BufferedReader reader = new BufferedReader(new InputStreamReader(vttFile));
	
		// STARTING: a manual start is waiting in startLoading for this parse.
		if (state != ScrubbingState.CONFIGURED && state != ScrubbingState.STARTING){
			throw new IllegalStateException("ScrubbingManager state invalid"); 
		}
		
		while ((line=reader.readLine()) != null){
							
			// Only the first line is tested; the accepted "WEBVTT" line then falls through and is
			// ignored, as it has neither an arrow nor a pending cue.
			if (header){
				if (line.equals("WEBVTT"))	
					header=false;
				else {
					setState(ScrubbingState.NOT_AVAILABLE);
					return;
				}
			}
			if (line.isEmpty())
				continue;
			
			if (line.contains(" --> ")){
				int endTime;
				cue= new VttCue();
				String[] times = line.split(" --> ");
				
				if (times.length == 2){				
				
					String[] startTimes = times[0].split("\\.");
					String[] startHms = startTimes[0].split(":");
								
					if (startTimes.length != 2 || startHms.length != 3){
						setState(ScrubbingState.NOT_AVAILABLE);
						return;
					}	
					// For example, "00:01:05.250" gives 60000 + 5000 + 250 = 65250. The fraction
					// is parsed as an integer, so it is read as milliseconds only when it has
					// three digits.
					cue.startTime =Integer.parseInt(startHms[0])*3600000+
							Integer.parseInt(startHms[1])*60000+
							Integer.parseInt(startHms[2])*1000+
							Integer.parseInt(startTimes[1]);			
			
					// Cue settings may follow the end time after a space.
					String[] endTimes = times[1].split(" ")[0].split("\\.");
					String[] endHms = endTimes[0].split(":");
					
					if (endTimes.length != 2 || endHms.length != 3){
						setState(ScrubbingState.NOT_AVAILABLE);
						return;
					}
					// With an end of "00:01:10.250", the stored value is 70250 - 65250 = 5000, the
					// cue duration.
					endTime= Integer.parseInt(endHms[0])*3600000+
							Integer.parseInt(endHms[1])*60000+
							Integer.parseInt(endHms[2])*1000+
							Integer.parseInt(endTimes[1]) - cue.startTime;
					// The first cue's duration is the reference. Any differing duration clears
					// vttValid, so getThumbnail searches the cache instead of rounding.
					if (webvttOffset == -1)
						webvttOffset=endTime;
					else if (webvttOffset != endTime)
						vttValid = false;
					cue.endTime = endTime;
					collectingImages = true;
					
				}
				else{
					setState(ScrubbingState.NOT_AVAILABLE);
					return;
				}				
			}
			else if (collectingImages){	
				// A line such as "img/s1.jpg#xywh=0,0,160,90" is expected after the timing line.
				String[] positions = line.split("#xywh=");
				if (positions.length == 2){
					
					String[] baseUrlArray = baseUrl.split("/");					
					StringBuilder builder = new StringBuilder(baseUrlArray[0]);
					builder.append("/");
					for(int i=1; i<baseUrlArray.length-1; i++){
						builder.append(baseUrlArray[i]);
						builder.append("/");
					}
					builder.append(positions[0]);
					cue.spriteUrl = builder.toString();
					
					String[] coords = positions[1].split(",");
					if (coords.length == 4){
						cue.area=new Rect();
						cue.area.set(
							Integer.parseInt(coords[0]),
							Integer.parseInt(coords[1]),
							Integer.parseInt(coords[2]),
							Integer.parseInt(coords[3])
						);
						cues.add(cue);
						// Only one image line is taken per timing line; any further lines before
						// the next timing line are ignored.
						collectingImages = false;
					}	
					else{
						setState(ScrubbingState.NOT_AVAILABLE);
						return;
					}
				}
				else{
					setState(ScrubbingState.NOT_AVAILABLE);
					return;
				}
			}			
		}
	}

	
	private synchronized void startLoading(){
				
		if (state != ScrubbingState.CONFIGURED){
			setState(ScrubbingState.NOT_AVAILABLE);
			return;
		}
		// Assigned directly, so no event is posted for STARTING.
		state = ScrubbingState.STARTING;
		
		try {
			profile=ScrubbingProfile.getProfile(player.getHttpStreamingCurrentBitrate());
		} catch (IllegalStateException e) {
			setState(ScrubbingState.NOT_AVAILABLE);
			return;
		}
		
		spriteUrls = new ArrayList();
		
		if (sourceType == SourceType.SERVER){
			
			// redirects test thread
			redirectThread = new RedirectCheckThread(pageUrl(baseUrl, 0));
			redirectThread.start();
			
			int cueIndex;
			int vttDuration = player.getContentDuration();
		
			if (vttDuration == 0){
				setState(ScrubbingState.NOT_AVAILABLE);
				return;
			}
			
			int totalSize = spriteInfo.mSpriteLines*spriteInfo.mSpriteColums;
			// Integer division plus one covers a partial last page. For example, 600000 ms with a
			// 5x5 grid and an interval of 2000 gives 600000 / 50000 + 1 = 13 pages.
			pendingCount = vttDuration/(totalSize*spriteInfo.mInterval) + 1;
		
			for (cueIndex=0; cueIndex < pendingCount; cueIndex++){				
				spriteUrls.add( new Pair(pageUrl(baseUrl, cueIndex), Boolean.valueOf(false)));
			}
		}
		else if (sourceType == SourceType.WEBVTT){
			
			try {
				// Waits until the VTT thread has ended, parsed or failed. wait gives up this
				// object's monitor, so parseVtt can run meanwhile.
				while (vttThread != null && vttThread != Thread.currentThread() && vttThread.isAlive()){
					wait(100);
				}
			} catch (InterruptedException e1) {
			}
			// A failed VTT or a release meanwhile ends the start.
			if (state != ScrubbingState.STARTING)
				return;
			
			// redirects test thread
			redirectThread = new RedirectCheckThread(baseUrl);
			redirectThread.start();
			
			String lastUrl="";
			// Only adjacent cues sharing a sprite collapse into one entry; a URL that comes back
			// after another URL is listed again.
			Iterator it = cues.iterator();			
			while ( it.hasNext() ){
				VttCue cue = (VttCue) it.next();
				if (cue.spriteUrl != null && !cue.spriteUrl.equals(lastUrl)){
					spriteUrls.add( new Pair(cue.spriteUrl, Boolean.valueOf(false)));
					lastUrl= cue.spriteUrl;
				}
			}
			pendingCount = spriteUrls.size();
		}
	
		// The dispatcher starts while the state is still STARTING; its tasks block until the
		// redirect check signals.
		dispatchThread=new SpriteDispatchThread(pendingCount, spriteUrls);
		dispatchThread.start();
	}


	/**
	 * Returns the offset of the last tile handed out and clears it, so a second call returns 0
	 * until getThumbnail finds another tile.
	 */
	final int takeLastFrameTime() {
		int time = lastFrameTime;
		lastFrameTime = 0;
		return time; 
	}
	
	final Bitmap getThumbnail(int timeMsec) {
		
		Bitmap bitmap=null;
		int offset=0;
		
		if (sourceType == SourceType.SERVER){
			// Rounds to the nearest tile time. With an interval of 2000, 4999 gives round(2.4995)
			// = 2, so 4000, and 5000 gives round(2.5) = 3, so 6000.
			offset = (int)Math.round((double)timeMsec/spriteInfo.mInterval)*spriteInfo.mInterval;
		}
		else if (vttValid && sourceType == SourceType.WEBVTT){
			// Uses the common cue duration from the first cue as the step, rounding in the same
			// way as the server case.
			offset = (int)Math.round((double)timeMsec/((VttCue) cues.get(0)).endTime)*
					((VttCue) cues.get(0)).endTime;
		}
		else if (sourceType == SourceType.WEBVTT){
			// Picks the largest cached start time strictly below timeMsec. If there is none,
			// offset stays 0.
			// Fetch tasks add to the cache meanwhile; a Hashtable's own lock holds them off.
			synchronized (bitmapCache) {
				Set keySet = bitmapCache.keySet();
				Iterator it = keySet.iterator();
				
				while (it.hasNext()){
					int cached = (Integer) it.next();
					if (timeMsec > cached && cached > offset )
						offset = cached;
				}
			}
		}
		else
			return bitmap;
		
		// The cache is null after release, and then no thumbnail is returned.
		if (bitmapCache != null)
			bitmap = (Bitmap)bitmapCache.get(offset);
		
		if (bitmap != null){
			float ratio = player.getAspectRatio();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			// Scales the tile to the player's aspect ratio. Example: a 160x160 tile at ratio 16/9
			// becomes 160x90, and at ratio 9/16 90x160.
			if (ratio > 1)
				height = (int)(height/ratio);
			else
				width = (int)(width*ratio);
			bitmap= Bitmap.createScaledBitmap(
					bitmap,
					width,
					height,
					false
			);
			// Records the cache key that was used, for takeLastFrameTime.
			lastFrameTime = offset;
		}
		
		return bitmap;
	}

	/**
	 * Synchronized with startLoading and the other state changes on the manager's monitor.
	 */
	synchronized final void configure(String baseUrl, VOPlayer.ScrubbingSpriteInfo requestedSpriteInfo) {

		this.baseUrl = baseUrl;

		// retrieve priority configuration
		lowThreadPriority=1;
		mediumLowThreadPriority=3;
		mediumThreadPriority=5;
		highThreadPriority=15;
		
		if (configuration.threadPriority != null){
			Iterator it = configuration.threadPriority.keySet().iterator();
			while (it.hasNext()){
				Object key = it.next();
				
				// An override below 30 replaces the default, and any other value keeps it. For
				// example, 40 for SCRUBBING_THREAD_HIGH leaves 15.
				if (key ==  VOPlayer.ThreadPriority.SCRUBBING_THREAD_LOW){
					lowThreadPriority = configuration.threadPriority.get(key)<30?
							configuration.threadPriority.get(key):lowThreadPriority;
				}
				else if (key ==  VOPlayer.ThreadPriority.SCRUBBING_THREAD_MEDIUM_LOW){
					mediumLowThreadPriority = configuration.threadPriority.get(key)<30?
						configuration.threadPriority.get(key):mediumLowThreadPriority;
				}
				else if (key ==  VOPlayer.ThreadPriority.SCRUBBING_THREAD_MEDIUM){
					mediumThreadPriority = configuration.threadPriority.get(key)<30?
						configuration.threadPriority.get(key):mediumThreadPriority;
				}
				else if (key ==  VOPlayer.ThreadPriority.SCRUBBING_THREAD_HIGH){
					highThreadPriority = configuration.threadPriority.get(key)<30?
							configuration.threadPriority.get(key):highThreadPriority;
				}
			}
		}
		
		//  retrieve bandwidth configuration
		bandwidthLow=5000000;
		bandwidthMedium=7000000;
		bandwidthHigh=10000000;
		
		if (configuration.bandwidthThreshold != null){
			
			Iterator it = configuration.bandwidthThreshold.keySet().iterator();
			while (it.hasNext()){
				Object key = it.next();
				
				if (key ==  VOPlayer.BandwidthThreshold.SCRUBBING_BANDWIDTH_LOW){
					// Bandwidth overrides are taken as given, without any range check.
					bandwidthLow = configuration.bandwidthThreshold.get(key);
				}
				else if (key ==  VOPlayer.BandwidthThreshold.SCRUBBING_BANDWIDTH_MEDIUM){
					bandwidthMedium = configuration.bandwidthThreshold.get(key);
				}
				else if (key ==  VOPlayer.BandwidthThreshold.SCRUBBING_BANDWIDTH_HIGH){
					bandwidthHigh = configuration.bandwidthThreshold.get(key);
				}
			}
		}
		
		// Assigned directly, so no event is posted. startLoading requires this state.
		state = ScrubbingState.CONFIGURED;
		
		bitmapCache = new Hashtable();
		stateChanged = lock.newCondition();
		
		// The source is WEBVTT when ".vtt" appears anywhere in the URL. Otherwise sprite info is
		// needed for a SERVER source, and without it scrubbing is NOT_AVAILABLE.
		if (baseUrl.contains(".vtt")){
			sourceType = SourceType.WEBVTT;
			cues = new ArrayList();
			vttThread = new VttLoadThread(baseUrl);
			vttThread.start();
		}
		else if(!baseUrl.contains(".vtt") &&  requestedSpriteInfo != null){
			sourceType = SourceType.SERVER;
			spriteInfo = requestedSpriteInfo;
			// Without autoStart, a SERVER source waits for onBufferingUpdate to report 100
			// percent.
			if (autoStart)
				startLoading();
		}
		else 
			setState(ScrubbingState.NOT_AVAILABLE);
	}

	final ScrubbingState getState(){
		return state;
	}
	
	final synchronized void release(){

		// Set first, so that running dispatch loops and fetch tasks see INIT and stop counting
		// results.
		state = ScrubbingState.INIT;
		if (vttThread != null){
			vttThread.interrupt();
			vttThread = null;
		}
		if (redirectThread != null){
			redirectThread.interrupt();
			if (stateChanged != null) {
				lock.lock();
				try {
					// Wakes tasks blocked in await; they then see INIT and return. Signalling
					// needs the lock to be held.
					stateChanged.signalAll();
				} finally {
					lock.unlock();
				}
				stateChanged=null;
			}
			redirectThread = null;
		}
		if (fetchTasks != null) {
			for (Object i : fetchTasks.keySet()){
				((Future)((Pair)fetchTasks.get((Integer)i)).second).cancel(true);
				((CancellableTask)((Pair)fetchTasks.get((Integer)i)).first).cancel();
			}	
			fetchTasks.clear();
			fetchTasks = null;
		}
		if (dispatchThread != null){
			dispatchThread.interrupt();
			dispatchThread = null;
		}
		if (spriteUrls != null){
			spriteUrls.clear();
			spriteUrls = null;
		}
		if (bitmapCache != null){
			// Recycles each cached tile before the table is dropped.
			for (Object i : bitmapCache.keySet()) {
				Bitmap bitmap = (Bitmap)bitmapCache.get((Integer) i);
				if (bitmap != null)
					bitmap.recycle();			
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		if (cues != null)
			cues.clear();

		pendingCount = 0;
	}
	

	/**
	 * Stops dispatching and all current tasks but keeps the state, the cache and spriteUrls, so
	 * that a restart can resume.
	 */
	synchronized final void cancelDownloads() {
		
		if (dispatchThread != null){
			// Interrupting the dispatcher ends its awaitTermination, so it starts no further
			// batch.
			dispatchThread.interrupt();
			dispatchThread = null;
		}

		if (fetchTasks != null) {
			synchronized(fetchTasks) {
				for (Object i : fetchTasks.keySet()){
					((Future)((Pair)fetchTasks.get((Integer)i)).second).cancel(true);
					((CancellableTask)((Pair)fetchTasks.get((Integer)i)).first).cancel();
				}	
				fetchTasks.clear();
				fetchTasks = null;
			}
		}
	}

	private final class VttLoadThread extends Thread{

		private final String threadName="VOScrubbingManager#"+threadCounter++;
		private final String url;
		
		VttLoadThread(String url){
			this.url=url;
		}

		@Override
		public final void run(){
			InputStream vttFile = null;
			
			try {
				URL vttUrl=new URL(url);
				((URLConnection) FirebasePerfUrlConnection.instrument(vttUrl.openConnection())).connect();
				vttFile = new BufferedInputStream(FirebasePerfUrlConnection.openStream(vttUrl),8192);
			} catch (Exception e) {
				setState(ScrubbingState.NOT_AVAILABLE);
			}
			if (vttFile == null)
				return;
			
			try {
				parseVtt(vttFile);
				vttFile.close();
				// The parse has set CONFIGURED or ended scrubbing, so startLoading either proceeds
				// or ends.
				if (autoStart)
					startLoading();
			} catch (IOException e) {
				setState(ScrubbingState.NOT_AVAILABLE);
			}
		}
	}
	
	/**
	 * Gives each fetch task a flag that it checks between steps, alongside Future.cancel(true).
	 */
	protected interface CancellableTask extends Runnable {

		public void cancel();
	}

	/**
	 * Requests the URL without following redirects, so that the status and Location of the first
	 * response can be read.
	 */
	private final class RedirectCheckThread extends Thread {
		
		private int responseCode = 0;
		private String redirectLocation=null;
		private final String threadName="VOScrubbingManager#"+threadCounter++;
		private final String url;

		RedirectCheckThread(String url){
			this.url=url;
		}

		@Override
		public final void run(){
			HttpURLConnection connection;

			try {
				URL redirectUrl=new URL(url);
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(redirectUrl.openConnection());
				// Without this, the connection would follow the redirect itself and Location would
				// not be seen.
				connection.setInstanceFollowRedirects(false);
				connection.connect();
				responseCode = connection.getResponseCode();
				redirectLocation = connection.getHeaderField("Location");
			} catch (Exception e) {
				setState(ScrubbingState.NOT_AVAILABLE);
				return;
			}
			finally{
				// The finally block runs whether or not the request threw, so the CHECKED
				// transition and the signal to waiting tasks always happen.
				if (sourceType == SourceType.SERVER) {
					// A Location without "&" has no page parameter to strip and is not reused.
					if (redirectLocation != null && redirectLocation.contains("&")){
						int index = redirectLocation.lastIndexOf("&");
						if (configuration.isRedirectAsPermanent){
							redirectedUrl = redirectLocation.substring(0, index);
						}
						else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || 
								responseCode == 308 ){
							redirectedUrl = redirectLocation.substring(0, index);
						}
					}
				}
				else if (sourceType == SourceType.WEBVTT) {
					// nothing to do
				}
				
				// Changing the state under the lock keeps a task from checking STARTING and then
				// missing this signal.
				lock.lock();
				try {
					state = ScrubbingState.CHECKED;
					if (stateChanged != null)
						stateChanged.signalAll();
				} finally {
					lock.unlock();
				}
			}
		}
	}	

	private final class SpriteFetchTask implements CancellableTask {

		private AtomicBoolean cancelled = new AtomicBoolean(false);
		private InputStream is = null;
		private final String threadName = "VOScrubbingManager#" + threadCounter++;
		private String url;
		private final int index;
		private final VOPlayer.ScrubbingSpriteInfo spriteInfo;

		SpriteFetchTask(String url, int index, VOPlayer.ScrubbingSpriteInfo spriteInfo){
			this.url = url;
			this.index = index;
			this.spriteInfo = spriteInfo;
		}

		@Override
		public final void cancel(){
			cancelled.set(true);
		}

		@Override
		public final void run() {

			Bitmap spriteSheet = null;
			boolean success = false;
			boolean failed = false;
			HttpURLConnection connection;

			lock.lock();
			try {
				// Waits in a loop, so a wakeup that leaves STARTING in place puts the task back to
				// waiting.
				while(state == ScrubbingState.STARTING)
					stateChanged.await();
			} catch (InterruptedException e) {
			} finally {
				lock.unlock();
			}
			
			synchronized(ScrubbingManager.this) {				
				if (state != ScrubbingState.CHECKED && 
					state != ScrubbingState.AVAILABLE) {
					return;
				}
			}
			if (redirectedUrl != null) {
				url = pageUrl(redirectedUrl, index);
			}
			
			// Sets the priority of the pool thread running this task, from the profile chosen in
			// startLoading.
			android.os.Process.setThreadPriority(profile.threadPriority);
			
			try {
				URL spriteUrl=new URL(url);
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(spriteUrl.openConnection());
				connection.connect();
				if (connection.getResponseCode() < 400){
					is = new BufferedInputStream(FirebasePerfUrlConnection.openStream(spriteUrl),8192);

					if (!cancelled.get() && sourceType == SourceType.SERVER)
						spriteSheet = BitmapFactory.decodeStream(is);
					else if (!cancelled.get() && sourceType == SourceType.WEBVTT)
						spriteSheet = BitmapFactory.decodeStream(is);
					if (spriteSheet != null) {
						
						if ( sourceType == SourceType.SERVER){
						
							// For example, an 800x450 sheet with 5 columns and 5 lines gives
							// 160x90 tiles.
							int imageW = spriteSheet.getWidth()/spriteInfo.mSpriteColums;
							int imageH = spriteSheet.getHeight()/spriteInfo.mSpriteLines;
							
							int cacheIndex = 0;
						
							for(int i=0; !cancelled.get() && i<spriteInfo.mSpriteLines; i++) {
								int j=0;
								while(!cancelled.get() && j<spriteInfo.mSpriteColums) {
									Bitmap subImage = Bitmap.createBitmap(spriteSheet,j*imageW,i*imageH,imageW,imageH);
									// The key is the tile's global position times the interval.
									// With index 2, a 5x5 grid and an interval of 2000, row 1
									// column 3 is tile 8, so (50 + 8) * 2000 = 116000.
									int position = index*(spriteInfo.mSpriteColums * spriteInfo.mSpriteLines);
								
									synchronized(ScrubbingManager.this) {
										if (bitmapCache != null)
											bitmapCache.put((position+cacheIndex) * spriteInfo.mInterval, subImage);
										cacheIndex++;
										j++;
									}
								}
							}

							success = true;
						}
						else if (sourceType == SourceType.WEBVTT){
							int i=0;
							// Every cue that names this sheet gets its own tile, keyed by the
							// cue's start time.
							while(!cancelled.get() && i<cues.size()) {
								VttCue cue = (VttCue) cues.get(i++);
								if ( url.equals(cue.spriteUrl)) {

									// The last two arguments of createBitmap are width and height,
									// which here are the cue's w and h values.
									Bitmap thumbnail =Bitmap.createBitmap(spriteSheet,cue.area.left,cue.area.top,cue.area.right,cue.area.bottom);
									synchronized(ScrubbingManager.this) {
										if (bitmapCache != null)
											bitmapCache.put(cue.startTime, thumbnail);
									}									
								}
							}
							success = true;
						}
					}
				}
				else
					failed = true;

			} catch (Exception e) {
				// A download or decode that throws, a timeout included, fails as an error
				// response does, unless the task was cancelled.
				failed = true;
			} finally {
				// The sheet is recycled once the tiles are cut, on success and on failure alike.
				if (spriteSheet != null) {
					spriteSheet.recycle();
				}
				if (!cancelled.get() && is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			if (failed && !cancelled.get()) {
				synchronized(ScrubbingManager.this) {
					// The state is set directly, so no event is posted. Only the first failure of
					// a run restarts it; retryCount is shared by all tasks, which allows three
					// restarts in total. The fourth failure gives NOT_AVAILABLE.
					if (state != ScrubbingState.NETWORK_ERROR) {
						state = ScrubbingState.NETWORK_ERROR;
						if ( retryCount < 3 ){
							new RestartThread(index).start();
						}
						else if ( retryCount == 3 ){
							cancelDownloads();
							setState(ScrubbingState.NOT_AVAILABLE);
						}
						retryCount++;
					}
				}
				return;
			}
			// Results that arrive after a release, a failure or a NETWORK_ERROR are not counted.
			if (state == ScrubbingState.INIT ||
				state == ScrubbingState.NOT_AVAILABLE ||
				state == ScrubbingState.NETWORK_ERROR)
				return;

			synchronized(ScrubbingManager.this) {
				if (success) {					
					pendingCount--;
					// The index is the task's position in spriteUrls.
					Pair entry = (Pair)spriteUrls.get(index);
					// The sprite is marked done so a restart's dispatch skips it.
					spriteUrls.set(index, new Pair(entry.first, true));					
				
					// The last sprite gives COMPLETE, and the first success after the redirect
					// check gives AVAILABLE.
					if (pendingCount == 0){
						setState(ScrubbingState.COMPLETE);
					}
					else if (state == ScrubbingState.CHECKED){
						setState(ScrubbingState.AVAILABLE);
					}
				}

				if (fetchTasks != null)
					fetchTasks.remove(Integer.valueOf(index));
			}		
		}
	}

	/**
	 * Runs fetch tasks in batches of the profile's parallelism, with a new pool for each batch.
	 * Each batch is waited for in full before the next one starts. For example, 13 sprites with a
	 * parallelism of 5 run as 5, 5 and 3.
	 */
	private final class SpriteDispatchThread extends Thread {
		private final String threadName = "VOScrubbingManager#" + threadCounter++;
		private int remaining;
		private final ArrayList pending;

		SpriteDispatchThread(int count, ArrayList spriteUrls){
			remaining = count;
			pending = spriteUrls;
		}

		@Override
		public final void run(){

			try {
				// A new table is created on each run, so the one a RestartThread replaced is not
				// reused.
				fetchTasks = new Hashtable();
				int pendingIndex = 0; // index in pending sprite url list

				while (remaining > 0 && (state == ScrubbingState.STARTING || 
						state == ScrubbingState.CHECKED || state == ScrubbingState.AVAILABLE)) {
					int parallelism;
					if (remaining >= profile.parallelism)
						parallelism = profile.parallelism;
					else
						parallelism = remaining;
					
					executor = Executors.newFixedThreadPool(parallelism);

					// Subtracts the full parallelism, so remaining can go below zero after the
					// last batch, which ends the loop.
					remaining -= profile.parallelism;

					// j counts only submitted tasks, so skipped done entries do not use up a batch
					// slot.
					for(int j=0; j<parallelism && state != ScrubbingState.NETWORK_ERROR;) {
						try {
							// A sprite done before a restart is skipped, and each task keeps its
							// index in spriteUrls.
							if ((Boolean) ((Pair)pending.get(pendingIndex)).second) {
								pendingIndex++;
								continue;
							}
							SpriteFetchTask task = new SpriteFetchTask((String)((Pair)pending.get(pendingIndex)).first, pendingIndex, spriteInfo);
	
							synchronized(fetchTasks) {
								fetchTasks.put(pendingIndex, new Pair(task, executor.submit(task)));
								j++;
								pendingIndex++;
							}
						} catch(Exception e) {
						}catch(OutOfMemoryError e) {
							setState(ScrubbingState.NOT_AVAILABLE);
						}
					}
					executor.shutdown();

					try {
						// Waits for the whole batch; an interrupt from release or cancelDownloads
						// ends the dispatcher.
						executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
					} catch (InterruptedException e) {
						executor = null;
						return;
					}
				}
			}
			catch (Exception e){
			}
		}
	}

	/**
	 * Resumes after a fetch failure. It cancels the current work and re-enters STARTING, then
	 * checks for a redirect again before dispatching. The same spriteUrls list is reused, whose
	 * done flags skip the finished sprites.
	 */
	private final class RestartThread extends Thread {

		private final String threadName = "VOScrubbingManager#" + threadCounter++;
		private final int index;

		RestartThread(int index) {
			this.index = index;
		}

		@Override
		public final void run() {
		
			cancelDownloads();
			state = ScrubbingState.STARTING;
			redirectedUrl = null;
			
			if (sourceType == SourceType.SERVER){
				// For a server source the failed page is checked, and for WebVTT the VTT URL.
				redirectThread = new RedirectCheckThread(pageUrl(baseUrl, index));
			}
			else if (sourceType == SourceType.WEBVTT){
				redirectThread = new RedirectCheckThread(baseUrl);
			}
			
			redirectThread.start();
			
			// pendingCount counts only the sprites not yet done, which the new dispatcher then
			// covers.
			dispatchThread = new SpriteDispatchThread(pendingCount, spriteUrls);
			dispatchThread.start();
		}	
	}

	@Override
	public final void onBufferingUpdate(VOPlayer mp, int percent) {
		// The manual start path: the first full buffer while still CONFIGURED starts loading.
		if (!autoStart && percent == 100 && state==ScrubbingState.CONFIGURED)
			startLoading();
	}
}
