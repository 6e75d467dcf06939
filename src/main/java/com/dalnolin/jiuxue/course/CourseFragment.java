/*
 * Shows one list of courses, chosen by a type string passed in the fragment's arguments. For the
 * self-study type it reads the user's own subjects from the local database and shows either an
 * empty placeholder or the list with an add footer row. It then reloads the list or updates one
 * row when bus events arrive. For any other type it fetches that type's subjects over the network
 * and fills a separate adapter when the call succeeds. Bus observers are registered in
 * onViewCreated and removed in onDestroyView, so those two steps must stay paired.
 */
package com.dalnolin.jiuxue.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.activity.AddSubjectItemActivity;
import com.dalnolin.jiuxue.activity.CreateSubjectActivity;
import com.dalnolin.jiuxue.activity.SubjectActivity;
import com.dalnolin.jiuxue.adapter.LookyItemAdapter;
import com.dalnolin.jiuxue.adapter.SubjectAdapter;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.model.SubjectInfo;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.network.ResultCallback;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.rxbus.RxMob;

import java.util.HashMap;
import java.util.List;

public class CourseFragment extends Fragment implements View.OnClickListener {
    private static String paramKey = "param_key";
    /**
     * Fragments must be built here. onAttach reads the type back from the arguments, and without
     * them getArguments() returns null and onAttach throws.
     */
    public static CourseFragment newInstance(String type) {
        CourseFragment fragment = new CourseFragment();
        Bundle args = new Bundle();
        args.putString(paramKey, type);
        fragment.setArguments(args);
        return fragment;
    }

    ListView listView;
    FrameLayout emptyView; // 添加学习内容的地方
    SubjectAdapter subjectAdapter; // 按类型从网络获取的课程列表
    LookyItemAdapter selfStudyAdapter; // 自建学习，数据库作为数据源
    String type;
    /**
     * A single observer instance, so that onDestroyView can unregister exactly the object that was
     * registered under each tag.
     */
    private RxMob.Observer busListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // 课程类型，如"自建学习"
        type = getArguments().getString(paramKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_course_fragment, container, false);
        listView = view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.fl_empty);
        emptyView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type string decides everything below: which adapter is used, whether the footer and
        // placeholder are managed, and whether rows react to taps.
        if ("自建学习".equalsIgnoreCase(type)) {
            // 自建学习科目
            selfStudyAdapter = new LookyItemAdapter(getActivity());
            listView.setAdapter(selfStudyAdapter);
            // 数据库库操作：需要动态添加底部的View用以添加课程
            MainDatabase db = DatabaseManager.getInstance(getActivity()).getMainDatabase();
            List<Subject> items = db.getSubjectDao().getMySubject();
            // The query runs and returns its list before the database is closed, so the adapter
            // keeps only the loaded list.
            db.close();
            selfStudyAdapter.setItems(items);
            // The footer is added only when there are subjects. With 0 subjects the placeholder is
            // visible and no footer exists. With 3 subjects the placeholder is hidden and the
            // footer sits at list position 3.
            if(items.size() > 0) {
                emptyView.setVisibility(View.GONE);
                View footView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_study, listView, false);
                listView.addFooterView(footView);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // 注册消息
            busListener = new RxMob.Observer() {
                @Override
                public void onNext(Object obj) {
                    Event event = (Event) obj;
                    // An event tagged with this class means the stored subjects changed, so the
                    // full load is repeated, mirroring the initial setup.
                    if (CourseFragment.class.getSimpleName().equals(event.tag)) {
                        // 重新从数据库加载
                        MainDatabase database = DatabaseManager.getInstance(getActivity()).getMainDatabase();
                        List<Subject> subjects = database.getSubjectDao().getMySubject();
                        database.close();
                        selfStudyAdapter.setItems(subjects);
                        if(subjects.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            // Reloads can arrive many times, and this check keeps the list from
                            // stacking a second add footer.
                            if(listView.getFooterViewsCount() <= 0) {
                                View footView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_study, listView, false);
                                listView.addFooterView(footView);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else if(event.tag.equals(AddSubjectItemActivity.class.getSimpleName())) {
                        Subject subject = (Subject) event.data;
                        // indexOf finds the edited subject by its equals method. A subject not
                        // already in the list (-1) is ignored rather than appended.
                        int i = selfStudyAdapter.items.indexOf(subject);
                        if(i != -1) {
                            selfStudyAdapter.items.set(i, subject);
                            selfStudyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            // The same observer is registered under two tags, and onNext tells the events apart by
            // event.tag.
            RxBus.getInstance().register(CourseFragment.class.getSimpleName(), busListener);
            RxBus.getInstance().register(AddSubjectItemActivity.class.getSimpleName(), busListener);
        } else {
            // 按照类型，获取课程列表
            // 课业科目
            subjectAdapter = new SubjectAdapter(getActivity());
            listView.setAdapter(subjectAdapter);
            // 注册消息
            busListener = new RxMob.Observer() {
                @Override
                public void onNext(Object obj) {
                    Event event = (Event) obj;
                    // Here an event only redraws the items already held; it does not fetch from
                    // the network again.
                    if (event.tag.equals(CourseFragment.class.getSimpleName())) {
                        subjectAdapter.notifyDataSetChanged();
                    }
                }
            };
            RxBus.getInstance().register(CourseFragment.class.getSimpleName(), busListener);

            ApiManager apiManager = ApiManager.getInstance();
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    SubjectInfo info = (SubjectInfo)result;
                    // An empty result leaves the current items in place, and onError does nothing,
                    // so a failed request leaves the list as it was.
                    if(info.res.size() > 0) {
                        subjectAdapter.items = info.res;
                        subjectAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int code, String msg) {}
            };
            HashMap<String, Object> params = ApiManager.newParamMap();
            params.put("type", type);
            // The type string goes out as the "type" parameter, and the callback runs when the
            // enqueued request completes.
            apiManager.subjectAPI.getSubjectListByType(params).enqueue(apiManager.createCallback(callback));
        }

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // Taps are handled only for the self-study list; rows of network lists do nothing when
            // clicked.
            if("自建学习".equalsIgnoreCase(type)) {
                // The footer follows the adapter's rows, so its position equals the adapter count.
                // With 3 subjects, positions 0–2 open a subject and position 3 opens the create
                // screen.
                if(position == selfStudyAdapter.getCount()) {
                    // 点击底部的添加项
                    Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubjectActivity.class);
                    intent.putExtra("subject", selfStudyAdapter.itemAt(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The empty placeholder leads to the same create screen as the footer, so adding a first
        // subject works before any list rows exist.
        if(id == R.id.fl_empty) {
            Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both tags are unregistered with the same observer used at registration, so bus events
        // stop touching views this fragment no longer owns.
        if(busListener != null) {
            RxBus.getInstance().unregister(CourseFragment.class.getSimpleName(), busListener);
            RxBus.getInstance().unregister(AddSubjectItemActivity.class.getSimpleName(), busListener);
        }
    }
}
