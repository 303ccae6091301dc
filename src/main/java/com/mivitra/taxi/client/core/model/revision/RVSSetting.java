/*
 * Carries the user-level revision numbers together with the per-fleet FleetRevision list that
 * RVSSettingDB caches. Reading back through RVSSettingDB.getRVSSetting rebuilds it with every
 * stored fleet revision.
 */
package com.mivitra.taxi.client.core.model.revision;

import java.util.List;

/**
 * Revision numbers of the user's settings, with one FleetRevision per fleet. Cached by
 * RVSSettingDB.
 */
public class RVSSetting {
    private String version;
    /**
     * Overwritten on its own by RVSSettingDB.updateUserInfoRevision.
     */
    private int userInfo;
    /**
     * Unread inbox count: RVSSettingDB.updateInboxNumber adds or subtracts one and does not let it
     * go below zero.
     */
    private int inbox;
    private int operation;
    private int maskedPhoneNumber;
    private List<FleetRevision> fleetInfo;

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }
}
