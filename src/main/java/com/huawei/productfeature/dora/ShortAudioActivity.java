/*
 * Runs the screen that sets up the short-audio feature on a connected accessory: a
 * personalized-listening switch, left/right hold-key switches, a music-content switch and a
 * bottom-sheet list for picking the audio. User actions become calls on AudioPresenter
 * (queryAudioConfig, sendShortAudioSetting, sendFunctionSetting). Results come back through public
 * methods such as handleSelection, onFunctionsChanged, showAudioDialog and setDetailsVisible,
 * which reach the views through uiHandler messages or runOnUiThread. leftChecked, rightChecked,
 * musicChecked and musicArray hold the last known device state and go into every command.
 * mainPageData caches the config so the bottom sheet can move between its main and detail levels
 * without a new query.
 */
package com.huawei.productfeature.dora;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.base.BaseCallback;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.recycler.RecyclerViewLayoutManager;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dora.adapter.AudioItemAdapter;
import com.huawei.productfeature.dora.model.DoraConfig.DataInfo;
import com.huawei.productfeature.dora.model.MusicItem;
import com.huawei.productfeature.dora.model.MusicItem.AudioValue;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * initData creates audioPresenter only when the launching intent is non-null. onResume, the click
 * handlers and onDestroy all reach the accessory through that presenter.
 */
