// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls, under the library's names (a call whose value the app does not pass takes none), plus plain
// read-back of what it is given. No drawing logic.
package com.github.mikephil.charting.animation;

/** The easing constants the app passes to the charts' animation calls. */
public enum Easing {
    EaseInOutQuad,
    oo00O0o0OO0O0oo
}
