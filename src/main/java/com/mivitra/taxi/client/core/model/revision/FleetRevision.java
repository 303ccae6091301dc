/*
 * Carries the revision numbers of one fleet's cached data, one instance per fleet in RVSSetting.
 * RVSSettingDB stores each as a row: addRVSSetting updates the row with a matching fleetId, while
 * addFleetRevision inserts even when that id is already stored.
 */
package com.mivitra.taxi.client.core.model.revision;

/**
 * Revision numbers of one fleet's settings. Cached by RVSSettingDB.
 */
public class FleetRevision {
    /**
     * Key that addRVSSetting uses to match an incoming revision to its stored row.
     */
    private String fleetId;
    private int vehicleType;
    private int fareFlat;
    private int fleetFare;
    /**
     * A revision number, not a FleetInfo object; every field here but fleetId is an int that stays
     * 0 when left unset.
     */
    private int fleetInfo;
    private int fareLocation;
    private int fareNormal;

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }
}
