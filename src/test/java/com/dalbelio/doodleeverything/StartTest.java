/*
 * Launching the app must give the engine init with the files folder under the app's data
 * directory, then resume(false), in the calls the harness awaits.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppHarness {
    @Test
    public void launchingGivesTheEngineItsDocsFolderAndResumes() throws Exception {
        String docs = new File(service.getApplicationInfo().dataDir, "files").getAbsolutePath();
        assertEquals("init(activity, " + docs + ")", await("init("));
        assertEquals("resume(false)", await("resume("));
    }
}
