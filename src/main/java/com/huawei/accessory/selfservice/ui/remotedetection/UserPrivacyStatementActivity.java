/*
 * Displays a legal text in a WebView, chosen by the intent extras title, urlAddress and textType.
 * onCreate binds the views in initAppBar, configures the WebView in initWebView and then loads
 * content in loadContent; this order is required because the later steps use the webView,
 * titleView and progressBar fields assigned first. Type 3 renders HTML from TextLinkUtils, while
 * types 1 and 4 build an address from a config key plus country and language parameters and load
 * it only when UrlChecker accepts it. The WebView is prepared through UrlChecker and released
 * through it in onDestroy.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.accessory.AppConfig;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.selfservice.common.TextLinkUtils;
import com.huawei.accessory.selfservice.common.UrlChecker;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LocaleManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.UrlConfigReader;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

public class UserPrivacyStatementActivity extends BaseActivity {
    private WebView webView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
        initAppBar();
        initWebView();
        loadContent();
    }

    private void loadContent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String urlAddress = intent.getStringExtra("urlAddress");
        int textType = intent.getIntExtra("textType", 0);
        // Content loads only when no urlAddress extra is given and textType is 1, 3 or 4; in every
        // other case only the title is set.
        if (urlAddress == null) {
            if (textType == 3) {
                // Loads the HTML with no base URL, so no page address is associated with it.
                webView.loadDataWithBaseURL(null, TextLinkUtils.readPrivacyStatement(this, CommonUtils.isQualifiedDevice()), "text/html", "utf-8", null);
            } else if (textType == 1 || textType == 4) {
                String configValue;
                if (textType == 1) {
                    configValue = UrlConfigReader.getConfigValue(this, "otter_privacy_url");
                } else {
                    configValue = UrlConfigReader.getConfigValue(this, "otter_user_agreement_url");
                }
                Locale locale = LocaleManager.getInstance().getCurrentLocale();
                String country = AppConfig.getCountryCode();
                // The query is appended with no separator of its own; for example country "DE" and
                // language "de" add "country=DE&language=de_DE", and a missing locale or country
                // falls back to the fixed pair.
                if (locale == null || TextUtils.isEmpty(country)) {
                    configValue = configValue + "country=CN&language=zh_cn";
                } else {
                    configValue = configValue + "country=" + country + "&language=" + locale.getLanguage() + "_" + country;
                }
                // The bar is hidden again by onPageFinished or onReceivedError.
                progressBar.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient() {
                    @TargetApi(21)
                    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                        // A null URL returns false and leaves the navigation to the WebView.
                        if (webResourceRequest.getUrl() == null) {
                            return false;
                        }
                        String uri = webResourceRequest.getUrl().toString();
                        try {
                            if (UrlChecker.isTrustedUrl(uri)) {
                                webView.loadUrl(uri);
                            }
                        }  catch (URISyntaxException e) {
                            LogUtils.logError("UserPrivacyStatementActivity", "shouldOverrideUrlLoading() url error");
                        }
                        // Returning true stops the WebView from following the link itself, so a
                        // link opens only through the loadUrl above; links UrlChecker rejects and
                        // malformed ones go nowhere.
                        return true;
                    }

                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        progressBar.setVisibility(View.GONE);
                    }

                    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                        super.onReceivedError(webView, webResourceRequest, webResourceError);
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showShortToastText("load error");
                    }
                });
                try {
                    // A config address that UrlChecker rejects is never loaded, and the progress
                    // bar stays visible.
                    if (UrlChecker.isTrustedUrl(configValue)) {
                        webView.loadUrl(configValue);
                    }
                }catch (URISyntaxException ex) {
                    LogUtils.logError("UserPrivacyStatementActivity", "mWebView.loadUrl() url error");
                }
            }
        }
        titleView.setText(title);
    }

    /**
     * Assigned in initAppBar and read by loadContent, which is why initAppBar runs first.
     */
    private TextView titleView;

    private ImageView backButton;

    private HwProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        try {
            // If preparation throws, the failure is logged and the settings below are still
            // applied.
            UrlChecker.prepareWebView(webView);
        } catch (IOException ex) {
            LogUtils.logDebug("UserPrivacyStatementActivity", "init webView failed");
        }
        WebSettings settings = webView.getSettings();
        /*该设置使WebView支持JavaScript脚本。
         */
        settings.setJavaScriptEnabled(true);
        // DOM storage lets loaded pages keep data in web storage.
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient());
        //禁止页面加载混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private void initAppBar() {
        ViewGroup viewGroup = findViewById(R.id.main_appbar);
        ViewStub viewStub = viewGroup.findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // Inflating the stub creates the navigation icon container, which holds the back button.
        View inflate = viewStub.inflate();
        backButton = inflate.findViewById(R.id.hwappbarpattern_navigation_icon);
        backButton.setImageResource(R.drawable.ic_public_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onBackClicked(view));
        titleView = viewGroup.findViewById(R.id.hwappbarpattern_title);
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));
        progressBar = findViewById(R.id.web_progress);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BiReporter.appendServiceDate("oper_key" ,"10201036");
        // Hands the WebView back to UrlChecker after the exit event is reported.
        UrlChecker.releaseWebView(webView);
    }
}
