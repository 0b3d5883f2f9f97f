/*
 * Defines the shared vocabulary for the talk SDK as compile-time constants: event names under the
 * ".action." prefix, keys for values carried with those events under ".extra.", small integer
 * codes for states and failure reasons, and short string keys for fields of user, group, talk,
 * video and notice list items. The code holds no state and runs no logic. Senders and listeners
 * agree only by using the same constant, so an event name and its extras key must match exactly on
 * both sides.
 */
package galsavo.com.rimetalk.sdk.common;

/**
 * Every member is a public static final String or int set from a literal, so Java inlines each
 * value into the classes that use it. After a value changes, every dependent class must be
 * recompiled, or it keeps the old value.
 */
public class OpenApi {

	/**
	 * Most events come in SUCCESS and FAIL pairs, and most FAIL events have a matching
	 * EXTRA_..._FAIL_CODE key below. For example, ACTION_SEND_TEXT_DATA_FAIL goes with
	 * EXTRA_SEND_TEXT_DATA_FAIL_CODE.
	 */
	public static final String ACTION_CONNECT = "galsavo.com.rimetalk.sdk.common.action.CONNECT";
	public static final String ACTION_LOGIN_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.LOGIN_SUCCESS";
	public static final String ACTION_LOGIN_FAIL = "galsavo.com.rimetalk.sdk.common.action.LOGIN_FAIL";
	public static final String ACTION_CONNECT_GROUP_CHANGED = "galsavo.com.rimetalk.sdk.common.action.CONNECT_GROUP_CHANGED";
	public static final String ACTION_USER_LIST_CHANGED_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_SUCCESS";
	public static final String ACTION_USER_LIST_CHANGED_FAIL = "galsavo.com.rimetalk.sdk.common.action.USER_LIST_CHANGED_FAIL";
	public static final String ACTION_RECONNECT_FAIL = "galsavo.com.rimetalk.sdk.common.action.RECONNECT_FAIL";
	public static final String ACTION_CALL_USER_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.CALL_USER_SUCCESS";
	public static final String ACTION_CALL_USER_FAIL = "galsavo.com.rimetalk.sdk.common.action.CALL_USER_FAIL";
	public static final String ACTION_OTHER_LOGIN_USER_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_SUCCESS";
	public static final String ACTION_OTHER_LOGIN_USER_FAIL = "galsavo.com.rimetalk.sdk.common.action.OTHER_LOGIN_USER_FAIL";
	public static final String ACTION_CLEAR_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.CLEAR_SUCCESS";
	public static final String ACTION_CLEAR_FAIL = "galsavo.com.rimetalk.sdk.common.action.CLEAR_FAIL";
	public static final String ACTION_NETWORK_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.NETWORK_SUCCESS";
	public static final String ACTION_NETWORK_FAIL = "galsavo.com.rimetalk.sdk.common.action.NETWORK_FAIL";
	/**
	 * NETWORK_STATE_CHANGED is a single event rather than a SUCCESS/FAIL pair, and its matching
	 * key is EXTRA_NETWORK_STATE.
	 */
	public static final String ACTION_NETWORK_STATE_CHANGED = "galsavo.com.rimetalk.sdk.common.action.NETWORK_STATE_CHANGED";
	public static final String ACTION_BLUETOOTH_CONNECTED = "galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_CONNECTED";
	public static final String ACTION_BLUETOOTH_DISCONNECTED = "galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_DISCONNECTED";
	/**
	 * PUSH_DOWN and PUSH_UP have no matching extras key, so the event name alone carries the
	 * signal.
	 */
	public static final String ACTION_BLUETOOTH_PUSH_DOWN = "galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_DOWN";
	public static final String ACTION_BLUETOOTH_PUSH_UP = "galsavo.com.rimetalk.sdk.common.action.BLUETOOTH_PUSH_UP";
	public static final String ACTION_SEND_TEXT_DATA_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_SUCCESS";
	public static final String ACTION_SEND_TEXT_DATA_FAIL = "galsavo.com.rimetalk.sdk.common.action.SEND_TEXT_DATA_FAIL";
	public static final String ACTION_SEND_PHOTO_DATA_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_SUCCESS";
	public static final String ACTION_SEND_PHOTO_DATA_FAIL = "galsavo.com.rimetalk.sdk.common.action.SEND_PHOTO_DATA_FAIL";
	/**
	 * Voice ON and voice OFF each have both a DATA event and an ERROR event, and each has its own
	 * extras key for the data and for the error code.
	 */
	public static final String ACTION_RECEIVE_TEXT_DATA = "galsavo.com.rimetalk.sdk.common.action.RECEIVE_TEXT_DATA";
	public static final String ACTION_RECEIVE_PHOTO_DATA = "galsavo.com.rimetalk.sdk.common.action.RECEIVE_PHOTO_DATA";
	public static final String ACTION_RECEIVE_VOICE_ON_DATA = "galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_DATA";
	public static final String ACTION_RECEIVE_VOICE_ON_ERROR = "galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_ON_ERROR";
	public static final String ACTION_RECEIVE_VOICE_OFF_DATA = "galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_DATA";
	public static final String ACTION_RECEIVE_VOICE_OFF_ERROR = "galsavo.com.rimetalk.sdk.common.action.RECEIVE_VOICE_OFF_ERROR";
	public static final String ACTION_VOICE_PLAY_END = "galsavo.com.rimetalk.sdk.common.action.VOICE_PLAY_END";
	public static final String ACTION_DISCONNECT = "galsavo.com.rimetalk.sdk.common.action.DISCONNECT";
	public static final String ACTION_POST_LOCATION_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.POST_LOCATION_SUCCESS";
	public static final String ACTION_POST_LOCATION_FAIL = "galsavo.com.rimetalk.sdk.common.action.POST_LOCATION_FAIL";
	public static final String ACTION_GET_NOTICE_LIST_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_SUCCESS";
	public static final String ACTION_GET_NOTICE_LIST_FAIL = "galsavo.com.rimetalk.sdk.common.action.GET_NOTICE_LIST_FAIL";
	public static final String ACTION_GET_LOCATION_ADDR_SUCCESS = "galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_SUCCESS";
	public static final String ACTION_GET_LOCATION_ADDR_FAIL = "galsavo.com.rimetalk.sdk.common.action.GET_LOCATION_ADDR_FAIL";

