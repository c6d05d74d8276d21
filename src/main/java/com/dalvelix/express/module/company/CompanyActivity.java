/*
 * Shows all express companies in one sectioned list: subscribed companies come first under a heart
 * header, and the rest are grouped by initial, with a letter bar for jumping to a section.
 * loadCompanies builds the section labels and their start offsets, then installs a fresh
 * CompanyAdapter; LetterSelectListener reads those offsets through the positions field. The edit
 * menu action toggles the adapter's edit mode and, on leaving it, rebuilds and saves when the
 * company settings are dirty. Tapping a row opens a dialog to call the company or open its
 * website.
 */
package com.dalvelix.express.module.company;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.ui.list.LetterView;
import com.dalvelix.express.common.ui.list.PinnedHeaderListView;
import com.dalvelix.express.module.select.CompanyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyActivity extends AppActivity implements AdapterView.OnItemClickListener {

    /**
     * Maps each section label to the flat list index of its first company. It is package-private
     * so LetterSelectListener can read it, and loadCompanies rebuilds it on each call.
     */
    HashMap<String, Integer> positions;
    PinnedHeaderListView listView;
    private LetterView letterView;
    /**
     * Start index of each section, in the same order as letters; handed to CompanyAdapter for its
     * headers.
     */
    private ArrayList<Integer> sectionPositions;
    private ArrayList<String> letters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadCompanies();
    }

    /**
     * Runs again after editing, so it rebuilds every collection and replaces the adapter instead
     * of updating the old one.
     */
    private void loadCompanies() {
        ArrayList<ExpressCompany> favCompanies = App.getInstance().companyManager.getSubscribedCompanies();
        ArrayList<ExpressCompany> companies = App.getInstance().companyManager.getUnsubscribedCompanies();
        // Flat order shown by the adapter: favourites first, then the rest in the order the
        // manager returned them.
        ArrayList<ExpressCompany> allCompanies = new ArrayList<>();
        allCompanies.addAll(favCompanies);
        allCompanies.addAll(companies);
        letters = new ArrayList<>();
        HashMap<String, List<ExpressCompany>> data = new HashMap<>();
        sectionPositions = new ArrayList<>();
        positions = new HashMap<>();
        // Favourites form a leading "♥" section, the others are grouped by their initial
        if (favCompanies.size() > 0) {
            letters.add(AppConstants.HEART_SYMBOL);
            data.put(AppConstants.HEART_SYMBOL, favCompanies);
        }
        // Labels are added in first-seen order. The offsets computed below therefore match
        // allCompanies only when the unsubscribed companies arrive already grouped by initial.
        for (int i = 0; i < companies.size(); i++) {
            ExpressCompany company = companies.get(i);
            String firstWord = String.valueOf(company.initial);
            if (letters.contains(firstWord)) {
                List<ExpressCompany> list = data.get(firstWord);
                list.add(company);
            } else {
                letters.add(firstWord);
                List<ExpressCompany> list = new ArrayList<>();
                list.add(company);
                data.put(firstWord, list);
            }
        }

        // A running total of section sizes gives each section's start. Example: 2 favourites, 3
        // companies under A and 1 under B give letters [heart, A, B] and offsets 0, 2 and 5.
        int count = 0;
        for (int i = 0; i < letters.size(); i++) {
            positions.put(letters.get(i), count);
            sectionPositions.add(count);
            count += data.get(letters.get(i)).size();
        }

        listView = (PinnedHeaderListView) findViewById(R.id.listview_content);
        listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.listview_head, listView, false));

        CompanyAdapter companyAdapter = new CompanyAdapter(allCompanies, letters, sectionPositions);
        listView.setAdapter(companyAdapter);
        listView.setOnScrollListener(companyAdapter);
        listView.setOnItemClickListener(this);

        letterView = (LetterView) findViewById(R.id.listview_myletter);
        letterView.setOnItemClickListener(new LetterSelectListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuc = true ;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_edit) {
            CompanyAdapter companyAdapter = (CompanyAdapter) listView.getAdapter();
            companyAdapter.setEditMode(!companyAdapter.isEditMode());
            item.setTitle(companyAdapter.isEditMode() ? getString(R.string.txt_complete) : getString(R.string.txt_edit));
            // Icon resource 0 clears the icon while editing, leaving only the done title.
            item.setIcon(companyAdapter.isEditMode() ? 0 : R.drawable.icon_menu_heart_empty_36);
            // When leaving edit mode, a dirty setting means subscriptions changed, so the sections
            // are rebuilt before the settings are saved; otherwise a redraw is enough.
            if (!companyAdapter.isEditMode()) {
                if (ExpressManager.getInstance().getStore().companySetting.isDirty()) {
                    loadCompanies();
                    ExpressManager.getInstance().saveCompanies();
                } else {
                    companyAdapter.notifyDataSetChanged();
                }
            } else {
                // When entering edit mode, the tip is formatted with the heart symbol, and the
                // redraw lets the rows show their edit state.
                App.showToast(String.format(getString(R.string.tips_set_fav_company), AppConstants.HEART_SYMBOL));
                companyAdapter.notifyDataSetChanged();
            }
        }else{
            isSuc = super.onOptionsItemSelected(item);
        }
        return isSuc;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.company, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position is looked up directly in the adapter holding the flat company list
        // built by loadCompanies.
        showCompanyDialog((ExpressCompany) listView.getAdapter().getItem(position));
    }

    private void showCompanyDialog(final ExpressCompany company) {
        // The message is filled with the short name and phone number. Cancel has no listener, so
        // it only closes the dialog.
        String txt = String.format(getString(R.string.alert_msg_company_check), company.shortName, company.phone);
        new AlertDialog.Builder(this)
                .setTitle(company.name)
                .setMessage(txt)
                .setNegativeButton(getString(R.string.alert_btn_cancel), null)
                .setPositiveButton(getString(R.string.alert_btn_call), new CallClickListener(this, company))
                .setNeutralButton(getString(R.string.alert_btn_check_website), new WebsiteClickListener(this, company))
                .show();
    }
}
