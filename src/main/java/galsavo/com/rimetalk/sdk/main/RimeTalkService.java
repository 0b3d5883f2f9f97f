/*
 * Keeps the RimeTalk SDK alive in a background service. onCreate obtains the shared RimeTalk
 * instance, initialises it with the application context and registers a receiver for the SDK's
 * broadcasts. When a broadcast reports that another login exists for this user while the app is
 * not running, the service shows a notice, logs out, tears the SDK down and stops itself. Stopping
 * leads to onDestroy, which unregisters the receiver.
 */
package galsavo.com.rimetalk.sdk.main;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.DebugLog;

public class RimeTalkService extends Service
{
    String TAG = "RimeTalkService";


    /**
     * Static, so the instance obtained the first time survives later re-creations of the service;
     * init and initRimetalk still run on every onCreate.
     */
    private static RimeTalk rimeTalk = null;


    BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("aaaaaaaa",action);
            if(action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS")) {

                // A missing extra reads as false, so the broadcast is then treated as no other
                // login and nothing happens.
                boolean value = intent.getBooleanExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_SUCCESS_VALUE", false);
                otherLoginUserSuccess(value);

            } else if(action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL")) {
                // A missing extra yields code 0.
                int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_FAIL_CODE",0);
                otherLoginUserFail(code);

            }



        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        if(rimeTalk == null) {
            rimeTalk = RimeTalk.getInstance();
        }
        rimeTalk.init(getApplicationContext());
        rimeTalk.initRimetalk();

        // Registered here and unregistered in onDestroy; the pair must stay balanced or
        // unregisterReceiver throws IllegalArgumentException. The signature permission keeps
        // other apps' broadcasts out: only the SDK's own reach the receiver.
        registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter(), "galsavo.com.rimetalk.b2b.permission.SDK_BROADCAST", null);

        DebugLog.Log(TAG, "life::onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugLog.Log(TAG, "life::onStartCommnad");

        // Returns the base Service's restart mode unchanged; the intent itself is not examined.
        return super.onStartCommand(intent,flags,startId);
    }


    @Override
    public IBinder onBind(Intent intent) {

        DebugLog.Log(TAG, "life::onBind");

        // Returning null means clients cannot bind, so the service is only used in started form.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(sdkBroadcastReceiver);

        DebugLog.Log(TAG, "life::onDestroy");
    }


    /** 이 기기에 로그인한 ID 가 또 다른 로그인 ID 가 있는지**/
    private void otherLoginUserSuccess(boolean isOtherLoginUser) {

        // Logout happens only when another login is reported and AppData says the app is not
        // currently running; otherwise the report is ignored.
        if(isOtherLoginUser == true) {
            if(AppData.getInstance().getAppRun() == false) {
                Log.e("aaaa","지금 단말기 로그 아웃 됩니다. ");
                String message = getResources().getString(R.string.other_login_user_do_logout);
                Toast.makeText(getApplicationContext(), String.format("%s", message), Toast.LENGTH_SHORT).show();

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                // Notification id 0 is cancelled first, then logout(0) runs before destroy(), and
                // stopSelf() comes last, which brings onDestroy and the receiver's unregistration.
                mNotificationManager.cancel(0);
                rimeTalk.logout(0);
                rimeTalk.destroy();
                stopSelf();
            }
        }

    }

    private void otherLoginUserFail(int code) {

    }
}
