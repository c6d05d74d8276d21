/*
 * Lets the user enter a tracking number and a note, gets the courier company and queries the
 * order, opening the detail screen on success. Typing 7 or more characters calls lookupCompany;
 * its CompanyLookupHandler sets selectedCompany and lastQueriedCode, then calls queryOrder. The
 * query button either detects the company, reopens a saved order that needs no refresh, or calls
 * queryOrder. QueryResultHandler then calls openDetail or showQueryFailure, whose dialog can save
 * the order through SaveOrderClickListener. Picker and scanner replies return through
 * onActivityResult with request codes 0 and 1.
 */
package com.dalvelix.express.module.input;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.AccountSetting;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.d.CompanyQueryRequest;
import com.dalvelix.express.common.d.ExpressQueryRequest;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.ui.LoadingDialog;
import com.dalvelix.express.common.util.StringUtil;
import com.dalvelix.express.thirdparty.AdManager;
import com.dalvelix.express.thirdparty.ModuleHub;
import com.dalvelix.express.module.detail.DetailActivity;
import com.dalvelix.express.module.select.SelectActivity;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 运单输入页
 */
public class InputActivity extends AppActivity implements View.OnClickListener {

    private TextWatcher companyWatcher = new CompanyTextWatcher(this);
    private TextWatcher codeWatcher = new CodeTextWatcher(this);

    /**
     * Two separate requests exist. The lookup request is driven by typing with a 200 ms delay, and
     * the detect request by the query button. Each is reused only once its finished flag is set.
     */
    private CompanyQueryRequest companyLookupRequest;
    private CompanyQueryRequest companyDetectRequest;

    /**
     * Shared by every lookupCompany call, whereas queryByCode builds a new handler on each call.
     */
    private Handler companyLookupHandler = new CompanyLookupHandler(this);
    private TextView noteView;
    private AccountSetting accountSetting;

    /**
     * 快递公司输入框
     */
    TextView companyView;

    /**
     * 运单号输入
     */
    TextView codeInput;

    /**
     * 运单号
     */
    String trackingCode;

    /**
     * 多公司自动获取的单号
     */
    String lastQueriedCode;

    /**
     * 用户选择的物流公司
     */
    ExpressCompany selectedCompany;

    /**
     * 运单查询请求
     */
    private ExpressQueryRequest queryTask;
    /**
     * Null when ads are off or after removeAd. It is destroyed in removeAd and in onDestroy.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        codeInput = (TextView) findViewById(R.id.txt_code);
        codeInput.addTextChangedListener(codeWatcher);

        noteView = (TextView) findViewById(R.id.txt_note);
        companyView = (TextView) findViewById(R.id.txt_company);
        companyView.addTextChangedListener(companyWatcher);
        companyView.setOnClickListener(this);

        findViewById(R.id.layout_company).setOnClickListener(this);
        findViewById(R.id.btn_query).setOnClickListener(this);
        findViewById(R.id.img_scan).setOnClickListener(this);

        // Ads are set up only while the account has not expired. ACCOUNT_CHANGE events can hide
        // them later.
        accountSetting = ExpressManager.getInstance().getStore().accountSetting;

        if (!accountSetting.isExpired()) {
            setupAd();
        }

        // Registered here and unregistered in onDestroy, so onEventMainThread receives events for
        // the activity's whole lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化广告
     */
    public void setupAd() {
        // A disabled ad position hides the container through removeAd. Otherwise an ad view with
        // that position's id is added, and InputAdListener removes it again if it fails.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ly_ad);
        AdManager adManager = ModuleHub.current().adManager;
        if (!adManager.isAdEnabled(AdManager.AdPosition.INPUT)) {
            removeAd();
        } else {
            String adPlaceId = adManager.getAdId(AdManager.AdPosition.INPUT);
            adView = new AdView(this, adPlaceId);
            adView.setListener(new InputAdListener(this));
            layout.addView(adView);
        }
    }

