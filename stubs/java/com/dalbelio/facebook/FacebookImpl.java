package com.dalbelio.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook sign-in service (no network). connect signs in at once with an id and
 * a token it makes, kept through Callback.settingSet; share answers true only when signed in.
 */
public class FacebookImpl {
    private static final String ID = "facebook_id";
    private static final String TOKEN = "facebook_token";

    public interface Callback {
        void settingSet(String key, String value);

        String settingGet(String key);

        void shareFacebookSendCallback(long opaque, boolean isShare);

        void connectFacebookSendCallback(long opaque, boolean isConnect, String id, String accessToken, String mail);

        void checkLikeFacebookSendCallback(long opaque, boolean isLike, String msg);
    }

    private final Callback mCallback;

    public FacebookImpl(Callback callback, Activity activity) {
        mCallback = callback;
    }

    public void connect(long opaque) {
        signIn();
        mCallback.connectFacebookSendCallback(opaque, true, mCallback.settingGet(ID), mCallback.settingGet(TOKEN), "");
    }

    private void signIn() {
        if (!isConnect()) {
            mCallback.settingSet(ID, UUID.randomUUID().toString());
            mCallback.settingSet(TOKEN, UUID.randomUUID().toString());
        }
    }

    public void disconnect() {
        mCallback.settingSet(ID, null);
        mCallback.settingSet(TOKEN, null);
    }

    public boolean isConnect() {
        return mCallback.settingGet(ID) != null;
    }

    public void share(String msg, long opaque) {
        mCallback.shareFacebookSendCallback(opaque, isConnect());
    }

    public void connectAndShare(long opaque, String msg) {
        signIn();
        share(msg, opaque);
    }

    public void onResume(String appId) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public static HashMap<String, Object> parseInJava(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }
}
