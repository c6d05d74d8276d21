/*
 * Backs the company list with the companies in display order plus two lists of equal length: each
 * section's letter and each section's first row. getSectionLetter walks the section starts to find
 * a row's letter. Both the row headers in getView and the pinned header in onScroll use that
 * lookup. The three lists are stored as given, not copied, so changes the owner makes show after
 * notifyDataSetChanged.
 */
package com.dalvelix.express.module.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.ui.list.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * The sectioned company list: letters.get(i) names the section that starts at row
 * sectionPositions.get(i). Each section's first row shows its letter. In edit mode each row shows
 * its favourite mark, and a tap on the mark subscribes or unsubscribes the company. As the list's
 * scroll listener it names the section at the top to the pinned header.
 */
public class CompanyAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private final ArrayList<ExpressCompany> companies;
    private final ArrayList<String> letters;
    private final ArrayList<Integer> sectionPositions;
    /**
     * Off by default; setEditMode only stores the flag, so the caller must call
     * notifyDataSetChanged before rows show or hide the mark.
     */
    private boolean editMode = false;

    public CompanyAdapter(ArrayList<ExpressCompany> companies, ArrayList<String> letters, ArrayList<Integer> sectionPositions) {
        this.companies = companies;
        this.letters = letters;
        this.sectionPositions = sectionPositions;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public ExpressCompany getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row, not the company, when the list
        // changes.
        return position;
    }

    /**
     * The letter of the section that holds position, or null before the first section.
     */
    private String getSectionLetter(int position) {
        // Relies on sectionPositions being ascending, since the loop stops at the first section
        // that starts after position. With starts [0, 3, 7] and letters [♥, A, B], row 5 passes 0
        // and 3 and stops at 7, giving A.
        String letter = null;
        for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
            letter = letters.get(i);
        }
        return letter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call, including the visibility of
        // the header and the mark.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company, parent, false);
        }
        final ExpressCompany company = getItem(position);

        TextView header = (TextView) convertView.findViewById(R.id.list_header_text);
        // contains scans the whole list, so the cost grows with the number of sections.
        boolean sectionStart = sectionPositions.contains(position);
        header.setVisibility(sectionStart ? View.VISIBLE : View.GONE);
        // A row that starts a section shows that section's own letter.
        header.setText(sectionStart ? getSectionLetter(position) : null);

        ((TextView) convertView.findViewById(R.id.tv_big_title)).setText(company.name);
        ((TextView) convertView.findViewById(R.id.tv_sub_title)).setText(company.phone);
        ((ImageView) convertView.findViewById(R.id.img_icon_company)).setImageResource(App.getInstance().getCompanyIconRes(company.code));

        ImageView mark = (ImageView) convertView.findViewById(R.id.img_icon_status);
        mark.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The accent colour marks a subscribed company, the divider colour any other.
        mark.setBackgroundResource(company.isSubscribed() ? R.color.color_accent : R.color.color_line_divider);
        // A fresh listener on each bind captures this row's company, so a recycled view never
        // flips the company it showed before.
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the company object changes here; notifyDataSetChanged redraws the rows so
                // the mark's colour follows.
                company.setSubscribed(!company.isSubscribed());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).setPinnedHeaderTitle(totalItemCount > 0 ? getSectionLetter(firstVisibleItem) : null);
        }
    }
}
