/*
 * Covers the app's launch path. On first run the app imports orders from an older app's file on
 * external storage, and the splash hands over to the home screen after its delay. The home screen
 * handles double back presses, and the app reacts to a missing network. The safe online config
 * decides whether the safety dialog appears, and the baidu config decides whether the splash shows
 * an ad area.
 */
package com.dalvelix.express;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.module.index.IndexActivity;
import com.dalvelix.express.module.setting.SettingActivity;
import com.dalvelix.express.module.splash.SplashActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    /**
     * A safe config with open set to false, which keeps the safety dialog from showing.
     */
    private static final String SAFE_OFF = "{\"open\":false}";

    @Test
    public void launch() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "com.dalvelix.express/localInfo.bd");
        old.getParentFile().mkdirs();
        // The file holds the text v1 followed by JSON with one delivered order. After import, that
        // order's note is found under the key company plus number.
        Files.write(old.toPath(), ("v1{\"allCollects\":[{\"company\":\"shunfeng\",\"orderNum\":\"SF900\",\"isCheck\":true,"
                + "\"time\":\"2026-12-01 10:00\",\"context\":\"已签收\",\"note\":\"旧快递\"}]}").getBytes(StandardCharsets.UTF_8));
        OnlineConfigAgent.getInstance().setConfigParam("safe", SAFE_OFF);

        SplashActivity splash = start(SplashActivity.class);
        assertEquals("V1.0 \u00A9 DemoCompany.example", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // The first run imports the old app's orders.
        assertEquals("旧快递", ExpressManager.getInstance().findByKey("shunfengSF900").getNote());

        // Nothing has started at 1.9 simulated seconds, but by 2.1 the splash has finished and
        // started the home screen, which pins its delay between the two.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        startNext(splash, IndexActivity.class);
        // The "safe" config switched the safety check off, so no dialog greets the home screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void splashAdThatIsNotServedFallsBackToTheTimedSkip() {
        // The ad area is shown, yet with no ad served the splash still moves on after two seconds.
        OnlineConfigAgent.getInstance().setConfigParam("baidu", "{\"splash\":{\"open\":true,\"id\":\"1001\"}}");
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.ly_ad).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(IndexActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeHousekeeping() {
        IndexActivity index = startIndex();
        // The first back press only shows a toast, and the second one within the window exits.
        index.onBackPressed();
        assertEquals("再按一次退出", latestToast());
        assertFalse(index.isFinishing());
        index.onBackPressed();
        assertTrue(index.isFinishing());

        ShadowDialog.reset();
        // With no active network the splash raises no dialog, while the settings screen warns
        // about the missing connection.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(App.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(SplashActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        start(SettingActivity.class);
        assertEquals("当前没有网络连接，请检查网络设置", dialogMessage());
    }
}
