/*
 * Tests AndroidSound and GameService.createPlayer under Robolectric, with DebugAssets on and empty
 * .ogg files placed in a debug folder on external storage. AndroidSound's private soundPool field
 * is read by reflection to reach its ShadowPausingSoundPool, which records loads, plays, pauses
 * and stops. The timeList of an entry in its soundArray is overwritten to end that sound's streams
 * without waiting. A load completes only when a test calls notifyPathLoaded, so a first play
 * returns 0 and reaches the pool later.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Sound effects and music, from files in the DebugAssets folder. */
public class SoundTest extends AppHarness {
    private File folder;
    private AndroidSound sound;

    @Before
    public void debugAssets() throws Exception {
        // Static settings, so they stay set for later tests in the same run; they are set before
        // the sound object is fetched.
        GameService.DebugAssets = true;
        GameService.folderNameToAssets = "debug";
        folder = new File(Environment.getExternalStorageDirectory(), "debug");
        folder.mkdirs();
        // Six files, one more than the five sounds the load-limit test expects to stay loaded, so
        // that test can go past the limit.
        for (int i = 0; i < 6; i++) {
            new File(folder, "s" + i + ".ogg").createNewFile();
        }
        sound = service.getAndroidSound();
    }

    /**
     * Shadow.extract gives the shadow of the private pool; the assignment holds only if
     * Robolectric installed ShadowPausingSoundPool for SoundPool, otherwise it throws
     * ClassCastException.
     */
    private ShadowPausingSoundPool pool() throws Exception {
        Field f = AndroidSound.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return Shadow.extract(f.get(sound));
    }

    /** Moves the end of every stream the sound tracks to now, as if MAX_SOUND_LENGTH had passed. */
    @SuppressWarnings("unchecked")
    private void expire(int pos) throws Exception {
        Field array = AndroidSound.class.getDeclaredField("soundArray");
        array.setAccessible(true);
        // Takes the record at pos whatever its class, then reaches its private timeList by name.
        Object info = ((List<Object>) array.get(sound)).get(pos);
        Field times = info.getClass().getDeclaredField("timeList");
        times.setAccessible(true);
        // Every entry gets the same current time, so each stream the sound tracks counts as ended
        // at once, looped or not.
        Collections.fill((List<Long>) times.get(info), System.currentTimeMillis());
    }

    private String path(int i) {
        return new File(folder, "s" + i + ".ogg").getAbsolutePath();
    }

    @Test
    public void firstPlayLoadsAndTheSoundPlaysWhenLoaded() throws Exception {
        int pos = sound.addSound("s0.ogg");
        // A play before the load completes returns 0 rather than a stream id and starts nothing
        // yet.
        assertEquals(0, sound.play(pos, false));
        assertFalse(sound.isPlaying(pos));
        // Completes the load; only now does the pool see the queued play.
        pool().notifyPathLoaded(path(0), true);
        assertTrue(pool().wasPathPlayed(path(0)));
        assertTrue(sound.isPlaying(pos));
        // Ends the tracked streams without waiting, so isPlaying turns false.
        expire(pos);
        assertFalse(sound.isPlaying(pos));
    }

    @Test
    public void atMostFiveSoundsStayLoaded() throws Exception {
        // Each sound gets the next index, 0 to 5, and a 0 from its first play, since none has been
        // played before.
        for (int i = 0; i < 6; i++) {
            assertEquals(i, sound.addSound("s" + i + ".ogg"));
            assertEquals(0, sound.play(i, false));
        }
        // A second play of sound 1 gets a stream id above 0, while sound 0, the oldest of the six,
        // answers 0 again as on its first play.
        assertTrue(sound.play(1, false) > 0);
        assertEquals(0, sound.play(0, false));
    }

    @Test
    public void volumePauseAndStopActOnTheSoundsStreams() throws Exception {
        int pos = sound.addSound("s0.ogg");
        sound.play(pos, false);
        // Volume set before the load completes still shows on the first playback, at 0.5 on the
        // left channel.
        sound.setVolume(pos, 0.5f);
        pool().notifyPathLoaded(path(0), true);
        List<ShadowSoundPool.Playback> playbacks = pool().getPathPlaybacks(path(0));
        assertEquals(0.5f, playbacks.get(0).leftVolume, 0);
        // A looping play reaches the pool as loop -1 on the file's second playback.
        int stream = sound.play(pos, true);
        assertEquals(-1, pool().getPathPlaybacks(path(0)).get(1).loop);

        // Pausing the sound pauses both of its streams, so two ids are recorded.
        sound.pause(pos);
        assertEquals(2, pool().paused.size());
        // Stopping only the looped stream leaves the earlier stream, not yet ended, so the sound
        // still counts as playing.
        sound.stop(pos, stream);
        assertTrue(sound.isPlaying(pos));
        stream = sound.play(pos, true);
        expire(pos);
        // After the expiry, this stop is the second one recorded, and its id matches the new
        // stream.
        sound.stop(pos, stream);
        assertEquals(stream, (int) pool().stopped.get(1));
    }

    @Test
    public void trackEndReachesTheEngineAndAMissingTrackGivesNoPlayer() throws Exception {
        // A file absent from the debug folder gives null instead of a player.
        assertNull(service.createPlayer("missing.ogg", 5));
        // Every source reports a duration of 100 ms and no preparation delay, so idling the main
        // looper for 200 ms lets playback reach its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        service.createPlayer("s0.ogg", 42).play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The id given to createPlayer, 42, must come back in the engine's playerCompleted call.
        assertEquals(Arrays.asList("playerCompleted(42)"), await("playerCompleted", 1));
    }
}
