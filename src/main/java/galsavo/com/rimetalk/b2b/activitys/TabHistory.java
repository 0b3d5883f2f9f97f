/*
 * Shows a filterable, paged list of past talk entries from the RimeTalk SDK and can switch the
 * same list view to a video list. Date, group and talk-type buttons set mSelectDate, mSelectGroup
 * and mSelectTalkType, and every query passes these to rimeTalk.getTalkList along with limit and
 * offset. logSetData builds a fresh list and adapter, logChange reloads in place while keeping the
 * scroll position, and list_talk_add appends the next page when scrolling stops at the bottom. An
 * SDK broadcast receiver, registered in onCreate and unregistered in onDestroy, puts incoming
 * text, photo and voice-off entries at the top and forwards voice-playback-end events to the
 * adapter.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.adapters.GroupsDialogAdapter;
import galsavo.com.rimetalk.b2b.adapters.HistoryAdapter;
import galsavo.com.rimetalk.b2b.adapters.TalkTypeDialogAdapter;
import galsavo.com.rimetalk.b2b.adapters.VideoAdapter;
import galsavo.com.rimetalk.b2b.dialog.ProgressDialog;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClient;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/**
 * 대화 내역 탭
 * 
 */
public class TabHistory extends Activity {
	/** 날짜 선택 */
	private Button btnDate;
	/** 그룹 선택 */
	private Button btnGroup;
	/** 대화 타입 선택 */
	private Button btnTalkType;
	/** 동영상 뷰 */
	private Button btnHisVideo;

	/**
	 * List view inside the group dialog; it is re-inflated each time channelDialog runs.
	 */
	private ListView groupListView;

	private ListView talkTypeListView;

	private AlertDialog groupDialog;

	private AlertDialog typeDialog;

	/**
	 * Created once on the first group dialog and reused, so groupLists must stay the same list
	 * object it was built with.
	 */
	private GroupsDialogAdapter groupsDialogAdapter;

	/**
	 * The "all" entry with index 0 comes first, followed by the SDK groups, and the list is
	 * refilled in place by channelSetData.
	 */
	private ArrayList<Hashtable<String, Object>> groupLists;

	private TalkTypeDialogAdapter talkTypeDialogAdapter;

	/**
	 * Four fixed entries built by logTypeSetData, each holding a talCode and a display name.
	 */
	private ArrayList<Hashtable<String, Object>> talkTypeLists;

	/** 선택된 날자 */
	private String mSelectDate = "";
	/** 선택된 대화 타입 */
	private String mSelectTalkType = "A";
	/** 선택된 그룹 */
	private int mSelectGroup = 0;
	/** 추가로딩 유효값 */
	private boolean mValidMore = false;

	/** 대화 내역이 표시되는 리스트뷰 */
	private ListView historyListView;
	/**
	 * Replaced whenever logSetData runs, and also the target of receive* inserts and voicePlayEnd
	 * calls.
	 */
	private HistoryAdapter historyAdapter;
	/** 대화 내역 데이터리스트 */
	private ArrayList<Hashtable<String, Object>> historyLists;
	/**
	 * Page size for getTalkList. logChange can raise it to the current item count, and later pages
	 * then use that larger size.
	 */
	private int limit = 15;
	/**
	 * Start row of the most recent page. list_talk_add advances it by limit, and logChange and
	 * logSetData reset it to 0.
	 */
	private int offset = 0;
	/** 마지막 아이템이 보이는지 나타냄 */
	private boolean lastItemVisible = false;

	/** 히스토리 position */
	private int position = 0;
	/** 히스토리 총갯수 */
	private int total = 0;

	/**
	 * Remembers the scroll state so paging and logChange can use it.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads a page only after a fling or drag settles, not on every onScroll callback.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (lastItemVisible) {
					list_talk_add();
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			position = firstVisibleItem;
			total = totalItemCount;
			// True once the final row is on screen. For example, 15 items with first 10 and 5
			// visible gives 10+5 >= 15, so the next idle state loads more. An empty list never
			// counts.
			lastItemVisible = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount);
		}
	};

	/* return 위치를 확인위한 ------------------------- */
	Hashtable<String, Object> history;

