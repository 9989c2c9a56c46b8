/*
 * Content provider that answers the platform's search-suggestion query with matching stations and
 * rejects every write. onCreate builds a UriMatcher that accepts the suggestion path with or
 * without a trailing filter segment. query lowercases that segment and asks the application's
 * shared StationManager for stations whose names contain it. The result is one MatrixCursor row
 * per station, holding a sequential id, the station name in the current language and in the
 * complementary language, and the station URI as intent data. A URI that does not match gets an
 * empty cursor with the same columns.
 */
package com.garvinor;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.garvinor.models.Station;
import com.garvinor.utils.I18N;

import java.util.List;

public class SearchSuggestionProvider extends ContentProvider {
    private static final int SEARCH_SUGGEST = 0;
    /**
     * Built from the application id, e.g. com.garvinor.sl.SearchSuggestionProvider; the provider
     * must be registered under this same authority for the matcher to accept its URIs.
     */
    private final String AUTHORITY = BuildConfig.APPLICATION_ID + ".SearchSuggestionProvider";
    private UriMatcher sUriMatcher;
    /**
     * The column order must match the value order in columnValuesOfStation.
     */
    private static final String[] CURSOR_COLUMNS = new String[]{
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    @Override
    public boolean onCreate() {
        sUriMatcher = buildUriMatcher();
        return true;
    }

    @SuppressWarnings("deprecation")
    private UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The wildcard matches one extra path segment, which carries the text the user typed.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    /**
     * The id is the row position in the cursor, not a station key.
     */
    private Object[] columnValuesOfStation(long id, Station station) {
        return new Object[]{
                id,
                station.getName(I18N.getLanguage()),
                station.getName(I18N.getLanguageComplement()),
                station.getUri()
        };

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sUriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // A bare suggestion path has one segment, so it yields a null filter.
                String filter = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment().toLowerCase() : null;
                return getSuggestions(filter, projection);
            default:
                return new MatrixCursor(CURSOR_COLUMNS);
        }
    }

    private Cursor getSuggestions(String filter, String[] projection) {
        if (filter == null) {
            // The empty string is contained in every name, so a missing filter returns all
            // stations.
            filter = "";
        } else {
            filter = filter.toLowerCase();
        }
        Log.d("search", filter);
        // If no StationManager exists yet, this call creates it, and with it the whole database
        // load.
        StationManager sm = MetroApplication.getInstance().getStationManager();
        List<Station> stations = sm.getStationBySearch(filter);
        // Ids start at 0 and increase by one per row.
        long id = 0;
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS);
        for (Station station : stations) {
            cursor.addRow(columnValuesOfStation(id++, station));
        }
        return cursor;

    }

    public int insert() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }


    @Override
    public String getType(Uri uri) {
        // Every URI gets the suggestion MIME type, whether or not it matches.
        return SearchManager.SUGGEST_MIME_TYPE;
    }
}
