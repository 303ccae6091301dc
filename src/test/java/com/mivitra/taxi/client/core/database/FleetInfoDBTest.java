/*
 * Tests FleetInfoDB, which caches one fleet_info row and a payment_methods table in fleet_info.db.
 * Fleets arrive as Gson-parsed JSON, and the tests check what each getter reads back after a full
 * add, a partial re-add, an empty database and a clear. The upgrade tests build the tables of an
 * older schema from INFO_COLUMNS and PAYMENT_COLUMNS and insert one row in each, then check that
 * the row survives and that a full add fills every column.
 */
package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FleetInfoDBTest {
    /**
     * Three payment methods with the corporate one inactive, so the cache should hold two;
     * additionalService is an empty object, present but without members.
     */
    private static final String FLEET_JSON = "{\"currency\":{\"symbol\":\"$\",\"iso\":\"USD\"},"
            + "\"name\":\"Nawlins Cab\",\"phone\":\"5045550100\",\"maximumBookAhead\":604800,"
            + "\"tipActive\":true,\"homeHeading\":\"Where to?\",\"googleAddress\":2,\"format24Hour\":true,"
            + "\"showTrackLink\":true,\"wrongPax\":false,\"bookNowLabel\":\"Now\",\"bookLaterLabel\":\"Later\","
            + "\"additionalService\":{},\"paymentClearanceHouses\":["
            + "{\"type\":\"cash\",\"isActive\":true},"
            + "{\"type\":\"credit\",\"gateway\":\"stripe\",\"isActive\":true},"
            + "{\"type\":\"corporate\",\"corporateName\":\"ACME\",\"balance\":12.5,\"isActive\":false}]}";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(FleetInfoDB.class, "instance", null);
    }

    /**
     * Parses the way server data arrives, so missing keys become null, 0 or false.
     */
    private static FleetInfo fleet(String json) {
        return new Gson().fromJson(json, FleetInfo.class);
    }

    @Test
    public void cachesFleetSettings() {
        FleetInfoDB.getInstance(context).addFleetInfo(fleet(FLEET_JSON));
        assertFleetJsonCached(FleetInfoDB.getInstance(context));
    }

    /** Every getter reads what addFleetInfo stored from FLEET_JSON. */
    private static void assertFleetJsonCached(FleetInfoDB db) {
        assertEquals("USD", db.getCurrencyISO());
        assertEquals(604800, db.getMaximumBookAhead());
        assertEquals(2, db.getGoogleAddressFormat());
        assertEquals("5045550100", db.getPhone());
        assertEquals("Where to?", db.getHomeHeading());
        String[] labels = db.getTextButtonBook();
        assertEquals("Now", labels[0]);
        assertEquals("Later", labels[1]);
        assertTrue(db.isTipActive());
        assertTrue(db.isShowButtonTrack());
        assertArrayEquals(new boolean[]{true, false}, db.isShowTrackAndWrongPsg());
        assertTrue(db.is24h());
        assertNotNull(db.getAdditionalService());
        // Two, not three: the inactive corporate method is not cached.
        assertEquals(2, db.getListPaymentMethod().size());
        // True because an active credit method is cached.
        assertTrue(db.isRequireCreditCardBooking());
    }

    @Test
    public void emptyTablesGiveDefaults() {
        FleetInfoDB db = FleetInfoDB.getInstance(context);
        assertNull(db.getCurrencyISO());
        assertEquals(0, db.getMaximumBookAhead());
        assertEquals(0, db.getGoogleAddressFormat());
        assertNull(db.getPhone());
        assertNull(db.getHomeHeading());
        // No row gives null labels, but the isShowTrackAndWrongPsg pair still comes back as two
        // falses.
        assertNull(db.getTextButtonBook());
        assertFalse(db.isTipActive());
        assertFalse(db.isShowButtonTrack());
        assertArrayEquals(new boolean[]{false, false}, db.isShowTrackAndWrongPsg());
        assertFalse(db.is24h());
        assertNull(db.getAdditionalService());
        assertNull(db.getListPaymentMethod());
        assertNull(db.getPaymentMethods("cash"));
        assertFalse(db.isRequireCreditCardBooking());
    }

    @Test
    public void addingAgainUpdatesTheOneRowAndKeepsWhatIsMissing() {
        FleetInfoDB db = FleetInfoDB.getInstance(context);
        db.addFleetInfo(fleet(FLEET_JSON));
        // This JSON leaves out tipActive, additionalService and the payment list, so Gson gives
        // false, null and null.
        db.addFleetInfo(fleet("{\"currency\":{\"iso\":\"EUR\"},\"phone\":\"301\",\"format24Hour\":false,\"wrongPax\":true}"));

        // Still one row: the second add updates it instead of inserting.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "fleet_info"));
        assertEquals("EUR", db.getCurrencyISO());
        assertEquals("301", db.getPhone());
        assertFalse(db.is24h());
        // A missing boolean is cached as false, so tip goes from true to false.
        assertFalse(db.isTipActive());
        assertArrayEquals(new boolean[]{false, true}, db.isShowTrackAndWrongPsg());
        // Null object fields leave the cached additional service and payment methods as they were.
        assertNotNull(db.getAdditionalService());
        assertEquals(2, db.getListPaymentMethod().size());

        // An empty, non-null list replaces the cached methods, and having no methods reads as
        // null, not as an empty list.
        db.addFleetInfo(fleet("{\"currency\":{},\"paymentClearanceHouses\":[]}"));
        assertNull(db.getListPaymentMethod());
    }

    @Test
    public void cachesAdditionalService() {
        FleetInfoDB db = FleetInfoDB.getInstance(context);
        // With no row yet, the update changes nothing and returns false.
        assertFalse(db.updateAdditionService("{}"));
        assertNull(db.getAdditionalService());

        db.addFleetInfo(fleet("{\"currency\":{}}"));
        assertNull(db.getAdditionalService());
        // The object overload stores it; passing null below keeps what is there.
        db.updateAdditionService(new FleetInfo.AdditionalService());
        assertNotNull(db.getAdditionalService());
        db.updateAdditionService((FleetInfo.AdditionalService) null);
        assertNotNull(db.getAdditionalService());
        // An empty string clears the stored value and returns true, after which the getter gives
        // null.
        assertTrue(db.updateAdditionService(""));
        assertNull(db.getAdditionalService());
    }

    @Test
    public void cachesActivePaymentMethods() {
        FleetInfoDB db = FleetInfoDB.getInstance(context);
        db.addFleetInfo(fleet(FLEET_JSON));

        List<PaymentMethod> list = db.getListPaymentMethod();
        assertEquals(2, list.size());
        assertEquals("cash", list.get(0).getType());
        assertEquals("credit", list.get(1).getType());
        assertTrue(list.get(1).isActive());
        assertEquals("stripe", db.getPaymentMethods("credit").getGateway());
        // Inactive methods and a null type both find nothing.
        assertNull(db.getPaymentMethods("corporate"));
        assertNull(db.getPaymentMethods(null));
        assertTrue(db.isRequireCreditCardBooking());

        // A new list replaces the old one whole: the active corporate method comes in and the
        // inactive credit one drops, leaving one method and no credit requirement.
        db.addFleetInfo(fleet("{\"currency\":{},\"paymentClearanceHouses\":["
                + "{\"type\":\"corporate\",\"corporateName\":\"ACME\",\"balance\":12.5,\"isActive\":true},"
                + "{\"type\":\"credit\",\"isActive\":false}]}"));
        PaymentMethod corporate = db.getPaymentMethods("corporate");
        assertEquals("ACME", corporate.getCorporateName());
        assertEquals(12.5, corporate.getBalance(), 0);
        assertEquals(1, db.getListPaymentMethod().size());
        assertFalse(db.isRequireCreditCardBooking());

        // clear empties both tables, so the payment methods and the fleet row are gone.
        db.clear();
        assertNull(db.getListPaymentMethod());
        assertNull(db.getPhone());
    }

    /** fleet_info's columns with the version that brought each; 8 for those the oldest schema has. */
    private static final Object[][] INFO_COLUMNS = {
            {"fleetId TEXT", 8}, {"name TEXT", 8}, {"phone TEXT", 8}, {"unitDistance INTEGER", 8},
            {"C_symbol TEXT", 8}, {"C_iso TEXT", 8}, {"maximumBookAhead INTEGER", 8},
            {"additionalService TEXT", 8}, {"tipActive INTEGER", 9}, {"homeHeading TEXT", 9},
            {"googleAddress INTEGER", 11}, {"format24Hour TEXT", 12}, {"showTrackLink INTEGER", 13},
            {"bookNowLabel TEXT", 13}, {"bookLaterLabel TEXT", 13}, {"wrongPsg INTEGER", 15}};
    /**
     * Built by the same rule as INFO_COLUMNS: corporateName came with version 10 and p_balance
     * with 14.
     */
    private static final Object[][] PAYMENT_COLUMNS = {
            {"p_type TEXT", 8}, {"p_gateway TEXT", 8}, {"P_isActive INTEGER", 8},
            {"corporateName TEXT", 10}, {"p_balance DOUBLE", 14}};

    @Test
    public void upgradeFrom8To14KeepsDataAndAddsTheirColumns() {
        // Every version from 8 to 14 lacks at least wrongPsg, which came with 15, so each round
        // goes through an upgrade from that version.
        for (int version = 8; version <= 14; version++) {
            createOldDatabase(version);

            FleetInfoDB db = FleetInfoDB.getInstance(context);
            // The phone and the cash method written into the old tables must survive the upgrade.
            assertEquals("5045550100", db.getPhone());
            assertEquals("cash", db.getPaymentMethods("cash").getType());
            db.addFleetInfo(fleet(FLEET_JSON));
            // Every column the old schema lacked must now exist and read back.
            assertFleetJsonCached(db);
            db.close();
        }
    }

    @Test
    public void upgradeFromOtherVersionStartsEmpty() {
        // Version 7 is not kept: the tables come back empty, and a full add still works.
        createOldDatabase(7);
        FleetInfoDB db = FleetInfoDB.getInstance(context);
        assertNull(db.getPhone());
        assertNull(db.getListPaymentMethod());
        db.addFleetInfo(fleet(FLEET_JSON));
        assertFleetJsonCached(db);
    }

    private void createOldDatabase(int version) {
        ReflectionHelpers.setStaticField(FleetInfoDB.class, "instance", null);
        context.deleteDatabase("fleet_info.db");
        context.getDatabasePath("fleet_info.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("fleet_info.db"), null);
        // Version 7 still gets the version 8 columns but keeps 7 as its user version.
        int schema = Math.max(version, 8);
        old.execSQL("CREATE TABLE fleet_info(" + columnsAt(INFO_COLUMNS, schema) + ")");
        old.execSQL("CREATE TABLE payment_methods(" + columnsAt(PAYMENT_COLUMNS, schema) + ")");
        old.execSQL("INSERT INTO fleet_info(fleetId, phone) VALUES(?, ?)", new Object[]{"nawlins", "5045550100"});
        old.execSQL("INSERT INTO payment_methods(p_type, P_isActive) VALUES(?, ?)", new Object[]{"cash", 1});
        old.setVersion(version);
        old.close();
    }

    /**
     * Joins with commas the definitions of the columns added at or before version; for
     * PAYMENT_COLUMNS at 10 it gives p_type TEXT,p_gateway TEXT,P_isActive INTEGER,corporateName
     * TEXT.
     */
    private static String columnsAt(Object[][] columns, int version) {
        StringBuilder sql = new StringBuilder();
        for (Object[] column : columns) {
            if ((Integer) column[1] <= version) {
                sql.append(sql.length() == 0 ? "" : ",").append(column[0]);
            }
        }
        return sql.toString();
    }
}
