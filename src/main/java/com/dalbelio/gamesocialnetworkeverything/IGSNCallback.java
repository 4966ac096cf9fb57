/*
 * Receives the yes/no result of one game network request.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface IGSNCallback {
    void callback(boolean result);
}
