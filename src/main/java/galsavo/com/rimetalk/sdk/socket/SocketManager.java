/*
 * Bridges one TCP client and one UDP client to a chat server and reports what arrives to a single
 * SocketDelegate, with this class acting as the delegate of both clients. Connecting runs in
 * steps: tcpConnect opens TCP, tcpDidConnect starts the handshake when encryption is on, and the
 * server's session id packet triggers sendClientInfoPacket. tcpDidSendClientInfo then opens UDP,
 * starts the ping thread and tells the delegate the link is up. Incoming TCP bytes are routed by
 * header type in procPacket, while UDP reads handle only ping and voice. Talk rows go to
 * DatabaseManager, and the session id and current voice session live in the AppData singleton,
 * which both the receive and send paths read.
 */
package galsavo.com.rimetalk.sdk.socket;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.OpenApi;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.model.MTalk;
import galsavo.com.rimetalk.sdk.packet.ClientPacket;
import galsavo.com.rimetalk.sdk.packet.PacketHeader;
import galsavo.com.rimetalk.sdk.packet.ServerPacket;
import galsavo.com.rimetalk.sdk.socket.delegate.SocketDelegate;
import galsavo.com.rimetalk.sdk.socket.delegate.TcpDelegate;
import galsavo.com.rimetalk.sdk.socket.delegate.UdpDelegate;

/**
 * Both clients are built with this as their delegate, so their connect, read and disconnect events
 * come back through the TcpDelegate and UdpDelegate methods below.
 */
public class SocketManager implements TcpDelegate, UdpDelegate {
    String TAG = "SocketManager";

    /**
     * Passed to both clients, and also decides whether tcpDidConnect starts a handshake.
     */
    boolean isEncrypted = false;

    TcpClient tcpClient;
    UdpClient udpClient;
    /**
     * Every callback is made without a null check, so the constructor must be given a non-null
     * delegate.
     */
    SocketDelegate socketDelegate = null;

    PingClient pingClient;

    /**
     * Set to true by tcpConnect, and nothing in this class sets it back to false.
     */
    boolean isRequestConnect = false;

    public SocketManager(SocketDelegate socketDelegate, boolean isEncrypted) {
        this.socketDelegate = socketDelegate;
        this.isEncrypted = isEncrypted;

        tcpClient = new TcpClient(isEncrypted, this);
        udpClient = new UdpClient(isEncrypted, this);

        pingClient = new PingClient();
    }

    public boolean isRequestConnect() { return isRequestConnect; }
    /**
     * Reads the server address from AppData at call time and returns true without checking the
     * outcome of connect; the result is reported later through tcpDidConnect or tcpDidDisconnect.
     */
    public boolean tcpConnect() {
        isRequestConnect = true;
        AppData.ServerInfo serverInfo = AppData.getInstance().getServerInfo();
        tcpClient.connect(serverInfo.getServerIpAddr(), serverInfo.getServerPort());
        return true;
    }
    public void tcpDisconnect() { tcpClient.disconnect(); }
    /**
     * Uses the same IP and port as the TCP link.
     */
    public boolean udpConnect() {
        AppData.ServerInfo serverInfo = AppData.getInstance().getServerInfo();
        udpClient.connect(serverInfo.getServerIpAddr(), serverInfo.getServerPort());
        return true;
    }
    public void udpDisconnect() { udpClient.disconnect(); }

    //=========================================================================
    // Packet - Server
    //=========================================================================
    PacketHeader.ServerHeader tcpServerHeader = new PacketHeader.ServerHeader();

    /**
     * These parse targets are reused for every packet of their type, and each initBytesData
     * overwrites the previous fields; voiceRecvPacket is filled from both the TCP and the UDP read
     * paths.
     */
    ServerPacket.SessionIdPacket sessionIdPacket = new ServerPacket.SessionIdPacket();
    ServerPacket.TalkRecvPacket talkPacket = new ServerPacket.TalkRecvPacket();
    ServerPacket.VoiceRecvPacket voiceRecvPacket = new ServerPacket.VoiceRecvPacket();
    ServerPacket.VoiceOnRecvPacket voiceOnRecvPacket = new ServerPacket.VoiceOnRecvPacket();
    ServerPacket.VoiceOffRecvPacket voiceOffRecvPacket = new ServerPacket.VoiceOffRecvPacket();

