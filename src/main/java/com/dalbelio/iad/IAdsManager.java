package com.dalbelio.iad;

import android.app.Activity;

import java.util.Map;

/**
 * The ad networks. The callbacks are keyed 1 (check bonus), 2 (update music setting), 3 (an ad's
 * show ended, with the ad's name) and 4 (turn music off).
 */
public interface IAdsManager {
    void init(Activity activity, Map<String, String> resources, Map<Integer, IAdsManagerCallback> callbacks);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    int getPoints(String ad, String bonusId);

    void spendPoints(String ad, String bonusId);

    boolean hasOffer(String adId);

    boolean hasInterstitial(String adId);

    boolean hasVideo(String adId);

    void showOffer(String ad, String bonusId);

    void showInterstitial(String ad, String bonusId);

    void showVideo(String ad, String bonusId);
}
