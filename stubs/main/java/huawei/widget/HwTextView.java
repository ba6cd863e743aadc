package huawei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the EMUI framework text view huawei.widget.HwTextView: the same widget as the UI
 * kit's com.huawei.uikit.hwtextview.widget.HwTextView.
 */
public class HwTextView extends com.huawei.uikit.hwtextview.widget.HwTextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
