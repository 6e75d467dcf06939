// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    public static final int[] VORDIPLOM_COLORS = {0xFF4CAF50, 0xFF2196F3, 0xFFFFC107, 0xFF9C27B0, 0xFFFF5722};
    public static final int[] JOYFUL_COLORS = {0xFF009688, 0xFF3F51B5, 0xFFCDDC39, 0xFFE91E63, 0xFF795548};
    public static final int[] COLORFUL_COLORS = {0xFF00BCD4, 0xFF8BC34A, 0xFFFF9800, 0xFF673AB7, 0xFF607D8B};
}
