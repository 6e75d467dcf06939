// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.utils;

/** A point (x, y), as the marker view's offset. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
