// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
