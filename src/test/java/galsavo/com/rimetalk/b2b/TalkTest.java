/*
 * Drives the logged-in main screen end to end against the in-process stub server, with a second
 * account connected through Member as the other party in the group. Each test logs in through
 * Host, then advances time with host.run or host.step, which pump the main looper and the activity
 * stack. Results are read from Robolectric shadows, app broadcasts, the local database and the
 * packets the member awaits. Some tests reach into SDK singletons or the stub server by reflection
 * through field, either to cut a link or to read a packet the SocketManager keeps.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import galsavo.com.rimetalk.b2b.activitys.CameraActivity;
import galsavo.com.rimetalk.b2b.activitys.SettingActivity;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.dialog.ProgressDialog;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.model.MTalk;
import galsavo.com.rimetalk.sdk.packet.ClientPacket;
import galsavo.com.rimetalk.sdk.packet.PacketHeader;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;
import galsavo.com.rimetalk.sdk.socket.SocketManager;
import galsavo.com.rimetalk.sdk.voice.OpusJni;

/** Jobs 4-8, 24 and 26: the main screen's talk with a second member of the group played by Member. */
public class TalkTest extends JobTest {

	/**
	 * The test Application, used for system services, string resources and the broadcast and popup
	 * shadows.
	 */
	Application app;
	/**
	 * The second member, logged in over REST and linked to the talk server in the Sales group; it
	 * sends and awaits packets for the tests.
	 */
	Member lee;

