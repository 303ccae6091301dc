/*
 * Carries one payment method that Gson fills from the paymentClearanceHouses array of FleetInfo;
 * FleetInfoDB stores only those whose isActive is true and finds them again by type.
 */
package com.mivitra.taxi.client.core.model.fleet;

/**
 * One of a fleet's payment methods, as sent in FleetInfo and cached by FleetInfoDB.
 */
public class PaymentMethod {
    private String type;
    /**
     * Gson matches the JSON key isActive to this field by name, while the accessors drop the
     * prefix, as isActive() and setActive().
     */
    private boolean isActive;
    private String gateway;
    private String corporateName;
    private double balance;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
