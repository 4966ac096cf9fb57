/*
 * Declares the game network that a concrete subclass supplies. It is built from an argument map
 * and follows the activity's start, resume, pause and destroy. It also takes activity results,
 * reports achievements and scores, and answers connection and screen requests through
 * IGSNCallback.
 */
package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * The game network (achievements and leaderboards) as GameService drives it.
 */
public abstract class GSNEverything {
    public abstract boolean createImpl(HashMap<String, Object> args);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean isConnect();

    public abstract boolean isLogOut();

    public abstract void connectToGameCenter(IGSNCallback callback);

    public abstract void reportAchievement(String achievementName, float percent);

    public abstract void reportScore(long score, String key);

    public abstract void showAchievements(IGSNCallback callback);

    public abstract void showLeaderboard(String game, IGSNCallback callback);
}
