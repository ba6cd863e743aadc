/*
 * Lists city name strings in a RecyclerView, one row per entry, all using the same layout. Only
 * the title text is filled on bind; the other views found by CityViewHolder keep whatever the
 * layout defines. setCities swaps the list reference without notifying the adapter, so the caller
 * has to trigger a refresh.
 */
package com.huawei.productfeature.dora.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.commonutils.recycler.BaseRecyclerAdapter;
import com.huawei.commonutils.recycler.BaseViewHolder;
import com.huawei.productfeature.R;
import com.huawei.uikit.hwradiobutton.widget.HwRadioButton;

import java.util.List;

public class CityAdapter extends BaseRecyclerAdapter {
    private List<String> cities;

    public CityAdapter(List<String> data) {
        cities = data;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @NonNull
    public BaseViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.dora_item_with_weather_city,
                parent,
                false));
    }

    @Override
    public void onBindItemHolder(@NonNull BaseViewHolder itemHolder, int position) {
        super.onBindItemHolder(itemHolder, position);
        // A null or empty list binds nothing, which matches getItemCount returning 0.
        if (cities == null || cities.size() <= 0) {
            return;
        }
        // The position check stops a list shrunk through setCities from throwing before the
        // adapter is refreshed.
        if (itemHolder instanceof CityViewHolder && position < cities.size()) {
            CityViewHolder cityViewHolder = (CityViewHolder) itemHolder;
            String city = cities.get(position);
            // Appending an empty string turns a null entry into the text "null" instead of passing
            // null to setText.
            cityViewHolder.titleView.setText(city + "");
        }
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    /**
     * Looks up all five views once per inflated row; this adapter uses only titleView.
     */
    public class CityViewHolder extends BaseViewHolder {
        TextView titleView;

        TextView valueView;

        ImageView iconView;

        ImageView arrowView;

        HwRadioButton radioButton;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_value_item_title);
            valueView = itemView.findViewById(R.id.tv_value_item_value);
            iconView = itemView.findViewById(R.id.iv_item_icon);
            arrowView = itemView.findViewById(R.id.iv_item_right_arrow);
            radioButton = itemView.findViewById(R.id.dora_hwRadioButton);
        }
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }
}
