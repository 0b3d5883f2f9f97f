/*
 * Runs an Android service that a client in the same process binds to, then drives Bluetooth
 * headset, audio media and SPP links through it. onCreate fetches the shared BluetoothManager with
 * the application context. LocalBinder hands the client this service instance. Each public method
 * maps a mode constant or an argument onto one BluetoothManager call.
 */
package android.bluetooth.backgroud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quavilin.bluetoothlib.BluetoothManager;
import com.quavilin.bluetoothlib.BluetoothServiceManager;
import com.quavilin.bluetoothlib.LOGE;

public class BluetoothService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private static final String TAG = BluetoothService.class.getSimpleName();
	/**
	 * Null until onCreate runs. BluetoothConnect and both BluetoothClose overloads dereference it,
	 * so they need the service to have been created first.
	 */
	private BluetoothManager mBluetoothManager = null;
	@Override
	public void onCreate() {
		LOGE.Log(TAG, "onCreate()", "Service on Create");
		mBluetoothManager = BluetoothManager.getInstance(this.getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		LOGE.Log(TAG, "onBind()", "Service on Bind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		LOGE.Log(TAG, "onUnBind()", "Service on UnBind");
		return super.onUnbind(intent);
	}
	
	/**
	 * getService returns the enclosing service itself, so a bound client calls its public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothService getService(){
			return BluetoothService.this;
		}
	}
	
	
	
	
	/**
	 * Mode is compared against three constants in turn; any other value starts nothing and reports
	 * nothing.
	 */
	public void BluetoothConnect(int mode){
		if(mode == BluetoothServiceManager.API_MODE_HEADSET){
			mBluetoothManager.btStartHeadset();
		} else if(mode == BluetoothServiceManager.API_MODE_AUDIO){
			mBluetoothManager.btStartAudioMedia();
		} else if(mode == BluetoothServiceManager.API_MODE_SPP){
			mBluetoothManager.btStartSpp();
		}
	}
	/**
	 * Cancels all three links in the order audio, SPP, headset, whether or not each one is active.
	 */
	public void BluetoothClose(){
		mBluetoothManager.btCancelAudioMedia();
		mBluetoothManager.btCancelSpp();
		mBluetoothManager.btCancelHeadset();
	}
	public void BluetoothClose(int mode){
		if(mode == BluetoothServiceManager.API_MODE_AUDIO){
			mBluetoothManager.btCancelAudioMedia();
		} else if(mode == BluetoothServiceManager.API_MODE_SPP){
			mBluetoothManager.btCancelSpp();
		} else if(mode == BluetoothServiceManager.API_MODE_HEADSET){
			mBluetoothManager.btCancelHeadset();
		}
		
	}
	/**
	 * Reads static connection flags, so it does not touch mBluetoothManager; an unrecognised mode
	 * returns false.
	 */
	public boolean BluetoothConnected(int mode){
		if(mode == BluetoothServiceManager.API_MODE_AUDIO)		return BluetoothManager.getA2dpConnected();
		else if(mode == BluetoothServiceManager.API_MODE_SPP)	return BluetoothManager.getSppConnected();
		else if(mode == BluetoothServiceManager.API_MODE_HEADSET)return BluetoothManager.getHeadsetConnected();
		return false;	
	}
	
	/**
	 * This and the delegates below call the no-argument getInstance rather than the field set in
	 * onCreate.
	 */
	public void BluetoothHeadsetRecordStart(){
		BluetoothManager.getInstance().btHeadsetRecordStart();
	}
	public void BluetoothHeadsetRecordStop(){
		BluetoothManager.getInstance().btHeadsetRecordStop();
	}
	public void BluetoothSendSpeakerOn(boolean bSpeakerOn){
		BluetoothManager.getInstance().SendSpeakerOn(bSpeakerOn);
	}
	public void BluetoothSendMicOn(boolean bMicOn){
		BluetoothManager.getInstance().SendMicOn(bMicOn);
	}
	public void BluetoothSendSpeakerMicToggle(boolean bOn){
		BluetoothManager.getInstance().SendSpeakerMicOn(bOn);
	}	
	public void BluetoothSendVibration(byte Motor_Type){
		BluetoothManager.getInstance().SendVibration(Motor_Type);
	}	
	public void BluetoothSendTone(byte Tone_Type){
		BluetoothManager.getInstance().SendTone(Tone_Type);
	}
	public void BluetoothSendToneVolume(byte Tone_Volume_Type, int Volume){
		BluetoothManager.getInstance().SendToneVolume(Tone_Volume_Type, Volume);
	}
	public void BluetoothSendAudioVolume(int Volume){
		BluetoothManager.getInstance().SendAudioVolume(Volume);
	}
	public void BluetoothSendPhoneBettery(int bettery_State, int bettery_Value){
		BluetoothManager.getInstance().SendPhoneBettery(bettery_State, bettery_Value);
	}	
}
