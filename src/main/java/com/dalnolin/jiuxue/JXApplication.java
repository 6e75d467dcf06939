/*
 * Installs a crash handler as the process-wide default for uncaught exceptions when the app
 * starts, keeping the previous default so the crash handler can hold on to it, then starts
 * analytics with automatic page collection. getInstance returns the application object once
 * onCreate has run.
 */
package com.dalnolin.jiuxue;

import android.app.Application;

import com.dalnolin.jiuxue.base.CrashHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class JXApplication extends Application {
    private static Application instance;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this object for any code running after onCreate; before
        // that it returns null.
        instance = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();   //获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);                     //设置该CrashHandler为程序的默认处理器
        crashHandler.context = getApplicationContext();

        // The analytics library is initialized before its page-collection mode is set on the next
        // line.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "huawei", UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

    }
    public static Application getInstance() {
        return instance;
    }


}
