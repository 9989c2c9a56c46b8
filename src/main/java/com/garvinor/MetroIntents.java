/*
 * Defines the intent action string for centering on a station.
 */
package com.garvinor;

public class MetroIntents {
	public static final String ACTION_CENTER_ON_STATION = "com.garvinor.ACTION_CENTER_ON_STATION";
}
