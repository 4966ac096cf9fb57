/*
 * An Application subclass that keeps a static reference to itself and from it lazily builds one
 * shared GameResource. It also defines the intent extra keys and command codes that GameActivity
 * sends to GameService. MultiDex is installed when the base context is attached.
 */
package com.dalbelio.doodleeverything;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.dalbelio.Utils.GameResource;

public class Game extends Application{
	private static final String TAG = "Game";

	public static final boolean DEBUG = false;
	public static final boolean VERBOSE = false;

	/**
	 * The constants below add a second dot after the prefix. For example, the service command key
	 * becomes "com.dalbelio.doodleeverything.Game..SERVICECOMMAND".
	 */
	private static final String PREFIX = Game.class.getName() + ".";
	public static final String EXTRA_SERVICE_COMMAND 	 = PREFIX + ".SERVICECOMMAND";
	public static final String EXTRA_REQUEST_CODE 		 = PREFIX + ".REQUESTCODE";
	public static final String EXTRA_RESULT_CODE		 = PREFIX + ".RESULTCODE";
	public static final String EXTRA_RESULT_DATA		 = PREFIX + ".RESULTDATA";
	public static final String EXTRA_INSTANCE_STATE		 = PREFIX + ".INSTANCESTATE";
	public static final String EXTRA_CREATE_ACTIVITY 	 = PREFIX + ".CREATEACTIVITY";

	/**
	 * Command codes carried under EXTRA_SERVICE_COMMAND, running from 4 to 14 with no gaps.
	 */
	public static final int CMD_ACTIVITY_RESUME       = 4;
	public static final int CMD_ACTIVITY_PAUSE        = 5;
	public static final int CMD_ACTIVITY_RESULT       = 6;
	public static final int CMD_ACTIVITY_SAVE_INSTANCE_STATE = 7;
	public static final int CMD_ACTIVITY_CREATE       = 8;
	public static final int CMD_ACTIVITY_DESTROY      = 9;
	public static final int CMD_ACTIVITY_START        = 10;
	public static final int CMD_ACTIVITY_STOP         = 11;
	public static final int CMD_FORCE_CHECK_BONUS     = 12;
	public static final int CMD_ACTIVITY_LAUNCHED_FROM_ALARM = 13;
	public static final int CMD_ACTIVITY_RESTART 	  = 14;

	public static final int REQUEST_BUY               = 1;

	private static GameResource gameResources;
	private static Application mApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before getGameResource runs, because the resource is built from this
		// reference and would get null any earlier.
		mApplication = this;
		getGameResource();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized GameResource getGameResource(){
		if(gameResources == null){
			gameResources = new GameResource(mApplication);
		}
		return gameResources;
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This runs in attachBaseContext, before onCreate, so classes from secondary dex files are
		// available by the time onCreate runs.
		MultiDex.install(this);
	}
}
