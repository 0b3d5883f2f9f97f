/*
 * Keeps one non-blocking TCP connection, run by a dedicated thread that loops on a selector.
 * connect starts two BufferQueues and that thread. The thread opens the channel, finishes the
 * connection on OP_CONNECT, and then switches to OP_READ. Received bytes are split into packets,
 * optionally decrypted, and queued so the read worker can pass them to tcpDidRead. Outgoing arrays
 * go through the write queue into write. handshake instead writes directly on the caller's thread.
 * The loop ends when isRun is cleared or any exception is thrown, and the thread then reports the
 * disconnect and tears itself down.
 */
package galsavo.com.rimetalk.sdk.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.packet.PacketHeader;
import galsavo.com.rimetalk.sdk.socket.delegate.TcpDelegate;
import galsavo.com.rimetalk.sdk.socket.encrypt.Encrypt;
import galsavo.com.rimetalk.sdk.thread.BufferQueue;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferQueueDelegate;

/**
 * Socket Client
 */
public class TcpClient {
    String TAG = "TcpClient";

    /**
     * Selector wait in milliseconds, so the loop re-checks isRun at least this often even with no
     * traffic.
     */
    private final int TIME_OUT = 5000;

    private boolean isEncrypted;
    private SocketChannel socketChannel;
    private Selector selector;
    private String ip;
    private int port;
    /**
     * Keeps bytes across reads: a partial packet left at the end of one read is compacted to the
     * front and completed by the next.
     */
    private ByteBuffer receiveBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    /**
     * Replaced on every write by the header's buffer or a wrap of the plain data, so the initial
     * allocation is only a starting value.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    private TcpDelegate tcpDelegate;
    private Thread socketThread;
    private BufferQueue readBufferQueue;
    private BufferQueue writeBufferQueue;
    /**
     * Loop flag for the socket thread. connect sets it and disconnect clears it; its value when
     * the loop ends tells the delegate whether the drop was unexpected.
     */
    private boolean isRun = false;

    public TcpClient(boolean isEncrypted, TcpDelegate tcpDelegate) {
        this.isEncrypted = isEncrypted;
        this.tcpDelegate = tcpDelegate;
        receiveBuffer.order(Constant.SOCKET_BYTE_ORDER);

        this.readBufferQueue = new BufferQueue(readBufferQueueDelegate);
        this.writeBufferQueue = new BufferQueue(writeBufferQueueDelegate);
    }

    /**
     * Runs once for each array the socket thread queued, handing inbound packets to the delegate
     * outside the selector loop.
     */
    private BufferQueueDelegate readBufferQueueDelegate = new BufferQueueDelegate() {
        @Override
        public void doWork(byte[] buffer) {
            tcpDelegate.tcpDidRead(buffer);
        }
    };

    /**
     * Every array given to addWriteData reaches write through this queue, so queued sends go out
     * one at a time.
     */
    private BufferQueueDelegate writeBufferQueueDelegate = new BufferQueueDelegate() {
        @Override
        public void doWork(byte[] buffer) {
            write(buffer);
        }
    };

    /**
     * The queues are started on every call. The thread is created only when none exists, and
     * started only if it isn't already running and no channel has finished connecting.
     */
    public void connect(String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.isRun = true;
        this.readBufferQueue.start("TcpRead");
        this.writeBufferQueue.start("TcpWrite");
        if (this.socketThread == null) {
            this.socketThread = new Thread(socketRunnable);
            this.socketThread.setName("TcpClientThread");
        }

        if (this.socketThread != null && !this.socketThread.isAlive() && !this.isConnect()) {
            this.socketThread.start();
        }
    }

