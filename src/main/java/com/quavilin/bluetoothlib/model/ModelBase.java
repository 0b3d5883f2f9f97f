/*
 * Holds, for one target device, which Bluetooth profiles (A2DP, headset, SPP) are used, which are
 * connected, and the response flag for each one. The constructor sets the use and response flags
 * once from an integer API mode. The connect flags start false and change only through their
 * setters, so whatever drives the connection has to keep them current. Of the use flags, only
 * useA2dp can be changed after construction, and the response flags stay as the mode set them.
 */
package com.quavilin.bluetoothlib.model;

import android.bluetooth.BluetoothDevice;

import com.quavilin.bluetoothlib.BluetoothServiceManager;

public class ModelBase {
    /**
     * Mode value handled here alongside the modes defined on BluetoothServiceManager; it turns on
     * only the headset, for both use and response.
     */
    private static final int API_MODE_GEAR2 = 5;

    protected boolean useA2dp;
    protected boolean useHeadset;
    protected boolean useSpp;

    /**
     * Live connection state per profile, unlike the use and response flags, which are fixed by the
     * mode.
     */
    protected boolean connectA2dp;
    protected boolean connectHeadset;
    protected boolean connectSpp;

    protected boolean responseA2dp;
    protected boolean responseHeadset;
    protected boolean responseSpp;

    protected BluetoothDevice bluetoothDevice;

    /**
     * An apiMode matching none of the cases leaves every flag false. Example: API_MODE_NPS300
     * turns on all three use flags but leaves responseA2dp false.
     */
    public ModelBase(int apiMode) {
        switch (apiMode) {
            case API_MODE_GEAR2:
                useA2dp = false;
                useHeadset = true;
                useSpp = false;
                responseA2dp = false;
                responseHeadset = true;
                responseSpp = false;
                break;
            case BluetoothServiceManager.API_MODE_TEST:
                useA2dp = true;
                useHeadset = true;
                useSpp = false;
                responseA2dp = true;
                responseHeadset = true;
                responseSpp = false;
                break;
            // NWT and PTT share one profile set: A2DP and SPP in use and responding, no headset.
            case BluetoothServiceManager.API_MODE_NWT:
            case BluetoothServiceManager.API_MODE_PTT:
                useA2dp = true;
                useHeadset = false;
                useSpp = true;
                responseA2dp = true;
                responseHeadset = false;
                responseSpp = true;
                break;
            // NPS300 and RIMEKIT use every profile, but A2DP is the one whose response flag stays
            // false.
            case BluetoothServiceManager.API_MODE_NPS300:
            case BluetoothServiceManager.API_MODE_RIMEKIT:
                useA2dp = true;
                useHeadset = true;
                useSpp = true;
                responseA2dp = false;
                responseHeadset = true;
                responseSpp = true;
                break;
        }
    }

    /**
     * The only use flag with a setter, so A2DP can be switched after the mode has chosen it; the
     * other use flags keep their constructor values.
     */
    public void setUseA2dp(boolean useA2dp) {
        this.useA2dp = useA2dp;
    }

    public boolean isUseA2dp() {
        return useA2dp;
    }

    public boolean isUseHeadset() {
        return useHeadset;
    }

    public boolean isUseSpp() {
        return useSpp;
    }

    public boolean isConnectA2dp() {
        return connectA2dp;
    }

    public void setConnectA2dp(boolean connectA2dp) {
        this.connectA2dp = connectA2dp;
    }

    public boolean isConnectHeadset() {
        return connectHeadset;
    }

    public void setConnectHeadset(boolean connectHeadset) {
        this.connectHeadset = connectHeadset;
    }

    public boolean isConnectSpp() {
        return connectSpp;
    }

    public void setConnectSpp(boolean connectSpp) {
        this.connectSpp = connectSpp;
    }

    public boolean isResponseA2dp() {
        return responseA2dp;
    }

    public boolean isResponseHeadset() {
        return responseHeadset;
    }

    public boolean isResponseSpp() {
        return responseSpp;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
