/*
 * Loads the line, exit and station tables from the bundled SQLite database into memory once, in
 * the constructor. It then answers lookups by map position, name, id and distance from that
 * in-memory list. Lines must be loaded before stations, because each station's line string is
 * resolved through linesByCode while the station is added. Each station is indexed in stationsById
 * under every id that getInterchange returns; route and timetable queries hit the database on
 * demand and resolve their station ids through that map. The constructor closes the helper when it
 * finishes, and later queries call getReadableDatabase again.
 */
package com.garvinor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.garvinor.comparators.DistanceComparator;
import com.garvinor.comparators.TimetableEntryComparator;
import com.garvinor.models.Journey;
import com.garvinor.models.Line;
import com.garvinor.models.Station;
import com.garvinor.models.TimetableEntry;
import com.garvinor.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

public class StationManager {

	/**
	 * Holds stations in table order; getStationByPosition returns the first match in this order.
	 */
	private List<Station> stations = new ArrayList<Station>();
	private List<Line> lines = new ArrayList<Line>();
	
	/**
	 * Several ids can map to the same station, one entry per interchange id.
	 */
	private final HashMap<String, Station> stationsById = new HashMap<String, Station>();
	private final HashMap<String, Line> linesByCode = new HashMap<String, Line>();
	
	private final DataBaseHelper myDbHelper;
	
	/**
	 * Lombok's SneakyThrows lets checked exceptions from creating or opening the database escape
	 * without a throws clause.
	 */
	@SneakyThrows
	public StationManager(Context context)
	{
		myDbHelper = new DataBaseHelper(context);
		myDbHelper.createDataBase();
		myDbHelper.openDataBase();
		Cursor cursorLines = myDbHelper.getReadableDatabase().query("i_lines", null, null, null, null, null, null);
		if (cursorLines.moveToFirst()) {
			do {
				String code = cursorLines.getString(cursorLines.getColumnIndex("code"));
				String legend = cursorLines.getString(cursorLines.getColumnIndex("legend"));
				// Colors are stored as hex text, e.g. "FF0000" parses to 16711680; a malformed
				// value throws out of the constructor.
				int textColor = Integer.parseInt(cursorLines.getString(cursorLines.getColumnIndex("textColor")), 16);
				int color = Integer.parseInt(cursorLines.getString(cursorLines.getColumnIndex("color")), 16);
				
				Line l = new Line(code, legend, textColor, color);
				lines.add(l);
				linesByCode.put(code, l);
				
			} while (cursorLines.moveToNext());
		}
		if (!cursorLines.isClosed()) cursorLines.close();
		
		Cursor cursorExits = null;
		// Groups exit strings by station exploreid.
		HashMap<String, ArrayList<String>> exits = new HashMap<String, ArrayList<String>>();
		try {
			  cursorExits = myDbHelper.getReadableDatabase().query("i_exits", null, null, null, null, null, null);
			  if (cursorExits.moveToFirst()) {
			   do {
			    String exploreid = cursorExits.getString(cursorExits.getColumnIndex("exploreid"));
			    int xOffset = cursorExits.getInt(cursorExits.getColumnIndex("x"));
			    int yOffset = cursorExits.getInt(cursorExits.getColumnIndex("y"));
			    String ref = cursorExits.getString(cursorExits.getColumnIndex("ref"));
			    if (!exits.containsKey(exploreid)) {
			     exits.put(exploreid, new ArrayList<String>());
			    }
			    // Each exit is packed as "x|y|ref", e.g. x 12, y -3, ref A becomes "12|-3|A".
			    exits.get(exploreid).add(xOffset+"|"+yOffset+"|"+ref);
			   } while (cursorExits.moveToNext());
			  }
			 } catch (SQLiteException sqle) {
			  // ignore: stations are loaded without exits
			 } finally {
			  if (cursorExits != null && !cursorExits.isClosed()) cursorExits.close();
			 }
		
		Cursor cursor = myDbHelper.getReadableDatabase().query("i_stations", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				// The property is re-read for every row; if SupportedLanguages is absent, the null
				// value makes split throw.
				String[] supportedLanguages = ((MetroApplication)context.getApplicationContext()).getStringForKey("SupportedLanguages").split(",");
				HashMap<String, String> names = new HashMap<String, String>();
				for (String lang : supportedLanguages) {
					// A hyphen becomes an underscore in the column name, e.g. zh-CN reads
					// name_zh_CN; a language without a column is left out of names.
					int columnIndex = cursor.getColumnIndex("name_"+lang.replace("-", "_"));
					if (columnIndex >= 0) {
						names.put(lang, cursor.getString(columnIndex));
					}
				}
				int columnIndex = cursor.getColumnIndex("code");
				// The code column is optional and defaults to the empty string.
				String code = columnIndex == -1? "" : cursor.getString(columnIndex);
				String exploreid = cursor.getString(cursor.getColumnIndex("exploreid"));
				// Stations with no exit rows receive null from exits.get.
				addStation(
						context, 
							exploreid, 
							names, 
							cursor.getInt(cursor.getColumnIndex("x")), 
							cursor.getInt(cursor.getColumnIndex("y")), 
							cursor.getDouble(cursor.getColumnIndex("lat")), 
							cursor.getDouble(cursor.getColumnIndex("lng")), 
							cursor.getString(cursor.getColumnIndex("lines")),			
							code, 
							cursor.getString(cursor.getColumnIndex("phonetic")),
							exits.get(exploreid)			
						);
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) cursor.close();
		myDbHelper.close();
		
	}
	
