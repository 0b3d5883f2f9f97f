/*
 * Backs a list of talk types, one row per Hashtable, showing an icon chosen from talCode (T, V, P
 * or A) and the talCodeName text. Rows are recycled through a ViewHolder kept in each view's tag,
 * and the shared viewHolder field is reassigned for every row bound.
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

public class TalkTypeDialogAdapter extends BaseAdapter {
	private static class ViewHolder {
		public ImageView imgIcon;
		public TextView txtName;
	}

	/**
	 * Valid only during the current getView call.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;

	private ArrayList<Hashtable<String, Object>> lists = null;

	public TalkTypeDialogAdapter(Context c, ArrayList<Hashtable<String, Object>> lists) {
		inflater = LayoutInflater.from(c);
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Hashtable<String, Object> getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.tab_group_list_row, null);
			viewHolder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			viewHolder.txtName = (TextView) v.findViewById(R.id.txtName);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		Hashtable<String, Object> talkType = lists.get(position);
		if (talkType != null) {
			String type = talkType.get("talCode").toString();
			// An unknown code keeps id 0 and an empty name, and both are passed to imageInit as
			// they are.
			int resourceId = 0;
			String resourceName = "";

			if (type.equals("T")) {
				resourceId = R.drawable.icon_type_message;
				resourceName = "drawable://" + R.drawable.icon_type_message;
			} else if (type.equals("V")) {
				resourceId = R.drawable.icon_type_voice;
				resourceName = "drawable://" + R.drawable.icon_type_voice;
			} else if (type.equals("P")) {
				resourceId = R.drawable.icon_type_image;
				resourceName = "drawable://" + R.drawable.icon_type_image;
			} else if (type.equals("A")) {
				resourceId = R.drawable.icon_type_all;
				resourceName = "drawable://" + R.drawable.icon_type_all;
			}

			ImageViewManager.getInstance().imageInit(viewHolder.imgIcon, resourceName, resourceId);

			// talCodeName must be present, or toString throws.
			viewHolder.txtName.setText(talkType.get("talCodeName").toString());
		}

		return v;
	}
}
