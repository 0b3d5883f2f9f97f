/*
 * Robolectric tests of the history screen. talk() writes MTalk rows for Lee straight into
 * DatabaseManager, so the list reads them without a server, and rows() turns adapter items into
 * "tlName talCode talData" strings. drag() scrolls the list with a touch gesture, and pick()
 * chooses a filter from its dialog. The tests cover the 15-row first page and the loading of more
 * rows on scroll, the group, type and date filters, voice playback, deleting a row with its file,
 * and selectSearchTalk called directly.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.common.Converter;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.model.MTalk;

/** Jobs 11, 12 and 15: the history list with its paging and filters, voice playback, deleting a row. */
public class HistoryTest extends JobTest {

	// a talk of Lee's, stored as the SDK stores received talk
	static void talk(String code, int tlIdx, String tlName, long time, String data) {
		MTalk talk = new MTalk();
		// The index is the time modulo 1000000, so times within that span give distinct indexes;
		// e.g. noon+0 to noon+19 give 20 consecutive indexes.
		talk.setTalIdx(time % 1000000);
		talk.setTalCode(code);
		talk.setTalLevelType("N");
		talk.setTalData(data);
		// Start and end both take the time cast to int, so every talk has zero length.
		talk.setTalSDate((int) time);
		talk.setTalEDate((int) time);
		talk.setTlIdx(tlIdx);
		talk.setTlName(tlName);
		// 102 and "Lee" mark the talk as received from Lee rather than sent by kim.
		talk.setCusNum(102);
		talk.setCusName("Lee");
		DatabaseManager.getInstance().insertTalkData(talk);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is a Hashtable keyed by column name; an empty talData leaves a trailing
			// space, as in "Field V ".
			Hashtable<?, ?> row = (Hashtable<?, ?>) list.getAdapter().getItem(i);
			rows.add(row.get("tlName") + " " + row.get("talCode") + " " + row.get("talData"));
		}
		return rows;
	}

	// a finger dragging the list up by its height
	private void drag(ListView list) {
		// The finger goes down 10 px above the bottom edge and moves up in five equal steps to 10
		// px from the top; with h = 500 it passes y = 394, 298, 202, 106 and 10.
		int h = list.getHeight();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, h - 10, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 100 * i, MotionEvent.ACTION_MOVE, 50, h - 10 - i * (h - 20) / 5, 0));
			// step() after each move lets the list's scroll handling run before the next event.
			host.step();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 50, 10, 0));
		host.step();
	}

	// taps the filter button and the item at that position of the list it shows
	private void pick(View button, int listId, int position) {
		button.performClick();
		// The list is taken from the latest AlertDialog, so the button's click must have opened
		// one.
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(listId);
		list.performItemClick(null, position, position);
		host.step();
	}

	@Test
	public void historyPagesFiltersAndTakesNewTalk() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		LocalDate today = LocalDate.now();
		long noon = Converter.dateStringToGmt(today + " 12:00");
		// The Field voice talk is 100 earlier than every Sales talk of today, so it sorts last.
		talk("V", 12, "Field", noon - 100, "");
		for (int i = 0; i < 20; i++) {
			talk("T", 11, "Sales", noon + i, "text " + i);
		}
		// Yesterday's talk falls outside the default day, so it only appears once the date filter
		// is set to yesterday.
		talk("T", 11, "Sales", Converter.dateStringToGmt(today.minusDays(1) + " 12:00"), "yesterday");

		// a right swipe on the main screen opens the history
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 280, 300, 0));
		host.run(500);
		assertTrue(main.isLogOpen);
		ListView list = (ListView) main.findViewById(R.id.historyListView);
		// Today has 21 talks (20 Sales and 1 Field), and the first page shows 15 of them, newest
		// first.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("Sales T text 19", rows(list).get(0));

		// scrolled to its end, the list loads the next page
		for (int i = 0; i < 6 && list.getAdapter().getCount() == 15; i++) {
			drag(list);
		}
		// 15 + 6 = 21, so the second page holds the remaining talks, and the oldest, Field's voice
		// talk, comes last.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("Field V ", rows(list).get(20));

		// new talk arrives at the top while the list is open
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		lee.sendText("just now");
		host.run(1500);
		lee.close();
		// The new talk is added at the top without the list being reopened.
		assertEquals("Sales T just now", rows(list).get(0));

		View channel = main.findViewById(R.id.btnChannel);
		View type = main.findViewById(R.id.btnHisDivide);
		// Position 3 in the channel list selects Field, and the button shows it as
		// "(group)\nField".
		pick(channel, R.id.channelListView, 3);
		assertEquals("(group)\nField", ((TextView) channel).getText().toString());
		assertEquals(Arrays.asList("Field V "), rows(list));
		// Position 0 on each filter list clears that filter again before the next one is tried.
		pick(channel, R.id.channelListView, 0);
		// Type position 1 leaves only the voice talk, which shows that it filters by type.
		pick(type, R.id.logTypeListView, 1);
		assertEquals(Arrays.asList("Field V "), rows(list));
		pick(type, R.id.logTypeListView, 0);

		main.findViewById(R.id.btnDate).performClick();
		LocalDate yesterday = today.minusDays(1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, hence the minus 1.
		picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		host.step();
		assertEquals(yesterday.toString(), ((TextView) main.findViewById(R.id.btnDate)).getText().toString());
		assertEquals(Arrays.asList("Sales T yesterday"), rows(list));
	}

	@Test
	public void dateDialogCancelledAfterPagingKeepsTheFirstRows() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		long noon = Converter.dateStringToGmt(LocalDate.now() + " 12:00");
		// 40 talks fill more than one page, so the drags that follow can load a second page.
		for (int i = 0; i < 40; i++) {
			talk("T", 11, "Sales", noon + i, "text " + i);
		}
		main.findViewById(R.id.btnLog).performClick();
		host.run(500);
		ListView list = (ListView) main.findViewById(R.id.historyListView);
		int page = list.getAdapter().getCount();
		for (int i = 0; i < 6 && list.getAdapter().getCount() == page; i++) {
			drag(list);
		}
		assertTrue(list.getAdapter().getCount() > page);
		main.findViewById(R.id.btnDate).performClick();
		ShadowDialog.getLatestDialog().cancel();
		host.step();
		// Cancelling the date dialog after paging keeps the newest talk, "text 39", at the top.
		assertEquals("Sales T text 39", rows(list).get(0));
	}

	// holds speakButton for 2 s, then opens the history: the own voice talk is its first row
	private View speakAndOpenHistory(TabHostBottom main) throws InterruptedException {
		host.run(1000);
		View speak = main.findViewById(R.id.speakButton);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The 2000 ms press is what makes the row's talk time read "00:02".
		host.run(2000);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		host.run(1500);
		main.findViewById(R.id.btnLog).performClick();
		host.run(500);
		return ((ListView) main.findViewById(R.id.historyListView)).getChildAt(0);
	}

	// the voice file of the history's first row
	private static File voiceFile(ListView list) {
		// The first row's talIdx is looked up in the database, and the voice path is derived from
		// that talk.
		int talIdx = Integer.parseInt(((Hashtable<?, ?>) list.getAdapter().getItem(0)).get("talIdx").toString());
		return new File(FileUtilManager.getInstance().getVoiceReadPathWithTalk(DatabaseManager.getInstance().selectTalkAtIndex(talIdx)));
	}

	@Test
	public void voiceRowPlaysItsFile() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		View row = speakAndOpenHistory(main);
		ToggleButton play = (ToggleButton) row.findViewById(R.id.btnPlay);
		SeekBar seekbar = (SeekBar) row.findViewById(R.id.seekbarPlay);
		assertEquals("00:02", ((TextView) row.findViewById(R.id.txtTalkTime)).getText().toString());

		// the seekbar moves with the clock: frames run only as it advances
		ShadowChoreographer.setPaused(true);
		play.performClick();
		assertTrue(play.isChecked());
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(seekbar.getProgress() > 0 && seekbar.getProgress() < 100);
		ShadowChoreographer.setPaused(false);
		// Once unpaused, 3000 ms runs past the clip's end, so the toggle unchecks and the progress
		// reaches 100.
		host.run(3000);
		assertFalse(play.isChecked());
		assertEquals(100, seekbar.getProgress());

		// its file gone, the row cannot play
		assertTrue(voiceFile((ListView) main.findViewById(R.id.historyListView)).delete());
		play.performClick();
		assertFalse(play.isChecked());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.play_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingARowRemovesItAndItsFile() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		View row = speakAndOpenHistory(main);
		ListView list = (ListView) main.findViewById(R.id.historyListView);
		File voice = voiceFile(list);
		assertTrue(voice.exists());

		row.findViewById(R.id.btnDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The row leaves the adapter and its voice file is removed from storage.
		host.step();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(voice.exists());
	}

	private static List<String> search(int limit, int offset, String day, int tlIdx, String type) {
		List<String> found = new ArrayList<>();
		// The day is bounded from 00:00 to 23:59, so talks at 23:30 the day before and 00:10 the
		// day after fall outside it.
		for (MTalk talk : DatabaseManager.getInstance().selectSearchTalk(limit, offset, Converter.dateStringToGmt(day + " 00:00"),
				Converter.dateStringToGmt(day + " 23:59"), tlIdx, type)) {
			found.add(talk.getTalData());
		}
		return found;
	}

	@Test
	public void searchTakesTheDayGroupTypeAndPage() {
		// No login happens in this test, so the SDK is initialised here before talk() and search()
		// reach DatabaseManager.
		RimeTalk.getInstance().init(RuntimeEnvironment.getApplication());
		String day = "2024-05-10";
		talk("T", 11, "Sales", Converter.dateStringToGmt("2024-05-09 23:30"), "before");
		talk("T", 11, "Sales", Converter.dateStringToGmt(day + " 10:00"), "a");
		talk("P", 11, "Sales", Converter.dateStringToGmt(day + " 11:00"), "b");
		talk("T", 12, "Field", Converter.dateStringToGmt(day + " 12:00"), "c");
		talk("V", 12, "Field", Converter.dateStringToGmt(day + " 13:00"), "d");
		talk("T", 11, "Sales", Converter.dateStringToGmt("2024-05-11 00:10"), "after");

		// Results come newest first; tlIdx 0 with type "A" applies neither a group filter nor a
		// type filter.
		assertEquals(Arrays.asList("d", "c", "b", "a"), search(10, 0, day, 0, "A"));
		assertEquals(Arrays.asList("before"), search(10, 0, "2024-05-09", 0, "A"));
		assertEquals(Arrays.asList("b", "a"), search(10, 0, day, 11, "A"));
		// Type "T" keeps only the text talks, c and a, across both groups.
		assertEquals(Arrays.asList("c", "a"), search(10, 0, day, 0, "T"));
		assertEquals(Arrays.asList("d"), search(10, 0, day, 12, "V"));
		assertEquals(Arrays.asList("d", "c"), search(2, 0, day, 0, "A"));
		// Limit 2 with offset 2 gives the second page; offset 4 is past all four talks, so the
		// next page is empty.
		assertEquals(Arrays.asList("b", "a"), search(2, 2, day, 0, "A"));
		assertEquals(Arrays.asList(), search(2, 4, day, 0, "A"));
	}
}
