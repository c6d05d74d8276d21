/*
 * Drives the account screen and the launch checks against the local tracking server. Points are
 * granted through OfferWall, synced and shown, while exchanges and experience codes fail because
 * there is no app key. Each test builds activities with the base-class helpers and acts through
 * menu items and dialog buttons. It reads the outcome from toasts, dialog messages, the clipboard
 * and the stored account setting. Singletons and the server clock are reset before each test, so
 * every test starts with an account that is not a member and has zero points.
 */
package com.dalvelix.express;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.TextView;

import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.AccountSetting;
import com.dalvelix.express.module.account.AccountActivity;
import com.dalvelix.express.module.index.IndexActivity;
import com.dalvelix.express.module.setting.SettingActivity;
import com.offerwall.OfferWall;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * Reads the text of the TextView with that id on the account screen; the cast fails if the
     * view is of another type.
     */
    private static String text(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    /**
     * Opens the experience-code dialog from the menu, types into the first EditText found anywhere
     * in its window, and confirms; the app's answer is then read from the latest toast.
     */
    private static void enterCode(AccountActivity account, String code) {
        shadowOf(account).clickMenuItem(R.id.action_code);
        findEditText(latestDialog().getWindow().getDecorView()).setText(code);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void account() {
        AccountActivity account = start(AccountActivity.class);
        assertEquals("您还不是会员", text(account, R.id.tv_big_title));
        assertEquals("当前积分：0", text(account, R.id.tv_score));
        assertEquals("一周：800积分", text(account, R.id.rb_week));

        OfferWall.getInstance(account).awardPoints(3000);
        account.findViewById(R.id.btn_score_sync).performClick();
        assertEquals("积分已更新：3000", latestToast());
        assertEquals("当前积分：3000", text(account, R.id.tv_score));
        // There is no app key, so neither the exchange nor an experience code gets through.
        account.findViewById(R.id.btn_exchange).performClick();
        assertEquals("获取应用密钥失败", latestToast());
        // A five-character code is turned away by the format check before any key lookup. The
        // 32-character code below passes that check and then fails on the missing key, just as the
        // exchange did.
        enterCode(account, "short");
        assertEquals("体验码格式不对", latestToast());
        enterCode(account, "0123456789ABCDEF0123456789ABCDEF");
        assertEquals("获取应用密钥失败", latestToast());
        // Reopening the dialog shows the device ID that resetSingletons wrote; the neutral button
        // copies that same ID to the clipboard.
        shadowOf(account).clickMenuItem(R.id.action_code);
        assertEquals("请输入体验码，设备ID：" + DEVICE_ID, dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("ID已复制", latestToast());
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DEVICE_ID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(ExpressManager.getInstance().getStore().accountSetting.isExpired());

        shadowOf(account).clickMenuItem(R.id.action_log);
        assertEquals("日志已复制", latestToast());
        // The log reaches the clipboard Base64-encoded. Decoded, it ends with three order counts,
        // all zero because this test queried no orders.
        String log = new String(Base64.decode(clipboard.getPrimaryClip().getItemAt(0).getText().toString(), Base64.DEFAULT));
        assertTrue(log, log.endsWith("all_order_count :0\ning_order_count :0\nchecked_order_count :0"));
        shadowOf(account).clickMenuItem(R.id.action_sign);
        assertEquals("即将推出，敬请期待", latestToast());

        // An expired account drops to normal on the next screen.
        AccountSetting setting = ExpressManager.getInstance().getStore().accountSetting;
        // The expiry is set one second in the past, so settings, the next screen to check it,
        // finds it expired. The database already holds state 0 while the renewal dialog is still
        // open, and the dialog's positive button leads to the account screen.
        setting.updateAccount(AccountSetting.AccountType.SCORE.getTypeId(), System.currentTimeMillis() - 1000);
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("您的账户已到期，是否立即续期？", dialogMessage());
        assertEquals(0, ExpressDatabase.getInstance().getUserInfo().accountSetting.getState());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        startNext(settings, AccountActivity.class);
    }

    @Test
    public void timeAndSafetyChecks() {
        // With no safe config set, the home screen shows the unofficial-version dialog. Its
        // positive button opens the download URL, and the home screen finishes once the looper has
        // run 500 simulated seconds.
        IndexActivity index = startIndex();
        assertEquals("这个软件貌似不是官方版本,请联系QQ群：123456789", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(index.getString(R.string.url_download), shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper(500, TimeUnit.SECONDS);
        assertTrue(index.isFinishing());

        // The account is valid by the device's clock but not by the time service's.
        AccountSetting setting = ExpressManager.getInstance().getStore().accountSetting;
        // The membership ends an hour after the device's time. waitFor keeps the main looper
        // running until isExpired returns false; by then the time-anomaly toast must have been
        // shown.
        setting.updateAccount(AccountSetting.AccountType.EXP.getTypeId(), System.currentTimeMillis() + 3600000L);
        server.setClock(120);
        startIndex();
        waitFor(() -> !setting.isExpired());
        assertTrue(ShadowToast.showedToast("时间异常，账户已失效"));

        // The device's clock is two hours behind the time service's.
        AccountActivity account = start(AccountActivity.class);
        // The account screen runs its own time check. Once it sets isExceptionTime, a dialog
        // quoting the phone time is showing and exchanges are refused.
        waitFor(() -> account.isExceptionTime);
        assertTrue(dialogMessage().startsWith("手机时间（"));
        account.findViewById(R.id.btn_exchange).performClick();
        assertEquals("手机时间异常，无法兑换", latestToast());
    }

    @Test
    public void safetyDialogActionWithNoPageOpensNothingAndStillExits() {
        // With this config the safety dialog's positive action starts no activity, unlike the
        // default config in timeAndSafetyChecks. The home screen still finishes after the same
        // 500-second idle.
        OnlineConfigAgent.getInstance().setConfigParam("safe", "{\"open\":true,\"msg\":\"非官方版本\",\"confirm\":\"打开\",\"confirmCode\":3,\"cancelCode\":-1,\"thrCode\":-1}");
        IndexActivity index = startIndex();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.SECONDS);
        assertTrue(index.isFinishing());
    }
}
