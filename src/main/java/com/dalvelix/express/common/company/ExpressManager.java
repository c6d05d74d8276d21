/*
 * Keeps the in-memory list of express items and the user settings, both loaded from
 * ExpressDatabase when the manager is built. Callers reach it through the App's shared instance.
 * Adding rejects duplicates by getKey. Filtering and searching return new lists sorted with
 * ExpressComparator. Removal updates both memory and the database. Each save method serializes one
 * settings section into its own column through saveUserInfo.
 */
package com.dalvelix.express.common.company;

import android.content.ContentValues;

import com.dalvelix.express.App;
import com.dalvelix.express.common.settings.UserSettings;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.c.ExpressDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 快递管理
 */
public class ExpressManager {

    public boolean changed = false;
    public boolean dirty = false;

    /**
     * Loaded once at construction. addItem changes only this list and writes nothing to the
     * database.
     */
    private final ArrayList<ExpressItem> items = ExpressDatabase.getInstance().getAllOrders();
    private final UserSettings store = ExpressDatabase.getInstance().getUserInfo();

    public static ExpressManager getInstance() {
        return App.getInstance().orderRepository;
    }

    // 添加到已有订单
    public boolean addItem(ExpressItem newItem) {
        // Returns false, leaving the list unchanged, when an item with the same key is already
        // present.
        boolean isAdded = false;

        if (!containsItem(newItem)) {
            items.add(newItem);
            isAdded = true;
            App.logDebug("------add : " + newItem.getAddTime());
        }

        return isAdded;
    }

    // 判断快递列表是否包含该项
    public boolean containsItem(ExpressItem newItem) {
        // Scans the list linearly by key, so the same number under two companies counts as two
        // items.
        boolean isContain = false;
        for (ExpressItem item : items) {
            if (newItem.getKey().equals(item.getKey())) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }

    public ExpressItem findByKey(String key) {
        for (ExpressItem item : items) {
            // The key must be non-null. Returns null when no item matches.
            if (key.equals(item.getKey())) {
                return item;
            }
        }

        return null;
    }

    /**
     * Each type applies one predicate. RECYLE is the only type that includes deleted items, and
     * ALL excludes them.
     */
    public ArrayList<ExpressItem> filterByStatus(AppConstants.OrderType type) {
        final ArrayList<ExpressItem> list = new ArrayList<>();

        for (ExpressItem item : items) {
            switch (type) {
                case ALL:
                    if (!item.isDeleted()) {
                        list.add(item);
                    }
                    break;
                case ING:
                    if (!item.isDeleted() && !item.isChecked()) {
                        list.add(item);
                    }
                    break;
                case COMPLETE:
                    if (!item.isDeleted() && item.isChecked()) {
                        list.add(item);
                    }
                    break;
                case RECYLE:
                    if (item.isDeleted()) {
                        list.add(item);
                    }
                    break;
            }
        }

        sortItems(list);

        return list;
    }

    private void sortItems(ArrayList<ExpressItem> items) {
        Collections.sort(items, new ExpressComparator(this));
    }

    public ArrayList<ExpressItem> getOngoingItems() {
        // Uses the same predicate as ING but keeps stored order without sorting.
        final ArrayList<ExpressItem> items = new ArrayList<>();

        for (ExpressItem item : this.items) {
            if (!item.isDeleted() && !item.isChecked()) {
                items.add(item);
            }
        }

        return items;
    }

    public void removeDeletedItems() {
        // Iterates backwards so that removing index i does not shift elements not yet visited. For
        // example, with size 3, index 2 is removed, then index 0, and index 1 survives intact.
        for (int i = items.size() - 1; i >= 0; i--) {
            final ExpressItem item = items.get(i);
            if (item.isDeleted()) {
                items.remove(i);
            }
        }

        // Clears deleted rows in the database after pruning memory.
        ExpressDatabase.getInstance().clearDeleted();
    }

    public void removeItem(ExpressItem item) {
        // ExpressItem does not override equals, so the item is removed by identity.
        items.remove(item);
        ExpressDatabase.getInstance().deleteOrder(item);
    }

    public void saveCompanies() {
        final long tick = System.currentTimeMillis();
        // Writes only the "companys" column. The save methods below follow the same pattern, each
        // with its own column.
        final String value = store.companySetting.serialize();
        final ContentValues values = new ContentValues();
        values.put("companys", value);
        ExpressDatabase.getInstance().saveUserInfo(values);

        App.logDebug("save user cost time : " + (System.currentTimeMillis() - tick));
    }

    public void saveTraceSettings() {
        final long tick = System.currentTimeMillis();
        final String value = store.traceSetting.serialize();
        final ContentValues values = new ContentValues();
        values.put("traceSetting", value);
        ExpressDatabase.getInstance().saveUserInfo(values);

        App.logDebug("save trace cost time : " + (System.currentTimeMillis() - tick));
    }

    public void saveOtherSettings() {
        final long tick = System.currentTimeMillis();
        final String value = store.otherSetting.serialize();
        final ContentValues values = new ContentValues();
        values.put("otherSetting", value);
        ExpressDatabase.getInstance().saveUserInfo(values);

        App.logDebug("save other cost time : " + (System.currentTimeMillis() - tick));
    }

    public void saveAccountSettings() {
        final long tick = System.currentTimeMillis();
        final String value = store.accountSetting.serialize();
        final ContentValues values = new ContentValues();
        values.put("account", value);
        ExpressDatabase.getInstance().saveUserInfo(values);

        App.logDebug("save account cost time : " + (System.currentTimeMillis() - tick));
    }

    public void saveSelfInfo() {
        final long tick = System.currentTimeMillis();
        final String value = store.userRecord.serialize();
        final ContentValues values = new ContentValues();
        values.put("selfInfo", value);
        ExpressDatabase.getInstance().saveUserInfo(values);

        App.logDebug("save record cost time : " + (System.currentTimeMillis() - tick));
    }

    public ArrayList<ExpressItem> search(String s, boolean exact) {
        ArrayList<ExpressItem> list = new ArrayList<>();

        for (ExpressItem item : items) {
            if (exact) {
                // Exact mode matches note, number, company short name or full name.
                if (item.getNote().equals(s) || item.getNumber().equals(s) ||
                        item.getCompany().shortName.equals(s) ||
                        item.getCompany().name.equals(s)) {
                    list.add(item);
                }
            } else {
                // Fuzzy mode matches substrings of note, key or company full name. Because the key
                // includes the company id, part of a company id also matches, and the short name
                // is not checked.
                if (item.getNote().contains(s) || item.getKey().contains(s) ||
                        item.getCompany().name.contains(s)) {
                    list.add(item);
                }
            }
        }

        sortItems(list);

        return list;
    }

    public int size() {
        return items.size();
    }

    public UserSettings getStore() {
        return store;
    }

    public static boolean isLimitReached() {
        // Counts every stored item, including deleted ones. For example, 9 active items plus 1
        // deleted item already reach the limit of 10.
        return getInstance().size() >= 10;
    }
}
