/*
 * STAND-IN for the device's EGL and OpenGL ES, which cannot load outside a device (under
 * Robolectric the first EGL call fails). Hand it in with
 * GLWallpaperService.sGLHost = new StandInGLHost(); before the engine is made. Its GL10 hands out
 * texture ids and reads frames as black; every other call does nothing.
 */
package com.bridevan.wallpaper.mainlib.glSurfaceView;

import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StandInGLHost extends GLWallpaperService.GLHost {
	private static final AtomicInteger sNextTextureId = new AtomicInteger(1);

	@Override
	public GLWallpaperService.GLHost newHost() {
		return new StandInGLHost();
	}

	@Override
	public GL10 start(SurfaceHolder holder) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("glGenTextures")) {
							int[] ids = (int[]) args[1];
							for (int i = 0; i < (Integer) args[0]; i++)
								ids[(Integer) args[2] + i] = sNextTextureId.getAndIncrement();
						}
						if (method.getDeclaringClass() == Object.class) {
							if (method.getName().equals("equals"))
								return proxy == args[0];
							if (method.getName().equals("hashCode"))
								return System.identityHashCode(proxy);
							return "StandInGL";
						}
						Class<?> type = method.getReturnType();
						if (type == boolean.class)
							return false;
						if (type == int.class)
							return 0;
						return null;
					}
				});
	}

	@Override
	public EGLConfig getConfig() {
		return null;
	}

	@Override
	public void swap() {
		// there is no screen to show the frame on
	}

	@Override
	public void finish() {
	}
}
