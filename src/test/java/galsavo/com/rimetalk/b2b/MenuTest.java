/*
 * Exercises what the main screen's settings button leads to: the options menu, the notices list,
 * the settings screen with its floating-button switch and keep counts, the floating talk button
 * itself, and the cleanup of old data at login. Robolectric's window manager shadow lists every
 * added window. openMenu finds the options panel as a window whose first child is a ListView, and
 * overlay finds the floating button as a TYPE_PHONE window. Files are seeded empty with backdated
 * modification times, and talks are inserted straight into the database; the tests then check
 * which of them survive. Another member connected over the talk port produces the voices and
 * photos that trigger the keep limits.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.quavilin.bluetoothlib.BluetoothServiceManager;

import galsavo.com.rimetalk.b2b.activitys.NoticeActivity;
import galsavo.com.rimetalk.b2b.activitys.SettingActivity;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.common.Converter;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.model.MTalk;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;

/**
 * Jobs 20-23 and 27: the options menu, notices, settings (with the kept voice files and images), the floating
 * talk button, and the old data cleanup at login.
 */
public class MenuTest extends JobTest {

	/** settingBtn, then the options menu's panel (a list of the items), or null. */
	private ListView openMenu(TabHostBottom main) {
		// The panel appears only after the click's posted work runs, so a step comes before the
		// window search.
		main.findViewById(R.id.settingBtn).performClick();
		host.step();
		for (View window : windows()) {
			if (((ViewGroup) window).getChildAt(0) instanceof ListView) {
				return (ListView) ((ViewGroup) window).getChildAt(0);
			}
		}
		return null;
	}

