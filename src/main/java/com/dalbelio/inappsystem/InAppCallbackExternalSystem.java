package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable, as it travels in the Intent that starts the external in-app activity.
 */
public interface InAppCallbackExternalSystem extends Serializable {
    void callback(HashMap<String, Object> args);
}
