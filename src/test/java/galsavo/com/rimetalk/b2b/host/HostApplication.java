package galsavo.com.rimetalk.b2b.host;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

/**
 * The app's Application as the device runs it, but for one part of the system: a broadcast crosses
 * the system as a Parcel, so its receivers get the extras the Parcel rebuilds (a Map as a HashMap),
 * where Robolectric hands them the sender's objects. It is the host's part for all
 * broadcasts: robolectric.properties makes it the Application of every test and of the start.
 */
public class HostApplication extends Application {

	@Override
	public void sendBroadcast(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
		} finally {
			parcel.recycle();
		}
	}
}