	private void choose(TabHostBottom main, int title) {
		ListView menu = openMenu(main);
		for (int i = 0; i < menu.getCount(); i++) {
			// Items are matched by title through the string resource, and the loop does not stop,
			// so every item with that title is clicked. If none matches, only the step follows.
			if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(main.getString(title))) {
				menu.performItemClick(menu.getChildAt(i), i, i);
			}
		}
		host.step();
	}

	private static Iterable<View> windows() {
		WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		// The shadow records the views added through the window manager, which includes the
		// options panel and service overlays.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** AlwaysOnTopService's window (button, then face), or null. */
	private static ViewGroup overlay() {
		for (View window : windows()) {
			// A window of TYPE_PHONE is taken to be the floating button's.
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
				return (ViewGroup) window;
			}
		}
		return null;
	}

	private static File seed(String dir, String name, long daysAgo) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		// The modification time goes back daysAgo whole days, for example 2 days is 172,800,000 ms
		// before now.
		file.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L);
		return file;
	}

	private void confirmAndCancel(int title, int message) {
		// The dialog is shown by work the click posted, so a step comes before reading the latest
		// one.
		host.step();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.front().getString(title), shadowOf(confirm).getTitle().toString());
		assertEquals(host.front().getString(message), shadowOf(confirm).getMessage().toString());
		// Cancelling keeps the process alive, which the later checks need. The final step runs the
		// dismissal.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.step();
	}

	@Test
	public void menuOffersClearNoticesSettingsExitAndConfirmsClearAndExit() throws Exception {
		// Remember is checked so the end can show that cancelling clear and exit left it set.
		TabHostBottom main = host.login("kim", "1111", true);
		ListView menu = openMenu(main);
		String[] titles = new String[menu.getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((MenuItem) menu.getItemAtPosition(i)).getTitle().toString();
		}
		assertArrayEquals(new String[] { main.getString(R.string.sync_clear), main.getString(R.string.notice),
				main.getString(R.string.menu_settings), main.getString(R.string.menu_exit) }, titles);
		// OK on either ends the process (System.exit), so the test stops at the dialogs
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		confirmAndCancel(R.string.sync_clear, R.string.sync_clear_txt);
		// Robolectric's options panel does not open again once closed: the menu's Exit item is clicked by its id
		shadowOf(main).clickMenuItem(((MenuItem) menu.getItemAtPosition(3)).getItemId());
		confirmAndCancel(R.string.menu_exit, R.string.menu_exit_txt);
		// Neither cancelled dialog cleared the remembered login or finished the main screen.
		assertTrue(Settings.getInstance().getAutoLoginChk());
		assertTrue(host.front() == main && !main.isFinishing());
	}

	@Test
	public void noticesListTheServersNoticesByTitleAndDateEachOpeningToItsContent() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		choose(main, R.string.notice);
		NoticeActivity notices = host.waitFor(NoticeActivity.class, 2000);
		ExpandableListView list = notices.findViewById(R.id.notice_exlist);
		// Robolectric lays out no rows by itself. populateItems creates the child views read
		// below.
		shadowOf(list).populateItems();
		// Two collapsed groups, one per notice.
		assertEquals(2, list.getChildCount());
		assertEquals("Maintenance", ((TextView) list.getChildAt(1).findViewById(R.id.nt_group_txt)).getText());
		assertEquals("2026-01-12", ((TextView) list.getChildAt(1).findViewById(R.id.nt_date)).getText());
		// Clicking the second group expands it. After a fresh layout, its content is the row
		// directly below it, at position 2.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		shadowOf(list).populateItems();
		assertEquals("The talk server restarts on Sunday at 02:00.",
				((TextView) list.getChildAt(2).findViewById(R.id.nt_child)).getText());
		notices.findViewById(R.id.backBtn).performClick();
		assertEquals(main, host.waitFor(TabHostBottom.class, 2000));
	}

	/** Sets the number picker of the dialog the row opened and taps its OK (the negative button). */
	private void pick(Activity settings, int row, int value) {
		settings.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setValue(value);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.step();
	}

	@Test
	public void settingsShowTheVersionToggleTheFloatingButtonAndSetTheKeptVoiceFilesAndImages() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		choose(main, R.string.menu_settings);
		SettingActivity settings = host.waitFor(SettingActivity.class, 2000);
		// The version line joins the label resource and the version name with a space.
		assertEquals(main.getString(R.string.setting_txt6) + " 1.0",
				((TextView) settings.findViewById(R.id.txtVersion)).getText().toString());
		// The switch adds the overlay window and the second tap removes it, each seen after one
		// step.
		settings.findViewById(R.id.widget_setting).performClick();
		host.step();
		assertNotNull(overlay());
		settings.findViewById(R.id.widget_setting).performClick();
		host.step();
		assertNull(overlay());
		// Keep two voice files and two images.
		pick(settings, R.id.btnTalkLog, 2);
		pick(settings, R.id.btnImageLog, 2);
		settings.onBackPressed();
		host.waitFor(TabHostBottom.class, 2000);

		// with two of each kept, a new voice and a new received image each take the oldest one's place
		String voices = FileUtilManager.getVoiceDirPath(main);
		// Of the two seeded voices, the older goes first because its modification time is one day
		// earlier.
		File oldVoice = seed(voices, "103_1.dat", 2), voice = seed(voices, "103_2.dat", 1);
		String photos = FileUtilManager.getImageDirPath(main);
		// An image and its _o original form one pair. The old pair, a newer image and then the
		// received one add up to more than two.
		File oldPhoto = seed(photos, "20200101000000_64_48.jpg", 0), oldOriginal = seed(photos, "20200101000000_64_48_o.jpg", 0);
		File photo = seed(photos, "20200102000000_64_48.jpg", 0);
		// Lee's short voice gives kim a new voice file, one more than the two kept.
		assertEquals(0, lee.voiceOn('N'));
		lee.voiceOff();
		lee.sendPhoto(lee.uploadPhoto(jpeg(64, 48), jpeg(640, 480), 64, 48));
		host.run(1500);
		assertTrue(!oldVoice.exists() && voice.exists());
		main.findViewById(R.id.btnLog).performClick();
		host.run(1000);
		// The image check follows laying out the history rows, where the received image is loaded
		// into the folder.
		shadowOf((ListView) main.findViewById(R.id.historyListView)).populateItems();
		host.run(2000);
		assertTrue(!oldPhoto.exists() && !oldOriginal.exists() && photo.exists());
		// Afterwards the folder holds exactly two files: the newer seeded image and one more.
		assertEquals(2, new File(photos).list().length);
		lee.close();
	}

	@Test
	public void floatingButtonTalksWhileTheMainScreenIsInTheBackground() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		// Turns the floating button on directly instead of through the settings screen.
		Settings.getInstance().setWidget(true);
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		host.run(1000);
		// No overlay while the main screen is in front.
		assertNull(overlay());
		host.launch(Activity.class); // another app comes in front
		host.step();
		// The overlay holds the button first and the face second.
		View button = overlay().getChildAt(0), face = overlay().getChildAt(1);

		// the other member's face while they talk; the Bluetooth button pressed then, before any long press, is refused
		assertEquals(View.INVISIBLE, face.getVisibility());
		assertEquals(0, lee.voiceOn('N'));
		host.run(500);
		assertEquals(View.VISIBLE, face.getVisibility());
		// The Bluetooth talk key broadcast arrives while lee is talking. Lee must then receive no
		// voice-on within 100 ms.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothServiceManager.ACTION_SPP_PUSHDOWN));
		host.run(500);
		assertNull(lee.await(ServerPacket.VoiceOnRecvPacket.class, 100));
		lee.voiceOff();
		host.run(1500);
		// Once the voice ends, the face is hidden entirely (GONE), not merely invisible as at the
		// start.
		assertEquals(View.GONE, face.getVisibility());

		// a long press talks until the release
		touch(button, MotionEvent.ACTION_DOWN);
		// Idling the main looper for one second lets the long-press timeout fire while the finger
		// is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The voice-on names 101, the user number these tests use for kim.
		assertEquals(101, lee.await(ServerPacket.VoiceOnRecvPacket.class, 3000).fromUserIdx);
		host.run(1000);
		// The button is still held a second later, so there is no voice-off yet.
		assertNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 500));
		touch(button, MotionEvent.ACTION_UP);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 3000));
		host.run(500);

		host.front().finish(); // back to the main screen
		host.step();
		// Two steps let both the finish and the main screen's resume run before the checks.
		host.step();
		assertEquals(main, host.front());
		assertNull(overlay());
		lee.close();
	}

	private static MTalk talk(int talIdx, int daysAgo) {
		// Builds a talk from Lee in Sales. Start and end are both daysAgo days back in epoch
		// seconds: 40 days is 3,456,000 seconds earlier, well within int range.
		MTalk talk = new MTalk();
		talk.setTalIdx(talIdx);
		talk.setTalCode("T");
		talk.setTalLevelType("N");
		talk.setTalData("talk " + talIdx);
		talk.setTalSDate((int) (System.currentTimeMillis() / 1000 - daysAgo * 86400));
		talk.setTalEDate(talk.getTalSDate());
		talk.setTlIdx(11);
		talk.setTlName("Sales");
		talk.setCusNum(102);
		talk.setCusName("Lee");
		return talk;
	}

	@Test
	public void loginDeletesTalksVoiceFilesAndImagesOlderThanAMonth() throws Exception {
		// kim has used this device before (another user's login clears all: MainActivity.loginSuccess)
		assertNotNull(host.login("kim", "1111", false));
		// The relaunch stops at the login screen because remember was off.
		Host.endProcess();
		Host again = new Host();
		again.launch(SplashActivity.class);
		// Data is seeded after the login screen shows and before the typed login, which is when
		// the cleanup runs.
		MainActivity login = again.waitFor(MainActivity.class, 5000);
		// what kim's device kept, 40 days and 1 day old
		DatabaseManager.getInstance().insertTalkData(talk(1, 40));
		DatabaseManager.getInstance().insertTalkData(talk(2, 1));
		String voices = FileUtilManager.getVoiceDirPath(login);
		File oldVoice = seed(voices, "102_1.dat", 40), voice = seed(voices, "102_2.dat", 1);
		String photos = FileUtilManager.getImageDirPath(login);
		// The L keeps the product long: 40 * 86,400,000 is 3,456,000,000, which is above the int
		// maximum of 2,147,483,647.
		String oldName = Converter.dateToString(new Date(System.currentTimeMillis() - 40 * 86400000L)) + "_64_48";
		// The date in each name agrees with its modification time, both 40 days back.
		File oldPhoto = seed(photos, oldName + ".jpg", 40), oldOriginal = seed(photos, oldName + "_o.jpg", 40);
		File photo = seed(photos, Converter.dateToString(new Date(System.currentTimeMillis() - 86400000L)) + "_64_48.jpg", 1);

		Host.typeLogin(login, "kim", "1111");
		assertNotNull(again.waitFor(TabHostBottom.class, 15000));
		ArrayList<MTalk> talks = DatabaseManager.getInstance().selectTalkAll();
		// Only the talk from 1 day ago survives; the one from 40 days ago is past a month.
		assertEquals(1, talks.size());
		assertEquals(2, talks.get(0).getTalIdx());
		assertTrue(!oldVoice.exists() && voice.exists());
		assertTrue(!oldPhoto.exists() && !oldOriginal.exists() && photo.exists());
	}
}