	private void addStation(Context context, String exploreid, HashMap<String, String> names, float x, float y, double lat, double lng, String lines, String code, String phonetic, ArrayList<String> exits)
	{
		MetroApplication app = (MetroApplication) context.getApplicationContext();
		// The offsets are read for every station, and the float-to-int cast truncates toward zero.
		int offsetX = (int) app.floatForKey("MapOffsetX");
		int offsetY = (int) app.floatForKey("MapOffsetY");
		
		// The provider name is only a label; the Location just carries the coordinates.
		Location l = new Location("FakeProvider");
        l.setLatitude(lat);
        l.setLongitude(lng);

		// Raw coordinates are scaled by 0.00001, with y flipped, before the offset is added; e.g.
		// x 1500000 and y 2000000 with zero offsets give (15, -20).
		Station station = new Station(names, x*0.00001f + offsetX, y*-0.00001f + offsetY, l, exploreid, exits, code, phonetic);
		stations.add(station);
		
		// add lines, one character per line code
		ArrayList<Line> stationLines = new ArrayList<Line>();
		for (int i=0; i<lines.length();i++) {
			String lineCode = lines.substring(i, i + 1);
			Line line = getLineByCode(lineCode);
			stationLines.add(line);
		}
		station.setLines(stationLines);
		
		// add station to interchanges
		String[] interchanges = station.getInterchange();
		for (String i : interchanges) {
			stationsById.put(i, station);
		}
		
	}
	
	public Station getStationByPosition(float x, float y)
	{
		for (Station station : stations) {
			float dx = station.getX()-x;
			float dy = station.getY()-y;
			float sq = dx*dx+dy*dy;
			
			// The limits are squared radii: 1225 is a radius of 35 and 400 is 20, the tighter one
			// applying to the two named stations.
			int max = station.getName("en").equalsIgnoreCase("Xintiandi") || station.getName("en").equalsIgnoreCase("South Huangpi Road") ? 400 : 1225;
			
			if (sq < max) {
				return station;
			}
			
		}
		return null;
	}
	
	public ArrayList<Station> getStationBySearch(String query)
	{
		ArrayList<Station> results = new ArrayList<Station>();
		for (Station station : stations) {
			for (String name : station.getNames().values()) {
				// The exact match is tried first, then a case-insensitive one; break keeps a
				// station from being added twice when several of its names match.
				if (name.contains(query) || name.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) {
					results.add(station);
					break;
				}
			}
		}
		return results;
	}
	
	public boolean hasTimeTableWhichVariesByDayOfWeek(Station station)
	{
		// Any row whose day string is not all seven digits "0123456" means the timetable differs
		// by day.
		String whereStatement = "("+station.getWhereStatementForField("station")+") AND dayofweek <> '0123456'";
		Cursor c = myDbHelper.getReadableDatabase().query("i_firstlast", new String[]{"time"}, whereStatement, null, null, null, null);
		boolean result = c.moveToFirst();
		if (!c.isClosed()) c.close();
		return result;
	}
	
	public List<TimetableEntry> getTimetableEntriesForStation(Station station, int day)
	{
		// LIKE checks for the day digit anywhere in the string, e.g. day 3 matches "0123456" and
		// "12345".
		String whereStatement = "("+station.getWhereStatementForField("station")+") AND dayofweek LIKE '%"+day+"%'";
		Log.d("StationManager", whereStatement);
		Cursor c = myDbHelper.getReadableDatabase().query("i_firstlast", new String[]{"line", "dir", "destination", "isFirst", "time"}, whereStatement, null, null, null, "line ASC");
		 		
		HashMap<String, TimetableEntry> entries = new HashMap<String, TimetableEntry>();
		if (c.moveToFirst()) {
			do {
				TimetableEntry te = new TimetableEntry();
				te.setLine(c.getString(c.getColumnIndex("line")));
				te.setDir(c.getString(c.getColumnIndex("dir")));
				// The destination is null when its id is not in stationsById.
				te.setDestination(stationsById.get(c.getString(c.getColumnIndex("destination"))));
				boolean isFirst = c.getInt(c.getColumnIndex("isFirst")) == 1;
				if (isFirst) te.setStartTime(c.getString(c.getColumnIndex("time")));
				else te.setEndTime(c.getString(c.getColumnIndex("time")));

				// merge first and last train rows of the same line, direction and destination
				String key;
				try {
					key = String.format("%s-%s-%s", te.getLine(), te.getDir(), te.getDestination().getExploreid());
				} catch (NullPointerException e) {
					key = String.format("%s-%s-NULL", te.getLine(), te.getDir());
				}
				if (!entries.containsKey(key))
					entries.put(key, te);
				else {
					TimetableEntry te2 = entries.get(key);
					// The stored entry receives the time the new row carries; a repeated first or
					// last row overwrites the earlier time.
					if (isFirst)
						te2.setStartTime(te.getStartTime());
					else
						te2.setEndTime(te.getEndTime());
				}
				
			} while (c.moveToNext());
		}
		if (!c.isClosed()) c.close();
		
		// sort
		ArrayList<TimetableEntry> sortedEntries = new ArrayList<TimetableEntry>(entries.values());
		// The HashMap has no defined order, so the comparator alone decides the output order.
		Collections.sort(sortedEntries, new TimetableEntryComparator());
		
		return sortedEntries;
	}