	/**
	 * Every key shares the ".extra." prefix, which keeps it distinct from the ".action." names
	 * even where the suffix is the same. Examples are EXTRA_BLUETOOTH_DISCONNECTED beside
	 * ACTION_BLUETOOTH_DISCONNECTED, and EXTRA_VOICE_PLAY_END beside ACTION_VOICE_PLAY_END.
	 */
	public static final String EXTRA_LOGIN_FAIL_STEP = "galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_STEP";
	public static final String EXTRA_LOGIN_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.LOGIN_FAIL_CODE";
	public static final String EXTRA_USER_LIST_CHANGED_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.USER_LIST_CHANGED_FAIL_CODE";
	public static final String EXTRA_CALL_USER_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.CALL_USER_FAIL_CODE";
	public static final String EXTRA_OTHER_LOGIN_USER_SUCCESS_VALUE = "galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_SUCCESS_VALUE";
	public static final String EXTRA_OTHER_LOGIN_USER_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.OTHER_LOGIN_USER_FAIL_CODE";
	public static final String EXTRA_NETWORK_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.NETWORK_FAIL_CODE";
	public static final String EXTRA_NETWORK_STATE = "galsavo.com.rimetalk.sdk.common.extra.NETWORK_STATE";
	public static final String EXTRA_BLUETOOTH_DISCONNECTED = "galsavo.com.rimetalk.sdk.common.extra.BLUETOOTH_DISCONNECTED";
	public static final String EXTRA_SEND_TEXT_DATA_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.SEND_TEXT_DATA_FAIL_CODE";
	public static final String EXTRA_SEND_PHOTO_DATA_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.SEND_PHOTO_DATA_FAIL_CODE";
	public static final String EXTRA_RECEIVE_TEXT_DATA = "galsavo.com.rimetalk.sdk.common.extra.RECEIVE_TEXT_DATA";
	public static final String EXTRA_RECEIVE_PHOTO_DATA = "galsavo.com.rimetalk.sdk.common.extra.RECEIVE_PHOTO_DATA";
	public static final String EXTRA_RECEIVE_VOICE_ON_DATA = "galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_DATA";
	public static final String EXTRA_RECEIVE_VOICE_ON_ERROR_CODE = "galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_ON_ERROR_CODE";
	public static final String EXTRA_RECEIVE_VOICE_OFF_DATA = "galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_DATA";
	public static final String EXTRA_RECEIVE_VOICE_OFF_ERROR_CODE = "galsavo.com.rimetalk.sdk.common.extra.RECEIVE_VOICE_OFF_ERROR_CODE";
	public static final String EXTRA_VOICE_PLAY_END = "galsavo.com.rimetalk.sdk.common.extra.VOICE_PLAY_END";
	public static final String EXTRA_POST_LOCATION_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.POST_LOCATION_FAIL_CODE";
	public static final String EXTRA_GET_NOTICE_LIST_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.GET_NOTICE_LIST_FAIL_CODE";
	public static final String EXTRA_GET_LOCATION_ADDR_FAIL_CODE = "galsavo.com.rimetalk.sdk.common.extra.GET_LOCATION_ADDR_FAIL_CODE";
	public static final String EXTRA_LOCATION_ADDR = "galsavo.com.rimetalk.sdk.common.extra.LOCATION_ADDR";

