/*
 * Runs a real HTTPClientManager against a local HttpServer answering /b2b/login, with the delegate
 * replaced by a proxy that records each call. setUp points the static SERVER_URL at that server
 * and sets HTTPClient's singleton aside so the manager gets the recorder; tearDown puts both back.
 * The tests then read the recorded calls and AppData's stored user info.
 */
package galsavo.com.rimetalk.sdk.httpclient;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import galsavo.com.rimetalk.b2b.host.AppRunner;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.httpclient.delegate.HTTPClientDelegate;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/** A login answer from the REST server reaching the delegate through HTTPClient's queue. */
@RunWith(AppRunner.class)
public class HTTPClientManagerTest {
	/**
	 * The values the success test reads back from AppData: user_number 7, name "Kim", token "t-1",
	 * tl_idx 3.
	 */
	static final String LOGIN_ANSWER = "{\"id\":\"kim\",\"user_number\":7,\"name\":\"Kim\",\"token\":\"t-1\",\"com_idx\":1,\"gr_idx\":2,\"tl_idx\":3}";

	HttpServer server;
	/**
	 * One entry per delegate call, the method name followed by its arguments, if any.
	 */
	BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	HTTPClientManager manager;
	Field instanceField;
	Object previousClient;
	/**
	 * Read when the test object is built, before setUp changes it.
	 */
	String previousUrl = HTTPClientManager.SERVER_URL;

	@Before
	public void setUp() throws Exception {
		// AppData keeps the user info in the preferences of RimeTalk's context.
		RimeTalk.getInstance().init(RuntimeEnvironment.getApplication());

		// Port 0 lets the system choose a free port, read back for SERVER_URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/b2b/login", exchange -> {
			String body = read(exchange.getRequestBody());
			// Only a POST whose JSON carries pw "secret" gets the answer; every other request gets
			// 401.
			if (exchange.getRequestMethod().equals("POST") && body.contains("\"pw\":\"secret\"")) {
				byte[] answer = LOGIN_ANSWER.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			} else {
				// A length of -1 sends the status with no body.
				exchange.sendResponseHeaders(401, -1);
			}
			exchange.close();
		});
		server.start();
		// SERVER_URL is static, so the manager's requests go to this server until tearDown
		// restores it.
		HTTPClientManager.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();

		// HTTPClient keeps the first delegate it is given (RimeTalk's): set it aside for this test.
		instanceField = HTTPClient.class.getDeclaredField("instance");
		instanceField.setAccessible(true);
		previousClient = instanceField.get(null);
		instanceField.set(null, null);

		HTTPClientDelegate recorder = (HTTPClientDelegate) Proxy.newProxyInstance(HTTPClientDelegate.class.getClassLoader(),
				new Class<?>[] { HTTPClientDelegate.class },
				(proxy, method, args) -> {
					// A call with no arguments records just its name, as "getLoginSuccess"; one
					// with an int 401 records "getLoginFail[401]".
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				});
		manager = new HTTPClientManager(recorder);
		// Started before the tests hand it any request.
		manager.start();
	}

	@After
	public void tearDown() throws Exception {
		manager.stop();
		// Restores the singleton so tests after this one see the delegate it had before.
		instanceField.set(null, previousClient);
		HTTPClientManager.SERVER_URL = previousUrl;
		server.stop(0);
	}

	@Test
	public void loginAnswerIsStoredAndReported() throws Exception {
		manager.getLogIn("kim", "secret");

		// poll gives null after 10 s without a call, which then fails the comparison.
		assertEquals("getLoginSuccess", calls.poll(10, TimeUnit.SECONDS));
		AppData.UserInfo userInfo = AppData.getInstance().getUserInfo();
		assertEquals(7, userInfo.getCusNum());
		assertEquals("Kim", userInfo.getCusName());
		assertEquals("t-1", userInfo.getCusTokenKey());
		assertEquals(3, userInfo.getTlIdx());
	}

	@Test
	public void wrongPasswordIsReportedAs401() throws Exception {
		manager.getLogIn("kim", "wrong");

		assertEquals("getLoginFail[401]", calls.poll(10, TimeUnit.SECONDS));
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read gives -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
