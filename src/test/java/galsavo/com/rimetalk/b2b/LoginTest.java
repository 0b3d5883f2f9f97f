/*
 * Drives the app through login the way a user would, against a stub talk server. Each test
 * launches or logs in through the shared host, then checks the screen left in front, the stored
 * settings, and any toasts and dialogs. Failure cases compare the toast with the same string
 * resources the app joins. Two tests write the remembered login straight into shared preferences
 * so that the launch takes the auto-login path. Tests that span launches end the process and build
 * a fresh Host, so only persisted state carries over.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import stub.server.StubServer;

/** Jobs 2 and 3: login from the login screen, its failures, and auto-login at the next launch. */
public class LoginTest extends JobTest {

	@Test
	public void loginReachesTheMainScreenWithTheUsersGroups() throws Exception {
		// The third argument leaves remember unchecked, which the settings checks below rely on.
		TabHostBottom main = host.login("kim", "1111", false);
		assertNotNull(main);
		// The groups fetched at login are stored locally, three for this user.
		assertEquals(3, DatabaseManager.getInstance().selectGroupAll().size());
		host.run(1000);
		// After the wait, the header names the current channel: the group name followed by an
		// opening bracket.
		assertTrue(((TextView) main.findViewById(R.id.channelName)).getText().toString().startsWith("Sales("));
		assertFalse(Settings.getInstance().getAutoLoginChk());
		assertEquals("", Settings.getInstance().getAutoUserPasswd()); // kept only for auto-login
	}

	@Test
	public void wrongPasswordShowsUnauthorized() throws Exception {
		host.launch(SplashActivity.class);
		// The wrong password is refused with HTTP status 401, which the toast repeats in brackets.
		Host.typeLogin(host.waitFor(MainActivity.class, 5000), "kim", "nope");
		host.run(2000);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.fail_login) + " : " + app.getString(R.string.unauthorized) + "[401]",
				ShadowToast.getTextOfLatestToast());
		// A failed login stays on the login screen.
		assertTrue(host.front() instanceof MainActivity);
	}

	@Test
	public void accountHeldElsewhereAsksBeforeLoggingIn() throws Exception {
		StubServer server = Host.server();
		Member elsewhere = Member.login(HTTPClientManager.SERVER_URL, "kim", "1111");
		// A second session logs in as the same user and joins Sales on the talk port, so the
		// account is already in use when the app tries.
		elsewhere.connect(server.talkPort(), elsewhere.tlIdx, "Sales");
		host.launch(SplashActivity.class);
		Host.typeLogin(host.waitFor(MainActivity.class, 5000), "kim", "1111");
		host.run(2000);
		// backed out of the question, the next tap on login asks again
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Retyping must raise the question again, so cancelling did not leave the login half done.
		Host.typeLogin((MainActivity) host.front(), "kim", "1111");
		host.run(2000);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.other_login_user_ask_logout),
				shadowOf(ask).getMessage().toString());
		// Confirming lets this login go ahead to the main screen; the long wait covers the extra
		// round trip.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(host.waitFor(TabHostBottom.class, 15000));
		elsewhere.close();
	}

	@Test
	public void rememberedUserLogsInAtLaunch() throws Exception {
		assertNotNull(host.login("lee", "2222", true));
		// Ending the process drops in-memory state, so the new Host can reach the main screen only
		// from what remember persisted.
		Host.endProcess();
		Host second = new Host();
		second.launch(SplashActivity.class);
		assertNotNull(second.waitFor(TabHostBottom.class, 15000));
		assertEquals("lee", Settings.getInstance().getAutoUserId());
	}

	// what a former launch kept with "remember" checked, as Settings keeps it
	private static void remembered(String id, String pw) {
		// Mode 0 is private access. commit writes synchronously, so the values are in place before
		// the splash screen reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("rimetalkPreferences", 0).edit()
				.putString(Settings.PREF_KEY_USERID, id).putString(Settings.PREF_KEY_PASSWORD, pw)
				.putBoolean(Settings.PREF_KEY_AUTOLOGIN, true).commit();
	}

	@Test
	public void rememberedPasswordThatFailsOpensTheLoginScreenWithTheToast() throws Exception {
		remembered("kim", "nope");
		host.launch(SplashActivity.class);
		// A failed auto-login falls back to the login screen instead of staying on the splash.
		assertNotNull(host.waitFor(MainActivity.class, 5000));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.fail_login) + " : " + app.getString(R.string.unauthorized) + "[401]",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginOfflineRetriesUntilTheNetworkIsBack() throws Exception {
		remembered("lee", "2222");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the server URL on an unreachable loopback port, every attempt
		// fails while offline.
		shadowOf(network).setActiveNetworkInfo(null);
		String server = HTTPClientManager.SERVER_URL;
		HTTPClientManager.SERVER_URL = "http://127.0.0.1:1";
		host.launch(SplashActivity.class);
		host.run(2000);
		// The splash keeps waiting rather than giving up and moving to the login screen.
		assertTrue(host.front() instanceof SplashActivity);

		// The real URL is restored before connectivity returns, so the retry after the network
		// change reaches the stub server.
		HTTPClientManager.SERVER_URL = server;
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertNotNull(host.waitFor(TabHostBottom.class, 15000));
	}
}
