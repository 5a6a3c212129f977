/*
 * Pins down small helper rules. It covers placeholder filling and date formats, the defaults and
 * persistence of the preference switches, the once-a-day greeting flag, and the device id sent
 * with common requests.
 */
package com.fenlatix.livechat.infra;

import android.content.Context;
import android.os.Build;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import app.config.AppPrefs;
import app.util.TimeFormatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules of app.util.TimeFormatUtil, app.config.AppPrefs and app.util.DeviceUtil. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void placeholdersAndDateFormats() {
        assertEquals("版本 1.0.0", TimeFormatUtil.getFormattedString(R.string.version, "1.0.0"));
        // every {i} is replaced; one without an argument stays
        assertEquals("7和{1}，7", TimeFormatUtil.formatPlaceholders("{0}和{1}，{0}", 7));
        // GregorianCalendar months start at zero, so 0 is January. The local time zone is used
        // both to build and to format the time.
        long t = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();
        assertEquals("2024_01_02_03_04_05", TimeFormatUtil.formatFileTimestamp(t));
        assertEquals("2024-01-02 03:04:05", TimeFormatUtil.formatDateTime(t));
        assertEquals("2024年01月02日", TimeFormatUtil.formatChineseDate(t));
    }

    @Test
    public void switchesDefaultOnAndStaySavedAndSayHiCountsForToday() {
        // Clearing the singleton forces the next getInstance to load again from stored
        // preferences. The later reads therefore prove the values were saved, not only held in
        // memory.
        AppPrefs.instance = null;
        AppPrefs prefs = AppPrefs.getInstance();
        assertTrue(prefs.getMsgNotify() && prefs.getCallNotify() && prefs.getTopNotify());
        assertTrue(prefs.getCallRingtones() && prefs.getMsgVibration());
        prefs.setCallNotify(false);
        prefs.setMsgRingtones(false);
        AppPrefs.instance = null;
        assertFalse(AppPrefs.getInstance().getCallNotify() || AppPrefs.getInstance().getMsgRingtones());
        assertTrue(AppPrefs.getInstance().getMsgNotify());

        assertFalse(AppPrefs.getInstance().isSayHiToday());
        AppPrefs.getInstance().markSayHiTime();
        assertTrue(AppPrefs.getInstance().isSayHiToday());
        // Moves the stored greeting time back 24 hours onto an earlier day, so the check must read
        // false.
        RuntimeEnvironment.getApplication().getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
                .putLong("say_hi_time", System.currentTimeMillis() - 24 * 3600 * 1000L).apply();
        assertFalse(AppPrefs.getInstance().isSayHiToday());
    }

    @Test
    public void deviceIdIsNotTheSerialThatEveryDeviceReads() {
        // this host's serial reads "unknown", as on any device without phone-state rights
        assertEquals(Build.UNKNOWN, Build.SERIAL);
        // The device id must come from something other than the serial, which reads unknown here.
        assertNotEquals(Build.UNKNOWN, BaseApplication.getCommonRequest().getDeviceId());
    }
}
