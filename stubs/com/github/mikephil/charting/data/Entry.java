// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;
    /** The entry's data object. */
    public Object mData;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.mData = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