	/**
	 * Integer codes are unique only within their own group. The value 0 stands for FAIL_CHECK
	 * here, for UNKNOWN in both send groups, for DISCONNECT, for BLUETOOTH_OK and for both voice
	 * OKs. A code must therefore be read against the event and extra it arrived with.
	 */
	public static final int SEND_NETWORK_DATA_FAIL_CHECK = 0;

	/**
	 * The text and photo failure groups use the same numbers with different meanings. For example,
	 * 2 means an unsupported encoding for text but a missing file for photos.
	 */
	public static final int SEND_TEXT_DATA_FAIL_UNKNOWN = 0;
	public static final int SEND_TEXT_DATA_FAIL_MAX_LENGTH = 1;
	public static final int SEND_TEXT_DATA_FAIL_UNSUPPORTED_ENCODING = 2;

	public static final int SEND_PHOTO_DATA_FAIL_UNKNOWN = 0;
	public static final int SEND_PHOTO_DATA_FAIL_MAX_LENGTH = 1;
	public static final int SEND_PHOTO_DATA_FAIL_NO_FILE = 2;

	/**
	 * The network states rise from 0 (disconnected) through 1 (connect delay) to 2 (connected).
	 */
	public static final int STATE_NETWORK_DISCONNECT = 0;
	public static final int STATE_NETWORK_CONNECT_DELAY = 1;
	public static final int STATE_NETWORK_CONNECT = 2;

	/**
	 * Here 0 is the OK state, and 1 to 3 each name a separate Bluetooth condition: NOPARING,
	 * FAILED and BT_OFF.
	 */
	public static final int STATE_BLUETOOTH_OK = 0;
	public static final int STATE_BLUETOOTH_NOPARING = 1;
	public static final int STATE_BLUETOOTH_FAILED = 2;
	public static final int STATE_BLUETOOTH_BT_OFF = 3;

	/**
	 * The voice ON codes are 0, 1 and 10, with nothing in between. The OFF group below uses a
	 * different numbering: no permission is 1 for ON but 2 for OFF, so codes from the two groups
	 * cannot be swapped.
	 */
	public static final int VOICE_ON_ERROR_OK = 0;
	public static final int VOICE_ON_ERROR_NO_PERMISSION = 1;
	public static final int VOICE_ON_ERROR_NEED_DELAY = 10;

	/**
	 * OK is 0 in both voice groups. The value 3 appears only in this group, as NO_TALK.
	 */
	public static final int VOICE_OFF_ERROR_OK = 0;
	public static final int VOICE_OFF_ERROR_NO_PERMISSION = 2;
	public static final int VOICE_OFF_ERROR_NO_TALK = 3;

	/**
	 * These step numbers share the LOGIN name with EXTRA_LOGIN_FAIL_STEP. They run from 0 to 3 in
	 * the order LOGIN, GROUP_LIST, SERVER, GRANT.
	 */
	public static final int LOGIN_STEP_LOGIN = 0;
	public static final int LOGIN_STEP_GROUP_LIST = 1;
	public static final int LOGIN_STEP_SERVER = 2;
	public static final int LOGIN_STEP_GRANT = 3;

	/**
	 * User item keys and group item keys share the strings "index", "name" and "isConnected", so
	 * one map key reads the same field from either kind of item. Group items also have depth,
	 * upperIndex and isMyGroup.
	 */
	public static final String KEY_USER_LIST_ITEM_INDEX = "index";
	public static final String KEY_USER_LIST_ITEM_NAME = "name";
	public static final String KEY_USER_LIST_ITEM_IS_CONNECTED = "isConnected";
	public static final String KEY_GROUP_LIST_ITEM_INDEX = "index";
	public static final String KEY_GROUP_LIST_ITEM_NAME = "name";
	public static final String KEY_GROUP_LIST_ITEM_DEPTH = "depth";
	public static final String KEY_GROUP_LIST_ITEM_UPPER_INDEX = "upperIndex";
	public static final String KEY_GROUP_LIST_ITEM_IS_CONNECTED = "isConnected";
	public static final String KEY_GROUP_LIST_ITEM_IS_MY_GROUP = "isMyGroup";

