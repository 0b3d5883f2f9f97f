/*
 * Exchanges datagrams with one server over a connected DatagramSocket, using the same queue layout
 * as the TCP client. connect starts a read queue, a write queue and a thread that creates the
 * socket, reports udpDidConnect and then blocks in receive. Each datagram is copied, optionally
 * decrypted and queued for udpDidRead. Outgoing arrays pass through the write queue to write,
 * which sends each as one datagram, wrapped when encrypted in an EncryptedUdpHeader carrying the
 * session id last given to addWriteData. A socket error or the close done by disconnect ends the
 * loop, and the thread then tears down and reports udpDidDisconnect.
 */
package galsavo.com.rimetalk.sdk.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.packet.PacketHeader;
import galsavo.com.rimetalk.sdk.socket.delegate.UdpDelegate;
import galsavo.com.rimetalk.sdk.socket.encrypt.Encrypt;
import galsavo.com.rimetalk.sdk.thread.BufferQueue;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferQueueDelegate;

/**
 * Socket Client
 */
public class UdpClient {
    String TAG = "UdpClient";

    private boolean isEncrypted;
    private DatagramSocket socket;
    private String ip;
    private int port;
    /**
     * Set by each addWriteData but read later, when the write worker runs, so a send uses the
     * latest stored value.
     */
    private byte[] sessionId;
    private ByteBuffer receiveBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    private ByteBuffer sendBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    private UdpDelegate udpDelegate;
    private Thread socketThread;
    private BufferQueue readBufferQueue;
    private BufferQueue writeBufferQueue;
    /**
     * One DatagramPacket reused for every send; setData points it at the current send's bytes.
     */
    private DatagramPacket writeBuffer;
    private boolean isRun = false;

    public UdpClient(boolean isEncrypted, UdpDelegate udpDelegate) {
        this.isEncrypted = isEncrypted;
        this.udpDelegate = udpDelegate;
        this.receiveBuffer.order(Constant.SOCKET_BYTE_ORDER);

        this.readBufferQueue = new BufferQueue(readBufferQueueDelegate);
        this.writeBufferQueue = new BufferQueue(writeBufferQueueDelegate);
        this.writeBuffer = new DatagramPacket(new byte[Constant.NETWORK_MAX_LENGTH], Constant.NETWORK_MAX_LENGTH);
    }

    private BufferQueueDelegate readBufferQueueDelegate = new BufferQueueDelegate() {
        @Override
        public void doWork(byte[] buffer) {
            udpDelegate.udpDidRead(buffer);
        }
    };

    private BufferQueueDelegate writeBufferQueueDelegate = new BufferQueueDelegate() {
        @Override
        public void doWork(byte[] buffer) {
            write(buffer);
        }
    };

    public void connect(String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.isRun = true;
        this.readBufferQueue.start("UdpRead");
        this.writeBufferQueue.start("UdpWrite");

        if (this.socketThread == null) {
            this.socketThread = new Thread(socketRunnable);
            this.socketThread.setName("UdpClientThread");
        }

        // The thread starts only if it isn't running and no socket is connected.
        if (this.socketThread != null && !this.socketThread.isAlive() && !this.isConnect()) {
            this.socketThread.start();
        }
    }

    /**
     * Closing the socket makes a blocked receive throw SocketException, which ends the receive
     * loop.
     */
    public void disconnect() {
        this.isRun = false;
        if (this.socketThread != null) {
            this.socketThread.interrupt();
        }
        this.readBufferQueue.stop();
        this.writeBufferQueue.stop();

        // Closed even when its connect failed, so a socket that was created doesn't stay open.
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
    }

    public boolean isConnect() {
        return this.socket != null ? this.socket.isConnected() : false;
    }

