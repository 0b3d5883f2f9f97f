package galsavo.com.rimetalk.sdk.httpclient.delegate;

/**
 * Callbacks for the results of the SDK's HTTP requests. Each request has a Success and a Fail
 * method, and every Fail method gets an int failCode. Some successes also carry a value.
 * getOtherLoginUserSuccess reports whether another login exists for this user.
 * getLocationAddrSuccess and getWowzaSuccess each pass an address string.
 */
public interface HTTPClientDelegate {

    //접속 서버 정보

    /**
     * 서버 정보 요청 성공
     */
    void getServerSuccess();

    /**
     * 서버 정보 요청 실패
     */
    void getServerFail(int failCode);

    //로그인

    /**
     * 로그인 성공
     */
    void getLoginSuccess();

    /**
     * 로그인 실패
     */
    void getLoginFail(int failCode);

    /**
     * 이 앱에 또 다른 로그인 유저 (TRUE, FALSE)
     */
    void getOtherLoginUserSuccess(boolean value);

    /**
     * 이 앱에 또 다른 로그인 유저 실패
     */
    void getOtherLoginUserFail(int failCode);

    //사용자 정보

    /**
     * 사용자 목록 성공
     */
    void getUserListSuccess();

    /**
     * 사용자 목록 실패
     */
    void getUserListFail(int failCode);

    //그룹 정보

    /**
     * 그룹 목록 성공
     */
    void getGroupListSuccess();

    /**
     * 그룹 목록 실패
     */
    void getGroupListFail(int failCode);

    /**
     * 그룹 설정 성공
     */
    void getGrantSuccess();

    /**
     * 그룹 설정 실패
     */
    void getGrantFail(int failCode);


    //녹음파일 전송

    /**
     * 녹음파일 전송 성공
     */
    void setStreamingSuccess();

    /**
     * 녹음파일 전송 실패
     */
    void setStreamingFail(int failCode);

    /**
     * 녹음파일 전송 closing 성공
     */
    void closeStreamingSuccess();

    /**
     * 녹음파일 전송 closing 실패
     */
    void closeStreamingFail(int failCode);


    //공지

    /**
     * 공지
     */
    void getNoticeListSuccess();

    /**
     * 공지 실패
     */
    void getNoticeListFail(int failCode);


    //위치정보

    /**
     * 위치정보 전송 성공
     */
    void postLocationSuccess();

    /**
     * 위치정보 전송 실패
     */
    void postLocationFail(int failCode);

    /**
     * 위치정보 받기 성공
     */
    void getLocationAddrSuccess(String addr);

    /**
     * 위치정보 받기 실패
     */
    void getLocationAddrFail(int failCode);

    //사진/동영상

    /**
     * 사진 업로드 성공
     */
    void postPhotoUploadSuccess();

    /**
     * 사진 업로드 실패
     */
    void postPhotoUploadFail(int failCode);

    /**
     * 동영상 받기 성공
     */
    void getVideoSuccess();

    /**
     * 동영상 받기 실패
     */
    void getVideoFail(int failCode);


    //Wowza

    /**
     * Wowza IP 받기 성공
     */
    void getWowzaSuccess(String addr);

    /**
     * Wowza IP 받기 실패
     */
    void getWowzaFail(int failCode);

    /**
     * 촬영 알림
     */
    void postCallUserSuccess();

    /**
     * 촬영 알림 실패
     */
    void postCallUserFail(int failCode);



}
