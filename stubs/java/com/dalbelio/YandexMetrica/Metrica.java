package com.dalbelio.YandexMetrica;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the analytics service: events, resumes and pauses are kept in a list and logged.
 */
public class Metrica extends AnalyticsEverething {
    private static final String TAG = "Metrica";
    private final List<String> mReports = new ArrayList<String>();

    @Override
    public void init(Activity activity, HashMap<String, String> data) {
        if (data.get("applicationID") == null) {
            throw new IllegalArgumentException("applicationID is needed");
        }
        report("init " + data);
    }

    @Override
    public void onResume(Activity activity) {
        report("resume");
    }

    @Override
    public void onPause(Activity activity) {
        report("pause");
    }

    @Override
    public void Event(Events event, HashMap<String, String> data) {
        report(event + " " + data);
    }

    public List<String> reports() {
        return mReports;
    }

    private void report(String line) {
        Log.i(TAG, line);
        mReports.add(line);
    }
}