    //=========================================================================
    // Packet - Client
    //=========================================================================
    ClientPacket.PingSendPacket pingSendPacket = new ClientPacket.PingSendPacket();
    /**
     * Send packets are also reused, and each send method refills the header and body fields before
     * serializing.
     */
    ClientPacket.ClientInfoPacket clientInfoPacket = new ClientPacket.ClientInfoPacket();
    ClientPacket.TalkSendPacket talkSendTextPacket = new ClientPacket.TalkSendPacket();
    ClientPacket.TalkSendPacket talkSendPhotoPacket = new ClientPacket.TalkSendPacket();
    ClientPacket.VoiceSendPacket voiceSendPacket = new ClientPacket.VoiceSendPacket();
    ClientPacket.VoiceOnSendPacket voiceOnSendPacket = new ClientPacket.VoiceOnSendPacket();
    ClientPacket.VoiceOffSendPacket voiceOffSendPacket = new ClientPacket.VoiceOffSendPacket();

    //=========================================================================
    // TCP - Delegate
    //=========================================================================
    public void tcpDidConnect() {
        DebugLog.LogMultiline(TAG, "tcpDidConnect");

        // Without encryption no handshake is started here, and the flow goes on when the server
        // sends its session id.
        if (isEncrypted) {
            tcpClient.handshake();
        }
    }
    /**
     * Stops the ping thread first so it can no longer send or time out on a dead link, then drops
     * UDP, and only then reports the disconnect and its error flag.
     */
    public void tcpDidDisconnect(boolean isError) {
        pingClient.stop();

        if (udpClient.isConnect()) {
            udpDisconnect();
        }
        DebugLog.LogMultiline(TAG, "tcpDidDisconnect");

        socketDelegate.disconnect(isError);
    }
    public void tcpDidRead(byte[] data) {
        procPacket(data);
    }
    /**
     * The last step of the connect sequence: UDP is opened only after the client info is sent, and
     * udpDidConnect then sends the first ping.
     */
    public void tcpDidSendClientInfo() {
        udpConnect();
        pingClient.start();

        socketDelegate.connect();
    }


    /**
     * The header is parsed into the shared tcpServerHeader before dispatch; an unknown type does
     * nothing and is logged with type "null".
     */
    private void procPacket(byte[] data) {
        String type = null;

        tcpServerHeader.initBytesData(data);
        switch (tcpServerHeader.type) {
            case Constant.STC_MSG_PING:						// 공통 - Ping
                type = "STC_MSG_PING";
                recvPingPacket(data);
                break;
            case Constant.STC_MSG_SESSION_ID:				// TCP 접속 - SessionId 받기
                type = "STC_MSG_SESSION_ID";
                recvSessionIdPacket(data);
                break;
            case Constant.STC_MSG_TALK:						// TALK
                type = "STC_MSG_TALK";
                recvTalkPacket(data);
                break;
            case Constant.STC_MSG_VOICE:						// 음성 데이터 - 내부서버
                type = "STC_MSG_VOICE";
                recvVoicePacket(data);
                break;
            case Constant.STC_MSG_VOICE_ON:					// 음성 시작 통보
                type = "STC_MSG_VOICE_ON";
                recvVoiceOnPacket(data);
                break;
            case Constant.STC_MSG_VOICE_OFF:					// 음성 완료 통보
                type = "STC_MSG_VOICE_OFF";
                recvVoiceOffPacket(data);
                break;
            case Constant.STC_MSG_CLIENT_CONNECTION:			// 클라이언트 접속 이후 처리시작
                type = "STC_MSG_CLIENT_CONNECTION";
                recvClientConnectionPacket(data);
                break;

            default:
                break;
        }
        DebugLog.LogMultiline(TAG, String.format("TCP Read\nType: %s\nLength: %s", type, data.length));
    }

    // 수신 - Ping 패킷
    private void recvPingPacket(byte[] packet) {
        // pingSendTime stays 0 until the ping thread starts, so replies that come earlier are
        // ignored. Example: a send at 1000 ms and a reply at 1500 ms give 500, which is compared
        // with SOCKET_NETWORK_STATE_DELAY_TIME. Writing pingRecvTime here is also what keeps the
        // 65 s watchdog in PingClient from firing, and both TCP and UDP replies refresh it.
        if (pingClient.pingSendTime > 0) {
            pingClient.pingRecvTime = System.currentTimeMillis();

            long result = pingClient.pingRecvTime - pingClient.pingSendTime;
            int state = OpenApi.STATE_NETWORK_CONNECT;
            if (result >= Constant.SOCKET_NETWORK_STATE_DELAY_TIME) {
                state = OpenApi.STATE_NETWORK_CONNECT_DELAY;
            }
            // 네트워크 상태 변경
            socketDelegate.networkStateChanged(state);
        }
    }

