package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * Makes the store's in-app system from the arguments GameService gathers for its store.
 */
public interface IInAppFactory {
    IInApp createImpl(HashMap<String, Object> args);
}
