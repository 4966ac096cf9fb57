/*
 * Bridges Java callers to the native game code. Each public *_onCommonThread method wraps one
 * native call in a Runnable and passes it to invokeOnCommonThread. That method queues the Runnable
 * on the GL view's render thread when a game activity and its view exist, and otherwise runs it at
 * once on the calling thread. Lifecycle, touch, player-completion and back-key events therefore
 * reach native code in order with the frames the view draws. The surface-created, surface-changed
 * and render calls are left to the view's renderer callbacks, which already run on that thread.
 */
package com.dalbelio.openframeworks;

import com.dalbelio.doodleeverything.GameActivity;

public class OFAndroidApp{

	/**
	 * The parameters are final so the anonymous Runnable can capture them for the deferred native
	 * call.
	 */
	public static void init_onCommonThread(final Object activty, final String docPath) {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				init(activty, docPath);
			}
		});
	}
	private static native void init(Object activty, String docPath);
	
	public static void destroy_onCommonThread() {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				destroy();
			}
		});		
	}
	private static native void destroy();
	
	public static void pause_onCommonThread() {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				pause();
			}
		});		
	}
	private static native void pause();
	
	public static void resume_onCommonThread(final boolean launchedFromAlarm) {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				resume(launchedFromAlarm);
			}
		});		
	}
	private static native void resume(boolean launchedFromAlarm);
	
	public static native void surfaceCreated(boolean returnFromBackground);
	public static native void surfaceChanged(int Width, int Height);
	public static native void render();
	/**
	 * Calls render directly without queueing, because its caller, the view's onDrawFrame, already
	 * runs on the render thread.
	 */
	public static void render_onCommonThread() {
		render();
	}
	
	public static void touchMoved_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				touchMoved(id, x, y);
			}
		});		
	}
	private static native void touchMoved(int id, float x, float y);
	
	public static void touchDown_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				touchDown(id, x, y);
			}
		});			
	}
	private static native void touchDown(int id, float x, float y);
	
	public static void touchUp_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				touchUp(id, x, y);
			}
		});		
	}
	private static native void touchUp(int id, float x, float y);

	public static void playerCompleted_onCommonThread(final long nativePlayer) {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				playerCompleted(nativePlayer);
			}
		});			
	}
	private static native void playerCompleted(long nativePlayer);
	
	public static void backPressed_onCommonThread() {
		invokeOnCommonThread(new Runnable() {
			
			@Override
			public void run() {
				backPressed();
			}
		});					
	}
	private static native boolean backPressed();	
	
	/**
	 * Falls back to a synchronous run when GameActivity.getInstance() or its GL view is null. In
	 * that case the event runs on the caller's thread, not in order with render-thread work.
	 */
	public static void invokeOnCommonThread(Runnable runnable){
		boolean isEventQueued = false;
		GameActivity gameActovity = GameActivity.getInstance();
		if(gameActovity != null){
			OFAndroidView glView = gameActovity.getGLView();
			if(glView != null){
				glView.queueEvent(runnable);
				isEventQueued = true;
			}
		}
		if(!isEventQueued){
			runnable.run();
		}
	}
	
}
