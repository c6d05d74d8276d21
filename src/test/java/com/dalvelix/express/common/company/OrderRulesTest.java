package com.dalvelix.express.common.company;

import com.dalvelix.express.App;
import com.dalvelix.express.AppTestCase;
import com.dalvelix.express.common.constant.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Pins the rules of the company package. It checks how ExpressItem parses the two shapes of
 * tracking answer and decides when to refresh, and how ExpressManager filters, searches, sorts and
 * purges orders. It also checks how CompanyManager finds and orders carriers and how TraceEntry
 * labels a day. traces and primary build answers in the primary shape: status "200", com, nu,
 * ischeck as "1" or "0", and a data array of time and context pairs. add stores prepared orders in
 * the shared ExpressManager, so later assertions see all of them.
 */
public class OrderRulesTest extends AppTestCase {

    /**
     * Every trace shares one time, so only its context tells the traces apart.
     */
    private static JSONArray traces(String... contexts) throws Exception {
        JSONArray data = new JSONArray();
        for (String context : contexts) {
            data.put(new JSONObject().put("time", "2026-12-01 08:30:00").put("context", context));
        }
        return data;
    }

    private static String primary(String company, String number, boolean checked, String... contexts) throws Exception {
        return new JSONObject().put("status", "200").put("com", company).put("nu", number)
                .put("ischeck", checked ? "1" : "0").put("data", traces(contexts)).toString();
    }

    @Test
    public void expressItemReadsBothAnswerShapesAndRebuildsOnlyOnNewTraces() throws Exception {
        ExpressItem item = new ExpressItem("old", "ems");
        // Company and number come from the answer, so the key changes from "emsold" to
        // "shunfengSF1". The first trace is marked first and, because the order is checked,
        // completed.
        assertTrue(item.updateFromJsonNow(primary("shunfeng", "SF1", true, "签收", "运输")));
        assertEquals("shunfengSF1", item.getKey());
        assertTrue(item.isChecked());
        assertTrue(item.getTraces().get(0).isFirst() && item.getTraces().get(0).isCompleted());
        assertFalse(item.getTraces().get(1).isFirst());

        // The same number of traces leaves the old ones and reports no change.
        assertFalse(item.updateFromJsonNow(primary("shunfeng", "SF1", true, "另一条", "另两条")));
        assertEquals("签收", item.getTraces().get(0).getContext());

        // The fallback shape uses a success flag, companytype and a numeric status. Status 5 reads
        // as not delivered and 6 as delivered.
        String fallback = new JSONObject().put("success", true).put("companytype", "ems").put("nu", "E1")
                .put("status", 5).put("data", traces("收寄")).toString();
        assertTrue(item.updateFromJsonNow(fallback));
        assertEquals("emsE1", item.getKey());
        assertFalse(item.isChecked());
        assertTrue(ExpressItem.fromJson(new JSONObject(fallback.replace("\"status\":5", "\"status\":6")), 1L).isChecked());

        // A broken answer is kept as it came but changes nothing else.
        assertFalse(item.updateFromJsonNow("{broken"));
        assertEquals("{broken", item.getJsonStr());
        assertEquals(1, item.getTraces().size());
    }

    @Test
    public void expressItemRefreshesNeverFetchedOrStaleOrdersInTransit() throws Exception {
        long now = System.currentTimeMillis();
        ExpressItem item = new ExpressItem("YT1", "yuantong");
        // An order that was never fetched always needs a refresh.
        assertTrue(item.needsRefresh());
        String answer = primary("yuantong", "YT1", false, "运输");
        // A fetch 299 s old is fresh and one 301 s old is stale, so the limit lies between the
        // two. A fetch time 301 s in the future also counts as stale.
        item.updateFromJson(answer, now - 299000);
        assertFalse(item.needsRefresh());
        item.updateFromJson(answer, now - 301000);
        assertTrue(item.needsRefresh());
        item.updateFromJson(answer, now + 301000);
        assertTrue(item.needsRefresh());
        // Deleted orders and delivered orders are not refreshed, however old the fetch.
        item.setDeleted(true);
        assertFalse(item.needsRefresh());
        item.setDeleted(false);
        item.updateFromJson(primary("yuantong", "YT1", true, "签收", "运输"), now - 301000);
        assertFalse(item.needsRefresh());
    }

    /**
     * Builds an order with a set add time, fills it from a one-trace answer fetched at time 0,
     * then sets its flags. Only order A gets a note, so searches on it can tell A apart.
     */
    private static ExpressItem add(String number, String company, long addTime, boolean checked, boolean modified, boolean deleted) throws Exception {
        ExpressItem item = ExpressItem.createWithTime(number, company, addTime);
        item.updateFromJson(primary(company, number, checked, "轨迹"), 0);
        item.setModified(modified);
        item.setDeleted(deleted);
        item.setNote(number.equals("A") ? "给妈妈" : "");
        ExpressManager.getInstance().addItem(item);
        return item;
    }

