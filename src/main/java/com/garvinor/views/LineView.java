package com.garvinor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.garvinor.models.Line;

/**
 * A line's badge: its code in its text colour on its colour (the database gives both without alpha).
 */
public class LineView extends TextView {

    public LineView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setLine(Line line) {
        setText(line.getCode());
        setTextColor(0xFF000000 | line.getTextColor());
        setBackgroundColor(0xFF000000 | line.getColor());
    }
}
