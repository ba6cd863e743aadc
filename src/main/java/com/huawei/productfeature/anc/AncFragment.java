package com.huawei.productfeature.anc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCAmbientSound;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCMode2DInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCModeAndLevelInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCSwitchInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.AemLevelsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.widget.AccessoryTextView;
import com.huawei.accessory.widget.ImageTextButton;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.accessory.widget.dialog.ListItem;
import com.huawei.accessory.ui.mine.ModeCallback;
import com.huawei.accessory.ui.mine.ReconnectHelper;
import com.huawei.productfeature.R;
import com.huawei.productfeature.aem.AemCheckActivity;
import com.huawei.productfeature.aem.presenter.AemPresenter;
import com.huawei.productfeature.aem.callback.AemCallback;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AncFragment extends Fragment implements ModeCallback, AemCallback {
    private static final String TAG = "ANCFragment";

    private static final String KEY_PRODUCT_ID = "productId";

    private static final String INTELLIGENCE_ALERT = "intelligencealert";

    private static final String ANC_NOTIFY_TAG = "AncNotifyTag";

    /**
     * A reported sub-mode equal to this value sets mAI2DSupport, and for ZA09 that hides the
     * sub-level row in both mode-drawing methods.
     */
    private static final int DEFAULT_MODE_VALUE = 255;

    /**
     * Sub-level values sent by setAncLevel and matched in reports; addNormalItems gives value 0
     * the balance label and value 1 the comfortable label.
     */
    private static final int ANC_SUB_MODE_LIGHT = 0;

    private static final int ANC_SUB_MODE_BALANCE = 1;

    private static final int ANC_SUB_MODE_DEEPLY = 2;

    /**
     * Pass-through sub-value that record01xxANCVoice reports as voice on;
     * onSwitchSmartControlChecked also treats sub-value 1 as voice on.
     */
    private static final int ANCSTATE_VOICEON = 1;

    /**
     * Used both as a top-level mode, which the result callbacks fold into 1 (noise cancel), and as
     * the sub-level value of the AI list item.
     */
    private static final int ANCSTATE_INTELLIGENT_AI = 3;

    /**
     * Minimum gap in milliseconds between accepted clicks; lastClickTime is shared by the three
     * mode buttons and hotZoneSwitch, so a click on any of them within 100 ms of another accepted
     * click is dropped.
     */
    private static final long CLICK_INTERVAL = 100;

    private static final long POLL_INTERVAL_MS = 1500;

    /**
     * Delay before onConnectionStateChanged tries again when the view does not exist yet.
     */
    private static final long sDelayTime = 100;

    /**
     * Fallback product id used by onCreate when the arguments carry no productId.
     */
    private static final String ZA07 = "ZA07";

    private static final String ZA09 = "ZA09";

    /**
     * Created in initControllerData and cleared in onDestroy; the click handlers and
     * selectModeItem call it directly, so they depend on initANCFragment having run.
     */
    private ReconnectHelper ancController;

    private LinearLayout mAncSub;

    private ConstraintLayout mAemNcv;

    private TextView mAncSubContent;

    private HwSwitch mAemBtn;

    private ImageView mAncIntelligentScene;

    private LinearLayout mNoiseControServiceSetting;

    /**
     * The list dialog currently shown, if any; onConfigurationChanged rebuilds it from
     * dialogBuilder.
     */
    private DialogBuilder dialog;

    /**
     * Created once in showModeDialog and reused; reset() clears the previous setup before each new
     * dialog is built.
     */
    private DialogBuilder.ListDialogBuilder<Integer> dialogBuilder;

    private HwAdvancedCardView cardView;

    private ImageTextButton noiseCancelButton;

    private ImageTextButton passThroughButton;

    private ImageTextButton noneButton;

    private ConstraintLayout switchCard;

    private HwSwitch ancSwitch;

    private TextView noiseControlText;

    private View hotNoiseSwitch;

    private View hotZoneSwitch;

    private View splittingLine;

    private AemPresenter aemPresenter;

    private View aemLine;

    private LinearLayout aemLayout;

    private AccessoryTextView aemText;

    /**
     * Timestamp of the last accepted mode click, compared against CLICK_INTERVAL.
     */
    private long lastClickTime = 0;

    /**
     * Top-level mode from the first report, recorded once with entry "1".
     */
    private int initialMode = 0;

    /**
     * When false the scene icon is hidden and updateSceneIcon returns early; the value is also
     * passed to AncAboutActivity.
     */
    private boolean mTigerOpen = true;

    private boolean mIsConnection = false;

    /**
     * Set at the end of initViewData; updateIntelligentText, setAncSubContent,
     * showIntelligenceDialog and the connection retry all wait for it.
     */
    private boolean mIsViewCreated = false;

    /**
     * Set when a ZA04 device sends a two-value mode report. After that, ZA04 clicks use
     * setAncModeAndLevel and single switch results are ignored; the flag is cleared on disconnect.
     */
    private boolean mIs4AndAIment = false;

    private boolean mAI2DSupport = false;

    /**
     * Last cs result, reused when the AI sub-level is shown again without a new report.
     */
    private int mIntelligentMode = 0;

    private String mAddress;

    private String mProductId;

    private Context mContext;

    /**
     * Dialog entries, rebuilt in onActivityCreated according to product; item values are the
     * levels passed to setAncLevel.
     */
    private List<ListItem<Integer>> mItems = new ArrayList<>();

    /**
     * -1 means no two-value report has arrived yet; onCheckSwitchResult can then record with a
     * sub-value of -1.
     */
    private int mInitialSubValue = -1;

    private int mCurrentSubValue = -1;

    /**
     * Makes sure only the first mode or switch report is recorded as the initial state.
     */
    private boolean mFirstCheckANCResult = true;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Created lazily once so that removeCallbacks always targets the same instance that was
     * posted.
     */
    private Runnable pollRunnable;

    private boolean isLeftOnline = false;

    private boolean isRightOnline = false;

    /**
     * True while a ZA09 device is in noise cancel; it restarts polling in onResume and is passed
     * to AemCheckActivity.
     */
    private boolean isAnc = false;

    /**
     * True when either side reports wear state 1; passed to AemCheckActivity as "isWear".
     */
    private boolean isOnline = false;

    /**
     * State to restore when onSetAncResult reports failure; every path that sets mCurrentANCState
     * saves it here first, including incoming reports, so a report that arrives between a click
     * and its result changes what a failure restores.
     */
    private AncMode mPreviousANCState;

    private AncMode mCurrentANCState;

    /**
     * 1 enables the AEM layout handling in the mode-drawing methods; a -1 report is ignored, and
     * onConnectionStateChanged queries again until the value is 1.
     */
    private int mAemSupported;

    private void delayedRequestAemLevels() {
        // Posts the poll at once, not after a delay; removing any pending copy first keeps a
        // single poll chain, because each run re-posts itself.
        this.ensurePollRunnable();
        this.handler.removeCallbacks(this.pollRunnable);
        this.handler.post(this.pollRunnable);
    }

    private void ensurePollRunnable() {
        if (this.pollRunnable == null) {
            this.pollRunnable = () -> this.requestStatus();
        }
    }

    // Re-posts itself every POLL_INTERVAL_MS until stopStatusPolling() is called
    private void requestStatus() {
        // A null presenter, as after onDestroy, ends the chain because nothing re-posts.
        if (this.aemPresenter != null) {
            this.aemPresenter.queryStatus();
            this.handler.postDelayed(this.pollRunnable, POLL_INTERVAL_MS);
        }
    }

    private void stopStatusPolling() {
        // Nothing to remove if polling never started.
        if (this.pollRunnable != null) {
            this.handler.removeCallbacks(this.pollRunnable);
        }
    }

    private void initControllerData(Context context, String address) {
        this.mAddress = address;
        // The helper gets this fragment as its ModeCallback, so its results come back to the on*
        // methods below.
        this.ancController = new ReconnectHelper(context, this.mAddress, this);

        // Registered under ANC_NOTIFY_TAG; onDestroy unregisters with the same address and tag, so
        // mAddress must not change between the two calls.
        MbbProtocolApi.getInstance().registerNotifyListener(this.mAddress, ANC_NOTIFY_TAG, notifyListener);
    }

    /**
     * On success, draws mCurrentANCState, the state the click handler set just before sending. On
     * failure it only restores the saved state, so the UI keeps whatever was drawn before the
     * click. mProductId must be non-null for the equals call.
     */
    @Override
    public void onSetAncResult(boolean result) {
        LogUtils.logInfo(TAG, "onSetAncResult = " + result + "; mCurrentState = " + this.mCurrentANCState);
        if (!this.isAdded()) {
            LogUtils.logInfo(TAG, "Fragment not attached to a context");
            return;
        }
        if (result) {
            this.switchSmartControlCheck(this.mCurrentANCState);
        } else {
            this.mCurrentANCState = this.mPreviousANCState;
        }
        // Starts AEM polling while ZA09 is in noise cancel and stops it, hiding the AEM text, for
        // any other state.
        if (this.mProductId.equals(AncFragment.ZA09)) {
            if (this.mCurrentANCState == AncMode.NOISE_CANCEL) {
                this.delayedRequestAemLevels();
                this.isAnc = true;
            } else {
                if (aemText.getVisibility() == View.VISIBLE) {
                    aemText.setVisibility(View.GONE);
                }
                this.stopStatusPolling();
                this.isAnc = false;
            }
        }
    }

    /**
     * onCheckAncMode.
     *
     * @param info ANCMode2DInfo.
     */
    public void onCheckAncMode(ANCMode2DInfo info) {
        // Results can arrive after the fragment is detached; getString and the views would then
        // fail.
        if (!this.isAdded()) {
            LogUtils.logInfo(TAG, "Fragment not attached to a context");
            return;
        }
        if (info == null) {
            LogUtils.logError(TAG, "onCheckANCNewResult info == null");
            return;
        }
        // The report must hold at least a mode and a sub-mode.
        if (info.getANCMode2DInfo() == null || info.getANCMode2DInfo().length < 2) {
            LogUtils.logError(TAG, "onCheckANCNewResult getANCMode2DInfo == null");
            return;
        }
        LogUtils.logInfo(TAG, "onCheckANCNewResult = " + info.toString());
        // Any two-value report from a ZA04 device switches this fragment to the two-value command
        // path.
        if (TypeUtils.isZa04(this.mProductId)) {
            this.mIs4AndAIment = true;
        }

        // Example: a report [3, 255] becomes mode 1 (noise cancel) and sets mAI2DSupport, so ZA09
        // hides the sub-level row.
        int mode = info.getANCMode2DInfo()[0];
        if (mode == ANCSTATE_INTELLIGENT_AI) {
            mode = 1;
        }

        int subMode = info.getANCMode2DInfo()[1];
        if (subMode == DEFAULT_MODE_VALUE) {
            this.mAI2DSupport = true;
        }

        // The UI is redrawn before recording, and the first report is recorded with entry "1". For
        // example, mode 1 with sub 0 goes through record01xxANCSmartControl to "01103003".
        this.onSwitchSmartControlChecked(mode, subMode);
        if (this.mFirstCheckANCResult) {
            this.initialMode = mode;
            this.mInitialSubValue = subMode;

            this.recordingANCDataChanged("1", this.initialMode, this.mInitialSubValue);
            this.mFirstCheckANCResult = false;
        }
        // These values feed the entry "2" record written in onDestroy.
        this.currentMode = mode;
        this.mCurrentSubValue = subMode;
        if (this.mProductId.equals(AncFragment.ZA09)) {
            if (this.currentMode == 1) {
                this.delayedRequestAemLevels();
                this.isAnc = true;
            } else {
                if (aemText.getVisibility() == View.VISIBLE) {
                    aemText.setVisibility(View.GONE);
                }
                this.stopStatusPolling();
                this.isAnc = false;
            }
        }
    }

    @Override
    public void onCheckSwitchResult(int mode) {
        // Only the top-level mode is known here, so the sub-mode is passed as 0.
        LogUtils.logInfo(TAG, "OncheckANCSwitchResult = " + mode);
        if (!this.isAdded()) {
            LogUtils.logInfo(TAG, "Fragment not attached to a context");
            return;
        }
        // Once a ZA04 device has sent a two-value report, only onCheckAncMode drives its UI.
        if (TypeUtils.isZa04(this.mProductId) && this.mIs4AndAIment) {
            return;
        }
        if (mode == ANCSTATE_INTELLIGENT_AI) {
            mode = 1;
        }
        this.onSwitchSmartControlChecked(mode, 0);
        // If no two-value report came first, mInitialSubValue is still -1; mode 1 then records
        // "01103008" through the last branch of record01xxANCSmartControl.
        if (this.mFirstCheckANCResult) {
            this.initialMode = mode;
            this.recordingANCDataChanged("1", this.initialMode, this.mInitialSubValue);
            this.mFirstCheckANCResult = false;
        }
        this.currentMode = mode;
    }

    @Override
    public void onCheckIntelligentResult(int result) {
        LogUtils.logInfo(TAG, "onCheckIntelligentNegotiationReslut = " + result);
        // -1 keeps the previous result. A result of 1 adds the about icon to the dialog title,
        // allows the intelligence alert and stops renegotiation queries on reconnect.
        if (result != -1) {
            this.mIntelligentResult = result;
        }
    }

    @Override
    public void setTigerOpen(boolean isOpen) {
        if (!this.isAdded()) {
            LogUtils.logInfo(TAG, "Fragment not attached to a context");
            return;
        }
        this.mTigerOpen = isOpen;
        // INVISIBLE keeps the icon's space in the layout; turning the switch back on does not show
        // the icon until the next scene update.
        if (this.mTigerOpen == false) {
            this.mAncIntelligentScene.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCheckAncIntelligentMode(ANCModeAndLevelInfo info) {
        if (!this.isAdded()) {
            LogUtils.logInfo(TAG, "Fragment not attached to a context");
            return;
        }
        if (info != null) {
            LogUtils.logInfo(TAG, "onCheckANCIntelligentMode = " + info.toString());
            // A -1 field means that part is absent, so each part is applied on its own.
            int csResult = info.getCsResult();
            if (csResult != -1) {
                this.updateIntelligentText(csResult);
            }
            int sceneResult = info.getModeScene();
            if (sceneResult != -1) {
                updateSceneIcon(sceneResult);
            }
        }
    }

    @Override
    public void onGetLevelsResult(AemLevelsResult levels) {
    }

    @Override
    public void onStartCheckResult(AemLevelsResult levels) {
    }

    @Override
    public void onAemSupport(int code) {
        LogUtils.logInfo(TAG, "onAemSupport support = " + code);
        // -1 keeps the previous support value.
        if (code != -1) {
            this.mAemSupported = code;
        }
    }

    @Override
    public void onWearStatus(WearDetectionStatus status) {
        if (status == null) {
            return;
        }
        // A side counts as online only when its state is 1.
        this.isLeftOnline = status.getLeftState() == 1;
        this.isRightOnline = status.getRightState() == 1;

        // The AEM text is shown when at least one side is online and made INVISIBLE when neither
        // is.
        if (this.isLeftOnline || this.isRightOnline) {
            this.aemText.setVisibility(View.VISIBLE);
            this.isOnline = true;
        } else {
            this.aemText.setVisibility(View.INVISIBLE);
            this.isOnline = false;
        }
    }

    /**
     * States used to decide which UI update switchSmartControlCheck performs; LIGHT, BALANCE and
     * DEEPLY are the sub-levels, and VIOCE_ON and VIOCE_OFF are the voice toggle inside
     * pass-through.
     */
    enum AncMode {
        NOISE_CANCEL, AI_NOISE_CANCLE, LIGHT, BALANCE, DEEPLY, PASS_THROUGH, VIOCE_ON, VIOCE_OFF, CLOSE
    }

    /**
     * Last top-level mode (0 off, 1 noise cancel, 2 pass-through) after mode 3 has been folded
     * into 1.
     */
    private int currentMode;

    /**
     * Intelligent negotiation result; 1 enables the AI-related dialog extras.
     */
    private int mIntelligentResult = 0;
    /**
     * Device-pushed notifications go through the same callbacks as query results, so a change made
     * on the device redraws the UI the same way.
     */
    private final MessageListener notifyListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage message) {
            if (!AncFragment.this.isAdded()) {
                LogUtils.logInfo(TAG, "Fragment not attached to a context");
                return;
            }
            // Only service 43 carries noise-control data here; other services are left to other
            // listeners.
            if (message.getServiceID() != 43) {
                return;
            }
            LogUtils.logInfo(TAG, "onNotify = " + Arrays.toString(message.getAppData()));
            ANCSwitchInfo getAncSwitchInfo;
            int intelligentResult;
            switch (message.getCommandID()) {
                case 3:  // ANC switch state
                    getAncSwitchInfo = MbbProtocolCodec.parseGetAncState(message.getAppData());
                    AncFragment.this.onCheckSwitchResult(getAncSwitchInfo.getResult());
                    break;

                case 42:  // ANC mode and level
                    byte[] ancArr = message.getAppData();
                    ANCMode2DInfo info = MbbProtocolCodec.parseAncMode2DInfo(ancArr);
                    AncFragment.this.onCheckAncMode(info);
                    break;

                case 43:  // Intelligent noise scene
                    // -1 means no scene, so the icon is left unchanged.
                    intelligentResult = MbbProtocolCodec.parseAncIntelligentInfo(message.getAppData()).getSence();
                    if (intelligentResult != -1) {
                        AncFragment.this.updateSceneIcon(intelligentResult);
                    }
                    break;

                case 44:  // Ambient sound mode
                    ANCAmbientSound sound = MbbProtocolCodec.parseAncAmbientSound(message.getAppData());
                    AncFragment.this.updateIntelligentText(sound.getMode());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the key as "01" + entry + a code chosen by mode and sub-mode; modes other than 0, 1
     * and 2 record nothing. For example, entry "2" with mode 0 gives "01203005".
     */
    private void recordingANCDataChanged(String entry, int mode, int subMode) {
        switch (mode) {
            case 0:
                BiReporter.appendServiceDate("oper_key", "01" + entry + "03005");
                break;
            case 1:
                record01xxANCSmartControl(entry, subMode);
                break;
            case 2:
                record01xxANCVoice(entry, subMode);
                break;
            default:
                break;
        }
    }

    private void record01xxANCVoice(String entry, int mode) {
        // Pass-through sub-values: 0, ANCSTATE_VOICEON, and any other value. For example, entry
        // "2" with sub 1 gives "01203006".
        if (mode == 0) {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03007");
        } else if (mode == ANCSTATE_VOICEON) {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03006");
        } else {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03009");
        }
    }

    private void record01xxANCSmartControl(String entry, int mode) {
        // Includes the AI value 3 and a fallback for unknown sub-values such as -1 or 255.
        if (mode == ANC_SUB_MODE_LIGHT) {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03003");
        } else if (mode == ANC_SUB_MODE_BALANCE) {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03002");
        } else if (mode == ANC_SUB_MODE_DEEPLY) {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03004");
        } else if (mode == ANCSTATE_INTELLIGENT_AI) {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03001");
        } else {
            BiReporter.appendServiceDate("oper_key", "01" + entry + "03008");
        }
    }

    /**
     * newInstance.
     *
     * @param productId productId.
     * @return AncFragment.
     */
    public static AncFragment newInstance(String productId) {
        // The product id travels in the arguments so it is restored with the fragment; onCreate
        // reads it back.
        AncFragment ancFragment = new AncFragment();
        Bundle args = new Bundle();
        args.putString(AncFragment.KEY_PRODUCT_ID, productId);
        ancFragment.setArguments(args);
        return ancFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDestroy for intents, the dialog builder and the smart-learning check.
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            // Falls back to ZA07 only when the key is missing; without arguments at all,
            // mProductId stays null.
            this.mProductId = args.getString(KEY_PRODUCT_ID, ZA07);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogUtils.logInfo(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.anc_fragment_layout, container, false);
        // All view fields are bound here before any callback touches them.
        initViewData(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ZA06 and ZA07 get the AI item first; ZA04 and ZA09 get only the normal items; other
        // products leave the list empty.
        if (TypeUtils.isZa06(this.mProductId) || TypeUtils.isZa07(this.mProductId)) {
            this.updateMermaidAncMode();
        }
        if (TypeUtils.isZa04(this.mProductId) || TypeUtils.isZa09(this.mProductId)) {
            this.updateNormalAncMode();
        }
    }

    private void updateNormalAncMode() {
        // Clearing first keeps the list from doubling when the activity is created again for the
        // same fragment.
        this.mItems.clear();
        this.addNormalItems();
    }

    private void updateMermaidAncMode() {
        this.mItems.clear();
        this.mItems.add(new ListItem(this.getString(R.string.mermaid_ai_control),
            this.getString(R.string.ai_nosie_control_secondary), false,
            ANCSTATE_INTELLIGENT_AI));
        this.addNormalItems();
    }

    private void addNormalItems() {
        // The comfortable label is paired with value 1 and the balance label with value 0,
        // matching the text that setAncSubContent and updateControlSubButton show for those
        // values.
        this.mItems.add(new ListItem(this.getString(R.string.comfortable_nosie_control),
            this.getString(R.string.comfortable_nosie_control_secondary), false,
            ANC_SUB_MODE_BALANCE));
        this.mItems.add(new ListItem(this.getString(R.string.balance_nosie_control),
            this.getString(R.string.balance_nosie_control_secondary), false,
            ANC_SUB_MODE_LIGHT));
        // ZA09 offers no deep level.
        if (!TypeUtils.isZa09(this.mProductId)) {
            this.mItems.add(new ListItem(this.getString(R.string.deeply_nosie_control),
                this.getString(R.string.deeply_nosie_control_secondary), false,
                ANC_SUB_MODE_DEEPLY));
        }
    }

    @Override
    public void onResume() {
        // ZA09 shows the single on/off switch card in place of the three-button setting, and
        // resumes the polling that onPause stopped if noise cancel was last known active.
        if (TypeUtils.isZa09(this.mProductId)) {
            this.noiseControlText.setVisibility(View.GONE);
            this.mNoiseControServiceSetting.setVisibility(View.GONE);
            this.switchCard.setVisibility(View.VISIBLE);
            if (this.isAnc) {
                this.delayedRequestAemLevels();
            }
        } else {
            this.noiseControlText.setVisibility(View.VISIBLE);
            this.mNoiseControServiceSetting.setVisibility(View.VISIBLE);
            this.switchCard.setVisibility(View.GONE);
        }
        super.onResume();
        // Each resume asks the device for its current state again when connected.
        this.updateItemsType(this.mIsConnection);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A dialog that is showing is rebuilt from the same builder so it lays out for the new
        // configuration; it keeps the items and listeners from the last showModeDialog.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
            if (this.dialogBuilder != null) {
                this.dialog = this.dialogBuilder.create();
                this.dialog.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is not in the foreground; onResume restarts it for ZA09
        // in noise cancel.
        this.stopStatusPolling();
    }

    @Override
    public void onDestroy() {
        // Records the final switch state and last mode with entry "2". For example, currentMode 2
        // with sub 0 gives "01203007". This reads ancSwitch, so the view must have been created.
        if (this.ancSwitch.isChecked()) {
            BiReporter.appendServiceDate("oper_key", "01205001");
        } else {
            BiReporter.appendServiceDate("oper_key", "01205002");
        }
        this.recordingANCDataChanged("2", this.currentMode, this.mCurrentSubValue);
        // Stops device pushes from reaching this fragment after destruction.
        MbbProtocolApi.getInstance().unregisterNotifyListener(this.mAddress, ANC_NOTIFY_TAG);
        super.onDestroy();
        this.mContext= null;
        this.ancController = null;
        // Clearing the presenter also ends any pending requestStatus run, which checks it for
        // null.
        this.aemPresenter = null;
    }

    private void initViewData(View view) {
        this.cardView = view.findViewById(R.id.cardView);
        this.cardView.setClickAnimationEnable(false);
        this.noiseCancelButton = view.findViewById(R.id.btn_only_noise_control);
        this.noiseCancelButton.setImageResources(com.huawei.accessory.R.drawable.ic_hm_noise_canceling_off,
            com.huawei.accessory.R.drawable.ic_hm_noise_canceling_on);
        this.noiseCancelButton.setImageViewSize(24);
        this.noiseCancelButton.setText(this.getString(R.string.mermaid_noise_canceling));

        this.passThroughButton = view.findViewById(R.id.btn_only_pass_through);
        this.passThroughButton.setImageResources(com.huawei.accessory.R.drawable.ic_hm_noise_awarene_off,
            com.huawei.accessory.R.drawable.ic_hm_noise_awarene_on);
        this.passThroughButton.setImageViewSize(24);
        this.passThroughButton.setText(this.getString(R.string.mermaid_pass_through));

        this.noneButton = view.findViewById(R.id.btn_none);
        this.noneButton.setImageResources(com.huawei.accessory.R.drawable.ic_hm_noise_off_off,
            com.huawei.accessory.R.drawable.ic_hm_noise_off_on);
        this.noneButton.setImageViewSize(24);
        this.noneButton.setText(this.getString(R.string.mermaid_none));

        this.mAncSub = view.findViewById(R.id.rl_anc_sub);
        this.mAemNcv = view.findViewById(R.id.rl_voice_sub);

        this.mAncSubContent = view.findViewById(R.id.tv_anc_sub_content);
        this.mAemBtn = view.findViewById(R.id.ctv_noise_sub_button);
        this.mAncIntelligentScene = view.findViewById(R.id.iv_anc_intelligent_scene);
        this.switchCard = view.findViewById(R.id.anc_switch_card);
        this.ancSwitch = view.findViewById(R.id.anc_switch_button);
        this.noiseControlText = view.findViewById(R.id.noise_control_textview);
        this.mNoiseControServiceSetting = view.findViewById(R.id.ll_noise_control);
        this.hotZoneSwitch = view.findViewById(R.id.hot_zone_switch);
        this.hotNoiseSwitch = view.findViewById(R.id.hot_noise_switch);
        this.splittingLine = view.findViewById(R.id.splitting_line);
        // The presenter reports back through the AemCallback methods of this fragment.
        this.aemPresenter = new AemPresenter(this);
        this.aemLine = view.findViewById(R.id.aem_line);
        this.aemLayout = view.findViewById(R.id.aem_layout);
        this.aemText = view.findViewById(R.id.aem_content);

        // A connection event may arrive before the view, so the stored connection flag is applied
        // now.
        this.setViewsEnabled(this.mIsConnection);
        // Set before the listeners are attached and before the retry in onConnectionStateChanged
        // can see it.
        this.mIsViewCreated = true;
        this.setListener();

        if (this.ancSwitch.isChecked()) {
            BiReporter.appendServiceDate("oper_key", "01105002");
        } else {
            BiReporter.appendServiceDate("oper_key", "01105001");
        }
    }

    private void setListener() {
        this.mAncSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01303004");
                AncFragment.this.showModeDialog();
            }
        });
        this.hotNoiseSwitch.setVisibility(View.VISIBLE);
        // Sends the opposite of the current voice toggle; mAemBtn itself changes only when
        // switchSmartControlCheck applies VIOCE_ON or VIOCE_OFF after a successful result.
        this.hotNoiseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AncFragment.this.mPreviousANCState = AncFragment.this.mCurrentANCState;
                AncFragment.this.ancController.setVoiceSwitch(!AncFragment.this
                    .mAemBtn.isChecked());
                if (!AncFragment.this.mAemBtn.isChecked()) {
                    AncFragment.this.mCurrentANCState = AncMode.VIOCE_ON;
                    BiReporter.appendServiceDate("oper_key", "01303010");
                } else {
                    AncFragment.this.mCurrentANCState = AncMode.VIOCE_OFF;
                    BiReporter.appendServiceDate("oper_key", "01303011");
                }
            }
        });

        this.noiseCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the button that is already active is ignored.
                if (AncFragment.this.noiseCancelButton.isButtonPressed()) {
                    return;
                }
                if (System.currentTimeMillis() - AncFragment.this.lastClickTime < CLICK_INTERVAL) {
                    return;
                }
                AncFragment.this.lastClickTime = System.currentTimeMillis();
                AncFragment.this.mPreviousANCState = AncFragment.this.mCurrentANCState;
                AncFragment.this.mCurrentANCState = AncMode.NOISE_CANCEL;

                // && binds tighter than ||, so ZA04 without two-value reports, or any ZA08/ZB05
                // device, uses the single-mode command; every other product sends mode and level,
                // with -1 as the level.
                if (TypeUtils.isZa04(AncFragment.this.mProductId) && !AncFragment.this.mIs4AndAIment
                    || TypeUtils.isZa08OrZb05(AncFragment.this.mProductId)) {
                    AncFragment.this.ancController.setAncMode(1);
                } else {
                    AncFragment.this.ancController.setAncModeAndLevel((byte) 1, (byte) -1);
                }
                BiReporter.appendServiceDate("oper_key", "01303001");
            }
        });

        this.hotZoneSwitch.setVisibility(View.VISIBLE);
        // Toggles the ZA09 switch card. A checked ancSwitch sends mode 0 and an unchecked one
        // sends mode 1; ancSwitch itself changes only when onSwitchSmartControlChecked handles the
        // report.
        this.hotZoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This control has no already-pressed check, only the shared debounce.
                if (System.currentTimeMillis() - AncFragment.this.lastClickTime < CLICK_INTERVAL) {
                    return;
                }

                AncFragment.this.lastClickTime = System.currentTimeMillis();
                AncFragment.this.mPreviousANCState = AncFragment.this.mCurrentANCState;
                if (AncFragment.this.ancSwitch.isChecked()) {
                    AncFragment.this.mCurrentANCState = AncMode.CLOSE;
                } else {
                    AncFragment.this.mCurrentANCState = AncMode.NOISE_CANCEL;
                }
                AncFragment.this.ancController.setAncModeAndLevel(
                    (byte) (!AncFragment.this
                        .ancSwitch.isChecked() ? 1 : 0), (byte) -1);
                if (AncFragment.this.ancSwitch.isChecked()) {
                    BiReporter.appendServiceDate("oper_key", "01305002");
                } else {
                    BiReporter.appendServiceDate("oper_key", "01305001");
                }
            }
        });

        this.passThroughButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guards as noise cancel: ignore an active button and clicks within
                // CLICK_INTERVAL.
                if (AncFragment.this.passThroughButton.isButtonPressed()) {
                    return;
                }
                if (System.currentTimeMillis() - AncFragment.this.lastClickTime < CLICK_INTERVAL) {
                    return;
                }
                AncFragment.this.lastClickTime = System.currentTimeMillis();
                AncFragment.this.mPreviousANCState = AncFragment.this.mCurrentANCState;
                AncFragment.this.mCurrentANCState = AncMode.PASS_THROUGH;
                // Uses the same product split as noise cancel, with mode 2.
                if (TypeUtils.isZa04(AncFragment.this.mProductId) && !AncFragment.this.mIs4AndAIment
                    || TypeUtils.isZa08OrZb05(AncFragment.this.mProductId)) {
                    AncFragment.this.ancController.setAncMode(2);
                } else {
                    AncFragment.this.ancController.setAncModeAndLevel(
                       (byte) 2, (byte) -1);
                }
                BiReporter.appendServiceDate("oper_key", "01303003");
            }
        });

        this.noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AncFragment.this.noneButton.isButtonPressed()) {
                    return;
                }
                if (System.currentTimeMillis() - AncFragment.this.lastClickTime < CLICK_INTERVAL) {
                    return;
                }
                AncFragment.this.lastClickTime = System.currentTimeMillis();
                AncFragment.this.mPreviousANCState = AncFragment.this.mCurrentANCState;
                AncFragment.this.mCurrentANCState = AncMode.CLOSE;
                // Uses the same product split as noise cancel, with mode 0.
                if (TypeUtils.isZa04(AncFragment.this.mProductId) && !AncFragment.this.mIs4AndAIment
                    || TypeUtils.isZa08OrZb05(AncFragment.this.mProductId)) {
                    AncFragment.this.ancController.setAncMode(0);
                } else {
                    AncFragment.this.ancController.setAncModeAndLevel((byte) 0, (byte) -1);
                }
                BiReporter.appendServiceDate("oper_key", "01303002");
            }
        });
        this.aemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The AEM check screen gets the connection, noise-cancel and wear flags as they
                // stand at the moment of the click.
                if (AncFragment.this.getActivity() != null) {
                    Intent intent = new Intent(mContext, AemCheckActivity.class);
                    intent.putExtra("isConnection", mIsConnection);
                    intent.putExtra("isAnc", isAnc);
                    intent.putExtra("isWear", isOnline);
                    AncFragment.this.getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * initANCFragment.
     * @param context context.
     * @param address address.
     */
    public void initANCFragment(Context context, String address) {
        // Can be called before the view exists; it only sets up the controller and the listener.
        this.initControllerData(context, address);
    }

    /**
     * onConnectionStateChanged.
     * @param connected connected
     */
    public void onConnectionStateChanged(boolean connected) {
        // The flag is stored first so the delayed retry and a later initViewData both see the
        // latest value.
        this.mIsConnection = connected;
        LogUtils.logInfo(TAG, "onConnectState connected = " + this.mIsConnection);

        // Before the view exists, the call repeats every sDelayTime ms through retryConnectState
        // until initViewData has set mIsViewCreated. The new Handler needs a Looper on the calling
        // thread.
        if (!this.mIsViewCreated) {
            Handler handler = new Handler();
            handler.postDelayed(() -> this.retryConnectState(), sDelayTime);
            return;
        }
        if (!this.mIsConnection) {
            // Clearing this lets the next connection find out again whether a ZA04 device sends
            // two-value reports.
            this.mIs4AndAIment = false;
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } else {
            // Negotiation and AEM support are asked on each connection until the device answers 1.
            if (this.mIntelligentResult != 1 && this.ancController != null) {
                this.ancController.queryIntelligentNegotiation();
            }
            if (this.mAemSupported != 1 && this.aemPresenter != null) {
                this.aemPresenter.queryAemSupport();
            }
        }
        this.setViewsEnabled(connected);
        this.updateItemsType(connected);
    }

    private void retryConnectState() {
        this.onConnectionStateChanged(this.mIsConnection);
    }

    private void updateItemsType(boolean connected) {
        // Queries are sent only when connected and initialized; the answers return through the
        // ModeCallback methods.
        if (connected && this.ancController != null) {
            // ZA04 asks for both mode and switch because onCheckSwitchResult is ignored once
            // two-value reports are seen; ZA06 and ZA07 also ask for the switch that
            // onCheckAncIntelligentMode depends on.
            if (TypeUtils.isZa04(this.mProductId)) {
                this.ancController.queryAncMode();
                this.ancController.queryAncSwitch();
            } else if (TypeUtils.isZa07(this.mProductId) || TypeUtils.isZa06(this.mProductId)) {
                this.ancController.queryAncMode();
                this.ancController.queryTigerSwitch();
            } else if (TypeUtils.isZa08OrZb05(this.mProductId) || TypeUtils.isZa09(this.mProductId)) {
                this.ancController.queryAncMode();
            } else {
                LogUtils.logError(TAG, " not support the mProductId: " + this.mProductId);
            }
        }
    }

    private void updateIntelligentText(int csResult) {
        // Only applies while the AI sub-level is selected; the value is stored before the activity
        // check, so a later redraw can reuse it.
        if (this.viewViewCreatedAndAiMode()) {
            this.mIntelligentMode = csResult;
            String content = "";
            if (this.getActivity() == null) {
                return;
            }
            // csResult 0 gives the balance label, 1 comfortable and 2 deep; for example 2 shows
            // the AI label followed by " (" + deep label + ")". Any other value leaves the
            // brackets empty.
            if (csResult == 0) {
                content = this.getString(R.string.balance_nosie_control);
            } else if (csResult == 1) {
                content = this.getString(R.string.comfortable_nosie_control);
            } else if (csResult == 2) {
                content = this.getString(R.string.deeply_nosie_control);
            } else {
                LogUtils.logError(TAG, " not support the csResult: " + csResult);
            }
            String mode = this.getString(R.string.mermaid_ai_control) + " (" + content + ")";
            this.mAncSubContent.setText(mode);
        }
    }

    private boolean viewViewCreatedAndAiMode() {
        return this.mIsViewCreated && this.ancIndexMode == ANCSTATE_INTELLIGENT_AI;
    }

    private void updateSceneIcon(int sence) {
        LogUtils.logInfo(TAG, "mTigerOpen = " + this.mTigerOpen + "; mCurrentANCIndexMode = " + this.ancIndexMode
            + "; sence = " + sence + "; mProductId = " + this.mProductId);
        // Scene icons exist only for ZA07 and ZA06.
        if (!TypeUtils.isZa07(this.mProductId)) {
            if (!TypeUtils.isZa06(this.mProductId)) {
                return;
            }
        }
        if (!this.mTigerOpen) {
            return;
        }
        // Scenes 5, 6 and 7 each select their own drawable; any other scene removes the icon with
        // GONE, while outside AI mode the icon is left as it is.
        if (this.ancIndexMode == ANCSTATE_INTELLIGENT_AI) {
            if (sence == 5) {
                this.mAncIntelligentScene.setVisibility(View.VISIBLE);
                this.mAncIntelligentScene.setImageResource(R.drawable.ic_noise_subways);
            } else if (sence == 6) {
                this.mAncIntelligentScene.setVisibility(View.VISIBLE);
                this.mAncIntelligentScene.setImageResource(R.drawable.ic_noise_railway);
            } else if (sence == 7) {
                this.mAncIntelligentScene.setVisibility(View.VISIBLE);
                this.mAncIntelligentScene.setImageResource(R.drawable.ic_noise_aeroplanes);
            } else {
                this.mAncIntelligentScene.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts at the AI value so AI text can be drawn before the first report; updated by sub-mode
     * reports and by dialog selection.
     */
    private int ancIndexMode = ANCSTATE_INTELLIGENT_AI;

    /**
     * Last top-level mode drawn; the intelligence alert only appears when it is 1.
     */
    private int modeType = 1;

    private void showModeDialog() {
        if (this.dialogBuilder == null) {
            this.dialogBuilder = new DialogBuilder.ListDialogBuilder<>(this.mContext);
        }
        // Only one list dialog is shown at a time.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.dialogBuilder.reset();
        // The about icon and its click handler are only added once negotiation has returned 1.
        if (this.mIntelligentResult == 1) {
            this.dialogBuilder.setTitleIcon(
                view -> setIntelligenceIcon(view),
                (di, i1) -> this.openAboutPage(di, i1));
        }

        this.dialogBuilder.setItems(this.mItems)
            .setOnItemSelectedListener(d -> this.onModeItemSelected(d))
            .setTitle(this.getString(R.string.anc_dialog_title))
            .setNegativeButton(this.getString(R.string.accessory_audio_ota_cancel),
                this.getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> onCancelDialog(dialog, which));
        this.dialog = this.dialogBuilder.create();

        // Null when create() gives no dialog; show is skipped then.
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    private static void setIntelligenceIcon(HwImageView imageView) {
        imageView.setImageResource(R.drawable.ic_intelligence_about);
    }

    private void openAboutPage(DialogInterface di, int i) {
        if (this.getActivity() != null) {
            // The about page receives the current scene switch state.
            Intent intent = new Intent(this.mContext, AncAboutActivity.class);
            intent.putExtra("tiger_switch", this.mTigerOpen);
            this.getActivity().startActivity(intent);
        }
    }

    private void onModeItemSelected(ListItem<Integer> d) {
        this.selectModeItem(d);
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cancelling is recorded separately from selecting an item.
        BiReporter.appendServiceDate("oper_key", "01303009");
    }

    private void selectModeItem(ListItem<Integer> d) {
        if (d == null) {
            return;
        }
        // The item value is the level sent to the device. ancIndexMode and the checked mark change
        // at once, while the text and the dialog dismissal wait for onSetAncResult.
        int index = d.getValue();
        this.ancIndexMode = index;
        this.updateItemChecked(index, this.mItems);
        this.mPreviousANCState = this.mCurrentANCState;
        this.ancController.setAncLevel(index);
        // The state is set after setAncLevel so that onSetAncResult can draw it on success or
        // restore the saved one on failure.
        this.mCurrentANCState = this.modeToState(index);
    }

    private void updateItemChecked(int index, List<ListItem<Integer>> items) {
        for (ListItem<Integer> item : items) {
            // Single selection: exactly the items whose value equals index are checked; a value no
            // item has, such as 255, leaves every item unchecked.
            item.setChecked(item.getValue() == index);
        }
    }

    private AncMode modeToState(int index) {
        AncMode state;
        // Value 1 becomes LIGHT, which switchSmartControlCheck shows with the comfortable label,
        // and value 0 becomes BALANCE with the balance label, matching addNormalItems; unknown
        // values become CLOSE.
        switch (index) {
            case ANCSTATE_INTELLIGENT_AI:
                state = AncMode.AI_NOISE_CANCLE;
                break;
            case ANC_SUB_MODE_BALANCE:
                state = AncMode.LIGHT;
                break;
            case ANC_SUB_MODE_LIGHT:
                state = AncMode.BALANCE;
                break;
            case ANC_SUB_MODE_DEEPLY:
                state = AncMode.DEEPLY;
                break;
            default:
                state = AncMode.CLOSE;
        }
        return state;
    }

    private void showIntelligenceDialog() {
        if (!this.mIsViewCreated) {
            return;
        }
        // The alert is stored in preferences right after it is shown, so
        // showIntelligenceAlertIfNeeded shows it once per install data.
        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(this.getContext());
        builder.setStyle(1)
            .setMessage((CharSequence) this.getResources().getString(R.string.intelligence_alert))
            .setPositiveButton(this.getResources().getString(R.string.accessory_update_state_success),
                this.getResources().getColor(R.color.smarthome_functional_blue),
                (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();

        SharedPreferenceUtils.put(INTELLIGENCE_ALERT, true);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * onSwitchSmartControlChecked.
     * @param mode mode
     * @param subMode subMode
     */
     public void onSwitchSmartControlChecked(int mode, final int subMode) {
        // Draws a reported mode: 0 off, 1 noise cancel, 2 pass-through (sub 1 means voice on), 3
        // AI with no button pressed. Each case also moves the current state into
        // mPreviousANCState.
        LogUtils.logInfo(TAG, "onSwitchSmartControlChec mode = " + mode + "; subValue = " + subMode);
        // Sub-levels only apply to noise cancel, so any other mode closes the level dialog.
        if (mode != 1) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
        switch (mode) {
            case 0:
                this.ancSwitch.setChecked(false);
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.CLOSE;
                this.noiseCancelButton.setButtonPressed(false);
                this.passThroughButton.setButtonPressed(false);
                this.noneButton.setButtonPressed(true);
                // ZA09 without two-value support keeps the sub-level row visible but dimmed to 0.4
                // and disabled while off, showing the last reported level.
                if (TypeUtils.isZa09(this.mProductId) && !this.mAI2DSupport) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAncSub.setVisibility(View.VISIBLE);
                    this.updateControlSubButton(subMode);
                    this.mAncSub.setAlpha((float) 0.4);
                    this.mAncSub.setEnabled(false);
                    if (this.mAemSupported == 1) {
                        this.aemLine.setVisibility(View.GONE);
                        this.aemLayout.setVisibility(View.GONE);
                        this.aemLayout.setAlpha((float) 0.4);
                        this.aemLayout.setEnabled(false);
                    }
                } else {
                    this.splittingLine.setVisibility(View.GONE);
                    this.mAncSub.setVisibility(View.GONE);
                }
                this.mAemNcv.setVisibility(View.GONE);
                this.modeType = 0;
                break;
            case 1:
                this.ancSwitch.setChecked(true);
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.NOISE_CANCEL;
                this.noiseCancelButton.setButtonPressed(true);
                this.passThroughButton.setButtonPressed(false);
                this.noneButton.setButtonPressed(false);
                if (TypeUtils.isZa07(this.mProductId) || TypeUtils.isZa06(this.mProductId)
                    || TypeUtils.isZa04(this.mProductId) && this.mIs4AndAIment) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAncSub.setVisibility(View.VISIBLE);
                } else if (TypeUtils.isZa09(this.mProductId) && !this.mAI2DSupport) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAncSub.setVisibility(View.VISIBLE);
                    this.mAncSub.setEnabled(true);
                    this.mAncSub.setAlpha((float) 1);
                    if (this.mAemSupported == 1) {
                        this.aemLine.setVisibility(View.GONE);
                        this.aemLayout.setVisibility(View.GONE);
                        this.aemLayout.setEnabled(true);
                        this.aemLayout.setAlpha((float) 1);
                    }
                } else {
                    LogUtils.logError(TAG, " not support the product " + this.mProductId);
                }
                this.mAemNcv.setVisibility(View.GONE);
                // ancIndexMode is set before setAncSubContent so that sub 3 passes the AI check in
                // updateIntelligentText.
                this.ancIndexMode = subMode;
                this.updateItemChecked(subMode, this.mItems);
                this.modeType = 1;
                this.setAncSubContent(subMode);
                break;
            case 2:
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.PASS_THROUGH;
                this.noiseCancelButton.setButtonPressed(false);
                this.passThroughButton.setButtonPressed(true);
                this.noneButton.setButtonPressed(false);
                this.mAncSub.setVisibility(View.GONE);
                if (TypeUtils.isZa07(this.mProductId) || TypeUtils.isZa06(this.mProductId)) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAemNcv.setVisibility(View.VISIBLE);
                } else {
                    LogUtils.logError(TAG, " not support the product " + this.mProductId);
                }
                this.modeType = 2;
                // The sub-value carries the voice toggle in pass-through; any value other than 1
                // counts as voice off.
                if (subMode == 1) {
                    this.mAemBtn.setChecked(true);
                    this.mCurrentANCState = AncMode.VIOCE_ON;
                } else {
                    this.mAemBtn.setChecked(false);
                    this.mCurrentANCState = AncMode.VIOCE_OFF;
                }
                break;
            case 3:
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.AI_NOISE_CANCLE;
                this.noiseCancelButton.setButtonPressed(false);
                this.passThroughButton.setButtonPressed(false);
                this.noneButton.setButtonPressed(false);
                break;
            default:
                break;
        }
    }

    private void setAncSubContent(int subValue) {
        LogUtils.logInfo(TAG, "setAncSubContent level = " + subValue);
        // Does nothing before initViewData. Each level also sets the current state so a later
        // rollback restores it.
        if (this.mIsViewCreated && this.mAncSubContent != null) {
            if (subValue == 0) {
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.BALANCE;
                this.mAncSubContent.setText(R.string.balance_nosie_control);
                this.mAncIntelligentScene.setVisibility(View.GONE);
            } else if (subValue == 1) {
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.LIGHT;
                this.mAncSubContent.setText(R.string.comfortable_nosie_control);
                this.mAncIntelligentScene.setVisibility(View.GONE);
            } else if (subValue == 2) {
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.DEEPLY;
                this.mAncSubContent.setText(R.string.deeply_nosie_control);
                this.mAncIntelligentScene.setVisibility(View.GONE);
            } else if (subValue == 3) {
                this.mPreviousANCState = this.mCurrentANCState;
                this.mCurrentANCState = AncMode.AI_NOISE_CANCLE;
                // The AI level reuses the last cs result, may show the one-time alert, and then
                // asks the device for fresh intelligent data, which needs ancController.
                this.updateIntelligentText(this.mIntelligentMode);
                this.showIntelligenceAlertIfNeeded();
                this.ancController.queryIntelligentMode();
            } else {
                LogUtils.logError(TAG, "not support the level:" + subValue);
            }
        } else {
            return;
        }
    }

    /**
     * switchSmartControlCheck.
     *
     * @param mode mode
     */
    public void switchSmartControlCheck(AncMode mode) {
        // Runs only after the device accepts a command. It redraws the buttons and rows but not
        // ancSwitch, which follows reports alone, and it dismisses the level dialog and records
        // the choice for the sub-level states.
        LogUtils.logInfo(TAG, "switchSmartControlCheck mode = " + mode);
        switch (mode) {
            case CLOSE:
                this.noiseCancelButton.setButtonPressed(false);
                this.passThroughButton.setButtonPressed(false);
                this.noneButton.setButtonPressed(true);

                // Same dimmed sub-level row as in onSwitchSmartControlChecked for ZA09 without
                // two-value support.
                if (TypeUtils.isZa09(this.mProductId) && !this.mAI2DSupport) {
                    this.mAncSub.setVisibility(View.VISIBLE);
                    this.mAncSub.setAlpha((float) 0.4);
                    this.mAncSub.setEnabled(false);
                    if (this.mAemSupported == 1) {
                        this.aemLayout.setVisibility(View.GONE);
                        this.aemLayout.setAlpha((float) 0.4);
                        this.aemLayout.setEnabled(false);
                    }
                } else {
                    this.splittingLine.setVisibility(View.GONE);
                    this.mAncSub.setVisibility(View.GONE);
                }
                this.mAemNcv.setVisibility(View.GONE);
                break;
            case NOISE_CANCEL:
                this.noiseCancelButton.setButtonPressed(true);
                this.passThroughButton.setButtonPressed(false);
                this.noneButton.setButtonPressed(false);
                if (TypeUtils.isZa07(this.mProductId) || TypeUtils.isZa06(this.mProductId)
                    || TypeUtils.isZa04(this.mProductId) && this.mIs4AndAIment) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAncSub.setVisibility(View.VISIBLE);
                } else if (TypeUtils.isZa09(this.mProductId) && !this.mAI2DSupport) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAncSub.setEnabled(true);
                    this.mAncSub.setVisibility(View.VISIBLE);
                    this.mAncSub.setAlpha((float) 1);
                    if (this.mAemSupported == 1) {
                        this.aemLine.setVisibility(View.GONE);
                        this.aemLayout.setEnabled(true);
                        this.aemLayout.setVisibility(View.GONE);
                        this.aemLayout.setAlpha((float) 1);
                    }
                } else {
                    LogUtils.logError(TAG, " not support the product " + this.mProductId);
                }
                this.mAemNcv.setVisibility(View.GONE);
                break;
            case PASS_THROUGH:
                this.noiseCancelButton.setButtonPressed(false);
                this.passThroughButton.setButtonPressed(true);
                this.noneButton.setButtonPressed(false);
                this.mAncSub.setVisibility(View.GONE);
                if (TypeUtils.isZa07(this.mProductId) || TypeUtils.isZa06(this.mProductId)) {
                    this.splittingLine.setVisibility(View.VISIBLE);
                    this.mAemNcv.setVisibility(View.VISIBLE);
                } else {
                    LogUtils.logError(TAG, " not support the product " + this.mProductId);
                }
                break;
            case AI_NOISE_CANCLE:
                this.updateIntelligentText(this.mIntelligentMode);
                // dismiss is called whether or not the dialog is showing.
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                BiReporter.appendServiceDate("oper_key", "01303005");
                break;
            case VIOCE_ON:
                this.mAemBtn.setChecked(true);
                break;
            case VIOCE_OFF:
                this.mAemBtn.setChecked(false);
                break;
            case LIGHT:
                this.mAncSubContent.setText(R.string.comfortable_nosie_control);
                this.mAncIntelligentScene.setVisibility(View.GONE);
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                BiReporter.appendServiceDate("oper_key", "01303006");
                break;
            case BALANCE:
                this.mAncSubContent.setText(R.string.balance_nosie_control);
                this.mAncIntelligentScene.setVisibility(View.GONE);
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                BiReporter.appendServiceDate("oper_key", "01303007");
                break;
            case DEEPLY:
                this.mAncSubContent.setText(R.string.deeply_nosie_control);
                this.mAncIntelligentScene.setVisibility(View.GONE);
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                BiReporter.appendServiceDate("oper_key", "01303008");
                break;
            default:
                break;
        }
    }

    private void updateControlSubButton(int subMode) {
        // Changes only the label, without touching the tracked state, for the dimmed ZA09 row
        // while noise cancel is off.
        switch (subMode) {
            case ANC_SUB_MODE_LIGHT:
                this.mAncSubContent.setText(R.string.balance_nosie_control);
                break;
            case ANC_SUB_MODE_BALANCE:
                this.mAncSubContent.setText(R.string.comfortable_nosie_control);
                break;
            case ANC_SUB_MODE_DEEPLY:
                this.mAncSubContent.setText(R.string.deeply_nosie_control);
                break;
            default:
                break;
        }
    }

    private void showIntelligenceAlertIfNeeded() {
        // Only in noise cancel, only while the stored flag is unset, and only when negotiation
        // returned 1 and smart learning is off.
        if (this.modeType != 1) {
            return;
        }
        if (SharedPreferenceUtils.get(INTELLIGENCE_ALERT, Boolean.valueOf(false))) {
            return;
        }
        LogUtils.logInfo(TAG, "showIntelligenceAlert mIntelligentResult = " + this.mIntelligentResult);
        if (this.mIntelligentResult == 1 && !CommonUtils.isSmartLearningEnabled(this.mContext)) {
            this.showIntelligenceDialog();
        }
    }

    private void setViewsEnabled(boolean connection) {
        // Disconnecting releases every mode button; connecting does not press one again, because
        // the queries in updateItemsType redraw the buttons when they answer.
        if (!connection) {
            this.noiseCancelButton.setButtonPressed(false);
            this.passThroughButton.setButtonPressed(false);
            this.noneButton.setButtonPressed(false);
        }
        this.cardView.setEnabled(connection);
        this.cardView.setClickable(connection);
        // 0.38 alpha marks the card as unavailable while disconnected.
        this.cardView.setAlpha(connection ? (float) 1 : (float) 0.38);

        this.ancSwitch.setClickable(connection);
        this.noiseCancelButton.setClickable(connection);
        this.passThroughButton.setClickable(connection);
        this.noneButton.setClickable(connection);
        this.mAncSubContent.setEnabled(connection);
        this.mAncSub.setClickable(connection);
    }
}