    private static String keys(ArrayList<ExpressItem> items) {
        StringBuilder keys = new StringBuilder();
        for (ExpressItem item : items) {
            keys.append(item.getNumber());
        }
        return keys.toString();
    }

    @Test
    public void managerFiltersSearchesAndSortsOrders() throws Exception {
        ExpressManager manager = ExpressManager.getInstance();
        // Add times 1 to 5 make E the newest. A is delivered, C is modified and E is deleted.
        add("A", "shunfeng", 1, true, false, false);
        add("B", "yuantong", 2, false, false, false);
        add("C", "yuantong", 3, false, true, false);
        add("D", "hkpost", 4, false, false, false);
        add("E", "hkpost", 5, false, false, true);
        // A second order with an existing key is refused with false.
        assertFalse(manager.addItem(ExpressItem.createNow("B", "yuantong")));

        // In transit before delivered, changed before unchanged, newer before older.
        assertEquals("CDBA", keys(manager.filterByStatus(AppConstants.OrderType.ALL)));
        assertEquals("CDB", keys(manager.filterByStatus(AppConstants.OrderType.ING)));
        assertEquals("A", keys(manager.filterByStatus(AppConstants.OrderType.COMPLETE)));
        assertEquals("E", keys(manager.filterByStatus(AppConstants.OrderType.RECYLE)));
        // Ongoing orders come back here in the order they were added, not in list order.
        assertEquals("BCD", keys(manager.getOngoingItems()));

        // Search looks at deleted orders too; only an exact search matches the short name.
        assertEquals("ED", keys(manager.search("hkpost", false)));
        assertEquals("A", keys(manager.search("给妈", false)));
        assertEquals("", keys(manager.search("给妈", true)));
        assertEquals("ED", keys(manager.search("香港邮政", true)));
        assertEquals("", keys(manager.search("香港邮政", false)));

        // Purging drops deleted E, so four orders remain and its key no longer resolves.
        manager.removeDeletedItems();
        assertEquals(4, manager.size());
        assertNull(manager.findByKey("hkpostE"));
    }

    @Test
    public void companyTableSortsByInitialThenCode() {
        CompanyManager companies = App.getInstance().companyManager;
        // Both an unknown code and null give null rather than throwing.
        assertNull(companies.findCompany("nosuchcarrier"));
        assertNull(companies.findCompany(null));
        // The phone is kept exactly as stored, trailing space included.
        assertEquals("01-7057600 ", companies.findCompany("anposten").phone);
        ArrayList<ExpressCompany> sorted = companies.getSortedCompanies();
        // Every neighbouring pair rises by initial, and by code within one initial.
        for (int i = 1; i < sorted.size(); i++) {
            ExpressCompany before = sorted.get(i - 1), after = sorted.get(i);
            assertTrue(before.initial < after.initial || before.initial == after.initial && before.code.compareTo(after.code) < 0);
        }
        // The initial is a stored value, not the code's first letter: "vancl" files under F.
        assertEquals('F', companies.findCompany("vancl").initial);

        ArrayList<ExpressCompany> others = companies.getUnsubscribedCompanies();
        assertFalse(others.contains(companies.findCompany("shunfeng")));
        // Subscribed and unsubscribed carriers split the sorted list between them. The
        // unsubscribed list is rebuilt on each call, so subscribing aae removes it at once.
        assertEquals(sorted.size(), others.size() + companies.getSubscribedCompanies().size());
        ExpressCompany aae = companies.findCompany("aae");
        assertSame(aae, others.get(0));
        aae.setSubscribed(true);
        assertFalse(companies.getUnsubscribedCompanies().contains(aae));
    }

    @Test
    public void traceDayLabelNamesTodayAndYesterdayOfTheSameMonth() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        // Today's date shows as the today label. Yesterday shows as the yesterday label only
        // within the same month, so on the first of the month the date itself is shown.
        assertEquals("今天", new TraceEntry(format.format(day.getTime()) + " 08:00:00", "", true, false).getDisplayDate());
        boolean firstOfMonth = day.get(Calendar.DAY_OF_MONTH) == 1;
        day.add(Calendar.DATE, -1);
        String yesterday = format.format(day.getTime());
        assertEquals(firstOfMonth ? yesterday : "昨天", new TraceEntry(yesterday + " 08:00:00", "", true, false).getDisplayDate());
        // A date a year back, or tomorrow, shows as the plain date. Text that is not a date, such
        // as "昨日 08:00", keeps only its first part.
        day.add(Calendar.YEAR, -1);
        String lastYear = format.format(day.getTime());
        assertEquals(lastYear, new TraceEntry(lastYear + " 08:00:00", "", true, false).getDisplayDate());
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(tomorrow, new TraceEntry(tomorrow + " 08:00:00", "", true, false).getDisplayDate());
        assertEquals("昨日", new TraceEntry("昨日 08:00", "", true, false).getDisplayDate());
    }
}
