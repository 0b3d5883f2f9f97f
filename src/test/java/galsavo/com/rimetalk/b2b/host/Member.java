/*
 * Plays a second talk-group member against the app from a test. login posts the credentials and
 * keeps the REST answer; connect then opens a TCP link whose handshake sends a fresh AES key under
 * RSA, waits for the session id, sends the client info, and opens a UDP socket that it pings. Two
 * daemon reader threads, one per socket, decrypt and parse what arrives into one shared queue,
 * which await drains. Every send builds a client packet whose header carries the session id and
 * wraps it in an AES envelope, so connect must come before any send, and voiceOn before sendVoice
 * or voiceOff, since its answer sets the voice index.
 */
package galsavo.com.rimetalk.b2b.host;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.packet.ClientPacket;
import galsavo.com.rimetalk.sdk.packet.PacketHeader;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;
import galsavo.com.rimetalk.sdk.socket.encrypt.Encrypt;

/**
 * A second member of a talk group, played by a test against the app: it logs in over REST and speaks
 * the talk protocol through the stub server with the app's own packet classes, under its own AES key.
 */
public class Member {

	/**
	 * Copied from the login answer's user_number, name, token and tl_idx; name also becomes the
	 * nickname sent in the client info.
	 */
	public final int userNumber;
	public final String name;
	public final String token;
	public final int tlIdx;

	private final String baseUrl;
	/**
	 * Filled by both reader threads; await removes the packets it skips, so each packet can be
	 * awaited only once.
	 */
	private final LinkedBlockingQueue<ServerPacket> packets = new LinkedBlockingQueue<>();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Set by connect and used by aes for both directions; before connect there is no key to
	 * encrypt or decrypt with.
	 */
	private SecretKeySpec key;
	/**
	 * Taken from the server's session packet; header and the UDP envelope put this same array into
	 * each packet sent after it.
	 */
	private byte[] sessionId;
	private Socket tcp;
	private DatagramSocket udp;
	/**
	 * Pre-incremented for each talk and VOICE_ON, so the first one carries 1.
	 */
	private int tempTalkIdx;
	/**
	 * Set from the VOICE_ON answer, even an error one, and used by sendVoice and voiceOff.
	 */
	private int voiceIdx;

	private Member(String baseUrl, JSONObject login) throws Exception {
		this.baseUrl = baseUrl;
		userNumber = login.getInt("user_number");
		name = login.getString("name");
		token = login.getString("token");
		tlIdx = login.getInt("tl_idx");
	}

	public static Member login(String baseUrl, String id, String pw) throws Exception {
		// The push key is built from the id, so a member logging in as "kim" sends "member-kim".
		String body = new JSONObject().put("id", id).put("pw", pw).put("push_key", "member-" + id).toString();
		return new Member(baseUrl, post(baseUrl + "/b2b/login", body.getBytes(StandardCharsets.UTF_8),
				"Content-type", "application/json; charset=UTF-8"));
	}

