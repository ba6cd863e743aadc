/*
 * Renders one radio row per option label and keeps a parallel selection array in which at most one
 * entry is true. A click on an unchecked row makes it the only checked row and reports its label
 * and index. A click on the checked row unchecks every row and reports an empty label with that
 * index, which NpsQuestionAdapter stores as an unanswered choice. Binding also toggles the divider
 * and spacers, so the first row gets top space and the last row gets bottom space without a
 * divider.
 */
package com.huawei.accessory.ui.nps.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 每一行的Radio Button的适配器
 */
public class SingleChoiceAdapter extends BaseListAdapter {
    /**
     * One flag per option, with the same length and order as the labels, all false at first.
     */
    private Boolean[] selected;
    private OptionListener listener;

    SingleChoiceAdapter(Context context, ArrayList<String> options) {
        super(context, options);
        selected = new Boolean[options.size()];
        Arrays.fill(selected, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nps_view_rv_nps_singlechoice_hm;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, Object item) {
        bindItem(holder, (String) item);
    }

    protected void bindItem(BaseViewHolder holder, String item) {}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        View dividingLine = holder.getView(R.id.dividing_line);
        View bottomSpace = holder.getView(R.id.nps_single_choice_bottom_space);
        View topSpace = holder.getView(R.id.nps_single_choice_top_space);
        // The last row hides its divider and shows the bottom space.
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

        RelativeLayout choiceBlock = (RelativeLayout) holder.getView(R.id.ll_choice_block);
        TextView choiceText = (TextView) holder.getView(R.id.tv_choice_text);
        choiceText.setText((String) items.get(position));
        // The holder's position at bind time, captured by the click listener and checked against
        // the array before use.
        int index = holder.getPosition();
        RadioButton radioButton = (RadioButton) holder.getView(R.id.rb_choice);
        radioButton.setChecked(selected[position]);
        // Only the radio button itself reacts to clicks.
        radioButton.setOnClickListener(view -> {
            onOptionClicked(choiceBlock, index, choiceText, view);
        });
    }

    private void onOptionClicked(RelativeLayout choiceBlock, int index, TextView choiceText,
        View view) {
        // Focus moves to the row before the range check.
        choiceBlock.requestFocus();
        if (index < 0 || index > selected.length - 1) {
            return;
        }
        if (!selected[index]) {
            selectOnly(index);
            if (listener != null) {
                listener.saveOption(choiceText.getText().toString(), index);
            }
        } else {
            // selectOnly flips the clicked entry, so the checked row becomes unchecked and every
            // flag ends false.
            selectOnly(index);
            // 回调需要Cancel状态。视为里面有个等于Cancel的元素被选择
            LogUtils.logDebug("SingleChoiceAdapter", "Cancel chosen");
            listener.saveOption("", index);
        }
    }

    /**
     * Flips the given entry, clears all others and redraws every row. For example, [false, true,
     * false] with position 1 becomes all false, and with position 2 it becomes [false, false,
     * true].
     */
    private void selectOnly(int position) {
        for (int i = 0; i < selected.length; i++) {
            if (i == position) {
                selected[i] = !selected[i];
            } else {
                selected[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public interface OptionListener {
        void saveOption(String text, int index);
    }
}
