/*
 * Caches revision numbers in two SQLite tables. fleet_setting holds integer revisions for fare and
 * vehicle data, one row per fleet ID when written through addRVSSetting. user_setting holds a
 * single row of user-level revisions, a version string and an inbox counter. addRVSSetting writes
 * both tables from an RVSSetting, and getRVSSetting rebuilds one by reading the user row and then
 * every fleet row through getFleetRevisions. Any schema version change drops both tables, so
 * callers start again from an empty store.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import java.util.ArrayList;
import java.util.List;

public class RVSSettingDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "revision_setting.db";
    private static final int DATABASE_VERSION = 5;
    private static RVSSettingDB instance = null;

    /**
     * These column names are looked up with getColumnIndex in the readers, so a rename here must
     * keep the create statements and readers in step.
     */
    private static String TABLE_FLEET_SETTING = "fleet_setting";
    private String FLEET_ID = "fleetId";
    private String VEHICLE_TYPE = "vehicleType";
    private String FARE_FLAT = "fareFlat";
    private String FLEET_FARE = "fleetFare";
    private String FLEET_INFO = "fleetInfo";
    private String FARE_LOCATION = "fareLocation";
    private String FARE_NORMAL = "fareNormal";
    private String VERSION = "version";

    private String CREATE_TABLE_FLEET_SETTING = "CREATE TABLE " + TABLE_FLEET_SETTING + "("
            + FLEET_ID + " TEXT,"
            + VEHICLE_TYPE + " INTEGER,"
            + FARE_FLAT + " INTEGER,"
            + FLEET_FARE + " INTEGER,"
            + FLEET_INFO + " INTEGER,"
            + FARE_LOCATION + " INTEGER,"
            + FARE_NORMAL + " INTEGER)";

    private static String TABLE_USER_SETTING = "user_setting";
    private String USER_INFO = "userInfo";
    private String OPERATION = "operation";
    private String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    private String INBOX = "inbox";
    /**
     * VERSION is declared with the fleet constants, but only this table has a version column.
     */
    private String CREATE_TABLE_USER_SETTING = "CREATE TABLE " + TABLE_USER_SETTING + "("
            + USER_INFO + " INTEGER,"
            + OPERATION + " INTEGER,"
            + MASKED_PHONE_NUMBER + " INTEGER,"
            + VERSION + " TEXT,"
            + INBOX + " INTEGER)";

    /**
     * Private, so getInstance is the only way to get a helper; the constructor records itself as
     * the shared instance.
     */
    private RVSSettingDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    public static synchronized RVSSettingDB getInstance(Context context) {
        return (instance == null) ? new RVSSettingDB(context) : instance;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FLEET_SETTING);
        db.execSQL(CREATE_TABLE_USER_SETTING);
    }

    /**
     * Every upgrade discards both tables instead of migrating, whatever the old and new versions
     * are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SETTING);
        onCreate(db);
    }

    /**
     * Returns null when the user table is empty, even if fleet rows exist. Otherwise the fleet
     * list comes from a second query over the whole fleet table.
     */
    public RVSSetting getRVSSetting(){
        RVSSetting revisionSetting = null;

        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_USER_SETTING;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            revisionSetting = new RVSSetting();
            revisionSetting.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
            revisionSetting.setUserInfo(cursor.getInt(cursor.getColumnIndex(USER_INFO)));
            revisionSetting.setInbox(cursor.getInt(cursor.getColumnIndex(INBOX)));
            revisionSetting.setOperation(cursor.getInt(cursor.getColumnIndex(OPERATION)));
            revisionSetting.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex(MASKED_PHONE_NUMBER)));
            revisionSetting.setFleetInfo(getFleetRevisions());
        }
        cursor.close();
        return revisionSetting;
    }

    /**
     * Yields 0 when there is no user row.
     */
    public int getInboxNumber(){
        int inbox = 0;

        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT " + INBOX + " FROM " + TABLE_USER_SETTING;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            inbox = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }

        return inbox;
    }

    /**
     * Changes the counter inside SQL, so no value is read into Java first. The statement applies
     * to the rows it matches in the user table, and with no row it changes nothing.
     */
    public void updateInboxNumber(boolean isIncrease){
        SQLiteDatabase database = this.getWritableDatabase();
        String queryString;
        if(isIncrease){
            queryString = "UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "+1";
        } else {
            queryString = "UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX + "-1 WHERE " + INBOX +">>0";
        }
        database.execSQL(queryString);
    }

    /**
     * Only updates an existing user row; on an empty table nothing is stored.
     */
    public void updateUserInfoRevision(int version){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_INFO, version);
        database.update(TABLE_USER_SETTING, values, null, null);
    }

    /**
     * The user row is upserted with an update that has no WHERE clause, and its version is always
     * written as 4.2.0 rather than taken from setting. Fleet rows are upserted by fleet ID: with A
     * already stored and B new, A's row is updated and B gets an insert.
     */
    public void addRVSSetting(RVSSetting setting){
        // insert user setting
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_INFO, setting.getUserInfo());
        values.put(INBOX, setting.getInbox());
        values.put(OPERATION, setting.getOperation());
        values.put(VERSION, "4.2.0");
        values.put(MASKED_PHONE_NUMBER, setting.getMaskedPhoneNumber());

        int result = db.update(TABLE_USER_SETTING, values, null, null);
        if (result == 0){
            db.insert(TABLE_USER_SETTING, null, values);
        }


        // insert fleet settings
        List<FleetRevision> fleetList = setting.getFleetInfo();
        for(FleetRevision fleet: fleetList){
            ContentValues fleetValues = new ContentValues();
            fleetValues.put(FLEET_ID, fleet.getFleetId());
            fleetValues.put(FLEET_FARE, fleet.getFleetFare());
            fleetValues.put(FLEET_INFO, fleet.getFleetInfo());
            fleetValues.put(FARE_NORMAL, fleet.getFareNormal());
            fleetValues.put(VEHICLE_TYPE, fleet.getVehicleType());
            fleetValues.put(FARE_FLAT, fleet.getFareFlat());
            fleetValues.put(FARE_LOCATION, fleet.getFareLocation());

            int fleetResult = db.update(TABLE_FLEET_SETTING, fleetValues, FLEET_ID + "=?", new String[]{String.valueOf(fleet.getFleetId())});
            if (fleetResult == 0){
                db.insert(TABLE_FLEET_SETTING, null, fleetValues);
            }
        }
    }

    /**
     * Builds one FleetRevision per row, in the order the query returns them. On an empty table the
     * cursor is after the last row at once, so the result is an empty list, never null.
     */
    public List<FleetRevision> getFleetRevisions(){
        List<FleetRevision> fleetList;

        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FLEET_SETTING;
        if (!database.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        fleetList = new ArrayList<>();
        while ( !cursor.isAfterLast()) {
            FleetRevision fleet = new FleetRevision();
            fleet.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
            fleet.setFareFlat(cursor.getInt(cursor.getColumnIndex(FARE_FLAT)));
            fleet.setFareLocation(cursor.getInt(cursor.getColumnIndex(FARE_LOCATION)));
            fleet.setFareNormal(cursor.getInt(cursor.getColumnIndex(FARE_NORMAL)));
            fleet.setFleetFare(cursor.getInt(cursor.getColumnIndex(FLEET_FARE)));
            fleet.setFleetInfo(cursor.getInt(cursor.getColumnIndex(FLEET_INFO)));
            fleet.setVehicleType(cursor.getInt(cursor.getColumnIndex(VEHICLE_TYPE)));

            fleetList.add(fleet);

            cursor.moveToNext();
        }

        cursor.close();

        return fleetList;
    }

    /**
     * Inserts each fleet without checking for an existing row, so calling it again with the same
     * fleet IDs adds further rows; getFleetRevisions then returns them as separate entries.
     */
    public void addFleetRevision(List<FleetRevision> fleetList){
        SQLiteDatabase db = this.getWritableDatabase();
        for(FleetRevision fleet: fleetList){
            ContentValues values = new ContentValues();
            values.put(FLEET_ID, fleet.getFleetId());
            values.put(FARE_FLAT, fleet.getFareFlat());
            values.put(FARE_LOCATION, fleet.getFareLocation());
            values.put(FARE_NORMAL, fleet.getFareNormal());
            values.put(FLEET_INFO, fleet.getFleetInfo());
            values.put(FLEET_FARE, fleet.getFleetFare());
            values.put(VEHICLE_TYPE, fleet.getVehicleType());
            db.insert(TABLE_FLEET_SETTING, null, values);
        }
    }

    /**
     * The always-true clause 1 deletes every row from both tables but keeps their schemas, so
     * getRVSSetting returns null afterwards.
     */
    public void clear(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FLEET_SETTING, "1", null);
        db.delete(TABLE_USER_SETTING, "1", null);
    }
}