    /**
     * Interrupting a thread blocked in select wakes the selector, so the loop sees isRun is false.
     * Closing the channel cancels its key, which can also end the loop through
     * CancelledKeyException. This can run twice, once from the caller and once from the thread's
     * exit; the second call finds socketChannel null and skips the close.
     */
    public void disconnect() {
        this.isRun = false;
        if (this.socketThread != null) {
            this.socketThread.interrupt();
        }
        this.readBufferQueue.stop();
        this.writeBufferQueue.stop();
        if (this.socketChannel != null) {
            try {
                this.socketChannel.socket().close();
                this.socketChannel.close();
                // Each connect opens a new selector, so the link's selector is closed with it.
                if (this.selector != null)
                    this.selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            this.socketChannel = null;
        }
    }

    /**
     * finishConnect reports true once the non-blocking connect has completed and false while it is
     * still pending. A failed connect throws, which is caught here and reported as not connected.
     */
    public boolean isConnect() {
        try {
            if (this.socketChannel != null && this.socketChannel.isOpen()) {
                return this.socketChannel.finishConnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * connect on a non-blocking channel returns at once, so completion is left to the selector
     * loop through OP_CONNECT. On an IOException the partial setup is torn down and false makes
     * run report tcpDidDisconnect(true).
     */
    private boolean socketConnect() {
        boolean success = true;
        try {
            this.socketChannel = SocketChannel.open();
            this.socketChannel.socket().setReuseAddress(true);
            this.socketChannel.configureBlocking(false); // 소켓체널을 넌블러킹모드로 설정한다
            this.socketChannel.connect(new InetSocketAddress(this.ip, this.port));
            this.selector = Selector.open();

            int interestSet = SelectionKey.OP_CONNECT;
            this.socketChannel.register(this.selector, interestSet); // 서버에 접속성공이벤트를 등록한다.
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
            this.disconnect();
        }

        return success;
    }

    /**
     * Data is only queued here; if the channel isn't connected when the write worker reaches it,
     * write drops it.
     */
    public void addWriteData(byte[] buffer) {
        this.writeBufferQueue.addQueue(buffer);
    }

    private Runnable socketRunnable = new Runnable() {
        @Override
        public void run() {
            if (socketConnect()) {
                ByteBuffer buffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
                buffer.order(Constant.SOCKET_BYTE_ORDER);
                while (isRun) {
                    try {
                        // Returns early on events, an interrupt or the timeout. A timeout yields
                        // no keys, and the outer loop then re-checks isRun.
                        selector.select(TIME_OUT);
                        Set eventKeys = selector.selectedKeys();
                        Iterator it = eventKeys.iterator();
                        while (it.hasNext()) {
                            SelectionKey selKey = (SelectionKey) it.next();
                            // The non-short-circuit & evaluates both sides. A connect event counts
                            // only while a connection is still pending; once connected, events
                            // fall through to the readable branch.
                            boolean isConnect = selKey.isConnectable() & socketChannel.isConnectionPending();
                            if (isConnect) {
                                // Until finishConnect succeeds the key stays connect-only; after
                                // it succeeds, interest moves to OP_READ and the delegate is told
                                // once.
                                if (socketChannel.finishConnect()) {
                                    selKey.interestOps(SelectionKey.OP_READ);
                                    tcpDelegate.tcpDidConnect();
                                }
                            } else if (selKey.isReadable()) {
                                // Server -> Client, read
                                int readLength = socketChannel.read(receiveBuffer);
                                // 읽은 길이가 음수이면 예외처리로 소켓을 close한다.
                                if (readLength < 0) {
                                    throw new Exception("Socket Read Length < 0 :: ERROR");
                                }
                                if (readLength != 0) {
                                    ((Buffer) receiveBuffer).flip();
                                    receiveBuffer.order(Constant.SOCKET_BYTE_ORDER);

                                    // A read can end inside a packet or hold several. Each whole
                                    // packet (the 8-byte header and the bodyLength it gives, at
                                    // most the buffer) is copied out on its own; a partial one
                                    // stays for the next read.
                                    while (receiveBuffer.remaining() >= 8) {
                                        // The body length is the int 4 bytes into the header, read
                                        // without moving position. For example, 120 gives 128; if
                                        // only 100 bytes remain, the loop breaks and those bytes
                                        // wait for the next read.
                                        int packetLength = Math.min(8 + receiveBuffer.getInt(receiveBuffer.position() + 4), receiveBuffer.capacity());
                                        if (receiveBuffer.remaining() < packetLength) {
                                            break;
                                        }
                                        byte[] buf = new byte[packetLength];
                                        receiveBuffer.get(buf);
                                        byte[] decryptData = decrypt(buf);
                                        readBufferQueue.addQueue(decryptData);
                                    }
                                    // 버퍼 정리
                                    receiveBuffer.compact();
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Every catch below breaks out, so any failure ends the connection instead
                        // of retrying.
                        e.printStackTrace();
                        break;
                    } catch (CancelledKeyException e) {
                        e.printStackTrace();
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // isRun is still true when an error ended the loop, and false when disconnect
                // stopped it. The thread field is cleared so the next connect builds a new thread.
                tcpDelegate.tcpDidDisconnect(isRun);
                disconnect();
                socketThread = null;
            } else {
                // Setup failed before any selector loop ran; this is reported as an unexpected
                // drop.
                tcpDelegate.tcpDidDisconnect(true);
                socketThread = null;
            }
        }
    };

    /**
     * 핸드셰이크시 사용됨<br/>
     * Message Header Type명시 : 0<br/>
     */
    public void handshake() {
        // Runs only on a connected channel. The key from newAESKey is passed through
        // encryptRSAWithData, and the result becomes the handshake body. It is sent with a single
        // write call on the caller's thread instead of through the write queue.
        if (this.isConnect()) {
            DebugLog.LogMultiline(TAG, "handshake");
            byte[] aesKey = Encrypt.getInstance().newAESKey();
            byte[] enKey = Encrypt.getInstance().encryptRSAWithData(aesKey);

            PacketHeader.EncryptedTcpHeader headerPacket = this.handshakeHeader;
            headerPacket.type = Constant.EPACKET_HANDSHAKE; // Handshake시에는 항상 0
            headerPacket.cipherType = Constant.CIPHER_TYPE_AES256CBC;
            headerPacket.bodyLength = enKey.length;
            headerPacket.setBodyData(enKey);

            try {
                this.socketChannel.write(headerPacket.getByteBuffer());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header objects are reused across calls: handshakeHeader by handshake, enHeader by decrypt on
     * the socket thread, and writeHeader by write.
     */
    PacketHeader.EncryptedTcpHeader handshakeHeader = new PacketHeader.EncryptedTcpHeader();
    PacketHeader.EncryptedTcpHeader enHeader = new PacketHeader.EncryptedTcpHeader();

    /**
     * When encrypted, only a packet whose header type and cipher type match gets its body
     * decrypted and returned; any other type gives null. Unencrypted data is returned unchanged.
     * The assert is checked only when assertions are enabled.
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

    /**
     * Parses the plain outgoing data only to read its message type, which is used for logging and
     * for writeSuccess.
     */
    PacketHeader.ClientHeader clientHeader = new PacketHeader.ClientHeader();
    PacketHeader.EncryptedTcpHeader writeHeader = new PacketHeader.EncryptedTcpHeader();

    /**
     * In encrypted mode the whole plain packet, header included, becomes the body of an
     * EncryptedTcpHeader. Otherwise the bytes are sent as they are.
     */
    private void write(byte[] data) {
        if (this.isConnect()) {
            clientHeader.initBytesData(data);
            byte type = clientHeader.type;
            DebugLog.LogMultiline(TAG, String.format("TcpSocketWrite\nType: %s\nLength: %s", type, data.length));

            if (isEncrypted) {
                byte[] enData = Encrypt.getInstance().encrypt(data);
                PacketHeader.EncryptedTcpHeader headerPacket = this.writeHeader;
                headerPacket.type = Constant.EPACKET_PACKET;
                headerPacket.cipherType = Constant.CIPHER_TYPE_AES256CBC;
                headerPacket.bodyLength = enData.length;
                headerPacket.setBodyData(enData);
                this.sendBuffer = headerPacket.getByteBuffer();
            } else {
                this.sendBuffer = ByteBuffer.wrap(data);
                this.sendBuffer.order(Constant.SOCKET_BYTE_ORDER);
            }

            try {
                // The channel is non-blocking: a full send buffer takes only part of the packet,
                // so the rest is written until none is left.
                while (this.sendBuffer.hasRemaining()) {
                    this.socketChannel.write(this.sendBuffer);
                }
                // Called once the whole packet is written without an exception.
                this.writeSuccess(type);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a client-info message triggers a callback. Other types send without notification.
     */
    private void writeSuccess(byte type) {
        switch (type) {
            case Constant.CTS_MSG_CLIENT_INFO:
                this.tcpDelegate.tcpDidSendClientInfo();
                break;
        }
    }
}
