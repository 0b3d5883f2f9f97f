/*
 * Tests location sharing controlled from locationBtn's dialog; answer() opens the dialog and
 * presses one of its buttons. A positive answer checks the toggle, makes the server store the GPS
 * fix under the lr_idx the app keeps, and leaves RimeTalk holding an mTimer. A negative answer
 * clears the timer and resets lr_idx, and a logout drops the timer and removes kim's talk-server
 * session. field() reads named internal state of the server and the SDK.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/** Job 18: location sharing from locationBtn's dialog. */
public class LocationSharingTest extends JobTest {

	private void answer(TabHostBottom main, int button) {
		main.findViewById(R.id.locationBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.step();
	}

	@Test
	public void sharingPostsTheFixAtOnceAndStopsWhenTurnedOff() throws Exception {
		// the device's GPS fix
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix(37.5665, 126.978));
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);

		answer(main, AlertDialog.BUTTON_POSITIVE);
		host.run(1500);
		assertTrue(((ToggleButton) main.findViewById(R.id.locationBtn_img)).isChecked());
		int lrIdx = AppData.getInstance().getLocationInfo().getLr_idx();
		// A positive lr_idx shows the server assigned a record to this fix.
		assertTrue(lrIdx > 0);
		@SuppressWarnings("unchecked")
		Map<Integer, double[]> stored = (Map<Integer, double[]>) field(field(Host.server(), "data"), "locations");
		// The stored entry holds kim's index 101 followed by the latitude and longitude, compared
		// within 1e-9.
		assertArrayEquals(new double[] { 101, 37.5665, 126.978 }, stored.get(lrIdx), 1e-9);
		assertNotNull(field(RimeTalk.getInstance(), "mTimer"));

		answer(main, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(((ToggleButton) main.findViewById(R.id.locationBtn_img)).isChecked());
		assertNull(field(RimeTalk.getInstance(), "mTimer"));
		// Turning sharing off resets lr_idx to 0 as well as removing the timer.
		assertEquals(0, AppData.getInstance().getLocationInfo().getLr_idx());
	}

	@Test
	public void logoutStopsThePostsAndLeavesTheTalkServer() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		answer(main, AlertDialog.BUTTON_POSITIVE);
		// what the menu's exit does before the process ends
		RimeTalk.getInstance().logout(1);
		host.run(1000);
		assertNull(field(RimeTalk.getInstance(), "mTimer"));
		List<Object> users = new ArrayList<>();
		// Every session's user is collected, and kim's index 101 must be absent from all of them
		// after logout.
		for (Object session : new ArrayList<>((List<?>) field(field(Host.server(), "talkServer"), "sessions"))) {
			users.add(field(session, "user"));
		}
		assertFalse("talk server users " + users, users.contains(101L));
	}
}
