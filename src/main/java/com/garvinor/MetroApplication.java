/*
 * Application subclass that stores itself in a static field when constructed, so other code can
 * reach it through getInstance. It starts analytics with a key read from the bundled
 * city.properties asset, and it creates shared manager objects the first time they are requested.
 * Each typed config getter calls loadProperties first. The asset is parsed once and then kept; if
 * loading fails, properties stays null and the getters fall back to null, false or 0. The station
 * manager is created under the instance lock; the tips manager is created without one.
 */
package com.garvinor;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class MetroApplication extends Application {
	
	 private Properties properties;  

	 private TipsManager tipsManager;
	 private StationManager stationManager;
	 private static MetroApplication instance;  // statická proměnná, která bude držet instanci této třídy  

	/**
	 * The instance is set here rather than in onCreate, so getInstance already returns this object
	 * before onCreate runs.
	 */
	public MetroApplication(){  
	  super();  
	  instance = this;  
	 } 
 
    @Override
    public void onCreate() {
        super.onCreate();
        // This is the first getter call, so the properties asset is loaded here.
        FlurryAgent.init(this, getStringForKey("FlurryKeyAndroid"));
    }
    
    
    public String getTwoLetterCode()
    {
    	// Strips the package prefix and uppercases the rest, so com.garvinor.sl gives SL.
    	return BuildConfig.APPLICATION_ID.replace("com.garvinor.", "").toUpperCase(Locale.US);
    }
    
    public boolean isVIP()
    {
    	return isAppInstalled("com.garvinor.vip");
    }

	    private boolean isAppInstalled(String packageName) {
	        PackageManager pm = getPackageManager();
	        try {
	            // If the package is not installed, NameNotFoundException is swallowed and the
	            // method falls through to false.
	            return pm.getPackageInfo(packageName, 0) != null;
	        } catch (PackageManager.NameNotFoundException e) {
	        	
	        }
	        return false;
	    }
      
    private void loadProperties() {
    	// A successful load is never repeated; after a failed load properties is still null, so
    	// the next call tries again.
    	if (properties != null) return;
    	
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream;
		try {
			inputStream = assetManager.open("city.properties");
        	Properties properties = new Properties();
        	properties.load(inputStream);
        	inputStream.close();
        	setProperties(properties);

		} catch (IOException e) {
			System.err.println("Failed to open microlog property file");
			e.printStackTrace();
		}
    }
    
    public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}


	public String getFlurryKey()
	{
		return getStringForKey("FlurryKeyAndroid");
	}

	
	public String getStringForKey(String key) {
		loadProperties();
		try {
			// Catches the null dereference that occurs when the asset could not be loaded.
			return properties.getProperty(key);
		} catch (NullPointerException e) {
			return null;
		}
	}

	public boolean booleanForKey(String key)
	{
		loadProperties();
		// Only a case-insensitive "true" counts, so a missing key reads as false.
		return "true".equalsIgnoreCase(getStringForKey(key));
	}

	public int intForKey(String key)
	{
		loadProperties();
		String s = getStringForKey(key);
		if (s == null)
			return 0;
		try {
			// A missing or non-numeric value yields 0.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float floatForKey(String key)
	{
		loadProperties();
		String s = getStringForKey(key);
		if (s == null)
			return 0;
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public TipsManager getTipsManager()
	{
		if (tipsManager == null) {
			tipsManager = new TipsManager(this);
		}
		return tipsManager;
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance; getTipsManager has no such
	 * guard.
	 */
	public synchronized StationManager getStationManager()
	{
		if (stationManager == null) {
			stationManager = new StationManager(this);
		}
		return stationManager;
	}
	
	 public static MetroApplication getInstance() {  
	  return instance;  
	 } 

}
