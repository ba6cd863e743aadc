/*
 * Shows two lists of double-tap actions, one for the left earbud and one for the right, and keeps
 * them in step with the device through a DoubleClickPresenter. onCreateView fills both lists with
 * disabled placeholder rows, and each onResume asks the presenter for the current setting.
 * onDoubleClickFunctionResult then rebuilds both lists as clickable rows, with the device's
 * current choice checked. Tapping a row switches the check at once, remembers the old and new
 * codes in previousId and selectedId, and sends the choice for that side. onFunctionSetResult puts
 * the old row back when the device reports a failure code, and the fragment reports the first
 * queried setting ("1") and the last known one in onDestroy ("2").
 */
package com.huawei.otter.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.ui.doubleclick.DoubleClickPresenter;
import com.huawei.accessory.ui.doubleclick.view.DoubleClickView;
import com.huawei.accessory.utils.KeyDottingReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.commonutils.image.ImageLoader;
import com.huawei.otter.R;
import com.huawei.otter.ui.mine.anchor.AnchorUtils;
import com.huawei.puffer.widget.ImageAnim;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoubleClickSettingFragment extends OtterTouchTabFragment implements DoubleClickView {
    /**
     * Tag used for every log line from this fragment.
     */
    private static final String TAG = "OtterDoubleClickSettingFragment";

    /**
     * Holds one MultiLayerTextView per option code; emptied and refilled on each device reply.
     */
    private LinearLayout leftContainer;

    private LinearLayout rightContainer;

    private DoubleClickPresenter presenter;

    private ImageAnim imageAnim;

    /**
     * Stays true until the first query reply, so reportDoubleClick("1", ...) is sent once per
     * fragment instance even though every onResume queries again.
     */
    private boolean firstCallback = true;

    /**
     * Last known setting, reported in onDestroy; it is replaced by each query reply, changed on
     * each tap before the device answers, and set back to previousId on a failure result.
     * selectedId and previousId below are shared by both lists, and both must be 0 or more for
     * onFunctionSetResult to act.
     */
    private DoubleClickFunction doubleClickFunction = new DoubleClickFunction();

    // 记录是否已点击
    private int selectedId = -1;

    // 记录前一个点击图标id
    private int previousId = -1;

    public DoubleClickSettingFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // Without a parent no view is built, the presenter stays null, and refreshProductInfo then
        // returns at once.
        if (container == null) {
            return null;
        }

        View parentView =
            inflater.inflate(R.layout.accessory_otter_fragment_settings_double_click, container, false);
        // Views are bound first because populateOptions needs both containers.
        bindViews(parentView);

        // 获取设备数据
        presenter = new DoubleClickPresenter(this);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Querying on every resume lets the lists show device changes made while the fragment was
        // paused.
        refreshProductInfo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy");
        // Reports whatever doubleClickFunction holds now, so it includes taps whose set result
        // never arrived.
        KeyDottingReporter.reportDoubleClick("2", doubleClickFunction);

        // imageAnim is null when onCreateView returned early.
        if (imageAnim != null) {
            imageAnim.release();
        }
    }

    private void bindViews(View parentView) {
        leftContainer = parentView.findViewById(R.id.ll_double_click_left);
        rightContainer = parentView.findViewById(R.id.ll_double_click_right);
        imageAnim = parentView.findViewById(R.id.image_anim);
        // Placeholder rows are unchecked and disabled, so nothing can be tapped before the device
        // replies.
        populateOptions();
        // Posted so the anchor bottom is read after the layout pass has given imageAnim its
        // bounds.
        postRunnable(this::updateAnchor);

        // 为标题进行赋值操作
        TextView leftTouchViewTitle = parentView.findViewById(R.id.touch_one).findViewById(R.id.tv_subheader_title);
        leftTouchViewTitle.setText(R.string.accessory_walrus_settings_double_click_left_ear);
        TextView rightTouchViewTitle = parentView.findViewById(R.id.touch_two).findViewById(R.id.tv_subheader_title);
        rightTouchViewTitle.setText(R.string.accessory_walrus_settings_double_click_right_ear);
    }

    private void updateAnchor() {
        AnchorUtils.setDoubleClickAnchorBottom(imageAnim.getAnchorViewBottom());
    }

    /**
     * 刷新设备数据
     */
    private void refreshProductInfo() {
        if (presenter == null) {
            return;
        }
        presenter.queryDoubleClickFunction(DeviceInfoManager.getInstance().getDeviceSn(), true);
        LogUtils.logDebug(TAG, "productId=" + DeviceInfoManager.getInstance().getProductId());
        // The image is chosen by product id plus the fixed name and extension.
        ImageLoader.loadImage(DeviceInfoManager.getInstance().getProductId(), imageAnim.getHeadsetPic(),
            "otter_touchsettings_main", ".png");
    }

    private void populateOptions() {
        // Default order of option codes; getTouchLabel gives each code its label.
        List<Integer> list =
            Arrays.asList(1, 2, 7, 0, 255);
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
        for (int type : list) {
            MultiLayerTextView touchLeftTextView = new MultiLayerTextView(context, 3);
            touchLeftTextView.setPrimacyTextView(getTouchLabel(type));
            touchLeftTextView.setCheckedState(false);
            touchLeftTextView.setEnabled(false);
            // Every row gets a divider except the last; indexOf is reliable here because the five
            // codes are distinct.
            touchLeftTextView.setShowDivider(list.indexOf(type) != list.size() - 1);
            leftContainer.addView(touchLeftTextView);

            MultiLayerTextView touchRightTextView = new MultiLayerTextView(context, 3);
            touchRightTextView.setPrimacyTextView(getTouchLabel(type));
            touchRightTextView.setCheckedState(false);
            touchRightTextView.setEnabled(false);
            touchRightTextView.setShowDivider(list.indexOf(type) != list.size() - 1);
            rightContainer.addView(touchRightTextView);
        }
    }

    /**
     * Codes 3 and 4 have labels even though the default list omits them, and any other code falls
     * back to the literal "未知".
     */
    public String getTouchLabel(int code) {
        switch (code) {
            case 1:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_play_pause);
            case 7:
                // 双击播放上一首
                return context.getString(R.string.accessory_walrus_settings_double_click_play_last);
            case 2:
                // 双击播放下一首
                return context.getString(R.string.accessory_walrus_settings_double_click_play_next);
            case 3:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_open_noise);
            case 4:
                return context.getString(R.string.accessory_tounch_setting_play_next);
            case 0:
                return context.getString(com.huawei.accessory.R.string.accessory_tounch_setting_Wake_HiVoice);
            case 255:
                return context.getString(com.huawei.accessory.R.string.nile_accessory_tounch_setting_nothing);
            default:
        }
        return "未知";
    }

    @Override
    public void onDoubleClickFunctionResult(DoubleClickFunction result) {
        // Only the first reply of this fragment's life is reported with "1".
        if (firstCallback) {
            KeyDottingReporter.reportDoubleClick("1", result);
            firstCallback = false;
        }
        // Stored before the empty check, so even an empty reply changes what onDestroy reports.
        doubleClickFunction = result;
        byte[] functionList = result.getList();

        // On a null or empty list the disabled placeholder rows stay as they are.
        if (functionList == null || functionList.length == 0) {
            LogUtils.logInfo(TAG, "双击事件列表为空");
            return;
        }

        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < functionList.length; i++) {
            // Masking with 0xFF turns the signed byte -1 into 255, matching the "nothing" code.
            list.add(functionList[i] & 0xFF);
        }

        List<Integer> defaultList =
            Arrays.asList(1, 2, 7, 0, 255);
        // The default order is kept when the device sends the same five codes in any order, for
        // example [255, 0, 7, 2, 1] is shown as 1, 2, 7, 0, 255. Any other list, such as [1, 2,
        // 7], is shown in the device's own order.
        if (list.size() != defaultList.size() || !list.containsAll(defaultList)) {
            defaultList = list;
        }
        leftContainer.removeAllViews();
        for (int type : defaultList) {
            MultiLayerTextView optionView = new MultiLayerTextView(context, 3);
            optionView.setCheckId(type);
            optionView.setPrimacyTextView(getTouchLabel(type));
            // Only the row whose code equals the device's left value is checked; if no code
            // matches, no row is checked.
            optionView.setCheckedState(type == result.left);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already checked sends nothing.
                    if (optionView.getCheckedState()) {
                        return;
                    }
                    // Unchecks the previously checked row and keeps its code in previousId so a
                    // failed set can be undone.
                    for (int i = 0; i < leftContainer.getChildCount(); i++) {
                        View v = leftContainer.getChildAt(i);
                        if (v instanceof MultiLayerTextView) {
                            MultiLayerTextView previousView = (MultiLayerTextView)v;
                            if (previousView.getCheckedState()) {
                                previousId = previousView.getCheckId();
                                previousView.setCheckedState(false);
                            }
                        }
                    }
                    selectedId = optionView.getCheckId();
                    optionView.setCheckedState(true);
                    // The check has already moved at this point, even though no request is sent
                    // without a presenter.
                    if (presenter == null) {
                        return;
                    }
                    // Only the left slot carries the chosen code; the right slot is passed as -1,
                    // and the right-hand handler mirrors this.
                    presenter.setDoubleClickFunction(DeviceInfoManager.getInstance().getDeviceSn(),
                        optionView.getCheckId(), -1);
                    // Updated before the device confirms; onFunctionSetResult restores previousId
                    // when the result code is 1.
                    doubleClickFunction.left = optionView.getCheckId();
                }
            });
            optionView.setShowDivider(defaultList.indexOf(type) != defaultList.size() - 1);
            leftContainer.addView(optionView);
        }
        rightContainer.removeAllViews();
        for (int type : defaultList) {
            MultiLayerTextView optionView = new MultiLayerTextView(context, 3);
            optionView.setCheckId(type);
            optionView.setPrimacyTextView(getTouchLabel(type));
            // Same construction as the left list, but it compares against and updates
            // result.right.
            optionView.setCheckedState(type == result.right);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (optionView.getCheckedState()) {
                        return;
                    }
                    for (int i = 0; i < rightContainer.getChildCount(); i++) {
                        View v = rightContainer.getChildAt(i);
                        if (v instanceof MultiLayerTextView) {
                            MultiLayerTextView previousView = (MultiLayerTextView)v;
                            if (previousView.getCheckedState()) {
                                previousId = previousView.getCheckId();
                                previousView.setCheckedState(false);
                            }
                        }
                    }
                    selectedId = optionView.getCheckId();
                    optionView.setCheckedState(true);
                    if (presenter == null) {
                        return;
                    }
                    presenter.setDoubleClickFunction(DeviceInfoManager.getInstance().getDeviceSn(), -1,
                        optionView.getCheckId());
                    doubleClickFunction.right = optionView.getCheckId();
                }
            });
            optionView.setShowDivider(defaultList.indexOf(type) != defaultList.size() - 1);
            rightContainer.addView(optionView);
        }
    }

    // 按选项的checkId查找对应的子视图
    private View findOptionView(LinearLayout container, int checkId) {
        // Returns the first child whose checkId matches, or null; callers use instanceof, which is
        // also false for null.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof MultiLayerTextView && ((MultiLayerTextView)child).getCheckId() == checkId) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onFunctionSetResult(FunctionSetResult result) {
        // Results are ignored unless a tap recorded both codes. previousId stays -1 when no row
        // was checked before the tap, and both are reset below after each handled result.
        if (selectedId < 0 || previousId < 0) {
            return;
        }
        switch (result.getResult()) {
            // Code 1 is handled as a left-side failure. For example, with selectedId 2 and
            // previousId 1, row 2 is unchecked, row 1 is checked again, and left becomes 1. Code 3
            // does the same on the right, and any other code keeps the new choice.
            case 1:

                View leftView = findOptionView(leftContainer, selectedId);
                if (leftView instanceof MultiLayerTextView) {
                    ((MultiLayerTextView)leftView).setCheckedState(false);
                }
                View leftView2 = findOptionView(leftContainer, previousId);
                if (leftView2 instanceof MultiLayerTextView) {
                    ((MultiLayerTextView)leftView2).setCheckedState(true);
                }
                doubleClickFunction.left = previousId;

                ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                    + getString(com.huawei.accessory.R.string.accessory_request_failed));
                break;
            case 3:

                View rightView = findOptionView(rightContainer, selectedId);
                if (rightView instanceof MultiLayerTextView) {
                    ((MultiLayerTextView)rightView).setCheckedState(false);
                }

                View rightView2 = findOptionView(rightContainer, previousId);
                if (rightView2 instanceof MultiLayerTextView) {
                    ((MultiLayerTextView)rightView2).setCheckedState(true);
                }
                doubleClickFunction.right = previousId;

                ToastUtil.showShortToastText(getString(com.huawei.accessory.R.string.accessory_touch_setting)
                    + getString(com.huawei.accessory.R.string.accessory_request_failed));
                break;
            default:
                break;
        }

        // 复原, 重置
        selectedId = -1;
        previousId = -1;
    }

    /**
     * Events are not handled by this fragment.
     */
    @Override
    public void onEvent(EventMessage event) {
    }
}
