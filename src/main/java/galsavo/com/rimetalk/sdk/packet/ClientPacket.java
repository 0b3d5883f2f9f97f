/*
 * Encodes outgoing client requests to bytes. Each nested packet holds public fields plus a
 * PacketHeader.ClientHeader, and its setBytesData clears the packet's own buffer, writes the 12
 * header bytes, then its body fields in a fixed order, appends bodyData where it carries one, and
 * flips. Encoding runs only when getByteBuffer or getBytesData is called, so callers fill every
 * field first, including the header's 4-byte sessionId. Nothing here computes lengths:
 * header.bodyLength, dataLength and the name lengths are written exactly as set. Each size
 * constant counts the header plus the fixed fields, without bodyData.
 */
package galsavo.com.rimetalk.sdk.packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.Constant;

public abstract class ClientPacket {
    /**
     * Reused by every encoding of this packet, so a ByteBuffer returned earlier is overwritten by
     * the next call. Content beyond Constant.NETWORK_MAX_LENGTH makes put throw
     * BufferOverflowException.
     */
    protected ByteBuffer byteBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    protected byte[] bodyData;

    /**
     * Keeps the caller's array by reference. Packets that append it need it non-null before
     * encoding, because ByteBuffer.put rejects a null array.
     */
    public void setBodyData(byte[] source) {
        bodyData = source;
    }

    public ByteBuffer getByteBuffer() {
        setBytesData();
        return byteBuffer;
    }

    public byte[] getBytesData() {
        // getByteBuffer re-encodes on each call, so this encodes twice. After the flip, limit
        // equals the encoded length (for example 22 for a PingSendPacket), and those bytes are
        // copied into a new array.
        byte[] temp = new byte[getByteBuffer().limit()];
        System.arraycopy(getByteBuffer().array(), 0, temp, 0, temp.length);
        return temp;
    }

    abstract void initBytesData(byte[] source);

    /**
     * Implementations leave byteBuffer flipped, with position 0 and limit at the encoded length,
     * since getBytesData sizes its copy from limit().
     */
    abstract void setBytesData();


    /**
     * isAlive control
     */
    public static class PingSendPacket extends ClientPacket {
        /**
         * 12 header bytes + pingType 1 + appType 1 + protocolVer 4 + appVer 4 = 22.
         */
        public static final int size = 22;
        public PacketHeader.ClientHeader header = new PacketHeader.ClientHeader();
        //part of body
        public byte pingType;
        public byte appType;
        public int protocolVer;
        public int appVer;

        /**
         * clear and flip go through Buffer so the calls bind to Buffer's own signatures, not to
         * ByteBuffer's covariant overrides that older runtimes lack. The header arrives already
         * encoded in the same byte order; the order set here governs the int puts.
         */
        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            //set header
            byteBuffer.put(header.getBytesData());//0: + 12
            //set protocol header
            //pingType
            byteBuffer.put(pingType);
            //appType
            byteBuffer.put(appType);
            //protocolVer
            byteBuffer.putInt(protocolVer);
            //appVer
            byteBuffer.putInt(appVer);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        void initBytesData(byte[] source) {

        }
    }

    /**
     * Connection Approval
     */
    public static class ClientInfoPacket extends ClientPacket {
        /**
         * 12 + userIdx 8 + talkChannelIdx 4 + two length bytes = 26. With a 5-byte user name and a
         * 7-byte group name in bodyData, the packet is 38 bytes.
         */
        public static final int size = 26;
        public PacketHeader.ClientHeader header = new PacketHeader.ClientHeader();
        //part of body
        public long userIdx;
        public int talkChannelIdx;
        /**
         * One signed byte each, written as set; nothing here ties them to the actual byte counts
         * of the two names in bodyData.
         */
        public byte userNameLength, groupNameLength;
        //bodyData = user name + groupname data;

        public ClientInfoPacket() {

        }

