/*
 * Static helpers that compute the initial bearing from one latitude/longitude point to another and
 * map that bearing to one of eight compass labels.
 */
package com.garvinor.utils;

public class GeoUtils
{
    /**
     * Takes both latitudes first and then both longitudes, not point by point, so callers must
     * keep that order.
     */
    public static double calcBearing(double lat1, double lat2, double lng1, double lng2) {

        double latitude1 = toRadian(lat1);
        double latitude2 = toRadian(lat2);

        double deltaLongitude = toRadian(lng2 - lng1);

        double y = Math.sin(deltaLongitude) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2)
                - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(deltaLongitude);

        // atan2 yields an angle from -π to π radians, measured clockwise from north.
        double ans = Math.atan2(y, x);

        //and convert to degrees:
        return toBearing(ans);
    }

    private static double toBearing( double radian) {

        // convert radian to degree
        int degree = (int) toDegrees(radian);
        // The int cast truncates toward zero, and adding 360 before the modulo maps negative
        // angles into 0 to 359. Example: -90.7° becomes -90 and then 270.
        return (degree + 360) % 360;
    }
    public static String bearingToText (double bearing) {
        // Shifting by 22.5 centers each 45° sector on its direction. Case 8 catches 337.5 up to
        // 382.5 as "N", so 350 gives 8.27 and "N". Inputs below -22.5 or from 382.5 up give "?".
        double section = (bearing+22.5) / 45.0;
        switch ((int)Math.floor(section)) {
            case 0:
                return "N";
            case 1:
                return "NE";
            case 2:
                return "E";
            case 3:
                return "SE";
            case 4:
                return "S";
            case 5:
                return "SW";
            case 6:
                return "W";
            case 7:
                return "NW";
            case 8:
                return "N";
            default:
                return "?";
        }
    }
    private static double toRadian(double degree) {
        return degree * (Math.PI / 180);
    }

    private static double toDegrees (double radian) { return radian * 180.0 / Math.PI; }
}
