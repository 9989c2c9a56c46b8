/*
 * Stand-in for the offline map widget's layer (see MapWidget): the map objects drawn on the map.
 */
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.model.MapObject;

public interface Layer {
    void addMapObject(MapObject object);

    int getMapObjectCount();

    MapObject getMapObject(int index);

    void clearAll();
}
