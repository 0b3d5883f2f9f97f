/*
 * Keeps one app-wide helper that obtains a GCM registration id and stores it as the push key in
 * the RimeTalk SDK singleton. The cached key is read once, when the helper is built. getRegId
 * starts a background registration only when that id is null or empty, and the new id reaches
 * RimeTalk from the background thread.
 */
package galsavo.com.rimetalk.b2b.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class GcmUtil {

    private static GcmUtil instance;
    Context _context;
    RimeTalk rimeTalk;

    private String ProductId = "YOUR_GCM_SENDER_ID";
    private String regId;

    private GcmUtil(Context context){
        _context = context;
        rimeTalk = RimeTalk.getInstance();
        regId = getRegistrationId();
    }

    /**
     * Only the context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static GcmUtil getInstance(Context context){
        if(instance == null){
            instance = new GcmUtil(context);
        }
        return instance;
    }

    private void registerInBackground(){
        new AsyncTask<Object, Object, Object>(){

            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(_context);
                    // register() blocks on the network, which is why it runs in doInBackground; on
                    // IOException regId keeps its old value and nothing is stored.
                    regId = gcm.register(ProductId);
                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(regId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(String regid) {

        rimeTalk.setCusPushKey(regid);
    }

    private String getRegistrationId() {
        return rimeTalk.getCusPushKey();
    }

    public void getRegId(){
        if(regId == null || regId.isEmpty()){
            this.registerInBackground();
            // The one-second sleep gives the registration a head start but does not wait for it,
            // so regId may still be empty when this returns.
            try { Thread.sleep(1000); } catch (Exception e) { }

        }
    }

}
