/*
 * Builds styled, clickable text for a TextView and loads a privacy statement HTML page from
 * assets. applyClickableLinks lays click, color and font spans over parts of a string and sets the
 * TextView up so the spans receive taps. Each tap reports an event and may start the link's
 * Intent. readPrivacyStatement picks one of four asset files by locale and dark mode and returns
 * its content as one string.
 */
package com.huawei.accessory.selfservice.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.LinkSpec;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.LanguageUtil;
import com.huawei.accessory.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class TextLinkUtils {
    /**
     * Only the first occurrence of each LinkSpec's content gets the click, color and medium-font
     * spans. Specs after the first one whose content is not found in text are not processed.
     */
    public static void applyClickableLinks(final Context context, TextView textView, String text,
                         List<LinkSpec> linkList) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text);
        for (final LinkSpec linkSpec : linkList) {
            int indexOf = text.indexOf(linkSpec.getContent());
            if (indexOf == -1) {
                break;
            }
            // Span ranges end exclusively. For text "Read the terms" and content "terms", indexOf
            // is 9 and the end is 14.
            int length = linkSpec.getContent().length() + indexOf;
            spannableStringBuilder.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    // The event is reported on every tap, before the rate limiter is consulted.
                    BiReporter.appendServiceDate("oper_key", "10301030");
                    // The link's Intent is started only when
                    // RateLimiter.getInstance().allowClick() returns true.
                    if (RateLimiter.getInstance().allowClick()) {
                        context.startActivity(linkSpec.getIntent());
                    }
                }

                public void updateDrawState(@NonNull TextPaint textPaint) {
                    // Keeps ClickableSpan's default drawing except the underline; the text color
                    // comes from the separate ForegroundColorSpan.
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            }, indexOf, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // linkSpec.getColor() is treated as a color resource id and resolved through the
            // context's resources.
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(linkSpec.getColor())), indexOf, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    new TypefaceSpan(context.getResources().getString(R.string.emui_text_font_family_medium)), indexOf,
                    length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableStringBuilder);
        // A highlight color of 0 is fully transparent, so pressing a link shows no highlight box.
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick.
        textView.setHighlightColor(0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Chinese locales get the zh_cn files and all other locales the en_gb files, each with a
     * _night variant for dark mode. Lines are joined without their terminators and each line is
     * also written to the info log. Any IOException, including a missing asset, returns an empty
     * string.
     */
    public static String readPrivacyStatement(Context context, boolean isDarkMode) {
        InputStream in = null;
        try {
            StringBuffer sb = new StringBuffer();
            LogUtils.logInfo("TextLinksUtils",
                    "isChineseLocale : " + LanguageUtil.isChineseLocale() + "; isDarkMode :" + isDarkMode);
            if (LanguageUtil.isChineseLocale()) {
                if (!isDarkMode) {
                    in = context.getResources().getAssets().open("remote_detection_privacy_statement_zh_cn.html");
                } else {
                    in = context.getResources().getAssets().open("remote_detection_privacy_statement_zh_cn_night.html");
                }
            } else if (!isDarkMode) {
                in = context.getResources().getAssets().open("privacy_statement_en_gb.html");
            } else {
                in = context.getResources().getAssets().open("privacy_statement_en_gb_night.html");
            }

            InputStreamReader reader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                sb.append(tmp);
                LogUtils.logInfo("TextLinksUtils", tmp);
            }

            return sb.toString();
        } catch (IOException e) {
            LogUtils.logDebug("TextLinksUtils", "IOException " + e.getMessage());
        } finally {
            // Runs in both the success and the IOException paths, so the asset stream is closed
            // either way.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.logDebug("TextLinksUtils", "IOException " + e.getMessage());
                }
            }
        }
        return "";
    }
}
