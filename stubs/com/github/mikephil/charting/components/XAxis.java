// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

public class XAxis extends O00oo00OO0oOOO {

    public enum XAxisPosition { O0o0o0O0O00oOO }
}
