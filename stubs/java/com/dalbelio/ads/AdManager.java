package com.dalbelio.ads;

import android.app.Activity;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.Map;

/**
 * Stand-in for the ad networks: no ad to fill, no points, and every show ends at once, reported
 * through callback 3 with the ad's name.
 */
public class AdManager implements IAdsManager {
    private Map<Integer, IAdsManagerCallback> mCallbacks;

    @Override
    public void init(Activity activity, Map<String, String> resources, Map<Integer, IAdsManagerCallback> callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getPoints(String ad, String bonusId) {
        return 0;
    }

    @Override
    public void spendPoints(String ad, String bonusId) {
    }

    @Override
    public boolean hasOffer(String adId) {
        return false;
    }

    @Override
    public boolean hasInterstitial(String adId) {
        return false;
    }

    @Override
    public boolean hasVideo(String adId) {
        return false;
    }

    @Override
    public void showOffer(String ad, String bonusId) {
        mCallbacks.get(3).callback(ad);
    }

    @Override
    public void showInterstitial(String ad, String bonusId) {
        mCallbacks.get(3).callback(ad);
    }

    @Override
    public void showVideo(String ad, String bonusId) {
        mCallbacks.get(3).callback(ad);
    }
}
