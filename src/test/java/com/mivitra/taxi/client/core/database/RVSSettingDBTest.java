/*
 * Tests RVSSettingDB, which caches an RVSSetting in revision_setting.db. The tests cover a round
 * trip of every field, how adds match fleets by id, the inbox counter, clear, and that an old
 * database file opens with its rows gone. setUp clears the static instance so each test starts a
 * new RVSSettingDB.
 */
package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RVSSettingDBTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RVSSettingDB.class, "instance", null);
    }

    /**
     * Gives each revision field its own value from 1 to 6, so a swapped column would show up as a
     * wrong number.
     */
    private static FleetRevision fleet(String fleetId, int fleetFare) {
        FleetRevision fleet = new FleetRevision();
        fleet.setFleetId(fleetId);
        fleet.setFleetFare(fleetFare);
        fleet.setFleetInfo(2);
        fleet.setFareNormal(3);
        fleet.setVehicleType(4);
        fleet.setFareFlat(5);
        fleet.setFareLocation(6);
        return fleet;
    }

    /**
     * userInfo 7, operation 8 and maskedPhoneNumber 9 are fixed, and only inbox and the fleets
     * vary. List.of is copied into an ArrayList so the setting holds a mutable list.
     */
    private static RVSSetting setting(int inbox, FleetRevision... fleets) {
        RVSSetting setting = new RVSSetting();
        setting.setUserInfo(7);
        setting.setInbox(inbox);
        setting.setOperation(8);
        setting.setMaskedPhoneNumber(9);
        setting.setFleetInfo(new ArrayList<>(List.of(fleets)));
        return setting;
    }

    @Test
    public void cachesRevisionSettings() {
        RVSSettingDB db = RVSSettingDB.getInstance(context);
        // Nothing stored yet reads as null, not as an empty setting.
        assertNull(db.getRVSSetting());

        db.addRVSSetting(setting(0, fleet("nawlins", 1)));
        // Overwrites only the stored userInfo, so 7 becomes 17.
        db.updateUserInfoRevision(17);

        RVSSetting read = RVSSettingDB.getInstance(context).getRVSSetting();
        assertEquals(17, read.getUserInfo());
        assertEquals(8, read.getOperation());
        assertEquals(9, read.getMaskedPhoneNumber());
        FleetRevision fleet = read.getFleetInfo().get(0);
        assertEquals("nawlins", fleet.getFleetId());
        assertEquals(1, fleet.getFleetFare());
        assertEquals(2, fleet.getFleetInfo());
        assertEquals(3, fleet.getFareNormal());
        assertEquals(4, fleet.getVehicleType());
        assertEquals(5, fleet.getFareFlat());
        assertEquals(6, fleet.getFareLocation());

        // clear removes the setting and every fleet row; the fleet list then reads as empty, not
        // null.
        db.clear();
        assertNull(db.getRVSSetting());
        assertTrue(db.getFleetRevisions().isEmpty());
    }

    @Test
    public void addRVSSettingUpdatesAFleetByIdAndAddFleetRevisionInserts() {
        RVSSettingDB db = RVSSettingDB.getInstance(context);
        db.addRVSSetting(setting(0, fleet("a", 1), fleet("b", 1)));
        // Matched by fleetId, fleet a's fleetFare goes from 1 to 2, while fleet b is not in this
        // setting but keeps its row and its place.
        db.addRVSSetting(setting(0, fleet("a", 2)));
        List<FleetRevision> fleets = db.getFleetRevisions();
        assertEquals(2, fleets.size());
        assertEquals(2, fleets.get(0).getFleetFare());
        assertEquals("b", fleets.get(1).getFleetId());

        // addFleetRevision inserts without matching, so a second row for a appears and
        // getRVSSetting returns all three.
        db.addFleetRevision(Collections.singletonList(fleet("a", 3)));
        assertEquals(3, db.getFleetRevisions().size());
        assertEquals(3, db.getRVSSetting().getFleetInfo().size());
    }

    @Test
    public void countsUnreadInboxMessagesNotBelowZero() {
        RVSSettingDB db = RVSSettingDB.getInstance(context);
        // With no setting stored, the increment has nothing to change, so the count stays 0.
        db.updateInboxNumber(true);
        assertEquals(0, db.getInboxNumber());

        db.addRVSSetting(setting(1));
        db.updateInboxNumber(true);
        // Starting from 1, one increment gives 2; three decrements then give 1, 0 and 0 again.
        assertEquals(2, db.getInboxNumber());
        db.updateInboxNumber(false);
        db.updateInboxNumber(false);
        db.updateInboxNumber(false);
        assertEquals(0, db.getInboxNumber());
        // The count lives in the stored setting, so its inbox field reads 0 too.
        assertEquals(0, db.getRVSSetting().getInbox());
    }

    @Test
    public void upgradeDropsRevisionSettings() {
        context.getDatabasePath("revision_setting.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("revision_setting.db"), null);
        old.execSQL("CREATE TABLE fleet_setting(fleetId TEXT, vehicleType INTEGER)");
        old.execSQL("CREATE TABLE user_setting(userInfo INTEGER, inbox INTEGER)");
        old.execSQL("INSERT INTO fleet_setting(fleetId, vehicleType) VALUES(?, ?)", new Object[]{"old", 1});
        old.execSQL("INSERT INTO user_setting(userInfo, inbox) VALUES(?, ?)", new Object[]{1, 4});
        // An old file at user version 4, with one row in each of fleet_setting and user_setting.
        old.setVersion(4);
        old.close();

        RVSSettingDB db = RVSSettingDB.getInstance(context);
        // The old rows do not survive opening: there is no setting and there are no fleet
        // revisions.
        assertNull(db.getRVSSetting());
        assertTrue(db.getFleetRevisions().isEmpty());
        // The upgraded database still takes a new setting and returns its inbox of 3.
        db.addRVSSetting(setting(3, fleet("new", 1)));
        assertEquals(3, db.getRVSSetting().getInbox());
    }
}
