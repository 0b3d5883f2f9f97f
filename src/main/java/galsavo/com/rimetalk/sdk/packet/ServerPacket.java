/*
 * Decodes messages received from the talk server. Each nested packet parses a
 * PacketHeader.ServerHeader from the first 8 bytes of its input, copies the same input into its
 * own buffer, moves to offset 8 and reads its body fields in wire order with
 * Constant.SOCKET_BYTE_ORDER. Variable-length tails are sized from length fields inside the body,
 * not from header.bodyLength, and checkedLength throws BufferUnderflowException when that size is
 * negative or exceeds what remains. Input too short for the fixed fields also fails with
 * BufferUnderflowException. A final flip leaves the buffer spanning exactly the bytes consumed.
 */
package galsavo.com.rimetalk.sdk.packet;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.Constant;

public abstract class ServerPacket {
    /**
     * Holds a copy of the last parsed input. Its capacity, Constant.NETWORK_MAX_LENGTH, caps the
     * input length, since longer input makes put throw BufferOverflowException.
     */
    protected ByteBuffer byteBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    protected byte[] bodyData;

    public void setBodyData(byte[] input) {
        bodyData = input;
    }

    public ByteBuffer getByteBuffer() {
        setBytesData();
        return byteBuffer;
    }

    /**
     * Where a subclass's setBytesData writes nothing, this copies the buffer as initBytesData left
     * it: the header and body bytes actually parsed, without any trailing input.
     */
    public byte[] getBytesData() {
        byte[] temp = new byte[getByteBuffer().limit()];
        System.arraycopy(getByteBuffer().array(), 0, temp, 0, temp.length);
        return temp;
    }

    abstract void initBytesData(byte[] source);

    abstract void setBytesData();

