package com.dalbelio.socialnetworkimpl;

import android.content.Intent;

import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the Google+ sign-in service (no network): connect signs in at once with an id it
 * makes; share keeps what it was given and answers whether signed in.
 */
public class SocialNetworkImpl implements ISocialNetwork {
    private String mId;
    private String mShared;

    @Override
    public void createImpl(HashMap<String, Object> args) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void connect(long opaque, ISocialNetworkCallback callback) {
        mId = UUID.randomUUID().toString();
        answer(callback, opaque);
    }

    @Override
    public void disconnect() {
        mId = null;
    }

    @Override
    public boolean isConnect() {
        return mId != null;
    }

    @Override
    public void share(String data, long opaque, ISocialNetworkCallback callback) {
        mShared = data;
        answer(callback, opaque);
    }

    public String shared() {
        return mShared;
    }

    private void answer(ISocialNetworkCallback callback, long opaque) {
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("mIsConnect", isConnect());
        args.put("mOpaque", opaque);
        args.put("mId", mId);
        callback.callback(args);
    }
}
