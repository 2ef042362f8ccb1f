package com.bridevan.wallpaper.mainlib;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

/*
 * Implements point drawing on the wallpaper
 * 
 * This class is 'standard base' for standard painting, but can also be subclassed to change the painted items.
 * 
 */
public class UserEditDraw implements IUserEdit {
    /**
     * Written as byte 2 of every saved packed int; onInit never reads it back.
     */
    private static final char EL_TYPE = 0;

    private ArrayList<SwayObject> mUserDefinedGfx = new ArrayList<SwayObject>(); // touched elements

    private GL10 mGl;
    private DroidTecGlRenderer mRenderer;
    private Texture mDrawTexture;
    private long mLastUserPaintTime = 0;
    private int mFlickerAddColor = Color.WHITE;

    private SharedPreferences mPrefs;

    public UserEditDraw(GL10 gl, DroidTecGlRenderer renderer, final Texture drawTexture, final SharedPreferences prefs) {
        mGl = gl;
        mRenderer = renderer;
        mDrawTexture = drawTexture;
        mPrefs = prefs;
        // Replaces the white default with a fixed flicker color; only its red, green and blue
        // bytes are used by getSparkleAddColor.
        mFlickerAddColor = 0xcf9f3f;
    }

    public UserEditDraw(GL10 gl, DroidTecGlRenderer renderer, Texture drawTexture, SharedPreferences prefs,
            int flickerAddColor) {
        mGl = gl;
        mRenderer = renderer;
        mDrawTexture = drawTexture;
        mPrefs = prefs;
        mFlickerAddColor = flickerAddColor;
    }

    @Override
    public void executeEditAction(final MotionEvent event) {
        if (event == null)
            return;
        if ( mRenderer.getDrawHeight() <= 0)
            return;

        final float touchX = event.getX();
        final float touchY = event.getY();
        final int eventType = event.getAction();

        // A press only starts a gesture; objects are placed or removed on move or release events.
        if ( eventType == MotionEvent.ACTION_DOWN )
            return;

        // normalize to relative coordinates
        float offsetpixels = mRenderer.getOffsetMove();
        // X includes the scroll offset, so positions are relative to the full scrollable width,
        // e.g. offset 540 plus touch 270 over a width of 1080 gives 0.75.
        final float xRel = (offsetpixels + touchX) / mRenderer.getDrawWidth();
        final float yRel = touchY / mRenderer.getDrawHeight();

        // check if we are allowed to throw stuff (we do not want to suppress
        // scrolling)
        final long actTime = System.currentTimeMillis();
        final int TIME_SPACE_MOVE = 100; // just a fixed value
        // At most one add or remove every 100 ms; a removal also resets the timer.
        if (actTime - mLastUserPaintTime >= TIME_SPACE_MOVE) {
            // Only non-move events (e.g. release) can remove, so dragging only adds objects.
            if (eventType != MotionEvent.ACTION_MOVE) {
                // check if we already threw something on that position
                StandardDrawObject removeObj = checkRemoveUserGfx(touchX, touchY);
                if (removeObj != null) {
                    synchronized (mUserDefinedGfx) {
                        mUserDefinedGfx.remove(removeObj);
                        mRenderer.removeGraphicsObject(removeObj);
                        mLastUserPaintTime = actTime;
                        return;
                    }
                }
            }
            // if we should directly throw something here, set the set time
            if (checkDisplayBall(xRel, yRel)) {
                mLastUserPaintTime = actTime;

                createAddUserObject(xRel, yRel);

                if (AppBasicData.sAppData.doDebug())
                    StaticUtil.Log("touch xRel: " + xRel + " touch yRel: " + yRel);
            }
        }
    }

    protected void createAddUserObject(final float xRel, final float yRel) {
        float zPos = getZforCoords(xRel, yRel);

        SwayObject light = new SwayObject(mGl, 2343, mDrawTexture, 0.0475f, xRel, yRel, -2f, 4f,
                false, -1.3f, false) {
            // Random phase per object, so the sparkles don't pulse in step.
            final float offset = (float) Math.random();

            @Override
            public void draw(int actWidth, int actHeight, int offsetMove, int totalWidth, int totalHeight) {
                setBasicAddColor(UserEditDraw.this.getSparkleAddColor(getCycleTimeProgress(), offset));
                super.draw(actWidth, actHeight, offsetMove, totalWidth, totalHeight);
            }
        };
        light.setAllowFractionExternalAddColor(0f);
        light.setZ(zPos);
        synchronized (mUserDefinedGfx) {
            mUserDefinedGfx.add(light);
            mRenderer.addGraphicsObject(light, true);
        }
    }

    /**
     * Reimplement for more z height variation
     */
    protected float getZforCoords(final float xRel, final float yRel) {
        return -1.3f;
    }

    protected int getSparkleAddColor(final float cycleTimeProgress, final float cycleOffset) {
        // range from 'min' (the flicker color) up to white at the turning point of the cycle
        float fraction = (cycleTimeProgress + cycleOffset) % 1.0f;
        // The result is 1 at fraction 0 and 1 and 0 at fraction 0.5, so the color goes from white
        // down to the flicker color at mid-cycle, e.g. fraction 0.25 gives 0.5, then 0.5^0.6 ≈
        // 0.66.
        float twofraction = Math.abs(2 * fraction - 1); // 'up' for first half, 'down' for second half
        // adjust: we want to happen the 'max' brightness at a 'lower range'
        twofraction = (float) Math.pow(twofraction, 0.6);
        // rgb-wise calculation
        // r
        int redMin = Color.red(mFlickerAddColor);
        // E.g. red minimum 0xcf (207) at 0.66 gives 207 + (int)(48 * 0.66) = 238.
        int colRed = redMin + (int) ((255 - redMin) * twofraction);
        // g
        int greenMin = Color.green(mFlickerAddColor);
        int colGreen = greenMin + (int) ((255 - greenMin) * twofraction);
        // blue
        int blueMin = Color.blue(mFlickerAddColor);
        int colBlue = blueMin + (int) ((255 - blueMin) * twofraction);

        return Color.rgb(colRed, colGreen, colBlue);

    }

