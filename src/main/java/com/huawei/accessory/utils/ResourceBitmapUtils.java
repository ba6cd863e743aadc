package com.huawei.accessory.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * ResourceBitmapUtils, to get bitmap of specified resourceId, and create BitmapDrawable by bitmap
 */
public class ResourceBitmapUtils {
    /**
     * Create BitmapDrawable by resource id.
     *
     * @param res the Resources object to get bitmap drawable.
     * @param resId resource Id.
     * @param density the sample size used when decoding.
     * @return return BitmapDrawable object.
     */
    public static BitmapDrawable createBitmapDrawable(Resources res, int resId, int density) {
        return new BitmapDrawable(res, decodeSampledBitmap(res, resId, density));
    }

    /**
     * Decode and sample down a bitmap from a resource
     *
     * @param res the resources to query
     * @param resId the resource id of the bitmap to sample
     * @param density the sample size used when decoding
     * @return the sampled bitmap
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int density) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // density is used as the sample size. A value of 2 decodes half the width and height, a
        // quarter of the pixels, and values of 1 or less decode at full size.
        options.inSampleSize = density;
        // Pixels are decoded, not only the bounds, so a Bitmap is returned.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
