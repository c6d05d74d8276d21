/*
 * Holds the user's account tier, its expiry time, a speed score and the weekly and monthly prices,
 * all stored as one JSON string. The expiry is saved only as timeKey, which is the decimal time
 * encrypted with AesCipher under the app key, and load decrypts it back into expireTime.
 * updateAccount changes the tier or the expiry, marks the setting dirty and posts one EventBus
 * event. checkExpired drops a lapsed account back to NORMAL and saves it. applyAccountInfo sets
 * the prices from a JSON string and uses the discount prices only inside their time window.
 */
package com.dalvelix.express.common.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.util.AesCipher;
import com.dalvelix.express.common.util.DeviceUtil;
import com.dalvelix.express.common.util.StringUtil;
import com.dalvelix.express.module.account.AccountActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSetting extends BaseSetting {

    /**
     * Each id equals the constant's position, which is also its position in the types array, so a
     * stored state value selects its type by index. Display names are read from string resources
     * when the enum first loads, so the App instance must already exist.
     */
    public enum AccountType {
        NORMAL(0, App.getInstance().getString(R.string.account_type_normal)),
        EXP(1, App.getInstance().getString(R.string.account_type_exp)),
        SCORE(2, App.getInstance().getString(R.string.account_type_score)),
        PAY(3, App.getInstance().getString(R.string.account_type_pay));

        public String getDisplayName() {
            return typeName;
        }

        public int getTypeId() {
            return typeId;
        }

        private final int typeId;
        private final String typeName;

        private AccountType(int id, String name) {
            typeId = id;
            typeName = name;
        }
    }

    /**
     * Stored tier id; 0 is NORMAL.
     */
    private int state = 0;
    /**
     * Encrypted form of expireTime, and the only place the expiry is saved.
     */
    private String timeKey = "";
    /**
     * The same values are used when account info is missing or unreadable.
     */
    private int week = 800, month = 3000;
    private int speedScore = 0;
    private long expireTime = 0;

    /**
     * getTypeName indexes this array by state, so the order must match the type ids; for example,
     * state 2 gives SCORE.
     */
    private AccountType[] types = {AccountType.NORMAL, AccountType.EXP, AccountType.SCORE, AccountType.PAY};

    @Override
    public void load(String value) {
        // On null or empty input nothing is read and the field initializers stay, so expireTime
        // remains 0.
        super.load(value);
        if (!StringUtil.isNullOrEmpty(value)) {
            try {
                JSONObject obj = new JSONObject(value);
                state = obj.getInt("state");
                speedScore = obj.getInt("speedScore");
                timeKey = obj.getString("timeKey");
                // Runs after timeKey is read and before week and month; if a later key is missing,
                // the exception leaves the earlier fields already updated.
                loadExpireTime();
                week = obj.getInt("week");
                month = obj.getInt("month");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        App.logDebug(" ---------->>  account : " + value);
    }

    @Override
    public String serialize() {
        // Clears dirty before building the JSON; expireTime is not written because timeKey carries
        // it.
        super.serialize();
        String rv = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("state", state);
            obj.put("speedScore", speedScore);
            obj.put("timeKey", timeKey);
            obj.put("week", week);
            obj.put("month", month);
            rv = obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rv;
    }

    private String encryptTimeKey(long time) throws Exception {
        return AesCipher.encrypt(App.getInstance().getAppKey(), time + "");
    }

    private void loadExpireTime() {
        if (!StringUtil.isNullOrEmpty(timeKey)) {
            try {
                // Any failure gives 0, such as a timeKey that encryptTimeKey did not produce or
                // decrypted text that is not a number.
                expireTime = Long.parseLong(AesCipher.decrypt(App.getInstance().getAppKey(), timeKey));
            } catch (Exception e) {
                expireTime = 0;
            }
        } else expireTime = 0;
    }

    /**
     * True for every tier other than NORMAL, whatever the expiry time.
     */
    public boolean isExpired() {
        return state != AccountType.NORMAL.getTypeId();
    }

    public String getTypeName() {
        return types[state].getDisplayName();
    }

    public void updateAccount(int newState, long time) {
        boolean typeChanged = false;
        boolean timeChanged = false;
        if (state != newState) {
            state = newState;
            typeChanged = true;
            dirty = true;
        }
        // If encryption fails, expireTime still takes the new value and dirty is still set, but
        // timeKey keeps its previous contents and a toast shows the error.
        if (expireTime != time) {
            expireTime = time;
            try {
                timeKey = encryptTimeKey(time);
            } catch (Exception e) {
                e.printStackTrace();
                App.showToast(String.format(App.getInstance().getString(R.string.tips_save_account_time_fail), e.getMessage()));
            }
            timeChanged = true;
            dirty = true;
        }
        // At most one event is posted. A tier change takes priority, so changing both the tier and
        // the time posts only ACCOUNT_CHANGE.
        if (typeChanged) {
            de.greenrobot.event.EventBus.getDefault().post(new AppEvent(AppEvent.ACCOUNT_CHANGE));
        } else if (timeChanged) {
            de.greenrobot.event.EventBus.getDefault().post(new AppEvent(AppEvent.ACCOUNT_TIME_CHANGE));
        }
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void checkExpired(final Activity activity) {
        // Example: with state 2 and expireTime at or before the current time, state is reset to 0,
        // the same expiry is kept, and the change is saved through ExpressManager.
        if (isExpired() && getExpireTime() <= App.getInstance().getCurrentTime()) {
            updateAccount(AccountType.NORMAL.getTypeId(), getExpireTime());
            App.logDebug(activity.getString(R.string.tips_account_expired));
            ExpressManager.getInstance().saveAccountSettings();
            // Inside AccountActivity only a toast is shown; anywhere else a non-cancelable dialog
            // offers to open AccountActivity through ExpireDialogListener.
            if (activity instanceof AccountActivity) {
                App.showToast(activity.getString(R.string.tips_account_expired));
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.alert_title_account_expire))
                        .setMessage(activity.getString(R.string.alert_msg_account_expire))
                        .setPositiveButton(activity.getString(R.string.alert_btn_continue_acc_time_now), new ExpireDialogListener(this, activity))
                        .setNegativeButton(App.getInstance().getString(R.string.alert_btn_cancel), null)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    public int getSpeedScore() {
        return speedScore;
    }

    /**
     * Marks dirty only when the value actually changes.
     */
    public void setSpeedScore(int value) {
        if (speedScore != value) {
            speedScore = value;
            dirty = true;
        }
    }

    /**
     * Changes week and month without setting dirty; the next serialize still writes them.
     */
    public void applyAccountInfo(String info) {
        App.logDebug("account -------- >>>    :  " + info);
        String str = info;
        // Empty input falls back to the default prices with no discount.
        if (StringUtil.isNullOrEmpty(info))
            str = "{\"week\":800,\"month\":3000,\"isDiscount\":false}";
        try {
            JSONObject obj = new JSONObject(str);
            week = obj.getInt("week");
            month = obj.getInt("month");
            boolean isDisct = obj.getBoolean("isDiscount");
            if (isDisct) {
                JSONObject disct = obj.getJSONObject("discount");
                Date dtBegin = DeviceUtil.parseDate(disct.getString("timeBegin"));
                Date dtEnd = DeviceUtil.parseDate(disct.getString("timeEnd"));
                long currentTimeString = App.getInstance().getCurrentTime();
                // Discount prices apply only when both dates parse and the current time lies
                // strictly between them; for example, a window that ends exactly now keeps the
                // regular prices.
                if (dtBegin != null && dtEnd != null && dtBegin.getTime() < currentTimeString && dtEnd.getTime() > currentTimeString) {
                    week = disct.getInt("week");
                    month = disct.getInt("month");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            week = 800;
            month = 3000;
        }
    }

    public int getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }

    public int getState() {
        return state;
    }

}
