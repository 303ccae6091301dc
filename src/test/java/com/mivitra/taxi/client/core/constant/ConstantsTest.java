/*
 * Checks which locale Constants picks from the JVM default locale and, in the context overload,
 * the simulated SIM country. setUp saves the default locale and tearDown restores it, since
 * Locale.setDefault changes it for every later test in the same JVM.
 */
package com.mivitra.taxi.client.core.constant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
    private Context context;
    private Locale saved;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        saved = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    private void simCountry(String iso) {
        // Sets the SIM country on Robolectric's shadow of the telephony service that the context
        // overload can read.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    @Test
    public void picksTheAppsLocale() {
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals(Locale.CANADA_FRENCH, Constants.getSupportLocale());
        assertEquals(Locale.CANADA_FRENCH, Constants.getSupportLocale(context));

        Locale.setDefault(Locale.JAPAN);
        // Japanese is not picked, so both overloads fall back to Locale.US.
        assertEquals(Locale.US, Constants.getSupportLocale());
        assertEquals(Locale.US, Constants.getSupportLocale(context));
    }

    @Test
    public void englishDeviceGetsGreekEnglishOnlyWithAGreekSim() {
        Locale.setDefault(Locale.UK);
        simCountry("gr");
        // Only the context overload sees the Greek SIM and then returns en_GR; the no-argument one
        // keeps Locale.UK.
        assertEquals(new Locale("en", "GR"), Constants.getSupportLocale(context));
        assertEquals(Locale.UK, Constants.getSupportLocale());

        simCountry("au");
        assertEquals(Locale.UK, Constants.getSupportLocale(context));
    }
}
