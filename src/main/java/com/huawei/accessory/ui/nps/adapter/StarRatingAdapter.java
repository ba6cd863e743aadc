/*
 * Shows a single rating bar row, since the caller passes one null item, and turns each rating
 * change into an option index and a label for the listener. The index is options.size() minus the
 * rounded rating, so index 0 matches the highest rating. The text beside the bar shows that
 * option's remark, and a rating with no matching option reports an empty label and clears the
 * text.
 */
package com.huawei.accessory.ui.nps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.R;
import com.huawei.accessory.ui.nps.bean.NpsBean;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.uikit.phone.hwratingbar.widget.HwRatingBar;

import java.util.List;

/**
 * 打星的适配器
 */
public class StarRatingAdapter extends BaseListAdapter {
    /**
     * Taken from the last bound row, and rating changes write into it.
     */
    private TextView starText;
    private RatingListener listener;
    private NpsBean.ResponseData.SurveyInfo.QuestionBean question;

    StarRatingAdapter(Context context, List items, NpsBean.ResponseData.SurveyInfo.QuestionBean question) {
        super(context, items);
        this.question = question;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nps_view_rv_nps_star;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = inflateViewHolder(parent, viewType);
        return holder;
    }

    @NonNull
    @Override
    public BaseViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.inflateViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, Object item) {
        View ratingBar = holder.getView(R.id.rating_bar);
        View starView = holder.getView(R.id.starText);
        if ((starView instanceof TextView)) {
            starText = (TextView) starView;
        }

        if (starText == null) {
            return;
        }

        // The change listener is attached only when the view is the UI kit's rating bar.
        if (ratingBar instanceof HwRatingBar) {
            ((HwRatingBar) ratingBar).setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
                onRatingChanged(ratingBar1, rating, fromUser);
            });
        }
    }

    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        LogUtils.logInfo("StarAdapter", "rating = " + Math.round(rating));
        if (question == null) {
            return;
        }
        List<NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean> options = question.getOptions();
        if (options == null) {
            return;
        }

        // 没有打星时，角标是options.size。此时让它为空
        int position = options.size() - Math.round(rating);

        // 有对应星级的角标时保存星级，否则保存空
        if (position < 0 || options.size() <= position) {
            // With 5 options, a rating of 0 gives 5 and a rating of 6 gives -1; both cases end
            // here.
            listener.saveEdit("", position);
            starText.setText("");
            return;
        }

        NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean optionsBean = options.get(position);
        // The label is the rounded rating followed by 星. For example, a rating of 3.4 with 5
        // options sends "3星" with position 2.
        listener.saveEdit(Math.round(rating) + "星", position);
        if (optionsBean != null) {
            starText.setText(optionsBean.getRemark());
        }
    }

    void setListener(RatingListener listener) {
        this.listener = listener;
    }

    public interface RatingListener {
        void saveEdit(String text, int index);
    }
}
