/*
 * Hosts the OpenGL surface and acts as its own renderer, so each frame drives native code through
 * OFAndroidApp. On construction it asks for the EGL context to be kept across pauses and records
 * whether that could not be confirmed. That result, the static mLoad flag and
 * GameUnlockReceiver.IS_NEED_RELOAD together decide when onDrawFrame calls surfaceCreated before
 * rendering. onSurfaceChanged forwards the new size, and frames are drawn continuously on the GL
 * thread.
 */
package com.dalbelio.openframeworks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.GameUnlockReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OFAndroidView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * True when the context could not be confirmed as preserved, so every pause must force a
	 * reload on the next frame.
	 */
	private boolean reloadByForce = false;
	private static final String TAG = "OFAndroidView";
	
	/**
	 * Static, so it is shared by all instances. It is set by init and by onPause, and cleared by
	 * the first frame that reloads.
	 */
	private static boolean mLoad = false;

	public OFAndroidView(Context context) {
		super(context);
		Utils.Log(TAG,"OFAndroidView.ctor");
		init();
	}
	 
	//Constructor used when creating view from XML layout
	public OFAndroidView(Context context, AttributeSet attrs){
		super(context, attrs);
		Utils.Log(TAG,"OFAndroidView.context attrs");
		init();
	}

	private void init(){
		reloadByForce = !preserveGLContextOnPause();
		setRenderer(this);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		// Makes the first frame drawn by this view call surfaceCreated.
		mLoad = true;
	}

	@Override 
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		Utils.Log(TAG,"onSurfaceCreated"); 
		String render = gl.glGetString(GL10.GL_RENDERER);
		String vendor = gl.glGetString(GL10.GL_VENDOR);
		String version = gl.glGetString(GL10.GL_VERSION);
		String extension = gl.glGetString(GL10.GL_EXTENSIONS);
		Utils.Log(TAG,"reloadByForce = "+reloadByForce+"\nrender = " + render + "\n vendor" + vendor + "\n version" + version + "\n extension" + extension);

		// A new surface means a new context may exist, so the next frame reloads and passes true
		// to surfaceCreated.
		GameUnlockReceiver.IS_NEED_RELOAD = true;
	}
	
	@Override 
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		Utils.Log(TAG,"onSurfaceChanged: width=" + width + ", height=" + height);
		OFAndroidApp.surfaceChanged(width,height);
	}
	 
	@Override 
	public void onResume() {
		super.onResume();
		Utils.Log(TAG,"onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		Utils.Log(TAG,"onPause");
		if( reloadByForce ){
			mLoad = true;
		}
		Utils.Log(TAG,"onPause reloadByForce ="+reloadByForce+" mLoad ="+mLoad);
	}
		
	@Override
	public void onDrawFrame(GL10 gl) {
		// Reloads after a new view, a new surface or a restart, whether or not the context is kept.
		if( mLoad || GameUnlockReceiver.IS_NEED_RELOAD){
			Utils.Log(TAG,"reload mLoad = "+mLoad + " reloadByForce = " + reloadByForce + " IS_NEED_RELOAD  =" + GameUnlockReceiver.IS_NEED_RELOAD);
			mLoad = false;
			// Passes true only when onSurfaceCreated set the flag; a reload triggered only by
			// mLoad passes false. The flag must be read here, before the next line clears it.
			OFAndroidApp.surfaceCreated(GameUnlockReceiver.IS_NEED_RELOAD);
			GameUnlockReceiver.IS_NEED_RELOAD = false;
		}
		OFAndroidApp.render_onCommonThread();
	}
	
	// Asks the view to keep its EGL context on pause, via reflection; returns whether it will
	private boolean preserveGLContextOnPause() {
		try {
			// getMethod throws NoSuchMethodException rather than returning null, and the catch
			// below turns that into a false result.
			Method method = this.getClass().getMethod("setPreserveEGLContextOnPause", boolean.class);
			if(method != null)
			{
				method.invoke(this, true);
			}
			method = this.getClass().getMethod("getPreserveEGLContextOnPause");
			Object res = method.invoke(this);
			Utils.Log(TAG, "res: " + res);
			// Only a result whose text is "true", in any letter case, counts as preserved. Every
			// caught failure returns false, which makes reloadByForce true.
			return res.toString().toLowerCase().compareTo("true") == 0;
		} catch (NoSuchMethodException e) {
			Log.w(TAG, "No method setPreserveEGLContextOnPause found");
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Illegal arguments passed to setPreserveEGLContextOnPause", e);
		} catch (IllegalAccessException e) {
			Log.w(TAG, "Illegal access to setPreserveEGLContextOnPause", e);
		} catch (InvocationTargetException e) {
			Log.w(TAG, "Invokation target error", e);
		}
		return false;
	}
	
}
