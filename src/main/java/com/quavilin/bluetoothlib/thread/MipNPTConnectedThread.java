/*
 * Reads a framed SPP protocol. Incoming bytes are appended to a bufferSize-byte buffer. Once that
 * buffer starts with 0x02 and its next-to-last byte is 0x03, getData is called repeatedly: each
 * call parses the frame at the front, broadcasts a push or barcode event, and drops the used bytes
 * through tempChange. Whatever cannot be parsed is then thrown away. The static REQ_* methods
 * build five-byte outgoing frames: 0x02, command, option, 0x03 and a checksum of command plus
 * option, ready to pass to write.
 */
package com.quavilin.bluetoothlib.thread;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

public class MipNPTConnectedThread extends ConnectedThread {
    private static byte REQ_TONE = 0x39;
    private static byte REQ_SPEAKER = 0x3B;
    private static byte REQ_VIBRATION = 0x3A;
    private static byte REQ_MIC = 0x3C;
    private static byte REQ_SPEAKER_MIC = 0x3D;

    /**
     * Frame markers and command bytes that received data is compared with.
     */
    byte stx = 0x02;
    byte etx = 0x03;
    byte cmd_barcode = 0x41;
    byte cmd_push = 0x42;
    byte cmd_push_down = 0x30;
    byte cmd_push_up = 0x31;

    private byte[] nReceiver = new byte[bufferSize];
    private int nReceiverCount;
    /**
     * Never changes from 0, so getData always parses from the front of nReceiver.
     */
    private int position = 0;

    public MipNPTConnectedThread(BluetoothSocket socket, Context context) {
        super(socket, context);
    }

    @Override
    public void readData(int size, byte[] buffer) {
        System.out.println("SPP Read Data : " + new String(buffer,0,size));

        for (int i = 0; i < size; i++) {
            nReceiver[nReceiverCount] = buffer[i];
            nReceiverCount++;

            // Wraps to the start when full, overwriting earlier bytes.
            if (nReceiverCount >= bufferSize) {
                nReceiverCount = 0;
            }
        }

        int end = 0;

        if (nReceiverCount > 1)
            end = nReceiver[nReceiverCount - 2] & 0xFF;

        // Needs more than four stored bytes, with 0x02 first and 0x03 next-to-last; otherwise the
        // bytes wait for the next call.
        if (nReceiverCount > 4 && nReceiver[nReceiverCount - 2] == etx && nReceiver[0] == stx) {
            // Each successful getData removes one frame from the front. The loop stops when the
            // front no longer starts a known frame, and the reset below then discards what is
            // left.
            while (getData()) {
                try {
                    // 정해진 시간 동안 다음 코드를 실행하지 않고, 대기한다.
                    sleep(10);

                } catch (InterruptedException e) {

                }
            }

            position = 0;
            nReceiverCount = 0;
        }
    }

    private boolean getData() {
        int nowPosition = position;

        if (nReceiver[nowPosition] == stx) {
            if (nReceiver[nowPosition + 1] == cmd_push) {
                byte type = nReceiver[nowPosition + 2];

                if (type == cmd_push_down) {
                    broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_PUSHDOWN");

                } else if (type == cmd_push_up) {
                    broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_PUSHUP");
                }

                // A push frame is taken as five bytes: 0x02, 0x42, the type byte and two trailing
                // bytes. A type other than 0x30 or 0x31 sends nothing but is still consumed.
                tempChange(5);

                return true;

            } else if (nReceiver[nowPosition + 1] == cmd_barcode) {
                int barcodeLen = 0;

                // The barcode runs from the byte after 0x02 0x41 up to, but not including, the
                // last two stored bytes. Example: 7 bytes 02 41 'A' 'B' 'C' 03 x give length 7-2-2
                // = 3 and "ABC". tempChange(6) then leaves one byte, which the next getData does
                // not accept.
                byte[] barbuff = new byte[Math.max(0, nReceiverCount - 2 - (nowPosition + 2))];
                for (int j = nowPosition + 2; j < nReceiverCount - 2 && barcodeLen < barbuff.length; j++) {
                    barbuff[barcodeLen] = nReceiver[j];
                    barcodeLen++;
                }

                String strBar = new String(barbuff, 0, barcodeLen);

                broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_BARCODE", strBar);

                tempChange(barcodeLen + 3);

                return true;
            }
        }

        return false;
    }

    /**
     * Shifts the buffer left by value bytes into a new array and lowers nReceiverCount by value,
     * not below 0.
     */
    private void tempChange(int value) {
        byte[] temp = nReceiver.clone();
        nReceiver = new byte[bufferSize];

        for (int i = 0; i < bufferSize && i + value < temp.length; i++) {
            nReceiver[i] = temp[i + value];

            if (i >= nReceiverCount)
                break;
        }

        nReceiverCount = Math.max(0, nReceiverCount - value);
    }

    /**
     * boption 1, 2 and 3 become 0x30, 0x31 and 0x32; any other value sends option 0.
     */
    public static byte[] REQ_TONE(byte boption) {

        byte send_data[] = new byte[5];

        byte option = 0;

        switch (boption) {
            case 1:
                option = 0x30;
                break;

            case 2:
                option = 0x31;
                break;

            case 3:
                option = 0x32;
                break;

            default:
                break;
        }

        send_data[0] = 0x02;
        send_data[1] = REQ_TONE;
        send_data[2] = option;
        send_data[3] = 0x03;
        send_data[4] = CheckSum(send_data, 1, 2);

        return send_data;
    }

    public static byte[] REQ_VIBRATION(byte boption) {

        // The option byte is sent as given, with no mapping.
        byte option = boption;

        byte send_data[] = new byte[5];
        send_data[0] = 0x02;
        send_data[1] = REQ_VIBRATION;
        send_data[2] = option;
        send_data[3] = 0x03;
        send_data[4] = CheckSum(send_data, 1, 2);

        return send_data;
    }

    public static byte[] REQ_SPEAKER(boolean boption) {
        // true sends 0x30 and false sends 0x31; REQ_MIC and REQ_SPEAKER_MIC use the same mapping.
        byte option = (byte) (boption ? 0x30 : 0x31);

        byte send_data[] = new byte[5];
        send_data[0] = 0x02;
        send_data[1] = REQ_SPEAKER;
        send_data[2] = option;
        send_data[3] = 0x03;
        send_data[4] = CheckSum(send_data, 1, 2);

        return send_data;
    }

    public static byte[] REQ_MIC(boolean boption) {
        byte option = (byte) (boption ? 0x30 : 0x31);

        byte send_data[] = new byte[5];
        send_data[0] = 0x02;
        send_data[1] = REQ_MIC;
        send_data[2] = option;
        send_data[3] = 0x03;
        send_data[4] = CheckSum(send_data, 1, 2);

        return send_data;
    }

    public static byte[] REQ_SPEAKER_MIC(boolean boption) {
        byte option = (byte) (boption ? 0x30 : 0x31);

        byte send_data[] = new byte[5];
        send_data[0] = 0x02;
        send_data[1] = REQ_SPEAKER_MIC;
        send_data[2] = option;
        send_data[3] = 0x03;
        send_data[4] = CheckSum(send_data, 1, 2);

        return send_data;
    }

    /**
     * Byte sum that wraps modulo 256. Example: command 0x3B with option 0x30 gives 0x6B.
     */
    public static byte CheckSum(byte datas[], int start, int length) {
        byte check = 0x00;

        for (int i = 0; i < length; i++) {
            check += datas[start + i];
        }

        return check;
    }

}
