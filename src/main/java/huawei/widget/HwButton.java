/*
 * Button built on HwTextView that, below API level 21, calls setSingleLine when the styled maximum
 * line count is already 1.
 */
package huawei.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class HwButton extends HwTextView {

    public HwButton(Context context) {
        this(context, null);
    }

    public HwButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if ((getMaxLines() == 1) && (Build.VERSION.SDK_INT < 21)) {
            setSingleLine();
        }
    }
}
