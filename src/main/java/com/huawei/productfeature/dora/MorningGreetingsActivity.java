/*
 * An Android screen that edits a device's morning greeting settings. The device is picked by the
 * "deviceId" and "mac" intent extras. The flags shown on screen (service switch, tone, greeting
 * text, weather, schedule, audio) are copied into fields only when the presenter calls
 * onStateLoaded. Each user action builds a new VoiceSettings from those fields, changes one value,
 * and sends it with the three music values and the three location strings through
 * updateGreetingStates. It does not change the fields itself. A bottom sheet holds either a
 * weather city picker (search plus preset cities) or a music picker with two levels. A posted
 * Handler sets the visual state of every switch.
 */
package com.huawei.productfeature.dora;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.base.BaseCallback;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.recycler.RecyclerViewLayoutManager;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dora.adapter.AudioItemAdapter;
import com.huawei.productfeature.dora.adapter.CityAdapter;
import com.huawei.productfeature.dora.model.DoraConfig;
import com.huawei.productfeature.dora.model.MorningGreetConfig;
import com.huawei.productfeature.dora.model.MusicItem;
import com.huawei.productfeature.dora.model.VoiceSettings;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MorningGreetingsActivity extends BaseSppStateActivity implements BaseCallback {
    private static final String TAG = "MorningGreetingsActivity";

    /**
     * Marker value stored in all three location slots to mean "use the current location".
     * applyState shows a localized label instead of this raw value when the district equals it.
     */
    private static final String CURRENT_LOCATION = "current_location";

    /**
     * Default greeting. It is also the dialog hint and the text sent when the service switch is
     * turned off.
     */
    private static final String HELLO_MORNING = "上午好";

    /**
     * Created in initData only when the activity has an intent. Every settings handler and
     * onDestroy calls it without a null check.
     */
    private MorningGreetingsPresenter session;

    private HwColumnLinearLayout columnLayout;

    private HwImageView navIcon;

    private HwTextView titleView;

    private View contentView;

    private View weatherView;

    private View contentPanel;

    private ViewStub navStub;

    private EditText searchEdit;

    private HwTextView ruleText;

    private MultiLayerTextView helloSwitch;

    private TextView helloContentText;

    private LinearLayout helloContentLayout;

    private TextView toneText;

    private LinearLayout toneLayout;

    private MultiLayerTextView toneSwitch;

    private MultiLayerTextView helloStringSwitch;

    private MultiLayerTextView weatherSwitch;

    private MultiLayerTextView scheduleSwitch;

    private MultiLayerTextView audioSwitch;

    private AudioItemAdapter musicAdapter;

    private CityAdapter searchAdapter;

    private RecyclerView audioList;

    private RecyclerView searchList;

    /**
     * Catalog from the last onMusicDataLoaded call, or the copy returned by markSelectedItems.
     * Both levels of the music sheet are built from it.
     */
    private DoraConfig.DataInfo musicCatalog;

    /**
     * Audio value that came with the catalog. It is passed to markSelectedItems and reused when
     * the second level returns to the first.
     */
    private MusicItem.AudioValue musicSelection;

    /**
     * The same list instance is handed to musicAdapter in initView. Code afterwards only clears
     * and refills it in place and then calls notifyDataSetChanged. Assigning a new list here would
     * leave the adapter showing the old one.
     */
    private ArrayList<MusicItem> musicItems = new ArrayList<>();

    private HwBottomSheet bottomSheet;

    private ImageView bottomBack;

    private TextView bottomTitle;

    /**
     * The six flags below mirror the last state reported through onStateLoaded. Handlers read them
     * to build the next request.
     */
    private boolean toneSelected = false;

    private boolean helloStringSelected = false;

    private String helloString = HELLO_MORNING;

    /**
     * Identifier of the source opened on the second level. It decides whether an install check is
     * needed before an item can be chosen. It is empty when the tapped name matches no known
     * source.
     */
    private String musicSource;

    private boolean switchEnabled = false;

    /**
     * Title of the source opened on the second level. It is used as the sheet title and as the
     * prefix of the audio row text, for example title "T" and item "N" give "T-N".
     */
    private String sourceTitle;

    private boolean weatherSelected = false;

    private boolean scheduleSelected = false;

    private boolean audioSelected = false;

    /**
     * Null until onWeatherRowClick allocates it. After a search it is replaced by the list the
     * presenter delivered and handed to the city adapter.
     */
    private List<String> searchResults;

    /**
     * Chosen music in the order column type, name, music type. applyState and selectMusicItem fill
     * it. onAudioSwitchClick treats an empty slot 0 as "nothing chosen yet".
     */
    private String[] selectedValues = new String[3];

    /**
     * Weather location in the order province, city, district. It starts as the current-location
     * marker in all three slots.
     */
    private String[] selectedLocations = new String[] {CURRENT_LOCATION, CURRENT_LOCATION, CURRENT_LOCATION};

    /**
     * Music sheet level: 0 is the list of sources, 1 is the items of one source. onBottomBackClick
     * uses it to choose between closing the sheet and going back a level.
     */
    private int sheetState = 0;

    /**
     * Lets applyState send the initial report only once, on the first state it receives.
     */
    private boolean firstLoad = true;

    /**
     * Label last shown on the weather row. It is reported only when not empty.
     */
    private String currentLocationText = "";

    private String audioText = "";

    private String deviceId;

    private String mac;

    /**
     * The Handler is built with the no-argument constructor, so it uses the looper of the thread
     * that creates the activity. Messages queued from applyState therefore run after that method
     * returns. The message's what picks the switch: 0 service, 1 weather, 2 schedule, 3 audio, 4
     * tone, 5 greeting text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any obj that is not a Boolean, including null, is applied as unchecked.
            boolean isChecked = false;
            if (msg.obj instanceof Boolean) {
                isChecked = (boolean) msg.obj;
            }
            switch (msg.what) {
                case 0:
                    helloSwitch.setCheckedState(isChecked);
                    setHelloViewsVisible(isChecked);
                    break;
                case 1:
                    weatherSwitch.setCheckedState(isChecked);
                    break;
                case 2:
                    scheduleSwitch.setCheckedState(isChecked);
                    break;
                case 3:
                    audioSwitch.setCheckedState(isChecked);
                    break;
                case 4:
                    toneSwitch.setCheckedState(isChecked);
                    break;
                case 5:
                    helloStringSwitch.setCheckedState(isChecked);
                    // Reads helloString when the message is handled, not when it was sent, so the
                    // text shown is whatever the field holds at that moment.
                    helloStringSwitch.setRightSecondaryText(helloString, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 布局文件
     *
     * @return ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.dora_activity_morning_greeting_layout;
    }

    @Override
    protected void initData() {
        // If there is no intent, deviceId, mac and session all stay null.
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            mac = intent.getStringExtra("mac");
            // Logs only whether the id is empty, never the id itself.
            LogUtils.logDebug(TAG, "deviceId is null = " + TextUtils.isEmpty(deviceId));
            session = new MorningGreetingsPresenter(this, new MorningGreetingsModel(this, deviceId, mac));
        }
    }

    /**
     * Looks up every view and wires both adapters. topLayout and closeLayout are declared near the
     * end of the class but assigned here. Only after this runs can messageHandler and applyState
     * reach the switch views.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    protected void initView() {
        contentView = findViewById(R.id.content_view);
        contentPanel = findViewById(R.id.content);
        weatherView = findViewById(R.id.content_weather);
        weatherView.setOnClickListener(view -> onWeatherSheetClick(view));
        navStub = (ViewStub) findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // The navigation icon is inside this stub, so the stub has to be inflated before the
        // lookup of navIcon below.
        if (navStub != null) {
            navStub.inflate();
        }
        columnLayout = (HwColumnLinearLayout) findViewById(R.id.hw_colum_ll);
        // Adds horizontal margins of 12 only when the layout is a landscape pad and
        // getMagicWinEnabled returns false.
        if (DensityUtils2.isLandscapePad(this) && !DensityUtils2.getMagicWinEnabled()) {
            DensityUtils2.setMargins(columnLayout, 12, 0, 12, 0);
        }
        navIcon = (HwImageView) findViewById(R.id.hwappbarpattern_navigation_icon);
        navIcon.setImageResource(R.drawable.ic_public_back);
        navIcon.setVisibility(View.VISIBLE);
        titleView = (HwTextView) findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.hello_morning);
        navIcon.setOnClickListener(view -> onBackClick(view));
        searchEdit = (EditText) findViewById(R.id.et_search);
        // Limits the city search text to 20 characters.
        searchEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
        ruleText = (HwTextView) findViewById(R.id.tv_swith_content);
        // The "0" pattern formats the value 5 with no decimals, so "5" is inserted into the rule
        // text.
        ruleText.setText(this.getString(R.string.hello_morning_tips_rule, new DecimalFormat("0").format(5L)));
        helloSwitch = (MultiLayerTextView) findViewById(R.id.hello_morning_switch);
        helloContentText = (TextView) findViewById(R.id.tv_hello_morning_content);
        helloContentLayout = (LinearLayout) findViewById(R.id.ll_hello_morning_content);
        toneText = (TextView) findViewById(R.id.tv_hello_morning_tone);
        toneLayout = (LinearLayout) findViewById(R.id.ll_hello_morning_tone);
        toneSwitch = (MultiLayerTextView) findViewById(R.id.hello_morning_tone);
        helloStringSwitch = (MultiLayerTextView) findViewById(R.id.hello_morning_hello);
        weatherSwitch = (MultiLayerTextView) findViewById(R.id.hello_morning_content_weather);
        scheduleSwitch = (MultiLayerTextView) findViewById(R.id.hello_morning_content_schedule);
        audioSwitch = (MultiLayerTextView) findViewById(R.id.hello_morning_content_audio);
        topLayout = (LinearLayout) findViewById(R.id.re_top);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        // The greeting rows stay hidden until a state with the service switch on arrives.
        setHelloViewsVisible(false);

        audioList = (RecyclerView) findViewById(R.id.recyclerView_audio);
        searchList = (RecyclerView) findViewById(R.id.rv_search_tag);
        searchList.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        // This is the list instance the adapter keeps. The rest of the class only clears and
        // refills it.
        musicItems = new ArrayList<>();
        musicAdapter = new AudioItemAdapter(musicItems);
        musicAdapter.setOnItemClickCustomListener((pos, isLast) -> onSourceItemClick(pos, isLast));

        RecyclerViewLayoutManager layoutManager = new RecyclerViewLayoutManager(this);
        audioList.setLayoutManager(layoutManager);
        audioList.setAdapter(musicAdapter);
        audioList.setVisibility(View.GONE);
        bottomSheet = (HwBottomSheet) findViewById(R.id.sliding_layout);
        bottomSheet.setIndicateEnable(true);
        bottomBack = (ImageView) findViewById(R.id.bottom_back);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        // searchResults is still null here, so the city adapter starts without data.
        // onWeatherRowClick creates the list later.
        searchAdapter = new CityAdapter(searchResults);
        RecyclerViewLayoutManager layoutManager2 = new RecyclerViewLayoutManager(this);
        searchList.setLayoutManager(layoutManager2);
        searchList.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(pos -> onSearchResultClick(pos));
    }

    /**
     * Only logs.
     */
    private static void onWeatherSheetClick(View view) {
        LogUtils.logDebug(TAG, "onClick weather sheet");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The adapter's isLast flag picks the level. When it is false, pos names a source on the first
     * level. Its items then replace musicItems and the sheet moves to level 1. When it is true,
     * pos is an item of the open source and is chosen, either directly or after the install
     * dialog.
     */
    private void onSourceItemClick(int pos, boolean isLast) {
        // Ignores a position past the end of the list or a row with no name. For example, with 4
        // rows, pos 4 returns at once.
        if (musicItems == null || musicItems.size() == 0 || musicItems.size() <= pos || musicItems.get(pos).getName() == null) {
            return;
        }
        if (!isLast) {
            String itemName = musicItems.get(pos).getName();
            // Each case matches the exact display name of a source row. It sets musicSource, the
            // items and the title for that source.
            switch (itemName) {
                case "华为音乐":
                    musicSource = "华为音乐";
                    musicItems.clear();
                    musicItems.addAll(musicCatalog.getHuaweiMusicPage().getList());
                    sourceTitle = musicCatalog.getHuaweiMusicPage().getTitleName();
                    break;
                case "网易云音乐":
                    musicSource = "com.netease.cloudmusic";
                    musicItems.clear();
                    musicItems.addAll(musicCatalog.getNeteaseMusicPage().getList());
                    sourceTitle = musicCatalog.getNeteaseMusicPage().getTitleName();
                    break;
                case "华为收音机":
                    musicSource = "com.huawei.android.FMRadio";
                    musicItems.clear();
                    musicItems.addAll(musicCatalog.getHuaweiFMRadio().getList());
                    sourceTitle = musicCatalog.getHuaweiFMRadio().getTitleName();
                    break;
                case "喜马拉雅":
                    musicSource = "com.ximalayaos.app.sport";
                    musicItems.clear();
                    // The list is cleared before the null checks. A missing section therefore
                    // leaves the second level empty and keeps the previous sourceTitle.
                    if (musicCatalog.getXimalayaSport() == null || musicCatalog.getXimalayaSport().getList()
                        == null || musicCatalog.getXimalayaSport().getTitleName() == null) {
                        break;
                    }
                    musicItems.addAll(musicCatalog.getXimalayaSport().getList());
                    sourceTitle = musicCatalog.getXimalayaSport().getTitleName();
                    break;
                default:
                    musicSource = "";
                    LogUtils.logDebug(TAG, "The music type does not match.");
                    break;
            }
            // 2 级页标题换成源的标题
            bottomTitle.setText(sourceTitle);
            // 1 级页2 级页切换
            sheetState = 1;
            musicAdapter.notifyDataSetChanged();
        } else {
            // 华为音乐单独处理
            if (TextUtils.equals(musicSource, "华为音乐")) {
                selectMusicItem(pos);
            } else {
                // The source matched by the first case is chosen directly. Every other source
                // needs its package to be installed, otherwise the install dialog is shown. Its
                // confirm action chooses the same position.
                if (DoraConfigUtils.isPackageInstalled(musicSource)) {
                    selectMusicItem(pos);
                } else {
                    // 提示用户安装三方音乐app
                    DoraConfigUtils.showInstallDialog(this, musicSource, sourceTitle, () -> onItemConfirmed(pos));
                }
            }
        }
    }

    /**
     * Callback of the install dialog. It chooses the item at the position the dialog was opened
     * for.
     */
    private void onItemConfirmed(int pos) {
        selectMusicItem(pos);
    }

    /**
     * Taps outside the current result list are ignored. Clearing the edit text triggers
     * afterTextChanged with empty text, which hides the result list and shows the preset cities
     * again.
     */
    private void onSearchResultClick(int pos) {
        if (searchResults.size() > pos) {
            applyLocationString(searchResults.get(pos));
            searchEdit.setText("");
            searchResults.clear();
        }
    }

    /**
     * Marks only pos as selected and copies its value into selectedValues. It then updates the
     * audio row, goes back to level 0, sends the settings with audio forced on, and closes the
     * sheet.
     */
    private void selectMusicItem(int pos) {
        if (musicItems.size() == 0) {
            return;
        }
        // 选中的变色，并返回到1 级页
        if (pos >= 0 && pos < musicItems.size()) {
            for (int index = 0; index < musicItems.size(); index++) {
                musicItems.get(index).setHasSelected(index == pos);
            }
            // When the item has no value, selectedValues keeps the previous choice, while the row
            // text below still shows the new item name.
            if (musicItems.get(pos).getValue() != null) {
                selectedValues[0] = musicItems.get(pos).getValue().getColumnType();
                selectedValues[1] = musicItems.get(pos).getValue().getName();
                selectedValues[2] = musicItems.get(pos).getValue().getMusicType();
            }
            audioSwitch.setRightSecondaryText(sourceTitle + "-" + musicItems.get(pos).getName(), true);
            // 1 级页2 级页切换
            sheetState = 0;
            musicAdapter.notifyDataSetChanged();
            // The fourth argument is true here, so choosing an item always switches audio on
            // whatever audioSelected holds. The last two arguments are false at every
            // VoiceSettings construction in this class.
            VoiceSettings states = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, true, false, false);
            states.setToneSelected(toneSelected);
            states.setHelloStringSelected(helloStringSelected);
            states.setHelloString(helloString);
            session.updateGreetingStates(states, selectedValues, selectedLocations);
            hideMusicSheet();
        }
    }

    @Override
    protected void initListener() {
        helloSwitch.setOnCheckedClickListener(view -> onHelloSwitchClick(view));
        toneSwitch.setOnCheckedClickListener(view -> onToneSwitchClick(view));
        helloStringSwitch.setOnCheckedClickListener(view -> onHelloStringSwitchClick(view));
        helloStringSwitch.setOnClickListener(view -> onHelloEditClick(view));
        weatherSwitch.setOnCheckedClickListener(view -> onWeatherSwitchClick(view));
        scheduleSwitch.setOnCheckedClickListener(view -> onScheduleSwitchClick(view));
        audioSwitch.setOnCheckedClickListener(view -> onAudioSwitchClick(view));
        weatherSwitch.setOnClickListener(view -> onWeatherRowClick(view));
        audioSwitch.setOnClickListener(view -> onAudioRowClick(view));

        // While the sheet is being dragged, the mask ignores clicks. Any state change makes it
        // clickable again. Collapsing hides both panels, removes the mask and closes the keyboard.
        bottomSheet.addSheetSlideListener(new HwBottomSheet.SheetSlideListener() {
            @Override
            public void onSheetSlide(View view, float v) {
                contentView.setClickable(false);
            }

            @Override
            public void onSheetStateChanged(View view, HwBottomSheet.SheetState previousState, HwBottomSheet.SheetState newState) {
                contentView.setClickable(true);
                if (newState == HwBottomSheet.SheetState.COLLAPSED) {
                    bottomSheet.setIndicateEnable(false);
                    weatherView.setVisibility(View.GONE);
                    contentPanel.setVisibility(View.GONE);
                    setSheetMask(View.GONE, R.color.emui_color_subbg);
                    CommonUtils.hideKeyboard(MorningGreetingsActivity.this);
                }
            }
        });
        bottomBack.setOnClickListener(view -> onBottomBackClick(view));
        findViewById(R.id.bottom_back_weather).setOnClickListener(view -> onSearchBackClick(view));
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = editable.toString();
                if (searchText.length() > 0) {
                    searchList.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                    closeLayout.setVisibility(View.VISIBLE);
                    session.requestWeatherCity(searchText);
                } else {
                    searchList.setVisibility(View.GONE);
                    topLayout.setVisibility(View.VISIBLE);
                    closeLayout.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChange(view, hasFocus));
        closeLayout.setOnClickListener(view -> onClearSearchClick(view));
        contentView.setOnClickListener(view -> onContentClick(view));
        findViewById(R.id.tv_current_location).setOnClickListener(
            view -> onCurrentLocationClick(view));
        findViewById(R.id.tv_bj_location).setOnClickListener(view -> onBeijingClick(view));
        findViewById(R.id.tv_sh_location).setOnClickListener(view -> onShanghaiClick(view));
        findViewById(R.id.tv_gz_location).setOnClickListener(view -> onGuangzhouClick(view));
        findViewById(R.id.tv_sz_location).setOnClickListener(view -> onShenzhenClick(view));
    }

    /**
     * Reads the switch's current checked state. If it is on, everything is sent off with the
     * default greeting, empty music values and current-location markers. Fresh arrays are used, so
     * the fields are not modified here. If it is off, the service, weather, tone and greeting
     * flags are sent on, while schedule and audio keep their remembered values.
     */
    private void onHelloSwitchClick(View view) {
        if (helloSwitch.getCheckedState()) {
            VoiceSettings voiceSettings = new VoiceSettings(false, false, false, false, false, false);
            voiceSettings.setToneSelected(false);
            voiceSettings.setHelloStringSelected(false);
            voiceSettings.setHelloString(HELLO_MORNING);
            session.updateGreetingStates(voiceSettings, new String[3], new String[] {CURRENT_LOCATION, CURRENT_LOCATION, CURRENT_LOCATION});
        } else {
            VoiceSettings voiceSettings = new VoiceSettings(true, true, scheduleSelected, audioSelected, false, false);
            voiceSettings.setToneSelected(true);
            voiceSettings.setHelloStringSelected(true);
            voiceSettings.setHelloString(helloString);
            session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
        }
    }

    /**
     * Same request as the current state with only the tone flag inverted. The following switch
     * handlers use the same pattern for their own flag.
     */
    private void onToneSwitchClick(View view) {
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(!toneSelected);
        voiceSettings.setHelloStringSelected(helloStringSelected);
        voiceSettings.setHelloString(helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
    }

    private void onHelloStringSwitchClick(View view) {
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(toneSelected);
        voiceSettings.setHelloStringSelected(!helloStringSelected);
        voiceSettings.setHelloString(helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
    }

    private void onHelloEditClick(View view) {
        showHelloDialog();
    }

    private void onWeatherSwitchClick(View view) {
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, !weatherSelected, scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(toneSelected);
        voiceSettings.setHelloStringSelected(helloStringSelected);
        voiceSettings.setHelloString(helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
    }

    private void onScheduleSwitchClick(View view) {
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, !scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(toneSelected);
        voiceSettings.setHelloStringSelected(helloStringSelected);
        voiceSettings.setHelloString(helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
    }

    private void onAudioSwitchClick(View view) {
        // Turning audio on when slot 0 is empty (no music chosen yet) sends nothing. performClick
        // fires the row's click listener, which opens the music picker. Choosing an item there
        // then turns audio on through selectMusicItem.
        if (!audioSelected && TextUtils.isEmpty(selectedValues[0])) {
            audioSwitch.performClick();
        } else {
            VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, !audioSelected, false, false);
            voiceSettings.setToneSelected(toneSelected);
            voiceSettings.setHelloStringSelected(helloStringSelected);
            voiceSettings.setHelloString(helloString);
            session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
        }
    }

    /**
     * Opens the weather panel at half height only when the sheet is hidden or collapsed. Each
     * opening allocates a new result list. The report code is appended on every click, even when
     * the sheet is already open.
     */
    private void onWeatherRowClick(View view) {
        bottomSheet.setAnchorPoint(0.5F);
        if (bottomSheet.getSheetState() == HwBottomSheet.SheetState.HIDDEN || bottomSheet.getSheetState() == HwBottomSheet.SheetState.COLLAPSED) {
            bottomSheet.setSheetState(HwBottomSheet.SheetState.ANCHORED);
            setSheetMask(View.VISIBLE, R.color.emui_mask_light_translucent);
            CommonUtils.hideKeyboard(MorningGreetingsActivity.this);
            bottomSheet.setIndicateEnable(true);
            weatherView.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.GONE);
            searchResults = new ArrayList<>();
            searchList.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        }
        // 增加运营信息上报 天气
        BiReporter.appendServiceDate("oper_key", "21301001");
    }

    /**
     * Nothing is shown here. The presenter answers with onMusicDataLoaded, which builds the first
     * level and opens the sheet.
     */
    private void onAudioRowClick(View view) {
        bottomSheet.setAnchorPoint(0.5F);

        // 显示二级界面
        session.requestMorningGreetingsAudio();
        // 增加运营信息上报 音乐
        BiReporter.appendServiceDate("oper_key", "21301002");
    }

    /**
     * At level 0 back closes the sheet. At level 1 it resets the level and feeds the cached
     * catalog and selection through onMusicDataLoaded again, which rebuilds the source list.
     */
    private void onBottomBackClick(View view) {
        // 音乐选择界面返回
        if (sheetState == 0) {
            hideMusicSheet();
            return;
        }
        // From the second level, returns to the first level and rebuilds the source list from the
        // cached catalog.
        sheetState = 0;
        onMusicDataLoaded(musicCatalog, musicSelection);
    }

    /**
     * The first press clears a non-empty query. Back on an empty query closes the sheet.
     */
    private void onSearchBackClick(View view) {
        // 天气选择界面返回
        if (searchEdit.getText().length() > 0) {
            searchEdit.setText("");
            searchList.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        } else {
            hideMusicSheet();
        }
    }

    /**
     * Reacts to the send action or an Enter key event. A trimmed, non-empty query is searched,
     * while blank input shows a toast. Returning false on both paths leaves further handling of
     * the key to the editor.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            CommonUtils.hideKeyboard(MorningGreetingsActivity.this);
            if (searchEdit.getText().toString().trim().length() > 0) {
                session.requestWeatherCity(searchEdit.getText().toString().trim());
                searchList.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            } else {
                ToastUtil.showShortToastText(getResources().getString(R.string.selfservice_seach_edit));
            }
            return false;
        }
        return false;
    }

    /**
     * While the search box has focus, the sheet expands to full height, above the keyboard. Losing
     * focus brings it back to half height.
     */
    private void onSearchFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            bottomSheet.setAnchorPoint(1.0F);
        } else {
            bottomSheet.setAnchorPoint(0.5F);
        }
    }

    private void onClearSearchClick(View view) {
        searchEdit.setText("");
        searchList.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * contentView is the mask that setSheetMask shows behind the sheet, so a tap outside the sheet
     * closes it.
     */
    private void onContentClick(View view) {
        hideMusicSheet();
    }

    private void onCurrentLocationClick(View view) {
        // Storing the marker in all three slots later makes applyState show the localized
        // current-location label.
        setLocation(CURRENT_LOCATION, CURRENT_LOCATION, CURRENT_LOCATION);
    }

    private void onBeijingClick(View view) {
        setLocation("北京", "北京", "北京");
    }

    private void onShanghaiClick(View view) {
        setLocation("上海", "上海", "上海");
    }

    /**
     * For this and the next preset, the province argument differs from the city, while the two
     * presets above repeat the city name in all three slots.
     */
    private void onGuangzhouClick(View view) {
        setLocation("广东", "广州", "广州");
    }

    private void onShenzhenClick(View view) {
        setLocation("广东", "深圳", "深圳");
    }

    /**
     * 遮罩
     *
     * @param contentVisibility 遮罩可见性
     * @param color 颜色
     */
    private void setSheetMask(int contentVisibility, int color) {
        contentView.setVisibility(contentVisibility);
        setStatusBarColor(ContextCompat.getColor(MorningGreetingsActivity.this, color));
    }

    /**
     * 状态返回
     *
     * @param isTriggeredByMessage boolean
     * @param states VoiceSettings
     * @param audioValue AudioValue
     * @param locationList LocationInfo
     */
    public void onStateLoaded(boolean isTriggeredByMessage, VoiceSettings states, MusicItem.AudioValue audioValue,
        List<MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo> locationList) {
        // 服务开关
        switchEnabled = states.isSwitchEnable();
        if (!isTriggeredByMessage) {
            session.controlTts(switchEnabled);
        }

        // 开关状态
        toneSelected = states.isToneSelected();
        helloStringSelected = states.isHelloStringSelected();
        helloString = states.getHelloString();
        weatherSelected = states.isSelectedWeather();
        scheduleSelected = states.isSelectedSchedule();
        audioSelected = states.isSelectedAudio();
        runOnUiThread(() -> applyState(locationList, audioValue));
    }

    /**
     * Switch states are queued through messageHandler, while the greeting rows are shown or hidden
     * at once. Locations are copied only when at least three entries exist: province from entry 0,
     * city from entry 1, district from entry 2. audioValue fills selectedValues and the audio row
     * text.
     */
    private void applyState(List locationList, MusicItem.AudioValue audioValue) {
        sendSwitchMessage(switchEnabled);
        setHelloViewsVisible(switchEnabled);
        sendStateMessage(1, weatherSelected);
        sendStateMessage(2, scheduleSelected);
        sendStateMessage(3, audioSelected);

        // 开关
        sendStateMessage(4, toneSelected);
        sendStateMessage(5, helloStringSelected);

        if (locationList != null && locationList.size() >= 3) {
            selectedLocations[0] = ((MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo) locationList.get(
                0)).getProvince();
            selectedLocations[1] = ((MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo) locationList.get(
                1)).getCity();
            selectedLocations[2] = ((MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo) locationList.get(
                2)).getDistrict();
            // A district equal to the marker shows the localized current-location text. Otherwise
            // the district name itself is shown.
            if (TextUtils.equals(((MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo) locationList.get(
                2)).getDistrict(), CURRENT_LOCATION)) {
                currentLocationText = this.getString(R.string.hello_morning_current_location);
            } else {
                currentLocationText = ((MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo) locationList.get(
                    2)).getDistrict();
            }
            weatherSwitch.setRightSecondaryText(currentLocationText, true);
        }

        // 音乐
        selectedValues[0] = audioValue.getColumnType();
        selectedValues[1] = audioValue.getName();
        selectedValues[2] = audioValue.getMusicType();
        audioText = DoraConfigUtils.getMusicTitle(audioValue.getColumnType(), audioValue.getName());
        audioSwitch.setRightSecondaryText(audioText, true);

        // 上报信息
        if (firstLoad) {
            firstLoad = false;
            reportInitialOper();
        }
    }

    /**
     * Runs from the first applyState and again from onDestroy, so the settings are reported when
     * the screen opens and when it closes. With the service off, only one code is sent.
     */
    private void reportInitialOper() {
        if (switchEnabled) {
            BiReporter.appendServiceDate("oper_key", "21101001");

            reportSwitchOper(
                weatherSelected, "21101003", "21101004");
            reportSwitchOper(
                scheduleSelected, "21101005", "21101006");
            reportSwitchOper(
                audioSelected, "21101007", "21101008");

            // Location and audio texts are sent under their own keys, and only when not empty.
            if (!TextUtils.isEmpty(currentLocationText)) {
                BiReporter.appendServiceDate("21101009", currentLocationText);
            }

            if (!TextUtils.isEmpty(audioText)) {
                BiReporter.appendServiceDate("21101010", audioText);
            }
        } else {
            BiReporter.appendServiceDate("oper_key", "21101002");
        }
    }

    /**
     * Appends openOper when isOpen is true, otherwise closeOper, always under "oper_key".
     */
    private void reportSwitchOper(boolean isOpen, String openOper, String closeOper) {
        if (isOpen) {
            BiReporter.appendServiceDate("oper_key", openOper);
        } else {
            BiReporter.appendServiceDate("oper_key", closeOper);
        }
    }

    private void setHelloViewsVisible(boolean isVisible) {
        if (isVisible) {
            helloContentText.setVisibility(View.VISIBLE);
            helloContentLayout.setVisibility(View.VISIBLE);
            toneText.setVisibility(View.VISIBLE);
            toneLayout.setVisibility(View.VISIBLE);
        } else {
            helloContentText.setVisibility(View.GONE);
            helloContentLayout.setVisibility(View.GONE);
            toneText.setVisibility(View.GONE);
            toneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Equivalent to sendStateMessage with index 0. That message also toggles the greeting rows
     * when it is handled.
     */
    private void sendSwitchMessage(boolean isSelected) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = isSelected;
        messageHandler.sendMessage(msg);
    }

    private void sendStateMessage(int index, boolean isSelected) {
        Message msg = new Message();
        msg.what = index;
        msg.obj = isSelected;
        messageHandler.sendMessage(msg);
    }

    /**
     * Called by the presenter and by onBottomBackClick. It stores the data first so
     * refreshMusicData reads it on the main thread.
     */
    public void onMusicDataLoaded(DoraConfig.DataInfo catalog, MusicItem.AudioValue selectedAudio) {
        musicCatalog = catalog;
        musicSelection = selectedAudio;
        runOnUiThread(() -> refreshMusicData());
    }

    private void refreshMusicData() {
        resolveMusicData(musicCatalog, musicSelection);
        showMusicSheet();
    }

    /**
     * Both audio arguments hold the same value when called from refreshMusicData. A null result
     * from markSelectedItems keeps the current catalog.
     */
    private void resolveMusicData(DoraConfig.DataInfo catalog, MusicItem.AudioValue selectedAudio) {
        DoraConfig.DataInfo resolvedCatalog = DoraConfigUtils.markSelectedItems(catalog, selectedAudio, musicSelection);
        if (resolvedCatalog != null) {
            musicCatalog = resolvedCatalog;
        }
    }

    /**
     * Arguments are stored in slot order: province, city, district. The request is sent before the
     * panel is hidden.
     */
    private void setLocation(String provinceName, String cityName, String districtName) {
        selectedLocations[0] = provinceName;
        selectedLocations[1] = cityName;
        selectedLocations[2] = districtName;
        // 设置天气并回到1 页
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(toneSelected);
        voiceSettings.setHelloStringSelected(helloStringSelected);
        voiceSettings.setHelloString(helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
        weatherView.setVisibility(View.GONE);
        hideMusicSheet();
    }

    public void onSearchResults(List<String> cities) {
        runOnUiThread(() -> showSearchResults(cities));
    }

    /**
     * Shows the result list over the presets, drops the old entries and hands the new list to the
     * adapter.
     */
    private void showSearchResults(List cities) {
        searchList.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        searchResults.clear();
        searchResults = cities;
        searchAdapter.setCities(searchResults);
        searchAdapter.notifyDataSetChanged();
    }

    private LinearLayout topLayout;

    private RelativeLayout closeLayout;

    /**
     * Expects entries separated by a full-width comma, from district to province. For example
     * "A，B，C" gives province C, city B, district A. Fewer than three parts are ignored, and parts
     * after the third are not used.
     */
    private void applyLocationString(String value) {
        String[] locationArr = value.split("，");
        if (locationArr == null || locationArr.length <= 2) {
            return;
        }
        selectedLocations[0] = locationArr[2];
        selectedLocations[1] = locationArr[1];
        selectedLocations[2] = locationArr[0];

        // 设置天气并回到1 页
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(toneSelected);
        voiceSettings.setHelloStringSelected(helloStringSelected);
        voiceSettings.setHelloString(helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
        weatherView.setVisibility(View.GONE);
        hideMusicSheet();
    }

    /**
     * Shows the music panel with the mask and rebuilds the first level from the main page's entry
     * names only. Rows therefore carry no audio value until a source is opened. The sheet is
     * anchored only when it is hidden or collapsed.
     */
    public void showMusicSheet() {
        LogUtils.logDebug(TAG, "showDialog");
        contentPanel.setVisibility(View.VISIBLE);
        weatherView.setVisibility(View.GONE);
        bottomSheet.setIndicateEnable(true);
        setSheetMask(View.VISIBLE, R.color.emui_mask_light_translucent);
        // The list is cleared before the null checks, so a missing main page leaves the panel and
        // mask visible with no rows.
        musicItems.clear();
        if (musicCatalog == null || musicCatalog.getMainPage() == null
            || musicCatalog.getMainPage().getList() == null) {
            return;
        }
        String pageTitle = musicCatalog.getMainPage().getTitleName();
        bottomTitle.setText(pageTitle);
        List<DoraConfig.DataInfo.MainPageSection.SectionItem> sectionItems = musicCatalog.getMainPage().getList();
        for (int i = 0; i < sectionItems.size(); i++) {
            MusicItem item = new MusicItem();
            item.setName(sectionItems.get(i).getName());
            musicItems.add(item);
        }
        audioList.setVisibility(View.VISIBLE);
        // 更新音频播放源显示
        musicAdapter.notifyDataSetChanged();
        if (bottomSheet.getSheetState() == HwBottomSheet.SheetState.HIDDEN || bottomSheet.getSheetState()
            == HwBottomSheet.SheetState.COLLAPSED) {
            bottomSheet.setSheetState(HwBottomSheet.SheetState.ANCHORED);
            bottomSheet.setIndicateEnable(false);
        }
    }

    /**
     * Opens a text dialog prefilled with the current greeting. Input is limited to 20 characters,
     * and the tip text gets the bounds 1 and 20. Cancel only dismisses the dialog. Confirm sends
     * the edited text.
     */
    public void showHelloDialog() {
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setEditTextMode()
            .setEditText(helloString)
            .setEditHint(HELLO_MORNING)
            .setMaxLength(20)
            .setTipsMessage(this.getString(R.string.hello_morning_content_hello_length_tips, 1, 20))
            .setTitle(this.getString(R.string.hello_morning_content_hello)).addButton(
                this.getResources().getString(R.string.mermaid_cancel),
                this.getResources().getColor(R.color.emui_functional_blue), (dialogInterface, i) -> dismissDialog(dialogInterface, i)).addButton(
                    this.getResources().getString(R.string.common_confirm),
                    this.getResources().getColor(R.color.emui_functional_blue), (dialogInterface, i) -> onHelloConfirmed(builder, dialogInterface, i));
        DialogBuilder dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * helloString takes the edited text at once, before the presenter replies, and the
     * greeting-text flag is forced on in the request.
     */
    private void onHelloConfirmed(DialogBuilder.Builder builder, DialogInterface dialogInterface, int i) {
        VoiceSettings voiceSettings = new VoiceSettings(switchEnabled, weatherSelected, scheduleSelected, audioSelected, false, false);
        voiceSettings.setToneSelected(toneSelected);
        voiceSettings.setHelloStringSelected(true);
        helloString = builder.getEditTextContent();
        voiceSettings.setHelloString(helloString);
        LogUtils.logDebug(TAG, "helloString = " + helloString);
        session.updateGreetingStates(voiceSettings, selectedValues, selectedLocations);
        dialogInterface.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the presenter's listener and unbinds its service, then removes pending
        // switch messages so none reach the views after destruction. Last, it sends the closing
        // report.
        super.onDestroy();
        session.unRegisterListener();
        session.unbindRemoteService();
        messageHandler.removeCallbacksAndMessages(null);
        reportInitialOper();
    }

    /**
     * Closes either panel: it hides the keyboard and the sheet, then removes the mask and restores
     * the status bar color.
     */
    private void hideMusicSheet() {
        CommonUtils.hideKeyboard(MorningGreetingsActivity.this);
        bottomSheet.setSheetState(HwBottomSheet.SheetState.HIDDEN);
        bottomSheet.setIndicateEnable(false);
        setSheetMask(View.GONE, R.color.emui_color_subbg);
    }

    @Override
    public void onBackPressed() {
        // While the mask is visible, back only closes the sheet. With the service on but weather,
        // schedule and audio all off, a tips dialog is shown instead of leaving. Otherwise the
        // screen finishes.
        if (contentView.getVisibility() == View.VISIBLE) {
            hideMusicSheet();
        } else if (switchEnabled && !weatherSelected && !scheduleSelected && !audioSelected) {
            DoraConfigUtils.showBackTipsDialog(this);
        } else {
            finish();
        }
    }
}
