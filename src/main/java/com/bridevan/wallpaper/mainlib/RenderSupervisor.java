package com.bridevan.wallpaper.mainlib;

/**
 * Drives a renderer: gets notified when the renderer is ready,
 * queues work for the rendering thread and requests redraws.
 */
public interface RenderSupervisor {
	/**
	 * Called once the given renderer has finished starting up.
	 */
	public void onRendererStartupComplete(DroidTecGlRenderer renderer);
	/**
	 * Queues the runnable to be executed on the rendering thread.
	 */
	public void queueEvent(Runnable run);
	/**
	 * Requests that a new frame be rendered.
	 */
	public void requestRender();
}
