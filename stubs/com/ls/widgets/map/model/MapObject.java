/*
 * Stand-in for the offline map widget's map object (see MapWidget): a drawable placed at a map
 * point, less its offset.
 */
package com.ls.widgets.map.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class MapObject {
    private final Object id;
    private final Drawable drawable;
    private final Point position;
    private final Point offset;
    private final boolean touchable;
    private final boolean scalable;

    public MapObject(Object id, Drawable drawable, Point position, Point offset, boolean touchable, boolean scalable) {
        this.id = id;
        this.drawable = drawable;
        this.position = position;
        this.offset = offset;
        this.touchable = touchable;
        this.scalable = scalable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Point getPosition() {
        return position;
    }

    public Point getOffset() {
        return offset;
    }
}
