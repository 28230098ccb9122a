/*
 * Hosts an OpenGL ES 2 rendering surface for a VORenderer on a translucent 8-bit RGBA surface,
 * drawing on request by default. The context factory records whether GLSurfaceView has destroyed
 * its EGL context. When the surface goes away, that record decides between flushing the renderer's
 * buffers and releasing the renderer, whose native finish is queued on the GL thread. The renderer
 * is only assigned in the constructor, so once released hasRenderer turns false and later surface
 * creation skips nativeInit. onResume and onPause switch between continuous and on-demand
 * rendering.
 */
package com.telvanex.voplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.telvanex.common.VOLibraryLoader;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressWarnings("deprecation")
class VOSurfaceViewOpenGL
extends GLSurfaceView
implements SurfaceHolder.Callback {
	private static String TAG = "VOSurfaceViewOpenGL";

	private boolean initialized = false;

	private VORenderer mRenderer = null;

	ContextFactory contextFactory = new ContextFactory();

	protected interface RendererDeletedListener {
		void onRendererDeleted();
	};

	private RendererDeletedListener rendererDeletedListener;

	/**
	 * Loading is attempted once when the class is initialized, before any constructor runs.
	 */
	private static boolean libraryLoaded = VOLibraryLoader.loadLibraries();

	/**
	 * Runs on the GL thread through queueEvent and keeps its own reference, so the view can clear
	 * mRenderer at once.
	 */
	private static final class RendererFinisher
	implements Runnable
	{
		private VORenderer renderer;

		RendererFinisher(VORenderer in_renderer)
		{
			this.renderer = in_renderer;
		}

		public final void run()
		{
			if (this.renderer != null)
				this.renderer.nativeFinish();
		}
	}

	protected final void setRendererDeletedListener(RendererDeletedListener in_listener)
	{
		this.rendererDeletedListener = in_listener;
	}

	protected VOSurfaceViewOpenGL(Context context, AttributeSet attr_set)
	{
		super(context, attr_set);

		boolean alreadyInitialized = this.initialized;

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		int reqGlEsVersion = info.reqGlEsVersion;

		mRenderer = new VORenderer();

		// The config chooser and context factory are set before setRenderer, because GLSurfaceView
		// rejects these setters once its GL thread has started.
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 0, 0));
		setEGLContextFactory(this.contextFactory);
		setRenderer(mRenderer);
		mRenderer.initialize();
		// Frames are drawn only on request until onResume switches to continuous mode.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		this.initialized = true;

		holder.addCallback(this);
	}

	public void onDestroy() {}

	@Override
	public void onResume() {
		// onPause returns to RENDERMODE_WHEN_DIRTY and then waits for the frames already queued.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onPause() {
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		if (this.mRenderer != null)
			this.mRenderer.nativeWaitFramesAreRendered();
	}

	/**
	 * The listener is told first, while the renderer still exists; the native finish runs later on
	 * the GL thread.
	 */
	private synchronized void releaseRenderer() {
		if (this.rendererDeletedListener != null)
			this.rendererDeletedListener.onRendererDeleted();
		if (this.mRenderer != null) {
			queueEvent(new RendererFinisher(this.mRenderer));
			this.mRenderer = null;
		}
	}

	protected final void setRendererEnabled(boolean in_enabled)
	{
		if (null != this.mRenderer)
			this.mRenderer.setEnabled(in_enabled);
	}

	protected final boolean hasRenderer()
	{
		return this.mRenderer != null;
	}

	public void onCreate() {}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
		if (this.mRenderer != null)
			this.mRenderer.nativeInit();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// If GLSurfaceView has already destroyed the EGL context, only the renderer's buffers are
		// flushed and the renderer is kept; otherwise it is released for good.
		if (null != this.mRenderer) {
			if (true == this.contextFactory.isDestroyed())
				this.mRenderer.nativeFlushBuffers();
			else
				releaseRenderer();
		}
		// super runs last, so any finish event is queued before GLSurfaceView handles the surface
		// loss.
		super.surfaceDestroyed(holder);
	}

	private static final class ContextFactory
	implements GLSurfaceView.EGLContextFactory
	{
		/**
		 * Used with the value 2 below to request an OpenGL ES 2 context.
		 */
		private static int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;
		private boolean destroyed = false;

		private ContextFactory() {}

		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int[] contextAttribs = {
					contextClientVersion, 2, 
					EGL10.EGL_NONE };

			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);

			// Cleared on each new context and set in destroyContext, so it reflects the latest
			// context.
			this.destroyed = false;
			return context;
		}

		public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			this.destroyed = true;
			egl.eglDestroyContext(display, context);
		}

		public final boolean isDestroyed() {
			return this.destroyed;
		}
	}

	private static final class ConfigChooser
	implements GLSurfaceView.EGLConfigChooser
	{
		private static int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
		/**
		 * The first filter asks for at least 4 bits per colour and ES 2 rendering; exact sizes are
		 * checked afterwards in chooseConfig.
		 */
		private static int[] configSpec = {
			EGL10.EGL_RED_SIZE, 4, 
			EGL10.EGL_GREEN_SIZE, 4, 
			EGL10.EGL_BLUE_SIZE, 4, 
			EGL10.EGL_RENDERABLE_TYPE, renderableType, 
			EGL10.EGL_NONE };

		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		protected int alphaSize;
		protected int depthSize;
		protected int stencilSize;
		private int[] attribValue = new int[1];

		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
		{
			this.redSize = r;
			this.greenSize = g;
			this.blueSize = b;
			this.alphaSize = a;
			this.depthSize = depth;
			this.stencilSize = stencil;
		}

		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			// Asks for the match count first, then fetches that many configs; when nothing matches
			// it throws instead of returning null.
			int[] numCongifs = new int[1];
			egl.eglChooseConfig(display, configSpec, null, 0, numCongifs);

			int numConfigs = numCongifs[0];
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, numCongifs);
			return chooseConfig(egl, display, configs);
		}

		/**
		 * Returns the first config whose depth and stencil meet the minimums and whose RGBA sizes
		 * equal the requested ones exactly, or null if none does; with 8,8,8,8,0,0 any depth or
		 * stencil passes.
		 */
		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			for (EGLConfig config : configs)
			{
				int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
				if ((d < this.depthSize) || (s < this.stencilSize))
					continue;
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
				int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
				int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
				if ((r == this.redSize) && (g == this.greenSize) && (b == this.blueSize) && (a == this.alphaSize)) {
					return config;
				}
			}
			return null;
		}

		/**
		 * An attribute that cannot be read counts as 0; the single-element array is reused across
		 * calls.
		 */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
		{
			if (egl.eglGetConfigAttrib(display, config, attribute, this.attribValue)) {
				return this.attribValue[0];
			}
			return 0;
		}
	}
}
