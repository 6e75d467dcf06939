// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.oOOOOoooo0OO0o0.Ooo0OO0ooOoO0o0;

public class MPPointF extends Ooo0OO0ooOoO0o0 {

    public MPPointF(float x, float y) {
        super(x, y);
    }
}
