/*
 * Sets itself as the process-wide instance, builds the three query URLs in AppConstants from the
 * tracking service base, then creates the database, company table and order manager in that order
 * and starts SyncService. Other code reaches all of these through getInstance(), so the instance
 * must be set before any of them is constructed. The activity list lets exitApp finish every open
 * screen. reportStatistics reads the order manager's UserRecord counters and sends them out
 * through ModuleHub's analytics.
 */
package com.dalvelix.express;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.company.CompanyManager;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.service.SyncService;
import com.dalvelix.express.common.settings.UserRecord;
import com.dalvelix.express.common.util.NativeBridge;
import com.dalvelix.express.thirdparty.ModuleHub;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: holds the database, the company table and the order manager, keeps the list of
 * open activities and starts the background tracking.
 */
public class App extends Application {

    /**
     * Null until onCreate runs; getInstance, showToast and the managers all depend on it.
     */
    private static App instance;

    /**
     * Set by DatabaseHelper when it creates a new database file, i.e. on the first run.
     */
    public static boolean firstRun = false;

    public static boolean testMode = false;

    public ExpressDatabase database;
    public CompanyManager companyManager;
    public ExpressManager orderRepository;

    /**
     * Holds the activities registered through addActivity that removeActivity has not yet taken
     * out; exitApp finishes all of them.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so App.getInstance() already works inside the constructors called below.
        instance = this;

        // Each URL is the service base with one path appended, e.g. the base plus
        // path_order_query; all of them are in place before any manager below is built.
        String service = getString(R.string.tracking_service);
        AppConstants.companyQueryUrl = service + getString(R.string.path_company_detect);
        AppConstants.orderQueryUrl = service + getString(R.string.path_order_query);
        AppConstants.fallbackQueryUrl = service + getString(R.string.path_fallback_query);

        // ExpressManager reads ExpressDatabase.getInstance() in its field initialisers.
        database = new ExpressDatabase();
        companyManager = new CompanyManager();
        orderRepository = new ExpressManager();

        startSyncService();
    }

    public static void logDebug(String msg) {
        Log.d("express", msg);
    }

    public static void showToast(String msg) {
        // Uses the application as context, so it works from any screen, but only after onCreate
        // has set instance.
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public String getAppKey() {
        return NativeBridge.getInstance().getAppKey();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty name instead of an exception when the package can't be looked up.
            return "";
        }
    }

    /**
     * The drawable icon_company_&lt;code&gt;, or 0 when there is none.
     */
    public int getCompanyIconRes(String code) {
        // Looks the drawable up by name at run time, e.g. code abc looks for icon_company_abc, so
        // adding an icon needs no code change.
        return getResources().getIdentifier("icon_company_" + code, "drawable", getPackageName());
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity. The process itself is left to the system.
     */
    public void exitApp() {
        // Loops over a copy, so removeActivity calls made while the activities finish cannot
        // change the list under the loop; the clear afterwards drops any that remain.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public void startSyncService() {
        startService(new Intent(this, SyncService.class));
    }

    /**
     * Sends the usage counters of UserRecord as one analytics event.
     */
    public void reportStatistics(Activity activity) {
        // The counters come from the order manager's store, so this must run after onCreate has
        // built orderRepository.
        UserRecord record = orderRepository.getStore().userRecord;
        HashMap<String, String> params = new HashMap<>();
        params.put("queryCount", String.valueOf(record.getQueryCount()));
        params.put("monitor_notify", String.valueOf(record.getMonitorNotify()));
        params.put("monitor_suc", String.valueOf(record.getMonitorSuccess()));
        params.put("monitor_fail", String.valueOf(record.getMonitorFail()));
        // Every value is turned into a string first, because the event params map is String to
        // String.
        ModuleHub.current().sdkManager.onEvent(activity, "user_record", params);
    }
}
