/*
 * Shows a knowledge article in one WebView and, when a video exists, a second WebView behind a
 * cover image and play controls. onCreate inflates the layout and calls initViews, which binds the
 * views; parseIntent then fills the shared URL, knowledge-id, title and background fields, either
 * from a bundled JSON asset or from the intent's extras. If an article id and URL were found, both
 * WebViews are prepared and requestKnowledge asks DataRequester for the article and then the
 * video. The article reply is loaded at once, while the video reply only stores videoPlayUrl until
 * onClick loads it. A Bluetooth connection listener and the article's load progress together
 * decide whether the update button, which opens AudioOtaCheckActivity, is shown.
 * releaseRegistrations undoes the registrations on destroy and before onResume rebuilds the
 * screen.
 */
package com.huawei.accessory.selfservice.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.selfservice.model.HomeData;
import com.huawei.accessory.selfservice.model.KnowledgeResponse;
import com.huawei.accessory.selfservice.model.Faq;
import com.huawei.accessory.selfservice.model.CleaningGuide;
import com.huawei.accessory.selfservice.model.Experience;
import com.huawei.accessory.selfservice.model.Introduction;
import com.huawei.accessory.selfservice.model.Serving;
import com.huawei.accessory.selfservice.common.UrlChecker;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.SecretKeyUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ThemeHelper;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.network.ReqCallBack;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LanguageUtil;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Also serves as the click listener for the play icon, the confirm and cancel texts, the back area
 * and the update button; onClick tells them apart by view id.
 */
public class KnowledgeViewActivity extends PluginActivity implements View.OnClickListener {
    /**
     * Holds the value of CommonUtils.isQualifiedDevice() taken in onCreate. onResume calls it
     * again and rebuilds the whole screen when the two differ.
     */
    public boolean nightMode;

    private static final String TAG = "KnowledgeViewActivity";

    /**
     * Event code sent to BiReporter when playback is started from the play icon on Wi-Fi.
     */
    private static final String BI_PLAY_BY_ICON = "10301009";

    /**
     * Event code sent to BiReporter when playback is started from the confirm text, which is
     * offered instead of direct play when the network is not Wi-Fi.
     */
    private static final String BI_PLAY_BY_CONFIRM = "10301010";

    /**
     * Intent extra read in the video reply to pick the cover image. PROD_ID_HERO selects
     * img_video_bg_hero, and any other value, or none, selects img_video_bg.
     */
    private static final String KEY_PROD_ID = "prodId";

    private static final String PROD_ID_HERO = "ZA09";

    /**
     * Created in initViews before parseIntent runs; its fetch call issues both knowledge requests.
     */
    private DataRequester dataRequester;

    /**
     * Set by parseIntent. initViews prepares the WebViews and sends any request only when both
     * this and textUrl are non-empty.
     */
    private String textKnowledgeId;

    /**
     * First entry URL from the video reply; it stays null until such a reply arrives, and onClick
     * loads nothing while it is null.
     */
    private String videoPlayUrl;

    private String textUrl;

    /**
     * Endpoint for the video lookup. requestKnowledge returns without a request when it is empty,
     * so the screen then shows only the article.
     */
    private String videoUrl;

    private String videoKnowledgeId;

    /**
     * Wall-clock time of the latest onResume, reported with the page name in onStop.
     */
    private long resumeTime;

    private TextView titleView;

    private ImageView backgroundImage;

    private RelativeLayout emptyLayout;

    private WebView textWebView;

    private WebView videoWebView;

    private ScrollView scrollView;

    private TextView updateButton;

    /**
     * Id of the Experience or Introduction item passed in. The update button appears only when it
     * is "3", and the comparisons are written as "3".equals(faqId) so a null id simply compares
     * false.
     */
    private String faqId = "";

    private FrameLayout videoContainer;

    /**
     * Overlay on the video cover. Its colour depends on whether the network is Wi-Fi, and it hides
     * when the video page finishes loading.
     */
    private RelativeLayout maskLayout;

    private ImageView playButton;

    private ImageView videoCover;

    private TextView tipsText;

    private TextView cancelText;

    private TextView confirmText;

    private RelativeLayout titleLayout;

    private ProgressBar loadingProgress;

    /**
     * Becomes true on the first progress callback of the article page. From then on, onConnected
     * may show the update button.
     */
    private boolean pageLoaded = false;

