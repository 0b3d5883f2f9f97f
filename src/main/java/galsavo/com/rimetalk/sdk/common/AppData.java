/*
 * Keeps the SDK's saved client state (login flag, account and token fields, server address and
 * port, permission flags, talk level, reconnect counter, session id, photo paths and more) in one
 * private SharedPreferences file, behind a singleton created on first use. Each preference setter
 * opens an editor, puts one or more keys and commits at once. The getters read the same keys back
 * with fixed defaults and pack grouped values into the nested holder classes. Both sides go
 * through getSharedPreferences, so nothing can be stored or read until RimeTalk supplies a
 * context. The voice holder and the video list live only in memory.
 */
package galsavo.com.rimetalk.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import io.vov.vitamio.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import galsavo.com.rimetalk.sdk.main.RimeTalk;


public class AppData {
	

	/**
	 * Name of the one preferences file every accessor uses; renaming it makes every getter start
	 * from its defaults, because values saved earlier stay under the old name.
	 */
	String sharedPreferencesName = "rimetalkPreferences";
	/**
	 * Created on the first getInstance call and reused from then on; nothing in this class ever
	 * clears it.
	 */
	private static AppData instance;
	/**
	 * Held only in memory: setVoiceInfo replaces it and getVoiceInfo creates an empty one on
	 * demand, so unlike the preference-backed values it does not survive a process restart.
	 */
	VoiceInfo voiceInfo;
	/**
	 * Public in-memory list that AppData never creates or fills; it stays null until some caller
	 * assigns it.
	 */
	public ArrayList<VideoListInfo> arrVideoInfoList;
	/**
	 * Plain record with public fields and no behaviour; as a static nested class it can be created
	 * without an AppData instance, unlike the inner holder classes below.
	 */
	public static class VideoListInfo{
        public String groupName;
        public int cus_num;
        public String cusName;
        public String fileIdx;
        public String videoUrl;
        public int startTime;
        public int endTime;
        public int listIdx;
    }
	
	/**
	 * Returns the shared instance, building it on first use, so callers across the SDK see the
	 * same voiceInfo and arrVideoInfoList through it.
	 */
	public static AppData getInstance(){
		if(instance == null) {
			instance = new AppData();
		}
		
		return instance;
	}
	
