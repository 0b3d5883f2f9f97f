/*
 * Runs a push-to-talk relay on one TCP and one UDP port that share the session list, voice floors
 * and index counters, all guarded by this object's monitor. Each accepted TCP link gets a Session
 * with a read thread and a send thread. The read thread treats a plaintext first packet as the RSA
 * handshake that sets the AES key and sid, then decrypts each later packet into handle().
 * Datagrams find their session by the sid in their header, so a client must complete the handshake
 * before its UDP is accepted. TALK and voice are relayed only after CLIENT_INFO has set the
 * session's group.
 */
package stub.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stub talk server (stands in for the real push-to-talk server): TCP and UDP on one port, the RSA
 * handshake, AES-256-CBC packets, sessions, pings, text/photo relay, the voice floor per group,
 * voice relay and presence. Byte layouts are those of the app's packet classes (little endian).
 */
class TalkServer {
	/**
	 * Pause after each packet written by sendLoop, so a session that is sent 10 packets at once
	 * receives the last one at least 270 ms after the first.
	 */
	static final int PACE_MS = 30;

	final Data data;
	final ServerSocket serverSocket;
	final DatagramSocket udpSocket;
	final List<Session> sessions = new ArrayList<>();
	final Map<Integer, Floor> floors = new HashMap<>();		// tl_idx -> open voice
	final SecureRandom random = new SecureRandom();
	/**
	 * Source of session ids, which are taken modulo 10000, so the count wraps back to "0000".
	 */
	int sessionCount;
	// voice and talk indices stay unique over restarts: they start at the seconds since 2020
	int voiceCount = (int) (System.currentTimeMillis() / 1000 - 1577836800L);
	int talkCount = voiceCount;

	class Session {
		Socket socket;
		SecretKeySpec key;
		String sid;
		long user;
		int group = -1;		// -1 until CLIENT_INFO
		byte[] name = new byte[0], groupName = new byte[0];
		/**
		 * The account's login token, copied from Data at CLIENT_INFO; heldElsewhere compares it
		 * with a caller's token.
		 */
		String token;
		/**
		 * Written by the UDP thread outside the monitor and read by senders, so volatile makes
		 * each new address visible to them.
		 */
		volatile SocketAddress udpAddress;
		boolean closed;
		/**
		 * send() only appends here, so code holding the monitor never blocks on a slow socket; the
		 * sender thread drains it.
		 */
		final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
		Thread sender;
	}

	/**
	 * Members are a snapshot taken at VOICE_ON, so a session that joins the group later gets none
	 * of that voice.
	 */
	static class Floor {
		Session holder;
		int voiceIdx, rank;
		List<Session> members;
	}

	TalkServer(Data data, String host, int port) throws IOException {
		this.data = data;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		// UDP binds the port TCP actually got, so a requested port 0 gives one free port used by
		// both.
		udpSocket = new DatagramSocket(new InetSocketAddress(host, serverSocket.getLocalPort()));
		start(this::acceptLoop, "talk-accept");
		start(this::udpLoop, "talk-udp");
	}

	int port() {
		return serverSocket.getLocalPort();
	}

