/*
 * Each request method shapes one request and passes it to HTTPClient with SERVER_URL, an api name,
 * a path and a method. GET methods put their values in the query string, running string values
 * through encode. POST, PUT and IMG_SEND methods put their values in a JSONObject body. Company,
 * group and tl indexes are read from AppData when each method is called, not when the manager is
 * built. start and stop pass straight through to HTTPClient.
 */
package galsavo.com.rimetalk.sdk.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.GPSTracker;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClient.Method;
import galsavo.com.rimetalk.sdk.httpclient.delegate.HTTPClientDelegate;

/**
 * Builds each REST request and queues it on HTTPClient. The apiName of every request is the name
 * HTTPClient routes the answer by.
 */
public class HTTPClientManager {
	// REST 서버 주소 (주소 조회도 같은 서버)
	public static String SERVER_URL = "http://127.0.0.1:8080";
	
	/**
	 * Obtained from HTTPClient.getInstance in the constructor; every request method queues its
	 * request through it.
	 */
	HTTPClient httpClient;
	
	public HTTPClientManager(HTTPClientDelegate httpClientDelegate) {
		httpClient = HTTPClient.getInstance(httpClientDelegate);
	}
	
	public void start() {
		httpClient.start();
	}
	
	public void stop() {
		httpClient.stop();
	}
	
	// 로그인
	public void getLogIn(String id, String pass) {
		JSONObject param = new JSONObject();
		// A null push key leaves push_key out of the body, since JSONObject.put with a null value
		// removes the key.
		try {
			param.put("id", id);
			param.put("pw", pass);
			param.put("push_key", AppData.getInstance().getUserInfo().getCusPushKey());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpClient.request(SERVER_URL, "GetLogIn", "b2b/login", Method.POST, param);
	}
	
	// 다른 기기 로그인 여부
	public void getOtherLoginUser(String id, String pass) {
		String token = AppData.getInstance().getUserInfo().getCusTokenKey();
		// Each value is URL-encoded, so a space or & in the password can't split the query: "a
		// b&c" becomes a+b%26c.
		String parameter = "b2b/login/otherloginuser?id=" + encode(id) + "&pw=" + encode(pass) + "&token=" + encode(token);
		httpClient.request(SERVER_URL, "GetOtherLogInUser", parameter, Method.GET, null);
	}
	
	public void getGroupList() {
		int comIdx = AppData.getInstance().getUserInfo().getComIdx();
		// Int indexes are appended unencoded; digits and a minus sign need no escaping.
		httpClient.request(SERVER_URL, "GetGroupList", "b2b/group/list?com_idx=" + comIdx, Method.GET, null);
	}
	
	public void getServer() {
		int comIdx = AppData.getInstance().getUserInfo().getComIdx();
		httpClient.request(SERVER_URL, "GetServer", "b2b/server?com_idx=" + comIdx, Method.GET, null);
	}
	
	public void getGrant() {
		int grIdx = AppData.getInstance().getUserInfo().getGrIdx();
		httpClient.request(SERVER_URL, "GetGrant", "b2b/grant?gr_idx=" + grIdx, Method.GET, null);
	}
	
	public void getNoticeList() {
		int comIdx = AppData.getInstance().getUserInfo().getComIdx();
		httpClient.request(SERVER_URL, "GetNotice", "b2b/notice/list?com_idx=" + comIdx, Method.GET, null);
	}
	
	// 접속 그룹의 사용자 리스트
	public void getUserList() {
		int tlIdx = AppData.getInstance().getConnectGroupInfo().getTlIdx();
		httpClient.request(SERVER_URL, "GetUserList", "b2b/user/list?tl_idx=" + tlIdx, Method.GET, null);
	}
	
	public void postCallUser(int index) {
		JSONObject param = new JSONObject();
		try {
			param.put("user_number", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpClient.request(SERVER_URL, "PostCallUser", "b2b/user/call", Method.POST, param);
	}
	
	public void setPhotoUpload(String oFilePath, String sFilePath) {
		JSONObject param = new JSONObject();
		try {
			param.put("oFilePath", oFilePath);
			param.put("sFilePath", sFilePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The two file paths travel in the param object; how IMG_SEND reads and sends the files is
		// left to HTTPClient.
		httpClient.request(SERVER_URL, "PostPhotoUpload", "b2b/photo/upload", Method.IMG_SEND, param);
	}
	
	// 좌표 -> 주소
	public void getLocaionAddr(String lang, double lat, double lon) {
		// The doubles print via Double.toString: 37.5 and 127.0 give latlng=37.5,127.0, while a
		// magnitude below 0.001 prints in E notation, such as 1.0E-4.
		String parameter = "geocode/json?latlng=" + lat + "," + lon + "&language=" + encode(lang);
		httpClient.request(SERVER_URL, "GetLocationAddr", parameter, Method.GET, null);
	}
	
	// 현재 위치 전송 (좌표는 GPSTracker에서)
	public void postLocation(int cusNum, int lr_idx) {
		JSONObject param = new JSONObject();
		try {
			param.put("user_number", cusNum);
			param.put("lr_idx", lr_idx);
			// put with a double throws JSONException for NaN or an infinite value; the catch then
			// only logs, and the request still goes out without that coordinate.
			param.put("lat", GPSTracker.getInstance().getLatitude());
			param.put("lon", GPSTracker.getInstance().getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The answer is routed under the name GetLocation, so code waiting for it must match that
		// name, not the path.
		httpClient.request(SERVER_URL, "GetLocation", "b2b/location", Method.POST, param);
	}
	
	public void getVideo(String comIdx, String tlIdx) {
		String parameter = "b2b/video/list?com_idx=" + encode(comIdx) + "&tl_idx=" + encode(tlIdx);
		httpClient.request(SERVER_URL, "GetVideo", parameter, Method.GET, null);
	}
	
	public void setStreamingInfo(String streamName, long tlIdx, long userNumber, long startDate, long endDate, String videoUrl, long comIdx) {
		JSONObject param = new JSONObject();
		try {
			param.put("stream_name", streamName);
			param.put("tl_idx", tlIdx);
			param.put("user_number", userNumber);
			param.put("start_date", startDate);
			param.put("end_date", endDate);
			param.put("video_url", videoUrl);
			param.put("com_idx", comIdx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpClient.request(SERVER_URL, "SetStreaming", "b2b/streaming", Method.POST, param);
	}
	
	public void closeStreamingInfo(String streamName, long tlIdx, long userNumber, long endDate, long comIdx) {
		JSONObject param = new JSONObject();
		try {
			param.put("stream_name", streamName);
			param.put("tl_idx", tlIdx);
			param.put("user_number", userNumber);
			param.put("end_date", endDate);
			param.put("com_idx", comIdx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Setting and closing a stream share the path b2b/streaming; only the method (POST or PUT)
		// and the api name tell them apart.
		httpClient.request(SERVER_URL, "CloseStreaming", "b2b/streaming", Method.PUT, param);
	}
	
	public void getWowza(String info) {
		httpClient.request(SERVER_URL, "GetWowza", "b2b/wowza?info=" + encode(info), Method.GET, null);
	}
	
	// 쿼리 값 인코딩 (공백, 한글)
	private static String encode(String value) {
		try {
			// Non-ASCII text becomes percent-encoded UTF-8 bytes, e.g. "é" becomes %C3%A9.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw value is not
			// reached in practice.
			return value;
		}
	}
}
