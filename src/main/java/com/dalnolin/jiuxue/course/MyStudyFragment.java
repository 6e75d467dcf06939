/*
 * Lists the user's subjects for one status (studying, discarded or completed), which newInstance
 * passes in through the fragment arguments, and loads them from the main database's subject DAO.
 * Each row has a single swipe-menu item. Its action moves the subject to another status in the
 * database, removes the row, and posts bus events so the other lists and screens reload. The
 * fragment listens on the bus for its own status tag, and for studying also the SubjectActivity
 * tag, then reloads when an event arrives. The listeners are removed in onDestroyView, and only
 * rows in the studying list open SubjectActivity when tapped.
 */
package com.dalnolin.jiuxue.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.adapter.StudyAdapter;
import com.dalnolin.jiuxue.db.BaseDatabase;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.db.SubjectDao;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.rxbus.RxMob;
import com.dalnolin.jiuxue.util.DensityUtil;
import com.dalnolin.jiuxue.view.listview.SwipeMenu;
import com.dalnolin.jiuxue.view.listview.SwipeMenuCreator;
import com.dalnolin.jiuxue.view.listview.SwipeMenuItem;
import com.dalnolin.jiuxue.view.listview.SwipeMenuListView;

import java.util.List;

public final class MyStudyFragment extends Fragment {

    /**
     * Argument key that newInstance writes and onAttach reads.
     */
    private static String argKey = "param_key";
    private SwipeMenuListView listView;
    private FrameLayout emptyView;
    StudyAdapter adapter;
    String status;
    /**
     * Most recently loaded list, indexed by the position passed to the swipe-menu handler and
     * replaced on each reload.
     */
    List<Subject> subjects;
    private RxMob.Observer listener;

