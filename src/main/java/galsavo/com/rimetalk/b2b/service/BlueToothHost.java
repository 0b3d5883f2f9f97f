/*
 * Declares the single callback through which a host receives Bluetooth events, together with the
 * integer codes for talk types and for those events.
 */
package galsavo.com.rimetalk.b2b.service;

public interface BlueToothHost {

    /** talk type **/
    public static final int TALK_T_UNCHECK = 0;
    public static final int TALK_T_NORMAL = 1;
    public static final int TALK_T_EMERGENCY = 2;
    public static final int TALK_T_ANSWER = 3;
    public static final int TALK_T_CONVEY = 4;
    /**
     * Shares the value 0 with TALK_T_UNCHECK, so the two cannot be told apart at runtime.
     */
    public static final int TALK_T_OFF = 0;        // TALK OFF
    /**
     * One past the highest talk type (TALK_T_CONVEY is 4), usable as an exclusive upper bound.
     */
    public static final int TALK_T_MAX = 5;        // max

    /* bluetooth event **/
    public static final int BT_BARCODE_BTN_EVT 	= 1;
    public static final int BT_TALK_ON_BTN_EVT 	= 2;
    public static final int BT_TALK_OFF_BTN_EVT 	= 3;
    public static final int BT_CONNECT_EVT 		= 4;
    public static final int BT_DISCONNECT_EVT 	= 5;
    public static final int BT_NOT_ACCEPT_CHANNEL = 10;
    public static final int BT_UNSELECT_TALK_TYPE = 11;



    public void setBlueToothState(int evt);
}
