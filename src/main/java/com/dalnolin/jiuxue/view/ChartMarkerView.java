package com.dalnolin.jiuxue.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.github.mikephil.charting.components.OoO0oOooOoO0OOo;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.O00oo00OO0oOOO;
import com.github.mikephil.charting.oOOOOoooo0OO0o0.Ooo0OO0ooOoO0o0;
import com.dalnolin.jiuxue.R;

import java.text.DecimalFormat;

public final class ChartMarkerView extends OoO0oOooOoO0OOo {

    private DecimalFormat decimalFormat;
    private TextView contentView;

    public ChartMarkerView(Context context) {
        super(context);
        decimalFormat = new DecimalFormat("##0");
        contentView = findViewById(R.id.tvContent);
    }

    @Override
    public final void refreshContent(Entry entry, O00oo00OO0oOOO highlight) {
        // The entry field is rendered as HTML, so any markup in it is interpreted.
        contentView.setText(Html.fromHtml(entry.oO0OOOoOO0O0oO.toString()));
        super.refreshContent(entry, highlight);
    }

    @Override
    public final Ooo0OO0ooOoO0o0 getOffset() {
        // Example: a 120x60 view gives (-120, -70).
        return new Ooo0OO0ooOoO0o0(-getWidth(), -getHeight() - 10);
    }


}
