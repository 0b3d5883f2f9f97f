package io.vov.vitamio.utils;

/**
 * Stand-in for Vitamio's Log (the one Vitamio call, in AppData); hands on to android.util.Log.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