    /**
     * Copies the first serving's article and video URLs, the title and both knowledge ids into the
     * fields, so the guide needs at least one serving. With localizeKnowledgeIds set, ids in a
     * locale other than simplified Chinese have every "zh-cn" replaced by "en-us", e.g. "zh-cn-12"
     * becomes "en-us-12".
     */
    private void applyCleaningGuide(CleaningGuide headphonesCleaning, boolean localizeKnowledgeIds) {
        textUrl = headphonesCleaning.getServings().get(0).getUrl();
        videoUrl = headphonesCleaning.getServings().get(0).getVideoUrl();
        titleView.setText(getTitleText(headphonesCleaning.getTitle()));
        textKnowledgeId = headphonesCleaning.getTextKnowledgeId();
        videoKnowledgeId = headphonesCleaning.getVideoKnowledgeId();
        if (localizeKnowledgeIds) {
            // Both ids must carry the prefix; if only one does, neither is changed, so text and
            // video stay in the same language.
            if (!LanguageUtil.isSimplifiedChinese(this) && textKnowledgeId.startsWith("zh-cn") && videoKnowledgeId.startsWith("zh-cn")) {
                textKnowledgeId = textKnowledgeId.replace("zh-cn", "en-us");
                videoKnowledgeId = videoKnowledgeId.replace("zh-cn", "en-us");
            }
        }
    }

    /**
     * A FunctionSource extra from 1 to 4 picks a bundled JSON asset. Without that extra, the
     * extras are checked for a search entry and for an Experience or Introduction under "faq". Any
     * other FunctionSource value leaves every field unset, so initViews loads nothing.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is returned when the extra is absent, which sends control to the extras branch.
            int intExtra = intent.getIntExtra("FunctionSource", -1);
            if (intExtra != -1) {
                switch (intExtra) {
                    case 1:
                        // Only the cleaning asset localizes its knowledge ids; the three
                        // health-alert assets keep the ids as stored.
                        applyCleaningGuide(loadKnowledgeJson("headphonescleaning.json"), true);
                        break;
                    case 2:
                        applyCleaningGuide(loadKnowledgeJson("otterheadsethealthalert.json"), false);
                        break;
                    case 3:
                        applyCleaningGuide(loadKnowledgeJson("mermaidheadsethealthalert.json"), false);
                        break;
                    case 4:
                        applyCleaningGuide(loadKnowledgeJson("heroheadsethealthalert.json"), false);
                        break;
                }
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String string = extras.getString("serviceSeach");
                    // A serviceSeach extra whose value equals its own key marks a search entry.
                    // The article URL is built from the top FAQ serving's host plus a fixed path,
                    // while the id and title come from the extras and the background image is
                    // hidden.
                    if (string != null && TextUtils.equals("serviceSeach", string)) {
                        Faq.FaqServing topFaqServing = CommonUtils.getTopFaqServing(DeviceInfoManager.getInstance().getAppContext());
                        // Without a FAQ serving there is no host, so parsing stops and the fields
                        // stay unset.
                        if (topFaqServing == null) {
                            return;
                        }
                        textUrl = topFaqServing.getHost() + "tkb/findAppKnowlegeDetails/1";
                        if (TextUtils.isEmpty(textUrl)) {
                            return;
                        }
                        textKnowledgeId = extras.getString("knowledgeId");
                        titleView.setText(extras.getString("deviceName"));
                        backgroundImage.setVisibility(View.GONE);
                    }
                    // The article and video URLs come from the first serving whose country group
                    // equals the item's countryGroupId. With no match, both stay null and
                    // initViews skips all loading.
                    if (extras.get("faq") instanceof Experience) {
                        Experience serving = (Experience) extras.get("faq");
                        if (serving == null) {
                            return;
                        }
                        textKnowledgeId = serving.getTextKnowledgeId();
                        videoKnowledgeId = serving.getVideoKnowledgeId();
                        List<Serving> servings = serving.getServings();
                        for (int i = 0; i < servings.size(); i++) {
                            if (servings.get(i).getCountryGroup().equals(serving.getCountryGroupId())) {
                                textUrl = servings.get(i).getUrl();
                                videoUrl = servings.get(i).getVideoUrl();
                                break;
                            }
                        }
                        faqId = serving.getId();
                        titleView.setText(getTitleText(serving.getTitle()));
                        backgroundImage.setImageResource(getMipmapId(serving.getBgIcon()));
                        // With no video id, the background image takes the video's place.
                        // Otherwise it is hidden and the data-warning texts start hidden until the
                        // video reply decides what to show.
                        if (TextUtils.isEmpty(videoKnowledgeId)) {
                            backgroundImage.setVisibility(View.VISIBLE);
                        } else {
                            backgroundImage.setVisibility(View.GONE);
                            setButtonsVisibility(View.GONE);
                        }
                    }
                    // Same steps as the Experience branch, read from an Introduction item.
                    if (extras.get("faq") instanceof Introduction) {
                        Introduction serving = (Introduction) extras.get("faq");
                        if (serving == null) {
                            return;
                        }
                        textKnowledgeId = serving.getTextKnowledgeId();
                        videoKnowledgeId = serving.getVideoKnowledgeId();
                        List<Serving> servings = serving.getServings();
                        for (int i = 0; i < servings.size(); i++) {
                            if (servings.get(i).getCountryGroup().equals(serving.getCountryGroupId())) {
                                textUrl = servings.get(i).getUrl();
                                videoUrl = servings.get(i).getVideoUrl();
                                break;
                            }
                        }
                        faqId = serving.getId();
                        titleView.setText(getTitleText(serving.getTitle()));
                        backgroundImage.setImageResource(getMipmapId(serving.getBgIcon()));
                        if (TextUtils.isEmpty(videoKnowledgeId)) {
                            backgroundImage.setVisibility(View.VISIBLE);
                        } else {
                            backgroundImage.setVisibility(View.GONE);
                            setButtonsVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the last four characters of the name, e.g. "bg_a.png" becomes "bg_a", and looks that
     * up as a mipmap in the package named in the call. getIdentifier gives 0 when nothing matches,
     * and a name shorter than four characters makes substring throw.
     */
    private int getMipmapId(String mipmapName) {
        Resources localRes = getResources();
        String resStr = mipmapName.substring(0, mipmapName.length() - 4);
        getPackageName();
        int resId = localRes.getIdentifier(resStr, "mipmap", "com.huawei.smartaudioplugin");
        return resId;
    }