    /**
     * Same check as in PacketHeader. For example, a declared length of 40 with 30 unread bytes
     * throws instead of reading past the input.
     */
    private static int checkedLength(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * talk data receive
     */
    public static class TalkRecvPacket extends ServerPacket {
        /**
         * 8 header bytes + 52 fixed body bytes = 60, followed by the variable tail.
         */
        public static final int size = 60;
        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        public byte talkType;//1
        public byte talkLevel;//1
        public long fromUserIdx;//8
        public int tempTalkIdx;//4
        public int talkIdx;//4
        public int talkSeq;//4
        public int startSeconds;//4
        public int talkChannelIdx;//4
        public double lat;//8
        public double lon;//8
        public byte userNameLength;//1
        public byte talkChannelNameLength;//1
        public int dataLength;//4
        //body Data
        //bodyLength = userNameLength + talkChannelNameLength + datalength
        //userName
        //talkChannelLength
        //talkData
        public TalkRecvPacket() {
        }

        public TalkRecvPacket(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
        }

        @Override
        public void initBytesData(byte[] source) {
            // The header object keeps its own copy of source and reads only its first 8 bytes, so
            // the position is set to ServerHeader.size below to skip those bytes here.
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            talkType = byteBuffer.get();
            talkLevel = byteBuffer.get();
            fromUserIdx = byteBuffer.getLong();
            tempTalkIdx = byteBuffer.getInt();
            talkIdx = byteBuffer.getInt();
            talkSeq = byteBuffer.getInt();
            startSeconds = byteBuffer.getInt();
            talkChannelIdx = byteBuffer.getInt();
            lat = byteBuffer.getDouble();
            lon = byteBuffer.getDouble();
            // Both name lengths are read as signed bytes, giving values from -128 to 127.
            userNameLength = byteBuffer.get();
            talkChannelNameLength = byteBuffer.get();
            dataLength = byteBuffer.getInt();
            // For example, userNameLength 5, talkChannelNameLength 7 and dataLength 100 read 112
            // bytes starting at offset 60. The user name is in bodyData[0..4], the channel name in
            // [5..11] and the talk data in [12..111].
            bodyData = new byte[checkedLength(byteBuffer, userNameLength + talkChannelNameLength + dataLength)];
            byteBuffer.get(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        /**
         * Returns the internal array; callers split it using the three length fields.
         */
        public byte[] getBodyData() {
            return bodyData;
        }
    }

    /**
     * support voice wave
     */
    public static class VoiceOnRecvPacket extends ServerPacket {
        /**
         * 8 header bytes + 44 fixed body bytes = 52. Unlike TalkRecvPacket there is no dataLength,
         * so the tail holds only the two names.
         */
        public static final int size = 52;

        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        public byte talkLevel;//1
        public long fromUserIdx;//8
        public int tempTalkIdx;//4
        public int voiceIdx;//4
        public int startSeconds;//4
        public byte resultCode;//1
        public int tlIdx;//4
        public double lat;
        public double lon;
        public byte userNameLength;//1
        public byte talkChannelNameLength;//1
        //bodyData = user name + groupname data

        public VoiceOnRecvPacket() {
        }

        public VoiceOnRecvPacket(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
        }

        @Override
        public void initBytesData(byte[] source) {
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            talkLevel = byteBuffer.get();
            fromUserIdx = byteBuffer.getLong();
            tempTalkIdx = byteBuffer.getInt();
            voiceIdx = byteBuffer.getInt();
            startSeconds = byteBuffer.getInt();
            resultCode = byteBuffer.get();
            tlIdx = byteBuffer.getInt();
            lat = byteBuffer.getDouble();
            lon = byteBuffer.getDouble();
            userNameLength = byteBuffer.get();
            talkChannelNameLength = byteBuffer.get();
            //bodyData
            bodyData = new byte[checkedLength(byteBuffer, userNameLength + talkChannelNameLength)];
            byteBuffer.get(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        public byte[] getBodyData() {
            return bodyData;
        }

    }

    /**
     * body data of last voice wave
     */
    public static class VoiceOffRecvPacket extends ServerPacket {
        /**
         * 8 + voiceIdx, talkIdx, talkSeq and endSeconds at 4 each + resultCode 1 + dataLength 4 =
         * 29.
         */
        public static final int size = 29;

        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        /**
         * Declared first but read last, directly before the bytes it counts; the read order in
         * initBytesData is what defines the layout.
         */
        public int dataLength;//4
        public int voiceIdx;//4
        public int talkIdx;//4
        public int talkSeq;//4
        public int endSeconds;//4
        public byte resultCode;//1


        public VoiceOffRecvPacket() {
        }

        public VoiceOffRecvPacket(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
        }

        @Override
        public void initBytesData(byte[] source) {
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            voiceIdx = byteBuffer.getInt();
            talkIdx = byteBuffer.getInt();
            talkSeq = byteBuffer.getInt();
            endSeconds = byteBuffer.getInt();
            resultCode = byteBuffer.get();
            //data
            dataLength = byteBuffer.getInt();
            // dataLength 0 yields an empty bodyData and reads nothing further.
            bodyData = new byte[checkedLength(byteBuffer, dataLength)];
            byteBuffer.get(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        public byte[] getBodyData() {
            return bodyData;
        }

    }

    /**
     * voice data
     */
    public static class VoiceRecvPacket extends ServerPacket {
        /**
         * 8 + voiceIdx 4 + dataLength 4 = 16, then dataLength bytes of payload.
         */
        public static final int size = 16;

        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        public int voiceIdx;//4
        public int dataLength;//4

        public VoiceRecvPacket() {
        }

        public VoiceRecvPacket(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
        }

        @Override
        public void initBytesData(byte[] source) {
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            //voiceIdx
            voiceIdx = byteBuffer.getInt();
            dataLength = byteBuffer.getInt();
            // A 100-byte payload needs an input of at least 116 bytes; a shorter one throws here.
            bodyData = new byte[checkedLength(byteBuffer, dataLength)];
            byteBuffer.get(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        public byte[] getBodyData() {
            return bodyData;
        }

    }

    /**
     * session id return
     */
    public static class SessionIdPacket extends ServerPacket {
        /**
         * 8 header bytes + 4-byte session id = 12. Any input beyond offset 12 is ignored.
         */
        public static final int size = 12;

        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        //body data
        public byte[] sessionId;//4


        public SessionIdPacket() {
        }

        public SessionIdPacket(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
        }

        @Override
        public void initBytesData(byte[] source) {
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            sessionId = new byte[4];
            // Copied as raw bytes, so byte order does not apply. The result is the same 4-byte
            // form that ClientHeader and EncryptedUdpHeader write as sessionId.
            byteBuffer.get(sessionId);
            ((Buffer) byteBuffer).flip();
        }

    }

    /**
     * client connection state
     */
    public static class ClientConnectionPacket extends ServerPacket {
        /**
         * 8 + userIdx 8 + talkChannelIdx 4 + isConnected 1 = 21.
         */
        public static final int size = 21;

        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        //body data
        public long userIdx;
        public int talkChannelIdx;
        /**
         * Kept as the raw byte; nothing here maps it to a boolean.
         */
        public byte isConnected;

        /**
         * The only constructor parses at once, so every instance starts from received bytes.
         */
        public ClientConnectionPacket(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
        }

        @Override
        public void initBytesData(byte[] source) {
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            userIdx = byteBuffer.getLong();
            talkChannelIdx = byteBuffer.getInt();
            isConnected = byteBuffer.get();
            ((Buffer) byteBuffer).flip();

        }


    }

    /**
     * AliveControl Return
     */
    public static class PingRecvPacket extends ServerPacket {
        /**
         * 8 + pingType 1 + resultCode 4 = 13. Here resultCode is a 4-byte int, unlike the 1-byte
         * resultCode of the voice packets.
         */
        public static final int size = 13;

        public PacketHeader.ServerHeader header = new PacketHeader.ServerHeader();
        //body data
        public byte pingType;//1
        public int resultCode;//4

        @Override
        void setBytesData() {
        }

        /**
         * This class has no byte[] constructor, so callers create the packet empty and then call
         * this public method with the received bytes.
         */
        @Override
        public void initBytesData(byte[] source) {
            header.initBytesData(source);
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            ((Buffer) byteBuffer).position(PacketHeader.ServerHeader.size);
            //body data;
            pingType = byteBuffer.get();
            resultCode = byteBuffer.getInt();
            ((Buffer) byteBuffer).flip();

        }

    }
}
