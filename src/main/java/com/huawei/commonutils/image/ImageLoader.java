package com.huawei.commonutils.image;

import android.content.Context;
import android.widget.ImageView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LogUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads the product images that come with the downloaded resource package (unzipped into the
 * product's menu file path) into image views, using its own Picasso instance.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private Picasso picasso;

    private static class SingletonHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();
    }

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds the Picasso instance from the application context. It needs DeviceInfoManager to be
     * set up first; until init succeeds, loadImage leaves image views unchanged.
     */
    public void init() {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            LogUtils.logError(TAG, "init context is null");
            return;
        }
        picasso = new Picasso.Builder(context).build();
    }

    /**
     * Loads the image name + suffix (e.g. "hero_shortcut_swipe", ".png") of the product's resource
     * package into the view. A missing file leaves the view as it is.
     *
     * @param productId product whose resource package holds the image
     * @param imageView target view
     * @param name      image file name without suffix
     * @param suffix    file suffix with the dot
     */
    public static void loadImage(String productId, ImageView imageView, String name, String suffix) {
        Picasso loader = getInstance().picasso;
        if (loader == null || imageView == null) {
            LogUtils.logError(TAG, "loadImage not initialised or imageView is null");
            return;
        }
        File image = new File(FileUtils.getMenuFilePath(productId), name + suffix);
        if (!image.isFile()) {
            LogUtils.logInfo(TAG, "image not downloaded: " + name + suffix);
            return;
        }
        loader.load(image).into(imageView);
    }
}
