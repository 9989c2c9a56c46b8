/*
 * Mutable holder for one timetable row: the line, the dir, the destination station, and start and
 * end times kept as strings. It has only the default constructor, so callers fill it through
 * setters, and any field left unset reads back as null.
 */
package com.garvinor.models;

public class TimetableEntry {

    private String line;
    private String dir;
    private Station destination;
    private String startTime;
    private String endTime;

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public Station getDestination() {
        return destination;
    }

    public void setDestination(Station destination) {
        this.destination = destination;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