	/**
	 * Throws NullPointerException while RimeTalk has no context;
	 * every accessor catches it, setters then drop the write and getters return their defaults.
	 */
	private SharedPreferences getSharedPreferences()throws NullPointerException{
		// MODE_PRIVATE keeps the file private to this app, and Android hands back the same
		// SharedPreferences object for the same name, so all accessors share one in-memory view.
		return RimeTalk.getInstance().getContext()
				.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Each call gives a fresh editor, and its changes reach the file only when that editor's
	 * commit runs.
	 */
	private SharedPreferences.Editor getEditor()throws NullPointerException{
		return getSharedPreferences().edit();
	}
	
	/**
	 * A null appVersion is accepted; in SharedPreferences, putting null removes the key, so
	 * getAppVersion then returns the empty default.
	 */
	public void setAppVersion(String appVersion) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("appVersion", appVersion);
			// commit writes synchronously on the calling thread, so the value is on disk before
			// the method returns.
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the empty string both when nothing was stored and when no context is available, so
	 * callers cannot tell those two cases apart.
	 */
	public String getAppVersion() {
		String appVersion = "";
		
		try {
			SharedPreferences pref = getSharedPreferences();
			appVersion 		= pref.getString("appVersion", "");
		} catch (NullPointerException e) {
			appVersion 		= "";
			e.printStackTrace();
		}
		
		return appVersion;
	}
	
	
	//talk
	public void setTalkLogCount(int count) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("talkLogCount", count);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 음성 메시지 총 갯수 
	 */
	public int getTalkLogCount() {
		// Falls back to 100 both when the key was never written and when preferences cannot be
		// opened.
		int count =100;
		try {
			SharedPreferences pref = getSharedPreferences();
			count = pref.getInt("talkLogCount", 100);
			
			
		} catch (NullPointerException e) {
			count = 100;
		}
		
		return count;
	}
	//image
	public void setImageLogCount(int count) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("imageLogCount", count);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same scheme as the talk count but under its own key: 100 unless a value was saved with
	 * setImageLogCount.
	 */
	public int getImageLogCount() {
		int count = 100;
		try {
			SharedPreferences pref = getSharedPreferences();
			count = pref.getInt("imageLogCount", 100);
			
		} catch (NullPointerException e) {
			count = 100;
		}
		
		return count;
	}
	
	/**
	 * Stored under imageMinImageTalkIndex, which getMinImageTalkIndex reads back with 0 as its
	 * default.
	 */
	public void setMinImageTalkIndex(int index) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("imageMinImageTalkIndex", index);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 이미지 최소 index
	 */
	public int getMinImageTalkIndex() {
		int index = 0;
		try {
			SharedPreferences pref = getSharedPreferences();
			index 		= pref.getInt("imageMinImageTalkIndex", 0);
		} catch (NullPointerException e) {
			index 		= 0;
		}
		return index;
	}
	
	
	/**
	 * The login flag is its own key, apart from the fields saved by setUserInfo, so setting it to
	 * false leaves the stored user fields in place.
	 */
	public void setLogin(boolean isLogin) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("isLogin", isLogin);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	public boolean getLogin() {
		boolean is = false;
		try {
			SharedPreferences pref = getSharedPreferences();
			is = pref.getBoolean("isLogin", false);
		} catch (NullPointerException e) {
			is = false;
		}

		return is;
	}



	/**
	 * Stored under gpsYN; it reads back as false until first written.
	 */
	public void setGpsInfo(boolean res) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("gpsYN", res);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	public boolean getGpsInfo() {
		boolean res = false;
		try {
			SharedPreferences pref = getSharedPreferences();
			res = pref.getBoolean("gpsYN", false);
		} catch (NullPointerException e) {
			res = false;
		}

		return res;
	}


	/**
	 * All user fields go out in one commit; a null userInfo throws inside the try, so nothing is
	 * written and only the trace is printed.
	 */
	public void setUserInfo(UserInfo userInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("cusNum", userInfo.getCusNum());
			editor.putString("cusName", userInfo.getCusName());
			editor.putString("cusTokenKey", userInfo.getCusTokenKey());
			// An empty or null push key leaves the stored cusPushKey untouched: with "abc" stored
			// and "" passed in, getUserInfo still returns "abc".
			if(userInfo.getCusPushKey() != null && userInfo.getCusPushKey().length() > 0){
				editor.putString("cusPushKey", userInfo.getCusPushKey());
			}
			editor.putInt("comIdx", userInfo.getComIdx());
			editor.putInt("grIdx", userInfo.getGrIdx());
			editor.putInt("tlIdx", userInfo.getTlIdx());
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Missing keys read as -1 for numbers and "" for strings. When preferences cannot be opened,
	 * the fresh UserInfo keeps its field defaults of 0, so cusNum -1 means never saved, while 0
	 * can also mean there was no context.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo;
		
		try {
			SharedPreferences pref = getSharedPreferences();
			userInfo = new UserInfo();
			userInfo.setCusNum(pref.getInt("cusNum", -1));
			userInfo.setCusName(pref.getString("cusName", ""));
			userInfo.setCusTokenKey(pref.getString("cusTokenKey", ""));
			userInfo.setCusPushKey(pref.getString("cusPushKey", ""));
			userInfo.setComIdx(pref.getInt("comIdx", -1));
			userInfo.setGrIdx(pref.getInt("grIdx", -1));
			userInfo.setTlIdx(pref.getInt("tlIdx", -1));
		} catch (NullPointerException e) {
			userInfo = new UserInfo();
		}
		
		return userInfo;
	}
	/**
	 * Writes only cusId and cusPassword, under keys apart from those of setUserInfo, so each group
	 * can be updated without touching the other.
	 */
	public void setUserInfoAccount(UserInfo userInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("cusId", userInfo.getCusId());
			editor.putString("cusPassword", userInfo.getCusPassword());

			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the id and password come from storage; every other field of the returned UserInfo keeps
	 * its field default.
	 */
	public UserInfo getUserInfoAccount() {
		UserInfo userInfo;
		
		try {
			SharedPreferences pref = getSharedPreferences();
			userInfo = new UserInfo();
			userInfo.setCusId(pref.getString("cusId", ""));
			userInfo.setCusPassword(pref.getString("cusPassword", ""));
		} catch (NullPointerException e) {
			userInfo = new UserInfo();
		}
		
		return userInfo;
	}
	
	/**
	 * Writes the three permission flags in one commit; getGrantInfo reads them back in another
	 * order, which changes nothing because each flag has its own key.
	 */
	public void setGrantInfo(GrantInfo grantInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("grUrgent", grantInfo.isGrUrgent());
			editor.putBoolean("grReport", grantInfo.isGrReport());
			editor.putBoolean("grConvey", grantInfo.isGrConvey());
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A flag that was never saved reads as false, the same value a GrantInfo keeps when
	 * preferences cannot be opened.
	 */
	public GrantInfo getGrantInfo() {
		GrantInfo grantInfo;
		
		try {
			SharedPreferences pref = getSharedPreferences();
			grantInfo = new GrantInfo();
			grantInfo.setGrConvey(pref.getBoolean("grConvey", false));
			grantInfo.setGrReport(pref.getBoolean("grReport", false));
			grantInfo.setGrUrgent(pref.getBoolean("grUrgent", false));
		} catch (NullPointerException e) {
			grantInfo = new GrantInfo();
		}
		
		return grantInfo;
	}
	
	public void setConnectGroupInfo(ConnectGroupInfo connectGroupInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("connectTlIdx", connectGroupInfo.getTlIdx());
			editor.putString("connectTlName", connectGroupInfo.getTlName());
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing index reads as -1, while a ConnectGroupInfo built without preferences keeps 0 and
	 * an empty name.
	 */
	public ConnectGroupInfo getConnectGroupInfo() {
		ConnectGroupInfo connectGroupInfo;
		
		try {
			SharedPreferences pref = getSharedPreferences();
			connectGroupInfo = new ConnectGroupInfo();
			connectGroupInfo.setTlIdx(pref.getInt("connectTlIdx", -1));
			connectGroupInfo.setTlName(pref.getString("connectTlName", ""));
		} catch (NullPointerException e) {
			connectGroupInfo = new ConnectGroupInfo();
		}
		
		return connectGroupInfo;
	}
	
	public void setServerInfo(ServerInfo serverInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("serverIpAddr", serverInfo.getServerIpAddr());
			editor.putInt("serverPort", serverInfo.getServerPort());
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A port of -1 marks a server that was never saved; 0 comes from the ServerInfo defaults when
	 * no context is available.
	 */
	public ServerInfo getServerInfo() {
		ServerInfo serverInfo;
		
		try {
			SharedPreferences pref = getSharedPreferences();
			serverInfo = new ServerInfo();
			serverInfo.setServerIpAddr(pref.getString("serverIpAddr", ""));
			serverInfo.setServerPort(pref.getInt("serverPort", -1));
		} catch (NullPointerException e) {
			serverInfo = new ServerInfo();
		}
		
		return serverInfo;
	}

	public void setGroupListInfoInit(boolean isInit) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("groupListInit", isInit);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads false until setGroupListInfoInit has stored a value.
	 */
	public boolean getGroupListInfoInit() {
		boolean res = false;
		try {
			SharedPreferences pref = getSharedPreferences();
			res = pref.getBoolean("groupListInit", false);
		} catch (NullPointerException e) {
			res = false;
		}

		return res;
	}

	public void setTalkLevel(String talkLevel) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("talkLevel", talkLevel);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns a one-letter level code, with N as the default both for a missing key and for
	 * missing preferences.
	 */
	public String getTalkLevel() {
		String talkLevel = "N";
		try {
			SharedPreferences pref = getSharedPreferences();
			talkLevel = pref.getString("talkLevel", "N");
		} catch (NullPointerException e) {
			talkLevel = "N";
		}
	
		return talkLevel;
	}
	
	/**
	 * Maps the stored letter to a Constant byte: N, C, U and R each pick their own constant, and
	 * any other string, such as "X" or "", falls back to the normal level.
	 */
	public byte getTalkLevelToByte() {
		byte talkLevel = 0x00;
		try {
			String level = getTalkLevel();
			if(level.equals("N"))
				talkLevel = Constant.TALK_LEVEL_NORMAL;
			else if(level.equals("C"))
				talkLevel = Constant.TALK_LEVEL_CONVEY;
			else if(level.equals("U"))
				talkLevel = Constant.TALK_LEVEL_URGENT;
			else if(level.equals("R"))
				talkLevel = Constant.TALK_LEVEL_REPORT;
			else
				talkLevel = Constant.TALK_LEVEL_NORMAL;
			
			
		} catch (NullPointerException e) {
			// Guards the equals calls against a null level; the result is again the normal level.
			talkLevel = Constant.TALK_LEVEL_NORMAL;
		}
	
		return talkLevel;
	}

	
	/**
	 * Stored as an int that reads back as 0 when missing; the meaning of each status value is
	 * given by callers, not here.
	 */
	public void setNetworkState(int status) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("networkState", status);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	public int getNetworkState() {
		int networkState = 0;
		try {
			SharedPreferences pref = getSharedPreferences();
			networkState = pref.getInt("networkState", 0);
		} catch (NullPointerException e) {
			networkState = 0;
		}
	
		return networkState;
	}

	
	/**
	 * SharedPreferences has no byte-array type, so the id is stored as a US-ASCII string. Bytes
	 * above 0x7F decode to U+FFFD and encode back as '?', so {0x41, 0x80} is read back as {0x41,
	 * 0x3F}.
	 */
	public void setSocketSessionId(byte[] sessionId) {
		try {
			SharedPreferences.Editor editor = getEditor();
			
			try {
				// A null sessionId throws NullPointerException here; the outer catch absorbs it,
				// so nothing is committed.
				editor.putString("sessionId", new String(sessionId, 0, sessionId.length, "US-ASCII"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns an empty array when no id was stored and null when preferences cannot be opened, so
	 * callers must handle both.
	 */
	public byte[] getSocketSessionIdToBytes() {
		byte[] bytes = null;
		try {
			SharedPreferences pref = getSharedPreferences();
			
			try {
				bytes = pref.getString("sessionId", "").getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			
		}
	
		return bytes;
	}

	public void setLocationYN(boolean lr_yn) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("lr_yn", lr_yn);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills only lr_yn, and lr_idx stays 0; when preferences cannot be opened lr_yn stays null,
	 * and unboxing it to boolean would throw.
	 */
	public LocationInfo getLocationYN() {
		LocationInfo locationInfo;

		try {
			SharedPreferences pref = getSharedPreferences();
			locationInfo = new LocationInfo();
			locationInfo.setLr_yn(pref.getBoolean("lr_yn", false));
		} catch (NullPointerException e) {
			locationInfo = new LocationInfo();
		}

		return locationInfo;
	}


	public void setLocationInfo(LocationInfo locationInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("lr_idx", locationInfo.getLr_idx());
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only lr_idx is read here and lr_yn stays null, so the flag and the index must be fetched
	 * with their two separate getters.
	 */
	public LocationInfo getLocationInfo() {
		LocationInfo locationInfo;

		try {
			SharedPreferences pref = getSharedPreferences();
			locationInfo = new LocationInfo();
			locationInfo.setLr_idx(pref.getInt("lr_idx", 0));
		} catch (NullPointerException e) {
			locationInfo = new LocationInfo();
		}

		return locationInfo;
	}

	/**
	 * A null Boolean is unboxed for putBoolean and throws NullPointerException, which the catch
	 * turns into a dropped write.
	 */
	public void setPhotoSizeChk(Boolean sizeChk) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("sizeChk", sizeChk);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills only sizechk; the three path fields of the returned PhotoInfo stay null.
	 */
	public PhotoInfo getPhotoSizeChk() {
		PhotoInfo photoInfo;

		try {
			SharedPreferences pref = getSharedPreferences();
			photoInfo = new PhotoInfo();
			photoInfo.setSizechk(pref.getBoolean("sizeChk", false));
		} catch (NullPointerException e) {
			photoInfo = new PhotoInfo();
		}

		return photoInfo;
	}

	/**
	 * Both paths go out in one commit, so a later getPhotoSendPath sees either both new values or
	 * neither.
	 */
	public void setPhotoSendPath(String oImagePath, String sImagePath) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("oPath", oImagePath);
			editor.putString("sPath", sImagePath);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing paths read as ""; path and sizechk stay null in the returned PhotoInfo.
	 */
	public PhotoInfo getPhotoSendPath() {
		PhotoInfo photoInfo;

		try {
			SharedPreferences pref = getSharedPreferences();
			photoInfo = new PhotoInfo();
			photoInfo.setOpath(pref.getString("oPath", ""));
			photoInfo.setSpath(pref.getString("sPath", ""));
		} catch (NullPointerException e) {
			photoInfo = new PhotoInfo();
		}

		return photoInfo;
	}
	/**
	 * photoPath is a third key, separate from oPath and sPath, read back only by getPhotoInfo.
	 */
	public void setPhotoInfo(PhotoInfo photoInfo) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("photoPath", photoInfo.getPath());
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public PhotoInfo getPhotoInfo() {
		PhotoInfo photoInfo;

		try {
			SharedPreferences pref = getSharedPreferences();
			photoInfo = new PhotoInfo();
			photoInfo.setPath(pref.getString("photoPath", ""));
		} catch (NullPointerException e) {
			photoInfo = new PhotoInfo();
		}

		return photoInfo;
	}
	
	/**
	 * Not persisted: the reference is kept as given, and passing null makes the next getVoiceInfo
	 * create an empty VoiceInfo.
	 */
	public void setVoiceInfo(VoiceInfo voiceInfo) {
		this.voiceInfo = voiceInfo;
	}


	public VoiceInfo getVoiceInfo() {
		if(voiceInfo == null) {
			voiceInfo = new VoiceInfo();
		}
		
		return this.voiceInfo;
	}



	//reconnect
	/**
	 * 소켓 재연결 카운트 반환
	 */
	public int getReconnectCount() {
		// Returns 0 both before the first increment and after setReconnectCountReset.
		int count = 0;
		try {
			SharedPreferences pref = getSharedPreferences();
			count = pref.getInt("reconnectCount", 0);

		} catch (NullPointerException e) {
			count = 0;
		}

		return count;
	}
	/**
	 * 재연결 카운트 저장
	 */
	private void setReconnectCount(int count) {
		// Private, so the count changes only through the add and reset methods below.
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putInt("reconnectCount", count);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 재연결 카운트 증가
	 */
	public void setReconnectCountAdd() {
		try {

			Log.e("aaaaa", "rerererer");

			// Reads, adds one and writes back, so a stored 3 becomes 4; with no context the read
			// gives 0 and the write is dropped, so nothing changes.
			int count = getReconnectCount();
			count ++;
			setReconnectCount(count);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 재연결 카운트 0 으로 리셋
	 */
	public void setReconnectCountReset() {
		// Writes 0 under the same key, which reads the same as a count that was never stored.
		setReconnectCount(0);
	}

	/**
	 * 재연결 실패 저장
	 */
	public void setReconnectFail(boolean is) {
		// Kept apart from the counter, so resetting the count leaves this flag as it was.
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("reConnectFail", is);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 재연결 실패 반환
	 */
	public boolean getReconnectFail() {
		boolean is = false;
		try {
			SharedPreferences pref = getSharedPreferences();
			is = pref.getBoolean("reConnectFail", false);

		} catch (NullPointerException e) {
			is = false;
		}

		return is;
	}



	//talk time
	public long getVoiceOffTime() {
		// Stored as a long under voiceOffTime; 0 means never set or no context, and nothing here
		// gives the value a unit.
		long time = 0;
		try {
			SharedPreferences pref = getSharedPreferences();
			time = pref.getLong("voiceOffTime", 0);

		} catch (NullPointerException e) {
			time = 0;
		}

		return time;
	}

	public void setVoiceOffTime(long time) {
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putLong("voiceOffTime", time);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 앱 실행 상태 저장
	 * @param is
	 */
	public void setAppRun(boolean is) {
		// Persisted like the other flags, so it outlives the process and stays set until
		// setAppRun(false) is called.
		try {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean("isAppRun", is);
			editor.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 앱 실행 상태 반환
	 */
	public boolean getAppRun() {
		boolean is = false;
		try {
			SharedPreferences pref = getSharedPreferences();
			is = pref.getBoolean("isAppRun", false);

		} catch (NullPointerException e) {
			is = false;
		}

		return is;
	}


	/**
	 * Inner, non-static class, so each instance is tied to an AppData and outside code must write
	 * appData.new UserInfo(); its field defaults are what the getters return when preferences
	 * cannot be opened.
	 */
	public class UserInfo {
		private String cusId = "";
		private String cusPassword = "";
		private int cusNum = 0;
		private String cusName = "";
		private String cusTokenKey = "";
		private String cusPushKey = "";
		private int comIdx = 0;
		private int grIdx = 0;
		private int tlIdx = 0;
		
		public String getCusId() {
			return cusId;
		}
		public void setCusId(String cusId) {
			this.cusId = cusId;
		}
		public String getCusPassword() {
			return cusPassword;
		}
		public void setCusPassword(String cusPassword) {
			this.cusPassword = cusPassword;
		}
		
		
		public int getCusNum() {
			return cusNum;
		}
		public void setCusNum(int cusNum) {
			this.cusNum = cusNum;
		}
		public String getCusName() {
			return cusName;
		}
		public void setCusName(String cusName) {
			this.cusName = cusName;
		}
		public String getCusTokenKey() {
			return cusTokenKey;
		}
		public void setCusTokenKey(String cusTokenKey) {
			this.cusTokenKey = cusTokenKey;
		}
		public String getCusPushKey() {
			return cusPushKey;
		}
		public void setCusPushKey(String cusPushKey) {
			this.cusPushKey = cusPushKey;
		}
		public int getComIdx() {
			return comIdx;
		}
		public void setComIdx(int comIdx) {
			this.comIdx = comIdx;
		}
		public int getGrIdx() {
			return grIdx;
		}
		public void setGrIdx(int grIdx) {
			this.grIdx = grIdx;
		}
		public int getTlIdx() {
			return tlIdx;
		}
		public void setTlIdx(int tlIdx) {
			this.tlIdx = tlIdx;
		}

		
	}
	
	/**
	 * All three flags start false, matching the defaults used by getGrantInfo.
	 */
	public class GrantInfo {
		private boolean grConvey = false;
		private boolean grUrgent = false;
		private boolean grReport = false;
		
		public boolean isGrReport() {
			return grReport;
		}
		public void setGrReport(boolean grReport) {
			this.grReport = grReport;
		}
		public boolean isGrUrgent() {
			return grUrgent;
		}
		public void setGrUrgent(boolean grUrgent) {
			this.grUrgent = grUrgent;
		}
		public boolean isGrConvey() {
			return grConvey;
		}
		public void setGrConvey(boolean grConvey) {
			this.grConvey = grConvey;
		}
		
	}
	
	public class ConnectGroupInfo {
		String tlName = "";
		int tlIdx = 0;
		
		public String getTlName() {
			return tlName;
		}
		public void setTlName(String tlName) {
			this.tlName = tlName;
		}
		public int getTlIdx() {
			return tlIdx;
		}
		public void setTlIdx(int tlIdx) {
			this.tlIdx = tlIdx;
		}
	}
	

	public class ServerInfo {
		String serverIpAddr = "";
		int serverPort = 0;
		
		public String getServerIpAddr() {
			return serverIpAddr;
		}
		public void setServerIpAddr(String serverIpAddr) {
			this.serverIpAddr = serverIpAddr;
		}
		public int getServerPort() {
			return serverPort;
		}
		public void setServerPort(int serverPort) {
			this.serverPort = serverPort;
		}
	}
	
	/**
	 * Lives only in memory through the voiceInfo field; none of its fields are written to
	 * preferences.
	 */
	public class VoiceInfo {
		private int fromUserIndex = 0;
		private int tempTalkIndex = 0;
		private int index = 0;
		private String fromTalkLevel = "";
		private String fromUserName = "";
		
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public int getTempTalkIndex() {
			return tempTalkIndex;
		}
		public void setTempTalkIndex(int tempTalkIndex) {
			this.tempTalkIndex = tempTalkIndex;
		}
		
		public int getFromUserIndex() {
			return fromUserIndex;
		}
		public void setFromUserIndex(int fromUserIndex) {
			this.fromUserIndex = fromUserIndex;
		}
		public String getFromUserName() {
			return fromUserName;
		}
		public void setFromUserName(String fromUserName) {
			this.fromUserName = fromUserName;
		}
		public String getFromTalkLevel() {
			return fromTalkLevel;
		}
		public void setFromTalkLevel(String fromTalkLevel) {
			this.fromTalkLevel = fromTalkLevel;
		}
	}
	

	/**
	 * lr_yn is a Boolean object that starts null, unlike the int lr_idx, which starts at 0.
	 */
	public class LocationInfo {
		private Boolean lr_yn;
		private int lr_idx;


		public Boolean getLr_yn() {
			return lr_yn;
		}

		public void setLr_yn(Boolean lr_yn) {
			this.lr_yn = lr_yn;
		}

		public int getLr_idx() {
			return lr_idx;
		}
		public void setLr_idx(int lr_idx) {
			this.lr_idx = lr_idx;
		}


	}

	/**
	 * All fields start null, and each getter of AppData fills only the fields for its own keys.
	 */
	public class PhotoInfo {
		private String path;
		private String opath;
		private String spath;
		private Boolean sizechk;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getOpath() {
			return opath;
		}

		public void setOpath(String opath) {
			this.opath = opath;
		}

		public String getSpath() {
			return spath;
		}

		public void setSpath(String spath) {
			this.spath = spath;
		}

		public Boolean getSizechk() {
			return sizechk;
		}

		public void setSizechk(Boolean sizechk) {
			this.sizechk = sizechk;
		}
	}

	
}
