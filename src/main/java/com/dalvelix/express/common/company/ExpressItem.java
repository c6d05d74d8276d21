/*
 * Holds one tracked parcel: its number, company id, note, status flags, timestamps and parsed
 * trace list. Items come from the plain factories, from a database Cursor, or from a JSON object.
 * The Cursor and JSON paths go through updateFromJson, which stores the raw response and derives
 * checked, number, company id and traces from it. needsRefresh uses updateTime to decide whether
 * to query again. getKey, which is the company id followed by the number, is the identity
 * ExpressManager uses to detect duplicates and to look items up.
 */
package com.dalvelix.express.common.company;

import android.database.Cursor;

import com.dalvelix.express.App;
import com.dalvelix.express.common.constant.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressItem {

    private String number = "";
    private String companyId = "";
    private String note = "";
    private boolean checked = false;
    /**
     * Raw response as last passed to updateFromJson, including null or empty input.
     */
    private String jsonStr = "";
    private boolean deleted = false;
    private long delTime = 0;

    /**
     * Set through setModified or loaded from the cursor. ExpressComparator sorts modified items
     * ahead of unmodified ones.
     */
    private boolean modified = false;
    private long modifiedTime = 0;

    /**
     * Stays zero with the public constructors. Only the factories and loadFromCursor set it, and
     * it drives the newest-first ordering.
     */
    private long addTime = 0;
    /**
     * Zero means never refreshed, which makes needsRefresh return true regardless of the other
     * flags.
     */
    private long updateTime = 0;

    /**
     * Replaced only by updateFromJson, and only when the entry count changes.
     */
    private ArrayList<TraceEntry> traces = new ArrayList<>();

    public ExpressItem() {
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public ExpressItem(String number, String companyId) {
        this.number = number;
        this.companyId = companyId;
    }

    public static ExpressItem createNow(String number, String companyId) {
        final ExpressItem item = new ExpressItem(number, companyId);
        item.addTime = System.currentTimeMillis();

        return item;
    }

    public static ExpressItem createWithTime(String number, String companyId, long addTime) {
        final ExpressItem item = new ExpressItem(number, companyId);
        item.addTime = addTime;

        return item;
    }

    public static ExpressItem fromCursor(Cursor cursor) {
        final ExpressItem item = new ExpressItem();

        item.loadFromCursor(cursor);

        return item;
    }

    /**
     * Uses update time 0, so the new item counts as never refreshed until a later update.
     */
    public static ExpressItem fromJson(JSONObject json, long addTime) {
        final ExpressItem item = new ExpressItem();

        // Round-trips through toString because updateFromJson parses from a string.
        item.updateFromJson(json.toString(), 0);
        item.addTime = addTime;

        return item;
    }

    // 更新，第一个参数为 json 数据，第二个参数表示更新时间
    public boolean updateFromJson(String json, long now) {
        boolean isUpdate = false;
        // Stored before parsing, so null, empty or malformed input still overwrites the raw string
        // and the update time.
        this.jsonStr = json;
        updateTime = now;

        if (json != null && json.length() > 0) {
            try {
                JSONObject jObject = new JSONObject(json);

                // Handles two response shapes. With "ischeck", the string "1" means checked and
                // the company is under "com". Otherwise a numeric "status" of 6 means checked and
                // the company is under "companytype".
                if (jObject.has("ischeck")) {
                    this.checked = jObject.getString("ischeck").equals("1");
                    this.number = jObject.getString("nu");

                    companyId = jObject.getString("com");
                } else {
                    this.checked = jObject.getInt("status") == 6;
                    this.number = jObject.getString("nu");
                    companyId = jObject.getString("companytype");
                }

                // A missing key throws JSONException, which is caught below. Fields assigned
                // before the throw keep their new values.
                JSONArray jDataArr = jObject.getJSONArray("data");

                // Change is detected by count only. With 3 stored entries and 4 received, the list
                // is rebuilt and true is returned. With the same count but different content, it
                // returns false and the traces stay as they were.
                isUpdate = jDataArr.length() != traces.size();

                if (isUpdate) {
                    traces.clear();

                    for (int i = 0; i < jDataArr.length(); i++) {
                        JSONObject data = jDataArr.getJSONObject(i);

                        // Only index 0 is marked first. Every entry copies the item-level checked
                        // value from this response.
                        boolean isFirst = i == 0;
                        TraceEntry trace = new TraceEntry(data.getString("time"), data.getString("context"), isFirst, checked);
                        traces.add(trace);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // True only when the trace list was rebuilt. Empty input and parse failures return false.
        return isUpdate;
    }

    public boolean updateFromJsonNow(String json) {
        return updateFromJson(json, System.currentTimeMillis());
    }

    private void loadFromCursor(Cursor cursor) {
        companyId = cursor.getString(cursor.getColumnIndex("companyId"));
        number = cursor.getString(cursor.getColumnIndex("code"));
        // Runs after companyId and number are read, so on a successful parse the JSON values
        // overwrite the column values.
        updateFromJson(cursor.getString(cursor.getColumnIndex("jsonStr")), cursor.getLong(cursor.getColumnIndex("updateTime")));
        addTime = cursor.getLong(cursor.getColumnIndex("addTime"));
        deleted = cursor.getInt(cursor.getColumnIndex("isDel")) == 1;
        delTime = cursor.getLong(cursor.getColumnIndex("delTime"));

        modified = cursor.getInt(cursor.getColumnIndex("isModified")) == 1;
        modifiedTime = cursor.getLong(cursor.getColumnIndex("modifiedTime"));

        note = cursor.getString(cursor.getColumnIndex("note"));
    }

    public boolean hasNote() {
        return note != null && note.length() > 0;
    }

    // 是否要更新
    public boolean needsRefresh() {
        // With updateTime 0 the item always refreshes, even if it is checked or deleted.
        if (updateTime != 0) {
            // abs() also treats an update time ahead of the clock as elapsed.
            final boolean isInterval = Math.abs(System.currentTimeMillis() - updateTime) >= AppConstants.SYNC_INTERVAL_MS;

            // Once the item has been updated, a checked or deleted item never refreshes. Otherwise
            // it refreshes when SYNC_INTERVAL_MS has passed since the last update.
            return !checked && isInterval && !isDeleted();
        } else {
            return true;
        }
    }

    public String describe() {
        // Produces the company name and number, then one line per trace in the form "time
        // context".
        String string = this.getCompany().name + "  " + number;

        for (int i = 0; i < traces.size(); i++) {
            TraceEntry trace = traces.get(i);
            string += "\n" + trace.getTime() + "  " + trace.getContext();
        }

        return string;
    }

    public String getKey() {
        // For example, company id "ab" with number "123" gives the key "ab123".
        return companyId + number;
    }

    public ExpressCompany getCompany() {
        // Resolved through the global App instance on every call, not cached.
        return App.getInstance().companyManager.findCompany(this.companyId);
    }

    public ArrayList<TraceEntry> getTraces() {
        // Returns the internal list itself, which updateFromJson clears and refills in place.
        return traces;
    }

    public String getNumber() {
        return number;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public long getDelTime() {
        return delTime;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
