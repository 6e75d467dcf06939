/*
 * Shows three MyStudyFragment pages in a ViewPager linked to a TabLayout, each page created with
 * its status label. It opens on the page index passed as the "currentItem" extra, which defaults
 * to 0. The fragment and title lists are filled in matching order, so title i labels fragment i in
 * MainPagerAdapter.
 */
package com.dalnolin.jiuxue.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.adapter.MainPagerAdapter;
import com.dalnolin.jiuxue.course.MyStudyFragment;

import java.util.ArrayList;

/**
 * 我的学习
 */
public class MyStudyActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的学习");

        // Valid values are 0, 1 and 2, following the order in which the fragments are added below.
        int tab = getIntent().getIntExtra("currentItem", 0);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        fragments.add(MyStudyFragment.newInstance("正在学习"));

        fragments.add(MyStudyFragment.newInstance("已放弃"));

        fragments.add(MyStudyFragment.newInstance("已完成"));
        titles.add("正在学习");
        titles.add("已放弃");
        titles.add("已完成");
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.fragments = fragments;
        pagerAdapter.titles = titles;

        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The cast relies on TabLayout's first child being the LinearLayout that holds the tab
        // views. SHOW_DIVIDER_MIDDLE draws the divider only between adjacent tabs, not at either
        // end.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));

        // Called after setupWithViewPager, so the selected tab follows the chosen page.
        viewPager.setCurrentItem(tab);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_my_study;
    }
}
