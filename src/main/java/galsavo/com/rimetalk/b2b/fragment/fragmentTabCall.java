/*
 * Runs the push-to-talk call screen: it binds the layout's views, takes the SDK singleton, and
 * registers a broadcast receiver that routes each SDK action string to a handler, which updates
 * the talk area, status icon, notifications and dialogs. User input calls into the SDK, and the
 * outcome comes back later as another broadcast. The input includes the talk button, level
 * toggles, message dialog, image and video popups, Bluetooth and location. isBackground, set in
 * onPause and onResume, decides whether incoming traffic also posts a notification.
 * isTalkButtonTouch is shared by the touch listener, the Bluetooth push broadcasts and the
 * voice-on handler.
 */
package galsavo.com.rimetalk.b2b.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.Settings;
import galsavo.com.rimetalk.b2b.SplashActivity;
import galsavo.com.rimetalk.b2b.activitys.CameraActivity;
import galsavo.com.rimetalk.b2b.activitys.MediaPlayerDemo_Video;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.activitys.liveStreaming;
import galsavo.com.rimetalk.b2b.dialog.ProgressDialog;
import galsavo.com.rimetalk.b2b.util.ByteLengthFilter;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.b2b.util.SoundManager;
import galsavo.com.rimetalk.b2b.util.Util;
import galsavo.com.rimetalk.b2b.widget.AlwaysOnTopService;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.OpenApi;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.main.RimeTalkService;

public class fragmentTabCall extends Fragment implements OnClickListener{
	/**
	 * Inflated layout; every findViewById in initView reads from it, so it must be set before
	 * initView runs.
	 */
	View rootView;
	private RimeTalk rimeTalk;
	/**
	 * Static so the static changeGroupImage and changeLogImage can reach them; they hold the
	 * buttons of the last fragment whose initView ran, and stay null until then.
	 */
	static ImageButton btnGroup, btnLog;
	private ImageView connectImage;
	private TextView channelName;
	private LinearLayout blueToothLoading, blueToothBtn, locationBtn, settingBtn;
	private ToggleButton blueToothBtn_img, locationBtn_img;
	/**
	 * Set in initSdk; carries notification id 0 for the ongoing connection status and id 1 for the
	 * latest incoming message.
	 */
	public static NotificationManager mNotificationManager;
	String TAG = "TabHostBottom";
	/**
	 * Group name appended to the status notification text; refreshed on group and user-list
	 * changes.
	 */
	private String ntChannelName = "";
	private String stateMg = "";//연결 상태 문자열
	private int stateIcon = 0;//연결 상태 아이콘
	/**
	 * Both locks are created and acquired once in sleepWakeStart and released and nulled in
	 * sleepWakeStop; the null checks keep each lock from being acquired twice.
	 */
	WifiLock wifiLock = null;
	WakeLock wakeLock = null;
	/**
	 * Created with the fragment, so posted runnables run on that thread's looper; used to defer
	 * dialog creation out of the broadcast handlers.
	 */
	Handler handler = new Handler();
	/**
	 * True between onPause and onResume; the receive handlers post a message notification only
	 * while it is true.
	 */
	boolean isBackground = false;
	ImageView faceFrame;
	ImageView pdFaceIV;
	private TextView talkUser;
	private ImageView talkLayout;
	private ImageView talkButton;
	private ToggleButton normalCheckBox;
	private ToggleButton answerCheckBox;
	private ToggleButton conveyCheckBox;
	private ToggleButton emergencyCheckBox;
	private ImageButton imagesButton;
	private ImageButton massageButton;
	private ImageButton videoButton;
	private LinearLayout pop_layout;
	/**
	 * Both popups are reused across clicks; each click replaces their content view with a freshly
	 * inflated layout.
	 */
	private PopupWindow imagesPopup = new PopupWindow();
	private PopupWindow videoPopup = new PopupWindow();
	private Button albumButton;
	private Button cameraButton;
	private Button streamButton;
	private Button playButton;
	/**
	 * Extra key used with STREAM_VIDEO when launching the video player.
	 */
	private static final String MEDIA = "media";
	private static final int STREAM_VIDEO = 5;
	/**
	 * PICK_FROM_ALBUM and PICK_FROM_CAMERA are request codes for onActivityResult;
	 * CROP_FROM_CAMERA is only passed to the SDK as the upload mode for camera results.
	 */
	private static final int PICK_FROM_ALBUM = 0;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	/**
	 * File URI created by the album button and handed to the SDK with the picked image; the camera
	 * button does not change it.
	 */
	private Uri mImageCaptureUri;
	private AlertDialog mgDialog;
	private EditText Mgtext;
	private Button MgsubmitBtn;
	private Button Mgclosebtn;
	private int maxByte = 1500; // 메세지 최대 전송 byte;
	public Bitmap thumnailBitmap;
	/**
	 * True while the on-screen talk button or a Bluetooth push key is held; receiveVoiceOnData
	 * reads it to decide whether to end our own talk at once.
	 */
	private boolean isTalkButtonTouch = false;
	/**
	 * Time of the last accepted talk press; starting at 0 lets the first press pass the 2000 ms
	 * check.
	 */
	private long ontime = 0;
	SoundManager soundManager;
	
