/*
 * Reads multi-pointer touch data through reflection, so the same code runs on platform levels
 * below 7 and on levels where the indexed MotionEvent methods exist. A static block looks the
 * methods up once. Each getter invokes its method, and if the call fails it logs and returns a
 * default. Below level 7 the getters fall back to single-pointer values. Two helpers compute a
 * midpoint and a distance between two points.
 */
package com.lanrobex.mail.word.util;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MultiTouchHelper {
	private static Method getPointerIdMethod = null;
	private static Method getXMethod = null;
	private static Method getYMethod = null;
	private static Method getPointerCountMethod = null;
	public static int ACTION_POINTER_DOWN = 5;
	// pointer-up action for the second pointer (index 1)
	public static int ACTION_POINTER_UP = 262;

	/**
	 * Build.VERSION.SDK is a string, so it is parsed once here and every check below reuses it.
	 */
	private static final int SDK_VERSION = Integer.valueOf(Build.VERSION.SDK);

	static {
		if (SDK_VERSION >= 7) {
			Class<?> motionEvent = MotionEvent.class;
			try {
				getPointerCountMethod = motionEvent
						.getDeclaredMethod("getPointerCount");
				getPointerIdMethod = motionEvent.getDeclaredMethod(
						"getPointerId", int.class);
				getXMethod = motionEvent.getDeclaredMethod("getX", int.class);
				getYMethod = motionEvent.getDeclaredMethod("getY", int.class);
			} catch (Exception e) {
				android.util.Log.e("", "", e);
			}
		}
	}

	public static int getPointerCount(MotionEvent motionEvent) {
		// Defaults to 1, so older levels report a single pointer.
		int count = 1;
		if (SDK_VERSION >= 7) {
			try {
				count = (Integer) getPointerCountMethod.invoke(motionEvent);
			} catch (Exception e) {
				android.util.Log.e("", "", e);
			}
		}
		return count;
	}

	public static int getPointerID(int pointerIndex, MotionEvent motionEvent) {
		// Returns 0 on older levels or when the reflected call fails.
		int id = 0;
		if (SDK_VERSION >= 7) {
			try {
				id = (Integer) getPointerIdMethod.invoke(motionEvent, pointerIndex);
			} catch (Exception e) {
				android.util.Log.e("", "", e);
			}
		}
		return id;
	}

	public static float getX(int pointerID, MotionEvent motionEvent) {
		// Returns 0 if the reflected call fails; below level 7 the argument is ignored and the
		// primary pointer's x is returned.
		float motionX = (float) 0.0;
		if (SDK_VERSION >= 7) {
			try {
				motionX = (Float) getXMethod.invoke(motionEvent, pointerID);
			} catch (Exception e) {
				android.util.Log.e("", "", e);
			}
		} else {
			motionX = motionEvent.getX();
		}
		return motionX;
	}

	public static float getY(int pointerID, MotionEvent motionEvent) {
		float motionY = (float) 0.0;
		if (SDK_VERSION >= 7) {
			try {
				motionY = (Float) getYMethod.invoke(motionEvent, pointerID);
			} catch (Exception e) {
				android.util.Log.e("", "", e);
			}
		} else {
			motionY = motionEvent.getY();
		}
		return motionY;
	}

	public static float getMidpoint(float x0, float x1) {
		return (x0 + x1) / 2;
	}

	public static double computeDistance(float x_0, float y_0, float x_1,
			float y_1) {
		// Euclidean distance through powers: from (0,0) to (3,4) gives sqrt(9+16) = 5.
		return Math.pow(
				Math.pow(x_1 - x_0, 2.0) + Math.pow(y_1 - y_0, 2.0), 0.5);
	}
}
