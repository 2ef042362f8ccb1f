/*
 * Adapts the shared library's sun rise and set component to this wallpaper, passing every
 * constructor argument unchanged to the base class and supplying this package's own AppData.
 */
package de.norlerix.livewallpaper.tropicalbeach;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import com.bridevan.wallpaper.mainlib.AppBasicData;
import com.bridevan.wallpaper.mainlib.Texture;

import javax.microedition.khronos.opengles.GL10;

public class SunUpDown2 extends com.bridevan.wallpaper.mainlib.SunUpDown2 {

    public SunUpDown2(GL10 gl, Texture tex, Handler handler, AlarmManager alarmMan, Context pContext, Class<?> pLightAlarmActivityClass, boolean pDrawShadeFlag) {

        super(gl, tex, handler, alarmMan, pContext, pLightAlarmActivityClass, pDrawShadeFlag);
    }

    @Override
    public AppBasicData appData() {

        // Each call builds a fresh AppData instance; nothing is cached here.
        return new AppData();
    }
}
