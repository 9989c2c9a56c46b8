/*
 * Stand-in for the offline map widget (com.ls.widgets.map), a renderer that no registry here
 * serves. It draws no map tiles: it keeps layers of map objects and draws them, scrolls, reports a
 * tap with the map point under the finger and a drag as a scroll by the user. Zoom is fixed at one
 * map point per pixel.
 */
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapWidget extends View {

    private final OfflineMapConfig config = new OfflineMapConfig();
    private final Map<Long, MapLayer> layers = new LinkedHashMap<Long, MapLayer>();
    private final int touchSlop;
    private OnMapTouchListener touchListener;
    private OnMapScrollListener scrollListener;
    private float lastX;
    private float lastY;
    private boolean dragging;

    /**
     * The saved state, map name and zoom are ignored here, while the library's widget uses them to
     * load the named map at that zoom level.
     */
    public MapWidget(Bundle savedInstanceState, Context context, String mapName, int zoom) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public OfflineMapConfig getConfig() {
        return config;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapScrolledListener(OnMapScrollListener listener) {
        scrollListener = listener;
    }

    public Layer createLayer(long id) {
        MapLayer layer = new MapLayer();
        layers.put(id, layer);
        return layer;
    }

    public Layer getLayerById(long id) {
        return layers.get(id);
    }

    /** With no tiles the map has no extent: its origin goes back to the view's top left. */
    public void centerMap() {
        scrollTo(0, 0);
    }

    /** Brings the map point to the middle of the view. */
    public void scrollMapTo(int x, int y) {
        scrollTo(x - getWidth() / 2, y - getHeight() / 2);
        if (scrollListener != null) {
            scrollListener.onScrolledEvent(this, new MapScrolledEvent(false));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    scrollBy(Math.round(-dx), Math.round(-dy));
                    lastX = event.getX();
                    lastY = event.getY();
                    if (scrollListener != null) {
                        scrollListener.onScrolledEvent(this, new MapScrolledEvent(true));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && touchListener != null) {
                    int mapX = Math.round(event.getX()) + getScrollX();
                    int mapY = Math.round(event.getY()) + getScrollY();
                    touchListener.onTouch(this, new MapTouchedEvent(mapX, mapY));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MapLayer layer : layers.values()) {
            for (int i = 0; i < layer.getMapObjectCount(); i++) {
                MapObject object = layer.getMapObject(i);
                Drawable drawable = object.getDrawable();
                Point position = object.getPosition();
                Point offset = object.getOffset();
                int left = position.x - offset.x;
                int top = position.y - offset.y;
                drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }
    }

    private class MapLayer implements Layer {
        private final List<MapObject> objects = new ArrayList<MapObject>();

        public void addMapObject(MapObject object) {
            objects.add(object);
            invalidate();
        }

        public int getMapObjectCount() {
            return objects.size();
        }

        public MapObject getMapObject(int index) {
            return objects.get(index);
        }

        public void clearAll() {
            objects.clear();
            invalidate();
        }
    }
}
