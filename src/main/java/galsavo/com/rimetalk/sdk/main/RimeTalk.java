package galsavo.com.rimetalk.sdk.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import galsavo.com.rimetalk.b2b.Settings;
import galsavo.com.rimetalk.b2b.activitys.liveStreaming;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.CompareTo;
import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.Converter;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.FileNameFilter;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.common.GPSTracker;
import galsavo.com.rimetalk.sdk.common.OpenApi;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.device.DeviceManager;
import galsavo.com.rimetalk.sdk.device.NetworkManager;
import galsavo.com.rimetalk.sdk.device.TelephoneManager;
import galsavo.com.rimetalk.sdk.device.delegate.DeviceDelegate;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.httpclient.delegate.HTTPClientDelegate;
import galsavo.com.rimetalk.sdk.model.MGroup;
import galsavo.com.rimetalk.sdk.model.MNotice;
import galsavo.com.rimetalk.sdk.model.MTalk;
import galsavo.com.rimetalk.sdk.model.MUser;
import galsavo.com.rimetalk.sdk.socket.SocketManager;
import galsavo.com.rimetalk.sdk.socket.delegate.SocketDelegate;
import galsavo.com.rimetalk.sdk.voice.AudioInput;
import galsavo.com.rimetalk.sdk.voice.AudioOutput;
import galsavo.com.rimetalk.sdk.voice.AudioPlayer;
import galsavo.com.rimetalk.sdk.voice.AudioRecorder;
import galsavo.com.rimetalk.sdk.voice.delegate.AudioInputDelegate;
import galsavo.com.rimetalk.sdk.voice.delegate.AudioPlayerDelegate;

/**
 * This singleton facade owns the managers, turns their callbacks into package-scoped broadcasts,
 * and keeps session state in AppData. init must run before any broadcast can be sent.
 */
public class RimeTalk {
	private static RimeTalk instance;
	
	String TAG = "RimeTalk";
	Context context;
	AudioManager audioManager;
	TelephoneManager telephoneManager;
	
	TimerTask mTask;
	Timer mTimer;
	
	// 입력 delegate
	AudioInputDelegate audioInputDelegate = new AudioInputDelegate() {
		// 입력 인코딩 처리
		@Override
		public void didEncodingData(byte[] data, int size) {
			// Voice Data 전송
			sendVoiceMessage(data, false);
			
			// 내 음성 파일로 저장
			audioRecorderManager.addQueue(data);
		}
	};
	
	// 오디오 파일 read delegate
	AudioPlayerDelegate audioPlayerDelegate = new AudioPlayerDelegate() {
		// INDEX에 해당하는 PATH 파일 read data
		@Override
		public void didFileRead(byte[] data) {
			// File data read for playback goes into the same output queue as live voice.
			audioOutputManager.addQueue(data);
		}

		// Receivers get the talk index of the finished playback in VOICE_PLAY_END.
		@Override
		public void didPlayEnd(int talIdx) {
			// 음성 플레이 끝났을 때 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.VOICE_PLAY_END");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.VOICE_PLAY_END", talIdx);
			sendBroadcast(intent);
		}
	};
	
