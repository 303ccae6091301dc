/*
 * Holds one fleet's settings parsed from server JSON. With private fields and no setters, only
 * reflection, as Gson does, can fill it, and any key the JSON leaves out keeps its field at null,
 * zero or false. FleetInfoDBTest shows what that means once cached: a missing additional service
 * or payment list keeps the cached one, while a missing boolean is cached as false.
 */
package com.mivitra.taxi.client.core.model.fleet;

import java.util.List;

/**
 * A fleet's settings as the server sends them. Gson fills the fields by name; FleetInfoDB caches
 * them through the getters.
 */
public class FleetInfo {
    private Currency currency;
    private String name;
    private String phone;
    private long maximumBookAhead;
    private boolean tipActive;
    private String homeHeading;
    /**
     * Cached and returned by FleetInfoDB.getGoogleAddressFormat.
     */
    private int googleAddress;
    private boolean format24Hour;
    private boolean showTrackLink;
    /**
     * Cached in a column named wrongPsg and returned second by FleetInfoDB.isShowTrackAndWrongPsg,
     * after showTrackLink.
     */
    private boolean wrongPax;
    private String bookNowLabel;
    private String bookLaterLabel;
    private AdditionalService additionalService;
    /**
     * All methods as sent, active or not; FleetInfoDB keeps only the active ones, and an empty
     * list leaves it with none.
     */
    private List<PaymentMethod> paymentClearanceHouses;

    public Currency getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public String getHomeHeading() {
        return homeHeading;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public boolean isShowTrackLink() {
        return showTrackLink;
    }

    public boolean isWrongPax() {
        return wrongPax;
    }

    public String getBookNowLabel() {
        return bookNowLabel;
    }

    public String getBookLaterLabel() {
        return bookLaterLabel;
    }

    public AdditionalService getAdditionalService() {
        return additionalService;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public static class Currency {
        private String symbol;
        private String iso;

        public String getSymbol() {
            return symbol;
        }

        public String getIso() {
            return iso;
        }
    }

    /**
     * Stored and read back as JSON by FleetInfoDB. Nothing reads a member of it.
     */
    public static class AdditionalService {
    }
}
