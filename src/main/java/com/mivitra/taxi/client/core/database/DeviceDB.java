/*
 * Keeps device settings in one SQLite table that acts as a single record: server addresses, fleet
 * ID, tokens, last location, phone details and an app-update reminder flag. Each writer updates
 * all rows and inserts only when the update touched none, so the table stays at one row while
 * writes go through these methods. Each reader takes the first row of an unfiltered select, and
 * some fall back to built-in defaults when no row exists. One helper is shared through
 * getInstance, and DATABASE_VERSION drives onCreate and onUpgrade.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

public class DeviceDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "device.db";
    private static final String DEVICE_TABLE_NAME = "device";
    /**
     * Raising this runs onUpgrade on existing installs; the branches there that keep data are
     * written only for a target of 11.
     */
    private static final int DATABASE_VERSION = 11;

    private final String SERVER = "server";
    private final String SERVER_LOCATION = "server_location";
    private final String FLEET_ID = "fleetId";
    private final String LAST_LOCATION_LAT = "lat";
    private final String LAST_LOCATION_LNG = "lng";
    private final String SERVER_IMAGE = "server_image";
    private final String REMINDED = "remided";
    private final String APP_REVISION_REMIND = "app_rv_rm";
    private final String DEVICE_IMEI = "device_imei";
    private final String PHONE_NUMBER = "phone_number";
    private final String COUNTRY = "country";
    private final String DEVICE_TOKEN = "device_token";
    private final String TOKEN_MAP = "tokenMapProvider";
    private final String TRACK_URL = "trackUrl";
    /**
     * Columns of the single device row. No key is declared, so the one-row rule rests only on the
     * update-then-insert pattern in the writers. Names here must match those used in onUpgrade and
     * in each select.
     */
    private final String CREATE_TABLE =
            "create table "+ DEVICE_TABLE_NAME+"("
                    + FLEET_ID + " TEXT,"
                    + SERVER + " TEXT, "
                    + LAST_LOCATION_LAT + " DOUBLE, "
                    + LAST_LOCATION_LNG + " DOUBLE, "
                    + SERVER_IMAGE + " TEXT, "
                    + REMINDED + " INTEGER, "
                    + APP_REVISION_REMIND + " TEXT, "
                    + DEVICE_IMEI + " TEXT, "
                    + TRACK_URL + " TEXT, "
                    + PHONE_NUMBER + " TEXT, "
                    + COUNTRY + " TEXT, "
                    + TOKEN_MAP + " TEXT, "
                    + DEVICE_TOKEN + " TEXT, "
                    + SERVER_LOCATION + " TEXT)";

    /**
     * Set by the constructor, so the most recently constructed helper is the one getInstance hands
     * out.
     */
    private static DeviceDB instance = null;

    public DeviceDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so two threads cannot both see null and build separate helpers through this
     * path; the new object stores itself in instance from its constructor.
     */
    public static synchronized DeviceDB getInstance(Context context) {
        return (instance == null) ? new DeviceDB(context) : instance;
    }

    /**
     * Runs only when the file has no schema yet; the table starts empty, so readers return their
     * defaults or null until a writer inserts the row.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Only upgrades from 8, 9 or 10 straight to 11 keep data, by adding the columns those versions
     * lack. Version 10 lacks trackUrl, 9 also lacks server_location, and 8 also lacks
     * tokenMapProvider. Any other pair, such as 7 to 11, drops the table and recreates it empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String upgradeQuery;
        if(oldVersion == 10 && newVersion == 11){
            upgradeQuery = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TRACK_URL+" TEXT";
            db.execSQL(upgradeQuery);
        } else if(oldVersion == 9 && newVersion == 11){
            upgradeQuery = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TRACK_URL+" TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+SERVER_LOCATION+" TEXT";
            db.execSQL(upgradeQuery);
        } else if(oldVersion == 8 && newVersion == 11){
            upgradeQuery = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+SERVER_LOCATION+" TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TOKEN_MAP+" TEXT";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE "+DEVICE_TABLE_NAME+" ADD COLUMN "+TRACK_URL+" TEXT";
            db.execSQL(upgradeQuery);
        } else{
            // Dropping loses every stored value, so afterwards getServer and getFleetId return
            // their built-in defaults until a writer recreates the row.
            db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * If the handle from getWritableDatabase reports closed, this opens the same file path
     * directly and returns that handle instead.
     */
    private synchronized SQLiteDatabase getWritableSQLDatabase() {
        SQLiteDatabase database = this.getWritableDatabase();
        if (!database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        return database;
    }

    /**
     * Same reopen fallback as the writable variant; most readers below go through it.
     */
    private synchronized SQLiteDatabase getReadableSQLDatabase() {
        SQLiteDatabase database = this.getReadableDatabase();
        if (!database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        return database;
    }

    /**
     * Sets server, fleet ID and location server together. The update has no WHERE clause, so it
     * rewrites every row, and the insert runs only on an empty table.
     */
    public void addTestingInfo(String server, String fleetId, String serverLocation){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SERVER, server);
        values.put(FLEET_ID, fleetId);
        values.put(SERVER_LOCATION, serverLocation);

        // update returns the number of rows changed, so 0 means no row exists yet and an insert
        // must create it.
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    public void addMapToken(String tokenMap){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TOKEN_MAP, tokenMap);

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * When this call creates the row, it also stores the default server and fleet ID, so later
     * getServer and getFleetId read those values rather than empty columns.
     */
    public void addImageUrl(String imageUrl, String tokenMap, String trackUrl){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(SERVER_IMAGE, imageUrl);
        values.put(TOKEN_MAP, tokenMap);
        values.put(TRACK_URL, trackUrl);

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            values.put(SERVER, "https://dispatch.example:443");
            values.put(FLEET_ID, "nawlins");
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Stores only the two coordinates; other Location fields such as time or accuracy are not
     * kept.
     */
    public void addLastKnowLocation(Location location){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(LAST_LOCATION_LAT, location.getLatitude());
        values.put(LAST_LOCATION_LNG, location.getLongitude());

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * On a first write the new row also gets the default server, so server and fleet ID are both
     * present.
     */
    public void addFleetCode(String fleetCode){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FLEET_ID, fleetCode);

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            values.put(SERVER, "https://dispatch.example:443");
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Marks the reminder as shown for revision 4.2.0; isUpdateAppReminded checks both values, so
     * the pair must be written together.
     */
    public void  setAppUpdateReminded(){
        SQLiteDatabase db = this.getReadableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(REMINDED, 1);
        values.put(APP_REVISION_REMIND, "4.2.0");

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            values.put(SERVER, "https://dispatch.example:443");
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * True only when a row exists with the reminded flag equal to 1 and the revision exactly
     * 4.2.0; no row, a 0 flag, or any other revision string gives false.
     */
    public boolean isUpdateAppReminded(){
        boolean result = false;
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + REMINDED + ", " + APP_REVISION_REMIND + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) == 1 && cursor.getString(1).equals("4.2.0")){
                result = true;
            } else {
                result = false;
            }
        }
        cursor.close();
        return result;
    }

    public void addPhoneNumberAndCountry(String phoneNumber, String country){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(PHONE_NUMBER, phoneNumber);
        values.put(COUNTRY, country);

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    public void addDeviceToken(String deviceToken){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_TOKEN, deviceToken);

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    public void addDeviceIMEI(String deviceIMEI){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_IMEI, deviceIMEI);

        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns null when no row exists; otherwise a three-slot array holding the phone number at 0
     * and the country at 1, with slot 2 left null.
     */
    public String[] getPhoneNumberAndCountry(){
        String[] result = null;
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + PHONE_NUMBER + "," + COUNTRY + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = new String[3];
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
        }
        cursor.close();
        return result;
    }

    public String getDeviceToken(){
        String result = null;
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + DEVICE_TOKEN + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public String getDeviceIMEI(){
        String result = null;
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + DEVICE_IMEI + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * The built-in server is returned only when the table is empty. Once any writer has created
     * the row, the stored column is returned as is, null included if that writer did not set it.
     */
    public String getServer(){
        String result = "https://dispatch.example:443";
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + SERVER + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Unlike getServer, a stored null or empty value also falls back to the default, so this never
     * returns null or an empty string.
     */
    public String getServerLocation(){
        String result = "https://maps.example:443";
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + SERVER_LOCATION + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            if(!TextUtils.isEmpty(cursor.getString(0))){
                result = cursor.getString(0);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same rule as getServer: the default fleet ID applies only when no row exists.
     */
    public String getFleetId(){
        String result = "nawlins";
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + FLEET_ID + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * With no row this falls back to the server address; an existing row without an image URL
     * yields null.
     */
    public synchronized String getImageUrl(){
        String result = "https://dispatch.example:443";
        SQLiteDatabase db = getReadableSQLDatabase();
        String selectQuery = "select " + SERVER_IMAGE + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same fallback as getImageUrl: the server address when no row exists, and the stored column,
     * possibly null, otherwise.
     */
    public synchronized String getTrackUrl(){
        String result = "https://dispatch.example:443";
        SQLiteDatabase db = getReadableSQLDatabase();
        String selectQuery = "select " + TRACK_URL + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public synchronized String getTokenMap(){
        String result = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String selectQuery = "select " + TOKEN_MAP + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * The order is server, fleet ID, location server, matching addTestingInfo's arguments. Server
     * and fleet ID are taken from the row even when null there, while the location keeps its
     * default unless the stored value is non-empty.
     */
    public String[] getTestingInfo(){
        String[] result = {"https://dispatch.example:443", "nawlins", "https://maps.example:443"};
        SQLiteDatabase db = this.getReadableSQLDatabase();
        String selectQuery = "select " + SERVER + ", " + FLEET_ID + ", " + SERVER_LOCATION + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
            if(!TextUtils.isEmpty(cursor.getString(2))){
                result[2] = cursor.getString(2);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * A stored pair of exactly 0 and 0 is treated as no location and yields null. A single
     * non-zero coordinate, for example lat 0 and lng 10, is enough to build a Location.
     */
    public Location getLastKnowLocation(){
        Location result = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String selectQuery = "select " + LAST_LOCATION_LAT + "," + LAST_LOCATION_LNG + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst() && (cursor.getDouble(0) != 0 || cursor.getDouble(1) != 0)) {
            result = new Location("");
            result.setLatitude(cursor.getDouble(0));
            result.setLongitude(cursor.getDouble(1));
            cursor.close();
        } else {
            cursor.close();
        }
        return result;
    }
}