	/**
	 * Progress dialog shown by disconnect and dismissed by connect, reConnectFail and
	 * otherLoginUserSuccess.
	 */
	ProgressDialog loadingDialog;
	
/*****************************************************************
 * 	Android Lifecycle
 *****************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Permits every operation on this thread, including disk and network access, for as long
		// as the policy stays in force.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		rootView = inflater.inflate(R.layout.tab_call_frag, container, false);
		
		// Order matters: initView binds the views that initSdk writes the channel label into;
		// initSdk sets rimeTalk, which initLevelBtn and initTalkLevelUI read.
		initView();
		initSdk();	
		initLevelBtn();
		initTalkLevelUI(rimeTalk.getTalkLevel());
		// Keeps the CPU and Wi-Fi awake for the lifetime of the fragment; released in onDestroy.
		sleepWakeStart();
		// Restores the location toggle from the stored location setting rather than asking the
		// SDK.
		locationBtn_img.setChecked(AppData.getInstance().getLocationYN().getLr_yn());
	
	
	// 소리 관련
		soundManager = new SoundManager(getActivity().getApplicationContext());



		// The SDK receiver was registered in initSdk, so broadcasts can reach the handlers as soon
		// as the main thread is free after this returns.
		return rootView;
	}
	
	private void initView() {
		
		// Both header buttons route to this fragment's onClick, which switches on the view id.
		btnGroup  = (ImageButton)rootView.findViewById(R.id.btnGroup);
		btnGroup.setOnClickListener(this);
		btnLog = (ImageButton)rootView.findViewById(R.id.btnLog);
		btnLog.setOnClickListener(this);
		connectImage = (ImageView) rootView.findViewById(R.id.connectImage);
		channelName = (TextView) rootView.findViewById(R.id.channelName);
		blueToothLoading = (LinearLayout) rootView.findViewById(R.id.blueToothLoading);
		blueToothBtn = (LinearLayout) rootView.findViewById(R.id.blueToothBtn);
		locationBtn = (LinearLayout) rootView.findViewById(R.id.locationBtn);
		settingBtn = (LinearLayout) rootView.findViewById(R.id.settingBtn);
		blueToothBtn_img = (ToggleButton) rootView.findViewById(R.id.blueToothBtn_img);
		locationBtn_img = (ToggleButton) rootView.findViewById(R.id.locationBtn_img);
		// The container and its toggle share one listener, so tapping either starts the same
		// connect or disconnect request.
		blueToothBtn.setOnClickListener(bluetoothBtnClickEvent);
		blueToothBtn_img.setOnClickListener(bluetoothBtnClickEvent);
		locationBtn.setOnClickListener(locationBtnClickEvent);
		settingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the host activity is TabHostBottom; any other host makes this cast throw
				// ClassCastException.
				TabHostBottom  act = (TabHostBottom) getActivity();
				act.openMenu();
			}
		});
		// A TextView with marquee ellipsizing only scrolls while selected, so this lets a long
		// group name scroll.
		channelName.setSelected(true);

		pdFaceIV = (ImageView) rootView.findViewById(R.id.pdFaceIV);
		talkUser = (TextView) rootView.findViewById(R.id.talkUser);
		talkLayout = (ImageView) rootView.findViewById(R.id.talkLayout);
		talkButton = (ImageView) rootView.findViewById(R.id.speakButton);
		normalCheckBox = (ToggleButton) rootView.findViewById((R.id.normalCheckBox));
		answerCheckBox = (ToggleButton) rootView.findViewById(R.id.answerCheckBox);
		conveyCheckBox = (ToggleButton) rootView.findViewById(R.id.conveyCheckBox);
		emergencyCheckBox = (ToggleButton) rootView.findViewById(R.id.emergencyCheckBox);
		imagesButton = (ImageButton) rootView.findViewById(R.id.imagesButton);
		massageButton = (ImageButton) rootView.findViewById(R.id.massageButton);
		videoButton = (ImageButton) rootView.findViewById(R.id.videoButton);
		imagesButton.setOnClickListener(mImageBtnTouchListener);
		massageButton.setOnClickListener(mMgBtnTouchListener);
		videoButton.setOnClickListener(mVideoBtnTouchListener);
		// Talk uses a touch listener rather than a click listener because it must react to both
		// press and release.
		talkButton.setOnTouchListener(mTalkBtnTouchListener);
		normalCheckBox.setOnClickListener(mTalkTypeClickListener);
		answerCheckBox.setOnClickListener(mTalkTypeClickListener);
		conveyCheckBox.setOnClickListener(mTalkTypeClickListener);
		emergencyCheckBox.setOnClickListener(mTalkTypeClickListener);
		// Starts the talk area in its idle state until a voice-on broadcast names a speaker.
		talkUser.setText(getActivity().getResources().getString(R.string.talk_state));
		
	}
	
	
	private void sleepWakeStart(){
		// A partial wake lock keeps the CPU running with the screen off, and the Wi-Fi lock keeps
		// the radio from sleeping.
		DebugLog.LogMultiline(TAG, "sleepWakeStart");
		if(wakeLock == null){
			PowerManager mgr =(PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "rimetalkwakelock");
			wakeLock.acquire();
		}
		if(wifiLock == null){
			WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE); 
			wifiLock = wifiMgr.createWifiLock("rimetalkwifilock");
		    // With reference counting each acquire needs its own release; the null guards keep
		    // this to one acquire, matched by the single release in sleepWakeStop.
		    wifiLock.setReferenceCounted(true);
		    wifiLock.acquire();
		}
	}
	
	private void sleepWakeStop(){
	    // Nulling each lock after release lets a later sleepWakeStart create and acquire a new
	    // one.
	    if(wakeLock != null){
			wakeLock.release();
	    	wakeLock = null;
	    }
	    if(wifiLock != null){
			wifiLock.release();
	    	wifiLock = null;
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Removes the floating widget service that onPause starts when the widget setting is on.
		if(Settings.getInstance().getWidget() == true){
			getActivity().stopService(new Intent(getActivity(), AlwaysOnTopService.class));
		}

		// Checks the previous rimeTalk reference before it is reassigned, so a reconnect failure
		// that happened while paused still shows its dialog on return.
		if(rimeTalk != null && rimeTalk.getReConnectFail() == true){
			reConnectFail();
		}
		rimeTalk = RimeTalk.getInstance();
		isBackground = false;
		NotificationManager notificationManager = 
				(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the message notification (id 1) is cleared on return; the ongoing status
		// notification (id 0) stays.
		notificationManager.cancel(1);
		// While this activity is in front, the hardware volume keys adjust the music stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	
	private void initSdk(){
		
		// setAppRun(true) here is paired with setAppRun(false) in onDestroy.
		rimeTalk = RimeTalk.getInstance();
		rimeTalk.setAppRun(true);
		// as in RimeTalkService: only the SDK's own broadcasts, not another app's, can force the logout
		getActivity().getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter(), "galsavo.com.rimetalk.b2b.permission.SDK_BROADCAST", null);
		// Assigns the shared static manager used by every notify and cancel call in this class.
		mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE); //노티 매니저
		ntChannelName = rimeTalk.getConnectedGroupName();
		// Label reads as group name followed by the user count in parentheses, for example
		// "Sales(5)".
		channelName.setText(rimeTalk.getConnectedGroupName()+"("+rimeTalk.getConnectedUserCount()+")");
		
		//연결상태 설정
		networkStateChanged(rimeTalk.getNetworkState());
		rimeTalk.initRimetalk();

		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timer.cancel stops the network polling; any later schedule on this timer throws
		// IllegalStateException, which otherLoginUserFail catches.
		rimeTalk.setAppRun(false);
		timer.cancel();
		// Must use the application context because the receiver was registered on it;
		// unregistering through another context throws IllegalArgumentException.
		getActivity().getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
        sleepWakeStop();
        DebugLog.Log(TAG, "onDestroy");
	}
	@Override
	public void onPause() {
		super.onPause();
		// From here on, incoming text, photo and voice events also post a notification.
		isBackground = true;

		if(Settings.getInstance().getWidget() == true){
			getActivity().startService(new Intent(getActivity(), AlwaysOnTopService.class));
		}
	}
	
	/**
	 * Not Fragment overrides, so these run only when some caller forwards key events; each logs
	 * the right-shift key and returns false, leaving the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Intercom", "keyDown:" + keyCode + ", ptt down");
		if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.d("Intercom", "ACTION_DOWN:" + keyCode + ", ptt down");
			}
		}
		return false;
	}
	public void onBackPressed() {
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("Intercom", "keyUp:" + keyCode + ", ptt down");
		if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Log.d("Intercom", "ACTION_UP:" + keyCode + ", ptt up");
			}
		}

		return false;

	}
	
/*****************************************************************
 * 	Notification Methods
 *****************************************************************/
	
