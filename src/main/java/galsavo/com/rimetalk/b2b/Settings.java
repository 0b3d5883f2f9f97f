package galsavo.com.rimetalk.b2b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Observable;

import galsavo.com.rimetalk.sdk.main.RimeTalk;

/**
 * @className : Settings
 */
public class Settings extends Observable{

	private static Settings settings = null;

	String sharedPreferencesName = "rimetalkPreferences";
	
	public static Settings getInstance(){
		if(settings == null) {
			settings = new Settings();
		}
		return settings;
	}

	/**
	 * 공유 Preference를 생성하고 반환
	 */
	private SharedPreferences getSharedPreferences(){
		SharedPreferences pref =  RimeTalk.getInstance().getContext().getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * 공유 Preference의 편집기(Editor) 반환
	 */
	private SharedPreferences.Editor getEditor(){
		return getSharedPreferences().edit();
	}
	

	/**
	 * 설정 관련 [userId]
	 * 저장 = setAutoLoginChk 해당 설정을 위해 자동로그인 설정을 저장할 때 사용자 id도 저장 
	 */
	public static final String PREF_KEY_USERID = "USER_ID";
	public static final String PREF_KEY_PASSWORD = "USER_PASSWORD";
	

	public static final String PREF_KEY_AUTOLOGIN = "AUTO_LOGIN";
	public static final String PREF_KEY_WIDGET = "WIDGET";


	public String getAutoUserId() {
		return getSharedPreferences().getString(PREF_KEY_USERID, "");
	}
	/**
	 * 설정 관련 [passwd]
	 * 저장 = setAutoLoginChk 자동로그인을 선택했을 때만 사용자 패스워드도 저장 (해제하면 삭제)
	 */
	public String getAutoUserPasswd() {
		return getSharedPreferences().getString(PREF_KEY_PASSWORD, "");
	}
	

	/**
	 * 설정 관련 [Auto_Login]
	 * 저장 = setAutoLoginChk 해당 설정을 위해 자동로그인 설정을 저장할 때 사용자 id, pwd도 같이 저장 
	 */
	public boolean getAutoLoginChk() {
		return getSharedPreferences().getBoolean(PREF_KEY_AUTOLOGIN, false);
	}
	
	public void setAutoLoginChk(String userId, String userPasswd,boolean loginChk) {
		SharedPreferences.Editor e = getEditor();
		e.putString(PREF_KEY_USERID, userId);
		if(loginChk){
			e.putString(PREF_KEY_PASSWORD, userPasswd);
		}else{
			e.remove(PREF_KEY_PASSWORD);
		}
		e.putBoolean(PREF_KEY_AUTOLOGIN, loginChk);
		e.commit();
	}

	//자동로그인 해제
	public void setAutoLoginClear(){
		SharedPreferences.Editor e = getEditor();
		e.putBoolean(PREF_KEY_AUTOLOGIN, false);
		e.remove(PREF_KEY_PASSWORD);
		e.commit();
	}
	
	/*****************************************************************
	 * 위젯 설정
	 **/
	 public void setWidget(Boolean check){
		 
		 SharedPreferences.Editor e = getEditor();
		 e.putBoolean(PREF_KEY_WIDGET, check);
		 e.commit();
	 }
	 
	 public Boolean getWidget(){
		 
		 return getSharedPreferences().getBoolean(PREF_KEY_WIDGET, false);
		 
		 
	 }
	
}
