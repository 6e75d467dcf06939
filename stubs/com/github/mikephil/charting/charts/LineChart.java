// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.OOoOo0OoO0OoO0o;
import com.github.mikephil.charting.components.OoO0oOooOoO0OOo;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final OOoOo0OoO0OoO0o axisLeft = new OOoOo0OoO0OoO0o();
    private final OOoOo0OoO0OoO0o axisRight = new OOoOo0OoO0OoO0o();
    private OoO0oOooOoO0OOo marker;

    public LineChart(Context context) {
        super(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarker(OoO0oOooOoO0OOo marker) {
        this.marker = marker;
    }

    public OoO0oOooOoO0OOo getMarker() {
        return marker;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public OOoOo0OoO0OoO0o getAxisLeft() {
        return axisLeft;
    }

    public OOoOo0OoO0OoO0o getAxisRight() {
        return axisRight;
    }

    // Renderer settings: accepted and ignored.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void Ooooo00oOooOOO0() {
    }

    public void OO0oOoO0O000OO(Easing easing) {
    }
}
