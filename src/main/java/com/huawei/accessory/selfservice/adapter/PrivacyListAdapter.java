/*
 * Feeds a ListView of privacy entries from two parallel string arrays. Position 0 is a header
 * filled from a format string, and each later position shows titles[pos] above contents[pos].
 * getView reuses rows through an ItemHolder kept as the row view's tag.
 */
package com.huawei.accessory.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.R;

/**
 * Responsible to render Privacy Dialog List item and header.
 *
 */
public class PrivacyListAdapter extends BaseAdapter {

    private String[] titles;
    private String[] contents;
    private Context context;

    public PrivacyListAdapter(@NonNull Context context, @NonNull String[] titles, String[] contents) {
        this.context = context;
        this.titles = titles;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        // The count comes from contents, so titles must be at least as long as contents. Index 0
        // of both arrays is never shown, because that position draws the header.
        return contents.length;
    }

    @Override
    public Object getItem(int pos) {
        // Returns the content string even at index 0, which the view shows as the header instead.
        return contents[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // A new row stores its holder as the tag, and a reused row reads it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rd_privacy_dialog_list_item, null);
            holder = new ItemHolder();
            holder.headerText = convertView.findViewById(R.id.title_content);
            holder.contentText = convertView.findViewById(R.id.content);
            holder.titleText = convertView.findViewById(R.id.content_title);
            holder.contentLayout = convertView.findViewById(R.id.linearLayout_content);
            convertView.setTag(holder);
        } else {
            Object object = convertView.getTag();

            if (object instanceof ItemHolder) {
                holder = (ItemHolder) object;
            }
        }

        // A reused view whose tag is not an ItemHolder is returned as it is, without binding.
        if (holder == null) {
            return convertView;
        }
        // Both visibilities are reset on every call because convertView may last have been a
        // header row or a content row.
        holder.headerText.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        if (pos == 0) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.VISIBLE);
            String headerString = context.getString(R.string.rd_dialog_native_content_description, 2);
            holder.headerText.setText(headerString);

        } else {
            holder.contentText.setText(contents[pos]);
            holder.titleText.setText(titles[pos]);
        }
        return convertView;
    }

    public static class ItemHolder {
        private TextView headerText;
        private TextView titleText;
        private TextView contentText;
        private LinearLayout contentLayout;
    }
}
