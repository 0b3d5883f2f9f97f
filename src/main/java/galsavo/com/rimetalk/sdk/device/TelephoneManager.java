package galsavo.com.rimetalk.sdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells whether a phone call is ringing or in progress, so received voice is not played over it.
 */
public class TelephoneManager {
	TelephonyManager telephonyManager;
	
	public void init(Context context) {
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public boolean isCall() {
		return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
}
