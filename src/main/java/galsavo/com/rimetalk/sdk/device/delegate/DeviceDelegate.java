package galsavo.com.rimetalk.sdk.device.delegate;

/**
 * Callbacks from the Bluetooth PTT device: connected, disconnected (with the library's status
 * code), PTT button down and up.
 */
public interface DeviceDelegate {
	void connect();
	void disconnect(int state);
	void pttDown();
	void pttUp();
}
