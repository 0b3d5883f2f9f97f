package com.quavilin.bluetoothlib.thread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quavilin.bluetoothlib.LOGE;

import java.io.IOException;

/**
 * SPP server side: waits on an RFCOMM server socket for the device to connect, then hands the
 * socket to the connected thread of the current API mode, as ConnectThread does.
 */
public class ServerThread extends Thread {

	private Context mContext;
	private BluetoothServerSocket mServerSocket;

	public ServerThread(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		BluetoothSocket socket;
		try {
			mServerSocket = BluetoothAdapter.getDefaultAdapter()
					.listenUsingRfcommWithServiceRecord("ServerThread", ConnectThread.MY_UUID);
			socket = mServerSocket.accept();
		} catch (Exception e) {
			// cancel() 로 서버소켓이 닫히면 accept가 끝난다
			LOGE.Log(getClass().getSimpleName(), "run", "accept end : " + e.getMessage());
			return;
		}

		cancel();
		ConnectThread.connectedThreadCreate(socket, mContext);
	}

	// 서버소켓 종료
	public void cancel() {
		try {
			if (mServerSocket != null)
				mServerSocket.close();
		} catch (IOException e) {
		}
	}
}
