/*
 * Keeps an ordered list of company tags, loaded from and saved as a JSON object whose "companys"
 * array holds them. addCompany and removeCompany keep the list free of repeats and mark it dirty
 * only on a real change.
 */
package com.dalvelix.express.common.settings;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySetting extends BaseSetting {
    private ArrayList<String> companies;

    public CompanySetting() {
        companies = new ArrayList<>();
    }

    @Override
    public void load(String value) {
        // Entries are appended to the current list, which is never cleared, so a second load adds
        // them again.
        if (value != null && value.length() > 0) {
            try {
                JSONObject obj = new JSONObject(value);
                JSONArray array = obj.getJSONArray("companys");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    companies.add(array.getString(i));
                }
            } catch (JSONException ex) {
                // Tags read before the error stay in the list, and the defaults are appended after
                // them.
                ex.printStackTrace();
                loadDefaultCompanies();
            }
        } else loadDefaultCompanies();
    }

    public void removeCompany(String tag) {
        if (companies.contains(tag)) {
            companies.remove(tag);
            dirty = true;
        }
    }

    public void addCompany(String tag) {
        if (!companies.contains(tag)) {
            companies.add(tag);
            dirty = true;
        }
    }

    public boolean hasCompany(String tag) {
        return companies.contains(tag);
    }

    /**
     * Appends nine default tags in this order and does not set dirty.
     */
    private void loadDefaultCompanies() {
        String[] defaultCompanies = new String[]{"shunfeng", "jd", "shentong", "yunda", "zhongtong", "zhaijisong", "tiantian", "yuantong", "ems"};
        Collections.addAll(companies, defaultCompanies);
    }

    @Override
    public String serialize() {
        super.serialize();
        // Returns an empty string if building the JSON fails.
        String rv = "";
        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            int length = companies.size();
            for (int i = 0; i < length; i++) {
                array.put(companies.get(i));
            }
            obj.put("companys", array);
            rv = obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rv;
    }

}
