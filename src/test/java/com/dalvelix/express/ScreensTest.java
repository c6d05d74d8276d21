package com.dalvelix.express;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.settings.OtherSetting;
import com.dalvelix.express.common.util.AesCipher;
import com.dalvelix.express.module.about.AboutActivity;
import com.dalvelix.express.module.about.HelpActivity;
import com.dalvelix.express.module.about.USActivity;
import com.dalvelix.express.module.about.VersionActivity;
import com.dalvelix.express.module.account.AccountActivity;
import com.dalvelix.express.module.company.CompanyActivity;
import com.dalvelix.express.module.index.IndexActivity;
import com.dalvelix.express.module.interaction.InteractionActivity;
import com.dalvelix.express.module.setting.SettingActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the app's secondary screens. It covers the carrier list with its favourites section,
 * letter strip, edit mode and tap dialog, and the settings toggles with the import of an old data
 * file. It also covers the about pages and their outgoing intents, the navigation drawer with and
 * without App.testMode, the home banners set from online config parameters, and the AesCipher
 * command-line demo. AppTestCase helpers start screens, follow started intents and read toasts and
 * dialogs. Each test checks its outcome through views, started intents or the rows ExpressDatabase
 * keeps.
 */
public class ScreensTest extends AppTestCase {

    /**
     * A down event at time 0 and an up event at time 10, both at the horizontal centre and height
     * y, make one tap. Draining the main looper afterwards lets any posted list scroll run before
     * the caller asserts.
     */
    private static void touch(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2F, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, view.getWidth() / 2F, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every adapter row is an ExpressCompany, including a row that also shows a section header.
     */
    private static ExpressCompany company(ListView list, int position) {
        return (ExpressCompany) list.getAdapter().getItem(position);
    }

    /**
     * Returns the header text only when the row starts a section, otherwise null. The row view is
     * inflated fresh, with no recycled view, so no state leaks from an earlier row.
     */
    private static String sectionHeader(ListView list, int position) {
        TextView header = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_header_text);
        return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
    }

    @Test
    public void carriers() {
        CompanyActivity companies = start(CompanyActivity.class);
        ListView list = (ListView) companies.findViewById(R.id.listview_content);
        // Favourites fill positions 0 to favourites - 1 under the heart header. Position
        // favourites opens the A section, and the row after it has no header of its own.
        int favourites = App.getInstance().companyManager.getSubscribedCompanies().size();
        assertEquals("\u2665", sectionHeader(list, 0));
        assertTrue(company(list, favourites - 1).isSubscribed());
        assertEquals("A", sectionHeader(list, favourites));
        assertEquals(null, sectionHeader(list, favourites + 1));

        // A letter of the strip moves the list to its section.
        View letters = companies.findViewById(R.id.listview_myletter);
        // A y of 2.5/27 of the strip's height is the centre of the third of 27 equal bands. The
        // test expects that band to select B.
        touch(letters, letters.getHeight() * 2.5F / 27);
        assertEquals("B", String.valueOf(company(list, list.getFirstVisiblePosition()).initial));
        // The row just above the first visible one must have another initial, so the list jumped
        // to the start of the B section rather than into the middle of it.
        assertFalse(company(list, list.getFirstVisiblePosition() - 1).initial == 'B');

        // Edit mode marks a favourite, which is saved and listed first.
        shadowOf(companies).clickMenuItem(R.id.action_edit);
        assertEquals("点击\u2665设置常用快递公司", latestToast());
        // Position favourites is the first non-favourite row, aae. Its status icon marks it, and
        // the second click on the edit item leaves edit mode, after which the setting must be in
        // the database.
        View row = list.getAdapter().getView(favourites, null, list);
        ExpressCompany aae = company(list, favourites);
        row.findViewById(R.id.img_icon_status).performClick();
        shadowOf(companies).clickMenuItem(R.id.action_edit);
        assertTrue(ExpressDatabase.getInstance().getUserInfo().companySetting.hasCompany(aae.code));
        // A freshly started list must now place aae at or before the old boundary. Because the
        // favourites grew by one, the A header moves down one row.
        ListView reopened = (ListView) start(CompanyActivity.class).findViewById(R.id.listview_content);
        int position = 0;
        while (company(reopened, position) != aae) {
            position++;
        }
        assertTrue(position <= favourites);
        assertEquals("A", sectionHeader(reopened, favourites + 1));

        // A tap offers to call the carrier or open its website.
        list.performItemClick(null, favourites + 1, 0);
        ExpressCompany tapped = company(list, favourites + 1);
        assertEquals(tapped.shortName + "客服电话：" + tapped.phone, dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(tapped.website, shadowOf(companies).getNextStartedActivity().getDataString());
    }

    @Test
    public void settings() throws Exception {
        // The controller is kept so the screen can be paused later, because the settings are only
        // checked after pause. Each of the four rows flips its toggle from on to off.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        for (int row : new int[]{R.id.ly_ask_call, R.id.ly_ask_del, R.id.ly_ask_revert, R.id.ly_update}) {
            settings.findViewById(row).performClick();
        }
        controller.pause();
        OtherSetting saved = ExpressDatabase.getInstance().getUserInfo().otherSetting;
        assertFalse(saved.isCallEnabled() || saved.isDeleteEnabled() || saved.isRevertEnabled() || saved.isWifiUpdateEnabled());

        // The import reads localInfo.bd under the com.dalvelix.express folder of external storage.
        // With no file present, it reports that there is nothing to import.
        settings.findViewById(R.id.ly_old_sync).performClick();
        assertEquals("没有旧数据可导入", latestToast());
        File old = new File(Environment.getExternalStorageDirectory(), "com.dalvelix.express/localInfo.bd");
        old.getParentFile().mkdirs();
        // A file too short to hold its two-character prefix fails like a broken one.
        Files.write(old.toPath(), "v".getBytes());
        settings.findViewById(R.id.ly_old_sync).performClick();
        assertEquals("导入旧数据失败", latestToast());
        // A well-formed file is the "v1" prefix followed by JSON holding an allCollects array. Its
        // single entry becomes the one stored order.
        Files.write(old.toPath(), ("v1{\"allCollects\":[{\"company\":\"ems\",\"orderNum\":\"E1\",\"isCheck\":false,"
                + "\"time\":\"2026-12-01 10:00\",\"context\":\"已收寄\",\"note\":\"\"}]}").getBytes());
        settings.findViewById(R.id.ly_old_sync).performClick();
        assertEquals("旧数据导入成功", latestToast());
        assertEquals(1, ExpressDatabase.getInstance().getAllOrders().size());
    }

