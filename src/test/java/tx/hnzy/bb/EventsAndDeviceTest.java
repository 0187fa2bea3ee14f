/*
 * Covers EventTracker reports, DeviceInfo fallbacks, registration time storage and the currency
 * unit chosen by country. Reports are judged by what reaches the server. reportLog goes out as a
 * J_RP whose params carry the categories, the message and the ad channel. Money events, custom
 * reports and health each go out as an RP.
 */
package tx.hnzy.bb;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;

import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.tracking.EventTracker;
import r4u2.avtb.bukk.util.DeviceInfo;
import r4u2.avtb.bukk.util.Preferences;

import tx.hnzy.bb.model.request.ReportRequest;
import tx.hnzy.bb.model.request.ZeusEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsAndDeviceTest extends AppTestBase {

    @Test
    public void eventReportsReachTheServerWithTheirParams() throws Exception {
        AppPrefs.setUserId("u-events");
        AppPrefs.setAdChannel("fb");
        EventTracker.reportLog("cat1", "cat2", "msg");
        ZeusEvent money = new ZeusEvent();
        money.setEvent("ext_pass");
        money.setMoney("1.5");
        EventTracker.trackMoneyEvent(money);
        ReportRequest request = new ReportRequest();
        // Even with m set to X, this report is one of the three RP requests counted below, so
        // report sends under RP.
        request.setM("X");
        request.setExtendParam(Collections.<String, Object>singletonMap("event", "custom"));
        EventTracker.report(request);
        EventTracker.sendHealth();
        // Four sends in all: one log and three events.
        runUntil("reports", () -> server.requests("J_RP").size() == 1 && server.requests("RP").size() == 3);

        String log = reports("J_RP").get(0);
        for (String part : new String[]{"\"CategoryOne\":\"cat1\"", "\"CategoryTwo\":\"cat2\"", "\"LogMessage\":\"msg\"", "\"fb\""}) {
            assertTrue(log, log.contains(part));
        }
        String events = reports("RP").toString();
        for (String part : new String[]{"\"money\":\"1.5\"", "\"event\":\"ext_pass\"", "{\"event\":\"custom\"}", "{\"event\":\"health\"}"}) {
            assertTrue(events, events.contains(part));
        }
    }

    @Test
    public void deviceValuesFallBackToMinusOneAndMacBytesAreJoined() {
        // A null context, an empty operator, no Wi-Fi info and no serial each give -1 rather than
        // null or an empty string.
        assertEquals("-1", DeviceInfo.getAndroidId(null));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("");
        assertEquals("-1", DeviceInfo.getSimOperatorOrDefault(app));
        shadowOf(telephony).setSimOperator("51010");
        assertEquals("51010", DeviceInfo.getSimOperatorOrDefault(app));
        assertEquals("-1", DeviceInfo.getWifiBssidOrSsid(app, 1));
        assertEquals("-1", DeviceInfo.getWifiBssidOrSsid(app, 2));
        assertEquals("-1", DeviceInfo.getSerial());
        // Each byte becomes two upper-case hex digits joined by colons, so -1 reads FF; an empty
        // array gives null, not an empty string.
        assertEquals("00:1A:FF", DeviceInfo.bytesToMac(new byte[]{0x00, 0x1A, -1}));
        assertNull(DeviceInfo.bytesToMac(new byte[0]));
    }

    @Test
    public void regTimeKeepsTheInstantAndCutsTheDate() {
        // REG_TIME keeps the exact instant, while REG_DATE is midnight of the same day in the
        // default time zone. Setting 0 afterwards leaves REG_TIME unchanged.
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2024, Calendar.MARCH, 5, 15, 30, 20);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.MARCH, 5);
        AppPrefs.setRegTime(afternoon.getTimeInMillis());
        assertEquals(afternoon.getTimeInMillis(), Preferences.getLong("REG_TIME", 0L));
        assertEquals(day.getTimeInMillis(), Preferences.getLong("REG_DATE", 0L));
        AppPrefs.setRegTime(0L);
        assertEquals(afternoon.getTimeInMillis(), Preferences.getLong("REG_TIME", 0L));
    }

    @Test
    public void currencyUnitFollowsTheCountry() {
        // Country codes match whatever their case; a code outside the list, here us, gets $.
        String[][] cases = {{"BR", "R$ "}, {"id", "Rp "}, {"Pk", "P.Rs "}, {"us", "$ "}};
        for (String[] c : cases) {
            Preferences.putString("country", c[0]);
            AppPrefs.setCurrencyUnitByCountry();
            // The country is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], Preferences.getString("CURRENCY_UNIT", ""));
        }
    }
}
