/*
 * Fills a ListView with one row per tracking record, reusing row views through a ViewHolder stored
 * in each row's tag. Each row shows the record's date, a trimmed time and its text. The first
 * record is highlighted in the primary dark colour with a done or in-progress icon, and the other
 * records use muted colours. Phone numbers in the text become bold, larger, clickable spans that
 * act through PhoneClickableSpan with the activity.
 */
package com.dalvelix.express.module.detail;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.TraceEntry;
import com.dalvelix.express.common.util.DeviceUtil;
import com.dalvelix.express.common.util.PhoneClickableSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailInfoAdapter extends BaseAdapter {

    /**
     * Used for resources and for the phone spans; row inflation uses the application context
     * instead.
     */
    private final Activity activity;
    /**
     * Not copied, so the adapter reads the caller's list directly.
     */
    private final ArrayList<TraceEntry> records;

    public DetailInfoAdapter(ArrayList<TraceEntry> records, Activity activity) {
        this.records = records;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    public TraceEntry getRecord(int position) {
        return records.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a record if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On a row's first use, its child views are found once and stored in the tag for reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance().getApplicationContext());
            convertView = inflater.inflate(R.layout.item_detail_info, null);
            viewHolder = new ViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_context);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TraceEntry record = getRecord(position);
        int iconId;
        int resId = R.color.primary_text;
        // Both branches set the colours and the icon, because a recycled row keeps whatever the
        // previous record left on it.
        if (record.isFirst()) {
            // A completed first record gets the ok icon, otherwise the upward icon. Both are
            // tinted primary dark, and resId switches the time and text to that colour too.
            iconId = record.isCompleted() ? R.drawable.icon_circle_ok : R.drawable.icon_circle_up;
            viewHolder.dateView.setTextColor(activity.getResources().getColor(R.color.color_primary_dark));
            Drawable drawable = activity.getResources().getDrawable(iconId);
            // Wrapped so the support library can apply the tint list.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, activity.getResources().getColorStateList(R.color.color_primary_dark));
            viewHolder.iconView.setImageDrawable(drawable);
            resId = R.color.color_primary_dark;
        } else {
            viewHolder.dateView.setTextColor(activity.getResources().getColor(R.color.secondary_text));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_circle_up);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, activity.getResources().getColorStateList(R.color.color_line_divider));
            viewHolder.iconView.setImageDrawable(drawable);
        }
        int txtColor = activity.getResources().getColor(resId);
        viewHolder.timeView.setTextColor(txtColor);
        viewHolder.contentView.setTextColor(txtColor);

        String time = record.getTime();
        String date = record.getDisplayDate();
        // Keep only "HH:mm" when the value also carries a date part
        if (time.contains(" ")) {
            time = time.split(" ")[1];
            // Example: "x 08:30:15" splits to "08:30:15" and is cut to "08:30".
            time = time.substring(0, 5);
        }
        viewHolder.dateView.setText(date);
        viewHolder.timeView.setText(time);
        // Plain text is set first because linkifyPhones matches against the view's current text,
        // while the spans go into the builder.
        viewHolder.contentView.setText(record.getContext());

        SpannableStringBuilder builder = new SpannableStringBuilder(record.getContext());

        // Match offsets from the view's text apply to the builder because both hold the same
        // record text.
        linkifyPhones(viewHolder.contentView, builder, DeviceUtil.getPhonePattern(), PhoneClickableSpan.PhoneSpanType.PHONE);

        viewHolder.contentView.setText(builder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod makes the clickable spans respond to taps.
        viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }

    /**
     * Each match of the pattern gets three spans over the same range: the clickable phone span, an
     * absolute size of 38 pixels and bold style. Text with no match leaves the builder unchanged.
     */
    private void linkifyPhones(TextView view, SpannableStringBuilder builder, Pattern pattern, PhoneClickableSpan.PhoneSpanType spanType) {
        String txt = view.getText().toString();
        Matcher matcher = pattern.matcher(txt);
        while (matcher.find()) {
            String number = view.getText().toString().substring(matcher.start(), matcher.end());
            builder.setSpan(new PhoneClickableSpan(activity, number), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(38), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class ViewHolder {
        public TextView dateView, timeView;
        public TextView contentView;
        public ImageView iconView;
    }

}
