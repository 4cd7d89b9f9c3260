/*
 * Checks the preference helpers and the session manager against the application's real
 * SharedPreferences. The helper getters must return their defaults before anything is set and the
 * stored value afterwards. A favourite is found through either a border object or its name string.
 * A second session manager must read what the first wrote. The busy-call and incoming-call setters
 * must act on one stored flag, and clearing the session must reset what it holds.
 */
package com.nordezo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordezo.edgelightingwithnotificationroundedcorner.NTYOPGEA_SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Robolectric gives each test a fresh application, so every test starts with empty
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedPreferencesKeepTheirDefaultsUntilSetAndShareFavouritesBySku() {
        // Defaults before anything is stored: first-run true, show-with-notification true, opacity
        // 100, no image path.
        assertTrue(STHMOWNS_Preferences.getFirstTimeRun(context));
        assertTrue(STHMOWNS_Preferences.getShowSoLWithNotificationUponNotification(context));
        assertEquals(100, STHMOWNS_Preferences.getColorOpacity(context));
        assertNull(STHMOWNS_Preferences.getSelectedImagePath(context));

        STHMOWNS_Preferences.setFirstTimeRun(context, false);
        STHMOWNS_Preferences.setShowSoLWithNotificationUponNotification(context, false);
        STHMOWNS_Preferences.setColorOpacity(context, 35);
        STHMOWNS_Preferences.setSelectedImagePath(context, "/images/a.png");
        STHMOWNS_Preferences.setShowSoL(context, true);
        assertFalse(STHMOWNS_Preferences.getFirstTimeRun(context));
        assertFalse(STHMOWNS_Preferences.getShowSoLWithNotificationUponNotification(context));
        assertEquals(35, STHMOWNS_Preferences.getColorOpacity(context));
        assertEquals("/images/a.png", STHMOWNS_Preferences.getSelectedImagePath(context));
        assertTrue(STHMOWNS_Preferences.getShowSoL(context));

        // The border is built from "border_gold", and the lookup by that string also finds it, so
        // favourites are stored under that name.
        STHMOWNS_Border2 border = new STHMOWNS_Border2("border_gold");
        STHMOWNS_Preferences.setFavorite(context, border, true);
        assertTrue(STHMOWNS_Preferences.isFavorite(context, border));
        assertTrue(STHMOWNS_Preferences.isFavorite(context, "border_gold"));
        // A name never marked stays false.
        assertFalse(STHMOWNS_Preferences.isFavorite(context, "border_silver"));
    }

    @Test
    public void sessionKeepsWhatIsSetSharesTheCallFlagAndClears() {
        NTYOPGEA_SessionManager session = new NTYOPGEA_SessionManager(context);
        session.setPin("4321");
        session.setIncomingNumber("+420123456789");
        session.setIncomingName("Ann");
        session.setThemeVideoPath("/themes/night.mp4");
        session.setVolume(true);
        session.setAutoStart(true);
        session.setBusyCall(true);
        // A new instance on the same context reads back what the first one stored.
        NTYOPGEA_SessionManager reopened = new NTYOPGEA_SessionManager(context);
        assertEquals("4321", reopened.getPin());
        assertEquals("+420123456789", reopened.getIncomingNumber());
        assertEquals("Ann", reopened.getIncomingName());
        assertEquals("/themes/night.mp4", reopened.getThemeVideoPath());
        assertTrue(reopened.getVolume());
        assertTrue(reopened.getAutoStart());
        // Busy and incoming are one flag.
        assertTrue(reopened.getIncomingCall());
        // Turning the incoming flag off also turns busy off.
        reopened.setIncomingCall(false);
        assertFalse(reopened.getBusyCall());

        // After clearing, string values read as null and the boolean reads as false.
        session.clearSession();
        assertNull(session.getPin());
        assertNull(session.getThemeVideoPath());
        assertFalse(session.getVolume());
    }
}
