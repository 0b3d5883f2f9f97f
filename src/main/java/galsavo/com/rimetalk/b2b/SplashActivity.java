/*
 * Starts the chat SDK and decides where a launch goes. In onCreate it starts the SDK service,
 * initializes the RimeTalk singleton, and registers one receiver on the application context for
 * SDK broadcasts. It then insists that GPS is enabled before going on. Once GPS is on, the handler
 * either begins an auto-login with the saved credentials or opens MainActivity. Results return as
 * broadcasts: an existing-session check leads to a prompt or a direct login, a successful login
 * opens TabHostBottom, and a failure shows a toast. A failed session check starts a 10-second
 * network poll that relaunches this screen once the network is back.
 */
package galsavo.com.rimetalk.b2b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.dialog.ProgressDialog;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.OpenApi;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.main.RimeTalkService;

public class SplashActivity extends Activity {
	
	String TAG = "SplashActivity";
	RimeTalk rimeTalk;
	
	String marketVersion = null; 
	String appVersion = null;
	
	/**
	 * Shown before the auto-login and again when the user confirms the session prompt; dismissed
	 * by otherLoginUserSuccess, loginSuccess and loginFail whenever it is showing.
	 */
	private ProgressDialog loadingDialog;
	
	/**
	 * Built and shown only while null, so a second session prompt during the same activity's life
	 * shows nothing.
	 */
	AlertDialog.Builder dialog = null;
	
