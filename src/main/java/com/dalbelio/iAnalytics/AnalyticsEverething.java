package com.dalbelio.iAnalytics;

import android.app.Activity;

import java.util.HashMap;

/**
 * An analytics system, made by name and fed the activity's resume and pause and the game's events.
 */
public abstract class AnalyticsEverething {
    public enum Events { EVENT_BUY_INAPP }

    public abstract void init(Activity activity, HashMap<String, String> data);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void Event(Events event, HashMap<String, String> data);
}
