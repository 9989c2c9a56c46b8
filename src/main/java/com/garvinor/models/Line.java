/*
 * Holds a metro line's code, legend text and two colour ints. LineView draws the code in textColor
 * on color, with full alpha added, and LegendView puts the legend beside it.
 */
package com.garvinor.models;

public class Line {

    private String code;
    private String legend;
    private int textColor;
    private int color;

    public Line(String code, String legend, int textColor, int color) {
        this.code = code;
        this.legend = legend;
        this.textColor = textColor;
        this.color = color;
    }

    public String getCode() {
        return code;
    }

    public String getLegend() {
        return legend;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getColor() {
        return color;
    }
}