	/**
	 * Talk item keys are camelCase. Several fields appear twice, once as a raw value and once in a
	 * _STRING form: duration, talSDate and talEDate. Code that reads a talk item must pick the key
	 * for the form it needs.
	 */
	public static final String KEY_TALK_LIST_ITEM_TAL_IDX = "talIdx";
	public static final String KEY_TALK_LIST_ITEM_TL_IDX = "tlIdx";
	public static final String KEY_TALK_LIST_ITEM_TL_NAME = "tlName";
	public static final String KEY_TALK_LIST_ITEM_CUS_NUM = "cusNum";
	public static final String KEY_TALK_LIST_ITEM_CUS_NAME = "cusName";
	public static final String KEY_TALK_LIST_ITEM_TAL_ORDER = "talOrder";
	public static final String KEY_TALK_LIST_ITEM_TAL_CODE_NAME = "talCodeName";
	public static final String KEY_TALK_LIST_ITEM_TAL_CODE = "talCode";
	public static final String KEY_TALK_LIST_ITEM_VOICE_IDX = "voiceIdx";
	public static final String KEY_TALK_LIST_ITEM_TAL_DATA = "talData";
	public static final String KEY_TALK_LIST_ITEM_DURATION = "duration";
	public static final String KEY_TALK_LIST_ITEM_DURATION_STRING = "durationString";
	public static final String KEY_TALK_LIST_ITEM_TAL_LAT = "talLat";
	public static final String KEY_TALK_LIST_ITEM_TAL_LON = "talLon";
	public static final String KEY_TALK_LIST_ITEM_TAL_S_DATE = "talSDate";
	public static final String KEY_TALK_LIST_ITEM_TAL_S_DATE_STRING = "talSDateString";
	public static final String KEY_TALK_LIST_ITEM_TAL_E_DATE = "talEDate";
	public static final String KEY_TALK_LIST_ITEM_TAL_E_DATE_STRING = "talEDateString";
	public static final String KEY_TALK_LIST_ITEM_IS_SELF = "isSelf";
	public static final String KEY_TALK_LIST_ITEM_TAL_LEVEL_TYPE = "talLevelType";
	/**
	 * Video item keys use snake_case, unlike talk keys. The group name is "tl_name" here but
	 * "tlName" in talk items, and the person's name is plain "name", the same string as the user
	 * and group name keys. A lookup that uses another list's key spelling finds nothing.
	 */
	public static final String KEY_VIDEO_LIST_ITEM_LIST_IDX = "list_idx";
	public static final String KEY_VIDEO_LIST_ITEM_FILE_IDX = "file_idx";
	public static final String KEY_VIDEO_LIST_ITEM_CUS_NAME = "name";
	public static final String KEY_VIDEO_LIST_ITEM_GROUP_NAME = "tl_name";
	public static final String KEY_VIDEO_LIST_ITEM_START_DATE = "start_date";
	public static final String KEY_VIDEO_LIST_ITEM_END_DATE = "end_date";
	public static final String KEY_VIDEO_LIST_ITEM_VIDEO_URL = "video_url";
	public static final String KEY_VIDEO_LIST_CUS_NUM = "user_number";

	/**
	 * All three grant keys start with "gr" and differ only in the word after it.
	 */
	public static final String KEY_GRANT_URGENT = "grUrgent";// 긴급
	public static final String KEY_GRANT_REPORT = "grReport";// 보고
	public static final String KEY_GRANT_CONVEY = "grConvey";// 지시

	/**
	 * Apart from N for normal, the level letters U, R and C match the urgent, report and convey
	 * grant keys above. Each level is a single uppercase letter, and Java string equality is
	 * case-sensitive.
	 */
	public static final String KEY_TALK_LEVEL_NORMAL = "N";
	public static final String KEY_TALK_LEVEL_URGENT = "U";
	public static final String KEY_TALK_LEVEL_REPORT = "R";
	public static final String KEY_TALK_LEVEL_CONVEY = "C";

	/**
	 * "A" stands beside the three single-type letters T, P and V as a fourth value of its own. It
	 * differs from each of those three letters.
	 */
	public static final String KEY_TALK_TYPE_TEXT = "T";
	public static final String KEY_TALK_TYPE_PHOTO = "P";
	public static final String KEY_TALK_TYPE_VOICE = "V";
	public static final String KEY_TALK_TYPE_ALL = "A";

	/**
	 * Every notice item key carries the "nt" prefix, and none of them matches a key from any other
	 * list.
	 */
	public static final String KEY_NOTICE_LIST_ITEM_INDEX = "ntIdx";
	public static final String KEY_NOTICE_LIST_ITEM_TITLE = "ntTitle";
	public static final String KEY_NOTICE_LIST_ITEM_CONTENT = "ntContent";
	public static final String KEY_NOTICE_LIST_ITEM_DATE = "ntDate";

	/**
	 * Album, camera and crop get the distinct values 0, 1 and 2, so each source can be told apart
	 * by its number alone.
	 */
	public static final int PICK_FROM_ALBUM = 0;
	public static final int PICK_FROM_CAMERA = 1;
	public static final int CROP_FROM_CAMERA = 2;

}
