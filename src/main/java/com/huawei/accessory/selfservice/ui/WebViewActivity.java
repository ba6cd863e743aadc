/*
 * Shows one help article. onCreate prepares the WebView through UrlChecker and installs a client
 * that filters navigation. It then reads the "faq" extra, sets the title and loads the article URL
 * only if UrlChecker.isTrustedUrl accepts it. onDestroy hands the view to
 * UrlChecker.releaseWebView.
 */
package com.huawei.accessory.selfservice.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.selfservice.common.UrlChecker;
import com.huawei.accessory.selfservice.model.ListEntry;
import com.huawei.accessory.utils.LogUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;

/**
 * Reads one help article in a WebView. Extras: "faq", the ListEntry.EntryTitle of the article,
 * and "deviceName". Only an article at a trusted address is loaded; links inside it are followed
 * only to trusted addresses.
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.fl_back).setOnClickListener(view -> finish());
        TextView titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        try {
            // A failure here is only logged. The client, title and load below still go ahead.
            UrlChecker.prepareWebView(webView);
        } catch (IOException e) {
            LogUtils.logError(TAG, "prepare web view failed");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the navigation, so a link whose URL fails isAllowedDomain
                // stays on the current page. Returning false lets the WebView load the link
                // itself.
                return !UrlChecker.isAllowedDomain(request.getUrl().toString());
            }
        });
        Serializable extra = getIntent().getSerializableExtra("faq");
        // If the extra is missing or of another type, the title stays empty and nothing is loaded.
        if (!(extra instanceof ListEntry.EntryTitle)) {
            return;
        }
        ListEntry.EntryTitle entry = (ListEntry.EntryTitle) extra;
        titleView.setText(entry.getResourceTitle());
        try {
            if (UrlChecker.isTrustedUrl(entry.getUrl())) {
                webView.loadUrl(entry.getUrl());
            } else {
                // When the URL is not accepted, the title is still shown but the web area is
                // removed.
                webView.setVisibility(View.GONE);
            }
        } catch (URISyntaxException e) {
            LogUtils.logError(TAG, "article url error");
            // A URL that cannot be parsed ends the same way as one that is not accepted.
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs whether or not an article was loaded.
        UrlChecker.releaseWebView(webView);
    }
}
