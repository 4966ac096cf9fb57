/*
 * Drives GameActivity's GL view and the service's splash and waiting calls directly. It then
 * compares the calls the engine logged: touches, back, surface and render steps, and the
 * visibility of the waiting overlay.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.dalbelio.engine.EngineLog;
import com.dalbelio.openframeworks.OFAndroidView;

import java.util.Arrays;

import org.junit.Test;

/** Input, rendering, and the splash and waiting overlays. */
public class ScreenTest extends AppHarness {
    @Test
    public void twoFingerTouchReportsEachPointerDownButOnlyTheLiftedOneUp() throws Exception {
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = 10;
        at[0].y = 20;
        at[1].x = 30;
        at[1].y = 40;
        long now = SystemClock.uptimeMillis();
        // POINTER_DOWN with 1 in the pointer-index bits means the second finger went down.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        activity.get().getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Every pointer is reported with its id and position, followed by an extra report with id
        // -1 at the first pointer's place.
        assertEquals(Arrays.asList("touchDown(0, 10, 20)", "touchDown(1, 30, 40)", "touchDown(-1, 10, 20)"), await("touch", 3));
        action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        activity.get().getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // On pointer up only the lifted pointer, id 1, is sent, then the -1 report at the first
        // pointer's place.
        assertEquals(Arrays.asList("touchUp(1, 30, 40)", "touchUp(-1, 10, 20)"), await("touchUp", 2));
    }

    @Test
    public void backIsConsumedAndReachesTheEngine() throws Exception {
        // Returning true consumes back, so the activity keeps running while the engine gets
        // backPressed().
        assertTrue(activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await("backPressed()");
        assertFalse(activity.get().isFinishing());
    }

    @Test
    public void rendererReloadsOnTheFirstFrameAndAfterARestart() throws Exception {
        OFAndroidView view = activity.get().getGLView();
        view.onDrawFrame(null);
        // The first frame takes the initial reload. After a stop and restart, the next frame
        // reloads again, seen as surfaceCreated(true) before render().
        activity.pause().stop().restart().start().resume();
        deliver();
        await("resume(", 2);
        EngineLog.clear();
        view.onDrawFrame(null);
        assertEquals(Arrays.asList("surfaceCreated(true)", "render()"), EngineLog.calls());
    }

    @Test
    public void firstFramesAfterANewViewReloadOnceAndRenderEach() throws Exception {
        OFAndroidView view = activity.get().getGLView();
        EngineLog.clear();
        // After onSurfaceChanged only the first frame sends surfaceCreated(false), and both frames
        // render.
        view.onSurfaceChanged(null, 480, 800);
        view.onDrawFrame(null);
        view.onDrawFrame(null);
        assertEquals(Arrays.asList("surfaceChanged(480, 800)", "surfaceCreated(false)", "render()", "render()"), EngineLog.calls());
    }

    private View waitingPanel() {
        ViewGroup root = (ViewGroup) activity.get().getGLView().getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            // The waiting panel is the AbsoluteLayout among the GL view's siblings.
            if (root.getChildAt(i) instanceof AbsoluteLayout) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no waiting panel");
    }

    @Test
    public void splashShowsAtStartAndKeepsWaitingHiddenUntilItHides() {
        // At start the splash is up, so waiting stays GONE. The first showSplash(false) answers
        // true and the second false, and only then does waiting show and hide.
        assertTrue(service.splashSupport());
        service.enableWaiting(true);
        assertEquals(View.GONE, waitingPanel().getVisibility());

        assertTrue(service.showSplash(false));
        assertFalse(service.showSplash(false));
        service.enableWaiting(true);
        assertEquals(View.VISIBLE, waitingPanel().getVisibility());
        service.enableWaiting(false);
        assertEquals(View.GONE, waitingPanel().getVisibility());
    }
}
