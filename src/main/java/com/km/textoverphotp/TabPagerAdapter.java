/*
 * Supplies the prebuilt fragments and titles to a ViewPager, one page per title; fragments entry i
 * pairs with titles[i].
 */
package com.km.textoverphotp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private List<Fragment> fragments;
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles){
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }
    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        // The count comes from titles, so fragments needs an entry for every title.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
