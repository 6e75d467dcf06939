/*
 * Base class for the app's Robolectric tests. It starts StubServer in the first @Before and keeps
 * it in static fields for later tests in the same sandbox. It records every activity it launches
 * so that each one can be torn down after its test. The other helpers fall into two groups: one
 * drives the main looper until background work has posted its results, and the other writes or
 * reads database rows, each through a MainDatabase from DatabaseManager that is closed after one
 * call.
 */
package com.dalnolin.jiuxue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnolin.jiuxue.base.CrashHandler;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/, started once per sandbox
 * on a copy of its data (so a test may change the data) before ApiManager first reads its base URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server serves every later test in the sandbox; null means it has not been
     * started yet.
     */
    protected static StubServer server;
    protected static File serverData;
    /**
     * Every controller from launch or controllerOf, torn down after each test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public final void startStandInServer() throws IOException {
        if (server == null) {
            serverData = Files.createTempDirectory("stub-data").toFile();
            // The data folder is resolved against the working directory, and each file is copied
            // under its own name into the temporary folder.
            for (File file : new File("stubs/stubserver/data").listFiles()) {
                Files.copy(file.toPath(), new File(serverData, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Port 0 lets the system pick a free port, which port() then reports.
            server = StubServer.start(0, serverData);
            System.setProperty("jiuxue.base_url", "http://127.0.0.1:" + server.port() + "/");
            ApiManager.getInstance();
        }
    }

    @After
    public final void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Runs each activity through pause, stop and destroy so that nothing stays alive
                // into the next test.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the test
            }
        }
        // JXApplication installs the crash handler again for every test's application.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance().defaultHandler);
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // returned activity is on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> ActivityController<T> controllerOf(Class<T> type, Intent intent) {
        // Returned without setup, for tests that drive the lifecycle themselves; it is still torn
        // down after the test.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, giving background threads (OkHttp, RxBus,
     * the download executor) time to post their results.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 10 s; between checks the thread sleeps 20 ms so background threads can
        // post work.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks that are due on the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets posted events and callbacks that the test does not wait on by condition run. */
    protected static void settle() {
        // Unlike waitUntil it always spends about 300 ms, then idles once more so that late posts
        // also run.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void agreePrivacy() {
        PrefUtils.put(app(), "privacy_key", true);
    }

    protected static MainDatabase mainDb() {
        return DatabaseManager.getInstance(app()).getMainDatabase();
    }

    protected static Subject subject(String objectId, int active, int myCreate, int totalCount) {
        Subject subject = new Subject();
        subject.objectId = objectId;
        subject.name = "name-" + objectId;
        subject.type = "type-" + objectId;
        subject.desc = "desc-" + objectId;
        // Self-made subjects use the main database name; other subjects are named after their
        // object id.
        subject.dbName = myCreate == 1 ? "main" : objectId;
        subject.active = active;
        subject.myCreate = myCreate;
        subject.totalCount = totalCount;
        MainDatabase db = mainDb();
        db.getSubjectDao().insertSubject(subject);
        db.close();
        return subject;
    }

    protected static DataObject item(String objectId, String json, int pass, long time) {
        DataObject item = new DataObject();
        item.objectId = objectId;
        item.desc = json;
        item.pass = pass;
        item.updateTime = new Date(time);
        MainDatabase db = mainDb();
        // The generated id is stored on the object so that tests can compare it with saved rows.
        item.id = db.getDataObjectDao().addDataObject(item);
        db.close();
        return item;
    }

    protected static Subject stored(String objectId) {
        MainDatabase db = mainDb();
        Subject subject = db.getSubjectDao().querySubjectWithObjectId(objectId);
        db.close();
        return subject;
    }

    protected static void studied(String objectId, String type, int count, Date time) {
        StudyData data = new StudyData();
        data.name = "name" + type;
        data.studyIds = "1";
        data.studyCount = count;
        data.times = time;
        data.type = type;
        data.tobjId = objectId;
        MainDatabase db = mainDb();
        db.getStudyDataDao().insertStudy(data);
        db.close();
    }

    /** The requests the stand-in received after the first mark ones. */
    protected static List<String> since(int mark) {
        // Copied first so the sublist does not follow later changes on the server; for example,
        // mark 3 with 5 requests returns the last 2.
        List<String> all = new ArrayList<>(server.requests());
        return all.subList(mark, all.size());
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    protected static Path dataFile(String name) {
        return new File(serverData, name).toPath();
    }
}
