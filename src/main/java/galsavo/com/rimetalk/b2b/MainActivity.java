/*
 * Login screen that passes the typed credentials to the RimeTalk SDK and reacts to the results the
 * SDK broadcasts back. onCreate wires the views, registers sdkBroadcastReceiver and requests a
 * push key. Pressing login shows a loading dialog and calls otherLoginUser; the SDK answers with
 * OTHER_LOGIN_USER_SUCCESS, which either asks the user to confirm before calling login or calls it
 * directly. LOGIN_SUCCESS saves the credentials and either opens TabHostBottom or first clears SDK
 * data and waits for CLEAR_SUCCESS. The credential fields and loadingDialog are shared across
 * these callbacks.
 */
package galsavo.com.rimetalk.b2b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import galsavo.com.rimetalk.b2b.activitys.SettingActivity;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.dialog.ProgressDialog;
import galsavo.com.rimetalk.b2b.push.GcmUtil;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.OpenApi;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.main.RimeTalkService;

/**
 * 로그인 화면
 * 
 * @className : MainActivity
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener
{
	/**
	 * Builder for the "another user is logged in" confirmation; it is non-null only while that
	 * confirmation is up, which keeps a repeated broadcast from stacking a second dialog.
	 */
	AlertDialog.Builder dialog;

	Handler handler = new Handler();

	RimeTalk rimeTalk;

	private EditText edtId;
	private EditText edtPw;

	private Button btnLogin;

	private CheckBox chkRemember;

	/**
	 * Captured when login is pressed and reused by the later login calls and when saving settings,
	 * so edits made after the press are ignored.
	 */
	private String user_id;
	private String user_pw;

	private AlertDialog exitDialog; /* 종료할 때 확인 하는 다이얼로그 */
	private ProgressDialog loadingDialog; /* 로그인 시 사용할 로딩 다이얼로그 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Lets all operations, including disk and network access, run on the main thread without
		// StrictMode penalties.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}

		initView();

		initSdk();
		getPushKey();
	}

	/**
	 * SDK가 동작하기 위한 초기 설정
	 */
	private void initSdk()
	{
		// SDK를 사용하기 위해 기본 객체 및 BroadcastRecevier 설정
		rimeTalk = RimeTalk.getInstance(); // SDK 객체 받기
		rimeTalk.setAppRun(true); // 앱 시작 설정
		// Registered on the application context, so onDestroy must unregister on that same
		// context; using another context there would throw.
		getApplicationContext().registerReceiver(sdkBroadcastReceiver,
				rimeTalk.getIntentFilter());
	}

	/**
	 * Ui컨트롤 초기화
	 */
	private void initView()
	{
		edtId = (EditText) findViewById(R.id.edtId);
		edtPw = (EditText) findViewById(R.id.edtPw);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);

		btnLogin.setOnClickListener(this);
		chkRemember.setOnClickListener(this);
	}

	/**
	 * PUSH 인증키 얻기
	 */
	private void getPushKey()
	{
		// PUSH
		GcmUtil gcm = GcmUtil.getInstance(this);
		gcm.getRegId();
	}

	/**
	 * 애플리케이션 종료의 확인을 띄얼 주는 이벤트입니다.
	 */
	public final DialogInterface.OnClickListener onExitConfirm = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			NotificationManager mNotificationManager = (NotificationManager) getSystemService
					(Context.NOTIFICATION_SERVICE);

			// Removes the notification with id 0, then logs out, tears down the SDK and stops its
			// service before the process ends.
			mNotificationManager.cancel(0);

			rimeTalk.logout(0);
			rimeTalk.destroy();

			Intent intentService = new Intent(getApplicationContext(), RimeTalkService.class);
			stopService(intentService);

			finish();
			System.exit(0);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_settings:
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;

			case R.id.menu_exit:
				AlertDialog.Builder b = new AlertDialog.Builder(this,
						AlertDialog.THEME_HOLO_LIGHT);
				b.setIcon(android.R.drawable.ic_dialog_alert);
				b.setTitle(getString(R.string.menu_exit));
				b.setMessage(getString(R.string.menu_exit_txt));

				b.setPositiveButton(android.R.string.yes, onExitConfirm);
				b.setNegativeButton(android.R.string.no, null);
				exitDialog = b.show();
				break;
		}

		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.btnLogin:
				user_id = edtId.getText().toString();
				user_pw = edtPw.getText().toString();
				
				// Creates a new loading dialog only if none is showing, so repeated presses do not
				// stack dialogs; the login request below is still sent on every press.
				if(loadingDialog==null || !loadingDialog.isShowing())
				{
					//로딩 다이얼로그 생성 
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadingDialog = ProgressDialog.show(MainActivity.this);
						}
					});
				}

				rimeTalk.otherLoginUser(user_id, user_pw);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops SDK broadcasts once this screen is gone, so callbacks never run against a
		// destroyed activity.
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}

	// 로그인에 성공했을 때 호출되는 함수
	private void loginSuccess()
	{
		// 로딩 다이얼로그 종료
		if (loadingDialog != null)
		{
		loadingDialog.dismiss();
		}

		// 종료 다이얼로그 종료
		if (exitDialog != null && exitDialog.isShowing())
		{
			exitDialog.dismiss();
		}

		// Intent로 전환
		String pref_userid = Settings.getInstance().getAutoUserId();
		DebugLog.LogMultiline(getClass().getSimpleName(), "loginSucess");
		// The stored id is "" before any login, so a first login with a non-empty id takes this
		// branch. For example, stored "user1" and typed "user2" saves "user2", calls menuClear and
		// waits for CLEAR_SUCCESS before leaving.
		if(!pref_userid.equals(user_id)){
			DebugLog.Log("logddd",getClass().getSimpleName()+"__  다른 사용자가 로그인 ");
			// Always stores the id; the password is stored only when the checkbox is checked and
			// is removed otherwise.
			Settings.getInstance().setAutoLoginChk(user_id,user_pw,chkRemember.isChecked());
			DebugLog.Log("logddd",getClass().getSimpleName()+"__"+"id : " +Settings.getInstance().getAutoUserId());
			DebugLog.Log("logddd",getClass().getSimpleName()+"__"+"chk : " +Settings.getInstance().getAutoLoginChk());
			rimeTalk.menuClear();
		}else{
			DebugLog.Log("logddd",getClass().getSimpleName()+"__  같은 사용자 또는 최초 로그인 ");
			Settings.getInstance().setAutoLoginChk(user_id,user_pw,chkRemember.isChecked());
			DebugLog.Log("logddd",getClass().getSimpleName()+"__"+"id : " +Settings.getInstance().getAutoUserId());
			DebugLog.Log("logddd",getClass().getSimpleName()+"__"+"chk : " +Settings.getInstance().getAutoLoginChk());
			// Same id as stored: no clearing is needed, so the tab screen opens at once and the
			// login screen closes.
			startActivity(new Intent(getApplicationContext(),TabHostBottom.class));
			finish();
			
		}

	}

	// 로그인에 실패했을 때 호출되는 함수
	private void loginFail( final int step,  final int code)
	{
		if (loadingDialog != null)
		{
		loadingDialog.dismiss();
		}

		if (exitDialog != null && exitDialog.isShowing())
		{
			exitDialog.dismiss();
		}

		String message = "";
		// For example, step LOGIN_STEP_LOGIN with code 401 shows "<fail_login> :
		// <unauthorized>[401]". Other codes at that step keep only the prefix. An unmatched step
		// leaves the message empty, giving just "[code]".
		switch (step)
		{
			case OpenApi.LOGIN_STEP_LOGIN:
				message = getResources().getString(R.string.fail_login) + " : ";
				if (code == 401) message += getResources().getString(R.string.unauthorized); // 계정정보가 일치하지 않습니다.
				else if (code == 204) message += getResources().getString(R.string.no_content);
				break;

			case OpenApi.LOGIN_STEP_GROUP_LIST:
				message = getResources().getString(R.string.fail_group_list);
				break;

			case OpenApi.LOGIN_STEP_SERVER:
				message = getResources().getString(R.string.fail_server_info);
				break;

			case OpenApi.LOGIN_STEP_GRANT:
				message = getResources().getString(R.string.fail_grant_info);
				break;
		}

		Toast.makeText(getApplicationContext(), String.format("%s[%s]", message, code), Toast.LENGTH_SHORT).show();
	}

	private void otherLoginUserSuccess( final boolean isOtherLoginUser)
	{
		if (isOtherLoginUser)
		{
			if (loadingDialog != null)
			{
			loadingDialog.dismiss();
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// The other-user confirmation is built and shown on the handler's thread, and
					// only when none is already up.
					if(dialog==null)
					{
						dialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						dialog.setMessage(getResources().getString(R.string.other_login_user_ask_logout)); // 다른 사용자가 이미 로그인되어 있습니다. 로그아웃 하시겠습니까?

						// 계속
						dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								try{
									// Shows the loading dialog again, since it was dismissed above
									// before asking.
									loadingDialog.show();
								}catch (Exception e){
									e.printStackTrace();
								}
								// Logs in with the credentials captured at the button press.
								rimeTalk.login(user_id, user_pw);
							}
						});

						// 닫기
						dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();

								NotificationManager mNotificationManager = (NotificationManager) getSystemService
										(Context.NOTIFICATION_SERVICE);
								mNotificationManager.cancel(0);

								// Declining ends the app the same way as the exit menu: logout,
								// SDK teardown and service stop.
								rimeTalk.logout(0);
								rimeTalk.destroy();

								Intent intentService = new Intent(getApplicationContext(), RimeTalkService.class);
								stopService(intentService);

								System.exit(0);
								finish();
							}
						});
						// 확인/취소/뒤로가기로 닫히면 다음 확인 요청에서 다시 묻는다
						dialog.show().setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							public void onDismiss(DialogInterface d)
							{
								dialog = null;
							}
						});
					}
				}
			});

		}
		else
		{
			// No other user is logged in, so login proceeds without asking.
			rimeTalk.login(user_id, user_pw);
		}
	}

	private void otherLoginUserFail(final int code)
	{
		if (loadingDialog != null)
		{
		loadingDialog.dismiss();
		}
		
		String message = getResources().getString(R.string.other_login_user);

		Toast.makeText(getApplicationContext(), String.format("%s[%s]", message, code), Toast.LENGTH_SHORT).show();
	}

	/**
	 * SDK에서 실행한 결과를 전달 받는 BroadcastReceiver
	 */
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Actions are matched by exact string; any action received that matches no branch is
			// ignored.
			if (action.equals("galsavo.com.rimetalk.sdk.common.action.LOGIN_SUCCESS"))
			{
				// 로그인 성공시 실행 처리
				loginSuccess();
			}
			else if (action.equals("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL"))
			{
				// 로그인 실패한 경우 로직 처리
				int step = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP", 0);
				// Both extras default to 0 when missing, so loginFail then finds no step case and
				// shows "[0]".
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE", 0);

				loginFail(step, code);
			}
			else if (action.equals("galsavo.com.rimetalk.sdk.common.action.CLEAR_SUCCESS"))
			{
				// Arrives after the menuClear called in loginSuccess for a different user; only
				// now does the tab screen open.
				startActivity(new Intent(getApplicationContext(),TabHostBottom.class));
				finish();
			}
			else if (action.equals("galsavo.com.rimetalk.sdk.common.action.CLEAR_FAIL"))
			{
				DebugLog.Log("logddd", getClass().getSimpleName() + "__  로그인 사용자가 달라 내부 디비 초기화 실패");
				// On a failed clear the user stays on the login screen with the loading dialog
				// closed.
				if (loadingDialog != null && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
			}
			else if (action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS"))
			{
				// A missing extra counts as "no other user", which leads straight to login.
				boolean isOtherLoginUser = intent.getBooleanExtra(
						"galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_SUCCESS_VALUE", false);
				otherLoginUserSuccess(isOtherLoginUser);
			}
			else if (action.equals("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL"))
			{
				// Defaults to 0 when the SDK sends no code, and is shown in the failure toast.
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_FAIL_CODE", 0);

				otherLoginUserFail(code);
			}
		}
	};
}
