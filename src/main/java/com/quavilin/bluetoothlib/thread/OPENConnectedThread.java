/*
 * Reads and builds frames for a protocol of typed requests and indications. readData treats each
 * read chunk as one frame, taking the opcode from byte 2 and data from byte 5 onward. Opcode 0x80
 * broadcasts push-up or push-down, while the battery and charge opcodes are only logged. The
 * static REQ_* builders lay out 0x02, type 0x52, opcode, payload length, a checksum of those three
 * bytes, the payload, and then 0x03. The result is a byte array for the caller to pass to write.
 */
package com.quavilin.bluetoothlib.thread;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quavilin.bluetoothlib.LOGE;
import com.quavilin.bluetoothlib.util.ByteUtil;

public class OPENConnectedThread extends ConnectedThread {

	public static byte TYPE_REQ = 0x52;
	public static byte TYPE_CFM = 0x43;
	public static byte TYPE_IND = 0x64;
	public static byte TYPE_RES = 0x72;

	public static byte REQ_VERSION = 0x01;

	public static byte REQ_DEVICE_NAME = 0x10;
	public static byte REQ_BLUETOOTH_ADDRESS = 0x11;
	public static byte REQ_CONNECT_STATUS = 0x12;
	public static byte REQ_CONNECT_REQ = 0x13;
	public static byte REQ_CALL_STATUS = 0x14;

	public static byte REQ_PSKEY_READ = 0x20;
	public static byte REQ_PSKEY_WRITE = 0x21;

	public static byte REQ_AUDIO_VOLUME = 0x30;
	public static byte REQ_BT_BATTERY_STATUS_REQ = 0x31;
	public static byte REQ_PHONE_BATTERY_STATUS = 0x32;
	public static byte REQ_CHARGE_INFO_REQ = 0x33;
	public static byte REQ_CHARGING_REQ = 0x34;
	public static byte REQ_BUTTON_STATUS_REQ = 0x35;
	public static byte REQ_CHARGER_RESET_REQ = 0x36;
	public static byte REQ_TONE = 0x37;

	public static byte IND_PUSH_BUTTON_STATUS = (byte) 0x80;
	public static byte IND_PROFILE_CONNECT_STATUS = (byte) 0x81;
	public static byte IND_BT_BATTERY_STATUS = (byte) 0x82;
	public static byte IND_CHARGE_INFO = (byte) 0x83;
	public static byte IND_PHONE_BATTERY_STATUS_REQ = (byte) 0x84;

	public static byte TONE_START = 0x01;
	public static byte TONE_STOP = 0x02;
	public static byte TONE_NOISE = 0x03;

	String TAG = OPENConnectedThread.class.getSimpleName();

	public OPENConnectedThread(BluetoothSocket socket, Context context) {
		super(socket, context);
	}

	@Override
	public void readData(int size, byte[] buffer) {
		// Opcodes are compared as hex text from ByteUtil.byteToHex, and offsets are counted from
		// the start of the chunk, not from size.
		String opc = ByteUtil.byteToHex(buffer[2]);
	    String length = ByteUtil.byteToHex(buffer[1]);

		// A separate if: this check only logs, and the chain below is still tested.
		if (opc.trim().equals(ByteUtil.byteToHex(REQ_PHONE_BATTERY_STATUS))) {
			LOGE.Log(TAG, getClass().getName(), "Read Phone Charge Status Change Return Value ===> " + ByteUtil.byteToHex(buffer[5]));

		}

		// Data that parses to 0 gives status 1 and push-up; any other parsed value gives
		// push-down.
		if (opc.trim().equals("80")) {
			String data = ByteUtil.byteToHex(buffer[5]);
			int status = Integer.parseInt(data) + 1;

			if (status == 1) {
				broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_PUSHUP");
			} else {
				broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_PUSHDOWN");
			}

		}

		else if (opc.trim().equals(
				ByteUtil.byteToHex(REQ_BT_BATTERY_STATUS_REQ))) {
			// RES
			String status = ByteUtil.byteToHex(buffer[5]);
			// The voltage comes from bytes 6 and 7 through ByteUtil.byteToShort and is only
			// logged.
			byte temp[] = new byte[2];
			temp[0] = buffer[6];
			temp[1] = buffer[7];
			int volt = ByteUtil.byteToShort(temp);

			LOGE.Log(TAG, getClass().getName(), "status : " + status + " volt " + volt);

		} else if (opc.trim().equals(ByteUtil.byteToHex(IND_CHARGE_INFO))) {
			LOGE.Log(TAG, getClass().getName(), "Read IND Charging Start Return Value ===> " + ByteUtil.byteToHex(buffer[5]));


		}
	}

