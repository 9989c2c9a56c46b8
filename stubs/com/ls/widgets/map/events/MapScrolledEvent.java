/*
 * Stand-in for the offline map widget's scroll event (see MapWidget): whether a user's drag made it.
 */
package com.ls.widgets.map.events;

public class MapScrolledEvent {
    private final boolean byUser;

    public MapScrolledEvent(boolean byUser) {
        this.byUser = byUser;
    }

    public boolean isByUser() {
        return byUser;
    }
}
