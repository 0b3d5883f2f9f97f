/*
 * Binds a list of hashtable records to rows of the tab_history_list_row layout, each showing a
 * title, a start time, a length in seconds and a play toggle that passes the record's video URL to
 * the hosting TabHostBottom. getView reuses rows through a ViewHolder kept in each view's tag and
 * stores the current holder in a shared field that initTextData then reads, so initTextData only
 * works when called from getView for the same row. voicePlayEnd finds the record with a matching
 * "talIdx" and posts a reset of the animation and toggle stored in that record to the handler's
 * thread.
 */
package galsavo.com.rimetalk.b2b.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.Converter;

public class VideoAdapter extends BaseAdapter {

	/**
	 * Built with no Looper argument, so it posts to the thread that constructed the adapter;
	 * voicePlayEnd relies on this to touch views from that thread.
	 */
	Handler handler = new Handler();

	/**
	 * Overwritten on every getView call and read by initTextData, so it always refers to the row
	 * being bound at that moment.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	private ArrayList<Hashtable<String, Object>> lists = null;
	private Context mContext = null;

	private long ontime = 0;
	
	
	/**
	 * The list is kept by reference, so changes made by the caller appear after
	 * notifyDataSetChanged without passing a new list.
	 */
	public VideoAdapter(Context c, ArrayList<Hashtable<String, Object>> lists) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Hashtable<String, Object> getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Views are inflated and looked up only for new rows; a recycled row gets its cached
		// holder back from the tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.tab_history_list_row, null);
			viewHolder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			viewHolder.btnLocation = (ImageView) v.findViewById(R.id.btnLocation);
			viewHolder.btnDelete = (LinearLayout) v.findViewById(R.id.btnDelete);
			viewHolder.txtRegTime = (TextView) v.findViewById(R.id.txtRegTime);
			viewHolder.layout = (LinearLayout) v.findViewById(R.id.layout);
			viewHolder.talkLayout = (LinearLayout) v.findViewById(R.id.talkLayout);
			viewHolder.talkLevelLayout = (LinearLayout) v.findViewById(R.id.talkLevelLayout);
			viewHolder.btnPlay = (ToggleButton) v.findViewById(R.id.btnVideoPlay);
			viewHolder.seekbarPlay = (SeekBar) v.findViewById(R.id.seekbarPlay);
			viewHolder.txtTalkTime = (TextView) v.findViewById(R.id.txtTalkTime);
			viewHolder.noImgData = (ImageView) v.findViewById(R.id.noImgData);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		final Hashtable<String, Object> history = lists.get(position);
		if(history != null) {

			AppData.UserInfo userInfo = AppData.getInstance().getUserInfo();
			int myCusNum = userInfo.getCusNum();
			// "user_number" must hold an Integer; comparing it with the signed-in user's number
			// puts the user's own rows on the right with talk_bg and all others on the left with
			// talk_bg02.
			int cus_num = (Integer)history.get("user_number");
			
			
			if(cus_num == myCusNum) {
				viewHolder.layout.setGravity(Gravity.RIGHT);
				viewHolder.talkLayout.setBackgroundResource(R.drawable.talk_bg);
			} else {
				viewHolder.layout.setGravity(Gravity.LEFT);
				viewHolder.talkLayout.setBackgroundResource(R.drawable.talk_bg02);
			}
			
			initTextData(history);
			
			// Each of these keys must be present, because toString is called on the value
			// directly.
			String tlName = history.get("tl_name").toString();
		  	String cusName = history.get("name").toString();
		  	String regDate = history.get("start_date").toString();
		  	String endDate = history.get("end_date").toString();
		  	
		  	// Both dates are integer text, and the length is their difference; for example a start
		  	// of "1000" and an end of "1045" show "45 sec". Text that is not an integer throws
		  	// NumberFormatException.
		  	int talkTime = Integer.valueOf(endDate) - Integer.valueOf(regDate);
		  	String str =  Converter.gmtTimeToDateStringInFormat(Integer.valueOf(regDate));
		  	viewHolder.txtTalkTime.setText(String.valueOf(talkTime) + " sec");
		  	// The seek bar is always drawn full for a bound row; voicePlayerUIEnd stores the same
		  	// value 100 in the record.
		  	viewHolder.seekbarPlay.setProgress(100);
		  	
		  	final String videoUrl = history.get("video_url").toString();
		  	// The listener is replaced on every bind, so a recycled row plays the URL of the
		  	// record it shows now, captured as a final local.
		  	viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(videoUrl != null) {
						((TabHostBottom) mContext).startVideo(videoUrl);
					}
				}
			});
		  	
		  	viewHolder.talkLayout.setPadding(20, 20, 20, 20);
		  	viewHolder.txtTitle.setText("[" + tlName + "]  " + cusName);
			viewHolder.txtRegTime.setText(str);
		}
		
		return v;
	}

	/**
	 * Sets every optional view's visibility on each bind, because a recycled row may still carry
	 * the state of an earlier record; video rows show the play toggle, seek bar and length, and
	 * hide the location, delete, no-image and level views.
	 */
	private void initTextData(Hashtable<String, Object> history) {
		viewHolder.btnLocation.setVisibility(View.GONE);
		viewHolder.btnDelete.setVisibility(View.GONE);
		viewHolder.btnPlay.setVisibility(View.VISIBLE);
		viewHolder.seekbarPlay.setVisibility(View.VISIBLE);
		viewHolder.noImgData.setVisibility(View.GONE);
		viewHolder.talkLevelLayout.setVisibility(View.GONE);
		viewHolder.txtTalkTime.setVisibility(View.VISIBLE);
	}

	/**
	 * Each step is skipped when its key is absent: a stored ValueAnimator is ended, which jumps it
	 * to its final value, and a stored toggle is unchecked; the record then gets "isChecked" false
	 * and "seekbarValue" 100.
	 */
	private void voicePlayerUIEnd(Hashtable<String, Object> history) {
		ValueAnimator animation = (ValueAnimator)history.get("animation");
		if(animation != null) {
			animation.end();
		}

		ToggleButton btnPlay = (ToggleButton)history.get("btnPlay");
		if(btnPlay != null) {
			btnPlay.setChecked(false);
		}

		history.put("isChecked", false);
		history.put("seekbarValue", 100);
	}

	/**
	 * Scans the records in order and handles only the first whose "talIdx" text parses to the
	 * given number; the reset is posted to the handler so this method can be called from another
	 * thread.
	 */
	public void voicePlayEnd(int talIdx) {
		for(final Hashtable<String, Object> item : lists) {
			final int key = Integer.parseInt(item.get("talIdx").toString());
			if(key == talIdx) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						voicePlayerUIEnd(item);
					}
				});
				break;
			}
		}
	}

	/**
	 * Holds the row's views so that findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private static class ViewHolder {
		
		public TextView txtTitle;
		public ImageView btnLocation, noImgData;
		public LinearLayout btnDelete;
		public TextView txtRegTime, txtTalkTime;
		public LinearLayout layout, talkLayout, talkLevelLayout;
		public ToggleButton btnPlay;
		public SeekBar seekbarPlay;
	}
	
}
