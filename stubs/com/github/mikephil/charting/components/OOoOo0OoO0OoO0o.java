// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** A y axis (left or right) as the app types it. */
public class OOoOo0OoO0OoO0o {

    public DashPathEffect oOOOOOo00000000;

    // Renderer settings: accepted and ignored.
    public void OOo00ooOOo0OOOO() {
    }

    public void OO0oOoO0O000OO(boolean enabled) {
    }

    public void OO0oOoO0O000OO(int count) {
    }

    public void ooo00O0o0oo0oo() {
    }

    public void setTextColor(int color) {
    }
}
