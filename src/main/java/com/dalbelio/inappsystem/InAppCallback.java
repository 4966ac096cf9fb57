package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Receives an in-app operation's result as named values (e.g. "opaque", "success").
 */
public interface InAppCallback {
    void callback(HashMap<String, Object> args);
}
