/*
 * Runs a self-test of the connected accessory and shows its progress and result on one screen.
 * Pressing detect while the Bluetooth link is up resets the screen, makes the presenter send its
 * key command, and starts the presenter's timeout one second later. The presenter reports back
 * through onDetectProgress, addResultItem and onDetectFail. Progress statuses replace the single
 * visible row after a delay posted on DetectHandler, while results collect in passItems and
 * failItems until the final or failure list merges them. During a run the list is redrawn through
 * handler messages, and onDestroy reports the collected items and clears the handler so that later
 * callbacks are ignored.
 */
package com.huawei.accessory.selfservice.ui.detection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.selfservice.adapter.DetectAdapter;
import com.huawei.accessory.selfservice.model.DetectItem;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.CircleProgressBar;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One click listener serves the back area and both detect buttons, and onClick tells them apart by
 * view identity.
 */
public class DetectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DetectActivity";

    // 读秒
    private static final int DETECT_TIME_OUT = 1000;

    // 各探测阶段刷新界面前的延迟
    private static final int DETECT_PROGRESS_11_TIME_OUT = 1000;
    /**
     * Each delay counts from the moment its status arrives, not from the previous step. If
     * statuses 12 and 13 arrive together, the rows still appear in order, at 1000 ms and 2000 ms.
     */
    private static final int DETECT_PROGRESS_13_TIME_OUT = 2000;
    private static final int DETECT_PROGRESS_14_TIME_OUT = 3000;
    private static final int DETECT_PROGRESS_17_TIME_OUT = 1000;
    private static final int DETECT_PROGRESS_18_TIME_OUT = 2000;
    private static final int DETECT_PROGRESS_19_TIME_OUT = 3000;

    // view 资源
    private TextView titleView;
    private CircleProgressBar progressBar;
    private RecyclerView detectList;
    private TextView progressNumView;
    private ImageView thumbView;
    private HwButton detectButton;
    private Button reDetectButton;
    private FrameLayout backLayout;
    private TextView resultView;
    private TextView promptView;
    private View dividerView;

    /**
     * The adapter is built on the same items list object, so the activity must change items in
     * place and call notifyDataSetChanged rather than replace the list.
     */
    private DetectAdapter adapter;

    /**
     * Stays null until setupConnection runs and is set back to null in onDestroy; the detect
     * callbacks return early when it is null, which drops reports that arrive after teardown.
     */
    private DetectHandler handler;

    // controller
    private DetectPresenter detectController;

    // 探测结果列表
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * addResultItem fills these lists, and only resetDetection clears them, so they live across a
     * whole run. items holds a mix of String headers and DetectItem rows, which is why all three
     * lists are typed as Object.
     */
    private ArrayList<Object> passItems = new ArrayList<Object>();
    private ArrayList<Object> failItems = new ArrayList<Object>();

    // 探测失败数目
    private int failCount = 0;

    // 是否等待左右耳交换
    private boolean waitingExchange = false;

    // 探测是左耳还是右耳
    private boolean isLeftSide;

    // 探测进度
    private int progress = 0;

    // 探测映射表
    private int[] itemTitleIds = new int[] {
            R.string.help_detection_hardware,
            R.string.help_detection_sensors
    };

    /**
     * Parallel to itemTitleIds by index: addResultItem maps result type 1 to index 0 and type 2 to
     * index 1, and the onCreate loop needs this array to be at least as long as the titles array.
     */
    private int[] itemIconIds = new int[] {
            R.drawable.ic_detect_self_test,
            R.drawable.ic_detect_sensor
    };

    // 蓝牙连接监听器
    private AccessoryBluetoothDevice.ConnectionListener connectionCallback = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logError(TAG, "onDeviceConnectStarted");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logError(TAG, "onDeviceReconnecting");
        }

        // Clears the 0.38 dimming and makes the button clickable again. If status 14 set
        // waitingExchange and no status 19, failure or destroy has cleared it yet, the reconnect
        // asks the presenter to check which ear is now in place.
        @Override
        public void onConnected() {
            detectButton.setClickable(true);
            detectButton.setAlpha(1.0f);
            LogUtils.logError(TAG, "onDeviceConnected");
            if (waitingExchange) {
                detectController.checkEarSide();
            }
        }

        @Override
        public void onDisconnected() {
            // Only dims the button and leaves it clickable, so a click still reaches onClick,
            // which checks the connection again and shows a toast.
            detectButton.setAlpha(0.38f);
            LogUtils.logError(TAG, "onDeviceDisconnected");
        }

        @Override
        public void onConnectionFailed() {
            detectButton.setAlpha(0.38f);
            LogUtils.logError(TAG, "onDeviceConnectionFailed");
        }
    };

    /**
     * The views must be looked up before setupConnection runs, because the connection listener
     * registered there writes to detectButton.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化view资源
        setContentView(R.layout.activity_detect);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.rd_auto_initial_smart));
        progressBar = findViewById(R.id.progress_bar);
        detectList = findViewById(R.id.rv_detect_item);
        progressNumView = findViewById(R.id.tv_progress_num);
        thumbView = findViewById(R.id.iv_device_thumb);
        detectButton = findViewById(R.id.btn_detect);
        reDetectButton = findViewById(R.id.btn_re_detect);
        backLayout = findViewById(R.id.fl_back);
        resultView = findViewById(R.id.tv_result);
        promptView = findViewById(R.id.detect_prompt);
        promptView.setText(Html.fromHtml(getResources().getString(R.string.detection_prompt_before)));
        dividerView = findViewById(R.id.view_divider);

        backLayout.setOnClickListener(this);
        detectButton.setOnClickListener(this);
        reDetectButton.setOnClickListener(this);

        // The button starts dimmed and unclickable until setupConnection or onConnected finds the
        // device connected.
        detectButton.setClickable(false);
        detectButton.setAlpha(0.38f);
        reDetectButton.setVisibility(View.GONE);

        // 初始化presenter
        detectController = new DetectPresenter(this, DeviceInfoManager.getInstance().getDeviceSn());

        // 初始化界面刷新
        Spannable progressText = new SpannableString("0%");
        // For "0%" the length is 2, so percentIndex is 1 and the 16 dp span covers only the
        // percent sign; updateProgress styles the text the same way.
        int percentIndex = "0%".length() - 1;
        progressText.setSpan(new AbsoluteSizeSpan(16, true), percentIndex, percentIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progressNumView.setText(progressText);

        String readyText = getResources().getString(R.string.detect_ready);
        items.add(readyText);
        // The first screen shows a "ready" header followed by one idle row per detection stage,
        // built from the title and icon arrays.
        for (int i = 0; i < itemTitleIds.length; i++) {
            DetectItem item = new DetectItem();
            item.setIconId(itemIconIds[i]);
            item.setName(getResources().getString(itemTitleIds[i]));
            items.add(item);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        detectList.setLayoutManager(layoutManager);
        adapter = new DetectAdapter(items, this);
        detectList.setAdapter(adapter);

        detectList.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.VISIBLE);
        progressNumView.setVisibility(View.GONE);

        setupConnection();
    }

    private void setupConnection() {
        // With an empty serial no listener is registered and the button stays disabled. The
        // handler is still created below, so progress callbacks are not ignored.
        if (!TextUtils.isEmpty(DeviceInfoManager.getInstance().getDeviceSn())) {
            // 初始化界面显示
            if (BluetoothDeviceManager.getInstance().isConnected(DeviceInfoManager.getInstance().getDeviceSn())) {
                detectButton.setClickable(true);
                detectButton.setAlpha(1.0f);
            }
            BluetoothDeviceManager.getInstance().addSppConnectionListener( DeviceInfoManager.getInstance().getDeviceSn(), connectionCallback);
        }
        handler = new DetectHandler(this);
    }

    // 前台交互
    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            finish();
        } else if (v == detectButton || v == reDetectButton) {
            // 连按只响应一次
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Records which of the two buttons started the run.
            BiReporter.appendServiceDate("oper_key", v == detectButton ? "10301029" : "10301040");
            // 判断wear是否连接
            if (BluetoothDeviceManager.getInstance().isConnected(DeviceInfoManager.getInstance().getDeviceSn())) {
                // The order matters: the screen and lists are reset, then the presenter's state,
                // and only then is the key command sent, so early progress callbacks land on empty
                // lists.
                this.resetDetection();
                detectController.reset();
                this.startDetection();
            } else {
                Toast.makeText(this, getResources().getString(R.string.detect_start_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            LogUtils.logDebug(TAG, "Click error!");
        }
    }

    // 开始探测
    private void startDetection() {
        // The key command goes out at once, and the presenter's timeout starts DETECT_TIME_OUT ms
        // later through the handler. Because it runs on the handler, the
        // removeCallbacksAndMessages calls in status 15, onDetectFail and onDestroy cancel it if
        // it has not run yet.
        detectController.sendKeyCommand();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detectController.startTimeout();
                }
            }, DETECT_TIME_OUT);
        }
    }

    // 重置探测参数和view，回到探测前状态
    private void resetDetection() {
        // Sets progress back to 0 and shows "0%" through updateProgress. It also zeroes failCount
        // so that a failure reason from the last run is not added to the next count.
        items.clear();
        passItems.clear();
        failItems.clear();
        promptView.setText(Html.fromHtml(getResources().getString(R.string.detection_prompt_before)));
        resultView.setVisibility(View.GONE);
        detectButton.setVisibility(View.GONE);
        reDetectButton.setVisibility(View.GONE);
        thumbView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressNumView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        progress = 0;
        failCount = 0;
        updateProgress();
    }

    // 显示探测结果
    private void showResult(boolean isPassed) {
        // Switches the screen from the progress ring to the thumbnail and shows the re-detect
        // button in place of detect.
        promptView.setText(getResources().getString(R.string.detection_prompt_after));
        detectButton.setVisibility(View.GONE);
        reDetectButton.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.VISIBLE);
        progressNumView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
        if (isPassed) {
            resultView.setText(R.string.detection_success_tip);
            thumbView.setImageResource(R.drawable.ic_detect_success);
        } else {
            // The failure count is the recorded failed items plus failCount. For example, two
            // failed results plus a status-16 failure show 3.
            resultView.setText(getResources().getString(R.string.detection_fail_tip, (failItems.size() + failCount) + ""));
            thumbView.setImageResource(R.drawable.ic_detect_fail);
        }
    }

    // 显示正在探测
    private void showDetecting() {
        // Runs on every progress refresh, including the last one; refreshDetection then calls
        // showResult, whose result text replaces "detecting".
        promptView.setText(Html.fromHtml(getResources().getString(R.string.detection_prompt_going)));
        detectButton.setVisibility(View.GONE);
        resultView.setText(R.string.detecting);
        resultView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.GONE);
    }

    // 销毁Activity
    @Override
    protected void onDestroy() {
        // Builds one string from the toString of each passed item, then each failed item, and
        // reports it under a single key.
        super.onDestroy();

        // 上报BI点, 10201044, 探测结果
        StringBuilder experienceBuilder = new StringBuilder();
        for (int i = 0; i < passItems.size(); i++) {
            if (passItems.get(i) instanceof DetectItem) {
                experienceBuilder.append(((DetectItem) passItems.get(i)).toString());
            }
        }
        for (int i = 0; i < failItems.size(); i++) {
            if (failItems.get(i) instanceof DetectItem) {
                experienceBuilder.append(((DetectItem) failItems.get(i)).toString());
            }
        }
        BiReporter.appendServiceDate("10201044", experienceBuilder.toString());

        // Clears the exchange flag and removes the connection listener so that a late reconnect
        // cannot call into the presenter.
        waitingExchange = false;
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), connectionCallback);
        if (detectController != null) {
            detectController.cancelTimer();
            detectController.disposeEvent();
        }
        // Drops the pending stage runnables and messages. Setting the field to null also makes any
        // later onDetectProgress or onDetectFail return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 探测结果回调接口
     *
     * @param type    探测类型
     * @param side    耳道
     * @param success 是否成功
     */
    public void addResultItem(int type, String side, boolean success) {
        // side must not be null: "1" selects the left-ear text and any other value selects the
        // right.
        LogUtils.logError(TAG, "type = " + type + "   side = " + side + "   isPass = " + success);
        DetectItem detectItem = new DetectItem();
        detectItem.setSide(getSideText(side.equals("1")));
        // A type other than 1 or 2 still produces a row, but one with no name or icon.
        switch (type) {
            case 1:
                detectItem.setName(getResources().getString(itemTitleIds[0]));
                detectItem.setIconId(itemIconIds[0]);
                break;
            case 2:
                detectItem.setName(getResources().getString(itemTitleIds[1]));
                detectItem.setIconId(itemIconIds[1]);
                break;
            default:
                break;
        }
        // A passed result gets row status 2 and a failed one gets 3, while progress rows use 1.
        // The adapter is not notified here, so results show up only in the final list or the
        // failure list.
        if (success) {
            detectItem.setStatus(2);
            passItems.add(detectItem);
        } else {
            detectItem.setStatus(3);
            failItems.add(detectItem);
        }
    }

    /**
     * 探测失败回调接口
     *
     * @param status 失败原因
     * @param side   耳道
     */
    public void onDetectFail(int status, String side) {
        // side must not be null, because equals is called on it.
        LogUtils.logError(TAG, "DetectFail = " + status);
        isLeftSide = side.equals("1");
        if (handler == null) {
            return;
        }
        // A failure ends any pending exchange, so a later reconnect does not call checkEarSide for
        // a run that is already over. Queued steps and the startTimeout runnable are dropped, so
        // none of them lands after the fail list.
        waitingExchange = false;
        handler.removeCallbacksAndMessages(null);
        // Rebuilds the list as a failure header, an optional reason row, the recorded failures,
        // and then a pass header with the passes if there are any. For example, status 16 with one
        // failed sensor and one passed hardware check gives those five rows, and the tip shows 2.
        items.clear();
        items.add(getResources().getString(R.string.detect_ng));
        DetectItem failItem = new DetectItem();
        failItem.setSide("");
        failItem.setStatus(3);
        switch (status) {
            case 15:
                failItem.setName(getResources().getString(R.string.detect_exchange));
                items.add(failItem);
                failCount = 1;
                break;
            case 11:
            case 16:
                failItem.setName(getResources().getString(R.string.detect_connected));
                items.add(failItem);
                failCount = 1;
                break;
            // Any other status adds no reason row and leaves failCount at 0, so the count covers
            // the recorded failures only.
            default:
                LogUtils.logDebug(TAG, "updateDetectFail, status = " + status);
                break;
        }

        items.addAll(failItems);
        if (passItems.size() > 0) {
            items.add(getResources().getString(R.string.detect_pass));
            items.addAll(passItems);
        }
        // WHAT_FAIL leads to showFailResult, which always shows the failed screen, even when
        // failItems is empty.
        handler.sendEmptyMessage(WHAT_FAIL);
    }

    /**
     * 探测过程回调接口
     *
     * @param status 状态标志位
     * @param side   耳道
     */
    public void onDetectProgress(int status, String side) {
        // Each stage replaces the whole list with one in-progress row (status 1) and sets a fixed
        // percentage. Statuses 11 and 15 refresh at once; the others wait for their stage delay.
        LogUtils.logError(TAG, "detectProgress = " + status + "  side = " + side);
        isLeftSide = side.equals("1");
        if (handler == null) {
            return;
        }
        switch (status) {
            case 11:
                // 硬件检测开始
                progress = 10;
                DetectItem item1 = new DetectItem();
                item1.setName(getResources().getString(itemTitleIds[0]));
                item1.setIconId(itemIconIds[0]);
                item1.setSide(getSideText(isLeftSide));
                item1.setStatus(1);
                items.clear();
                items.add(item1);
                handler.sendEmptyMessage(WHAT_PROGRESS);
                break;
            case 12:
                // 硬件检测成功
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress = 22;
                        DetectItem item1 = new DetectItem();
                        item1.setName(getResources().getString(itemTitleIds[0]));
                        item1.setIconId(itemIconIds[0]);
                        item1.setSide(getSideText(isLeftSide));
                        item1.setStatus(1);
                        items.clear();
                        items.add(item1);
                        handler.sendEmptyMessage(WHAT_PROGRESS);
                    }
                }, DETECT_PROGRESS_11_TIME_OUT);
                break;
            case 13:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 传感器检测开始
                        progress = 36;
                        DetectItem item1 = new DetectItem();
                        item1.setName(getResources().getString(itemTitleIds[1]));
                        item1.setIconId(itemIconIds[1]);
                        item1.setSide(getSideText(isLeftSide));
                        item1.setStatus(1);
                        items.clear();
                        items.add(item1);
                        handler.sendEmptyMessage(WHAT_PROGRESS);
                    }
                }, DETECT_PROGRESS_13_TIME_OUT);
                break;
            case 14:
                // The flag is set at once, not after the delay, so a reconnect during the 3000 ms
                // wait already triggers checkEarSide.
                waitingExchange = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 提示控手交换
                        progress = 45;
                        DetectItem item1 = new DetectItem();
                        item1.setName(getResources().getString(R.string.detect_exchange));
                        item1.setSide("");
                        item1.setStatus(1);
                        items.clear();
                        items.add(item1);
                        handler.sendEmptyMessage(WHAT_PROGRESS);
                    }
                }, DETECT_PROGRESS_14_TIME_OUT);
                break;

            // Removing all callbacks first drops a still-pending exchange prompt, any earlier
            // queued stage, and the startTimeout runnable. Without this, a late runnable could
            // push progress back below 66.
            case 15:
                // 控手交换成功
                progress = 66;
                DetectItem item2 = new DetectItem();
                item2.setName(getResources().getString(R.string.detect_exchange));
                item2.setSide("");
                item2.setStatus(1);
                items.clear();
                items.add(item2);
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(WHAT_PROGRESS);
                break;

            case 17:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 交换后硬件检测
                        progress = 75;
                        DetectItem item2 = new DetectItem();
                        item2.setName(getResources().getString(itemTitleIds[0]));
                        item2.setIconId(itemIconIds[0]);
                        item2.setSide(getSideText(isLeftSide));
                        item2.setStatus(1);
                        items.clear();
                        items.add(item2);
                        handler.sendEmptyMessage(WHAT_PROGRESS);
                    }
                }, DETECT_PROGRESS_17_TIME_OUT);
                break;

            case 18:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 交换后传感器检测
                        progress = 90;
                        DetectItem item2 = new DetectItem();
                        item2.setName(getResources().getString(itemTitleIds[1]));
                        item2.setIconId(itemIconIds[1]);
                        item2.setSide(getSideText(isLeftSide));
                        item2.setStatus(1);
                        items.clear();
                        items.add(item2);
                        handler.sendEmptyMessage(WHAT_PROGRESS);
                    }
                }, DETECT_PROGRESS_18_TIME_OUT);
                break;

            case 19:
                // The flag is cleared at once, so a reconnect during the final delay no longer
                // starts an ear check.
                waitingExchange = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 检测结束
                        progress = 100;
                        items.clear();
                        // Headers are added only for non-empty groups; with no results at all, the
                        // final list is empty.
                        if (!(failItems.size() == 0)) {
                            items.add(getResources().getString(R.string.detect_ng));
                            items.addAll(failItems);
                        }
                        if (!(passItems.size() == 0)) {
                            items.add(getResources().getString(R.string.detect_pass));
                            items.addAll(passItems);
                        }
                        handler.sendEmptyMessage(WHAT_PROGRESS);
                    }
                }, DETECT_PROGRESS_19_TIME_OUT);
                break;
            // Any other status is only logged; status 16 is handled only in onDetectFail.
            default:
                break;
        }
    }

    /**
     * Maps the side flag to the left-ear or right-ear string; the stages and addResultItem call
     * this to label rows.
     */
    private String getSideText(boolean isLeftSide) {
        if (isLeftSide) {
            return getResources().getString(R.string.accessory_walrus_settings_double_click_left_ear);
        } else {
            return getResources().getString(R.string.accessory_walrus_settings_double_click_right_ear);
        }
    }

    /**
     * Message codes read by DetectHandler: WHAT_PROGRESS redraws the current stage and WHAT_FAIL
     * shows the failure list.
     */
    private static final int WHAT_PROGRESS = 0;
    private static final int WHAT_FAIL = 1;

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity in memory. It
     * is created in onCreate with the default constructor, so messages and posted runnables run on
     * the main looper.
     */
    static class DetectHandler extends Handler {
        WeakReference<DetectActivity> activityRef;

        DetectHandler(DetectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is silently dropped.
            DetectActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_PROGRESS:
                        // 更新探测进度
                        activity.refreshDetection();
                        break;
                    case WHAT_FAIL:
                        activity.showFailResult();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * At progress 100 only failItems decides pass or fail; failCount is non-zero only after
     * onDetectFail, which uses showFailResult instead.
     */
    private void refreshDetection() {
        // 更新探测结果列表
        adapter.notifyDataSetChanged();
        this.updateProgress();
        this.showDetecting();
        if (progress == 100) {
            if (failItems.size() > 0) {
                this.showResult(false);
            } else {
                this.showResult(true);
            }
        }
    }

    /**
     * For progress 45 the text is "45%", percentIndex is 2, and only the percent sign gets the 16
     * dp size; 100 gives index 3.
     */
    private void updateProgress() {
        progressBar.setProgress(progress);
        String progressStr = progress + "%";
        Spannable progressText = new SpannableString(progressStr);
        int percentIndex = progressStr.length() - 1;
        progressText.setSpan(new AbsoluteSizeSpan(16, true), percentIndex, percentIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        progressNumView.setText(progressText);
    }

    /**
     * Redraws the failure list built by onDetectFail and shows the failed result screen.
     */
    private void showFailResult() {
        adapter.notifyDataSetChanged();
        this.showResult(false);
    }
}