	public Journey getShortestPath(Station s1, Station s2) {
		// Matches every route from any of s1's ids to any of s2's ids.
		String whereStatement = "("+s1.getWhereStatementForField("r_from")+") AND ("+s2.getWhereStatementForField("r_to")+")";
		Cursor c = myDbHelper.getReadableDatabase().query("i_routes", new String[]{"r_time", "r_price", "r_route", "r_hassle"}, whereStatement, null, null, null, null);
		 		
		boolean routeFound = false;
		// 100000 is a sentinel, so a row with hassle of 100000 or more is never chosen.
		int timeOfBestRoute = 100000;
		int costOfBestRoute = 100000;
		String route = null;
		int bestHassle = 100000;		
		if (c.moveToFirst()) {
			do {
				// The indexes follow the projection order: 0 time, 1 price, 2 route, 3 hassle.
				int time = c.getInt(0);
				int cost = c.getInt(1);
				int hassle = c.getInt(3);
				// The lowest hassle wins, and on a tie the first row is kept.
				if (hassle < bestHassle) {
					routeFound = true;
					timeOfBestRoute = time; 
					costOfBestRoute = cost; 
					route = c.getString(2);
					bestHassle = hassle;
				}
				
			} while (c.moveToNext());
		}
		if (!c.isClosed()) c.close();
		
		if (!routeFound) {
			return null;
		} else {
			ArrayList<Station> path = new ArrayList<Station>();
			String decompressedRoute = customDecompress(route);
			for(String stationId: decompressedRoute.split(",")) {
				// Ids not found in stationsById add null to the path.
				path.add(stationsById.get(stationId));
			}
			// Integer division, so a time of 754 becomes 12.
			return new Journey(path, timeOfBestRoute/60, costOfBestRoute, 0);
		}
		
	}
	
	
	// expands "+" / "-" markers into the next or previous id after the preceding one
	private String customDecompress(String arrString) {
        // A marker-free string is the base case; each recursion expands one marker.
        if(!arrString.contains("-") && !arrString.contains("+"))
            return arrString;
        int plusIndex = arrString.indexOf("+");
        int minusIndex = arrString.indexOf("-");
        int leastIndex;
        boolean containsPlus;
        if(plusIndex >= 0 && minusIndex >= 0)
        {
            leastIndex = Math.min(plusIndex, minusIndex);
            containsPlus = plusIndex < minusIndex;
        } else
        if(plusIndex >= 0)
        {
            leastIndex = plusIndex;
            containsPlus = true;
        } else
        {
            leastIndex = minusIndex;
            containsPlus = false;
        }
        String before = arrString.substring(0, leastIndex);
        String after = arrString.substring(leastIndex + 1);
        // The last id before the marker is the reference, e.g. "5+,9-" gives "5,6,9-" and then
        // "5,6,9,8"; a marker at the very start has no id and fails to parse.
        String refIdsStr = before.split(",")[before.split(",").length - 1];
        int refId = Integer.parseInt(refIdsStr) + (containsPlus ? 1 : -1);
        String newString = before + "," + refId + after;
        return customDecompress(newString);
    }

	public Station getStationByExploreId(String exploreid) {
		for (Station s : stations) {
			// A linear scan that returns the first station whose id matches.
			if (s.getExploreid().equals(exploreid)) {
				return s;
			}
		}
		return null;
	}
	
	public List<Station> getStationsByLatLng(double latitude, double longitude)
	{
		// Sorting a copy leaves the order of the stations field unchanged.
		List<Station> result = new ArrayList<Station>(stations);
		Collections.sort(result, new DistanceComparator(latitude, longitude));
		// Returns a view of at most the 20 nearest stations, or fewer when there are fewer
		// stations.
		return result.subList(0, Math.min(20, result.size()));
	}

	public Line getLineByCode(String code) {
		return linesByCode.get(code);
	}
	
	public List<Line> getAllLines()
	{
		// Returns the internal list itself, so changes made by a caller affect this manager.
		return lines;
	}
	
}
