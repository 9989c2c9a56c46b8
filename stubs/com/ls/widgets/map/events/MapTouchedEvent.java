/*
 * Stand-in for the offline map widget's tap event (see MapWidget): the map point under the finger.
 */
package com.ls.widgets.map.events;

public class MapTouchedEvent {
    private final int mapX;
    private final int mapY;

    public MapTouchedEvent(int mapX, int mapY) {
        this.mapX = mapX;
        this.mapY = mapY;
    }

    public int getMapX() {
        return mapX;
    }

    public int getMapY() {
        return mapY;
    }
}
