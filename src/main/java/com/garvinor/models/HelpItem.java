/*
 * Holds one help row's label, set once at construction.
 */
package com.garvinor.models;

public class HelpItem {

    private String label;

    public HelpItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
