/*
 * Base for threads that own one connected Bluetooth socket. run() reads from it in a loop and
 * passes each non-empty chunk to the subclass's readData, and the class also offers a guarded
 * write and broadcast helpers. Each constructor stores itself in a static field, so the static
 * cancel() shuts down the most recently created instance. cancel() also clears the static
 * isPortOpen flag, which stops the read loop of every instance. Each read returns at most
 * bufferSize bytes, and subclasses must keep partial frames between calls themselves.
 */
package com.quavilin.bluetoothlib.thread;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.quavilin.bluetoothlib.BluetoothManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ConnectedThread extends Thread {

    public static final String TAG = ConnectedThread.class.getSimpleName();
    /**
     * Shared by all instances: each constructor sets it true and cancel() sets it false, and the
     * read loop checks it before each read.
     */
    public static boolean isPortOpen = false;
    private static ConnectedThread thread = null;

    protected Context mContext;

    private final InputStream nInStream;
    private final OutputStream nOutStream;
    private final BluetoothSocket nSocket;

    /**
     * Set to 100 before subclass field initializers run, so a subclass can size its own buffers
     * from it.
     */
    protected int bufferSize = 100;

    public ConnectedThread(BluetoothSocket socket, Context context) {
        thread = this;
        nSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        isPortOpen = true;
        mContext = context;

        // If getting a stream fails, it stays null; run() then ends on its first read, and write
        // sends nothing.
        try {
            tmpIn = nSocket.getInputStream();
            tmpOut = nSocket.getOutputStream();
        } catch (IOException e) {
        }

        nInStream = tmpIn;
        nOutStream = tmpOut;

    }

    @Override
    public void run() {
        while (isPortOpen) {
            byte[] buffer = new byte[bufferSize];
            int readSize = 0;

            try {
                // read blocks until data arrives; a result of 0 or -1 only sleeps 50 ms and loops
                // again, so the end of the stream alone does not end the thread.
                readSize = nInStream.read(buffer, 0, buffer.length);

                if (readSize > 0) {
                    this.readData(readSize, buffer);
                } else {
                    try {
                        // 정해진 시간 동안 다음 코드를 실행하지 않고, 대기한다.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {

                    }
                }

            } catch (Exception e) {
                // Any read exception ends the thread; it marks SPP as disconnected unless the
                // message is exactly "Operation Canceled".
                if (!"Operation Canceled".equals(e.getMessage()))
                    BluetoothManager.getInstance(mContext).isSppConnected = false;
                return;
            }
        }
    }

    public abstract void readData(int size, byte[] buffer);


    /* Send data to the remote device */
    @SuppressLint("NewApi")
    public void write(byte[] buffer) {
        try {
            // The bytes are dropped without notice when a stream or the socket is missing, the
            // socket is not connected, or the write throws.
            if (nOutStream != null && nSocket != null 
            		&& nSocket.isConnected()) {
                nOutStream.write(buffer);
            }
        } catch (Exception e) {
        }
    }

    /* Shut down the connection */
    public static void cancel() {
        isPortOpen = false;
        try {
            // Closes the input stream, the output stream and then the socket; an IOException from
            // any of them skips the later steps, including clearing thread.
            if (thread != null) {
                if (thread.nInStream != null)
                    thread.nInStream.close();
                if (thread.nOutStream != null)
                    thread.nOutStream.close();
                if (thread.nSocket != null)
                    thread.nSocket.close();
                
                thread = null;
            }
        } catch (IOException e) {
        }
    }

    protected void broadCastSend(String action) {
        Intent intent = new Intent(action);

        mContext.sendBroadcast(intent);
    }

    protected void broadCastSend(String action, int status) {
        Intent intent = new Intent(action);

        intent.putExtra("com.quavilin.bluetoothlib.EXTRA_STATUS_DATA", status);
        mContext.sendBroadcast(intent);
    }

    protected void broadCastSend(String action, String value) {
        Intent intent = new Intent(action);

        intent.putExtra("com.quavilin.bluetoothlib.EXTRA_STRING_DATA", value);
        mContext.sendBroadcast(intent);
    }
}
