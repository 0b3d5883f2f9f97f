/*
 * Sends REST requests one at a time on a background queue thread and turns each response into
 * stored state and delegate callbacks. Callers enqueue work with request() after start() has
 * created the queue. The queue delegate passes each item to requestHttp, which builds the
 * method-specific request, runs it on a fresh client, and packs the status code and parsed JSON
 * body into one result object. That result is routed by API name to a handler that checks its
 * expected success code, stores parsed data in AppData, the local database or static lists, and
 * calls the matching success or fail method on the delegate. The login handler stores the user
 * number and token that later requests send as headers, so login has to succeed before the other
 * calls.
 */
package galsavo.com.rimetalk.sdk.httpclient;

import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.AppData.ConnectGroupInfo;
import galsavo.com.rimetalk.sdk.common.AppData.GrantInfo;
import galsavo.com.rimetalk.sdk.common.AppData.LocationInfo;
import galsavo.com.rimetalk.sdk.common.AppData.PhotoInfo;
import galsavo.com.rimetalk.sdk.common.AppData.ServerInfo;
import galsavo.com.rimetalk.sdk.common.AppData.UserInfo;
import galsavo.com.rimetalk.sdk.common.AppData.VideoListInfo;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.delegate.HTTPClientDelegate;
import galsavo.com.rimetalk.sdk.model.MGroup;
import galsavo.com.rimetalk.sdk.model.MNotice;
import galsavo.com.rimetalk.sdk.model.MUser;
import galsavo.com.rimetalk.sdk.thread.ObjectBufferQueue;
import galsavo.com.rimetalk.sdk.thread.delegate.ObjectBufferQueueDelegate;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static HTTPClient instance;
	
	/**
	 * Rows of the last successful GetVideo list as key/value tables, replaced as a whole on each
	 * such response.
	 */
	public static ArrayList<Hashtable<String, Object>> VideoListMap = null;
	
	/**
	 * getVideo appends one typed entry per item of the response list to mLoadVideoListInfo.
	 */
	public static List<VideoListInfo> mLoadVideoListInfo = new ArrayList<VideoListInfo>();
	public static List<VideoListInfo> mListVideoListInfo = new ArrayList<VideoListInfo>();
	
	/**
	 * In milliseconds, applied in requestHttp to both the connect timeout and the socket read
	 * timeout.
	 */
	public final static int TIMEOUT = 7000;
	
	/**
	 * These keys name the fields of the result object built in requestHttp and read by every
	 * handler. The status code is stored as an Integer and the parsed body under data.
	 */
	public static final String HTTP_STATUS_CODE = "statusCode";
	public static final String HTTP_DATA = "data";
	public static final String HTTP_ERROR = "error";
	
	String TAG = "HTTPClient";
	/**
	 * The base URL of the request being handled. requestHttp sets it just before setHttpHeaders
	 * reads it to build the full URL.
	 */
	String httpServerURL;
	/**
	 * Null until start() and again after stop(). request() needs it to be non-null.
	 */
	ObjectBufferQueue<HTTPContent> objectBufferQueue;
	HTTPClientDelegate httpClientDelegate;
	
	/**
	 * Called by the queue for each dequeued HTTPContent. It logs the request fields and passes
	 * them straight to requestHttp, so the HTTP call and its handler run on the queue's thread.
	 */
	ObjectBufferQueueDelegate<HTTPContent> objectBufferQueueDelegate = new ObjectBufferQueueDelegate<HTTPContent>() {
		@Override
		public void doWork(HTTPContent value) {
			DebugLog.LogMultiline(TAG, String.format("serverUrl: %s\napiName: %s\nparameter: %s\nhttpMethod: %s\nparam: %s", 
					value.getServerUrl(), value.getApiName(), value.getParameter(), value.httpMethod, value.param));
			requestHttp(value.getServerUrl(), value.getApiName(), value.getParameter(), value.httpMethod, value.param);
		}
	};

	
	private HTTPClient(HTTPClientDelegate httpClientDelegate) {
		this.httpClientDelegate = httpClientDelegate;
	}
	
	/**
	 * Only the delegate passed on the first call is kept. Later calls return the existing instance
	 * and ignore their argument.
	 */
	public static HTTPClient getInstance(HTTPClientDelegate httpClientDelegate) {
		if(instance == null) {
			instance = new HTTPClient(httpClientDelegate);
		}
		return instance;
	}

	/**
	 * Starts the queue thread that sends the queued requests to the server
	 */
	public void start() {
		// The guard makes repeated start() calls do nothing while a queue exists.
		if(objectBufferQueue == null) {
			objectBufferQueue = new ObjectBufferQueue<HTTPContent>(objectBufferQueueDelegate);
			objectBufferQueue.start("HTTPClientThread");
		}
	}
	/**
	 * Stops the queue and drops it, so a later start() creates a fresh one.
	 */
	public void stop() {
		if(objectBufferQueue != null) {
			objectBufferQueue.stop();
			objectBufferQueue = null;
		}
	}	
	/**
	 * Wraps the request data and adds it to the queue
	 */
	public void request(String serverUrl, String apiName, String parameter, Method httpMethod, JSONObject param) {
		// Copies the arguments into a holder so the queue thread can process them later. apiName
		// selects the response handler, and parameter is the path joined to serverUrl.
		HTTPContent httpContent = new HTTPContent();
		httpContent.setServerUrl(serverUrl);
		httpContent.setApiName(apiName);
		httpContent.setParameter(parameter);
		httpContent.setHttpMethod(httpMethod);
		httpContent.setParam(param);
		// Throws NullPointerException if start() hasn't run or stop() has run, because the queue
		// is then null.
		objectBufferQueue.addQueue(httpContent);	
	}
	/**
	 * Http Request 생성 및 헤더 설정
	 */
	private HttpUriRequest setHttpHeaders(String apiName, String apiParameters, Method httpMethod, JSONObject param) throws IOException, NullPointerException{
		// The URL is the stored base URL and the path joined by a slash. For example, base B and
		// path P give "B/P".
		String url = String.format("%s/%s", httpServerURL, apiParameters);
		HttpUriRequest request = null;
		switch (httpMethod) {
		case GET:
			request = new HttpGet(url);
			// GET carries no body, but the JSON content-type header is set all the same.
			request.setHeader("Content-type","application/json; charset=UTF-8");
			break;
		case POST:
			request = new HttpPost(url);
			request.setHeader("Content-type","application/json; charset=UTF-8");
			// POST and PUT send param serialized as a UTF-8 JSON string, so param must be non-null
			// here. A null param raises NullPointerException, and requestHttp catches it and drops
			// the request.
			StringEntity stringEntity = new StringEntity(param.toString(), "UTF-8");
			((HttpPost)request).setEntity(stringEntity);
			break;
		case PUT:
			request = new HttpPut(url);
			request.setHeader("Content-type","application/json; charset=UTF-8");
			StringEntity stringEntity1 = new StringEntity(param.toString(), "UTF-8");
			((HttpPut)request).setEntity(stringEntity1);
			break;
		case DELETE:
			break;
		// Builds a multipart POST with the two image files named by the oFilePath and sFilePath
		// entries of param. The width and height of the sFilePath image are added as text parts.
		case IMG_SEND:
            request = new HttpPost (url);
            
            request.setHeader("Connection", "Keep-Alive");
        	request.setHeader("Accept-Charset", "UTF-8");
            request.setHeader("ENCTYPE", "multipart/form-data");
            
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
            
            // If either path key is missing from param, the JSONException is printed and the POST
            // is still returned, without a body.
            try {
            	File oFile = new File(param.get("oFilePath").toString());
            	File sFile = new File(param.get("sFilePath").toString());
            	
            	FileBody oFileBody = new FileBody(oFile);
            	FileBody sFileBody = new FileBody(sFile);
            	
				reqEntity.addPart("oFilePath", oFileBody);
	            reqEntity.addPart("sFilePath", sFileBody);
	            
	            // The size is measured on the sFilePath image only. For example, a 640x480 image
	            // adds width "640" and height "480".
	            Rect rect = FileUtilManager.getBitmapSize(param.get("sFilePath").toString());
	            
	            StringBody width = new StringBody(String.valueOf(rect.width()));
	            StringBody height = new StringBody(String.valueOf(rect.height()));
	             
	            reqEntity.addPart("width", width);
	            reqEntity.addPart("height", height);
	            
	            ((HttpPost)request).setEntity(reqEntity);
	            
			} catch (JSONException e) {
				 e.printStackTrace();
			}
			break;		
		default:
			break;
		}
		
		// Every API except these two sends the user number and token that getLogin stored in
		// AppData, so a successful GetLogIn must come first.
		if(!apiName.equals("GetLogIn") && !apiName.equals("GetOtherLogInUser")){
			request.addHeader("userNumber", String.valueOf(AppData.getInstance().getUserInfo().getCusNum()));
			request.addHeader("tokenKey", AppData.getInstance().getUserInfo().getCusTokenKey());
		}
		
		String headerContent = "";
		Header[] headers = request.getAllHeaders();
		
		for (Header item : headers) {
			headerContent += String.format("%s:%s\n", item.getName(), item.getValue());
		}
		DebugLog.LogMultiline(TAG, String.format("Header apiName: %s", apiName));
		return request;
	}
	/**
	 * Http Request는 한번에 하나씩
	 */
	private void requestHttp(String serverUrl, String apiName, String parameter, Method httpMethod, JSONObject param) {
		// Stores the base URL in the field that setHttpHeaders reads, so it has to be set before
		// the request is built.
		httpServerURL = serverUrl;
		HttpUriRequest request = null; 
		// If building the request fails (for example, a null param for POST), the error is printed
		// and the request is dropped with no delegate callback.
		try {
			request = setHttpHeaders(apiName, parameter, httpMethod, param);
		} catch (Exception ie) {
			ie.printStackTrace();
			return;
		}
		DebugLog.LogMultiline(TAG, String.format("apiName: %s\nserverURL: %s\nrequestUrl: %s", apiName, httpServerURL, request.getURI().toString()));
		Log.e(TAG, String.format("apiName: %s\nserverURL: %s\nrequestUrl: %s", apiName, httpServerURL, request.getURI().toString()));
		// A new client is created for each request, set to HTTP/1.1 and the TIMEOUT limits, and
		// shut down at the end of this method.
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		
		HttpResponse response = null;
		JSONObject result = new JSONObject();
		
		// Code 599 is recorded for both a timeout and any other I/O failure. The handlers treat it
		// as a non-success code and pass 599 to their fail callback.
		try {
			try {
				response = client.execute(request);
				result.put(HTTP_ERROR, null);
				result.put(HTTP_STATUS_CODE, response.getStatusLine().getStatusCode());	
				
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result.put(HTTP_ERROR, null);
				result.put(HTTP_STATUS_CODE, 599);
			} catch (IOException ie) {
				ie.printStackTrace();
				result.put(HTTP_ERROR, null);
				result.put(HTTP_STATUS_CODE, 599);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
					
		try {

			// Reads back the Integer stored above. The body is read only on 200, so a 204, a 599
			// or any other code leaves data null.
			int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);

			StringBuilder builder = new StringBuilder();

			if (code == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					builder.append(line + "\n");
				}
			}
			
			String buff = builder.toString();

			// A non-empty body must be a JSON object. A body that doesn't parse throws
			// JSONException, which is caught below, and no handler runs.
			if (buff != null && buff.length() > 0)
				result.put(HTTPClient.HTTP_DATA, new JSONObject(buff));
			else
				result.put(HTTPClient.HTTP_DATA, null);
	
			DebugLog.Log(TAG, "#####################################################");
			DebugLog.Log(TAG, "# Http Result Code : "+code);
			// the login response carries the token
			DebugLog.Log(TAG, "# Http Result : "+(apiName.equals("GetLogIn") ? "(hidden)" : result.toString()));
			DebugLog.Log(TAG, "#####################################################");
			

			
			// Routes by API name, and each handler checks its own success code. Names not listed
			// here fall to default and get no callback.
			switch (apiName) {
				case "GetLogIn":
					getLogin(result);
					break;
				case "GetServer":
					getServer(result);
					break;
				case "GetGrant":
					getGrant(result);
					break;
				case "GetGroupList":
					getGroupList(result);
					break;
				case "GetUserList":
					getUserList(result);
					break;
				case "GetNotice":
					getNoticeList(result);					
					break;
				case "PostCallUser":
					httpPostCallUser(result);
					break;
				case "SetStreaming":
					DebugLog.Log(TAG, "kSetStreamingkSetStreamingkSetStreamingkSetStreaming");
					DebugLog.Log(TAG, "#####################################################");
					DebugLog.Log(TAG, "# Http Result Code : "+code);
					DebugLog.Log(TAG, "# Http Result : "+result.toString());
					DebugLog.Log(TAG, "#####################################################");
					
					httpSetStreaming(result);
					break;
				case "CloseStreaming":
					DebugLog.Log(TAG, "kCloseStreamingkCloseStreamingkCloseStreamingkCloseStreaming");
					DebugLog.Log(TAG, "#####################################################");
					DebugLog.Log(TAG, "# Http Result Code : "+code);
					DebugLog.Log(TAG, "# Http Result : "+result.toString());
					DebugLog.Log(TAG, "#####################################################");
					
					httpCloseStreaming(result);
					break;
				case "GetLocationAddr":
					getLocaionAddr(result);		
					break;
				case "PostPhotoUpload":
					httpPostPhotoUpload(result);
					break;
				case "GetLocation":
					httpPostLocation(result);
					break;
				case "GetVideo":
					DebugLog.Log(TAG, "kGetVideokGetVideokGetVideokGetVideokGetVideo");
					DebugLog.Log(TAG, "#####################################################");
					DebugLog.Log(TAG, "# Http Result Code : "+code);
					DebugLog.Log(TAG, "# Http Result : "+result.toString());
					DebugLog.Log(TAG, "#####################################################");
					
					getVideo(result);
					break;
				case "GetOtherLogInUser":
					getOtherLoginUser(result);
					break;
				case "GetWowza":
					getWowza(result);
					break;				
				default :
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The client is made per request: closing its connections releases the response too.
		client.getConnectionManager().shutdown();
	}

	
	/**
	 * On 200, builds UserInfo from the body. Numeric fields go through toString and parseInt, so
	 * both JSON numbers and numeric strings are accepted. The token stored here is what
	 * setHttpHeaders sends on later calls.
	 */
	private void getLogin(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);

		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			UserInfo userInfo = AppData.getInstance().new UserInfo();
			userInfo.setCusId(data.get("id").toString());
			userInfo.setCusNum(Integer.parseInt(data.get("user_number").toString()));
			userInfo.setCusName(data.get("name").toString());
			userInfo.setCusTokenKey(data.get("token").toString());
			userInfo.setComIdx(Integer.parseInt(data.get("com_idx").toString()));
			userInfo.setGrIdx(Integer.parseInt(data.get("gr_idx").toString()));
			userInfo.setTlIdx(Integer.parseInt(data.get("tl_idx").toString()));
			AppData.getInstance().setUserInfo(userInfo);
			httpClientDelegate.getLoginSuccess();
		}else {
			httpClientDelegate.getLoginFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));
		}
	}
	/**
	 * On 200, stores the list twice: as raw tables in VideoListMap and as typed VideoListInfo
	 * entries appended to mLoadVideoListInfo. Then it signals success. start_date and end_date
	 * must be JSON integers.
	 */
	private void getVideo(JSONObject result) throws JSONException{
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			 
			JSONArray dataArray = data.getJSONArray("list");
			VideoListMap = JSonArrayToHashtable(dataArray);
			
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject videoListJsonObject = dataArray.getJSONObject(i);
				
				VideoListInfo mVideoListInfo = new VideoListInfo();
				mVideoListInfo.cus_num = videoListJsonObject.getInt("user_number");
				mVideoListInfo.listIdx = videoListJsonObject.getInt("list_idx");
				mVideoListInfo.cusName = videoListJsonObject.getString("name");
				mVideoListInfo.groupName = videoListJsonObject.getString("tl_name");
				mVideoListInfo.startTime = videoListJsonObject.getInt("start_date");
				mVideoListInfo.endTime = videoListJsonObject.getInt("end_date");
				mVideoListInfo.videoUrl = videoListJsonObject.getString("video_url");
				mVideoListInfo.fileIdx = videoListJsonObject.getString("app_idx");
				
				mLoadVideoListInfo.add(mVideoListInfo);
			}			
			httpClientDelegate.getVideoSuccess();
		}else {
			httpClientDelegate.getVideoFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));
		}		
	}	
	/**
	 * Json array를 Hashtable 형태로 파싱시켜주는 메서드
	 */
	public ArrayList<Hashtable<String, Object>> JSonArrayToHashtable (JSONArray objJSA) {
		// Converts each array element into a Hashtable and recurses into nested objects through
		// JSonObjectToHashtable. Nested arrays and plain values are stored as they are. For
		// example, [{"a":1,"b":{"c":2}}] gives one table {a=1, b={c=2}}.
		ArrayList<Hashtable<String, Object>> list_ht = new ArrayList<Hashtable<String, Object>>();
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		String key;
		Object obj;

		try {

			for (int i = 0; i < objJSA.length(); i++) {
				JSONObject objJS = objJSA.getJSONObject(i);
				@SuppressWarnings("rawtypes")
				Iterator it = objJS.keys();

				while (it.hasNext()) {
					key = (String) it.next();

					obj = objJS.get(key);

					if (obj instanceof JSONObject)

						obj = JSonObjectToHashtable((JSONObject) obj);

					ht.put(key, obj);
				}
				list_ht.add(ht);

				// Each element gets a fresh table, because the previous one is now held in the
				// list.
				ht = new Hashtable<String, Object>();
			}

			return list_ht;

		} catch (JSONException e) {
			// On a JSONException, the rows finished before the failing element are returned.
			e.printStackTrace();

		}

		return list_ht;
	}
	/**
	 * Json object를 Hashtable 형태로 파싱시켜주는 메서드
	 */
	public Hashtable<?, ?> JSonObjectToHashtable(JSONObject objJS) {

		// Walks the keys of one object in the same way as for array elements. The recursion depth
		// follows the nesting of the JSON.
		Hashtable<String, Object> ht = new Hashtable<String, Object>();

		String key;
		Object obj;

		try {

			@SuppressWarnings("rawtypes")
			Iterator it = objJS.keys();

			while (it.hasNext()) {

				key = (String) it.next();
				obj = objJS.get(key);

				if (obj instanceof JSONObject)
					obj = JSonObjectToHashtable((JSONObject) obj);

				ht.put(key, obj);
			}

			return ht;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ht;
	}
	
	/**
	 * isOtherLoginUser must be a JSON boolean in the body, because it is cast straight to Boolean.
	 */
	private void getOtherLoginUser(JSONObject result) throws JSONException {	
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			boolean isOtherLoginUser = (Boolean)data.get("isOtherLoginUser");
			httpClientDelegate.getOtherLoginUserSuccess(isOtherLoginUser);
		}else {
			httpClientDelegate.getOtherLoginUserFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	
	/**
	 * On 200, stores the server IP and port from the body in AppData before notifying the
	 * delegate.
	 */
	private void getServer(JSONObject result) throws JSONException {	
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			ServerInfo serverInfo = AppData.getInstance().new ServerInfo();
			serverInfo.setServerIpAddr(data.getString("ip"));
			serverInfo.setServerPort(data.getInt("port"));
			AppData.getInstance().setServerInfo(serverInfo);
			httpClientDelegate.getServerSuccess();
		}else {
			httpClientDelegate.getServerFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	
	/**
	 * Each permission is true only when its field equals "Y". Any other value, such as "N", gives
	 * false.
	 */
	private void getGrant(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			GrantInfo grantInfo = AppData.getInstance().new GrantInfo();
			grantInfo.setGrReport(data.getString("report").equals("Y") ? true : false);
			grantInfo.setGrUrgent(data.getString("urgent").equals("Y") ? true : false);
			grantInfo.setGrConvey(data.getString("convey").equals("Y") ? true : false);
			AppData.getInstance().setGrantInfo(grantInfo);
			httpClientDelegate.getGrantSuccess();
		}else {
			httpClientDelegate.getGrantFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
		
	/**
	 * On 200, passes the checking string from the body unchanged to the delegate.
	 */
	private void getWowza(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			String checking = data.getString("checking");
			httpClientDelegate.getWowzaSuccess(checking);
		}else {
			httpClientDelegate.getWowzaFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	
	/**
	 * Stored groups are deleted before the status is checked, so on a failure the table is left
	 * empty and group-list init is set to false. On 200, every group is inserted. The name of the
	 * group whose tl_idx matches the user's tl_idx becomes the connected group's name, and it
	 * stays empty if none matches.
	 */
	private void getGroupList(JSONObject result) throws JSONException {
		DatabaseManager.getInstance().deleteGroupAll();
		int connectGroupIndex = AppData.getInstance().getUserInfo().getTlIdx();
		String connectGroupName = "";
		
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			JSONArray dataArray = data.getJSONArray("list");
			
			for(int i=0;i<dataArray.length();i++) {
				JSONObject groudlistData = dataArray.getJSONObject(i);
				MGroup mGroup = new MGroup();
				mGroup.setIndex(groudlistData.getInt("tl_idx"));
				mGroup.setName(groudlistData.getString("name"));
				mGroup.setDepth(groudlistData.getInt("level"));
				mGroup.setUpperIndex(groudlistData.getInt("upper_idx"));
				
				if(mGroup.getIndex() == connectGroupIndex)
					connectGroupName = mGroup.getName();
				
				DatabaseManager.getInstance().insertGroupData(mGroup);
			}
			ConnectGroupInfo connectGroupInfo = AppData.getInstance().new ConnectGroupInfo();
			connectGroupInfo.setTlIdx(connectGroupIndex);
			connectGroupInfo.setTlName(connectGroupName);
			AppData.getInstance().setGroupListInfoInit(true);
			AppData.getInstance().setConnectGroupInfo(connectGroupInfo);
			httpClientDelegate.getGroupListSuccess();
		}else {
			AppData.getInstance().setGroupListInfoInit(false);
			httpClientDelegate.getGroupListFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	
	/**
	 * As with groups, the user table is cleared first and refilled only on 200. conn_yn and
	 * default_yn map "Y" to true and any other value to false.
	 */
	private void getUserList(JSONObject result) throws JSONException {
		DatabaseManager.getInstance().deleteUserAll();
		
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			JSONArray dataArray = data.getJSONArray("list");
			
			for(int i=0;i<dataArray.length();i++) {
				JSONObject userListData = dataArray.getJSONObject(i);
				MUser mUser = new MUser();
				mUser.setCusNum(userListData.getInt("user_number"));
				mUser.setCusName(userListData.getString("name"));
				mUser.setCusId(userListData.getString("id"));
				mUser.setIsOnline(userListData.getString("conn_yn").equals("Y") ? true : false);
				mUser.setIsDefault(userListData.getString("default_yn").equals("Y") ? true : false);
				
				DebugLog.LogMultiline(TAG, "88888888888888888:" + userListData.getString("id"));
				DatabaseManager.getInstance().insertUserData(mUser);
			}
			httpClientDelegate.getUserListSuccess();
		}else {
			httpClientDelegate.getUserListFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}			
	}
	
	/**
	 * The notice table is cleared first and refilled from the list only on 200, one row per
	 * element.
	 */
	private void getNoticeList(JSONObject result) throws JSONException {
		DatabaseManager.getInstance().deleteNoticeAll();
		
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			JSONArray dataArray = data.getJSONArray("list");
			
			for(int i=0;i<dataArray.length();i++) {
				JSONObject noticeListData = dataArray.getJSONObject(i);
				MNotice mNotice = new MNotice();
				mNotice.setBrd_idx(noticeListData.getInt("brd_idx"));
				mNotice.setCode(noticeListData.getString("code"));
				mNotice.setTitle(noticeListData.getString("title"));
				mNotice.setContent(noticeListData.getString("content"));
				mNotice.setReply(noticeListData.getString("reply"));
				mNotice.setName(noticeListData.getString("name"));
				mNotice.setDate(noticeListData.getString("date"));
				mNotice.setEnd_idx(noticeListData.getInt("end_idx"));				
				DatabaseManager.getInstance().insertNoticeData(mNotice);
			}
			httpClientDelegate.getNoticeListSuccess();
		}else {
			httpClientDelegate.getNoticeListFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	
	/**
	 * Success here is 204, which has no body. A 200 or any other code is reported as failure with
	 * that code.
	 */
	private void httpPostCallUser(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 204) {
			httpClientDelegate.postCallUserSuccess();
		}else {
			httpClientDelegate.postCallUserFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	/**
	 * Same rule as PostCallUser: only 204 counts as success.
	 */
	private void httpSetStreaming(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 204) {
			httpClientDelegate.setStreamingSuccess();
		}else {
			httpClientDelegate.setStreamingFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}		
	}

	/**
	 * Same rule as PostCallUser: only 204 counts as success.
	 */
	private void httpCloseStreaming(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 204) {
			httpClientDelegate.closeStreamingSuccess();
		}else {
			httpClientDelegate.closeStreamingFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));				
		}
	}
	
	/**
	 * On 200, stores the server-side path from the body in AppData as the uploaded photo's path.
	 */
	private void httpPostPhotoUpload(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			PhotoInfo photoInfo = AppData.getInstance().new PhotoInfo();
			photoInfo.setPath(data.getString("path"));
			AppData.getInstance().setPhotoInfo(photoInfo);
			httpClientDelegate.postPhotoUploadSuccess();
		}else {
			httpClientDelegate.postPhotoUploadFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));
		}		
		
	}
	
	/**
	 * Takes formatted_address from the first element of results. An empty results array throws
	 * JSONException, which requestHttp catches, so neither callback runs.
	 */
	private void getLocaionAddr(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			JSONArray dataArray = data.getJSONArray("results");
			JSONObject listData = dataArray.getJSONObject(0);	
			
			String location = listData.getString("formatted_address");
			httpClientDelegate.getLocationAddrSuccess(location);
		}else {
			httpClientDelegate.getLocationAddrFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));
		}
	}
	
	/**
	 * On 200, lr_idx goes through toString and parseInt, so a number or a numeric string is
	 * accepted.
	 */
	private void httpPostLocation(JSONObject result) throws JSONException {
		int code = (Integer) result.get(HTTPClient.HTTP_STATUS_CODE);
		if(code == 200) {
			JSONObject data = ((JSONObject) result.get(HTTPClient.HTTP_DATA));
			LocationInfo locationInfo = AppData.getInstance().new LocationInfo();
			locationInfo.setLr_idx(Integer.parseInt(data.get("lr_idx").toString()));
			AppData.getInstance().setLocationInfo(locationInfo);
			httpClientDelegate.postLocationSuccess();
		}else {
			httpClientDelegate.postLocationFail((Integer) result.get(HTTPClient.HTTP_STATUS_CODE));
		}	
	}
	
	/**
	 * Chooses how setHttpHeaders builds the request. IMG_SEND is a multipart POST.
	 */
	enum Method {
		   GET, POST, PUT, DELETE, IMG_SEND
		}
	
	/**
	 * A plain holder for one queued request, filled by request() and read field by field by the
	 * queue delegate.
	 */
	class HTTPContent {
		String serverUrl;
		String apiName;
		String parameter;
		Method httpMethod;
		JSONObject param;
		public String getServerUrl() {
			return serverUrl;
		}
		public void setServerUrl(String serverUrl) {
			this.serverUrl = serverUrl;
		}
		public String getApiName() {
			return apiName;
		}
		public void setApiName(String apiName) {
			this.apiName = apiName;
		}
		public String getParameter() {
			return parameter;
		}
		public void setParameter(String parameter) {
			this.parameter = parameter;
		}
		public Method getHttpMethod() {
			return httpMethod;
		}
		public void setHttpMethod(Method httpMethod) {
			this.httpMethod = httpMethod;
		}
		public JSONObject getParam() {
			return param;
		}
		public void setParam(JSONObject param) {
			this.param = param;
		}
	}
}
