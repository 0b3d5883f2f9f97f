/*
 * Keeps one shared instance that drives a paired Bluetooth accessory over three links: an SPP
 * socket run by ConnectThread, and the A2DP and headset profiles reached through system binder
 * interfaces. getInstance(Context) creates the instance and starts binding both profile services.
 * The ServiceConnection callbacks fill mA2dpService and mHeadsetService later, so profile calls
 * made before those callbacks arrive find null proxies. isPairedDevices chooses the target device
 * and stores it in mBtDevice for the start, cancel and state calls. That device is either the one
 * held by BluetoothServiceManager's model or the first bonded device whose name contains the
 * fragment for the current API mode. Results reach the app only as broadcasts carrying a status or
 * a connection-state extra.
 */
package com.quavilin.bluetoothlib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.bluetooth.IBluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavilin.bluetoothlib.thread.ConnectThread;
import com.quavilin.bluetoothlib.thread.MipNPTConnectedThread;
import com.quavilin.bluetoothlib.thread.OPENConnectedThread;
import com.quavilin.bluetoothlib.thread.ServerThread;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class BluetoothManager {

	/**
	 * Action used with broadCastSendConnection, carrying BluetoothProfile.EXTRA_STATE as connected
	 * or disconnected for the media profile; the next constant does the same for the headset
	 * profile.
	 */
	public static String ACTION_A2DP_CONNECTION_STATE_CHANGED = "com.quavilin.bluetoothlib.ACTION_A2DP_CONNECTION_STATE_CHANGED";
	public static String ACTION_HEADSET_CONNECTION_STATE_CHANGED = "com.quavilin.bluetoothlib.ACTION_HEADSET_CONNECTION_STATE_CHANGED";

	String TAG = BluetoothManager.class.getSimpleName();

	/**
	 * Name fragments matched against bonded device names in isPairedDevices; which fragment
	 * applies depends on BluetoothServiceManager.API_MODE().
	 */
	private String nwtDeviceName = "NWT-";
	private String nrpBtDeviceName = "NRP-BT";
	private String testDeviceName = "DR-BT140Q";
	private String gear2DeviceName = "GEAR 2";
	private String npsDeviceName = "NPS300";
	private String pttDeviceName = "PTT_";
	private String rimekitDeviceName = "RimekitPTT";

	/**
	 * Default adapter; isPairedDevices fills it only when it is null, while btStartSpp and
	 * btStartAudioMedia fetch it again on every call.
	 */
	private BluetoothAdapter mBTAdapter;

	/**
	 * Shared instance: created by getInstance(Context), set to null by Exit(), and read through
	 * instance by the static status getters and several instance methods.
	 */
	private static BluetoothManager instance;

	private Context mContext;
	/**
	 * Public and never set true in this class; btStartSpp reports an existing link instead of
	 * reconnecting when it is true, and btCancelSpp clears it.
	 */
	public boolean isSppConnected;

	/**
	 * Listening thread for incoming SPP connections; serverStart replaces it and serverStop
	 * cancels it.
	 */
	private ServerThread mServerThread = null;
	/**
	 * Outgoing SPP connect attempt; the Send methods write only when both it and its
	 * getConnectedThread() are non-null.
	 */
	private ConnectThread mConnectThread = null;

	/**
	 * Binder proxies for the system A2DP and headset services. The ServiceConnection callbacks
	 * fill them, or, for A2DP on SDK 16 and below, the reflective lookup does; until then they are
	 * null.
	 */
	private IBluetoothA2dp mA2dpService = null;
	private IBluetoothHeadset mHeadsetService = null;

	/**
	 * Target device chosen by isPairedDevices; it is passed to every profile call and to
	 * ConnectThread.
	 */
	public BluetoothDevice mBtDevice = null;

	// 연결된 SPP 연결상태
	public static boolean getSppConnected() {
		// Returns false before getInstance(Context) has run and after Exit().
		if (instance == null) {
			return false;
		}
		return instance.isSppConnected;
	}

	// 헤드셋 음성통화 연결상태
	public static boolean getHeadsetConnected() {
		boolean ret = false;
		// A null instance or a headset proxy that is not yet bound throws inside this try, so the
		// stack trace is printed and the result stays false.
		try {
			// isPairedDevices runs first so that mBtDevice is refreshed before the state query.
			if (instance.isPairedDevices()) {
				if (instance.mHeadsetService.getConnectionState(instance.mBtDevice, instance.mContext.getAttributionSource()) == BluetoothHeadset.STATE_CONNECTED) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 미디어 각종 소리의 연결상태
	public static boolean getA2dpConnected() {
		boolean ret = false;
		if (instance != null) {
			// With no A2DP proxy yet, a bind is started. Above SDK 16 the proxy is set only later
			// by onServiceConnected; at SDK 16 and below it is fetched here directly by
			// reflection.
			if (instance.mA2dpService == null) {
				if (android.os.Build.VERSION.SDK_INT > 16) {
					instance.getIBluetoothA2dp(instance.mContext);
				} else {
					instance.mA2dpService = instance.getIBluetoothA2dp();
				}
				try {
					if (instance.mA2dpService != null) {
						if (instance.isPairedDevices()) {
							if (instance.mA2dpService.getConnectionState(instance.mBtDevice, instance.mContext.getAttributionSource()) == BluetoothProfile.STATE_CONNECTED) {
								ret = true;
							}
						}
					}
				} catch (RemoteException e) {

				} catch (Exception e) {

				}
			} else {
				// With a bound proxy, the last chosen mBtDevice is used as it is, without running
				// isPairedDevices again.
				try {
					if (instance.mA2dpService.getConnectionState(instance.mBtDevice, instance.mContext.getAttributionSource()) == BluetoothProfile.STATE_CONNECTED) {
						ret = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {

				}
			}
		}

		return ret;
	}

	/**
	 * Unbinds the headset service on every SDK but the A2DP service only above SDK 17, then clears
	 * the instance so the next getInstance(Context) builds a new one. getInstance(Context) must
	 * have run before this.
	 */
	public static void Exit() {

		instance.closeIBluetoothHeadset(instance.mContext);
		if (android.os.Build.VERSION.SDK_INT > 17) {
			instance.closeIBluetoothA2dp(instance.mContext);
		}

		instance = null;
	}

	// 이곳을 통해서 접근한다
	public static BluetoothManager getInstance(Context mContext) {
		// Only the first call builds the instance and calls BluetoothServiceManager.API_MODE();
		// the value it returns is not used here.
		if (instance == null) {
			instance = new BluetoothManager(mContext);

			BluetoothServiceManager.API_MODE();
		}

		BluetoothAdapter.getDefaultAdapter();

		// Every call, not only the first, starts a bind for any profile proxy that is still null.
		if (instance.mHeadsetService == null) {
			instance.getIBluetoothHeadset(mContext);
		}

		if (instance.mA2dpService == null) {
			// Above SDK 16 the proxy comes through bindService and mConnection; at SDK 16 and
			// below it is read at once by reflection.
			if (android.os.Build.VERSION.SDK_INT > 16) {
				instance.getIBluetoothA2dp(instance.mContext);
			} else {
				instance.mA2dpService = instance.getIBluetoothA2dp();
			}
		}

		return instance;
	}

	// 이곳을 통해서 접근한다
	public static BluetoothManager getInstance() {
		return instance;
	}

	public BluetoothManager(Context context) {
		mContext = context;
	}

	// 서버소켓연결
	synchronized public void serverStart() {
		// Any running server thread is cancelled first, so this class holds at most one
		// ServerThread at a time.
		if (mServerThread != null) {
			mServerThread.cancel();
			mServerThread = null;
		}
		mServerThread = new ServerThread(mContext);
		mServerThread.start();
	}

	// 서버소켓 종료요청
	synchronized public void serverStop() {
		if (mServerThread != null) {
			mServerThread.cancel();
			mServerThread = null;
		}
	}

	// 스피커 온오프
	synchronized public void SendSpeakerOn(boolean on) {
		// Each Send method writes only over an established SPP link and otherwise returns
		// silently; speaker, mic and vibration requests are sent only in API_MODE_NPS300.
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
				mConnectThread.getConnectedThread().write(MipNPTConnectedThread.REQ_SPEAKER(on));
			}
		}
	}

	// 마이크 온오프
	synchronized public void SendMicOn(boolean on) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
				mConnectThread.getConnectedThread().write(MipNPTConnectedThread.REQ_MIC(on));
			}
		}
	}

	// 스피커 마이크 온오프
	synchronized public void SendSpeakerMicOn(boolean on) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
				mConnectThread.getConnectedThread().write(MipNPTConnectedThread.REQ_SPEAKER_MIC(on));
			}
		}
	}

	// 진동 RPT 요청
	synchronized public void SendVibration(byte bValue) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
				System.out.println("============> start vib write");
				mConnectThread.getConnectedThread().write(MipNPTConnectedThread.REQ_VIBRATION(bValue));
			}
		}
	}

	// 톤 RPT 요청
	synchronized public void SendTone(byte channel) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			// The tone request uses the OPENConnectedThread format in PTT mode and the
			// MipNPTConnectedThread format in NPS300 mode; in any other mode nothing is sent.
			if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_PTT) {
				mConnectThread.getConnectedThread().write(OPENConnectedThread.REQ_TONE(channel));
			} else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
				mConnectThread.getConnectedThread().write(MipNPTConnectedThread.REQ_TONE(channel));
			}
		}
	}

	// 톤 볼륨 RPT 요청
	synchronized public void SendToneVolume(byte channel, int percentage) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			// Volume, battery and charging requests always use the OPENConnectedThread format,
			// whatever the API mode.
			mConnectThread.getConnectedThread().write(OPENConnectedThread.REQ_TONE_VOLUME(channel, percentage));
		}
	}

	// 오디오 볼륨 RPT 요청
	synchronized public void SendAudioVolume(int percentage) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			mConnectThread.getConnectedThread().write(OPENConnectedThread.REQ_AUDIO_VOLUME(percentage));
		}
	}

	// BT배터리 REQ
	synchronized public void SendBtBettery() {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			mConnectThread.getConnectedThread().write(OPENConnectedThread.REQ_BT_BATTERY());
		}
	}

	// 폰배터리 정보 REQ
	synchronized public void SendPhoneBettery(int info, int signal) {
		if (mConnectThread != null) {
			if(mConnectThread.getConnectedThread() != null) {
				mConnectThread.getConnectedThread().write(OPENConnectedThread.REQ_PHONE_BATTERY(info, signal));
			}
		}
		// Logged whether or not anything was written.
		LOGE.Log(TAG, getClass().getName(), "Write Phone buffer ===> " + OPENConnectedThread.REQ_PHONE_BATTERY(info, signal));
	}

	// 충전정보 REQ
	synchronized public void SendCharging(boolean isCharging) {
		if (mConnectThread != null && mConnectThread.getConnectedThread() != null) {
			mConnectThread.getConnectedThread().write(OPENConnectedThread.REQ_CHARGING(isCharging));
		}
	}

	/**
	 * Returns true and sets mBtDevice once a target is known. A device held by
	 * BluetoothServiceManager's model always wins over a search of the bonded list.
	 */
	public boolean isPairedDevices() {

		if (mBTAdapter == null) {
			mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		if (BluetoothServiceManager.getInstance().model.getBluetoothDevice() == null) {
			int iPos = -1;
			BluetoothDevice device = null;
			Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();

			String deviceName = null;
			// 페어링된 장치 이름이 지정된 이름이면 연결중단
			Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
			while (iterator.hasNext()) {

				device = iterator.next();

				// In NWT mode the name must contain nwtDeviceName or nrpBtDeviceName. That
				// case-sensitive test is repeated without case below. Each other mode uses one
				// fixed fragment.
				if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NWT) {
					iPos = device.getName().indexOf(instance.nwtDeviceName);

					if (iPos > -1) {
						deviceName = instance.nwtDeviceName;
					} else {
						iPos = device.getName().indexOf(instance.nrpBtDeviceName);
						if (iPos > -1) {
							deviceName = instance.nrpBtDeviceName;
						}
					}

				} else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_PTT) {
					deviceName = instance.pttDeviceName;
				} else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_TEST) {
					deviceName = instance.testDeviceName;
				} else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_NPS300) {
					deviceName = instance.npsDeviceName;
				} else if (BluetoothServiceManager.API_MODE() == BluetoothServiceManager.API_MODE_RIMEKIT) {
					deviceName = instance.rimekitDeviceName;
				}

				if (deviceName != null) {
					// Example: in PTT mode a bonded device named "ptt_radio" becomes "PTT_RADIO",
					// contains "PTT_" at index 0, and so is chosen.
					iPos = device.getName().toUpperCase().indexOf(deviceName.toUpperCase());

					if (iPos > -1) {
						break;
					}
				}
				// Reset on each pass that does not match, so after the loop device is non-null
				// only when a break happened on a match; an empty bonded set returns false.
				device = null;
			}

			if (device != null) {
				mBtDevice = device;
				return true;
			} else {
				return false;
			}
		} else {
			mBtDevice = BluetoothServiceManager.getInstance().model.getBluetoothDevice();
			return true;
		}
	}

	// SPP 클라이언트 스타트
	synchronized public boolean btStartSpp() {
		boolean ret = true;
		// An existing link is broadcast as connected with status ERROR_NO, and no new thread is
		// started; ret stays true.
		if (isSppConnected == true) {

			broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_CONNECTED", BluetoothServiceManager.ERROR_NO);
			LOGE.Log(getClass().getSimpleName(), "btStartSpp", "ACTION_SPP_CONNECTED");

		} else {

			isSppConnected = false;
			// 아직 연결시도 중인 이전 스레드는 중단한다
			if (mConnectThread != null) {
				mConnectThread.Cancel();
			}
			mConnectThread = null;

			mBTAdapter = BluetoothAdapter.getDefaultAdapter();

			// Bluetooth off broadcasts ERROR_BTOFF and a missing paired target broadcasts
			// ERROR_NOPARING, both returning false; true means only that a connect attempt was
			// started.
			if (mBTAdapter.isEnabled() == false) {
				ret = false;
				broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED", BluetoothServiceManager.ERROR_BTOFF);
			} else {

				if (isPairedDevices()) {
					mConnectThread = new ConnectThread(mBtDevice, mContext);
					mConnectThread.start();
				} else {
					ret = false;
					broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED", BluetoothServiceManager.ERROR_NOPARING);
				}
			}
		}
		return ret;
	}

	// 미디어 모듈 클라이언트 스타트
	synchronized public boolean btStartAudioMedia() {

		boolean ret = false;

		mBTAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBTAdapter.isEnabled() == false) {
			broadCastSend("com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED", BluetoothServiceManager.ERROR_BTOFF);
		} else {
			if (isPairedDevices() == false) {
				broadCastSend("com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED", BluetoothServiceManager.ERROR_NOPARING);
			} else {

				// Same lazy bind as in getInstance. After an asynchronous bind the proxy stays
				// null until mConnection fires, and the null check below then broadcasts
				// ERROR_FAILED.
				if (mA2dpService == null) {
					if (android.os.Build.VERSION.SDK_INT > 16) {
						getIBluetoothA2dp(mContext);
					} else {
						mA2dpService = getIBluetoothA2dp();
					}
				}

				if (mA2dpService == null) {
					broadCastSend("com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
				} else {
					try {
						// A connect is requested only from the fully disconnected state.
						// Connecting, connected or disconnecting states are all broadcast as
						// connected and return true.
						if (mA2dpService.getConnectionState(mBtDevice, mContext.getAttributionSource()) == BluetoothProfile.STATE_DISCONNECTED) {
							// A true here means connect() accepted the request; no broadcast is
							// sent from this method on success.
							if (mA2dpService.connect(mBtDevice, mContext.getAttributionSource())) {
								ret = true;
							} else {
								broadCastSend("com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
							}
						} else {
							broadCastSendConnection(ACTION_A2DP_CONNECTION_STATE_CHANGED, true);
							ret = true;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						broadCastSend("com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
					}
				}
			}
		}

		return ret;
	}

	// 헤드셋 클라이언트 스타트
	synchronized public boolean btStartHeadset() {
		boolean ret = false;

		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter.isEnabled() == false) {
			broadCastSend("com.quavilin.bluetoothlib.ACTION_HEADSET_DISCONNECTED", BluetoothServiceManager.ERROR_BTOFF);
		} else {
			if (isPairedDevices() == false) {
				broadCastSend("com.quavilin.bluetoothlib.ACTION_HEADSET_DISCONNECTED", BluetoothServiceManager.ERROR_NOPARING);
				return ret;
			}

			try {
				// An existing headset connection is broadcast as a connected state change and
				// returns true. Otherwise connect() is requested, and a refusal broadcasts
				// ERROR_FAILED.
				if (getHeadsetConnected()) {
					broadCastSendConnection(ACTION_HEADSET_CONNECTION_STATE_CHANGED, true);
					return true;
				} else {
					if (!instance.mHeadsetService.connect(instance.mBtDevice, mContext.getAttributionSource())) {
						broadCastSend("com.quavilin.bluetoothlib.ACTION_HEADSET_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
					} else {
						ret = true;
					}
				}
			} catch (RemoteException e) {
				broadCastSend("com.quavilin.bluetoothlib.ACTION_HEADSET_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
			}
		}

		return ret;
	}

	// SPP 클라이언트 스탑
	synchronized public void btCancelSpp() {

		// With no connect thread there is nothing to stop, so ERROR_FAILED is broadcast.
		if (mConnectThread == null) {
			// Application에서는 아래와 같이 넘겨준다
			// 0 = 고의적인 통신연결 종료일때
			// 1 = 통신 시작시 지정된 블루투스 장치가 존재하지 않았을때(페어링된 리스트 없음 - 설정메뉴참조)
			// 2 = 시스템 기능 오류
			// 3 = 블루투스 장치가 동작상태가 아님(설정메뉴참조)
			broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
		} else {
			// Not connected: a connect attempt still running is cancelled, then status 0 is
			// broadcast.
			if (getSppConnected() == false) {
				mConnectThread.Cancel();
				broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED", BluetoothServiceManager.ERROR_NO);
				LOGE.Log(getClass().getSimpleName(), "btCancelSpp", "ACTION_SPP_DISCONNECTED");
			} else {
				// With a live link the connect thread and then its connected thread are cancelled,
				// the flag is cleared, and the disconnect broadcast follows the pause.
				mConnectThread.Cancel();

				if (isSppConnected == true) {
					if (mConnectThread.getConnectedThread() != null) {
						mConnectThread.getConnectedThread().cancel();
					}
				}

				isSppConnected = false;

				try {
					// This sleep runs inside a synchronized method, so other synchronized calls on
					// this object wait out the 200 ms. An interrupt is only printed, and the
					// broadcast still goes out.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				broadCastSend("com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED", BluetoothServiceManager.ERROR_NO);
				LOGE.Log(getClass().getSimpleName(), "btCancelSpp", "ACTION_SPP_DISCONNECTED");
			}
		}
	}

	// A2DP 미디어 클라이언트 스탑
	synchronized public void btCancelAudioMedia() {

		if (mA2dpService == null) {
			// Application에서는 아래와 같이 넘겨준다
			// 0 = 고의적인 통신연결 종료일때
			// 1 = 통신 시작시 지정된 블루투스 장치가 존재하지 않았을때(페어링된 리스트 없음 - 설정메뉴참조)
			// 2 = 시스템 기능 오류
			// 3 = 블루투스 장치가 동작상태가 아님(설정메뉴참조)
			broadCastSend("com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
		} else {

			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			// The state is read from the adapter for the A2DP profile as a whole, not for
			// mBtDevice. disconnect() is requested only when it is connected, and a disconnected
			// state change is broadcast only if that call throws or the profile is not connected.
			int state = mBtAdapter.getProfileConnectionState(BluetoothA2dp.A2DP);
			if (state == BluetoothA2dp.STATE_CONNECTED) {
				try {
					instance.mA2dpService.disconnect(instance.mBtDevice, mContext.getAttributionSource());
				} catch (Exception e) {
					e.printStackTrace();
					broadCastSendConnection(ACTION_A2DP_CONNECTION_STATE_CHANGED, false);
				}
			} else {
				broadCastSendConnection(ACTION_A2DP_CONNECTION_STATE_CHANGED, false);
			}
		}
	}

	/**
	 * Unlike btCancelAudioMedia this method is not synchronized; otherwise it follows the same
	 * steps for the headset profile.
	 */
	public void btCancelHeadset() {
		if (mHeadsetService == null) {
			broadCastSend("com.quavilin.bluetoothlib.ACTION_HEADSET_DISCONNECTED", BluetoothServiceManager.ERROR_FAILED);
		} else {
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			int state = mBtAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
			if (state == BluetoothHeadset.STATE_CONNECTED) {
				try {
					instance.mHeadsetService.disconnect(instance.mBtDevice, mContext.getAttributionSource());
				} catch (Exception e) {
					e.printStackTrace();
					broadCastSendConnection(ACTION_HEADSET_CONNECTION_STATE_CHANGED, false);
				}
			} else {
				broadCastSendConnection(ACTION_HEADSET_CONNECTION_STATE_CHANGED, false);
			}

		}
	}

	/**
	 * Opens a SCO audio link through a virtual voice call on the headset service; the headset
	 * proxy must already be bound, and a RemoteException is only printed.
	 */
	public void btHeadsetRecordStart() {
		try {
			instance.mHeadsetService.startScoUsingVirtualVoiceCall(mContext.getAttributionSource());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of btHeadsetRecordStart; it closes the virtual-call SCO link with the same
	 * preconditions.
	 */
	public void btHeadsetRecordStop() {
		try {
			instance.mHeadsetService.stopScoUsingVirtualVoiceCall(mContext.getAttributionSource());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the "bluetooth_a2dp" binder through the hidden android.os.ServiceManager by
	 * reflection, then wraps it by calling asInterface on the first nested class of
	 * IBluetoothA2dp. Any failure is swallowed, and null is returned.
	 */
	private IBluetoothA2dp getIBluetoothA2dp() {
		IBluetoothA2dp ibta = null;

		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);

			IBinder binder = (IBinder) getServiceMethod.invoke(null, "bluetooth_a2dp");

			Class<?> profileClass = Class.forName("android.bluetooth.IBluetoothA2dp");

			Class<?> stubClass = profileClass.getDeclaredClasses()[0];
			Method asInterfaceMethod = stubClass.getDeclaredMethod("asInterface", IBinder.class);
			asInterfaceMethod.setAccessible(true);
			ibta = (IBluetoothA2dp) asInterfaceMethod.invoke(null, binder);
		} catch (Exception e) {}

		if (ibta != null) {
			LOGE.Log(TAG, "getIBluetoothA2dp()", "A2DP Service Bind");
		} else {
			LOGE.Log(TAG, "getIBluetoothA2dp()", "Could not bind to Bluetooth A2DP Service");
		}
		return ibta;
	}

	/**
	 * Resolves services for the IBluetoothA2dp action and binds the single system match through
	 * mConnection; the proxy arrives later in onServiceConnected.
	 */
	public void getIBluetoothA2dp(Context ownerContext) {
		Intent intent = new Intent(IBluetoothA2dp.class.getName());

		List<ResolveInfo> results = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (results != null) {
			ComponentName comp = null;
			for (int i = 0; i < results.size(); i++) {
				ResolveInfo ri = results.get(i);
				// Services from packages without FLAG_SYSTEM are skipped, so only a
				// system-provided service is bound.
				if ((ri.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					continue;
				ComponentName foundComp = new ComponentName(ri.serviceInfo.applicationInfo.packageName,
						ri.serviceInfo.name);
				// A second system match throws IllegalStateException instead of picking one. It is
				// not caught here, so it reaches callers such as getInstance.
				if (comp != null) {
					throw new IllegalStateException("Multiple system services handle " + this + ": " + comp + ", "
							+ foundComp);
				}
				comp = foundComp;
			}
			intent.setComponent(comp);

			// With no system match comp stays null and no bind is tried; a false from bindService
			// is logged the same way.
			if ((comp == null) || (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))) {
				LOGE.Log(TAG, "getIBluetoothA2dp()", "Could not bind to Bluetooth A2DP Service with " + intent);
				return;
			}
			LOGE.Log(TAG, "getIBluetoothA2dp()", "A2DP Service Bind");
		} else {
			LOGE.Log(TAG, "getIBluetoothA2dp()", "Could not bind to Bluetooth A2DP Service with " + intent);
		}
	}

	/**
	 * Pairs with the bind made through mConnection in getIBluetoothA2dp(Context).
	 */
	public void closeIBluetoothA2dp(Context ownerContext) {
		ownerContext.unbindService(mConnection);
	}

	/**
	 * Headset counterpart of getIBluetoothA2dp(Context), binding through mConnectionHeadset with
	 * the same system-only and single-match rules.
	 */
	public void getIBluetoothHeadset(Context ownerContext) {
		Intent intent = new Intent(IBluetoothHeadset.class.getName());

		List<ResolveInfo> results = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (results != null) {
			ComponentName comp = null;
			for (int i = 0; i < results.size(); i++) {
				ResolveInfo ri = results.get(i);

				if ((ri.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					continue;
				ComponentName foundComp = new ComponentName(ri.serviceInfo.applicationInfo.packageName,
						ri.serviceInfo.name);
				if (comp != null) {
					throw new IllegalStateException("Multiple system services handle " + this + ": " + comp + ", "
							+ foundComp);
				}
				comp = foundComp;
			}
			intent.setComponent(comp);
			if ((comp == null) || (!mContext.bindService(intent, mConnectionHeadset, Context.BIND_AUTO_CREATE))) {
				LOGE.Log(TAG, "getIBluetoothHeadset()", "Could not bind to Bluetooth Headset Service with " + intent);
				return;
			} else {
				LOGE.Log(TAG, "getIBluetoothHeadset()", "Headset Service Bind");
			}
		} else {
			LOGE.Log(TAG, "getIBluetoothHeadset", "Could not bind to Bluetooth Headset Service with " + intent);
		}
	}

	public void closeIBluetoothHeadset(Context ownerContext) {
		ownerContext.unbindService(mConnectionHeadset);
	}

	/**
	 * Only onServiceConnected writes the proxy; onServiceDisconnected just logs and leaves
	 * mA2dpService as it was.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mA2dpService = IBluetoothA2dp.Stub.asInterface(service);
			LOGE.Log(BluetoothManager.this.TAG, "getIBluetoothA2dp()", "A2DP Service Connected");
		}

		public void onServiceDisconnected(ComponentName className) {
			LOGE.Log(BluetoothManager.this.TAG, "getIBluetoothA2dp()", "A2DP Service Disconnected");
		}
	};

	/**
	 * Same pattern for the headset proxy: set on connect, unchanged on disconnect.
	 */
	public ServiceConnection mConnectionHeadset = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mHeadsetService = IBluetoothHeadset.Stub.asInterface(service);
			LOGE.Log(BluetoothManager.this.TAG, "getIBluetoothHeadset()", "Headset Service Connected");
		}

		public void onServiceDisconnected(ComponentName className) {
			LOGE.Log(BluetoothManager.this.TAG, "getIBluetoothHeadset()", "Headset Service Disconnected");
		}
	};

	// Application 에 응용프로그램에서는 BroadcastReceiver 를 생성해야 한다
	public void broadCastSend(String action) {
		Intent intentBroadCast = new Intent(action);
		mContext.sendBroadcast(intentBroadCast);
	}

	// Application 에 응용프로그램에서는 BroadcastReceiver 를 생성해야 한다
	public void broadCastSend(String action, String strValue) {
		Intent intentBroadCast = new Intent(action);
		intentBroadCast.putExtra("com.quavilin.bluetoothlib.EXTRA_STRING_DATA", strValue);
		mContext.sendBroadcast(intentBroadCast);
	}

	// Application 에 응용프로그램에서는 BroadcastReceiver 를 생성해야 한다
	public void broadCastSend(String action, int statusCode) {
		// The int overload puts its code under EXTRA_STATUS_DATA; the codes listed in btCancelSpp
		// go through this extra.
		Intent intentBroadCast = new Intent(action);
		intentBroadCast.putExtra("com.quavilin.bluetoothlib.EXTRA_STATUS_DATA", statusCode);
		mContext.sendBroadcast(intentBroadCast);
	}

	// Application 에 응용프로그램에서는 BroadcastReceiver 를 생성해야 한다
	public void broadCastSendConnection(String action, boolean isConnected) {
		// Maps the flag to BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED under the
		// standard EXTRA_STATE key, so receivers can read it the same way as a profile state
		// broadcast.
		Intent intentBroadCast = new Intent(action);
		int state = BluetoothProfile.STATE_DISCONNECTED;

		if (isConnected) {
			state = BluetoothProfile.STATE_CONNECTED;
		}

		intentBroadCast.putExtra(BluetoothProfile.EXTRA_STATE, state);

		mContext.sendBroadcast(intentBroadCast);
	}

}
