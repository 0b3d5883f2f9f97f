/*
 * Robolectric tests of the Bluetooth push-to-talk button. Before each test the shadowed default
 * adapter is enabled. The first test bonds a device and writes PTT frames into its RFCOMM socket's
 * input stream, while a second member, lee, connected in the same group, waits for the voice
 * packets the server relays. The second test checks the failure toasts, first with no bonded
 * device and then with Bluetooth turned off.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ToggleButton;

import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import com.quavilin.bluetoothlib.BluetoothServiceManager;
import com.quavilin.bluetoothlib.thread.ConnectThread;

import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;

/** Job 19: the Bluetooth PTT button, paired with the device as its host gives it. */
public class BluetoothPttTest extends JobTest {

	// the button's frames in the RimeKit mode: STX, push, down (0x30) or up (0x31), ETX, checksum
	static final byte[] PTT_DOWN = { 0x02, 0x42, 0x30, 0x03, 0x72 };
	/**
	 * The frames differ only in the state byte and the checksum byte.
	 */
	static final byte[] PTT_UP = { 0x02, 0x42, 0x31, 0x03, 0x73 };

	BluetoothAdapter adapter;

	@Before
	public void adapter() throws Exception {
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Enabled here for every test; the second test switches it off later to reach the
		// Bluetooth-off message.
		shadowOf(adapter).setEnabled(true);
	}

	@Test
	public void pairedButtonConnectsAndTalksLikeTheScreenButton() throws Exception {
		BluetoothDevice ptt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(ptt).setName("RimekitPTT");
		// Bonding happens before login and the button click, so the device is already paired when
		// the app looks for it.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(ptt)));
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		// Lee joins group Sales on the talk server so that he receives what kim sends there.
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.blueToothBtn_img);

		main.findViewById(R.id.blueToothBtn).performClick();
		host.run(1000);
		assertTrue(toggle.isChecked());
		// Bytes written to this feeder are read by the app as input coming from the button.
		OutputStream button = shadowOf(ptt.createRfcommSocketToServiceRecord(ConnectThread.MY_UUID)).getInputStreamFeeder();

		button.write(PTT_DOWN);
		host.run(1500);
		ServerPacket.VoiceOnRecvPacket on = lee.await(ServerPacket.VoiceOnRecvPacket.class, 3000);
		// 101 is the user index that kim's voice carries; lee appears as 102 elsewhere in these
		// tests.
		assertEquals(101, on.fromUserIdx);
		assertNotNull(lee.await(ServerPacket.VoiceRecvPacket.class, 3000));
		// A short 100 ms wait shows that no VoiceOff arrives while the button is still held down.
		assertNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 100));
		button.write(PTT_UP);
		host.run(1000);
		assertNotNull(lee.await(ServerPacket.VoiceOffRecvPacket.class, 3000));

		// A second click on the same button unchecks the toggle and ends the Bluetooth link.
		main.findViewById(R.id.blueToothBtn).performClick();
		host.run(1000);
		assertFalse(toggle.isChecked());
		button.close();
		lee.close();
	}

	@Test
	public void noPairedDeviceOrBluetoothOffSaysSo() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		main.findViewById(R.id.blueToothBtn).performClick();
		host.run(1000);
		// With no bonded device the toggle stays unchecked, and the toast adds the pairing reason
		// to the failure text.
		assertFalse(((ToggleButton) main.findViewById(R.id.blueToothBtn_img)).isChecked());
		assertEquals(main.getString(R.string.fail_bluetooth_connenct) + " : " + main.getString(R.string.no_paring),
				ShadowToast.getTextOfLatestToast());
		// with no link, a vibration request from another app has nothing to write to
		main.sendBroadcast(new Intent(BluetoothServiceManager.ACTION_VIBRATION_REQUEST));
		// No assertion follows; the test only requires that handling the broadcast throws nothing.
		host.run(300);

		// With the adapter disabled, the same click fails again, but the toast now gives Bluetooth
		// off as the reason.
		shadowOf(adapter).setEnabled(false);
		main.findViewById(R.id.blueToothBtn).performClick();
		host.run(1000);
		assertFalse(((ToggleButton) main.findViewById(R.id.blueToothBtn_img)).isChecked());
		assertEquals(main.getString(R.string.fail_bluetooth_connenct) + " : " + main.getString(R.string.off_bluetooth),
				ShadowToast.getTextOfLatestToast());
	}
}
