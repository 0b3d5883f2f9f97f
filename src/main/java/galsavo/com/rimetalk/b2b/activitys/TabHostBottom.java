package galsavo.com.rimetalk.b2b.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnonex.android.gs.device.GSScreen;

import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.Settings;
import galsavo.com.rimetalk.b2b.dialog.ProgressDialog;
import galsavo.com.rimetalk.b2b.fragment.fragmentTabCall;
import galsavo.com.rimetalk.b2b.fragment.fragmentTabGroup;
import galsavo.com.rimetalk.b2b.fragment.fragmentTabHistory;
import galsavo.com.rimetalk.b2b.util.CloseAnimation;
import galsavo.com.rimetalk.b2b.util.ExpandAnimation;
import galsavo.com.rimetalk.b2b.util.SoundManager;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.main.RimeTalkService;

/**
 * 어플리케이션 슬라이딩 메인(백그라운드 처리 액티비티)
 * 
 */
@SuppressLint("InlinedApi")
public class TabHostBottom extends FragmentActivity {

	/**
	 * This is static and assigned in initSdk, so it is null until onCreate has run.
	 */
	public static NotificationManager mNotificationManager; // 노티피케이션 매니저.

	private GestureDetector mGesture; // 좌,우 드래그에 따른 레이아웃(Slider) 처리 container

	private LinearLayout mMainView; // 메인 컨테이너 화면 레이아웃

	private LinearLayout mSideMenuView; // 왼쪽 그룹 리스트 팝업 레이아웃

	private LinearLayout mSideLeftView; // 오른쪽 라이브 스트리밍 팝업 레이아웃

	private Handler mSlideMenuShowAnimHandler; // 그룹 리스트 : 메인 영역 축소 애니메이션

	private Handler mSlideMenuHideAnimHandler; // 그룹 리스트 : 메인 영역 확대 애니메이션

	private Handler mSlideLeftShowAnimHandler; // 라이브 스트리밍 : 메인 영역 재배치 애니메이션

	private Handler mSlideLeftHideAnimHandler; // 라이브 스트리밍 : 메인 영역 확대 애니메이션

	private FrameLayout.LayoutParams mMainViewParameters; // 메인 영역 애니메이션 사이즈 변수

	private FrameLayout.LayoutParams mSideMenuViewParameters; // 좌측 그룹 리스트 애니메이션 사이즈 변수

	private FrameLayout.LayoutParams mSideLeftViewParameters; // 우측 라이브 스트리밍 애니메이션 사이즈 변수

	private int mSlideWidth; // 좌우 슬라이드되는 너비값

	private boolean mShowSlideMenu = false; // 좌측 그룹 리스트 출력 여부

	private boolean mShowSlideLeft = false; // 우측 LiveStreaming 출력 여부

	private float mSlideMenuWidthRate = (float) 0.86; // 좌측 그룹 리스트 팝업 비율

	private float mSlideLeftWidthRate = (float) 0.86; // 우측 라이브 스트리밍 팝업 비율

	private RimeTalk rimeTalk;

	/**
	 * These public flags mirror mShowSlideMenu and mShowSlideLeft and are updated in the same
	 * toggle branches.
	 */
	public boolean isGroupOpen = false; // 좌측 그룹 리스트 출력 유무

	public boolean isLogOpen = false; // 우측 라이브 스트리밍 출력 유무

	private static final String FRAGMENT_TAB_CALL = "tab_call";

	private static final String FRAGMENT_TAB_GROUP = "tab_group";

	private static final String FRAGMENT_TAB_HISTORY = "tab_history";

	private static final String MEDIA = "media"; // VOD_영상

	private static final int LOCAL_VIDEO = 4; // VOD_영상

	private static final int MENU_CLEAR = (Menu.FIRST + 1);

	private static final int MENU_NOTICE = (Menu.FIRST + 2);

	private static final int MENU_SETTING = (Menu.FIRST + 3);

	private static final int MENU_EXIT = (Menu.FIRST + 4);

