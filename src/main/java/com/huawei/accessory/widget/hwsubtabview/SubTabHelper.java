package com.huawei.accessory.widget.hwsubtabview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a sub-tab bar to a view pager: each added tab owns one fragment page; selecting a tab
 * shows its page, and swiping to a page selects its tab.
 */
public class SubTabHelper extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
        HwSubTabWidget.SubTabListener {
    private final ViewPager viewPager;

    private final HwSubTabWidget subTabWidget;

    private final List<Fragment> fragments = new ArrayList<>();

    public SubTabHelper(FragmentActivity activity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.viewPager = viewPager;
        this.subTabWidget = subTabWidget;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds a tab with its page.
     *
     * @param subTab tab made by the widget's newSubTab
     * @param fragment the tab's page
     * @param isSelected whether the tab is shown now
     */
    public void addTab(HwSubTabWidget.SubTab subTab, Fragment fragment, boolean isSelected) {
        fragments.add(fragment);
        subTab.setTag(fragment);
        subTab.setSubTabListener(this);
        notifyDataSetChanged();
        subTabWidget.addSubTab(subTab, isSelected);
        if (isSelected) {
            viewPager.setCurrentItem(fragments.size() - 1, false);
        }
    }

    /**
     * Same as {@link #addTab}.
     */
    public void addSubTab(HwSubTabWidget.SubTab subTab, Fragment fragment, boolean isSelected) {
        addTab(subTab, fragment, isSelected);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onSubTabSelected(HwSubTabWidget.SubTab subTab) {
        int position = fragments.indexOf(subTab.getTag());
        if (position >= 0 && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTabWidget.SubTab subTab) {
    }

    @Override
    public void onSubTabReselected(HwSubTabWidget.SubTab subTab) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        subTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
