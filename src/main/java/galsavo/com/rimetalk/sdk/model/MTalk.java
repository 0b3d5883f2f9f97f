/*
 * Models one talk record: its identifiers, group and sender, level code, text, start and end times
 * as int timestamps, order and coordinates. getHashTable flattens it into a Hashtable and adds
 * derived values. The formatted dates and the duration are computed through Converter. isSelf is
 * found by comparing the sender with the logged-in user in AppData.
 */
package galsavo.com.rimetalk.sdk.model;

import java.util.Hashtable;

import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.Converter;
import galsavo.com.rimetalk.sdk.common.DebugLog;

public class MTalk {

    private long voiceIdx = 0;
    private long tempTalIdx = 0;
    private long talIdx = 0;
    private String talCode = "";
    private String talLevelType = "";
    private String talData = "";
    /**
     * Start and end times are int timestamps that Converter treats as GMT times, both for
     * formatting and for the duration.
     */
    private int talSDate = 0;
    private int talEDate = 0;
    private int tlIdx = 0;
    private String tlName = "";
    private long cusNum = 0;
    private String cusName = "";
    private long talOrder = 0;
    private double talLat = 0;
    private double talLon = 0;


    public long getVoiceIdx() {
        return voiceIdx;
    }

    public void setVoiceIdx(long voiceIdx) {
        this.voiceIdx = voiceIdx;
    }

    public long getTempTalIdx() {
        return tempTalIdx;
    }

    public void setTempTalIdx(long tempTalIdx) {
        this.tempTalIdx = tempTalIdx;
    }

    public long getTalIdx() {
        return talIdx;
    }

    public void setTalIdx(long talIdx) {
        this.talIdx = talIdx;
    }

    public String getTalCode() {
        return talCode;
    }

    public void setTalCode(String talCode) {
        this.talCode = talCode;
    }

    public String getTalLevelType() {
        return talLevelType;
    }

    public void setTalLevelType(String talLevelType) {
        this.talLevelType = talLevelType;
    }

    /**
     * Maps a level constant to a one-letter code; for example, Constant.TALK_LEVEL_URGENT gives
     * "U". A byte matching none of the four constants leaves the previous value unchanged, which
     * is "" by default.
     */
    public void setTalLevelType(byte talkLevel) {

        if (talkLevel == Constant.TALK_LEVEL_NORMAL) {
            this.talLevelType = "N";
        } else if (talkLevel == Constant.TALK_LEVEL_CONVEY) {
            this.talLevelType = "C";
        } else if (talkLevel == Constant.TALK_LEVEL_REPORT) {
            this.talLevelType = "R";
        } else if (talkLevel == Constant.TALK_LEVEL_URGENT) {
            this.talLevelType = "U";
        }
    }

    public String getTalData() {
        return talData.trim();
    }

    public void setTalData(String talData) {
        // Trimming here means a null argument throws NullPointerException, and stored text never
        // has leading or trailing whitespace.
        this.talData = talData.trim();
    }

    public int getTalSDate() {
        return talSDate;
    }

    public void setTalSDate(int talSDate) {
        this.talSDate = talSDate;
    }

    public int getTalEDate() {
        return talEDate;
    }

    public void setTalEDate(int talEDate) {
        this.talEDate = talEDate;
    }

    public int getTlIdx() {
        return tlIdx;
    }

    public void setTlIdx(int tlIdx) {
        this.tlIdx = tlIdx;
    }

    public String getTlName() {
        return tlName;
    }

    public void setTlName(String tlName) {
        this.tlName = tlName;
    }

    public long getCusNum() {
        return cusNum;
    }

    public void setCusNum(long cusNum) {
        this.cusNum = cusNum;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public long getTalOrder() {
        return talOrder;
    }

    public void setTalOrder(long talOrder) {
        this.talOrder = talOrder;
    }



    public double getTalLat() {
        return talLat;
    }

    public void setTalLat(double talLat) {
        this.talLat = talLat;
    }

    public double getTalLon() {
        return talLon;
    }

    public void setTalLon(double talLon) {
        this.talLon = talLon;
    }

    /**
     * Logs a subset of the fields on one line through DebugLog under tag MTalk; the names, codes,
     * level and order are not included.
     */
    public void printData() {
        DebugLog.Log("MTalk", String.format("TalIdx: %s, TempTalIdx: %s, CusNum: %s, Data: %s, SDate: %s, EDate: %s, Lat: %s, Lon: %s"
                , this.getTalIdx(), this.getTempTalIdx(), this.getCusNum(), this.getTalData(), this.getTalSDate(), this.getTalEDate(), this.getTalLat(), this.getTalLon()));
    }


    /**
     * Each call recomputes the derived entries, so isSelf reflects the user in AppData at that
     * moment. Hashtable rejects null values, so tlName, cusName, talCode and talLevelType must not
     * have been set to null; primitives are autoboxed.
     */
    public Hashtable<String,Object> getHashTable() {
        Hashtable<String,Object> item = new Hashtable<>();
        item.put("voiceIdx",getVoiceIdx());
        item.put("talIdx",getTalIdx());
        item.put("tlIdx",getTlIdx());
        item.put("tlName",getTlName());
        item.put("cusName",getCusName());
        item.put("cusNum",getCusNum());
        item.put("talCode", getTalCode());
        item.put("talData", getTalData());
        item.put("talSDate",getTalSDate());
        item.put("talEDate",getTalEDate());
        item.put("talSDateString",getTalSDateString());
        item.put("talEDateString",getTalEDateString());
        item.put("talLevelType",getTalLevelType());
        item.put("talOrder",getTalOrder());
        item.put("talLat",getTalLat());
        item.put("talLon",getTalLon());
        item.put("isSelf",isSelf());
        item.put("duration",getDuration());
        item.put("durationString",getDurationString());
        return item;

    }

    /**
     * Formats the start time as "yyyy-MM-dd HH:mm", to minute precision, through Converter;
     * getTalEDateString does the same for the end time.
     */
    public String getTalSDateString() {
        return Converter.gmtTimeToDateStringWithFormat(getTalSDate(), "yyyy-MM-dd HH:mm");
    }
    public String getTalEDateString() {
        return Converter.gmtTimeToDateStringWithFormat(getTalEDate(), "yyyy-MM-dd HH:mm");
    }

    /**
     * Compares the sender's cusNum, held here as a long, with the logged-in user's cusNum from
     * AppData. A talk left at the default cusNum 0 counts as self only if that user's number is
     * also 0.
     */
    public boolean isSelf() {
        return getCusNum() ==  AppData.getInstance().getUserInfo().getCusNum() ? true : false;
    }

    /**
     * Both duration methods hand Converter the start time first and the end time second;
     * getDurationString gives the text form of the same span.
     */
    public long getDuration() {
        return  Converter.gmtTimeDiff(getTalSDate(),getTalEDate());
    }

    public String getDurationString() {
        return Converter.gmtTimeDiffToString(getTalSDate(),getTalEDate());
    }
}
