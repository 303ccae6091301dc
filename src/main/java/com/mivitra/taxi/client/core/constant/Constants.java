/*
 * Picks the locale the app should use. It returns the device default when that default's language
 * appears in a fixed table of supported locales, and US English otherwise. One variant also checks
 * the device country through DeviceUtils.
 */
package com.mivitra.taxi.client.core.constant;

import android.content.Context;

import com.mivitra.taxi.library.util.DeviceUtils;

import java.util.Locale;

public class Constants {
    public static final String GOOGLE_URL = "https://maps.googleapis.com/maps/api/";
    public static final String FOURSQUARE_URL = "https://api.foursquare.com/v2/";
    /**
     * isTaxiGroupApp compares fixed literals, so this flag is the same on every run.
     */
    public static final boolean TAXI_GROUP = isTaxiGroupApp();

    @SuppressWarnings("SameReturnValue")
    private static boolean isTaxiGroupApp() {
        return "nawlins".equals("taxigroup") ||
               "nawlins".equals("yago") ||
               "nawlins".equals("delyve") ;
    }

    /**
     * Only the language of each entry is compared, so the country parts here never restrict a
     * match; zh_CN and zh_TW both just mark Chinese as supported.
     */
    private static final Locale[] locales = { Locale.US, new Locale("es", "ES"), new Locale("en", "GR"), new Locale("pt", "BR"),
            Locale.FRANCE, new Locale("in","ID"), Locale.GERMANY, new Locale("vi","VN"), new Locale("el","GR"), new Locale("ar",""),
            new Locale("ru",""), new Locale("zh","CN"), new Locale("zh","TW")};

    /**
     * Returns the default itself, not the table entry: a default of de_AT matches GERMANY by
     * language and yields de_AT, while ja_JP matches nothing and yields Locale.US.
     */
    public static Locale getSupportLocale() {
        for (Locale loc : locales) {
            if (loc.getLanguage().equals(Locale.getDefault().getLanguage())) {
                return Locale.getDefault();
            }
        }
        return Locale.US;
    }

    public static Locale getSupportLocale(Context c) {
        for (Locale loc : locales) {
            // This test does not use loc, so it runs before the first comparison: English on a
            // device whose country is GR yields en_GR, whatever the default's own country.
            if(Locale.getDefault().getLanguage().equals("en") && "GR".equals(DeviceUtils.getCountry(c))){
                return new Locale("en", "GR");
            }
            if (loc.getLanguage().equals(Locale.getDefault().getLanguage())) {
                return Locale.getDefault();
            }
        }
        return Locale.US;
    }
}
