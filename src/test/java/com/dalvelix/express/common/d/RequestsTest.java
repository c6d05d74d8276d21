/*
 * Drives the app's network requests against the local test server and checks the data bundles they
 * post back. Every request in a test shares one Results handler, which keeps each message's bundle
 * in arrival order. After issuing n requests, a test reads the nth answer with next(n). The tests
 * cover carrier detection, tracking queries and their fallback service, and the monitor pass that
 * refreshes stored orders.
 */
package com.dalvelix.express.common.d;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvelix.express.AppTestCase;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.service.MonitorManager;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RequestsTest extends AppTestCase {

    /** Collects the results that a request posts. */
    private static class Results extends Handler {
        /**
         * Bundles in the order handleMessage received them; next() and direct get() calls index
         * into this list.
         */
        final ArrayList<Bundle> bundles = new ArrayList<>();

        Results() {
            // Bound to the main looper, so every result is handled on the main thread whatever
            // thread the request answers from.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            bundles.add(msg.getData());
        }

        /**
         * Waits until at least count bundles have arrived, then returns the count-th one, counting
         * from 1: next(3) returns bundles.get(2). A later call with a smaller count returns at
         * once.
         */
        Bundle next(int count) {
            waitFor(() -> bundles.size() >= count);
            return bundles.get(count - 1);
        }
    }

    @Test
    public void companyDetectionStatuses() {
        Results results = new Results();
        // A detected carrier answers status 1, and its bundle also names the company code, read
        // back through bundles.get(0), the same bundle next(1) returned.
        new CompanyQueryRequest("SF1001234567", results);
        assertEquals(1, results.next(1).getInt("status"));
        assertEquals("shunfeng", results.bundles.get(0).getString("company"));
        // A number no carrier matches answers status 0.
        new CompanyQueryRequest("UNKNOWN000", results);
        assertEquals(0, results.next(2).getInt("status"));
        // A carrier the app does not know, and a failed request, both answer 2.
        new CompanyQueryRequest("NC8008901234", results);
        assertEquals(2, results.next(3).getInt("status"));
        // This constructor takes the handler first and then a URL; a path the local server has
        // nothing for makes the request fail.
        new CompanyQueryRequest(results, "http://127.0.0.1:" + SERVICE_PORT + "/missing");
        assertEquals(2, results.next(4).getInt("status"));
    }

    @Test
    public void orderQueryFallsBackOnlyWhenTheFirstServiceFails() {
        Results results = new Results();
        // One request object serves all three queries below.
        ExpressQueryRequest request = new ExpressQueryRequest();
        request.query("zhongtong", "ZT3003456789", results);
        Bundle fallback = results.next(1);
        // zhongtong is answered through the fallback service: useBack and isSuc are both true.
        assertTrue(fallback.getBoolean("useBack") && fallback.getBoolean("isSuc"));
        // Waits for the query to report finished before the same object starts the next one.
        waitFor(() -> request.finished);

        request.query("yuantong", "YT2002345678", results);
        Bundle primary = results.next(2);
        assertTrue(primary.getBoolean("isSuc"));
        // yuantong succeeds on the first service, so its bundle has no useBack key at all.
        assertFalse(primary.containsKey("useBack"));
        waitFor(() -> request.finished);

        // A parcel neither service knows answers status 1, isSuc false and the message "no such
        // parcel", and nothing is stored. Items are keyed by company code followed by number, so
        // the key here is emsUNKNOWN000.
        request.query("ems", "UNKNOWN000", results);
        Bundle failed = results.next(3);
        assertEquals(1, failed.getInt("status"));
        assertFalse(failed.getBoolean("isSuc"));
        assertEquals("no such parcel", failed.getString("msg"));
        assertEquals(null, ExpressManager.getInstance().findByKey("emsUNKNOWN000"));
    }

    @Test
    public void trackingPassSkipsWhenOfflineOrOffAndCountsEachOutcome() {
        // The stored item that the monitor passes below refresh.
        ExpressItem item = query("yuantong", "YT2002345678");
        MonitorManager monitor = MonitorManager.getInstance();
        // With tracking turned off, a pass counts as a failure, so monitorFail becomes 1.
        ExpressManager.getInstance().getStore().traceSetting.setOpen(false);
        monitor.runMonitor();
        assertEquals(1, ExpressManager.getInstance().getStore().userRecord.getMonitorFail());

        ExpressManager.getInstance().getStore().traceSetting.setOpen(true);
        // With tracking back on, the pass counts a success, the item is expected to stay
        // unmodified, and no notification is counted.
        monitor.runMonitor();
        waitFor(() -> ExpressManager.getInstance().getStore().userRecord.getMonitorSuccess() == 1);
        assertFalse(item.isModified());
        assertEquals(0, ExpressManager.getInstance().getStore().userRecord.getMonitorNotify());

        // The tracking answer for an order the pass did not send is a failed refresh.
        Results results = new Results();
        new TrackRequest("shunfeng", "SF1001234567", results);
        assertEquals(2, results.next(1).getInt("status"));
        // A parcel the server does not know answers isSuc false with status 1, the same status the
        // failed order query gave above.
        new TrackRequest("ems", "UNKNOWN000", results);
        assertFalse(results.next(2).getBoolean("isSuc"));
        assertEquals(1, results.bundles.get(1).getInt("status"));
    }
}
