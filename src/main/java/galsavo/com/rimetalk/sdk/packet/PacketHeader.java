/*
 * Defines the fixed-layout headers that precede packet bodies, each encoded into and decoded from
 * the object's own buffer using Constant.SOCKET_BYTE_ORDER. Encoding works like the packet
 * classes: getByteBuffer runs setBytesData, which clears the buffer, writes the fields and flips.
 * Decoding goes the other way: initBytesData copies the input into the buffer and reads the fields
 * in the same order. The two encrypted headers then read bodyLength further bytes into bodyData,
 * after checkedLength vets the count. ServerHeader and ClientHeader carry no body; ClientPacket
 * embeds ClientHeader, and ServerPacket decodes a ServerHeader from the first 8 bytes of each
 * input.
 */
package galsavo.com.rimetalk.sdk.packet;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.Constant;

/**
 * header별 사용 용도 정리
 * encryptedTCPHeader : connector server 와 통신할때 사용되는 헤더(login + service status)
 * encryptedUDPHeader : TALK 서버와 음성통신시 사용되는 헤더(no encrypt)
 * clientHeader : media user process - talk server
 * serverHeader : talk server -> media user process, media server -> media user process
 */
public abstract class PacketHeader {
    /**
     * One buffer per header, reused by both encoding and decoding, so decoding overwrites any
     * earlier encoding. Input or output longer than Constant.NETWORK_MAX_LENGTH makes put throw
     * BufferOverflowException.
     */
    protected ByteBuffer byteBuffer = ByteBuffer.allocate(Constant.NETWORK_MAX_LENGTH);
    protected byte[] bodyData;

    public void setBodyData(byte[] source) {
        bodyData = source;
    }

    public ByteBuffer getByteBuffer() {
        setBytesData();//set data
        return byteBuffer;
    }

    public byte[] getBytesData() {
        byte[] temp = new byte[getByteBuffer().limit()];
        System.arraycopy(getByteBuffer().array(), 0, temp, 0, temp.length);
        return temp;
    }

    /**
     * set data on byteBuffer
     */
    abstract void setBytesData();

    /**
     * set byteBuffer, return data
     *
     * @param source
     */
    abstract void initBytesData(byte[] source);

    /**
     * Rejects a declared length that is negative or larger than the unread bytes by throwing
     * BufferUnderflowException before any array is allocated. For example, bodyLength 20 with 12
     * bytes left throws. Without this check, a negative value would instead fail as
     * NegativeArraySizeException.
     */
    private static int checkedLength(ByteBuffer buffer, int length) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * TCP Header - Connector to UserProcess
     */
    public static class EncryptedTcpHeader extends PacketHeader {
        /**
         * type 1 + extraCode 2 + cipherType 1 + bodyLength 4 = 8.
         */
        public static final int size = 8;//bodyData 제외 byte 개수
        public byte type;//1
        public short extraCode;//2
        public byte cipherType;//1
        public int bodyLength;//4

        public EncryptedTcpHeader() {
        }

