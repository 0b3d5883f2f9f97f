/*
 * Shows two switchable lists, groups and contacts, filled from the RimeTalk SDK and refreshed when
 * the SDK broadcasts changes. onCreateView registers the broadcast receiver, looks up the views
 * and fills both lists in that order, since filling needs both the SDK instance and the list
 * views. Tapping a group changes to it through its stored "index"; tapping a contact who is not
 * connected asks for confirmation and then calls that user, with the result reported by broadcast
 * as a toast. currentLayoutID records the visible tab and the two tab listeners swap visibility
 * and styling only when the tab actually changes; a right swipe toggles the host activity's main
 * menu.
 */
package galsavo.com.rimetalk.b2b.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.adapters.ContactsAdapter;
import galsavo.com.rimetalk.b2b.adapters.GroupsAdapter;
import galsavo.com.rimetalk.b2b.util.GroupCompare;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.b2b.util.OnSwipeTouchListener;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class fragmentTabGroup extends Fragment implements View.OnClickListener {
	
	RimeTalk rimeTalk;
	Locale systemLocale;
    String strLanguage;
    private Activity mActivity;
    
	private ArrayList<Hashtable<String, Object>> groupList, userList;
	private ListView groupsListView, contactsListView;
	private LinearLayout groupsLayout, contactsLayout, btnGroups, btnContacts;
	private TextView txtGroups, txtContacts;
	private ImageView imgGroups, imgContacts;
	private GroupsAdapter groupsAdapter;
	private ContactsAdapter contactsAdapter;
	
	/**
	 * Tab identifiers for currentLayoutID; it starts on groups, so tapping the groups tab does
	 * nothing until contacts has been chosen.
	 */
	private final int GROUPS_LAYOUT_ID = 0;
	private final int CONTACTS_LAYOUT_ID = 1;
	int currentLayoutID = GROUPS_LAYOUT_ID;
	
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.tab_group, container, false);
		
		initSdk();

		initView();
		
		setGroupData();
		setUserData();
        // The language code decides the word order of the call prompt in the contacts click
        // handler.
        systemLocale = getResources().getConfiguration().locale;      
        strLanguage = systemLocale.getLanguage();
        
        mActivity = getActivity();
        
        // The host activity must be a TabHostBottom, because the swipe handler casts to it.
        rootView.setOnTouchListener(new OnSwipeTouchListener(mActivity) {
  	        @Override
  	        public void onSwipeRight() {
  	        	DebugLog.Log("logddd", "swipe right ");
  	        	((TabHostBottom)getActivity()).toggleMainMenu();
  	        }
		});
		
		return rootView;
	}
	
	private void initView() {
		
		btnGroups = (LinearLayout)rootView.findViewById(R.id.btnGroups);
		btnContacts = (LinearLayout)rootView.findViewById(R.id.btnContacts);
		
		imgGroups = (ImageView)rootView.findViewById(R.id.imgGroups);
		imgContacts = (ImageView)rootView.findViewById(R.id.imgContacts);
		txtGroups = (TextView)rootView.findViewById(R.id.txtGroups);
		txtContacts = (TextView)rootView.findViewById(R.id.txtContacts);
		groupsLayout = (LinearLayout)rootView.findViewById(R.id.groupsLayout);
		contactsLayout = (LinearLayout)rootView.findViewById(R.id.contactsLayout);
		groupsListView = (ListView)rootView.findViewById(R.id.groupsListView);
		contactsListView = (ListView)rootView.findViewById(R.id.contactsListView);
		
		btnGroups.setOnClickListener(btnGroupsOnClickListener);
		btnContacts.setOnClickListener(btnContactsOnClickListener);
		
		groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes groupList directly because the adapter shows that same
				// sorted list; after sorting, the position no longer matches the SDK's order, so
				// the stored "index" is passed instead.
				Hashtable<String, Object> group = groupList.get(position);
				rimeTalk.changeGroupAtIndex((Integer) group.get("index"));
			}
		});
		
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Hashtable<String, Object> user = userList.get(position);
				
				// "isConnected" must hold a Boolean; tapping a connected user does nothing.
				if(!(Boolean) user.get("isConnected")) {
					final AlertDialog.Builder ab = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
					ab.setTitle(getResources().getString(R.string.call_user));
					// For "ko" the name comes first, giving "Kim" plus the ask_call_user text plus
					// "?"; otherwise the ask_call_user text, a space, the name and "?".
					if(strLanguage.equals("ko")) {
						ab.setMessage(String.format("%s%s%s", user.get("name"), getResources().getString(R.string.ask_call_user), "?"));
					}
					else {
						ab.setMessage(String.format("%s %s%s", getResources().getString(R.string.ask_call_user), user.get("name"), "?"));
					}
        			ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					// The call outcome is not returned here; it arrives as
        					// CALL_USER_SUCCESS or CALL_USER_FAIL in sdkBroadcastReceiver.
        					rimeTalk.callUserAtIndex((Integer) user.get("index"));
        				}
        			});
					ab.setNegativeButton(android.R.string.cancel, null);
					ab.show();
				}



			}
		});		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * The first call takes the SDK's list object itself and sorts it in place; later calls keep
	 * that same object, clear it, copy in the SDK's current list and sort again, so the adapter's
	 * reference to groupList stays valid.
	 */
	private void setGroupData() {
		if(groupList == null) {
			groupList = rimeTalk.getGroupList();
			Collections.sort(groupList, GroupCompare.getInstance());
		} else {
			groupList.clear();
			groupList.addAll(rimeTalk.getGroupList());
			Collections.sort(groupList, GroupCompare.getInstance());
		}
		
		// The adapter is created once per list view; after that only a change notification is
		// needed, since the adapter holds groupList.
		if(groupsListView.getAdapter() == null) {
			groupsAdapter = new GroupsAdapter(getActivity(), groupList);
			groupsListView.setAdapter(groupsAdapter);
		} else {
			groupsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Works like setGroupData but without sorting, so contacts keep the SDK's order.
	 */
	private void setUserData() {
		if(userList == null) {
			userList = rimeTalk.getUserList();
		} else {
			userList.clear();
			userList.addAll(rimeTalk.getUserList());
		}
		
		if(contactsListView.getAdapter() == null) {
			contactsAdapter = new ContactsAdapter(getActivity(), userList);
			contactsListView.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initSdk, on the same application context.
		getActivity().getApplicationContext().unregisterReceiver(sdkBroadcastReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While this fragment is resumed, the volume keys adjust the music stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
    public void onBackPressed() { 
    	
    }
	
	// sdk 초기화
	private void initSdk() {
		rimeTalk = RimeTalk.getInstance();
		// Must run before setGroupData and setUserData, which read from rimeTalk.
		getActivity().getApplicationContext().registerReceiver(sdkBroadcastReceiver, rimeTalk.getIntentFilter());
	}
	
	/**
	 * Sends the four SDK actions to their handlers; a call failure without a code reports 0.
	 */
	BroadcastReceiver sdkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED")) {
				connectGroupChanged();
			} else if(action.equals("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_SUCCESS")) {
				userListChanged();		
			} else if(action.equals("galsavo.com.rimetalk.sdk.common.action.CALL_USER_SUCCESS")) {
				callUserSuccess();
			} else if(action.equals("galsavo.com.rimetalk.sdk.common.action.CALL_USER_FAIL")) {
				int code = intent.getIntExtra("galsavo.com.rimetalk.sdk.common.extra.CALL_USER_FAIL_CODE", 0);
				callUserFail(code);
			}
		}
	};
	
	/** connect group changed **/
	private void connectGroupChanged() {
		setGroupData();
	}

	/** user list changed success **/
	private void userListChanged() {
		setUserData();
	}

	/** call user success **/
	public void callUserSuccess() {
		Toast.makeText(getActivity(), getResources().getString(R.string.succ_call_user), Toast.LENGTH_LONG).show();
	}

	/** call user fail **/
	public void callUserFail(int code) {
		// Produces text such as the fail_call_user string followed by " [code]".
		String message = String.format("%s [%s]", getResources().getString(R.string.fail_call_user), code);
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	private final View.OnClickListener btnGroupsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentLayoutID != GROUPS_LAYOUT_ID) {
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
	
	/**
	 * Mirror of the groups listener: shows contacts, highlights the contacts button and dims the
	 * groups button in the same way.
	 */
	private final View.OnClickListener btnContactsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentLayoutID != CONTACTS_LAYOUT_ID) {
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
}
