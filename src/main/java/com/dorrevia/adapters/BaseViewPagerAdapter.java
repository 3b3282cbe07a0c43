/*
 * Holds a ViewPager's pages as fragments with their tab titles, in the order addFrag adds them,
 * and makes the fragment of each newly selected page refresh through OnUpdateView. The refresh
 * happens only after the adapter is registered with the pager as its page-change listener; scroll
 * events are ignored.
 */
package com.dorrevia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorrevia.heroskill.BaseViewPagerFragment;

import java.util.ArrayList;

/**
 * Pager of titled fragments; the page that gets selected is asked to refresh its view.
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Kept in step with alTitles because addFrag appends to both, so index i gives the fragment
     * and the title of page i.
     */
    private final ArrayList<Fragment> alFragments = new ArrayList<>();
    private final ArrayList<String> alTitles = new ArrayList<>();

    public BaseViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFrag(Fragment fragment, String title) {
        alFragments.add(fragment);
        alTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return alFragments.get(position);
    }

    @Override
    public int getCount() {
        return alFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return alTitles.get(position);
    }

    /**
     * Every fragment added must be a BaseViewPagerFragment, or selecting its page throws
     * ClassCastException.
     */
    public void UpdateFragment(int position) {
        ((BaseViewPagerFragment) alFragments.get(position)).OnUpdateView();
    }

    @Override
    public void onPageSelected(int position) {
        UpdateFragment(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