    // 수신 - SessionId 패킷
    private void recvSessionIdPacket(byte[] packet) {
        sessionIdPacket.initBytesData(packet);

        // Stored first because every packet sent after this, starting with the client info, puts
        // this session id in its header.
        AppData.getInstance().setSocketSessionId(sessionIdPacket.sessionId);

        sendClientInfoPacket();
    }

    // 수신 - 대화 정보
    private void recvTalkPacket(byte[] packet) {
        talkPacket.initBytesData(packet);

        // Only text and photo talks are handled; any other talkType returns without a database
        // change or a delegate callback.
        String talkType;
        if (talkPacket.talkType == Constant.TALK_TYPE_TEXT) {
            talkType = "T";
        } else if (talkPacket.talkType == Constant.TALK_TYPE_PHOTO) {
            talkType = "P";
        } else {
            return;
        }

        MTalk talk = null;
        // A talk sent by the local user comes back as an echo: the row saved under the temp index
        // given to sendTextMessage or sendPhotoMessage is updated with the server's talk index and
        // time.
        if (AppData.getInstance().getUserInfo().getCusNum() == talkPacket.fromUserIdx) {
            talk = DatabaseManager.getInstance().selectTalkAtTempIndex(talkPacket.tempTalkIdx);
            // With no such row here (sent from another device) there is nothing to update.
            if (talk == null) {
                return;
            }

            talk.setTalIdx(talkPacket.talkIdx);
            talk.setTalCode(talkType);
            talk.setTalSDate(talkPacket.startSeconds);
            talk.setTalEDate(talkPacket.startSeconds);		// 서버에서는 SDate만 전송되고 실제 EDate는 SDate와 동일하다

            DatabaseManager.getInstance().updateTalkWithTempIndex(talkPacket.tempTalkIdx, talk);
        } else {
            // The body holds user name, channel name and talk data back to back, with their sizes
            // taken from header fields. Example: lengths 6, 10 and 20 need 36 bytes, so a 30-byte
            // body fails at the data field and the whole talk is dropped.
            try {
                byte[] body = talkPacket.getBodyData();
                // A null body is read as empty, so any field with a non-zero length fails in
                // readBytes.
                ByteBuffer byteBuffer = ByteBuffer.wrap(body != null ? body : new byte[0]);
                byte[] temp;

                temp = readBytes(byteBuffer, talkPacket.userNameLength);
                if (temp == null) {
                    return;
                }
                String userName = new String(temp, "UTF-8");

                temp = readBytes(byteBuffer, talkPacket.talkChannelNameLength);
                if (temp == null) {
                    return;
                }
                String talkChannelName = new String(temp, "UTF-8");

                temp = readBytes(byteBuffer, talkPacket.dataLength);
                if (temp == null) {
                    return;
                }
                String talkData = new String(temp, "UTF-8");

                talk = new MTalk();
                talk.setTalIdx(talkPacket.talkIdx);
                talk.setTalCode(talkType);
                talk.setTalLevelType(talkPacket.talkLevel);
                talk.setTalData(talkData);
                talk.setTalSDate(talkPacket.startSeconds);
                talk.setTalEDate(talkPacket.startSeconds);		// 서버에서는 SDate만 전송되고 실제 EDate는 SDate와 동일하다
                talk.setTlIdx(talkPacket.talkChannelIdx);
                talk.setTlName(talkChannelName);
                talk.setCusNum(talkPacket.fromUserIdx);
                talk.setCusName(userName);
                talk.setTalOrder(0L);
                talk.setTalLat(talkPacket.lat);
                talk.setTalLon(talkPacket.lon);

                DatabaseManager.getInstance().insertTalkData(talk);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
        }

        // Reached only with a non-null talk, because every path that leaves talk null has already
        // returned.
        if (talkPacket.talkType == Constant.TALK_TYPE_TEXT) {
            socketDelegate.receiveTextData(talk.getHashTable());
        } else if (talkPacket.talkType == Constant.TALK_TYPE_PHOTO) {
            socketDelegate.receivePhotoData(talk.getHashTable());
        }
    }

    // 수신 - 음성 데이터
    private void recvVoicePacket(byte[] packet) {
        voiceRecvPacket.initBytesData(packet);

        // Voice data is passed on only when it is non-empty, a voice session set by
        // recvVoiceOnPacket has an index above 0, and the speaker is not the local user.
        byte[] data = voiceRecvPacket.getBodyData();
        if(data != null && data.length >= 1) {
            AppData.VoiceInfo voiceInfo = AppData.getInstance().getVoiceInfo();
            if(voiceInfo.getIndex() > 0 && voiceInfo.getFromUserIndex() != AppData.getInstance().getUserInfo().getCusNum()) {
                socketDelegate.receiveVoiceData(data);
            }
        }
    }

    // 수신 - 음성 시작 통보
    private void recvVoiceOnPacket(byte[] packet) {
        voiceOnRecvPacket.initBytesData(packet);
        // A failure code is passed to the delegate as its raw byte, and no row or voice session is
        // created.
        if (voiceOnRecvPacket.resultCode != Constant.VOICE_OK) {
            byte resultData = voiceOnRecvPacket.resultCode;
            socketDelegate.receiveVoiceOnError(resultData);
        } else {
            try {
                byte[] body = voiceOnRecvPacket.getBodyData();
                ByteBuffer byteBuffer = ByteBuffer.wrap(body != null ? body : new byte[0]);
                byte[] temp;

                // The body holds the user name followed by the channel name, read the same way as
                // in recvTalkPacket.
                temp = readBytes(byteBuffer, voiceOnRecvPacket.userNameLength);
                if (temp == null) {
                    return;
                }
                String userName = new String(temp, "UTF-8");

                temp = readBytes(byteBuffer, voiceOnRecvPacket.talkChannelNameLength);
                if (temp == null) {
                    return;
                }
                String talkChannelName = new String(temp, "UTF-8");

                MTalk talk = new MTalk();
                // A placeholder row: SDate is 0 and the start time goes into EDate.
                // recvVoiceOffPacket finds this row again by voiceIdx and fills in the real talk
                // index, data, order and end time.
                talk.setTalIdx(0L);                                    // 수신번호 - 0
                talk.setVoiceIdx(voiceOnRecvPacket.voiceIdx);
                talk.setTalCode("V");
                talk.setTalLevelType(voiceOnRecvPacket.talkLevel);
                talk.setTalData("");
                talk.setTalSDate(0);
                talk.setTalEDate(voiceOnRecvPacket.startSeconds);		// 음성 시작할때 EDate에 넣는다.
                talk.setTlIdx(voiceOnRecvPacket.tlIdx);
                talk.setTlName(talkChannelName);
                talk.setCusNum(voiceOnRecvPacket.fromUserIdx);
                talk.setCusName(userName);
                talk.setTalOrder(0L);
                talk.setTalLat(voiceOnRecvPacket.lat);
                talk.setTalLon(voiceOnRecvPacket.lon);

                // The local row index returned by the insert is kept in VoiceInfo as an int.
                long tempTalkIndex = DatabaseManager.getInstance().insertTalkData(talk);

                // Replacing AppData's voice info starts the session that recvVoicePacket checks
                // and whose index sendVoiceMessage and sendVoiceOff send.
                AppData.VoiceInfo voiceInfo = AppData.getInstance().new VoiceInfo();
                voiceInfo.setIndex(voiceOnRecvPacket.voiceIdx);
                voiceInfo.setTempTalkIndex((int) tempTalkIndex);
                voiceInfo.setFromUserIndex((int) voiceOnRecvPacket.fromUserIdx);
                voiceInfo.setFromUserName(userName);
                voiceInfo.setFromTalkLevel(talk.getTalLevelType());

                AppData.getInstance().setVoiceInfo(voiceInfo);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            // The delegate is told only after the row and the voice info are stored; an encoding
            // failure returns before this call.
            socketDelegate.receiveVoiceOnData();
        }
    }

    // 수신 - 음성 완료 통보
    private void recvVoiceOffPacket(byte[] packet) {
        voiceOffRecvPacket.initBytesData(packet);

        if(voiceOffRecvPacket.resultCode != Constant.VOICE_OK) {
            byte resultData = voiceOffRecvPacket.resultCode;
            socketDelegate.receiveVoiceOffError(resultData);
        } else {
            MTalk talk = null;

            // If no row was stored under this voice index, the packet is ignored and AppData's
            // voice info is left as it is.
            talk = DatabaseManager.getInstance().selectTalkAtVoiceIndex(voiceOffRecvPacket.voiceIdx);
            if (talk != null) {
                try {
                    talk.setTalIdx(voiceOffRecvPacket.talkIdx);
                    // The voice body is decoded as US-ASCII, unlike the UTF-8 fields elsewhere.
                    talk.setTalData(new String(voiceOffRecvPacket.getBodyData(), "US-ASCII"));
                    talk.setTalOrder(voiceOffRecvPacket.talkSeq);
                    talk.setTalEDate(voiceOffRecvPacket.endSeconds);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }

                DatabaseManager.getInstance().updateTalkAtVoiceIndex(voiceOffRecvPacket.voiceIdx, talk);

                // A newly built VoiceInfo replaces the current one, which ends the session that
                // recvVoicePacket checks.
                AppData.getInstance().setVoiceInfo(AppData.getInstance().new VoiceInfo());

                socketDelegate.receiveVoiceOffData(talk.getHashTable());
            }
        }
    }

    /**
     * Moves the buffer position forward, so calls made one after another read fields that sit next
     * to each other. A negative length, or one larger than what remains, returns null without
     * moving the buffer. Example: with 5 bytes left, a length of 8 gives null and a length of 0
     * gives an empty array.
     */
    private static byte[] readBytes(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    // 수신 - 클라이언트 접속 이후 처리시작
    private void recvClientConnectionPacket(byte[] packet) {
        // The server's signal that setup is done is turned into a request for the user list.
        socketDelegate.requestGetUserList();
    }

    private void sendPingPacket() {
        // Nothing is sent unless TCP is up; UDP is tried only inside this check.
        if (tcpClient.isConnect()) {
            byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

            pingSendPacket.header.type = Constant.CTS_MSG_PING;
            pingSendPacket.header.sessionId = sessionId;
            pingSendPacket.header.bodyType = 0;
            // The ping body is a fixed 10 bytes.
            pingSendPacket.header.bodyLength = 10;

            pingSendPacket.pingType = Constant.PING_TYPE_TCP;
            pingSendPacket.appType = Constant.APP_TYPE_ANDROID;
            pingSendPacket.protocolVer = 1;
            pingSendPacket.appVer = 1;

            byte[] packetData = pingSendPacket.getBytesData();
            tcpClient.addWriteData(packetData);

            // The same packet object is serialized a second time with the UDP ping type. pingType
            // is set back to TCP at the start of the next call, and the UDP client is given the
            // session id as a separate argument.
            if (udpClient.isConnect()) {
                pingSendPacket.pingType = Constant.PING_TYPE_UDP;

                packetData = pingSendPacket.getBytesData();
                udpClient.addWriteData(packetData, sessionId);
            }
        }
    }

    /**
     * A background watchdog that wakes every 10 s. It disconnects TCP when no ping reply has come
     * for more than 65 s, and otherwise sends a ping once SOCKET_PING_DELAY has passed since the
     * last send.
     */
    public class PingClient {
        String TAG = "PingClient";

        /**
         * Times in milliseconds, written by the ping thread and by recvPingPacket.
         */
        long pingSendTime;
        long pingRecvTime;

        private boolean isRun = false;
        Thread thread;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Both are set to now at start, so the timeout counts from the thread's start, and
                // pingSendTime above 0 lets recvPingPacket measure replies.
                pingSendTime = pingRecvTime = System.currentTimeMillis();

                while (isRun) {
                    try {
                        // The interrupt from stop() ends the sleep and leaves the loop.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    // Example: with the last reply at 0 s, the checks at 10 through 60 s pass, and
                    // at 70 s the gap of 70000 ms is over 65000, so TCP is disconnected.
                    if (System.currentTimeMillis() - pingRecvTime > 65000) {
                        tcpDisconnect();

                        DebugLog.LogMultiline(TAG, "Ping TimeOut");
                        break;
                    } else if(System.currentTimeMillis() - pingSendTime > Constant.SOCKET_PING_DELAY) {
                        pingSendTime = System.currentTimeMillis();
                        sendPingPacket();
                    }
                }
                // Clearing the thread reference on exit lets a later start() create a new thread.
                stop();
            }
        };

        /**
         * If a thread already exists, only the flag is set and no second thread is made.
         */
        public void start() {
            isRun = true;
            if(thread == null) {
                thread = new Thread(runnable);
                thread.setName("PingClientThread");
                thread.start();
            }
        }

        /**
         * The interrupt wakes a thread that is sleeping, and dropping the reference allows a fresh
         * thread on the next start().
         */
        public void stop() {
            isRun = false;
            if(thread != null) {
                thread.interrupt();
                thread = null;
            }
        }
    }

    /**
     * The body is the nickname's UTF-8 bytes followed by the group name's, with each length sent
     * as a single byte field. Sent only while TCP is connected.
     */
    private void sendClientInfoPacket() {
        if (tcpClient.isConnect()) {
            try {
                byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

                byte[] nickNameData = AppData.getInstance().getUserInfo().getCusName().getBytes("UTF-8");
                byte[] groupNameData = AppData.getInstance().getConnectGroupInfo().getTlName().getBytes("UTF-8");
                byte[] data = new byte[nickNameData.length + groupNameData.length];
                System.arraycopy(nickNameData,  0, data, 0,                    nickNameData.length);
                System.arraycopy(groupNameData, 0, data, nickNameData.length, groupNameData.length);

                clientInfoPacket.header.type = Constant.CTS_MSG_CLIENT_INFO;
                clientInfoPacket.header.sessionId = sessionId;
                clientInfoPacket.header.bodyType = 0;
                // 14 fixed body bytes plus both names.
                clientInfoPacket.header.bodyLength = 14 + nickNameData.length + groupNameData.length;

                clientInfoPacket.userIdx = AppData.getInstance().getUserInfo().getCusNum();
                clientInfoPacket.talkChannelIdx = AppData.getInstance().getConnectGroupInfo().getTlIdx();
                clientInfoPacket.userNameLength = (byte)nickNameData.length;
                clientInfoPacket.groupNameLength = (byte)groupNameData.length;

                clientInfoPacket.setBodyData(data);

                byte[] packetData = clientInfoPacket.getBytesData();
                tcpClient.addWriteData(packetData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
        }
    }


    /**
     * Does nothing if TCP is down. The server echoes tempIndex, and recvTalkPacket uses it to find
     * the local row. Example: "hello" is 5 bytes, so bodyLength is 31.
     */
    public void sendTextMessage(String msg, int tempIndex, double lat, double lon) {
        if (tcpClient.isConnect()) {
            byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

            byte[] textData;
            try {
                textData = msg.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            talkSendTextPacket.header.type = Constant.CTS_MSG_TALK;
            talkSendTextPacket.header.sessionId = sessionId;
            talkSendTextPacket.header.bodyLength = 26 + textData.length;

            talkSendTextPacket.talkType = Constant.TALK_TYPE_TEXT;
            talkSendTextPacket.talkLevel = AppData.getInstance().getTalkLevelToByte();
            talkSendTextPacket.tempTalkIdx = tempIndex;
            talkSendTextPacket.lat = lat;
            talkSendTextPacket.lon = lon;
            talkSendTextPacket.dataLength = textData.length;
            talkSendTextPacket.setBodyData(textData);

            byte[] packetData = talkSendTextPacket.getBytesData();
            tcpClient.addWriteData(packetData);
        }
    }

    /**
     * Same layout as a text talk, with the image string sent as UTF-8 and the type set to photo.
     */
    public void sendPhotoMessage(String imageData, int tempIndex, double lat, double lon) {
        if (tcpClient.isConnect()) {
            byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

            byte[] photoData;
            try {
                photoData = imageData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            talkSendPhotoPacket.header.type = Constant.CTS_MSG_TALK;
            talkSendPhotoPacket.header.sessionId = sessionId;
            talkSendPhotoPacket.header.bodyLength = 26 + photoData.length;

            talkSendPhotoPacket.talkType = Constant.TALK_TYPE_PHOTO;
            talkSendPhotoPacket.talkLevel = AppData.getInstance().getTalkLevelToByte();
            talkSendPhotoPacket.tempTalkIdx = tempIndex;
            talkSendPhotoPacket.lat = lat;
            talkSendPhotoPacket.lon = lon;
            talkSendPhotoPacket.dataLength = photoData.length;
            talkSendPhotoPacket.setBodyData(photoData);

            byte[] packetData = talkSendPhotoPacket.getBytesData();
            tcpClient.addWriteData(packetData);
        }
    }

    /**
     * Voice goes over UDP only and is skipped while UDP is down. voiceIdx comes from AppData's
     * voice info, which this class sets only in recvVoiceOnPacket. Example: a 320-byte chunk gives
     * bodyLength 328.
     */
    public void sendVoiceMessage(byte[] voiceData, boolean isFinish) {
        if (udpClient.isConnect()) {
            byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

            voiceSendPacket.header.type = Constant.CTS_MSG_VOICE;
            voiceSendPacket.header.sessionId = sessionId;
            voiceSendPacket.header.bodyLength = 8 + voiceData.length;

            // extraCode 1 marks the last voice chunk. The packet is reused, so every other chunk
            // sets it back to 0.
            if (isFinish) {
                voiceSendPacket.header.extraCode = 1;
            } else {
                voiceSendPacket.header.extraCode = 0;
            }

            voiceSendPacket.voiceIdx = AppData.getInstance().getVoiceInfo().getIndex();
            voiceSendPacket.dataLength = voiceData.length;
            voiceSendPacket.setBodyData(voiceData);

            byte[] packetData = voiceSendPacket.getBytesData();
            udpClient.addWriteData(packetData, sessionId);
        }
    }

    public void sendVoiceOn(double lat, double lon) {
        if (tcpClient.isConnect()) {
            byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

            voiceOnSendPacket.header.type = Constant.CTS_MSG_VOICE_ON;
            voiceOnSendPacket.header.sessionId = sessionId;
            // The voice-on body is a fixed 21 bytes. tempTalkIdx is the highest temp index now in
            // the database.
            voiceOnSendPacket.header.bodyLength = 21;

            voiceOnSendPacket.talkLevel = AppData.getInstance().getTalkLevelToByte();
            voiceOnSendPacket.tempTalkIdx = DatabaseManager.getInstance().selectTalkMaxTempIndex();
            voiceOnSendPacket.lat = lat;
            voiceOnSendPacket.lon = lon;
            
            byte[] packetData = voiceOnSendPacket.getBytesData();
            tcpClient.addWriteData(packetData);
        }
    }

    public void sendVoiceOff() {
        if (tcpClient.isConnect()) {
            byte[] sessionId = AppData.getInstance().getSocketSessionIdToBytes();

            voiceOffSendPacket.header.type = Constant.CTS_MSG_VOICE_OFF;
            voiceOffSendPacket.header.sessionId = sessionId;
            // The body carries only the 4-byte voice index of the current voice session.
            voiceOffSendPacket.header.bodyLength = 4;

            voiceOffSendPacket.voiceIdx = AppData.getInstance().getVoiceInfo().getIndex();
            
            byte[] packetData = voiceOffSendPacket.getBytesData();
            tcpClient.addWriteData(packetData);
        }
    }

    //=========================================================================
    // UDP
    //=========================================================================
    PacketHeader.ServerHeader udpServerHeader = new PacketHeader.ServerHeader();

    /**
     * Sends a ping at once, over TCP and then UDP, without waiting for the ping thread.
     */
    public void udpDidConnect() {
        DebugLog.LogMultiline(TAG, "udpDidConnect");
        sendPingPacket();
    }

    /**
     * Stopping the ping thread here also ends TCP pings and the 65 s timeout check, even though
     * TCP stays connected.
     */
    public void udpDidDisconnect() {
        DebugLog.LogMultiline(TAG, "udpDidDisconnect");
        pingClient.stop();
    }

    @Override
    public void udpDidRead(byte[] data) {
        // Uses its own header object, so parsing a UDP packet does not overwrite tcpServerHeader.
        // Only ping and voice types are handled, and only pings are logged.
        udpServerHeader.initBytesData(data);
        switch (udpServerHeader.type) {
            case Constant.STC_MSG_PING:                    // 공통 - Ping
                String type = "STC_MSG_PING";
                recvPingPacket(data);
                DebugLog.LogMultiline(TAG, String.format("UDP Read\nType: %s\nLength: %s", type, data.length));
                break;
            case Constant.STC_MSG_VOICE:                    // 음성 데이터 - 내부서버
                recvVoicePacket(data);
                break;

            default:
                break;
        }
    }
}
