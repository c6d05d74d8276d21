/*
 * Checks how each settings object loads, falls back and tracks changes. load() takes a JSON
 * string, or null or empty for defaults; serialize() writes one back; isDirty() reports an unsaved
 * change. Each object is round-tripped through serialize and load. Bad input is handled per class:
 * TraceSetting keeps what it read before the error, while OtherSetting, UserRecord and
 * CompanySetting fall back to defaults. The account test also records the events an account update
 * posts on the default EventBus and the prices a discount window gives.
 */
package com.dalvelix.express.common.settings;

import com.dalvelix.express.App;
import com.dalvelix.express.AppTestCase;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.company.ExpressManager;

import org.junit.Test;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestCase {

    @Test
    public void traceSettingCascadesOffAndKeepsWhatLoadReadBeforeAnError() {
        TraceSetting trace = new TraceSetting();
        // Loading null gives defaults: every switch on and an interval of 3600000 ms, one hour,
        // with nothing yet to save.
        trace.load(null);
        assertTrue(trace.isOpen() && trace.isNotify() && trace.isSound() && trace.isVibrate() && trace.isUseNoWifi());
        assertEquals(3600000, trace.getInterval());
        assertFalse(trace.isDirty());

        // Turning tracking off marks the setting dirty and also turns notify, sound and vibrate
        // off, but leaves the no-wifi switch as it was.
        trace.setOpen(false);
        assertTrue(trace.isDirty());
        assertFalse(trace.isNotify() || trace.isSound() || trace.isVibrate());
        assertTrue(trace.isUseNoWifi());
        // Turning tracking on again does not restore them: notify stays off.
        trace.setOpen(true);
        assertFalse(trace.isNotify());

        TraceSetting loaded = new TraceSetting();
        // Serializing trace clears its dirty flag, and the copy loaded from that string serializes
        // to the same text.
        loaded.load(trace.serialize());
        assertFalse(trace.isDirty());
        assertEquals(trace.serialize(), loaded.serialize());

        TraceSetting partial = new TraceSetting();
        // isNotify and the later switches are missing. A load that fails keeps what it read before
        // the failure: open and the 7200000 ms interval, two hours, stay, and notify ends false
        // rather than its default of true.
        partial.load("{\"isOpen\":true,\"isUseNoWifi\":true,\"interval\":7200000}");
        assertTrue(partial.isOpen());
        assertEquals(7200000, partial.getInterval());
        assertFalse(partial.isNotify());
    }

    @Test
    public void otherSettingAndUserRecordFallBackToDefaultsOnAnyBadKey() {
        OtherSetting other = new OtherSetting();
        // Only two of the keys are given, so the load falls back to defaults for all four flags,
        // dropping even the two false values it could read.
        other.load("{\"isDel\":false,\"isCall\":false}");
        assertTrue(other.isDeleteEnabled() && other.isCallEnabled() && other.isRevertEnabled() && other.isWifiUpdateEnabled());
        // Setting a value the object already holds does not mark it dirty.
        other.setRevertEnabled(true);
        assertFalse(other.isDirty());
        // A real change survives a round trip, while the other flags keep their defaults.
        other.setRevertEnabled(false);
        OtherSetting loaded = new OtherSetting();
        loaded.load(other.serialize());
        assertFalse(loaded.isRevertEnabled());
        assertTrue(loaded.isDeleteEnabled());

        UserRecord record = new UserRecord();
        // A complete record loads as given; for example, monitor_fail reads back as 3.
        record.load("{\"queryCount\":9,\"isEvaluate\":false,\"installTime\":5,\"monitor_notify\":1,\"monitor_suc\":2,\"monitor_fail\":3,\"notifyId\":4}");
        assertEquals(3, record.getMonitorFail());
        // With isEvaluate false, a query count of 9 gives no prompt and 10 does.
        assertFalse(record.shouldPromptEvaluate());
        record.setQueryCount(10);
        assertTrue(record.shouldPromptEvaluate());
        // Disallowing the prompt overrides the count.
        record.setPromptAllowed(false);
        assertFalse(record.shouldPromptEvaluate());
        // A record missing its other keys resets the count to 0, not 12, yet installTime still
        // serializes as 5 from the earlier load.
        record.load("{\"queryCount\":12}");
        assertEquals(0, record.getQueryCount());
        assertTrue(record.serialize().contains("\"installTime\":5"));
    }

    @Test
    public void companySettingAppendsAndFallsBackToTheDefaultCarriers() {
        CompanySetting companies = new CompanySetting();
        // An empty string gives the default carriers, among them shunfeng and ems, and does not
        // count as a change.
        companies.load("");
        assertTrue(companies.hasCompany("shunfeng") && companies.hasCompany("ems"));
        assertFalse(companies.isDirty());
        // Adding a carrier that is already present changes nothing, so the setting stays clean.
        companies.addCompany("ems");
        assertFalse(companies.isDirty());
        // Removing one does mark it dirty.
        companies.removeCompany("ems");
        assertTrue(companies.isDirty());

        CompanySetting broken = new CompanySetting();
        // companys given as a plain string makes the load fall back to the defaults: yuantong is
        // present and aae is not.
        broken.load("{\"companys\":\"aae\"}");
        assertTrue(broken.hasCompany("yuantong"));
        assertFalse(broken.hasCompany("aae"));
        // The removal of ems survives a round trip.
        CompanySetting saved = new CompanySetting();
        saved.load(companies.serialize());
        assertFalse(saved.hasCompany("ems"));
        assertTrue(saved.hasCompany("shunfeng"));
    }

    /**
     * Public with a public onEvent method, because greenrobot's EventBus finds subscriber methods
     * by that name through reflection. By default it delivers on the posting thread, so names are
     * recorded before updateAccount returns.
     */
    public static class Events {
        final ArrayList<String> names = new ArrayList<>();

        public void onEvent(AppEvent event) {
            names.add(event.getName());
        }
    }

    @Test
    public void accountSettingExpiresEveryPaidStateAndPricesFollowTheDiscountWindow() {
        AccountSetting account = ExpressManager.getInstance().getStore().accountSetting;
        Events events = new Events();
        EventBus.getDefault().register(events);
        assertFalse(account.isExpired());
        // Three updates are expected to post only two events, ACCOUNT_CHANGE then
        // ACCOUNT_TIME_CHANGE, so at least one call posts nothing; the third repeats the second
        // exactly.
        account.updateAccount(AccountSetting.AccountType.EXP.getTypeId(), 5);
        account.updateAccount(AccountSetting.AccountType.EXP.getTypeId(), 6);
        account.updateAccount(AccountSetting.AccountType.EXP.getTypeId(), 6);
        assertEquals("[ACCOUNT_CHANGE, ACCOUNT_TIME_CHANGE]", events.names.toString());
        // With an expiry time of 6 the account reports itself expired.
        assertTrue(account.isExpired());
        assertEquals("体验用户", account.getTypeName());
        // Without the app key the time cannot be sealed, so a reload finds no expiry time.
        AccountSetting loaded = new AccountSetting();
        loaded.load(account.serialize());
        assertEquals(0, loaded.getExpireTime());
        // Unlike the expiry time, the account type survives the reload.
        assertEquals(AccountSetting.AccountType.EXP.getTypeId(), loaded.getState());

        long now = App.getInstance().getCurrentTime();
        // Base prices of 900 and 3500, with discount prices of 500 and 2000 between timeBegin and
        // timeEnd, which format fills in.
        String open = "{\"week\":900,\"month\":3500,\"isDiscount\":true,\"discount\":{\"timeBegin\":\"%s\",\"timeEnd\":\"%s\",\"week\":500,\"month\":2000}}";
        // A window from an hour ago to an hour ahead contains now, so the discount prices apply.
        account.applyAccountInfo(String.format(open, date(now - 3600000), date(now + 3600000)));
        assertEquals(500, account.getWeek());
        assertEquals(2000, account.getMonth());
        // A window that begins an hour from now has not started, so the base week price of 900
        // applies.
        account.applyAccountInfo(String.format(open, date(now + 3600000), date(now + 7200000)));
        assertEquals(900, account.getWeek());
        // Without the discount part, the expected prices are 800 and 3000, not the 900 and 3500
        // the body carries.
        account.applyAccountInfo("{\"week\":900,\"month\":3500}");
        assertEquals(800, account.getWeek());
        assertEquals(3000, account.getMonth());
        // A null body leaves the prices as they were.
        account.applyAccountInfo(null);
        assertEquals(800, account.getWeek());
    }

    /**
     * Formats a time with the app's own date formatter, so the window strings take the form
     * applyAccountInfo reads.
     */
    private static String date(long time) {
        return com.dalvelix.express.common.util.DeviceUtil.formatDate(new java.util.Date(time));
    }
}
