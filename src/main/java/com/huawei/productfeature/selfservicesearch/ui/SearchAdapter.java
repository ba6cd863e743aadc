/*
 * RecyclerView adapter that shows search hits as rows with a highlighted title, highlighted
 * content and a type label, and opens a knowledge page on tap. The activity hands it a list
 * through setItems. bindItemView reads the first highlight entry of each field, and
 * highlightKeywords turns the <em> markup in it into colored spans. Tapping a row starts
 * KnowledgeViewActivity with the hit's id and the title as shown.
 */
package com.huawei.productfeature.selfservicesearch.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.selfservicesearch.bean.SearchListBean;

import java.util.List;

/**
 * 搜索结果适配器
 *
 */
public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * 搜索适配器的上下文
     */
    private Context context;

    /**
     * 存放结果的对象
     */
    private List<SearchListBean.ResponseDataBean.DataBean.HitsBeanX.HitsBean> items;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public SearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SearchViewHolder instances.
        bindItemView((SearchViewHolder) holder, position);
    }

    /**
     * 创建SearchViewHolder
     *
     * @param parent   父布局
     * @param viewType 视图类型
     * @return SearchViewHolder
     */
    public SearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_content, parent, false);
        SearchViewHolder holder = new SearchViewHolder(view);
        return holder;
    }

    /**
     * 设置每个view的内容和样式
     *
     * @param holder  ViewHolder
     * @param position 位置
     */
    public void bindItemView(final SearchViewHolder holder, int position) {
        // Empty lists and out-of-range positions leave the holder untouched.
        if (items == null || items.size() <= 0 || position >= items.size() ||
                position < 0) {
            return;
        }
        SearchListBean.ResponseDataBean.DataBean.HitsBeanX.HitsBean faqItemBean = items.get(position);
        // Text and the click listener are cleared before the null checks, so a reused holder never
        // keeps an earlier item's text or tap action when the new hit is incomplete.
        holder.titleText.setText("");
        holder.contentText.setText("");
        holder.malfunctionText.setText("");
        holder.itemLayout.setOnClickListener(null);
        if (faqItemBean == null || faqItemBean.getSource() == null || faqItemBean.getHighLight() == null) {
            return;
        }
        // Only the first title highlight is shown; a missing or empty list leaves the title blank.
        if (faqItemBean.getHighLight().getTitle() != null && faqItemBean.getHighLight().getTitle().size() > 0
                && faqItemBean.getHighLight().getTitle().get(0) != null) {
            holder.titleText.setText(highlightKeywords(
                    nullToEmpty(faqItemBean.getHighLight().getTitle().get(0))));
        }
        if (faqItemBean.getHighLight().getContent() != null && faqItemBean.getHighLight().getContent().size() > 0
                && faqItemBean.getHighLight().getContent().get(0) != null) {
            holder.contentText.setText(highlightKeywords(
                    nullToEmpty(faqItemBean.getHighLight().getContent().get(0))));
        }
        // The label is the troubleshooting string when the type id equals the one fixed value
        // checked here, and the FAQ string for any other non-null id.
        if (faqItemBean.getSource().getKnowledgeTypeId() != null) {
            holder.malfunctionText.setText(
                    "30059".equals(
                            nullToEmpty(faqItemBean.getSource().getKnowledgeTypeId()))
                            ? CommonUtils.getStringById(R.string.selfservice_troubleshooting)
                            : CommonUtils.getStringById(R.string.selfservice_frequentlyaskedquestions));
        }
        // The tap action is set last, so only hits that passed every check become clickable.
        holder.itemLayout.setOnClickListener((view) -> openKnowledge(holder, faqItemBean, view));

    }

    private void openKnowledge(final SearchViewHolder holder, final SearchListBean.ResponseDataBean.DataBean.HitsBeanX.HitsBean faqItemBean, View view) {
        BiReporter.appendServiceDate("oper_key", "10304004");
        Intent intent = new Intent(context, KnowledgeViewActivity.class);
        Bundle bundle = new Bundle();
        // Passes the title as shown; toString drops the spans.
        bundle.putString("deviceName",
                "" + holder.titleText.getText().toString());
        bundle.putString("knowledgeId", faqItemBean.getId());
        bundle.putString("serviceSeach", "serviceSeach");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // An adapter with no list yet reports zero rows.
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    /**
     * 设置数据
     *
     * @param elements 数据
     */
    public void setItems(List<SearchListBean.ResponseDataBean.DataBean.HitsBeanX.HitsBean> elements) {
        // Keeps the caller's list itself, not a copy, and redraws all rows.
        this.items = elements;
        notifyDataSetChanged();
    }

    /**
     * 高亮关键词
     *
     * @param s 关键词
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder highlightKeywords(String s) {
        // Strips JSON array brackets and quotes, escaped slashes and literal backslash-t sequences
        // from the highlight string.
        String string = s.replace("[\"", "");
        string = string.replace("\\/", "/");
        string = string.replace("\\t", "");
        string = string.replace("\"]", "");
        SpannableStringBuilder spStr = new SpannableStringBuilder();
        int startIndex = string.indexOf("<em>");
        int endIndex = string.indexOf("</em>");
        // Without both an opening and a closing tag, the text is returned unstyled.
        if (startIndex < 0 || endIndex <= 0) {
            spStr.append(string);
            return spStr;
        }
        int lastIndex = 0;
        // Each pass appends the plain text before <em>, then the tagged text with a color span; 4
        // and 5 are the lengths of <em> and </em>. Example: "a<em>b</em>c" gives start 1 and end
        // 6, appends "a" and a colored "b", then moves lastIndex to 11.
        while (startIndex != -1) {
            if (startIndex >= 0 && endIndex > 0) {
                if (lastIndex == 0) {
                    lastIndex = 0;
                }
                spStr.append(string.substring(lastIndex, startIndex));
                int spanLength = spStr.length();
                spStr.append(string.substring(startIndex + 4, endIndex));
                if (startIndex >= 0 && endIndex > 0) {
                    spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")),
                            spanLength, spStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastIndex = endIndex + 5;
                startIndex = string.indexOf("<em>", lastIndex);
                // When no more tags follow, the rest of the text is appended and the loop ends; in
                // the example this appends "c".
                if (startIndex < 0 && string.length() > lastIndex) {
                    spStr.append(string.substring(lastIndex));
                    break;
                } else {
                    endIndex = string.indexOf("</em>", lastIndex);
                }
            } else {
                spStr.append(string.substring(lastIndex));
                break;
            }
        }
        return spStr;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Caches the four views of one item_search_content row.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        TextView malfunctionText;
        TextView titleText;
        /**
         * The Item layout.
         */
        LinearLayout itemLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            malfunctionText = itemView.findViewById(R.id.tv_malfunction);
            titleText = itemView.findViewById(R.id.tv_title);
            itemLayout = itemView.findViewById(R.id.ll_item);
        }
    }

}
