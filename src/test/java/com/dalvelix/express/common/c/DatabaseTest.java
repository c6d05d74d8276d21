package com.dalvelix.express.common.c;

import android.content.ContentValues;
import android.os.Environment;

import com.dalvelix.express.AppTestCase;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.util.LocalInfoReader;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks ExpressDatabase's order table and user-info row, and LocalInfoReader's import, against
 * real storage. Constructing a new ExpressDatabase stands for a fresh start: it purges orders
 * deleted more than a week ago and reads saved settings back. Orders are looked up by key, which
 * is the company code followed by the number, for example "emsE1".
 */
public class DatabaseTest extends AppTestCase {

    /**
     * A linear scan of everything the database returns, giving null when no order has that key.
     */
    private static ExpressItem stored(String key) {
        for (ExpressItem item : ExpressDatabase.getInstance().getAllOrders()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void ordersAreInsertedUpdatedSoftDeletedAndPurged() {
        ExpressDatabase db = ExpressDatabase.getInstance();
        ExpressItem item = ExpressItem.createNow("E1", "ems");
        // Saving the same item twice updates its one row in place rather than adding a second row,
        // so the later note wins.
        db.saveOrder(item);
        item.setNote("书");
        db.saveOrder(item);
        assertEquals(1, db.getAllOrders().size());
        assertEquals("书", stored("emsE1").getNote());

        // writeOrder with only isDel and delTime changes just those columns, so the note survives.
        // delTime is eight days back, beyond the one-week limit.
        ContentValues values = new ContentValues();
        values.put("isDel", 1);
        values.put("delTime", System.currentTimeMillis() - 8 * 86400000L);
        db.writeOrder(item, values, false);
        assertTrue(stored("emsE1").isDeleted());
        assertEquals("书", stored("emsE1").getNote());

        // E2 was deleted one day ago, inside the limit, and E3 is not deleted at all.
        ExpressItem recent = ExpressItem.createNow("E2", "ems");
        recent.setDeleted(true);
        recent.setDelTime(System.currentTimeMillis() - 86400000L);
        db.storeOrder(recent, true);
        db.storeOrder(ExpressItem.createNow("E3", "ems"), true);
        // A week in the bin is the limit; the next start purges what is older.
        new ExpressDatabase();
        assertEquals(null, stored("emsE1"));
        assertTrue(stored("emsE2").isDeleted());
        // clearDeleted empties the bin and leaves only E3. deleteOrder then removes E3 through a
        // new item with the same company and number, so rows are matched by those values and not
        // by object identity.
        db.clearDeleted();
        assertEquals(1, db.getAllOrders().size());
        db.deleteOrder(ExpressItem.createNow("E3", "ems"));
        assertEquals(0, db.getAllOrders().size());
    }

    @Test
    public void userInfoRowIsMadeOnFirstReadAndKeepsEachSetting() {
        ExpressManager manager = ExpressManager.getInstance();
        // Settings changed on the manager's store are saved and read back by a new database. The
        // delete flag keeps its default of true because only the call flag was changed.
        manager.getStore().traceSetting.setInterval(7200000);
        manager.getStore().otherSetting.setCallEnabled(false);
        manager.saveTraceSettings();
        manager.saveOtherSettings();
        ExpressDatabase fresh = new ExpressDatabase();
        assertEquals(7200000, fresh.getUserInfo().traceSetting.getInterval());
        assertFalse(fresh.getUserInfo().otherSetting.isCallEnabled());
        assertTrue(fresh.getUserInfo().otherSetting.isDeleteEnabled());
    }

    @Test
    public void oldDataImportSkipsKnownOrdersAndKeepsTimesInThePast() throws Exception {
        // K1 is already known before the import, so the file's K1 entry is skipped and its note
        // stays empty instead of taking the file's value.
        ExpressManager.getInstance().addItem(ExpressItem.createNow("K1", "ems"));
        // K2 claims a lastTime one day ahead. The imported add time must still land below it, so a
        // future time is not kept.
        long future = System.currentTimeMillis() + 86400000L;
        File file = new File(Environment.getExternalStorageDirectory(), "com.dalvelix.express/localInfo.bd");
        file.getParentFile().mkdirs();
        String collects = "{\"allCollects\":["
                + "{\"company\":\"ems\",\"orderNum\":\"K1\",\"isCheck\":true,\"time\":\"2026-12-01 10:00\",\"context\":\"已签收\",\"note\":\"旧\"},"
                + "{\"company\":\"ems\",\"orderNum\":\"K2\",\"isCheck\":true,\"time\":\"2026-12-01 10:00\",\"context\":\"已签收\",\"note\":\"新\",\"lastTime\":" + future + "}]}";
        Files.write(file.toPath(), ("v1" + collects).getBytes(StandardCharsets.UTF_8));
        // The file is the "v1" prefix followed by the JSON, and a successful read returns 0.
        assertEquals(0, LocalInfoReader.getInstance().readLocalInfo());

        assertEquals("", ExpressManager.getInstance().findByKey("emsK1").getNote());
        ExpressItem imported = stored("emsK2");
        assertEquals("新", imported.getNote());
        assertTrue(imported.isChecked());
        assertTrue(imported.getAddTime() < future);
        // A time given only to the minute gains ":30" as its seconds in the rebuilt trace, and the
        // rebuilt answer carries status "200".
        assertEquals("2026-12-01 10:00:30", imported.getTraces().get(0).getTime());
        assertEquals("200", new JSONObject(imported.getJsonStr()).getString("status"));
    }
}
