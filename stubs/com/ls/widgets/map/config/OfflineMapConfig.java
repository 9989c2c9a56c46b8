/*
 * Stand-in for the offline map widget's settings (see MapWidget): it keeps what the app sets; the
 * stand-in has fixed zoom and no fling, so nothing reads them back.
 */
package com.ls.widgets.map.config;

public class OfflineMapConfig {
    private int maxZoomLevelLimit;
    private int minZoomLevelLimit;
    private boolean zoomBtnsVisible;
    private boolean pinchZoomEnabled;
    private boolean flingEnabled;
    private boolean mapCenteringEnabled;

    public void setMaxZoomLevelLimit(int maxZoomLevelLimit) {
        this.maxZoomLevelLimit = maxZoomLevelLimit;
    }

    public void setMinZoomLevelLimit(int minZoomLevelLimit) {
        this.minZoomLevelLimit = minZoomLevelLimit;
    }

    public void setZoomBtnsVisible(boolean zoomBtnsVisible) {
        this.zoomBtnsVisible = zoomBtnsVisible;
    }

    public void setPinchZoomEnabled(boolean pinchZoomEnabled) {
        this.pinchZoomEnabled = pinchZoomEnabled;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setMapCenteringEnabled(boolean mapCenteringEnabled) {
        this.mapCenteringEnabled = mapCenteringEnabled;
    }
}
