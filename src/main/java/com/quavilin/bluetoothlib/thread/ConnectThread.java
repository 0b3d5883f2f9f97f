/*
 * Makes one RFCOMM connection attempt to a Bluetooth device on its own thread and reports the
 * outcome as broadcasts. On success the socket goes to a ConnectedThread subclass chosen by the
 * current API mode, which is started and marks the shared BluetoothManager as SPP-connected. While
 * BluetoothServiceManager.IS_PARING is set, the result is sent as a pairing status on the
 * device-search action instead of a connect or disconnect action, and the flag is cleared. A
 * static isConnecting flag makes a run() started while another attempt is in progress return at
 * once, and Cancel stops any further reporting from this thread.
 */
package com.quavilin.bluetoothlib.thread;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.quavilin.bluetoothlib.BluetoothManager;
import com.quavilin.bluetoothlib.BluetoothServiceManager;
import com.quavilin.bluetoothlib.LOGE;

import java.io.IOException;
import java.util.UUID;

public class ConnectThread extends Thread {

  public static final UUID MY_UUID = UUID
      .fromString("00001101-0000-1000-8000-00805F9B34FB");
  private BluetoothDevice mBTDevice;
  private Context mContext;
  private ConnectedThread mConnectedThread;

  /**
   * Static, so all instances share it: a run() that finds it true exits without trying to connect
   * or sending any broadcast.
   */
  private static boolean isConnecting = false;
  private boolean isRun;

  public ConnectThread(BluetoothDevice device, Context context) {
    mBTDevice = device;
    mContext = context;
    isRun = true;
  }

  @Override
  public void run() {
    if (isConnecting) {
      return;
    } else {
      isConnecting = true;
    }

    // The loop body runs once, so exactly one attempt is made; checking isRun first lets a Cancel
    // issued before the thread starts skip that attempt.
    for (int i = 0; i < 1; i++) {
      // isRun 값이 false이면 연결시도를 멈춤
      if (!isRun) {
        isConnecting = false;
        return;
      }

      // 연결에 성공했으면
      if (btConnect()) {
        // SPP 연결완료 메시지 전송
        LOGE.Log(getClass().getSimpleName(), "ConnectThread",
            "ACTION_SPP_CONNECTED");

        // 페어링을 하려는 건데 성공했다?
        if (BluetoothServiceManager.IS_PARING) {
          // 페어링 모드를 끄고
          BluetoothServiceManager.IS_PARING = false;
          // 페어링 성공 메시지 전송
          broadCastSend("com.quavilin.bluetoothlib.ACTION_DEVICE_SEARCH",
              "com.quavilin.bluetoothlib.EXTRA_STATUS_DATA", BluetoothServiceManager.STATUS_DEVICE_PAIRING_OK);
        } else {
          // 평범하게 연결을 했네.
          broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_CONNECTED", BluetoothServiceManager.ERROR_NO);
        }

        // 루프 종료
        isConnecting = false;
        return;
      }

      // A failed attempt while pairing reports STATUS_FAILED on the search action and returns
      // here, so the general disconnected broadcast below is not sent.
      if (BluetoothServiceManager.IS_PARING) {
        BluetoothServiceManager.IS_PARING = false;
        broadCastSend("com.quavilin.bluetoothlib.ACTION_DEVICE_SEARCH",
            "com.quavilin.bluetoothlib.EXTRA_STATUS_DATA", BluetoothServiceManager.STATUS_FAILED);
        isConnecting = false;
        return;
      }
    }

    isConnecting = false;

    // After Cancel, isRun is false and a failed attempt ends without any broadcast.
    if (isRun)
      broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
  }

  /***
   * 연결 시도 중단
   * */
  public void Cancel() {
    // Clearing isConnecting lets another ConnectThread start its attempt even while this one's
    // run() may still be blocked in connect().
    isRun = false;
    isConnecting = false;
  }

  @SuppressLint("NewApi")
  private boolean btConnect() {
    boolean result = false;
    BluetoothSocket nSocket = null;

    try {
      // connect() blocks until the link is up or throws; a failure here, or in creating the reader
      // thread, lands in the catch and the method returns false.
      nSocket = mBTDevice
          .createRfcommSocketToServiceRecord(MY_UUID);
      nSocket.connect();

      connectedThreadCreate(nSocket);
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
      // Shuts down the most recently created ConnectedThread and clears its isPortOpen flag before
      // the new socket is closed.
      ConnectedThread.cancel();
      try {
        if (nSocket != null)
          nSocket.close();
      } catch (IOException e1) {
      }
    }
    return result;
  }

  private void connectedThreadCreate(BluetoothSocket socket) {
    mConnectedThread = connectedThreadCreate(socket, mContext);
  }

  // 현재 API 모드의 ConnectedThread 를 시작 (ServerThread 도 사용)
  static ConnectedThread connectedThreadCreate(BluetoothSocket socket, Context context) {
    ConnectedThread connectedThread = null;

    // Chooses the reader from the current API mode: NWT and TEST get MIPConnectedThread, PTT gets
    // OPENConnectedThread, and NPS300 and RIMEKIT get MipNPTConnectedThread. Any other mode
    // returns null, starts nothing and leaves isSppConnected unchanged.
    if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NWT) {
      connectedThread = new MIPConnectedThread(socket, context);
    } else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_PTT) {
      connectedThread = new OPENConnectedThread(socket, context);
    } else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_TEST) {
      connectedThread = new MIPConnectedThread(socket, context);
    } else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
      connectedThread = new MipNPTConnectedThread(socket, context);
    } else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_RIMEKIT) {
      connectedThread = new MipNPTConnectedThread(socket, context);
    }

    if (connectedThread != null) {
      connectedThread.start();
      // Set only once a reader thread is running; ConnectedThread.run clears it again when a read
      // fails.
      BluetoothManager.getInstance(context).isSppConnected = true;
    }
    return connectedThread;
  }

  public ConnectedThread getConnectedThread() {
    return mConnectedThread;
  }

  /**
   * intent extra value 형식 : Status
   * <p/>
   * 메시지를 사용자가 redeive할거에 전송
   *
   * @param action : 보낼 액션
   * @param status : 파라메터값
   */
  private void broadCastSend(String action, int status) {
    // Always puts the status under the EXTRA_STATUS_DATA key; the public overload below lets the
    // caller choose the key.
    Intent intent = new Intent(action);

    intent.putExtra("com.quavilin.bluetoothlib.EXTRA_STATUS_DATA", status);
    mContext.sendBroadcast(intent);
  }

  public void broadCastSend(String action, String where, int status) {
    Intent intent = new Intent(action);

    intent.putExtra(where, status);
    mContext.sendBroadcast(intent);
  }
}
