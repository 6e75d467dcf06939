/*
 * A singleton uncaught-exception handler. Its context and defaultHandler must be set from outside
 * before a crash. On a crash it formats the stack trace, posts it with the thread name and version
 * name through ApiManager's uploadLog, waits a bounded time, and then passes the crash on.
 */
package com.dalnolin.jiuxue.base;

import android.content.Context;

import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.util.AppInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Reports an uncaught exception to the server, then hands it on to the handler that was the
 * default before this one (JXApplication saves it in defaultHandler).
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * This must be set before any crash, because getVersionName is called with it.
     */
    public Context context;

    private CrashHandler() {
    }

    /**
     * Lazy and synchronized, so every caller shares one instance and the public fields set on it.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter log = new StringWriter();
        // printStackTrace writes the full trace, causes included, into the string buffer.
        throwable.printStackTrace(new PrintWriter(log));
        HashMap<String, Object> params = ApiManager.newParamMap();
        params.put("log", log.toString());
        params.put("thread", thread.getName());
        params.put("version_name", AppInfo.getVersionName(context));
        // Sent on a thread of its own and waited for, because the next handler usually ends the
        // process and the crashing thread may be the main one.
        Thread reporter = new Thread(() -> {
            try {
                ApiManager.getInstance().updateAPI.uploadLog(params).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reporter.start();
        try {
            // Waits at most 3000 ms; if the upload is slower, the crash goes on without it. An
            // interrupt skips the rest of the wait.
            reporter.join(3000);
        } catch (InterruptedException ignored) {
        }
        // Without a saved handler, the crash stops here and the thread simply ends.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