	public static byte[] REQ_BT_BATTERY() {

		// Request with no payload: 02 52 31 00, then checksum 0x52 + 0x31 + 0x00 = 0x83, then 03.
		byte send_data[] = new byte[6];
		send_data[0] = 0x02;
		send_data[1] = TYPE_REQ;
		send_data[2] = REQ_BT_BATTERY_STATUS_REQ;
		send_data[3] = 0x00;
		send_data[4] = OPENConnectedThread.CheckSum(send_data[1], send_data[2],
				send_data[3]);
		send_data[5] = 0x03;

		return send_data;
	}

	public static byte[] REQ_PHONE_BATTERY(int status, int voltage) {

		// Two voltage bytes in ByteUtil.shortToByte order; the cast keeps only the low 16 bits of
		// voltage.
		byte temp[] = ByteUtil.shortToByte((short) voltage);

		byte send_data[] = new byte[9];
		send_data[0] = 0x02;
		send_data[1] = TYPE_REQ;
		send_data[2] = REQ_PHONE_BATTERY_STATUS;
		// Length 3 counts the status byte plus the two voltage bytes; the checksum covers only
		// type, opcode and length, not the payload.
		send_data[3] = 0x03;
		send_data[4] = OPENConnectedThread.CheckSum(send_data[1], send_data[2],
				send_data[3]);
		send_data[5] = (byte) (status & 0xff);
		send_data[6] = temp[0];
		send_data[7] = temp[1];
		send_data[8] = 0x03;

		return send_data;
	}

	public static byte[] REQ_AUDIO_VOLUME(int volume) {

		byte send_data[] = new byte[7];
		send_data[0] = 0x02;
		send_data[1] = TYPE_REQ;
		send_data[2] = REQ_AUDIO_VOLUME;
		send_data[3] = 0x01;
		send_data[4] = OPENConnectedThread.CheckSum(send_data[1], send_data[2],
				send_data[3]);
		// Only the low 8 bits of volume are sent.
		send_data[5] = (byte) (volume & 0xff);
		send_data[6] = 0x03;

		return send_data;

	}

	public static byte[] REQ_TONE(byte tone) {

		// Two-byte payload: the tone code and then 0; REQ_TONE_VOLUME builds the same frame but
		// puts the volume in the second byte.
		byte send_data[] = new byte[8];
		send_data[0] = 0x02;
		send_data[1] = TYPE_REQ;
		send_data[2] = REQ_TONE;
		send_data[3] = 0x02;
		send_data[4] = OPENConnectedThread.CheckSum(send_data[1], send_data[2],
				send_data[3]);
		send_data[5] = tone;
		send_data[6] = 0;
		send_data[7] = 0x03;

		return send_data;
	}

	public static byte[] REQ_TONE_VOLUME(byte tone, int volume) {

		byte send_data[] = new byte[8];
		send_data[0] = 0x02;
		send_data[1] = TYPE_REQ;
		send_data[2] = REQ_TONE;
		send_data[3] = 0x02;
		send_data[4] = OPENConnectedThread.CheckSum(send_data[1], send_data[2],
				send_data[3]);
		send_data[5] = tone;
		send_data[6] = (byte) (volume);
		send_data[7] = 0x03;

		return send_data;
	}

	public static byte[] REQ_CHARGING(boolean charge) {

		byte send_data[] = new byte[7];
		send_data[0] = 0x02;
		send_data[1] = TYPE_REQ;
		send_data[2] = REQ_CHARGING_REQ;
		send_data[3] = 0x01;
		send_data[4] = OPENConnectedThread.CheckSum(send_data[1], send_data[2],
				send_data[3]);
		// true sends 1 and false sends 0.
		send_data[5] = !charge ? (byte) 0 : (byte) 1;
		send_data[6] = 0x03;

		return send_data;
	}

	/**
	 * Adds type, opcode and length as unsigned bytes and keeps the low 8 bits. Example: 0x52 +
	 * 0x30 + 0x01 = 0x83 for an audio-volume request.
	 */
	public static byte CheckSum(byte type, byte opc, byte len) {
		int check = 0x00;

		check = (type & 0xff) + (opc & 0xff) + (len & 0xff);

		return (byte) (check & 0xff);

	}
}
