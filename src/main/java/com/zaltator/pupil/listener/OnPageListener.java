/*
 * Gives all three ViewPager.OnPageChangeListener callbacks empty bodies. A subclass handed to a
 * ViewPager ignores scrolls, selections and state changes unless it overrides them.
 */
package com.zaltator.pupil.listener;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 的翻页监听, 只需覆盖用到的方法.
 */
public abstract class OnPageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
