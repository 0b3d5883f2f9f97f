/*
 * Asks the window manager for the default display on every call and returns the x of the size that
 * Display.getSize fills in; nothing is cached.
 */
package com.pelnonex.android.gs.device;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class GSScreen {

	/** The display width in pixels. */
	public static int getWidth(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}
}
