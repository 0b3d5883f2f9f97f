/*
 * Checks TcpClient against a peer that plays the server with the stub server's private RSA key.
 * The Recorder delegate sends the handshake as soon as the client connects and records reads and
 * disconnects; accept and readEnvelope unwrap the handshake to learn the AES key, and session
 * builds the server's encrypted session-id packet. The tests cover one packet each way, packets
 * split or joined by the stream, writes that outlast a full send buffer, and quick reconnects that
 * must not leave files open.
 */
package galsavo.com.rimetalk.sdk.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.common.util.concurrent.Uninterruptibles;

import galsavo.com.rimetalk.b2b.host.AppRunner;
import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.packet.ClientPacket;
import galsavo.com.rimetalk.sdk.packet.PacketHeader;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;
import galsavo.com.rimetalk.sdk.socket.delegate.TcpDelegate;

/** The encrypted link against a peer holding the server's private key: handshake, then one packet each way. */
@RunWith(AppRunner.class)
public class TcpClientTest {

	/** Does with the client what SocketManager does, and records what reaches it. */
	static class Recorder implements TcpDelegate {
		/**
		 * Set right after the client is built, before connect, because tcpDidConnect calls
		 * handshake on it.
		 */
		TcpClient client;
		LinkedBlockingQueue<byte[]> reads = new LinkedBlockingQueue<>();
		/**
		 * Counted down when the client reports its client info written.
		 */
		CountDownLatch clientInfoSent = new CountDownLatch(1);
		LinkedBlockingQueue<Boolean> disconnects = new LinkedBlockingQueue<>();
		/**
		 * Zero in all tests but the reconnect one.
		 */
		long holdMs;	// how long each read keeps the read queue's worker, as a slow handler would

		/**
		 * The handshake goes out from the connect callback, so no test calls it.
		 */
		public void tcpDidConnect() { client.handshake(); }
		public void tcpDidDisconnect(boolean isError) { disconnects.add(isError); }
		public void tcpDidSendClientInfo() { clientInfoSent.countDown(); }
		public void tcpDidRead(byte[] data) {
			reads.add(data);
			// Sleeping here holds the read queue's worker, delaying every read after this one.
			Uninterruptibles.sleepUninterruptibly(holdMs, TimeUnit.MILLISECONDS);
		}
	}

	/** The server's end of one link: the accepted socket and the AES key of the client's handshake. */
	static class Peer {
		Socket socket;
		DataInputStream in;
		OutputStream out;
		SecretKeySpec key;
	}

