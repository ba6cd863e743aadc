/*
 * Builds the help page from one shared list that mixes SectionTitle, Introduction, Experience and
 * ListEntry.EntryTitle objects, with one row layout per element class. Each bind method fills its
 * row and sets a click listener that opens another screen. The "more" link on two section titles
 * opens the top-questions or introduction screen. Introduction and experience rows open
 * KnowledgeViewActivity with their model under "faq", and skill rows open WebViewActivity.
 * Introduction and experience text and icons are named by resource name and resolved at bind time
 * through Resources.getIdentifier. Most clicks pass an event code to BiReporter.appendServiceDate
 * before starting the activity.
 */
package com.huawei.accessory.selfservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.model.Experience;
import com.huawei.accessory.selfservice.model.Introduction;
import com.huawei.accessory.selfservice.model.ListEntry;
import com.huawei.accessory.selfservice.model.SectionTitle;
import com.huawei.accessory.selfservice.ui.IntroductionActivity;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.selfservice.ui.TopQuestionsActivity;
import com.huawei.accessory.selfservice.ui.WebViewActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Help page adapter: section titles, introductions, experiences and skills.
 *
 */
public class HelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids. getItemViewType also returns ITEM_TYPE_TITLE for elements of any unlisted
     * class, and onBindViewHolder then casts them to SectionTitle. Every element must therefore be
     * one of the four model classes.
     */
    private static final int ITEM_TYPE_TITLE = 290;

    private static final int ITEM_TYPE_INTRODUCTION = 291;

    private static final int ITEM_TYPE_EXPERIENCE = 292;

    private static final int ITEM_TYPE_SKILL = 293;

    /**
     * Held by reference from the constructor. addItems appends to it in place, and nothing here
     * creates a list when it is null.
     */
    private List<Object> items;

    private Context context;

    private String deviceName;

    private String prodId;

    /**
     * Maps an experience id to its event code. It is built on the first experience click and
     * reused by every later click.
     */
    private Map<String, String> trackCodes;

    public HelpAdapter(Context context, List<Object> items, String name, String prodId) {
        this.items = items;
        this.context = context;
        this.deviceName = name;
        this.prodId = prodId;
    }

    /**
     * Appends the entries to the end of the shared list, after whatever rows it already holds.
     * With a null list the entries are dropped, not stored. notifyDataSetChanged rebinds every
     * row, not only the appended ones.
     */
    public void addItems(List<ListEntry.EntryTitle> items) {
        if (this.items == null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * moreText and iconView are the "more" link and its icon, which bindTitle shows only for the
     * two titles it recognizes.
     */
    class HelpTitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView moreText;
        ImageView iconView;

        protected HelpTitleHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            moreText = itemView.findViewById(R.id.tv_more);
            iconView = itemView.findViewById(R.id.imageView);
        }
    }

    class IntroductionHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView imageView;
        TextView nameText;

        protected IntroductionHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearLayout2);
            imageView = itemView.findViewById(R.id.imageView_introduction);
            nameText = itemView.findViewById(R.id.textView_name);
        }
    }

    class ExperienceHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout container;
        private ImageView iconView;
        private TextView itemText;

        protected ExperienceHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearLayout3);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemText = itemView.findViewById(R.id.tv_item);
        }
    }

    class SkillHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RelativeLayout contentLayout;

        protected SkillHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            contentLayout = itemView.findViewById(R.id.rl_content);
        }
    }

    /**
     * One layout per view type. Skill rows use item_skill, the same layout SkillAdapter inflates,
     * so skill rows look the same in both lists.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_TITLE:
                holder = new HelpTitleHolder(inflateItem(parent, R.layout.item_title));
                break;
            case ITEM_TYPE_INTRODUCTION:
                holder = new IntroductionHolder(inflateItem(parent, R.layout.item_introduction));
                break;
            case ITEM_TYPE_EXPERIENCE:
                holder = new ExperienceHolder(inflateItem(parent, R.layout.item_experience));
                break;
            case ITEM_TYPE_SKILL:
                holder = new SkillHolder(inflateItem(parent, R.layout.item_skill));
                break;
            default:
        }
        return holder;
    }

    private View inflateItem(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Title, introduction and experience holders are cast without an instanceof check. This relies
     * on getItemViewType having chosen the type from the same element's class. Only skill rows are
     * checked first.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_TITLE:
                bindTitle((HelpTitleHolder) holder, (SectionTitle) item);
                break;
            case ITEM_TYPE_INTRODUCTION:
                bindIntroduction((IntroductionHolder) holder, ((Introduction) item));
                break;
            case ITEM_TYPE_EXPERIENCE:
                bindExperience((ExperienceHolder) holder, (Experience) item);
                break;
            case ITEM_TYPE_SKILL:
                if (holder instanceof SkillHolder) {
                    bindSkill((SkillHolder) holder, (ListEntry.EntryTitle) item);
                }
                break;
            default:
        }
    }

    /**
     * Picks the view type from the element's class. Out-of-range positions get the base type, and
     * any other class is treated as a title.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return super.getItemViewType(position);
        }
        Object item = items.get(position);
        if (item instanceof SectionTitle) {
            return ITEM_TYPE_TITLE;
        } else if (item instanceof Introduction) {
            return ITEM_TYPE_INTRODUCTION;
        } else if (item instanceof Experience) {
            return ITEM_TYPE_EXPERIENCE;
        } else if (item instanceof ListEntry.EntryTitle) {
            return ITEM_TYPE_SKILL;
        } else {
            return ITEM_TYPE_TITLE;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Decides on the "more" link by comparing the title text with two localized strings. The
     * top-questions title always gets the link, while the recommend title gets it only for the
     * three product ids listed. Example: with prodId "ZA09" and the recommend title, the link
     * shows and opens IntroductionActivity; with any other prodId, the else branch hides it.
     */
    private void bindTitle(HelpTitleHolder holder, SectionTitle title) {
        holder.titleText.setText(title.getTitle());
        // The empty defaults stay in place when there is no context or resources, so only an empty
        // title could then match either comparison.
        String mhelps = "";
        String mRecommends = "";
        if (context != null && context.getResources() != null) {
            mhelps = context.getResources().getString(R.string.help_top_requestion);
            mRecommends = context.getResources().getString(R.string.help_recommend);
        }

        if (title.getTitle().equals(mhelps)) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.VISIBLE);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BiReporter.appendServiceDate("oper_key", "10301026");
                    Intent intent = new Intent(context, TopQuestionsActivity.class);
                    intent.putExtra("deviceName", deviceName);
                    intent.putExtra("prodId", prodId);
                    context.startActivity(intent);
                }
            });
        } else if (title.getTitle().equals(mRecommends)
                && ("ZA07".equals(prodId)
                || "ZA09".equals(prodId)
                || "ZAA4".equals(prodId))) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.VISIBLE);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the same event code as the top-questions link before opening the
                    // introduction screen.
                    BiReporter.appendServiceDate("oper_key", "10301026");
                    Intent intent = new Intent(context, IntroductionActivity.class);
                    intent.putExtra("deviceName", deviceName);
                    intent.putExtra("prodId", prodId);
                    context.startActivity(intent);
                }
            });
        } else {
            // Hidden explicitly because holders are recycled: a holder that showed the link for
            // another title would otherwise keep showing it.
            holder.iconView.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the title through getTitleText and the icon through getIconResId. The name text is
     * centered only when both DensityUtils2.isPadLayout and getMagicWinEnabled are true, and
     * left-aligned otherwise.
     */
    private void bindIntroduction(IntroductionHolder holder, Introduction faq) {
        holder.nameText.setText(getTitleText(faq.getTitle()));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String event;
                // Ids "12" and "13" each have their own event code. Every other id, including
                // null, reports the third code.
                if ("12".equals(faq.getId())) {
                    event = "10301003";
                } else if ("13".equals(faq.getId())) {
                    event = "10301001";
                } else {
                    event = "10301002";
                }
                BiReporter.appendServiceDate("oper_key", event);
                Intent intent = new Intent(context, KnowledgeViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("faq", faq);
                bundle.putString("prodId", prodId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        String icon = faq.getIcon();
        holder.imageView.setImageResource(getIconResId(icon));
        LogUtils.logInfo("HelpAdapter", "是否是Paid:" + DensityUtils2.isPadLayout() + "是否是平行视界模式:" + DensityUtils2.getMagicWinEnabled());
        // Gravity is set in both branches so a recycled row does not keep the other alignment.
        if (DensityUtils2.isPadLayout() && DensityUtils2.getMagicWinEnabled()) {
            holder.nameText.setGravity(Gravity.CENTER);
        } else {
            holder.nameText.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Unlike introductions, an experience whose id has no entry in trackCodes reports no event,
     * but the knowledge screen still opens.
     */
    private void bindExperience(ExperienceHolder holder, Experience experience) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids "1" to "4" each map to their own code. An unmapped or null id gives null
                // from get, and the isEmpty check below skips it.
                if (trackCodes == null) {
                    trackCodes = new HashMap<>();
                    trackCodes.put("1", "10301005");
                    trackCodes.put("2", "10301006");
                    trackCodes.put("3", "10301007");
                    trackCodes.put("4", "10301004");
                }
                String event = trackCodes.get(experience.getId());
                if (!TextUtils.isEmpty(event)) {
                    BiReporter.appendServiceDate("oper_key", event);
                }
                Intent intent = new Intent(context, KnowledgeViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("faq", experience);
                bundle.putString("prodId", prodId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        String icon = experience.getIcon();
        holder.iconView.setImageResource(getIconResId(icon));
        holder.itemText.setText(getTitleText(experience.getTitle()));
    }

    /**
     * Same row content and click target as SkillAdapter.bindSkill, but the entry comes from the
     * mixed list, and no event is reported for skill clicks.
     */
    private void bindSkill(SkillHolder holder, ListEntry.EntryTitle entry) {
        holder.titleText.setText(entry.getResourceTitle());
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("deviceName", deviceName);
                bundle.putSerializable("faq", entry);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Turns an icon file name into a mipmap id by dropping its last four characters, so
     * "faq_icon.png" is looked up as "faq_icon" in the package passed to getIdentifier. Returns -1
     * when there is no context, resources or name. getIdentifier gives 0 for an unknown name. A
     * name must be at least four characters long for the substring.
     */
    private int getIconResId(String icon) {
        if (context == null || context.getResources() == null || TextUtils.isEmpty(icon)) {
            return -1;
        }
        Resources resources = context.getResources();
        String filename = icon.substring(0, icon.length() - 4);
        String packName = context.getPackageName();
        return resources.getIdentifier(filename, "mipmap", "com.huawei.smartaudioplugin");
    }

    /**
     * The title string named by name, or "" for a name that does not resolve.
     */
    private String getTitleText(String name) {
        int titleResId = getStringResId(name);
        return titleResId > 0 ? context.getString(titleResId) : "";
    }

    /**
     * Looks the name up as a string resource in the package passed to getIdentifier. It gives -1
     * for missing input and 0 for an unknown name, and getTitleText accepts only ids above zero.
     */
    private int getStringResId(String name) {
        if (context == null || context.getResources() == null || TextUtils.isEmpty(name)) {
            return -1;
        }
        Resources resources = context.getResources();
        String packName = context.getPackageName();
        return resources.getIdentifier(name, "string", "com.huawei.smartaudioplugin");
    }
}
