/*
 * Shows a paged list of talk history records fetched from the RimeTalk SDK, filtered by a date, a
 * group index and a talk-type code kept in static fields. onCreateView binds the buttons, gets the
 * SDK instance and registers a broadcast receiver, seeds the three filters, and loads the first
 * page. Scrolling to the bottom and stopping fetches the next page and appends it. Picking a
 * filter in the date picker or the group or type dialog rewrites the matching static field and
 * calls logChange, which refetches from offset zero and restores the scroll position. Incoming
 * text, photo and voice broadcasts are inserted at the top of the list, and the video button swaps
 * the list view's adapter to the video list.
 */
package galsavo.com.rimetalk.b2b.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class fragmentTabHistory extends Fragment  {

	/**
	 * Static, so every instance of this fragment shares these; logChange reaches them through the
	 * class name.
	 */
	public static HistoryAdapter historyAdapter;
	public static ListView historyListView;
	public static ArrayList<Hashtable<String, Object>> historyLists;

	/**
	 * Filters passed to every getTalkList call: the date is zero-padded year-month-day, "A" is the
	 * code of the first entry built in logTypeSetData, and 0 is the index of the first entry built
	 * in channelSetData.
	 */
	public static String mSelectDate = "";
	public static String mSelectTalkType = "A";
	public static int mSelectGroup = 0;
	
	/**
	 * limit is the page size and offset the first row of the last fetch; position and total are
	 * copied from onScroll so logChange can reload the rows already seen and scroll back to them.
	 */
	public static int limit = 15;
	public static int offset = 0;
	public static int position = 0;
	public static int total = 0;

	/**
	 * mValidMore is true from the moment a page fetch is queued until its Runnable finishes;
	 * lastItemVisible is recomputed on every onScroll.
	 */
	private boolean mValidMore = false;
	private boolean lastItemVisible= false;
	private static final String MEDIA = "media";
	private static final String VODURL = "";
	private static final int LOCAL_VIDEO = 4;


	View rootView;
	private VideoAdapter videoAdapter;
	private ArrayList<Hashtable<String, Object>> videoLists;

	private Button btnDate;
	private Button btnGroup;
	private Button btnTalkType;
	private Button btnHisVideo;

	private ListView groupListView;
	private ArrayList<Hashtable<String, Object>> groupLists;
	private GroupsDialogAdapter groupsDialogAdapter;

	private ListView talkTypeListView;
	private ArrayList<Hashtable<String, Object>> talkTypeLists;
	private TalkTypeDialogAdapter talkTypeDialogAdapter;

	private AlertDialog groupDialog;
	private AlertDialog typeDialog;
	
	RimeTalk rimeTalk;

	/**
	 * Pages only when scrolling comes to rest with the last row on screen, so one fling to the end
	 * causes one fetch instead of one per onScroll call.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (lastItemVisible) {
					list_talk_add();
				}

			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			position = firstVisibleItem;
			total = totalItemCount;
			// For example, first 10, visible 5 and total 15 gives 15 >= 15, so the flag is true; a
			// total of 0 is excluded so an empty list never pages.
			lastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before the *SetData calls because they write to the buttons and the
		// list view, and initSdk must set rimeTalk before channelSetData and logSetData use it.
		rootView = inflater.inflate(R.layout.tab_history, container, false);

		initView();
		initSdk();
		
		// Runs before logSetData so the first fetch already uses today's date in mSelectDate.
		dateSetData();		
		channelSetData();
		btnHisVideo.setText(getResources().getString(R.string.video_his));
		logTypeSetData();
		logSetData();

		// Requested up front as well; videoSetData later reads the result from
		// HTTPClient.VideoListMap.
		rimeTalk.videoList();

		return rootView;
	}

	private void initView() {
		btnDate = (Button) rootView.findViewById(R.id.btnDate);
		btnGroup = (Button) rootView.findViewById(R.id.btnChannel);
		btnTalkType = (Button) rootView.findViewById(R.id.btnHisDivide);
		btnHisVideo = (Button) rootView.findViewById(R.id.btnHisVideo);
		historyListView = (ListView) rootView.findViewById(R.id.historyListView);

		
		btnDate.setOnClickListener(btnDateOnClickListener);
		btnGroup.setOnClickListener(btnChannelOnClickListener);
		btnTalkType.setOnClickListener(btnHisDivideOnClickListener);
		btnHisVideo.setOnClickListener(btnHisVideoOnClickListener);
		historyListView.setOnScrollListener(scrollListener);

	}
	
	private void list_talk_add() {

		mValidMore = true;

		// The progress dialog is shown when this Runnable is constructed, before it is posted, and
		// is dismissed at the end of run.
		Runnable run = new Runnable() {
			ProgressDialog loadingDialog = ProgressDialog.show(getActivity());
			public void run() {
				// Advanced before fetching: with limit 15, the first call moves offset from 0 to
				// 15 and requests rows 15 to 29.
				offset += limit;
				ArrayList<Hashtable<String, Object>> tempList = rimeTalk.getTalkList(limit, offset, mSelectDate, mSelectGroup, mSelectTalkType);
				historyLists.addAll(tempList);
				historyAdapter.notifyDataSetChanged();

				// If history is set, selects its row in the enlarged list; any exception from the
				// lookup is swallowed so the dialog is still dismissed.
				try {
					if (history!=null) {
						historyListView.setSelection(historyLists.indexOf(history));
					}


				} catch (Exception e) {
				}
				loadingDialog.dismiss();
				mValidMore = false;

			}

		};



		// The Handler binds to the calling thread's looper, so the fetch and adapter update run on
		// that thread after the current callback returns.
		Handler handler = new Handler();
		handler.post(run);
	}

	
	private void logSetData()
	{
		// Uses the current limit, which logChange may have enlarged. historyLists and
		// historyAdapter are replaced with new objects, so the list view shows the new adapter.
		offset = 0;
		historyLists = rimeTalk.getTalkList(limit, offset, mSelectDate, mSelectGroup, mSelectTalkType);
		historyAdapter = new HistoryAdapter(getActivity(), historyLists);
		historyListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
	}

	
	private void dateSetData()
	{
    	// Produces the same dash-separated, zero-padded form that dateListener builds and
    	// btnDateOnClickListener splits.
    	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    	Date currentTime = new Date();
    	String mTime = mSimpleDateFormat.format ( currentTime );
    	
    	mSelectDate = mTime;
    	
		btnDate.setText(mTime);
	}
	

	private void channelSetData()
	{
				
		// Rebuilt in place with clear rather than replaced, so a GroupsDialogAdapter already built
		// over this list sees the new groups after notifyDataSetChanged.
		if (groupLists==null) groupLists = new ArrayList<Hashtable<String, Object>>();		
		groupLists.clear();

		Hashtable<String, Object> allGroupItem = new Hashtable<String, Object>();
		allGroupItem.put("index", 0);
		allGroupItem.put("name", getResources().getString(R.string.all));
		groupLists.add(allGroupItem);

		groupLists.addAll(rimeTalk.getGroupList());		
		// The button label is reset to entry 0, the added "all" item with index 0.
		String groupName = "(group)\n" + groupLists.get(0).get("name").toString();
		this.btnGroup.setText(groupName);
		
		if (groupsDialogAdapter != null) groupsDialogAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Replaces the list view's adapter with a video adapter. logSetData is the only method that
	 * puts a history adapter back on the list view.
	 */
	public void videoSetData()
	{
		rimeTalk.videoList();
		videoLists = HTTPClient.VideoListMap;
		videoAdapter = new VideoAdapter(getActivity(), videoLists);
		historyListView.setAdapter(videoAdapter);
		videoAdapter.notifyDataSetChanged();
	}

	private void logTypeSetData() {
		this.talkTypeLists = new ArrayList<Hashtable<String, Object>>();

		Hashtable<String, Object> talkType = new Hashtable<String, Object>();
		// The talCode values become mSelectTalkType and go to getTalkList; entry order matches the
		// rows in the type dialog.
		talkType.put("talCode", "A");
		talkType.put("talCodeName", getResources().getString(R.string.all));
		this.talkTypeLists.add(talkType);

		talkType = new Hashtable<String, Object>();
		talkType.put("talCode", "V");
		talkType.put("talCodeName", getResources().getString(R.string.talk));
		this.talkTypeLists.add(talkType);

		talkType = new Hashtable<String, Object>();
		talkType.put("talCode", "T");
		talkType.put("talCodeName", getResources().getString(R.string.message));
		this.talkTypeLists.add(talkType);

		talkType = new Hashtable<String, Object>();
		talkType.put("talCode", "P");
		talkType.put("talCodeName", getResources().getString(R.string.image));
		this.talkTypeLists.add(talkType);

		String talkTypeName = "(type)\n" + this.talkTypeLists.get(0).get("talCodeName").toString();
		this.btnTalkType.setText(talkTypeName);
	}


	
	/*****************************************************************************
	 * private method
	 *****************************************************************************/
	private AlertDialog channelDialog() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View innerView = inflater.inflate(R.layout.pop_log_channel, null);
		innerView.setBackgroundDrawable(new BitmapDrawable());

		groupListView = (ListView)innerView.findViewById(R.id.channelListView);
		// The group adapter is created once and reused, while the dialog and its list view are
		// rebuilt on every click.
		if (groupsDialogAdapter==null) this.groupsDialogAdapter = new GroupsDialogAdapter(getActivity(), this.groupLists);
		this.groupListView.setAdapter(this.groupsDialogAdapter);

		this.groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row maps straight to groupLists because the adapter wraps the same
				// list. index is parsed via toString, so an Integer or a numeric String both work;
				// the first row gives 0.
				Hashtable<String, Object> group = groupLists.get(position);

				String groupName = "(group)\n" + group.get("name").toString();
				btnGroup.setText(groupName);
				
				mSelectGroup = Integer.parseInt(group.get("index").toString());
				
				// groupDialog was assigned by btnChannelOnClickListener before show, so it is set
				// here.
				groupDialog.dismiss();
				logChange();

			}
		}
		);

		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT );
		ab.setView(innerView);

		return ab.create();
	}

	
	
	private AlertDialog talkTypeDialog() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View innerView = inflater.inflate(R.layout.pop_log_type, null);
		innerView.setBackgroundDrawable(new BitmapDrawable());

		this.talkTypeListView = (ListView)innerView.findViewById(R.id.logTypeListView);
		this.talkTypeDialogAdapter = new TalkTypeDialogAdapter(getActivity(), this.talkTypeLists);
		this.talkTypeListView.setAdapter(this.talkTypeDialogAdapter);

		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT );
		talkTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reloads from offset 0 with the previous type first; logChange below then clears
				// and refetches with the newly chosen type.
				logSetData();

				Hashtable<String, Object> talkType = talkTypeLists.get(position);

				String talkTypeName = "(type)\n" + talkType.get("talCodeName").toString();
				btnTalkType.setText(talkTypeName);
				
				mSelectTalkType = talkType.get("talCode").toString();
				
				typeDialog.dismiss();
				logChange();
			}
		}
		);

		ab.setView(innerView);
		return ab.create();
	}


	
	public void onBackPressed() {
	}
	
	
	/**
	 * Reloads the list, then seeds the picker from the button text; the month is reduced by one
	 * because DatePickerDialog months start at 0, so "03" opens on month index 2.
	 */
	private final View.OnClickListener btnDateOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			logSetData();
			
			String date = btnDate.getText().toString();
			
		    DatePickerDialog dialog = new DatePickerDialog
					(
							getActivity(), 
							DatePickerDialog.THEME_HOLO_LIGHT,
							dateListener, 
							Integer.parseInt(date.split("\\-")[0]), 
							Integer.parseInt(date.split("\\-")[1])-1, 
							Integer.parseInt(date.split("\\-")[2])
					);
		    
		    dialog.show();
		}
	};


	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    	String y = Integer.toString(year);
	    	String m = "";
	    	// Zero-pads both parts: monthOfYear 2 becomes "03" and dayOfMonth 7 becomes "07",
	    	// matching the format from dateSetData.
	    	if (monthOfYear+1 < 10) m = "0" + (monthOfYear+1);
			else m = Integer.toString((monthOfYear+1));

	    	String d = "";
	    	if (dayOfMonth < 10) d = "0" + dayOfMonth;
			else d = Integer.toString(dayOfMonth);
	    	
	    	
	    	mSelectDate = y + "-" + m + "-" + d;
	    	btnDate.setText(y + "-" + m + "-" + d);
	    	
	    	logChange();
	    }
	};


	private final View.OnClickListener btnChannelOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			logSetData();

			groupDialog = channelDialog();
			groupDialog.setCanceledOnTouchOutside( true );
			
			// The window attributes are changed before show so the dialog fills the parent width
			// and height.
			WindowManager.LayoutParams params = groupDialog.getWindow().getAttributes();  
			params.width = WindowManager.LayoutParams.FILL_PARENT;  
			params.height = WindowManager.LayoutParams.FILL_PARENT;  
			groupDialog.getWindow().setAttributes( params );
			
			groupDialog.show();
		}
	};
	
	private final View.OnClickListener btnHisDivideOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			typeDialog = talkTypeDialog();
			typeDialog.setCanceledOnTouchOutside( true );
			WindowManager.LayoutParams params = typeDialog.getWindow().getAttributes();  
			params.width = WindowManager.LayoutParams.FILL_PARENT;  
			params.height = WindowManager.LayoutParams.FILL_PARENT;  
			typeDialog.getWindow().setAttributes( params );
			typeDialog.show();
		}
	};
	
	public View.OnClickListener btnHisVideoOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			videoSetData();

		}
	};


	/*****************************************************************************
	 * Broadcast Receiver
	 *****************************************************************************/
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent)
		{
			// Dispatches on the action string. Each data extra is copied from a HashMap into a
			// Hashtable so it can be inserted into historyLists; that copy throws
			// NullPointerException if the extra is absent or holds a null key or value.
			String action = intent.getAction();
			
			if ( action.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED") )
			{
				connectGroupChanged();
			}
			else if ( action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_TEXT_DATA") )
			{
				Hashtable<String,Object> data = new Hashtable<String,Object>( (HashMap<String,Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_TEXT_DATA") );
				receiveTextData(data);
			}
			else if ( action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_PHOTO_DATA") )
			{
				Hashtable<String,Object> data = new Hashtable<String,Object>( (HashMap<String,Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_PHOTO_DATA") );
				receivePhotoData(data);
			}
			else if ( action.equals("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA") )
			{
				Hashtable<String,Object> data = new Hashtable<String,Object>( (HashMap<String,Object>)intent.getSerializableExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA") );
				receiveVoiceOffData(data);
			}
			else if ( action.equals("galsavo.com.rimetalk.sdk.common.action.VOICE_PLAY_END") )
			{
				// Falls back to 0 when the broadcast carries no talk index.
				int talkIndex = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.VOICE_PLAY_END", 0);
				voicePlayEnd(talkIndex);
			}
		}
	};

	private void initSdk() {
		this.rimeTalk = RimeTalk.getInstance();
		// Registered on the application context with the SDK's filter; onDestroy unregisters it
		// from that same context.
		getActivity().getApplicationContext().registerReceiver(sdkBroadcastReceiver, this.rimeTalk.getIntentFilter());
	}


	Hashtable<String, Object> history;

	/**
	 * OK deletes the record named by its talIdx and reloads through logChange; Cancel only closes
	 * the dialog.
	 */
	public void deleteHistory(final Hashtable<String, Object> history)
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT );
		ab.setMessage(getResources().getString(R.string.delete));

		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				
				rimeTalk.deleteTalkAtIndex(Integer.parseInt(history.get("talIdx").toString()));
				logChange();
			}					
		});
		ab.setNegativeButton(android.R.string.cancel, null);
		ab.show();
	}
	

	public void locationHistory()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT );
		ab.setMessage(getResources().getString(R.string.location_null));
		ab.setPositiveButton(android.R.string.ok, null);
		ab.show();
	}
	


	public void logChange(){
		DebugLog.LogMultiline(getClass().getSimpleName(), "position : " + fragmentTabHistory.position);

		// Sizes one fetch to cover every row already loaded, with a floor of 15. A total of 45
		// gives limit 45 and rows 0 to 44, and a total of 8 gives limit 15. The enlarged limit
		// also becomes the step for later list_talk_add pages.
		fragmentTabHistory.limit = fragmentTabHistory.total >= 15 ? fragmentTabHistory.total : 15;
		fragmentTabHistory.offset = 0;
		// Cleared and refilled in place, so the adapter bound to this list stays valid, and
		// setSelectionFromTop then returns to the row saved by onScroll.
		fragmentTabHistory.historyLists.clear();
		fragmentTabHistory.historyLists.addAll(rimeTalk.getTalkList(limit, offset, mSelectDate, mSelectGroup, mSelectTalkType));
		fragmentTabHistory.historyAdapter.notifyDataSetChanged();
		fragmentTabHistory.historyListView.setSelectionFromTop(fragmentTabHistory.position, 0);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Makes the volume keys adjust the music stream while this fragment is resumed.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}


	private void connectGroupChanged() {
		channelSetData();
	}
	
	/**
	 * New items go to index 0, shifting every existing row down by one; nothing happens before the
	 * first page has been loaded.
	 */
	private void receiveTextData(Hashtable<String, Object> data) {
		if (historyLists!=null) {
			historyLists.add(0, data);
			historyAdapter.notifyDataSetChanged();
		}		
	}
	
	private void receivePhotoData(Hashtable<String, Object> data) {
		if (historyLists!=null) {
			historyLists.add(0, data);
			historyAdapter.notifyDataSetChanged();
		}		
	}
	
	private void receiveVoiceOffData(Hashtable<String, Object> data) {
		if (historyLists!=null) {
			historyLists.add(0, data);
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	private void voicePlayEnd(int talkIndex) {
		// Passes the broadcast's talk index to the adapter, which handles the end of voice
		// playback for that row.
		historyAdapter.voicePlayEnd(talkIndex);		
	}
}
