/*
 * Robolectric tests of the groups panel and its contacts tab, run after kim logs in through host.
 * row() turns a list row into its name, followed by "*" when the row's state layout is visible, so
 * the tests can read which group is marked before and after a tap. The first test reconnects kim
 * in another group and closes the panel through the main overlay. The second test calls an offline
 * member after a confirmation dialog and checks the server's last push.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;

/** Jobs 9 and 10: the groups panel, and the contacts tab with its call. */
public class GroupPanelTest extends JobTest {

	// the row's name, and whether it is marked as the connected group
	private static String row(ListView list, int position) {
		// populateItems lays out the child views, so getChildAt returns rows; positions count from
		// the first laid-out child.
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(R.id.txtName)).getText()
				+ (row.findViewById(R.id.stateLayout).getVisibility() == View.VISIBLE ? "*" : "");
	}

	@Test
	public void tappingAGroupReconnectsInIt() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		main.findViewById(R.id.btnGroup).performClick();
		host.run(300);
		ListView groups = (ListView) main.findViewById(R.id.groupsListView);
		// Row 1 is not checked; only the connected group, Sales, and the target group, Field,
		// matter here.
		assertEquals("Sales*", row(groups, 0));
		assertEquals("Field", row(groups, 2));

		// Position 2 is Field. The 3000 ms run gives the reconnection time to finish before the
		// marks are read again.
		groups.performItemClick(null, 2, 2);
		host.run(3000);
		// Only the prefix is checked, because the text after the parenthesis is not fixed by this
		// test.
		assertTrue(((TextView) main.findViewById(R.id.channelName)).getText().toString().startsWith("Field("));
		assertEquals("Sales", row(groups, 0));
		assertEquals("Field*", row(groups, 2));

		// a tap on the main screen's overlay closes the panel
		View overlay = main.findViewById(R.id.layout_main_disable);
		// A single ACTION_DOWN at (10, 10) on the overlay is enough; no UP event is sent.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(main.isGroupOpen);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void callingAnOfflineMemberAsksThenCalls() throws Exception {
		// Lee logs in over HTTP but never connects to the talk server, so he appears offline with
		// the plain photo.
		Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		main.findViewById(R.id.btnGroup).performClick();
		host.run(300);
		main.findViewById(R.id.btnContacts).performClick();
		host.run(300);
		ListView contacts = (ListView) main.findViewById(R.id.contactsListView);
		shadowOf(contacts).populateItems();
		assertEquals("Kim", row(contacts, 0));
		assertEquals(R.drawable.img_contacts_photo_on,
				shadowOf(contacts.getChildAt(0).findViewById(R.id.imgIcon).getBackground()).getCreatedFromResId());
		assertEquals("Lee", row(contacts, 1));
		assertEquals(R.drawable.img_contacts_photo,
				shadowOf(contacts.getChildAt(1).findViewById(R.id.imgIcon).getBackground()).getCreatedFromResId());

		contacts.performItemClick(null, 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("Lee"));
		// The positive button confirms the call; the 1500 ms run lets the request finish before
		// the toast is read.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(1500);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.succ_call_user), ShadowToast.getTextOfLatestToast());
		// The newest push is the last entry, and its first element names the target, here lee's
		// member.
		String[] push = Host.server().pushes().get(Host.server().pushes().size() - 1);
		assertEquals("member-lee", push[0]);
	}
}
