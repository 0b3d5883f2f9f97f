/*
 * All of this state lives in memory only, unlike a database: each start reads data.json and
 * private_key.b64 afresh, and tokens, push keys, photos, locations, streams and recorded pushes
 * are gone when the process ends.
 */
package stub.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stub server state (stands in for the real servers' database): the company, groups, users, grants
 * and notices read from data.json, the RSA private key, and what the servers keep while running
 * (tokens, push keys, photos, locations, streams, recorded pushes).
 */
class Data {
	static class User {
		String id, pw, name;
		int number, grIdx, tlIdx;
		volatile String token;
		String pushKey = "";
	}

	static class Group {
		int idx, upper;
		String name;
	}

	static class Stream {
		int listIdx, comIdx, tlIdx, userNumber;
		long start, end;
		String name, url;
	}

	int comIdx;
	final List<Group> groups = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	final Map<Integer, JSONObject> grants = new HashMap<>();
	JSONArray notices;
	PrivateKey privateKey;

	final Map<String, byte[]> photos = new HashMap<>();		// "<base>" thumbnail, "<base>_o" original
	final Map<Integer, double[]> locations = new HashMap<>();	// lr_idx -> {user_number, lat, lon}
	final List<Stream> streams = new ArrayList<>();
	final List<String[]> pushes = new ArrayList<>();		// {push key, message}
	int lrCount, streamCount;

	Data(File dir) throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
		comIdx = json.getJSONObject("company").getInt("com_idx");
		JSONArray list = json.getJSONArray("groups");
		for (int i = 0; i < list.length(); i++) {
			Group group = new Group();
			group.idx = list.getJSONObject(i).getInt("tl_idx");
			group.name = list.getJSONObject(i).getString("name");
			group.upper = list.getJSONObject(i).getInt("upper_idx");
			groups.add(group);
		}
		list = json.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			User user = new User();
			user.id = item.getString("id");
			user.pw = item.getString("pw");
			user.name = item.getString("name");
			user.number = item.getInt("user_number");
			user.grIdx = item.getInt("gr_idx");
			user.tlIdx = item.getInt("tl_idx");
			users.add(user);
		}
		list = json.getJSONArray("grants");
		for (int i = 0; i < list.length(); i++) {
			grants.put(list.getJSONObject(i).getInt("gr_idx"), list.getJSONObject(i));
		}
		notices = json.getJSONArray("notices");

		byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(dir, "private_key.b64").toPath()));
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	User userById(String id) {
		for (User user : users) {
			if (user.id.equals(id)) {
				return user;
			}
		}
		return null;
	}

	User user(int number) {
		for (User user : users) {
			if (user.number == number) {
				return user;
			}
		}
		return null;
	}

	Group group(int idx) {
		for (Group group : groups) {
			if (group.idx == idx) {
				return group;
			}
		}
		return null;
	}

	// depth in the group tree, 0 for a top group
	int level(Group group) {
		int level = 0;
		while (group != null && group.upper != 0) {
			group = group(group.upper);
			level++;
		}
		return level;
	}

	// newest stream of that name
	Stream stream(String name) {
		for (int i = streams.size() - 1; i >= 0; i--) {
			if (streams.get(i).name.equals(name)) {
				return streams.get(i);
			}
		}
		return null;
	}
}
