package galsavo.com.rimetalk.b2b.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.backgroud.BluetoothService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import galsavo.com.rimetalk.b2b.MainActivity;
import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.SplashActivity;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.push.GcmUtil;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.common.GPSTracker;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClient;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.main.RimeTalkService;
import galsavo.com.rimetalk.sdk.voice.AudioInput;
import galsavo.com.rimetalk.sdk.voice.AudioOutput;
import galsavo.com.rimetalk.sdk.voice.AudioPlayer;
import stub.server.StubServer;

/**
 * The host's part that a device and its system would do for the app: GPS on, a microphone that
 * delivers samples at the real pace, and an activity stack that starts what the app starts.
 * Used by the start and by the tests.
 */
public final class Host {

	private static StubServer server;

	final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * GPS provider on, a 48 kHz microphone giving a quiet tone, 10 ms per 480 samples, and the
	 * binder of the Bluetooth library's bound service.
	 */
	public static void prepareDevice() {
		Context app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, BluetoothService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
				Robolectric.buildService(BluetoothService.class, bind).create().get().onBind(bind));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				try {
					Thread.sleep(size / 48);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++, sample++) {
					data[offset + i] = (short) (3000 * Math.sin(2 * Math.PI * 440 * sample / 48000.0));
				}
				return size;
			}
		});
	}

	/** The stub server, started once on free ports, with the app's server setting pointed at it. */
	public static StubServer server() throws IOException {
		if (server == null) {
			server = StubServer.start(0, 0);
		}
		HTTPClientManager.SERVER_URL = "http://127.0.0.1:" + server.httpPort();
		return server;
	}

	/**
	 * Ends the app as the end of its process would: logged out of the talk server, and its
	 * singletons dropped, so that the next test starts it afresh on its own Application.
	 */
	public static void endProcess() throws Exception {
		RimeTalk rimeTalk = RimeTalk.getInstance();
		if (rimeTalk.getContext() != null) {
			// counted as three failed reconnects, the link closed here is not opened again
			for (int i = 0; i < 3; i++) {
				AppData.getInstance().setReconnectCountAdd();
			}
			rimeTalk.logout(1);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			rimeTalk.destroy();
		}
		for (Class<?> cls : new Class<?>[] { RimeTalk.class, AppData.class, DatabaseManager.class, HTTPClient.class,
				FileUtilManager.class, GPSTracker.class, AudioInput.class, AudioOutput.class, AudioPlayer.class,
				GcmUtil.class, ImageViewManager.class, RimeTalkService.class }) {
			Field instance = cls.getDeclaredField(cls == RimeTalkService.class ? "rimeTalk" : "instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (!stack.isEmpty() && !front().isFinishing()) {
			stack.peek().pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.push(controller);
		return controller.get();
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Types the id and password into the login screen and taps the login button. */
	public static void typeLogin(MainActivity login, String id, String pw) {
		((EditText) login.findViewById(R.id.edtId)).setText(id);
		((EditText) login.findViewById(R.id.edtPw)).setText(pw);
		((Button) login.findViewById(R.id.btnLogin)).performClick();
	}

	/** From the launcher through the login screen (remember-me as given) to the main screen, or null. */
	public TabHostBottom login(String id, String pw, boolean remember) throws InterruptedException {
		launch(SplashActivity.class);
		MainActivity login = waitFor(MainActivity.class, 5000);
		((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(remember);
		typeLogin(login, id, pw);
		return waitFor(TabHostBottom.class, 15000);
	}

	/** Runs what is due on the main thread, starts the services and activities the app asked for, drops finished ones. */
	@SuppressWarnings("unchecked")
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService((Class<Service>) load(name), next).create());
			}
			services.get(name).withIntent(next).startCommand(0, 1);
		}
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(next.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName component = next.getComponent();
			if (component == null) {
				continue;
			}
			launch((Class<Activity>) load(component.getClassName()), next);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Activity top = front();
		for (ActivityController<? extends Activity> controller : new ArrayDeque<>(stack)) {
			if (controller.get().isFinishing()) {
				stack.remove(controller);
				(controller.get() == top ? controller.pause() : controller).stop().destroy();
			}
		}
		if (front() != top && front() != null) {
			stack.peek().restart().start().resume();
		}
	}

	/** Steps for up to ms milliseconds until cls is in front; returns it or null. */
	public <T extends Activity> T waitFor(Class<T> cls, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			if (cls.isInstance(front()) && !front().isFinishing()) {
				return cls.cast(front());
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Steps for ms milliseconds, as the app keeps running. */
	public void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(50);
		}
	}

	/** The front activity, its visible views with their texts, the dialog showing and the last toast. */
	public String describe() {
		if (front() == null) {
			return "== no activity\n";
		}
		StringBuilder out = new StringBuilder("== " + front().getClass().getName() + "\n");
		describe(front().getWindow().getDecorView(), "  ", out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("== dialog ").append(dialog.getClass().getSimpleName()).append("\n");
			describe(dialog.getWindow().getDecorView(), "  ", out);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		}
		return out.toString();
	}

	private static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : null;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		boolean shown = name != null || (text != null && text.length() > 0);
		if (shown) {
			out.append(indent).append(view.getClass().getSimpleName());
			if (name != null) {
				out.append(" #").append(name);
			}
			if (text != null && text.length() > 0) {
				out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), shown ? indent + "  " : indent, out);
			}
		}
	}
}
