/*
 * Callback interface that receives a single Station object.
 */
package com.garvinor.listeners;

import com.garvinor.models.Station;

public interface OnStationListener {
    public void onStation(Station station);
}
