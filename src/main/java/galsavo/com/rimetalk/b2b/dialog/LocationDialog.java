/*
 * Shows a map in an activity sized to 90% of the display width and 80% of its height, with a
 * marker at the coordinates passed in the intent. onCreate reads the latitude, longitude and date
 * text, registers an SDK broadcast receiver and asks RimeTalk to turn the coordinates into an
 * address. A success broadcast stores the address and places a titled marker with the camera
 * zoomed on it; a failure broadcast shows a toast with the error code. The receiver is registered
 * on the application context in onCreate and unregistered in onDestroy.
 */
package galsavo.com.rimetalk.b2b.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class LocationDialog extends FragmentActivity implements View.OnClickListener {
	
	GoogleMap map;
	RimeTalk rimeTalk;
	private String address, date;
	
	private double lon = 0;
	private double lat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception during setup is printed and the activity stays open with whatever steps
		// had already finished.
		try {
			setContentView(R.layout.pop_location);
			
			// Registering the receiver before the address request keeps a fast reply from arriving
			// before anything is listening.
			initSdk();
			
			SupportMapFragment mySupportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			map = mySupportMapFragment.getMap();
			
			// Missing extras fall back to 0, which places the marker at latitude 0, longitude 0.
			lon = getIntent().getDoubleExtra("talLon", 0);
			lat = getIntent().getDoubleExtra("talLat", 0);
			date = getIntent().getStringExtra("talEDateString");
			
			rimeTalk.getLocationAddr(lat, lon);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point(); 
			display.getSize(size);
			
			// For example, a 1080 by 1920 display gives a 972 by 1536 window.
			int width = (int) (size.x * 0.9); 
			int height = (int) (size.y * 0.8); 
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = width;
			params.height = height;
			
			getWindow().setAttributes(params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initSdk() {
		rimeTalk = RimeTalk.getInstance();
		// Registered on the application context, so onDestroy must unregister it on that same
		// context.
		getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter());
	}
	
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_SUCCESS")) {
				String addr = intent.getStringExtra("galsavo.com.rimetalk.sdk.common.extra.LOCATION_ADDR");
				getLocationAddrSuccess(addr);
			} else if(action.equals("galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_FAIL")) {
				// A failure broadcast without a code reports 0.
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.GET_LOCATION_ADDR_FAIL_CODE", 0);
				getLocationAddrFail(code);
			}
		}
	};

	/** getlocaitonaddr success*/
	private void getLocationAddrSuccess(String addr) {
		address = addr;
		setPosition();
	}
	
	/** getlocaitonaddr fail*/
	private void getLocationAddrFail(int code) {
		// Produces text such as the location_err string followed by " [code]".
		String message = String.format("%s [%s]", getResources().getString(R.string.location_err), code);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs map from onCreate, so it runs only after the map fragment has been looked up; the info
	 * window opens at once and the camera jumps to zoom level 15 without animation.
	 */
	public void setPosition() {
		MarkerOptions marker = new MarkerOptions();

		LatLng ll = new LatLng(lat, lon );
		marker.position(ll);
		marker.title(date);
		marker.snippet(address);
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_talk));
		map.addMarker(marker).showInfoWindow();
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
	}

	// 디바이스 백버튼 사용
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		 // Back closes the activity; because true is returned for every key, no key event reaches
		 // the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
		 }

		return true;
	};

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}
}
