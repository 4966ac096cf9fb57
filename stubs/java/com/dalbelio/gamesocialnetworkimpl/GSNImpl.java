package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game network's sign-in service (no network): signing in succeeds at once; it
 * keeps the latest percent per achievement id and the best score per leaderboard id, for the
 * names its maps hold, and logs what it would show. A result of its own screen saying the player
 * signed out there (10001, "reconnect required") signs it out.
 */
public class GSNImpl extends GSNEverything {
    private static final String TAG = "GSNImpl";
    private static final int RESULT_RECONNECT_REQUIRED = 10001;
    private Map<String, String> mAchievements = new HashMap<String, String>();
    private Map<String, String> mLeaderboard = new HashMap<String, String>();
    private final Map<String, Float> mPercents = new HashMap<String, Float>();
    private final Map<String, Long> mScores = new HashMap<String, Long>();
    private boolean mConnected = false;
    private boolean mLogOut = false;

    @Override
    @SuppressWarnings("unchecked")
    public boolean createImpl(HashMap<String, Object> args) {
        if (args.get("mAchievements") != null) {
            mAchievements = (Map<String, String>) args.get("mAchievements");
        }
        if (args.get("mLeaderboard") != null) {
            mLeaderboard = (Map<String, String>) args.get("mLeaderboard");
        }
        return true;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_RECONNECT_REQUIRED) {
            mConnected = false;
            mLogOut = true;
        }
    }

    @Override
    public boolean isConnect() {
        return mConnected;
    }

    @Override
    public boolean isLogOut() {
        return mLogOut;
    }

    @Override
    public void connectToGameCenter(IGSNCallback callback) {
        mConnected = true;
        if (callback != null) {
            callback.callback(true);
        }
    }

    @Override
    public void reportAchievement(String achievementName, float percent) {
        String id = mAchievements.get(achievementName);
        if (id != null) {
            mPercents.put(id, percent);
        }
    }

    @Override
    public void reportScore(long score, String key) {
        String id = mLeaderboard.get(key);
        if (id != null && (!mScores.containsKey(id) || mScores.get(id) < score)) {
            mScores.put(id, score);
        }
    }

    @Override
    public void showAchievements(IGSNCallback callback) {
        if (!mConnected) {
            connectToGameCenter(callback);
            return;
        }
        Log.i(TAG, "achievements " + mPercents);
    }

    @Override
    public void showLeaderboard(String game, IGSNCallback callback) {
        if (!mConnected) {
            connectToGameCenter(callback);
            return;
        }
        Log.i(TAG, "leaderboard " + game + " " + mScores.get(mLeaderboard.get(game)));
    }

    public Map<String, Float> percents() {
        return mPercents;
    }

    public Map<String, Long> scores() {
        return mScores;
    }
}