	/**
	 * Asks for confirmation first. On OK, deletes the talk whose talIdx value parses as an int and
	 * reloads through logChange so the scroll position is kept. Here the parameter, not the field,
	 * supplies talIdx.
	 */
	public void deleteHistory(Hashtable<String, Object> history) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		ab.setMessage(getResources().getString(R.string.delete));
		ab.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rimeTalk.deleteTalkAtIndex(Integer.parseInt(history
								.get("talIdx").toString()));
						logChange();
					}
				});
		ab.setNegativeButton(android.R.string.cancel, null);
		ab.show();
	}

	/**
	 * Only shows an informational message with an OK button and changes no state.
	 */
	public void locationHistory() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		ab.setMessage(getResources().getString(R.string.location_null));
		ab.setPositiveButton(android.R.string.ok, null);
		ab.show();
	}

	/**
	 * Loads the next page and appends it to historyLists, so items already loaded stay in place.
	 */
	private void list_talk_add() {
		mValidMore = true;

		Runnable run = new Runnable() {
			// The field initializer runs when the Runnable is constructed, so the loading dialog
			// appears before the post, not when run executes.
			ProgressDialog loadingDialog = ProgressDialog.show(TabHistory.this);

			public void run() {
				// Advances past the rows already fetched. For example, with limit 15 a first call
				// asks for rows 15 to 29.
				offset += limit;

				ArrayList<Hashtable<String, Object>> tempList = rimeTalk
						.getTalkList(limit, offset, mSelectDate, mSelectGroup,
								mSelectTalkType);

				historyLists.addAll(tempList);

				historyAdapter.notifyDataSetChanged();
				// 보던 부분으로 돌아오게
				try {
					// When history is set, scrolls to that entry's index in the enlarged list. Any
					// exception here is ignored so the dialog is still dismissed.
					if (history != null)
						historyListView.setSelection(historyLists
								.indexOf(history));
				} catch (Exception e) {
				}
				loadingDialog.dismiss();
				mValidMore = false;
			}
		};

		// The Handler is bound to the calling thread's looper, so run executes later on that same
		// thread after the dialog has been shown.
		Handler handler = new Handler();
		handler.post(run);
	}

	public void logChange() {
		DebugLog.LogMultiline(getClass().getSimpleName(), "position : "
				+ position);
		// Refetches at least as many rows as the list currently holds so the saved position still
		// exists. For example, total 45 gives limit 45, and total 8 gives 15.
		limit = total >= 15 ? total : 15;
		offset = 0;
		historyLists.clear();
		historyLists.addAll(rimeTalk.getTalkList(limit, offset, mSelectDate,
				mSelectGroup, mSelectTalkType));
		historyAdapter.notifyDataSetChanged();
		// Puts the row that was first visible back at the top after the reload.
		historyListView.setSelectionFromTop(position, 0);
	}

	/**
	 * Unlike logChange, this creates a new list object and a new adapter and puts the history
	 * adapter back on the list view, replacing a video adapter if one is showing. limit is not
	 * reset.
	 */
	private void logSetData() {
		offset = 0;
		historyLists = rimeTalk.getTalkList(limit, offset, mSelectDate,
				mSelectGroup, mSelectTalkType);

		historyAdapter = new HistoryAdapter(this, historyLists);
		historyListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
	}

	RimeTalk rimeTalk;

	/**
	 * Makes today the default filter and shows it on the button in the yyyy-MM-dd form that
	 * btnDateOnClickListener parses back.
	 */
	private void dateSetData() {
		/* 오늘날짜 얻기 */
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.KOREA);
		Date currentTime = new Date();
		String mTime = mSimpleDateFormat.format(currentTime);
		mSelectDate = mTime;
		btnDate.setText(mTime);
	}

	/**
	 * Clears and refills rather than replacing the list, because groupsDialogAdapter holds a
	 * reference to this same object.
	 */
	private void channelSetData() {
		if (groupLists == null)
			groupLists = new ArrayList<Hashtable<String, Object>>();
		groupLists.clear();
		Hashtable<String, Object> allGroupItem = new Hashtable<String, Object>();
		allGroupItem.put("index", 0);
		allGroupItem.put("name", getResources().getString(R.string.all));
		groupLists.add(allGroupItem);
		groupLists.addAll(rimeTalk.getGroupList());
		// The label always shows the first entry, which is the "all" item added above.
		String groupName = "(group)\n" + groupLists.get(0).get("name").toString();
		btnGroup.setText(groupName);
		/* groupsDialog 초기화 */
		if (groupsDialogAdapter != null)
			groupsDialogAdapter.notifyDataSetChanged();
	}

	/**
	 * 본문 초기화
	 */
	private void initView() {
		btnDate = (Button) findViewById(R.id.btnDate);
		btnGroup = (Button) findViewById(R.id.btnChannel);
		btnTalkType = (Button) findViewById(R.id.btnHisDivide);
		btnHisVideo = (Button) findViewById(R.id.btnHisVideo);

		historyListView = (ListView) findViewById(R.id.historyListView);

		btnDate.setOnClickListener(btnDateOnClickListener);
		btnGroup.setOnClickListener(btnChannelOnClickListener);
		btnTalkType.setOnClickListener(btnHisDivideOnClickListener);
		btnHisVideo.setOnClickListener(btnHisVideoOnClickListener);

		historyListView.setOnScrollListener(scrollListener);
	}
	/**
	 * SDK 설정
	 */
	private void initSdk() {
		this.rimeTalk = RimeTalk.getInstance();
		// From API 33 on, a receiver registered at runtime needs an export flag. NOT_EXPORTED
		// limits delivery to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Registered on the application context, so onDestroy must unregister on that same
			// context.
			getApplicationContext().registerReceiver(sdkBroadcastReceiver,
					this.rimeTalk.getIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(sdkBroadcastReceiver,
					this.rimeTalk.getIntentFilter());
		}
	}

	/** SDK 브로드캐스트 리시버 */
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED")) {
				connectGroupChanged();
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_TEXT_DATA")) {
				// Copying the HashMap extra into a Hashtable throws NullPointerException if it
				// holds a null key or value.
				Hashtable<String, Object> data = new Hashtable<String, Object>(
						(HashMap<String, Object>) intent
								.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_TEXT_DATA"));
				receiveTextData(data);
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_PHOTO_DATA")) {
				Hashtable<String, Object> data = new Hashtable<String, Object>(
						(HashMap<String, Object>) intent
								.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_PHOTO_DATA"));
				receivePhotoData(data);
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA")) {
				Hashtable<String, Object> data = new Hashtable<String, Object>(
						(HashMap<String, Object>) intent
								.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA"));
				receiveVoiceOffData(data);
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.VOICE_PLAY_END")) {
				// Falls back to index 0 when the extra is absent.
				int index = intent.getIntExtra(
						"galsavo.com.rimetalk.sdk.common.extra.VOICE_PLAY_END", 0);
				voicePlayEnd(index);
			}
		}
	};

	private void connectGroupChanged() {
		channelSetData();
	}

	private void receiveTextData(Hashtable<String, Object> data) {
		// The receiver is registered in onCreate before logSetData builds the list, so a null list
		// is skipped.
		if (historyLists != null) {
			// Index 0 puts the newest entry at the top, ahead of the loaded pages.
			historyLists.add(0, data);
			historyAdapter.notifyDataSetChanged();
		}
	}

	private void receivePhotoData(Hashtable<String, Object> data) {
		if (historyLists != null) {
			historyLists.add(0, data);
			historyAdapter.notifyDataSetChanged();
		}
	}

	private void receiveVoiceOffData(Hashtable<String, Object> data) {
		if (historyLists != null) {
			historyLists.add(0, data);
			historyAdapter.notifyDataSetChanged();
		}
	}

	private void voicePlayEnd(int index) {
		historyAdapter.voicePlayEnd(index);
	}

	/**
	 * Rebuilds the list with the current filters, then opens a date picker seeded from the button
	 * text.
	 */
	private final View.OnClickListener btnDateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 로그 선택
			logSetData();
			String date = btnDate.getText().toString();
			// Splits the text on "-" into year, month and day. The month part is reduced by 1
			// because the picker counts months from 0, so a month part of 03 becomes 2.
			DatePickerDialog dialog = new DatePickerDialog(TabHistory.this,
					DatePickerDialog.THEME_HOLO_LIGHT, dateListener,
					Integer.parseInt(date.split("\\-")[0]), Integer.parseInt(date
							.split("\\-")[1]) - 1, Integer.parseInt(date
							.split("\\-")[2]));
			// 내용 설정
			dialog.show();
		}
	};

	/** 날짜 선택 시 input에 값을 설정함 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String y = Integer.toString(year);
			String m;
			// Converts the 0-based month to 1-based and pads the month and day to two digits, so
			// month 8 and day 5 give "09" and "05". This keeps the button text in the form the
			// click handler parses.
			if (monthOfYear + 1 < 10) {
				m = "0" + (monthOfYear + 1);
			} else {
				m = Integer.toString(monthOfYear + 1);
			}
			String d;
			if (dayOfMonth < 10) {
				d = "0" + dayOfMonth;
			} else {
				d = Integer.toString(dayOfMonth);
			}
			mSelectDate = y + "-" + m + "-" + d;
			btnDate.setText(y + "-" + m + "-" + d);
			// 로그 선택
			logChange();
		}
	};

	private final View.OnClickListener btnChannelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 로그 선택
			logSetData();
			// 채널선택
			groupDialog = channelDialog();
			groupDialog.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams params = groupDialog.getWindow()
					.getAttributes();
			// Makes the dialog window fill the screen in both directions.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			groupDialog.getWindow().setAttributes(params);
			groupDialog.show();
		}
	};

	/**
	 * Inflates a new view and dialog on each call, but reuses groupsDialogAdapter.
	 */
	private AlertDialog channelDialog() {
		View innerView = getLayoutInflater().inflate(R.layout.pop_log_channel,
				null);
		innerView.setBackgroundDrawable(new BitmapDrawable());
		groupListView = (ListView) innerView.findViewById(R.id.channelListView);
		// 로그 목록
		if (groupsDialogAdapter == null)
			groupsDialogAdapter = new GroupsDialogAdapter(this, groupLists);
		groupListView.setAdapter(groupsDialogAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Hashtable<String, Object> group = groupLists.get(position);
				String groupName = "(group)\n" + group.get("name").toString();
				btnGroup.setText(groupName);
				// The group filter is the parsed "index" value of the tapped entry, where 0 is the
				// "all" item.
				mSelectGroup = Integer.parseInt(group.get("index").toString());
				groupDialog.dismiss();
				// 로그 선택
				logChange();
			}
		});
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		ab.setView(innerView);
		return ab.create();
	}

	private final View.OnClickListener btnHisDivideOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 타입선택
			typeDialog = talkTypeDialog();
			typeDialog.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams params = typeDialog.getWindow()
					.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			typeDialog.getWindow().setAttributes(params);
			typeDialog.show();
		}
	};

	/**
	 * Replaces the history adapter with the video list from HTTPClient.VideoListMap, kept in its own
	 * field so that talk arriving meanwhile stays out of it.
	 */
	public void videoSetData() {
		// Calls the SDK and then reads the static HTTPClient.VideoListMap. The list view shows
		// videos until logSetData sets the history adapter again.
		rimeTalk.videoList();
		videoLists = HTTPClient.VideoListMap;

		videoAdapter = new VideoAdapter(this, videoLists);
		historyListView.setAdapter(videoAdapter);
		videoAdapter.notifyDataSetChanged();
	}

	private final View.OnClickListener btnHisVideoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			videoSetData();
		}
	};

	private VideoAdapter videoAdapter;
	private ArrayList<Hashtable<String, Object>> videoLists;
	private static final String MEDIA = "media";
	private static final int LOCAL_VIDEO = 4;
	private static final String VODURL = "";

	/**
	 * Opens MediaPlayerDemo_Video for a tapped play button and passes the view's tag as a string,
	 * so the tag must be non-null.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		// vod 보기
		case R.id.btnVideoPlay:
			Intent intent = new Intent(this, MediaPlayerDemo_Video.class);
			intent.putExtra(MEDIA, LOCAL_VIDEO);
			intent.putExtra(VODURL, view.getTag().toString());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Builds the four type filters, A, V, T and P, with "all" first. The label shows "all", which
	 * matches the default mSelectTalkType "A".
	 */
	private void logTypeSetData() {
		talkTypeLists = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> talkType = new Hashtable<String, Object>();
		talkType.put("talCode", "A");
		talkType.put("talCodeName", getResources().getString(R.string.all));
		talkTypeLists.add(talkType);

		Hashtable<String, Object> voiceType = new Hashtable<String, Object>();
		voiceType.put("talCode", "V");
		voiceType.put("talCodeName", getResources().getString(R.string.talk));
		talkTypeLists.add(voiceType);

		Hashtable<String, Object> messageType = new Hashtable<String, Object>();
		messageType.put("talCode", "T");
		messageType
				.put("talCodeName", getResources().getString(R.string.message));
		talkTypeLists.add(messageType);

		Hashtable<String, Object> imageType = new Hashtable<String, Object>();
		imageType.put("talCode", "P");
		imageType.put("talCodeName", getResources().getString(R.string.image));
		talkTypeLists.add(imageType);

		String talkTypeName = "(type)\n" + talkTypeLists.get(0).get("talCodeName").toString();
		btnTalkType.setText(talkTypeName);
	}

	/**
	 * Creates a new adapter and dialog on each call.
	 */
	private AlertDialog talkTypeDialog() {
		View innerView = getLayoutInflater().inflate(R.layout.pop_log_type,
				null);
		innerView.setBackgroundDrawable(new BitmapDrawable());
		talkTypeListView = (ListView) innerView
				.findViewById(R.id.logTypeListView);
		// 로그 목록
		talkTypeDialogAdapter = new TalkTypeDialogAdapter(this, talkTypeLists);
		talkTypeListView.setAdapter(talkTypeDialogAdapter);
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		talkTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 로그 선택
				logSetData();
				Hashtable<String, Object> talkType = talkTypeLists.get(position);
				String talkTypeName = "(type)\n"
						+ talkType.get("talCodeName").toString();
				btnTalkType.setText(talkTypeName);
				mSelectTalkType = talkType.get("talCode").toString();
				typeDialog.dismiss();
				// 로그 선택
				logChange();
			}
		});
		ab.setView(innerView);
		return ab.create();
	}

	@Override
	public void onBackPressed() {
		// The empty body makes the back key do nothing on this screen.
		return;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_history);

		// Views must be bound and rimeTalk set before the setup calls below use them.
		initView();
		initSdk();

		// The date, group and type defaults are set before logSetData so the first query uses
		// them.
		dateSetData();
		channelSetData();
		btnHisVideo.setText(getResources().getString(R.string.video_his));
		logTypeSetData();

		logSetData();

		// Requests the video list at startup as well. videoSetData calls it again on each button
		// press.
		rimeTalk.videoList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}
}
