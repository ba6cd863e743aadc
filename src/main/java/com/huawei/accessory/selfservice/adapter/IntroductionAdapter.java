/*
 * Lists only the Introduction entries of a shared list of Objects. Each row shows a title and an
 * icon named by resource name, and a tap opens KnowledgeViewActivity with the entry.
 * getItemViewType gives Introductions their own view type and every other element the base type,
 * which onCreateViewHolder turns into an empty placeholder View. Binding matches HelpAdapter's
 * introduction rows, including the event codes reported on click and the gravity chosen from the
 * DensityUtils2 flags.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.model.Introduction;
import com.huawei.accessory.selfservice.ui.KnowledgeViewActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;

import java.util.List;

public class IntroductionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same value as HelpAdapter's introduction type. Any other view type gets the placeholder
     * holder.
     */
    private static final int ITEM_TYPE_INTRODUCTION = 291;

    private List<Object> items;

    private Context context;

    private String deviceName;

    private String prodId;

    public IntroductionAdapter(Context context, List<Object> items, String name, String prodId) {
        this.items = items;
        this.context = context;
        this.deviceName = name;
        this.prodId = prodId;
    }

    class IntroductionHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView iconView;
        TextView nameText;

        protected IntroductionHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearLayout2);
            iconView = itemView.findViewById(R.id.imageView_introduction);
            nameText = itemView.findViewById(R.id.textView_name);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_TYPE_INTRODUCTION:
                holder = new IntroductionHolder(inflateItem(parent, R.layout.item_introduction));
                break;
            default:
                // Placeholder for the base view type: a bare View with nothing to bind. It is
                // declared as an anonymous subclass because RecyclerView.ViewHolder is abstract.
                holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
        }
        return holder;
    }

    private View inflateItem(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Only introduction holders are bound, and placeholder rows pass through the default case
     * untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_INTRODUCTION:
                if (holder instanceof IntroductionHolder) {
                    bindIntroduction((IntroductionHolder) holder, (Introduction) item);
                }
                break;
            default:
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return super.getItemViewType(position);
        }
        // Anything other than an Introduction gets the base view type, an empty row that
        // onBindViewHolder ignores.
        if (items.get(position) instanceof Introduction) {
            return ITEM_TYPE_INTRODUCTION;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Clears the text when the name does not resolve, so a recycled row never keeps a previous
     * title. Only ids above zero count as resolved, which rules out both -1 and 0.
     */
    private void bindIntroduction(IntroductionHolder holder, Introduction introduction) {
        int titleResId = getStringResId(introduction.getTitle());
        if (titleResId > 0) {
            holder.nameText.setText(titleResId);
        } else {
            holder.nameText.setText("");
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String event;
                // "12" and "13" each have their own event code, and any other id, including null,
                // reports the third code.
                if ("12".equals(introduction.getId())) {
                    event = "10301003";
                } else if ("13".equals(introduction.getId())) {
                    event = "10301001";
                } else {
                    event = "10301002";
                }
                BiReporter.appendServiceDate("oper_key", event);
                Intent intent = new Intent(context, KnowledgeViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("faq", introduction);
                bundle.putString("prodId", prodId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        String icon = introduction.getIcon();
        holder.iconView.setImageResource(getIconResId(icon));
        LogUtils.logInfo("HelpAdapter", "是否是Paid:" + DensityUtils2.isPadLayout() + "是否是平行视界模式:" + DensityUtils2.getMagicWinEnabled());
        // Both branches set gravity so a recycled row does not keep the other alignment.
        if (DensityUtils2.isPadLayout() && DensityUtils2.getMagicWinEnabled()) {
            holder.nameText.setGravity(Gravity.CENTER);
        } else {
            holder.nameText.setGravity(Gravity.LEFT);
        }

    }

    /**
     * Drops the last four characters of the icon file name, so "faq_icon.png" becomes "faq_icon",
     * and looks that up as a mipmap. Returns -1 without context, resources or name, and the name
     * must be at least four characters long.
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
     * Returns -1 for missing input, or the getIdentifier result, which is 0 for a name that does
     * not exist.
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
