/*
 * Runs the report off the main thread. doInBackground builds the JSON, posts it through ApiClient,
 * parses the answer into a FirstTimeUserResponse and saves it through AppPrefs. onPostExecute then
 * hands the result to the callback on the main thread. Both fields are read before anything is
 * stored, so a network or JSON failure stores nothing and yields null.
 */
package com.km.textoverphotp.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.km.textoverphotp.api.model.FirstTimeUserResponse;
import com.km.textoverphotp.utility.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Reports a first launch to the ad server: posts the package and the device's country to the URL
 * it is given, stores the tier and country code of the answer and that the report was sent, then
 * calls back on the main thread, with null when the report failed.
 */
public class FirstTimeUserTask extends AsyncTask<String, Void, FirstTimeUserResponse> {
    public interface FirstTimeUserCallback {
        void onResult(FirstTimeUserResponse response);
    }

    private final Context context;
    private final FirstTimeUserCallback callback;

    public FirstTimeUserTask(Context context, FirstTimeUserCallback callback) {
        // Keeps the application context, so the task holds no reference to the calling activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected FirstTimeUserResponse doInBackground(String... urls) {
        try {
            JSONObject report = new JSONObject();
            report.put("packageName", context.getPackageName());
            // getISO3Country gives the three-letter code of the default locale's country.
            report.put("country", Locale.getDefault().getISO3Country());
            // Only the first URL passed to execute is used.
            JSONObject answer = new JSONObject(ApiClient.postJson(urls[0], report));
            FirstTimeUserResponse response = new FirstTimeUserResponse(answer.getString("tier"), answer.getString("country"));
            AppPrefs.setTier(context, response.getTier());
            AppPrefs.setCountryCode(context, response.getCountry());
            // Written last, so the flag is true only after the tier and country are saved.
            AppPrefs.setFirstTimeUserSent(context, true);
            return response;
        } catch (IOException | JSONException e) {
            Log.w("FirstTimeUserTask", "First-time-user report failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(FirstTimeUserResponse response) {
        callback.onResult(response);
    }
}
