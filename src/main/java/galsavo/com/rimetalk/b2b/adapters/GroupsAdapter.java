/*
 * Binds a list of group records to rows inflated from tab_group_list_row, reading "isMyGroup",
 * "isConnected" and "name" from each Hashtable. Together the two flags choose one of four photo
 * drawables. isMyGroup picks the default_ family, and isConnected picks the _on variant; a
 * connected group also shows stateLayout and tints its name with the currentgroup color. Rows are
 * recycled through a ViewHolder stored in the row's tag, so getView rewrites every view it touches
 * on each call.
 */
package galsavo.com.rimetalk.b2b.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;

public class GroupsAdapter extends BaseAdapter {
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	private ArrayList<Hashtable<String,Object>> lists = null;
	private Context mContext = null;

	public GroupsAdapter(Context c, ArrayList<Hashtable<String,Object>> lists) {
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
			
			v = inflater.inflate(R.layout.tab_group_list_row, null);
			
			viewHolder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
			viewHolder.txtName = (TextView) v.findViewById(R.id.txtName);
			// stateLayout is looked up once here and kept in the holder, because getView shows or
			// hides it on every bind.
			viewHolder.stateLayout = (LinearLayout) v.findViewById(R.id.stateLayout);
			
			v.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		Hashtable<String,Object> groups = lists.get(position);
		if(null != groups){
			int defaultImgId ;
			String imageResource;
			
			boolean isMyGroup = (Boolean) groups.get("isMyGroup");
			// With isMyGroup true and isConnected false, the row gets img_groups_photo_default, a
			// hidden stateLayout and black text. With both flags false, it gets img_groups_photo
			// and the same hidden state and black text.
			if(isMyGroup){
				boolean isConnected = (Boolean) groups.get("isConnected");
				if(isConnected){
					defaultImgId = R.drawable.img_groups_photo_default_on;
					imageResource = "drawable://" + R.drawable.img_groups_photo_default_on;
					// Each branch sets both the visibility and the text color, because a recycled
					// row may still show the state of the group it last displayed.
					viewHolder.stateLayout.setVisibility(View.VISIBLE);
					viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.currentgroup));
				}else{
					defaultImgId =R.drawable.img_groups_photo_default;
					imageResource = "drawable://" + R.drawable.img_groups_photo_default;
					viewHolder.stateLayout.setVisibility(View.GONE);
					viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			}else{
				boolean isConnected = (Boolean) groups.get("isConnected");
				if(isConnected){
					defaultImgId = R.drawable.img_groups_photo_on;
					imageResource = "drawable://" + R.drawable.img_groups_photo_on;
					viewHolder.stateLayout.setVisibility(View.VISIBLE);
					viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.currentgroup));
				}else{
					defaultImgId = R.drawable.img_groups_photo;
					imageResource = "drawable://" + R.drawable.img_groups_photo;
					viewHolder.stateLayout.setVisibility(View.GONE);
					viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			}
			
			ImageViewManager.getInstance().imageInit(viewHolder.imgIcon, imageResource, defaultImgId);
			
			viewHolder.txtName.setText(groups.get("name").toString());
		}
		
		return v;
	}

	private static class ViewHolder {
		public ImageView imgIcon;
		public TextView txtName;
		public LinearLayout stateLayout;
	}
}
