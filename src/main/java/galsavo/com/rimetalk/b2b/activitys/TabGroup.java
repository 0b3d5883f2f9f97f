/*
 * Shows two tabs, one listing RimeTalk groups and one listing users, and keeps both lists in step
 * with SDK broadcasts. onCreate gets the RimeTalk instance, registers a receiver on the
 * application context, finds the views, then fills both lists. The receiver refills the group list
 * when the connected group changes and the user list when it changes, and it shows a toast for
 * call success or failure. Tapping a group switches to it; tapping a user who is not connected
 * asks before calling them. The receiver stays registered until onDestroy.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.adapters.ContactsAdapter;
import galsavo.com.rimetalk.b2b.adapters.GroupsAdapter;
import galsavo.com.rimetalk.b2b.util.GroupCompare;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class TabGroup extends Activity {

	private LinearLayout btnGroups, btnContacts;

	private ImageView imgGroups, imgContacts;

	private TextView txtGroups, txtContacts;

	private LinearLayout groupsLayout;
	private LinearLayout contactsLayout;

	private ListView groupsListView;
	private ListView contactsListView;

	private GroupsAdapter groupsAdapter;
	private ContactsAdapter contactsAdapter;

	RimeTalk rimeTalk;

	private ArrayList<Hashtable<String, Object>> groupList;
	private ArrayList<Hashtable<String, Object>> userList;
	Locale systemLocale;
	String strLanguage;
	/**
	 * Tab ids held in currentLayoutID, which starts on the groups tab and lets the tab listeners
	 * skip all work when the tab already shown is tapped again.
	 */
	private final int GROUPS_LAYOUT_ID = 0;
	private final int CONTACTS_LAYOUT_ID = 1;
	int currentLayoutID = GROUPS_LAYOUT_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_group);
		// Order matters: initSdk sets rimeTalk and initView finds the list views, and setGroupData
		// and setUserData use both.
		initSdk();
		initView();
		setGroupData();
		setUserData();
		// The language code chooses the word order of the call prompt; it is read here, before any
		// row can be tapped.
		systemLocale =  getResources().getConfiguration().locale;
		strLanguage = systemLocale.getLanguage();
	}

	private void initView() {
		btnGroups = (LinearLayout) findViewById(R.id.btnGroups);
		btnContacts = (LinearLayout) findViewById(R.id.btnContacts);

		imgGroups = (ImageView) findViewById(R.id.imgGroups);
		imgContacts = (ImageView) findViewById(R.id.imgContacts);

		txtGroups = (TextView) findViewById(R.id.txtGroups);
		txtContacts = (TextView) findViewById(R.id.txtContacts);

		groupsLayout = (LinearLayout) findViewById(R.id.groupsLayout);
		contactsLayout = (LinearLayout) findViewById(R.id.contactsLayout);

		groupsListView = (ListView) findViewById(R.id.groupsListView);
		contactsListView = (ListView) findViewById(R.id.contactsListView);

		btnGroups.setOnClickListener(btnGroupsOnClickListener);
		btnContacts.setOnClickListener(btnContactsOnClickListener);
		groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The group list is sorted, so the row position is not an SDK index; the entry's
				// own "index" value is passed instead.
				final Hashtable<String, Object> group = groupList.get(position);
				rimeTalk.changeGroupAtIndex((Integer) group.get("index"));
			}
		});

		//콜유저
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Hashtable<String, Object> user = userList.get(position);

				// Only users who are not connected get the call prompt; tapping a connected user
				// does nothing.
				if (!(Boolean) user.get("isConnected")) {
					AlertDialog.Builder ab = new AlertDialog.Builder(TabGroup.this, AlertDialog.THEME_HOLO_LIGHT);
					ab.setTitle(getResources().getString(R.string.call_user));
					// For Korean the name comes first, so a user named A gives "A", the prompt
					// text and "?"; other languages give the prompt text, a space, then "A?".
					if(strLanguage.equals("ko")){
					ab.setMessage(String.format("%s%s%s", user.get("name"), getResources().getString(R.string.ask_call_user), "?"));
					}else{
						ab.setMessage(String.format("%s %s%s", getResources().getString(R.string.ask_call_user), user.get("name"), "?"));

					}
					ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The stored "index" is passed rather than the row position; the
							// result comes back later as a CALL_USER broadcast.
							rimeTalk.callUserAtIndex((Integer) user.get("index"));
						}
					});
					ab.setNegativeButton(android.R.string.cancel, null);
					ab.show();
				}
			}
		});
	}

	private final View.OnClickListener btnGroupsOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Shows the groups panel, gives its tab the active background, icon and white text,
			// and greys out the contacts tab.
			if (currentLayoutID != GROUPS_LAYOUT_ID) {
				currentLayoutID = GROUPS_LAYOUT_ID;
				contactsLayout.setVisibility(View.GONE);
				groupsLayout.setVisibility(View.VISIBLE);
				btnGroups.setBackgroundResource(R.drawable.btn_tab_bg);
				ImageViewManager.getInstance().imageInit(imgGroups, "drawable://" + R.drawable.icon_groups_on, R.drawable.icon_groups_on);
				txtGroups.setTextColor(getResources().getColor(R.color.white));
				btnContacts.setBackgroundResource(R.color.transparent);
				ImageViewManager.getInstance().imageInit(imgContacts, "drawable://" + R.drawable.icon_contacts, R.drawable.icon_contacts);
				txtContacts.setTextColor(getResources().getColor(R.color.inactivation));
			}
		}
	};

	private final View.OnClickListener btnContactsOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Mirror of the groups listener: shows the contacts panel, makes its tab active and
			// greys out the groups tab.
			if (currentLayoutID != CONTACTS_LAYOUT_ID) {
				currentLayoutID = CONTACTS_LAYOUT_ID;
				groupsLayout.setVisibility(View.GONE);
				contactsLayout.setVisibility(View.VISIBLE);
				btnGroups.setBackgroundResource(R.color.transparent);
				ImageViewManager.getInstance().imageInit(imgGroups, "drawable://" + R.drawable.icon_groups, R.drawable.icon_groups);
				txtGroups.setTextColor(getResources().getColor(R.color.inactivation));
				btnContacts.setBackgroundResource(R.drawable.btn_tab_bg);
				ImageViewManager.getInstance().imageInit(imgContacts, "drawable://" + R.drawable.icon_contacts_on, R.drawable.icon_contacts_on);
				txtContacts.setTextColor(getResources().getColor(R.color.white));
			}
		}
	};

	private void setGroupData() {
		// The first call takes the SDK list as returned. Later calls empty and refill the same
		// list object that the adapter already holds, so notifyDataSetChanged is enough to redraw.
		// Both paths sort with GroupCompare.
		if (groupList == null) {
			groupList = rimeTalk.getGroupList();
			Collections.sort(groupList, GroupCompare.getInstance());
		} else {
			groupList.clear();
			groupList.addAll(rimeTalk.getGroupList());
			Collections.sort(groupList, GroupCompare.getInstance());
		}

		if (groupsAdapter == null) {
			groupsAdapter = new GroupsAdapter(this, groupList);
			groupsListView.setAdapter(groupsAdapter);
		} else {
			groupsAdapter.notifyDataSetChanged();
		}
	}

	private void setUserData() {
		// Same refresh pattern as setGroupData, but the user list is kept in SDK order without
		// sorting.
		if (userList == null) {
			userList = rimeTalk.getUserList();
		} else {
			userList.clear();
			userList.addAll(rimeTalk.getUserList());
		}

		if (contactsAdapter == null) {
			contactsAdapter = new ContactsAdapter(this, userList);
			contactsListView.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver was registered on the application context in initSdk, which outlives this
		// activity, so it must be removed here or it would keep delivering to a destroyed
		// activity.
		getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Empty body with no super call, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	//
	// rimetalk sdk
	//

	private void initSdk() {
		rimeTalk = RimeTalk.getInstance();
		getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter());
	}

	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Each SDK action maps to one handler; any other action in the filter is ignored.
			if (action.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED")) {
				connectGroupChanged();
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_SUCCESS")) {
				userListChanged();
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.CALL_USER_SUCCESS")) {
				callUserSuccess();
			} else if (action.equals("galsavo.com.rimetalk.sdk.common.action.CALL_USER_FAIL")) {
				// If the extra is missing, the code is 0.
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.CALL_USER_FAIL_CODE", 0);
				callUserFail(code);
			}
		}
	};

	private void connectGroupChanged() {
		setGroupData();
	}

	private void userListChanged() {
		setUserData();
	}

	public void callUserSuccess() {
		Toast.makeText(this, getResources().getString(R.string.succ_call_user), Toast.LENGTH_LONG).show();
	}

	public void callUserFail(int code) {
		// For code 3 the toast reads the failure text followed by " [3]".
		String message = String.format("%s [%s]", getResources().getString(R.string.fail_call_user), code);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
