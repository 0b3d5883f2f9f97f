/*
 * Collects socket bytes into a 1024-byte buffer across reads. Once the latest stored byte is 0x03,
 * it scans for a 0x02 byte and broadcasts a barcode string, a push-down or a push-up action,
 * chosen by the byte after 0x02. The buffer is emptied after each scan.
 */
package com.quavilin.bluetoothlib.thread;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

public class MIPConnectedThread extends ConnectedThread {

	private byte[] nReceiver = new byte[1024];
	private int nReceiverCount;

	public MIPConnectedThread(BluetoothSocket socket, Context context) {
		super(socket, context);
	}

	@Override
	public void readData(int size, byte[] buffer) {

		for (int i = 0; i < size; i++) {
			nReceiver[nReceiverCount] = buffer[i];
			nReceiverCount++;

			// Wraps to the start when full, overwriting earlier bytes.
			if (nReceiverCount >= 1024) {
				nReceiverCount = 0;
			}
		}

		int end = 0;

		if (nReceiverCount > 1)
			end = nReceiver[nReceiverCount - 1] & 0xFF;

		// Parsing waits until the last stored byte is 0x03. Example: 02 41 'A' 'B' 03 gives a
		// barbuff of 5-1-2 = 2 bytes and broadcasts barcode "AB". A barcode match does not break,
		// so scanning continues through its bytes.
		if (end == 3) {
			for (int i = 0; i < nReceiverCount; i++) {
				int start = nReceiver[i] & 0xFF;

				if (start == 2 && i + 1 < nReceiverCount) {
					int code = nReceiver[i + 1] & 0xFF;

					if (code == 0x41) {
						int barcodeLen = 0;
						byte[] barbuff = new byte[Math.max(0, nReceiverCount - 1 - (i + 2))];

						for (int j = i + 2; j < nReceiverCount - 1; j++) {
							barbuff[barcodeLen] = nReceiver[j];
							barcodeLen++;
						}

						String strbar = new String(barbuff, 0, barcodeLen);
						broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_BARCODE", strbar);
					}

					else if (code == 0x42) {
						broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_PUSHDOWN");
						break;
					}

					else if (code == 0x43) {
						broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_PUSHUP");
						break;
					}
				}
			}

			nReceiverCount = 0;
		}
	}

}
