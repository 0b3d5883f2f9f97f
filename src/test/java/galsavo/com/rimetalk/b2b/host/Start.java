package galsavo.com.rimetalk.b2b.host;

import java.io.FilterOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import galsavo.com.rimetalk.b2b.MainActivity;
import galsavo.com.rimetalk.b2b.SplashActivity;

/**
 * The start: runs the app in its host, Robolectric, from the launcher activity.
 * Arguments: seconds to keep the app running, then optionally an id and a password to type into
 * the login screen. Robolectric runs only inside JUnit, so the app runs as one JUnit method.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		// Robolectric writes a line to stderr for every broadcast; the start shows the screens instead
		PrintStream err = System.err;
		System.setErr(new PrintStream(new FilterOutputStream(err) {
			StringBuilder line = new StringBuilder();

			@Override
			public void write(int b) {
				line.append((char) b);
				if (b == '\n') {
					if (!line.toString().startsWith("Intent = ")) {
						err.print(line);
					}
					line.setLength(0);
				}
			}
		}, true));
		System.setProperty("start.seconds", args.length > 0 ? args[0] : "20");
		System.setProperty("start.id", args.length > 1 ? args[1] : "");
		System.setProperty("start.pw", args.length > 2 ? args[2] : "");
		Result result = new JUnitCore().run(Request.runner(new AppRunner(App.class)));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static class App {
		@Test
		public void run() throws Exception {
			Host.prepareDevice();
			Host host = new Host();
			host.launch(SplashActivity.class);
			String id = System.getProperty("start.id");
			MainActivity login = id.isEmpty() ? null : host.waitFor(MainActivity.class, 5000);
			if (login != null) {
				System.out.print(host.describe());
				Host.typeLogin(login, id, System.getProperty("start.pw"));
			}
			long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds"));
			String shown = "";
			while (System.currentTimeMillis() < end) {
				host.run(500);
				String now = host.describe();
				if (!now.equals(shown)) {
					System.out.print(now);
					shown = now;
				}
			}
		}
	}
}
