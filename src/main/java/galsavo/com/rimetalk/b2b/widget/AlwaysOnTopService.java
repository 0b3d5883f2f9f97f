/*
 * Keeps a draggable button in a window drawn over other apps, and shows a masked face image on top
 * of it while someone is talking. Touches on the button drag the window, clamped to screen bounds
 * that are computed on the first touch and again on configuration changes. A long press calls
 * sendVoiceOnMessage on the SDK singleton, and lifting the finger calls sendVoiceOffMessage. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, handles voice-on,
 * voice-on-error and voice-off events: voice-on loads and shows the speaker's face, voice-off
 * hides it, and the first two play beeps once a SoundManager exists.
 */
package galsavo.com.rimetalk.b2b.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.Settings;
import galsavo.com.rimetalk.b2b.util.SoundManager;
import galsavo.com.rimetalk.b2b.util.Util;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/*
 * 화면 위에 항상 떠있는 floating button 베이스
 */

public class AlwaysOnTopService extends Service {
	
	/**
	 * Limits for the window's top-left corner; -1 means not yet measured, which the first
	 * ACTION_DOWN checks for.
	 */
	private int MAX_X = -1, MAX_Y = -1; 
	/**
	 * Window position captured on ACTION_DOWN; each ACTION_MOVE adds the finger's total travel to
	 * it rather than adding up per-event deltas.
	 */
	private int PREV_X, PREV_Y;
	private float START_X, START_Y;
	private RelativeLayout parentlayout;
	private ImageButton callBtn;
	private WindowManager mWindowManager;
	/**
	 * mParams holds the overlay's position, with x and y measured from the top-left because of the
	 * gravity set in onCreate.
	 */
	private WindowManager.LayoutParams mParams, bParams;
	
	private long ontime=0;
	
	ImageView pdFaceIV;
	
	private RimeTalk rimeTalk=null;
	SoundManager soundManager;
	
	
	/**
	 * Default face decoded at creation; only its masked copy is put on screen.
	 */
	public Bitmap thumnailBitmap;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    
	    parentlayout = new RelativeLayout(this);
	    
	    pdFaceIV = new ImageView(this);
	    
		thumnailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kyk);
	    
	    pdFaceIV.setImageBitmap(Util.makeMaskBitmap(this,thumnailBitmap, R.drawable.bg_myrookie_profile_mask));
	    
	    // The face stays hidden until a voice-on event arrives.
	    pdFaceIV.setVisibility(View.INVISIBLE);
	    
	    callBtn = new ImageButton(this);
	    callBtn.setBackgroundResource(R.drawable.btn_talk_blue);
	    // The touch listener returns false, so the view's own handling still runs and the
	    // long-click listener can fire.
	    callBtn.setOnTouchListener(mclick);
	    callBtn.setOnLongClickListener(longClickable);
	    
	    RelativeLayout.LayoutParams params_imageview = new RelativeLayout.LayoutParams(
	    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    RelativeLayout.LayoutParams params_name = new RelativeLayout.LayoutParams(
	    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    // A 130x130 face inset by 10 px fits inside the 150x150 window set below (10 + 130 = 140),
	    // so it sits over the button.
	    params_name.width=130;
	    params_name.height=130;
	    params_name.leftMargin = 10;
	    params_name.topMargin = 10;
	    
	    parentlayout.addView(callBtn, params_imageview);
	    parentlayout.addView(pdFaceIV, params_name);

	    // TYPE_PHONE places the window above other apps, FLAG_NOT_FOCUSABLE leaves key input to
	    // the app underneath, and TRANSLUCENT keeps the background see-through.
	    mParams= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	    mParams.gravity= Gravity.TOP|Gravity.LEFT;
	    
	    mParams.height=150;
	    mParams.width=150;
	 
	    mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	    mWindowManager.addView(parentlayout, mParams);
	    
	    
	    // The singleton's intent filter decides which broadcasts the receiver below gets.
	    rimeTalk = rimeTalk.getInstance();
	    // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED stops other apps from
	    // sending to this receiver.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	getApplicationContext().registerReceiver(sdkBroadcastReceiver2, rimeTalk.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	getApplicationContext().registerReceiver(sdkBroadcastReceiver2, rimeTalk.getIntentFilter());
	    }
	}
	
	/**
	 * Subtracts the layout's size from the display size so the whole window stays on screen; a
	 * 1080 px wide display and a 150 px wide layout give MAX_X = 930. It needs the layout to have
	 * been measured, because getWidth returns 0 before that.
	 */
	private void setMaxPosition() {
	    DisplayMetrics matrix= new DisplayMetrics();
	    mWindowManager.getDefaultDisplay().getMetrics(matrix);
	 
	    MAX_X= matrix.widthPixels- parentlayout.getWidth();
	    MAX_Y= matrix.heightPixels- parentlayout.getHeight();
	}
	 
	/**
	 * Upper limits are applied first and lower limits last, so if the layout is larger than the
	 * screen (a negative MAX), the position ends at 0.
	 */
	private void optimizePosition() {
	    if (mParams.x> MAX_X)
	        mParams.x= MAX_X;
	 
	    if (mParams.y> MAX_Y)
	        mParams.y= MAX_Y;
	 
	    if (mParams.x< 0)
	        mParams.x= 0;
	 
	    if (mParams.y< 0)
	        mParams.y= 0;
	}
	
	/**
	 * Rotation swaps the screen dimensions, so the limits are recomputed and the position is
	 * clamped again and applied to the window.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    this.setMaxPosition();
	    this.optimizePosition();
	    mWindowManager.updateViewLayout(parentlayout, mParams);
	}
	
	private View.OnLongClickListener longClickable=new View.OnLongClickListener() {
		@Override
	    public boolean onLongClick(View v) {
			Log.e("alwaysontop","longlong");
				// Voice-on is sent only when at least 4000 ms have passed since ontime.
				if((System.currentTimeMillis()-ontime)>=4000) {
					// SoundManager is created here on demand, so beeps in the receive handlers
					// play only after a long click.
					if(soundManager == null)soundManager = new SoundManager(getApplicationContext());
					rimeTalk.sendVoiceOnMessage();
				}
				return false;
	    }
	};
	
	private View.OnTouchListener mclick = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch(event.getAction()) {
	            case MotionEvent.ACTION_DOWN: // When the user touches the button
	                // Bounds are measured on the first touch, when the layout already has its real
	                // size.
	                if(MAX_X== -1)
	                    setMaxPosition();
	 
	                START_X= event.getRawX();
	                START_Y= event.getRawY();
	                PREV_X= mParams.x;
	                PREV_Y= mParams.y;
	                Log.e("aaaaaaa", "down......");
	                break;
	            // Releasing the finger, whether after a drag or a long press, restores the button
	            // background and sends voice-off.
	            case MotionEvent.ACTION_UP:
	            	Log.e("aaaaaaaaa", "upupupupup");
	            	callBtn.setBackgroundResource(R.drawable.btn_talk_blue);
	            	rimeTalk.sendVoiceOffMessage();
					break;
	            case MotionEvent.ACTION_MOVE: // When user moves finger
	                // A touch at raw (500,800) with the window at (100,200) that moves to
	                // (530,780) gives x=30 and y=-20, so the window goes to (130,180) before
	                // clamping.
	                int x= (int)(event.getRawX()- START_X);
	                int y= (int)(event.getRawY()- START_Y);
	                mParams.x= PREV_X+ x;
	                mParams.y= PREV_Y+ y;
	 
	                optimizePosition();
	                
	                mWindowManager.updateViewLayout(parentlayout, mParams);
	                
	                Log.e("aaaaaaaa", "move......");
	                break;
	        }
	        // Returning false leaves the event unconsumed, which is how the long press is still
	        // detected.
	        return false;
	    }
	};
	
	@Override 
	public void onDestroy()  {
	    // Both cleanups depend on mWindowManager, which onCreate sets before it registers the
	    // receiver.
	    if(mWindowManager != null){
	    	if(parentlayout != null)mWindowManager.removeView(parentlayout);
	    	getApplicationContext().unregisterReceiver(sdkBroadcastReceiver2);
	    }
	    
	    super.onDestroy();
	}
	
	private void receiveVoiceOnData(Hashtable<String,Object> data){
		// the sound manager is only created after a long click on the button
		if(soundManager != null)soundManager.BeepPlay(0);
			
			String UserId;
			
			// When isSelf is true the face shown is the logged-in auto user's; otherwise the user
			// id is looked up from cusNum.
			if((Boolean)data.get("isSelf")){
				UserId=Settings.getInstance().getAutoUserId();
				}else{

					UserId=rimeTalk.getUserID(data.get("cusNum").toString());
				
				}
			
			// The profile address is a fixed path followed by the user id and an "_o" suffix.
			String pUrl="http://profile.example/b2b_data/profile/"+UserId+"_o";
					
		
			
				// Caches in memory and on disk, applies EXIF orientation, decodes as RGB_565 (2
				// bytes per pixel), and falls back to default_o on failure or an empty URI.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
			    .cacheInMemory(true)
			    .showImageOnFail(R.drawable.default_o)
			    .showImageForEmptyUri(R.drawable.default_o)
			    .cacheOnDisk(true)
			    .considerExifParams(true)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .build();
				
				// Clears the previous speaker's face so it does not linger while the new one
				// loads.
				pdFaceIV.setImageResource(android.R.color.transparent);
				
				ImageLoader.getInstance()
				
				.displayImage(pUrl,pdFaceIV , options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The fallback goes through the same mask as a loaded image, so both look
						// alike.
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_o);
						pdFaceIV.setImageBitmap(Util.makeMaskBitmap(getApplicationContext(),bm,  R.drawable.bg_myrookie_profile_mask));
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						pdFaceIV.setImageBitmap(Util.makeMaskBitmap(getApplicationContext(),loadedImage,  R.drawable.bg_myrookie_profile_mask));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				},new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri, View view, int current,
							int total) {
					}
				});
				
				// The view is shown at once; the image fills in when loading completes.
				pdFaceIV.setVisibility(View.VISIBLE);
	}
	
	private void receiveVoiceOnError(int state){
		// The error code is not used; every error plays beep 1.
		if(soundManager != null)soundManager.BeepPlay(1);
	}
	
	private void receiveVoiceOffData(Hashtable<String,Object> data){
		// GONE hides the face until the next voice-on event sets it VISIBLE again.
		pdFaceIV.setVisibility(View.GONE);
	}
	
	BroadcastReceiver sdkBroadcastReceiver2 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();

			// Each action carries its payload under an extra of matching name; map payloads that
			// are not a HashMap are ignored, and valid ones are copied into a Hashtable for the
			// handlers.
			if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_DATA")){
				Serializable extra = intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_DATA");
				if(!(extra instanceof HashMap)) return;
				Hashtable<String,Object> data = new Hashtable<String,Object>((HashMap<String, Object>) extra);
				
				receiveVoiceOnData(data);
				
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_ERROR")){
				// A missing error code reads as 0.
				int state = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_ERROR_CODE", 0);
				
				receiveVoiceOnError(state);
				
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA")){
				Serializable extra = intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA");
				if(!(extra instanceof HashMap)) return;
				Hashtable<String,Object> data = new Hashtable<String,Object>((HashMap<String, Object>) extra);
				
				receiveVoiceOffData(data);
				
			}
		}
	};
}