    /**
     * The title string named by idName, or "" for a name that does not resolve.
     */
    private String getTitleText(String idName) {
        int titleId = getStringId(idName);
        return titleId > 0 ? getString(titleId) : "";
    }

    /**
     * Returns -1 for an empty name, otherwise the identifier, which is 0 when no string matches.
     */
    private int getStringId(String idName) {
        if (getResources() == null || TextUtils.isEmpty(idName)) {
            return -1;
        }
        Resources localRes = getResources();
        getPackageName();
        int resId = localRes.getIdentifier(idName, "string", "com.huawei.smartaudioplugin");
        return resId;
    }

    /**
     * Reads the named asset through SecretKeyUtils, normalizes it and parses it as HomeData, then
     * returns getHeadphonesCleaning() whichever of the four assets was read. An empty file, a
     * failed parse or missing country groups each give an empty CleaningGuide rather than null.
     */
    private CleaningGuide loadKnowledgeJson(String jsonPath) {
        String newstr = SecretKeyUtils.normalizeString(SecretKeyUtils.readAssetFile(jsonPath, this));
        if (!TextUtils.isEmpty(newstr)) {
            HomeData homeData = CommonUtils.parseJson(newstr, HomeData.class);
            if (homeData != null) {
                if (homeData.getCountryGroups() == null) {
                    return new CleaningGuide();
                }
                return homeData.getHeadphonesCleaning();
            }
        }
        return new CleaningGuide();
    }

