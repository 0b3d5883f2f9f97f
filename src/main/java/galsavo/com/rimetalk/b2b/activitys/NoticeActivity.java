/*
 * Shows the SDK's notices as an expandable list. Each notice is one group row holding its title
 * and date, with one child row holding its content. A receiver is registered on the application
 * context for notice-list broadcasts; only the failure broadcast acts, showing a toast with its
 * code. onDestroy unregisters the receiver, and the back button finishes the screen.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.adapters.NoticeAdapter;
import galsavo.com.rimetalk.b2b.model.Board;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class NoticeActivity extends Activity {
	private LinearLayout backBtn;
	private ExpandableListView notice_exlist;

	RimeTalk rimeTalk;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.menu_notice);
		// initSdk must come first, because getNoticeList, called from initView, reads rimeTalk.
		initSdk();
		initView();
	}

	private void initView() {
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		notice_exlist = (ExpandableListView) findViewById(R.id.notice_exlist);

		backBtn.setOnClickListener(btnBackOnClickListener);

		// The lists must exist before getNoticeList appends to them.
		mGroupList = new ArrayList<Board>();
		mChildList = new ArrayList<ArrayList<String>>();
		mChildListContent = new ArrayList<String>();
		getNoticeList();

	}
	
	private void initSdk() {
		rimeTalk = RimeTalk.getInstance();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter());
		}
		
	}
	
	private final View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, the volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	// grouplist
	private ArrayList<Board> mGroupList = null;
	/**
	 * Parallel to mGroupList: entry i holds the content of notice i.
	 */
	private ArrayList<ArrayList<String>> mChildList = null;
	private ArrayList<String> mChildListContent = null;

	/**
	 * Null until the first load, and that decides which branch getNoticeList takes.
	 */
	private ArrayList<Hashtable<String, Object>> noticeList;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}
	
	private void getNoticeList() {
		// The first load keeps the list returned by the SDK; later calls clear it and refill it
		// from a fresh getNoticeList result.
		if (noticeList == null) {
			noticeList = rimeTalk.getNoticeList();
			for (int i = 0; i < noticeList.size(); i++) {

				Board bean = new Board();
				// Each notice map is read by the keys ntTitle, ntDate and ntContent, and each
				// value is cast to String.
				bean.setBrd_title((String) noticeList.get(i).get("ntTitle"));
				
				bean.setBrd_reg_dt((String) noticeList.get(i).get("ntDate")); // Notice
																		// Date

				mGroupList.add(bean);

				// A new one-element list per notice gives every group exactly one child.
				mChildListContent = new ArrayList<String>();
				mChildListContent.add((String) noticeList.get(i).get("ntContent"));
				mChildList.add(mChildListContent);
			}
		} else {
			
			noticeList.clear();
			noticeList.addAll(rimeTalk.getNoticeList());
			
			for (int i = 0; i < noticeList.size(); i++) {

				Board bean = new Board();
				bean.setBrd_title((String) noticeList.get(i).get("ntTitle"));
				bean.setBrd_reg_dt((String) noticeList.get(i).get("ntDate")); // Notice
																		// Date

				mGroupList.add(bean);

				mChildListContent = new ArrayList<String>();
				mChildListContent.add((String) noticeList.get(i).get("ntContent"));
				mChildList.add(mChildListContent);
			}
		}
		// A new adapter is built on each call from the current group and child lists.
		notice_exlist.setAdapter(new NoticeAdapter(this, mGroupList, mChildList));
	}
	
	private void getNoticeListFail(int networkErrorCode) {
		// Example: code 500 gives "<notice_err> [500]".
		String message = String.format("%s [%s]", getResources().getString(R.string.notice_err), networkErrorCode);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	

	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The list itself is read directly in getNoticeList, so the success broadcast needs no
			// handling.
			if (action.equals("galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_SUCCESS") ) {
				// nothing to do on success
				
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_FAIL") ) {
				// The code falls back to 0 if the broadcast carries none.
				int networkErrorCode = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.GET_NOTICE_LIST_FAIL_CODE", 0);
				
				getNoticeListFail(networkErrorCode);
				
			}
		}
	};
}
