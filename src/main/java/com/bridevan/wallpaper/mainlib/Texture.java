package com.bridevan.wallpaper.mainlib;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a bitmap. GL wants power-of-two sizes, so the bitmap is padded; useWidth
 * and useHeight tell the part of the texture that holds the picture.
 */
public class Texture {
	/** blend function 0-3 of DroidTecGlRenderer.setBlendFunc */
	public int blendFunc = 0;
	/** true as long as no real picture is loaded */
	public boolean isDummy = true;
	public int useWidth = 0;
	public int useHeight = 0;
	/** the power-of-two size of the GL texture */
	public int width = 0;
	public int height = 0;

	private final GL10 mGl;
	private int mTextureId = 0;

	public Texture(GL10 gl) {
		mGl = gl;
	}

	public int getTextureId() {
		return mTextureId;
	}

	public void loadBitmap(Bitmap bitmap) {
		loadBitmap(bitmap, false);
	}

	public void loadBitmap(Bitmap bitmap, boolean noPreMultiply) {
		load(bitmap, bitmap.getWidth(), bitmap.getHeight(), false, noPreMultiply);
	}

	/**
	 * Loads the bitmap, of which the part useW x useH is shown.
	 * @param noTransparent if true, uploaded without alpha channel
	 * @return true if the texture was made
	 */
	public boolean loadBitmap(Bitmap bitmap, int useW, int useH, boolean noTransparent) {
		return load(bitmap, useW, useH, noTransparent, false);
	}

	private boolean load(Bitmap bitmap, int useW, int useH, boolean noTransparent, boolean noPreMultiply) {
		if (bitmap == null || mGl == null)
			return false;
		Bitmap pot = StaticUtil.genPowerOfTwoBmp(bitmap);
		if (mTextureId == 0) {
			int[] ids = new int[1];
			mGl.glGenTextures(1, ids, 0);
			mTextureId = ids[0];
		}
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		if (noPreMultiply) {
			// getPixels gives the colors without premultiplied alpha; GL gets them as RGBA bytes
			int[] pixels = new int[pot.getWidth() * pot.getHeight()];
			pot.getPixels(pixels, 0, pot.getWidth(), 0, 0, pot.getWidth(), pot.getHeight());
			ByteBuffer buf = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
			for (int p : pixels) {
				buf.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
			}
			buf.position(0);
			mGl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, pot.getWidth(), pot.getHeight(), 0,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
		} else {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, noTransparent ? GL10.GL_RGB : GL10.GL_RGBA, pot, 0);
		}
		width = pot.getWidth();
		height = pot.getHeight();
		useWidth = useW;
		useHeight = useH;
		if (pot != bitmap)
			pot.recycle();
		return true;
	}

	public void release() {
		if (mTextureId != 0 && mGl != null) {
			mGl.glDeleteTextures(1, new int[] { mTextureId }, 0);
			mTextureId = 0;
		}
	}
}
