/*
 * Feeds a ViewPager its fragments and tab titles from two public lists that the caller assigns
 * after construction. While fragments is null the pager sees no pages, and while titles is null
 * every title is null. Titles are looked up by the same position as fragments.
 */
package com.dalnolin.jiuxue.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments;
    public ArrayList<String> titles;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        if (fragments == null) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (titles == null) {
            return null;
        }
        // titles needs an entry at each fragment position, or ArrayList.get throws for that page.
        return titles.get(position);
    }
}
