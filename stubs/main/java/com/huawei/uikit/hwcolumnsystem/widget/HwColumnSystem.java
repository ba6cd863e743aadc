package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the Huawei UI kit column system (com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem):
 * splits the screen width into 4, 8 or 12 columns (below 600 dp, below 840 dp, wider) with
 * margins and gutters, and suggests the width page content should take.
 */
public class HwColumnSystem {
    /**
     * Page content: all columns on a phone, 6 of 8, 8 of 12.
     */
    public static final int TYPE_CONTENT = 0;

    private static final float MARGIN_DP = 24f;

    private static final float GUTTER_DP = 24f;

    private final Context context;

    private final int columnType;

    public HwColumnSystem(Context context, int columnType) {
        this.context = context;
        this.columnType = columnType;
    }

    /**
     * @return the width in pixels of an element of this column type on the current screen
     */
    public int getSuggestWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int widthPx = metrics.widthPixels;
        float widthDp = widthPx / density;
        int columns = widthDp < 600 ? 4 : (widthDp < 840 ? 8 : 12);
        // Only the content type is used here.
        int span = columns == 4 ? 4 : (columns == 8 ? 6 : 8);
        float margin = MARGIN_DP * density;
        float gutter = GUTTER_DP * density;
        float columnWidth = (widthPx - 2 * margin - (columns - 1) * gutter) / columns;
        int width = (int) (span * columnWidth + (span - 1) * gutter);
        return Math.max(width, 0);
    }
}
