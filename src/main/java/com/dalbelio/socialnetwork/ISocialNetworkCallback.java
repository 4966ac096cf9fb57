package com.dalbelio.socialnetwork;

import java.util.HashMap;

/**
 * Receives a social network's answer as named values ("mIsConnect", "mOpaque", "mId").
 */
public interface ISocialNetworkCallback {
    void callback(HashMap<String, Object> args);
}
