// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The x axis as the app's fields type it; {@link XAxis} extends it and holds the position enum. */
public class O00oo00OO0oOOO {

    public XAxis.XAxisPosition O0Ooo000o00Oo0o;
    private ValueFormatter valueFormatter;

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    // Renderer settings: accepted and ignored.
    public void OOo00ooOOo0OOOO() {
    }

    public void OOO0O0oo0Oo00oO() {
    }

    public void OO0oOoO0O000OO(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
