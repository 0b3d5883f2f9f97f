/*
 * Robolectric tests of the launch path. SplashActivity is started through host. With GPS on, it
 * hands over to MainActivity, whose login form has an id field, a password field, a remember
 * checkbox and a login button. With the GPS provider disabled, the splash stays in front and shows
 * a dialog titled location_gps_title.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import galsavo.com.rimetalk.b2b.host.JobTest;

/** Job 1: the launcher starts the SDK, checks GPS and opens the login screen. */
public class LaunchTest extends JobTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		host.launch(SplashActivity.class);
		// The splash must open the login screen within 5000 ms; a null result fails the next
		// assertion.
		MainActivity login = host.waitFor(MainActivity.class, 5000);
		assertNotNull(login);
		assertTrue(login.findViewById(R.id.edtId) instanceof EditText);
		assertTrue(login.findViewById(R.id.edtPw) instanceof EditText);
		assertTrue(login.findViewById(R.id.chkRemember) instanceof CheckBox);
		assertEquals(login.getString(R.string.login), ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
	}

	@Test
	public void gpsOffAsksToTurnItOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The provider is disabled before launch, so the splash's check finds GPS off.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		host.launch(SplashActivity.class);
		host.run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.location_gps_title), shadowOf(dialog).getTitle().toString());
		// While the dialog is showing, the splash remains the front activity and no login screen
		// opens.
		assertEquals(SplashActivity.class, host.front().getClass());
	}
}
