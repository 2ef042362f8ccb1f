package com.bridevan.wallpaper.mainlib;

import android.view.MotionEvent;

/**
 * The edit mode's painting on the wallpaper, fed by DrawSurfaceActivity.
 */
public interface IUserEdit {
	/** a touch on the edit surface */
	public void executeEditAction(MotionEvent event);
	/** removes all painted objects */
	public void resetUserPainting();
	/** shows the saved painting */
	public void onInit();
	/** drops the changes since the last save */
	public void revertToSaved();
	/** saves the painting */
	public void onEditorClosed();
}
