/*
 * Tests the older Activity forms TabHistory, TabCall and TabGroup, each started through host after
 * kim logs in. A second member, lee, connected in group Sales, observes the packets they send.
 * drag() here sends seven events in one loop, and touch() delivers a single action to the talk
 * button. The tests cover paging and the date dialog, the video filter during incoming talk,
 * cancelled and normal push-to-talk, sending a message, the type filter, and switching groups.
 */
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
import java.time.LocalDate;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import galsavo.com.rimetalk.b2b.activitys.TabCall;
import galsavo.com.rimetalk.b2b.activitys.TabGroup;
import galsavo.com.rimetalk.b2b.activitys.TabHistory;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.common.Converter;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;

/** Job 28: the older Activity forms of the three fragments open and make the fragments' SDK calls. */
public class LegacyScreensTest extends JobTest {

	// a finger dragging the list up by its height
	private void drag(ListView list) {
		int h = list.getHeight();
		for (int i = 0; i <= 6; i++) {
			// i = 0 is the down event, i = 6 the up event, and the steps between are moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The y position falls by (h - 20) / 6 per step; with h = 500 it goes 490, 410, 330,
			// 250, 170, 90, 10.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 100 * i, action, 50, h - 10 - i * (h - 20) / 6, 0));
			host.step();
		}
	}

	@Test
	public void tabHistoryKeepsItsFirstRowsAfterPagingAndItsVideosWhenTalkArrives() throws Exception {
		assertNotNull(host.login("kim", "1111", false));
		RimeTalk.getInstance().setStreamingInfo();
		long noon = Converter.dateStringToGmt(LocalDate.now() + " 12:00");
		for (int i = 0; i < 20; i++) {
			HistoryTest.talk("T", 11, "Sales", noon + i, "text " + i);
		}
		host.run(1000);
		TabHistory history = host.launch(TabHistory.class);
		ListView list = history.findViewById(R.id.historyListView);
		// Up to 12 drags are made until the count leaves the 15-row first page; 20 talks then fill
		// it to 20.
		for (int i = 0; i < 12 && list.getAdapter().getCount() == 15; i++) {
			drag(list);
		}
		assertEquals(20, list.getAdapter().getCount());
		// the date dialog opened after paging and cancelled
		history.findViewById(R.id.btnDate).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// After paging, a cancelled date dialog keeps the newest talk, "text 19", first.
		assertEquals("text 19", ((Hashtable<?, ?>) list.getAdapter().getItem(0)).get("talData"));

		history.findViewById(R.id.btnHisVideo).performClick();
		host.run(500);
		// The video filter's count is recorded so that lee's text can be shown not to add a row to
		// it.
		int videos = list.getAdapter().getCount();
		assertTrue(videos > 0);
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		lee.sendText("while watching");
		host.run(1500);
		lee.close();
		assertEquals(videos, list.getAdapter().getCount());
	}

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
		// A system ACTION_CANCEL must end the talk just as releasing the button does, which lee
		// sees as VoiceOff.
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
		// Only the end of the body is compared, since the packet body may carry more than the
		// typed text.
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
		// Two rows appear, the message and the voice talk sent just before.
		assertEquals(2, talks.getChildCount());
		history.findViewById(R.id.btnHisDivide).performClick();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.logTypeListView);
		shadowOf(types).populateItems();
		// Type position 2 keeps only messages, leaving the single text row.
		types.performItemClick(types.getChildAt(2), 2, 2); // messages only
		shadowOf(talks).populateItems();
		assertEquals(1, talks.getChildCount());
		assertEquals("from the old screen", ((TextView) talks.getChildAt(0).findViewById(R.id.txtData)).getText());

		TabGroup groups = host.launch(TabGroup.class);
		ListView list = groups.findViewById(R.id.groupsListView);
		shadowOf(list).populateItems();
		// Position 2 is Field; the 5000 ms run gives the reconnection time to finish before the
		// connected group is read.
		list.performItemClick(list.getChildAt(2), 2, 2); // Field
		host.run(5000);
		assertEquals("Field", RimeTalk.getInstance().getConnectedGroupName());
		lee.close();
	}
}
