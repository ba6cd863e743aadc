package com.huawei.uikit.phone.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei UI kit sub-tab bar (com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget):
 * a scrollable row of text tabs, one selected at a time. Selecting a tab (by touch or by
 * setSubTabSelected) tells the listeners of the tabs that lost and gained the selection.
 */
public class HwSubTabWidget extends HorizontalScrollView {
    /**
     * Hears a tab gain, lose or get again the selection.
     */
    public interface SubTabListener {
        void onSubTabSelected(SubTab subTab);

        void onSubTabUnselected(SubTab subTab);

        void onSubTabReselected(SubTab subTab);
    }

    /**
     * One tab: its text, an optional tag, and the listener told about its selection.
     */
    public class SubTab {
        private CharSequence text;

        private Object tag;

        private SubTabListener listener;

        private TextView view;

        SubTab(CharSequence text) {
            this.text = text;
        }

        public CharSequence getText() {
            return text;
        }

        public SubTab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.setText(text);
            }
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public SubTab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public SubTab setSubTabListener(SubTabListener listener) {
            this.listener = listener;
            return this;
        }

        public int getPosition() {
            return subTabs.indexOf(this);
        }

        public void select() {
            selectSubTab(this);
        }
    }

    private final List<SubTab> subTabs = new ArrayList<>();

    private final LinearLayout tabStrip;

    private SubTab selectedSubTab;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param text the tab's title
     * @return a new tab, not yet added
     */
    public SubTab newSubTab(CharSequence text) {
        return new SubTab(text);
    }

    /**
     * Appends the tab to the bar.
     *
     * @param subTab the tab
     * @param setSelected whether it becomes the selected tab
     */
    public void addSubTab(SubTab subTab, boolean setSelected) {
        subTabs.add(subTab);
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setText(subTab.text);
        view.setOnClickListener(v -> selectSubTab(subTab));
        subTab.view = view;
        tabStrip.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (setSelected || selectedSubTab == null) {
            selectSubTab(subTab);
        }
    }

    public SubTab getSubTabAt(int position) {
        return position >= 0 && position < subTabs.size() ? subTabs.get(position) : null;
    }

    public void setSubTabSelected(int position) {
        SubTab subTab = getSubTabAt(position);
        if (subTab != null) {
            selectSubTab(subTab);
        }
    }

    private void selectSubTab(SubTab subTab) {
        if (subTab == selectedSubTab) {
            if (subTab.listener != null) {
                subTab.listener.onSubTabReselected(subTab);
            }
            return;
        }
        SubTab previous = selectedSubTab;
        selectedSubTab = subTab;
        if (previous != null) {
            previous.view.setSelected(false);
            if (previous.listener != null) {
                previous.listener.onSubTabUnselected(previous);
            }
        }
        subTab.view.setSelected(true);
        smoothScrollTo(Math.max(0, subTab.view.getLeft() - (getWidth() - subTab.view.getWidth()) / 2), 0);
        if (subTab.listener != null) {
            subTab.listener.onSubTabSelected(subTab);
        }
    }
}
