// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.oOOOOoooo0OO0o0;

/** A point (x, y), as the marker view's offset; {@link com.github.mikephil.charting.utils.MPPointF} extends it. */
public class Ooo0OO0ooOoO0o0 {

    public float x;
    public float y;

    public Ooo0OO0ooOoO0o0(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
