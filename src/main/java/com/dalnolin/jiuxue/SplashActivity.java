/*
 * Shows the splash layout for 1.5 seconds, then opens MainActivity and finishes itself. The delay
 * is posted through the shared MainHandler with a callback attached to the message. The back key
 * is swallowed for the whole time the splash is showing.
 */
package com.dalnolin.jiuxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.dalnolin.jiuxue.activity.MainActivity;
import com.dalnolin.jiuxue.util.MainHandler;

/**
 * 启动页
 */
public class SplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs when the delayed message is handled; finishing here means pressing back on the main
        // screen does not return to the splash.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
                return false;
            }
        };
        // init is called before MainHandler.handler is used; the message fires after 1500 ms.
        MainHandler.init();
        MainHandler.handler.sendMessageDelayed(MainHandler.obtainMessage(callback), 1500L);
    }

    // 启动页不响应返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Every key other than back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }


}
