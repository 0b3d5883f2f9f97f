package stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stub server: stands in for both servers the app talks to, the REST API (RestApi) and the talk
 * server (TalkServer), sharing one state (Data). Settings come from stubs/server/server.properties
 * (host, http.port, talk.port, data.dir), each overridden by a system property stub.<key>.
 * Started by `mvn -q test-compile exec:exec@server`, or in-process by tests through start().
 */
public class StubServer {
	static final String SETTINGS_FILE = "stubs/server/server.properties";

	Data data;
	TalkServer talkServer;
	RestApi restApi;

	public static void main(String[] args) throws Exception {
		StubServer server = start(Integer.parseInt(setting("http.port", "8080")), Integer.parseInt(setting("talk.port", "8090")));
		System.out.println("stub server: REST http://" + setting("host", "127.0.0.1") + ":" + server.httpPort()
				+ ", talk TCP/UDP port " + server.talkPort());
	}

	/**
	 * Starts both servers; a port 0 takes a free port (TCP and UDP of the talk server share it).
	 */
	public static StubServer start(int httpPort, int talkPort) throws IOException {
		StubServer server = new StubServer();
		String host = setting("host", "127.0.0.1");
		try {
			server.data = new Data(new File(setting("data.dir", "stubs/server/data")));
		} catch (Exception e) {
			throw new IOException("stub server data: " + e, e);
		}
		server.talkServer = new TalkServer(server.data, host, talkPort);
		server.restApi = new RestApi(server.data, server.talkServer, host, httpPort);
		return server;
	}

	public int httpPort() {
		return restApi.port();
	}

	public int talkPort() {
		return talkServer.port();
	}

	public void stop() {
		restApi.stop();
		talkServer.stop();
	}

	/**
	 * The pushes PostCallUser sent, oldest first: {target's push key, URL-encoded (EUC-KR) message}.
	 */
	public List<String[]> pushes() {
		synchronized (data) {
			return new ArrayList<>(data.pushes);
		}
	}

	static String setting(String key, String value) {
		Properties settings = new Properties();
		if (new File(SETTINGS_FILE).exists()) {
			try (InputStream in = new FileInputStream(SETTINGS_FILE)) {
				settings.load(in);
			} catch (IOException e) {
				// defaults then
			}
		}
		return System.getProperty("stub." + key, settings.getProperty(key, value));
	}
}
