/*
 * Shows the user's account status and points balance, and lets the user extend the account by
 * redeeming an activation code or by spending points. onCreate loads the shared AccountSetting
 * from ExpressManager's store, applies the remotely configured "account" values, registers on
 * EventBus and asks pointsManager for the balance. The balance comes back as a SCORE_CHANGE event
 * that sets the cached score. Code activation and point exchange both end in extendAccount, which
 * updates the setting and persists it. The dialog listeners in this package call back into
 * activateExpCode and exchangeScore.
 */
package com.dalvelix.express.module.account;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.settings.AccountSetting;
import com.dalvelix.express.common.settings.UserSettings;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.util.AesCipher;
import com.dalvelix.express.common.util.DeviceUtil;
import com.dalvelix.express.common.util.NativeBridge;
import com.dalvelix.express.common.util.StringUtil;
import com.dalvelix.express.common.util.TimeChecker;
import com.dalvelix.express.thirdparty.ModuleHub;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AccountActivity extends AppActivity implements View.OnClickListener {
    private AccountSetting accountInfo;
    private TextView tvScore;
    private TextView bigTitle;
    private TextView subTitle;
    private ImageView companyIcon;
    private RadioButton rbWeek;
    /**
     * Last balance reported by a SCORE_CHANGE event. It is 0 until one arrives or after a failed
     * query, and exchangeScore compares the cost against it.
     */
    private int score;
    /**
     * While this is true, the exchange button only shows a device-time warning; nothing in this
     * class sets it.
     */
    public boolean isExceptionTime = false;
    /**
     * Set by the sync button so that the next successful SCORE_CHANGE shows a success toast
     * exactly once. The query started in onCreate leaves it false, so that result only updates the
     * label.
     */
    private boolean isProgressShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.btn_score).setOnClickListener(this);
        tvScore=(TextView)findViewById(R.id.tv_score);
        bigTitle = (TextView) findViewById(R.id.tv_big_title);
        subTitle = (TextView) findViewById(R.id.tv_sub_title);
        companyIcon = (ImageView) findViewById(R.id.img_icon_company);

        findViewById(R.id.btn_score_sync).setOnClickListener(this);
        findViewById(R.id.btn_exchange).setOnClickListener(this);

        RadioButton rbMonth = (RadioButton) findViewById(R.id.rb_month);
        rbWeek = (RadioButton) findViewById(R.id.rb_week);

        // This is the object held by ExpressManager's store, so changes made here are what
        // saveAccountSettings writes and what copyAccountLog serializes.
        accountInfo = ExpressManager.getInstance().getStore().accountSetting;

        // The remote "account" config is applied before the radio labels are built, because
        // getWeek and getMonth supply the point prices shown in them.
        String account = ModuleHub.current().sdkManager.getConfig("account");
        accountInfo.applyAccountInfo(account);
        rbWeek.setText(String.format(getString(R.string.txt_score_price_week), accountInfo.getWeek()));
        rbMonth.setText(String.format(getString(R.string.txt_score_price_month), accountInfo.getMonth()));
        // Registration happens before queryPoints so the SCORE_CHANGE answer can reach
        // onEventMainThread; onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);
        ModuleHub.current().pointsManager.queryPoints(this);

        TimeChecker.getInstance().fetchServerTimeQuietly(this);
        updateAccountView();
    }

    private void updateAccountView() {
        // When isExpired() returns true, the view shows the account type name and its end time;
        // otherwise it shows the no-account texts. The same check decides elsewhere in this class
        // whether new time is added onto the stored end time.
        if (accountInfo.isExpired()) {
            String time = DeviceUtil.formatDate(new Date(accountInfo.getExpireTime()));
            bigTitle.setText(String.format(getString(R.string.txt_account_you_are), accountInfo.getTypeName()));
            subTitle.setText(getString(R.string.txt_outime) + time);
            companyIcon.setImageResource(R.drawable.icon_company_shunfeng);
        } else {
            bigTitle.setText(R.string.txt_you_no_account);
            subTitle.setText(R.string.txt_account_rights);
            companyIcon.setImageResource(R.drawable.nav_icon_top_help);
        }
    }

    private void showExpCodeDialog() {
        LayoutInflater inflater = getLayoutInflater();
        EditText et = (EditText) inflater.inflate(R.layout.tools_input_text, null);
        et.setHint(R.string.alert_title_exp_code);
        // The Android id appears in the message and can be copied with the neutral button, because
        // type 2 codes are accepted only when their third field equals this id.
        final String id = DeviceUtil.getAndroidId();
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_exp_code))
                .setMessage(getString(R.string.alert_msg_exp_code) + id)
                .setPositiveButton(getString(R.string.alert_btn_active_now), new ExpCodeConfirmListener(this, et))
                .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                .setView(et)
                .setNeutralButton(getString(R.string.alert_btn_copy_id), new CopyIdClickListener(this, id))
                .show();
    }

    /**
     * Decrypts the code with the app key and splits the plain text on '|' into a type, a time and,
     * for type 2, a device id. Type 1 carries an absolute end time in millis; type 2 carries a
     * duration in millis added to a start point. Whenever a key exists, an exp_code event with the
     * outcome message is sent before the toast.
     */
    public void activateExpCode(String originCode) {
        String tips = "";

        String key = App.getInstance().getAppKey();
        // Without an app key, nothing is decrypted and no event is sent; only the failure toast
        // appears.
        if(StringUtil.isNullOrEmpty(key)){
            tips=getString(R.string.get_app_key_fail);
        } else {
            String result = "";
            HashMap<String, String> param = new HashMap<>();
            String id = DeviceUtil.getAndroidId();
            try {
                // Any exception in this block, such as a decrypt failure, a missing field or a
                // non-numeric time, lands in the catch and becomes the illegal-code tip.
                result = AesCipher.decrypt(key, originCode);
                String params[] = result.split("\\|");
                String type = params[0];
                param.put("type", type);
                long time = Long.valueOf(params[1]);
                App.logDebug("decode : " + result + " type:" + type);
                if (type.equals("1")) {
                    // A type 1 time must lie in the future. If isExpired() is true, it must also
                    // exceed the stored end time; for example, stored end 1000 with code time 900
                    // gives the no-effect tip even when 900 is still ahead of now.
                    if (time > App.getInstance().getCurrentTime()) {
                        if (!accountInfo.isExpired()) {
                            extendAccount(AccountSetting.AccountType.EXP.getTypeId(), time);
                            tips = getString(R.string.tips_active_suc);
                        } else {
                            if (accountInfo.getExpireTime() < time) {
                                extendAccount(AccountSetting.AccountType.EXP.getTypeId(), time);
                                tips = getString(R.string.tips_active_suc);
                            } else {
                                tips = getString(R.string.tips_exp_code_no_effect);
                            }
                        }
                    } else {
                        tips = getString(R.string.tips_exp_code_expire);
                    }
                } else if (type.equals("2")) {
                    // Type 2 codes are tied to one device, so params[2] must equal this Android
                    // id. A type other than 1 or 2 sets no tip, so only the event is sent and no
                    // toast appears.
                    if (id.equals(params[2])) {
                        Calendar c = Calendar.getInstance();
                        if (accountInfo.isExpired()) {
                            c.setTimeInMillis(accountInfo.getExpireTime());
                        }
                        // The duration is added to now, or to the stored end time when isExpired()
                        // is true; for example, end 5,000,000 plus 604,800,000 ms gives
                        // 609,800,000.
                        time = c.getTime().getTime() + time;
                        extendAccount(AccountSetting.AccountType.EXP.getTypeId(), time);
                        tips = getString(R.string.tips_active_suc);
                    } else {
                        tips = getString(R.string.tips_phone_verify_fail);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                tips = getString(R.string.tips_exp_code_illegal);
            }

            // These fields are added after the try so failed attempts are reported too; "type" is
            // present only if decryption and splitting got that far.
            param.put("deviceId", id);
            param.put("token", ModuleHub.current().sdkManager.getMessageToken());
            param.put("msg", tips);
            param.put("code", originCode);
            ModuleHub.current().sdkManager.onEvent(this, "exp_code", param);
        }

        // Tips are empty only for an unknown code type.
        if (!StringUtil.isNullOrEmpty(tips)) {
            App.showToast(tips);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item reaches the return true below; only unknown ids go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_sign) {
            App.showToast(getString(R.string.tips_coming_soon));
        } else if (item.getItemId() == R.id.action_code) {
            showExpCodeDialog();
        } else if(item.getItemId() == R.id.action_log) {
            copyAccountLog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds a diagnostic text from the serialized settings, device id, push token and order
     * counts, then copies it Base64-encoded to the clipboard.
     */
    private void copyAccountLog() {
        UserSettings store = ExpressManager.getInstance().getStore();
        String info = "" + store.accountSetting.serialize();
        info += "\n";
        info += store.userRecord.serialize();
        info += "\n";
        info += store.otherSetting.serialize();
        info += "\n";
        info += store.traceSetting.serialize();
        info += "\nid :" + DeviceUtil.getAndroidId();
        info += "\napc :110" + NativeBridge.getInstance().getCode();
        info += "\ntoken :" + ModuleHub.current().sdkManager.getMessageToken();
        info += "\nall_order_count :" + ExpressManager.getInstance().size();
        info += "\ning_order_count :" + ExpressManager.getInstance().filterByStatus(AppConstants.OrderType.ING).size();
        info += "\nchecked_order_count :" + ExpressManager.getInstance().filterByStatus(AppConstants.OrderType.COMPLETE).size();
        // getBytes uses the platform default charset before encoding.
        DeviceUtil.copyToClipboard(Base64.encodeToString(info.getBytes(), Base64.DEFAULT));
        App.showToast(getString(R.string.tips_copy_log_suc));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_score){
            ModuleHub.current().pointsManager.showOffers(this);
        } else if(view.getId() == R.id.btn_score_sync){
            // Marks this query as user-triggered so its result announces itself with a toast.
            isProgressShow=true;
            ModuleHub.current().pointsManager.queryPoints(this);
        } else if(view.getId() == R.id.btn_exchange){
            // The device-time check runs first, then the app-key check, and either one prevents
            // the dialog from opening.
            if(isExceptionTime){
                App.showToast(getString(R.string.tips_device_time_exception));
            } else if(StringUtil.isNullOrEmpty(App.getInstance().getAppKey())){
                App.showToast(getString(R.string.get_app_key_fail));
            } else {
                showExchangeDialog();
            }
        } else {
            App.showToast(getString(R.string.tips_coming_soon));
        }
    }

    private void showExchangeDialog() {
        // Starts with the monthly price and one calendar month; the week radio switches to the
        // weekly price and seven days. The period begins now, or at the stored end time when
        // isExpired() is true, so an end of 31 January plus one month lands on the last day of
        // February by Calendar's rules.
        int score = accountInfo.getMonth();
        Calendar c = Calendar.getInstance();

        if (accountInfo.isExpired()) {
            c.setTimeInMillis(accountInfo.getExpireTime());
        }

        if (rbWeek.isChecked()) {
            score = accountInfo.getWeek();
            c.add(Calendar.DATE, 7);
        } else {
            c.add(Calendar.MONTH, 1);
        }

        String time = DeviceUtil.formatDate(c.getTime());
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_defult))
                .setMessage(String.format(getString(R.string.alert_msg_exchange_score), score, time))
                .setPositiveButton(getString(R.string.alert_btn_exchange_now), new ExchangeScoreConfirmListener(this, score, c))
                .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                .show();
    }

    /**
     * Called from the confirm listener with the price and end time fixed when the dialog was
     * built. The cost is checked only against the cached balance. After that, points are spent,
     * the accumulated spent total grows and the account end becomes time. The "time" event field
     * reads the radio again at this moment.
     */
    final void exchangeScore(final int score, final long time) {
        if (score <= this.score) {
            ModuleHub.current().pointsManager.spendPoints(this, score);
            accountInfo.setSpeedScore(accountInfo.getSpeedScore() + score);
            extendAccount(AccountSetting.AccountType.SCORE.getTypeId(), time);

            HashMap<String,String> param=new HashMap<>();
            param.put("score",""+score);
            param.put("time",rbWeek.isChecked()?"week":"month");
            param.put("deviceId", DeviceUtil.getAndroidId());
            param.put("megtoken",ModuleHub.current().sdkManager.getMessageToken());
            ModuleHub.current().sdkManager.trackEventValue(this,"exchange_score_account",param,score);

            App.showToast(getString(R.string.tips_exchange_suc));
        } else {
            // When the cached balance is too low, this dialog offers the points offer screen
            // through EarnScoreClickListener.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert_title_defult))
                    .setMessage(getString(R.string.alert_exchange_msg_no_score))
                    .setPositiveButton(getString(R.string.alert_btn_earn_score), new EarnScoreClickListener(this))
                    .setNegativeButton(getString(R.string.alert_btn_cancel), null).show();
        }
    }

    /**
     * The view is not redrawn here; updateAccountView runs only from onCreate or on ACCOUNT_CHANGE
     * and ACCOUNT_TIME_CHANGE events.
     */
    private void extendAccount(int typeId, long time) {
        boolean enable = !accountInfo.isExpired();
        accountInfo.updateAccount(typeId, time);
        ExpressManager.getInstance().saveAccountSettings();
    }

    /**
     * EventBus delivers this on the main thread, so views are touched directly. A null
     * SCORE_CHANGE payload means the query failed: the balance drops to 0 and the label shows
     * question marks. Any other payload is cast to Integer.
     */
    public void onEventMainThread(com.dalvelix.express.common.AppEvent event) {
        if (event.getName().equals(com.dalvelix.express.common.AppEvent.SCORE_CHANGE)) {
            if(event.getPayload() == null){
                score=0;
                App.showToast(getString(R.string.tips_score_update_fail));
                tvScore.setText(getString(R.string.txt_score_crt)+"????");
            } else {
                score=(Integer)event.getPayload();
                tvScore.setText(getString(R.string.txt_score_crt)+event.getPayload());
                if(isProgressShow){
                    App.showToast(String.format(getString(R.string.tips_update_score_suc),score));
                    isProgressShow=false;
                }
            }

        } else if(event.getName().equals(com.dalvelix.express.common.AppEvent.ACCOUNT_CHANGE)){
            updateAccountView();
        } else if(event.getName().equals(com.dalvelix.express.common.AppEvent.ACCOUNT_TIME_CHANGE)){
            updateAccountView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
