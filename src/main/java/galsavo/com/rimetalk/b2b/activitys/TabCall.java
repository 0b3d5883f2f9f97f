/*
 * Drives a push-to-talk screen: it reads the user's grants and current talk level from the
 * RimeTalk SDK singleton, shows one toggle per allowed group level, and sends voice on and off
 * messages while the talk button is held. SDK events arrive through a broadcast receiver
 * registered on the application context in onCreate and removed in onDestroy. Each action is
 * routed to a handler that updates the speaker face, the status text and the talk-level image. The
 * isTalkButtonTouch flag is shared by the touch handler, the Bluetooth push broadcasts and the
 * voice-on handler, which reads it to decide whether to end a voice-on for this device. Popups and
 * a dialog let the user pick or shoot a photo, open the streaming or playback screens, and send a
 * byte-limited text message.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.service.BlueToothHost;
import galsavo.com.rimetalk.b2b.util.ByteLengthFilter;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.b2b.util.Util;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.OpenApi;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class TabCall extends Activity {
	private static final String MEDIA = "media";
	private static final int STREAM_VIDEO = 5;
	/** 통화관련 **/
	private ImageView talkButton;
	/**
	 * Holds the thumbnail decoded most recently for the face view; each voice-on or voice-off
	 * event replaces it before it is masked and shown.
	 */
	public Bitmap thumnailBitmap;

	private ToggleButton normalCheckBox;
	private ToggleButton answerCheckBox;
	private ToggleButton conveyCheckBox;
	private ToggleButton emergencyCheckBox;
	/**
	 * Reassigned by whichever popup was opened last; it is used only to attach the tap-to-dismiss
	 * listener to that popup's root layout.
	 */
	private LinearLayout pop_layout;

	/**
	 * Both popups are created once and reused; each button click inflates a fresh layout and swaps
	 * it in as the content view.
	 */
	private PopupWindow imagesPopup = new PopupWindow();
	private PopupWindow videoPopup = new PopupWindow();
	/** 메세지보내기 **/

	private int maxByte = 1500;

	ImageView pdFaceIV;
	ImageView faceFrame;

	private TextView talkUser;
	private ImageView talkLayout;

	private ImageButton imagesButton; // 이미지 사진기선택
	private ImageButton massageButton;// 메세지보내기
	private ImageButton videoButton;// 동영상

	private Button albumButton, cameraButton, streamButton, playButton;

	private Button Mgclosebtn;
	private Button MgsubmitBtn;
	private EditText Mgtext;
	private AlertDialog mgDialog;

	/** sdk **/
	private RimeTalk rimeTalk;
	private int selectedTalkType = BlueToothHost.TALK_T_NORMAL;
	/**
	 * True while the on-screen talk button or a Bluetooth push button is held; receiveVoiceOnData
	 * reads it to decide whether a voice-on for this device should be ended.
	 */
	private boolean isTalkButtonTouch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_call);
		// The order matters: initView must run first so the toggles exist, initSdk sets rimeTalk,
		// and only then can initLevelBtn and initTalkLevelUI query the SDK and change the toggles.
		initView();
		initSdk();
		initLevelBtn();
		initTalkLevelUI(rimeTalk.getTalkLevel());
	}

	private void initView() {
		pdFaceIV = (ImageView) findViewById(R.id.pdFaceIV);
		faceFrame = (ImageView) findViewById(R.id.faceFrame);
		// The frame around the speaker's face stays hidden until a voice-on event arrives.
		faceFrame.setVisibility(View.GONE);
		talkUser = (TextView) findViewById(R.id.talkUser);
		talkLayout = (ImageView) findViewById(R.id.talkLayout);
		talkButton = (ImageView) findViewById(R.id.speakButton);
		normalCheckBox = (ToggleButton) findViewById(R.id.normalCheckBox);
		answerCheckBox = (ToggleButton) findViewById(R.id.answerCheckBox);
		conveyCheckBox = (ToggleButton) findViewById(R.id.conveyCheckBox);
		emergencyCheckBox = (ToggleButton) findViewById(R.id.emergencyCheckBox);

		imagesButton = (ImageButton) findViewById(R.id.imagesButton);
		massageButton = (ImageButton) findViewById(R.id.massageButton);
		videoButton = (ImageButton) findViewById(R.id.videoButton);

		imagesButton.setOnClickListener(mImageBtnTouchListener);
		massageButton.setOnClickListener(mMgBtnTouchListener);
		videoButton.setOnClickListener(mVideoBtnTouchListener);

		talkButton.setOnTouchListener(mTalkBtnTouchListener);
		normalCheckBox.setOnClickListener(mTalkTypeClickListener);
		answerCheckBox.setOnClickListener(mTalkTypeClickListener);
		conveyCheckBox.setOnClickListener(mTalkTypeClickListener);
		emergencyCheckBox.setOnClickListener(mTalkTypeClickListener);
		talkUser.setText(getResources().getString(R.string.talk_state));
	}

	/**
	 * Builds a four-entry Y/N list in the fixed order normal, report, convey, urgent, with normal
	 * always Y. Each grant value is cast to Boolean and unboxed, so a null value throws
	 * NullPointerException and a non-Boolean value throws ClassCastException.
	 */
	private void initLevelBtn() {
		ArrayList<String> Lists = new ArrayList<String>();
		Lists.add("Y");
		Lists.add(((Boolean) rimeTalk.getGrantInfo().get("grReport"))
				.booleanValue() ? "Y" : "N");
		Lists.add(((Boolean) rimeTalk.getGrantInfo().get("grConvey"))
				.booleanValue() ? "Y" : "N");
		Lists.add(((Boolean) rimeTalk.getGrantInfo().get("grUrgent"))
				.booleanValue() ? "Y" : "N");
		levelBtnChk(Lists);
	}

	/**
	 * Shows or hides the four toggles from the Y/N list built by initLevelBtn, reading only
	 * indices 0 to 3. The _2 background goes to the highest toggle left visible, except when the
	 * urgent toggle is visible, in which case no background changes. Example: report Y, convey Y,
	 * urgent N skips the first two blocks, gives the convey toggle its _2 background and hides the
	 * urgent toggle, leaving normal, answer and convey.
	 */
	private void levelBtnChk(ArrayList<String> arrayList) {
		for (int i = 0; i <= arrayList.size(); i++) {
			if (arrayList.get(1).equals("N") && arrayList.get(2).equals("N")
					&& arrayList.get(3).equals("N")) {
				normalCheckBox.setBackgroundResource(R.drawable.bt_check_talk_selector_2);
				answerCheckBox.setVisibility(View.GONE);
				conveyCheckBox.setVisibility(View.GONE);
				emergencyCheckBox.setVisibility(View.GONE);
			}
			if (arrayList.get(1).equals("Y") && arrayList.get(2).equals("N")
					&& arrayList.get(3).equals("N")) {
				answerCheckBox.setBackgroundResource(R.drawable.bt_check_report_selector_2);
				conveyCheckBox.setVisibility(View.GONE);
				emergencyCheckBox.setVisibility(View.GONE);
			}
			if (arrayList.get(2).equals("Y") && arrayList.get(3).equals("N")) {
				conveyCheckBox.setBackgroundResource(R.drawable.bt_check_convey_selector_2);
				emergencyCheckBox.setVisibility(View.GONE);
			}
			// Each N then hides its own toggle, which also covers cases the blocks above leave
			// open, such as report N with convey Y.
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

	// 이미지 버튼
	private OnClickListener mImageBtnTouchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the photo popup below the talk button. The album and camera buttons get their
			// touch listeners here because they exist only in the freshly inflated layout.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflaterLayout = layoutInflater.inflate(R.layout.pop_img, null);
			imagesPopup.setContentView(inflaterLayout);
			imagesPopup.setWindowLayoutMode(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Outside-touchable plus a background drawable lets a tap outside the popup close it;
			// the pop_layout listener below also closes it on a tap on the root layout.
			imagesPopup.setOutsideTouchable(true);
			imagesPopup.setBackgroundDrawable(new BitmapDrawable());
			imagesPopup.showAsDropDown(talkButton);
			pop_layout = (LinearLayout) inflaterLayout
					.findViewById(R.id.pop_layout);
			pop_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imagesPopup.dismiss();
				}
			});
			// albumButton and cameraButton are reassigned on every open to the views in the new
			// layout.
			albumButton = (Button) inflaterLayout
					.findViewById(R.id.albumButton);
			albumButton.setOnTouchListener(mAlbumBtnTouchListener);

			cameraButton = (Button) inflaterLayout
					.findViewById(R.id.cameraButton);
			cameraButton.setOnTouchListener(mCameraBtnTouchListener);

		}

	};

	// 동영상 버튼
	private OnClickListener mVideoBtnTouchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Follows the same pattern as the photo popup, with buttons that open the streaming
			// screen and the video player.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View inflaterLayout = layoutInflater.inflate(R.layout.pop_video,
					null);
			videoPopup.setContentView(inflaterLayout);
			videoPopup.setWindowLayoutMode(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			videoPopup.setOutsideTouchable(true);
			videoPopup.setBackgroundDrawable(new BitmapDrawable());
			videoPopup.showAsDropDown(talkButton); 
			pop_layout = (LinearLayout) inflaterLayout
					.findViewById(R.id.pop_layout);
			pop_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					videoPopup.dismiss();
				}
			});
			// streamButton and playButton are rebound on each open, since the layout is inflated
			// anew every time.
			streamButton = (Button) inflaterLayout
					.findViewById(R.id.streamButton);
			streamButton.setOnTouchListener(mStreamBtnTouchListener);

			playButton = (Button) inflaterLayout
					.findViewById(R.id.videoButton);
			playButton.setOnTouchListener(mPlayBtnTouchListener);

		}

	};

	// 앨범
	private OnTouchListener mAlbumBtnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int buttonAction = event.getAction();

			// Acts on the press itself rather than the release; returning true consumes every
			// event of the touch.
			if (buttonAction == MotionEvent.ACTION_DOWN) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// The file name is tmp_ plus the current millisecond count plus .jpg, so each pick
				// gets a distinct name. The URI is kept in mImageCaptureUri for onActivityResult
				// to pass to the SDK.
				mImageCaptureUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tmp_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

				startActivityForResult(intent, PICK_FROM_ALBUM);
				imagesPopup.dismiss();
			}

			return true;
		}
	};

	// 카메라
	private OnTouchListener mCameraBtnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int buttonAction = event.getAction();

			if (buttonAction == MotionEvent.ACTION_DOWN) {
				Intent intent = new Intent(TabCall.this, CameraActivity.class);
				// The result comes back in onActivityResult under PICK_FROM_CAMERA.
				startActivityForResult(intent, PICK_FROM_CAMERA);
				imagesPopup.dismiss();

			}

			return true;
		}
	};

	private OnTouchListener mStreamBtnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int buttonAction = event.getAction();

			if (buttonAction == MotionEvent.ACTION_DOWN) {

				// Opens the streaming screen with startActivity, so no result comes back to this
				// activity.
				Intent intent = new Intent(TabCall.this, liveStreaming.class);
				startActivity(intent);
				videoPopup.dismiss();

			}

			return true;
		}
	};

	private OnTouchListener mPlayBtnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int buttonAction = event.getAction();

			if (buttonAction == MotionEvent.ACTION_DOWN) {

				Intent intent = new Intent(TabCall.this, MediaPlayerDemo_Video.class);
				// The player receives STREAM_VIDEO under the MEDIA key.
				intent.putExtra(MEDIA, STREAM_VIDEO);
				startActivity(intent);
				videoPopup.dismiss();
			}

			return true;
		}
	};

	// 메세지보내기
	private OnClickListener mMgBtnTouchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new dialog is built on each click and stored in mgDialog before it is shown. The
			// submit and close listeners read that field when tapped, so it is already set by
			// then.
			mgDialog = messageDialog();
			mgDialog.setCanceledOnTouchOutside(false);

			WindowManager.LayoutParams params = mgDialog.getWindow()
					.getAttributes();
			// Sets both dimensions to MATCH_PARENT on the window attributes before show.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			mgDialog.getWindow().setAttributes(params);

			mgDialog.show();
		}

	};

	private OnTouchListener mTalkBtnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Handles touches only while rimeTalk reports no Bluetooth connection. Otherwise it
			// returns false, so this view does not consume the gesture.
			if (!rimeTalk.isBluetoothConnected()) {
				int action = event.getAction();
				// Milliseconds since the last voice-off time recorded in AppData.
				long voiceOffTime = (System.currentTimeMillis() - AppData.getInstance().getVoiceOffTime());

				switch (action) {
				// 누를 때 (마지막 발화 종료 후 1100ms가 지나야 다시 발화)
				case MotionEvent.ACTION_DOWN:
					// Example: a voice-off at 20,000 ms and a press at 20,800 ms give 800, so the
					// press is ignored; a press at 21,100 ms gives 1100 and voice-on is sent.
					if (voiceOffTime >= 1100) {
						isTalkButtonTouch = true;
						rimeTalk.sendVoiceOnMessage();
					}
					break;
				// 손뗄때
				case MotionEvent.ACTION_CANCEL:
				// Release and cancel both send voice-off, even when the matching press was ignored
				// by the 1100 ms gate.
				case MotionEvent.ACTION_UP:
					isTalkButtonTouch = false;
					rimeTalk.sendVoiceOffMessage();

					break;
				}
				return true;
			}
			return false;
		}
	};

	private OnClickListener mTalkTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click has already flipped the toggle, so every case clears all four. A checked
			// toggle is set again only when initTalkLevelUI runs, for example on a
			// CONNECT_GROUP_CHANGED broadcast.
			switch (v.getId()) {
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
				// A false result from the report group change shows a toast; the other cases show
				// nothing.
				if(!rimeTalk.changeReportGroup()){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.report_state_err), Toast.LENGTH_SHORT).show();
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

	/**
	 * These are request codes for startActivityForResult. CROP_FROM_CAMERA is not used as a
	 * request code here but as the type passed to sendPhotoUpload for camera results.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_ALBUM = 0;

	private static final int CROP_FROM_CAMERA = 2;

	/**
	 * Set when the album picker opens, and passed to sendPhotoUpload for both album and camera
	 * results.
	 */
	private Uri mImageCaptureUri;

	/**
	 * The method is empty and does not call super, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Maps the SDK talk level code N, R, C or U to one checked toggle, a talk button colour and
	 * selectedTalkType. Any other code leaves the toggles as they are and passes an empty uri and
	 * resId 0 to imageInit.
	 */
	private void initTalkLevelUI(final String talkLevel) {
		String uri = "";
		int resId = 0;

		if (talkLevel.equals("N")) {
			normalCheckBox.setChecked(true);
			answerCheckBox.setChecked(false);
			conveyCheckBox.setChecked(false);
			emergencyCheckBox.setChecked(false);

			uri = "drawable://" + R.drawable.btn_talk_blue;
			resId = R.drawable.btn_talk_blue;
			selectedTalkType = BlueToothHost.TALK_T_NORMAL;
		} else if (talkLevel.equals("R")) {
			normalCheckBox.setChecked(false);
			answerCheckBox.setChecked(true);
			conveyCheckBox.setChecked(false);
			emergencyCheckBox.setChecked(false);

			uri = "drawable://" + R.drawable.btn_talk_green;
			resId = R.drawable.btn_talk_green;
			selectedTalkType = BlueToothHost.TALK_T_ANSWER;
		} else if (talkLevel.equals("C")) {
			normalCheckBox.setChecked(false);
			answerCheckBox.setChecked(false);
			conveyCheckBox.setChecked(true);
			emergencyCheckBox.setChecked(false);

			uri = "drawable://" + R.drawable.btn_talk_yellow;
			resId = R.drawable.btn_talk_yellow;
			selectedTalkType = BlueToothHost.TALK_T_CONVEY;
		} else if (talkLevel.equals("U")) {
			normalCheckBox.setChecked(false);
			answerCheckBox.setChecked(false);
			conveyCheckBox.setChecked(false);
			emergencyCheckBox.setChecked(true);

			uri = "drawable://" + R.drawable.btn_talk_red;
			resId = R.drawable.btn_talk_red;
			selectedTalkType = BlueToothHost.TALK_T_EMERGENCY;
		}

		ImageViewManager.getInstance().imageInit(talkButton, uri, resId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed picker returns here without calling the SDK.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// Camera results are sent with CROP_FROM_CAMERA (2) as the type and album results with
		// PICK_FROM_ALBUM (0). If sendPhotoUpload throws, the stack trace is printed and the
		// result is dropped.
		case PICK_FROM_CAMERA:
			try {
				rimeTalk.sendPhotoUpload(data, CROP_FROM_CAMERA, mImageCaptureUri);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PICK_FROM_ALBUM:
			try {
				rimeTalk.sendPhotoUpload(data, PICK_FROM_ALBUM, mImageCaptureUri);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inflates a fresh message layout on each call, so the text box starts empty and the listeners
	 * bind to the new buttons.
	 */
	private AlertDialog messageDialog() {
		LayoutInflater factory = getLayoutInflater();
		View textEntryView = factory.inflate(R.layout.pop_message, null);
		textEntryView.setBackgroundDrawable(new BitmapDrawable());

		Mgtext = (EditText) textEntryView.findViewById(R.id.mgtext);
		// 메세지 글자 limit 초기화 항상 열 때마다 글자를 새로 설정해 준다.
		Mgtext.setText("");

		// Limits input by byte length rather than by character count, using maxByte (1500) and the
		// KSC5601 charset name.
		InputFilter[] filters = new InputFilter[] { new ByteLengthFilter(
				maxByte, "KSC5601") };
		Mgtext.setFilters(filters);

		MgsubmitBtn = (Button) textEntryView.findViewById(R.id.mgsubmitBtn);
		Mgclosebtn = (Button) textEntryView.findViewById(R.id.mgclosebtn);

		// 전송
		MgsubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before the dialog closes, and an empty message is still passed
				// to sendTextMessage.
				String message = Mgtext.getText().toString();
				setDismiss(mgDialog);

				rimeTalk.sendTextMessage(message);
			}
		});

		// 취소버튼
		Mgclosebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDismiss(mgDialog);
			}
		});

		// The dialog uses the Holo light theme and has no title or buttons of its own, only the
		// inflated view.
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		ab.setView(textEntryView);

		return ab.create();
	}

	/**
	 * Dismisses only a dialog that exists and is showing, so a late or double tap does nothing.
	 */
	private void setDismiss(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Registers on the application context, so onDestroy must unregister on that same context;
	 * otherwise the receiver stays registered after this activity is gone.
	 */
	private void initSdk() {
		// get sdk instance
		rimeTalk = RimeTalk.getInstance();

		// register sdk broadcastReceiver
		getApplicationContext().registerReceiver(sdkBroadcastReceiver,
				rimeTalk.getIntentFilter());
	}

	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each SDK action string is matched in turn, and an action not listed is ignored.
			String action = intent.getAction();
			if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED")) {
				connectGroupChanged();
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.DISCONNECT")) {
				disconnect();
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_DATA")) {
				// The extra is a HashMap copied into a Hashtable. A missing extra, or any null key
				// or value in it, makes this copy throw NullPointerException.
				Hashtable<String, Object> data = new Hashtable<String, Object>(
						(HashMap<String, Object>) intent
								.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_DATA"));
				receiveVoiceOnData(data);
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA")) {
				Hashtable<String, Object> data = new Hashtable<String, Object>(
						(HashMap<String, Object>) intent
								.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA"));
				receiveVoiceOffData(data);
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_ERROR")) {
				// A missing error code reads as 0.
				int errorCode = intent
						.getIntExtra(
								"galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_ERROR_CODE",
								0);
				receiveVoiceOffError(errorCode);
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL")) {
				int failCode = intent
						.getIntExtra(
								"galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE",
								0);
				sendPhotoDataFail(failCode);
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_FAIL")) {
				int errorCode = intent
						.getIntExtra(
								"galsavo.com.rimetalk.sdk.common.extra.SEND_TEXT_DATA_FAIL_CODE",
								0);
				sendTextDataFail(errorCode);
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_DOWN")) {
				bluetoothPushDown();
			} else if (action
					.equals("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_UP")) {
				bluetoothPushUp();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the hardware volume keys adjust the DTMF stream.
		setVolumeControlStream(AudioManager.STREAM_DTMF);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initSdk.
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}

	/**
	 * Returns the talk area to its idle background and status text; receiveVoiceOffError does the
	 * same.
	 */
	private void disconnect() {
		ImageViewManager.getInstance().imageInit(talkLayout, "drawable://" + R.drawable.img_talk_bg, R.drawable.img_talk_bg);
		talkUser.setText(getResources().getString(R.string.talk_state));
	}

	private void connectGroupChanged() {
		initTalkLevelUI(rimeTalk.getTalkLevel());
	}

	/**
	 * Shows who is talking: it reads the group name, user name and level code, picks a thumbnail,
	 * masks it for the face view and shows the frame. tlName, cusName and talLevelType must all be
	 * present, because calling toString on a missing value throws.
	 */
	private void receiveVoiceOnData(Hashtable<String, Object> data) {
		Log.e("aaaaaaa","revivivvi");
		String groupName = data.get("tlName").toString();
		String userName = data.get("cusName").toString();
		String levelType = data.get("talLevelType").toString();
		String uri = "";
		int resId = 0;

		// A few fixed user names select their own drawable; any other name falls back to the same
		// drawable as the last named case.
		if(userName.equals("사용자1"))
		{
			thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kyk);
		}
		else if(userName.equals("사용자2"))
		{
			thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kks);
		}
		else if(userName.equals("user3"))
		{
			thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.jjy);
		}
		else if(userName.equals("사용자4"))
		{
			thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kje);
		}
		else if(userName.equals("사용자5"))
		{
			thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bst);
		}
		else
		{
			thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bst);
		}	
		

		Bitmap gradBtm = Util.makeMaskBitmap(this, thumnailBitmap ,R.drawable.bg_myrookie_profile_mask);
		pdFaceIV.setImageBitmap(gradBtm);	
		faceFrame.setVisibility(View.VISIBLE);

		// The level code picks the lit variant of the talk image; an unknown code leaves uri empty
		// and resId 0.
		if (levelType.equals("N")) {
			uri = "drawable://" + R.drawable.btn_talk_blue_on;
			resId = R.drawable.btn_talk_blue_on;
		} else if (levelType.equals("R")) {
			uri = "drawable://" + R.drawable.btn_talk_green_on;
			resId = R.drawable.btn_talk_green_on;
		} else if (levelType.equals("C")) {
			uri = "drawable://" + R.drawable.btn_talk_yellow_on;
			resId = R.drawable.btn_talk_yellow_on;
		} else if (levelType.equals("U")) {
			uri = "drawable://" + R.drawable.btn_talk_red_on;
			resId = R.drawable.btn_talk_red_on;
		}

		ImageViewManager.getInstance().imageInit(talkLayout, uri, resId);
		// Example: group A and user B give "Group : A / By : B".
		talkUser.setText(String.format("Group : %s / By : %s", groupName, userName));
		// If a voice-on for this device arrives while neither the screen button nor a Bluetooth
		// push button is held, it is ended at once. isSelf must be present, because unboxing a
		// null value throws.
		if (!isTalkButtonTouch) {
			if ((Boolean) data.get("isSelf")) {
				rimeTalk.sendVoiceOffMessage();
			}
		}
	}

	/**
	 * Resets the talk area and status text, swaps the face for the masked empty-frame image and
	 * hides the face frame.
	 */
	private void receiveVoiceOffData(Hashtable<String, Object> data) {
		ImageViewManager.getInstance().imageInit(talkLayout, "drawable://" + R.drawable.img_talk_bg, R.drawable.img_talk_bg);
		talkUser.setText(getResources().getString(R.string.talk_state));
		
		thumnailBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_myrookie_profile_frame);
	   
		Bitmap gradBtm = Util.makeMaskBitmap(this, thumnailBitmap ,R.drawable.bg_myrookie_profile_mask);
	    pdFaceIV.setImageBitmap(gradBtm);
	
	 
	    faceFrame.setVisibility(View.GONE);

	}

	/**
	 * Unlike receiveVoiceOffData, this leaves the face image and frame as they are.
	 */
	private void receiveVoiceOffError(int errorCode) {
		ImageViewManager.getInstance().imageInit(talkLayout, "drawable://" + R.drawable.img_talk_bg, R.drawable.img_talk_bg);
		talkUser.setText(getResources().getString(R.string.talk_state));
	}

	/**
	 * Builds an alert from an SDK photo failure code. A listed code gives its string followed by
	 * the code in brackets, while an unlisted code gives an empty text, so only the code shows,
	 * for example "[9]".
	 */
	private void sendPhotoDataFail(int errorCode) {
		String errMsg = "";

		switch (errorCode) {
		case OpenApi.SEND_PHOTO_DATA_FAIL_UNKNOWN:
			errMsg = getResources().getString(R.string.error);
			break;
		case OpenApi.SEND_PHOTO_DATA_FAIL_MAX_LENGTH:
			errMsg = getResources().getString(R.string.img_size_txt);
			break;
		case OpenApi.SEND_PHOTO_DATA_FAIL_NO_FILE:
			errMsg = getResources().getString(R.string.no_imagefile);
			break;
		}

		errMsg = String.format("%s[%s]", errMsg, errorCode);

		AlertDialog.Builder sizeChk = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		sizeChk.setMessage(errMsg);
		sizeChk.setPositiveButton(android.R.string.ok, null);
		sizeChk.show();
	}

	/**
	 * Follows the same layout as sendPhotoDataFail, for the text send failure codes.
	 */
	private void sendTextDataFail(int errorCode) {
		String errMsg = "";

		switch (errorCode) {
		case OpenApi.SEND_TEXT_DATA_FAIL_UNKNOWN:
			errMsg = getResources().getString(R.string.error);
			break;
		case OpenApi.SEND_TEXT_DATA_FAIL_MAX_LENGTH:
			errMsg = getResources().getString(R.string.txt_size_txt);
			break;
		case OpenApi.SEND_TEXT_DATA_FAIL_UNSUPPORTED_ENCODING:
			errMsg = getResources().getString(R.string.txt_encoding_err);
			break;
		}

		errMsg = String.format("%s[%s]", errMsg, errorCode);

		AlertDialog.Builder sizeChk = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		sizeChk.setMessage(errMsg);
		sizeChk.setPositiveButton(android.R.string.ok, null);
		sizeChk.show();
	}

	/**
	 * The Bluetooth push broadcasts set the same flag as the screen talk button, so
	 * receiveVoiceOnData treats both the same way.
	 */
	private void bluetoothPushDown() {
		isTalkButtonTouch = true;
	}

	private void bluetoothPushUp() {
		isTalkButtonTouch = false;
	}

}
