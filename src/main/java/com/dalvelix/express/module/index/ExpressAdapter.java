/*
 * Feeds a list view of express orders from the items list, which it holds by reference, so other
 * handlers change that list and then call notifyDataSetChanged. getView reuses rows through a
 * holder stored as the row's tag and fills in the title, subtitle, icons and the latest trace.
 * selectedPosition picks one row for a white background. The deleted flag splits rows into two
 * view types, and the swipe menu reads that type to choose its icon.
 */
package com.dalvelix.express.module.index;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.TraceEntry;

import java.util.ArrayList;

public class ExpressAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row; -1 matches no row because positions start at 0.
     */
    public int selectedPosition = -1;
    /**
     * Shared, not copied: ClearAllListener and RemoveItemListener change it directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    public final ArrayList<ExpressItem> items;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public ExpressAdapter(ArrayList<ExpressItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException when i is outside 0..getCount()-1, as ArrayList.get does.
     */
    public ExpressItem getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after a removal: once row 2 is removed, the
        // old row 3 reports id 2.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list hands a deleted row only a recycled view of another deleted
        // row.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        ExpressItem item = getItemAt(i);
        // 1 for a deleted order and 0 for a live one; the value must stay within
        // 0..getViewTypeCount()-1.
        return item.isDeleted() ? 1 : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ExpressViewHolder viewHolder;

        // A null view means there is no recycled row, so the layout is inflated and each child is
        // looked up once; otherwise the holder comes back from the tag.
        if (view == null) {
            Context context = App.getInstance().getApplicationContext();
            // With a null root, the row's root layout params are not resolved against the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_index_express_single, null);
            viewHolder = new ExpressViewHolder();
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.ly_content);

            viewHolder.dividerLine = (LinearLayout) view.findViewById(R.id.divider_line);

            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_big_title);
            viewHolder.subtitleView = (TextView) view.findViewById(R.id.tv_sub_title);
            viewHolder.statusView = (TextView) view.findViewById(R.id.tv_status);

            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_time);

            viewHolder.companyIcon = (CircularImageView) view.findViewById(R.id.img_icon_company);
            viewHolder.statusIcon = (ImageView) view.findViewById(R.id.img_icon_status);
            viewHolder.syncIcon = (ImageView) view.findViewById(R.id.img_icon_sync);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ExpressViewHolder) view.getTag();
        }

        ExpressItem item = getItemAt(i);
        // For example, company name X and number 123 give "X 123".
        String name = item.getCompany().name + " " + item.getNumber();

        // With a note, the note becomes the title and the company and number move to the subtitle.
        // Without one, the subtitle is set to GONE. Both branches set visibility because a
        // recycled row keeps the state it was last given.
        if (item.hasNote()) {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(item.getNote());
            viewHolder.subtitleView.setText(name);
        } else {
            viewHolder.titleView.setText(name);
            viewHolder.subtitleView.setVisibility(View.GONE);
        }

        viewHolder.companyIcon.setImageResource(App.getInstance().getCompanyIconRes(item.getCompany().code));
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // icon shows.
        viewHolder.statusIcon.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.syncIcon.setVisibility(item.isModified() ? View.VISIBLE : View.INVISIBLE);

        // The background is set on every bind, because a recycled view may still carry the white
        // background of the row that was selected before.
        if (i == selectedPosition) {
            viewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_bg_white));
        } else {
            // 0 is a fully transparent color.
            viewHolder.contentLayout.setBackgroundColor(0);
        }

        ArrayList<TraceEntry> traces = item.getTraces();
        // Only the first trace is shown; a null or empty list hides both the status and the time.
        if (traces != null && traces.size() > 0) {
            TraceEntry entry = traces.get(0);
            viewHolder.statusView.setText(entry.getContext());

            String date = entry.getDisplayDate();
            // If the display date holds no "-", the date and the time are joined by two spaces; if
            // it does, only the time is shown.
            if (!date.contains("-")) {
                viewHolder.timeView.setText(date + "  " + entry.getTime());
            } else {
                viewHolder.timeView.setText(entry.getTime());
            }
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.timeView.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Caches the child views of one row, so findViewById runs only when that row is first
     * inflated.
     */
    private static class ExpressViewHolder {
        TextView statusView;
        TextView timeView;

        TextView titleView;
        TextView subtitleView;

        LinearLayout contentLayout;
        CircularImageView companyIcon;

        LinearLayout dividerLine;
        ImageView statusIcon;
        ImageView syncIcon;
    }
}
