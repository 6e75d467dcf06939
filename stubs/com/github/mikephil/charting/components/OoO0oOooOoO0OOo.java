// Plain stand-in for MPAndroidChart (not served by any registry), keeping only the members the app
// calls (names as the app uses them, obfuscated ones included) plus plain read-back of what it is
// given. No drawing logic.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.oOOOOoooo0OO0o0.Ooo0OO0ooOoO0o0;

/**
 * The marker view base. It inflates the app's layout "chart_marker_view" (looked up by name) into
 * itself when the app has one.
 */
public class OoO0oOooOoO0OOo extends RelativeLayout {

    public OoO0oOooOoO0OOo(Context context) {
        super(context);
        int layoutId = context.getResources()
                .getIdentifier("chart_marker_view", "layout", context.getPackageName());
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this);
        }
    }

    public void refreshContent(Entry entry,
            com.github.mikephil.charting.highlight.O00oo00OO0oOOO highlight) {
    }

    public Ooo0OO0ooOoO0o0 getOffset() {
        return new Ooo0OO0ooOoO0o0(0f, 0f);
    }
}