    /**
     * Get element that was touched by current position
     * 
     * @param touchX
     * @param touchY
     * @return the touched element, or null if none was hit
     */
    private StandardDrawObject checkRemoveUserGfx(final float touchX, final float touchY) {
        synchronized (mUserDefinedGfx) {
            // Returns the oldest matching object, since the list is in insertion order.
            for (Iterator<SwayObject> iterator = mUserDefinedGfx.iterator(); iterator.hasNext();) {
                final StandardDrawObject gfxObj = iterator.next();
                if (gfxObj.isHit(touchX, touchY, -0.3f, -0.3f, -0.3f, -0.3f))
                    return gfxObj;
            }
            // not found
            return null;
        }
    }

    /**
     * Returns false when the point is within 0.053 of the last added object. Y is scaled by
     * width/height first, e.g. dx 0.03, dy 0.02 at 1080/1920 gives dy 0.01125, a distance of about
     * 0.032, so false.
     */
    protected boolean checkDisplayBall(final float xRel, final float yRel) {
        synchronized (mUserDefinedGfx) {
            if (mUserDefinedGfx.size() > 0) {
                StandardDrawObject lastFlower = mUserDefinedGfx.get(mUserDefinedGfx.size() - 1);
                final float lastXPosRel = lastFlower.getXPosRel(false);
                final float lastYPosRel = lastFlower.getYPosRel();

                // adjust for aspect ratio
                final float dx = (lastXPosRel - xRel);
                float dy = (lastYPosRel - yRel);
                float widthBiggerFactor = (float) mRenderer.getActWidth() / mRenderer.getActHeight();
                dy = dy * widthBiggerFactor;
                // kind of resizing by ratio

                final float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                final float EQUAL_CIRCLE_DIST = 0.053f;
                if (distance < EQUAL_CIRCLE_DIST)
                    return false;
            }
            return true;
        }
    }

    @Override
    public void resetUserPainting() {
        synchronized (mUserDefinedGfx) {
            // Each object is taken out of the renderer first; clearing only the list would leave
            // it drawn.
            for (StandardDrawObject gfxObj : mUserDefinedGfx) {
                if (gfxObj != null)
                    mRenderer.removeGraphicsObject(gfxObj);
            }
            mUserDefinedGfx.clear();
        }
    }

    /*
     * On Init:
     * 
     * Read from PREFS - all saved entities
     */
    @Override
    public void onInit() {
        // Clears first, so reloading never duplicates objects already shown.
        resetUserPainting();
        if (mPrefs != null) {
            final int numGfxData = mPrefs.getInt("userDefinedGfxDataNum", 0);
            for (int i = 0; i < numGfxData; i++) {
                // get packed int [0:x, 1:y, 2:type, 3:marker]
                final int intData = mPrefs.getInt("userDefinedGfxData" + String.valueOf(i), 0);
                // A stored entry always has marker byte 1 and so is never 0; 0 means the key is
                // missing.
                if (intData == 0)
                    continue;

                // Both write and read use the ByteBuffer default big-endian order, so byte 0 is x.
                final ByteBuffer byteData = ByteBuffer.allocate(4);
                byteData.putInt(intData);
                ((Buffer) byteData).rewind();

                int byteInt = byteData.get() & 0xFF;
                // The & 0xFF undoes the signed byte, e.g. a stored 191 gives 0.749.
                float xRel = byteInt / 255f;
                byteInt = byteData.get() & 0xFF;
                float yRel = byteInt / 255f;

                createAddUserObject(xRel, yRel);
            }
        }
    }

    @Override
    public void revertToSaved() {
        // Discards unsaved edits by reloading what onEditorClosed last wrote.
        onInit();
    }

    /*
     * On Editor Closed:
     * 
     * Write to PREFS - all touched elements
     */
    @Override
    public void onEditorClosed() {
        if (mPrefs != null) {
            synchronized (mUserDefinedGfx) {
                // The count goes first; slots beyond it from an earlier, larger save stay but are
                // never read.
                SharedPreferences.Editor editor = mPrefs.edit().putInt("userDefinedGfxDataNum", mUserDefinedGfx.size());
                int i = 0;
                for (SwayObject gfxEl : mUserDefinedGfx) {
                    // write one packed int
                    // byte 0 : x coordinate (relative * 255)
                    // byte 1 : y coordinate (relative * 255)
                    // byte 2 : element type
                    // byte 3 : fixed value 1
                    final ByteBuffer buffer = ByteBuffer.allocate(4);
                    // x
                    float x = gfxEl.getXPosRootRel();
                    // E.g. 0.75 * 255 = 191.25 truncates to 191 and is stored as byte -65, which
                    // reads back as 191.
                    byte xbyte = (byte) (x * 255);
                    buffer.put(xbyte);
                    // y
                    float y = gfxEl.getYPosRootRel();
                    byte ybyte = (byte) (y * 255);
                    buffer.put(ybyte);
                    // type and rest
                    buffer.put((byte) EL_TYPE);
                    buffer.put((byte) 1);
                    // An absolute read, since relative puts have already moved the position to 4.
                    final int intData = buffer.getInt(0);
                    editor.putInt("userDefinedGfxData" + String.valueOf(i++), intData);
                }
                editor.commit();
            }
        }
    }
}
