/*
 * Tests the service's memory-flush decision, the move of an old preferences save into files on
 * disk, and exitGame. Each test runs against the app launched by AppHarness.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalbelio.Utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Memory, old saves and exit. */
public class LifecycleTest extends AppHarness {
    private void available(long megabytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Sets the free RAM the ActivityManager shadow reports; 128 MB is 134217728 bytes.
        info.availMem = megabytes * 1048576L;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void flushFollowsACriticalTrimOnceAndThenTheNeededRam() {
        available(128);
        // With 128 MB free, asking with 10 gives false. A RUNNING_CRITICAL trim makes only the
        // next call true. At 32 MB free, the same request is true again.
        assertFalse(service.isFlushMemory(10));
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(service.isFlushMemory(10));
        assertFalse(service.isFlushMemory(10));
        available(32);
        assertTrue(service.isFlushMemory(10));
    }

    @Test
    public void oldSaveMovesIntoTheOldGamesFilesOnceAndStaysWhenAWriteFails() throws Exception {
        File files = new File("/data/data/com.dalbelio.doodledevil/files");
        files.mkdirs();
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(service);
        old.edit().putBoolean("save_config", true).putInt("episode", 1).putInt("max_episode", 1)
            .putInt("found_elements_save.txt_el_count", 2)
            .putString("found_elements_save.txt_element_0", "Fire")
            .putString("found_elements_save.txt_element_1", "Sin").commit();
        try {
            // A directory where the save file belongs makes the write fail. The first conversion
            // must then keep the preferences and write no config.txt.
            File blocked = new File(files, "found_elements_save.txt");
            blocked.mkdir();
            Utils.ConvertOldSaveDD(service);
            assertEquals(2, old.getInt("found_elements_save.txt_el_count", 0));
            assertFalse(new File(files, "config.txt").exists());
            blocked.delete();

            // With the block gone, the names are written one per line, and config.txt gets episode
            // and max_episode of 2 from stored values of 1. All preferences are then cleared.
            Utils.ConvertOldSaveDD(service);
            assertEquals("Fire\nSin\n", new String(Files.readAllBytes(new File(files, "found_elements_save.txt").toPath())));
            String config = new String(Files.readAllBytes(new File(files, "config.txt").toPath()));
            assertTrue(config, config.contains("\nmax_episode 2\nepisode 2\n"));
            assertTrue(old.getAll().isEmpty());

            new File(files, "config.txt").delete();
            // The preferences are now empty, so a third run writes no new config.txt.
            Utils.ConvertOldSaveDD(service);
            assertFalse(new File(files, "config.txt").exists());
        } finally {
            for (File f : files.listFiles()) {
                f.delete();
            }
        }
    }

    @Test
    public void exitFinishesTheGameAndTheServicesEndReachesTheEngine() throws Exception {
        // finish then tears down the activity and delivers the service stop, after which the
        // engine must receive destroy().
        service.exitGame();
        assertTrue(activity.get().isFinishing());
        finish();
        await("destroy()");
    }
}
