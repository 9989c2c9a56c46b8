package com.garvinor.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the activities whose texts follow the user's language choice. The choice ("en", "ko",
 * "th", "zh_TW", "zh_CN") is kept and applied at each onCreate, before the content is built.
 */
public class LocalizedActivity extends AppCompatActivity {

    private static final String PREFERENCES = "LocalizedActivity";
    private static final String LANGUAGE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = getPreferences().getString(LANGUAGE, null);
        if (language != null) {
            applyLanguage(language);
        }
        super.onCreate(savedInstanceState);
    }

    public void setOverrideUserLanguage(String language) {
        getPreferences().edit().putString(LANGUAGE, language).apply();
        applyLanguage(language);
        recreate();
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private void applyLanguage(String language) {
        String[] parts = language.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
