/*
 * Binds the options of a multiple-choice question and tracks which ones are ticked in a Boolean
 * array that runs parallel to the option list. Each bind sets the option text, the check state,
 * and the spacing for the first and last rows, and attaches a click handler to the checkbox. A
 * click flips that option, redraws every row, and reports three things to the listener from
 * setOptionsListener: the comma-joined text of all ticked options, the clicked index and its new
 * state.
 */
package com.huawei.accessory.ui.nps.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;

import java.util.Arrays;
import java.util.List;

/**
 * 多选Adapter。
 */
public class MultiChoiceAdapter extends BaseListAdapter {
    private OnOptionsChangeListener optionsListener;
    /**
     * Holds one entry per option, at the same index as items; every entry starts false and changes
     * only through toggle.
     */
    private Boolean[] selected;

    @Override
    protected void bindItem(BaseViewHolder holder, Object item) {
        // bindChoice does nothing here, so the row is filled in bindViewHolder after this call
        // returns.
        bindChoice(holder, (String) item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public MultiChoiceAdapter(Context context, List list) {
        super(context, list);
        // The array is sized once, so the option list must keep this size, since both are indexed
        // by the same positions.
        selected = new Boolean[list.size()];
        Arrays.fill(selected, false);
    }

    @Override
    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        View dividingLine = holder.getView(R.id.dividing_line);
        View topSpace = holder.getView(R.id.nps_multi_choice_top_space);
        View bottomSpace = holder.getView(R.id.nps_multi_choice_bottom_space);
        // The last row has no divider and gets extra space below; the first row gets extra space
        // above. With a single option, that one row gets both spaces and no divider.
        if (position == items.size() - 1) {
            dividingLine.setVisibility(View.GONE);
            bottomSpace.setVisibility(View.VISIBLE);
        } else {
            dividingLine.setVisibility(View.VISIBLE);
            bottomSpace.setVisibility(View.GONE);
        }
        if (position == 0) {
            topSpace.setVisibility(View.VISIBLE);
        } else {
            topSpace.setVisibility(View.GONE);
        }
        RelativeLayout displayPanel = (RelativeLayout) holder.getView(R.id.ll_choice_block);
        TextView textView = (TextView) holder.getView(R.id.tv_choice_text);
        textView.setText((String) items.get(position));
        // The position is captured when the row is bound. onChoiceClick ignores it if it falls
        // outside the array, for example -1 for a holder that is not yet attached to the adapter.
        int pos = holder.getAdapterPosition();
        View checkView = holder.getView(R.id.cb_choice);
        ((CheckBox) checkView).setChecked(selected[position]);
        checkView.setOnClickListener(clickedView -> onChoiceClick(pos, displayPanel, clickedView));
    }

    private void onChoiceClick(int pos, RelativeLayout displayPanel, View view) {
        if (pos < 0 || pos > selected.length - 1) {
            return;
        }
        displayPanel.requestFocus();
        toggle(pos);
        String result = getSelectedText();
        if (optionsListener != null) {
            // The report comes after toggle, so isSelected is the new state: ticking option 1 of
            // [A, B, C] while A is already ticked sends ("A,B", 1, true).
            optionsListener.saveOptions(result, pos, selected[pos]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nps_view_rv_nps_multichoice_hm;
    }

    void setOptionsListener(OnOptionsChangeListener listener) {
        optionsListener = listener;
    }

    private void toggle(int pos) {
        selected[pos] = !selected[pos];
        // Rebinds every row, not only the clicked one, so every checkbox is reset from selected.
        notifyDataSetChanged();
    }

    private String getSelectedText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                sb.append(items.get(i));
                sb.append(",");
            }
        }
        // Drops the trailing comma: ticking options 0 and 2 of [A, B, C] builds "A,C," and returns
        // "A,C"; with nothing ticked, it returns an empty string.
        int strLength = 0;
        if (sb.length() > strLength) {
            return sb.substring(strLength, sb.length() - 1);
        }
        return "";
    }

    protected void bindChoice(BaseViewHolder holder, String item) {
    }

    /**
     * 结束多选回答接口。
     */
    public interface OnOptionsChangeListener {
        /**
         * Store the position returned by multiple choice。
         *
         * @param options the options string
         * @param index the option index
         * @param isSelected the item is selected
         */
        void saveOptions(String options, int index, boolean isSelected);
    }
}
