/*
 * Keeps one on-device SQLite database of users, groups, talks and notices behind a lazily created
 * singleton that opens it with the context RimeTalk supplies. Each table follows the same pattern:
 * a public insert builds ContentValues from a model, private helpers run the cursor-to-model
 * mapping or a filtered update or delete, and thin public wrappers supply the where clause, where
 * null means every row. Talk rows from the current user get a local temp index, the highest
 * existing one plus one, and later lookups and updates find them by that index together with the
 * current user's number. Every method shares the single writable handle opened in the constructor.
 */
package galsavo.com.rimetalk.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.main.RimeTalk;
import galsavo.com.rimetalk.sdk.model.MGroup;
import galsavo.com.rimetalk.sdk.model.MNotice;
import galsavo.com.rimetalk.sdk.model.MTalk;
import galsavo.com.rimetalk.sdk.model.MUser;

public class DatabaseManager {

    /**
     * Log tag passed to DebugLog from onCreate and selectUserId.
     */
    String TAG = "DatabaseManager";
    
    /**
     * The name and version are handed to DatabaseHelper. When the version stored in the file is
     * lower, SQLiteOpenHelper calls the empty onUpgrade, so raising this number changes no table.
     */
    public final String DATABASE_NAME                      = "rimetalk.db";
    public final int    CURRENT_DATABASE_VERSION           = 1;
    
    public final String TABLE_USER                         = "t_user";
    public final String TABLE_USER_FIELD_CUS_NUM           = "cusNum";
    public final String TABLE_USER_FIELD_CUS_NAME          = "cusName";
    public final String TABLE_USER_FIELD_CUS_ID            = "cusId";
    public final String TABLE_USER_FIELD_IS_ONLINE         = "isOnline";
    public final String TABLE_USER_FIELD_IS_DEFAULT        = "isDefault";
    /**
     * No column is a primary key or unique. Inserting the same cusNum twice therefore leaves two
     * rows, and the single-row lookups return whichever the cursor yields first.
     */
    public final String TABLE_USER_CREATE_SQL              = "CREATE TABLE IF NOT EXISTS `t_user` (`cusNum` BIGINT NOT NULL,`cusName` TEXT NOT NULL,`cusId` TEXT NOT NULL,`isOnline` INT NOT NULL,`isDefault` INT NOT NULL);";

    public final String TABLE_GROUP                        = "t_group";
    public final String TABLE_GROUP_FIELD_TL_IDX           = "tlIdx";
    public final String TABLE_GROUP_FIELD_TL_NAME          = "tlName";
    public final String TABLE_GROUP_FIELD_TL_LEVEL         = "tlLevel";
    public final String TABLE_GROUP_FIELD_TL_UPPER_IDX     = "tlUpperIdx";
    /**
     * tlUpperIdx holds the index of the parent group, which selectUpperGroupIndex reads for the
     * current user's group. Like t_user, the table has no key, so duplicate tlIdx rows are
     * possible.
     */
    public final String TABLE_GROUP_CREATE_SQL             = "CREATE TABLE IF NOT EXISTS `t_group` (`tlIdx` BIGINT NOT NULL,`tlName` TEXT NOT NULL,`tlLevel` INT NOT NULL,`tlUpperIdx` BIGINT NOT NULL);";