    /**
     * 移除广告
     */
    final void removeAd() {
        // Can run more than once: the view is destroyed only while present, and the container is
        // hidden on every call.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        findViewById(R.id.ly_ad).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The company text and its surrounding layout both open the company picker.
        switch (view.getId()) {
            case R.id.btn_query:
                query();
                return;
            case R.id.txt_company:
                openCompanySelect();
                return;
            case R.id.layout_company:
                openCompanySelect();
                return;
            case R.id.img_scan:
                openScanner();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            returnValue = true;
        }
        if (!returnValue) {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * 打开条码扫描
     */
    private void openScanner() {
        // Request code 1 routes the scanner's reply to the scan branch of onActivityResult.
        ModuleHub.current()
                .sdkManager
                .logEvent(this, "scan_input");

        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 1);

    }

    /**
     * 运单查询
     */
    private void query() {
        // Three outcomes follow. Fewer than 7 characters gives a toast. No company, or a number
        // other than lastQueriedCode, triggers detection first. Otherwise the saved order is
        // reused or refreshed.
        String orderNote = noteView.getText().toString().trim();
        trackingCode = codeInput.getText().toString().trim();

        // 运单号至少7位
        if (trackingCode.length() < 7) {

            Toast.makeText(this, R.string.tips_please_input_correct_number, Toast.LENGTH_SHORT).show();

        } else if (selectedCompany == null || !trackingCode.equals(lastQueriedCode)) {

            // Detection is needed when the company was set for a different number. For example, a
            // company picked for 1234567 no longer matches once the code is edited to 1234568.
            queryByCode(trackingCode);

        } else {

            ExpressManager expressManager = ExpressManager.getInstance();

            // Orders are keyed by company code followed by tracking number, so code "ab" and
            // number "1234567" give "ab1234567".
            ExpressItem existOrder = expressManager.findByKey(selectedCompany.code + trackingCode);

            // 备注为空时使用已保存的备注
            if (StringUtil.isNullOrEmpty(orderNote) && existOrder != null && existOrder.hasNote()) {
                // An empty note field is filled from the saved order, so openDetail does not
                // overwrite the saved note with an empty one.
                noteView.setText(existOrder.getNote());
            }

            // 如果旧订单 且 订单数据不需要刷新，直接打开本地数据
            if (existOrder != null && !existOrder.needsRefresh()) {
                // Local data that needs no refresh skips the network. The bundle holds the order
                // key under params and isSuc true, and reaches DetailActivity as the bundle extra.
                Bundle bundle = new Bundle();
                bundle.putString("params", existOrder.getKey());
                bundle.putBoolean("isSuc", true);
                openDetail(existOrder, bundle);
            } else {
                queryOrder(selectedCompany.code, trackingCode);
            }
        }
    }

    /**
     * 根据单号识别公司
     */
    private void queryByCode(String orderCode) {
        // If a detect request is still running, this call is dropped. A new handler is built each
        // time but is used only when a request starts.
        CompanyLookupHandler handler = new CompanyLookupHandler(this);

        if (companyDetectRequest == null) {
            companyDetectRequest = new CompanyQueryRequest(orderCode, handler);
        } else if (companyDetectRequest.finished) {
            companyDetectRequest.startCompanyQuery(handler, orderCode);
        }
    }

    /**
     * 查询快递
     *
     * @param company 快递公司代码
     * @param code    运单号
     */
    void queryOrder(String company, String code) {
        // Computed before the query runs, so that the add_order event fires only for orders not
        // yet saved.
        boolean isNewOrder = ExpressManager.getInstance().findByKey(company + code) == null;
        QueryResultHandler queryResultHandler = new QueryResultHandler(this, isNewOrder, company);

        String orderKey = company + code;
        LoadingDialog.show(this);
        // A new query starts only when none exists yet or the previous one has finished; a running
        // one keeps its own key.
        if (queryTask == null) {
            queryTask = new ExpressQueryRequest();
            queryTask.query(company, code, queryResultHandler);
            queryTask.params = orderKey;
        } else if (queryTask.finished) {
            queryTask.query(company, code, queryResultHandler);
            queryTask.params = orderKey;
        }
    }

    /**
     * 查询成功
     */
    void openDetail(ExpressItem item, Bundle data) {
        // The note is written to the database, and ExpressManager marked changed, only when it
        // differs from the saved note. An item with no note always receives the current text, even
        // if that text is empty.
        String orderNote = noteView.getText().toString().trim();
        //保存备注
        if (!item.hasNote() || !item.getNote().equals(orderNote)) {
            item.setNote(orderNote);
            ContentValues values = new ContentValues();
            values.put("note", item.getNote());
            ExpressDatabase.getInstance().writeOrder(item, values, false);

            ExpressManager.getInstance().changed = true;
        }

        Intent intent = new Intent(this, DetailActivity.class);

        intent.putExtra("bundle", data);
        startActivity(intent);
    }

    /**
     * 打开物流公司选择
     */
    final void openCompanySelect() {
        Intent intent = new Intent(this, SelectActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 查询失败
     */
    final void showQueryFailure(String msg) {
        // Without a selected company or a tracking number there is nothing to name or save, so no
        // dialog appears.
        if (selectedCompany == null || trackingCode == null || trackingCode.length() <= 0) {
            return;
        }

        String orderNote = noteView.getText().toString().trim();

        // The order is named by the company's short name and the number, joined by a space. The
        // format string receives msg first and then this name.
        String orderName = selectedCompany.shortName + " " + trackingCode;
        HashMap<String, String> param = new HashMap<>();
        param.put("reason", msg);
        ModuleHub.current().sdkManager.onEvent(InputActivity.this, "query_fail", param);

        String failureMessage = String.format(getString(R.string.txt_query_fail_content), msg, orderName);
        // The positive button saves the order with the note read now, not the note at the time the
        // button is pressed.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_defult))
                .setMessage(failureMessage)
                .setPositiveButton("保存", new SaveOrderClickListener(this, orderNote))
                .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                .show();
    }

    /**
     * 识别公司名称
     *
     * @param code 运单号
     */
    final void lookupCompany(String code) {

        // The first call creates the request and sets delayMillis to 200. Later calls restart it
        // only once it has finished, and calls made while it is running are dropped.
        if (companyLookupRequest == null) {
            companyLookupRequest = new CompanyQueryRequest(code, companyLookupHandler);
            companyLookupRequest.delayMillis = 200;
        } else if (companyLookupRequest.finished) {
            companyLookupRequest.startCompanyQuery(companyLookupHandler, code);
        }
    }

    /**
     * 从其他页输入数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker reply: the company is set, and the current number is recorded as lastQueriedCode,
        // so query uses this company instead of detecting one.
        if (requestCode == 0 && resultCode == 1) {
            String extra = data.getStringExtra("company");
            selectedCompany = App.getInstance()
                    .companyManager
                    .findCompany(extra);
            lastQueriedCode = trackingCode = codeInput.getText().toString().trim();
            companyView.setText(selectedCompany.name);
        } else if (requestCode == 1 && resultCode == 1) {// 调用扫描组件
            // Scanner reply: setting the text fires CodeTextWatcher, which may start a company
            // lookup for the scanned number.
            Bundle bundle = data.getExtras();
            String scanNumber = bundle.getString("result");
            codeInput.setText(scanNumber);
            ModuleHub.current()
                    .sdkManager
                    .logEvent(InputActivity.this, "scan_input_suc");

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 收到账户变更事件后隐藏广告
     */
    public void onEventMainThread(AppEvent event) {
        // Only hides the container. The ad view itself stays alive until onDestroy.
        if (event.getName().equals(AppEvent.ACCOUNT_CHANGE)) {
            if (accountSetting.isExpired()) {
                findViewById(R.id.ly_ad).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedCompany = null;

        accountSetting = null;
        if (adView != null) {
            adView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }
}
