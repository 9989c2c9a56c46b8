/*
 * Orders timetable entries by their line strings in plain lexicographic order, so "10" sorts
 * before "9"; both lines must be non-null.
 */
package com.garvinor.comparators;

import com.garvinor.models.TimetableEntry;

import java.util.Comparator;

public class TimetableEntryComparator implements Comparator<TimetableEntry> {

    @Override
    public int compare(TimetableEntry o1, TimetableEntry o2) {
        String line1 = o1.getLine();
        String line2 = o2.getLine();
        return line1.compareTo(line2);
    }
}