    public final String TABLE_TALK                         = "t_talk";
    public final String TABLE_TALK_FIELD_TEMP_TAL_IDX      = "tempTalIdx";
    public final String TABLE_TALK_FIELD_TAL_IDX           = "talIdx";
    public final String TABLE_TALK_FIELD_VOICE_IDX         = "voiceIdx";
    public final String TABLE_TALK_FIELD_TL_IDX            = "tlIdx";
    public final String TABLE_TALK_FIELD_TL_NAME           = "tlName";
    public final String TABLE_TALK_FIELD_CUS_NUM           = "cusNum";
    public final String TABLE_TALK_FIELD_CUS_NAME          = "cusName";
    public final String TABLE_TALK_FIELD_TAL_CODE          = "talCode";
    public final String TABLE_TALK_FIELD_TAL_LEVEL_TYPE    = "talLevelType";
    public final String TABLE_TALK_FIELD_TAL_DATA          = "talData";
    public final String TABLE_TALK_FIELD_TAL_S_DATE        = "talSDate";
    public final String TABLE_TALK_FIELD_TAL_E_DATE        = "talEDate";
    public final String TABLE_TALK_FIELD_TAL_ORDER         = "talOrder";
    public final String TABLE_TALK_FIELD_TAL_LAT           = "talLat";
    public final String TABLE_TALK_FIELD_TAL_LON           = "talLon";
    /**
     * A talk row can be found by three separate indexes: talIdx, voiceIdx, or tempTalIdx paired
     * with cusNum. None is unique, so each single-row lookup returns the first match.
     */
    public final String TABLE_TALK_CREATE_SQL              = "CREATE TABLE IF NOT EXISTS `t_talk` (`tempTalIdx` BIGINT NOT NULL,`talIdx` BIGINT NOT NULL,`voiceIdx` BIGINT NOT NULL,`tlIdx` INT NOT NULL,`tlName` TEXT NOT NULL,`cusNum` BIGINT NOT NULL,`cusName` TEXT NOT NULL,`talCode` TEXT NOT NULL,`talLevelType` TEXT NOT NULL,`talData` TEXT NOT NULL,`talSDate` INT NOT NULL,`talEDate` INT NOT NULL,`talOrder` BIGINT NOT NULL,`talLat` TEXT NOT NULL,`talLon` TEXT NOT NULL);";

    public final String TABLE_NOTICE                       = "t_notice";

    public final String TABLE_VIDEO                        = "t_video";
    
    public final String TABLE_NOTICE_IDX                   = "ntIdx";
    public final String TABLE_NOTICE_CODE                  = "ntCode";
    public final String TABLE_NOTICE_TITLE                 = "ntTitle";
    public final String TABLE_NOTICE_CONTENT               = "ntContent";
    public final String TABLE_NOTICE_REPLY                 = "ntReply";
    public final String TABLE_NOTICE_NAME                  = "ntName";
    public final String TABLE_NOTICE_DATE                  = "ntDate";
    /**
     * All seven columns are NOT NULL, so an insert whose model returns null for any field fails.
     */
    public final String TABLE_NOTICE_CREATE_SQL            = "CREATE TABLE IF NOT EXISTS `t_notice` (`ntIdx` BIGINT NOT NULL,`ntCode` TEXT NOT NULL,`ntTitle` TEXT NOT NULL,`ntContent` TEXT NOT NULL,`ntReply` TEXT NOT NULL,`ntName` TEXT NOT NULL,`ntDate` TEXT NOT NULL);";

    /**
     * Opened once in the constructor and reused by every query for the life of the singleton.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;

    private static DatabaseManager instance;

    /**
     * The first call opens the database, including file creation on first run, so it does disk
     * I/O. It requires RimeTalk to already hold a context.
     */
    public static DatabaseManager getInstance()
    {
        if(instance == null)
            instance = new DatabaseManager();

        return instance;
    }

    /**
     * Declared as an inner class so onCreate can read the outer create-SQL constants and TAG.
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        /**
         * SQLiteOpenHelper runs this only when the file has no stored version yet. IF NOT EXISTS
         * in each statement keeps a statement from failing if its table is already there.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(TABLE_GROUP_CREATE_SQL);
            db.execSQL(TABLE_TALK_CREATE_SQL);
            db.execSQL(TABLE_USER_CREATE_SQL);
            db.execSQL(TABLE_NOTICE_CREATE_SQL);
            DebugLog.LogMultiline(TAG, "Database Create End");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {}
    }

    /**
     * The context must be read before the helper is built. getWritableDatabase then opens the
     * file, or creates it and runs onCreate on first use.
     */
    private DatabaseManager()
    {
        context = RimeTalk.getInstance().getContext();
        dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
        db = dbHelper.getWritableDatabase();
    }


    /*=== User ================================================================*/

    public long insertUserData(MUser mUser)
    {
        // Returns the new row id, or -1 if SQLiteDatabase.insert reports an error, for example a
        // null name hitting a NOT NULL column.
        ContentValues values = new ContentValues();
        values.put(TABLE_USER_FIELD_CUS_NUM                , mUser.getCusNum());
        values.put(TABLE_USER_FIELD_CUS_NAME               , mUser.getCusName());
        values.put(TABLE_USER_FIELD_CUS_ID                 , mUser.getCusId());
        // Online and default flags are stored as ints. selectUserConnectedCount counts rows whose
        // isOnline equals 1.
        values.put(TABLE_USER_FIELD_IS_ONLINE              , mUser.getOnlineToInt());
        values.put(TABLE_USER_FIELD_IS_DEFAULT             , mUser.getDefaultToInt());


        return db.insert(TABLE_USER, null, values);
    }

