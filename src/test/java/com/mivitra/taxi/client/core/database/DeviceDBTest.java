/*
 * Tests DeviceDB against Robolectric's SQLite: each add must read back, empty or NULL columns must
 * read as defaults, and older database files must either keep their row on upgrade or start empty.
 * setUp clears the static instance so every test builds a new DeviceDB; the upgrade tests write
 * device.db by hand, stamp it with an old user version and let getInstance open it.
 */
package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceDBTest {
    /**
     * What a new DeviceDB reports for server, image URL and track URL until a server is stored;
     * MAP_SERVER is the map server default.
     */
    private static final String SERVER = "https://dispatch.example:443";
    private static final String MAP_SERVER = "https://maps.example:443";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Without this, getInstance would return the instance left from an earlier test.
        ReflectionHelpers.setStaticField(DeviceDB.class, "instance", null);
    }

    @Test
    public void keepsServerFleetAndMapServer() {
        DeviceDB db = DeviceDB.getInstance(context);
        // Before any write, the defaults come back as server, fleet and map server, in that order.
        assertArrayEquals(new String[]{SERVER, "nawlins", MAP_SERVER}, db.getTestingInfo());

        db.addTestingInfo("https://test:8080", "fleetA", "https://map:9000");
        // Changes only the fleet; the server and map server from addTestingInfo stay.
        db.addFleetCode("fleetB");

        DeviceDB again = DeviceDB.getInstance(context);
        assertEquals("https://test:8080", again.getServer());
        assertEquals("fleetB", again.getFleetId());
        assertEquals("https://map:9000", again.getServerLocation());
        assertArrayEquals(new String[]{"https://test:8080", "fleetB", "https://map:9000"}, again.getTestingInfo());
    }

    @Test
    public void emptyAndNullColumnsReadAsTheirDefaults() {
        DeviceDB db = DeviceDB.getInstance(context);
        assertEquals(SERVER, db.getServer());
        assertEquals("nawlins", db.getFleetId());
        assertEquals(MAP_SERVER, db.getServerLocation());
        // Image and track URLs also fall back to the server default when nothing is stored.
        assertEquals(SERVER, db.getImageUrl());
        assertEquals(SERVER, db.getTrackUrl());
        assertNull(db.getTokenMap());
        assertNull(db.getLastKnowLocation());
        assertNull(db.getPhoneNumberAndCountry());
        assertFalse(db.isUpdateAppReminded());

        // A row made by another adder leaves server and fleet NULL.
        db.addMapToken("token");
        assertNull(db.getServer());
        assertNull(db.getFleetId());
        // The map server still defaults, since its column is NULL in that row.
        assertEquals(MAP_SERVER, db.getServerLocation());
        assertArrayEquals(new String[]{null, null, MAP_SERVER}, db.getTestingInfo());

        // An empty map server string also reads back as the default, not as an empty string.
        db.addTestingInfo("https://test:8080", "fleetA", "");
        assertEquals(MAP_SERVER, db.getServerLocation());
    }

    @Test
    public void firstWriteOfImageUrlStoresServerAndFleetDefaults() {
        DeviceDB db = DeviceDB.getInstance(context);
        // Unlike addMapToken, a first addImageUrl also writes the default server and fleet into
        // the new row, so they still read back afterwards.
        db.addImageUrl("https://img:1", "tokenA", "https://track:2");
        assertEquals(SERVER, db.getServer());
        assertEquals("nawlins", db.getFleetId());

        // On an existing row this changes only the map token; image and track URLs stay.
        db.addMapToken("tokenB");
        assertEquals("https://img:1", db.getImageUrl());
        assertEquals("tokenB", db.getTokenMap());
        assertEquals("https://track:2", db.getTrackUrl());
    }

    @Test
    public void keepsLastKnownLocationAndZeroReadsAsNone() {
        DeviceDB db = DeviceDB.getInstance(context);
        Location location = new Location("gps");
        location.setLatitude(29.95);
        location.setLongitude(-90.07);
        db.addLastKnowLocation(location);

        Location read = db.getLastKnowLocation();
        assertEquals(29.95, read.getLatitude(), 0);
        assertEquals(-90.07, read.getLongitude(), 0);

        // A location at 0,0 reads back as null, the same as none stored.
        location.setLatitude(0);
        location.setLongitude(0);
        db.addLastKnowLocation(location);
        assertNull(db.getLastKnowLocation());
    }

    @Test
    public void remembersUpdateReminderForThisRevisionOnly() {
        DeviceDB db = DeviceDB.getInstance(context);
        db.setAppUpdateReminded();
        assertTrue(db.isUpdateAppReminded());

        // Any app_rv_rm value other than the one setAppUpdateReminded wrote makes the reminder
        // count as not given.
        db.getWritableDatabase().execSQL("update device set app_rv_rm = '4.1.0'");
        assertFalse(db.isUpdateAppReminded());
    }

    @Test
    public void keepsPhoneNumberAndCountry() {
        DeviceDB db = DeviceDB.getInstance(context);
        db.addPhoneNumberAndCountry("5551234", "US");
        String[] read = db.getPhoneNumberAndCountry();
        // The array holds the phone number first, then the country.
        assertEquals("5551234", read[0]);
        assertEquals("US", read[1]);
    }

    @Test
    public void keepsDeviceTokenAndImei() {
        DeviceDB db = DeviceDB.getInstance(context);
        assertNull(db.getDeviceToken());
        db.addDeviceToken("push-token");
        db.addDeviceIMEI("356938035643809");
        assertEquals("push-token", db.getDeviceToken());
        assertEquals("356938035643809", db.getDeviceIMEI());
    }

    @Test
    public void upgradeFrom8To10KeepsTheRowAndAddsTheMissingColumns() {
        // Indexed by version minus 8: version 8 lacks both newer columns, 9 has tokenMapProvider,
        // and 10 also has server_location.
        String[] newerColumns = {"", ", tokenMapProvider TEXT", ", tokenMapProvider TEXT, server_location TEXT"};
        for (int version = 8; version <= 10; version++) {
            createOldDatabase(version, newerColumns[version - 8]);

            DeviceDB db = DeviceDB.getInstance(context);
            assertEquals("https://old:1", db.getServer());
            assertEquals("oldFleet", db.getFleetId());
            assertEquals("old-token", db.getDeviceToken());
            // The old row has no map server, so the default comes back.
            assertEquals(MAP_SERVER, db.getServerLocation());
            assertNull(db.getTokenMap());
            assertNull(db.getTrackUrl());
            // Writing the track URL works on every old version, so the upgrade must have added its
            // column.
            db.addImageUrl("https://img:1", "map", "https://track:2");
            assertEquals("https://track:2", db.getTrackUrl());
            // Closing lets the next round delete and recreate device.db.
            db.close();
        }
    }

    @Test
    public void upgradeFromOtherVersionStartsEmpty() {
        // Version 7 is not upgraded in place: the old row is gone and the defaults come back.
        createOldDatabase(7, "");
        DeviceDB db = DeviceDB.getInstance(context);
        assertEquals(SERVER, db.getServer());
        assertNull(db.getDeviceToken());
    }

    private void createOldDatabase(int version, String newerColumns) {
        ReflectionHelpers.setStaticField(DeviceDB.class, "instance", null);
        context.deleteDatabase("device.db");
        // openOrCreateDatabase does not create the databases directory, so it is made first.
        context.getDatabasePath("device.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("device.db"), null);
        old.execSQL("create table device(fleetId TEXT, server TEXT, lat DOUBLE, lng DOUBLE, server_image TEXT,"
                + " remided INTEGER, app_rv_rm TEXT, device_imei TEXT, phone_number TEXT, country TEXT,"
                + " device_token TEXT" + newerColumns + ")");
        old.execSQL("insert into device(fleetId, server, device_token) values(?, ?, ?)",
                new Object[]{"oldFleet", "https://old:1", "old-token"});
        // The user version decides which upgrade path DeviceDB takes when it opens the file.
        old.setVersion(version);
        old.close();
    }
}
