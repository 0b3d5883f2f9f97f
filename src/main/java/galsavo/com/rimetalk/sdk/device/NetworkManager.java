/*
 * init must come before isConnected, which asks the ConnectivityManager on every call. It returns
 * true only when an active network exists and is connected.
 */
package galsavo.com.rimetalk.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active, connected network.
 */
public class NetworkManager {
	ConnectivityManager connectivityManager;
	
	public void init(Context context) {
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public boolean isConnected() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
