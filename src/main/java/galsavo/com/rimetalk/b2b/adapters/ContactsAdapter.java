/*
 * Binds a list of contact records to rows inflated from tab_group_list_row, reading the keys
 * "isConnected" and "name" from each Hashtable. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag. It picks the photo drawable from the connection flag and hands it to
 * ImageViewManager, with the same drawable as the fallback.
 */
package galsavo.com.rimetalk.b2b.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;

public class ContactsAdapter extends BaseAdapter{
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	/**
	 * The caller's list itself is kept, not a copy, so getCount and getView see any later changes
	 * to it.
	 */
	private ArrayList<Hashtable<String,Object>> lists = null;
	private Context mContext = null;

	public ContactsAdapter(Context c, ArrayList<Hashtable<String,Object>> lists) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.lists = lists;
	}

	public int getCount() {
		return lists.size();
	}

	public Hashtable<String,Object> getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertview, ViewGroup parent) {
		View v = convertview;
		
		if (v == null) {
			viewHolder = new ViewHolder();
			
			// Inflated with no parent, so the row is not attached here; the list view adds it
			// after getView returns.
			v = inflater.inflate(R.layout.tab_group_list_row, null);
			
			viewHolder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			viewHolder.txtName = (TextView) v.findViewById(R.id.txtName);
			
			v.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		Hashtable<String,Object> users = lists.get(position);
		if(null != users){
			int defaultImgId;
			String imageResource;
			
			boolean isConnected = (Boolean) users.get("isConnected");
			if(isConnected){
				defaultImgId = R.drawable.img_contacts_photo_on;
				imageResource = "drawable://" + R.drawable.img_contacts_photo_on;
			}else{
				defaultImgId = R.drawable.img_contacts_photo;
				imageResource = "drawable://" + R.drawable.img_contacts_photo;
			}
			
			ImageViewManager.getInstance().imageInit(viewHolder.imgIcon, imageResource, defaultImgId);
	
			// The color is set on every bind rather than once at inflation, so it also applies to
			// reused rows.
			viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.txtName.setText(users.get("name").toString());
		}
		
		return v;
	}

	private static class ViewHolder {
		public ImageView imgIcon;
		public TextView txtName;
	}
}
