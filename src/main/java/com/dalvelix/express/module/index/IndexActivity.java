/*
 * Hosts the main order list screen. A toolbar spinner picks an order tab, and each selection or
 * data change shows a PlaceholderFragment listing the matching items from ExpressManager. onResume
 * reads the manager's dirty and changed flags to choose between rebuilding that fragment and
 * refreshing it in place, and switchFragment clears both flags. Search text is delayed through
 * scheduleQuery and filtered in doQuery by the search check boxes, and the result reaches the
 * fragment through setOrders while the search view is open. The activity also drives the
 * navigation drawer, an ad banner and a configurable top message bar, and reacts to account events
 * from EventBus.
 */
package com.dalvelix.express.module.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melnykov.fab.FloatingActionButton;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.UserSettings;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.d.ExpressQueryRequest;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.ui.LoadingDialog;
import com.dalvelix.express.common.util.DeviceUtil;
import com.dalvelix.express.common.util.NetworkHelper;
import com.dalvelix.express.common.util.StringUtil;
import com.dalvelix.express.common.util.TimeChecker;
import com.dalvelix.express.module.about.AboutActivity;
import com.dalvelix.express.module.about.HelpActivity;
import com.dalvelix.express.module.account.AccountActivity;
import com.dalvelix.express.module.company.CompanyActivity;
import com.dalvelix.express.module.detail.DetailActivity;
import com.dalvelix.express.module.interaction.InteractionActivity;
import com.dalvelix.express.module.setting.SettingActivity;
import com.dalvelix.express.thirdparty.ActionDispatcher;
import com.dalvelix.express.thirdparty.AdManager;
import com.dalvelix.express.thirdparty.ModuleHub;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class IndexActivity extends AppActivity implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener {
    /**
     * Its positions are passed to switchFragment as the fragment's section index, so they must
     * stay in range of PlaceholderFragment's TAB_STATUSES and EMPTY_TIPS arrays.
     */
    Spinner categorySpinner;
    private AdView adView;
    /**
     * Set by the first back press that has nothing to pop; App.exitApp runs only if it is still
     * set on the next back press.
     */
    boolean exitPending = false;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView companyIcon;
    private View topBar;
    /**
     * Cleared when the user closes the top bar, after which loadTopBanner keeps the bar hidden on
     * this instance even if the config still says open.
     */
    public boolean topBannerEnabled = true;
    private UserSettings userSettings;
    /**
     * The fragment currently in R.id.container; switchFragment replaces it or asks it to refresh,
     * and doQuery hands it search results.
     */
    private PlaceholderFragment placeholderFragment;
    FloatingActionButton fab;

    private CheckBox roleNoCheckedBox;
    private CheckBox rolePrecisionCheckBox;
    private CheckBox roleTodayCheckBox;
    /**
     * Gates doQuery: filtered results reach the fragment only while this is set.
     */
    boolean searchOpen;
    /**
     * Passed to ExpressManager.search as its exact-match flag; the three filter flags here are
     * only read in doQuery.
     */
    boolean exactMatch;
    boolean filterByToday;
    boolean filterByUndelivered;
    /**
     * Set while a delayed RefreshRunnable is queued, so scheduleQuery posts at most one at a time.
     */
    boolean searchPending;
    String queryText;
    /**
     * Latest text handed to scheduleQuery, kept apart from queryText, which holds the text doQuery
     * last ran with.
     */
    String pendingQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // fab is assigned before refreshTitle runs further down, because refreshTitle may call
        // switchFragment, which passes fab into the new fragment and calls fab.show().
        fab.setOnClickListener(new AddOrderClickListener(this));
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        toggle.syncState();

        ImageButton navButton = (ImageButton) findViewById(R.id.btn_nav);
        // btn_nav is hidden here, so its branch in onClick is reached only if the view is shown
        // elsewhere; the toolbar toggle opens the drawer instead.
        navButton.setVisibility(View.GONE);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_version);
        if (menuItem != null) {
            String version = App.getInstance().getVersionName();
            // With a version name the menu title is prefixed with "V" and that name; with a null
            // or empty name only the fixed text is shown.
            String title = StringUtil.isNullOrEmpty(version) ? "© DemoSoft.example" : "V" + version + " © DemoSoft.example";
            menuItem.setTitle(title);
        }
        menuItem = navigationView.getMenu().findItem(R.id.nav_account);
        // The account entry stays visible only when App.testMode is set.
        if (menuItem != null && !App.testMode) {
            menuItem.setVisible(false);
        }
        View header = navigationView.getHeaderView(0);
        titleText = (TextView) header.findViewById(R.id.tv_big_title);
        subtitleText = (TextView) header.findViewById(R.id.tv_sub_title);
        companyIcon = (ImageView) header.findViewById(R.id.img_icon_company);

        categorySpinner = (Spinner) findViewById(R.id.spinner);
        // The adapter gets the toolbar's context, so the spinner and its drop-down follow the
        // toolbar theme rather than the activity theme.
        categorySpinner.setAdapter(new ThemedArrayAdapter(toolbar.getContext(), AppConstants.ORDER_TYPE_NAMES));
        categorySpinner.setOnItemSelectedListener(new ItemSelectedListener(this));

        findViewById(R.id.ly_top_banner).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_close_ad).setOnClickListener(this);

        topBar = findViewById(R.id.ly_top);

        // With no orders this switches to tab 0 and hides the spinner; it needs categorySpinner
        // and fab, both assigned above.
        refreshTitle();
        // Hides the filter row and, on this first call, looks up the three check boxes and
        // attaches checkedListener to them.
        setSearchFilterVisible(false);

        // init runs before checkSafety and attach, and loadTopBanner below reads the "topmsg"
        // config through the same sdkManager.
        ModuleHub.current().sdkManager.init();
        TimeChecker.getInstance().checkSafety(this);
        ModuleHub.current().sdkManager.attach(this);
        // userSettings must be read before loadAd or hideAd and before refreshAccountInfo, which
        // all depend on it.
        userSettings = ExpressManager.getInstance().getStore();
        if (!userSettings.accountSetting.isExpired()) {
            loadAd();
        } else {
            hideAd();
        }
        loadTopBanner();
        refreshAccountInfo();
        // Registered last, so account events only arrive once userSettings and the header views
        // used by refreshAccountInfo are set; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the toolbar consistent with the order count: with zero orders tab 0 is rebuilt, the
     * spinner is hidden and the plain title is shown; otherwise the spinner takes the title's
     * place.
     */
    public void refreshTitle() {
        int size = ExpressManager.getInstance().size();

        if (size == 0) {
            switchFragment(0, true);
            categorySpinner.setVisibility(View.GONE);
        } else {
            categorySpinner.setVisibility(View.VISIBLE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(size == 0);
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The drawer closes first, then any fragment back stack entry is popped; only when
            // nothing was popped does the two-press exit logic run.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                if (!exitPending) {
                    exitPending = true;
                    App.showToast(getString(R.string.tips_next_click_exit));
                    // A ClearFlagRunnable is posted after AppConstants.SHORT_DELAY_MS; a second
                    // back press counts as an exit only while exitPending is still set.
                    new Handler().postDelayed(new ClearFlagRunnable(this), AppConstants.SHORT_DELAY_MS);
                } else {
                    App.getInstance().exitApp();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.logDebug("onResume : net " + NetworkHelper.getInstance().getNetworkType());
        // dirty forces a new fragment for the selected tab, while changed only refreshes the
        // current list; if both are set the rebuild wins, and switchFragment clears both.
        if (ExpressManager.getInstance().dirty) {
            switchFragment(categorySpinner.getSelectedItemPosition(), true);
        } else if (ExpressManager.getInstance().changed) {
            switchFragment(categorySpinner.getSelectedItemPosition(), false);
        }
        refreshTitle();
    }

    /**
     * A new fragment is also made when the current one has no orderAdapter, which happens when its
     * tab was empty at creation, because refreshList needs that adapter.
     */
    void switchFragment(int index, boolean rebuild) {
        if (rebuild || placeholderFragment == null || placeholderFragment.orderAdapter == null) {
            placeholderFragment = PlaceholderFragment.newInstance(index, fab, this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved, where a plain commit would throw.
            ft.replace(R.id.container, placeholderFragment).commitAllowingStateLoss();
        } else if (placeholderFragment != null) {
            placeholderFragment.refreshList();
        }
        // Both flags are cleared on either path, so one onResume consumes a pending change only
        // once.
        ExpressManager.getInstance().dirty = false;
        ExpressManager.getInstance().changed = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem helpItem = menu.findItem(R.id.action_help);
        // With no orders, or while App.firstRun is set, the help item takes the place of
        // search.
        if (ExpressManager.getInstance().size() == 0 || App.firstRun) {
            searchItem.setVisible(false);
            helpItem.setVisible(true);
        } else {
            helpItem.setVisible(false);
            searchItem.setVisible(true);
        }

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.hint_search_input));
        // Text changes go to SearchQueryListener and expand or collapse events to
        // SearchActionExpandListener.
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchActionExpandListener(this));
        return true;
    }

    /**
     * Runs a query only when the text differs from queryText or rebuild is set. While a
     * RefreshRunnable is queued, later calls only replace pendingQuery. For example, typing "1",
     * "12" and "123" in quick succession posts one 400 ms task, and pendingQuery ends as "123".
     */
    void scheduleQuery(String query, boolean rebuild) {
        if (!query.equals(queryText) || rebuild) {
            pendingQuery = query;
            if (!searchPending) {
                searchPending = true;
                new Handler().postDelayed(new RefreshRunnable(this), 400);
            }
        }
    }

    /**
     * The list is walked from the end so that a removal does not shift entries not yet visited.
     * filterByToday drops items whose add time is not on the current day, and filterByUndelivered
     * drops checked items. An item is tested against the second rule only if it passed the first.
     */
    void doQuery(String pendingQuery) {
        queryText = pendingQuery;
        // The search result is a list this method then shrinks in place by removing entries.
        ArrayList<ExpressItem> expressItems = ExpressManager.getInstance().search(queryText, exactMatch);

        for (int i = expressItems.size() - 1; i >= 0; i--) {
            ExpressItem item = expressItems.get(i);
            // Example: with filterByToday set, an item added yesterday is dropped by this test;
            // with only filterByUndelivered set, a checked item added yesterday is dropped by the
            // next one.
            if (filterByToday && !DeviceUtil.isSameDay(App.getInstance().getCurrentTime(), item.getAddTime())) {
                expressItems.remove(i);
            } else if (filterByUndelivered && item.isChecked()) {
                expressItems.remove(i);
            }
        }


        if (placeholderFragment != null) {
            // The filtered list reaches the fragment only while searchOpen is set; otherwise
            // it is discarded.
            if (searchOpen) {
                placeholderFragment.setOrders(expressItems);
            }
        }
        App.logDebug("doQuery ： " + queryText);
    }


    /**
     * Called by EventBus on the main thread; events other than the two account events are ignored.
     */
    public void onEventMainThread(AppEvent event) {
        if (event.getName().equals(AppEvent.ACCOUNT_CHANGE) || event.getName().equals(AppEvent.ACCOUNT_TIME_CHANGE)) {
            refreshAccountInfo();
            // The ad is only hidden here, never loaded, so an account that stops being expired
            // shows no ad until loadAd runs again.
            if (userSettings.accountSetting.isExpired()) {
                hideAd();
            }
        }
    }

    /**
     * Fills the drawer header. Outside test mode it shows the fixed title and slogan; in test mode
     * it shows the account state and formatted expire time when isExpired is true, and the
     * no-account text otherwise.
     */
    private void refreshAccountInfo() {
        if (!App.testMode) {
            titleText.setText(R.string.app_title);
            subtitleText.setText(R.string.app_slogan);
            companyIcon.setImageResource(R.drawable.icon_company_shunfeng);
        } else {
            if (userSettings.accountSetting.isExpired()) {
                // getExpireTime is taken as epoch milliseconds, since it is passed to new Date.
                String endTime = DeviceUtil.formatDate(new Date(userSettings.accountSetting.getExpireTime()));
                titleText.setText(getString(R.string.txt_account_state) + userSettings.accountSetting.getState());
                subtitleText.setText(getString(R.string.txt_outime) + endTime);
                companyIcon.setImageResource(R.drawable.icon_company_shunfeng);
            } else {
                titleText.setText(R.string.txt_you_no_account);
                subtitleText.setText(R.string.txt_account_rights);
                companyIcon.setImageResource(R.drawable.nav_icon_top_help);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here with no further work, as its SearchView handles the
        // input.
        if (id == R.id.action_search) {

        } else if (id == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_account) {
            intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_company) {
            intent = new Intent(this, CompanyActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_interaction) {
            intent = new Intent(this, InteractionActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else {
            // Ids with no matching screen are still reported as handled, so the result is true in
            // every case.
            return true;
        }
        return true;
    }

    /**
     * Checks AdManager for the INDEX position first; when disabled it hides the whole ad area
     * instead. Otherwise it builds an AdView with the position's id, adds it to ly_ad_banner, and
     * shows the close button only when getIndexCanClose allows it.
     */
    public void loadAd() {
        AdManager adManager = ModuleHub.current().adManager;
        if (!adManager.isAdEnabled(AdManager.AdPosition.INDEX)) {
            hideAd();
            return;
        }
        RelativeLayout adBar = (RelativeLayout) findViewById(R.id.ly_ad_banner);
        String adCode = adManager.getAdId(AdManager.AdPosition.INDEX);
        adView = new AdView(this, adCode);
        adView.setListener(new AdListener(this));
        adBar.addView(adView);
        if (adManager.getIndexCanClose()) {
            findViewById(R.id.btn_close_ad).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_close_ad).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole ly_ad container, not just the banner, and destroys the AdView. Nulling
     * adView keeps a later hideAd or onDestroy from destroying the same view twice.
     */
    final void hideAd() {
        findViewById(R.id.ly_ad).setVisibility(View.GONE);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Reads the "topmsg" config as JSON with the keys "open", "content" and "can_close". The bar
     * is shown only when "open" is true and topBannerEnabled is still set. An empty config, a
     * false flag or any missing key (getBoolean and getString throw JSONException) all fall
     * through to hiding the bar.
     */
    private void loadTopBanner() {
        String msg = ModuleHub.current().sdkManager.getConfig("topmsg");
        if (!StringUtil.isNullOrEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                if (object.getBoolean("open") && topBannerEnabled) {
                    topBar.setVisibility(View.VISIBLE);
                    TextView contentView = (TextView) topBar.findViewById(R.id.tv_context);
                    contentView.setText(object.getString("content"));
                    boolean canClose = object.getBoolean("can_close");
                    findViewById(R.id.btn_close).setVisibility(canClose ? View.VISIBLE : View.GONE);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        topBar.setVisibility(View.GONE);
    }

    /**
     * Every call unchecks all three filter boxes. CompoundButton fires its change listener only
     * when the state actually changes, so only boxes that were checked notify checkedListener.
     */
    void setSearchFilterVisible(boolean visible) {
        findViewById(R.id.ly_search_filter).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (roleNoCheckedBox == null) {
            roleNoCheckedBox = (CheckBox) findViewById(R.id.btn_search_role_nochecked);
            roleNoCheckedBox.setOnCheckedChangeListener(checkedListener);
            rolePrecisionCheckBox = (CheckBox) findViewById(R.id.btn_search_role_percision);
            rolePrecisionCheckBox.setOnCheckedChangeListener(checkedListener);
            roleTodayCheckBox = (CheckBox) findViewById(R.id.btn_search_role_today);
            roleTodayCheckBox.setOnCheckedChangeListener(checkedListener);
        }
        roleNoCheckedBox.setChecked(false);
        rolePrecisionCheckBox.setChecked(false);
        roleTodayCheckBox.setChecked(false);
    }

    /**
     * Initialised with the instance's other field initialisers, before onCreate runs, so it is
     * already set when setSearchFilterVisible attaches it.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new RoleCheckedListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.btn_close_ad:
                // In test mode closing the ad only offers the account screen through a dialog;
                // outside test mode the ad is removed at once.
                if (App.testMode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.alert_title_defult))
                            .setMessage(R.string.alert_msg_remove_ad)
                            .setPositiveButton(R.string.alert_btn_be_account, new AccountDialogListener(this))
                            .setNegativeButton(getString(R.string.alert_btn_cancel), new DismissDialogListener(this))
                            .show();
                } else {
                    hideAd();
                }
                break;
            case R.id.btn_close:
                topBar.setVisibility(View.GONE);
                if (topBannerEnabled) {
                    // Clearing the flag keeps later loadTopBanner calls on this activity from
                    // showing the bar again.
                    topBannerEnabled = false;
                }
                break;
            case R.id.ly_top_banner:
                // The config is read again at tap time, and its "opt" int and "optparams" string
                // are passed to ActionDispatcher; a missing key throws JSONException, which is
                // caught, so nothing is dispatched.
                String msg = ModuleHub.current().sdkManager.getConfig("topmsg");
                if (!StringUtil.isNullOrEmpty(msg)) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        ActionDispatcher.dispatch(object.getInt("opt"), this, object.getString("optparams"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    /**
     * Array adapter whose drop-down rows are inflated through ThemedSpinnerAdapter.Helper, so they
     * take the theme the spinner sets through setDropDownViewTheme.
     */
    private static class ThemedArrayAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper themeHelper;

        public ThemedArrayAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            themeHelper = new ThemedSpinnerAdapter.Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            // A recycled row is reused as is, and only its text1 label is rewritten for the new
            // position.
            if (convertView == null) {
                // Inflate the drop down using the helper's LayoutInflater
                LayoutInflater inflater = themeHelper.getDropDownViewInflater();
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(getItem(position));

            return view;
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            themeHelper.setDropDownViewTheme(theme);
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return themeHelper.getDropDownViewTheme();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is only non-null if loadAd built it and hideAd has not already destroyed it.
        if (adView != null) {
            adView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows one order tab in a swipe-menu list, with a footer line that states the count. It
     * handles taps, long presses and swipe buttons, and writes soft delete and restore straight to
     * ExpressDatabase. fab and hostActivity are set only by newInstance, not stored in the
     * arguments, so a fragment rebuilt through the empty constructor has both null; onCreateView
     * and gotoDetail check for that.
     */
    public static  class PlaceholderFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeMenuListView.OnMenuItemClickListener {

        private static final String ARG_SECTION_NUMBER = "section_number";
        private FloatingActionButton fab;
        /**
         * Indexed by sectionIndex in the same order as EMPTY_TIPS, so valid section numbers run 0
         * to 3.
         */
        private static AppConstants.OrderType[] TAB_STATUSES = {
                AppConstants.OrderType.ALL, AppConstants.OrderType.ING, AppConstants.OrderType.COMPLETE, AppConstants.OrderType.RECYLE};
        /**
         * Read through App.getInstance() when the class is first loaded, so the App instance must
         * exist by the time this fragment class is first used.
         */
        private static String[] EMPTY_TIPS = {
                App.getInstance().getString(R.string.txt_empty_tips_all),
                App.getInstance().getString(R.string.txt_empty_tips_ing),
                App.getInstance().getString(R.string.txt_empty_tips_checked),
                App.getInstance().getString(R.string.txt_empty_tips_recyle)

        };
        private SwipeMenuListView listView;
        /**
         * Stays null when the tab had no items at onCreateView; switchFragment then rebuilds
         * rather than calling refreshList.
         */
        ExpressAdapter orderAdapter;
        private LinearLayout emptyLayout;
        private int sectionIndex;
        private View headerView;
        SwipeMenuCreator menuCreator = new SwipeMenuCreatorImpl(this);
        private Handler handler = new QueryResultHandler(this);
        Activity hostActivity;

        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber, FloatingActionButton fab, Activity hostActivity) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.fab = fab;
            fragment.hostActivity = hostActivity;
            // The button is shown for every new fragment, since the previous list it was attached
            // to may have hidden it.
            fab.show();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
            sectionIndex = getArguments().getInt(ARG_SECTION_NUMBER);

            // The tab's items come from filterByStatus with the status at this section index.
            ArrayList<ExpressItem> items = ExpressManager.getInstance().filterByStatus(TAB_STATUSES[sectionIndex]);
            listView = (SwipeMenuListView) rootView.findViewById(R.id.listview_content);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_empty);
            TextView tipView = (TextView) rootView.findViewById(R.id.tv_info);
            tipView.setText(EMPTY_TIPS[sectionIndex]);

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_head, listView, false);
            // The listview_head layout is added as a footer, so the count line sits below the
            // items. It is added before any setAdapter call, and taps on it select nothing.
            listView.addFooterView(headerView, null, false);

            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            listView.setMenuCreator(menuCreator);
            listView.setOnMenuItemClickListener(this);
            listView.setSwipeDirection(1);
            boolean empty = items.isEmpty();
            // For an empty tab no adapter is set and fab is not attached, so the empty layout is
            // shown and orderAdapter stays null.
            if (!empty) {
                orderAdapter = new ExpressAdapter(items);
                listView.setAdapter(orderAdapter);
                if (fab != null) {
                    fab.attachToListView(listView);
                } else {
                    App.logDebug("fab = null");
                }
            }

            updateEmptyState(empty);
            return rootView;
        }

        /**
         * Replaces the list contents with search results. The list is always shown, even for zero
         * results, and the footer switches to search wording. This needs onCreateView to have run,
         * since listView is used.
         */
        public void setOrders(ArrayList<ExpressItem> expressItems) {
            orderAdapter = new ExpressAdapter(expressItems);
            listView.setAdapter(orderAdapter);
            updateListVisibility(false,true);
        }

        /**
         * Requires orderAdapter to be non-null; switchFragment calls this only in that case.
         */
        public void refreshList() {
            orderAdapter.notifyDataSetChanged();
            updateHeader(false, orderAdapter.getCount());
        }

        void updateEmptyState(boolean empty) {
            updateListVisibility(empty,false);
        }
        /**
         * For a non-empty list this also rewrites the footer from orderAdapter's count, so
         * orderAdapter must be set before calling it with empty false.
         */
        private void updateListVisibility(boolean empty,boolean isSearch) {
            if (empty) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                updateHeader(isSearch, orderAdapter.getCount());
            }
        }

        /**
         * In search mode, count 3 gives txt_query_result formatted with 3, and count 0 gives the
         * empty-result text. Otherwise the text is the tab name and count, and the recycle tab
         * also gets the save hint formatted with DAYS_PER_WEEK.
         */
        private void updateHeader(boolean isSearch, int count) {
            TextView textView = (TextView) headerView.findViewById(R.id.list_header_text);
            if (isSearch) {
                if (count > 0) {
                    String queryResult = String.format(App.getInstance().getString(R.string.txt_query_result), count);
                    textView.setText(queryResult);
                } else {
                    textView.setText(R.string.txt_search_result_empty);
                }
            } else {
                String tabName = AppConstants.ORDER_TYPE_NAMES[sectionIndex];
                String format = App.getInstance().getString(R.string.txt_index_order_count);
                textView.setText(String.format(format, tabName, count));
                if (TAB_STATUSES[sectionIndex] == AppConstants.OrderType.RECYLE) {
                    int keepDays = AppConstants.DAYS_PER_WEEK;
                    String hint = App.getInstance().getString(R.string.txt_save_7_days);
                    textView.append(String.format(hint, keepDays));
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has a footer and no header, so list positions equal adapter item indexes
            // here.
            orderAdapter.selectedPosition = position;
            orderAdapter.notifyDataSetChanged();
            showItemMenu(orderAdapter.getItemAt(position), position);
            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            orderAdapter.selectedPosition = position;
            orderAdapter.notifyDataSetChanged();
            ExpressItem expressItem = orderAdapter.getItemAt(position);
            openItem(expressItem);
        }

        private void openItem(ExpressItem expressItem) {
            // A stale item is queried first and the result goes to QueryResultHandler, with the
            // item key carried in request.params. A fresh item opens the detail directly with
            // isSuc set.
            if (expressItem.needsRefresh()) {
                LoadingDialog.show(getActivity());
                ExpressQueryRequest request = new ExpressQueryRequest();
                request.query(expressItem.getCompany().code, expressItem.getNumber(), handler);
                request.params = expressItem.getKey();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("params", expressItem.getKey());
                bundle.putBoolean("isSuc", true);
                gotoDetail(bundle);
            }
        }

        void gotoDetail(Bundle bundle) {
            Intent intent;
            // hostActivity is used when set; otherwise the intent is built from getActivity, which
            // is null if the fragment is detached.
            if(this.hostActivity != null){
                intent = new Intent(this.hostActivity,DetailActivity.class);
            }else{
                intent = new Intent(getActivity(),DetailActivity.class);
            }
            intent.putExtra("bundle", bundle);
            String id = bundle.getString("params");
            // Detail opens only for a non-empty key. A key that ExpressManager cannot resolve
            // throws an Error, so no detail is started for it.
            if (!StringUtil.isNullOrEmpty(id)) {
                ExpressItem expressItem = ExpressManager.getInstance().findByKey(id);
                if (expressItem == null) {
                    throw new Error("IndexActivity gotoDetail bundle id is null");
                }
                startActivity(intent);
            }
        }

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The item is read through the list's own adapter. Button index 0 opens the options
            // dialog, index 1 deletes or restores depending on the item's state, and other indexes
            // do nothing.
            ExpressItem expressItem = (ExpressItem) listView.getAdapter().getItem(position);
            switch (index) {
                case 0:
                    showItemMenu(expressItem, position);
                    break;
                case 1:
                    if (!expressItem.isDeleted()) {
                        confirmDelete(expressItem, position);
                    } else {
                        confirmRestore(expressItem, position);
                    }
                    break;
            }
            return true;
        }


        void confirmDelete(ExpressItem expressItem, int position) {
            // The delete-confirmation setting decides whether a dialog is shown first; when it is
            // off the item is deleted at once.
            boolean confirm = ExpressManager.getInstance().getStore().otherSetting.isDeleteEnabled();

            if (confirm) {
                // The item's note is used as its display name when it has one; otherwise the name
                // is the company short name, a space and the order number.
                String name = expressItem.hasNote() ? expressItem.getNote() : expressItem.getCompany().shortName + " " + expressItem.getNumber();
                int keepDays = AppConstants.DAYS_PER_WEEK;
                String msg = String.format(App.getInstance().getString(R.string.alert_msg_delete_order), name, keepDays);
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alert_title_defult))
                        .setMessage(msg)
                        .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                        .setPositiveButton(R.string.alert_btn_delete, new ItemDeleteListener(this, expressItem, position))
                        .show();
            } else {
                deleteItem(expressItem, position);
            }
        }

        /**
         * Soft delete: the item is flagged and stamped with the current time, and only those two
         * columns are written. The item is set before the ContentValues are filled because the
         * values are read back from it. position must index orderAdapter.items, and removing it
         * makes the empty layout appear when it was the last row.
         */
        final void deleteItem(ExpressItem item, int position) {
            item.setDeleted(true);
            item.setDelTime(System.currentTimeMillis());
            ContentValues params = new ContentValues();
            params.put("isDel", item.isDeleted());
            params.put("delTime", item.getDelTime());
            ExpressDatabase.getInstance().writeOrder(item, params, false);
            orderAdapter.items.remove(position);
            orderAdapter.notifyDataSetChanged();
            updateEmptyState(orderAdapter.isEmpty());
        }

        void confirmRestore(ExpressItem expressItem, int position) {
            String name = expressItem.hasNote() ? expressItem.getNote() : expressItem.getCompany().shortName + " " + expressItem.getNumber();
            boolean alert = ExpressManager.getInstance().getStore().otherSetting.isRevertEnabled();
            if (alert) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.alert_title_defult))
                        .setMessage(String.format(App.getInstance().getString(R.string.alert_msg_recyle), name))
                        .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                        .setPositiveButton(R.string.alert_btn_recyle, new ItemRestoreListener(this, expressItem, position))
                        .show();
            } else {
                restoreItem(expressItem, position);
            }
        }

        /**
         * Mirrors deleteItem with the flag cleared and delTime 0. The row also leaves the current
         * list, since a restored item no longer belongs in the recycle tab.
         */
        final void restoreItem(ExpressItem item, int position) {
            item.setDeleted(false);
            item.setDelTime(0);
            ContentValues params = new ContentValues();
            params.put("isDel", item.isDeleted());
            params.put("delTime", item.getDelTime());
            ExpressDatabase.getInstance().writeOrder(item, params, false);
            orderAdapter.items.remove(position);
            orderAdapter.notifyDataSetChanged();
            updateEmptyState(orderAdapter.isEmpty());
        }

        private void showItemMenu(ExpressItem expressItem, int position) {
            String name = expressItem.getCompany().shortName + " " + expressItem.getNumber();
            String[] items;
            // Live items get four choices and deleted ones five, the last two being absolute
            // delete and clearing the recycle tab; OrderOptionsListener receives the chosen index
            // together with the item and position.
            if (!expressItem.isDeleted()) {
                items = new String[]{String.format(App.getInstance().getString(R.string.txt_copy_something), name), App.getInstance().getString(R.string.txt_copy_order_detail), String.format(App.getInstance().getString(R.string.txt_call_company_customer_service), expressItem.getCompany().shortName), App.getInstance().getString(R.string.txt_delete_order)};
            } else {
                items = new String[]{String.format(App.getInstance().getString(R.string.txt_copy_something), name), App.getInstance().getString(R.string.txt_copy_order_detail), String.format(App.getInstance().getString(R.string.txt_call_company_customer_service), expressItem.getCompany().shortName), App.getInstance().getString(R.string.txt_absolutely_delete), App.getInstance().getString(R.string.txt_clear_recyle)};
            }
            new AlertDialog.Builder(getActivity())
                    .setItems(items, new OrderOptionsListener(this, name, expressItem, position))
                    .setTitle(R.string.txt_more)
                    .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                    .show();
        }

        /**
         * Only asks for confirmation; the removal itself is left to RemoveItemListener when the
         * positive button is pressed.
         */
        final void confirmAbsoluteDelete(final ExpressItem expressItem, final int position) {
            String name = expressItem.hasNote() ? expressItem.getNote() : expressItem.getCompany().shortName + " " + expressItem.getNumber();
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.alert_title_defult))
                    .setMessage(String.format(App.getInstance().getString(R.string.alert_msg_absolute_delete), name))
                    .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                    .setPositiveButton(R.string.txt_absolutely_delete, new RemoveItemListener(this, expressItem, position))
                    .show();
        }

        final void confirmClearRecycle() {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.alert_title_defult))
                    .setMessage(R.string.alert_msg_clear_recyle)
                    .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                    .setPositiveButton(R.string.alert_btn_clear, new ClearAllListener(this))
                    .show();
        }

        /**
         * The dialog message is the company short name and phone number put into
         * alert_msg_company_check; DeviceUtil.confirmCall gets that phone number and message.
         */
        void showCompanyInfo(final ExpressCompany company) {
            String msg = String.format(getString(R.string.alert_msg_company_check), company.shortName, company.phone);
            DeviceUtil.confirmCall(company.phone, msg, getActivity());
        }
    }

}
