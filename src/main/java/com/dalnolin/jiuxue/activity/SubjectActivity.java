/*
 * Shows one study subject's items and today's progress, and runs that subject's menu actions.
 * Items come from the subject's own database for system subjects (myCreate 0) or from the main
 * database for user-created ones. Every database handle is opened, used and closed inside one
 * step. Menu actions and swipe actions write to the database, post RxBus events whose tags other
 * screens listen on, and usually finish the activity. An observer registered under this class's
 * simple name reloads the list in place, and onDestroy unregisters it.
 */
package com.dalnolin.jiuxue.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.adapter.ObjectItemAdapter;
import com.dalnolin.jiuxue.course.CourseFragment;
import com.dalnolin.jiuxue.db.BaseDatabase;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.util.DateUtils;
import com.dalnolin.jiuxue.util.DensityUtil;
import com.dalnolin.jiuxue.util.FileUtils;
import com.dalnolin.jiuxue.util.PrefUtils;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.rxbus.RxMob;
import com.dalnolin.jiuxue.view.MessageDialog;
import com.dalnolin.jiuxue.view.listview.SwipeMenu;
import com.dalnolin.jiuxue.view.listview.SwipeMenuCreator;
import com.dalnolin.jiuxue.view.listview.SwipeMenuItem;
import com.dalnolin.jiuxue.view.listview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课表详情
 */