	@SuppressWarnings("deprecation")
	public void onNotificationCreate(){
		
		// Builds the ongoing status notification (id 0) with text like "Connected (Sales)" from
		// stateMg and ntChannelName; tapping it launches the splash activity in a new task.
		ComponentName compName = new ComponentName("galsavo.com.rimetalk.b2b","galsavo.com.rimetalk.b2b.SplashActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.setComponent(compName);
		// Both notification methods use request code 0 with the same intent, so they share one
		// PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
	    // Both branches set the same icons; only the first also sets the accent color.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
	            mBuilder.setLargeIcon(notifIconBitmap(stateIcon));
	            mBuilder.setColor(getResources().getColor(R.color.setting_txt_blue));
	            mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
	    } else {
	            mBuilder.setLargeIcon(notifIconBitmap(stateIcon));
	            mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
	    }
	    mBuilder.setContentTitle(getString(R.string.app_name));
	    mBuilder.setContentText(stateMg+" ("+ntChannelName+")");
	    mBuilder.setContentIntent(contentIntent);
	    // Ongoing, so the user cannot swipe it away; it is removed only by cancel(0) on logout,
	    // exit or forced logout.
	    mBuilder.setOngoing(true);
		mBuilder.setAutoCancel(false);
	    
	    // Reposting id 0 replaces the previous status notification in place, so every state or
	    // group change updates one entry.
	    mNotificationManager.notify(0, mBuilder.build());
	}
	
	public Bitmap notifIconBitmap(int largeIcon){
    	// Decodes the resource at full size and then scales it to the platform's large-icon size;
    	// getDimension returns pixels as a float that the cast truncates.
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(),largeIcon);
    	int height = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
    	int width = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
    	// Passing false skips filtering, so scaling uses nearest-neighbour sampling.
    	return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
	
	public void onNotificationCreateMessage(Hashtable<String, Object> datas){

		// Each of these keys must be present; a missing one makes toString throw
		// NullPointerException.
		String userName =  datas.get("cusName").toString(); 
		String groupName =  datas.get("tlName").toString(); 
		String type =  datas.get("talCode").toString(); 
        // Maps the one-letter type code to a localized word; an unrecognized code is shown as the
        // raw letter.
        switch (type) {
	        case "P":
	        	type = getString(R.string.image);
	            break;
	        case "T":
	        	type = getString(R.string.message);
	            break;
	        case "V":
	        	type = getString(R.string.talk);
	            break;
        }
		String grant =  datas.get("talLevelType").toString(); 
        // Maps the one-letter level code the same way: N normal, R report, C convey, U urgent;
        // other codes stay as given.
        switch (grant) {
	        case "N":
	        	grant = getString(R.string.normal);
	            break;
	        case "R":
	        	grant = getString(R.string.report);
	            break;
	        case "C":
	        	grant = getString(R.string.convey);
	            break;
	        case "U":
	        	grant = getString(R.string.urgent);
	            break;
        }

		ComponentName compName = new ComponentName("galsavo.com.rimetalk.b2b","galsavo.com.rimetalk.b2b.SplashActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(compName);
		
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
	            mBuilder.setColor(getResources().getColor(R.color.setting_txt_blue));    //UI컨셉색상적용
	            mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
	    } else {
	            mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
	    }
	    // Example expanded text: "Group : Sales, User : userA", line break, "Grant : Normal, Type
	    // : Talk".
	    String bigText = String.format("Group : %s, User : %s%sGrant : %s, Type : %s", groupName, userName, System.getProperty("line.separator"), grant, type);
	    mBuilder.setLargeIcon(notifIconBitmap(R.drawable.icon_notificatioin)); 
	    mBuilder.setContentTitle(getString(R.string.app_name));
	    mBuilder.setContentText("New Message");
	    mBuilder.setContentIntent(contentIntent);
	    // Unlike the status notification, this one disappears when tapped.
	    mBuilder.setAutoCancel(true);
	    NotificationCompat.BigTextStyle build = new NotificationCompat.BigTextStyle().bigText(bigText);
		mBuilder.setStyle(build);
		
		// Vibration is added before build so it is part of the posted notification.
		setNotificationAlram(mBuilder);
		// Id 1 holds only the latest message, since each new one replaces the last; onResume
		// cancels it.
		mNotificationManager.notify(1, mBuilder.build());
	}
	
	private void setNotificationAlram(NotificationCompat.Builder mBuilder){
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE); 
	    // Vibrate mode also counts as not silent, so the pattern is added in both normal and
	    // vibrate modes.
	    if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT){
	 		// Create a vibration pattern
	 		long[] pattern = { 0, 1000 };
	 		mBuilder.setVibrate(pattern);
	    }
	}
	
