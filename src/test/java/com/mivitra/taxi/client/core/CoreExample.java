/*
 * Walks the host app's calls through the three caches and Constants in one Robolectric run,
 * printing each value read back instead of asserting it. Device settings go into DeviceDB, a
 * fleet's JSON goes through Gson into FleetInfoDB, and a revision setting with one fleet goes into
 * RVSSettingDB before its inbox count is raised.
 */
package com.mivitra.taxi.client.core;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The example: does the host app's part under Robolectric. Run with mvn -B test -Dtest=CoreExample.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // The add calls below store server, fleet and map server, the push token and the last
        // location.
        DeviceDB device = DeviceDB.getInstance(context);
        device.addTestingInfo("https://dispatch.nawlins.example:443", "nawlins", "https://maps.nawlins.example:443");
        device.addDeviceToken("push-token-123");
        Location location = new Location("gps");
        location.setLatitude(29.9511);
        location.setLongitude(-90.0715);
        // getLastKnowLocation returns null for a 0,0 location, so the print below needs non-zero
        // coordinates like these.
        device.addLastKnowLocation(location);
        System.out.println("DeviceDB: server=" + device.getServer() + " fleet=" + device.getFleetId()
                + " mapServer=" + device.getServerLocation() + " token=" + device.getDeviceToken()
                + " location=" + device.getLastKnowLocation().getLatitude() + "," + device.getLastKnowLocation().getLongitude());

        // Leaves out homeHeading, googleAddress, showTrackLink, wrongPax and additionalService, so
        // Gson leaves them null, 0 or false; both payment methods are active.
        String json = "{\"currency\":{\"symbol\":\"$\",\"iso\":\"USD\"},\"name\":\"Nawlins Cab\","
                + "\"phone\":\"5045550100\",\"maximumBookAhead\":604800,\"tipActive\":true,"
                + "\"format24Hour\":false,\"bookNowLabel\":\"Ride now\",\"bookLaterLabel\":\"Book later\","
                + "\"paymentClearanceHouses\":[{\"type\":\"cash\",\"isActive\":true},"
                + "{\"type\":\"credit\",\"gateway\":\"stripe\",\"isActive\":true}]}";
        FleetInfoDB fleetInfo = FleetInfoDB.getInstance(context);
        fleetInfo.addFleetInfo(new Gson().fromJson(json, FleetInfo.class));
        // creditRequired prints true because an active credit method is cached, and 24h prints
        // false from format24Hour.
        System.out.println("FleetInfoDB: currency=" + fleetInfo.getCurrencyISO() + " phone=" + fleetInfo.getPhone()
                + " bookAhead=" + fleetInfo.getMaximumBookAhead() + " tip=" + fleetInfo.isTipActive()
                + " 24h=" + fleetInfo.is24h() + " buttons=" + Arrays.toString(fleetInfo.getTextButtonBook())
                + " creditRequired=" + fleetInfo.isRequireCreditCardBooking());
        // Both methods are active, so both print; with no active method this list would be null.
        for (PaymentMethod method : fleetInfo.getListPaymentMethod()) {
            System.out.println("FleetInfoDB: payment " + method.getType() + " gateway=" + method.getGateway());
        }

        // Only fleetId and fleetFare are set, so the other revision numbers stay 0.
        FleetRevision fleet = new FleetRevision();
        fleet.setFleetId("nawlins");
        fleet.setFleetFare(3);
        RVSSetting setting = new RVSSetting();
        setting.setUserInfo(2);
        setting.setInbox(1);
        setting.setFleetInfo(Collections.singletonList(fleet));
        RVSSettingDB revisions = RVSSettingDB.getInstance(context);
        revisions.addRVSSetting(setting);
        // Raises the stored inbox count from 1 to 2, so the print shows inbox=2.
        revisions.updateInboxNumber(true);
        RVSSetting read = revisions.getRVSSetting();
        System.out.println("RVSSettingDB: userInfo=" + read.getUserInfo() + " inbox=" + revisions.getInboxNumber()
                + " fleet=" + read.getFleetInfo().get(0).getFleetId() + " fleetFare=" + read.getFleetInfo().get(0).getFleetFare());

        // The chosen locale depends on the default locale and the SIM country, as ConstantsTest
        // shows.
        System.out.println("Constants: locale=" + Constants.getSupportLocale(context));
    }
}