public class SubjectActivity extends BaseActivity {
    /**
     * Read from the "subject" extra. Its active and totalCount fields are changed here and written
     * back through updateSubject. It is also passed on to every child activity.
     */
    Subject subject;//课表数据
    private TextView descView;
    private TextView learnCountView;
    private View emptyView;
    private SwipeMenuListView listView;
    private LinearLayout listContainer;
    private Button startButton;
    /**
     * Replaced by a new adapter on each refresh that finds items. The click and swipe handlers
     * read rows from it by position, so they use the adapter that the list currently shows.
     */
    ObjectItemAdapter adapter;
    private RxMob.Observer rxListener;
    private PopupMenu popupMenu;
    /**
     * Set once a study screen is started from here. onDestroy reads it to decide whether other
     * screens must be refreshed.
     */
    private boolean studyOpened;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_my_subject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra returns null when the extra is missing, so callers must supply a
        // Subject under "subject", or the next line throws.
        subject = (Subject) getIntent().getSerializableExtra("subject");
        titleView.setText(subject.type);
        descView = findViewById(R.id.tvDesc);
        learnCountView = findViewById(R.id.tvLearnCount);
        emptyView = findViewById(R.id.ll_empty);
        listView = findViewById(R.id.listview);
        listContainer = findViewById(R.id.llList);
        startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        descView.setText(subject.name + "·" + subject.desc);
        rightImageView.setImageResource(R.mipmap.menu_bot);
        rightImageView.setVisibility(View.VISIBLE);
        // The popup is anchored to the right toolbar image. The ivRight case in onClick shows it.
        popupMenu = new PopupMenu(this, rightImageView);
        popupMenu.getMenuInflater().inflate(R.menu.subject_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.more:
                        //跳转到课程列表页面
                        startActivity(new Intent(SubjectActivity.this, CourseListActivity.class));
                        break;
                    case R.id.complete://完成学习
                        // Marks the subject completed and writes the whole row. The write also
                        // stores the totalCount set by the last refresh.
                        subject.active = 2;
                        MainDatabase database = DatabaseManager.getInstance(SubjectActivity.this).getMainDatabase();
                        database.getSubjectDao().updateSubject(subject);
                        database.close();
                        // Each post targets one listener by tag: a screen's simple class name or a
                        // tab title string.
                        RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                        RxBus.getInstance().post(new Event("正在学习"));
                        RxBus.getInstance().post(new Event("已完成"));
                        RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));//刷新第一个页面
                        finish();
                        break;
                    case R.id.discard://放弃学习
                        MainDatabase mainDatabase = DatabaseManager.getInstance(SubjectActivity.this).getMainDatabase();
                        // Unlike completing, discarding updates only the active column by
                        // objectId. The in-memory subject keeps its old active value.
                        mainDatabase.getSubjectDao().activeSubject(subject.objectId, 0);
                        mainDatabase.close();
                        RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));//刷新第一个页面
                        RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                        RxBus.getInstance().post(new Event("正在学习"));
                        RxBus.getInstance().post(new Event("已放弃"));
                        finish();
                        break;
                    case R.id.add: {//添加项目
                        openAddItem();
                    }
                    break;
                    case R.id.delete: {
                        // Deletion runs only after the user confirms with the dialog's positive
                        // button.
                        MessageDialog messageDialog = new MessageDialog(SubjectActivity.this).setTitle("温馨提示").setMessage("删除本地文件");
                        messageDialog.positiveListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainDatabase database = DatabaseManager.getInstance(SubjectActivity.this).getMainDatabase();
                                // The subject row is removed from the main database before any
                                // files are touched, for both kinds of subject.
                                database.getSubjectDao().deleteData(subject.objectId);
                                database.close();
                                // A system subject keeps its items in a separate database named
                                // dbName plus ".db" and in a cache file named dbName. A zipped one
                                // also has a folder under filesDir.
                                if (subject.myCreate == 0) {//系统创建的
                                    boolean cacheDeleted = FileUtils.deleteFile(new File(getCacheDir(), subject.dbName));
                                    // The database is deleted either way; the success toast is
                                    // shown only when both the cache file and the database were.
                                    if (deleteDatabase(subject.dbName + ".db") && cacheDeleted) {
                                        Toast.makeText(SubjectActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                    }
                                    //释放文件夹的文件
                                    if (subject.isZip) {
                                        FileUtils.deleteFile(new File(getFilesDir(), subject.dbName));
                                    }
                                } else {//删除自己的
                                    // A user-created subject keeps its items in the main
                                    // database's DataObject table and its files in a folder named
                                    // after objectId.
                                    MainDatabase dataDatabase = DatabaseManager.getInstance(SubjectActivity.this).getMainDatabase();
                                    dataDatabase.getDataObjectDao().deleteData(subject.objectId);
                                    dataDatabase.close();
                                    FileUtils.deleteFile(new File(getFilesDir(), subject.objectId));
                                    Toast.makeText(SubjectActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                }
                                // The events carry objectId so that receivers can tell which
                                // subject was removed.
                                finish();
                                RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName(),subject.objectId));
                                RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName(),subject.objectId));//刷新第一个页面
                                RxBus.getInstance().post(new Event("正在学习"));
                            }
                        };
                        messageDialog.setPositiveButton("删除").show();
                    }
                    break;
                }
                return true;
            }
        });
        // Must run after the popup menu is built, because the refresh hides menu items through
        // popupMenu.
        refreshSubjectItems();//这里是调用刷新item
        if (subject.myCreate == 1) {///说明是自己创建的
            //设置可以删除和编辑
            listView.setSwipeDirection(1);
            // The items are added in the order edit, then delete. That order sets the index values
            // 0 and 1 checked in the click listener below.
            SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // 左滑编辑
                    SwipeMenuItem editItem = new SwipeMenuItem(SubjectActivity.this);
                    editItem.background = new ColorDrawable(getResources().getColor(R.color.main_color));// 设置item的背景颜色
                    // Each button is 60dp wide, converted to pixels for the current screen
                    // density.
                    editItem.width = DensityUtil.dp2px(SubjectActivity.this, 60);
                    editItem.title = "编辑";// 设置要显示的标题
                    editItem.titleColor = getResources().getColor(R.color.white);// 设置标题字体的颜色
                    editItem.titleSize = 14;
                    menu.addMenuItem(editItem);
                    // 左滑删除
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SubjectActivity.this);
                    deleteItem.background = new ColorDrawable(Color.RED);// 设置背景
                    deleteItem.width = DensityUtil.dp2px(SubjectActivity.this, 60);
                    deleteItem.title = "删除";
                    deleteItem.titleColor = getResources().getColor(R.color.white);// 设置标题字体的颜色
                    deleteItem.titleSize = 14;
                    menu.addMenuItem(deleteItem);
                }
            };
            listView.setMenuCreator(menuCreator);
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0:
                            //编辑，先找到那个item
                            Intent intent = new Intent(SubjectActivity.this, AddSubjectItemActivity.class);
                            intent.putExtra("subject", subject);
                            intent.putExtra("isEdit", true);
                            intent.putExtra("dataObject", adapter.itemAt(position));
                            startActivity(intent);
                            break;
                        case 1://删除
                            MainDatabase database = DatabaseManager.getInstance(SubjectActivity.this).getMainDatabase();
                            // The row is deleted by its own id. Then totalCount is decremented and
                            // the subject saved, so a stored 10 becomes 9.
                            database.getDataObjectDao().deleteDataObject(adapter.itemAt(position).id);
                            database.close();
                            subject.totalCount--;
                            database = DatabaseManager.getInstance(SubjectActivity.this).getMainDatabase();
                            database.getSubjectDao().updateSubject(subject);
                            database.close();
                            // The refresh recounts the rows and sets totalCount from the query
                            // result again.
                            refreshSubjectItems();
                            RxBus.getInstance().post(new Event(AddSubjectItemActivity.class.getSimpleName(),subject));
                            RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));//刷新第一个页面
                            // Posting to this class's own tag makes the observer reload the list a
                            // second time while keeping the scroll position.
                            RxBus.getInstance().post(new Event(SubjectActivity.class.getSimpleName()));
                            break;
                    }
                    return false;
                }
            });
        }
        //刷新单个数据的接口
        rxListener = new RxMob.Observer() {
            @Override
            public void onNext(Object o) {
                Event event = (Event) o;
                // Only events whose tag is this class's simple name trigger a reload.
                if (event.tag.equals(SubjectActivity.class.getSimpleName())) {
                    //保持位置
                    int index = listView.getFirstVisiblePosition();
                    View firstRow = listView.getChildAt(0);
                    refreshSubjectItems();
                    //恢复位置
                    if (firstRow != null) {
                        int top = firstRow.getTop();
                        listView.setSelectionFromTop(index, top);
                    } else listView.setSelection(index);
                }
            }
        };
        RxBus.getInstance().register(SubjectActivity.class.getSimpleName(), rxListener);
    }

    /**
     * Picks the item store by myCreate. The caller owns the returned handle and must close it.
     */
    private BaseDatabase getDatabase() {
        BaseDatabase database;
        if (subject.myCreate == 0) {//系统下的数据
            database = DatabaseManager.getInstance(this).getSubjectDatabase(subject);
        } else {
            //自定义的
            database = DatabaseManager.getInstance(this).getMainDatabase();
        }
        return database;
    }

    /**
     * 刷新页面的数据
     */
    final void refreshSubjectItems() {
        List<DataObject> list = new ArrayList<>();
        // For system subjects the add and complete entries are hidden on every refresh.
        if (subject.myCreate == 0) {//系统创建的课表，隐藏添加和完成菜单
            popupMenu.getMenu().findItem(R.id.add).setVisible(false);
            popupMenu.getMenu().findItem(R.id.complete).setVisible(false);
        }
        BaseDatabase database = getDatabase();
        List<DataObject> all = database.getDataObjectDao().getAllByObjId(subject.objectId);
        database.close();
        list.addAll(all);
        // totalCount is taken from the real row count and is kept in memory only. It is saved
        // later only by writes such as completing or deleting.
        subject.totalCount = all.size();
        if (list.isEmpty()) {
            listContainer.setVisibility(View.GONE);
            // For its own subject, the empty view is shown and opens the add screen when clicked.
            if (subject.myCreate == 1) {//是自己创建的
                emptyView.setVisibility(View.VISIBLE);
            } else {
                //如果是他人创建的，那么应该是不能编辑或者删除，
                emptyView.setVisibility(View.GONE);
            }
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter and item click listener are installed on each non-empty refresh. A
            // click opens study at the item's id.
            adapter = new ObjectItemAdapter(SubjectActivity.this, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DataObject item = adapter.itemAt(position);
                    openStudy(item.id);
                }
            });
        }
        // The daily study target is a preference, 5 when never set.
        int dailyCount = PrefUtils.get(this, "course_day_study_count", 5);//今日规定学习数
        long time = System.currentTimeMillis();
        MainDatabase mainDatabase = DatabaseManager.getInstance(this).getMainDatabase();
        // Today's record is found between the start of today and the start of tomorrow, for this
        // subject only. If none exists, done stays 0.
        StudyData data = mainDatabase.getStudyDataDao().findTodayData(DateUtils.startOfDay(time), DateUtils.nextDayStart(time), subject.objectId);
        mainDatabase.close();
        int done = 0;
        if (data != null) {
            done = data.studyCount;
        }
        // The remaining quota is capped by the items not yet studied. For example, target 5 with 2
        // done gives 3. With 10 items of which 9 are studied, rest is 1, so 1 is shown with count
        // 9.
        int realStudy = dailyCount - done;
        BaseDatabase itemDatabase = getDatabase();
        // Daily records always come from the main database; the studied count comes from the
        // database that holds the items, where studying writes pass.
        int count = itemDatabase.getDataObjectDao().queryStudySize(subject.objectId);
        itemDatabase.close();
        int rest = subject.totalCount - count;
        if (realStudy > rest) realStudy = rest;
        if (realStudy > 0) {
            learnCountView.setText(getString(R.string.data_study_num, count, realStudy));
        } else {
            // Reached when the quota is used up, when done exceeds the target, or when nothing is
            // left unstudied. In that case the studied count and today's done count are shown.
            learnCountView.setText(getString(R.string.data_study_num_complete, count, done));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnStart:
                // Passes -1 instead of an item id. Item clicks in the list pass the row's real id.
                openStudy(-1);
                break;
            case R.id.ivRight:
                popupMenu.show();
                break;
            case R.id.ll_empty: {
                openAddItem();
            }
            break;
        }
    }

    private void openStudy(long dataId) {
        Intent intent = new Intent(SubjectActivity.this, StudyItemActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("data_id", dataId);
        startActivity(intent);
        // Set after the study screen is started, so onDestroy will ask the main screen and the
        // study tab to reload.
        studyOpened = true;
    }

    /**
     * Shared by the add menu entry and the empty view click.
     */
    final void openAddItem() {
        Intent intent = new Intent(this, AddSubjectItemActivity.class);
        intent.putExtra("subject", subject);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same key used at registration, so no further events reach this
        // destroyed activity.
        if (rxListener != null) RxBus.getInstance().unregister(SubjectActivity.class.getSimpleName(), rxListener);
        // The main screen and the study tab are refreshed only if a study session was opened from
        // here.
        if (studyOpened) {
            RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));//刷新第一个页面
            RxBus.getInstance().post(new Event("正在学习"));//刷新第一个页面
        }
        super.onDestroy();
    }
}
