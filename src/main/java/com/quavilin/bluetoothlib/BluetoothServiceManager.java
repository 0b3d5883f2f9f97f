/*
 * Static facade around a bound BluetoothService that connects, closes and queries the SPP, A2DP
 * and headset profiles for the device family chosen at Init. Each request is forwarded to the
 * service on a shared pool of ten threads. Init stores the context, role and family, builds the
 * ModelBase and, in master role, registers two receivers and binds the service; Exit undoes this
 * in reverse. Profile state changes arrive in ConnetedRequestReceiver, which chains the remaining
 * profiles during a total connect or close through the isTotalConnect and isTotalDisconnect flags
 * and rebroadcasts library actions. NFC tags supply an address, which is looked up among bonded
 * devices, then by discovery, and then paired over SPP.
 */
package com.quavilin.bluetoothlib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.backgroud.BluetoothService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.quavilin.bluetoothlib.model.ModelBase;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class BluetoothServiceManager {
    public static final String TAG = BluetoothServiceManager.class.getSimpleName();

    /**
     * The A2DP and headset pairs are sent through broadCastSend(String, int), so they carry an
     * ERROR_ code in EXTRA_STATUS_DATA; all these actions are listed in ReceiverIntentFilter for
     * client receivers.
     */
    public static final String ACTION_SPP_CONNECTED = "com.quavilin.bluetoothlib.ACTION_SPP_CONNECTED";
    public static final String ACTION_SPP_DISCONNECTED = "com.quavilin.bluetoothlib.ACTION_SPP_DISCONNECTED";

    public static final String ACTION_A2DP_CONNECTED = "com.quavilin.bluetoothlib.ACTION_A2DP_CONNECTED";
    public static final String ACTION_A2DP_DISCONNECTED = "com.quavilin.bluetoothlib.ACTION_A2DP_DISCONNECTED";

    public static final String ACTION_HEADSET_CONNECTED = "com.quavilin.bluetoothlib.ACTION_HEADSET_CONNECTED";
    public static final String ACTION_HEADSET_DISCONNECTED = "com.quavilin.bluetoothlib.ACTION_HEADSET_DISCONNECTED";

    public static final String ACTION_SPP_BARCODE = "com.quavilin.bluetoothlib.ACTION_SPP_BARCODE";

    /**
     * The master receiver turns SCO on for push-down and off for push-up, but only while MIC_MODE
     * is MIC_MODE_PUSH.
     */
    public static final String ACTION_SPP_PUSHUP = "com.quavilin.bluetoothlib.ACTION_SPP_PUSHUP";
    public static final String ACTION_SPP_PUSHDOWN = "com.quavilin.bluetoothlib.ACTION_SPP_PUSHDOWN";

    /**
     * Boolean extra of ACTION_CONNECTED_RESPONSE, holding the answer to a connected query.
     */
    public static final String EXTRA_CONNECTED_DATA = "com.quavilin.bluetoothlib.EXTRA_CONNECTED_DATA";

    /**
     * A non-master side broadcasts REQUEST with a profile mode in EXTRA_STATUS_DATA; the master
     * receiver answers with RESPONSE carrying BluetoothConnected(mode).
     */
    public static final String ACTION_CONNECTED_REQUEST = "com.quavilin.bluetoothlib.ACTION_CONNECTED_REQUEST";
    public static final String ACTION_CONNECTED_RESPONSE = "com.quavilin.bluetoothlib.ACTION_CONNECTED_RESPONSE";

    /**
     * The vibration byte travels under this same string used as the extra key, both when sent by
     * broadCastSend(String, byte) and when read in the receiver.
     */
    public static final String ACTION_VIBRATION_REQUEST = "com.quavilin.bluetoothlib.ACTION_VIBRATION_REQUEST";

    /**
     * Status codes sent in EXTRA_STATUS_DATA of ACTION_DEVICE_SEARCH by the NFC search flow.
     */
    public static final String ACTION_DEVICE_SEARCH = "com.quavilin.bluetoothlib.ACTION_DEVICE_SEARCH";
    public static final String EXTRA_STATUS_DATA = "com.quavilin.bluetoothlib.EXTRA_STATUS_DATA";
    public static final String EXTRA_STRING_DATA = "com.quavilin.bluetoothlib.EXTRA_STRING_DATA";
    public static final int STATUS_DEVICE_PAIRING_OK = 0;
    public static final int STATUS_DEVICE_SEARCH_OK = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_NFC_ERROR = 3;
    public static final int STATUS_SEARCHING = 4;
    public static final int STATUS_BTOFF = 5;
    public static final int STATUS_CONNECTED = 6;

    /**
     * Registered in getBluetoothIntentFilter; bluetoothReceiver takes no action when it arrives.
     */
    private static final String ACTION_BLUETOOTH_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";

    /**
     * Built by Init from API_MODE; it is null until then, and its use and response flags decide
     * which profiles each connect, close and broadcast touches.
     */
    public static ModelBase model;
    /**
     * Created together with instance in getInstance and shut down and nulled by Exit, so EXEC
     * needs getInstance to have run since the last Exit.
     */
    private static ExecutorService threadPool;

    /**
     * Codes put in EXTRA_STATUS_DATA of connect and disconnect broadcasts; this class itself sends
     * only ERROR_NO and ERROR_FAILED.
     */
    public static final int ERROR_NO = 0;
    public static final int ERROR_NOPARING = 1;
    public static final int ERROR_FAILED = 2;
    public static final int ERROR_BTOFF = 3;



    /**
     * Role set by Init and compared only with API_MODE_MASTER and API_MODE_SLAVE; API_MODE_SPP
     * shares the value 1 with API_MODE_MASTER, but the two are never compared with each other.
     */
    public static int API_PERMISSIONS;
    /**
     * Profile selectors passed as mode to connect, close and connected calls and forwarded
     * unchanged to the service.
     */
    public static int API_MODE_SPP = 1;
    public static int API_MODE_AUDIO = 2;
    public static int API_MODE_HEADSET = 3;
    public static int API_MODE_MASTER = 1;
    public static int API_MODE_SLAVE = 2;
    /**
     * Device families held in API_MODE; NfcDataRead accepts a tag only when its model name equals
     * the API_NAME_ string of the current family, and since API_MODE_GEAR2 and API_MODE_TEST have
     * no name, their tags are always rejected.
     */
    public static final int API_MODE_NWT = 1;
    public static final int API_MODE_PTT = 2;
    public static final int API_MODE_TEST = 3;
    public static final int API_MODE_NPS300 = 4;
    private static final int API_MODE_GEAR2 = 5;
    public static final int API_MODE_RIMEKIT = 6;
    private static final String API_NAME_NWT = "NWT-";
    private static final String API_NAME_PTT = "PTT_";
    private static final String API_NAME_RIMEKIT = "RimekitPTT";
    private static final String API_NAME_NPS300 = "NPS300";
    private static int API_MODE;
    public static int API_MODE() {
        return API_MODE;
    }

    /**
     * Codes for BluetoothSendTone.
     */
    public static byte TONE_START = 0x01;
    public static byte TONE_STOP = 0x02;
    public static byte TONE_NOISE = 0x03;

    /**
     * Codes for vibration requests; VIBRATION_SHORT_TWO is also the value the receiver uses when a
     * request carries no byte.
     */
    public static byte VIBRATION_SHORT_TWO = 0x31;
    public static byte VIBRATION_LONG_ONE = 0x32;

    /**
     * With MIC_MODE_PUSH, SCO follows SPP push-down and push-up; with MIC_MODE_CONNECTED, it
     * starts when the headset connects and stops when the headset is closed; MIC_MODE_NONE
     * disables both.
     */
    public static int MIC_MODE_NONE = 0x00;
    public static int MIC_MODE_PUSH = 0x01;
    public static int MIC_MODE_CONNECTED = 0x02;
    private static int MIC_MODE = MIC_MODE_NONE;

    /**
     * When true, connect, close and receiver checks skip the model's use flags, so any profile
     * mode passes.
     */
    private static boolean IS_DIFFRENT_PROFILE = false;
    public static boolean IS_PARING = false;
    /**
     * Set when a total connect starts and cleared by the receiver once the last profile in the
     * chain has been started.
     */
    private static boolean isTotalConnect = false;
    /**
     * Set when a total close starts and cleared by the receiver at the end of the close chain.
     */
    private static boolean isTotalDisconnect = false;

    /**
     * isMicOnStatus makes startBluetoothSco and stopBluetoothSco alternate, so repeated push-down
     * events start SCO only once.
     */
    private static boolean isMicUse = false;
    private static boolean isMicOnStatus = false;

    /**
     * Pending NFC search: target address in lower case without colons, whether a search is
     * running, and whether it has matched a device.
     */
    private static String bluetoothAddress = "";
    private static boolean bluetoothDeviceSearchRun = false;
    private static boolean bluetoothDeviceSearchSucess = false;

    /**
     * Holds mServiceConnection and mBluetoothService; every other piece of state is static and
     * shared by all callers.
     */
    private static BluetoothServiceManager instance = null;
    private static Context mContext;
    private static AudioManager mAudioManager;
    /**
     * The instance and a fresh ten-thread pool are created together; Exit nulls both, so the next
     * call rebuilds them, and the new instance starts unbound.
     */
    public static BluetoothServiceManager getInstance() {
        if(instance == null){
            instance = new BluetoothServiceManager();
            threadPool = Executors.newFixedThreadPool(10);
        }
        return instance;
    }

    public static void EXEC(Runnable r){
        threadPool.execute(r);
    }

    /**
     * permissions is the role (master or slave) and mode is the device family; a failure in
     * receiver registration is swallowed so binding still goes ahead.
     */
    public static void Init(final Context context, final int permissions, final int mode) {
        mContext = context;
        API_PERMISSIONS = permissions;
        API_MODE = mode;

        // The model must exist before anything reads model flags, including the BluetoothMicUse
        // call below.
        model = new ModelBase(API_MODE);
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        // Only the master role listens for profile and adapter events and owns the service
        // binding.
        if(API_PERMISSIONS == API_MODE_MASTER) {
            try {
                mContext.registerReceiver(ConnetedRequestReceiver, getIntentFilter());
                mContext.registerReceiver(bluetoothReceiver, getBluetoothIntentFilter());
            } catch(Exception e){
            }
            bindBluetoothService();
        }

        // In PTT mode, phone battery readings are pushed to the device over SPP; the receiver
        // removes itself once SPP reports connected.
        if (API_MODE() == BluetoothServiceManager.API_MODE_PTT) {
            try {
                mContext.registerReceiver(BatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch(Exception e){
            }
        }

        // Starts with the mic unused, SCO marked off, and MIC_MODE_NONE.
        BluetoothMicUse(false, MIC_MODE_NONE);
    }

    private static void InitProfile(final boolean useA2dp){
        // Only NPS300 stores the A2DP choice in the model; the other listed families keep the
        // model's own setting.
        switch(API_MODE){
            case API_MODE_TEST:
            case API_MODE_NWT:
            case API_MODE_PTT:
            case API_MODE_GEAR2:
                break;
            case API_MODE_NPS300:
                model.setUseA2dp(useA2dp);
                break;
        }
    }
    /////////////////////////////////////////////////////////////////
    //BluetoothService
    /////////////////////////////////////////////////////////////////
    BluetoothService mBluetoothService;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service to hand back its LocalBinder, which holds only when it
            // runs in this process.
            mBluetoothService = ((BluetoothService.LocalBinder)service).getService();
            LOGE.Log(TAG, "ServiceConnection", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBluetoothService = null;
            LOGE.Log(TAG, "ServiceConnection", "onServiceDisconnected");
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if needed; the service arrives later in
     * onServiceConnected, so a caller that binds cannot use it in the same call.
     */
    public static void bindBluetoothService() {
        BluetoothServiceManager api = BluetoothServiceManager.getInstance();
        Intent bindIntent = new Intent(mContext, BluetoothService.class);
        mContext.bindService(bindIntent, api.mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * context must be the one given to Init, because the receivers are unregistered from it;
     * unregister failures are swallowed so the close and unbind still run.
     */
    public static void Exit(final Context context){
        if (API_MODE() == BluetoothServiceManager.API_MODE_PTT) {
            try {
                context.unregisterReceiver(BatteryInfoReceiver);
            } catch(Exception e){
            }
        }

        if(API_PERMISSIONS == API_MODE_MASTER) {
            try {
                context.unregisterReceiver(ConnetedRequestReceiver);
            } catch(Exception e){
            }

            try {
                context.unregisterReceiver(bluetoothReceiver);
            } catch(Exception e){
            }
            // The close runs on the pool while this thread polls isDestroy, so threadPool must
            // still be alive here and is shut down only afterwards.
            BluetoothExitClose();

            // Waits at most 5 seconds: a close that failed leaves a profile connected for good.
            for(int wait = 0; wait < 50 && !isDestroy(); wait++){
                try{
                    Thread.sleep(100);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }

            if(BluetoothServiceManager.getInstance().mServiceConnection != null) {
                context.unbindService(BluetoothServiceManager.getInstance().mServiceConnection);
            }
        }

        // shutdown lets queued close tasks finish but accepts no new ones; nulling instance makes
        // the next getInstance build a new singleton and pool.
        if(instance != null){
            if(threadPool != null){
                threadPool.shutdown();
                threadPool = null;
            }
            instance = null;
        }
    }

    private static boolean isDestroy(){
        // True when no profile reports connected; the headset counts only when the model uses it,
        // and an unbound service reports every profile as disconnected.
        return (!BluetoothConnected(API_MODE_AUDIO) && !BluetoothConnected(API_MODE_SPP) && !(model.isUseHeadset() && BluetoothConnected(API_MODE_HEADSET)));
    }

    /////////////////////////////////////////////////////////////////
    //BluetoothConnect / Close
    /////////////////////////////////////////////////////////////////
    public static void BluetoothConnect(){
        // Starts a total connect with the headset if used, otherwise A2DP; the receiver chains the
        // rest, e.g. headset connected then A2DP connect, A2DP connected then SPP connect and flag
        // cleared.
        if( API_PERMISSIONS != API_MODE_SLAVE) {
            // While the service is still binding, a connect cannot run, so binding starts and an
            // A2DP failure is broadcast at once for the caller to retry.
            if(BluetoothServiceManager.getInstance().mBluetoothService == null) {
                LOGE.Log(TAG, "BluetoothConnect", "BluetoothConnect Call");
                bindBluetoothService();
                broadCastSend(ACTION_A2DP_DISCONNECTED, BluetoothServiceManager.ERROR_FAILED);
            } else {
                LOGE.Log(TAG, "BluetoothConnect", "BluetoothConnect");
                EXEC(new Runnable() {
                    public void run() {
                        isTotalConnect = true;
                        if(model.isUseHeadset()) {
                            BluetoothConnect(API_MODE_HEADSET);
                        } else if(model.isUseA2dp()) {
                            BluetoothConnect(API_MODE_AUDIO);
                        }
                    }
                });
            }
        }
    }
    /**
     * Ignores slave role and any mode the model does not use, unless IS_DIFFRENT_PROFILE is set;
     * e.g. API_MODE_AUDIO with useA2dp false does nothing, while SPP always passes this filter.
     */
    public static void BluetoothConnect(final int mode){
        if( API_PERMISSIONS != API_MODE_SLAVE
            && (
                IS_DIFFRENT_PROFILE
                ||
                (
                     (mode != API_MODE_HEADSET || model.isUseHeadset())
                      &&
                     (mode != API_MODE_AUDIO || model.isUseA2dp())
                )
              )
            ) {
            // The failure broadcast names the requested profile, so the client sees which connect
            // did not start.
            if(BluetoothServiceManager.getInstance().mBluetoothService == null) {
                bindBluetoothService();
                if(mode == API_MODE_AUDIO){
                    broadCastSend(ACTION_A2DP_DISCONNECTED, BluetoothServiceManager.ERROR_FAILED);
                } else if(mode == API_MODE_SPP){
                    broadCastSend(ACTION_SPP_DISCONNECTED, BluetoothServiceManager.ERROR_FAILED);
                } else if(mode == API_MODE_HEADSET){
                    broadCastSend(ACTION_HEADSET_DISCONNECTED, BluetoothServiceManager.ERROR_FAILED);
                }
            } else {
                LOGE.Log(TAG, "BluetoothConnect", "BluetoothConnect : "+mode);
                EXEC(new Runnable() {
                    public void run() {
                        BluetoothServiceManager.getInstance().mBluetoothService.BluetoothConnect(mode);
                    }
                });
                // A single NPS300 headset connect also starts A2DP; during a total connect this is
                // skipped because the receiver chain already connects A2DP after the headset.
                if(!isTotalConnect && API_MODE == BluetoothServiceManager.API_MODE_NPS300 && mode == API_MODE_HEADSET && model.isUseA2dp()) {
                    EXEC(new Runnable() {
                        public void run() {
                            BluetoothServiceManager.getInstance().mBluetoothService.BluetoothConnect(API_MODE_AUDIO);
                        }
                    });
                }
            }
        }
    }
    private static void BluetoothPairing(){
        // Pairing is driven by an SPP connect; IS_PARING is raised first and nothing happens if
        // SPP is already up.
        if( API_PERMISSIONS != API_MODE_SLAVE && !BluetoothConnected(API_MODE_SPP)) {
            IS_PARING = true;
            BluetoothConnect(API_MODE_SPP);
        }
    }
    public static void BluetoothClose(){
        // Total close order: A2DP if used, else SPP, else headset; the receiver continues, e.g.
        // A2DP down then SPP close, SPP down then headset close, headset down then flag cleared.
        if( API_PERMISSIONS != API_MODE_SLAVE ) {
            if(BluetoothServiceManager.getInstance().mBluetoothService != null) {
                EXEC(new Runnable() {
                    public void run() {
                        isTotalDisconnect = true;
                        if(model.isUseA2dp()) {
                            BluetoothClose(API_MODE_AUDIO);
                        } else if(model.isUseSpp()) {
                            BluetoothClose(API_MODE_SPP);
                        } else {
                            BluetoothClose(API_MODE_HEADSET);
                        }
                    }
                });
            }
        }
    }

    private static void BluetoothExitClose(){
        // Stops SCO and asks the service to close everything; exceptions are swallowed so Exit
        // keeps waiting and unbinding.
        if( API_PERMISSIONS != API_MODE_SLAVE )
        {
            if(BluetoothServiceManager.getInstance().mBluetoothService != null) {
                EXEC(new Runnable() {
                    public void run() {
                        mAudioManager.stopBluetoothSco();
                        try {
                            BluetoothServiceManager.getInstance().mBluetoothService.BluetoothClose();
                        } catch(Exception e) {}
                    }
                });
            }
        }
    }
    public static void BluetoothClose(final int mode){
        // Same role and profile filter as the connect by mode; SCO is stopped before a headset
        // close when MIC_MODE_CONNECTED had started it.
        if( API_PERMISSIONS != API_MODE_SLAVE ) {
            LOGE.Log(TAG, "BluetoothClose", "BluetoothClose ==> mode : "+mode);
            if(
                  IS_DIFFRENT_PROFILE
                  ||
                  (
                    (mode != API_MODE_HEADSET || model.isUseHeadset())
                    &&
                    (mode != API_MODE_AUDIO || model.isUseA2dp())
                  )
              ) {
                if(BluetoothServiceManager.getInstance().mBluetoothService != null) {
                    if(mode == API_MODE_HEADSET && MIC_MODE == MIC_MODE_CONNECTED) {
                        mAudioManager.stopBluetoothSco();
                    }
                    EXEC(new Runnable() {
                        public void run() {
                            BluetoothServiceManager.getInstance().mBluetoothService.BluetoothClose(mode);
                        }
                    });
                    // Mirrors the connect: a lone NPS300 headset close also closes A2DP, except
                    // inside a total close, where the chain handles A2DP.
                    if(!isTotalDisconnect && API_MODE == BluetoothServiceManager.API_MODE_NPS300 && mode == API_MODE_HEADSET && model.isUseA2dp()) {
                        EXEC(new Runnable() {
                            public void run() {
                                BluetoothServiceManager.getInstance().mBluetoothService.BluetoothClose(API_MODE_AUDIO);
                            }
                        });
                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    //BluetoothConnected
    /////////////////////////////////////////////////////////////////
    public static boolean BluetoothConnected(final int mode) {
        // Returns false in slave role and while unbound; when unbound it also starts binding, so a
        // later call can give a real answer.
        boolean connected = false;
        if( API_PERMISSIONS != API_MODE_SLAVE ) {
            if(BluetoothServiceManager.getInstance().mBluetoothService == null) {
                bindBluetoothService();
            } else {
                connected = BluetoothServiceManager.getInstance().mBluetoothService.BluetoothConnected(mode);
            }
        }
        return connected;
    }
    public static void BluetoothConnectedBroadcast(int mode){
        // For a non-master side: if the service is not running, a false RESPONSE is sent at once,
        // otherwise a REQUEST asks the master, whose answer comes back as RESPONSE.
        if( API_PERMISSIONS != API_MODE_MASTER) {
            if(!isRunningService(mContext, BluetoothService.class.getName())) {
                BluetoothServiceManager.getInstance().broadCastSend(ACTION_CONNECTED_RESPONSE, false);
            } else {
                System.out.println("======================================> 1");
                broadCastSend(ACTION_CONNECTED_REQUEST, mode);
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    //BluetoothMicOnOff
    /////////////////////////////////////////////////////////////////
    private static void BluetoothMicUse(boolean isUse, int mode){
        // Resets the on-status so the next BluetoothMicOn starts SCO, and records the use flag and
        // mic mode.
        isMicOnStatus = false;
        isMicUse = model.isUseHeadset();
        isMicUse = isUse;
        MIC_MODE = mode;
    }
    private static void BluetoothMicOn(){
        // SCO starts only for a master using a headset with a mic mode set and SCO not already
        // started by this class.
        if( isMicUse && MIC_MODE != MIC_MODE_NONE && API_PERMISSIONS != API_MODE_SLAVE && model.isUseHeadset() && !isMicOnStatus) {
            isMicOnStatus = true;
            LOGE.Log(TAG, "BluetoothMicOn", "BluetoothMicOn");
            mAudioManager.startBluetoothSco();
        }
    }
    private static void BluetoothMicOff(){
        // The exact counterpart of BluetoothMicOn; it stops SCO only if this class started it.
        if( isMicUse && MIC_MODE != MIC_MODE_NONE && API_PERMISSIONS != API_MODE_SLAVE && model.isUseHeadset() && isMicOnStatus) {
            isMicOnStatus = false;
            LOGE.Log(TAG, "BluetoothMicOff", "BluetoothMicOff");
            mAudioManager.stopBluetoothSco();
        }
    }

    /////////////////////////////////////////////////////////////////
    //BluetoothSend
    /////////////////////////////////////////////////////////////////
    public static void BluetoothSendTone(final byte value) {
        // Sent only for NPS300 with SPP connected; the connected check also starts binding when
        // unbound, and the tone is otherwise dropped without notice.
        if( API_PERMISSIONS != API_MODE_SLAVE &&
              API_MODE == BluetoothServiceManager.API_MODE_NPS300 &&
              BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendTone(value);
                }
            });
        }
    }

    /**
     * Like BluetoothSendTone: NPS300 only, SPP must be connected, and the command runs on the
     * pool.
     */
    public static void BluetoothSendVibration(final byte value) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_NPS300 &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendVibration(value);
                }
            });
        }
    }

    /**
     * Slave-side path: the byte reaches the master's receiver, which forwards it straight to the
     * service; without a running service a false RESPONSE is sent instead.
     */
    public static void BluetoothVibratimeBroadcast(byte value){
        if( API_PERMISSIONS != API_MODE_MASTER) {
            if(!isRunningService(mContext, BluetoothService.class.getName())) {
                BluetoothServiceManager.getInstance().broadCastSend(ACTION_CONNECTED_RESPONSE, false);
            } else {
                System.out.println("==============> vibration send broadcast");
                broadCastSend(ACTION_VIBRATION_REQUEST, value);
            }
        }
    }

    /**
     * NPS300 speaker command, with the same guards as the tone.
     */
    public static void BluetoothSendSpeakerOn(final boolean on) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_NPS300 &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendSpeakerOn(on);
                }
            });
        }
    }
    
    /**
     * NPS300 mic command, with the same guards as the tone.
     */
    public static void BluetoothSendMicOn(final boolean on) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_NPS300 &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendMicOn(on);
                }
            });
        }    	
    }
    
    /**
     * NPS300 speaker or mic toggle, with the same guards as the tone.
     */
    public static void BluetoothSendSpeakerMicToggle(final boolean speakerOn) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_NPS300 &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendSpeakerMicToggle(speakerOn);
                }
            });
        }    	
    }

    /**
     * The volume commands are PTT only, not NPS300, and still require SPP connected.
     */
    public static void BluetoothSendToneVolume(final byte value, final int volume) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_PTT &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendToneVolume(value, volume);
                }
            });
        }
    }
    public static void BluetoothSendAudioVolume(final int volume) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_PTT &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendAudioVolume(volume);
                }
            });
        }
    }

    /**
     * Called by BatteryInfoReceiver with the raw battery status and a percentage; the same PTT and
     * SPP guards apply.
     */
    public static void BluetoothSendPhoneBettery(final int status, final int value) {
        if( API_PERMISSIONS != API_MODE_SLAVE &&
                API_MODE == BluetoothServiceManager.API_MODE_PTT &&
                BluetoothConnected(API_MODE_SPP)
            ) {
            EXEC(new Runnable() {
                public void run() {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendPhoneBettery(status, value);
                }
            });
        }
    }

    /////////////////////////////////////////////////////////////////
    //BroadCast / Broadcast Receiver
    /////////////////////////////////////////////////////////////////
    @SuppressLint("InlinedApi")
    public static IntentFilter ReceiverIntentFilter() {
        // Filter for client receivers of library events; RESPONSE is added only in slave role,
        // because only that role sends requests.
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_SPP_CONNECTED);
        intentFilter.addAction(ACTION_SPP_DISCONNECTED);
        intentFilter.addAction(ACTION_A2DP_CONNECTED);
        intentFilter.addAction(ACTION_A2DP_DISCONNECTED);
        intentFilter.addAction(ACTION_HEADSET_CONNECTED);
        intentFilter.addAction(ACTION_HEADSET_DISCONNECTED);
        intentFilter.addAction(ACTION_SPP_BARCODE);
        intentFilter.addAction(ACTION_SPP_PUSHUP);
        intentFilter.addAction(ACTION_SPP_PUSHDOWN);
        intentFilter.addAction(ACTION_DEVICE_SEARCH);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        if(API_PERMISSIONS == API_MODE_SLAVE) {
            intentFilter.addAction(ACTION_CONNECTED_RESPONSE);
        }
        return intentFilter;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static IntentFilter getIntentFilter() {
        // Filter for ConnetedRequestReceiver: both the platform's and BluetoothManager's own A2DP
        // and headset state actions, plus SPP, push, SCO and request events.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECTED_REQUEST);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_SPP_DISCONNECTED);
        intentFilter.addAction(BluetoothManager.ACTION_A2DP_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothManager.ACTION_HEADSET_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_SPP_PUSHUP);
        intentFilter.addAction(ACTION_SPP_PUSHDOWN);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        intentFilter.addAction(ACTION_VIBRATION_REQUEST);
        return intentFilter;
    }

    private static IntentFilter getBluetoothIntentFilter() {
        // Filter for bluetoothReceiver, which drives the NFC device search.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_BLUETOOTH_PAIRING_REQUEST);
        return intentFilter;
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so this fires as soon as it is registered; once SPP is up
     * it unregisters itself, but it still sends the reading it holds.
     */
    public static BroadcastReceiver BatteryInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothConnected(API_MODE_SPP)) {
                context.unregisterReceiver(BatteryInfoReceiver);
            }
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Float division keeps the fraction: level 50 of scale 200 gives 0.25 * 100 = 25,
            // where integer division would give 0.
            int percentage = (int)((level / (float)scale) * 100);
            BluetoothSendPhoneBettery(status, percentage);
        }
    };

    public void broadCastSend(final String action)
    {
    	final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Used for ACTION_CONNECTED_RESPONSE; the boolean goes under EXTRA_CONNECTED_DATA.
     */
    public void broadCastSend(final String action, boolean value)
    {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CONNECTED_DATA, value);
        mContext.sendBroadcast(intent);
    }

    public static void broadCastSend(final String action, int value)
    {
        // Actions whose name contains ACTION_A2DP_ or ACTION_HEADSET_ are sent only if the model's
        // matching response flag is set; e.g. ACTION_A2DP_DISCONNECTED is dropped when
        // isResponseA2dp is false, while other actions always pass.
        if(model.isResponseA2dp() || action.indexOf("ACTION_A2DP_") == -1 ){
            if(model.isResponseHeadset() || action.indexOf("ACTION_HEADSET_") == -1 ) {
                System.out.println("======================================> 2");
                final Intent intent = new Intent(action);
                intent.putExtra(EXTRA_STATUS_DATA, value);
                mContext.sendBroadcast(intent);
            }
        }
    }

    public static void broadCastSend(final String action, byte value)
    {
    	final Intent intent = new Intent(action);
        // The extra key is the vibration action string, matching the getByteExtra in
        // ConnetedRequestReceiver.
        intent.putExtra(ACTION_VIBRATION_REQUEST, value);
        mContext.sendBroadcast(intent);
    }

    public static void broadCastSend(final String action, String extra, int value)
    {
    	// The extra key is chosen by the caller, and this overload skips the model response
    	// filter, so search statuses are always sent.
    	final Intent intent = new Intent(action);
    	intent.putExtra(extra, value);
        mContext.sendBroadcast(intent);
    }

    /**
     * Master-side receiver: handles mic push events, slave queries, vibration forwarding and the
     * profile chains for total connect and close.
     */
    private static final BroadcastReceiver ConnetedRequestReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive( Context context, final Intent intent ){
            String action = intent.getAction();
            System.out.println("============ > ConnetedRequestReceiver : "+action);
            // Read for every action, but it carries meaning only for ACTION_CONNECTED_REQUEST.
            final int mode = intent.getIntExtra(BluetoothServiceManager.EXTRA_STATUS_DATA, 0);
            // SCO updates are only logged; they then reach the final else branch, where no profile
            // action matches, so nothing more happens.
            if( action.equals( AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) ){
                int data = intent.getIntExtra( AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                if( data == AudioManager.SCO_AUDIO_STATE_CONNECTED ){
                    LOGE.Log(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED", "SCO_AUDIO_STATE_CONNECTED");
                } else if( data == AudioManager.SCO_AUDIO_STATE_DISCONNECTED ){
                    LOGE.Log(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED", "SCO_AUDIO_STATE_DISCONNECTED");
                }
            }

            // Push events in any mic mode other than MIC_MODE_PUSH fall through to the final
            // branch and do nothing.
            if( action.equals( ACTION_SPP_PUSHDOWN ) && MIC_MODE == MIC_MODE_PUSH) {
                BluetoothMicOn();
            } else if( action.equals( ACTION_SPP_PUSHUP ) && MIC_MODE == MIC_MODE_PUSH){
                BluetoothMicOff();
            } else if( action.equals(ACTION_CONNECTED_REQUEST) ) {
                System.out.println("======================================> 3");
                BluetoothServiceManager.getInstance().broadCastSend(ACTION_CONNECTED_RESPONSE, BluetoothServiceManager.BluetoothConnected(mode) );
            } else if(action.equals(ACTION_VIBRATION_REQUEST)){
                System.out.println("===============> ACTION_VIBRATION_REQUEST BROADCAST");
                // Runs on the receiver's thread rather than the pool, and only if the service is
                // bound.
                byte data = intent.getByteExtra(ACTION_VIBRATION_REQUEST, VIBRATION_SHORT_TWO);
                if(BluetoothServiceManager.getInstance().mBluetoothService != null) {
                    BluetoothServiceManager.getInstance().mBluetoothService.BluetoothSendVibration(data);
                }
            } else if( action.equals( ACTION_SPP_DISCONNECTED ) ){
                // Step of a total close after SPP goes down: close the headset next, or end the
                // chain if no headset is used.
                if(isTotalDisconnect) {
                    if(model.isUseHeadset()) {
                        BluetoothClose(API_MODE_HEADSET);
                    } else {
                        isTotalDisconnect = false;
                    }
                }
            } else {
                // Events for a device other than BluetoothManager's current mBtDevice are dropped;
                // if that manager exists without a current device, every event is dropped, while
                // events with no device pass.
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(BluetoothManager.getInstance() != null){
                    final BluetoothDevice nowDevice = BluetoothManager.getInstance().mBtDevice;
                    if(nowDevice == null || device != null && !device.getAddress().equals(nowDevice.getAddress())){
                        return;
                    }
                }
                String address = "null";
                if(device != null){
                    address = device.getAddress();
                }
                if( action.equals( BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED) || action.equals( BluetoothManager.ACTION_A2DP_CONNECTION_STATE_CHANGED) ){
                    if(IS_DIFFRENT_PROFILE || model.isUseA2dp()) {
                        // Connecting and disconnecting states are ignored, so each transition is
                        // handled once, at its final state.
                        final int status = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                        if (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_DISCONNECTED) {
                            LOGE.Log(TAG, "ConnetedRequestReceiver", "A2DP device : " + address + " status : " + status);
                            if (status == BluetoothProfile.STATE_CONNECTED) {
                                // In a total connect, A2DP is the last step: SPP follows if used,
                                // and the flag is cleared either way.
                                if (isTotalConnect) {
                                    if (model.isUseSpp()) {
                                        BluetoothConnect(API_MODE_SPP);
                                    }
                                    isTotalConnect = false;
                                }
                                broadCastSend(ACTION_A2DP_CONNECTED, ERROR_NO);
                            } else {
                                // In a total close, SPP is closed next if used, and the SPP-down
                                // branch continues the chain; otherwise the headset is closed and
                                // the flag cleared here.
                                if (isTotalDisconnect) {
                                    if (model.isUseSpp()) {
                                        BluetoothClose(API_MODE_SPP);
                                    } else if (model.isUseHeadset()) {
                                        BluetoothClose(API_MODE_HEADSET);
                                        isTotalDisconnect = false;
                                    }
                                }
                                broadCastSend(ACTION_A2DP_DISCONNECTED, ERROR_NO);
                            }
                        }
                    }
                } else if( action.equals( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED) || action.equals( BluetoothManager.ACTION_HEADSET_CONNECTION_STATE_CHANGED) ){
                    if(IS_DIFFRENT_PROFILE || model.isUseHeadset()) {
                        final int status = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                        if (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_DISCONNECTED) {
                            LOGE.Log(TAG, "ConnetedRequestReceiver", "HEADSET device : " + address + " status : " + status);
                            if (status == BluetoothProfile.STATE_CONNECTED) {
                                // MIC_MODE_CONNECTED ties SCO to the headset link, starting it as
                                // soon as the headset is up.
                                if (MIC_MODE == MIC_MODE_CONNECTED) {
                                    BluetoothMicOn();
                                }
                                // In a total connect after the headset: A2DP next, whose handler
                                // continues the chain; otherwise SPP, and the flag ends here.
                                if (isTotalConnect) {
                                    if (model.isUseA2dp()) {
                                        BluetoothConnect(API_MODE_AUDIO);
                                    } else if (model.isUseSpp()) {
                                        BluetoothConnect(API_MODE_SPP);
                                        isTotalConnect = false;
                                    } else {
                                        isTotalConnect = false;
                                    }
                                }
                                broadCastSend(ACTION_HEADSET_CONNECTED, ERROR_NO);
                            } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
                                // The headset is the last profile of every close chain, so its
                                // disconnect ends a total close.
                                if (isTotalDisconnect) {
                                    isTotalDisconnect = false;
                                }
                                broadCastSend(ACTION_HEADSET_DISCONNECTED, ERROR_NO);
                            }
                        }
                    }
                }
            }
        }
    };


    /////////////////////////////////////////////////////////////////
    //NFC
    //////////////////////////////////////////////////////////////////
    public static void NFCTagging(final Intent intent){
        // Only NDEF intents count; the tag is read only when SPP is down and no search is running,
        // and each other case gets its own status.
        if( API_PERMISSIONS != API_MODE_SLAVE ) {
            if (intent != null && intent.getAction() != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                if (BluetoothConnected(API_MODE_SPP)) {
                    broadCastSend(ACTION_DEVICE_SEARCH, EXTRA_STATUS_DATA, STATUS_CONNECTED);
                } else if (bluetoothDeviceSearchRun) {
                    broadCastSend(ACTION_DEVICE_SEARCH, EXTRA_STATUS_DATA, STATUS_SEARCHING);
                } else {
                    String address = NfcDataRead(intent);
                    if (address == null) {
                        broadCastSend(ACTION_DEVICE_SEARCH, EXTRA_STATUS_DATA, STATUS_NFC_ERROR);
                    } else {
                        BluetoothSearchDevice(address.toLowerCase());
                    }
                }
            }
        }
    }
    /**
     * The first record's payload, decoded with the default charset, is split on '|' into model
     * name and address, e.g. a payload of NPS300|aabbccddeeff gives aabbccddeeff in NPS300 mode.
     * The message needs at least two records, though only the first is read.
     */
    private static String NfcDataRead(Intent intent) {
        String res = null;
        if( API_PERMISSIONS != API_MODE_SLAVE ) {
            if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                res = null;
            } else {
                try {
                    Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    if (rawMsgs == null) {
                        res = null;
                    } else if (rawMsgs.length < 1) {
                        res = null;
                    } else {
                        NdefRecord[] records = ((NdefMessage) rawMsgs[0]).getRecords();
                        if (records.length < 2) {
                            res = null;
                        } else {
                            byte[] data = records[0].getPayload();
                            final String[] values = new String(data).split("\\|");
                            // A payload without '|' throws here before res is assigned, and the
                            // catch below leaves the result null.
                            res = values[1];

                            String modelName = values[0];
                            switch (API_MODE()) {
                                case API_MODE_NWT:
                                    if (!modelName.equals(API_NAME_NWT)) {
                                        res = null;
                                    }
                                    break;
                                case API_MODE_NPS300:
                                    if (!modelName.equals(API_NAME_NPS300)) {
                                        res = null;
                                    }
                                    break;
                                case API_MODE_PTT:
                                    if (!modelName.equals(API_NAME_PTT)) {
                                        res = null;
                                    }
                                    break;
                                case API_MODE_RIMEKIT:
                                    if (!modelName.equals(API_NAME_RIMEKIT)) {
                                        res = null;
                                    }
                                    break;
                                default:
                                    res = null;
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    /**
     * Records the pending search; if the adapter is off, it is enabled and bluetoothReceiver
     * resumes the search on STATE_ON.
     */
    private static void BluetoothSearchDevice(String address){
        if( API_PERMISSIONS != API_MODE_SLAVE ) {
            bluetoothAddress = address;
            bluetoothDeviceSearchRun = true;
            bluetoothDeviceSearchSucess = false;

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                adapter.enable();
            } else {
                bluetoothOnSearchDevice();
            }
        }
    }

    /**
     * Bonded devices are checked first, and a match reports DEVICE_PAIRING_OK without discovery or
     * SPP pairing; otherwise discovery starts, with results arriving in bluetoothReceiver.
     */
    private static void bluetoothOnSearchDevice(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            // Colons are removed before comparing, so AA:BB:CC:DD:EE:FF matches aabbccddeeff.
            if (bluetoothDevice.getAddress().replace(":","").toLowerCase().equals(bluetoothAddress.toLowerCase())) {
                model.setBluetoothDevice(bluetoothDevice);
                bluetoothDeviceSearchRun = false;
                bluetoothDeviceSearchSucess = true;
                broadCastSend(ACTION_DEVICE_SEARCH, EXTRA_STATUS_DATA, STATUS_DEVICE_PAIRING_OK);
                return;
            }
        }

        adapter.startDiscovery();
    }

    /**
     * Drives the NFC search: found devices, end of discovery, and adapter power-on.
     */
    private static final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            System.out.println("bluetoothReceiver : "+action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                if(bluetoothDeviceSearchRun) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // bluetoothAddress is already lower case from NFCTagging, so only the device
                    // side is normalised here.
                    if (device.getAddress().toLowerCase().replace(":","").equals( bluetoothAddress )) {
                        model.setBluetoothDevice(device);
                        bluetoothDeviceSearchSucess = true;
                        // Cancelling ends discovery with DISCOVERY_FINISHED; since the success
                        // flag is set first, that event resets state without sending a failure.
                        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                        BluetoothPairing();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // This discovery was not started by a pending search, so only the flags are reset.
                if(!bluetoothDeviceSearchRun) {
                    bluetoothDeviceSearchRun = false;
                    bluetoothDeviceSearchSucess = false;
                } else {
                    if(!bluetoothDeviceSearchSucess) {
                        broadCastSend(ACTION_DEVICE_SEARCH, EXTRA_STATUS_DATA, STATUS_FAILED);
                    }
                    bluetoothDeviceSearchRun = false;
                    bluetoothDeviceSearchSucess = false;
                }
            } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // A search started while the adapter was off resumes once it reports STATE_ON.
                if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON){
                    if(bluetoothDeviceSearchRun){
                        bluetoothOnSearchDevice();
                    }
                }
            } else if(ACTION_BLUETOOTH_PAIRING_REQUEST.equals(action)){
                // Pairing requests are not handled here.
            }
        }
    };

    /////////////////////////////////////////////////////////////////
    //Other
    /////////////////////////////////////////////////////////////////
    private static boolean isRunningProcess(Context context, String packageName){
        // Compares each running process name exactly with the given name; a null name gives false.
        if( packageName != null ){
            boolean isRunning = false;

            ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();

            while(iterator.hasNext())
            {
                ActivityManager.RunningAppProcessInfo rap = iterator.next();
                if(rap.processName.equals(packageName)){
                    isRunning = true;
                    break;
                }
            }
            return isRunning;
        }
        return false;
    }

    private static boolean isRunningService(Context context, String serviceName){
        // Scans every running service for an exact class-name match; the non-master broadcast
        // paths use it to decide between asking over a broadcast and replying false at once.
        boolean isRunning = false;
        ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : actMng.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceName.equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Uses reflection on BluetoothDevice methods missing from the public API: it cancels user
     * input, then sets a fixed PIN and confirms pairing; each failure is logged and the remaining
     * steps still run where possible.
     */
    public static void setBluetoothPairingPin(BluetoothDevice device) {
        byte[] pinBytes = "0000".getBytes();
        try {
            device.getClass().getMethod("cancelPairingUserInput", boolean.class).invoke(device, true);
        } catch (Exception e) {
            try{
                e.printStackTrace();
            } catch (Exception e1){
                Log.e(TAG, e1.getMessage());
                e1.printStackTrace();
                return;
            }
        }

        try {
            Log.d(TAG, "Try to set the PIN");
            Method m  = device.getClass().getMethod("setPin", byte[].class);
            m.invoke(device, new Object[] {pinBytes});
            Log.d(TAG, "Success to add the PIN.");
            try {
                device.getClass().getMethod("setPairingConfirmation", boolean.class).invoke(device, true);
                Log.d(TAG, "Success to setPairingConfirmation.");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public String getDeviceName(){
        // Returns the name of the first bonded device whose name contains NPS, or null if none
        // matches.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice mDevice = null;
        String deviceName = "NPS";
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            if(device.getName().indexOf(deviceName) > -1) {
                mDevice = device;
                break;
            }
        }
        return mDevice != null ? mDevice.getName() : null;
    }
}
