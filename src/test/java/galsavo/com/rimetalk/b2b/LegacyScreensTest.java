package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import galsavo.com.rimetalk.b2b.activitys.TabCall;
import galsavo.com.rimetalk.b2b.activitys.TabGroup;
import galsavo.com.rimetalk.b2b.activitys.TabHistory;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;

/** Job 28: the older Activity forms of the three fragments open and make the fragments' SDK calls. */
public class LegacyScreensTest extends JobTest {

	@Test
	public void tabCallTalkButtonCancelledBySystemEndsTheTalk() throws Exception {
		assertNotNull(host.login("kim", "1111", false));
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		host.run(1000);
		View speak = host.launch(TabCall.class).findViewById(R.id.speakButton);
		touch(speak, MotionEvent.ACTION_DOWN);
		assertNotNull(lee.await(ServerPacket.VoiceOnRecvPacket.class, 3000));
		host.run(500);
		touch(speak, MotionEvent.ACTION_CANCEL);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 3000));
		lee.close();
	}

	@Test
	public void tabCallTabGroupAndTabHistoryTalkSwitchGroupsAndListTheHistory() throws Exception {
		assertNotNull(host.login("kim", "1111", false));
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		host.run(1000);

		TabCall call = host.launch(TabCall.class);
		call.findViewById(R.id.massageButton).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) message.findViewById(R.id.mgtext)).setText("from the old screen");
		message.findViewById(R.id.mgsubmitBtn).performClick();
		ServerPacket.TalkRecvPacket text = lee.await(ServerPacket.TalkRecvPacket.class, 3000);
		assertTrue(new String(text.getBodyData(), StandardCharsets.UTF_8).endsWith("from the old screen"));
		host.run(1200);
		View speak = call.findViewById(R.id.speakButton);
		touch(speak, MotionEvent.ACTION_DOWN);
		assertEquals(101, lee.await(ServerPacket.VoiceOnRecvPacket.class, 3000).fromUserIdx);
		host.run(1000);
		touch(speak, MotionEvent.ACTION_UP);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 3000));
		host.run(1000);

		TabHistory history = host.launch(TabHistory.class);
		ListView talks = history.findViewById(R.id.historyListView);
		shadowOf(talks).populateItems();
		assertEquals(2, talks.getChildCount());
		history.findViewById(R.id.btnHisDivide).performClick();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logTypeListView);
		shadowOf(types).populateItems();
		types.performItemClick(types.getChildAt(2), 2, 2); // messages only
		shadowOf(talks).populateItems();
		assertEquals(1, talks.getChildCount());
		assertEquals("from the old screen", ((TextView) talks.getChildAt(0).findViewById(R.id.txtData)).getText());

		TabGroup groups = host.launch(TabGroup.class);
		ListView list = groups.findViewById(R.id.groupsListView);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(2), 2, 2); // Field
		host.run(5000);
		assertEquals("Field", RimeTalk.getInstance().getConnectedGroupName());
		lee.close();
	}
}
