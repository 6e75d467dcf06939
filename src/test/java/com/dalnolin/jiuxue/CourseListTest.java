/*
 * Launches the course list activity against the AppTest server and checks its tabs and the request
 * the type tab sends. The first test waits until the server's types have arrived as four tabs. It
 * then compares their titles in order and clicks the top-right view to see which screen starts
 * next. The second test selects the second tab and checks that its page's list is still empty
 * after the refused request.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalnolin.jiuxue.activity.CourseListActivity;
import com.dalnolin.jiuxue.activity.MyStudyActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The course list: a tab for self-built courses and one per course type from the server. */
public class CourseListTest extends AppTest {

    @Test
    public void tabsFollowServerTypesAndMyStudyIsAtHand() {
        CourseListActivity list = launch(CourseListActivity.class);
        TabLayout tabs = list.findViewById(R.id.tablayout);
        // The tabs appear only some time after launch, so the test polls the count instead of
        // reading it right away.
        waitUntil(() -> tabs.getTabCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(List.of("自建学习", "英语", "数学", "历史"), titles);

        list.findViewById(R.id.tvRight).performClick();
        assertEquals(MyStudyActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typeTabAsksForItsCoursesAndStaysEmptyWhenRefused() {
        // Taking the count before launch means since(mark) holds only the requests this launch
        // sends.
        int mark = server.requests().size();
        CourseListActivity list = launch(CourseListActivity.class);
        TabLayout tabs = list.findViewById(R.id.tablayout);
        waitUntil(() -> tabs.getTabCount() == 4);
        tabs.getTabAt(1).select();
        ViewPager pager = list.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        // get_sublist_type needs its type in the (here empty) body: the stand-in answers 400
        waitUntil(() -> since(mark).contains("POST /cx/get_sublist_type"));
        settle();
        // the 400 reaches onError, which leaves the list as it was
        Fragment english = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ListView courses = english.requireView().findViewById(R.id.listview);
        assertEquals(0, courses.getAdapter().getCount());
    }
}
