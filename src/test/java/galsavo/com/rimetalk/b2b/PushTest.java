/*
 * Checks the call push end to end. Login registers the device's push key, then another member asks
 * the stub server to call this user. After the process has ended, the recorded push is delivered
 * to the app as a GCM broadcast. The test expects the app to come up at its login screen, with a
 * notification naming the caller.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/** Job 25: the push key sent at login, and the "call user" push opening the app. */
public class PushTest extends JobTest {

	// what another member's device sends when it calls this user (RimeTalk.callUserAtIndex)
	private static void call(Member caller, int userNumber) throws Exception {
		// Posts the call as the caller, identified by its user number and token headers, with the
		// called user in the JSON body. A 204 response means accepted with no content.
		HttpURLConnection conn = (HttpURLConnection) new URL(HTTPClientManager.SERVER_URL + "/b2b/user/call").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("userNumber", String.valueOf(caller.userNumber));
		conn.setRequestProperty("tokenKey", caller.token);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("{\"user_number\":" + userNumber + "}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(204, conn.getResponseCode());
	}

	@Test
	public void callPushNotifiesAndOpensTheApp() throws Exception {
		// Logging in gives the server this device's push key.
		assertNotNull(host.login("kim", "1111", false));
		String key = RimeTalk.getInstance().getCusPushKey();
		assertFalse(key.isEmpty());
		// The app is not running when the push arrives.
		Host.endProcess();

		call(Member.login(HTTPClientManager.SERVER_URL, "lee", "2222"), 101);
		List<String[]> pushes = Host.server().pushes();
		// The stub's latest recorded push holds the target key first and the message second.
		String[] push = pushes.get(pushes.size() - 1);
		assertEquals(key, push[0]);

		// the GCM service hands the message for this device's key to the app's receiver
		Context app = RuntimeEnvironment.getApplication();
		// Both the category and the package name the app, so the broadcast reaches only its
		// receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("msg", push[1]));
		Host device = new Host();
		// A fresh Host sees the activity that the push opened.
		assertNotNull(device.waitFor(MainActivity.class, 5000));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// Notification 1 reads the caller's name followed by the call text.
		assertEquals("Lee" + app.getString(R.string.push_call_user), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen woken, not held on
	}
}
