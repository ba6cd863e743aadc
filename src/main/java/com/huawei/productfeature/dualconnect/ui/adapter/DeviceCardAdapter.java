/*
 * Shows paired devices as a horizontal row of icon cards, with one spacer view before them and one
 * after, so adapter positions are data indices plus one. Card width comes from the parent's
 * measured width, the margin dimension and how many cards fit (3.5 or 5.5). It is computed either
 * in attachToRecyclerView or lazily when the first card is created. Each bind compares a device's
 * new connection state with the one stored at the previous bind to pick the display, then stores
 * the new one. Click, move and change calls convert between data indices and adapter positions.
 */
package com.huawei.productfeature.dualconnect.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.recycler.BaseRecyclerAdapter;
import com.huawei.commonutils.recycler.BaseViewHolder;
import com.huawei.commonutils.recycler.OnItemClickListener;
import com.huawei.commonutils.widget.DeviceIconLayout;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.device.DeviceIcons;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;

import java.util.List;

public class DeviceCardAdapter extends BaseRecyclerAdapter {
    /**
     * Last positive measured parent width; a zero measurement leaves the earlier value in place.
     */
    private int mParentWidth;
    private int mItemWidthDefault = -1;
    /**
     * Width applied to every card; it stays -1 until calculateShowItemWidth runs, and
     * onCreateViewHolder uses that to trigger a lazy calculation.
     */
    private int mItemWidthShow = -1;
    /**
     * Spacer width, also subtracted from the parent width; it is 0 until read from
     * R.dimen.margin_l on first use.
     */
    private int mHorizontalPaddingDefault = 0;
    /**
     * Divisor for the default card width: 3.5, or 5.5 on large foldables and tablets as decided in
     * calculateDefaultItemWidth.
     */
    private double mMaxShowCount = 3.5;
    private List<PDLDeviceInfo> mDevices;

    public DeviceCardAdapter(List<PDLDeviceInfo> devices) {
        mDevices = devices;
    }

