/*
 * Keeps every stream id passed to SoundPool.pause and SoundPool.stop in two lists, in call order,
 * which tests read through the shadow they extract from a pool.
 */
package com.dalbelio.doodleeverything;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric's SoundPool, which also keeps the streams paused and stopped one by one. */
@Implements(SoundPool.class)
public class ShadowPausingSoundPool extends ShadowSoundPool {
    /**
     * Package-private so tests in this package read it directly; repeated ids stay, so its size
     * counts calls, not distinct streams.
     */
    final List<Integer> paused = new ArrayList<Integer>();
    final List<Integer> stopped = new ArrayList<Integer>();

    @Implementation
    protected void pause(int streamID) {
        paused.add(streamID);
    }

    @Implementation
    protected void stop(int streamID) {
        stopped.add(streamID);
    }
}
