// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

/** The legend as the app's fields type it; {@link Legend} extends it and holds the enums. */
public class OOO0O0oo0Oo00oO {

    public Legend.LegendForm OOoOo0OoO0OoO0o_3;
    public Legend.Ooo0OO0ooOoO0o0 Ooo0OO0ooOoO0o0_3;
    public Legend.oOOOOoooo0OO0o0 O00oo00OO0oOOO_3;
    public Legend.O00oo00OO0oOOO_2 oO0OOOoOO0O0oO;
    public boolean OoO0oOooOoO0OOo;
    public boolean ooo00O0o0oo0oo;

    // Renderer settings: accepted and ignored.
    public void ooo00O0o0oo0oo() {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
