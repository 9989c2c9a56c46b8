/*
 * Stand-in for the offline map widget's scroll listener (see MapWidget).
 */
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;

public interface OnMapScrollListener {
    void onScrolledEvent(MapWidget mapWidget, MapScrolledEvent event);
}