	private static final String VODURL = "";

	String TAG = TabHostBottom.class.getSimpleName();

	private String ntChannelName = "";

	private String stateMg = "";

	private int stateIcon = R.drawable.icon_notificatioin;

	ProgressDialog loadingDialog;

	/**
	 * 프로필 을 보여주는 Image View
	 */
	ImageView faceFrame;
	ImageView pdFaceIV;

	/**
	 * 와이파이 락
	 */
	WifiManager.WifiLock wifiLock = null;

	/**
	 * 사용자의 Wake Lock
	 */
	PowerManager.WakeLock wakeLock = null;

	/**
	 * 핸들러
	 */
	Handler handler = new Handler();

	/**
	 * 썸네일 이미지 비트맵
	 */
	public Bitmap thumnailBitmap;

	/**
	 * 사운드 매니저
	 */
	SoundManager soundManager;

	/**
	 * 백그라운드에서 실행되는 여부
	 */
	boolean isBackground = false;

	// 액티비티 초기화
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 타이틀 바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// **************** 전체 : 백그라운드 화면 레이아웃 (채팅그룹, 미디어 가져오기, 설정) Start *******************//

		// 탭 메인 xml
		setContentView(R.layout.tab_main);

		initSdk();

		// 채팅 그룹, 미디어 가져오기 및 설정 레이아웃
		if (savedInstanceState == null) {

			// 프래그먼트 매니져
			FragmentManager fragmentManager = getSupportFragmentManager();

			// 프래그먼트 트랜젝션
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			// 프래그먼트 자식자 추가
			transaction.add(R.id.layout_main_fragment, new fragmentTabCall(),
					FRAGMENT_TAB_CALL);

			// 프래그먼트 커밋
			transaction.commit();

		}

		// **************** 전체 : 백그라운드 화면 레이아웃 (채팅그룹, 미디어 가져오기, 설정) End *******************//

		// **************** 채팅 그룹 슬라이드 레이아웃 Start *******************//

		// 그룹 화면 팝업 사이즈 조절
		// 너비
		int width = GSScreen.getWidth(this);

		// 그룹화면 팝업 사이즈 (너비)
		mSlideWidth = (int) (width * mSlideMenuWidthRate);

		// 메인 화면 : 그룹화면이 들어왔을 때의 슬라이드 너비 조절
		mMainView = (LinearLayout) findViewById(R.id.layout_main_view);
		mMainViewParameters = (FrameLayout.LayoutParams) mMainView
				.getLayoutParams();
		// The main view is pinned to the full screen width so it keeps its size while shifted
		// aside. Both side panels use mSlideWidth, for example (int)(1080 * 0.86) = 928 px on a
		// 1080 px screen.
		mMainViewParameters.width = width;
		mMainView.setLayoutParams(mMainViewParameters);

		// 좌측 그룹화면
		mSideMenuView = (LinearLayout) findViewById(R.id.layout_side_menu_fragment);
		mSideMenuViewParameters = (FrameLayout.LayoutParams) mSideMenuView
				.getLayoutParams();
		mSideMenuViewParameters.width = mSlideWidth;
		mSideMenuView.setLayoutParams(mSideMenuViewParameters);

		// 좌측 스트리밍 화면
		mSideLeftView = (LinearLayout) findViewById(R.id.layout_side_left_fragment);
		mSideLeftViewParameters = (FrameLayout.LayoutParams) mSideLeftView
				.getLayoutParams();
		// This uses the width computed from mSlideMenuWidthRate, not mSlideLeftWidthRate, so the
		// two rates only matter for width while they stay equal.
		mSideLeftViewParameters.width = mSlideWidth;
		mSideLeftView.setLayoutParams(mSideLeftViewParameters);