    @Test
    public void about() {
        AboutActivity about = start(AboutActivity.class);
        // Each row starts a screen, and startNext builds that screen from the intent the about
        // screen recorded.
        about.findViewById(R.id.ly_help).performClick();
        startNext(about, HelpActivity.class);
        about.findViewById(R.id.ly_version).performClick();
        VersionActivity version = startNext(about, VersionActivity.class);
        assertEquals("当前版本：1.0", ((TextView) version.findViewById(R.id.tv_info)).getText().toString());
        about.findViewById(R.id.ly_about_us).performClick();
        USActivity us = startNext(about, USActivity.class);
        assertEquals("V1.0 \u00A9 acmeapps.example", ((TextView) us.findViewById(R.id.tv_version)).getText().toString());
        us.findViewById(R.id.ly_email).performClick();
        assertEquals("mailto:express@example.com", shadowOf(us).getNextStartedActivity().getDataString());
        us.findViewById(R.id.ly_weibo).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(us).getNextStartedActivity().getAction());
        // The group row starts its activity through the application context, so its intent is read
        // from App rather than from the about screen.
        about.findViewById(R.id.ly_qq).performClick();
        assertEquals(about.getString(R.string.url_qq_group), shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigationDrawer() {
        IndexActivity index = startIndex();
        NavigationView nav = (NavigationView) index.findViewById(R.id.nav_view);
        // Outside test mode the account entry is hidden. Each other entry starts its screen,
        // checked by the component's class name.
        assertFalse(nav.getMenu().findItem(R.id.nav_account).isVisible());
        Object[][] entries = {{R.id.nav_company, CompanyActivity.class}, {R.id.nav_settings, SettingActivity.class},
                {R.id.nav_interaction, InteractionActivity.class}, {R.id.nav_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            index.onNavigationItemSelected(nav.getMenu().findItem((Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        }
        index.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_interaction));
        InteractionActivity interaction = startNext(index, InteractionActivity.class);
        interaction.findViewById(R.id.ly_rate).performClick();
        // The rate row opens the store's details page for the app's package, also started through
        // the application context.
        assertEquals("market://details?id=com.dalvelix.express", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());

        // The flag is set before a new index screen is built, because the account entry shows only
        // once the drawer is created with it on.
        App.testMode = true;
        IndexActivity testIndex = startIndex();
        MenuItem account = ((NavigationView) testIndex.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_account);
        assertTrue(account.isVisible());
        testIndex.onNavigationItemSelected(account);
        startNext(testIndex, AccountActivity.class);
    }

    @Test
    public void homeBanners() {
        // Config parameters are set before startIndex because the index screen reads them while it
        // starts. topmsg turns on a closable banner whose opt 3 opens optparams as a link, and
        // baidu turns on the index ad bar and lets it be closed.
        OnlineConfigAgent.getInstance().setConfigParam("topmsg",
                "{\"open\":true,\"can_close\":true,\"content\":\"快递延误通知\",\"opt\":3,\"optparams\":\"http://www.example.com/notice\"}");
        OnlineConfigAgent.getInstance().setConfigParam("baidu", "{\"index\":{\"open\":true,\"id\":\"2001\"},\"index_can_close\":true}");
        App.testMode = true;
        IndexActivity index = startIndex();
        View top = index.findViewById(R.id.ly_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("快递延误通知", ((TextView) top.findViewById(R.id.tv_context)).getText().toString());
        index.findViewById(R.id.ly_top_banner).performClick();
        assertEquals("http://www.example.com/notice", shadowOf(index).getNextStartedActivity().getDataString());
        index.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, top.getVisibility());

        // No ad is served, so the bar hides; in test mode its close button offers the account.
        assertEquals(View.GONE, index.findViewById(R.id.ly_ad).getVisibility());
        index.findViewById(R.id.btn_close_ad).performClick();
        assertEquals("成为会员即可去除广告", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        startNext(index, AccountActivity.class);
    }

    @Test
    public void aesCipherMain() throws Exception {
        // AesCipher.main writes to System.out, so output is captured in a UTF-8 stream. The
        // original stream is restored in finally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            AesCipher.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Expects three lines: the plaintext, then the ciphertext as 32 uppercase hex digits (16
        // bytes, one AES block), then the decrypted text equal to the plaintext.
        String[] lines = printed.toString("UTF-8").split("\n");
        assertEquals("原文: 1452776162", lines[0]);
        assertTrue(lines[1].matches("加密后: [0-9A-F]{32}"));
        assertEquals("解密后: 1452776162", lines[2]);
    }
}
