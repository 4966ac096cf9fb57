package com.dalbelio.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in, with stubs/engine.c, for the native game library: engine.c hands every call it
 * receives here as one line of text, which is printed and kept so that runs and tests can read
 * what the engine received.
 */
public final class EngineLog {
    private static final List<String> CALLS = new ArrayList<String>();

    public static synchronized void call(String line) {
        System.out.println("engine: " + line);
        CALLS.add(line);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
