/*
 * Talks to a remote tips service over HTTP. A lazily created singleton holds one AsyncHttpClient,
 * and each request builds its URL from the TipServer and TipCity settings. getTips fetches the
 * city's tip list, likeTip records a like for a tip from a device id, and addTip posts a new tip
 * tied to a station's exploreid. Results arrive later in the handler callbacks rather than as
 * return values. Each overridden failure path calls the listener's onErrorOperation with a fixed
 * message.
 */
package com.garvinor.utils;

import android.util.Log;

import com.garvinor.MetroApplication;
import com.garvinor.models.Station;
import com.garvinor.models.Tip;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONObject;

public class TipsEngine {

    private static TipsEngine ourInstance;
    /**
     * Static, but assigned in the private constructor, so it exists only after getInstance has run
     * once.
     */
    private static AsyncHttpClient client;

    /**
     * Creates the single instance on first call and returns that same instance afterwards.
     */
    public static TipsEngine getInstance() {
        if (ourInstance == null) {
            ourInstance = new TipsEngine();
        }
        return ourInstance;
    }

    private TipsEngine() {

        client = new AsyncHttpClient();
        // Timeout in milliseconds, so requests give up after 30 seconds.
        client.setTimeout(30000);
    }

    public void getTips (final TipListener tipListener) {
        // The settings are read on each call, so a changed server or city applies to the next
        // request.
        String city = MetroApplication.getInstance().getStringForKey("TipCity");
        String server = MetroApplication.getInstance().getStringForKey("TipServer");
        // Sends a GET with no parameters. The handler passes the whole JSON object to the listener
        // without parsing it into Tip objects.
        client.get(String.format("%s/iphone/tips/api/v1/city/%s/list", server, city), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("TE", "we got the tips");

                tipListener.onCompleteOperation(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads are overridden, so text and JSON error responses each
                // reach onErrorOperation.
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.d("TE", "onFailure tips");

                tipListener.onErrorOperation("Failed to get tips");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                tipListener.onErrorOperation("Failed to get tips");
            }
        });
    }

    public void likeTip (Tip tip, String androidId, final TipLikeListener tipListener) {
        String city = MetroApplication.getInstance().getStringForKey("TipCity");
        String server = MetroApplication.getInstance().getStringForKey("TipServer");
        // Locale.ENGLISH keeps formatting independent of the device locale. The tip id and device
        // id are inserted raw as path segments.
        client.get(String.format(Locale.ENGLISH, "%s/iphone/tips/api/v1/city/%s/tip/%s/likeFromDevice/%s", server, city, tip.tipid, androidId), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The response body is ignored; success alone is reported.
                tipListener.onCompleteOperation();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.d("TE", "onFailure tips");

                // Reports the same message text as getTips.
                tipListener.onErrorOperation("Failed to get tips");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                tipListener.onErrorOperation("Failed to get tips");
            }
        });
    }

    public void addTip (String text, String authorName, Station station, String androidId, final TipListener tipListener) {
        String city = MetroApplication.getInstance().getStringForKey("TipCity");
        String server = MetroApplication.getInstance().getStringForKey("TipServer");
        // Sends the tip as POST form parameters. The exploreid is what ties the new tip to the
        // station.
        RequestParams params = new RequestParams();
        params.put("text", text);
        params.put("author", authorName);
        params.put("deviceid", androidId);
        params.put("exploreid", station.getExploreid());

        client.post(String.format("%s/iphone/tips/api/v1/city/%s/add", server, city), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Hands back the server's JSON reply unparsed.
                tipListener.onCompleteOperation(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.d("TE", "onFailure tips add");

                tipListener.onErrorOperation("Failed to add tips");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                tipListener.onErrorOperation("Failed to add tips");
            }
        });
    }

    /**
     * Receives the raw JSON from getTips or addTip, or an error message.
     */
    public interface TipListener {
        void onCompleteOperation(JSONObject tips);
        void onErrorOperation(String message);
    }
    /**
     * Used by likeTip, whose success carries no payload.
     */
    public interface TipLikeListener {
        void onCompleteOperation();
        void onErrorOperation(String message);
    }
}
