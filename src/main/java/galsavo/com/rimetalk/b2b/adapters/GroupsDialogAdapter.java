/*
 * Binds a list of group records to rows inflated from tab_group_list_row, showing only each
 * record's "name" next to one fixed icon. Rows are recycled through a ViewHolder kept in the row's
 * tag. No connection or ownership flag is read, so every row looks the same apart from its label.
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

public class GroupsDialogAdapter extends BaseAdapter{
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	/**
	 * The caller's list is kept by reference, and no Context is stored because only the inflater
	 * needs it.
	 */
	private ArrayList<Hashtable<String,Object>> lists = null;

	public GroupsDialogAdapter(Context c, ArrayList<Hashtable<String,Object>> lists) {
		inflater = LayoutInflater.from(c);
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
			
			v = inflater.inflate(R.layout.tab_group_list_row, null);
			
			viewHolder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			viewHolder.txtName = (TextView) v.findViewById(R.id.txtName);
			
			v.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		// The icon is the same for every row and is set before the null check. A null record
		// therefore still gets the icon, while its name text keeps whatever the recycled row last
		// showed.
		ImageViewManager.getInstance().imageInit(viewHolder.imgIcon, "drawable://" + R.drawable.icon_channel_select, R.drawable.icon_channel_select);
		Hashtable<String,Object> users = lists.get(position);
		if(null != users){
			// The stored name is turned into text with toString, so any object type under "name"
			// is shown by its string form.
			String groupName = users.get("name").toString();
			viewHolder.txtName.setText(groupName);
		}
		
		return v;
	}

	private static class ViewHolder {
		public ImageView imgIcon;
		public TextView txtName;
	}
}
