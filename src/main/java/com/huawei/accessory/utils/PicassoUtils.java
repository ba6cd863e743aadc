/*
 * Loads a product's icon from a network URL into an ImageView, using a bundled mipmap chosen from
 * the product ID as placeholder and error image. loadProductImage takes a base from
 * DeviceInfoManager's device key, or from a GRS lookup when that key is empty. It appends the
 * product ID, the optional sub-product ID and "/iconD.png", then hands the URL to loadWithPicasso.
 * The base and final URL live in static fields, so all calls share them.
 */
package com.huawei.accessory.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.AppConfig;
import com.huawei.accessory.R;
import com.huawei.accessory.grs.GrsResultListener;

public class PicassoUtils {

    private static String baseUrl;

    private static String iconUrl;

    /**
     * Loads the product icon into the image view
     *
     * @param ivIcon Load picture container (ImageView)
     * @param productId Product ID
     * @param intentSubProdId Intent SubProId
     */
    public static void loadProductImage(ImageView ivIcon, String productId,
            String intentSubProdId) {
        int iconId = -1;
        LogUtils.logInfo("PicassoUtils", "loadImage in picasso , productId=" + productId
                + ", intentSubProdId====" + intentSubProdId);
        // Reset on every call, so the product path appended below does not pile up across calls.
        baseUrl = DeviceInfoManager.getInstance().getDeviceKey();

        // Get the cloud request address
        if (TextUtils.isEmpty(baseUrl)) {
            // The code below reads baseUrl without waiting for this listener, so the GRS address
            // is used in this call only if onSuccess has already run.
            AppConfig.queryGrsUrl("com.huawei.cloud.smarthome",
                    "commercialCdnUrl", new GrsResultListener() {
                @Override
                public void onSuccess(String url) {
                    baseUrl = url + "/device/guide/";
                }

                @Override
                public void onFailure(int errorCode) {
                    LogUtils.logInfo("PicassoUtils", "by GRS get cloud url fail");
                }
            });
            LogUtils.logInfo("PicassoUtils", "cloud not is dubugcloud====");
        }

        // Mapping takes two steps: productId picks an iconId, which picks a mipmap. For example,
        // "ZA08" gives 3 and then icon_otter_logo_huawei_white. Several IDs share a resource, such
        // as "ZB02" and "ZB04".
        switch (productId) {
        case "ZA0*undefine*":
            iconId = 10;
            break;
        case "004O":
            iconId = 1;
            break;
        case "ZA01":
            iconId = 7;
            break;
        case "ZA02":
            iconId = 11;
            break;
        case "ZA04":
            iconId = 5;
            break;
        case "ZA06":
            iconId = 6;
            break;
        case "ZA07":
            iconId = 0;
            break;
        case "ZA08":
            iconId = 3;
            break;
        case "ZA09":
            iconId = 2;
            break;
        case "ZAA1":
            iconId = 12;
            break;
        case "ZAA2":
            iconId = 13;
            break;
        case "ZB02":
            iconId = 8;
            break;
        case "ZB04":
            iconId = 9;
            break;
        case "ZB05":
            iconId = 4;
            break;
        default:
            iconId = -1;
            break;
        }


        int iconResId;
        switch (iconId) {
        case 0:
            iconResId = R.mipmap.icon_mermaid_white;
            break;

        case 1:
            iconResId = R.mipmap.icon_device_logo;
            break;

        case 2:
            iconResId = R.mipmap.icon_hero_logo;
            break;

        case 3:
            iconResId = R.mipmap.icon_otter_logo_huawei_white;
            break;

        case 4:
            iconResId = R.mipmap.icon_otter_logo_honor;
            break;

        case 5:
            iconResId = R.mipmap.icon_nile_logo;
            break;

        case 6:
            iconResId = R.mipmap.icon_roc;
            break;

        case 7:
            iconResId = R.mipmap.icon_lute;
            break;

        case 8:
        case 9:
            iconResId = R.mipmap.icon_walrus_logo_xx;
            break;

        case 10:
            iconResId = R.mipmap.icon_walrus_huawei_3e;
            break;

        case 11:
            iconResId = R.mipmap.icon_walrus_huawei_3i;
            break;

        case 12:
            iconResId = R.mipmap.icon_hero_logo;
            break;

            case 13:
                iconResId = R.mipmap.icon_rhein_logo;
                break;


        // Any unlisted productId reaches here with iconId -1 and returns without loading anything,
        // leaving the ImageView untouched.
        default:
            LogUtils.logInfo("PicassoUtils", "productId is null");
            return;
        }

        // With base B, productId "ZA08" and sub-product "X1", iconUrl becomes B +
        // "ZA08/X1/iconD.png". An empty sub-product drops the "/X1" part.
        baseUrl = baseUrl + productId;
        if (!TextUtils.isEmpty(intentSubProdId)) {
            baseUrl += "/" + intentSubProdId;
        }
        iconUrl = baseUrl + "/iconD.png";

        // 252 dp, converted to pixels, sets the square bound for the loaded image.
        int width = DensityUtils2.dpToPx(252);
        loadWithPicasso(iconUrl, ivIcon, iconResId, width);
    }

    /**
     * Picasso loads pictures
     *
     * @param path Picture url
     * @param ivIcon Load picture container (ImageView)
     * @param iconId Placeholder and error picture resource
     * @param width Loaded picture width
     */
    private static void loadWithPicasso(String path, ImageView ivIcon, int iconId, int width) {
        try {
            // The bitmap is decoded as RGB_565 and fitted inside a width-by-width square, only
            // ever shrunk and never enlarged. The mapped mipmap shows while loading and on
            // failure.
            com.squareup.picasso.Picasso.get().load(path).placeholder(iconId).error(iconId).resize(width, width)
                    .config(Bitmap.Config.RGB_565).centerInside().onlyScaleDown().into(ivIcon);
        } catch (IllegalArgumentException arg) {
            LogUtils.logInfo("PicassoUtils", "imageView is null");
        }
    }
}