	// HTTP 통신 delegate 
	HTTPClientDelegate httpClientDelegate = new HTTPClientDelegate() {
		
		// 오래된 기록 삭제
		private void checkStorage() {
			// 한 달 전 기록 삭제
			DatabaseManager.getInstance().deleteMonthAgoTalk(Converter.monthAgoTimeToDateStringWithFormatTo());
			
			// This runs after every successful login. Rows older than a month are deleted from the
			// database first, then voice and image files older than the same cutoff.
			String str_date = Converter.monthAgoTimeToDate();
			
			// 해당날짜까지 조회 -> 음성/이미지 저장기록 삭제
			String vDirectory = FileUtilManager.getVoiceDirPath(context);
			File vFile = new File(vDirectory);
			File vFiles[] = vFile.listFiles();
			
			if(vFiles != null) {
				for(int i = 0; i < vFiles.length; i++) {
					// 삭제할 날짜 음성파일 모두 삭제
					Date date = new Date(vFiles[i].lastModified());
					// Both values are parsed as long numbers and compared numerically, so they
					// order by date only when both share the same numeric layout. A non-numeric
					// value throws NumberFormatException and ends the cleanup. Voice files are
					// aged by last-modified time, not by name.
					if(Long.parseLong(Converter.dateToString(date)) < Long.parseLong(str_date)) {
						DebugLog.LogMultiline("저장된 음성파일 삭제 : ", vFiles[i].getName());
						vFiles[i].delete();
					}
				}
			}
			
			String iDirectory = FileUtilManager.getImageDirPath(context);
			File iFile = new File(iDirectory);
			FileNameFilter fileNameFilter = new FileNameFilter();
			File iFiles[] = iFile.listFiles(fileNameFilter);
			
			if(iFiles != null) {
				for(int i = 0; i < iFiles.length; i++) {
					// 삭제할 날짜 이미지파일 모두 삭제
					String deleteName[] = iFiles[i].getName().split("_");
					String modifiedName[] = iFiles[i].getName().split("\\.");
					// Image files are aged by the name part before the first underscore. For
					// "A_B.jpg", deleteName[0] is "A" and modifiedName[0] is "A_B".
					if(Long.parseLong(deleteName[0]) < Long.parseLong(str_date)) {
						
						// The companion of "A_B.jpg" is "A_B_o.jpg", removed together with it when
						// present.
						File file = new File(iDirectory + "/" + modifiedName[0] + "_o.jpg");
						boolean isOrigin = file.isFile();
						
						if(isOrigin){
							DebugLog.LogMultiline("저장된 이미지파일 삭제 : ", modifiedName[0] + "_o.jpg");
							new File(iDirectory + "/" + modifiedName[0] + "_o.jpg").delete();
						}
						
						DebugLog.LogMultiline("저장된 이미지파일 삭제 : ", iFiles[i].getName());
						iFiles[i].delete();
					}
				}
			}
		}
		
		// 로그인 성공
		@Override
		public void getLoginSuccess() {
			// 오래된 기록 삭제
			checkStorage();
			
			// 센터 그룹, 멤버 정보 조회
			httpClientManager.getGroupList();
		}

		// 로그인 실패
		@Override
		public void getLoginFail(int errorCode) {
			// 로그인 실패 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL");
			// Login runs as a chain: login, group list, server, grant, notice list, with each
			// success starting the next request. LOGIN_FAIL_STEP tells receivers where the chain
			// stopped: 0 login, 1 group list, 2 server, 3 grant.
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP", OpenApi.LOGIN_STEP_LOGIN);
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 타 기기 로그인 사용자 있음
		@Override
		public void getOtherLoginUserSuccess(boolean isOtherLoginUser) {
			// 해당 계정이 자폰인지 체크
			if(!isOtherLoginUser && AppData.getInstance().getLogin()) {
				// 소켓 RECONNECT
				reConnect(true);
			}
			
			// 타 기기 로그인 사용자 유무 메시지
			Intent intent = new Intent();
			// Before this broadcast, the socket is reconnected with the 3-second wait only when no
			// other device holds the account and this device is already logged in.
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_SUCCESS_VALUE", isOtherLoginUser);
			sendBroadcast(intent);
		}
		
		// 타 기기 로그인 사용자 유무 메시지
		@Override
		public void getOtherLoginUserFail(int errorCode) {
			// 타 기기 로그인 사용자 유무 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 센터 그룹, 멤버 정보 조회 성공
		@Override
		public void getGroupListSuccess() {
			// 서버 정보 조회
			httpClientManager.getServer();
		}

		// 센터 그룹, 멤버 정보 조회 실패
		@Override
		public void getGroupListFail(int errorCode) {
			// 로그인 시작 후 실패
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP", OpenApi.LOGIN_STEP_GROUP_LIST);
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 서버 정보 조회 성공
		@Override
		public void getServerSuccess() {
			// 권한 정보 조회
			httpClientManager.getGrant();
		}

		// 서버 정보 조회 실패
		@Override
		public void getServerFail(int errorCode) {
			// 로그인 시작 후 실패
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP", OpenApi.LOGIN_STEP_SERVER);
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 권한 정보 조회 성공
		@Override
		public void getGrantSuccess() {
			// 공지사항 정보 조회
			httpClientManager.getNoticeList();
			
			// 기본 레벨(N) 설정
			AppData.getInstance().setTalkLevel("N");
			
		}

		// 권한 정보 조회 실패
		@Override
		public void getGrantFail(int errorCode) {
			// 로그인 시작 후 실패
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP", OpenApi.LOGIN_STEP_GRANT);
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 사용자 정보 조회, 업테이트 성공
		@Override
		public void getUserListSuccess() {
			// 사용자 정보 조회 성공 메시지
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_SUCCESS");
		}

		// 사용자 정보 조회, 업테이트 실패
		@Override
		public void getUserListFail(int errorCode) {
			// 사용자 정보 조회 실패 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.USER_LIST_CHANGED_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 호출 성공
		@Override
		public void postCallUserSuccess() {
			// 호출 성공 메시지
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.CALL_USER_SUCCESS");
		}

		// 호출 실패
		@Override
		public void postCallUserFail(int errorCode) {
			// 호출 실패 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.CALL_USER_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.CALL_USER_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}
		
		// 이미지 업로드 성공
		@Override
		public void postPhotoUploadSuccess() {
			// 이미지 메시지 전송
			sendPhotoMessage();
		}

		// 이미지 업로드 실패
		@Override
		public void postPhotoUploadFail(int errorCode) {
			// 이미지 업로드 실패 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 현재 주소 알림 성공
		@Override
		public void getLocationAddrSuccess(String addr) {
			// 주소 알림 성공 메세지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_SUCCESS");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.LOCATION_ADDR", addr);
			sendBroadcast(intent);
		}

		// 현재 주소 알림 실패
		@Override
		public void getLocationAddrFail(int errorCode) {
			// 주소 알림 실패 메세지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.GET_LOCATION_ADDR_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		// 공지사항 정보 조회 성공
		@Override
		public void getNoticeListSuccess() {
			// 로그인 성공!!
			AppData.getInstance().setLogin(true);
			// The login flag becomes true only here, at the end of the chain. A notice list
			// failure broadcasts GET_NOTICE_LIST_FAIL, not LOGIN_FAIL, and leaves the flag false.
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.LOGIN_SUCCESS");
			
			// 공지사항 정보 조회 성공, 업데이트 성공
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_SUCCESS");
		}

		// 공지사항 정보 조회 실패
		@Override
		public void getNoticeListFail(int errorCode) {
			// 공지사항 정보 조회 실패, 업데이트 실패
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.GET_NOTICE_LIST_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		@Override
		public void postLocationSuccess() {
			// 사용자 위치 정보 전송 성공
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.POST_LOCATION_SUCCESS");
		}

		@Override
		public void postLocationFail(int errorCode) {
			// 사용자 위치 정보 전송 실패
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.POST_LOCATION_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.POST_LOCATION_FAIL_CODE", errorCode);
			sendBroadcast(intent);
		}

		@Override
		public void getVideoSuccess() {
			// 동영상 리스트 조회 성공
		}

		@Override
		public void getVideoFail(int errorCode) {
			// 동영상 리스트 조회 실패
		}

		@Override
		public void setStreamingSuccess() {
			// 생방송 전송 성공
			Log.d("GHHHHHHHHHHHHHHHHHHHHHHHH", "HHHHHHHHHHHH");
		}

		@Override
		public void closeStreamingSuccess() {
			// 생방송 전송 종료 성공
			Log.d("KKKKKKKKKKKKKKKKKK", "KKKKKKKKKKKKKKKKK");
		}

		@Override
		public void setStreamingFail(int errorCode) {
			// 생방송 전송 실패
		}

		@Override
		public void closeStreamingFail(int errorCode) {
			// 생방송 전송종료 실패
		}

		@Override
		public void getWowzaSuccess(String val) {
			// UID 반환 성공
			// The returned value is passed directly to liveStreaming as the stream UID.
			liveStreaming.startStream(val);
		}

		@Override
		public void getWowzaFail(int errorCode) {
			// UID 반환 실패
		}
		
	};
	
	// 소켓 delegate
	SocketDelegate socketDelegate = new SocketDelegate() {
		// 접속 성공
		@Override
		public void connect() {
			// 기록 삭제 
			DatabaseManager.getInstance().deleteTalkNoOffVoiceTalk();
			
			// A successful connect resets the retry counter, so the three-attempt limit in
			// disconnect counts only consecutive failures.
			AppData.getInstance().setReconnectCountReset();
			
			// 음성 초기화
			AppData.getInstance().setVoiceInfo(AppData.getInstance().new VoiceInfo());
			
			// 소켓 접속 성공 메시지
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.CONNECT");
			
			// 네트워크 상태 메시지 (2: 접속)
			networkStateChanged(OpenApi.STATE_NETWORK_CONNECT);
			
			// 채널 변경 알림
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED");
            
			// 사용자 정보 조회
            requestGetUserList();
		}

		@Override
		public void disconnect(boolean isError) {
			// 소켓이 종료됐을때 메시지 
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.DISCONNECT");
			
			// 네트워크 상태 메시지 (0: 끊김)
			networkStateChanged(OpenApi.STATE_NETWORK_DISCONNECT);
			
			// 재접속 시도 3회 이상 일 경우 (접속 재시도 실효성)
			// 접속 재시도 실패 메시지
			if(AppData.getInstance().getReconnectCount() >= 3) {
				// After three counted reconnect attempts the loop gives up: the counter is cleared
				// and the fail flag is set. No further attempt is made until connect is called
				// again.
				sendBroadcast("galsavo.com.rimetalk.sdk.common.action.RECONNECT_FAIL");
				AppData.getInstance().setReconnectCountReset();
				AppData.getInstance().setReconnectFail(true);
			}
			else {
				// A disconnect without error, such as one caused by a group change, reconnects
				// after 50 ms, unless it came from logout, which clears the login flag first.
				if(!isError) {
					if(AppData.getInstance().getLogin()) {
						reConnect(isError);
					}
				} 
				else {
					try {
						// This sleep blocks the thread delivering the callback for 3 seconds, and
						// only when there is no network.
						if(!networkManager.isConnected()) {
							Thread.sleep(3*1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// 타 기기 체크
					AppData.UserInfo userInfo = AppData.getInstance().getUserInfoAccount();
					// An error disconnect reconnects only through the other-login check, whose
					// success callback reconnects when no other device holds the account. It uses
					// the credentials stored by login.
					otherLoginUser(userInfo.getCusId(), userInfo.getCusPassword());
				}
			}
		}

		@Override
		public synchronized void networkStateChanged(int state) {
			// The method is synchronized and compares with the stored state, so each change is
			// broadcast once and repeated calls with the same state send nothing. 0 means
			// disconnected, 2 connected.
			if(AppData.getInstance().getNetworkState() != state) {
				AppData.getInstance().setNetworkState(state);
				Intent intent = new Intent();
				intent.setAction("galsavo.com.rimetalk.sdk.common.action.NETWORK_STATE_CHANGED");
				intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.NETWORK_STATE", state);
				sendBroadcast(intent);
			}
		}

		@Override
		public void requestGetUserList() {
			// 사용자 정보 조회
			httpClientManager.getUserList();
		}

		@Override
		public void receiveTextData(Hashtable<String, Object> hashTable) {
			// 텍스트 수신 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_TEXT_DATA");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_TEXT_DATA", hashTable);
			sendBroadcast(intent);
			
			// 본인이면 성공 메시지
			boolean isSelf = (Boolean)hashTable.get("isSelf");
			// Our own messages come back with isSelf true, and that echo is what confirms a send.
			// The "isSelf" key must be present, since a missing value fails on unboxing.
			if(isSelf) {
				sendBroadcast("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_SUCCESS");
			}
		}

		@Override
		public void receivePhotoData(Hashtable<String, Object> hashTable) {
			// 이미지 테이블 most old idx 설정
			int photoIdx = DatabaseManager.getInstance().selectMinImageTalkIndex();
			// The oldest image index is refreshed before the broadcast so receivers reading
			// getMinImageTalkIndex see the updated value.
			AppData.getInstance().setMinImageTalkIndex(photoIdx);
			
			// 이미지 수신 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_PHOTO_DATA");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_PHOTO_DATA", hashTable);
			sendBroadcast(intent);
			
			// 본인이면 성공 메시지
			boolean isSelf = (Boolean)hashTable.get("isSelf");
			if(isSelf) {
				sendBroadcast("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_SUCCESS");
			}
		}

		@Override
		public void receiveVoiceData(byte[] data) {
			// 폰 수신상태가 아닌 경우 음성 재생
			if(!telephoneManager.isCall()) {
				// During a phone call, received voice is not played but is still written to the
				// recorder.
				audioOutputManager.addQueue(data);
			}
			
			// 음성 파일 작성
			audioRecorderManager.addQueue(data);
		}

		@Override
		public void receiveVoiceOnData() {
			// 재생중 중지
			voiceStop();
			
			// 음성파일 총개수 알아냄 -> 삭제 여부 판별
			String directory = FileUtilManager.getVoiceDirPath(context);
			File file = new File(directory);
			File[] files = file.listFiles();
			
			if(files != null) {
				DebugLog.LogMultiline("저장된 음성파일갯수 : ", String.valueOf(files.length));
				
				// Only when the file count equals the talk log count, exactly one file is removed:
				// the one sorted first by CompareTo. This makes room for the recording that starts
				// below.
				if(files.length == AppData.getInstance().getTalkLogCount()) {
					Arrays.sort(files, new CompareTo());
					File f = files[0];
					DebugLog.LogMultiline("삭제된 음성파일이름 : ", f.getName());
					f.delete();
				}
			}
			
			// 음성 데이터 조회
			AppData.VoiceInfo voiceInfo = AppData.getInstance().getVoiceInfo();
			// The talk row is looked up by the index in the current voice info. When no row
			// matches, no voice-on broadcast is sent and the recorder is not initialised.
			MTalk talk = DatabaseManager.getInstance().selectTalkAtVoiceIndex(voiceInfo.getIndex());

			if(talk != null) {
				Hashtable<String, Object> data = talk.getHashTable();
				
				// 음성 on 메시지
				Intent intent = new Intent();
				intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_DATA");
				intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_DATA", data);
				sendBroadcast(intent);
				
				// 레코딩 초기화 
				int cusNum = Integer.parseInt(data.get("cusNum").toString());
				int voiceIndex = Integer.parseInt(data.get("voiceIdx").toString());
				audioRecorderManager.init(cusNum, voiceIndex);
				
				// 본인일 경우 레코딩 시작
				if((Boolean)data.get("isSelf")) {
					// Only the speaker's own device captures microphone input. Every device
					// initialises the recorder so received frames are written to a file.
					audioInputManager.recordStart();
				}
			}
		}

		// For our own voice off, recording stops and the time is stored. sendVoiceOnMessage
		// refuses a new press within one second of that time.
		@Override
		public void receiveVoiceOffData(Hashtable<String, Object> hashTable) {
			// 음성 off 메시지
			if((Boolean)hashTable.get("isSelf")) {
				// 녹음 중지
				audioInputManager.recordStop();
				
				// 음성 Off 시간기록
				AppData.getInstance().setVoiceOffTime(System.currentTimeMillis());
			}
			
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA", hashTable);
			sendBroadcast(intent);
		}

		@Override
		public void receiveVoiceOnError(int resultData) {
			// 음성 On 에러 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_ERROR");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_ERROR_CODE", resultData);
			sendBroadcast(intent);
		}

		@Override
		public void receiveVoiceOffError(int resultData) {
			// 음성 Off 에러 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_ERROR");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_ERROR_CODE", resultData);
			sendBroadcast(intent);
		}
		
	};
	
	// 디바이스 delegate
	DeviceDelegate deviceDelegate = new DeviceDelegate() {
		// 연결 성공
		@Override
		public void connect() {
			// 블루투스 연결 성공 메시지
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_CONNECTED");
		}

		// 연결이 끊김
		@Override
		public void disconnect(int state) {
			// 블루투스 연결 해제 메시지
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_DISCONNECTED");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.BLUETOOTH_DISCONNECTED", state);
			sendBroadcast(intent);
		}

		// PTT DOWN
		@Override
		public void pttDown() {
			// Bluetooth PTT follows the same path as on-screen presses, including the floor and
			// one-second checks.
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_DOWN");
			sendVoiceOnMessage();
		}

		// PTT UP
		@Override
		public void pttUp() {
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_UP");
			sendVoiceOffMessage();
		}
		
	};
	
	// 매니져
	HTTPClientManager httpClientManager;
	SocketManager socketManager;
	AudioInput audioInputManager;					// 오디오 입력
	AudioRecorder audioRecorderManager;				// 오디오 입력 녹음 - file
	AudioOutput audioOutputManager;					// 오디오 출력
	AudioPlayer audioPlayerManager;					// 오디오 실행 이벤트 - file
	DeviceManager deviceManager;					// 블루투스 디바이스
	NetworkManager networkManager;					// 네트워크 매니져
	
	/**
	 * The instance is created lazily on the first call.
	 */
	public static RimeTalk getInstance() {
		if(instance == null)
			instance = new RimeTalk();
		
		return instance;
	}
	
	/**
	 * The delegate fields are initialised before this body runs, since field initialisers precede
	 * the constructor body, so every manager receives a non-null delegate.
	 */
	private RimeTalk() {
		httpClientManager = new HTTPClientManager(httpClientDelegate);
		socketManager = new SocketManager(socketDelegate, true);
		audioInputManager = AudioInput.getInstance(audioInputDelegate);
		audioRecorderManager = new AudioRecorder();
		audioOutputManager = AudioOutput.getInstance();
		audioPlayerManager = AudioPlayer.getInstance(audioPlayerDelegate);
		deviceManager = new DeviceManager();
		networkManager = new NetworkManager();
		telephoneManager = new TelephoneManager();
	}
	
	public void init(Context context) {
		// Setup runs only on the first call after construction or destroy. Later calls only
		// restart the HTTP client.
		if(this.context == null) {
			this.context = context;
			
			// 파일 유틸 매니져 초기화
			FileUtilManager.getInstance().init(context);
			
			// gps
			GPSTracker.getInstance().init(context);
			
			// device 초기화
			deviceManager.init(context, deviceDelegate);
			
			// network 초기화
			networkManager.init(context);
			
			// 현재 볼륨정보 알기위해
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			
			// 폰 영향 처리
			telephoneManager.init(context);
		}
		httpClientManager.start();
	}
	
	public void destroy() {
		httpClientManager.stop();
		audioRecorderManager.stop();
		audioInputManager.stop();
		audioPlayerManager.stop();
		audioOutputManager.stop();
		
		// device 종료
		if(this.context != null)
			deviceManager.destroy();
		
		// With no context, every later broadcast is a no-op, and the next init runs setup again.
		context = null;
	}
	
	public Context getContext() {
		return context;
	}
	
	public void setAppVersion(String appVersion) {
		AppData.getInstance().setAppVersion(appVersion);
	}
	
	public void setAppRun(boolean isRun) {
		AppData.getInstance().setAppRun(isRun);
	}
	
	// 네트워크 접속 수신
	public boolean network() {
		DebugLog.Log("logddd", "???? networkManager.isConnected()  " + networkManager.isConnected());
		
		if(networkManager.isConnected() == false){
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.NETWORK_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.NETWORK_FAIL_CODE", 0);
			sendBroadcast(intent);
		}
		
		return networkManager.isConnected();
	}
	
	public String getAppVersion() {
		return AppData.getInstance().getAppVersion();
	}
	
	public void otherLoginUser(String id, String pass) {
		httpClientManager.getOtherLoginUser(id, pass);
	}
	
	public void login(String id, String pass) {
		// When already logged in, no request is made and LOGIN_SUCCESS is rebroadcast at once.
		if(AppData.getInstance().getLogin()) {
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.LOGIN_SUCCESS");
		} 
		else {
			AppData.UserInfo userInfo = AppData.getInstance().new UserInfo();
			userInfo.setCusId(id);
			userInfo.setCusPassword(pass);
			// Credentials are stored before the request so the other-login check after an error
			// disconnect can reuse them.
			AppData.getInstance().setUserInfoAccount(userInfo);
			httpClientManager.getLogIn(id, pass);
		}
	}
	
	public void videoList(){
		// 사용자 고유 번호 
		AppData.UserInfo userInfo = AppData.getInstance().getUserInfo();
		String comIdx = String.valueOf(userInfo.getComIdx());
		
		// 그룹 고유 번호 
		AppData.ConnectGroupInfo connectGroupInfo = AppData.getInstance().getConnectGroupInfo();
		String tlIdx = String.valueOf(connectGroupInfo.getTlIdx());
		
		httpClientManager.getVideo(comIdx, tlIdx);		
	}
	
	/**
	 * check 0 also clears the saved auto-login, and any other value keeps it. The socket is closed
	 * last, after login and location state are reset.
	 */
	public void logout(int check) {
		if(check == 0){
			Settings.getInstance().setAutoLoginClear();
		}
		
		// 앱 구동 값 변경
		setAppRun(false);
		
		// 재접속 실패 타입 false 로 변경 
		AppData.getInstance().setReconnectFail(false);
		
		// 로그인 정보 변경
		AppData.getInstance().setLogin(false);

		// 사용자 위치 정보값 변경 
		sendLocationUpload(false);

		// 사용자 위치 정보값 변경 
		AppData.LocationInfo locationInfo = AppData.getInstance().new LocationInfo();
		locationInfo.setLr_idx(0);
		AppData.getInstance().setLocationInfo(locationInfo);
		
		disconnect();
	}
	
	// 자동 접속 메소드
	public void initRimetalk(){
		// This connects only when logged in and no connect request is pending, so repeated calls
		// do not open a second socket or start the audio managers again.
		if(AppData.getInstance().getLogin() && !socketManager.isRequestConnect()) {
			// 소켓 접속
			connect();
			
			// 음성 매니져 동작
			audioInputManager.start();
			audioRecorderManager.start();
			audioOutputManager.start();
			audioPlayerManager.start();
			
			// 사용자 위치 정보 on 여부 값 설정
			sendLocationUpload(AppData.getInstance().getLocationYN().getLr_yn());
		}
	}
	
	public void menuSynd(){
		
	}
	
	public void setStreamingInfo() {
		// 사용자 고유 번호 
		AppData.UserInfo userInfo = AppData.getInstance().getUserInfo();
		long comIdx = userInfo.getComIdx();
		long userNumber = userInfo.getCusNum();

		// 그룹 고유 번호 
		AppData.ConnectGroupInfo connectGroupInfo = AppData.getInstance().getConnectGroupInfo();
		long tlIdx = connectGroupInfo.getTlIdx();
		
		// 방송 시작 시간 
		long now = System.currentTimeMillis();   
		Date date = new Date(now);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String strDate = dateFormat.format(date);
		long startDate = 0;
		Log.d("startdate: ", "startdatedate="+date.toString());
		startDate = Converter.dateStringToGmtSS(strDate);
		
		// 방송 일 경우 종료 시간 = 시작 시간
		long endDate = startDate;
		
		// 동영상 URL (Wowza 정보 등록)
		String videoUrl = "rtsp://media.example:1935//vod/_definst_/live_mobile/mp4:" + comIdx + "_" + tlIdx;
		
		// The stream name joins company index and group index with an underscore: comIdx 12 and
		// tlIdx 3 give "12_3". For a live broadcast the end time equals the start time, and
		// closeStreamingInfo sends the real end.
		httpClientManager.setStreamingInfo(comIdx + "_" + tlIdx, tlIdx, userNumber, startDate, endDate, videoUrl, comIdx);
	}
	
	public void closeStreamingInfo(){
		// 사용자 고유 번호 
		AppData.UserInfo userInfo = AppData.getInstance().getUserInfo();
		long comIdx = userInfo.getComIdx();
		long userNumber = userInfo.getCusNum();

		// 그룹 고유 번호 
		AppData.ConnectGroupInfo connectGroupInfo = AppData.getInstance().getConnectGroupInfo();
		long tlIdx = connectGroupInfo.getTlIdx();
				
		// 방송 종료 시간 
		long now = System.currentTimeMillis();   
		Date date = new Date(now);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String strDate = dateFormat.format(date);
		long endDate = 0;
		endDate = Converter.dateStringToGmtSS(strDate);
		Log.d("enddate: ", "enddatedate="+date.toString());
		
		// The same "comIdx_groupIdx" name as setStreamingInfo is used, so both calls refer to one
		// stream.
		httpClientManager.closeStreamingInfo(comIdx + "_" + tlIdx, tlIdx, userNumber, endDate, comIdx);
		
	}
	
	public void menuClear(){
		// DB 데이터 여부 
		if(DatabaseManager.getInstance().selectTalkAll().size() != 0){
			// DB 데이터 삭제 
			DatabaseManager.getInstance().deleteAll();
		}
		
		// 디렉토리 삭제
		File directory = new File(FileUtilManager.getDirPaths(context));
		DebugLog.Log("logddd", "??????  directory 유무 체크 : " + directory);
		// CLEAR_SUCCESS is broadcast only when the whole directory is removed. Database rows are
		// deleted either way.
		if(deleteDirectory(directory)){
			DebugLog.Log("logddd", "??????  directory 삭제 완료  ");
			// 전체 삭제 메시지 성공
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.CLEAR_SUCCESS");
			sendBroadcast(intent);
		}
		
	}

	// 디렉토리 삭제
	public static boolean deleteDirectory(File path) {
	    if (path.exists()) {
	        File[] files = path.listFiles();
	        if (files != null) {
	            for (File file : files) {
	                if (file.isDirectory()) {
	                    deleteDirectory(file);
	                } else {
	                    file.delete();
	                }
	            }
	        }
	    } else {
	        return false;
	    }
	    // This returns false when the path does not exist. Children are deleted first because a
	    // directory can only be deleted once empty, so the result is false when any child remains.
	    return path.delete();
	}
	
	// GPS 세팅 여부 
	public void checkGPS(){
		LocationManager loc = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked.
		boolean gpsEnabled = loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// GPS 세팅 여부 값 변경 
		AppData.getInstance().setGpsInfo(gpsEnabled);
	}
	
	// 푸쉬키 설정
	public void setCusPushKey(String push_key) {
		AppData.UserInfo userInfo = AppData.getInstance().getUserInfo();
		userInfo.setCusPushKey(push_key);
		AppData.getInstance().setUserInfo(userInfo);
	}
	
	public String getCusPushKey() {
		return AppData.getInstance().getUserInfo().getCusPushKey();
	}
	
	//재접속자수 3회이상초과했는지 여부
	public boolean getReConnectFail() {
		return AppData.getInstance().getReconnectFail();
	}
	
	// 소켓 접속
	private void connect() {
		// 재접속 시도 실패 상태 값 초기화
		AppData.getInstance().setReconnectFail(false);
		// Clearing the fail flag makes getReConnectFail report false while a new attempt is under
		// way.
		socketManager.tcpConnect();
	}
	
	// 소켓 재접속
	private void reConnect(boolean isError) {
		// Reconnecting on a new thread keeps the calling socket callback from being held for the
		// delay. The attempt is counted before sleeping: 3 seconds after an error, 50 ms
		// otherwise.
		Thread connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 재접속 시도 횟수 등록
				AppData.getInstance().setReconnectCountAdd();
				
				try {
					if(isError) {
						Thread.sleep(3*1000);
					}
					else {
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// 소켓 연결
				connect();
			}
		});
		connectThread.start();
	}
	
	// 소켓 접속 종료
	private void disconnect() {
		socketManager.tcpDisconnect();
	}
	
	// 메시지 전송
	// 텍스트 전송
	public void sendTextMessage(String msg) {
		try {
			byte[] textData = msg.getBytes("UTF-8");
			// The limit is 1500 UTF-8 bytes, not characters: 500 Korean syllables at 3 bytes each
			// pass, 501 fail with code 1. Code 2 means UTF-8 encoding failed.
			if(textData.length > Constant.TEXT_MAX_LENGTH) {
				// 텍스트 MAX 길이 초과
				Intent intent = new Intent();
				intent.setAction("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_FAIL");
				intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_TEXT_DATA_FAIL_CODE", OpenApi.SEND_TEXT_DATA_FAIL_MAX_LENGTH);
				sendBroadcast(intent);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_TEXT_DATA_FAIL_CODE", OpenApi.SEND_TEXT_DATA_FAIL_UNSUPPORTED_ENCODING);
			sendBroadcast(intent);
			return;
		}
		
		// Times are seconds since the epoch, cast to int for the start and end fields. The row is
		// inserted before sending, and its row id goes out as the temporary index.
		long currentTime = System.currentTimeMillis() / 1000L;
		MTalk talk = new MTalk();
		
		// 데이터 작성
		talk.setTalIdx(0);											// 무관
		talk.setTalCode("T");										// 메시지 종류
		talk.setTalLevelType(AppData.getInstance().getTalkLevel()); // 해당 그룹
		talk.setTalData(msg);										// MSG 내용
		talk.setTalSDate((int)currentTime);							// 전송한 시간
		talk.setTalEDate((int)currentTime);							// 전송한 시간
		
		// 접속 그룹 정보
		talk.setTlIdx(AppData.getInstance().getConnectGroupInfo().getTlIdx());
		talk.setTlName(AppData.getInstance().getConnectGroupInfo().getTlName());
		
		// 사용자 정보
		talk.setCusNum(AppData.getInstance().getUserInfo().getCusNum());
		talk.setCusName(AppData.getInstance().getUserInfo().getCusName());
		talk.setTalOrder(0);
		
		// Coordinates are attached to text only at urgent level. Other levels store 0, 0.
		if (AppData.getInstance().getTalkLevel().equals("U")) {
			talk.setTalLat(GPSTracker.getInstance().getLatitude());
			talk.setTalLon(GPSTracker.getInstance().getLongitude());
			
			DebugLog.LogMultiline("ImageSend", String.format("긴급 메시지 전송 위도 : %s\n긴급 메시지 전송 경도 : %s"
					, talk.getTalLat(), talk.getTalLon()));
        }
		else {
			talk.setTalLat(0d);
			talk.setTalLon(0d);
			
			DebugLog.LogMultiline("ImageSend", String.format("기타 메시지 전송 위도 : %s\n기타 메시지 전송 경도 : %s"
					, talk.getTalLat(), talk.getTalLon()));
        }
		
		// 데이터 저장
		long tempIndex = DatabaseManager.getInstance().insertTalkData(talk);
		
		// 텍스트 메시지 전송
		socketManager.sendTextMessage(msg, (int)tempIndex, talk.getTalLat(), talk.getTalLon());
	}
	
	// 이미지 전송
	public void sendPhotoUpload(Intent intent, int type, Uri mImageCaptureUri) {
		// getSaveImage returns a path without extension. "_o.jpg" names the original and ".jpg"
		// the scaled copy.
		String full_sFile_URL = FileUtilManager.getInstance().getSaveImage(intent, type, mImageCaptureUri, AppData.getInstance().getUserInfo().getCusNum());
		String full_oFile_URL = full_sFile_URL + "_o.jpg";
		full_sFile_URL = full_sFile_URL + ".jpg";
		
		File sfile = new File(full_sFile_URL);
		File ofile = new File(full_oFile_URL);
		
		// 이미지 파일 존재 여부 확인
		if(ofile.exists()) {
			DebugLog.Log("logddd", "이미지 파일있음 ");
			
			// Only the original's size is checked: 1048576 bytes (1 MiB) or more fails with code
			// 1, and a missing original fails with code 2. On success both paths are kept so
			// sendPhotoMessage can delete the temporary files after upload.
			long oFileSize = ofile.length();
			long sFileSize = sfile.length();
			
			String strFileSize_o = String.format("%sbytes", oFileSize);
			String strFileSize_s = String.format("%sbytes", sFileSize);
			
			DebugLog.Log("logddd", "이미지 용량 파일있음 o : " + strFileSize_o);
			DebugLog.Log("logddd", "이미지 용량 파일있음 s : " + strFileSize_s);
			
			// 1M( 1048576 bytes ) 이상이면 전송 불가
			if (oFileSize >= Constant.PHOTO_MAX_LENGTH) {
				DebugLog.Log("logddd", "이미지 용량 큼");
				// 이미지 용량 체크 true 
				AppData.getInstance().setPhotoSizeChk(true);
				
				Intent intent1 = new Intent();
				intent1.setAction("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL");
				intent1.putExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE", OpenApi.SEND_PHOTO_DATA_FAIL_MAX_LENGTH);
				sendBroadcast(intent1);
			}
			else {
				DebugLog.Log("logddd", "이미지 용량 적당");
				// 이미지 용량 체크 false 
				AppData.getInstance().setPhotoSizeChk(false);

				// 이미지 업로드
				httpClientManager.setPhotoUpload(full_oFile_URL, full_sFile_URL);

				// 파일 삭제 여부를 위해 설정
				AppData.getInstance().setPhotoSendPath(full_oFile_URL, full_sFile_URL);
				
				DebugLog.LogMultiline("ImageSend", String
						.format("Intent : %s\nImage Uri : %s\nsFile URL : %s\noFile URL : %s"
						, intent.getData(), mImageCaptureUri, full_sFile_URL, full_oFile_URL));
			}
		}
		else {
			DebugLog.Log("logddd", "이미지 파일없음 ");
			// 이미지 파일 없는 메시지
			Intent intent1 = new Intent();
			intent1.setAction("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL");
			intent1.putExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE", OpenApi.SEND_PHOTO_DATA_FAIL_NO_FILE);
			sendBroadcast(intent1);
		}
	}
	
	// 아이디 name으로 userid값 받아오기
	public String getUserID(String UN) {
		String userId = DatabaseManager.getInstance().selectUserId(UN);
		return userId;
	}
	
	/**
	 * This is called after the upload succeeds. Temporary files go first, then the talk row is
	 * written with the stored relative path. An empty path fails with code 2.
	 */
	public void sendPhotoMessage() {
		// 이전 임시 파일 삭제 
		FileUtilManager.delete(AppData.getInstance().getPhotoSendPath().getOpath());
		FileUtilManager.delete(AppData.getInstance().getPhotoSendPath().getSpath());
		
		// 전송 시간 구하기
		long currentTime = System.currentTimeMillis() / 1000L;
		
		// 저장 경로 값 가져오기
		String url = AppData.getInstance().getPhotoInfo().getPath();
		
		if(!url.equals("")) {
			DebugLog.LogMultiline("ImageSend", String.format("이미지 있음 : %s", url));
			
			MTalk talk = new MTalk();
			
			// 데이터 작성
			talk.setTalIdx(0);											// 무관
			talk.setVoiceIdx(0);										// 무관
			talk.setTalCode("P");										// 이미지 타입
			talk.setTalLevelType(AppData.getInstance().getTalkLevel()); // 해당 그룹
			talk.setTalData(url);										// 이미지 상대경로
			talk.setTalSDate((int)currentTime);							// 전송한 시간
			talk.setTalEDate((int)currentTime);							// 전송한 시간
			
			// 접속 그룹 정보
			talk.setTlIdx(AppData.getInstance().getConnectGroupInfo().getTlIdx());
			talk.setTlName(AppData.getInstance().getConnectGroupInfo().getTlName());
			
			// 사용자 정보
			talk.setCusNum(AppData.getInstance().getUserInfo().getCusNum());
			talk.setCusName(AppData.getInstance().getUserInfo().getCusName());
			talk.setTalOrder(0);
			
			// Photos always carry the current coordinates, whatever the level.
			talk.setTalLat(GPSTracker.getInstance().getLatitude());
			talk.setTalLon(GPSTracker.getInstance().getLongitude());
			
			DebugLog.LogMultiline("ImageSend", String.format("이미지 전송 위도 : %s\n이미지 전송 경도 : %s"
					, talk.getTalLat(), talk.getTalLon()));

			// 데이터 저장
			long tempIndex = DatabaseManager.getInstance().insertTalkData(talk);
			
			// 이미지 메시지 전송
			socketManager.sendPhotoMessage(url, (int)tempIndex, talk.getTalLat(), talk.getTalLon());
		}
		else {
			DebugLog.LogMultiline("ImageSend", String.format("이미지 없음 : %s", url));
			
			Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE", OpenApi.SEND_PHOTO_DATA_FAIL_NO_FILE);
			sendBroadcast(intent);
		}
	}
	
	// 음성 Push On
	public void sendVoiceOnMessage() {
		int voiceCusNum = AppData.getInstance().getVoiceInfo().getFromUserIndex();
		int myCusNum = AppData.getInstance().getUserInfo().getCusNum();
		
		String myTalkLevel = AppData.getInstance().getTalkLevel();
		String voiceTalkLevel = AppData.getInstance().getVoiceInfo().getFromTalkLevel();
		
		// 0 means the press may go out. 1 means another user holds the floor under the rules
		// below. 10 means the press came too soon after the last voice off. A voiceCusNum of 0 or
		// less means nobody holds the floor.
		byte errorCode = OpenApi.VOICE_ON_ERROR_OK;
		
		// 보통 : 다른 사용자 PTT On시
		if(myTalkLevel.equals("N") && voiceCusNum > 0 && myCusNum != voiceCusNum)
		{
			// Normal and report levels are blocked by any other speaker, whatever that speaker's
			// level.
			errorCode = OpenApi.VOICE_ON_ERROR_NO_PERMISSION;
		}
		// 보고 : 다른 사용자 PTT On시
		else if(myTalkLevel.equals("R") && voiceCusNum > 0 && myCusNum != voiceCusNum)
		{
			errorCode = OpenApi.VOICE_ON_ERROR_NO_PERMISSION;
		}
		// 전달 : 다른 사용자 PTT On 중이면서 상대 레벨이 전달일때
		else if(myTalkLevel.equals("C") && voiceCusNum > 0 && myCusNum != voiceCusNum && voiceTalkLevel.equals("C"))
		{
			// Convey level is blocked only when the other speaker is at convey or urgent level. A
			// normal or report speaker does not block it.
			errorCode = OpenApi.VOICE_ON_ERROR_NO_PERMISSION;
		}
		// 전달 : 다른 사용자 PTT On 중이면서 상대 레벨이 긴급일때
		else if(myTalkLevel.equals("C") && voiceCusNum > 0 && myCusNum != voiceCusNum && voiceTalkLevel.equals("U"))
		{
			errorCode = OpenApi.VOICE_ON_ERROR_NO_PERMISSION;
		}
		// 긴급 : 다른 사용자 긴급 PTT On시
		else if(myTalkLevel.equals("U") && voiceCusNum > 0 && myCusNum != voiceCusNum && voiceTalkLevel.equals("U"))
		{
			// Urgent level is blocked only by another urgent speaker, so it can press over normal,
			// report and convey speakers.
			errorCode = OpenApi.VOICE_ON_ERROR_NO_PERMISSION;
		}
		
		// 음성 Off 후 1초 지난 후에 가능
		if(System.currentTimeMillis() - AppData.getInstance().getVoiceOffTime() <= 1 * 1000) {
			// This check runs after the floor checks, so a press within 1000 ms of our own
			// voice-off reports code 10 even when code 1 also applies. With voice off at 5000 ms
			// and a press at 5800 ms, the gap is 800 ms and the press is refused. A press at 6001
			// ms passes this check.
			errorCode = OpenApi.VOICE_ON_ERROR_NEED_DELAY;
		}

		// PTT 불가능한 상태일시 Error Broadcast 처리
		if(errorCode != OpenApi.VOICE_ON_ERROR_OK) {
    		Intent intent = new Intent();
			intent.setAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_ERROR");
			intent.putExtra("galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_ERROR_CODE", (int)errorCode);
			sendBroadcast(intent);
		}
		// 가능한 경우 PTT 신호 전송
		else {
			double latitude = 0d;
			double longitude = 0d;
			
			// Coordinates go out only at urgent level. Every other level sends 0, 0.
			if (AppData.getInstance().getTalkLevel().equals("U")) {
				latitude = GPSTracker.getInstance().getLatitude();
				longitude = GPSTracker.getInstance().getLongitude();
				
				DebugLog.LogMultiline("ImageSend", String.format("긴급 음성 On 전송 위도 : %s\n긴급 음성 On 전송 경도 : %s", latitude, longitude));
	        }
			else {
				DebugLog.LogMultiline("ImageSend", String.format("다른 음성 On 전송 위도 : %s\n긴급 음성 On 전송 경도 : %s", latitude, longitude));
	        }
			
			socketManager.sendVoiceOn(latitude, longitude);
		}
	}
	
	// 음성 Push Off
	public void sendVoiceOffMessage() {
		// 음성 녹음 off
		if(AppData.getInstance().getVoiceInfo().getFromUserIndex() == AppData.getInstance().getUserInfo().getCusNum()) {
			// Recording stops first, then the empty final frame closes the stream, then the
			// voice-off signal is sent. Nothing is sent when the floor is not ours.
			audioInputManager.recordStop();
			
			// 음성 recorder 종료
			sendVoiceMessage(new byte[0], true);
			
			// 음성 Push Off 전송
			socketManager.sendVoiceOff();
		}
	}
	
	// 실제 음성 전송
	public void sendVoiceMessage(byte[] data, boolean isFinal) {
		// 녹음 종료시 무조건 전송
		if(isFinal) {
			// The final frame is sent even if the floor has already moved to someone else, so the
			// socket layer always gets the end of our recording.
			socketManager.sendVoiceMessage(data, isFinal);
		}
		// 내 index와 일치할 경우만 전송
		else {
			// Ordinary frames go out only while the floor belongs to this user. Frames encoded
			// after the floor changed are dropped here, though the input delegate still queues
			// them to the recorder.
			if(AppData.getInstance().getVoiceInfo().getFromUserIndex() == AppData.getInstance().getUserInfo().getCusNum()) {
				socketManager.sendVoiceMessage(data, isFinal);
			}
		}
	}
	
	// 채팅 레벨 설정
	public void setTalkLevel(String level) {
		AppData.getInstance().setTalkLevel(level);
	}
	public String getTalkLevel() {
		return AppData.getInstance().getTalkLevel();
	}
	
	// 접속 그룹 이름 반환
	public String getConnectedGroupName() {
		return AppData.getInstance().getConnectGroupInfo().getTlName();
	}
	
	// 접속 사용자 수 반환 (나포함)
	public int getConnectedUserCount() {
		// The +1 counts this user, who is added on top of the connected-user count.
		return DatabaseManager.getInstance().selectUserConnectedCount() + 1;
	}
	
	// 현재 네트워크 상태 반환
	public int getNetworkState() {
		Log.e("aaaa", "net..  "+AppData.getInstance().getNetworkState());
		return AppData.getInstance().getNetworkState();
	}
	
	// 권한 리스트 수신
	public Hashtable<String, Boolean> getGrantInfo() {
		AppData.GrantInfo grantInfo = AppData.getInstance().getGrantInfo();
		
		Hashtable<String, Boolean> result = new Hashtable<String, Boolean>();
		result.put("grUrgent", grantInfo.isGrUrgent());
		result.put("grConvey", grantInfo.isGrConvey());
		result.put("grReport", grantInfo.isGrReport());
		
		return result;
	}
	
	// 생방송 정보 조회
	public void getWowzaInfo(String info){
		httpClientManager.getWowza(info);
		
	}
	
	
	
	// 그룹 리스트 수신
	public ArrayList<Hashtable<String, Object>> getGroupList() {
		ArrayList<Hashtable<String, Object>> result = new ArrayList<Hashtable<String,Object>>();
		ArrayList<MGroup> list = DatabaseManager.getInstance().selectGroupAll();
		
		for(MGroup group: list) {
			Hashtable<String, Object> item = group.getHashtable();
			result.add(item);
		}
		
		return result;
	}
	
	// 사용자 리스트 수신
	public ArrayList<Hashtable<String, Object>> getUserList() {
		ArrayList<Hashtable<String, Object>> result = new ArrayList<Hashtable<String,Object>>();
		
		Hashtable<String, Object> myItem = new Hashtable<String, Object>();
		// This user is always first in the list and always reported as connected.
		myItem.put("index", AppData.getInstance().getUserInfo().getCusNum());
		myItem.put("name", AppData.getInstance().getUserInfo().getCusName());
		myItem.put("isConnected", true);
		result.add(myItem);
		
		ArrayList<MUser> list = DatabaseManager.getInstance().selectUserAll();
		for(MUser user: list) {
			Hashtable<String, Object> item = user.getHashtable();
			result.add(item);
		}
		
		return result;
	}
	
	// 공지사항 리스트 수신
	public ArrayList<Hashtable<String, Object>> getNoticeList() {
		ArrayList<Hashtable<String, Object>> result = new ArrayList<Hashtable<String,Object>>();
		ArrayList<MNotice> list = DatabaseManager.getInstance().selectNoticeAll();
		
		for(MNotice notice: list) {
			Hashtable<String, Object> item = notice.getHashtable();
			result.add(item);
		}
		
		return result;
	}
	
	// 사용자 위치 정보 전송
	public void sendLocationUpload(Boolean LocationOnOff) {
		// 사용자 위치 정보 on/off 값 설정
		AppData.getInstance().setLocationYN(LocationOnOff);
		
		// 1분 간격으로 현재 위치 정보 전송
		DebugLog.LogMultiline("logddd", String.format("LocationOnOff : %s", AppData.getInstance().getLocationYN().getLr_yn()));
		
		if(AppData.getInstance().getLocationYN().getLr_yn()) {
			if(mTask == null) {
				// Task and timer are created only when missing, so enabling again while running
				// adds no second schedule.
				mTask = new TimerTask() {
					@Override
					public void run() {
						httpClientManager.postLocation(AppData.getInstance().getUserInfo().getCusNum(), AppData.getInstance().getLocationInfo().getLr_idx());		
					}
				};
			}
			
			if(mTimer == null) {
				mTimer = new Timer();
				// The first upload runs at once (delay 0), then every 60 seconds on the timer's
				// own thread.
				mTimer.schedule(mTask, 0, 60 * 1000);
			}
		}
		else {
			if(mTask != null) {
				// A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped
				// and rebuilt on the next enable.
				mTimer.cancel();
				mTimer = null;
				mTask.cancel();
				mTask = null;
			}
			
			// 타이머 끊김시 위치 정보 초기화
			AppData.LocationInfo locationInfo = AppData.getInstance().new LocationInfo();
			// Turning location off resets lr_idx to 0 for the next upload session.
			locationInfo.setLr_idx(0);
			AppData.getInstance().setLocationInfo(locationInfo);
		}
	}
	
	// 현재 주소 알림
	public String getLocationAddr(double lat, double lon) {
		String lang = "";
		DebugLog.Log("Locale.getDefault().getCountry()", Locale.getDefault().getCountry());
		
		// The country code is sent as the language: "KR" becomes "ko", and any other code is sent
		// unchanged.
		lang = Locale.getDefault().getCountry();
		if(lang.equals("KR")) {
			lang = "ko";
		}
		httpClientManager.getLocaionAddr(lang, lat, lon);
		
		// This always returns an empty string. The address arrives in a GET_LOCATION_ADDR_SUCCESS
		// broadcast.
		return "";
	}
	
	// 사용자 호출 알림
	public void callUserAtIndex(int index) {
		// 사용자 호출 post 
		httpClientManager.postCallUser(index);
	}
	
	// TalkList 리스트 수신
	public ArrayList<Hashtable<String, Object>> getTalkList(int start, int len, String sch_date, int sch_group, String sch_talksys) {
		ArrayList<Hashtable<String, Object>> result = new ArrayList<Hashtable<String,Object>>();
		
		// The search spans one day, from 00:00 to 23:59 of sch_date, with both ends converted by
		// Converter.
		String s_date = sch_date + " 00:00";
		String e_date = sch_date + " 23:59";
		ArrayList<MTalk> list = DatabaseManager.getInstance().selectSearchTalk(start, len, Converter.dateStringToGmt(s_date), Converter.dateStringToGmt(e_date), sch_group, sch_talksys);
		
		for(MTalk talk: list) {
			Hashtable<String, Object> item = talk.getHashTable();
			result.add(item);
		}
		
		return result;
	}
	
	// 삭제 적용 DB INDEX
	public void deleteTalkAtIndex(int index) {
		// 음성/이미지 history인 경우 파일 삭제
		MTalk talk = DatabaseManager.getInstance().selectTalkAtIndex(index);
		// A talk already deleted (e.g. from the image viewer) has no row and no files left.
		if(talk == null) {
			return;
		}
		if(talk.getTalCode().equals("V")) {
			String voice_path = FileUtilManager.getVoiceFullPath(getContext(), talk.getTalSDate(), talk.getCusNum(), talk.getVoiceIdx());
			FileUtilManager.delete(voice_path);
		}
		else if(talk.getTalCode().equals("P")) {
			String o_image_path = FileUtilManager.getImageFullPath(getContext(), talk.getTalSDate(), talk.getTalData(), true);
			String image_path = FileUtilManager.getImageFullPath(getContext(), talk.getTalSDate(), talk.getTalData(), false);
			
			FileUtilManager.delete(o_image_path);
			FileUtilManager.delete(image_path);
		}
		
		// Files are removed first because their paths are built from this row.
		DatabaseManager.getInstance().deleteTalkAtIndex(index);
	}
	
	public boolean saveImage(Bitmap data) {
		boolean result = false;
		try {
			File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(sdDir, "Rimetalk");
			file.mkdirs();

			String photoFileName = Converter.nowTimeToDateStringWithFormat("yyyyMMddHHmmss") + ".jpg";
			String filename = file.getPath() + File.separator + photoFileName;
			File pictureFile = new File(filename);
		    
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// The file name has one-second resolution, so two saves in the same second write the
			// same file.
			data.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			// The media scan broadcast makes the picture visible to gallery apps. Any exception
			// makes this return false.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
			
			result = true;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 그룹 변경 (Index값)
	// 그룹 변경시 기존 그룹 수신기록은 삭제 처리하지 않음
	private void changeGroupAtIndex(int index, boolean isLevelChangeToNormal) {
		// Choosing the current group again only repeats the group-changed broadcast, and the
		// socket stays up.
		if(index == AppData.getInstance().getConnectGroupInfo().getTlIdx()) {
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED");
		}
		else {
			// tlname 가져오기 
			String tlName = DatabaseManager.getInstance().selectGroupNameAtIndex(index);
			
			// When isLevelChangeToNormal is false, the caller has already set the level and it is
			// kept.
			AppData.ConnectGroupInfo connectGroupInfo = AppData.getInstance().new ConnectGroupInfo();
			connectGroupInfo.setTlIdx(index);
			connectGroupInfo.setTlName(tlName);
			AppData.getInstance().setConnectGroupInfo(connectGroupInfo);
			
			// 그룹 변경시 노말 레벨 처리 (레벨 변경처리가 없는 경우가 있음)
			if(isLevelChangeToNormal)
				setTalkLevel("N");
			
			// 그룹 변경 소켓 끊기
			disconnect();
		}
	}
	
	public void changeGroupAtIndex(int index) {
		changeGroupAtIndex(index, true);
	}
	
	// 그룹 변경 (기본그룹)
	private void changeDefaultGroup() {
		// 나의 그룹값
		int myGroupIndex = AppData.getInstance().getUserInfo().getTlIdx();
		
		// 나의 그룹값으로 그룹 변경처리
		changeGroupAtIndex(myGroupIndex, false);
	}
	
	// 일반 그룹 변경
	public void changeNormalGroup() {
		if(getTalkLevel().equals("N")) {
			// 레벨이 normal 인 경우 채널 변경 알림만 전송
			sendBroadcast("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED");
		}
		else {
			// 레벨이 normal 이 아닌 경우
			setTalkLevel("N");
			// The level is set before the switch, and changeDefaultGroup passes false, so it is
			// not reset to normal.
			changeDefaultGroup();
		}
	}
	
	// 보고 그룹 변경
	public boolean changeReportGroup() {
		boolean result = false;
		
		// 그룹 index
		int myTlIndex = AppData.getInstance().getUserInfo().getTlIdx();
		
		int upperIndex = 0;
		
		// 상위 그룹 Index 조회
		try {
			upperIndex = DatabaseManager.getInstance().selectUpperGroupIndex();
			// An upper index of 0 means none exists: the user moves to their own group at normal
			// level and false is returned. A database error also returns false and changes
			// nothing.
			if(upperIndex == 0)
			{
				// 상위 그룹 값이 없는 경우 자신의 그룹으로 변경 처리
				changeGroupAtIndex(myTlIndex, true);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		
		// Report level is set before switching so the false flag keeps it.
		setTalkLevel("R");
		changeGroupAtIndex(upperIndex, false);
		result = true;
			
		return result;
	}
	
	// 긴급 그룹 변경
	public void changeUrgentGroup() {
		// The level is set first, and the default group switch keeps it. If already in the own
		// group, only the group-changed broadcast is sent.
		setTalkLevel("U");
		changeDefaultGroup();
	}
	
	// 전달 그룹 변경
	public void changeConveyGroup() {
		// Same order as urgent: the level first, then the switch that keeps it.
		setTalkLevel("C");
		changeDefaultGroup();
	}
	
	// 음성 로그 몇 개 쌓을 건지 설정
	public void setTalkLogCount(int talkLogCount) {
		AppData.getInstance().setTalkLogCount(talkLogCount);
	}
	
	public int getTalkLogCount() {
		return AppData.getInstance().getTalkLogCount();
	}
	
	// 이미지 로그 몇 개 쌓을 건지 설정
	public void setImageLogCount(int imageLogCount) {
		AppData.getInstance().setImageLogCount(imageLogCount);
	}
	
	public int getImageLogCount() {
		return AppData.getInstance().getImageLogCount();
	}
	
	// 이미지 Log 체크 목적의 idx
	public int getMinImageTalkIndex() {
		return AppData.getInstance().getMinImageTalkIndex();
	}
	
	// 음성 플레이
	public boolean voicePlay(int talIdx) {
		// This returns false when the row is missing, no read path exists, or the file is gone,
		// and true only when playback started.
		boolean result = false;
		
		MTalk talk = DatabaseManager.getInstance().selectTalkAtIndex(talIdx);
		if(talk != null) {
			String path = FileUtilManager.getInstance().getVoiceReadPathWithTalk(talk);
			if(path != null && path.length() != 0) {
				if(FileUtilManager.getInstance().isExists(path)) {
					audioPlayerManager.playStart(talIdx, path);
					result = true;
				}
			}
		}
		return result;
	}
	
	public void voiceStop() {
		audioPlayerManager.playStop();
	}
	
	// 블루투스 연결 요청
	public void bluetoothConnect() {
		deviceManager.connect();
	}
	
	// 블루투스 연결 해제
	public void bluetoothDisconnect() {
		deviceManager.disconnect();
	}
	
	public boolean isBluetoothConnected() {
		return deviceManager.isConnected();
	}
	
	// 메시지 전송
	private void sendBroadcast(String action) {
		if(getInstance().context != null) {
			DebugLog.Log(TAG, "Broadcast::" + action);
			Intent intent = new Intent();
			intent.setAction(action);
			// setPackage limits delivery to this app's own receivers. Nothing is sent when there
			// is no context, before init or after destroy.
			intent.setPackage(getInstance().context.getPackageName());
			getInstance().context.sendBroadcast(intent);
		}
	}
	
	public void sendBroadcast(Intent intent) {
		if(getInstance().context != null) {
			DebugLog.Log(TAG, "Broadcast::" + intent.getAction());
			// The caller's intent is changed in place by setting its package.
			intent.setPackage(getInstance().context.getPackageName());
			getInstance().context.sendBroadcast(intent);
		}
	}
	
	// 필터
	public IntentFilter getIntentFilter() {
		// Receivers register this filter to get the SDK's broadcasts. An action sent above but
		// left out here does not reach them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.CONNECT");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.DISCONNECT");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECONNECT_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.NETWORK_STATE_CHANGED");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_TEXT_DATA");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_PHOTO_DATA");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_DATA");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_ERROR");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_ERROR");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.LOGIN_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.CALL_USER_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.CALL_USER_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.POST_LOCATION_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.POST_LOCATION_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_CONNECTED");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_DISCONNECTED");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_DOWN");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_UP");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.VOICE_PLAY_END");
		
		// 전체 삭제
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.CLEAR_SUCCESS");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.CLEAR_FAIL");
		intentFilter.addAction("galsavo.com.rimetalk.sdk.common.action.NETWORK_FAIL");
		
		return intentFilter;
	}
	
	
}