	// the multipart POST of HTTPClient's IMG_SEND; returns the photo's "path" (its URL)
	public String uploadPhoto(byte[] thumbJpeg, byte[] originalJpeg, int w, int h) throws Exception {
		// File names share a timestamp and the size: a 640 by 480 photo gives a base ending
		// "_640_480", the thumbnail "<base>.jpg" and the original "<base>_o.jpg".
		String base = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + "_" + w + "_" + h;
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, StandardCharsets.UTF_8);
		entity.addPart("oFilePath", new ByteArrayBody(originalJpeg, base + "_o.jpg"));
		entity.addPart("sFilePath", new ByteArrayBody(thumbJpeg, base + ".jpg"));
		entity.addPart("width", new StringBody(String.valueOf(w)));
		entity.addPart("height", new StringBody(String.valueOf(h)));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		entity.writeTo(body);
		// The server's JSON answer carries the photo's URL under "path"; userNumber and tokenKey
		// come from this member's login.
		return post(baseUrl + "/b2b/photo/upload", body.toByteArray(), "Connection", "Keep-Alive", "Accept-Charset", "UTF-8",
				"ENCTYPE", "multipart/form-data", "Content-Type", entity.getContentType().getValue(),
				"userNumber", String.valueOf(userNumber), "tokenKey", token).getString("path");
	}

	// headers as name, value pairs; the answer must be a 200 with a JSON object
	private static JSONObject post(String url, byte[] body, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Names sit at even indexes and values at odd ones; an odd count of strings throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		// Any other status is an IOException naming the URL and the code, and the body is then not
		// read.
		if (conn.getResponseCode() != 200) {
			throw new IOException(url + " answered " + conn.getResponseCode());
		}
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	// handshake, session id, CLIENT_INFO, then the UDP socket and its ping, as SocketManager does
	public void connect(int talkPort, int tlIdx, String groupName) throws Exception {
		// A fresh 32-byte key on each connect, so the link uses AES-256.
		byte[] raw = new byte[32];
		random.nextBytes(raw);
		key = new SecretKeySpec(raw, "AES");
		tcp = new Socket("127.0.0.1", talkPort);
		tcp.setTcpNoDelay(true);
		PacketHeader.EncryptedTcpHeader handshake = new PacketHeader.EncryptedTcpHeader();
		// Type 0 marks the handshake and cipher type 9 the encrypted form; the body is the raw key
		// under Encrypt's RSA, and bodyLength must match it.
		handshake.type = 0;
		handshake.cipherType = 9;
		handshake.setBodyData(Encrypt.getInstance().encryptRSAWithData(raw));
		handshake.bodyLength = handshake.getBodyData().length;
		tcp.getOutputStream().write(handshake.getBytesData());
		DataInputStream in = new DataInputStream(tcp.getInputStream());
		// The reader runs before the session id is awaited, so the id cannot arrive unseen.
		reader(() -> {
			// one packet at a time: the envelope, then its body
			byte[] head = new byte[PacketHeader.EncryptedTcpHeader.size];
			in.readFully(head);
			// The envelope keeps its body length as an int at offset 4 in the socket byte order;
			// the array grows to header plus body and the rest is read into it.
			byte[] packet = Arrays.copyOf(head, head.length + ByteBuffer.wrap(head).order(Constant.SOCKET_BYTE_ORDER).getInt(4));
			in.readFully(packet, head.length, packet.length - head.length);
			return new PacketHeader.EncryptedTcpHeader(packet).getBodyData();
		});
		// Waits up to 5 s; any packets queued before the session id are dropped by await.
		ServerPacket.SessionIdPacket session = await(ServerPacket.SessionIdPacket.class, 5000);
		if (session == null) {
			throw new IOException("no session id");
		}
		sessionId = session.sessionId;

		byte[] nick = name.getBytes(StandardCharsets.UTF_8);
		byte[] group = groupName.getBytes(StandardCharsets.UTF_8);
		ClientPacket.ClientInfoPacket info = new ClientPacket.ClientInfoPacket();
		// Type 10; the body is 14 fixed bytes plus both names, so "Kim" and "G1" give 14 + 3 + 2 =
		// 19.
		header(info.header, 10, 14 + nick.length + group.length);
		info.userIdx = userNumber;
		info.talkChannelIdx = tlIdx;
		info.userNameLength = (byte) nick.length;
		info.groupNameLength = (byte) group.length;
		info.setBodyData(ByteBuffer.allocate(nick.length + group.length).put(nick).put(group).array());
		sendTcp(info);

		udp = new DatagramSocket();
		// Connected to the talk port, so the socket sends there without an address and receives
		// only from it.
		udp.connect(new InetSocketAddress("127.0.0.1", talkPort));
		// One buffer serves every receive; each datagram is copied out at its own length before it
		// is parsed, and a datagram is read into at most 2048 bytes.
		byte[] buffer = new byte[2048];
		reader(() -> {
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			udp.receive(datagram);
			return new PacketHeader.EncryptedUdpHeader(Arrays.copyOf(buffer, datagram.getLength())).getBodyData();
		});
		ClientPacket.PingSendPacket ping = new ClientPacket.PingSendPacket();
		// Type 15 with a 10-byte body.
		header(ping.header, 15, 10);
		ping.pingType = 1;
		ping.protocolVer = 1;
		ping.appVer = 1;
		sendUdp(ping);
	}

	// the next packet of that class, skipping the others, or null on timeout
	public <T extends ServerPacket> T await(Class<T> type, long ms) throws InterruptedException {
		// One deadline for the whole wait; each round polls for what is left of it. Non-matching
		// packets are discarded, a timed-out poll gives null, which isInstance rejects, and the
		// loop ends once fewer than 1 ms remain, so ms of 0 or less returns null at once.
		long end = System.nanoTime() + ms * 1000000;
		for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000) {
			ServerPacket packet = packets.poll(left, TimeUnit.MILLISECONDS);
			if (type.isInstance(packet)) {
				return type.cast(packet);
			}
		}
		return null;
	}

	public void sendText(String text) {
		sendTalk(0, text);
	}

	public void sendPhoto(String url) {
		sendTalk(1, url);
	}

	private void sendTalk(int talkType, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ClientPacket.TalkSendPacket talk = new ClientPacket.TalkSendPacket();
		// Type 11 with 26 fixed bytes plus the text; talkType 0 is sent by sendText and 1 by
		// sendPhoto.
		header(talk.header, 11, 26 + data.length);
		talk.talkType = (byte) talkType;
		talk.talkLevel = 'N';
		talk.tempTalkIdx = ++tempTalkIdx;
		talk.dataLength = data.length;
		talk.setBodyData(data);
		sendTcp(talk);
	}

	// VOICE_ON, then this member's own VOICE_ON back (or an error one): its resultCode, -1 if none in 5 s
	public int voiceOn(char level) throws InterruptedException {
		ClientPacket.VoiceOnSendPacket on = new ClientPacket.VoiceOnSendPacket();
		// Type 13 with a 21-byte body; the level is the character, such as 'N', cast to a byte.
		header(on.header, 13, 21);
		on.talkLevel = (byte) level;
		on.tempTalkIdx = ++tempTalkIdx;
		sendTcp(on);
		// All VOICE_ON answers share the 5 s, so skipped ones shorten the wait for the next.
		long end = System.nanoTime() + 5000L * 1000000;
		ServerPacket.VoiceOnRecvPacket back;
		while ((back = await(ServerPacket.VoiceOnRecvPacket.class, (end - System.nanoTime()) / 1000000)) != null) {
			// Another member's successful VOICE_ON is skipped; this member's own answer or any
			// with a nonzero resultCode ends the wait.
			if (back.fromUserIdx == userNumber || back.resultCode != 0) {
				voiceIdx = back.voiceIdx;
				return back.resultCode;
			}
		}
		return -1;
	}

	// one audio packet as the app packs it, 5 × [len:2 LE][opus frame], over UDP
	public void sendVoice(byte[] data) {
		ClientPacket.VoiceSendPacket voice = new ClientPacket.VoiceSendPacket();
		// Type 12 with 8 fixed bytes plus the audio.
		header(voice.header, 12, 8 + data.length);
		// extraCode 1 marks an empty chunk as the last; any chunk with data carries 0.
		voice.header.extraCode = (short) (data.length == 0 ? 1 : 0);
		voice.voiceIdx = voiceIdx;
		voice.dataLength = data.length;
		voice.setBodyData(data);
		sendUdp(voice);
	}

	// the empty final chunk (extraCode 1), then VOICE_OFF
	public void voiceOff() {
		sendVoice(new byte[0]);
		ClientPacket.VoiceOffSendPacket off = new ClientPacket.VoiceOffSendPacket();
		// Type 14 with a 4-byte body, the voice index.
		header(off.header, 14, 4);
		off.voiceIdx = voiceIdx;
		sendTcp(off);
	}

	// the reader threads end with their sockets
	public void close() {
		// Closing both sockets makes the blocked reads throw, which ends both reader threads.
		try {
			udp.close();
			tcp.close();
		} catch (Exception e) {
			// not connected
		}
	}

	private void header(PacketHeader.ClientHeader header, int type, int bodyLength) {
		header.type = (byte) type;
		header.sessionId = sessionId;
		header.bodyLength = bodyLength;
	}

	/**
	 * Synchronized so that two callers cannot interleave their envelopes on the one stream.
	 */
	private synchronized void sendTcp(ClientPacket packet) {
		PacketHeader.EncryptedTcpHeader envelope = new PacketHeader.EncryptedTcpHeader();
		// Type 1 marks data, where the handshake was type 0.
		envelope.type = 1;
		envelope.cipherType = 9;
		envelope.setBodyData(aes(Cipher.ENCRYPT_MODE, packet.getBytesData()));
		envelope.bodyLength = envelope.getBodyData().length;
		try {
			tcp.getOutputStream().write(envelope.getBytesData());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void sendUdp(ClientPacket packet) {
		PacketHeader.EncryptedUdpHeader envelope = new PacketHeader.EncryptedUdpHeader();
		envelope.type = 1;
		// The UDP envelope carries the session id outside the encrypted body, which the TCP one
		// does not.
		envelope.sessionId = sessionId;
		envelope.cipherType = 9;
		envelope.setBodyData(aes(Cipher.ENCRYPT_MODE, packet.getBytesData()));
		envelope.bodyLength = envelope.getBodyData().length;
		byte[] datagram = envelope.getBytesData();
		try {
			udp.send(new DatagramPacket(datagram, datagram.length));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// IV(16) + AES-256-CBC/PKCS5, the form Encrypt gives packets, under this member's key
	private byte[] aes(int mode, byte[] data) {
		try {
			// A new Cipher on every call, so the reader threads and the senders never share one.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			if (mode == Cipher.DECRYPT_MODE) {
				// The first 16 bytes are the IV and the rest the ciphertext.
				cipher.init(mode, key, new IvParameterSpec(data, 0, 16));
				return cipher.doFinal(data, 16, data.length - 16);
			}
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			cipher.init(mode, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			// A 30-byte packet pads to 32 bytes of ciphertext, giving 16 + 32 = 48 bytes.
			return ByteBuffer.allocate(16 + body.length).put(iv).put(body).array();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// decrypts each body the source gives and queues the parsed packet, until the socket closes
	private void reader(Callable<byte[]> source) {
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					// Any exception ends the loop, a closed socket and a body that fails to
					// decrypt alike.
					ServerPacket packet = parse(aes(Cipher.DECRYPT_MODE, source.call()));
					// Types that parse does not know give null and are dropped.
					if (packet != null) {
						packets.add(packet);
					}
				}
			} catch (Exception e) {
				// closed
			}
		}, "Member-" + userNumber);
		// Daemon threads, so readers left by a member never closed do not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	private static ServerPacket parse(byte[] p) {
		// The first byte of the decrypted packet is its type.
		switch (p[0]) {
			case 0:
				ServerPacket.PingRecvPacket ping = new ServerPacket.PingRecvPacket();
				ping.initBytesData(p);
				return ping;
			case 1: return new ServerPacket.SessionIdPacket(p);
			case 2: return new ServerPacket.TalkRecvPacket(p);
			case 3: return new ServerPacket.VoiceRecvPacket(p);
			case 4: return new ServerPacket.VoiceOnRecvPacket(p);
			case 5: return new ServerPacket.VoiceOffRecvPacket(p);
			case 6: return new ServerPacket.ClientConnectionPacket(p);
			default: return null;
		}
	}
}
