// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

public class Legend extends OOO0O0oo0Oo00oO {

    public enum LegendForm { SQUARE }

    public enum Ooo0OO0ooOoO0o0 { OO0oOoO0O000OO }

    public enum oOOOOoooo0OO0o0 { OO0oOoO0O000OO }

    public enum O00oo00OO0oOOO_2 { OO0oOoO0O000OO }
}