public class ShortAudioActivity extends BaseSppStateActivity implements BaseCallback {
    private static final String TAG = "ShortAudioActivity";
    /**
     * The four MUSICNAME_ constants are matched against the names of main-page entries in
     * onAudioItemClicked to choose which sub-page list to load.
     */
    private static final String MUSICNAME_HUAWEI = "华为音乐";
    private static final String MUSICNAME_HUAWEI_FM = "华为收音机";
    private static final String MUSICNAME_NETEASE = "网易云音乐";
    private static final String MUSICNAME_XIMALAYA = "喜马拉雅";
    /**
     * These package names become selectedAppId, which DoraConfigUtils uses for the install check
     * and install dialog before a sub-page item is applied.
     */
    private static final String XMLY_ORDER_PACKAGE_NAME = "com.ximalayaos.app.sport";
    private static final String MAINPAGE_NETEASE = "com.netease.cloudmusic";
    private static final String MAINPAGE_FMRADIO = "com.huawei.android.FMRadio";
    private static final String KEY_DEVICE = "deviceId";
    private static final String KEY_MAC = "mac";
    /**
     * A key value of -1 passed to onFunctionsChanged means "keep the stored function for that
     * key".
     */
    private static final int FUNCTION_KEY_INVALID_VALUE = -1;
    /**
     * Function ids are mapped to label strings by getFunctionName. FUNCTION_DORA marks a hold key
     * as assigned to this feature in onFunctionsChanged.
     */
    private static final int FUNCTION_THRU = 3;
    private static final int FUNCTION_PLAY_MEDIA = 14;
    private static final int FUNCTION_DORA = 15;
    private static final int FUNCTION_ID_INVALID = 255;
    /**
     * pageState tells onBottomBackClicked whether the sheet shows the main list (hide on back) or
     * a detail list (return to main).
     */
    private static final int PAGE_LEVEL_MAIN = 0;
    private static final int PAGE_LEVEL_DETAIL = 1;
    private ImageView bottomBackView;
    private TextView bottomTitleView;
    private MultiLayerTextView musicContentSwitch;
    private MultiLayerTextView personalizedSwitch;
    private ViewStub navigationIconStub;
    private HwImageView navigationIcon;
    private HwTextView titleView;
    private TextView tipsView;
    private LinearLayout radioButtonLayout;
    private MultiLayerTextView holdLeftSwitch;
    private MultiLayerTextView holdRightSwitch;
    private TextView contentTextView;
    private LinearLayout contentLayout;
    private RecyclerView audioRecyclerView;
    private HwBottomSheet bottomSheet;
    private HwColumnLinearLayout columnLayout;
    private View contentView;
    private AudioPresenter audioPresenter;
    /**
     * initView replaces this list and hands it to the adapter, so later updates must clear and
     * refill this same instance; reassigning it would detach the adapter.
     */
    private ArrayList<MusicItem> audioItems = new ArrayList();
    /**
     * Set by handleSelection from the device report and sent back unchanged as the key flags in
     * most setting commands.
     */
    private boolean leftChecked = false;
    private boolean rightChecked = false;
    private boolean musicChecked;
    private AudioItemAdapter audioItemAdapter;
    /**
     * Holds column type, name and music type of the chosen audio, in that order. Each command
     * sends it, and onFunctionsChanged treats an empty first slot as "no audio known yet".
     */
    private String[] musicArray = new String[3];
    private String deviceId;
    private String macAddress;
    /**
     * The last hold-key function ids from onFunctionsChanged. The confirm dialogs use them to name
     * what a key currently does.
     */
    private int currentLeftFunction;
    private int currentRightFunction;
    /**
     * mainPageData is the cached config from the last showAudioDialog call. audioSelection is the
     * audio value it came with, and both feed refreshAudioData.
     */
    private DataInfo mainPageData;
    private AudioValue audioSelection;
    /**
     * These two flags record why queryAudioConfig was called, so onAudioDialogReady knows whether
     * to open the list, show the start dialog or apply a default.
     */
    private boolean openMainPageRequested = false;
    private boolean openDoraRequested = false;
    private int pageState = PAGE_LEVEL_MAIN;
    private String dialogContent;
    private String selectedTitle;
    private String selectedAppId;
    private String musicTitle = "";
    /**
     * Lets the first showSelectedAudio run report once. onDestroy reports again regardless.
     */
    private boolean firstShow = true;
    private boolean musicEnabled = false;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * its what codes 0 to 4 update the switches there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message without a Boolean obj is treated as unchecked.
            boolean checked = (msg.obj instanceof Boolean) ? (Boolean) msg.obj : false;
            switch (msg.what) {
                case 0: // personalized listening switch
                    musicEnabled = checked;
                    personalizedSwitch.setCheckedState(checked);
                    // Turning the feature off also clears the three sub-switches on screen;
                    // leftChecked and rightChecked are left as they are.
                    if (!checked) {
                        holdRightSwitch.setCheckedState(false);
                        holdLeftSwitch.setCheckedState(false);
                        musicContentSwitch.setCheckedState(false);
                    }
                    break;

                case 1:// music content
                    musicContentSwitch.setCheckedState(checked);
                    break;

                // Codes 2 and 3 are exclusive: checking one hold side sets the other to the
                // opposite state.
                case 2: // hold left
                    holdLeftSwitch.setCheckedState(checked);
                    holdRightSwitch.setCheckedState(!checked);
                    break;

                case 3: // hold right
                    holdRightSwitch.setCheckedState(checked);
                    holdLeftSwitch.setCheckedState(!checked);
                    break;

                // Code 4 sets both hold sides to the same value, used when the device reports both
                // keys.
                case 4: // left&right
                    holdRightSwitch.setCheckedState(checked);
                    holdLeftSwitch.setCheckedState(checked);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter gets the resume event after the base class has handled it.
        audioPresenter.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dora_activity_short_audio_layout;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra(KEY_DEVICE);
            macAddress = intent.getStringExtra(KEY_MAC);
            // Only whether the id is empty is logged, not its value.
            LogUtils.logDebug(TAG, "deviceId is null = " + TextUtils.isEmpty(deviceId));
            // The model is given the device id and MAC, and the presenter also keeps the MAC.
            audioPresenter = new AudioPresenter(this, new AudioModel(this, deviceId, macAddress), macAddress);
        }
    }

    @Override
    protected void initView() {
        contentView = findViewById(R.id.content_view);
        // The stub is inflated before the navigation icon is looked up, so the icon view can be
        // found.
        navigationIconStub = (ViewStub) findViewById(R.id.hwappbarpattern_navigation_icon_container);
        if (navigationIconStub != null) {
            navigationIconStub.inflate();
        }
        navigationIcon = (HwImageView) findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = (HwTextView) findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.short_audio);
        navigationIcon.setOnClickListener(view -> onNavigationIconClicked(view));

        personalizedSwitch = (MultiLayerTextView) findViewById(R.id.personalized_listening_switch);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        radioButtonLayout = (LinearLayout) findViewById(R.id.ll_personalized_listening_radiobutton);
        holdLeftSwitch = (MultiLayerTextView) findViewById(R.id.personalized_listening_hold_left);
        holdRightSwitch = (MultiLayerTextView) findViewById(R.id.personalized_listening_hold_right);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        contentLayout = (LinearLayout) findViewById(R.id.ll_personalized_listening_content);
        musicContentSwitch = (MultiLayerTextView) findViewById(R.id.personalized_listening_content_music);

        // The detail rows stay hidden until a config result calls setDetailsVisible(true). This
        // call is posted, so the rows hide after initView returns.
        setDetailsVisible(false);

        // Initialize RecyclerView and adapter
        audioRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_audio);
        audioItems = new ArrayList();
        audioItemAdapter = new AudioItemAdapter(audioItems);
        // The adapter reports a position and a flag. onAudioItemClicked treats a false flag as
        // opening a sub-page and a true flag as choosing an item.
        audioItemAdapter.setOnItemClickCustomListener((position, checked) -> onAudioItemClicked(position, checked));
        RecyclerViewLayoutManager recyclerViewLayoutManager = new RecyclerViewLayoutManager(this);
        audioRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        audioRecyclerView.setAdapter(audioItemAdapter);
        // The list stays hidden until showMainPage fills it and makes it visible.
        audioRecyclerView.setVisibility(View.GONE);

        // Initialize bottomSheet
        bottomSheet = (HwBottomSheet) findViewById(R.id.sliding_layout);
        bottomSheet.setIndicateEnable(true);
        bottomBackView = (ImageView) findViewById(R.id.bottom_back);
        bottomTitleView = (TextView) findViewById(R.id.bottom_title);

        // Adapter for landscape mode
        columnLayout = (HwColumnLinearLayout) findViewById(R.id.hw_colum_ll);
        // On a landscape pad with the magic window mode off, the column layout gets 12-unit left
        // and right margins.
        if (DensityUtils2.isLandscapePad(this) && !DensityUtils2.getMagicWinEnabled()) {
            DensityUtils2.setMargins(columnLayout, 12, 0, 12, 0);
        }
    }


    private void onNavigationIconClicked(View view) {onBackPressed();}

    /**
     * Rejects a position outside the list or an entry without a name, then either swaps the list
     * for a sub-page or applies a choice. For example, clicking an entry named MUSICNAME_NETEASE
     * with checked false loads that page's items, sets selectedAppId to MAINPAGE_NETEASE and moves
     * to the detail level.
     */
    private void onAudioItemClicked(int position, boolean checked) {
        if (audioItems == null || audioItems.size() == 0 || audioItems.size() <= position) {
            return;
        }
        if (audioItems.get(position).getName() == null) {
            return;
        }
        if (!checked) {
            switch (audioItems.get(position).getName()) {
                // For MUSICNAME_HUAWEI the id is the display name itself rather than a package
                // name. The checked branch below skips the install check for it.
                case MUSICNAME_HUAWEI:
                    selectedAppId = MUSICNAME_HUAWEI;
                    audioItems.clear();
                    audioItems.addAll(mainPageData.getHuaweiMusicPage().getList());
                    selectedTitle = mainPageData.getHuaweiMusicPage().getTitleName();
                    break;
                case MUSICNAME_HUAWEI_FM:
                    selectedAppId = MAINPAGE_FMRADIO;
                    audioItems.clear();
                    audioItems.addAll(mainPageData.getHuaweiFMRadio().getList());
                    selectedTitle = mainPageData.getHuaweiFMRadio().getTitleName();
                    break;
                case MUSICNAME_NETEASE:
                    selectedAppId = MAINPAGE_NETEASE;
                    audioItems.clear();
                    audioItems.addAll(mainPageData.getNeteaseMusicPage().getList());
                    selectedTitle = mainPageData.getNeteaseMusicPage().getTitleName();
                    break;
                case MUSICNAME_XIMALAYA:
                    selectedAppId = XMLY_ORDER_PACKAGE_NAME;
                    audioItems.clear();
                    // Only this page is null-checked. If its data is missing, the list stays empty
                    // and selectedTitle keeps its previous value.
                    if (mainPageData.getXimalayaSport() != null
                            && mainPageData.getXimalayaSport().getList() != null
                            && mainPageData.getXimalayaSport().getTitleName() != null) {
                        audioItems.addAll(mainPageData.getXimalayaSport().getList());
                        selectedTitle = mainPageData.getXimalayaSport().getTitleName();
                    }
                    break;
                default:
                    // An unknown name leaves the list unchanged, yet pageState still moves to the
                    // detail level below.
                    selectedAppId = "";
                    LogUtils.logDebug(TAG,"The music type does not match.");
                    break;
            }
            bottomTitleView.setText(selectedTitle);
            pageState = PAGE_LEVEL_DETAIL;
            audioItemAdapter.notifyDataSetChanged();
        } else {
            // A choice is applied at once when the app needs no check or is installed. Otherwise
            // the install dialog is shown and its confirm callback applies the same position.
            if (TextUtils.equals(selectedAppId, MUSICNAME_HUAWEI)) {
                selectAudioItem(position);
            } else if (DoraConfigUtils.isPackageInstalled(selectedAppId)) {
                selectAudioItem(position);
            } else {
                DoraConfigUtils.showInstallDialog(this, selectedAppId, selectedTitle,
                    () -> onAudioItemConfirmed(position));
            }
        }
    }

    private void onAudioItemConfirmed(int position) {
        selectAudioItem(position);
    }

    /**
     * An out-of-range position does nothing. Otherwise exactly one item is marked selected, and
     * its value (if any) overwrites musicArray. The choice is sent with music on and the current
     * key flags, and the sheet closes.
     */
    private void selectAudioItem(int position) {
        if (audioItems.size() != 0 && position >= 0 && position < audioItems.size()) {
            for (int i = 0; i < audioItems.size(); ++i) {
                audioItems.get(i).setHasSelected(i == position);
            }
            if (audioItems.get(position).getValue() != null) {
                musicArray[0] = audioItems.get(position).getValue().getColumnType();
                musicArray[1] = audioItems.get(position).getValue().getName();
                musicArray[2] = audioItems.get(position).getValue().getMusicType();
            }
            // The secondary text joins page title and item name, for example a title "A" and item
            // "B" shows "A-B".
            musicContentSwitch.setRightSecondaryText(selectedTitle + "-" + audioItems.get(position).getName(), true);
            pageState = PAGE_LEVEL_MAIN;
            audioItemAdapter.notifyDataSetChanged();
            // call setting command
            audioPresenter.sendShortAudioSetting(true, leftChecked, rightChecked, musicArray);
            hideBottomSheet();
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected void initListener() {
        // A checked-click on musicContentSwitch toggles music on or off, while a plain click on
        // the row opens the audio list.
        personalizedSwitch.setOnCheckedClickListener(view -> onPersonalizedSwitchClicked(view));
        musicContentSwitch.setOnCheckedClickListener(view -> onMusicSwitchClicked(view));
        musicContentSwitch.setOnClickListener(view -> onMusicContentClicked(view));
        holdLeftSwitch.setOnCheckedClickListener(view -> onHoldLeftClicked(view));
        holdRightSwitch.setOnCheckedClickListener(view -> onHoldRightClicked(view));
        // Whenever the sheet settles in COLLAPSED it is forced to HIDDEN and the mask is removed,
        // so collapsed is never a resting state.
        bottomSheet.addSheetSlideListener(new HwBottomSheet.SheetSlideListener() {
            @Override
            public void onSheetSlide(View view, float v) {}

            @Override
            public void onSheetStateChanged(View view, HwBottomSheet.SheetState sheetState, HwBottomSheet.SheetState
                newState) {
                if (newState == HwBottomSheet.SheetState.COLLAPSED) {
                    bottomSheet.setSheetState(HwBottomSheet.SheetState.HIDDEN);
                    bottomSheet.setIndicateEnable(false);
                    setContentVisibility(View.GONE, R.color.emui_color_subbg);
                }
            }
        });
        bottomBackView.setOnClickListener(view -> onBottomBackClicked(view));
        contentView.setOnClickListener(view -> onContentClicked(view));
    }

    /**
     * A checked switch turns the feature off: a fresh empty musicArray and both key flags false
     * are sent. An unchecked switch queries the config with openDoraRequested set, so
     * onAudioDialogReady then asks for confirmation.
     */
    private void  onPersonalizedSwitchClicked(View view) {
        if (personalizedSwitch.getCheckedState()) {
            musicArray = new String[3];
            audioPresenter.sendShortAudioSetting(false, false, false, musicArray);
        } else {
            openMainPageRequested = false;
            openDoraRequested = true;
            audioPresenter.queryAudioConfig();
        }
    }

    /**
     * Sends the inverse of the switch's current state, keeping the key flags and audio.
     */
    private void onMusicSwitchClicked(View view) {
        if (musicContentSwitch.getCheckedState()) {
            audioPresenter.sendShortAudioSetting(false, leftChecked, rightChecked, musicArray);
        } else {
            audioPresenter.sendShortAudioSetting(true, leftChecked, rightChecked, musicArray);
        }
    }

    /**
     * Marks the query as a request to open the list, so onAudioDialogReady calls showMainPage when
     * the config arrives.
     */
    private void onMusicContentClicked(View view) {
        openMainPageRequested = true;
        openDoraRequested = false;
        audioPresenter.queryAudioConfig();
        BiReporter.appendServiceDate("oper_key", "21302001");
    }

    /**
     * An unchecked left key shows a dialog naming its current function, and confirming enables
     * left while keeping rightChecked. A checked left key with right off turns everything off;
     * with right on it keeps right and the current music state.
     */
    private void onHoldLeftClicked(View e) {
        if (!holdLeftSwitch.getCheckedState()) {
            dialogContent = getResources().getString(R.string.short_audio_dialog_content_dora_open,
                getResources().getString(R.string.short_audio_hold_left),
                getFunctionName(currentLeftFunction),
                getResources().getString(R.string.short_audio));
            showConfirmDialog(false, true, rightChecked, dialogContent);
        } else if (!rightChecked) {
            audioPresenter.sendShortAudioSetting(false, false, false, musicArray);
        } else {
            audioPresenter.sendShortAudioSetting(musicChecked, false, true, musicArray);
        }
    }

    /**
     * Mirrors onHoldLeftClicked for the right key, with leftChecked kept when confirming.
     */
    private void onHoldRightClicked(View e) {
        if (!holdRightSwitch.getCheckedState()) {
            dialogContent = getResources().getString(R.string.short_audio_dialog_content_dora_open,
                getResources().getString(R.string.short_audio_hold_right),
                getFunctionName(currentRightFunction),
                getResources().getString(R.string.short_audio));
            showConfirmDialog(false, leftChecked, true, dialogContent);
        } else if (!leftChecked) {
            audioPresenter.sendShortAudioSetting(false, false, false, musicArray);
        } else {
            audioPresenter.sendShortAudioSetting(musicChecked, true, false, musicArray);
        }
    }

    /**
     * Back from the main level hides the sheet. Otherwise the list is rebuilt from the cached
     * mainPageData and audioSelection, with no new query.
     */
    private void onBottomBackClicked(View view) {
        if (pageState == PAGE_LEVEL_MAIN) {
            hideBottomSheet();
            return;
        }
        pageState = PAGE_LEVEL_MAIN;
        // This reruns onAudioDialogReady on the cached data. It rebuilds the main list only while
        // openMainPageRequested is still true.
        showAudioDialog(mainPageData, audioSelection);
    }

    private void onContentClicked(View e) {
        hideBottomSheet();
    }

    /**
     * The status bar colour follows the mask: translucent while the sheet is open, the page
     * background once it closes.
     */
    private void setContentVisibility(int isVisible, int colorId) {
        contentView.setVisibility(isVisible);
        setStatusBarColor(ContextCompat.getColor(this, colorId));
    }

    /**
     * For example, an id of FUNCTION_PLAY_MEDIA (14) yields listening_to_music, and any id without
     * a case yields the generic "other" string.
     */
    private String getFunctionName(int id) {
        String name;
        switch (id) {
            case FUNCTION_DORA:
                name = getString(R.string.short_audio);
                break;
            case FUNCTION_PLAY_MEDIA:
                name = getString(R.string.listening_to_music);
                break;
            case FUNCTION_THRU:
                name = getString(R.string.open_close_noise);
                break;
            case FUNCTION_ID_INVALID:
                name = getString(R.string.nile_accessory_tounch_setting_nothing);
                break;
            default:
                name = getString(R.string.short_audio_dialog_content_other);
                break;
        }
        return name;
    }

    /**
     * Stores any key value other than -1, then, when updateUi is true, resyncs only if a local
     * flag disagrees with whether that key holds FUNCTION_DORA. For example, leftChecked true with
     * a new left function of 14 and right at 255 mismatches on the left. Since neither key is
     * FUNCTION_DORA, an empty audio array is sent with music off.
     */
    public void onFunctionsChanged(int leftFunction, int rightFunction, boolean updateUi) {
        LogUtils.logDebug(TAG,
            "setCheckboxWithValues  leftFunction= " + leftFunction + ",rightFunction=" + rightFunction);
        if (leftFunction != FUNCTION_KEY_INVALID_VALUE) {
            currentLeftFunction = leftFunction;
        }
        if (rightFunction != FUNCTION_KEY_INVALID_VALUE) {
            currentRightFunction = rightFunction;
        }
        if (!updateUi) {
            return;
        }
        boolean leftIsDora = currentLeftFunction == FUNCTION_DORA;
        boolean rightIsDora = currentRightFunction == FUNCTION_DORA;
        if (leftChecked ^ leftIsDora || rightChecked ^ rightIsDora) {
            if (leftIsDora || rightIsDora) {
                LogUtils.logDebug(TAG, "setCheckboxWithValues  musicArray[2]= " + musicArray[2]);
                // With no audio chosen yet, the config is queried first instead of sending a
                // setting without content.
                if (TextUtils.isEmpty(musicArray[0])) {
                    audioPresenter.queryAudioConfig();
                } else {
                    audioPresenter.sendFunctionSetting(musicChecked, currentLeftFunction, currentRightFunction,
                        musicArray);
                }
            } else {
                String[] dataArray = new String[3];
                audioPresenter.sendFunctionSetting(false, currentLeftFunction, currentRightFunction, dataArray);
            }
        }
    }

    /**
     * functions must be non-null and audioValue non-null, since both are read unguarded. "1" means
     * left only, "2" right only, "" off, and any two entries mean both keys. Other sizes only log,
     * leaving the flags as they were. The audio is always copied into musicArray, shown, and
     * synced back.
     */
    public void handleSelection(boolean checked, List<String> functions, MusicItem.AudioValue audioValue) {
        if (functions.size() == 1) {
            switch (functions.get(0)) {
                case "1":
                    sendCheckedMessage(2, true);
                    leftChecked = true;
                    rightChecked = false;
                    break;
                case "2":
                    sendCheckedMessage(3, true);
                    leftChecked = false;
                    rightChecked = true;
                    break;
                // An empty entry means the feature is off, so the switch is cleared and the detail
                // rows are hidden.
                case "":
                    sendCheckedMessage(0, false);
                    setDetailsVisible(false);
                    leftChecked = false;
                    rightChecked = false;
                    break;
                default:
                    break;
            }
        } else if (functions.size() == 2) {
            sendCheckedMessage(4, true);
            leftChecked = true;
            rightChecked = true;
        } else {
            LogUtils.logDebug(TAG, "selected size error!");
        }
        musicArray[0] = audioValue.getColumnType();
        musicArray[1] = audioValue.getName();
        musicArray[2] = audioValue.getMusicType();
        // musicChecked changes only when this posted task runs, while the sync below already
        // receives the checked value directly.
        runOnUiThread(() -> showSelectedAudio(checked, audioValue));
        audioPresenter.syncShortAudioState(checked, leftChecked, rightChecked, musicArray);
    }

    private void showSelectedAudio(boolean checked, MusicItem.AudioValue audioValue) {
        musicChecked = checked;
        sendCheckedMessage(1, musicChecked);
        // The row text is built by DoraConfigUtils from the column type and name, and is also what
        // reportOperation sends as the title.
        musicTitle = DoraConfigUtils.getMusicTitle(audioValue.getColumnType(), audioValue.getName());
        musicContentSwitch.setRightSecondaryText(musicTitle, true);
        if (firstShow) {
            firstShow = false;
            reportOperation();
        }
    }

    /**
     * The branch depends on musicEnabled, which only message 0 sets, so the report reflects the
     * last personalized-switch state the handler saw.
     */
    private void reportOperation() {
        if (musicEnabled) {
            BiReporter.appendServiceDate("oper_key", "21102001");
            reportSwitchState(leftChecked, "21102003", "21102004");
            reportSwitchState(rightChecked, "21102005", "21102006");
            reportSwitchState(musicChecked, "21102007", "21102008");
            if (!TextUtils.isEmpty(musicTitle)) {
                BiReporter.appendServiceDate("21102009", musicTitle);
            }
        } else {
            BiReporter.appendServiceDate("oper_key", "21102002");
        }
    }

    private void reportSwitchState(boolean hasChecked, String operatingId1, String operatingId2) {
        if (hasChecked) {
            BiReporter.appendServiceDate("oper_key", operatingId1);
        } else {
            BiReporter.appendServiceDate("oper_key", operatingId2);
        }
    }

    /**
     * Safe to call from any thread, because the view changes are posted to the UI thread.
     */
    public void setDetailsVisible(boolean visible) {
        runOnUiThread(() -> updateDetailViews(visible));
    }

    private void updateDetailViews(boolean visible) {
        tipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        radioButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Code 0 drives the personalized switch, and when false it also clears the sub-switches in
     * uiHandler.
     */
    public void sendMusicSwitchMessage(boolean checked) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = checked;
        uiHandler.sendMessage(msg);
    }

    public void sendCheckedMessage(int sendWhat, boolean sendMsg) {
        Message msg = new Message();
        msg.what = sendWhat;
        msg.obj = sendMsg;
        uiHandler.sendMessage(msg);
    }

    /**
     * The data is stored before the post, so onAudioDialogReady and later back presses on the
     * sheet read the same cached values.
     */
    public void showAudioDialog(DataInfo dataInfo, AudioValue audioValue) {
        LogUtils.logInfo(TAG, "showAudioDialog");
        mainPageData = dataInfo;
        audioSelection = audioValue;
        runOnUiThread(() -> onAudioDialogReady());
    }

    /**
     * The flags set by the last click decide the result: open the list, show the start dialog for
     * the personalized switch, or apply the first music item directly.
     */
    private void onAudioDialogReady() {
        refreshAudioData(mainPageData, audioSelection);
        if (openMainPageRequested) {
            showMainPage();
        } else {
            setDetailsVisible(true);
            if (openDoraRequested) {
                dialogContent = getResources().getString(R.string.short_audio_dialog_content_dora_open,
                    getResources().getString(R.string.short_audio_hold_left),
                    getFunctionName(currentLeftFunction),
                    getResources().getString(R.string.short_audio));
                // fillData true makes a confirm fill the first music item and enable the left key
                // only, while a cancel hides the detail rows again.
                showConfirmDialog(true, true, rightChecked, dialogContent);
            } else {
                // Without a dialog, the first music item is used as a default audio and the
                // feature is enabled with the current key functions.
                fillFirstMusicItem();
                audioPresenter.sendFunctionSetting(true, currentLeftFunction, currentRightFunction, musicArray);
            }
        }
    }

    /**
     * Shows the mask and clears the list first. If the config lacks a main page, it returns with
     * an empty list and the sheet state untouched.
     */
    public void showMainPage() {
        bottomSheet.setIndicateEnable(true);
        setContentVisibility(View.VISIBLE, R.color.emui_mask_light_translucent);

        audioItems.clear();
        if (mainPageData == null || mainPageData.getMainPage() == null
            || mainPageData.getMainPage().getList() == null) {
            return;
        }

        String mainPageTitle = mainPageData.getMainPage().getTitleName();
        bottomTitleView.setText(mainPageTitle);
        List<DataInfo.MainPageSection.SectionItem> mainPageList = mainPageData.getMainPage().getList();
        for (int i = 0; i < mainPageList.size(); i++) {
            // Main-page entries carry only a name and no value. That is why clicks on them take
            // the sub-page branch in onAudioItemClicked.
            MusicItem musicItem = new MusicItem();
            // Main-page entries carry only a name, with no value.
            musicItem.setName(mainPageList.get(i).getName());
            audioItems.add(musicItem);
        }
        audioRecyclerView.setVisibility(View.VISIBLE);
        audioItemAdapter.notifyDataSetChanged();
        // Only a hidden or collapsed sheet is raised to ANCHORED; an expanded sheet is left where
        // it is.
        if (bottomSheet.getSheetState() == HwBottomSheet.SheetState.HIDDEN
            || bottomSheet.getSheetState() == HwBottomSheet.SheetState.COLLAPSED) {
            bottomSheet.setSheetState(HwBottomSheet.SheetState.ANCHORED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is unregistered before release, and pending handler messages are dropped so
        // no later message updates the switches after destruction.
        if (audioPresenter != null) {
            audioPresenter.unregisterCallback();
            audioPresenter.release();
        }
        uiHandler.removeCallbacksAndMessages(null);
        reportOperation();
    }

    private void hideBottomSheet() {
        bottomSheet.setSheetState(HwBottomSheet.SheetState.HIDDEN);
        bottomSheet.setIndicateEnable(false);
        setContentVisibility(View.GONE, R.color.emui_color_subbg);
    }

    private void refreshAudioData(DataInfo dataInfo, AudioValue audioValue) {
        // From onAudioDialogReady, the data and selection arguments are the cached fields
        // themselves. A null result keeps the existing mainPageData.
        DataInfo newInfo = DoraConfigUtils.markSelectedItems(dataInfo, audioValue, audioSelection);
        if (newInfo != null) {
            mainPageData = newInfo;
        }
    }

    /**
     * fillData separates the personalized-switch flow (true) from the hold-key flows (false). left
     * and right are the key flags a confirm will send.
     */
    private void showConfirmDialog(boolean fillData, boolean left, boolean right, String content) {
        new DialogBuilder.AlertDialogBuilder(this).setMessage(content)
            .setNegativeButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                getResources().getColor(R.color.smarthome_functional_blue),
                (dialogInterface, i) -> onCancelDialog(fillData, dialogInterface, i))
            .setPositiveButton(getResources().getString(R.string.short_audio_start), true,
                (dialogInterface, i) -> onConfirmDialog(fillData, left, right, dialogInterface, i))
            .setTitle(getResources().getString(R.string.short_audio_hints))
            .create()
            .show();
    }

    /**
     * Cancelling from the personalized-switch flow hides the detail rows that onAudioDialogReady
     * had shown.
     */
    private void onCancelDialog(boolean fillData, DialogInterface dialogInterface, int view) {
        if (fillData) {
            setDetailsVisible(false);
        }
        dialogInterface.dismiss();
    }

    private void onConfirmDialog(boolean fillData, boolean left, boolean right, DialogInterface dialogInterface,
        int view) {
        dialogInterface.dismiss();
        // Hold-key confirms keep the current music state, while the personalized-switch confirm
        // enables music on the left key with a default item.
        if (!fillData) {
            audioPresenter.sendShortAudioSetting(musicChecked, left, right, musicArray);
        } else {
            fillFirstMusicItem();
            audioPresenter.sendShortAudioSetting(true, true, false, musicArray);
        }
    }

    /**
     * Copies the first music-page item with a value into musicArray. If there is none, musicArray
     * keeps its previous contents.
     */
    private void fillFirstMusicItem() {
        if (mainPageData != null && mainPageData.getHuaweiMusicPage() != null) {
            List<MusicItem> musicItemList = mainPageData.getHuaweiMusicPage().getList();
            if (musicItemList != null && musicItemList.size() > 0 && musicItemList.get(0).getValue() != null) {
                musicArray[0] = musicItemList.get(0).getValue().getColumnType();
                musicArray[1] = musicItemList.get(0).getValue().getName();
                musicArray[2] = musicItemList.get(0).getValue().getMusicType();
                LogUtils.logDebug(TAG, "getHuaweiMusicFirstItem  musicArray[1]= " + musicArray[1]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet. With the feature on but music off it shows a tips
        // dialog instead of leaving, and otherwise it finishes.
        if (contentView.getVisibility() == View.VISIBLE) {
            hideBottomSheet();
        } else if (personalizedSwitch.getCheckedState() && !musicChecked) {
            DoraConfigUtils.showBackTipsDialog(ShortAudioActivity.this);
        } else {
            finish();
        }
    }
}