    public MyStudyFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Requires the arguments bundle set by newInstance; creating the fragment any other way
        // leaves getArguments null.
        status = getArguments().getString(argKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_my_study_fragment, container, false);
        listView = view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.fl_empty);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reloads according to the event's tag rather than this fragment's status. For example, an
        // "已放弃" event reloads with getAllForDiscard. The database is closed after each query.
        listener = new RxMob.Observer() {
            @Override
            public void onNext(Object o) {

                Event e = (Event) o;
                MainDatabase mainDatabase = DatabaseManager.getInstance(getContext()).getMainDatabase();
                // A SubjectActivity event is handled the same way as a studying event.
                if ("正在学习".equals(e.tag) || SubjectActivity.class.getSimpleName().equals(e.tag)) {
                    subjects = mainDatabase.getSubjectDao().getAllForStudy();
                } else if ("已放弃".equals(e.tag)) {
                    subjects = mainDatabase.getSubjectDao().getAllForDiscard();
                } else if ("已完成".equals(e.tag)) {
                    subjects = mainDatabase.getSubjectDao().getAllForComplete();
                }
                mainDatabase.close();
                // If the tag matches none of the branches, the previous list is passed again.
                adapter.setItems(subjects);
            }
        };

        adapter = new StudyAdapter(getActivity(), status);
        listView.setAdapter(adapter);

        // Initial load. Each status also registers the listener for the tags that should refresh
        // it.
        MainDatabase mainDatabase = DatabaseManager.getInstance(MyStudyFragment.this.getContext()).getMainDatabase();
        if ("正在学习".equals(status)) {
            subjects = mainDatabase.getSubjectDao().getAllForStudy();
            RxBus.getInstance().register("正在学习", listener);
            // The studying list registers a second tag, so it also reloads when SubjectActivity
            // posts.
            RxBus.getInstance().register(SubjectActivity.class.getSimpleName(), listener);

        } else if ("已放弃".equals(status)) {
            subjects = mainDatabase.getSubjectDao().getAllForDiscard();
            RxBus.getInstance().register("已放弃", listener);

        } else if ("已完成".equals(status)) {
            subjects = mainDatabase.getSubjectDao().getAllForComplete();
            RxBus.getInstance().register("已完成", listener);
        }

        // Closed before setItems; the list was already read into memory.
        mainDatabase.close();

        adapter.setItems(subjects);

        // Handles a tap on a row's swipe-menu item
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item, because the creator adds exactly one item per row.
                if (index == 0) {
                    MainDatabase mainDatabase = DatabaseManager.getInstance(getContext()).getMainDatabase();
                    SubjectDao subjectDao = mainDatabase.getSubjectDao();
                    // The branch is chosen by the title the creator set for this status. For
                    // example, a studying row shows "放弃": it is stored as inactive (0), removed
                    // here, and "已放弃" is posted so the discarded list reloads.
                    if (menu.getMenuItem(index).title.equals("放弃")) {
                        subjectDao.activeSubject(subjects.get(position).objectId, 0);
                        mainDatabase.close();
                        adapter.removeItem(subjects.get(position));

                        RxBus.getInstance().post(new Event("已放弃"));
                    } else if (menu.getMenuItem(index).title.equals("继续")) {
                        subjectDao.activeSubject(subjects.get(position).objectId, 1);
                        mainDatabase.close();
                        adapter.removeItem(subjects.get(position));
                        RxBus.getInstance().post(new Event("正在学习"));
                    } else if (menu.getMenuItem(index).title.equals("重学")) {
                        // Re-learning marks the subject active and then resets its progress data
                        // in whichever database holds it: the main one when dbName is "main",
                        // otherwise the subject's own database.
                        subjectDao.activeSubject(subjects.get(position).objectId, 1);
                        mainDatabase.close();

                        BaseDatabase baseDatabase = null;
                        if ("main".equals(subjects.get(position).dbName)) {
                            baseDatabase = DatabaseManager.getInstance(getActivity()).getMainDatabase();
                        } else {
                            baseDatabase = DatabaseManager.getInstance(getActivity()).getSubjectDatabase(subjects.get(position));
                        }
                        baseDatabase.getDataObjectDao().resetDataObject(subjects.get(position).objectId);
                        baseDatabase.close();

                        adapter.removeItem(subjects.get(position));
                        RxBus.getInstance().post(new Event("正在学习"));
                    }
                    // Posted after any of the three actions so MainActivity and CourseFragment can
                    // refresh as well.
                    RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                    RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));
                }


                return false;
            }
        });

        // set swipe direction
        listView.setSwipeDirection(1);


        // Builds each row's swipe menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem item = new SwipeMenuItem(getActivity());
                // A 0x00 colour is fully transparent.
                item.background = new ColorDrawable(0x00);
                // 76 dp converted to pixels for this screen's density.
                item.height = DensityUtil.dp2px(getActivity(), 76);
                if ("正在学习".equals(status)) {
                    item.setIcon(R.mipmap.discard);
                    item.title = "放弃";
                } else if ("已放弃".equals(status)) {
                    item.setIcon(R.mipmap.add_icon);
                    item.title = "继续";
                } else if ("已完成".equals(status)) {
                    item.setIcon(R.mipmap.add_icon);
                    item.title = "重学";
                }

                // The main colour value is stored in the item's id field.
                item.id = getResources().getColor(R.color.main_color);
                item.width = 14;
                // add to menu
                menu.addMenuItem(item);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // Opens the tapped subject (studying list only)
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows in the discarded and completed lists do nothing when tapped.
                if ("正在学习".equals(status)) {
                    Subject subject = adapter.getItemAt(position);
                    Intent intent = new Intent(getActivity(), SubjectActivity.class);
                    // The whole Subject is passed to SubjectActivity under the key "subject".
                    intent.putExtra("subject", subject);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Use this factory instead of the constructor so the status argument is present by the time
     * onAttach runs.
     */
    public static MyStudyFragment newInstance(String status) {
        MyStudyFragment fragment = new MyStudyFragment();
        Bundle args = new Bundle();
        args.putString(argKey, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All four tags are unregistered whatever this instance registered, so each status uses
        // the same teardown.
        RxBus.getInstance().unregister("正在学习", listener);
        RxBus.getInstance().unregister("已放弃", listener);
        RxBus.getInstance().unregister("已完成", listener);
        RxBus.getInstance().unregister(SubjectActivity.class.getSimpleName(), listener);
    }
}
