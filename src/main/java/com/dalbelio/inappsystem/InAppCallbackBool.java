package com.dalbelio.inappsystem;

/**
 * Answers a yes/no question of the in-app system, such as whether the splash is showing.
 */
public interface InAppCallbackBool {
    boolean callback();
}
