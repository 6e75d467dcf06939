/*
 * Shows courses as tabs, one CourseFragment per subject type. A fixed first tab "自建学习" is added at
 * once. The subject types are then requested asynchronously, and each returned type appends a
 * fragment and a title to lists the pager adapter holds by reference. The right-hand text in the
 * title bar opens MyStudyActivity.
 */
package com.dalnolin.jiuxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnolin.jiuxue.adapter.MainPagerAdapter;
import com.dalnolin.jiuxue.course.CourseFragment;
import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.model.SubjectType;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * fragments and titles are parallel lists: index i of each describes tab i, so they must
     * always be appended together.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        rightTextView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        fragments.add(CourseFragment.newInstance("自建学习"));
        titles.add("自建学习");
        ApiManager apiManager = ApiManager.getInstance();
        // The request is enqueued before the adapter and pager are wired. The callback only
        // appends to the shared lists and notifies, so late results still appear as new tabs. On
        // error only the first tab remains.
        apiManager.subjectAPI.getTypes(ApiManager.newParamMap()).enqueue(apiManager.createCallback(new ResultCallback() {
            @Override
            public final void onError(int code, String msg) {
            }

            @Override
            public final void onSuccess(Object data) {
                // The response arrives wrapped: one SubjectType whose res holds the list of types.
                List<SubjectType> list = ((SubjectType) data).res;
                for (SubjectType subjectType : list) {
                    String typeName = subjectType.type;
                    fragments.add(CourseFragment.newInstance(typeName));
                    titles.add(typeName);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }));
        // These are field assignments of the same list objects, so later appends in the callback
        // are seen by the adapter.
        pagerAdapter.fragments = this.fragments;
        pagerAdapter.titles = this.titles;
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(this.pagerAdapter);
        // setupWithViewPager registers for adapter changes, so each notifyDataSetChanged in the
        // callback rebuilds the tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvRight) {
            startActivity(new Intent(this, MyStudyActivity.class));
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_course_list;
    }
}
