/*
 * init must run first: it stores the context and delegate, starts the library with API_MODE_MASTER
 * and API_MODE_RIMEKIT, and registers the receiver. destroy unregisters the receiver and then
 * exits the library. connect, disconnect and isConnected all pass API_MODE_SPP to the library. The
 * receiver maps the four SPP actions to the delegate's four callbacks and ignores any other
 * action.
 */
package galsavo.com.rimetalk.sdk.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavilin.bluetoothlib.BluetoothServiceManager;

import galsavo.com.rimetalk.sdk.device.delegate.DeviceDelegate;

/**
 * The only way into the Bluetooth library: starts it as master for the PTT device, and hands its
 * SPP broadcasts on to the delegate.
 */
public class DeviceManager {
	Context context;
	DeviceDelegate deviceDelegate;
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothServiceManager.ACTION_SPP_CONNECTED.equals(action)) {
				deviceDelegate.connect();
			}
			else if(BluetoothServiceManager.ACTION_SPP_DISCONNECTED.equals(action)) {
				// The status is 0 when the broadcast carries no EXTRA_STATUS_DATA.
				deviceDelegate.disconnect(intent.getIntExtra(BluetoothServiceManager.EXTRA_STATUS_DATA, 0));
			}
			else if(BluetoothServiceManager.ACTION_SPP_PUSHDOWN.equals(action)) {
				deviceDelegate.pttDown();
			}
			else if(BluetoothServiceManager.ACTION_SPP_PUSHUP.equals(action)) {
				deviceDelegate.pttUp();
			}
		}
	};
	
	public void init(Context context, DeviceDelegate deviceDelegate) {
		this.context = context;
		this.deviceDelegate = deviceDelegate;
		BluetoothServiceManager.Init(context, BluetoothServiceManager.API_MODE_MASTER, BluetoothServiceManager.API_MODE_RIMEKIT);
		context.registerReceiver(receiver, BluetoothServiceManager.ReceiverIntentFilter());
	}
	
	public void connect() {
		BluetoothServiceManager.BluetoothConnect(BluetoothServiceManager.API_MODE_SPP);
	}
	
	public void disconnect() {
		BluetoothServiceManager.BluetoothClose(BluetoothServiceManager.API_MODE_SPP);
	}
	
	public boolean isConnected() {
		return BluetoothServiceManager.BluetoothConnected(BluetoothServiceManager.API_MODE_SPP);
	}
	
	public void destroy() {
		// Unregistering before Exit means no further SPP broadcast reaches the delegate while the
		// library shuts down.
		context.unregisterReceiver(receiver);
		BluetoothServiceManager.Exit(context);
	}
}