    /**
     * Binds every view and click listener and registers the connection listener before parseIntent
     * runs, because parseIntent writes to titleView and backgroundImage. WebViews get prepared,
     * given their clients and sent the two knowledge requests only when parseIntent produced both
     * an article id and a URL; otherwise the screen stays as inflated.
     */
    public void initViews() {
        textWebView = (WebView) findViewById(R.id.wb_text);
        titleView = (TextView) findViewById(R.id.tv_title);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_null);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        updateButton = (TextView) findViewById(R.id.btn_update);
        playButton = (ImageView) findViewById(R.id.iv_play);
        loadingProgress = (ProgressBar) findViewById(R.id.connect_progressBar);
        updateButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.fl_back).setOnClickListener(this);
        videoCover = (ImageView) findViewById(R.id.view);
        tipsText = (TextView) findViewById(R.id.textView_tips);
        cancelText = (TextView) findViewById(R.id.textView_cancel);
        confirmText = (TextView) findViewById(R.id.textView_confirm);
        maskLayout = (RelativeLayout) findViewById(R.id.rl_mask);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        videoWebView = (WebView) findViewById(R.id.wb_video);
        videoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        dataRequester = new DataRequester();
        // Registered under the current device serial. releaseRegistrations removes it again on
        // destroy and before a rebuild in onResume.
        BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
        parseIntent();
        if (!TextUtils.isEmpty(textKnowledgeId) && !TextUtils.isEmpty(textUrl)) {
            try {
                // An IOException from preparing either WebView is logged, and setup continues with
                // the remaining steps.
                UrlChecker.prepareWebView(textWebView);
            } catch (IOException e) {
                LogUtils.logThrowable(TAG, "error", e);
            }

            try {
                UrlChecker.prepareWebView(videoWebView);
            } catch (IOException e) {
                LogUtils.logThrowable(TAG, "error", e);
            }
            // Only the article WebView gets the domain-checking client from setupWebView. The
            // video WebView's client is set later in the posted runnable below.
            setupWebView(textWebView, true);
            final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_recharge);
            // Drives the pb_recharge bar from the article's load progress. At 100 the bar hides,
            // and the update button appears if a device serial exists, faqId is "3" and that
            // device is connected. Below 100 the bar is made visible and advanced.
            textWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (pb == null) {
                        return;
                    }
                    // Set on every progress event, so the flag is true as soon as the article
                    // starts loading, not only when it finishes.
                    pageLoaded = true;
                    if (newProgress == 100) {
                        if (!TextUtils.isEmpty(DeviceInfoManager.getInstance().getDeviceSn())
                                && "3".equals(faqId) &&
                                BluetoothDeviceManager.getInstance().isConnected(DeviceInfoManager.getInstance().getDeviceSn())) {
                            updateButton.setVisibility(View.VISIBLE);
                        }
                        pb.setVisibility(View.GONE);
                    } else {
                        if (View.GONE == pb.getVisibility()) {
                            pb.setVisibility(View.VISIBLE);
                        }
                        pb.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Handles the player's full-screen request. The view it hands over goes into
            // videoContainer, the scroll content and title are hidden, and the orientation flips;
            // hiding reverses each step.
            videoWebView.setWebChromeClient(new WebChromeClient() {
                View customView;

                // Keeps the view so that onHideCustomView removes the same one from
                // videoContainer.
                private void showCustomView(View view, CustomViewCallback customViewCallback) {
                    customView = view;
                    videoContainer.setVisibility(View.VISIBLE);
                    videoContainer.addView(customView);
                    scrollView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                    showCustomView(view, callback);
                    toggleOrientation();
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    // Without a view from an earlier show there is nothing to remove or restore,
                    // so the layout is left unchanged.
                    if (customView == null) {
                        return;
                    }
                    videoContainer.removeView(customView);
                    videoContainer.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    toggleOrientation();
                }
            });
            final WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Posted so it runs after layout, with the display width in hand and the video
            // WebView's layout params available.
            videoWebView.post(new Runnable() {
                @Override
                public void run() {
                    int width = mWindowManager.getDefaultDisplay().getWidth();
                    ViewGroup.LayoutParams layoutParams = videoWebView.getLayoutParams();
                    boolean isLandscapeMode = DensityUtils2.isLandscapePad(KnowledgeViewActivity.this) && !DensityUtils2.getMagicWinEnabled();
                    if (isLandscapeMode) {
                        // Landscape tablet outside MagicWin mode, computed in integer steps: a
                        // width of 1600 gives 1600/160=10, then 900, then 81000, then
                        // 81000/160=506. In every other case the height is 112/160 of the width,
                        // e.g. 1080 gives 756.
                        layoutParams.height = width / 160 * 90 * 90 / 160;
                    } else {
                        layoutParams.height = width * 112 / 160;
                    }
                    videoWebView.setLayoutParams(layoutParams);
                    videoWebView.scrollTo(100, 0);
                    videoWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            LogUtils.logInfo(TAG, "加载结束");
                            // After the video page finishes, a synthetic tap is dispatched at the
                            // WebView's centre, and the cover and mask are hidden so the page
                            // itself shows.
                            simulateTap(videoWebView, videoWebView.getWidth() / 2, videoWebView.getHeight() / 2);
                            videoCover.setVisibility(View.GONE);
                            maskLayout.setVisibility(View.GONE);
                            videoWebView.scrollTo(100, 0);
                        }
                    });
                }
            });

            // requestKnowledge skips an empty URL, so a screen without a video sends only the
            // article request. With no network, neither request is sent and only a toast is shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                requestKnowledge(textUrl, textKnowledgeId, true);
                requestKnowledge(videoUrl, videoKnowledgeId, false);
            } else {
                ToastUtil.showShortToastText(getResources().getString(R.string.network_unavailable));
            }

        }
    }

    /**
     * Dispatches a DOWN and then an UP at (x, y). The DOWN's event time is 100 ms after its down
     * time, and the UP is stamped 2000 ms later than the DOWN. Both are dispatched immediately, so
     * the gap exists only in the timestamps.
     */
    private void simulateTap(View view, float x, float y) {

        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime + 2000, eventTime + 2000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Keeps navigation inside the WebView only for URLs that UrlChecker.isTrustedDomain accepts,
     * and turns load errors into layout changes. isText chooses between the article's error view
     * and the video fallback of showing the background image.
     */
    private void setupWebView(final WebView webView, final boolean isText) {
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String pageUrl = request.getUrl().toString();
                try {
                    // Returning false lets the WebView load the URL. Returning true, for an
                    // untrusted or unparsable URL, drops that navigation, since nothing else
                    // handles it.
                    if (UrlChecker.isTrustedDomain(pageUrl)) {

                        return false;
                    }
                } catch (URISyntaxException e) {
                    LogUtils.logError(TAG, "域名校验失败!");

                }
                return true;

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (UrlChecker.isTrustedDomain(url)) {
                        return false;
                    }
                } catch (URISyntaxException e) {
                    LogUtils.logError(TAG, "域名校验失败!");
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 on, the WebResourceRequest overload handles errors, and its super
                // call also reaches this method for main-frame failures. Returning here keeps a
                // failure from being handled twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // An article failure hides it, shows the empty layout and releases the video
                // WebView as well. A video failure only brings back the background image.
                if (isText) {
                    view.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.GONE);
                    if (videoWebView != null) {
                        UrlChecker.releaseWebView(videoWebView);

                    }
                } else {
                    backgroundImage.setVisibility(View.VISIBLE);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource errors are ignored; only a main-frame failure changes the layout.
                if (request.isForMainFrame()) {
                    if (isText) {
                        showErrorView();
                    } else {
                        backgroundImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                int statusCode = errorResponse.getStatusCode();

                // Only a 404 or 500 on the video hides its WebView and shows the background image.
                // HTTP errors on the article, and any other status, change nothing.
                if (404 == statusCode || 500 == statusCode) {
                    if (!isText) {
                        backgroundImage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Replaces all content with the empty layout and releases the video WebView. Both the WebView
     * client and the knowledge reply call it for article failures.
     */
    private void showErrorView() {
        backgroundImage.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (videoWebView != null) {
            UrlChecker.releaseWebView(videoWebView);

        }
    }

    /**
     * Fetches the entry with this id from this URL and handles the reply on the UI thread. For the
     * article, the first entry's URL is loaded into textWebView. For the video, the first entry's
     * URL becomes videoPlayUrl and the cover, mask and controls are set up, but nothing loads
     * until onClick.
     */
    public void requestKnowledge(String knowledgeUrl, String knowledgeId, final boolean isText) {
        if (TextUtils.isEmpty(knowledgeUrl)) {
            return;
        }
        // Read now so the reply can choose the cover by product id; it is used only for a video
        // reply whose first entry has a URL.
        final Bundle extras = getIntent().getExtras();
        dataRequester.fetch(knowledgeId, knowledgeUrl, new ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                // A null result passes the cast and reaches handleResponse, where it takes the
                // empty-reply branch.
                handleResponse((KnowledgeResponse) result);
            }

            public void handleResponse(final KnowledgeResponse homeResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (homeResponse != null && homeResponse.getResponseData() != null &&
                                homeResponse.getResponseData().getrList() != null &&
                                homeResponse.getResponseData().getrList().size() > 0) {
                            if (isText) {
                                textWebView.loadUrl(homeResponse.getResponseData().getrList().get(0).getUrl());
                            } else {
                                WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                int width = mWindowManager.getDefaultDisplay().getWidth();
                                // The cover spans the display width. In portrait its height is
                                // 90/160 of that, e.g. 1080 gives 607. A landscape tablet outside
                                // MagicWin uses the same stepped formula as the player, e.g. 1600
                                // gives 506.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoCover.getLayoutParams();
                                layoutParams.width = width;
                                boolean isLandscapeMode = DensityUtils2.isLandscapePad(KnowledgeViewActivity.this) && !DensityUtils2.getMagicWinEnabled();
                                if (isLandscapeMode) {
                                    layoutParams.height = width / 160 * 90 * 90 / 160;
                                } else {
                                    layoutParams.height = width * 90 / 160;
                                }
                                videoCover.setLayoutParams(layoutParams);
                                if (homeResponse.getResponseData().getrList().get(0).getUrl() != null) {
                                    videoPlayUrl = homeResponse.getResponseData().getrList().get(0).getUrl();
                                    videoCover.setVisibility(View.VISIBLE);
                                    if (PROD_ID_HERO.equals(extras.get(KEY_PROD_ID))) {
                                        videoCover.setImageResource(R.mipmap.img_video_bg_hero);
                                    } else {
                                        videoCover.setImageResource(R.mipmap.img_video_bg);
                                    }
                                    videoWebView.setVisibility(View.GONE);
                                    // On Wi-Fi, only the play icon shows, over the self_mask_img
                                    // colour. On other networks, the tips, cancel and confirm
                                    // texts show over the self_mask_text colour, so playing needs
                                    // a confirm tap.
                                    if (NetworkUtils.getNetworkType(KnowledgeViewActivity.this).equals("WiFi")) {
                                        playButton.setVisibility(View.VISIBLE);
                                        maskLayout.setBackgroundColor(getResources().getColor(R.color.self_mask_img));
                                    } else {
                                        setButtonsVisibility(View.VISIBLE);
                                        maskLayout.setBackgroundColor(getResources().getColor(R.color.self_mask_text));
                                    }
                                    maskLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // A first entry without a URL leaves no video: the player,
                                    // cover and buttons are all hidden.
                                    videoWebView.setVisibility(View.GONE);
                                    videoCover.setVisibility(View.GONE);
                                    setButtonsVisibility(View.GONE);
                                }
                            }
                        } else {
                            // An empty or missing list is treated as an article failure for the
                            // text request. For the video request it only shows the background
                            // image, and the buttons hide in both cases.
                            if (isText) {
                                showErrorView();
                            } else {
                                backgroundImage.setVisibility(View.VISIBLE);
                            }
                            setButtonsVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onReqFailed(String errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToastText(getResources().getString(R.string.undata));
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.textView_cancel) {
            setButtonsVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.textView_confirm || viewId == R.id.iv_play) {
            playButton.setVisibility(View.GONE);
            if (viewId == R.id.iv_play) {
                if (!NetworkUtils.getNetworkType(this).equals("WiFi")) {
                    setButtonsVisibility(View.VISIBLE);
                    return;
                }
            }
            setButtonsVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            // videoPlayUrl stays null until a video reply with a URL has arrived; in that case
            // nothing is loaded or reported.
            if (videoPlayUrl == null) {
                return;
            }
            videoWebView.loadUrl(videoPlayUrl);
            videoWebView.setVisibility(View.VISIBLE);
            BiReporter.appendServiceDate(viewId == R.id.textView_confirm ? BI_PLAY_BY_CONFIRM : BI_PLAY_BY_ICON, videoKnowledgeId);
        } else if (viewId == R.id.fl_back) {
            finish();
        } else if (viewId == R.id.btn_update) {
            // Reports the update event before opening AudioOtaCheckActivity.
            BiReporter.appendServiceDate("oper_key", "10301008");
            startActivity(new Intent(this, AudioOtaCheckActivity.class));
        }
    }

    /**
     * The tips, cancel and confirm texts always change visibility together.
     */
    private void setButtonsVisibility(final int visibility) {
        tipsText.setVisibility(visibility);
        cancelText.setVisibility(visibility);
        confirmText.setVisibility(visibility);
    }

    /**
     * When CommonUtils.isQualifiedDevice() holds, it sets dark mode with a black navigation bar,
     * otherwise light mode with a white one, from API 21 on. It also adds this activity to
     * AccessoryActivityManager, and releaseRegistrations removes it again.
     */
    public void updateNavigationBar() {
        if (CommonUtils.isQualifiedDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.accessory_colorBlack));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.accessory_colorWhite));
            }
        }
        AccessoryActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not handed to the superclass. onResume also calls onCreate(null) to
        // rebuild the screen after the mode check changes.
        super.onCreate(null);
        setContentView(R.layout.activity_knowledge);
        // Must follow setContentView, because it binds views from this layout.
        initViews();
        setStatusBarColor(ContextCompat.getColor(this, R.color.accessory_main_bg));
        ThemeHelper.getInstance().applyTheme(this);
        // Follows the orientation of the activity beneath this one until toggleOrientation
        // requests a fixed orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        initDisplayMode();
        // Stored after the screen is built; onResume compares a fresh value against it.
        this.nightMode = CommonUtils.isQualifiedDevice();
        updateNavigationBar();
    }

    /**
     * Below API 19 it only requests the overlay action-bar feature. On API 24 and later it draws
     * the bar background in the given colour. On API 19 to 23 it ignores the colour and makes the
     * status bar translucent.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Loads an extended LayoutParams class by name, wraps the window attributes in it and calls
     * setDisplaySideMode(1) through reflection. Each reflection failure is caught and logged, so
     * on a system without that class the window is left as it was.
     */
    private void initDisplayMode() {
        try {
            WindowManager.LayoutParams param = getWindow().getAttributes();
            Class<?> layoutParam = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Constructor<?> constructParam = layoutParam.getConstructor(WindowManager.LayoutParams.class);
            Object exParam = constructParam.newInstance(param);
            Method methodSetDisplayMode = layoutParam.getMethod("setDisplaySideMode", new Class[] {int.class});
            methodSetDisplayMode.invoke(exParam, 1);
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, "initDisplayMode invalide class");
        } catch (NoSuchMethodException e) {
            LogUtils.logError(TAG, "initDisplayMode invalide method");
        } catch (SecurityException e) {
            LogUtils.logError(TAG, "initDisplayMode SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "initDisplayMode invalide argument");
        } catch (InstantiationException e) {
            LogUtils.logError(TAG, "initDisplayMode InstantiationException");
        } catch (IllegalAccessException e) {
            LogUtils.logError(TAG, "initDisplayMode IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError(TAG, "initDisplayMode InvocationTargetException");
        }
    }

    /**
     * Flips between portrait and landscape based on the current configuration. Landscape adds
     * FLAG_FULLSCREEN and portrait adds FLAG_FORCE_NOT_FULLSCREEN, each clearing the other flag.
     * Showing and hiding the custom video view each call it once, so the two calls undo each
     * other.
     */
    private void toggleOrientation() {
        /**
         * 强制竖屏,全面屏手机，MagicWin模式下默认竖屏，横屏适配不做处理
         */
        if (DensityUtils2.isLandscapePad(this) && !DensityUtils2.getMagicWinEnabled()) {
            return;
        }
        Window window = getWindow();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtils.isQualifiedDevice() != this.nightMode) {
            // Calling onCreate again re-inflates the layout and reruns initViews. That registers
            // the connection listener and the activity again and reissues both knowledge
            // requests, so the old registrations and WebViews are released first.
            releaseRegistrations();
            onCreate(null);
        }
        // Reset on every resume, so onStop always reports from the latest resume.
        this.resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on each stop, pairing the page name with the resumeTime set by the last onResume.
        BiReporter.reportPageEntry(getClass().getSimpleName(), this.resumeTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRegistrations();
    }

    /**
     * Undoes what onCreate registers: the connection listener, both WebViews and the activity.
     */
    private void releaseRegistrations() {
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager
                .getInstance().getDeviceSn(), connectionListener);
        if (textWebView != null) {
            UrlChecker.releaseWebView(textWebView);
        }
        if (videoWebView != null) {
            UrlChecker.releaseWebView(videoWebView);
        }
        AccessoryActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Created with the instance, before onCreate, so it already exists when initViews registers
     * it. On connect, the update button shows only once the article has begun loading and faqId is
     * "3". A disconnect or failed connection hides it, while start and reconnecting events leave
     * it as it is.
     */
    private AccessoryBluetoothDevice.ConnectionListener connectionListener = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnected() {
            if (pageLoaded && "3".equals(faqId)) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDisconnected() {
            updateButton.setVisibility(View.GONE);
        }

        @Override
        public void onConnectionFailed() {
            updateButton.setVisibility(View.GONE);
        }

        @Override
        public void onConnectStarted() {
        }

        @Override
        public void onReconnecting() {
        }
    };
}
