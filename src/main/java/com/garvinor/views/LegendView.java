/*
 * Horizontal legend row that setLines rebuilds from scratch, adding for each line a square
 * LineView badge and then a TextView with its legend.
 */
package com.garvinor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvinor.models.Line;

import java.util.List;

/**
 * The map's legend: each line's badge followed by its legend text.
 */
public class LegendView extends LinearLayout {

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLines(List<Line> lines) {
        removeAllViews();
        // The badge side is 20dp converted to pixels, so 40 px at density 2.0. The legend text
        // gets a quarter of that before it and half after it.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        for (Line line : lines) {
            LineView lineView = new LineView(getContext());
            lineView.setLine(line);
            addView(lineView, new LayoutParams(size, size));
            TextView legend = new TextView(getContext());
            legend.setText(line.getLegend());
            legend.setPadding(size / 4, 0, size / 2, 0);
            addView(legend);
        }
    }
}
