/*
 * Tests GSConnection against an in-process HttpServer on a loopback port. Every exchange records
 * its method and URL-decoded body in requests, then answers with the current status and no body.
 * Each test opens and closes one connection and checks what the server saw.
 */
package com.pelnonex.android.gs.net;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** GSConnection against a local server: the requests it receives (method and decoded body). */
public class GSConnectionTest {

	HttpServer server;
	List<String> requests = new ArrayList<String>();
	int status = 200;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which connection() reads back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + URLDecoder.decode(body, "UTF-8"));
			// A length of -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private GSConnection connection() {
		return new GSConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Test
	public void paddedBase64ValueReachesTheServerWhole() throws Exception {
		GSConnection conn = connection();
		conn.setRequestMethod(GSConnection.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "YWJj==");
		conn.setParams(params);
		conn.open();
		conn.close();
		// The "==" padding still shows after URL decoding, so the value arrived at full length.
		assertEquals("[POST key=YWJj==]", requests.toString());
	}

	@Test
	public void answerWithoutValidStatusIsAskedOnceMore() throws Exception {
		status = -1; // the status line reads "HTTP/1.1 -1"
		GSConnection conn = connection();
		conn.open();
		conn.close();
		// Two recorded requests show that open() sent the request a second time after the invalid
		// status.
		assertEquals(2, requests.size());
		assertEquals(-1, conn.getResponseCode());
	}
}
