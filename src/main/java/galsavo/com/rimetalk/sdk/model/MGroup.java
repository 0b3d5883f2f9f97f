/*
 * Holds one group's index, name, tree depth and parent index, and converts it into a Hashtable.
 * The table also flags whether this is the group the user is connected to and whether it is the
 * user's own group, by comparing the group's index with tlIdx values read from AppData.
 */
package galsavo.com.rimetalk.sdk.model;

import java.util.Hashtable;

import galsavo.com.rimetalk.sdk.common.AppData;

public class MGroup
{
    private int index = 0;
    private String name = "";
    private int depth = 0;
    private int upperIndex = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getUpperIndex() {
        return upperIndex;
    }

    public void setUpperIndex(int upperIndex) {
        this.upperIndex = upperIndex;
    }

    /**
     * Both flags compare this group's index with AppData values read on every call; e.g. index 5,
     * connected tlIdx 5 and user tlIdx 3 give isConnected true and isMyGroup false. Hashtable
     * rejects nulls, so a name set to null makes put throw NullPointerException.
     */
    public Hashtable<String,Object> getHashtable() {
        int curTlIdx = AppData.getInstance().getConnectGroupInfo().getTlIdx();
        int myTlIdx = AppData.getInstance().getUserInfo().getTlIdx();

        Hashtable<String,Object> item = new Hashtable<>();
        item.put("index",getIndex());
        item.put("name",getName());
        item.put("depth",getDepth());
        item.put("upperIndex",getUpperIndex());
        boolean isConnected = isConnected(curTlIdx);
        item.put("isConnected",isConnected);
        boolean isMyGroup = isDefaultGroup(myTlIdx);
        item.put("isMyGroup",isMyGroup);
        return item;
    }


    public boolean isConnected(int curTlIdx) { //내가 현재 접속된 그룹인지
        return curTlIdx == getIndex() ? true : false;
    }

    public boolean isDefaultGroup(int myTlIdx) { //내 그룹 정보 인지
        return myTlIdx == getIndex() ? true : false;
    }
}
