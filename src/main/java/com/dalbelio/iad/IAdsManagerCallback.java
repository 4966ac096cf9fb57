/*
 * A keyed callback given to IAdsManager.init, taking text such as an ad's name.
 */
package com.dalbelio.iad;

public interface IAdsManagerCallback {
    void callback(String data);
}
