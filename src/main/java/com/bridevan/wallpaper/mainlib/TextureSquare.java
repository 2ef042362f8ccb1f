package com.bridevan.wallpaper.mainlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a texture as a square in view pixels (y down), rotated and tinted.
 */
public class TextureSquare {
	private Texture mTexture;
	private final FloatBuffer mVertices = newBuffer();
	private final FloatBuffer mTexCoords = newBuffer();

	private static FloatBuffer newBuffer() {
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void loadGLTexture(GL10 gl, Texture texture) {
		mTexture = texture;
	}

	/**
	 * @param degrees rotation around (x + w/2, y + h*pivotYRel)
	 * @param pivotYRel 0 top, 1 bottom; values outside lie above or below the square
	 * @param alpha 0-255
	 * @param addColor tint, white for none
	 */
	public void draw(GL10 gl, float degrees, float pivotYRel, float x, float y, float w, float h, int alpha, int addColor) {
		if (gl == null || mTexture == null || mTexture.getTextureId() == 0 || mTexture.width == 0)
			return;
		float u = (float) mTexture.useWidth / mTexture.width;
		float v = (float) mTexture.useHeight / mTexture.height;
		// corners top left, top right, bottom left, bottom right; only the far ones change
		mVertices.put(2, w).put(5, h).put(6, w).put(7, h);
		mTexCoords.put(2, u).put(5, v).put(6, u).put(7, v);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getTextureId());
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		float a = Math.max(0, Math.min(255, alpha)) / 255f;
		gl.glColor4f(((addColor >> 16) & 0xff) / 255f, ((addColor >> 8) & 0xff) / 255f, (addColor & 0xff) / 255f, a);
		gl.glPushMatrix();
		float pivotX = x + w / 2f;
		float pivotY = y + h * pivotYRel;
		gl.glTranslatef(pivotX, pivotY, 0f);
		gl.glRotatef(degrees, 0f, 0f, 1f);
		gl.glTranslatef(x - pivotX, y - pivotY, 0f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
