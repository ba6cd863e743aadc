/*
 * Shows a two-row sound quality picker for a connected accessory and keeps it in sync with a
 * QualityModePresenter, which talks back to this activity through the SoundQualityView callbacks.
 * initData builds the rows, creates the presenter and registers a receiver for Bluetooth A2DP
 * codec configuration broadcasts. onResume and each broadcast ask the presenter to refresh, and
 * setSoundQualityState marks the matching row. Taps on a row go to presenter.setQualityMode, at
 * most one request per three seconds. The receiver registered in initData is unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.huawei.roc.ui.mine.qualitymode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.utils.Logger;
import com.huawei.productfeature.qualitymode.QualityModePresenter;
import com.huawei.productfeature.qualitymode.sound.SoundQualityView;
import com.huawei.roc.R;
import com.huawei.roc.model.QualityModeItem;

import java.util.ArrayList;
import java.util.List;

public class RocQualityModeActivity extends BaseOtaActivity implements SoundQualityView {

    private ListView listView;
    private QualityModeAdapter adapter;
    private ArrayList<QualityModeItem> items;
    private QualityModePresenter presenter;
    public QualityModeReceiver receiver;
    private FrameLayout backLayout;
    /**
     * Time in milliseconds of the last accepted row tap; 0 means no tap has been accepted yet.
     */
    private long lastClickTime;

    @Override
    protected int getLayoutId() {
        return R.layout.roc_quality_mode;
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.quality_mode_list);
        backLayout = findViewById(R.id.fl_back);
    }

    @Override
    protected void initData() {
        // Order matters: index 0 holds item2 and index 1 holds item1. Both the click handler and
        // setSoundQualityState map modes by these indices.
        items = new ArrayList<>();
        QualityModeItem item1 = new QualityModeItem();
        item1.setTitle(getString(R.string.quality_mode_dialog_item1));
        QualityModeItem item2 = new QualityModeItem();
        item2.setTitle(getString(R.string.quality_mode_dialog_item2));
        items.add(item2);
        items.add(item1);
        adapter = new QualityModeAdapter(this, R.layout.quality_mode_item, items);
        listView.setAdapter(adapter);
        // Starts with no row checked until the presenter reports the current mode.
        clearCheckedItems();

        // The presenter is created here, so onResume and the receiver both depend on initData
        // having run first.
        presenter = new QualityModePresenter(this);
        receiver = new QualityModeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        // Every broadcast with this action reaches QualityModeReceiver, which does nothing but ask
        // the presenter to refresh.
        registerReceiver(receiver, filter);
        lastClickTime = 0;
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap is sent at once and stamps lastClickTime, so the elapsed-time
                // check below sees nearly 0 ms and does not send it a second time.
                if (lastClickTime == 0) {
                    lastClickTime = System.currentTimeMillis();
                    // Position 0 maps to mode 1 and position 1 to mode 0, the reverse of the
                    // mapping in setSoundQualityState.
                    if (position == 0) {
                        presenter.setQualityMode(1);
                    } else if (position == 1) {
                        presenter.setQualityMode(0);
                    }
                }
                // Later taps are sent only when more than 3000 ms have passed since the last
                // accepted tap. For example, taps 1000 ms and 2500 ms after a sent tap are
                // dropped, while one at 3100 ms is sent; only an accepted tap restarts the window.
                if (System.currentTimeMillis() - lastClickTime > 3000) {
                    if (position == 0) {
                        presenter.setQualityMode(1);
                    } else if (position == 1) {
                        presenter.setQualityMode(0);
                    }
                    lastClickTime = System.currentTimeMillis();

                }

            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setSoundQualityState(int mode) {
        // Both rows are cleared first, so a mode other than 0, 1 or 2 leaves nothing checked.
        clearCheckedItems();
        // Mode 0 checks the second row, which holds item1; modes 1 and 2 both check the first row,
        // which holds item2.
        if (mode == 0) {
            items.get(1).setChecked(true);
        } else if (mode == 1
                || mode == 2) {
            items.get(0).setChecked(true);
        }
        // getView sets each radio button from its item's checked flag, so this redraw is what
        // makes the new flags visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }

    protected void clearCheckedItems() {
        for (QualityModeItem item : items) {
            item.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStateChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Handles the codec configuration broadcasts registered in initData; as an inner class it can
     * reach the activity's presenter.
     */
    public class QualityModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(" QualityModeReceiver", intent + "");
            presenter.onStateChanged();
        }
    }

    /**
     * Renders the rows from items, inflating a new view on every getView call; convertView is not
     * reused.
     */
    public class QualityModeAdapter extends ArrayAdapter<QualityModeItem> {
        private int layoutResId;

        public QualityModeAdapter(Context context, int resource, List<QualityModeItem> objects) {
            super(context, resource, objects);
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QualityModeItem item = getItem(position);
            View view;
            // The row whose title matches item1 gets the quality_mode_item layout, with
            // quality_mode_alert as a second line under the title; every other row uses
            // quality_mode_normal.
            if (item.getTitle().equals(getString(R.string.quality_mode_dialog_item1))) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.quality_mode_item, parent, false);
                ((TextView) view.findViewById(R.id.hwlistpattern_text2)).setText(R.string.quality_mode_alert);
                ((TextView) view.findViewById(R.id.hwlistpattern_text1)).setText(item.getTitle());
                RadioButton check = view.findViewById(R.id.quality_check);
                if (item.isChecked()) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.quality_mode_normal, parent, false);
                ((TextView) view.findViewById(R.id.mode_description)).setText(item.getTitle());
                RadioButton check2 = view.findViewById(R.id.quality_check);
                if (item.isChecked()) {
                    check2.setChecked(true);
                } else {
                    check2.setChecked(false);
                }
            }

            return view;
        }
    }
}