        public EncryptedTcpHeader(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            byteBuffer.put(type);
            byteBuffer.putShort(extraCode);
            byteBuffer.put(cipherType);
            byteBuffer.putInt(bodyLength);
            // bodyData is appended here, so it must be set beforehand. bodyLength goes out as set,
            // not taken from bodyData.length.
            byteBuffer.put(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        public void initBytesData(byte[] source) {
            ((Buffer) byteBuffer).clear();
            // The whole input is copied. Input shorter than the fixed fields fails with
            // BufferUnderflowException on the reads below, and bytes past the declared body are
            // left unread.
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            type = byteBuffer.get();//1
            extraCode = byteBuffer.getShort();//2
            cipherType = byteBuffer.get();//1
            bodyLength = byteBuffer.getInt();//4
            // For example, bodyLength 5 on a 13-byte input reads bytes 8 to 12 as the body. A
            // 10-byte input with the same bodyLength has only 2 bytes left and throws.
            bodyData = new byte[checkedLength(byteBuffer, bodyLength)];
            byteBuffer.get(bodyData);
        }

        /**
         * Returns the internal array itself, not a copy.
         */
        public byte[] getBodyData() {
            return bodyData;
        }
    }

    /**
     * UDP Header - Client to talk server
     */
    public static class EncryptedUdpHeader extends PacketHeader {
        /**
         * type 1 + extraCode 2 + sessionId 4 + cipherType 1 + bodyLength 4 = 12.
         */
        public static final int size = 12;
        public byte type;//1
        public short extraCode;//2
        public byte[] sessionId;//4
        public byte cipherType;//1
        public int bodyLength;//4

        public EncryptedUdpHeader() {
        }

        public EncryptedUdpHeader(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            byteBuffer.put(type);
            byteBuffer.putShort(extraCode);
            // put writes sessionId at whatever length it has. Only a 4-byte array keeps cipherType
            // at offset 7 and bodyLength at offsets 8 to 11, where initBytesData reads them.
            byteBuffer.put(sessionId);
            byteBuffer.put(cipherType);
            byteBuffer.putInt(bodyLength);
            byteBuffer.put(bodyData);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        public void initBytesData(byte[] source) {
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            type = byteBuffer.get();//1
            extraCode = byteBuffer.getShort();//2
            // Always read as exactly 4 raw bytes, which byte order does not affect.
            sessionId = new byte[4];
            byteBuffer.get(sessionId);//4
            cipherType = byteBuffer.get();//1
            bodyLength = byteBuffer.getInt();//4
            bodyData = new byte[checkedLength(byteBuffer, bodyLength)];
            byteBuffer.get(bodyData);
        }

        public byte[] getBodyData() {
            return bodyData;
        }
    }

    /**
     * TALK SERVER TO CLIENT HEADER
     */
    public static class ServerHeader extends PacketHeader {
        /**
         * type 1 + extraCode 2 + bodyType 1 + bodyLength 4 = 8; no body is written or read, and
         * bodyLength is only carried as a number.
         */
        public static final int size = 8;
        public byte type;//1
        public short extraCode;//2
        public byte bodyType;//1
        public int bodyLength;//4

        public ServerHeader() {
        }

        public ServerHeader(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            byteBuffer.put(type);
            byteBuffer.putShort(extraCode);
            byteBuffer.put(bodyType);
            byteBuffer.putInt(bodyLength);
            ((Buffer) byteBuffer).flip();
        }

        /**
         * Reads only the first 8 bytes and leaves the rest of source unread, which lets
         * ServerPacket pass a whole packet here.
         */
        @Override
        public void initBytesData(byte[] source) {
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            type = byteBuffer.get();//1
            extraCode = byteBuffer.getShort();//2
            bodyType = byteBuffer.get();//1
            bodyLength = byteBuffer.getInt();//4
        }
    }

    /**
     * CLIENT HEADER
     */
    public static class ClientHeader extends PacketHeader {
        /**
         * Same 12-byte layout as EncryptedUdpHeader, with bodyType in place of cipherType and no
         * body. sessionId must hold a 4-byte array before encoding.
         */
        public static final int size = 12;
        public byte type;//1
        public short extraCode;//2
        public byte[] sessionId;//4
        public byte bodyType;//1
        public int bodyLength;//4

        public ClientHeader() {
        }

        public ClientHeader(byte[] input) {
            initBytesData(input);
        }

        @Override
        void setBytesData() {
            ((Buffer) byteBuffer).clear();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            byteBuffer.put(type);
            byteBuffer.putShort(extraCode);
            byteBuffer.put(sessionId);
            byteBuffer.put(bodyType);
            byteBuffer.putInt(bodyLength);
            ((Buffer) byteBuffer).flip();
        }

        @Override
        public void initBytesData(byte[] source) {
            ((Buffer) byteBuffer).clear();
            byteBuffer.put(source);
            ((Buffer) byteBuffer).flip();
            byteBuffer.order(Constant.SOCKET_BYTE_ORDER);
            type = byteBuffer.get();
            extraCode = byteBuffer.getShort();
            sessionId = new byte[4];
            byteBuffer.get(sessionId);
            bodyType = byteBuffer.get();
            bodyLength = byteBuffer.getInt();
        }
    }
}
