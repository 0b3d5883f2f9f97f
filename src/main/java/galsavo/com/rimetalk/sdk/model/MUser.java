/*
 * Holds one user's number, name, ID and online and default flags, with int and boolean forms of
 * each flag. It exposes a Hashtable view keyed like MGroup's, with index, name and isConnected.
 */
package galsavo.com.rimetalk.sdk.model;

import java.util.Hashtable;

public class MUser
{
    private int cusNum = 0;
    private String cusName = "";
    private String cusId = "";
    private boolean isOnline = false;
    private boolean isDefault = false;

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

    public String getCusId() {
        return cusId;
    }

    public void setCusId(String cusId) {
        this.cusId = cusId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getOnlineToInt() {
        return isOnline ? 1 : 0;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Only exactly 1 sets the flag; 0, 2 or -1 all give false, so getOnlineToInt round-trips only
     * 0 and 1. setIsDefault(int) behaves the same way.
     */
    public void setIsOnline(int value) {
        this.isOnline = value == 1 ? true : false;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getDefaultToInt() {
        return isDefault ? 1 : 0;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsDefault(int value) {
        this.isDefault = value == 1 ? true : false;
    }


    /**
     * cusNum goes under "index" and the online flag under "isConnected", while cusId and isDefault
     * are left out. A null name would make Hashtable.put throw NullPointerException.
     */
    public Hashtable<String,Object> getHashtable() {
        Hashtable<String,Object> item = new Hashtable<>();

        item.put("index",getCusNum());
        item.put("name",getCusName());
        boolean isConnected = isOnline();
        item.put("isConnected",isConnected);

        return item;
    }
}
