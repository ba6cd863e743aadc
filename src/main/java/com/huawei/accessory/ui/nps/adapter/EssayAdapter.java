/*
 * Binds the free-text answer row of a survey. Each bind gives the answer field a hint, a focus
 * handler and a single text watcher. After every edit, the watcher scrolls the list to its end,
 * updates the counter below the field through NpsQuestionAdapter, and passes the whole text to the
 * listener from setEditSaveListener. That listener must be set before the user types, because the
 * watcher calls it with no null check. Losing focus hides the soft keyboard; gaining focus scrolls
 * to the last row.
 */
package com.huawei.accessory.ui.nps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;

import java.util.List;

/**
 * NPS EssayAdapter。
 */
public class EssayAdapter extends BaseListAdapter {
    /**
     * Used to reach the input method service when the field loses focus, since the base class
     * keeps its own context private.
     */
    private Context context2;
    /**
     * The list that holds this row, scrolled on each edit and on focus gain; scrolling on focus
     * gain is skipped when it is null.
     */
    private RecyclerView recyclerView;
    private OnEditSaveListener editSaveListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    EssayAdapter(Context context, List list, RecyclerView recyclerView) {
        super(context, list);
        context2 = context;
        this.recyclerView = recyclerView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nps_view_rv_nps_essay_hm;
    }

    @Override
    @NonNull
    public BaseListAdapter.BaseViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.inflateViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, Object item) {
        View editText = holder.getView(R.id.et_answer);
        // If there is no counter TextView, the row is left unbound, and the answer field gets no
        // hint, watcher or focus handler.
        if (!(holder.getView(R.id.npsEditTextBottomText) instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) holder.getView(R.id.npsEditTextBottomText);
        if (editText instanceof EditText) {
            EditText et = (EditText) editText;
            et.setHint(R.string.nps_essay_ans_hint);
            et.setOnFocusChangeListener((focusView, hasFocus) -> onFocusChanged(focusView, hasFocus));
            // The watcher is stored on the field under the et_answer tag key. Removing the
            // previous one before adding a new one stops a rebound or recycled row from running
            // several watchers and saving the same edit more than once.
            Object oldWatcher = et.getTag(R.id.et_answer);
            if (oldWatcher instanceof TextWatcher) {
                et.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, deletions included, so the saved answer is always
                    // the field's full current text, not just the change.
                    NpsQuestionAdapter.scrollToBottom(recyclerView);
                    NpsQuestionAdapter.updateCounter(textView, et);
                    editSaveListener.saveEdit(s.toString());
                }
            };
            et.addTextChangedListener(watcher);
            et.setTag(R.id.et_answer, watcher);
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
     */
    private void onFocusChanged(View view, boolean isFocus) {
        if (!isFocus) {
            Object object = context2.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (object instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) object;
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            if (recyclerView != null) {
                // Uses the item count of the adapter the list currently holds; with four rows, it
                // scrolls to position 3.
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }
        }
    }

    void setEditSaveListener(OnEditSaveListener listener) {
        this.editSaveListener = listener;
    }

    /**
     * 编辑时保存回答的接口
     */
    public interface OnEditSaveListener {
        /**
         * 保存输入的文字
         *
         * @param answers 输入的文字
         */
        void saveEdit(String answers);
    }
}
