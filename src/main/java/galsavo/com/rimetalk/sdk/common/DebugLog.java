/*
 * Wraps android.util.Log so messages reach the info log only while the private isShowLog flag is
 * true; LogMultiline frames the text with banner lines and prefixes each of its lines with "# ".
 */
package galsavo.com.rimetalk.sdk.common;

import android.util.Log;

public class DebugLog{
    public static boolean isDebug = false;

    private static boolean isShowLog = false;

    public static void Log(String tag, String value) {
    	if (isShowLog) Log.i(tag, value);
    }

    public static void LogMultiline(String tag, String value) {    	
    	if (isShowLog) {    		
    		Log.i(tag, "#####################################################");
	    	for (String str : value.split("\n"))
	    	{
	    		Log.i(tag, String.format("# %s", str));	    		
	    	}
	    	Log.i(tag, "#####################################################");
    	}
    }
}
