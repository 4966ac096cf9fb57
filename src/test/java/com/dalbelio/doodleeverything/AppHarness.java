package com.dalbelio.doodleeverything;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalbelio.engine.EngineLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Launches the app as the system does: builds GameActivity, and hands each service start it
 * sends to GameService (creating the service on the first) and its stop to the service's destroy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<GameActivity> activity;
    protected ServiceController<GameService> serviceController;
    protected GameService service;
    private int startId = 0;

    @Before
    public void launch() throws Exception {
        EngineLog.clear();
        Field facebook = GameService.class.getDeclaredField("mFacebookImpl");
        facebook.setAccessible(true);
        facebook.set(null, null);
        GameService.DebugAssets = false;
        GameService.folderNameToAssets = null;
        GameUnlockReceiver.IS_NEED_RELOAD = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup();
        deliver();
        await("resume(");
    }

    /** Closes the game, waiting for the GL thread's calls, so none of them lands in the next test. */
    @After
    public void finish() throws InterruptedException {
        if (GameActivity.getInstance() != null) {
            activity.pause();
            deliver();
            await("pause()");
            activity.stop().destroy();
        }
        deliver();
    }

    /** Plays the system's part for the service starts and stops sent so far. */
    protected void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null;) {
            if (serviceController == null) {
                serviceController = Robolectric.buildService(GameService.class, intent).create();
                service = serviceController.get();
            }
            serviceController.withIntent(intent).startCommand(0, ++startId);
        }
        if (app.getNextStoppedService() != null && serviceController != null) {
            serviceController.destroy();
            serviceController = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's latest call. */
    protected static String last() {
        List<String> calls = EngineLog.calls();
        return calls.get(calls.size() - 1);
    }

    /** Waits for the engine to receive a call starting with prefix, and returns that line. */
    protected static String await(String prefix) throws InterruptedException {
        return await(prefix, 1).get(0);
    }

    /** Waits for the engine to receive count calls starting with prefix, and returns them. */
    protected static List<String> await(String prefix, int count) throws InterruptedException {
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < 500 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            found.clear();
            for (String call : EngineLog.calls()) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        if (found.size() < count) {
            throw new AssertionError("engine got no " + count + " x " + prefix + " in " + EngineLog.calls());
        }
        return found;
    }

    /** The service's private member, as the engine reaches it through JNI. */
    protected Object call(String method, Object... args) throws Exception {
        for (Method m : GameService.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(service, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    protected Object field(String name) throws Exception {
        Field f = GameService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(service);
    }
}
