// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

public class Description {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    // Renderer settings: accepted and ignored.
    public void ooo00O0o0oo0oo() {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setTextAlign(Paint.Align align) {
    }

    public void setPosition(float x, float y) {
    }
}