	@Test
	public void handshakeThenOnePacketEachWay() throws Exception {
		// Port 0 on the loopback, with a backlog of one.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Recorder recorder = new Recorder();
		TcpClient client = new TcpClient(true, recorder);
		recorder.client = client;
		client.connect("127.0.0.1", server.getLocalPort());

		Socket peer = server.accept();
		// A read that waits over 5 s throws, so a packet that never comes fails the test.
		peer.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(peer.getInputStream());

		// handshake: type 0, cipher 9, RSA-2048(the 32-byte AES key)
		PacketHeader.EncryptedTcpHeader handshake = readEnvelope(in);
		assertEquals(0, handshake.type);
		assertEquals(9, handshake.cipherType);
		// An RSA-2048 ciphertext is 256 bytes whatever the key it wraps.
		assertEquals(256, handshake.bodyLength);
		// The MIME decoder skips line breaks in the Base64 file.
		byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/server/data/private_key.b64")));
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		SecretKeySpec aesKey = new SecretKeySpec(rsa.doFinal(handshake.getBodyData()), "AES");
		// A 32-byte key means AES-256.
		assertEquals(32, aesKey.getEncoded().length);

		// server -> client: STC_MSG_SESSION_ID
		PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
		header.type = 1;
		header.bodyLength = 4;
		byte[] sessionId = "0042".getBytes("US-ASCII");
		// The 8-byte server header plus the 4-byte id make 12 bytes.
		byte[] sessionPacket = ByteBuffer.allocate(12).put(header.getBytesData()).put(sessionId).array();
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
		byte[] cipherText = aes.doFinal(sessionPacket);
		OutputStream out = peer.getOutputStream();
		// Envelope: type 1, a zero short, cipher type 9, then an int body length of IV plus
		// ciphertext; the 12-byte packet pads to 16, so the length is 32 and 40 bytes go out.
		out.write(ByteBuffer.allocate(8 + 16 + cipherText.length).order(Constant.SOCKET_BYTE_ORDER)
				.put((byte) 1).putShort((short) 0).put((byte) 9).putInt(16 + cipherText.length)
				.put(iv).put(cipherText).array());

		byte[] read = recorder.reads.poll(5, TimeUnit.SECONDS);
		assertNotNull(read);
		// The delegate receives the decrypted packet, header included.
		assertArrayEquals(sessionId, new ServerPacket.SessionIdPacket(read).sessionId);

		// client -> server: CTS_MSG_CLIENT_INFO, as SocketManager answers the session id
		ClientPacket.ClientInfoPacket info = new ClientPacket.ClientInfoPacket();
		info.header.type = 10;
		info.header.sessionId = sessionId;
		// 14 fixed bytes plus "Kim" (3) and "G1" (2).
		info.header.bodyLength = 14 + 5;
		info.userIdx = 7;
		info.talkChannelIdx = 3;
		info.userNameLength = 3;
		info.groupNameLength = 2;
		info.setBodyData("KimG1".getBytes("UTF-8"));
		byte[] infoPacket = info.getBytesData();
		client.addWriteData(infoPacket);

		PacketHeader.EncryptedTcpHeader envelope = readEnvelope(in);
		assertEquals(1, envelope.type);
		assertEquals(9, envelope.cipherType);
		byte[] body = envelope.getBodyData();
		aes.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(body, 0, 16));
		// The plaintext must be exactly the packet handed to addWriteData.
		assertArrayEquals(infoPacket, aes.doFinal(body, 16, body.length - 16));
		// The delegate hears of the client info only after the client writes it.
		assertTrue(recorder.clientInfoSent.await(5, TimeUnit.SECONDS));