    /**
     * Expects a query that returns the user columns by name, as select * does. On an empty result
     * moveToFirst leaves the cursor after the last row, so the loop is skipped and an empty list
     * comes back. cusId is not copied into the model; selectUserId reads it separately.
     */
    private ArrayList<MUser> selectUserData(String query)
    {
        ArrayList<MUser> array = new ArrayList<MUser>();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            MUser mUser = new MUser();
            mUser.setCusNum        (cursor.getInt    (cursor.getColumnIndex(TABLE_USER_FIELD_CUS_NUM)));
            mUser.setCusName       (cursor.getString (cursor.getColumnIndex(TABLE_USER_FIELD_CUS_NAME)));
            mUser.setIsOnline      (cursor.getInt    (cursor.getColumnIndex(TABLE_USER_FIELD_IS_ONLINE)));
            mUser.setIsDefault     (cursor.getInt    (cursor.getColumnIndex(TABLE_USER_FIELD_IS_DEFAULT)));

            array.add(mUser);

            cursor.moveToNext();
        }

        cursor.close();

        return array;
    }

    /**
     * Writes every user column except cusId, so an update leaves the stored id as it was. Returns
     * the number of rows changed, and a null where clause changes every row.
     */
    private int updateUserData(MUser mUser, String strWhereClause, String[] arrWhereArgs)
    {
        ContentValues values = new ContentValues();
        values.put(TABLE_USER_FIELD_CUS_NUM                , mUser.getCusNum());
        values.put(TABLE_USER_FIELD_CUS_NAME               , mUser.getCusName());
        values.put(TABLE_USER_FIELD_IS_ONLINE              , mUser.getOnlineToInt());
        values.put(TABLE_USER_FIELD_IS_DEFAULT             , mUser.getDefaultToInt());

        return db.update(TABLE_USER, values, strWhereClause, arrWhereArgs);
    }

    /**
     * Returns the number of deleted rows. A null clause removes the whole table.
     */
    private int deleteUserData(String strWhereClause, String[] arrWhereArgs)
    {

        return db.delete(TABLE_USER, strWhereClause, arrWhereArgs);
    }

    public ArrayList<MUser> selectUserAll()
    {
        String query = String.format(" select * from %s ", TABLE_USER);
        return selectUserData(query);
    }

    public int selectUserConnectedCount()
    {
        // isOnline has integer affinity, so SQLite converts the text '1' to 1 before comparing.
        // Rows written with getOnlineToInt() returning 1 are therefore counted.
        String query = String.format(" select count(*) from %s where %s = '1' ", TABLE_USER, TABLE_USER_FIELD_IS_ONLINE);

        int data = 0;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        // count(*) always yields one row. The check only keeps the read safe, and 0 stays the
        // default.
        if (!cursor.isAfterLast())
        {
            data = cursor.getInt(0);
        }

        cursor.close();

        return data;
    }

    public String selectUserId(String idx)
    {
        // idx is placed into the SQL text without quotes, so it must be a plain number: "42" gives
        // where cusNum = 42.
        String query = String.format(" select %s from %s where %s = %s ", TABLE_USER_FIELD_CUS_ID, TABLE_USER, TABLE_USER_FIELD_CUS_NUM, idx);

        DebugLog.LogMultiline(TAG, "666666666666666:"+query);

        // Returned unchanged when no user row has that number. With several matches, the first
        // row's cusId wins.
        String id = "default";

        Cursor cursor = db.rawQuery(query, null);

        if(cursor.getCount() > 0){

            cursor.moveToFirst();

            id = cursor.getString(0);

        }

        cursor.close();

        return id;
    }

    public MUser selectUserAtIndex(long cusNum)
    {
        // Returns null when no row matches, otherwise the first mapped row.
        String query = String.format(" select * from %s where %s = %s ", TABLE_USER, TABLE_USER_FIELD_CUS_NUM, cusNum);

        ArrayList<MUser> array = selectUserData(query);
        return array.isEmpty() ? null : array.get(0);
    }

    /**
     * Overwrites every user row with the same values from one model.
     */
    public int updateUserAll(MUser mUser)
    {
        return updateUserData(mUser, null, null);
    }

    public int updateUserAtIndex(long cusNum, MUser mUser)
    {
        // The number is bound as a string argument. The integer-affinity column converts it, so 42
        // matches a stored 42.
        String strWhereClause    = TABLE_USER_FIELD_CUS_NUM + "=?";
        String[] arrWhereArgs    = {String.valueOf(cusNum)};

        return updateUserData(mUser, strWhereClause, arrWhereArgs);
    }

    public int deleteUserAll()
    {
        return deleteUserData(null, null);
    }

    public int deleteUserAtIndex(long cusNum)
    {
        String strWhereClause    = TABLE_USER_FIELD_CUS_NUM + "=?";
        String[] arrWhereArgs    = {String.valueOf(cusNum)};

        return deleteUserData(strWhereClause, arrWhereArgs);
    }

    /*=== Group ===============================================================*/

    public long insertGroupData(MGroup mGroup)
    {
        // The model's depth goes into tlLevel and its upper index into tlUpperIdx; selectGroupData
        // maps them back the same way. Returns the row id, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put(TABLE_GROUP_FIELD_TL_IDX                , mGroup.getIndex());
        values.put(TABLE_GROUP_FIELD_TL_NAME               , mGroup.getName());
        values.put(TABLE_GROUP_FIELD_TL_LEVEL              , mGroup.getDepth());
        values.put(TABLE_GROUP_FIELD_TL_UPPER_IDX          , mGroup.getUpperIndex());


        return db.insert(TABLE_GROUP, null, values);
    }

    /**
     * Same walk as selectUserData: one model per row, an empty list when nothing matches, and the
     * cursor closed before returning.
     */
    private ArrayList<MGroup> selectGroupData(String query)
    {
        ArrayList<MGroup> array = new ArrayList<MGroup>();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            MGroup mGroup = new MGroup();
            mGroup.setIndex              (cursor.getInt   (cursor.getColumnIndex(TABLE_GROUP_FIELD_TL_IDX)));
            mGroup.setName               (cursor.getString(cursor.getColumnIndex(TABLE_GROUP_FIELD_TL_NAME)));
            mGroup.setDepth              (cursor.getInt   (cursor.getColumnIndex(TABLE_GROUP_FIELD_TL_LEVEL)));
            mGroup.setUpperIndex         (cursor.getInt   (cursor.getColumnIndex(TABLE_GROUP_FIELD_TL_UPPER_IDX)));

            array.add(mGroup);

            cursor.moveToNext();
        }

        cursor.close();

        return array;
    }

    private int updateGroupData(MGroup mGroup, String strWhereClause, String[] arrWhereArgs)
    {
        ContentValues values = new ContentValues();
        values.put(TABLE_GROUP_FIELD_TL_IDX                , mGroup.getIndex());
        values.put(TABLE_GROUP_FIELD_TL_NAME               , mGroup.getName());
        values.put(TABLE_GROUP_FIELD_TL_LEVEL              , mGroup.getDepth());
        values.put(TABLE_GROUP_FIELD_TL_UPPER_IDX          , mGroup.getUpperIndex());

        // A null where clause, as from updateGroupAll, rewrites every group row with this one
        // model.
        return db.update(TABLE_GROUP, values, strWhereClause, arrWhereArgs);
    }

    private int deleteGroupData(String strWhereClause, String[] arrWhereArgs)
    {

        return db.delete(TABLE_GROUP, strWhereClause, arrWhereArgs);
    }

    public ArrayList<MGroup> selectGroupAll()
    {
        String query = String.format(" select * from %s ", TABLE_GROUP);
        return selectGroupData(query);
    }

    public MGroup selectGroupAtIndex(int idx)
    {
        // idx is an int formatted as decimal, so the where clause always holds a plain number.
        String query = String.format(" select * from %s where %s = %s ", TABLE_GROUP, TABLE_GROUP_FIELD_TL_IDX, idx);

        ArrayList<MGroup> array = selectGroupData(query);
        return array.isEmpty() ? null : array.get(0);
    }

    /**
     * Runs the same lookup as selectGroupAtIndex but returns only the name, or null when the group
     * is absent.
     */
    public String selectGroupNameAtIndex(int idx)
    {
        String query = String.format(" select * from %s where %s = %s ", TABLE_GROUP, TABLE_GROUP_FIELD_TL_IDX, idx);

        ArrayList<MGroup> array = selectGroupData(query);
        return array.isEmpty() ? null : array.get(0).getName();
    }


    /**
     * Uses the current user's tlIdx from AppData to load that group and returns its parent index.
     * The group must already be stored in t_group, because the lookup result is used without a
     * null check.
     */
    public int selectUpperGroupIndex()
    {
        int tlIdx = AppData.getInstance().getUserInfo().getTlIdx();

        MGroup group = selectGroupAtIndex(tlIdx);

        return group.getUpperIndex();
    }

    public int updateGroupAll(MGroup mGroup)
    {
        return updateGroupData(mGroup, null, null);
    }

    public int updateGroupAtIndex(int idx, MGroup mGroup)
    {
        String strWhereClause    = TABLE_GROUP_FIELD_TL_IDX + "=?";
        String[] arrWhereArgs    = {String.valueOf(idx)};

        return updateGroupData(mGroup, strWhereClause, arrWhereArgs);
    }

    public int deleteGroupAll()
    {
        return deleteGroupData(null, null);
    }

    public int deleteGroupAtIndex(int idx)
    {
        String strWhereClause    = TABLE_GROUP_FIELD_TL_IDX + "=?";
        String[] arrWhereArgs    = {String.valueOf(idx)};

        return deleteGroupData(strWhereClause, arrWhereArgs);
    }


    /*=== Talk ================================================================*/

    public long insertTalkData(MTalk mTalk)
    {
        // Returns the temp index written, not the SQLite row id. Callers can later reach the same
        // row through selectTalkAtTempIndex or updateTalkWithTempIndex.
        ContentValues values = new ContentValues();

        long tempTalIdx;

        // For the current user's own talk, a fresh temp index is taken as the highest stored one
        // plus one: stored 1, 2 and 5 give 6, none gives 1. Talk from anyone else keeps the temp
        // index it arrived with.
        if(mTalk.getCusNum() == AppData.getInstance().getUserInfo().getCusNum()) {
            tempTalIdx = selectTalkMaxTempIndex();
        }else{
            tempTalIdx = mTalk.getTempTalIdx();
        }

        values.put(TABLE_TALK_FIELD_TEMP_TAL_IDX           , tempTalIdx);
        values.put(TABLE_TALK_FIELD_TAL_IDX                , mTalk.getTalIdx());
        values.put(TABLE_TALK_FIELD_VOICE_IDX              , mTalk.getVoiceIdx());
        values.put(TABLE_TALK_FIELD_TAL_CODE               , mTalk.getTalCode());
        values.put(TABLE_TALK_FIELD_TAL_LEVEL_TYPE         , mTalk.getTalLevelType());
        values.put(TABLE_TALK_FIELD_TAL_DATA               , mTalk.getTalData());
        values.put(TABLE_TALK_FIELD_TAL_S_DATE             , mTalk.getTalEDate()); // start and end dates are stored swapped
        values.put(TABLE_TALK_FIELD_TAL_E_DATE             , mTalk.getTalSDate());
        values.put(TABLE_TALK_FIELD_TL_IDX                 , mTalk.getTlIdx());
        values.put(TABLE_TALK_FIELD_TL_NAME                , mTalk.getTlName());
        values.put(TABLE_TALK_FIELD_CUS_NUM                , mTalk.getCusNum());
        values.put(TABLE_TALK_FIELD_CUS_NAME               , mTalk.getCusName());
        values.put(TABLE_TALK_FIELD_TAL_ORDER              , mTalk.getTalOrder());
        values.put(TABLE_TALK_FIELD_TAL_LAT                , mTalk.getTalLat());
        values.put(TABLE_TALK_FIELD_TAL_LON                , mTalk.getTalLon());


        db.insert(TABLE_TALK, null, values);

        return tempTalIdx;
    }

    /**
     * Maps each row to an MTalk by column name, so the query must return every talk column, as
     * select * does. Latitude and longitude are stored as text and parsed back to doubles.
     */
    private ArrayList<MTalk> selectTalkData(String query)
    {
        ArrayList<MTalk> array = new ArrayList<MTalk>();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            MTalk mTalk = new MTalk();
            mTalk.setTempTalIdx (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_TEMP_TAL_IDX)));
            mTalk.setTalIdx     (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_IDX)));
            mTalk.setVoiceIdx   (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_VOICE_IDX)));
            mTalk.setTalCode    (cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_CODE)));
            mTalk.setTalLevelType(cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_LEVEL_TYPE)));
            mTalk.setTalData    (cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_DATA)));
            mTalk.setTalSDate   (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_S_DATE)));
            mTalk.setTalEDate   (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_E_DATE)));
            mTalk.setTlIdx      (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_TL_IDX)));
            mTalk.setTlName     (cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_TL_NAME)));
            mTalk.setCusNum     (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_CUS_NUM)));
            mTalk.setCusName    (cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_CUS_NAME)));
            mTalk.setTalOrder   (cursor.getInt   (cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_ORDER)));

            String lat          = cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_LAT));
            String lon          = cursor.getString(cursor.getColumnIndex(TABLE_TALK_FIELD_TAL_LON));

            // Error Case : location null or 0 length
            if(lat == null || lat.length() == 0) {
                lat = "0";
            }

            if(lon == null || lon.length() == 0) {
                lon = "0";
            }

            // Empty or missing text was replaced with "0" above, because Double.parseDouble throws
            // on null or "". A stored "37.56" becomes 37.56.
            mTalk.setTalLat     (Double.parseDouble(lat));
            mTalk.setTalLon     (Double.parseDouble(lon));

            array.add(mTalk);

            cursor.moveToNext();
        }

        cursor.close();

        return array;
    }

    /**
     * Writes every column straight from the model, tempTalIdx included. The model must carry the
     * temp index it received on insert, or the row's temp index changes.
     */
    private int updateTalkData(MTalk mTalk, String strWhereClause, String[] arrWhereArgs)
    {
        ContentValues values = new ContentValues();
        values.put(TABLE_TALK_FIELD_TEMP_TAL_IDX           , mTalk.getTempTalIdx());
        values.put(TABLE_TALK_FIELD_TAL_IDX                , mTalk.getTalIdx());
        values.put(TABLE_TALK_FIELD_VOICE_IDX              , mTalk.getVoiceIdx());
        values.put(TABLE_TALK_FIELD_TAL_CODE               , mTalk.getTalCode());
        values.put(TABLE_TALK_FIELD_TAL_LEVEL_TYPE         , mTalk.getTalLevelType());
        values.put(TABLE_TALK_FIELD_TAL_DATA               , mTalk.getTalData());
        values.put(TABLE_TALK_FIELD_TAL_S_DATE             , mTalk.getTalSDate());
        values.put(TABLE_TALK_FIELD_TAL_E_DATE             , mTalk.getTalEDate());
        values.put(TABLE_TALK_FIELD_TL_IDX                 , mTalk.getTlIdx());
        values.put(TABLE_TALK_FIELD_TL_NAME                , mTalk.getTlName());
        values.put(TABLE_TALK_FIELD_CUS_NUM                , mTalk.getCusNum());
        values.put(TABLE_TALK_FIELD_CUS_NAME               , mTalk.getCusName());
        values.put(TABLE_TALK_FIELD_TAL_ORDER              , mTalk.getTalOrder());
        values.put(TABLE_TALK_FIELD_TAL_LAT                , mTalk.getTalLat());
        values.put(TABLE_TALK_FIELD_TAL_LON                , mTalk.getTalLon());

        return db.update(TABLE_TALK, values, strWhereClause, arrWhereArgs);
    }

    private int deleteTalkData(String strWhereClause, String[] arrWhereArgs)
    {

        return db.delete(TABLE_TALK, strWhereClause, arrWhereArgs);
    }

    /**
     * Newest first, ordered by the talEDate column.
     */
    public ArrayList<MTalk> selectTalkAll()
    {
        String query = String.format(" select * from %s ", TABLE_TALK);
        query += String.format(" order by %s desc ", TABLE_TALK_FIELD_TAL_E_DATE);
        return selectTalkData(query);
    }


    /**
     * Matches rows whose talEDate lies between s_date and e_date, both ends included. A tl_idx of
     * 0 means every group and talk_type "A" means every code; talk_type must not be null. Any
     * other code is quoted by sqlEscapeString. pageCount is a row offset, not a page number:
     * loadCount 20 with pageCount 40 returns the 41st to 60th newest rows.
     */
    public ArrayList<MTalk> selectSearchTalk( int loadCount, int pageCount, long s_date, long e_date, int tl_idx, String talk_type){

        String query = String.format(" select * from %s ", TABLE_TALK);
        query += String.format(" where %s between %s and %s ", TABLE_TALK_FIELD_TAL_E_DATE, s_date, e_date);

        if (tl_idx != 0)
            query += String.format(" and %s = %s ", TABLE_TALK_FIELD_TL_IDX, tl_idx);

        if (!talk_type.equals("A"))
            query += String.format(" and %s = %s ", TABLE_TALK_FIELD_TAL_CODE, DatabaseUtils.sqlEscapeString(talk_type));

        query += String.format(" order by %s desc ", TABLE_TALK_FIELD_TAL_E_DATE);
        query += String.format(" limit %s offset %s ", loadCount, pageCount);

        return selectTalkData(query);
    }


    public int selectMinImageTalkIndex() {

        // Takes the newest "P" talks by talIdx, as many as AppData's image log count allows.
        String query = String.format(" select * from %s where %s = '%s' order by %s desc limit %s ", TABLE_TALK, TABLE_TALK_FIELD_TAL_CODE, "P", TABLE_TALK_FIELD_TAL_IDX, AppData.getInstance().getImageLogCount());

        ArrayList<MTalk> arrays = selectTalkData(query);

        int minIndex;

        // The last row of the descending list has the smallest talIdx kept. With "P" rows 3, 7, 9
        // and 12 and a count of 3, the list is 12, 9, 7 and 7 is returned. With fewer rows than
        // the count, the overall smallest is returned, and 1 when there are none.
        if (!arrays.isEmpty()){
            MTalk mTalk = arrays.get(arrays.size() - 1);
            minIndex  = (int)mTalk.getTalIdx();
        }else{
            minIndex  = 1;
        }

        return minIndex;
    }


    public MTalk selectTalkAtIndex(int talIdx)
    {
        String query = String.format(" select * from %s where %s = %s ", TABLE_TALK, TABLE_TALK_FIELD_TAL_IDX, talIdx);

        ArrayList<MTalk> array = selectTalkData(query);
        return array.isEmpty() ? null : array.get(0);
    }

    /**
     * Temp indexes are assigned per user, so the lookup also requires the current user's cusNum.
     * Other users' rows with the same temp index are not returned.
     */
    public MTalk selectTalkAtTempIndex(int talIdx)
    {
        String query = String.format(" select * from %s where %s = %s and %s = %s ", TABLE_TALK, TABLE_TALK_FIELD_TEMP_TAL_IDX, talIdx, TABLE_TALK_FIELD_CUS_NUM, AppData.getInstance().getUserInfo().getCusNum());

        ArrayList<MTalk> array = selectTalkData(query);
        return array.isEmpty() ? null : array.get(0);
    }

    /**
     * Returns the next free temp index for the current user. It reads the row with the highest
     * tempTalIdx among that user's rows and adds one, or returns 1 when the user has no talk rows.
     */
    public int selectTalkMaxTempIndex()
    {
        String query = String.format(" select * from %s where %s = %s order by %s desc limit 1 ", TABLE_TALK, TABLE_TALK_FIELD_CUS_NUM, AppData.getInstance().getUserInfo().getCusNum(), TABLE_TALK_FIELD_TEMP_TAL_IDX);

        ArrayList<MTalk> array = selectTalkData(query);

        int tempIdx;

        if(!array.isEmpty()){

            tempIdx = (int)array.get(0).getTempTalIdx() + 1;

        }else{

            tempIdx = 1;
        }

        return tempIdx;
    }


    /**
     * Returns null when no row has that voice index, otherwise the first match.
     */
    public MTalk selectTalkAtVoiceIndex(int voiceIdx)
    {
        String query = String.format(" select * from %s where %s = %s ", TABLE_TALK, TABLE_TALK_FIELD_VOICE_IDX, voiceIdx);

        ArrayList<MTalk> array = selectTalkData(query);
        return array.isEmpty() ? null : array.get(0);
    }

    public int updateTalkAll(MTalk mTalk)
    {
        return updateTalkData(mTalk, null, null);
    }

    /**
     * Every row sharing this talIdx is overwritten with the model's values.
     */
    public int updateTalkAtIndex(int talIdx, MTalk mTalk)
    {
        String strWhereClause    = TABLE_TALK_FIELD_TAL_IDX + "=?";
        String[] arrWhereArgs    = {String.valueOf(talIdx)};

        return updateTalkData(mTalk, strWhereClause, arrWhereArgs);
    }

    /**
     * Scoped like selectTalkAtTempIndex: both the temp index and the current user's cusNum must
     * match. Only that user's row with this temp index is updated.
     */
    public int updateTalkWithTempIndex(int talIdx, MTalk mTalk)
    {
        String strWhereClause    = TABLE_TALK_FIELD_TEMP_TAL_IDX + "=? AND " + TABLE_TALK_FIELD_CUS_NUM + "=?";
        String[] arrWhereArgs    = {String.valueOf(talIdx),String.valueOf(AppData.getInstance().getUserInfo().getCusNum())};

        return updateTalkData(mTalk, strWhereClause, arrWhereArgs);
    }

    public int updateTalkAtVoiceIndex(int voiceIdx, MTalk mTalk)
    {
        String strWhereClause    = TABLE_TALK_FIELD_VOICE_IDX + "=?";
        String[] arrWhereArgs    = {String.valueOf(voiceIdx)};

        return updateTalkData(mTalk, strWhereClause, arrWhereArgs);
    }

    public int deleteTalkAll()
    {
        return deleteTalkData(null, null);
    }


    /**
     * Removes every talk whose talEDate is strictly below the given cutoff. The caller computes
     * the cutoff, so the age removed depends only on EDate.
     */
    public int deleteMonthAgoTalk(long EDate)
    {

        String strWhereClause    = TABLE_TALK_FIELD_TAL_E_DATE + "< ?";
        String[] arrWhereArgs    = {String.valueOf(EDate)};

        return deleteTalkData(strWhereClause, arrWhereArgs);
    }

    public int deleteTalkAtIndex(int talIdx)
    {
        String strWhereClause    = TABLE_TALK_FIELD_TAL_IDX + "=?";
        String[] arrWhereArgs    = {String.valueOf(talIdx)};

        return deleteTalkData(strWhereClause, arrWhereArgs);
    }

    /**
     * Removes the talk rows whose talEDate equals 0.
     */
    public int deleteTalkNoOffVoiceTalk()
    {

        String strWhereClause    = TABLE_TALK_FIELD_TAL_E_DATE + "=?";
        String[] arrWhereArgs    = {"0"};

        return deleteTalkData(strWhereClause, arrWhereArgs);
    }


    /*=== Notice ================================================================*/

    public long insertNoticeData(MNotice data)
    {
        // Returns the row id, or -1 on failure. Every notice column is NOT NULL, so each getter
        // must return a value.
        ContentValues values = new ContentValues();
        values.put(TABLE_NOTICE_IDX                 , data.getBrd_idx());
        values.put(TABLE_NOTICE_CODE                , data.getCode());
        values.put(TABLE_NOTICE_TITLE               , data.getTitle());
        values.put(TABLE_NOTICE_CONTENT             , data.getContent());
        values.put(TABLE_NOTICE_REPLY               , data.getReply());
        values.put(TABLE_NOTICE_NAME                , data.getName());
        values.put(TABLE_NOTICE_DATE                , data.getDate());

        return db.insert(TABLE_NOTICE, null, values);
    }

    public int deleteNoticeAll()
    {
        return deleteNoticeData(null, null);
    }

    private int deleteNoticeData(String strWhereClause, String[] arrWhereArgs)
    {
        return db.delete(TABLE_NOTICE, strWhereClause, arrWhereArgs);
    }

    public ArrayList<MNotice> selectNoticeAll()
    {
        String query = String.format(" select * from %s ", TABLE_NOTICE);
        return selectNoticeData(query);
    }

    /**
     * Fills only the index, title, content and date of each MNotice. The stored code, reply and
     * name are not copied into the model.
     */
    private ArrayList<MNotice> selectNoticeData(String query)
    {
        ArrayList<MNotice> array = new ArrayList<MNotice>();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            MNotice data = new MNotice();
            data.setBrd_idx(cursor.getInt       (cursor.getColumnIndex(TABLE_NOTICE_IDX)));
            data.setTitle(cursor.getString      (cursor.getColumnIndex(TABLE_NOTICE_TITLE)));
            data.setContent(cursor.getString    (cursor.getColumnIndex(TABLE_NOTICE_CONTENT)));
            data.setDate(cursor.getString       (cursor.getColumnIndex(TABLE_NOTICE_DATE)));

            array.add(data);

            cursor.moveToNext();
        }

        cursor.close();

        return array;
    }


    /**
     * Clears only t_talk and returns the number of talk rows removed. Users, groups and notices
     * stay in place.
     */
    public int deleteAll()
    {
        int ret = 0;

        DebugLog.Log("logddd", "?????? Delete All ");

        ret += deleteTalkAll();

        DebugLog.Log("logddd", " ?>>>>>    로그 데이터 초기화 : "+ret);

        return ret;
    }
}