        public ClientInfoPacket(byte[] source) {
            initBytesData(source);
        }

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            //set header
            byteBuffer.put(header.getBytesData());//0: + 12
            //set protocol header
            //user_idx
            byteBuffer.putLong(userIdx);
            //talk channel idx
            byteBuffer.putInt(talkChannelIdx);
            //user name length
            byteBuffer.put(userNameLength);
            //group name length
            byteBuffer.put(groupNameLength);
            //data (userName + group Name)
            byteBuffer.put(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        void initBytesData(byte[] source) {

        }
    }

    /**
     * create voice room
     */
    public static class VoiceOnSendPacket extends ClientPacket {
        /**
         * 12 + talkLevel 1 + tempTalkIdx 4 + lat 8 + lon 8 = 33. The coordinates go out as 8-byte
         * IEEE 754 doubles.
         */
        public static final int size = 33;
        public PacketHeader.ClientHeader header = new PacketHeader.ClientHeader();
        //part of body
        public byte talkLevel;
        public int tempTalkIdx;
        public double lat;
        public double lon;

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            //set header
            byteBuffer.put(header.getBytesData());//0: + 12
            //set protocol header
            //talkLevel;
            byteBuffer.put(talkLevel);
            //tempTalkIdx
            byteBuffer.putInt(tempTalkIdx);
            //lat
            byteBuffer.putDouble(lat);
            //lon
            byteBuffer.putDouble(lon);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        void initBytesData(byte[] source) {

        }
    }

    /**
     * end of voice
     */
    public static class VoiceOffSendPacket extends ClientPacket {
        /**
         * 12 header bytes + voiceIdx 4 = 16.
         */
        public static final int size = 16;
        public PacketHeader.ClientHeader header = new PacketHeader.ClientHeader();
        //part of body
        public int voiceIdx;

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            //set header
            byteBuffer.put(header.getBytesData());//0: + 12
            //set protocol header
            //voiceIdx;
            byteBuffer.putInt(voiceIdx);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        void initBytesData(byte[] source) {

        }
    }

    /**
     * voice data
     */
    public static class VoiceSendPacket extends ClientPacket {
        /**
         * 12 + voiceIdx 4 + dataLength 4 = 20, followed by bodyData.
         */
        public static final int size = 20;
        public PacketHeader.ClientHeader header = new PacketHeader.ClientHeader();
        //part of body
        public int voiceIdx;
        public int dataLength;

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            //set header
            byteBuffer.put(header.getBytesData());//0: + 12
            //set protocol header
            //voiceIdx;
            byteBuffer.putInt(voiceIdx);
            //dataLength;
            byteBuffer.putInt(dataLength);
            //bodyData
            byteBuffer.put(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        void initBytesData(byte[] source) {

        }
    }

    public static class TalkSendPacket extends ClientPacket {
        /**
         * 12 + talkType 1 + talkLevel 1 + tempTalkIdx 4 + lat 8 + lon 8 + dataLength 4 = 38. With
         * 100 bytes of bodyData, the encoded packet is 138 bytes.
         */
        public static final int size = 38;
        public PacketHeader.ClientHeader header = new PacketHeader.ClientHeader();
        //part of body
        public byte talkType;
        public byte talkLevel;
        public int tempTalkIdx;
        public double lat;
        public double lon;
        public int dataLength;
        //body = data

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            //set header
            byteBuffer.put(header.getBytesData());//0: + 12
            //set protocol header
            //talkType;
            byteBuffer.put(talkType);
            //talkLevel
            byteBuffer.put(talkLevel);
            //tempTalkIdx
            byteBuffer.putInt(tempTalkIdx);
            //lat
            byteBuffer.putDouble(lat);
            //lon
            byteBuffer.putDouble(lon);
            //dataLength;
            byteBuffer.putInt(dataLength);
            //bodyData
            byteBuffer.put(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        void initBytesData(byte[] source) {

        }
    }
}