		client.disconnect();
		peer.close();
		server.close();
	}

	private static PacketHeader.EncryptedTcpHeader readEnvelope(DataInputStream in) throws Exception {
		byte[] head = new byte[8];
		in.readFully(head);
		// The body length sits at offset 4 of the 8-byte envelope header.
		int bodyLength = ByteBuffer.wrap(head).order(Constant.SOCKET_BYTE_ORDER).getInt(4);
		byte[] packet = Arrays.copyOf(head, 8 + bodyLength);
		in.readFully(packet, 8, bodyLength);
		return new PacketHeader.EncryptedTcpHeader(packet);
	}

	/**
	 * The first envelope on a new link is the handshake, so reading it here gives the peer the
	 * link's AES key.
	 */
	private static Peer accept(ServerSocket server) throws Exception {
		Peer peer = new Peer();
		peer.socket = server.accept();
		peer.socket.setSoTimeout(5000);
		peer.socket.setTcpNoDelay(true);
		peer.in = new DataInputStream(peer.socket.getInputStream());
		peer.out = peer.socket.getOutputStream();
		byte[] pkcs8 = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/server/data/private_key.b64")));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
		peer.key = new SecretKeySpec(rsa.doFinal(readEnvelope(peer.in).getBodyData()), "AES");
		return peer;
	}

	// STC_MSG_SESSION_ID as the server sends it: EncryptedTcpHeader{1, 0, 9} + IV + AES(packet)
	private static byte[] session(SecretKeySpec key, String id) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		// A 12-byte server header by hand: type 1, a zero short, a zero byte, body length 4, then
		// the 4-character id.
		byte[] body = aes.doFinal(ByteBuffer.allocate(12).order(Constant.SOCKET_BYTE_ORDER).put((byte) 1).putShort((short) 0)
				.put((byte) 0).putInt(4).put(id.getBytes("US-ASCII")).array());
		// 24 is the 8-byte envelope header plus the 16-byte IV.
		return ByteBuffer.allocate(24 + body.length).order(Constant.SOCKET_BYTE_ORDER).put((byte) 1).putShort((short) 0)
				.put((byte) 9).putInt(16 + body.length).put(iv).put(body).array();
	}

	// the session id of a read, or null for none
	private static String sessionId(byte[] read) throws Exception {
		return read == null ? null : new String(new ServerPacket.SessionIdPacket(read).sessionId, "US-ASCII");
	}

	@Test
	public void packetsSplitOrJoinedByTheStreamAreEachReadWhole() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Recorder recorder = new Recorder();
		TcpClient client = new TcpClient(true, recorder);
		recorder.client = client;
		client.connect("127.0.0.1", server.getLocalPort());
		Peer peer = accept(server);

		// two packets in one write, then one packet in two writes
		byte[] first = session(peer.key, "0001"), second = session(peer.key, "0002"), third = session(peer.key, "0003");
		// Two whole packets in one write make the client split one read into two packets.
		peer.out.write(ByteBuffer.allocate(first.length + second.length).put(first).put(second).array());
		// The third packet's first 10 bytes, then a pause, then the rest, so the client holds a
		// partial packet until it is complete.
		peer.out.write(third, 0, 10);
		Thread.sleep(200);
		peer.out.write(third, 10, third.length - 10);
		for (String id : new String[] { "0001", "0002", "0003" }) {
			// The ids must arrive in order and each exactly once.
			assertEquals(id, sessionId(recorder.reads.poll(5, TimeUnit.SECONDS)));
		}
		client.disconnect();
		peer.socket.close();
		server.close();
	}

	@Test
	public void writesWaitOutAFullSendBufferAndLoseNothing() throws Exception {
		ServerSocket server = new ServerSocket();
		// A small receive buffer, set before bind, so the client's writes fill the socket buffers
		// sooner.
		server.setReceiveBufferSize(4096);
		server.bind(new InetSocketAddress("127.0.0.1", 0));
		Recorder recorder = new Recorder();
		TcpClient client = new TcpClient(true, recorder);
		recorder.client = client;
		client.connect("127.0.0.1", server.getLocalPort());
		Peer peer = accept(server);

		// more text packets than the socket buffers hold while the server reads nothing
		byte[] packet = new byte[1900];
		packet[0] = 11;
		// 2500 packets of 1928 bytes each, about 4.8 MB, far more than the buffers hold.
		for (int i = 0; i < 2500; i++) {
			client.addWriteData(packet);
		}
		// The peer reads nothing for a second, so the client's writes stall on the full buffer.
		Thread.sleep(1000);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		for (int i = 0; i < 2500; i++) {
			byte[] head = new byte[8];
			peer.in.readFully(head);
			byte[] body = new byte[16 + 1904];
			// Every length must be exactly 1920, so no packet is cut short or merged with another.
			assertEquals("packet " + i, body.length, ByteBuffer.wrap(head).order(Constant.SOCKET_BYTE_ORDER).getInt(4));
			peer.in.readFully(body);
			aes.init(Cipher.DECRYPT_MODE, peer.key, new IvParameterSpec(body, 0, 16));
			assertArrayEquals(packet, aes.doFinal(body, 16, body.length - 16));
		}
		client.disconnect();
		peer.socket.close();
		server.close();
	}

	@Test
	public void reconnectingRightAfterADisconnectReadsAgainAndLeavesNothingOpen() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Recorder recorder = new Recorder();
		// Each read holds the worker for 200 ms, so the next link's first packet can come while
		// the last one's worker is still busy.
		recorder.holdMs = 200;
		TcpClient client = new TcpClient(true, recorder);
		recorder.client = client;
		int open = 0;
		for (int i = 0; i < 4; i++) {
			client.connect("127.0.0.1", server.getLocalPort());
			// the server's first packet comes after the read worker of the link before is done
			Thread.sleep(500);
			Peer peer = accept(server);
			peer.out.write(session(peer.key, "0001"));
			assertEquals("connect " + i, "0001", sessionId(recorder.reads.poll(5, TimeUnit.SECONDS)));
			// as a group change does: disconnect, and connect again 50 ms after the link reports it
			client.disconnect();
			assertNotNull(recorder.disconnects.poll(5, TimeUnit.SECONDS));
			peer.socket.close();
			Thread.sleep(50);
			if (i == 0) {
				// Counts this process's open files after the first round as the base;
				// /proc/self/fd exists only on Linux.
				open = new File("/proc/self/fd").list().length;
			}
		}
		// a selector left open would count two or three each time
		int now = new File("/proc/self/fd").list().length;
		// Three more rounds may add at most two files in all.
		assertTrue(open + " files open, then " + now, now < open + 3);
		server.close();
	}
}
