package com.dalbelio.twitter;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Twitter sign-in service (no network). connect signs in at once with an id it
 * makes, kept through Callback.settingSet; share answers true only when signed in; checkFollow
 * answers false.
 */
public class TwitterImpl {
    private static final String ID = "twitter_id";

    public interface Callback {
        void settingSet(String key, String value);

        String settingGet(String key);

        void connectCB(Long opaque, boolean isConnect, String id);

        void checkFollowCB(Long opaque, boolean isFollow, String msg);

        void shareCB(Long opaque, boolean isSharing);
    }

    private final Callback mCallback;

    public TwitterImpl(Callback callback, Context context, String consumerKey, String consumerSecret, String callbackOauth) {
        mCallback = callback;
    }

    public void connect(long opaque) {
        signIn();
        mCallback.connectCB(opaque, true, mCallback.settingGet(ID));
    }

    private void signIn() {
        if (!isConnected()) {
            mCallback.settingSet(ID, UUID.randomUUID().toString());
        }
    }

    public void disconnect() {
        mCallback.settingSet(ID, null);
    }

    public boolean isConnected() {
        return mCallback.settingGet(ID) != null;
    }

    public void share(String msg, long opaque) {
        mCallback.shareCB(opaque, isConnected());
    }

    public void connectAndShare(String msg, long opaque) {
        signIn();
        share(msg, opaque);
    }

    public void checkFollow(String msg, long opaque) {
        mCallback.checkFollowCB(opaque, false, "");
    }

    public void onResume() {
    }
}
