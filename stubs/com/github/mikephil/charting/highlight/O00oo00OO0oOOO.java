// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.highlight;

/** The highlight handed to a marker view; the app never reads it. */
public class O00oo00OO0oOOO {
}
