/*
 * A checkable list row that inflates the room-item layout and works in one of two display modes.
 * setItemName shows a single name line and hides the two-line block. showLastItem does the
 * opposite and fills both lines. The checked state lives in a field and is mirrored onto the
 * selection icon's selected flag, which the icon's drawable can use to show the tick. This lets
 * list widgets that work with Checkable children toggle the row.
 */
package com.huawei.accessory.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.accessory.R;

/**
 * Item view
 */
public class IotHostItemView extends RelativeLayout implements Checkable {
    private TextView roomNameView;

    private RelativeLayout lastItemLayout;

    private TextView lastItemName;

    private TextView lastSubItemName;

    private ImageView selectedIcon;

    /**
     * Source of truth for isChecked; the icon only reflects it.
     */
    private boolean checked;

    public IotHostItemView(Context context) {
        this(context, null);
    }

    /**
     * IotHostItemView
     *
     * @param context Context
     * @param attr AttributeSet
     */
    public IotHostItemView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.accessory_layout_modify_location_room_item, this);
        roomNameView = findViewById(R.id.modify_device_room_name);
        lastItemLayout = findViewById(R.id.last_item_rl);
        lastItemName = findViewById(R.id.last_item_name);
        lastSubItemName = findViewById(R.id.last_sub_item_name);
        selectedIcon = findViewById(R.id.rb_selected_location);
    }

    @Override
    public void setChecked(boolean check) {
        checked = check;
        // Setting the icon's selected flag lets a state-list drawable show the checked look.
        selectedIcon.setSelected(check);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * set Item name
     *
     * @param itemName use to set Item name
     */
    public void setItemName(String itemName) {
        // Switching to single-name mode; showLastItem reverses both visibility changes.
        lastItemLayout.setVisibility(GONE);
        roomNameView.setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(itemName)) {
            roomNameView.setText(itemName);
        } else {
            // Null or empty names clear the text, so a reused row never keeps a previous name.
            roomNameView.setText("");
        }
    }

    /**
     * showLastItem
     *
     * @param lastItem lastItem
     * @param lastSubItem lastSubItem
     */
    public void showLastItem(String lastItem, String lastSubItem) {
        // Texts are set as given, with no empty check, unlike setItemName.
        roomNameView.setVisibility(GONE);
        lastItemLayout.setVisibility(VISIBLE);
        lastItemName.setText(lastItem);
        lastSubItemName.setText(lastSubItem);
    }
}
