/*
 * Caches one fleet's settings and its list of payment methods in a local SQLite database, through
 * a single shared helper instance. addFleetInfo writes the settings into one row of fleet_info,
 * updating the row or inserting it when the table is empty, and then replaces the whole
 * payment_methods table when a list is supplied. Each getter runs a SELECT over a whole table,
 * reads only the first row, and returns null, 0 or false when the table has no rows. Booleans are
 * stored as 0/1 integers, the 24-hour flag as the text "true" or "false", and the additional
 * service as Gson JSON. onUpgrade brings stores from versions 8 to 14 up to version 15 by adding
 * columns, and rebuilds them empty in any other case.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class FleetInfoDB extends SQLiteOpenHelper{

	/**
	 * Assigned by the constructor, so every getInstance call after the first returns the same
	 * helper.
	 */
	private static FleetInfoDB instance = null;
	/**
	 * Raising this value makes the framework call onUpgrade with the stored version. onUpgrade
	 * only has branches whose newVersion is 15, so any other target falls through to the
	 * drop-and-recreate branch.
	 */
	private static final int DATABASE_VERSION = 15;
	private static final String DATABASE_NAME = "fleet_info.db";
	private static String TABLE_FLEET_INFO = "fleet_info";
	private static String TABLE_PAYMENT_METHOD = "payment_methods";

	/**
	 * Each string is used as a column name in the CREATE statements, the upgrade ALTERs, the
	 * ContentValues keys and the SELECTs. Renaming one therefore changes new installs only, unless
	 * an upgrade step is added to match.
	 */
	private String FLEET_ID = "fleetId";
	private String NAME = "name";
	private String PHONE = "phone";
	private String TIP_ACTIVE = "tipActive";
	private String HOME_HEADING = "homeHeading";
	private String UNIT_DISTANCE = "unitDistance";
	private String C_SYMBOL = "C_symbol";
	private String C_ISO = "C_iso";
	private String ADDITIONAL_SERVICE = "additionalService";
	private String MAXIMUM_BOOK_AHEAD = "maximumBookAhead";
	private String GOOGLE_ADDRESS = "googleAddress";
	private String FORMAT_24HOUR = "format24Hour";
	private String SHOW_TRACK_LINK = "showTrackLink";
	private String SHOW_WRONG_PSG = "wrongPsg";
	private String BOOK_NOW_LABEL = "bookNowLabel";
	private String BOOK_LATER_LABEL = "bookLaterLabel";

	/**
	 * The table has no key. It stays at one row because addFleetInfo updates every row and inserts
	 * only when nothing was updated, and because each getter reads only the first row.
	 */
	private String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_INFO + "("
			+ FLEET_ID + " TEXT,"
			+ NAME + " TEXT,"
			+ PHONE + " TEXT,"
			+ UNIT_DISTANCE + " INTEGER,"
			+ C_SYMBOL + " TEXT,"
			+ FORMAT_24HOUR + " TEXT,"
			+ C_ISO + " TEXT,"
			+ MAXIMUM_BOOK_AHEAD + " INTEGER,"
			+ ADDITIONAL_SERVICE + " TEXT,"
			+ TIP_ACTIVE + " INTEGER,"
			+ HOME_HEADING + " TEXT,"
			+ GOOGLE_ADDRESS + " INTEGER,"
			+ SHOW_TRACK_LINK + " INTEGER,"
			+ SHOW_WRONG_PSG + " INTEGER,"
			+ BOOK_NOW_LABEL + " TEXT,"
			+ BOOK_LATER_LABEL + " TEXT)";


	/**
	 * Payment method columns. P_isActive holds 1 or 0, and only rows with 1 are returned by the
	 * read methods below.
	 */
	private String P_IS_ACTIVE = "P_isActive";
	private String P_TYPE = "p_type";
	private String P_GATEWAY = "p_gateway";
	private String P_CORPORATE_NAME = "corporateName";
	private String P_BALANCE = "p_balance";

	/**
	 * Holds one row per PaymentMethod and has no key, so several rows can share a type.
	 * getPaymentMethods returns whichever matching row comes first.
	 */
	private String CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE = "CREATE TABLE "
			+ TABLE_PAYMENT_METHOD + "(" + P_TYPE + " TEXT,"
			+ P_GATEWAY + " TEXT,"
			+ P_CORPORATE_NAME + " TEXT,"
			+ P_BALANCE + " DOUBLE,"
			+ P_IS_ACTIVE + " INTEGER" + ")";

	/**
	 * Private so that instances come only from getInstance. Storing this here is what makes the
	 * singleton check in getInstance work.
	 */
	private FleetInfoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two helpers. The Context from the
	 * first call is the one kept by the instance.
	 */
	public static synchronized FleetInfoDB getInstance(Context context) {
		return instance == null ? new FleetInfoDB(context) : instance;
	}

	/**
	 * Runs on a fresh install, and again from the fallback branch of onUpgrade after both tables
	 * are dropped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
		db.execSQL(CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE);
	}

	/**
	 * Each branch adds exactly the columns that were missing at that old version, so the resulting
	 * schema matches onCreate. For example, upgrading from 12 adds the track-link flag, both book
	 * labels, the balance and the wrong-passenger flag. Any other pair, such as 7 to 15, drops
	 * both tables and recreates them, leaving them empty until addFleetInfo runs again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 14 && newVersion == 15){
			String upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else
		if(oldVersion == 13 && newVersion == 15){
			String upgradeQuery;
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else
		if(oldVersion == 12 && newVersion == 15){
			String upgradeQuery;
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else
		if(oldVersion == 11 && newVersion == 15){
			String upgradeQuery;
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else
		if(oldVersion == 10 && newVersion == 15){
			String upgradeQuery;
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + GOOGLE_ADDRESS + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else
		if(oldVersion == 9 && newVersion == 15){
			String upgradeQuery;
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_CORPORATE_NAME + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + GOOGLE_ADDRESS + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else
		if(oldVersion == 8 && newVersion == 15){
			String upgradeQuery;
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + TIP_ACTIVE + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_CORPORATE_NAME + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + HOME_HEADING + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + GOOGLE_ADDRESS + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + FORMAT_24HOUR + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_TRACK_LINK + " INTEGER";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_NOW_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + BOOK_LATER_LABEL + " TEXT";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_PAYMENT_METHOD + " ADD COLUMN " + P_BALANCE + " DOUBLE";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE " + TABLE_FLEET_INFO + " ADD COLUMN " + SHOW_WRONG_PSG + " INTEGER";
			db.execSQL(upgradeQuery);
		} else {
			// Dropping discards all cached fleet data and payment methods; onCreate then recreates
			// empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_METHOD);
			onCreate(db);
		}
	}

	/**
	 * Returns the ISO code from the first fleet_info row, or null when the table has no rows.
	 */
	public String getCurrencyISO() {
		SQLiteDatabase db = this.getReadableDatabase();
		String currencyIso = null;
		String query = "SELECT " + C_ISO + " FROM " + TABLE_FLEET_INFO;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			currencyIso = cursor.getString(0);
		}
		cursor.close();
		return currencyIso;
	}

	/**
	 * Returns 0 when no fleet row exists.
	 */
	public long getMaximumBookAhead(){
		SQLiteDatabase db = this.getReadableDatabase();
		long maximumBookAhead = 0;
		String query = "SELECT " + MAXIMUM_BOOK_AHEAD + " FROM " + TABLE_FLEET_INFO;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			maximumBookAhead =  cursor.getInt(0);
		}
		cursor.close();
		return maximumBookAhead;
	}

	/**
	 * Returns 0 when no fleet row exists, the same value used for a stored 0.
	 */
	public int getGoogleAddressFormat(){
		SQLiteDatabase db = this.getReadableDatabase();
		int googleAddressFormat = 0;
		String query = "SELECT " + GOOGLE_ADDRESS + " FROM " + TABLE_FLEET_INFO;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			googleAddressFormat =  cursor.getInt(0);
		}
		cursor.close();
		return googleAddressFormat;
	}

	/**
	 * Returns null when no fleet row exists.
	 */
	public String getPhone() {
		SQLiteDatabase db = this.getReadableDatabase();
		String phone = null;
		String query = "SELECT " + PHONE + " FROM " + TABLE_FLEET_INFO;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			phone = cursor.getString(0);
		}
		cursor.close();
		return phone;
	}

	/**
	 * Returns null when no fleet row exists.
	 */
	public String getHomeHeading() {
		SQLiteDatabase db = this.getReadableDatabase();
		String home = null;
		String query = "SELECT " + HOME_HEADING + " FROM " + TABLE_FLEET_INFO;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			home = cursor.getString(0);
		}
		cursor.close();
		return home;
	}

	/**
	 * Returns null when no fleet row exists. Otherwise index 0 holds the book-now label and index
	 * 1 the book-later label; only these two indexes are filled.
	 */
	public String[] getTextButtonBook(){
		SQLiteDatabase db = this.getReadableDatabase();
		String[] bookLabels = null;
		String query = "select " + BOOK_NOW_LABEL + "," + BOOK_LATER_LABEL + " from " + TABLE_FLEET_INFO;
		Cursor cursor = db.rawQuery(query,null);
		if (cursor.moveToFirst()) {
			bookLabels = new String[3];
			bookLabels[0] = cursor.getString(0);
			bookLabels[1] = cursor.getString(1);
		}
		cursor.close();
		return bookLabels;
	}

	/**
	 * Any stored value above 0 counts as active. An empty table gives false.
	 */
	public boolean isTipActive(){
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + TIP_ACTIVE + " FROM " + TABLE_FLEET_INFO;
		boolean isTipActive = false;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			if(cursor.getInt(0) > 0){
				isTipActive = true;
			} else {
				isTipActive = false;
			}
		}
		cursor.close();
		return isTipActive;
	}

	/**
	 * True only when the first row's track-link value is above 0. An empty table gives false.
	 */
	public boolean isShowButtonTrack(){
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + SHOW_TRACK_LINK + " FROM " + TABLE_FLEET_INFO;
		boolean isShowTrack = false;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			if(cursor.getInt(0) > 0){
				isShowTrack = true;
			} else {
				isShowTrack = false;
			}
		}
		cursor.close();
		return isShowTrack;
	}

	/**
	 * Index 0 is the track-link flag and index 1 the wrong-passenger flag. Both stay false when no
	 * row exists.
	 */
	public boolean[] isShowTrackAndWrongPsg(){
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + SHOW_TRACK_LINK + "," + SHOW_WRONG_PSG + " FROM " + TABLE_FLEET_INFO;
		boolean[] isShowTrackAndWrongPsg = new boolean[2];
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			isShowTrackAndWrongPsg[0] = cursor.getInt(0) > 0;
			isShowTrackAndWrongPsg[1] = cursor.getInt(1) > 0;
		}
		cursor.close();
		return isShowTrackAndWrongPsg;
	}

	/**
	 * Matches the exact text "true" that addFleetInfo writes, so any other stored value, or no
	 * row, gives false.
	 */
	public boolean is24h(){
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + FORMAT_24HOUR + " FROM " + TABLE_FLEET_INFO;
		boolean isFormat24Hour = false;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			isFormat24Hour = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return isFormat24Hour;
	}

	/**
	 * Expects fleetInfo.getCurrency() to be non-null, because its symbol and ISO code are read
	 * unconditionally.
	 */
	public void addFleetInfo(FleetInfo fleetInfo) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(C_SYMBOL, fleetInfo.getCurrency().getSymbol());
		values.put(C_ISO, fleetInfo.getCurrency().getIso());
		values.put(NAME, fleetInfo.getName());
		values.put(PHONE, fleetInfo.getPhone());
		values.put(MAXIMUM_BOOK_AHEAD, fleetInfo.getMaximumBookAhead());
		values.put(TIP_ACTIVE, fleetInfo.isTipActive() ? 1 : 0);
		values.put(HOME_HEADING, fleetInfo.getHomeHeading());
		values.put(GOOGLE_ADDRESS, fleetInfo.getGoogleAddress());
		values.put(FORMAT_24HOUR, fleetInfo.isFormat24Hour() ? "true" : "false");
		values.put(SHOW_TRACK_LINK, fleetInfo.isShowTrackLink() ? 1 : 0);
		values.put(SHOW_WRONG_PSG, fleetInfo.isWrongPax() ? 1 : 0);
		values.put(BOOK_NOW_LABEL, fleetInfo.getBookNowLabel());
		values.put(BOOK_LATER_LABEL, fleetInfo.getBookLaterLabel());
		// The additional service is only put when present. On the update path, a null value
		// therefore leaves the JSON already stored in place.
		if (fleetInfo.getAdditionalService() != null) {
			values.put(ADDITIONAL_SERVICE, new Gson().toJson(fleetInfo.getAdditionalService()));
		}
		// The update has no WHERE clause, so it rewrites every row and returns how many rows
		// changed. A result of 0 means the table is empty.
		int result = db.update(TABLE_FLEET_INFO, values, null, null);
		if (result == 0) {
			//insert if db empty
			db.insert(TABLE_FLEET_INFO, null, values);
		}
		// A null list keeps the existing payment rows. A non-null list, even an empty one,
		// replaces them all.
		if (fleetInfo.getPaymentClearanceHouses() != null) {
			addPaymentMethods(fleetInfo.getPaymentClearanceHouses());
		}
	}

	/**
	 * Deserializes the stored JSON. Returns null when there is no row or when the column is null
	 * or empty.
	 */
	public FleetInfo.AdditionalService getAdditionalService() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + ADDITIONAL_SERVICE + " FROM " + TABLE_FLEET_INFO;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);
		FleetInfo.AdditionalService additionalService = null;
		if (cursor.moveToFirst()) {
			String json = cursor.getString(0);

			if (!TextUtils.isEmpty(json)) {
				additionalService = new Gson().fromJson(json, FleetInfo.AdditionalService.class);
			}
		}
		cursor.close();
		return additionalService;
	}

	/**
	 * True when at least one active row has type "credit". The cursor is only tested for a first
	 * row.
	 */
	public boolean isRequireCreditCardBooking(){
		boolean isRequire;
		SQLiteDatabase db = this.getReadableDatabase();

		String query = "SELECT * FROM " + TABLE_PAYMENT_METHOD
				+ " WHERE " + P_IS_ACTIVE + " =1 and " + P_TYPE + "='credit'";
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);

		isRequire = cursor.moveToFirst();

		cursor.close();

		return isRequire;
	}

	/**
	 * Replaces the table contents. All rows are deleted first, and then one row is inserted per
	 * list item, so an empty list leaves the table empty. One ContentValues object is reused
	 * across items; every key is overwritten on each pass, so no value carries over from the
	 * previous item.
	 */
	void addPaymentMethods(List<PaymentMethod> list) {
		SQLiteDatabase db = this.getWritableDatabase();


		// Passing "1" as the WHERE clause deletes every row.
		db.delete(TABLE_PAYMENT_METHOD, "1", null);

		ContentValues values = new ContentValues();

		for (PaymentMethod item : list) {

			values.put(P_TYPE, item.getType());
			values.put(P_IS_ACTIVE, (item.isActive() ? 1 : 0));
			values.put(P_GATEWAY, item.getGateway());
			values.put(P_CORPORATE_NAME, item.getCorporateName());
			values.put(P_BALANCE, item.getBalance());
			// Inserting Row
			db.insert(TABLE_PAYMENT_METHOD, null, values);
		}
	}

	/**
	 * Returns null, not an empty list, when there are no active rows. Otherwise it returns the
	 * active rows in cursor order.
	 */
	public List<PaymentMethod> getListPaymentMethod() {
		SQLiteDatabase db = this.getReadableDatabase();
		List<PaymentMethod> list = null;

		String query = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE "
				+ P_IS_ACTIVE + " = 1";
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			list = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				list.add(getPaymentMethod(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();

		return list;
	}

	/**
	 * Looks columns up by name, so it works with the SELECT * queries regardless of column order.
	 * Active is set to true because both callers select only rows with P_isActive = 1.
	 */
	@NonNull
	private PaymentMethod getPaymentMethod(final Cursor cursor) {
		final PaymentMethod paymentMethod = new PaymentMethod();
		paymentMethod.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
		paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
		paymentMethod.setCorporateName(cursor.getString(cursor.getColumnIndex(P_CORPORATE_NAME)));
		paymentMethod.setBalance(cursor.getDouble(cursor.getColumnIndex(P_BALANCE)));
		paymentMethod.setActive(true);
		return paymentMethod;
	}

	/**
	 * The type is bound as a query argument. String.valueOf turns a null type into the text
	 * "null", which only matches rows stored with that text. Returns null when no active row of
	 * that type exists.
	 */
	public PaymentMethod getPaymentMethods(String type){
		SQLiteDatabase db = this.getReadableDatabase();
		PaymentMethod paymentMethod = null;

		String query = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE "
				+ P_TYPE + " =? and " + P_IS_ACTIVE + " = 1";
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(type)});

		if (cursor.moveToFirst()) {
			paymentMethod = getPaymentMethod(cursor);
			cursor.close();
		} else {
			cursor.close();
		}

		return paymentMethod;
	}

	/**
	 * Empties both tables but keeps the schema and the database version.
	 */
	public void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLEET_INFO, "1", null);
		db.delete(TABLE_PAYMENT_METHOD, "1", null);
	}

	/**
	 * Only updates rows that already exist, so it returns false and stores nothing while
	 * fleet_info is empty, which is the case before addFleetInfo has run. The string is stored as
	 * given; getAdditionalService expects it to be JSON for FleetInfo.AdditionalService.
	 */
	public boolean updateAdditionService(String additionalService) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ADDITIONAL_SERVICE, additionalService);

		int result = db.update(TABLE_FLEET_INFO, values, null, null);
		return result != 0;

	}

	/**
	 * Serializes with Gson in the same form addFleetInfo uses. A null argument is ignored, leaving
	 * the stored value unchanged.
	 */
	public void updateAdditionService(FleetInfo.AdditionalService additionalService) {
		if (additionalService != null) {
			updateAdditionService(new Gson().toJson(additionalService));
		}
	}

}
