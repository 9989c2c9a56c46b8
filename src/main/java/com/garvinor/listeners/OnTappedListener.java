/*
 * Callback interface that receives the x and y coordinates of a tap.
 */
package com.garvinor.listeners;

public interface OnTappedListener {
    public void onTapped(float x, float y);
}
