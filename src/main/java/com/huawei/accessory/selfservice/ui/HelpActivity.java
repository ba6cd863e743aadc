/*
 * Shows the self-service help screen for one accessory product, picked by the "prodId" intent
 * extra. The screen has a product header, a grid of introduction and experience cards from the
 * bundled knowledge.json asset, and a top-FAQ section appended from a network response. Two
 * requests go through HelpPresenter, and results come back to onResult: tag 1 carries FAQ items
 * and tag 2 carries device-right (warranty) data. A Bluetooth connection listener, registered
 * under the current device SN, repeats the warranty query on each connect and hides the warranty
 * header on disconnect or failure. The listener is removed in onDestroy. A per-device "read" flag
 * in shared preferences decides which cards are shown, and updateWarranty sets that flag.
 */
package com.huawei.accessory.selfservice.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.selfservice.adapter.HelpAdapter;
import com.huawei.accessory.selfservice.model.Experience;
import com.huawei.accessory.selfservice.model.Faq;
import com.huawei.accessory.selfservice.model.Introduction;
import com.huawei.accessory.selfservice.model.ListEntry;
import com.huawei.accessory.selfservice.model.ProductResponse;
import com.huawei.accessory.selfservice.model.WarrantyInfo;
import com.huawei.accessory.selfservice.model.BannerItem;
import com.huawei.accessory.selfservice.model.SectionTitle;
import com.huawei.accessory.selfservice.model.CountryGroup;
import com.huawei.accessory.selfservice.model.Product;
import com.huawei.accessory.selfservice.model.ResponseBean;
import com.huawei.accessory.selfservice.common.DataCallback;
import com.huawei.accessory.selfservice.common.UrlChecker;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.SecretKeyUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.DateUtils;
import com.huawei.accessory.utils.LanguageUtil;
import com.huawei.accessory.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity implements DataCallback<ResponseBean> {
    private FrameLayout backButton;
    private RecyclerView recyclerView;
    private ImageView productImage;
    private TextView nameText;
    private TextView sloganText;
    private TextView endDateText;
    private TextView repScopeText;
    private LinearLayout warrantyLayout;
    private LinearLayout searchLayout;
    private String deviceName;
    private int imageResId;
    private HelpPresenter listener;
    private String productId;
    private HelpAdapter adapter;
    private List<Object> itemList;
    private GridLayoutManager layoutManager;
    /**
     * The experience id left out of the list for products outside the ZA08/ZA09/ZAA4 branches: "1"
     * once the read flag is set, "5" before.
     */
    private String fullScopeType = "1";
    private String defaultScopeType = "5";
    /**
     * Compared case-insensitively with WarrantyInfo.getWarrStatus(), so both "w" and "W" count as
     * a valid warranty.
     */
    private String validWarrantyStatus = "w";
    /**
     * subProdId values that select the silver or red image for the "HUAWEI FreeBuds 4" and
     * "Hero-E" device names.
     */
    private String silverSubId = "01";
    private String redSubId = "02";
    /**
     * Introduction ids. Once the device is read, only "11" and "13" are kept. Before that, every
     * id except "13" is shown, and updateWarranty later swaps the "13" card in.
     */
    private String recommendSectionId = "11";
    private String skillSectionId = "13";
    private String topRequestionId = "14";
    /**
     * Experience ids, compared with Experience.getId() to choose which experience cards each
     * product shows.
     */
    private String typeOneId = "1";
    private String typeTwoId = "2";
    private String typeThreeId = "3";
    private String typeFourId = "4";
    private String typeFiveId = "5";
    private int spanOne = 1;
    /**
     * Works out to 2, the itemList position that updateWarranty overwrites with the "13"
     * introduction. Index 0 is the recommend section title, so index 2 is the second introduction
     * added in initData.
     */
    private int titleSlotIndex = spanOne + spanOne;
    /**
     * itemList position that updateWarranty replaces with the type-5 experience once the read flag
     * is first set.
     */
    private int experienceSlotIndex = 6;

    /**
     * Tied to the SPP connection of the current device SN. It is registered in initView only when
     * the network is up and an SN exists, and removed in onDestroy.
     */
    private AccessoryBluetoothDevice.ConnectionListener bluetoothCallback =
        new AccessoryBluetoothDevice.ConnectionListener() {
            @Override
            public void onConnectStarted() {

            }

            @Override
            public void onReconnecting() {
            }

            @Override
            public void onConnected() {
                // A connection that arrives after the screen opens starts the same device-right
                // request that initView makes for an already connected device.
                queryDeviceRight();
            }

            @Override
            public void onDisconnected() {
                showWarranty(false);
            }

            @Override
            public void onConnectionFailed() {
                showWarranty(false);
            }
        };

    /**
     * The presenter must exist before initView, because initView may call getTopFaq and
     * queryDeviceRight right away, and both use listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        listener = new HelpPresenter(this);
        // productId may be null if the extra is absent. The string comparisons put the literal
        // first so they stay null-tolerant, but getIntroductions and getExperiences call
        // prodId.equals directly.
        productId = getIntent().getStringExtra("prodId");
        initView();
    }

    /**
     * init view
     *
     */
    public void initView() {
        backButton = findViewById(R.id.fl_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        productImage = findViewById(R.id.imageView_product);
        nameText = findViewById(R.id.tv_name);
        sloganText = findViewById(R.id.tv_slogan);
        endDateText = findViewById(R.id.tv_end_data);
        repScopeText = findViewById(R.id.tv_rep_scope);
        warrantyLayout = findViewById(R.id.ll_warranty);
        // The slogan shows until showWarranty(true) hides it in favour of the warranty block. The
        // same three-way product split is used for the default image in initData.
        if ("ZA08".equals(productId)) {
            sloganText.setText(R.string.help_otter);
        } else if ("ZA09".equals(productId) || "ZAA4".equals(productId)) {
            sloganText.setText(R.string.help_hero);
        } else {
            sloganText.setText(R.string.help_mermaid);
        }
        searchLayout = findViewById(R.id.ll_seach);

        searchLayout.setVisibility(View.VISIBLE);
        // Clicks go through onSearchClick, where ClickThrottle drops rapid repeat taps before the
        // external search screen is launched.
        searchLayout.setOnClickListener(this::onSearchClick);
        // initData must run after all findViewById calls, because it writes into productImage and
        // nameText and attaches the adapter to recyclerView.
        initData();

        // With no network, neither request is sent and the Bluetooth listener is not registered.
        // Only a toast appears, and the warranty block keeps its layout-defined visibility.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(DeviceInfoManager.getInstance().getDeviceSn())) {
                // When the device is already connected, the warranty query runs now, because
                // onConnected only fires on later connections.
                if (BluetoothDeviceManager.getInstance().isConnected(DeviceInfoManager.getInstance().getDeviceSn())) {
                    queryDeviceRight();
                }
                BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(),
                    bluetoothCallback);
            }
            // The FAQ request is sent whether or not a device SN exists. Its results are appended
            // after the third section title.
            getTopFaq();
        } else {
            ToastUtil.showShortToastText(getResources().getString(R.string.network_unavailable));
        }
    }

    private void onSearchClick(View view) {
        if (!ClickThrottle.isFastClick()) {
            startSearchActivity();
        }
    }

    /**
     * Fills the header and builds the static card list in three sections (recommend, skill, top
     * questions), then sets up a grid whose span sizes depend on the item type.
     */
    private void initData() {
        if ("ZA08".equals(productId)) {
            imageResId = R.mipmap.otter_standard;
        } else if ("ZA09".equals(productId) || "ZAA4".equals(productId)) {
            imageResId = R.mipmap.hero_standard;
        } else {
            imageResId = R.mipmap.img_white;
        }

        deviceName = getIntent().getStringExtra("deviceName");
        String subProdId = getIntent().getStringExtra("subProdId");
        // A device name and subProdId pair can replace the product-based default image. An empty
        // subProdId keeps the default. For example, "HUAWEI FreeBuds 4i" with "03" picks
        // otter_red, and any other non-empty value picks otter_standard.
        if ("HUAWEI FreeBuds Pro".equals(deviceName)) {
            if (!TextUtils.isEmpty(subProdId)) {
                if ("02".equals(subProdId)) {
                    imageResId = R.mipmap.img_black;
                } else if ("00".equals(subProdId)) {
                    imageResId = R.mipmap.img_m1;
                } else {
                    imageResId = R.mipmap.img_white;
                }
            }
        } else if ("HUAWEI FreeBuds 4i".equals(deviceName)) {
            if (!TextUtils.isEmpty(subProdId)) {
                if ("02".equals(subProdId)) {
                    imageResId = R.mipmap.otter_black;
                } else if ("03".equals(subProdId)) {
                    imageResId = R.mipmap.otter_red;
                } else {
                    imageResId = R.mipmap.otter_standard;
                }
            }
        } else if ("HUAWEI FreeBuds 4".equals(deviceName) || "Hero-E".equals(deviceName)) {
            if (!TextUtils.isEmpty(subProdId)) {
                if (silverSubId.equals(subProdId)) {
                    imageResId = R.mipmap.hero_silver;
                } else if (redSubId.equals(subProdId)) {
                    imageResId = R.mipmap.hero_red;
                } else {
                    imageResId = R.mipmap.hero_standard;
                }
            }
        } else {
            LogUtils.logDebug("HelpActivity", "deviceName is null");
        }

        // imageResId is always set by this point, because the first if/else chain covers every
        // productId.
        productImage.setImageResource(imageResId);
        if (deviceName != null) {
            nameText.setText(deviceName);
        }

        // The list is cleared rather than recreated, so the span lookup and adapter keep pointing
        // at the same instance.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        itemList.clear();
        itemList.add(new SectionTitle(getResources().getString(R.string.help_recommend)));

        // The read flag is stored under the encoded device name, the same key that updateWarranty
        // reads and sets. With no device name the flag is treated as unread.
        String deviceSn = DeviceInfoManager.getInstance().getDeviceName();
        boolean isReaded = false; // 消息是否已读
        if (!TextUtils.isEmpty(deviceSn)) {
            isReaded = SharedPreferenceUtils.get(DeviceIdEncoder.encode(deviceSn), false);
        }

        List<Introduction> introductions = getIntroductions(productId);
        for (Introduction introduction : introductions) {
            // When read, every branch keeps only introductions with id "11" or "13". When unread,
            // every branch keeps all introductions except "13".
            if (isReaded) {
                if ("ZA08".equals(productId)) {
                    if (!recommendSectionId.equals(introduction.getId()) && !skillSectionId
                        .equals(introduction.getId())) {
                        continue;
                    }
                } else if (!"ZA09".equals(productId) && !"ZAA4".equals(productId)) {
                    if (!recommendSectionId.equals(introduction.getId()) && !skillSectionId
                        .equals(introduction.getId())) {
                        continue;
                    }
                } else {
                    if (!recommendSectionId.equals(introduction.getId()) && !skillSectionId
                        .equals(introduction.getId())) {
                        continue;
                    }
                }
                itemList.add(introduction);
            } else {
                if ("ZA08".equals(productId)) {
                    if (!skillSectionId.equals(introduction.getId())) {
                        itemList.add(introduction);
                    }
                } else if (!"ZA09".equals(productId) && !"ZAA4".equals(productId)) {
                    if (!skillSectionId.equals(introduction.getId())) {
                        itemList.add(introduction);
                    }
                } else {
                    if (!skillSectionId.equals(introduction.getId())) {
                        itemList.add(introduction);
                    }
                }
            }
        }

        itemList.add(new SectionTitle(getResources().getString(R.string.help_skill)));
        List<Experience> experiences = getExperiences(productId);

        // For example, when read, scopeType is "1", so the default-branch products show every
        // experience except id "1". When unread, they show every experience except id "5".
        String scopeType = isReaded ? fullScopeType : defaultScopeType;
        for (Experience experience : experiences) {
            // ZA08 always shows three experiences: ids 3, 4 and 5 when read, or ids 1, 2 and 3
            // when unread.
            if ("ZA08".equals(productId)) {
                if (isReaded) {
                    if (!typeThreeId.equals(experience.getId()) && !typeFourId.equals(experience.getId())
                        && !typeFiveId.equals(experience.getId())) {
                        continue;
                    }
                    itemList.add(experience);
                } else {
                    if (!typeOneId.equals(experience.getId()) && !typeTwoId.equals(experience.getId())
                        && !typeThreeId.equals(experience.getId())) {
                        continue;
                    }
                    itemList.add(experience);
                }
            } else if (!"ZA09".equals(productId) && !"ZAA4".equals(productId)) {
                if (!scopeType.equals(experience.getId())) {
                    itemList.add(experience);
                }
            } else {
                // ZA09 and ZAA4 show experiences 1 to 4 whatever the read state.
                if (!typeOneId.equals(experience.getId()) && !typeTwoId.equals(experience.getId())
                    && !typeThreeId.equals(experience.getId()) && !typeFourId.equals(experience.getId())) {
                    continue;
                }
                itemList.add(experience);
            }
        }
        // Top-FAQ items from onResult (tag 1) are added after this title through adapter.addItems.
        itemList.add(new SectionTitle(getResources().getString(R.string.help_top_requestion)));

        adapter = new HelpAdapter(this, itemList, deviceName, productId);
        final int span = 4;
        int spans = 0;
        // ZA08 uses a 6-column grid and every other product uses 4 columns. The lookup below
        // divides these totals among the card types.
        if ("ZA08".equals(productId)) {
            spans = 6;
        } else {
            spans = span;
        }
        layoutManager = new GridLayoutManager(this, spans);

        int finalSpans = spans;
        // Titles and banners take the full row. Introductions take half a row (3 of 6, or 2 of 4).
        // Experiences take 2 of 6 on ZA08, so three per row, and 1 of 4 elsewhere, so four per
        // row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int result = 0;
                // Positions outside itemList, and item types not listed below, fall through with a
                // span size of 0.
                if (itemList == null || itemList.size() <= 0 || position >= itemList.size()) {
                    return result;
                }

                Object cur = itemList.get(position);
                if (cur instanceof BannerItem) {
                    result = finalSpans;
                } else if (cur instanceof SectionTitle) {
                    result = finalSpans;
                } else if (cur instanceof Introduction) {
                    result = finalSpans / 2;
                } else if (cur instanceof Experience) {
                    if ("ZA08".equals(productId)) {
                        result = finalSpans / 3;
                    } else {
                        result = finalSpans / 4;
                    }
                } else if (cur instanceof ListEntry.EntryTitle) {
                    result = finalSpans;
                }
                return result;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the introductions of the first-or-later product in the asset whose id equals prodId,
     * tagging each with the country group of the current country. It returns an empty list when
     * the asset is empty, unparsable or has no country groups, or when no product matches.
     */
    private List<Introduction> getIntroductions(String prodId) {
        List<Introduction> data = new ArrayList<>();

        // The asset is read and parsed on every call, and the same happens in getExperiences. Each
        // call therefore returns separately parsed objects.
        String jsonContent = SecretKeyUtils.readAssetFile("knowledge.json", this);
        jsonContent = SecretKeyUtils.normalizeString(jsonContent);
        if (TextUtils.isEmpty(jsonContent)) {
            return data;
        }
        ProductResponse response = CommonUtils.parseJson(jsonContent, ProductResponse.class);
        if (response == null) {
            return data;
        }
        List<CountryGroup> countryGroups = response.getCountryGroups();
        if (countryGroups == null) {
            return data;
        }

        String country = LanguageUtil.getCountry();
        String groupId = "";

        // The first group whose country list contains the current country wins. If none matches,
        // groupId stays as the empty string.
        for (CountryGroup group : countryGroups) {
            if (group.getCountries().contains(country)) {
                groupId = group.getId();
                break;
            }
        }

        List<Product> products = response.getData();
        // The loop does not break, so if several products share the id, the last match's
        // introductions are returned.
        for (Product product : products) {
            if (prodId.equals(product.getProductId())) {
                data = product.getIntroductions();
                for (Introduction introduction : data) {
                    introduction.setCountryGroupId(groupId);
                }
            }
        }
        return data;
    }

    /**
     * Works like getIntroductions, but returns the matching product's experiences tagged with the
     * country group id.
     */
    private List<Experience> getExperiences(String prodId) {
        List<Experience> exps = new ArrayList<>();
        String jsonContent = SecretKeyUtils.readAssetFile("knowledge.json", this);
        jsonContent = SecretKeyUtils.normalizeString(jsonContent);
        if (TextUtils.isEmpty(jsonContent)) {
            return exps;
        }
        ProductResponse response = CommonUtils.parseJson(jsonContent, ProductResponse.class);
        if (response == null) {
            return exps;
        }
        List<CountryGroup> countryGroups = response.getCountryGroups();
        if (countryGroups == null) {
            return exps;
        }

        String country = LanguageUtil.getCountry();
        String groupId = "";

        for (CountryGroup group : countryGroups) {
            if (group.getCountries().contains(country)) {
                groupId = group.getId();
                break;
            }
        }

        List<Product> products = response.getData();
        for (Product product : products) {
            if (prodId.equals(product.getProductId())) {
                exps = product.getExperiences();
                for (Experience exp : exps) {
                    exp.setCountryGroupId(groupId);
                }
            }
        }
        return exps;
    }

    /**
     * getTopFaq
     *
     */
    public void getTopFaq() {
        // Returns quietly when no FAQ serving configuration is available, so the FAQ section keeps
        // only its title.
        Faq.FaqServing faqService = CommonUtils.getTopFaqServing(this);
        if (faqService == null) {
            return;
        }

        final String serviceUrl = faqService.getHost() + faqService.getApi();
        // The joined host + API URL must pass the domain allowlist before any request is sent.
        // Otherwise an error is logged and nothing is fetched.
        if (TextUtils.isEmpty(serviceUrl) || !UrlChecker.isAllowedDomain(serviceUrl)) {
            LogUtils.logError("HelpActivity", "serviceUrl is empty or check domain error");
            return;
        }

        final String catCode = "3";
        final String pageNum = "1";
        // Tag 1 routes the response to the FAQ branch of onResult. The literal category code and
        // page number are passed through to the request builder.
        listener.fetchData(listener.buildWarrantyRequest(catCode, pageNum, faqService, productId), serviceUrl, 1);
    }

    /**
     * Sends the device-right request (tag 2). Any local failure, such as a missing config, an
     * empty device name or a rejected URL, hides the warranty block instead.
     */
    private void queryDeviceRight() {
        Faq.FaqServing faqService = CommonUtils.getTopFaqServing(this);
        if (faqService == null) {
            return;
        }
        // Only the host is taken from the FAQ config. The path is fixed here instead of using
        // faqService.getApi().
        final String suffix = "ccps/getDeviceRight/1";
        final String serviceUrl = faqService.getHost() + suffix;

        final String deviceName = DeviceInfoManager.getInstance().getDeviceName();
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(serviceUrl) || !UrlChecker
            .isAllowedDomain(serviceUrl)) {
            showWarranty(false);
            return;
        }

        // Language and country come from the FAQ config, not from the device locale.
        listener.fetchData(listener.buildRightRequest(deviceName, faqService.getLanguage(),
            faqService.getCountry()), serviceUrl, 2);
    }

    /**
     * onResult
     *
     * @param responseBean data
     * @param loadTag  request tag, 1 for top faq, 2 for device right
     */
    @Override
    public void onResult(ResponseBean responseBean, int loadTag) {
        // Tags match those passed to fetchData: 1 comes from getTopFaq and 2 from
        // queryDeviceRight. Any other tag is ignored.
        if (loadTag == 1) {
            if (itemList == null || responseBean == null || responseBean.getResponseData() == null || responseBean
                .getResponseData().getrList() == null) {
                return;
            }
            // An empty FAQ list adds nothing, so the section is left with its title only.
            if (responseBean.getResponseData().getrList().size() > 0) {
                adapter.addItems(responseBean.getResponseData().getrList());
            }
        } else if (loadTag == 2) {
            // A device-right response without right data is treated as no warranty and hides the
            // block.
            if (responseBean == null || responseBean.getResponseData() == null
                || responseBean.getResponseData().getRight() == null) {
                showWarranty(false);
                return;
            }
            updateWarranty(responseBean.getResponseData().getRight());
        }
    }

    /**
     * onError
     *
     * @param errorResponse data
     */
    @Override
    public void onError(String errorResponse) {
        // Every request error, whichever tag it belongs to, shows the same network toast and
        // leaves the current UI state unchanged.
        ToastUtil.showShortToastText(getResources().getString(R.string.network_unavailable));
    }

    /**
     * Picks the "BS03" entry as the warranty record. On the first qualifying response it marks the
     * device as read and swaps cards into the grid. It then shows or hides the warranty header.
     */
    private void updateWarranty(List<WarrantyInfo> data) {
        WarrantyInfo outWarranty = null;
        // Only the first "BS03" entry is used. If none exists, outWarranty stays null, and both
        // date checks below return false.
        for (WarrantyInfo info : data) {
            if ("BS03".equals(info.getServiceCatCode())) {
                outWarranty = info;
                break;
            }
        }

        final String deviceName = DeviceInfoManager.getInstance().getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            boolean isReaded = SharedPreferenceUtils.get(DeviceIdEncoder.encode(deviceName), false);
            // The swap runs once per device name. It needs an unread flag, a warranty start date
            // more than 30 days back, a built adapter, and more than 5 list items so that index 2
            // exists.
            if (!isReaded && isStartDateOld(outWarranty) && adapter != null && itemList.size() > 5) {
                // 消息已读
                SharedPreferenceUtils.put(DeviceIdEncoder.encode(deviceName), true);
                List<Introduction> introductions = getIntroductions(productId);
                for (Introduction introduction : introductions) {
                    if (skillSectionId.equals(introduction.getId()) && TypeUtils.isZa07(productId)) {
                        // The four checks together cover ZA07-type, ZA08/ZB05-type, ZA09-type and
                        // ZAA4 products. For these, the "13" introduction replaces the item at
                        // index 2. Other products get no introduction swap.
                        itemList.set(titleSlotIndex, introduction);
                    }
                    if (skillSectionId.equals(introduction.getId()) && TypeUtils.isZa08OrZb05(productId)) {
                        itemList.set(titleSlotIndex, introduction);
                    }
                    if (skillSectionId.equals(introduction.getId()) && TypeUtils.isZa09(productId)) {
                        itemList.set(titleSlotIndex, introduction);
                    }
                    if (skillSectionId.equals(introduction.getId()) && "ZAA4".equals(productId)) {
                        itemList.set(titleSlotIndex, introduction);
                    }
                }

                List<Experience> experiences = getExperiences(productId);
                for (Experience experience : experiences) {
                    // The type-5 swap applies only to products TypeUtils treats as ZA07, and only
                    // when the list reaches experienceSlotIndex.
                    if (typeFiveId.equals(experience.getId()) && TypeUtils.isZa07(productId)
                        && itemList.size() > experienceSlotIndex) {
                        itemList.set(experienceSlotIndex, experience);
                        break;
                    }
                }

                // A full refresh is needed because items were replaced in place rather than
                // through positional notifications.
                adapter.notifyDataSetChanged();
            }
        }

        // Visibility is decided by the warranty record alone, whether or not the swap above ran.
        if (outWarranty != null && isWarrantyValid(outWarranty)) {
            // endDateText receives the device-SN label followed by the device name, not an end
            // date.
            endDateText.setText(getResources().getString(R.string.help_device_sn) + deviceName);
            repScopeText.setText(getResources().getString(R.string.help_under_warranty));
            showWarranty(true);
        } else {
            showWarranty(false);
        }
    }

    /**
     * The warranty block and the slogan are mutually exclusive. Showing one always hides the
     * other.
     */
    private void showWarranty(boolean isShow) {
        warrantyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        sloganText.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * True when the warranty start date lies more than 30 days in the past. A null record or an
     * empty date gives false.
     */
    private boolean isStartDateOld(WarrantyInfo info) {
        if (info == null) {
            return false;
        }
        String startDate = info.getStartDate();
        if (TextUtils.isEmpty(startDate)) {
            return false;
        }
        long current = System.currentTimeMillis();
        long start = DateUtils.parseSlashDate(startDate);
        long diff = (current - start) / 1000;
        final int days = 30;
        final int hoursPerDay = 24;
        final int minutesPerHour = 60;
        final int secondsPerMinute = 60;
        // 30 × 24 × 60 × 60 = 2,592,000 seconds. It fits in int before widening to long. For
        // example, a start date 31 days ago gives diff of about 2,678,400, which is greater, so
        // the result is true.
        final long seconds = days * hoursPerDay * minutesPerHour * secondsPerMinute;
        return diff > seconds;
    }

    /**
     * A warranty counts as valid only when the end date is still in the future and the status
     * equals "w" ignoring case. A null record, or an empty end date or status, is invalid.
     */
    private boolean isWarrantyValid(WarrantyInfo info) {
        if (info == null) {
            return false;
        }
        String endDate = info.getEndDate();
        if (TextUtils.isEmpty(endDate)) {
            return false;
        }

        String status = info.getWarrStatus();
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        long current = System.currentTimeMillis();
        long end = DateUtils.parseSlashDate(endDate);
        // Comparing the difference with zero means an end date equal to the current millisecond
        // already counts as expired.
        return (current - end) < 0 && validWarrantyStatus.equalsIgnoreCase(status);
    }

    /**
     * Opens the search screen of a separate package through an explicit component, passing the
     * current product id as "prodId".
     */
    private void startSearchActivity() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.productfeature.selfservicesearch.SearchActivity");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("prodId", productId);
        intent.setComponent(new ComponentName("com.huawei.smartaudioplugin",
                "com.huawei.productfeature.selfservicesearch.ui.SearchActivity"));
        // If the target package or activity is not installed, the tap only logs a debug line and
        // the user sees no feedback.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug("HelpActivity", "intent start SearchActivity ActivityNotFoundException");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the current device SN. This matches the registration only if the SN has
        // not changed since initView.
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(),
                bluetoothCallback);
    }
}
