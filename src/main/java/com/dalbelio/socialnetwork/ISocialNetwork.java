/*
 * A social network built from an argument map, following the activity's start, stop and results.
 * connect and share take an opaque value and answer through ISocialNetworkCallback.
 */
package com.dalbelio.socialnetwork;

import android.content.Intent;

import java.util.HashMap;

public interface ISocialNetwork {
    void createImpl(HashMap<String, Object> args);

    void onStart();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void connect(long opaque, ISocialNetworkCallback callback);

    void disconnect();

    boolean isConnect();

    void share(String data, long opaque, ISocialNetworkCallback callback);
}