		// The show handlers act only on what == 0 and the hide handlers only on what == 1. Any
		// other message is ignored.
		mSlideMenuShowAnimHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ExpandAnimation.ANIMATION_START:
					mSideMenuView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};

		mSlideMenuHideAnimHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CloseAnimation.ANIMATION_END:
					mSideMenuView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};

		mSlideLeftShowAnimHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ExpandAnimation.ANIMATION_START:
					mSideLeftView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};

		mSlideLeftHideAnimHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CloseAnimation.ANIMATION_END:
					mSideLeftView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};

		// The overlay starts hidden and disabled. The toggles enable it only while a side panel is
		// open.
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main_disable);
		mainLayout.setVisibility(View.GONE);
		mainLayout.setEnabled(false);

		// 신규 좌우 드레그 이벤트 처리
		mGesture = new GestureDetector(new SwipeGestureDetector());

		// **************** 채팅 그룹 슬라이드 레이아웃 End *******************//

	}

	/**
	 * The back key never finishes this activity. It closes only through the exit, clear or
	 * reconnect-failure dialogs.
	 */
	@Override
	public void onBackPressed() {
		// 뒤로가기 버튼 무시
	}

	/**
	 * 좌측 슬라이드 동작 담당 메소드
	 */
	private void onLeftSwipe() {

		// 좌측 그룹 리스트가 표시되어 있지 않으면
		if (mShowSlideMenu == false) {

			// 오른쪽 슬라이드 화면 유무로 판단
			if (mShowSlideLeft == false) {

				// 좌측 그룹 리스트 화면 실행
				toggleMainMenu();

				// 그룹 화면 아이콘 설정
				fragmentTabCall.changeGroupImage(true);

			} else {
				// 우측 슬라이드 화면
				toggleLiveStreaming();

				// 라이브 스트리밍 아이콘 설정
				fragmentTabCall.changeLogImage(false);
			}

		} else {

			// 좌측 그룹
			toggleMainMenu();

			// 그룹 화면 아이콘 설정
			fragmentTabCall.changeGroupImage(false);
		}
	}

	/**
	 * 우측 슬라이드 동작 담당 메소드
	 */
	private void onRightSwipe() {
		// 우측 화면 팝업(라이브 스트리밍)이 표시되어 있지 않으면
		if (!mShowSlideLeft) {

			// 좌측 슬라이드 화면 유무로 판단
			if (!mShowSlideMenu) {

				// 우측 라이브 스트리밍 화면 실행
				toggleLiveStreaming();

				// 라이브 스트리밍 아이콘 설정
				fragmentTabCall.changeLogImage(true);

			} else {

				// 좌측 그룹 화면 닫기
				toggleMainMenu();

				// 그룹 화면 아이콘 설정
				fragmentTabCall.changeGroupImage(false);
			}

		} else {

			// 우측 스트리밍 화면
			toggleLiveStreaming();

			// 라이브 스트리밍 아이콘 설정
			fragmentTabCall.changeLogImage(false);
		}
	}

	/**
	 * 좌,우 사용자 드래그에 따른 화면 조절
	 */
	private class SwipeGestureDetector extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * SWIPE_MIN_DISTANCE and SWIPE_MAX_OFF_PATH are in pixels. SWIPE_THRESHOLD_VELOCITY is in
		 * pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;

		private static final int SWIPE_MAX_OFF_PATH = 200;

		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Any exception is only logged, and the fling is then treated as no swipe.
			try {

				// 상하 에러범위 허용
				float diffAbs = Math.abs(e1.getY() - e2.getY());
				float diff = e1.getX() - e2.getX();

				// Coordinates are in pixels and velocity is in pixels per second. diff is start X
				// minus end X, so a positive value means the finger moved left. For example, 500
				// to 300 gives diff 200, which is over 120 and counts as a left swipe if the speed
				// exceeds 200. Vertical drift over 200 cancels the swipe.
				if (diffAbs > SWIPE_MAX_OFF_PATH) {
					// 상하 이동 거리가 허용 범위를 넘으면 무시
				} else if (diff > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 오른쪽에서 왼쪽으로 swipe 왼쪽 넘어감
					onLeftSwipe();
				} else if (-diff > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// 왼쪽에서 오른쪽으로 swipe 오른쪽 넘어감
					onRightSwipe();
				}

			} catch (Exception e) {
				Log.e("YourActivity", "Error on gestures");
			}

			// Returning false lets onTouchEvent fall through to super even after a swipe was
			// handled.
			return false;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 좌,우 화면터치에 따른 처리 (SliderView)
		if (mGesture.onTouchEvent(event))
			return true;
		else
			return super.onTouchEvent(event);
	}

	/**
	 * 좌측 그룹 리스트 메뉴 출력 및 슬라이드 여부
	 */
	@SuppressWarnings("deprecation")
	public void toggleMainMenu() {

		// 프래그먼트 검색
		Fragment leftMenuFragment = getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAB_GROUP);

		// 프래그먼트 트랜젝션
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// 프래그먼트가 없을 때만 신규 생성
		if (leftMenuFragment == null) {
			// The tag lookup above makes sure the panel fragment is added only once. Later toggles
			// reuse it and only animate.
			fragmentTabGroup fragleftmenu = new fragmentTabGroup();
			transaction.add(R.id.layout_side_menu_fragment, fragleftmenu,
					FRAGMENT_TAB_GROUP);
			transaction.commit();
		}

		// 좌측 그룹 리스트 표시 여부 판단
		if (mShowSlideMenu == false) {

			// 좌측 그룹 리스트 팝업 True 변경
			mShowSlideMenu = true;

			// 교류 영역
			final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main_disable);

			// Animation Expand 사용
			new ExpandAnimation(mainLayout, mMainView, mSlideWidth, "right",
					mSlideMenuShowAnimHandler, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, -mSlideMenuWidthRate,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

			// Layout disable 처리
			ViewGroup mainLayoutParent = (FrameLayout) findViewById(
					R.id.layout_main_disable).getParent();

			// Main화면 disable 처리
			enableDisableViewGroup(mainLayoutParent, false);

			// 하단 교류영역
			mainLayout.setEnabled(true);

			// 좌측 영역에서 위로 올라간 화면에 대한 좌, 우 드래그에 따른 처리
			mainLayout.setOnTouchListener(new View.OnTouchListener() {

				// The parent-wide disable above also disables this overlay, so the overlay must be
				// re-enabled after that call. Otherwise it would not receive the touches that
				// close the panel.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Toast.makeText(getApplicationContext(), "onTouch",
							Toast.LENGTH_SHORT).show();
					// mShowSlideMenu is already true here, so this call takes the close branch.
					// Returning true consumes the touch so the disabled main views underneath
					// never see it.
					toggleMainMenu(); // 좌,우 화면처리 기능
					return true;

				}
			});

			// 그룹 리스트 여부
			isGroupOpen = true;

		} else {

			// 레이아웃
			mShowSlideMenu = false;

			// Animation close 사용
			new CloseAnimation(mMainView, mSlideWidth, mSlideMenuHideAnimHandler,
					Animation.RELATIVE_TO_SELF, -mSlideMenuWidthRate,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f);

			// Layout disable 처리
			ViewGroup mainLayoutParent = (FrameLayout) findViewById(
					R.id.layout_main_disable).getParent();

			// Main화면 disable 처리
			enableDisableViewGroup(mainLayoutParent, true);

			// 하단 교류영역
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main_disable);
			// The re-enable call above also enables this overlay as a sibling, so it has to be
			// hidden and disabled again afterwards, not before.
			mainLayout.setVisibility(View.GONE);
			mainLayout.setEnabled(false);

			// 그룹 리스트 여부
			isGroupOpen = false;
		}
	}

	/**
	 * 우측 라이브 스트리밍 출력 및 슬라이드 여부
	 */
	@SuppressWarnings("deprecation")
	public void toggleLiveStreaming() {

		// 프래그먼트 검색
		Fragment rightMenuFragment = getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAB_HISTORY);

		// 프래그먼트 트랜젝션
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// 프래그먼트가 없을 때만 신규 생성
		if (rightMenuFragment == null) {
			fragmentTabHistory fragleftlog = new fragmentTabHistory();
			transaction.add(R.id.layout_side_left_fragment, fragleftlog,
					FRAGMENT_TAB_HISTORY);
			transaction.commit();
		}

		// 우측 스트리밍 리스트 표시 여부 판단
		if (mShowSlideLeft == false) {

			// 오른쪽 팝업 True 변경
			mShowSlideLeft = true;

			// 교류 영역
			final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main_disable);

			// Animation Expand 사용
			new ExpandAnimation(mainLayout, mMainView, mSlideWidth, "left",
					mSlideLeftShowAnimHandler, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, mSlideLeftWidthRate,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

			// Layout disable 처리
			ViewGroup mainLayoutParent = (FrameLayout) findViewById(
					R.id.layout_main_disable).getParent();

			// Main화면 disable 처리
			enableDisableViewGroup(mainLayoutParent, false);

			// 하단 교류영역
			mainLayout.setEnabled(true);

			// 라이브 스트리밍 팝업에 대한 좌,우 드래그에 따른 처리
			mainLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					toggleLiveStreaming();
					return true;
				}
			});

			// 라이브 로그 여부
			isLogOpen = true;

		} else {

			// 레이아웃
			mShowSlideLeft = false;

			// Animation close 사용
			new CloseAnimation(mMainView, mSlideWidth,
					mSlideLeftHideAnimHandler, Animation.RELATIVE_TO_SELF,
					mSlideLeftWidthRate, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

			// Layout disable 처리
			ViewGroup mainLayoutParent = (FrameLayout) findViewById(
					R.id.layout_main_disable).getParent();

			enableDisableViewGroup(mainLayoutParent, true);

			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main_disable);
			// Same as the group panel: hide and disable the overlay only after the parent-wide
			// enable, which turns it back on.
			mainLayout.setVisibility(View.GONE);
			mainLayout.setEnabled(false);

			// 라이브 로그 여부
			isLogOpen = false;
		}

	}

	// 전체영역 disable 처리 (ViewGroup 파라미터에 들어온 갯수만큼)
	public static void enableDisableViewGroup(ViewGroup viewGroup,
			boolean enabled) {

		// Only the children are changed, not viewGroup itself. Nested groups are walked
		// depth-first, so every descendant gets the same state.
		int childCount = viewGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {

			View view = viewGroup.getChildAt(i);

			view.setEnabled(enabled);

			// 하위 하위 객체 동시처리 설정 (getChildCount 참조)
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}

	// 옵션 메뉴 오픈 추가(그룹 옵션메뉴)
	public void openMenu() {
		openOptionsMenu();
	}

	// 오픈메뉴 추가
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Ids start at Menu.FIRST + 1. All orders are 0, so items appear in the order they are
		// added.
		menu.add(0, MENU_CLEAR, 0, getString(R.string.sync_clear)).setIcon(
				R.drawable.icon_menu_clear);

		menu.add(0, MENU_NOTICE, 0, getString(R.string.notice)).setIcon(
				R.drawable.icon_menu_notice);

		menu.add(0, MENU_SETTING, 0, getString(R.string.menu_settings))
				.setIcon(R.drawable.icon_menu_setting);

		menu.add(0, MENU_EXIT, 0, getString(R.string.menu_exit)).setIcon(
				R.drawable.icon_menu_logout);
		return true;
	}

	// 오픈메뉴 클릭 이벤트
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case MENU_NOTICE:

			// 공지사항
			Intent mIntent = new Intent(TabHostBottom.this,
					NoticeActivity.class);
			startActivity(mIntent);

			break;

		case MENU_EXIT:

			AlertDialog.Builder b = new AlertDialog.Builder(
					TabHostBottom.this, AlertDialog.THEME_HOLO_LIGHT);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setTitle(getString(R.string.menu_exit));
			b.setMessage(getString(R.string.menu_exit_txt));
			b.setPositiveButton(android.R.string.yes, onExitConfirm);
			b.setNegativeButton(android.R.string.no, null);
			b.show();

			break;

		case MENU_SETTING:

			// 환경설정
			Intent sIntent = new Intent(TabHostBottom.this,
					SettingActivity.class);
			startActivity(sIntent);

			break;

		case MENU_CLEAR:

			// 확인창 생성
			AlertDialog.Builder ab_log = new AlertDialog.Builder(TabHostBottom.this, AlertDialog.THEME_HOLO_LIGHT);
			ab_log.setIcon(android.R.drawable.ic_dialog_alert);
			ab_log.setTitle(getString(R.string.sync_clear)); // 타이틀바
			ab_log.setMessage(getString(R.string.sync_clear_txt)); // 본메세지
			ab_log.setPositiveButton(android.R.string.yes, onLogOutConfirm);
			ab_log.setNegativeButton(android.R.string.no, null);
			ab_log.show();

			break;

		default:

			// Ids not handled here go to super. Handled ids fall through to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 로그아웃 확인 리스너 (청소 버튼 클릭 후 보여지는 다이얼로그에서의 확인 버튼)
	 */
	public final android.content.DialogInterface.OnClickListener onLogOutConfirm = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The password is masked in the log, but the user id and the auto-login flag are
			// written as they are.
			DebugLog.Log("logddd", TAG + "__clear 아이디 : "
					+ Settings.getInstance().getAutoUserId());

			DebugLog.Log(
					"logddd",
					TAG + "__clear 비밀번호 : "
							+ "****");

			DebugLog.Log(
					"logddd",
					TAG + "__clear 자동 로그인 체크 : "
							+ Settings.getInstance().getAutoLoginChk());

			// 로그아웃
			rimeTalk.logout(0);

			// The clear path passes 0 to logout while both exit paths pass 1. Logout runs before
			// destroy in every path.
			rimeTalk.destroy();

			// 노티피케이션 매니저 릴리즈
			mNotificationManager.cancel(0);

			// 서비스 중지
			Intent intns = new Intent(getApplicationContext(),
					RimeTalkService.class);
			stopService(intns);

			// 강제 종료
			System.exit(0);

		}
	};

	/**
	 * 어플리케이션 종료 리스너 (종료 버튼 클릭 후 보여지는 다이얼로그에서의 확인 버튼)
	 */
	public final android.content.DialogInterface.OnClickListener onExitConfirm = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// 로그아웃
			rimeTalk.logout(1);

			rimeTalk.destroy();

			// 노티피케이션 매니저 릴리즈
			mNotificationManager.cancel(0);

			// 서비스 중지
			Intent intns = new Intent(getApplicationContext(),
					RimeTalkService.class);
			stopService(intns);

			// 어플리케이션 종료
			TabHostBottom.this.finish();
			
			// 강제 종료
			System.exit(0);

		}
	};

	/**
	 * RimeTalk SDK 초기작업
	 */
	private void initSdk() {

		rimeTalk = RimeTalk.getInstance();

		// The app-run flag is set before the SDK is initialised.
		rimeTalk.setAppRun(true);

		// 노티피케이션 관련 변수 설정
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 메세지 통신을 위한 RimeTalk SDK 초기화
		rimeTalk.initRimetalk();

	}

	/**
	 * 동영상 재생
	 */
	public void startVideo(String filePath) {
		Intent mp = new Intent(this, MediaPlayerDemo_Video.class);
		mp.putExtra(MEDIA, LOCAL_VIDEO);
		// The file path is stored under the VODURL key, so the player must read it with that same
		// constant.
		mp.putExtra(VODURL, filePath); // 파일 받기
		startActivity(mp);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 재접속 실패 체크
		if (rimeTalk != null && rimeTalk.getReConnectFail()) {
			reConnectFail();
		}

		// 백그라운드 플레그를 false
		isBackground = false;

		// 1번 노티 상태바 삭제
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);

		// The hardware volume keys change the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	/**
	 * 채팅 서버 접속 실패시 다이얼로그로 해당내역 안내 후 어플종료
	 */
	private void reConnectFail() {

		// Any open loading dialog is dismissed first so it does not sit over the failure notice.
		if (loadingDialog != null)
			loadingDialog.dismiss();

		AlertDialog.Builder ab = new AlertDialog.Builder(TabHostBottom.this, AlertDialog.THEME_HOLO_LIGHT);

		ab.setMessage(String.format("%s\n%s", getResources().getString(
				R.string.fail_connect), getResources().getString(
				R.string.restart_app)));

		// Only an OK button is set, and pressing it runs the same shutdown order as onExitConfirm.
		ab.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// 로그아웃
						rimeTalk.logout(1);

						rimeTalk.destroy();

						// 노티피케이션 매니저 릴리즈
						mNotificationManager.cancel(0);

						// 서비스 중지
						Intent intns = new Intent(getApplicationContext(),
								RimeTalkService.class);
						stopService(intns);

						// 어플리케이션 종료
						TabHostBottom.this.finish();
						
						// 강제 종료
						System.exit(0);

					}

				});

		ab.show();

	}

	/**
	 * 상태 표시(진행중) 노티피케이션 생성
	 */
	@SuppressWarnings("deprecation")
	public void onNotificationCreate() {

		ComponentName compName = new ComponentName("galsavo.com" + ".rimetalk.b2b",
				"galsavo.com" + ".rimetalk.b2b" + ".SplashActivity");

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setComponent(compName);

		// Both notification builders use request code 0 with the same intent, so they share one
		// PendingIntent. FLAG_UPDATE_CURRENT keeps it in step with the latest intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		// The two branches differ only in setColor, which is set only in the first branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

				mBuilder.setLargeIcon(notifIconBitmap( stateIcon ));
				mBuilder.setColor(getResources().getColor(R.color.setting_txt_blue));
				// Noti 아이콘
				mBuilder.setSmallIcon( R.drawable.icon_notificatioin );

				mBuilder.setContentTitle(getString(R.string.app_name));
				// For example, state "Online" and channel "A1" give "Online (A1)".
				mBuilder.setContentText(new StringBuilder(stateMg).append(" ").append("(").append(ntChannelName).append(")").toString());

				mBuilder.setContentIntent(contentIntent);

				mBuilder.setOngoing(true);
				mBuilder.setAutoCancel(false);

				// Reusing id 0 replaces the earlier status notification instead of adding a new
				// one. It is ongoing and not auto-cancelled, so only cancel(0) in the exit paths
				// removes it.
				mNotificationManager.notify(0, mBuilder.build());

		}
		// 2.2 미만 버전
		else {

			mBuilder.setLargeIcon(notifIconBitmap(stateIcon));
			mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
			mBuilder.setContentTitle(getString(R.string.app_name));

			mBuilder.setContentText(new StringBuilder(stateMg).append(" ")
					.append("(").append(ntChannelName).append(")").toString());
			mBuilder.setContentIntent(contentIntent);

			mBuilder.setOngoing(true);
			mBuilder.setAutoCancel(false);

			mNotificationManager.notify(0, mBuilder.build());

		}

	}

	/**
	 * Notification에 사용되는 이미지 리사이징
	 */
	public Bitmap notifIconBitmap(int largeIcon) {
		// largeIcon must name a drawable that decodes to a bitmap. The result is scaled to the
		// platform large-icon size without filtering.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), largeIcon);
		int notifIconHeight = (int) getResources().getDimension(
				android.R.dimen.notification_large_icon_height);
		int notifIconWidth = (int) getResources().getDimension(
				android.R.dimen.notification_large_icon_width);
		bitmap = Bitmap.createScaledBitmap(bitmap, notifIconWidth,
				notifIconHeight, false);
		return bitmap;
	}

	/**
	 * Notification 메세지 수신 화면
	 */
	public void onNotificationCreateMessage(Hashtable<String, Object> htData) {

		String name = htData.get("cusName").toString();
		String group = htData.get("tlName").toString();
		String type = htData.get("talCode").toString();

		// An unmatched code is left as the raw string. Each of the four keys must be present with
		// a non-null value, or toString throws.
		switch (type) {
		case "T":
			type = getString(R.string.message);
			break;

		case "P":
			type = getString(R.string.image);
			break;

		case "V":
			type = getString(R.string.talk);
			break;
		}
		String grant = htData.get("talLevelType").toString();

		// Unknown grant codes pass through unchanged into the notification text.
		switch (grant) {
		case "N":
			grant = getString(R.string.normal);
			break;

		case "U":
			grant = getString(R.string.urgent);
			break;

		case "C":
			grant = getString(R.string.convey);
			break;

		case "R":
			grant = getString(R.string.report);
			break;
		}

		ComponentName compName = new ComponentName("galsavo.com" + ".rimetalk.b2b",
				"galsavo.com" + ".rimetalk.b2b" + ".SplashActivity");

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		notificationIntent.setComponent(compName);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

				// For example: "Group : Sales, User : Kim" followed by the platform line separator
				// and "Grant : Urgent, Type : Image".
				String notiContent = String.format("Group : %s, User : %s%sGrant : %s, Type : %s",
						group, name, System.getProperty("line.separator"), grant, type);

				mBuilder.setLargeIcon(notifIconBitmap(R.drawable.icon_notificatioin));
				mBuilder.setColor(getResources().getColor(R.color.setting_txt_blue));
				mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
				mBuilder.setContentTitle(getString(R.string.app_name));
				mBuilder.setContentText("New Message");
				mBuilder.setContentIntent(contentIntent);
				// Tapping clears this message notification, unlike the ongoing status notification
				// 0.
				mBuilder.setAutoCancel(true);	
				
				// BigTextStyle
				NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
				bigStyle.bigText(notiContent);
				mBuilder.setStyle(bigStyle);
				
				setNotificationAlram(mBuilder);
				// Id 1 is the message notification that onResume cancels. Id 0 is the ongoing
				// status notification, so the two never replace each other.
				mNotificationManager.notify(1, mBuilder.build());

		}
		// 2.2 미만 버전
		else {

			String notiContent = String.format("Group : %s, User : %s%sGrant : %s, Type : %s",
					group, name, System.getProperty("line.separator"), grant, type);

			mBuilder.setLargeIcon(notifIconBitmap(R.drawable.icon_notificatioin));
			mBuilder.setContentTitle(getString(R.string.app_name));
			mBuilder.setSmallIcon(R.drawable.icon_notificatioin);
			mBuilder.setContentText("New Message");
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setAutoCancel(true);

			// BigTextStyle
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.bigText(notiContent);

			mBuilder.setStyle( bigStyle );

			setNotificationAlram(mBuilder);

			mNotificationManager.notify(1, mBuilder.build());

		}
	}

	/**
	 * 무음 모드가 아니면 Notification에 진동 설정
	 */
	private void setNotificationAlram(NotificationCompat.Builder mBuilder) {
		// 진동 설정(본인)
		AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		// Only silent mode skips vibration. Vibrate and normal modes both get the pattern, so a
		// normal-mode device both rings and vibrates if the notification has a sound.
		boolean skip = false;
		int ringerMode = audio.getRingerMode();
		switch(ringerMode){
			case AudioManager.RINGER_MODE_SILENT:
				skip = true;
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				break;
		}
		
		if(!skip){
			// 1000ms 진동
			long[] vibratePattern = new long[2];
			// Index 0 is the delay before the first buzz and stays 0, so vibration starts at once
			// and runs for 1000 ms, e.g. {0, 1000}.
			vibratePattern[1] = 1000;
			mBuilder.setVibrate( vibratePattern );
		}
	}
}