/*****************************************************************
 * 	RimeTalk Methods
 *****************************************************************/
	private void connectGroupChanged(){
		// Group change refreshes the label and notification and re-reads the talk level, so the
		// toggles and talk button match the new group.
		ntChannelName = rimeTalk.getConnectedGroupName();
		channelName.setText(rimeTalk.getConnectedGroupName()+"("+rimeTalk.getConnectedUserCount()+")");
		onNotificationCreate();
		initTalkLevelUI(rimeTalk.getTalkLevel());
	}
	
	private void userListChanged(){
		ntChannelName = rimeTalk.getConnectedGroupName();
		channelName.setText(rimeTalk.getConnectedGroupName()+"("+rimeTalk.getConnectedUserCount()+")");
		onNotificationCreate();
	}
	
	private void userListChangedFail(int state){
		// Example toast: the localized failure text followed by the code in brackets, such as "...
		// [3]".
		String msg = String.format("%s [%s]", getResources().getString(R.string.fail_user_list),state);
		Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		
	}
	
	private void  networkStateChanged(int state){
		// States outside the three cases leave resource at 0 and keep the previous stateMg and
		// stateIcon.
		int resource =0;
		switch(state){
		case OpenApi.STATE_NETWORK_DISCONNECT:
			resource = R.drawable.icon_connect_red;
			stateMg = getString(R.string.state_disconnect);
			stateIcon = R.drawable.icon_connecting_red;
			break;
		case OpenApi.STATE_NETWORK_CONNECT_DELAY:
			resource = R.drawable.icon_connect_yellow;
			stateMg = getString(R.string.state_delay);
			stateIcon = R.drawable.icon_connecting_yellow;
			break;
		case OpenApi.STATE_NETWORK_CONNECT:
			resource = R.drawable.icon_connect_green;
			stateMg = getString(R.string.state_connect);
			stateIcon = R.drawable.icon_connecting_green;
			break;
		}
		DebugLog.LogMultiline(TAG, "didChangeNetworkState");
		// Uses the image loader's drawable URI scheme and also passes the raw resource id.
		ImageViewManager.getInstance().imageInit(connectImage, "drawable://"+resource, resource);
		// Reposts the status notification so its icon and text follow the new state.
		onNotificationCreate();
	}
	
	private void connect(){
		// Closes the progress dialog that disconnect opened.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}

	}

	private void disconnect(){
		// Resets the talk area to idle because no speaker can be active while disconnected.
		ImageViewManager.getInstance().imageInit(talkLayout, "drawable://" + R.drawable.img_talk_bg, R.drawable.img_talk_bg);
		talkUser.setText(getResources().getString(R.string.talk_state));
		// Shows a progress dialog only if none is already visible; creation is posted so it runs
		// after the current broadcast handler returns.
		if(loadingDialog == null || !loadingDialog.isShowing()){
			handler.post(new Runnable() {
 				@Override
 				public void run() {
 					loadingDialog = ProgressDialog.show(getActivity());
 				}
 			});
		}
	}	
	
	private void reConnectFail(){
		
		
		// Closes the progress dialog first so the failure prompt is not hidden behind it.
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		ab.setMessage(String.format("%s\n%s", getResources().getString(R.string.fail_connect),getResources().getString(R.string.restart_app)));
		// The only button logs out with argument 1, destroys the SDK, removes the status
		// notification, stops the service, finishes and then ends the process.
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				rimeTalk.logout(1);
				rimeTalk.destroy();
				mNotificationManager.cancel(0);
			
				Intent intentService = new Intent(getActivity().getApplicationContext(), RimeTalkService.class);
				getActivity().stopService(intentService);
				getActivity().finish();
				System.exit(0);			
			} 
		});
		ab.show();
	}
	
	private void receiveTextData(Hashtable<String, Object> datas){
		// The cast unboxes a Boolean, so a missing isSelf entry throws NullPointerException;
		// messages we sent ourselves are ignored.
		if((boolean)datas.get("isSelf") == false){


			// Example toast: the localized received label, colon, the message text, then the
			// sender name on the next line.
			String msg = String.format("%s : %s\n%s", getResources().getString(R.string.receive_txt),datas.get("talData").toString(),datas.get("cusName").toString());

			Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			// While in the foreground the toast is enough; in the background a message
			// notification is also posted.
			if(isBackground == true){
				onNotificationCreateMessage(datas);
			}
		}
	}
	

	
	private void receivePhotoData(Hashtable<String, Object> datas){
		if((boolean)datas.get("isSelf") == false){
			// Same flow as receiveTextData, but the toast shows only the label and sender name.
			String msg = String.format("%s\n%s", getResources().getString(R.string.receive_image),datas.get("cusName").toString());
			
			Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			if(isBackground == true){
				onNotificationCreateMessage(datas);
			}
		}
	}
	
	
	private void receiveVoiceOnData(Hashtable<String, Object> datas){
		
		int resId = 0;
		String uri ="";
		 
		
		String groupName = datas.get("tlName").toString();
		String userName= datas.get("cusName").toString();
		String levelType= datas.get("talLevelType").toString();
		
		String UserId="";
		
		// Our own talk uses the stored user ID; another speaker's ID is resolved by the SDK from
		// their cusNum.
		if((boolean)datas.get("isSelf") == true){
		    UserId =  Settings.getInstance().getAutoUserId();
		}else{
		    UserId = rimeTalk.getUserID( datas.get("cusNum").toString());
		
		}
		// Profile image URL is built from the speaker's user ID followed by an "_o" suffix.
		String pUrl = "http://data.demo.example/b2b_data/profile/"+UserId+"_o";
	    // Caches in memory and on disk, falls back to the default avatar for failed or empty URIs,
	    // applies EXIF orientation, and decodes as RGB_565, which uses 2 bytes per pixel instead
	    // of ARGB_8888's 4.
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .showImageOnFail(R.drawable.default_o)
		.showImageForEmptyUri(R.drawable.default_o)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();

	    // Clears the previous speaker's face before the asynchronous load so the old image is not
	    // shown in the meantime.
	    pdFaceIV.setImageResource(android.R.color.transparent);;
		ImageLoader.getInstance().displayImage(pUrl, pdFaceIV, options, new ImageLoadingListener() {
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {

	        }
	 
	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	           // On failure the default avatar is decoded and passed through the same mask as a
	           // loaded image, so both look alike.
	           Bitmap bm= BitmapFactory.decodeResource(getResources(), R.drawable.default_o);
	            pdFaceIV.setImageBitmap(Util.makeMaskBitmap(getActivity(),bm,R.drawable.bg_myrookie_profile_mask));
	        }
	 
	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            pdFaceIV.setImageBitmap(Util.makeMaskBitmap(getActivity(), loadedImage, R.drawable.bg_myrookie_profile_mask));
	        }
	 
	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        }
	    }, 
	    new ImageLoadingProgressListener() {
	 
	        @Override
	        public void onProgressUpdate(String imageUri, View view, int current, int total) {

	     
	        }
	    });
	    // Made visible now; receiveVoiceOffData hides it again.
	    pdFaceIV.setVisibility(View.VISIBLE);
		
	 
		// Colors the talk area by level: N blue, R green, C yellow, U red; any other code leaves
		// an empty URI and resource 0.
		if(levelType.equals("N")){
			resId = R.drawable.btn_talk_blue_on;
			uri = "drawable://" + R.drawable.btn_talk_blue_on;
		}else if(levelType.equals("R")){
			resId = R.drawable.btn_talk_green_on;
			uri = "drawable://" + R.drawable.btn_talk_green_on;
		}else if(levelType.equals("C")){
			resId = R.drawable.btn_talk_yellow_on;
			uri = "drawable://" + R.drawable.btn_talk_yellow_on;
		}else if(levelType.equals("U")){
			resId = R.drawable.btn_talk_red_on;
			uri = "drawable://" + R.drawable.btn_talk_red_on;
		}
		
		ImageViewManager.getInstance().imageInit(talkLayout, uri, resId);
		
		// Example: "Group : Sales / By : userA".
		talkUser.setText(String.format("Group : %s / By : %s",groupName, userName));
		// in the background the floating button (AlwaysOnTopService) holds the talk until its release
		if(isTalkButtonTouch == false && isBackground == false && (boolean)datas.get("isSelf") == true){
			// If our own voice-on arrives after the finger has already lifted in the foreground,
			// voice-off is sent at once so the channel is not left open; a held Bluetooth key
			// keeps isTalkButtonTouch true and prevents this.
			rimeTalk.sendVoiceOffMessage();
		}
		

		if((boolean)datas.get("isSelf") == true){
			// Our own talk start plays beep 0; another speaker's start posts a notification only
			// in the background.
			soundManager.BeepPlay(0);
		}else{
			if(isBackground == true){
				onNotificationCreateMessage(datas);
			}
		}
	}
	
	
	private void receiveVoiceOffData(Hashtable<String, Object> datas){
		// Returns the talk area to idle and hides the speaker's face.
		ImageViewManager.getInstance().imageInit(talkLayout,  "drawable://" + R.drawable.img_talk_bg, R.drawable.img_talk_bg);
		talkUser.setText(getResources().getString(R.string.talk_state));
		pdFaceIV.setVisibility(View.GONE);
	}
	
	private void receiveVoiceOffError(int code){
		// Resets the talk area and label like a normal voice-off but leaves the face view as it
		// was.
		ImageViewManager.getInstance().imageInit(talkLayout,  "drawable://" + R.drawable.img_talk_bg, R.drawable.img_talk_bg);
		talkUser.setText(getResources().getString(R.string.talk_state));
	}
	
	private void receiveVoiceOnError(int state){
		
    	// Plays beep 1 before the dialog, so the failure is heard even before the message is read.
    	soundManager.BeepPlay(1);
    	
		String msg = "";
		// Codes other than the two handled leave the dialog message empty.
		switch(state){
		case OpenApi.VOICE_ON_ERROR_NO_PERMISSION :
			msg = getResources().getString(R.string.no_permission);
			break;
		case OpenApi.VOICE_ON_ERROR_NEED_DELAY :
			msg  = getResources().getString(R.string.need_delay);
			break;
		}
		
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity()); 
		// The dialog cannot be dismissed without its button, whose handler sends voice-off to
		// close the failed attempt.
		alert_confirm.setMessage(msg).setCancelable(false).setPositiveButton("확인", 
		new DialogInterface.OnClickListener() { 
		@Override 
		public void onClick(DialogInterface dialog, int which) { 
			Log.e("Bottom", "error") ; 
			rimeTalk.sendVoiceOffMessage();
		} 
		}); 
		AlertDialog alert = alert_confirm.create(); 
		alert.show(); 
		
	}
	
	private void bluetoothConnected(){
		// Restores the Bluetooth button that bluetoothBtnClickEvent replaced with the loading
		// view.
		blueToothBtn_img.setChecked(true);
		blueToothLoading.setVisibility(View.GONE);
		blueToothBtn.setVisibility(View.VISIBLE);
	}
	
	
	private void bluetoothDisconnected(int state){
		
		// Any disconnect also restores the button; a toast is shown only when the state is not
		// STATE_BLUETOOTH_OK.
		blueToothBtn_img.setChecked(false);
		blueToothLoading.setVisibility(View.GONE);
		blueToothBtn.setVisibility(View.VISIBLE);

		if(state != OpenApi.STATE_BLUETOOTH_OK){
			String msg = "";
			// Unhandled states give an empty reason after the localized failure prefix.
			switch(state){
			case OpenApi.STATE_BLUETOOTH_NOPARING:
				msg = getResources().getString(R.string.no_paring);
				break;
			case OpenApi.STATE_BLUETOOTH_FAILED:
				msg = getResources().getString(R.string.unknown);
				break;
			case OpenApi.STATE_BLUETOOTH_BT_OFF:
				msg = getResources().getString(R.string.off_bluetooth);
				break;
			}
			Toast.makeText(getActivity().getBaseContext(), String.format("%s : %s",
					getResources().getString(R.string.fail_bluetooth_connenct), msg), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void otherLoginUserSuccess(boolean isOtherLoginUser){
		DebugLog.Log(TAG, "otherLoginUserSuccess : "+isOtherLoginUser);
		// Only a true value acts; it means this session has to end, so the progress dialog is
		// closed and a forced-logout prompt is posted.
		if(isOtherLoginUser == true){
		
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			handler.post(new Runnable() {
 				@Override
 				public void run() {
 					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
 					dialog.setMessage(getResources().getString(R.string.other_login_user_do_logout));
 					dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
   				    	public void onClick(DialogInterface dialog, int id) {
   				    		dialog.cancel();
   				    		mNotificationManager.cancel(0);
   							// Logs out with argument 0, like onLogOutConfirm, before destroying
   							// the SDK and stopping the service.
   							rimeTalk.logout(0);
   							rimeTalk.destroy();

 							Intent intentService = new Intent(getActivity().getApplicationContext(), RimeTalkService.class);
 							getActivity().stopService(intentService);
 							System.exit(0);
 	   				        getActivity().finish();
 	   					}
 					});
 					dialog.show();
 				}
 			});
		}

	}
	
	private void otherLoginUserFail(int code){
		try {
			// Starts polling at once and then every 5000 ms; a TimerTask can be scheduled only
			// once, so a second failure or a cancelled timer throws IllegalStateException.
			timer.schedule(networkCheckTask, 0, 5000);
		} catch (IllegalStateException e) {
			// 이미 재시도 중이거나 끝난 타이머
		}
	}
	
	/**
	 * Single timer thread for the network poll; cancelled in onDestroy or once the network
	 * returns.
	 */
	Timer timer = new Timer();
	/**
	 * Runs on the timer's thread, not the main thread. When network() is true it cancels the timer
	 * and restarts the app through the splash activity. Every run, including that one, plays beep
	 * 1 and vibrates for 500 ms.
	 */
	TimerTask networkCheckTask = new TimerTask() {
		@Override
		public void run() {
			if(rimeTalk.network()){
				timer.cancel();
				
				startActivity(new Intent(getActivity(),SplashActivity.class));
				getActivity().finish();
			}
			soundManager.BeepPlay(1);
			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}

	};
		
	private void initTalkLevelUI(String talkLevel){
		// Requires a non-null level; equals on null throws NullPointerException.
		int resId = 0;
		String uri="";
		
		// Exactly one toggle ends up checked for each known level, and the talk button takes that
		// level's color; an unknown level leaves the toggles unchanged and passes an empty URI and
		// resource 0.
		if(talkLevel.equals("N")){
			normalCheckBox.setChecked(true);
			answerCheckBox.setChecked(false);
			conveyCheckBox.setChecked(false);
			emergencyCheckBox.setChecked(false);
			uri = "drawable://" + R.drawable.btn_talk_blue;
			resId = R.drawable.btn_talk_blue;
		}else if(talkLevel.equals("R")){
			normalCheckBox.setChecked(false);
			answerCheckBox.setChecked(true);
			conveyCheckBox.setChecked(false);
			emergencyCheckBox.setChecked(false);
			uri = "drawable://" + R.drawable.btn_talk_green;
			resId = R.drawable.btn_talk_green;
		}else if(talkLevel.equals("C")){
			normalCheckBox.setChecked(false);
			answerCheckBox.setChecked(false);
			conveyCheckBox.setChecked(true);
			emergencyCheckBox.setChecked(false);
			uri = "drawable://" + R.drawable.btn_talk_yellow;
			resId = R.drawable.btn_talk_yellow;
		}else if(talkLevel.equals("U")){
			normalCheckBox.setChecked(false);
			answerCheckBox.setChecked(false);
			conveyCheckBox.setChecked(false);
			emergencyCheckBox.setChecked(true);
			uri = "drawable://" + R.drawable.btn_talk_red;
			resId = R.drawable.btn_talk_red;
		}
		
		ImageViewManager.getInstance().imageInit(talkButton, uri, resId);		

	}
	private void setDismiss(AlertDialog dialog){
		// Null-safe and idempotent: it dismisses only a dialog that exists and is showing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}	

	/**
	 * Registered without a handler, so onReceive runs on the main thread. It dispatches by action
	 * string, and actions not listed here are ignored. Int extras fall back to the default given
	 * when absent.
	 */
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED")){
				connectGroupChanged();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_SUCCESS")){
				userListChanged();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_FAIL")){
				int state 	= intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.USER_LIST_CHANGED_FAIL_CODE", 0);
				userListChangedFail(state);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.NETWORK_STATE_CHANGED")){
				int state 	= intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.NETWORK_STATE", 0);
				networkStateChanged(state);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT")){
				connect();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.DISCONNECT")){
				disconnect();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECONNECT_FAIL")){
				reConnectFail();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_TEXT_DATA")){
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> datas = new Hashtable<String, Object>((HashMap<String, Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_TEXT_DATA"));
				receiveTextData(datas);				
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_PHOTO_DATA")){
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> datas = new Hashtable<String, Object>((HashMap<String, Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_PHOTO_DATA"));
				receivePhotoData(datas);	
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_DATA")){
		
				
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> datas = new Hashtable<String, Object>((HashMap<String, Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_DATA"));
				receiveVoiceOnData(datas);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_ERROR")){
				int state = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_ERROR_CODE", 0);
				receiveVoiceOnError(state);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_CONNECTED")){
				bluetoothConnected();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_DISCONNECTED")){
				// Unlike the other int extras, this one falls back to 2 when absent.
				int state = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.BLUETOOTH_DISCONNECTED", 2);
				bluetoothDisconnected(state);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS")){
				boolean value = intent.getBooleanExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_SUCCESS_VALUE", false);
				otherLoginUserSuccess(value);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL")){
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_FAIL_CODE", 0);
				otherLoginUserFail(code);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA")){
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> datas = new Hashtable<String, Object>((HashMap<String, Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA"));
				receiveVoiceOffData(datas);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_ERROR")){
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_ERROR_CODE", 0);
				receiveVoiceOffError(code);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL")){
				int code  = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE", 0);
				sendPhotoDataFail(code);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_FAIL")){
				int code  = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_TEXT_DATA_FAIL_CODE", 0);
				sendTextDataFail(code);
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_DOWN")){
				bluetoothPushDown();
			}else if(action.equals("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_UP")){
				bluetoothPushUp();
			}
		}
	};		
		
	private OnTouchListener mTalkBtnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// With Bluetooth connected the on-screen button is inactive: returning false leaves
			// the touch unhandled, and talk is driven by the Bluetooth push broadcasts instead.
			if(rimeTalk.isBluetoothConnected() == true){
				return false;
			}else{
			 int eventaction = event.getAction(); 
			 long time_on = System.currentTimeMillis()- ontime;

				// Release or cancel always ends talk and clears the flag, even if the press was
				// ignored.
				switch(eventaction){ 
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: 
						isTalkButtonTouch = false;
						rimeTalk.sendVoiceOffMessage();
						break;
					// Presses within 2000 ms of the last accepted one are ignored: accepted at
					// 10000 ms, a press at 11500 gives 1500 < 2000 and is dropped, while one at
					// 12100 gives 2100 and is accepted.
					case MotionEvent.ACTION_DOWN:
						// 2초 이내의 재입력은 무시
						if(time_on >= 2000){
							isTalkButtonTouch = true;
							rimeTalk.sendVoiceOnMessage();
							ontime = System.currentTimeMillis();
							
						}
						break;
				}
			}
			
			// Returning true claims the gesture, which Android requires on ACTION_DOWN for the
			// later ACTION_UP or ACTION_CANCEL to arrive here.
			return true;
		}			
	};
	
	
	private OnClickListener mImageBtnTouchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater inflater = 
				(LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE );
			// A new layout is inflated on every click, so the album and camera button fields
			// always point at the latest popup's views.
			View imgLayout = inflater.inflate(R.layout.pop_img,null);
			
			imagesPopup.setContentView(imgLayout);
			imagesPopup.setWindowLayoutMode(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
			// Outside touches dismiss the popup; on older Android versions this works only when a
			// background drawable is set.
			imagesPopup.setOutsideTouchable(true);
			imagesPopup.setBackgroundDrawable(new BitmapDrawable());
			// Anchored below the talk button.
			imagesPopup.showAsDropDown(talkButton);
			
			pop_layout = (LinearLayout) imgLayout.findViewById(R.id.pop_layout);
			// Tapping the popup's own backdrop also closes it.
			pop_layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					imagesPopup.dismiss();
					}
				});
			
			albumButton = (Button)imgLayout.findViewById(R.id.albumButton);
			// The popup buttons use touch listeners that act on ACTION_DOWN, so the action starts
			// as soon as the finger lands.
			albumButton.setOnTouchListener(mAlbumBtnTouchListener);
			
			cameraButton = (Button)imgLayout.findViewById(R.id.cameraButton);
			cameraButton.setOnTouchListener(mCameraBtnTouchListener);
		}
	};
	
	private OnClickListener mVideoBtnTouchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater inflater = 
					(LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE );
				// Same pattern as the image popup, with the stream and play buttons.
				View vidLayout = inflater.inflate(R.layout.pop_video,null);
					
				videoPopup.setContentView(vidLayout);
				videoPopup.setWindowLayoutMode(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				videoPopup.setOutsideTouchable(true);
				videoPopup.setBackgroundDrawable(new BitmapDrawable());
				videoPopup.showAsDropDown(talkButton);
				pop_layout = (LinearLayout) vidLayout.findViewById(R.id.pop_layout);
				pop_layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						videoPopup.dismiss();
						}
					});
				
				streamButton = (Button) vidLayout.findViewById(R.id.streamButton);
				streamButton.setOnTouchListener(mStreamBtnTouchListener);
				
				playButton = (Button) vidLayout.findViewById(R.id.videoButton);
				playButton.setOnTouchListener(mPlayBtnTouchListener);
		}
	};
	
	
	//pop윈도우 앨범 업로드 버튼
	private OnTouchListener mAlbumBtnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			
			switch(eventaction){
			case MotionEvent.ACTION_DOWN:
				// Opens the system picker over external-storage images.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				// Sets a new target file named tmp_ plus the current milliseconds plus .jpg at the
				// external storage root; it is stored in the field so onActivityResult can hand it
				// to the SDK.
				mImageCaptureUri	=	Uri.fromFile(new File(Environment.getExternalStorageDirectory() , "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(intent, PICK_FROM_ALBUM);
				
				// The popup is closed right after launching, so a returning user sees the talk
				// screen.
				imagesPopup.dismiss();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}
	};
	
	private OnTouchListener mCameraBtnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			
			switch(eventaction){
			case MotionEvent.ACTION_DOWN:
				// Opens the in-app camera for a result; mImageCaptureUri keeps whatever the album
				// button last set, or null.
				Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
				startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
				
				imagesPopup.dismiss();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}
	};
	
	//pop윈도우 live Streaming 버튼
	private OnTouchListener mStreamBtnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			
			switch(eventaction){
			case MotionEvent.ACTION_DOWN:
				// Starts the streaming screen without expecting a result.
				Intent streamIntent = new Intent(getActivity(), liveStreaming.class);
				startActivity(streamIntent);
				
				videoPopup.dismiss();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
			}
			
			return true;
		}
	};
	
	//pop윈도우 video play 버튼
	private OnTouchListener mPlayBtnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			
			switch(eventaction){
			case MotionEvent.ACTION_DOWN:
				Intent playIntent = new Intent(getActivity(), MediaPlayerDemo_Video.class);
				// Tells the player to use its STREAM_VIDEO mode through the "media" extra.
				playIntent.putExtra(MEDIA, STREAM_VIDEO);
				startActivity(playIntent);
				
				videoPopup.dismiss();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Builds a new message dialog on every click, so each open starts with an empty text field.
	 */
	private OnClickListener mMgBtnTouchListener = new OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			
			mgDialog	=	messageDialog();
			// Touching outside does not close it; only the submit or close buttons do.
			mgDialog.setCanceledOnTouchOutside(false);
			LayoutParams params = mgDialog.getWindow().getAttributes();
			// FILL_PARENT is the older name for MATCH_PARENT; the attributes are applied before
			// show so the dialog opens full size.
			params.width = LayoutParams.FILL_PARENT;  
			params.height = LayoutParams.FILL_PARENT;
			mgDialog.getWindow().setAttributes(params);
			mgDialog.show();
			
		}
	};
	
	
	private OnClickListener mTalkTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Each toggle clears all four checks first; they are re-checked only when the SDK's
			// group-change broadcast reaches connectGroupChanged, which calls initTalkLevelUI.
			switch(v.getId()){
			case R.id.normalCheckBox:
				normalCheckBox.setChecked(false);
				answerCheckBox.setChecked(false);
				conveyCheckBox.setChecked(false);
				emergencyCheckBox.setChecked(false);
				rimeTalk.changeNormalGroup();
				break;
			case R.id.answerCheckBox:
				normalCheckBox.setChecked(false);
				answerCheckBox.setChecked(false);
				conveyCheckBox.setChecked(false);
				emergencyCheckBox.setChecked(false);
				// Only the report change reports failure back; a false return shows a toast and
				// leaves all toggles unchecked.
				if(rimeTalk.changeReportGroup() == false){
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.report_state_err), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.conveyCheckBox:
				normalCheckBox.setChecked(false);
				answerCheckBox.setChecked(false);
				conveyCheckBox.setChecked(false);
				emergencyCheckBox.setChecked(false);
				rimeTalk.changeConveyGroup();
				break;
			case R.id.emergencyCheckBox:
				normalCheckBox.setChecked(false);
				answerCheckBox.setChecked(false);
				conveyCheckBox.setChecked(false);
				emergencyCheckBox.setChecked(false);
				rimeTalk.changeUrgentGroup();
				break;
			}
		}
	};
	

	
	private AlertDialog messageDialog(){
		
		View innerView = getActivity().getLayoutInflater().inflate(R.layout.pop_message, null);
        // Gives the dialog's content view a blank bitmap background instead of the default one.
        innerView.setBackgroundDrawable(new BitmapDrawable());
        Mgtext = (EditText)innerView.findViewById(R.id.mgtext);
        Mgtext.setText("");
        // Limits input by the encoded byte length under the named charset, with maxByte (1500) as
        // the cap, rather than by character count.
        InputFilter[] byteFilter = { new ByteLengthFilter(maxByte, "KSC5601") };
        Mgtext.setFilters(byteFilter);
        MgsubmitBtn = (Button)innerView.findViewById(R.id.mgsubmitBtn);
        Mgclosebtn = (Button)innerView.findViewById(R.id.mgclosebtn);
        
        MgsubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the text before dismissing; an empty string is still sent.
				String message = Mgtext.getText().toString();
				setDismiss(mgDialog);
				
				rimeTalk.sendTextMessage(message);
			}
		});
        
        Mgclosebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDismiss(mgDialog);
			}
		});
		
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        ab.setView(innerView);
		// Returns the dialog unshown; mMgBtnTouchListener sizes and shows it.
		return ab.create();
		
	}
	
	private void initLevelBtn(){
	
		// Index 0 is normal (always "Y"), 1 report, 2 convey, 3 urgent; each unboxing cast throws
		// NullPointerException if the grant key is missing.
		ArrayList<String> Lists = new ArrayList<String>();
		
		Lists.add("Y");
		Lists.add((boolean)rimeTalk.getGrantInfo().get("grReport")?"Y":"N");
		Lists.add((boolean)rimeTalk.getGrantInfo().get("grConvey")?"Y":"N");
		Lists.add((boolean)rimeTalk.getGrantInfo().get("grUrgent")?"Y":"N");

		levelBtnChk(Lists);
	}
	
	private void levelBtnChk(ArrayList<String> arrayList) {

		// The body never reads i, so the five passes (i from 0 to 4 for four entries) each apply
		// the same settings; only indices 0 to 3 are read, so no pass goes out of range.
		for (int i = 0; i <= arrayList.size(); i++) {
			// Only normal granted: normal gets the _2 background and the other three are hidden.
			if (arrayList.get(1).equals("N") && arrayList.get(2).equals("N")
					&& arrayList.get(3).equals("N")) {
				normalCheckBox
						.setBackgroundResource(R.drawable.bt_check_talk_selector_2);
				answerCheckBox.setVisibility(View.GONE);
				conveyCheckBox.setVisibility(View.GONE);
				emergencyCheckBox.setVisibility(View.GONE);

			}

			// Report granted without convey or urgent: report gets the _2 background, convey and
			// urgent are hidden.
			if (arrayList.get(1).equals("Y") && arrayList.get(2).equals("N")
					&& arrayList.get(3).equals("N")) {
				answerCheckBox
						.setBackgroundResource(R.drawable.bt_check_report_selector_2);
				conveyCheckBox.setVisibility(View.GONE);
				emergencyCheckBox.setVisibility(View.GONE);
			}

			// Convey without urgent: convey gets the _2 background and urgent is hidden. For
			// Y,Y,Y,N this is the only styling rule that fires.
			if (arrayList.get(2).equals("Y") && arrayList.get(3).equals("N")) {
				conveyCheckBox
						.setBackgroundResource(R.drawable.bt_check_convey_selector_2);
				emergencyCheckBox.setVisibility(View.GONE);
			}

			// After the styling rules, each level marked "N" is hidden on its own.
			if (arrayList.get(0).equals("N")) {
				normalCheckBox.setVisibility(View.GONE);
			}

			if (arrayList.get(1).equals("N")) {
				answerCheckBox.setVisibility(View.GONE);
			}

			if (arrayList.get(2).equals("N")) {
				conveyCheckBox.setVisibility(View.GONE);
			}

			if (arrayList.get(3).equals("N")) {
				emergencyCheckBox.setVisibility(View.GONE);
			}

		}
	}
	

	public final OnClickListener bluetoothBtnClickEvent = new OnClickListener(){
		
		public void onClick(View v){
			// The click has already flipped the toggle, so it is reset to the real connection
			// state until a Bluetooth broadcast updates it.
			boolean isConnected = rimeTalk.isBluetoothConnected();
			blueToothBtn_img.setChecked(isConnected);
			// Requests the opposite of the current state; the button is swapped for the loading
			// view until BLUETOOTH_CONNECTED or BLUETOOTH_DISCONNECTED restores it.
			if(isConnected !=true){
				rimeTalk.bluetoothConnect();
			}else{
				rimeTalk.bluetoothDisconnect();
			}
			blueToothBtn.setVisibility(View.GONE);
			blueToothLoading.setVisibility(View.VISIBLE);
		}
	};
	
	public final OnClickListener locationBtnClickEvent = new OnClickListener(){
		
		public void onClick(View v){
			try {
				// Only the container has this listener; the toggle inside changes only through the
				// dialog's answers.
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				b.setIcon(android.R.drawable.ic_dialog_alert);
				b.setTitle(getString(R.string.location_gps_title));
				b.setMessage(getString(R.string.loc_send));
				b.setPositiveButton(
						getString(R.string.loc_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Yes checks the toggle and sends true; no unchecks it and sends
								// false, so toggle and SDK state change together.
								locationBtn_img.setChecked(true);
								rimeTalk.sendLocationUpload(true);
							}
						});
				b.setNegativeButton(
						getString(R.string.loc_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								locationBtn_img.setChecked(false);
								dialog.cancel();
								rimeTalk.sendLocationUpload(false);
							}
						});
				b.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public final DialogInterface.OnClickListener onLogOutConfirm = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DebugLog.Log("logddd", TAG + "__clear 아이디 : " + Settings.getInstance().getAutoUserId());
			DebugLog.Log("logddd", TAG + "__clear 자동 로그인 체크 : " + Settings.getInstance().getAutoLoginChk());
			// Logs out with argument 0, while onExitConfirm uses 1; this handler also ends the
			// process without finishing the activity first.
			rimeTalk.logout(0);
			rimeTalk.destroy();
			mNotificationManager.cancel(0);
			
			Intent intentService = new Intent(getActivity().getApplicationContext(), RimeTalkService.class);
			getActivity().stopService(intentService);
			System.exit(0);
		}
	};
	
	public final DialogInterface.OnClickListener onExitConfirm = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Full shutdown: logout with 1, SDK destroy, status notification removed, service
			// stopped, activity finished, process ended.
			rimeTalk.logout(1);
			rimeTalk.destroy();
			mNotificationManager.cancel(0);
			
			Intent intentService = new Intent(getActivity().getApplicationContext(), RimeTalkService.class);
			getActivity().stopService(intentService);
			getActivity().finish();
			System.exit(0);
		}
	};
	
	private void sendPhotoDataFail(int code){
		String message = "";
		// Unknown codes leave the text empty, so the dialog shows only the code, for example
		// "[7]".
		switch(code){
		case OpenApi.SEND_PHOTO_DATA_FAIL_UNKNOWN:
			message = getResources().getString(R.string.error);
			break;
		case OpenApi.SEND_PHOTO_DATA_FAIL_MAX_LENGTH:
			message = getResources().getString(R.string.img_size_txt);
			break;
		case OpenApi.SEND_PHOTO_DATA_FAIL_NO_FILE:
			message = getResources().getString(R.string.no_imagefile);
			break;
		}
		message = String.format("%s[%s]", message,code);
		AlertDialog.Builder sizeChk = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		sizeChk.setMessage(message);
		// A null listener means OK simply closes the dialog.
		sizeChk.setPositiveButton(android.R.string.ok, null);
		sizeChk.show();
	}
	
	private void sendTextDataFail(int code){
		String message = "";
		// Same pattern as sendPhotoDataFail, using the text-send failure codes.
		switch(code){
		case OpenApi.SEND_TEXT_DATA_FAIL_UNKNOWN:
			message = getResources().getString(R.string.error);
			break;
		case OpenApi.SEND_TEXT_DATA_FAIL_MAX_LENGTH:
			message = getResources().getString(R.string.txt_size_txt);
			break;
		case OpenApi.SEND_TEXT_DATA_FAIL_UNSUPPORTED_ENCODING:
			message = getResources().getString(R.string.txt_encoding_err);
			break;
		}
		message = String.format("%s[%s]", message,code);
		AlertDialog.Builder sizeChk = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		sizeChk.setMessage(message);
		sizeChk.setPositiveButton(android.R.string.ok, null);
		sizeChk.show();
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);
				
		// Cancelled or failed results are ignored; RESULT_OK is a static constant read here
		// through the activity instance.
		if(resultCode == getActivity().RESULT_OK){
			switch (requestCode){
				case PICK_FROM_ALBUM: {
					try {
						// Album results upload with mode PICK_FROM_ALBUM; camera results use
						// CROP_FROM_CAMERA. Both pass the stored capture URI, and exceptions are
						// only printed, so a failed upload shows nothing here.
						rimeTalk.sendPhotoUpload(data, PICK_FROM_ALBUM, mImageCaptureUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case PICK_FROM_CAMERA: {
					try {
						rimeTalk.sendPhotoUpload(data, CROP_FROM_CAMERA, mImageCaptureUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}		
	}
	
	private void bluetoothPushDown(){
		// Marks the Bluetooth key as held, so receiveVoiceOnData does not immediately end our own
		// talk.
		isTalkButtonTouch = true;
	}
	
	private void bluetoothPushUp(){
		// Clears the held state; the voice-off for a Bluetooth release is not sent here.
		isTalkButtonTouch = false;
	}
	
	
	/**
	 * Static, so it works only after initView has set btnGroup; true shows the close icon and
	 * false the open icon, and a null argument throws on unboxing.
	 */
	public static void changeGroupImage(Boolean isrun){
		if(isrun){
			btnGroup.setImageResource(R.drawable.btn_group_close);
		}else{
			btnGroup.setImageResource(R.drawable.btn_group_open);
		}
	}
	/**
	 * Same as changeGroupImage, for the log button.
	 */
	public static void changeLogImage(Boolean isrun){
		if(isrun){
			btnLog.setImageResource(R.drawable.btn_log_close);
		}else{
			btnLog.setImageResource(R.drawable.btn_log_oepn);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.btnLog:
			((TabHostBottom) getActivity()).toggleLiveStreaming();
			// Reads isLogOpen after toggleLiveStreaming, so the icon shows the new state: open
			// shows the close icon.
			if(((TabHostBottom) getActivity()).isLogOpen){
				btnLog.setImageResource(R.drawable.btn_log_close);
			}else{
				btnLog.setImageResource(R.drawable.btn_log_oepn);
			}
			break;
			
		case R.id.btnGroup:
			((TabHostBottom) getActivity()).toggleMainMenu();
			// Reads isGroupOpen after toggleMainMenu, so the icon matches the menu's new state.
			if(((TabHostBottom) getActivity()).isGroupOpen){
				btnGroup.setImageResource(R.drawable.btn_group_close);
			}else{
				btnGroup.setImageResource(R.drawable.btn_group_open);
			}
			break;

		default:
			break;
		}
	}



}
