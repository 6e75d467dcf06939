// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    public static final int[] oO0OOOoOO0O0oO = {0xFF4CAF50, 0xFF2196F3, 0xFFFFC107, 0xFF9C27B0, 0xFFFF5722};
    public static final int[] oOOOOoooo0OO0o0 = {0xFF009688, 0xFF3F51B5, 0xFFCDDC39, 0xFFE91E63, 0xFF795548};
    public static final int[] O00oo00OO0oOOO = {0xFF00BCD4, 0xFF8BC34A, 0xFFFF9800, 0xFF673AB7, 0xFF607D8B};
}