	/**
	 * Created on the main thread as a field, so it is bound to the main looper. isGPS triggers it,
	 * and post() in otherLoginUserSuccess reuses it; msg.what is ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			DebugLog.Log("logddd", TAG + "__id : "+Settings.getInstance().getAutoUserId());
			DebugLog.Log("logddd", TAG + "__chk : "+Settings.getInstance().getAutoLoginChk());
			
			//자동로그인 O
			if(Settings.getInstance().getAutoLoginChk()){
				DebugLog.Log("logddd", TAG + "__자동로그인 true");
				String user_id = Settings.getInstance().getAutoUserId();
				String user_pw = Settings.getInstance().getAutoUserPasswd();
				
				try
				{
					// If showing the dialog throws, the login still goes ahead without a dialog.
					loadingDialog = ProgressDialog.show(SplashActivity.this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				rimeTalk.otherLoginUser(user_id, user_pw);
				
			}else{
				//자동로그인 X
				DebugLog.Log("logddd", TAG + "__자동로그인 false");
				// Finishing keeps Back from returning to the splash screen.
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// Must run before isGPS, because the handler it triggers calls rimeTalk and the receiver
		// has to be registered before login broadcasts arrive.
		initSdk();

		// 캐시 처리용 class 초기화
		ImageViewManager.getInstance().init(getApplicationContext());
		
		//gps
		isGPS();
	}
	

	private void initSdk() {
		//sdk초기화
		Intent intent = new Intent(getApplicationContext(), RimeTalkService.class);  
		intent.setPackage(RimeTalkService.class.getPackage().getName());
		startService(intent);
		rimeTalk = RimeTalk.getInstance();
		rimeTalk.init(getApplicationContext());
		rimeTalk.setAppRun(true);

		// 앱 버전 (설정 화면의 버전 표시)
		try {
			// If the lookup fails, appVersion stays null and null is passed to setAppVersion.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		rimeTalk.setAppVersion(appVersion);

		//브로드케스트 등록
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	// From API 33 the flag keeps broadcasts from other apps out. Registration is on the
        	// application context, so onDestroy must unregister on that same context.
        	getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
        	getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter());
        }
	}

	/**
	 * With GPS off, the user can open the location settings or quit the app; with GPS on, the flow
	 * continues through the handler.
	 */
	public void isGPS(){
	        LocationManager   locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
	        
	        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        
	        if (!isGps) {
	        	
	        	AlertDialog.Builder b = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_HOLO_LIGHT);
	        	b.setIcon(android.R.drawable.ic_dialog_alert);
	            b.setTitle(getString(R.string.location_gps_title));
	            b.setMessage(getString(R.string.loc_send));
	            b.setPositiveButton(getString(R.string.loc_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 // onActivityResult reruns the check on return whatever the request code
						 // or result.
						 startActivityForResult(new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
					}
				});
	            b.setNegativeButton(getString(R.string.loc_no), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
		                 dialog.cancel();
		                 
		                 // Quitting logs out, tears down the SDK and stops its service before
		                 // System.exit ends the process.
		                 rimeTalk.logout(0);
		                 rimeTalk.destroy();
		                 
		     			Intent intentService = new Intent(getApplicationContext(), RimeTalkService.class);  
		     			stopService(intentService);
			
		     			System.exit(0);
		     			finish();
					}
				});
	            b.show();
	        }else{
	        	handler.sendEmptyMessage(0);
	        }
	}
	
	/**
	 * If GPS is still off when the user returns from the settings screen, the prompt appears
	 * again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			isGPS();
	}
	

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
				
		//브로드케스트 해제
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
		//네트워크 확인 타이머 해제
		timer.cancel();
	}
	

	/**
	 * The flag comes from the broadcast extra and defaults to false. False logs straight in with
	 * the saved credentials. True first asks the other_login_user_ask_logout question, on the main
	 * looper through the handler.
	 */
	private void otherLoginUserSuccess(boolean isOtherLoginUser) {
		final String user_id = Settings.getInstance().getAutoUserId();
		final String user_pw = Settings.getInstance().getAutoUserPasswd();
		
		if (isOtherLoginUser) {
			//handler
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if(dialog == null){
						dialog = new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						dialog.setMessage(getResources().getString(R.string.other_login_user_ask_logout));
						dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Logs in with the same saved credentials; the result arrives as
								// LOGIN_SUCCESS or LOGIN_FAIL.
								rimeTalk.login(user_id, user_pw);
								loadingDialog = ProgressDialog.show(SplashActivity.this);
							}
						});
						dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
				                 dialog.cancel();

								 NotificationManager mNotificationManager =
								            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								        // Clears the notification posted with id 0 before shutting
								        // down, just as the GPS quit path does.
								        mNotificationManager.cancel(0);
								        
				                 rimeTalk.logout(0);
				                 rimeTalk.destroy();
				                 
				     			Intent intentService = new Intent(getApplicationContext(), RimeTalkService.class);  
				     			stopService(intentService);
					
				     			System.exit(0);
				     			finish();
							}
						});
						
						dialog.show();
					};
				}
			});
			
			
	} else {
		rimeTalk.login(user_id, user_pw);
	}
	}
	
	private void otherLoginUserFail(int code) {
		// The code is ignored. networkCheckTask runs at once and then every 10000 ms on the
		// timer's own thread until it finds the network up.
		timer.schedule(networkCheckTask, 0, 10000);
	}
		
	/**
	 * Reached on the LOGIN_SUCCESS broadcast.
	 */
	private void loginSuccess() {
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		startActivity(new Intent(getApplicationContext(), TabHostBottom.class));
		finish();
	}

	/**
	 * Leaves for MainActivity only if the loading dialog was still showing. The toast is shown in
	 * every case.
	 */
	private void loginFail(int step, int code) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}
		// Example: LOGIN_STEP_LOGIN with code 401 gives "<fail_login> : <unauthorized>[401]". A
		// step not listed leaves the message empty, so only "[code]" shows.
		String message = "";
		switch (step) {
		case OpenApi.LOGIN_STEP_LOGIN:
			message =  getResources().getString(R.string.fail_login)+" : ";
			if(code == 401){
				message += getResources().getString(R.string.unauthorized);
			}else if(code == 204){
				message += getResources().getString(R.string.no_content);
			}

			break;
		case OpenApi.LOGIN_STEP_GROUP_LIST:
			message =  getResources().getString(R.string.fail_group_list);
			break;
		case OpenApi.LOGIN_STEP_SERVER:
			message =  getResources().getString(R.string.fail_server_info);
			break;
		case OpenApi.LOGIN_STEP_GRANT:
			message =  getResources().getString(R.string.fail_grant_info);
			break;
		}
		Toast.makeText(getApplicationContext(), 
				String.format("%s[%s]", message, code), 
				Toast.LENGTH_SHORT).show();
	}

	private void networkFail(int networkErrorCode) {
	}
	

	/**
	 * Dispatches on the action string. Any missing extra falls back to 0 or false.
	 */
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("galsavo.com.rimetalk.sdk.common.action.LOGIN_SUCCESS") ) {
				loginSuccess();
				
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL") ) {
				
				int step = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP", 0);
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE", 0);
				
				loginFail(step, code);
				
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.NETWORK_FAIL") ) {
				int networkErrorCode = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.NETWORK_FAIL_CODE", 0);
				networkFail(networkErrorCode);
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS") ) {
				boolean value = intent.getBooleanExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_SUCCESS_VALUE", false);
				otherLoginUserSuccess(value);
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL") ) {
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_FAIL_CODE", 0);
				otherLoginUserFail(code);
			}

		}
	};
	

	/**
	 * One timer shared by otherLoginUserFail, networkCheckTask and onDestroy; either of the last
	 * two cancels it.
	 */
	Timer timer = new Timer();
	
	TimerTask networkCheckTask = new TimerTask() {
		
		@Override
		public void run() {
			// Once the network answers, a fresh SplashActivity replays the whole startup, and this
			// instance finishes.
			if (rimeTalk.network()) {
				timer.cancel();
				startActivity(new Intent(SplashActivity.this, SplashActivity.class));
				finish();
			}
			
		}
	};
	
}
