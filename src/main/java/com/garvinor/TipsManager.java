/*
 * Keeps user tips in memory and serves them per station, preferring a cache file in app storage
 * over the bundled tips.json asset. The constructor reads the cache file and falls back to the
 * asset if the file cannot be opened. If parsing fails, it parses the asset again. tipsByStation
 * memoises each station's list. refreshTips replaces the tips with data from TipsEngine, clears
 * that memo, and writes the received JSON to the cache file, so the next construction starts from
 * it.
 */
package com.garvinor;

import android.content.Context;

import com.garvinor.models.Station;
import com.garvinor.models.Tip;
import com.garvinor.utils.TipsEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsManager {
		
	private final HashMap<String, List<Tip>> tipsByStation = new HashMap<String, List<Tip>>();
	/**
	 * Stays an empty list if neither the cache nor the asset parses.
	 */
	private ArrayList<Tip> mTips = new ArrayList<Tip>();
	private final static String TIPSCACHE_JSON = "tipscache.json";
	
	public TipsManager(final Context ctx)
	{
		// load tips
		String s;
		try {
			FileInputStream in = ctx.openFileInput(TIPSCACHE_JSON);
	        // available() is taken as the file length and the file is read in a single call.
	        byte[] fileContents = new byte[in.available()];
	        in.read(fileContents);
	        in.close();
	        s = new String(fileContents, "UTF-8");
		} catch (IOException e) {
			s = loadJSONFromAssets("tips.json", ctx);
		}
        
		JSONObject obj;
		try {
			obj = new JSONObject(s);
			mTips = parseTips(obj);
		} catch (JSONException | ParseException e) {
			
			e.printStackTrace();
			try {
				// After a bad cache file the asset is the second source; if that also fails, mTips
				// keeps its empty initial value.
				mTips = parseTips(new JSONObject(loadJSONFromAssets("tips.json", ctx)));
			} catch (JSONException | ParseException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	public void addTipToLocalCache(Tip tip)
	{
		this.mTips.add(tip);
		// The tip is appended only to a list that is already memoised; otherwise the next
		// getTipsForStation scan of mTips picks it up.
		if (tipsByStation.containsKey(tip.exploreid)) tipsByStation.get(tip.exploreid).add(tip);
	}
	
	public List<Tip> getTipsForStation(Station station)
	{
		String id = station.getExploreid();
		if (tipsByStation.containsKey(id)) {
			return tipsByStation.get(id);
		} else {
			ArrayList<Tip> tipsForStation = new ArrayList<Tip>();
			for (Tip tip : mTips) {
				// Ids are compared ignoring case, but the memo key is the station's exact id.
				if (tip.exploreid.equalsIgnoreCase(id)) {
					tipsForStation.add(tip);
				}
			}
			// Empty results are memoised too, so stations without tips are scanned only once.
			tipsByStation.put(id, tipsForStation);
			return tipsForStation;
		}
	}

	private ArrayList<Tip> parseTips(JSONObject obj) throws JSONException, ParseException {
		// created must follow this year-month-day time pattern; a mismatch throws ParseException
		// and discards the whole parse.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		JSONArray tips = obj.getJSONArray("tips");
		ArrayList<Tip> result = new ArrayList<Tip>();
		for (int i=0; i< tips.length(); i++)
		{
			JSONObject tip = tips.getJSONObject(i);
			Tip t = new Tip();
			t.tipid = tip.getString("tipid");
			t.text = tip.getString("text");
			t.author = tip.getString("author");
			// votes arrives as a string; non-numeric text throws NumberFormatException, which
			// neither caller catches.
			t.votes = Integer.parseInt(tip.getString("votes"));
			t.exploreid = tip.getString("exploreid");
			t.created = parser.parse(tip.getString("created"));
			result.add(t);
		}
		return result;
	}
	
	private String loadJSONFromAssets(String fileName, Context ctx) {
        String json = null;
        try {

            InputStream is = ctx.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers receive null when the asset cannot be read.
            return null;
        }
        return json;

    }
	
	public void refreshTips(final Context ctx) {
		TipsEngine.getInstance().getTips(new TipsEngine.TipListener() {
			
			@Override
			public void onErrorOperation(String input) {
				
			}
			
			@Override
			public void onCompleteOperation(JSONObject obj) {
				try {
					mTips = parseTips(obj);
					// Memoised lists were built from the old tips, so they are dropped and rebuilt
					// on demand.
					tipsByStation.clear();
					String s = obj.toString();
					FileOutputStream outputStream;
			        try {
			          // Written only after a successful parse, so the cache never holds JSON that
			          // failed here.
			          outputStream = ctx.openFileOutput(TIPSCACHE_JSON, Context.MODE_PRIVATE);
			          outputStream.write(s.getBytes());
			          outputStream.close();
			        } catch (Exception e) {
			          e.printStackTrace();
			        }
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
}
