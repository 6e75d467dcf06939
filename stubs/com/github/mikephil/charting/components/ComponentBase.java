// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.components;

/** What the axes, the legend and the description share. */
public class ComponentBase {

    public boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    // Renderer settings: accepted and ignored.
    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