    /**
     * 根据控件类型创建设备图标或左右占位控件对应的ViewHolder
     *
     * @param parent   父控件
     * @param viewType 控件类型
     * @return ViewHolder
     */
    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            // Type 2 is a device card and every other type gets a spacer. If no width was computed
            // yet (mItemWidthShow still -1), it is computed from this parent before the first card
            // is built.
            case 2:
                if (mItemWidthShow <= 0) {
                    calculateShowItemWidth(parent);
                }
                return new BaseViewHolder(createIconView(context));
            default:
                return new BaseViewHolder(createPaddingView(context));
        }
    }

    private View createIconView(Context context) {
        DeviceIconLayout deviceIconLayout = new DeviceIconLayout(context, null);
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceIconLayout.setLayoutParams(layoutParams);
        // The width is set again in onBindViewHolder, so recycled cards pick up a recalculated
        // width.
        deviceIconLayout.setLayoutWidth(mItemWidthShow);
        return deviceIconLayout;
    }

    private View createPaddingView(Context context) {
        View horizontalPaddingView = new View(context);
        initHorizontalPadding(context.getResources());
        // The spacer is as wide as the margin and 1 pixel tall, giving the row a leading and
        // trailing gap.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(mHorizontalPaddingDefault, 1);
        horizontalPaddingView.setLayoutParams(layoutParams);
        return horizontalPaddingView;
    }

    private void initHorizontalPadding(Resources res) {
        // The dimension is read once; later calls keep the cached value.
        if (mHorizontalPaddingDefault <= 0) {
            mHorizontalPaddingDefault = res.getDimensionPixelSize(R.dimen.margin_l);
        }
    }

    /**
     * 根据父控件宽度计算默认的设备卡片宽度
     *
     * @param parent 父控件
     */
    public void calculateDefaultItemWidth(@NonNull ViewGroup parent) {
        Context context = parent.getContext();
        initHorizontalPadding(context.getResources());
        // getMeasuredWidth is 0 before the parent is measured. In that case mParentWidth keeps its
        // last value, while the local value still feeds the default width below.
        int parentWidth = parent.getMeasuredWidth();
        LogUtils.logInfo("PdlDeviceCardAdapter", "calculateDefaultItemWidth-parentWidth:" + parentWidth);
        if (parentWidth > 0) {
            mParentWidth = parentWidth;
        }
        boolean isFold = DensityUtils2.isFoldScreen() && DensityUtils2.isLargeScreen(context);
        // && binds tighter than ||, so this reads as (tablet and parent wider than 75% of the
        // screen) or the magic-window flag.
        boolean isPad = DensityUtils2.judgePadDevice() && isFillScreen(context, parentWidth) || DensityUtils2.getMagicWinEnabled();
        if (isFold || isPad) {
            mMaxShowCount = 5.5;
        } else {
            mMaxShowCount = 3.5;
        }
        LogUtils.logInfo("PdlDeviceCardAdapter", "calculateDefaultItemWidth-mMaxShowCount:" + mMaxShowCount);
        // Example: parentWidth 1080, padding 48 and 3.5 cards give floor(1032 / 3.5) =
        // floor(294.86) = 294 pixels. Only one padding is subtracted here, against two in
        // calculateShowItemWidth.
        mItemWidthDefault = (int) Math.floor((parentWidth - mHorizontalPaddingDefault) / mMaxShowCount);
    }

    /**
     * Chooses the width every card uses. When the devices fit, the parent width minus both
     * paddings is shared evenly among them. Otherwise, or when that share is not positive, the
     * default width is used.
     */
    public void calculateShowItemWidth(@NonNull ViewGroup parent) {
        calculateDefaultItemWidth(parent);
        LogUtils.logInfo("PdlDeviceCardAdapter", "calculateShowItemWidth-mHorizontalPaddingDefault:" + mHorizontalPaddingDefault);
        LogUtils.logInfo("PdlDeviceCardAdapter", "calculateShowItemWidth-mItemWidthDefault:" + mItemWidthDefault);
        int deviceCount = mDevices.size();
        LogUtils.logInfo("PdlDeviceCardAdapter", "calculateShowItemWidth-deviceCount:" + deviceCount);
        // The int count is compared with the double limit, so 3 <= 3.5 passes and 4 does not. That
        // allows at most 3 evenly shared cards on phones or 5 on larger screens.
        if (deviceCount > 0 && deviceCount <= mMaxShowCount) {
            // Example: mParentWidth 1080, padding 48 and 2 devices give (1080 - 96) / 2 = 492
            // pixels each; integer division drops any remainder.
            int itemWidth = (mParentWidth - mHorizontalPaddingDefault * 2) / deviceCount;
            if (itemWidth <= 0) {
                mItemWidthShow = mItemWidthDefault;
            } else {
                mItemWidthShow = itemWidth;
            }
        } else {
            mItemWidthShow = mItemWidthDefault;
        }
        LogUtils.logInfo("PdlDeviceCardAdapter", "calculateShowItemWidth-mItemWidthShow:" + mItemWidthShow);
    }

    private boolean isFillScreen(Context context, int parentWidth) {
        // Example: on a 1200-pixel-wide screen the parent must be wider than 900 pixels.
        boolean isFillScreen = parentWidth > DensityUtils2.getScreenWidth(context) * 0.75f;
        LogUtils.logInfo("PdlDeviceCardAdapter", "isFillScreen=" + isFillScreen);
        return isFillScreen;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder contentHolder, int index) {
        super.onBindViewHolder(contentHolder, index);
        // The click listener is attached to spacers too; onItemClick filters them out by position.
        contentHolder.setOnClickListener(view -> onItemClick(contentHolder, view));
        if (!(contentHolder.contentView instanceof DeviceIconLayout)) {
            return;
        }
        // Position 0 is the leading spacer, so adapter position 1 maps to device index 0.
        int dataPosition = index - 1;
        if (mDevices == null || dataPosition < 0 || dataPosition >= mDevices.size()) {
            // 数据为空或位置越界
            return;
        }
        PDLDeviceInfo device = mDevices.get(dataPosition);
        DeviceIconLayout deviceIconLayout = (DeviceIconLayout) contentHolder.contentView;
        deviceIconLayout.setLayoutWidth(mItemWidthShow);
        int deviceType = device.getPdlDeviceType();
        deviceIconLayout.setIcons(DeviceIcons.getActivatedIconRes(deviceType),
                DeviceIcons.getIconRes(deviceType));
        deviceIconLayout.setText(device.getPdlDeviceName());
        deviceIconLayout.setInBusiness(device.isInBusiness());
        updateDeviceState(deviceIconLayout, device);
    }

    private void onItemClick(BaseViewHolder contentHolder, View v) {
        // 检测点击监听是否为空
        OnItemClickListener listener = mOnItemClickListener;
        if (listener == null) {
            return;
        }
        // 检测当前位置是否为数据项(首尾为占位控件)
        int position = contentHolder.getItemPosition();
        // Ignores the two spacer positions and anything outside the list, then reports the data
        // index.
        if (position <= 0 || position >= getItemCount() - 1) {
            return;
        }
        // 点击监听回调
        listener.onItemClicked(position - 1);
    }

    /**
     * Picks the display from the new state and the state saved at the previous bind, then saves
     * the new state for the next bind. For example, a stored state of 2 with a new state of 1
     * calls showConnectSuccess once, and a second bind with state 1 then calls showConnected.
     * Unlisted states change nothing visually but are still saved.
     */
    private void updateDeviceState(DeviceIconLayout deviceIconLayout, PDLDeviceInfo device) {
        int bufferedState = device.getPreConnState();
        int newState = device.getPdlDeviceConnState();
        switch (newState) {
            case 0:
                applyConnectingState(deviceIconLayout, bufferedState);
                break;
            case 1:
                applyConnectedState(deviceIconLayout, bufferedState);
                break;
            case 2:
                applyDisconnectedState(deviceIconLayout, bufferedState);
                break;
            case 3:
                bindLayoutAction(deviceIconLayout);
                break;
            default:
                break;
        }
        device.setPreConnState(newState);
    }

    private static void onDisconnectRequested() {
        PdlDeviceManager.getInstance().refreshBufferedConnState();
    }

    private void bindLayoutAction(DeviceIconLayout deviceIconLayout) {
        // State 3 shows a transient state whose callback asks the PdlDeviceManager singleton to
        // refresh its buffered connection states.
        deviceIconLayout.showTransientState(() -> onDisconnectRequested());
    }

    private void applyDisconnectedState(DeviceIconLayout deviceIconLayout, int bufferedState) {
        // Only the first bind that enters state 2 calls startConnecting; further binds while the
        // device stays in state 2 call showConnecting.
        if (bufferedState != 2) {
            deviceIconLayout.startConnecting();
        } else {
            deviceIconLayout.showConnecting();
        }
    }

    private void applyConnectedState(DeviceIconLayout deviceIconLayout, int bufferedState) {
        // State 1 reached directly from state 2 shows the success display; any other earlier state
        // shows the plain connected look.
        if (bufferedState == 2) {
            deviceIconLayout.showConnectSuccess();
        } else {
            deviceIconLayout.showConnected();
        }
    }

    private void applyConnectingState(DeviceIconLayout deviceIconLayout, int bufferedState) {
        // State 0 right after state 2 shows the failure display; any other earlier state shows the
        // plain disconnected look.
        if (bufferedState == 2) {
            deviceIconLayout.showConnectFailed();
        } else {
            deviceIconLayout.showDisconnected();
        }
    }

    /**
     * 获取当前位置的类型
     *
     * @param position 当前位置
     * @return 占位控件为1，设备控件为2
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return 1;
        } else if (position > 0 && position < getItemCount() - 1) {
            return 2;
        }
        // Reached only for positions outside 0 to getItemCount() - 1.
        return super.getItemViewType(position);
    }

    /**
     * 获取数据个数,左右各多一个View用于占位
     * {@code
     * A、左边的占位View：position：0；
     * B、实际的数据View：position：1~getItemCount()-2；index：0~mDevices.size()-1
     * C、右边的占位View：position：getItemCount()-1；
     * getItemCount() = mDevices.size() + 2
     * }
     *
     * @return 数据个数
     */
    @Override
    public int getItemCount() {
        // A null list gives no items at all, while an empty list still gives the two spacers.
        return mDevices == null ? 0 : mDevices.size() + 2;
    }

    /**
     * 将当前adapter绑定到指定的RecycleView,绑定前会先计算设备卡片宽度
     *
     * @param recyclerView 指定的RecycleView
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Widths are computed before setAdapter, so the first cards created already have
        // mItemWidthShow and onCreateViewHolder skips its own calculation.
        calculateShowItemWidth(recyclerView);
        recyclerView.setAdapter(this);
    }

    /**
     * 拖动位置变化方法，左右各多一个View用于占位
     *
     * @param fromPosition 拖动开始位置
     * @param toPosition   拖动结束位置
     */
    public void onItemMoved(int fromPosition, int toPosition) {
        int positionOffset = 1;
        // Both data indices shift past the leading spacer, so data index 0 becomes adapter
        // position 1. The check then rejects positions at or beyond getItemCount().
        fromPosition += positionOffset;
        toPosition += positionOffset;
        int itemCount = getItemCount();
        if (fromPosition >= itemCount || toPosition >= itemCount) {
            // 位置异常
            return;
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Adapter数据中position位置的数据改变时刷新控件,
     * 左右各多一个View用于占位
     *
     * @param position 当前位置
     */
    public void onItemChanged(int position) {
        int positionOffset = 1;
        // The data index shifts past the leading spacer, for example index 2 refreshes adapter
        // position 3.
        position += positionOffset;
        int itemCount = getItemCount();
        if (position >= itemCount) {
            // 位置异常
            return;
        }
        notifyItemChanged(position);
    }
}
