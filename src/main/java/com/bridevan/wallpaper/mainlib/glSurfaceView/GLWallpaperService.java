/*
 * Gives each wallpaper engine a GLThread that owns its GL context. The engine forwards visibility
 * and surface callbacks into the thread's synchronized state. The thread's loop waits on that
 * state, runs queued events, starts GL through its host on the first frame and calls the renderer.
 * setRenderer must come before every other engine method, since they all use mGLThread.
 */
package com.bridevan.wallpaper.mainlib.glSurfaceView;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a thread of their own, like
 * GLSurfaceView does for views.
 */
public class GLWallpaperService extends WallpaperService {

	/**
	 * Draws the frames; all three run on the GL thread.
	 */
	public interface Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config);
		public void onSurfaceChanged(GL10 gl, int width, int height);
		public void onDrawFrame(GL10 gl);
	}

	/**
	 * Where the GL thread gets its GL from: the device's EGL unless another host is set.
	 */
	public static abstract class GLHost {
		/** a host for one more GL thread */
		public abstract GLHost newHost();
		/** makes a context current on this thread that draws on the holder's surface */
		public abstract GL10 start(SurfaceHolder holder);
		public abstract EGLConfig getConfig();
		/** shows the frame drawn */
		public abstract void swap();
		/** releases context and surface */
		public abstract void finish();
	}

	/**
	 * A template only: each engine's thread gets its own host from newHost(), so threads never
	 * share EGL objects, and replacing this object changes only the engines created afterwards.
	 */
	public static GLHost sGLHost = new EglHost();

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_WHEN_DIRTY = 0;
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private GLThread mGLThread;

		public void setRenderer(Renderer renderer) {
			// The thread starts at once and waits until a surface with a size arrives.
			mGLThread = new GLThread(renderer, sGLHost.newHost());
			mGLThread.start();
		}

		public void setRenderMode(int renderMode) {
			mGLThread.setRenderMode(renderMode);
		}

		public int getRenderMode() {
			return mGLThread.getRenderMode();
		}

		public void requestRender() {
			mGLThread.requestRender();
		}

		/** runs the runnable on the GL thread */
		public void queueEvent(Runnable r) {
			mGLThread.queueEvent(r);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mGLThread.setPaused(!visible);
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			mGLThread.surfaceCreated(holder);
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mGLThread.onWindowResize(width, height);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// GLThread.surfaceDestroyed returns only once the thread has released GL or exited, so
			// the surface is not destroyed while frames are still being drawn on it.
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Blocks until the thread has ended, so the leftover events and the host's finish have
			// run before the engine goes.
			mGLThread.requestExitAndWait();
		}
	}

	/**
	 * Renders while there is a surface and the engine is not paused: continuously, or on request.
	 * Queued events run first; the ones left at the exit still run.
	 */
	static class GLThread extends Thread {
		private final Renderer mRenderer;
		private final GLHost mHost;
		private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
		private SurfaceHolder mHolder;
		private boolean mHasSurface = false;
		private boolean mHasGL = false;
		private boolean mPaused = false;
		private boolean mDone = false;
		private boolean mExited = false;
		/**
		 * This starts as true, so the first frame is drawn even in when-dirty mode.
		 */
		private boolean mRequestRender = true;
		private boolean mSizeChanged = true;
		private int mRenderMode = GLEngine.RENDERMODE_CONTINUOUSLY;
		private int mWidth = 0;
		private int mHeight = 0;

		GLThread(Renderer renderer, GLHost host) {
			super("GLThread");
			setDaemon(true);
			mRenderer = renderer;
			mHost = host;
		}

		@Override
		public void run() {
			GL10 gl = null;
			try {
				while (true) {
					Runnable event = null;
					boolean sizeChanged = false;
					int width, height;
					synchronized (this) {
						// Checks in order: exit, queued events, releasing GL when the surface is
						// gone, then drawing. When none of these applies, the thread waits for a
						// notifyAll from one of the setters.
						while (true) {
							if (mDone)
								return;
							if (!mEvents.isEmpty()) {
								event = mEvents.remove(0);
								break;
							}
							// GL is released under the lock, and notifyAll wakes surfaceDestroyed,
							// which waits for mHasGL to become false.
							if (!mHasSurface && gl != null) {
								mHost.finish();
								gl = null;
								mHasGL = false;
								notifyAll();
							}
							// Drawing needs a surface, an engine that is not paused, a known
							// nonzero size, and either a request or continuous mode. In continuous
							// mode this breaks out on every pass, so frames follow one another
							// without waiting.
							if (mHasSurface && !mPaused && mWidth > 0 && mHeight > 0
									&& (mRequestRender || mRenderMode == GLEngine.RENDERMODE_CONTINUOUSLY)) {
								sizeChanged = mSizeChanged;
								mSizeChanged = false;
								mRequestRender = false;
								break;
							}
							wait();
						}
						width = mWidth;
						height = mHeight;
					}
					// Events run outside the lock, so the engine's setters are not blocked while
					// an event runs. continue goes back and drains any further events before a
					// frame is drawn.
					if (event != null) {
						event.run();
						continue;
					}
					// GL is started lazily on the first frame after a surface appears. A fresh
					// context always also gets onSurfaceChanged, with the size copied under the
					// lock.
					if (gl == null) {
						gl = mHost.start(mHolder);
						synchronized (this) {
							mHasGL = true;
						}
						mRenderer.onSurfaceCreated(gl, mHost.getConfig());
						sizeChanged = true;
					}
					if (sizeChanged)
						mRenderer.onSurfaceChanged(gl, width, height);
					mRenderer.onDrawFrame(gl);
					mHost.swap();
				}
			} catch (InterruptedException e) {
				// ends the thread
			} finally {
				ArrayList<Runnable> left;
				synchronized (this) {
					// After the loop ends, whether through exit or interrupt, the events still
					// queued are copied under the lock and run outside it. They run even if GL was
					// never started.
					left = new ArrayList<Runnable>(mEvents);
					mEvents.clear();
				}
				for (Runnable r : left)
					r.run();
				if (gl != null)
					mHost.finish();
				synchronized (this) {
					mHasGL = false;
					mExited = true;
					notifyAll();
				}
			}
		}

		synchronized void setRenderMode(int renderMode) {
			mRenderMode = renderMode;
			notifyAll();
		}

		synchronized int getRenderMode() {
			return mRenderMode;
		}

		synchronized void requestRender() {
			mRequestRender = true;
			notifyAll();
		}

		synchronized void queueEvent(Runnable r) {
			mEvents.add(r);
			notifyAll();
		}

		synchronized void setPaused(boolean paused) {
			mPaused = paused;
			// Requesting a render makes a when-dirty engine draw a frame again once it is shown.
			mRequestRender = true;
			notifyAll();
		}

		synchronized void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			mHasSurface = true;
			mSizeChanged = true;
			notifyAll();
		}

		synchronized void onWindowResize(int width, int height) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mRequestRender = true;
			notifyAll();
		}

		/** waits until the GL thread has let go of the surface */
		synchronized void surfaceDestroyed() {
			mHasSurface = false;
			notifyAll();
			// Polls every 100 ms until GL is released or the thread has exited, and returns early
			// if it is interrupted.
			while (mHasGL && !mExited) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
				notifyAll();
			}
			// A thread joining itself would never return, so a call from the GL thread, such as
			// from inside an event, only sets mDone, and the loop returns at its next check.
			if (Thread.currentThread() != this) {
				try {
					join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * The device's EGL: an RGB565 window surface with depth buffer, GLES 1.
	 */
	static class EglHost extends GLHost {
		private EGL10 mEgl;
		private EGLDisplay mDisplay;
		private EGLConfig mConfig;
		private EGLContext mContext;
		private EGLSurface mSurface;

		@Override
		public GLHost newHost() {
			return new EglHost();
		}

		@Override
		public GL10 start(SurfaceHolder holder) {
			mEgl = (EGL10) EGLContext.getEGL();
			mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			mEgl.eglInitialize(mDisplay, new int[2]);
			// Asks for 5-6-5 color bits and a 16-bit depth buffer, and takes only the first
			// matching config.
			int[] spec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			mEgl.eglChooseConfig(mDisplay, spec, configs, 1, new int[1]);
			mConfig = configs[0];
			mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, null);
			mSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, holder, null);
			mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
			return (GL10) mContext.getGL();
		}

		@Override
		public EGLConfig getConfig() {
			return mConfig;
		}

		@Override
		public void swap() {
			mEgl.eglSwapBuffers(mDisplay, mSurface);
		}

		@Override
		public void finish() {
			// The context is unbound before the surface and context are destroyed. Terminating the
			// display ends this host's EGL use, and start() initializes it again for the next
			// surface.
			mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mDisplay, mSurface);
			mEgl.eglDestroyContext(mDisplay, mContext);
			mEgl.eglTerminate(mDisplay);
		}
	}
}