    /**
     * Connecting a DatagramSocket only fixes the remote address and sends nothing, so
     * udpDidConnect fires without any reply from the server. On failure, disconnect clears isRun,
     * the receive loop is skipped, and run goes straight to teardown.
     */
    private void socketConnect() {
        try {
            this.socket = new DatagramSocket();
            SocketAddress addr = new InetSocketAddress(this.ip, this.port);
            this.socket.setReuseAddress(true);
            this.socket.connect(addr);

            udpDelegate.udpDidConnect();
        } catch (SocketException e) {
            this.disconnect();
        }
    }

    public void addWriteData(byte[] buffer, byte[] sessionId) {
        this.sessionId = sessionId;
        this.writeBufferQueue.addQueue(buffer);
    }

    private Runnable socketRunnable = new Runnable() {
        @Override
        public void run() {
            socketConnect();

            // 서버로부터 보내진 데이터를 받을 버퍼와 패킷을 만든다
            byte[] data = new byte[Constant.NETWORK_MAX_LENGTH];
            DatagramPacket buffer = new DatagramPacket(data, data.length);
            ByteBuffer temp = ByteBuffer.allocate(data.length);
            while (isRun) {
                try {
                    socket.receive(buffer);
                    if (buffer.getLength() > 0) {
                        ((Buffer) temp).clear();
                        // Only this datagram's bytes; the rest of the array holds older ones.
                        temp.put(buffer.getData(), 0, buffer.getLength());
                        temp.order(Constant.SOCKET_BYTE_ORDER);
                        ((Buffer) temp).flip();
                        // Copies exactly the received length; for example, a 40-byte datagram
                        // yields a 40-byte array for decrypt.
                        byte[] decryptData = decrypt(Arrays.copyOf(temp.array(), temp.limit()));
                        readBufferQueue.addQueue(decryptData);
                    }
                } catch (SocketException e) {
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Runs after any loop exit, including the one started by disconnect itself; a second
            // call finds socket null.
            disconnect();
            udpDelegate.udpDidDisconnect();
            socketThread = null;
        }
    };

    PacketHeader.EncryptedUdpHeader header = new PacketHeader.EncryptedUdpHeader();

    /**
     * Each queued array becomes one datagram, with no splitting. If the socket isn't connected the
     * data is dropped.
     */
    private void write(byte[] data) {
        if (this.isConnect()) {
            if (this.isEncrypted) {
                byte[] enData = Encrypt.getInstance().encrypt(data);
                header.type = Constant.EPACKET_PACKET; // 항상 1
                header.sessionId = this.sessionId;
                header.cipherType = Constant.CIPHER_TYPE_AES256CBC;
                header.bodyLength = enData.length;
                header.setBodyData(enData);
                this.sendBuffer = header.getByteBuffer();
            } else {
                this.sendBuffer = ByteBuffer.wrap(data);
                this.sendBuffer.order(Constant.SOCKET_BYTE_ORDER);
            }

            try {
                // Offset 0 and limit cover exactly the bytes to send, whether the buffer came from
                // the header or from wrapping the plain data.
                this.writeBuffer.setData(this.sendBuffer.array(), 0, this.sendBuffer.limit());
                this.socket.send(this.writeBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    PacketHeader.EncryptedUdpHeader enHeader = new PacketHeader.EncryptedUdpHeader();

    /**
     * Same rules as the TCP decrypt: a matching type and cipher type give the decrypted body, any
     * other type gives null, and unencrypted data passes through unchanged.
     */
    private byte[] decrypt(byte[] data) {
        byte[] resultData = null;
        if (this.isEncrypted) {
            assert data.length >= 8;
            enHeader.initBytesData(data);
            if ((enHeader.type == Constant.EPACKET_PACKET) && (enHeader.cipherType == Constant.CIPHER_TYPE_AES256CBC)) {
                byte[] enBody = enHeader.getBodyData();
                byte[] deBody = Encrypt.getInstance().decrypt(enBody);
                return deBody;
            } else {
                return null;
            }
        } else {
            resultData = data;
        }

        return resultData;
    }
}
