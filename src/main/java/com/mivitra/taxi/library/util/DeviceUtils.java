/*
 * Derives a country code from the SIM, reading it afresh on every call.
 */
package com.mivitra.taxi.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    /**
     * The device's country as an upper-case ISO code: the SIM's country, else the default
     * locale's.
     */
    public static String getCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service gives null, which is handled like an empty SIM country.
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US makes the case change independent of the default locale, so gr becomes GR.
        return country.toUpperCase(Locale.US);
    }
}
