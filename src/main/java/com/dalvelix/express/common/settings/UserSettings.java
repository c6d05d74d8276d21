/*
 * Groups the five setting parts and fills them from one database row, with each part parsing the
 * text of its own column. Without a cursor, every part is loaded with null and falls back to its
 * empty-input behavior.
 */
package com.dalvelix.express.common.settings;

import android.database.Cursor;

public class UserSettings {
    public final CompanySetting companySetting;
    public final TraceSetting traceSetting;
    public final OtherSetting otherSetting;
    public final AccountSetting accountSetting;
    public final UserRecord userRecord;

    public UserSettings() {
        companySetting = new CompanySetting();
        traceSetting = new TraceSetting();
        otherSetting = new OtherSetting();
        accountSetting = new AccountSetting();
        userRecord = new UserRecord();
    }

    /**
     * Creates a new instance and calls loadFromCursor on it.
     */
    public static UserSettings fromCursor(Cursor c) {
        UserSettings user = new UserSettings();
        user.loadFromCursor(c);
        return user;
    }

    /**
     * The cursor must already point at a row; the columns read are companys, traceSetting,
     * otherSetting, account and selfInfo.
     */
    public void loadFromCursor(Cursor cursor) {
        if (cursor != null) {
            String companys = cursor.getString(cursor.getColumnIndex("companys"));
            companySetting.load(companys);
            String traceSet = cursor.getString(cursor.getColumnIndex("traceSetting"));
            traceSetting.load(traceSet);
            String otherSet = cursor.getString(cursor.getColumnIndex("otherSetting"));
            otherSetting.load(otherSet);
            String acct = cursor.getString(cursor.getColumnIndex("account"));
            accountSetting.load(acct);
            String selfInfo = cursor.getString(cursor.getColumnIndex("selfInfo"));
            userRecord.load(selfInfo);
        } else {
            companySetting.load(null);
            traceSetting.load(null);
            otherSetting.load(null);
            accountSetting.load(null);
            userRecord.load(null);
        }
    }

    public void reset() {

    }
}
