/*
 * Shows the tracking history of one express item, found by the key in the intent's bundle, with
 * the company icon, a note-based title and an optional ad banner. When the bundle reports a failed
 * query, an error view replaces the list and offers a call to the company or the locally stored
 * traces. Notes are edited in a dialog whose NoteConfirmListener calls saveNote, which persists
 * the note and refreshes the titles and menu. Leaving through home or back may first show a rating
 * prompt, and exitReason tells its cancel button which exit to complete.
 */
package com.dalvelix.express.module.detail;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.AccountSetting;
import com.dalvelix.express.common.settings.UserRecord;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.util.DeviceUtil;
import com.dalvelix.express.thirdparty.AdManager;
import com.dalvelix.express.thirdparty.ModuleHub;

import de.greenrobot.event.EventBus;

public class DetailActivity extends AppActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Found through ExpressManager by key; the title, note, call, share and trace code all read
     * it.
     */
    private ExpressItem expressItem;
    private TextView subTitle;
    private TextView bigTitle;
    private AdView adView;
    private AccountSetting accountSetting;
    private View emptyView;
    // 1: left via the toolbar's home button, 2: left via the back key
    private int exitReason;
    /**
     * Menu item whose title follows whether a note exists. It is null until the options menu is
     * created, which updateNoteMenuItem allows for.
     */
    private MenuItem editMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.listview_content);
        emptyView = findViewById(R.id.layout_index_empty);

        // The bundle is read from the "bundle" extra and carries "params" (the item key), "isSuc"
        // and, on failure, "msg".
        Bundle mBundle = getIntent().getBundleExtra("bundle");
        String expressKey = mBundle.getString("params");
        expressItem = ExpressManager.getInstance().findByKey(expressKey);
        if (mBundle.getBoolean("isSuc")) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A successful view marks a modified item as seen: the flag is cleared in memory and
            // in the database, and the manager's changed flag is raised.
            if (expressItem != null && expressItem.isModified()) {
                ExpressManager.getInstance().changed = true;
                expressItem.setModified(false);
                ContentValues cv = new ContentValues();
                cv.put("isModified", 0);
                ExpressDatabase.getInstance().writeOrder(expressItem, cv, false);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // On failure the list is hidden, but its adapter is still filled below, so
            // btn_last_info can reveal the stored traces without reloading.
            String errMsg = mBundle.getString("msg");
            TextView tv = (TextView) findViewById(R.id.tv_info);
            tv.setText(String.format(getString(R.string.txt_query_fail), errMsg));
            findViewById(R.id.btn_phone).setOnClickListener(this);
            findViewById(R.id.btn_last_info).setOnClickListener(this);
        }

        assert expressItem != null;
        DetailInfoAdapter detailInfoAdapter = new DetailInfoAdapter(expressItem.getTraces(), this);
        listView.setAdapter(detailInfoAdapter);

        bigTitle = (TextView) findViewById(R.id.tv_big_title);
        subTitle = (TextView) findViewById(R.id.tv_sub_title);

        // Tapping the header opens the same note dialog as the edit menu item.
        findViewById(R.id.layout_top).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_icon_company)).setImageResource(App.getInstance().getCompanyIconRes(expressItem.getCompany().code));


        accountSetting = ExpressManager.getInstance().getStore().accountSetting;
        // The ad is created only while the account is not expired; a later expiry is handled in
        // onEventMainThread.
        if (!accountSetting.isExpired()) {
            loadAd();
        }

        // Lets onEventMainThread receive AppEvent; paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        refreshTitles();
    }

    /**
     * With a note, the note becomes the big title and company plus number the subtitle. Without
     * one, company plus number moves up and the subtitle prompts the user to add a note.
     */
    private void refreshTitles() {
        String subTitleStr = expressItem.getCompany().shortName + "  " + expressItem.getNumber();
        if (expressItem.hasNote()) {
            bigTitle.setText(expressItem.getNote());
            subTitle.setText(subTitleStr);
        } else {
            bigTitle.setText(subTitleStr);
            subTitle.setText(R.string.txt_add_note);
        }
    }

    /**
     * If the ad manager disables the detail position, the container is hidden. Otherwise a new
     * AdView for the configured place id is added to it, and DetailAdListener removes it again if
     * loading fails.
     */
    public void loadAd() {

        AdManager adManager = ModuleHub.current().adManager;
        if (!adManager.isAdEnabled(AdManager.AdPosition.DETAIL)) {
            destroyAd();
        } else {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ly_ad);
            String adPlaceId = adManager.getAdId(AdManager.AdPosition.DETAIL);
            adView = new AdView(this, adPlaceId);
            adView.setListener(new DetailAdListener(this));
            adContainer.addView(adView);
        }
    }

    /**
     * Also called from DetailAdListener.onAdFailed. When no AdView exists it only hides the
     * container.
     */
    final void destroyAd() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        findViewById(R.id.ly_ad).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // The rating prompt interrupts leaving; exitReason 1 lets its cancel button finish the
            // activity afterwards.
            if (ExpressManager.getInstance().getStore().userRecord.shouldPromptEvaluate()) {
                exitReason = 1;
                showEvaluateDialog();
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.action_edit) {
            showNoteDialog();
            // Kept so saveNote can retitle the item, also when the note is edited from the header.
            editMenuItem = item;
        } else if (item.getItemId() == R.id.action_phone) {
            ExpressCompany company = expressItem.getCompany();
            String txtMsg = String.format(getString(R.string.alert_msg_company_check), company.shortName, company.phone);
            // DeviceUtil asks for confirmation, showing the company's short name and phone, before
            // dialing.
            DeviceUtil.confirmCall(company.phone, txtMsg, this);
        } else if (item.getItemId() == R.id.action_share) {
            ModuleHub.current().sdkManager.share(this, expressItem.describe());
        }else{
            result=super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Same prompt as the home button, with exitReason 2 so cancel falls back to the default
        // back handling.
        if (ExpressManager.getInstance().getStore().userRecord.shouldPromptEvaluate()) {
            exitReason = 2;
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showEvaluateDialog() {
        EvaluateDialogListener dialogListener = new EvaluateDialogListener();

        // The dialog is not cancelable, so it closes only through one of its three buttons, each
        // handled by EvaluateDialogListener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_good_evaluate)
                .setMessage(R.string.alert_msg_evaluate)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_btn_give_evaluate, dialogListener)
                .setNegativeButton(getString(R.string.alert_btn_cancel), dialogListener)
                .setNeutralButton(R.string.alert_btn_advise, dialogListener)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail, menu);
        // Assumes the edit action is the second item of the detail menu; its title is then set
        // from the current note state.
        editMenuItem = menu.getItem(1);
        updateNoteMenuItem(editMenuItem);
        return true;
    }

    private void showNoteDialog() {
        String alertTitle = expressItem.hasNote() ? getString(R.string.txt_modify_note) : getString(R.string.txt_add_note);
        // Inflated with the application context and no parent. An existing note is prefilled, with
        // the cursor placed at its end.
        final EditText noteInput = (EditText) LayoutInflater.from(App.getInstance().getApplicationContext()).inflate(R.layout.tools_input_text, null);
        noteInput.setHint(R.string.hint_inut_note_alert);
        if (expressItem.hasNote()) {
            noteInput.setText(expressItem.getNote());
            noteInput.setSelection(noteInput.getText().length());
            noteInput.requestFocus();
        }
        new AlertDialog.Builder(this).setTitle(alertTitle).setView(noteInput)
                .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                .setPositiveButton("OK", new NoteConfirmListener(this, noteInput))
                .show();
    }

    /**
     * Called by NoteConfirmListener with the dialog's text. Null or unchanged text returns without
     * writing. Otherwise the note is set and written to the database, the manager's changed flag
     * is raised, and the titles and menu text are refreshed.
     */
    void saveNote(String note) {
        if (note == null || note.equals(expressItem.getNote())) {
            return;
        }
        expressItem.setNote(note);
        ContentValues cv = new ContentValues();
        cv.put("note", expressItem.getNote());
        ExpressDatabase.getInstance().writeOrder(expressItem, cv, false);
        ExpressManager.getInstance().changed = true;
        refreshTitles();
        updateNoteMenuItem(editMenuItem);
    }

    private void updateNoteMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setTitle(expressItem.hasNote() ? getString(R.string.txt_modify_note) : getString(R.string.txt_add_note));
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.layout_top) {
            showNoteDialog();
        } else if (v.getId() == R.id.btn_phone) {
            ExpressCompany company = expressItem.getCompany();
            String txtMsg = String.format(getString(R.string.alert_msg_company_check), company.shortName, company.phone);
            DeviceUtil.confirmCall(company.phone, txtMsg, this);
        } else if (v.getId() == R.id.btn_last_info) {
            // Reveals the trace list that onCreate already filled, or shows a toast when there are
            // no stored traces.
            if (expressItem.getTraces().size() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                App.showToast(getString(R.string.tips_no_local_record));
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. After an account change that leaves the account
     * expired, the banner layout is hidden.
     */
    public void onEventMainThread(AppEvent event) {
        if (event.getName().equals(AppEvent.ACCOUNT_CHANGE) && accountSetting.isExpired()) {
            findViewById(R.id.ly_ad_banner).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountSetting = null;
        // adView is null when no ad was created or destroyAd has already released it.
        if (adView != null) {
            adView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles all three rating buttons; any choice first turns off further prompts.
     */
    private class EvaluateDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            App.logDebug("which  :  " + which);
            UserRecord userRecord = ExpressManager.getInstance().getStore().userRecord;
            userRecord.setPromptAllowed(false);
            // Rate opens the rating flow, records the user as evaluated, saves the user info and
            // logs an event; the activity stays open.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ModuleHub.current().sdkManager.rateApp();
                userRecord.setEvaluated(true);
                ExpressManager.getInstance().saveSelfInfo();
                ModuleHub.current().sdkManager.logEvent(DetailActivity.this, "evaluate");

            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                // Advise opens feedback and closes the detail screen.
                ModuleHub.current().sdkManager.openFeedback(DetailActivity.this);
                DetailActivity.this.finish();

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Cancel completes the exit the prompt interrupted: finish for the home button, or
                // the superclass back handling for the back key, which skips this class's prompt
                // check.
                if (exitReason == 1) {
                    DetailActivity.this.finish();
                } else if (exitReason == 2) {
                    DetailActivity.super.onBackPressed();
                }
            }
        }
    }
}
