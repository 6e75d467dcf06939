/*
 * Marker popup for the chart: on each highlight it renders the entry's attached data as HTML in a
 * text view and draws itself above and to the left of the touched point.
 */
package com.dalnolin.jiuxue.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dalnolin.jiuxue.R;

import java.text.DecimalFormat;

public final class ChartMarkerView extends MarkerView {

    private DecimalFormat decimalFormat;
    private TextView contentView;

    public ChartMarkerView(Context context) {
        super(context);
        decimalFormat = new DecimalFormat("##0");
        contentView = findViewById(R.id.tvContent);
    }

    @Override
    public final void refreshContent(Entry entry, Highlight highlight) {
        // The entry's data object must not be null; its toString() is parsed as HTML, so tags in
        // it render as formatting. The text is set before the superclass refresh so the marker is
        // laid out with the new content.
        contentView.setText(Html.fromHtml(entry.mData.toString()));
        super.refreshContent(entry, highlight);
    }

    @Override
    public final MPPointF getOffset() {
        // Moves the marker left by its full width and up by its height plus 10 px. For example, a
        // 100×40 marker gives an offset of (-100, -50), so its bottom-right corner sits 10 px
        // above the point.
        return new MPPointF(-getWidth(), -getHeight() - 10);
    }


}
