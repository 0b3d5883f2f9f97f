/*
 * Handles incoming GCM pushes on a worker thread. The "msg" extra of a regular message is
 * URL-decoded as EUC-KR and parsed as JSON, and a push_type of "01" wakes the screen, posts a
 * notification naming the sender and launches SplashActivity. Send-error and deleted message types
 * are ignored. onCreate must run first because it fills the static notification manager that
 * onNotificationCreate uses, and the wakeful receiver's wake lock is released at the end of every
 * onHandleIntent, whatever the outcome.
 */
package galsavo.com.rimetalk.b2b.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URLDecoder;

import galsavo.com.rimetalk.b2b.R;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {


    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Only this push_type value triggers any action in process(); every other value is parsed and
     * then dropped.
     */
    private final String PUSH_TYPE_CALL_USER = "01";
    /**
     * Key of the extra that holds the URL-encoded JSON payload.
     */
    private String msg_key = "msg";
    /**
     * Static, so the wake lock object outlives a single call; it is replaced each time a call push
     * arrives.
     */
    private static PowerManager.WakeLock sCpuWakeLock;
    /**
     * Public and static so it can be reached from elsewhere; it stays null until the first
     * onCreate.
     */
    public static NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);


        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type: send errors and deleted
             * messages are ignored, only regular messages are processed.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            }
            /*
             * Normal message type.
             */
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // If it's a regular GCM message, do some work.
                try {

                    // A missing extra yields null, which makes URLDecoder.decode throw; the catch
                    // below logs it and the message is dropped.
                    String msg = extras.getString(msg_key);
                    // Percent-escapes are turned back into bytes and read as EUC-KR, so Korean
                    // text survives only if the sender encoded it with the same charset; a '+'
                    // becomes a space.
                    msg = URLDecoder.decode(msg, "EUC-KR");

                    process(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Parses the decoded JSON and acts only on call pushes; invalid JSON or a missing "push_type"
     * or "name" key logs the error and returns before anything is shown.
     */
    private void process(String msg)  {

        String push_type = "";
        String send_user_name = "";


        /*
         * {
         *    "push_type" : "01",
         *    "name" : "홍길동"
         * }
         */
        try {
            JSONObject push_data = new JSONObject(msg);
            push_type = push_data.getString("push_type");
            send_user_name = push_data.getString("name");
        }catch(Exception e){
            e.printStackTrace();
            return;
        }


        // Example: {"push_type":"01","name":"A"} passes this test and produces notification text
        // of "A" followed directly by the push_call_user string.
        if(push_type.equals(PUSH_TYPE_CALL_USER)){
            // SCREEN_BRIGHT_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when
            // acquired, rather than only keeping an already-lit screen on.
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // 화면까지 켜서 단말을 깨운다.
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |

                    PowerManager.ON_AFTER_RELEASE, "Received GCM Message");
            sCpuWakeLock.acquire();
            onNotificationCreate(send_user_name);

            ComponentName compName = new ComponentName("galsavo.com.rimetalk.b2b", "galsavo.com.rimetalk.b2b.SplashActivity");
            Intent scIntent = new Intent(Intent.ACTION_MAIN);
            scIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            scIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            scIntent.setComponent(compName);
            // FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to start
            // into.
            startActivity(scIntent);
            // ON_AFTER_RELEASE keeps the screen on for the usual timeout after the release.
            sCpuWakeLock.release();


        }

    }

    /**
     * Builds and posts the call notification; tapping it opens SplashActivity through a
     * launcher-style intent and auto-cancel then removes the notification.
     */
    public void onNotificationCreate(String pushUserName) {
        ComponentName compName = new ComponentName("galsavo.com.rimetalk.b2b", "galsavo.com.rimetalk.b2b.SplashActivity");
        Intent scIntent = new Intent(Intent.ACTION_MAIN);
        scIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        scIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        scIntent.setComponent(compName);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // contents, so repeated pushes do not accumulate separate intents.
        PendingIntent pendingIntent
            = PendingIntent.getActivity(this,0, scIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        // Both branches set the same small icon; only this branch also sets the accent colour.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
            // 안드로이드 플랫폼 버전이 2.2(프로요-API Level 8) 이상부터의 작업입니다.

            mBuilder.setColor(getResources().getColor(R.color.setting_txt_blue));
            mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
        } else{

            mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
        }
        // 스타트 바에 large 버전의 이미지가 표시됩니다.
        mBuilder.setLargeIcon(notifIconBitmap(R.drawable.icon_notificatioin));
        mBuilder.setContentTitle(getString(R.string.app_name));
        // The sender name is prefixed to the resource text with no separator in between.
        mBuilder.setContentText(pushUserName+getString(R.string.push_call_user));
        mBuilder.setContentIntent(pendingIntent);
        // 클릭하면 Notification이 꺼집니다.
        mBuilder.setAutoCancel(true);

        // The fixed id 1 means each new call notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());

    }

    /**
     * Decodes the drawable resource and scales it to the platform's large-icon size. getDimension
     * returns pixels as a float, which the casts truncate, and filter false selects
     * nearest-neighbour scaling.
     */
    public Bitmap notifIconBitmap(int largeIcon) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), largeIcon);
        int nHeight = (int) getResources().getDimension(
                android.R.dimen.notification_large_icon_height);
        int nWidht = (int) getResources().getDimension(
                android.R.dimen.notification_large_icon_width);
        Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, nWidht,
                nHeight, false);

        return bitmapScaled;
    }

}
