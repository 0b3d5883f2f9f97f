/*
 * Feeds an ExpandableListView from two lists indexed alike: groups.get(i) supplies the title and
 * date row, and childs.get(i) supplies the rows under it. Both lists are kept by reference, as
 * passed in. Group rows reuse convertView with a GroupHolder tag, so findViewById runs only when a
 * row is first inflated. Child rows reuse the view but look up their TextView on each call.
 */
package galsavo.com.rimetalk.b2b.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.model.Board;

/**
 * Notices: each group row is a notice's title and date, its one child the notice's content.
 * groups and childs are parallel lists.
 */
public class NoticeAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<Board> groups = null;
	private ArrayList<ArrayList<String>> childs = null;

	public NoticeAdapter(Context c, ArrayList<Board> groups, ArrayList<ArrayList<String>> childs) {
		inflater = LayoutInflater.from(c);
		this.groups = groups;
		this.childs = childs;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if childs is shorter than groups, so the two lists must
		// have the same length.
		return childs.get(groupPosition).size();
	}

	public Board getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public String getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false: an id follows the row's
		// place, not the notice.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Content rows are for display only; no child row can be selected.
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		GroupHolder holder;

		// A null convertView means a fresh row: inflate it and cache its views in a holder on the
		// tag. A recycled row brings its holder back through getTag.
		if (v == null) {
			holder = new GroupHolder();
			v = inflater.inflate(R.layout.menu_notice_row_gr, parent, false);
			holder.nt_group_txt = (TextView) v.findViewById(R.id.nt_group_txt);
			holder.nt_date = (TextView) v.findViewById(R.id.nt_date);
			holder.nt_group_btn = v.findViewById(R.id.nt_group_btn);
			v.setTag(holder);
		} else {
			holder = (GroupHolder) v.getTag();
		}

		Board board = groups.get(groupPosition);
		holder.nt_group_txt.setText(board.getBrd_title());
		holder.nt_date.setText(board.getBrd_reg_dt());
		// the arrow's selected state shows an open notice
		holder.nt_group_btn.setSelected(isExpanded);

		return v;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.menu_notice_row_ch, parent, false);
		}

		// Looked up on every call, since child rows carry no holder.
		TextView nt_child = (TextView) v.findViewById(R.id.nt_child);
		nt_child.setText(getChild(groupPosition, childPosition));

		return v;
	}

	private static class GroupHolder {
		public TextView nt_group_txt;
		public TextView nt_date;
		public View nt_group_btn;
	}
}