	@Before
	public void lee() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Uses whatever SERVER_URL holds at this point; Host.server() on the next line sets it to
		// the stub's HTTP port and returns the server whose talk port the member joins.
		lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		// tlIdx comes from the member's login answer and is handed back to the talk server
		// together with the group name.
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
	}

	@After
	public void closeLee() {
		// Runs after every test, including one that fails midway, so a member link never carries
		// over into the next test.
		lee.close();
	}

	/**
	 * Logs in without remember-me and fails the test when the main screen never comes to the
	 * front; the extra 1.5 s lets the talk link and the group label settle before assertions.
	 */
	private TabHostBottom login(String id, String pw) throws Exception {
		TabHostBottom main = host.login(id, pw, false);
		assertNotNull(main);
		host.run(1500);
		return main;
	}

	/**
	 * Group label on the main screen, shown as the group name with a count in parentheses, such as
	 * Sales(2).
	 */
	private String channel(TabHostBottom main) {
		return ((TextView) main.findViewById(R.id.channelName)).getText().toString();
	}

	/**
	 * Message text of the latest AlertDialog Robolectric recorded, compared against string
	 * resources by the tests.
	 */
	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Full scan of selectTalkAll filtered by talk code; the tests use V for voice, T for text and
	 * P for photo rows.
	 */
	private static List<MTalk> talks(String code) {
		List<MTalk> rows = new ArrayList<>();
		for (MTalk talk : DatabaseManager.getInstance().selectTalkAll()) {
			if (talk.getTalCode().equals(code)) {
				rows.add(talk);
			}
		}
		return rows;
	}

	// the talk server ends the user's link from its side
	private static void serverDrops(long user) throws Exception {
		// The stub server's talk server and its session list are reached by reflection; each
		// session's user field is unboxed to a long before comparing.
		Object talk = field(Host.server(), "talkServer");
		// Iterates over a copy, so the loop is not disturbed if the server changes its list while
		// a socket closes; every session of that user is closed.
		for (Object session : new ArrayList<>((List<?>) field(talk, "sessions"))) {
			if ((long) field(session, "user") == user) {
				((Socket) field(session, "socket")).close();
			}
		}
	}

	/**
	 * Shadow of the notification manager; in these tests id 0 holds the connection state and id 1
	 * the new-message notice.
	 */
	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// one packet as AudioInput packs it: 5 × [len:2 LE][Opus frame] of a 440 Hz tone, by the app's codec
	private static byte[] opusPacket() {
		OpusJni opus = OpusJni.getInstance();
		opus.InitCodec();
		// Five frames of 2 + 30 bytes make 160 bytes, the same size the member later receives from
		// the app.
		ByteBuffer packet = ByteBuffer.allocate(5 * 32).order(Constant.SOCKET_BYTE_ORDER);
		for (int f = 0; f < 5; f++) {
			short[] pcm = new short[OpusJni.FRAME_SIZE];
			for (int i = 0; i < pcm.length; i++) {
				// The phase runs on across frames through f * pcm.length + i, so the five frames
				// form one continuous tone at the host microphone's amplitude.
				pcm[i] = (short) (3000 * Math.sin(2 * Math.PI * 440 * (f * pcm.length + i) / 48000.0));
			}
			byte[] frame = new byte[30];
			// Each frame must encode to exactly 30 bytes, else the fixed 5 * 32 layout would not
			// hold.
			assertEquals(30, opus.opusEncoder(pcm, frame, pcm.length, pcm.length));
			packet.putShort((short) frame.length).put(frame);
		}
		return packet.array();
	}

	@Test
	public void mainScreenConnectsAndReconnectsWhenTheServerDropsIt() throws Exception {
		// User index 101 is this account, as the member's packets show in the assertions below.
		TabHostBottom main = login("kim", "1111");
		View icon = main.findViewById(R.id.connectImage);
		assertEquals("Sales(2)", channel(main));
		// A green icon after login shows the talk link is up.
		assertEquals(R.drawable.icon_connect_green, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals(app.getString(R.string.state_connect) + " (Sales)",
				notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Cutting the link from the server side starts the app's reconnect: within 0.5 s a
		// ProgressDialog is showing and the icon is red.
		serverDrops(101);
		host.run(500);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		assertEquals(R.drawable.icon_connect_red, shadowOf(icon.getBackground()).getCreatedFromResId());

		// Within 5 more seconds the app reconnects, closes the dialog and rejoins the same group.
		host.run(5000);
		assertFalse(loading.isShowing());
		assertEquals(R.drawable.icon_connect_green, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals("Sales(2)", channel(main));
	}

	@Test
	public void pushToTalkReachesTheOtherMemberAndBack() throws Exception {
		TabHostBottom main = login("kim", "1111");
		View speak = main.findViewById(R.id.speakButton);
		// The press asks for the floor; the member sees the voice-on notice carrying user 101.
		touch(speak, MotionEvent.ACTION_DOWN);
		ServerPacket.VoiceOnRecvPacket on = lee.await(ServerPacket.VoiceOnRecvPacket.class, 5000);
		assertEquals(101, on.fromUserIdx);
		// 2 s of recording at the host microphone's real pace yields voice packets of 5 * 32 = 160
		// bytes each.
		host.run(2000);
		ServerPacket.VoiceRecvPacket voice = lee.await(ServerPacket.VoiceRecvPacket.class, 1000);
		assertEquals(5 * 32, voice.dataLength);
		assertEquals("Group : Sales / By : Kim", ((TextView) main.findViewById(R.id.talkUser)).getText().toString());
		assertEquals(R.drawable.btn_talk_blue_on, shadowOf(main.findViewById(R.id.talkLayout).getBackground()).getCreatedFromResId());
		touch(speak, MotionEvent.ACTION_UP);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 5000));
		// A press 200 ms after releasing falls inside the delay after own voice off, so need_delay
		// is shown instead of a talk.
		host.run(200);
		touch(speak, MotionEvent.ACTION_DOWN);
		host.step();
		assertEquals(app.getString(R.string.need_delay), latestDialogMessage());
		touch(speak, MotionEvent.ACTION_UP);

		// now the member speaks and the app listens
		assertEquals(0, lee.voiceOn('N'));
		// The member holds the floor at the normal level; 30 packets 50 ms apart follow.
		host.run(300);
		byte[] packet = opusPacket();
		for (int i = 0; i < 30; i++) {
			lee.sendVoice(packet);
			host.run(50);
		}
		host.run(800);
		// While the member holds the floor, this account's normal-level press is refused with
		// no_permission.
		touch(speak, MotionEvent.ACTION_DOWN);
		host.step();
		assertEquals(app.getString(R.string.no_permission), latestDialogMessage());
		touch(speak, MotionEvent.ACTION_UP);
		lee.voiceOff();
		host.run(1500);

		// Two voice rows are expected, this account's talk and the one heard from user 102, each
		// with a server index, at least 1 s long and a non-empty file.
		List<MTalk> voices = talks("V");
		assertEquals(2, voices.size());
		for (MTalk talk : voices) {
			assertTrue(talk.getTalIdx() > 0 && talk.getDuration() >= 1);
			assertTrue(new File(FileUtilManager.getInstance().getVoiceReadPathWithTalk(talk)).length() > 0);
		}
		// The heard row is picked by customer number 102, the member.
		MTalk heard = voices.get(0).getCusNum() == 102 ? voices.get(0) : voices.get(1);
		byte[] file = Files.readAllBytes(Paths.get(FileUtilManager.getInstance().getVoiceReadPathWithTalk(heard)));
		// The file keeps each received packet behind a 2-byte prefix: 30 × (2 + 160) = 4860 bytes,
		// and bytes 2 to 161 equal the packet sent.
		assertEquals(30 * (2 + packet.length), file.length);
		assertArrayEquals(packet, Arrays.copyOfRange(file, 2, 2 + packet.length));
	}

	@Test
	public void talkButtonGestureCancelledBySystemEndsTheTalk() throws Exception {
		// ACTION_CANCEL, as the system sends when it takes a gesture away, must end the talk as
		// ACTION_UP does, so the member sees voice off.
		View speak = login("kim", "1111").findViewById(R.id.speakButton);
		touch(speak, MotionEvent.ACTION_DOWN);
		assertNotNull(lee.await(ServerPacket.VoiceOnRecvPacket.class, 5000));
		host.run(500);
		touch(speak, MotionEvent.ACTION_CANCEL);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 3000));
	}

	@Test
	public void retryAfterAFailedAccountCheckEndsWithTheMainScreen() throws Exception {
		TabHostBottom main = login("kim", "1111");
		// No active network, a dropped link and an unreachable REST server together put the app in
		// its offline state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		serverDrops(101);
		// the REST server out of reach as well (after serverDrops, which points the app at the stub)
		String server = HTTPClientManager.SERVER_URL;
		// Nothing listens on port 1, so every REST call fails to connect.
		HTTPClientManager.SERVER_URL = "http://127.0.0.1:1";
		host.run(4500);
		// offline, the main screen beeps and vibrates every 5 s until the network is back
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Records an exception thrown on any thread that has no handler of its own while the main
		// screen finishes and retries run for 6 s; the test passes only if none was thrown.
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		main.finish();
		host.run(6000);
		// Handler and SERVER_URL are restored before the assertion, so a failure does not carry
		// them into later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		HTTPClientManager.SERVER_URL = server;
		assertNull(crash[0]);
	}

	@Test
	public void talkLevelsSwitchTheGroupAndTheFloorFollowsThem() throws Exception {
		TabHostBottom main = login("kim", "1111");
		// answerCheckBox is the report level and conveyCheckBox the convey level; the emergency
		// level stays hidden for this account.
		ToggleButton report = main.findViewById(R.id.answerCheckBox);
		ToggleButton convey = main.findViewById(R.id.conveyCheckBox);
		assertEquals(View.VISIBLE, report.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.emergencyCheckBox).getVisibility());

		// Report moves this account to the HQ group and leaves the toggle checked.
		report.performClick();
		host.run(1500);
		assertEquals("HQ(1)", channel(main));
		assertTrue(report.isChecked());

		// Convey returns to Sales and unchecks the report toggle.
		convey.performClick();
		host.run(1500);
		assertEquals("Sales(2)", channel(main));
		assertTrue(convey.isChecked() && !report.isChecked());

		// convey speaks over the member's normal talk
		assertEquals(0, lee.voiceOn('N'));
		// With the member talking at N, a convey press first takes the floor away, so the member
		// sees voice off, then opens it with level C.
		host.run(500);
		View speak = main.findViewById(R.id.speakButton);
		touch(speak, MotionEvent.ACTION_DOWN);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 3000));
		ServerPacket.VoiceOnRecvPacket on = lee.await(ServerPacket.VoiceOnRecvPacket.class, 3000);
		assertEquals(101, on.fromUserIdx);
		assertEquals('C', on.talkLevel);
		touch(speak, MotionEvent.ACTION_UP);
	}

	@Test
	public void reportWithoutAnUpperGroupSaysSoAndStays() throws Exception {
		// This account sits in HQ without an upper group, so report is refused with a toast and
		// the group is unchanged.
		TabHostBottom main = login("choi", "4444");
		main.findViewById(R.id.answerCheckBox).performClick();
		host.run(1500);
		assertEquals(app.getString(R.string.report_state_err), ShadowToast.getTextOfLatestToast());
		assertEquals("HQ(1)", channel(main));
	}

	@Test
	public void threeFailedReconnectsAskToRestartTheApp() throws Exception {
		TabHostBottom main = login("kim", "1111");
		// the talk server is out of reach from now on: nothing listens where the app reconnects
		AppData.ServerInfo info = AppData.getInstance().getServerInfo();
		// Nothing listens on port 1, so each reconnect after the drop fails.
		info.setServerPort(1);
		AppData.getInstance().setServerInfo(info);
		serverDrops(101);
		// Polls up to 100 × 200 ms = 20 s for the alert shown after the failed reconnects, then
		// checks its two-line message and the red icon.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			host.run(200);
		}
		assertEquals(app.getString(R.string.fail_connect) + "\n" + app.getString(R.string.restart_app), latestDialogMessage());
		assertEquals(R.drawable.icon_connect_red, shadowOf(main.findViewById(R.id.connectImage).getBackground()).getCreatedFromResId());
	}

	// the message dialog as the user fills and sends it
	private void sendText(TabHostBottom main, String text) {
		// Opens the message dialog, types and submits; no time is run here, so callers pump the
		// looper or await the member's packet.
		main.findViewById(R.id.massageButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.mgtext)).setText(text);
		dialog.findViewById(R.id.mgsubmitBtn).performClick();
	}

	private static String talkData(ServerPacket.TalkRecvPacket talk) {
		// The text is the last dataLength bytes of the body, decoded as UTF-8.
		byte[] body = talk.getBodyData();
		return new String(body, body.length - talk.dataLength, talk.dataLength, StandardCharsets.UTF_8);
	}

	@Test
	public void textMessageReachesTheOtherMemberAndBack() throws Exception {
		TabHostBottom main = login("kim", "1111");
		sendText(main, "Meeting at 3");
		ServerPacket.TalkRecvPacket talk = lee.await(ServerPacket.TalkRecvPacket.class, 5000);
		assertEquals(101, talk.fromUserIdx);
		assertEquals("Meeting at 3", talkData(talk));

		// The member's reply shows as a toast with the sender on a second line; both texts end up
		// as rows with server indexes.
		lee.sendText("On my way");
		host.run(1500);
		assertEquals(app.getString(R.string.receive_txt) + " : On my way\nLee", ShadowToast.getTextOfLatestToast());
		List<MTalk> texts = talks("T");
		assertEquals(2, texts.size());
		for (MTalk row : texts) {
			assertTrue(row.getTalIdx() > 0);
		}
	}

	@Test
	public void textOverFifteenHundredBytesIsRefusedWithTheErrorDialog() throws Exception {
		TabHostBottom main = login("kim", "1111");
		// U+AC00 takes 3 bytes in UTF-8: 500 of them give exactly 1500 bytes, which is sent, while
		// 501 give 1503, which is refused.
		char[] syllables = new char[501];
		Arrays.fill(syllables, '\uAC00');
		sendText(main, new String(syllables, 0, 500));
		assertEquals(1500, lee.await(ServerPacket.TalkRecvPacket.class, 5000).dataLength);

		sendText(main, new String(syllables));
		// The refusal shows txt_size_txt with [1], sends nothing within 1 s and adds no second
		// row.
		host.run(500);
		assertEquals(app.getString(R.string.txt_size_txt) + "[1]", latestDialogMessage());
		assertNull(lee.await(ServerPacket.TalkRecvPacket.class, 1000));
		assertEquals(1, talks("T").size());
	}

	@Test
	public void voiceOnRefusalFollowsTheLevelsAndTheDelayAfterOwnVoiceOff() throws Exception {
		// Runs without login: the SDK is set up directly and AppData holds user 101, so only the
		// voice-on check inside sendVoiceOnMessage is exercised.
		RimeTalk.getInstance().init(app);
		AppData data = AppData.getInstance();
		AppData.UserInfo me = data.new UserInfo();
		me.setCusNum(101);
		data.setUserInfo(me);
		// my level, the level of the member holding the floor ("" for a free floor), the code
		String[][] rules = { { "N", "", "0" }, { "N", "N", "1" }, { "N", "U", "1" }, { "R", "N", "1" }, { "C", "N", "0" },
				{ "C", "R", "0" }, { "C", "C", "1" }, { "C", "U", "1" }, { "U", "C", "0" }, { "U", "U", "1" } };
		// A failing rule is reported by its array text; for example N on a free floor gives 0, N
		// against N gives 1, C against N gives 0.
		for (String[] rule : rules) {
			assertEquals(Arrays.toString(rule), Integer.parseInt(rule[2]), press(rule[0], rule[1]));
		}
		// 800 ms after own voice off, presses on a free floor and against N both get code 10;
		// after 1100 ms a free floor is granted, so the delay ends between the two.
		data.setVoiceOffTime(System.currentTimeMillis() - 800);
		assertEquals(10, press("U", ""));
		assertEquals(10, press("N", "N"));
		data.setVoiceOffTime(System.currentTimeMillis() - 1100);
		assertEquals(0, press("N", ""));
	}

	// the RECEIVE_VOICE_ON_ERROR code of one press, 0 if none
	private int press(String myLevel, String holderLevel) {
		AppData data = AppData.getInstance();
		AppData.VoiceInfo holder = data.new VoiceInfo();
		// A free floor is modelled as holder index 0 with an empty level; otherwise the holder is
		// user 102.
		holder.setFromUserIndex(holderLevel.isEmpty() ? 0 : 102);
		holder.setFromTalkLevel(holderLevel);
		data.setVoiceInfo(holder);
		data.setTalkLevel(myLevel);
		// Clearing first leaves only this press's broadcasts to read.
		shadowOf(app).clearBroadcastIntents();
		RimeTalk.getInstance().sendVoiceOnMessage();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().endsWith("RECEIVE_VOICE_ON_ERROR")) {
				// Gives -1 when the error intent carries no code.
				return intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_ERROR_CODE", -1);
			}
		}
		return 0;
	}

	@Test
	public void talkWhileAnotherScreenIsInFrontPostsTheNewMessageNotification() throws Exception {
		TabHostBottom main = login("kim", "1111");
		// With another activity in front, an incoming text is posted as notice 1 instead of being
		// shown on the main screen.
		host.launch(SettingActivity.class);
		lee.sendText("Are you there?");
		host.run(1500);
		Notification notification = notifications().getNotification(1);
		assertNotNull(notification);
		assertEquals("Group : Sales, User : Lee" + System.getProperty("line.separator") + "Grant : "
				+ app.getString(R.string.normal) + ", Type : " + app.getString(R.string.message),
				notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		// Finishing the setting screen brings the main screen back, which clears notice 1; a later
		// text then posts nothing new, leaving a single notification.
		host.front().finish();
		host.run(300);
		assertEquals(main, host.front());
		assertNull(notifications().getNotification(1));
		lee.sendText("Hello");
		host.run(1000);
		assertEquals(1, notifications().size());
	}

	@Test
	public void anotherDeviceLoggingInWithTheAccountShowsTheLogoutDialog() throws Exception {
		login("kim", "1111");
		// The same account logging in and connecting over a second link makes the app show the
		// logout dialog.
		Member elsewhere = Member.login(HTTPClientManager.SERVER_URL, "kim", "1111");
		elsewhere.connect(Host.server().talkPort(), elsewhere.tlIdx, "Sales");
		host.run(1500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.other_login_user_do_logout), shadowOf(dialog).getMessage().toString());
		elsewhere.close();
	}

	// a JPEG picture of the given size, as a gallery or a camera holds it
	// the photo popup's button, pressed
	private void photoSource(TabHostBottom main, int button) {
		// Opens the photo popup and presses the chosen source button with a touch-down.
		main.findViewById(R.id.imagesButton).performClick();
		touch(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button), MotionEvent.ACTION_DOWN);
	}

	private String awaitPhoto() throws Exception {
		// Photo talks are talkType 1 and carry the picture's URL as their text.
		ServerPacket.TalkRecvPacket photo = lee.await(ServerPacket.TalkRecvPacket.class, 8000);
		assertEquals(1, photo.talkType);
		return talkData(photo);
	}

	@Test
	public void anotherDeviceLoggingInWhileTheAppIsClosedLogsItOut() throws Exception {
		// With the main screen finished before the second login, the app only toasts and logs out,
		// leaving RimeTalk without a context.
		login("kim", "1111").finish();
		host.run(500);
		Member elsewhere = Member.login(HTTPClientManager.SERVER_URL, "kim", "1111");
		elsewhere.connect(Host.server().talkPort(), elsewhere.tlIdx, "Sales");
		host.run(1500);
		assertEquals(app.getString(R.string.other_login_user_do_logout), ShadowToast.getTextOfLatestToast());
		assertNull(RimeTalk.getInstance().getContext());
		elsewhere.close();
	}

	@Test
	public void photoFromTheAlbumAndTheCameraReachesTheOtherMemberAndBack() throws Exception {
		TabHostBottom main = login("kim", "1111");
		File picture = new File(app.getFilesDir(), "album.jpg");
		// The album's picture is 1600 × 1200.
		Files.write(picture.toPath(), jpeg(1600, 1200));

		// the album answers the pick with the picture
		photoSource(main, R.id.albumButton);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick is answered with a file URI of the written picture.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.run(1000);
		String url = awaitPhoto();
		// The URL lies on the stub server under /b2b_data/photo/ and ends with _400_300, keeping
		// the 4:3 shape of 1600 × 1200.
		assertTrue(url, url.startsWith(HTTPClientManager.SERVER_URL + "/b2b_data/photo/") && url.endsWith("_400_300"));

		// the camera: Robolectric's camera hands the callback no bytes, the host's picture goes in its file
		photoSource(main, R.id.cameraButton);
		CameraActivity camera = host.waitFor(CameraActivity.class, 3000);
		// The saved file gets the host's picture written into it before the result is delivered.
		camera.findViewById(R.id.saveBtn).performClick();
		Intent taken = shadowOf(camera).getResultIntent();
		Files.write(Paths.get(taken.getData().getPath()), jpeg(1200, 1600));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(camera).getResultCode(), taken);
		host.run(1000);
		assertNotNull(awaitPhoto());

		// a picture gone by the time it is read
		photoSource(main, R.id.albumButton);
		// This file is never written, so the read fails and the dialog carries no_imagefile with
		// [2]; no talk is sent.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg"))));
		host.run(500);
		assertEquals(app.getString(R.string.no_imagefile) + "[2]", latestDialogMessage());

		// The member uploads a thumbnail and a full picture with the thumbnail's size, then sends
		// the returned URL as a photo talk.
		String leeUrl = lee.uploadPhoto(jpeg(320, 240), jpeg(960, 720), 320, 240);
		lee.sendPhoto(leeUrl);
		host.run(1500);
		assertEquals(app.getString(R.string.receive_image) + "\nLee", ShadowToast.getTextOfLatestToast());
		// Three photo rows: album, camera and the member's; the failed read adds none.
		assertEquals(3, talks("P").size());
		// the history row shows the thumbnail loaded from the server's URL (and kept)
		main.findViewById(R.id.btnLog).performClick();
		host.run(3000);
		// Three seconds on the history screen load the member's thumbnail from its URL and leave
		// it in the received-image store.
		assertTrue(FileUtilManager.IsTalkReceiveImageExits(app, leeUrl, false));
	}

	@Test
	public void clientInfoCountsTheGroupNameAndOnlyTheLastVoiceChunkIsMarked() throws Exception {
		TabHostBottom main = login("kim", "1111");
		// The SocketManager and the packets it keeps are read by reflection.
		Object sockets = field(RimeTalk.getInstance(), "socketManager");
		ClientPacket.ClientInfoPacket info = (ClientPacket.ClientInfoPacket) field(sockets, "clientInfoPacket");
		// The header's body length must equal the packet's bytes minus the client header size, so
		// the group name's bytes are counted.
		assertEquals(info.getBytesData().length - PacketHeader.ClientHeader.size, info.header.bodyLength);

		// a second talk after the first one's final chunk
		View speak = main.findViewById(R.id.speakButton);
		touch(speak, MotionEvent.ACTION_DOWN);
		host.run(1000);
		touch(speak, MotionEvent.ACTION_UP);
		host.run(1500);
		touch(speak, MotionEvent.ACTION_DOWN);
		host.run(1000);
		// After the first talk ended with its final chunk, the second talk's current chunk carries
		// extraCode 0, so the final mark does not stay set.
		assertEquals(0, ((ClientPacket.VoiceSendPacket) field(sockets, "voiceSendPacket")).header.extraCode);
		touch(speak, MotionEvent.ACTION_UP);
	}

	@Test
	public void anEchoOfOwnTalkWithNoRowHereIsLeftAside() throws Exception {
		// Same direct setup as the voice-on test: the SDK on the test Application and user 101 as
		// this account.
		RimeTalk.getInstance().init(app);
		AppData.UserInfo me = AppData.getInstance().new UserInfo();
		me.setCusNum(101);
		AppData.getInstance().setUserInfo(me);
		// STC_MSG_TALK "hi" from user 101, as sent from another device: no local row has its temporary index
		byte[] talk = ByteBuffer.allocate(62).order(Constant.SOCKET_BYTE_ORDER).put((byte) 2).putShort((short) 0).put((byte) 0)
				.putInt(54).put((byte) 0).put((byte) 'N').putLong(101).putInt(7).putInt(500).putInt(500).putInt(1700000000)
				.putInt(11).putDouble(0).putDouble(0).put((byte) 0).put((byte) 0).putInt(2).put("hi".getBytes()).array();
		((SocketManager) field(RimeTalk.getInstance(), "socketManager")).tcpDidRead(talk);
		// The 62 bytes are the sum of the field widths put above; the int 54 equals the bytes
		// after the first eight, and the 2 before the text matches its length. The packet goes
		// straight into tcpDidRead, and the test expects no text row to be stored.
		assertTrue(talks("T").isEmpty());
	}
}
