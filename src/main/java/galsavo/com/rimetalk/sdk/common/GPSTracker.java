/*
 * Keeps the most recent usable GPS fix in a singleton that is also the LocationListener receiving
 * updates. init stores a Context, clears any earlier fix and calls getLocation, which registers
 * for GPS updates every 30 seconds with no distance threshold and seeds the fix from the
 * provider's last known location. Update callbacks replace the fix only when isBetterLocation
 * accepts it, and disabling the provider clears it. getLatitude and getLongitude return 0.0 unless
 * a fix is stored and is less than 600 seconds old.
 */
package galsavo.com.rimetalk.sdk.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Set by init; getLocation reads it to obtain the LocationManager, so init must come first.
     */
    private Context context;
    private static GPSTracker instance;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for location availability
    boolean canGetLocation = false;

    /**
     * The shared fix, written by locationProviderInit, onLocationChanged and onProviderDisabled
     * and read by the coordinate getters.
     */
    Location location; // location
    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 30 ; // 30초

    // Declaring a Location Manager
    protected LocationManager locationManager;

    // Singleton
    public static GPSTracker getInstance() {
        // Double-checked creation under the class lock so concurrent first calls get one instance.
        if ( instance == null ) {
            synchronized ( GPSTracker.class ) {
                if ( instance == null ) {
                    instance = new GPSTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Clearing location first means the seed from the last known location is always accepted.
     */
    public void init(Context context) {
        location        = null;
        this.context    = context;
        getLocation();
    }

    /**
     * Any failure, such as a missing location permission, is logged and the current fix, possibly
     * null, is returned.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            locationProviderInit(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    private void locationProviderInit(String locationProvider){
        // Registers this object for GPS updates at most every 30 seconds, then seeds the fix from
        // the cached last known location.
        locationManager.requestLocationUpdates(locationProvider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

        if (locationManager != null) {
            Location tempLocation = locationManager.getLastKnownLocation(locationProvider);

            if (tempLocation != null){
                boolean result = isBetterLocation(tempLocation, location);

                DebugLog.Log("GPStracker", "locationProviderInit : " + tempLocation.getProvider() + ", " + tempLocation.getTime() + ", " + result);

                if (isBetterLocation(tempLocation, location)) {
                    location = tempLocation;
                }
            }

        }
    }

    public double getLatitude() {
        long nowTimeSecond      = System.currentTimeMillis() / 1000;
        long locationTimeSecond = 0;
        if(location != null) {
            locationTimeSecond = location.getTime() / 1000;
        }

        // A fix 700 seconds old fails this check and 0.0 is returned, the same as with no fix.
        if(location != null && nowTimeSecond - locationTimeSecond < 600){ // 10분이내 업데이트된 위치좌표
            return location.getLatitude();
        }

        return 0.0;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude() {
        long nowTimeSecond      = System.currentTimeMillis() / 1000;
        long locationTimeSecond = 0;
        if(location != null) {
            locationTimeSecond = location.getTime() / 1000;
        }

        // Same 600-second freshness rule as getLatitude.
        if(location != null && nowTimeSecond - locationTimeSecond < 600){ // 10분이내 업데이트된 위치좌표
            return location.getLongitude();
        }

        return 0.0;

    }

    @Override
    public void onLocationChanged(Location tempLocation) {
        // The candidate is tested twice, once for the log line and once to decide the update.
        boolean result = isBetterLocation(tempLocation, location);

        DebugLog.Log("GPStracker", "onLocationChanged : " + tempLocation.getProvider() + ", " + tempLocation.getTime() + "," + result);

        if (isBetterLocation(tempLocation, location)) {
            location = tempLocation;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clearing the fix makes both getters return 0.0 until a new update arrives.
        location = null;
        DebugLog.Log("GPStracker", "onProviderDisabled : " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        DebugLog.Log("GPStracker", "onProviderEnabled : "+provider );
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        DebugLog.Log("GPStracker", "onStatusChanged : "+provider );
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The parameter location shadows the field. A candidate is accepted when no fix is stored yet,
     * or when its accuracy is strictly between 0 and 100 meters; e.g. a 150 m reading is rejected
     * once any fix exists, and an accuracy of 0 is rejected too.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null
                // A new location is always better than no location
                || location.getAccuracy() < 100 && location.getAccuracy() > 0) {
            return true;
        }

        return false;
    }

}
