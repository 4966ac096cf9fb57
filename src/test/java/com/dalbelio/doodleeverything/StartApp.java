package com.dalbelio.doodleeverything;

import org.junit.Test;

/**
 * The start: launches the app under Robolectric, closes it, and prints each call the engine
 * stand-in received. Run it with mvn test -Dtest=StartApp.
 */
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        finish();
        await("destroy()");
    }
}