	synchronized void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		udpSocket.close();
		// Copied because close() removes each session from the list.
		for (Session s : new ArrayList<>(sessions)) {
			close(s);
		}
	}

	static Thread start(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		// Daemon threads, so the loops never keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	//=========================================================================
	// Presence, read by the REST side
	//=========================================================================
	synchronized boolean isOnline(int user, int group) {
		for (Session s : sessions) {
			if (s.user == user && s.group == group) {
				return true;
			}
		}
		return false;
	}

	// another device holds the account: a live session whose login token is not the caller's
	synchronized boolean heldElsewhere(int user, String token) {
		for (Session s : sessions) {
			// Only sessions past CLIENT_INFO and with a known token count.
			if (s.user == user && s.group != -1 && s.token != null && !s.token.equals(token)) {
				return true;
			}
		}
		return false;
	}

	//=========================================================================
	// Links
	//=========================================================================
	void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Session s = new Session();
				s.socket = serverSocket.accept();
				s.socket.setTcpNoDelay(true);
				synchronized (this) {
					sessions.add(s);
				}
				s.sender = start(() -> sendLoop(s), "talk-send");
				start(() -> readLoop(s), "talk-read");
			} catch (IOException e) {
				// accept() throws once stop() has closed the socket, which ends this thread.
				return;
			}
		}
	}

	void readLoop(Session s) {
		try {
			DataInputStream in = new DataInputStream(s.socket.getInputStream());
			byte[] header = new byte[8];
			while (true) {
				// The header's first byte is 0 only for the plaintext handshake, and the int at
				// offset 4 is the body length; a short or malformed read throws and closes the
				// session.
				in.readFully(header);
				ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				byte[] body = new byte[b.getInt(4)];
				in.readFully(body);
				if (header[0] == 0) {
					handshake(s, body);
				} else {
					// Before the handshake the key is null, so decryption throws and the link is
					// closed.
					handle(s, aes(Cipher.DECRYPT_MODE, s.key, body), false);
				}
			}
		} catch (Exception e) {
			close(s);
		}
	}

	// one packet per write, paced
	void sendLoop(Session s) {
		try {
			OutputStream out = s.socket.getOutputStream();
			while (true) {
				out.write(s.queue.take());
				out.flush();
				Thread.sleep(PACE_MS);
			}
		} catch (Exception e) {
			close(s);
		}
	}

	void udpLoop() {
		byte[] buffer = new byte[2048];
		while (!udpSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udpSocket.receive(packet);
				ByteBuffer b = ByteBuffer.wrap(buffer, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
				// Datagram layout: sid in bytes 3 to 6, body length at 8 and body from 12, the
				// same form sendUdp writes; a length past the datagram throws and the datagram is
				// dropped.
				String sid = new String(buffer, 3, 4, StandardCharsets.US_ASCII);
				byte[] body = new byte[b.getInt(8)];
				System.arraycopy(buffer, 12, body, 0, body.length);
				Session s = session(sid);
				if (s != null) {
					// Replies go to the source of the latest datagram carrying this sid, recorded
					// before the body is decrypted.
					s.udpAddress = packet.getSocketAddress();
					handle(s, aes(Cipher.DECRYPT_MODE, s.key, body), true);
				}
			} catch (Exception e) {
				// a bad datagram is dropped
			}
		}
	}

	synchronized Session session(String sid) {
		for (Session s : sessions) {
			if (sid.equals(s.sid)) {
				return s;
			}
		}
		return null;
	}

	synchronized void handshake(Session s, byte[] body) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, data.privateKey);
		s.key = new SecretKeySpec(rsa.doFinal(body), "AES");
		do {
			// Retries while session() finds another session listed before s under the same sid.
			s.sid = String.format("%04d", ++sessionCount % 10000);
		} while (session(s.sid) != s);
		// Type 1 carries the 4 ASCII sid bytes and is already sent with the new key.
		send(s, packet(1, 4).put(s.sid.getBytes(StandardCharsets.US_ASCII)));
		log("session " + s.sid + " from " + s.socket.getRemoteSocketAddress());
	}

	void close(Session s) {
		synchronized (this) {
			// The closed flag makes close() run once, though the read thread, the send thread and
			// stop() may all call it.
			if (s.closed) {
				return;
			}
			s.closed = true;
			sessions.remove(s);
			if (s.group != -1) {
				Floor floor = floors.get(s.group);
				if (floor != null && floor.holder == s) {
					// The floor ends before the departure notices, so members get VOICE_OFF first
					// and then a type-6 packet with connected = 0.
					endFloor(s.group);
				}
				for (Session m : members(s.group)) {
					send(m, connection(s.user, s.group, 0));
				}
				log("session " + s.sid + " user " + s.user + " left " + s.group);
			}
		}
		try {
			// Closing the socket ends a blocked read; the interrupt wakes the sender from
			// queue.take().
			s.socket.close();
		} catch (IOException e) {
		}
		if (s.sender != null) {
			s.sender.interrupt();
		}
	}

	//=========================================================================
	// Client packets (ClientHeader 12 bytes, then the fields)
	//=========================================================================
	synchronized void handle(Session s, byte[] p, boolean udp) {
		if (s.closed) {
			return;
		}
		ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
		switch (p[0]) {
			// Layout: user long at 12, group int at 20, name and group-name lengths as bytes at 24
			// and 25, then both names from 26.
			case 0x0A:		// CLIENT_INFO, read by its fields
				long user = b.getLong(12);
				// Any other joined session of the same user is closed before this one takes the
				// group.
				for (Session old : new ArrayList<>(sessions)) {
					if (old != s && old.user == user && old.group != -1) {
						close(old);		// the account moved to this device
					}
				}
				s.user = user;
				s.group = b.getInt(20);
				s.name = new byte[p[24]];
				s.groupName = new byte[p[25]];
				b.position(26);
				b.get(s.name).get(s.groupName);
				Data.User u = data.user((int) user);
				s.token = u != null ? u.token : null;
				for (Session m : members(s.group)) {
					if (m != s) {
						send(m, connection(user, s.group, 1));
					}
				}
				log("session " + s.sid + " user " + user + " joined " + s.group);
				break;
			case 0x0F:		// PING, answered on its own link
				// A type-0 reply echoes byte 12 followed by an int 0, on UDP when the ping came by
				// UDP.
				ByteBuffer ping = packet(0, 5).put(p[12]).putInt(0);
				if (udp) {
					sendUdp(s, ping);
				} else {
					send(s, ping);
				}
				break;
			case 0x0B:		// TALK: to every member, the sender included
				if (s.group == -1) {
					return;
				}
				// Layout: text length at 34 and text from 38; the int at 14 and the doubles at 18
				// and 26 are copied through.
				byte[] talk = new byte[b.getInt(34)];
				b.position(38);
				b.get(talk);
				int talkIdx = ++talkCount;
				int now = now();
				for (Session m : members(s.group)) {
					// 52 = 1+1+8+4+4+4+4+4+8+8+1+1+4 fixed bytes before the names and text; the
					// new talk index is written twice.
					send(m, packet(2, 52 + s.name.length + s.groupName.length + talk.length)
							.put(p[12]).put(p[13]).putLong(s.user).putInt(b.getInt(14)).putInt(talkIdx).putInt(talkIdx)
							.putInt(now).putInt(s.group).putDouble(b.getDouble(18)).putDouble(b.getDouble(26))
							.put((byte) s.name.length).put((byte) s.groupName.length).putInt(talk.length)
							.put(s.name).put(s.groupName).put(talk));
				}
				break;
			case 0x0D:		// VOICE_ON
				voiceOn(s, p[12], b.getInt(13), b.getDouble(17), b.getDouble(25));
				break;
			case 0x0E:		// VOICE_OFF
				int voiceIdx = b.getInt(12);
				Floor floor = floors.get(s.group);
				if (floor == null || floor.voiceIdx != voiceIdx) {
					// A missing floor or a wrong index gives result 3, while a floor held by
					// another session gives result 2; only the holder ends the floor.
					send(s, voiceOff(voiceIdx, 0, 3));
				} else if (floor.holder != s) {
					send(s, voiceOff(voiceIdx, 0, 2));
				} else {
					endFloor(s.group);
				}
				break;
			case 0x0C:		// VOICE: from the holder, to the others who got its VOICE_ON; not the empty last chunk
				Floor open = floors.get(s.group);
				int length = b.getInt(16);
				// Relayed only from the holder, for the open index, and only when the chunk is not
				// empty.
				if (open != null && open.holder == s && open.voiceIdx == b.getInt(12) && length > 0) {
					byte[] voice = new byte[length];
					b.position(20);
					b.get(voice);
					for (Session m : open.members) {
						if (m != s && !m.closed) {
							sendUdp(m, packet(3, 8 + length).putInt(open.voiceIdx).putInt(length).put(voice));
						}
					}
				}
				break;
			default:		// FILE and unknown types are ignored
				break;
		}
	}

	static int rank(byte level) {
		// 'U' ranks 2, 'C' ranks 1, and every other level 0.
		return level == 'U' ? 2 : level == 'C' ? 1 : 0;
	}

	// one floor per group; a higher level takes it over, the old holder's VOICE_OFF going out first
	void voiceOn(Session s, byte level, int tempIdx, double lat, double lon) {
		if (s.group == -1) {
			return;
		}
		Floor floor = floors.get(s.group);
		// An equal rank is refused: a 'C' request while a 'C' holds gets result 1 and voice index
		// 0, while a 'U' request ends that floor and takes it.
		if (floor != null && rank(level) <= floor.rank) {
			send(s, voiceOnPacket(s, level, tempIdx, 0, 1, lat, lon));
			return;
		}
		if (floor != null) {
			endFloor(s.group);
		}
		floor = new Floor();
		floor.holder = s;
		floor.voiceIdx = ++voiceCount;
		floor.rank = rank(level);
		// The snapshot includes the requester, so the holder also gets its own VOICE_ON with the
		// new voice index.
		floor.members = members(s.group);
		floors.put(s.group, floor);
		for (Session m : floor.members) {
			send(m, voiceOnPacket(s, level, tempIdx, floor.voiceIdx, 0, lat, lon));
		}
	}

	void endFloor(int group) {
		// Callers only call this with an open floor for the group; each end takes a fresh talk
		// index.
		Floor floor = floors.remove(group);
		int talkIdx = ++talkCount;
		for (Session m : floor.members) {
			if (!m.closed) {
				send(m, voiceOff(floor.voiceIdx, talkIdx, 0));
			}
		}
	}

	List<Session> members(int group) {
		List<Session> list = new ArrayList<>();
		for (Session s : sessions) {
			if (s.group == group && !s.closed) {
				list.add(s);
			}
		}
		return list;
	}

	//=========================================================================
	// Server packets (ServerHeader 8 bytes, then the fields)
	//=========================================================================
	static ByteBuffer packet(int type, int bodyLength) {
		ByteBuffer b = ByteBuffer.allocate(8 + bodyLength).order(ByteOrder.LITTLE_ENDIAN);
		// Header: type byte, short 0, byte 0, int body length; the puts that follow must fill
		// exactly bodyLength, because the whole backing array is sent.
		return b.put((byte) type).putShort((short) 0).put((byte) 0).putInt(bodyLength);
	}

	ByteBuffer voiceOnPacket(Session s, byte level, int tempIdx, int voiceIdx, int result, double lat, double lon) {
		// 44 = 1+8+4+4+4+1+4+8+8+1+1 fixed bytes before the two names.
		return packet(4, 44 + s.name.length + s.groupName.length).put(level).putLong(s.user).putInt(tempIdx)
				.putInt(voiceIdx).putInt(now()).put((byte) result).putInt(s.group).putDouble(lat).putDouble(lon)
				.put((byte) s.name.length).put((byte) s.groupName.length).put(s.name).put(s.groupName);
	}

	// data part left empty
	ByteBuffer voiceOff(int voiceIdx, int talkIdx, int result) {
		// 21 = 4+4+4+4+1+4, ending with an int 0 as the data length.
		return packet(5, 21).putInt(voiceIdx).putInt(talkIdx).putInt(talkIdx).putInt(now()).put((byte) result).putInt(0);
	}

	static ByteBuffer connection(long user, int group, int connected) {
		// 13 = 8+4+1; connected is 1 on join and 0 on leave.
		return packet(6, 13).putLong(user).putInt(group).put((byte) connected);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	//=========================================================================
	// Encryption and sending
	//=========================================================================
	// encrypt: IV(16) + AES-CBC(plain); decrypt takes the same form
	byte[] aes(int mode, SecretKeySpec key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (mode == Cipher.DECRYPT_MODE) {
			// Incoming bodies carry their IV in the first 16 bytes.
			cipher.init(mode, key, new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		}
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		cipher.init(mode, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		return ByteBuffer.allocate(16 + body.length).put(iv).put(body).array();
	}

	// EncryptedTcpHeader{1, 0, 9, length} + body, through the session's paced queue
	void send(Session s, ByteBuffer packet) {
		try {
			byte[] body = aes(Cipher.ENCRYPT_MODE, s.key, packet.array());
			// Each queued array holds a whole packet, which sendLoop writes in a single call.
			s.queue.add(ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN)
					.put((byte) 1).putShort((short) 0).put((byte) 9).putInt(body.length).put(body).array());
		} catch (Exception e) {
			log("send failed: " + e);
		}
	}

	// EncryptedUdpHeader{1, 0, sid, 9, length} + body to the session's UDP address, else over TCP
	void sendUdp(Session s, ByteBuffer packet) {
		// Without a known UDP address the packet goes over the session's TCP queue instead.
		if (s.udpAddress == null) {
			send(s, packet);
			return;
		}
		try {
			byte[] body = aes(Cipher.ENCRYPT_MODE, s.key, packet.array());
			byte[] datagram = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN)
					.put((byte) 1).putShort((short) 0).put(s.sid.getBytes(StandardCharsets.US_ASCII)).put((byte) 9)
					.putInt(body.length).put(body).array();
			udpSocket.send(new DatagramPacket(datagram, datagram.length, s.udpAddress));
		} catch (Exception e) {
			log("udp send failed: " + e);
		}
	}

	static void log(String text) {
		System.out.println("[talk] " + text);
	}
}
