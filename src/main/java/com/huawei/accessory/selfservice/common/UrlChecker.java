package com.huawei.accessory.selfservice.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.UrlConfigReader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Decides which addresses the help pages may request or show, and prepares and releases the
 * WebViews that show them. A host is trusted when it is one of the maker's service domains (or a
 * subdomain of one) or one of the hosts the app's URL settings list under "help_trusted_hosts"
 * (urlConfig.xml, comma separated).
 */
public class UrlChecker {
    private static final String TAG = "UrlChecker";

    private static final List<String> SERVICE_DOMAINS = Arrays.asList("huawei.com", "hicloud.com", "vmall.com",
            "huaweicloud.com", "dbankcdn.com");

    /**
     * Same test as isTrustedDomain, but an address that cannot be parsed is refused instead of
     * thrown.
     */
    public static boolean isAllowedDomain(String url) {
        try {
            return isTrustedDomain(url);
        } catch (URISyntaxException e) {
            LogUtils.logError(TAG, "isAllowedDomain url error");
            return false;
        }
    }

    /**
     * True when the address is http or https and its host is trusted.
     *
     * @throws URISyntaxException when the address is not a URI
     */
    public static boolean isTrustedDomain(String url) throws URISyntaxException {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        URI uri = new URI(url.trim());
        String scheme = uri.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : trustedHosts()) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isTrustedDomain; used before loading a page in a WebView.
     */
    public static boolean isTrustedUrl(String url) throws URISyntaxException {
        return isTrustedDomain(url);
    }

    /**
     * Locks the WebView down before it shows help content: no file or content access, no saved
     * form data, no geolocation, and the platform's scripting bridges removed. Script and DOM
     * storage stay on, which the knowledge pages and their videos need.
     *
     * @throws IOException when the WebView's cache directory cannot be resolved
     */
    public static void prepareWebView(WebView webView) throws IOException {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        String cacheDir = webView.getContext().getCacheDir().getCanonicalPath();
        LogUtils.logDebug(TAG, "web cache in " + cacheDir);
    }

    /**
     * Stops the WebView, detaches it from its parent and destroys it. Safe to call twice.
     */
    public static void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        if (webView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    private static List<String> trustedHosts() {
        List<String> hosts = new ArrayList<>(SERVICE_DOMAINS);
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context != null) {
            String configured = UrlConfigReader.getConfigValue(context, "help_trusted_hosts");
            for (String host : configured.split(",")) {
                if (!TextUtils.isEmpty(host.trim())) {
                    hosts.add(host.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return hosts;
    }
}
