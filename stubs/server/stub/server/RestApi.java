package stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stub REST API (stands in for the real REST server and the geocoder): the paths of the app's
 * HTTPClientManager, answered from Data and from the talk server's presence. The caller is the
 * userNumber header.
 */
class RestApi implements HttpHandler {
	final Data data;
	final TalkServer talk;
	final String host;
	final HttpServer server;

	RestApi(Data data, TalkServer talk, String host, int port) throws IOException {
		this.data = data;
		this.talk = talk;
		this.host = host;
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null) {
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		int code;
		try {
			synchronized (data) {
				code = answer(ex, route, query, body);
			}
		} catch (Exception e) {
			code = reply(ex, 400, null);
		}
		System.out.println("[rest] " + route + " -> " + code);
		ex.close();
	}

	int answer(HttpExchange ex, String route, Map<String, String> query, byte[] body) throws Exception {
		String caller = ex.getRequestHeaders().getFirst("userNumber");
		Data.User me = caller == null ? null : data.user(Integer.parseInt(caller));
		JSONObject in = route.startsWith("POST /b2b/photo") || body.length == 0 ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
		JSONObject out = new JSONObject();
		switch (route) {
			case "POST /b2b/login": {
				Data.User user = data.userById(in.getString("id"));
				if (user == null) {
					return reply(ex, 204, null);
				}
				if (!user.pw.equals(in.getString("pw"))) {
					return reply(ex, 401, null);
				}
				user.token = UUID.randomUUID().toString().replace("-", "");
				user.pushKey = in.optString("push_key", "");
				out.put("id", user.id).put("user_number", user.number).put("name", user.name).put("token", user.token)
						.put("com_idx", data.comIdx).put("gr_idx", user.grIdx).put("tl_idx", user.tlIdx);
				return reply(ex, 200, out);
			}
			case "GET /b2b/login/otherloginuser": {
				Data.User user = data.userById(query.get("id"));
				String token = query.containsKey("token") ? query.get("token") : ex.getRequestHeaders().getFirst("tokenKey");
				boolean other = user != null && user.pw.equals(query.get("pw")) && talk.heldElsewhere(user.number, token);
				return reply(ex, 200, out.put("isOtherLoginUser", other));
			}
			case "GET /b2b/group/list": {
				JSONArray list = new JSONArray();
				if (Integer.parseInt(query.get("com_idx")) == data.comIdx) {
					for (Data.Group group : data.groups) {
						list.put(new JSONObject().put("tl_idx", group.idx).put("name", group.name)
								.put("level", data.level(group)).put("upper_idx", group.upper));
					}
				}
				return reply(ex, 200, out.put("list", list));
			}
			case "GET /b2b/server":
				return reply(ex, 200, out.put("ip", host).put("port", talk.port()));
			case "GET /b2b/grant": {
				JSONObject grant = data.grants.get(Integer.parseInt(query.get("gr_idx")));
				if (grant == null) {
					return reply(ex, 404, null);
				}
				return reply(ex, 200, out.put("report", grant.getString("report")).put("urgent", grant.getString("urgent"))
						.put("convey", grant.getString("convey")));
			}
			case "GET /b2b/notice/list": {
				JSONArray list = new JSONArray();
				if (Integer.parseInt(query.get("com_idx")) == data.comIdx) {
					int last = data.notices.length() - 1;
					for (int i = 0; i <= last; i++) {
						JSONObject notice = new JSONObject(data.notices.getJSONObject(i).toString());
						list.put(notice.put("end_idx", data.notices.getJSONObject(last).getInt("brd_idx")));
					}
				}
				return reply(ex, 200, out.put("list", list));
			}
			case "GET /b2b/user/list": {
				// the group's members and whoever is connected to it, the caller left out
				int group = Integer.parseInt(query.get("tl_idx"));
				JSONArray list = new JSONArray();
				for (Data.User user : data.users) {
					boolean online = talk.isOnline(user.number, group);
					if (user != me && (user.tlIdx == group || online)) {
						list.put(new JSONObject().put("user_number", user.number).put("name", user.name).put("id", user.id)
								.put("conn_yn", online ? "Y" : "N").put("default_yn", user.tlIdx == group ? "Y" : "N"));
					}
				}
				return reply(ex, 200, out.put("list", list));
			}
			case "POST /b2b/user/call": {
				// the push a GCM server would deliver to the target
				Data.User target = data.user(in.getInt("user_number"));
				if (target == null || me == null) {
					return reply(ex, 404, null);
				}
				String msg = new JSONObject().put("push_type", "01").put("name", me.name).toString();
				// Nothing is delivered to any device, unlike a GCM server: the push is only
				// appended to data.pushes, which StubServer.pushes() copies out for tests.
				data.pushes.add(new String[] {target.pushKey, URLEncoder.encode(msg, "EUC-KR")});
				return reply(ex, 204, null);
			}
			case "POST /b2b/photo/upload": {
				String base = null;
				byte[] thumb = null, original = null;
				for (Object[] part : parts(ex.getRequestHeaders().getFirst("Content-Type"), body)) {
					if ("sFilePath".equals(part[0])) {
						base = ((String) part[1]).replaceAll("\\.jpg$", "");
						thumb = (byte[]) part[2];
					} else if ("oFilePath".equals(part[0])) {
						original = (byte[]) part[2];
					}
				}
				if (base == null || original == null) {
					return reply(ex, 400, null);
				}
				data.photos.put(base, thumb);
				data.photos.put(base + "_o", original);
				return reply(ex, 200, out.put("path", "http://" + host + ":" + port() + "/b2b_data/photo/" + base));
			}
			case "POST /b2b/location": {
				int lrIdx = in.getInt("lr_idx");
				if (lrIdx == 0) {
					lrIdx = ++data.lrCount;
				}
				data.locations.put(lrIdx, new double[] {in.getInt("user_number"), in.getDouble("lat"), in.getDouble("lon")});
				return reply(ex, 200, out.put("lr_idx", lrIdx));
			}
			case "GET /geocode/json": {
				// no map data here: the address is the coordinates, written out
				String[] latlng = query.get("latlng").split(",");
				double lat = Double.parseDouble(latlng[0]), lon = Double.parseDouble(latlng[1]);
				String format = "ko".equals(query.get("language")) ? "위도 %.5f, 경도 %.5f" : "Lat %.5f, Lon %.5f";
				String address = String.format(Locale.US, format, lat, lon);
				// Google's Geocoding API also gives a "status" field and real addresses, but this
				// answer carries only one result with the written-out coordinates and no "status".
				return reply(ex, 200, out.put("results", new JSONArray().put(new JSONObject().put("formatted_address", address))));
			}
			case "GET /b2b/video/list": {
				int comIdx = Integer.parseInt(query.get("com_idx")), tlIdx = Integer.parseInt(query.get("tl_idx"));
				JSONArray list = new JSONArray();
				for (Data.Stream stream : data.streams) {
					if (stream.comIdx == comIdx && stream.tlIdx == tlIdx) {
						Data.User user = data.user(stream.userNumber);
						Data.Group group = data.group(stream.tlIdx);
						list.put(new JSONObject().put("user_number", stream.userNumber).put("list_idx", stream.listIdx)
								.put("name", user != null ? user.name : "").put("tl_name", group != null ? group.name : "")
								.put("start_date", stream.start).put("end_date", stream.end)
								.put("video_url", stream.url).put("app_idx", String.valueOf(stream.listIdx)));
					}
				}
				return reply(ex, 200, out.put("list", list));
			}
			case "POST /b2b/streaming": {
				Data.Stream stream = new Data.Stream();
				stream.listIdx = ++data.streamCount;
				stream.name = in.getString("stream_name");
				stream.comIdx = in.getInt("com_idx");
				stream.tlIdx = in.getInt("tl_idx");
				stream.userNumber = in.getInt("user_number");
				stream.start = in.getLong("start_date");
				stream.end = in.getLong("end_date");
				stream.url = in.getString("video_url");
				data.streams.add(stream);
				return reply(ex, 204, null);
			}
			case "PUT /b2b/streaming": {
				Data.Stream stream = data.stream(in.getString("stream_name"));
				if (stream == null) {
					return reply(ex, 404, null);
				}
				stream.end = in.getLong("end_date");
				return reply(ex, 204, null);
			}
			case "GET /b2b/wowza": {
				// the id of the stream registered under that name
				Data.Stream stream = data.stream(query.get("info"));
				if (stream == null) {
					return reply(ex, 404, null);
				}
				return reply(ex, 200, out.put("checking", String.valueOf(stream.listIdx)));
			}
			default:
				if (route.startsWith("GET /b2b_data/photo/")) {
					byte[] photo = data.photos.get(route.substring("GET /b2b_data/photo/".length()));
					if (photo != null) {
						ex.getResponseHeaders().set("Content-Type", "image/jpeg");
						ex.sendResponseHeaders(200, photo.length);
						ex.getResponseBody().write(photo);
						return 200;
					}
				}
				return reply(ex, 404, null);
		}
	}

	// a JSON object, or no body at all
	static int reply(HttpExchange ex, int code, JSONObject json) throws IOException {
		if (json == null) {
			ex.sendResponseHeaders(code, -1);
			return code;
		}
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		return code;
	}

	// multipart/form-data parts as {name, file name or null, content}
	static List<Object[]> parts(String contentType, byte[] body) {
		byte[] delimiter = ("\r\n--" + contentType.replaceAll(".*boundary=([^;]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		List<Object[]> parts = new ArrayList<>();
		// the first delimiter has no CRLF before it
		int start = indexOf(body, delimiter, 0, 2) + delimiter.length - 2;
		while (true) {
			int next = indexOf(body, delimiter, start, 0);
			if (next < 0) {
				return parts;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start, 0);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			String fileName = headers.contains("filename=\"") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
			byte[] content = new byte[next - headersEnd - 4];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			parts.add(new Object[] {name, fileName, content});
			start = next + delimiter.length;
		}
	}

	// position of pattern[skip..] in data from the given index, or -1
	static int indexOf(byte[] data, byte[] pattern, int from, int skip) {
		outer:
		for (int i = from; i <= data.length - pattern.length + skip; i++) {
			for (int j = skip; j < pattern.length; j++) {
				if (data[i + j - skip] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
