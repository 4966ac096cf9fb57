/*
 * Hosts the native game's GL view full screen and forwards touch and back-key input to
 * OFAndroidApp. Each lifecycle step is passed to GameService by starting it with a command code
 * extra. A static reference to the live instance lets other code reach it, and onDestroy clears
 * it. Waiting and splash overlays are shown through HelperLayouts on the UI thread, and the system
 * bars are hidden again by a delayed message after focus returns.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalbelio.Utils.HelperLayouts;
import com.dalbelio.Utils.Utils;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.openframeworks.OFAndroidView;
import com.zenbevio.we.m;

public class GameActivity extends Activity implements View.OnTouchListener {

	private static final String TAG = "GameActivity";

	static {
		// Runs when the class is initialized, before any instance is created.
		System.loadLibrary("doodle-everything");
	}

	private HelperLayouts helperLayouts = null;
	private FrameLayout rootView;
	private OFAndroidView glView = null;
	/**
	 * Holds the orientation requested at creation; setOreintation applies it again on every
	 * resume.
	 */
	private int mOrientation = -1;
	private boolean m_enableHideSystemUI = true;

	static private GameActivity mGameActivity = null;

	public OFAndroidView getGLView(){
		return this.glView;
	}

	static public GameActivity getInstance(){
		return mGameActivity;
	}

	/**
	 * Calls setRequestedOrientation only when the current request differs.
	 */
	private void setOreintation(){
		if(getRequestedOrientation()!=mOrientation)
			setRequestedOrientation(mOrientation);
	}
	/**
	 * When the Activity is created, put the GL view into a root layout and
	 * notify the game service.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		m.r(this);

		super.onCreate(savedInstanceState);
		Utils.Log(TAG, "onCreate");

		// Set before the service is started, so from then on getInstance returns this activity.
		mGameActivity = this;
		this.mOrientation = this.getRequestedOrientation();

		rootView = new FrameLayout(this);
		setContentView(rootView, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		helperLayouts = new HelperLayouts(this, rootView);

		glView = new OFAndroidView(this);
		glView.setOnTouchListener(this);

		// Index 0 puts the GL view at the bottom of the FrameLayout, so views added to rootView
		// later draw above it.
		rootView.addView(glView, 0, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		// Hiding the system UI is turned off on device models whose name contains the given
		// string; on other devices it is on from API 11.
		if (android.os.Build.MODEL.contains("Kindle"))
			m_enableHideSystemUI = false;
		else
			m_enableHideSystemUI = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB);

		if (m_enableHideSystemUI) {
			rootView.setOnSystemUiVisibilityChangeListener(new ViewListener());
			glView.setOnSystemUiVisibilityChangeListener(new ViewListener());
		}

		Intent serviceIntent = new Intent(mGameActivity, GameService.class);
		serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_CREATE);
		// The saved-state bundle, null on a fresh launch, travels with the create command.
		serviceIntent.putExtra(Game.EXTRA_CREATE_ACTIVITY, savedInstanceState);

		startService(serviceIntent);
	}

	/**
	 * Safe to call from any thread because the work is posted to the UI thread; does nothing when
	 * helperLayouts is null.
	 */
	public void LongOperation(final boolean longOperation) {
		if (helperLayouts != null) {
			runOnUiThread(new Runnable() {
					public void run() {
						helperLayouts.ShowWaiting(longOperation);
					}
				});
		}
	}

	public boolean SplashSupport() {
		boolean retval = false;
		if (helperLayouts != null) {
			retval = helperLayouts.splashSupport();
		}
		return retval;
	}

	/**
	 * Returns the splash state before any change. The change is posted only when the state
	 * differs, so it takes effect later on the UI thread.
	 */
	public boolean SplashActivate(final boolean active) {
		boolean retval = false;
		if (helperLayouts != null) {
			retval = helperLayouts.splashIsShowing();
			if (retval != active) {
				runOnUiThread(new Runnable() {
						public void run() {
							helperLayouts.ShowSplash(active);
						}
					});
			}
		}
		return retval;
	}

    @Override
    protected void onStart() {
        super.onStart();
		Utils.Log(TAG, "onStart");
		sendServiceCommand(Game.CMD_ACTIVITY_START);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.Log(TAG, "onRestart");
		sendServiceCommand(Game.CMD_ACTIVITY_RESTART);
		// On a restart the bars are hidden at once instead of after a delay.
		hideSystemUI();
	}


	@Override
	public void onResume() {
		super.onResume();
		Utils.Log(TAG, "onResume");
		setOreintation();
		glView.onResume();
		sendServiceCommand(Game.CMD_ACTIVITY_RESUME);

	}
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Hides the bars 2 s after focus returns; losing focus cancels any pending hide.
			delayedHide(2000);
		} else {
			mHideSystemUiHandler.removeMessages(0);
		}
		if (helperLayouts != null) {
			helperLayouts.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.Log(TAG, "onPause");
		sendServiceCommand(Game.CMD_ACTIVITY_PAUSE);
		// Cancels a pending hide so it cannot fire while the activity is paused.
		mHideSystemUiHandler.removeMessages(0);
	    // Tell the surfaceView to pause when its activity pauses
	    glView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.Log(TAG, "onStop");
		sendServiceCommand(Game.CMD_ACTIVITY_STOP);
	}

	@Override
		public void onDestroy() {
			super.onDestroy();
			Utils.Log(TAG, "onDestroy");
			sendServiceCommand(Game.CMD_ACTIVITY_DESTROY);

			// The destroy command is sent before the service is asked to stop.
			stopService(new Intent(mGameActivity, GameService.class));

			glView = null;
			// After this, getInstance returns null and exitGame does nothing.
			mGameActivity = null;
			if (helperLayouts != null) {
				helperLayouts.Destroy();
			}
		}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Intent serviceIntent = new Intent(this, GameService.class);
		serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_SAVE_INSTANCE_STATE);
		// outState is sent after super has filled it, so it includes the state that super saved.
		serviceIntent.putExtra(Game.EXTRA_INSTANCE_STATE, outState);
		startService(serviceIntent);
	}

    private void sendServiceCommand(int cmd) {
		Intent serviceIntent = new Intent(this, GameService.class);
		serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, cmd);
		startService(serviceIntent);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OFAndroidApp.backPressed_onCommonThread();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// For a down event with pointers 0 and 1, touchDown is sent for id 0, then id 1, then once
		// more with id -1 at the first pointer's coordinates. Pointers that are already down are
		// sent again.
		final int action = ev.getActionMasked();

		int pointerCnt = ev.getPointerCount();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			for (int i=0; i<pointerCnt;++i){
				OFAndroidApp.touchDown_onCommonThread(ev.getPointerId(i), ev.getX(i), ev.getY(i));
			}
			OFAndroidApp.touchDown_onCommonThread(-1, ev.getX(0),ev.getY(0));
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			// Only the pointer that lifted is released; the others stay down.
			final int i = ev.getActionIndex();
			OFAndroidApp.touchUp_onCommonThread(ev.getPointerId(i), ev.getX(i), ev.getY(i));
			OFAndroidApp.touchUp_onCommonThread(-1, ev.getX(0),ev.getY(0));
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			for (int i=0; i<pointerCnt;++i){
				OFAndroidApp.touchMoved_onCommonThread(ev.getPointerId(i), ev.getX(i), ev.getY(i));
			}
			OFAndroidApp.touchMoved_onCommonThread(-1, ev.getX(0),ev.getY(0));
			break;
		}
		}
		// Always consumes the event, so the view gets no further touch handling.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes first to a static GameService handler, then to the service as a
		// CMD_ACTIVITY_RESULT command with the codes and data.
		GameService.onActivityResultFromFacebook(GameActivity.getInstance(), requestCode, resultCode, data);

		Intent serviceIntent = new Intent(this, GameService.class);
		serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_RESULT);
		serviceIntent.putExtra(Game.EXTRA_REQUEST_CODE, requestCode);
		serviceIntent.putExtra(Game.EXTRA_RESULT_CODE, resultCode);
		serviceIntent.putExtra(Game.EXTRA_RESULT_DATA, data);
		startService(serviceIntent);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		if (newIntent.getBooleanExtra("launchFromAlarm", false)) {
			sendServiceCommand(Game.CMD_ACTIVITY_LAUNCHED_FROM_ALARM);
		}
	}

	public static void exitGame()
	{
		Utils.Log(TAG,"-->>exit game!!!!!");
		if (getInstance() != null) {
			getInstance().finish();
		}
	}

	/**
	 * Ends the whole process at once, with no further lifecycle callbacks.
	 */
	public static void killProcess(){
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	private class ViewListener implements View.OnSystemUiVisibilityChangeListener {

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
		}
	}

	private void hideSystemUI() {
		if ((glView != null) && m_enableHideSystemUI) {
			int uiParams;
			// From API 19 the flags give sticky immersive mode; from API 17 they give fullscreen
			// low-profile; below that, fullscreen with hidden navigation.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
				uiParams = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN;
			else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				uiParams = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LOW_PROFILE;
			else
				uiParams = View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			glView.setSystemUiVisibility(uiParams);
		}
	}

	private void showSystemUI() {
		if ((glView != null) && m_enableHideSystemUI) {
			glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
										 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
										 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Message 0 is the only one used, and delayedHide replaces any pending copy, so only the
	 * latest delay counts.
	 */
	Handler mHideSystemUiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideSystemUI();
			}
		};

	@Override
	protected void onPostCreate(Bundle savedInstanceBundle) {
		super.onPostCreate(savedInstanceBundle);

		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		delayedHide(1000);
	}

	private void delayedHide(int delayMillis) {
		mHideSystemUiHandler.removeMessages(0);
		mHideSystemUiHandler.sendEmptyMessageDelayed(0, delayMillis);
	}
}
