// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.animation;

/** The easing constants the app passes to the charts' animation calls. */
public enum Easing {
    O00oo00OO0oOOO,
    oo00O0o0OO0O0oo
}
