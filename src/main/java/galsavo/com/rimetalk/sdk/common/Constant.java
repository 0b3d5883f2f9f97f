/*
 * Collects fixed values shared across the SDK: a byte order, size and timing limits for socket
 * use, and one-byte codes for packet kinds, message types, app types, cipher choices, ping results
 * and types, and talk types and levels. It holds no state; other code reads each public static
 * final field directly.
 */
package galsavo.com.rimetalk.sdk.common;

import java.nio.ByteOrder;

public class Constant {

    /**
     * Passing this order to Converter.BytesToShort makes it reverse the bytes before combining
     * them.
     */
    public static final ByteOrder SOCKET_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    public static final int NETWORK_MAX_LENGTH = 2048;
    /**
     * 1048576 is 1024 × 1024, so the photo limit is one mebibyte, far above the 2048 network
     * limit.
     */
    public static final int PHOTO_MAX_LENGTH = 1048576;
    public static final int SOCKET_NETWORK_STATE_DELAY_TIME = 500;
    public static final int SOCKET_PING_DELAY = 60000;
    public static final int TEXT_MAX_LENGTH = 1500;

    public static final byte VOICE_OK = (byte) 0x00;
    public static final byte VOICE_ERR_1 = (byte) 0x01;
    public static final byte VOICE_ERR_2 = (byte) 0x02;
    public static final byte VOICE_ERR_3 = (byte) 0x03;

    public static final byte EPACKET_HANDSHAKE = (byte) 0x00;
    public static final byte EPACKET_PACKET = (byte) 0x01;

    /**
     * The STC codes run from 0x00 to 0x06 and the CTS codes below from 0x0A to 0x10, so one type
     * byte never matches both sets.
     */
    public static final byte STC_MSG_PING = (byte) 0x00;
    public static final byte STC_MSG_SESSION_ID = (byte) 0x01;
    public static final byte STC_MSG_TALK = (byte) 0x02;
    public static final byte STC_MSG_VOICE = (byte) 0x03;
    public static final byte STC_MSG_VOICE_ON = (byte) 0x04;
    public static final byte STC_MSG_VOICE_OFF = (byte) 0x05;
    public static final byte STC_MSG_CLIENT_CONNECTION = (byte) 0x06;

    public static final byte CTS_MSG_CLIENT_INFO = (byte) 0x0A;
    public static final byte CTS_MSG_TALK = (byte) 0x0B;
    public static final byte CTS_MSG_VOICE = (byte) 0x0C;
    public static final byte CTS_MSG_VOICE_ON = (byte) 0x0D;
    public static final byte CTS_MSG_VOICE_OFF = (byte) 0x0E;
    public static final byte CTS_MSG_PING = (byte) 0x0F;
    public static final byte CTS_MSG_FILE = (byte) 0x10;

    public static final byte APP_TYPE_ANDROID = (byte) 0x00;
    public static final byte APP_TYPE_IOS = (byte) 0x01;

    public static final byte CIPHER_TYPE_NULL = (byte) 0x00;
    /**
     * Codes step through AES key sizes 128, 192, 256, each with modes CBC, ECB, CFB, OFB, so code
     * = 1 + 4 × sizeIndex + modeIndex; AES192CFB is 1 + 4 + 2 = 0x07.
     */
    public static final byte CIPHER_TYPE_AES128CBC = (byte) 0x01;
    public static final byte CIPHER_TYPE_AES128ECB = (byte) 0x02;
    public static final byte CIPHER_TYPE_AES128CFB = (byte) 0x03;
    public static final byte CIPHER_TYPE_AES128OFB = (byte) 0x04;
    public static final byte CIPHER_TYPE_AES192CBC = (byte) 0x05;
    public static final byte CIPHER_TYPE_AES192ECB = (byte) 0x06;
    public static final byte CIPHER_TYPE_AES192CFB = (byte) 0x07;
    public static final byte CIPHER_TYPE_AES192OFB = (byte) 0x08;
    public static final byte CIPHER_TYPE_AES256CBC = (byte) 0x09;
    public static final byte CIPHER_TYPE_AES256ECB = (byte) 0x0A;
    public static final byte CIPHER_TYPE_AES256CFB = (byte) 0x0B;
    public static final byte CIPHER_TYPE_AES256OFB = (byte) 0x0C;

    public static final byte PING_RESULT_OK = (byte) 0x00;
    public static final byte PING_RESULT_UNKNOWN_APP_TYPE = (byte) 0x01;
    public static final byte PING_RESULT_NOT_USE_PROTOCOL_VERSION = (byte) 0x02;
    public static final byte PING_RESULT_NOT_USE_APP_VERSION = (byte) 0x03;

    public static final byte PING_TYPE_TCP = (byte) 0x00;
    public static final byte PING_TYPE_UDP = (byte) 0x01;

    public static final byte TALK_TYPE_TEXT = (byte) 0x00;
    public static final byte TALK_TYPE_PHOTO = (byte) 0x01;

    /**
     * Each level byte is its ASCII letter, so NORMAL is 'N' = 0x4E; since it comes from a method
     * call it is not a compile-time constant and cannot be a switch case label.
     */
    public static final byte TALK_LEVEL_NORMAL = (byte)"N".charAt(0);
    public static final byte TALK_LEVEL_REPORT = (byte)"R".charAt(0);
    public static final byte TALK_LEVEL_URGENT = (byte)"U".charAt(0);
    public static final byte TALK_LEVEL_CONVEY = (byte)"C".charAt(0);

}
