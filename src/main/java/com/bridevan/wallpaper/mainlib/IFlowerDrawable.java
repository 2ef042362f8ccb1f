package com.bridevan.wallpaper.mainlib;

/**
 * One object of the renderer's draw list.
 */
public interface IFlowerDrawable {
	/** drawing order: smaller is nearer and drawn later */
	public float getZ();
	/** if true, drawn after (over) all objects that are not */
	public boolean isAlwaysFront();
	/** tint put on the object, normally the actual sky color */
	public void setAddColor(int addColor);
	public void draw(int totalCanvasWidth, int totalCanvasHeight, int offsetMove, int containerTotalWidth, int containerTotalHeight);
	/** blend function 0-3 of DroidTecGlRenderer.setBlendFunc */
	public int getPreferredBlendFuncion();
	/** false once the object is to be removed from the draw list */
	public boolean isAlive();
	public void setAlive(boolean isStillAlive);
}
