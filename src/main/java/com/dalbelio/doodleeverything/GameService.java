/*
 * Runs as an Android Service that links a native game engine to optional platform plug-ins: in-app
 * purchases, a game social network, social sharing, analytics, ads and licensing. Each plug-in is
 * built by reflection, with settings taken from game resource strings. The activity sends
 * lifecycle events as start intents that carry an integer command; onStartCommand decodes each one
 * and passes it to the matching plug-in calls. onCreate must run first, because it builds the
 * first plug-ins, starts the native side and only then publishes the static instance. Asynchronous
 * results return to native code through static native callbacks, each tagged with the opaque
 * handle the native request supplied.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.dalbelio.Utils.Utils;
import com.dalbelio.doodleeverything.alarms.AlarmManager;
import com.dalbelio.facebook.FacebookImpl;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.licensing.ILicensing;
import com.dalbelio.licensing.ILicensingCallback;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.socialnetwork.ISocialNetwork;
import com.dalbelio.socialnetwork.ISocialNetworkCallback;
import com.dalbelio.twitter.TwitterImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService extends Service {
    /**
     * Command codes read from the Game.EXTRA_SERVICE_COMMAND int extra in handleCommand; the
     * values are not contiguous and must match what the sender puts in the intent. Any other
     * value, including the -1 default when the extra is absent, reaches the warning branch.
     */
    private static final int CMD_ACTIVITY_CREATE = 8;
    private static final int CMD_ACTIVITY_DESTROY = 9;
    private static final int CMD_ACTIVITY_PAUSE = 5;
    private static final int CMD_ACTIVITY_RESULT = 6;
    private static final int CMD_ACTIVITY_RESUME = 4;
    private static final int CMD_ACTIVITY_SAVE_INSTANCE_STATE = 7;
    private static final int CMD_ACTIVITY_START = 10;
    private static final int CMD_ACTIVITY_STOP = 11;
    private static final int CMD_HANDLE_ALARM_INTENT = 13;
    private static final int FORCE_RELOAD_RESOURCES = 14;

    /**
     * Name of the private SharedPreferences file that holds the stored version type, the
     * supportGSN flag and the generic key/value settings of the social plug-ins. Because it is
     * built from the class name, moving or renaming the class changes the file, and the stored
     * values are then no longer found.
     */
    private static final String VERSION_TYPE = GameService.class.getName() + ".VERSION_TYPE";

    /**
     * Request code passed to the in-app plug-in for one store id. Results come back through
     * CMD_ACTIVITY_RESULT, and onActivityResult hands every result to the plug-in whatever its
     * code.
     */
    private static final int GOOGLE_INAPP_ACTIVITY_CODE = 10002;

    private static final String TAG = "GameService";

    /**
     * Subdirectory of the app data dir, created in onCreate and passed to the native init. listDir
     * and loadResource compare paths against dataDir + "/" + this value to decide whether to read
     * from disk instead of assets.
     */
    private static final String FILES_DIR = "files";

    /**
     * Static, unlike the other plug-in fields, so the static onActivityResultFromFacebook can
     * reach it. onActivityDestroy does not clear it, so createFacebook keeps reusing the same
     * object once it exists.
     */
    private static FacebookImpl mFacebookImpl = null;

    /**
     * Shared by every pathToAssets call. DebugAssets switches asset reads to a folder on external
     * storage, and folderNameToAssets caches that folder's name, where null means not yet
     * computed. The first call fixes both values for the rest of the process; setting DebugAssets
     * to true before that call also turns external reads on.
     */
    public static boolean DebugAssets = false;
    public static String folderNameToAssets = null; 

    /**
     * Returns an absolute path for fileName inside the external debug folder, or null so callers
     * fall back to APK assets. On first use it lists the asset root: an empty listing turns
     * DebugAssets on, while an IOException leaves the count at 1 and so keeps it off.
     */
    String pathToAssets(String fileName)
    {

        if(folderNameToAssets == null) {
            int counFiles = 1;
            try {
                counFiles = getApplicationContext().getAssets().list(File.separator).length;
            } catch (IOException e) {}
            if (counFiles == 0) {
                DebugAssets = true;
            }

            folderNameToAssets = "";
            if (DebugAssets){
                // Folder name built from resources. For example, game id "mygame", version type
                // "Free", store "STORE" and platform "PHONE" give "mygame-free-store-phone". Any
                // platform string not containing "phone" after lowercasing maps to "tablet".
                folderNameToAssets = getGameID()+"-"+getVersionType().toLowerCase()+"-"+getStore().toLowerCase()+"-"+(getPlatform().toLowerCase().contains("phone")?"phone":"tablet");
            }

        }

        String out = null;
        if (DebugAssets){
            String FolderData = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderNameToAssets;
            File f = new File (FolderData);
            // The folder is checked on every call, so it may appear or vanish between calls. While
            // it is missing the method returns null even with DebugAssets on, and reads go to APK
            // assets.
            if (f.exists()) {
                out =  FolderData + File.separator + fileName ;
            }
        }
        return out;
    }
    /**
     * Registered in onCreate and unregistered in onDestroy, which must receive this same object.
     * FORCE_RELOAD_RESOURCES sets the receiver class's static IS_NEED_RELOAD flag.
     */
    private GameUnlockReceiver mGameUnlockRececver = null;

    private TwitterImpl mTwitterImpl = null;


    private AnalyticsEverething mAnalyticsSystem = null;

    /**
     * Plug-in instances built by reflection. Each stays null when its resource flag is off, its
     * class cannot be loaded, or no activity was running when creation was tried, so the
     * forwarding methods below check for null before each call.
     */
    private IInApp mInternalInAppSystem = null;
    private GSNEverything mGameSocialNetwork = null;
    private ISocialNetwork mSocialNetworkImpl = null;
    private IAdsManager mAdManager = null;
    /**
     * Created unconditionally in onCreate, so the lifecycle handlers call it without a null check.
     */
    private AndroidSound mAndroidSound = null;


    /**
     * Set by CMD_HANDLE_ALARM_INTENT and consumed by the next resume, which passes it once to the
     * native side and then clears it.
     */
    private boolean mLaunchedFromAlarm = false;
    /**
     * Raised by onTrimMemory for the two running-low levels and read-and-cleared by isFlushMemory.
     * Both accesses synchronize on this service instance.
     */
    private Boolean mTrimMemory = false;

    public GameService() {
    }

    /**
     * Shows or hides the activity's long-operation state. It does nothing beyond the error log
     * from getActivity when no activity is running.
     */
    public void enableWaiting(boolean enable) {
        GameActivity gActivity = (GameActivity) getActivity();
        if (gActivity != null) {
            gActivity.LongOperation(enable);
        }
    }

    /**
     * False both when the activity says splash screens are unsupported and when no activity
     * exists; the log line tells the two cases apart.
     */
    public boolean splashSupport() {
        boolean ret = false;
        GameActivity gActivity = (GameActivity) getActivity();
        if (gActivity != null) {
            ret = gActivity.SplashSupport();
        }
        Utils.Log(TAG, "gActivity==null = " + (gActivity == null) + "  splashSupport = " + ret);
        return ret;
    }

    /**
     * Returns the activity's answer to the activate request, or false without an activity.
     */
    public boolean showSplash(boolean show) {
        boolean ret = false;
        GameActivity gActivity = (GameActivity) getActivity();
        if (gActivity != null) {
            ret = gActivity.SplashActivate(show);
        }
        Utils.Log(TAG, (gActivity == null ? "gActivity==null " : "") + "  showSplash - " + show + " = " + ret);
        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Assigned as the last step of onCreate, so instance() returns null until the plug-ins and the
     * native init have run. onActivityResultFromFacebook checks it before touching its plug-in.
     */
    private static GameService mGameService;

    public static GameService instance() {
        return mGameService;
    }

    /**
     * Static lookup of the running activity, null when there is none. Most plug-in creators return
     * early on null, which is why onActivityResume retries them.
     */
    private static Activity getActivity() {
        Activity activity = GameActivity.getInstance();
        if (activity == null) {
            Utils.Logging(Utils.LOG.ERROR, "No running activity detected!");
        }
        return activity;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.Log(TAG, "start 1");
        Utils.Logging(Utils.LOG.VERBOSE, "onCreate");


        Utils.Logging(Utils.LOG.DEBUG, "BOARD: " + android.os.Build.BOARD);
        Utils.Logging(Utils.LOG.DEBUG, "BOOTLOADER: " + android.os.Build.BOOTLOADER);
        Utils.Logging(Utils.LOG.DEBUG, "BRAND: " + android.os.Build.BRAND);
        Utils.Logging(Utils.LOG.DEBUG, "CPU_ABI: " + android.os.Build.CPU_ABI);
        Utils.Logging(Utils.LOG.DEBUG, "DEVICE: " + android.os.Build.DEVICE);
        Utils.Logging(Utils.LOG.DEBUG, "DISPLAY: " + android.os.Build.DISPLAY);
        Utils.Logging(Utils.LOG.DEBUG, "FINGERPRINT: " + android.os.Build.FINGERPRINT);
        Utils.Logging(Utils.LOG.DEBUG, "HARDWARE: " + android.os.Build.HARDWARE);
        Utils.Logging(Utils.LOG.DEBUG, "HOST: " + android.os.Build.HOST);
        Utils.Logging(Utils.LOG.DEBUG, "ID: " + android.os.Build.ID);
        Utils.Logging(Utils.LOG.DEBUG, "MANUFACTURER: " + android.os.Build.MANUFACTURER);
        Utils.Logging(Utils.LOG.DEBUG, "MODEL: " + android.os.Build.MODEL);
        Utils.Logging(Utils.LOG.DEBUG, "PRODUCT: " + android.os.Build.PRODUCT);
        Utils.Logging(Utils.LOG.DEBUG, "Version SDK: " + android.os.Build.VERSION.SDK);

        // createInternalInAppSystem, createSocialNetwork, createAnalyticsSystem,
        // createGameSocialNetwork and createFacebook skip creation when no activity is running.
        // createSocialNetwork is not retried later, but the others (and createTwitter) are called
        // again by onActivityResume while their field is null.
        createInternalInAppSystem();
        createSocialNetwork();
        mAndroidSound = new AndroidSound(this);
        createAnalyticsSystem();
        createGameSocialNetwork(false);
        createTwitter();
        createFacebook();

        mGameUnlockRececver = new GameUnlockReceiver();
        registerReceiver(mGameUnlockRececver, new IntentFilter());
        // dataDir is the app's private data directory; the files subfolder under it is the one
        // listDir and loadResource treat as disk storage.
        File rootPath = new File( getApplicationInfo().dataDir );
        File docPath = new File( rootPath, FILES_DIR );
        // mkdirs returns false when the directory already exists. The result is ignored, so
        // existing saved files are kept.
        docPath.mkdirs();
        Utils.Log(TAG, "start 2");
        OFAndroidApp.init_onCommonThread(this, docPath.getAbsolutePath());
        Utils.Log(TAG, "start 3");
        mGameService = this;
    }

    /**
     * Builds the in-app plug-in through a factory loaded by class name, with arguments chosen by
     * the store_id resource, then sets its default purchase and splash callbacks and calls its
     * onCreate. It does nothing when a plug-in already exists, no activity runs, or
     * external_inapp_system is true. After any failure the field is null, so the next resume tries
     * again.
     */
    public void createInternalInAppSystem() {
        Utils.Log(TAG, "createInAppSystem");
        if (mInternalInAppSystem == null && getActivity() != null && !isExternalInAppSystem()) {
            try
            {
                IInAppFactory factory = (IInAppFactory) Class.forName("com.dalbelio.inappimpl.InAppFactory").newInstance();
                HashMap<String, Object> args = new HashMap<String, Object>();
                String storeId = getResourceString("store_id");
                // store_id must be set: a null value throws here, the exception is caught below,
                // and no plug-in is created. Comparisons are case-insensitive through toLowerCase.
                // An unknown id still reaches createImpl, with an empty argument map.
                if (storeId.toLowerCase().equals("amazon")) {
                    args.put("mMainActivity", getActivity());
                } else if (storeId.toLowerCase().equals("amazon_arbor")) {
                    args.put("mMainActivity", getActivity());
                } else if (storeId.toLowerCase().equals("google")) {
                    args.put("mMainActivity", getActivity());
                    args.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
                    args.put("mPublicKey", getResourceString("playstore_public_key"));
                } else if (storeId.toLowerCase().equals("nook")) {
                    args.put("mMainActivity", getActivity());
                    args.put("mIdService", getResourceString("fortumo_id_service"));
                    args.put("mSecretKey", getResourceString("fortumo_secret_key"));
                    JSONObject jsonGameInfo = new JSONObject();
                    // The short game id gets the GameShortVariant resource appended before being
                    // handed to the plug-in inside the JSON game info.
                    jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase() + getResourceString("GameShortVariant"));
                    jsonGameInfo.put("mGameType",    getVersionType().toLowerCase());
                    jsonGameInfo.put("mPlatform",    getPlatform().toLowerCase());
                    jsonGameInfo.put("mStore",       getStore().toLowerCase());
                    jsonGameInfo.put("mGameId",      getGameID().toLowerCase());
                    jsonGameInfo.put("mVersion",     getVersion().toLowerCase());
                    // The currency label depends on the short game id: "dg" gives "Mana" and any
                    // other id gives "Coins".
                    jsonGameInfo.put("mCurrency",    getShortGameID().equals("dg") ? "Mana" : "Coins");
                    args.put("mJsonGameInfo", jsonGameInfo);
                } else if (storeId.toLowerCase().equals("ea")) 
                {
                    args.put("mMainActivity", getActivity());
                    JSONObject jsonGameInfo = new JSONObject();
                    jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
                    jsonGameInfo.put("mGameType",    getVersionType().toLowerCase());
                    jsonGameInfo.put("mPlatform",    getPlatform().toLowerCase());
                    jsonGameInfo.put("mStore",       getStore().toLowerCase());
                    jsonGameInfo.put("mGameId",      getGameID().toLowerCase());
                    jsonGameInfo.put("mVersion",     getVersion().toLowerCase());
                    args.put("mJsonGameInfo", jsonGameInfo);
                } else if (storeId.toLowerCase().equals("demo"))
                {
                    args.put("mMainActivity", getActivity());
                    JSONObject jsonGameInfo = new JSONObject();
                    jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
                    jsonGameInfo.put("mGameType",    getVersionType().toLowerCase());
                    jsonGameInfo.put("mPlatform",    getPlatform().toLowerCase());
                    jsonGameInfo.put("mStore",       getStore().toLowerCase());
                    jsonGameInfo.put("mGameId",      getGameID().toLowerCase());
                    jsonGameInfo.put("mVersion",     getVersion().toLowerCase());
                    args.put("mJsonGameInfo", jsonGameInfo);
                } else if (storeId.toLowerCase().equals("ifree"))
                {
                    args.put("mMainActivity", getActivity());
                    JSONObject jsonGameInfo = new JSONObject();
                    jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
                    jsonGameInfo.put("mGameType",    getVersionType().toLowerCase());
                    jsonGameInfo.put("mPlatform",    getPlatform().toLowerCase());
                    jsonGameInfo.put("mStore",       getStore().toLowerCase());
                    jsonGameInfo.put("mGameId",      getGameID().toLowerCase());
                    jsonGameInfo.put("mVersion",     getVersion().toLowerCase());
                    args.put("mJsonGameInfo", jsonGameInfo);
                } else if (storeId.toLowerCase().equals("samsung")) 
                {
                    args.put("mMainActivity", getActivity());
                    // This store gets an item group id and a reduced game-info object, without
                    // store, game id or version.
                    args.put("mItemGroupId", getResourceString("samsung_inapp_group_id"));
                    JSONObject jsonGameInfo = new JSONObject();
                    jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
                    jsonGameInfo.put("mGameType",    getVersionType().toLowerCase());
                    jsonGameInfo.put("mPlatform",    getPlatform().toLowerCase());
                    args.put("mJsonGameInfo", jsonGameInfo);
                }

                mInternalInAppSystem = factory.createImpl(args);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Utils.Log(TAG, "Error: Create internal inapp system");
            }

            try {
                if (mInternalInAppSystem != null) {
                    // Default callback for purchases the plug-in reports outside a buyInApp
                    // request. It sends opaque 0 and includes the product id, whereas the
                    // per-request callback in buyInApp sends the caller's opaque and an empty id.
                    mInternalInAppSystem.setDefaultBuyInAppCallback(new InAppCallback() {
                        @Override
                        public void callback(HashMap<String, Object> args)
                        {
                            buyInAppSend(0, (String)args.get("receiptString"), (Boolean)args.get("success"), (String)args.get("errorMsg"), (String)args.get("inAppId"));
                        }
                    });

                    mInternalInAppSystem.setSplashCallback(new InAppCallbackBool() {
                        @Override
                        public boolean callback() {
                            // Lets the plug-in ask native code whether the splash screen is
                            // showing.
                            return isSplashScreenActive();
                        }
                    });

                    // onCreate runs only after both callbacks are set, so the plug-in has them
                    // from its first step. If anything in this block throws, the half-configured
                    // plug-in is dropped by setting the field back to null.
                    mInternalInAppSystem.onCreate();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mInternalInAppSystem = null;
            }
            Utils.Log(TAG, "createInternalInAppSystem " + (mInternalInAppSystem != null));
        }
    }

    /**
     * Creates the plug-in behind the connect, share and isConnect methods further down, only when
     * google_plus_support is true and an activity exists. The field is assigned before createImpl
     * runs; if createImpl throws, the exception is only logged and the field keeps the new object.
     */
    private void createSocialNetwork() {
        if (mSocialNetworkImpl == null && getActivity() != null) {
            if (isGooglePlaySupport()) {
                try
                {
                    mSocialNetworkImpl = (ISocialNetwork) Class.forName("com.dalbelio.socialnetworkimpl.SocialNetworkImpl").newInstance();
                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("mActivity", getActivity());
                    args.put("mService", this);
                    mSocialNetworkImpl.createImpl(args);
                }
                catch (Exception ex)
                {
                    Utils.Log(TAG, "Error: Create social network " +ex.getMessage());
                }
            }
        }
    }

    /**
     * Saves whether the game social network should start without being forced. It is written only
     * for the one store id whose isSupportGSN path reads it back.
     */
    private void setSupportGSN(boolean support) {
        String storeId = getResourceString("store_id");
        if (storeId != null && storeId.toLowerCase().equals("google")) {
            SharedPreferences prefs = getSharedPreferences(VERSION_TYPE, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("supportGSN",  support);
            editor.commit();
        }
    }

    /**
     * Starts from have_game_social_network, where Boolean.valueOf ignores case and null gives
     * false. Unless force is set, for one store id the stored supportGSN flag (default true) can
     * turn the result off. For example, resource "true" with stored false gives false when force
     * is false and true when force is true.
     */
    private boolean isSupportGSN(boolean force) {
        boolean ret = Boolean.valueOf(getResourceString("have_game_social_network"));
        if (ret && !force) {
            String storeId = getResourceString("store_id");
            if (storeId != null && storeId.toLowerCase().equals("google")) {
                SharedPreferences prefs = getSharedPreferences(VERSION_TYPE, MODE_PRIVATE);
                ret = prefs.getBoolean("supportGSN", true);
            }
        }
        return ret;
    }

    /**
     * force bypasses the stored opt-out and, for one store id, is also passed as mAutoConnect.
     * Achievement and leaderboard ids come from space-separated key lists stored under a store
     * prefix; each key maps to the resource prefix + key.
     */
    private void createGameSocialNetwork(boolean force) 
    {
        Utils.Log(TAG, "createGameSocialNetwork");
        if (mGameSocialNetwork == null && getActivity() != null) 
        {
            if (isSupportGSN(force)) 
            {
                try
                {
                    String storeId = getResourceString("store_id");
                    mGameSocialNetwork = (GSNEverything) Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl").newInstance();

                    HashMap<String, Object> args = new HashMap<String, Object>();
                    args.put("mMainActivity", getActivity());

                    String prefix = null;
                    if (storeId.toLowerCase().equals("google")) {
                        prefix = "google_";
                        args.put("mAppId", getResourceString("game_service_app_id"));
                        args.put("mAutoConnect", force);
                    } else if (storeId.toLowerCase().equals("amazon")) {
                        prefix = "amazon_";
                    }

                    if (prefix != null) {
                        // The achievement list is required for a prefixed store. A null value
                        // throws on split and is caught below, and by then mGameSocialNetwork has
                        // already been assigned. Example: "a1 a2" yields {a1: resource
                        // prefix+"a1", a2: resource prefix+"a2"}, and a missing entry becomes the
                        // text "null".
                        String allAchievements = getResourceString(prefix + "all_achievments");
                        String[] arr = allAchievements.split(" ");
                        HashMap<String, String> newAchievement = new HashMap<String, String>();
                        for (String key : arr) {
                            String var = getResourceString(prefix + key);
                            if (var == null) {
                                var = "null";
                            }
                            newAchievement.put(key, var);
                        }

                        String allLeaderboard = getResourceString(prefix + "all_leaderboard");
                        // The leaderboard list is optional; without it mLeaderboard is passed as
                        // null.
                        HashMap<String, String> newLeaderboard = null;
                        if (allLeaderboard != null) 
                        {
                            String[] arr1 = allLeaderboard.split(" ");
                            newLeaderboard = new HashMap<String, String>();
                            for (String key : arr1) 
                            {
                                String var = getResourceString(prefix + key);
                                if (var == null) 
                                {
                                    var = "null";
                                }
                                newLeaderboard.put(key, var);
                            }
                        }
                        // Stores with no prefix put neither map into args, so createImpl receives
                        // only the activity.
                        args.put("mAchievements", newAchievement);
                        args.put("mLeaderboard", newLeaderboard);
                    }

                    Utils.Logging(Utils.LOG.DEBUG, args.toString());
                    // A false result is only logged. The object stays in the field, and the report
                    // and show methods below keep forwarding to it.
                    boolean res = mGameSocialNetwork.createImpl(args);
                    if (!res) {
                        Utils.Log(TAG, "Can't create game social network");
                    }
                }
                catch (Exception ex)
                {
                    Utils.Log(TAG, "Error: Create game social network");
                    StackTraceElement[] els = ex.getStackTrace();
                    for (StackTraceElement el : els) {
                        Utils.Logging(Utils.LOG.DEBUG, el.toString());
                    }
                }
            Utils.Log(TAG, "!createGameSocialNetwork: mGameSocialNetwork == null? -> " + Boolean.toString(mGameSocialNetwork == null));
            }
        }
    }

    /**
     * Loads the analytics plug-in by class name only when the application ID resource passes
     * Utils.valid. With no valid ID nothing is created, and each resume checks again.
     */
    private void createAnalyticsSystem() 
    {
        if (mAnalyticsSystem == null && getActivity() != null) 
        {
            try 
            {
                final HashMap<String, String> data = new HashMap<String, String>();
                String applicationID =  getResourceString("yandexMetricaID");
                if (Utils.valid(applicationID)) 
                {
                    data.put("applicationID", applicationID);
                    mAnalyticsSystem = (AnalyticsEverething) Class.forName("com.dalbelio.YandexMetrica.Metrica").newInstance();
                    mAnalyticsSystem.init(getActivity(), data);
                }
            } 
            catch (ClassNotFoundException e) 
            {
                // ClassNotFoundException is the expected case when the analytics class is not
                // packaged, so it is logged without a stack trace.
                mAnalyticsSystem = null;
                Utils.Log(TAG, "com.dalbelio.GA.Analytics not found");
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                mAnalyticsSystem = null;
            }
        }
    }

    /**
     * Plug-ins are released first, while the receiver and native side are still registered, then
     * the receiver, then the native side, and GameActivity.killProcess runs last. mFacebookImpl is
     * not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.Log(TAG, "onDestroy");
        onActivityDestroy();
        unregisterReceiver(mGameUnlockRececver);
        OFAndroidApp.destroy_onCommonThread();
        GameActivity.killProcess();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            handleCommand(intent, startId);
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Can't handle service command", e);
        }
        return START_STICKY;
    }

    private void handleCommand(Intent intent, int startId) {
        if (intent == null) {
            Utils.Logging(Utils.LOG.WARN,  "handleCommand: received null intent; ignore that");
            return;
        }

        // Without the extra, cmd is -1 and falls to the default warning.
        int cmd = intent.getIntExtra(Game.EXTRA_SERVICE_COMMAND, -1);
        switch (cmd) {
            case CMD_ACTIVITY_CREATE:
                Utils.Log(TAG, "CMD_ACTIVITY_CREATE");
                onActivityCreate(intent.getBundleExtra(Game.EXTRA_CREATE_ACTIVITY));
                break;
            case CMD_ACTIVITY_RESUME:
                Utils.Log(TAG, "CMD_ACTIVITY_RESUME");
                // The lifecycle handlers receive the current static activity, not one carried in
                // the intent, so the activity may be null if it is already gone.
                onActivityResume(getActivity());
                break;
            case CMD_ACTIVITY_START:
                Utils.Log(TAG, "CMD_ACTIVITY_START");
                onActivityStart(getActivity());
                break;
            case CMD_ACTIVITY_PAUSE:
                Utils.Log(TAG, "CMD_ACTIVITY_PAUSE");
                onActivityPause(getActivity());
                break;
            case CMD_ACTIVITY_STOP:
                Utils.Log(TAG, "CMD_ACTIVITY_STOP");
                onActivityStop(getActivity());
                break;
            case CMD_ACTIVITY_DESTROY:
                Utils.Log(TAG, "CMD_ACTIVITY_DESTROY");
                onActivityDestroy();
                break;
            case CMD_ACTIVITY_RESULT:
                Utils.Log(TAG, "CMD_ACTIVITY_RESULT");
                // Missing request or result codes arrive as -1; the result data comes from a
                // Parcelable extra and may be null.
                onActivityResult(getActivity(),
                        intent.getIntExtra(Game.EXTRA_REQUEST_CODE, -1),
                        intent.getIntExtra(Game.EXTRA_RESULT_CODE, -1),
                        intent.getParcelableExtra(Game.EXTRA_RESULT_DATA));
                break;
            case CMD_ACTIVITY_SAVE_INSTANCE_STATE:
                Utils.Log(TAG, "CMD_ACTIVITY_SAVE_INSTANCE_STATE");
                onSaveInstanceState(intent.getBundleExtra(Game.EXTRA_INSTANCE_STATE));
                break;
            case CMD_HANDLE_ALARM_INTENT:
                // Only records the flag; the next CMD_ACTIVITY_RESUME hands it to the native side.
                mLaunchedFromAlarm = true;
                break;
            case FORCE_RELOAD_RESOURCES:                
                // Only raises a static flag on the receiver class; nothing is reloaded in this
                // method.
                GameUnlockReceiver.IS_NEED_RELOAD = true;
                break;
            default:
                Utils.Logging(Utils.LOG.WARN, "Unknown command received: " + cmd);
                break;
        }
    }

    private void onActivityCreate(Bundle savedInstanceState) {
        Utils.Log(TAG, "onActivityCreate(Bundle)");
    }

    /**
     * The native side resumes first, with the alarm flag, and the flag is then cleared. Each
     * existing plug-in is resumed; each missing one is created instead, and a plug-in created here
     * is not also resumed in the same pass. At the end all scheduled alarms and shown
     * notifications are cleared, so alarms set before this resume do not fire afterwards.
     */
    private void onActivityResume(Activity activity) {
        Utils.Log(TAG, "onActivityResume, mLaunchedFromAlarm=" + mLaunchedFromAlarm);
        OFAndroidApp.resume_onCommonThread(mLaunchedFromAlarm);
        mLaunchedFromAlarm = false;
        mAndroidSound.onResume();
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onResume();
        } else {
            createInternalInAppSystem();
        }

        // The ad manager is never created here; it exists only after a native call to initAd.
        if (mAdManager != null) {
            mAdManager.onResume();
        }


        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onResume(activity);
        } else {
            createGameSocialNetwork(false);
        }

        if (mFacebookImpl != null) {
            mFacebookImpl.onResume(getResourceString("facebook_app_id"));
        } else {
            createFacebook();
        }

        if (mTwitterImpl != null) {
            mTwitterImpl.onResume();
        } else {
            createTwitter();
        }

        if (mAnalyticsSystem == null) {
            createAnalyticsSystem();
        } else {
            mAnalyticsSystem.onResume(activity);
        }

        clearLocalNotifications();
    }

    /**
     * Start events go to the plug-ins that exist; none are created here.
     */
    private void onActivityStart(Activity activity) {
        Utils.Log(TAG, "onActivityStart");
        if (mAdManager != null) {
            mAdManager.onStart();
        }

        if (mFacebookImpl != null) {
            mFacebookImpl.onStart();
        }

        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onStart(activity);
        }

        if(mSocialNetworkImpl != null) {
            mSocialNetworkImpl.onStart();
        }
    }

    /**
     * The native side pauses last, after the plug-ins, the reverse of resume, where it goes first.
     */
    private void onActivityPause(Activity activity) {
        Utils.Log(TAG, "onActivityPause");
        mAndroidSound.onPause();
        if (mAdManager != null) {
            mAdManager.onPause();
        }
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onPause();
        }
        if (mAnalyticsSystem != null) {
            mAnalyticsSystem.onPause(activity);
        }
        OFAndroidApp.pause_onCommonThread();
    }

    /**
     * Only the ad manager, mFacebookImpl and the social-network plug-in receive stop events.
     */
    private void onActivityStop(Activity activity) {
        Utils.Log(TAG, "onActivityStop");
        if (mAdManager != null) {
            mAdManager.onStop();
        }

        if (mFacebookImpl != null) {
            mFacebookImpl.onStop();
        }

        if(mSocialNetworkImpl != null) {
            mSocialNetworkImpl.onStop();
        }
    }

    /**
     * Destroys and clears the ad, game social network and in-app plug-ins, so later resumes or
     * initAd build fresh ones against the new activity. mTwitterImpl, mFacebookImpl, analytics and
     * the social-network plug-in are kept.
     */
    private void onActivityDestroy() {
        Utils.Log(TAG, "onActivityDestroy");
        if (mAdManager != null) {
            mAdManager.onDestroy();
            mAdManager = null;
        }
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onDestroy();
            mGameSocialNetwork = null;
        }
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.onDestroy();
            mInternalInAppSystem = null;
        }
    }

    /**
     * Static entry for results delivered straight from the activity, outside CMD_ACTIVITY_RESULT.
     * It requires a created service, and any exception from the plug-in is logged and swallowed.
     */
    public static void onActivityResultFromFacebook(GameActivity activity, int requestCode, int resultCode, Intent data) {
        if (instance() != null) {
            try {
                if (mFacebookImpl != null) {
                    mFacebookImpl.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                Utils.Log("Android !!!  " + e.toString());
            }
        }
    }

    /**
     * Every result goes to all three plug-ins regardless of request code. After the game social
     * network handles it, its logout state is saved as the supportGSN flag, and a logged-out
     * plug-in is destroyed. Calls to createGameSocialNetwork(false) then stay off until a forced
     * call such as showAchievements.
     */
    private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mInternalInAppSystem != null) {
            mInternalInAppSystem.handleActivityResult(requestCode, resultCode, data);
        } 

        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
            boolean enable = !mGameSocialNetwork.isLogOut();
            setSupportGSN(enable);
            if (!enable) {
                mGameSocialNetwork.onDestroy();
                mGameSocialNetwork = null;
            }            
        }

        if(mSocialNetworkImpl != null) {
            mSocialNetworkImpl.onActivityResult(requestCode, resultCode, data);
        }

        Utils.Logging(Utils.LOG.VERBOSE, "onActivityResult");
    }

    /**
     * Only mFacebookImpl writes into the bundle decoded from the intent's instance-state extra.
     */
    private void onSaveInstanceState(Bundle outState) {
        Utils.Logging(Utils.LOG.VERBOSE, "onSaveInstanceState");
        if (mFacebookImpl != null) {
            mFacebookImpl.onSaveInstanceState(outState);
        }
    }

    /**
     * Stores the override of the version_type resource that getVersionType reads first; commit
     * writes it synchronously.
     */
    private void changeStoredVersionType(String type) {
        SharedPreferences prefs = getSharedPreferences(VERSION_TYPE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("version", type);
        editor.commit();
    }

    private String getStoredVersionType() {
        SharedPreferences prefs = getSharedPreferences(VERSION_TYPE, MODE_PRIVATE);
        return prefs.getString("version", null);
    }

    /**
     * Returns false, with a log, whenever isInAppEnabled is false, which includes the case where
     * no in-app plug-in exists.
     */
    private boolean checkInAppEnabled() {
        if (!isInAppEnabled()) {
            Utils.Logging(Utils.LOG.ERROR, "In-App Purchasing is not supported (no 'playstore_public_key' specified?)");
            return false;
        }
        return true;
    }

    /**
     * Returns null instead of throwing when the Player constructor fails, so the native caller has
     * to handle a null player.
     */
    public Player createPlayer(String filename, long nativePlayer) {
        Player player;

        try {
            player = new Player(this, filename, nativePlayer);
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Can't create player for \"" + filename + "\"", e);
            player = null;
        }

        return player;
    }

    public AndroidSound getAndroidSound() {
        return mAndroidSound;
    }

    public String getUDID() {
    	return Utils.getUDID(this);
    }
    
    /**
     * Starts the product-details action for an EAN. NEW_TASK is needed because the start comes
     * from a Service context. Returns false when startActivity throws, for example when no app
     * handles the action.
     */
    public boolean nookStore(String ean) {
        try {
           Intent intent = new Intent();
           intent.setAction("com.bn.sdk.shop.details");
           intent.putExtra("product_details_ean",ean);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(intent);
           return true;
        }catch (Exception ex) {
            Utils.Log(TAG, "nookStore = Exception: " +  ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * The argument is first parsed as JSON. An object whose store is "nook" opens the store page
     * for its ean. Plain text fails parsing and is opened as a link. An object with another store
     * value does nothing, and an object missing "store" throws JSONException and is passed to
     * openLink as raw text.
     */
    public void openBrowserWithUrl(String url) {
        boolean isBrowser = false;
        try {
            JSONObject jsonUrl = new JSONObject(url);
            String store = (String)jsonUrl.get("store");
            if (store.equals("nook")) {
                nookStore(jsonUrl.getString("ean"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isBrowser = true;
        }

        if (isBrowser) {
            if(!openLink(url)) {
                Utils.Logging(Utils.LOG.ERROR, "Couldn't open browser with url \"" + url +"\"");
            }
        }
        
    }

    /**
     * Boolean.valueOf treats a missing can_send_mail as false.
     */
    public boolean isCanSendMail() {
        return Boolean.valueOf(getResourceString("can_send_mail"));
    }

    /**
     * Opens a chooser for a message/rfc822 send intent from the activity. With no activity the
     * call throws, the exception is caught and logged, and nothing is sent.
     */
    public void sendMail(String addr, String subj, String body) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
        
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
            intent.putExtra(Intent.EXTRA_SUBJECT, subj);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't send mail", e);
        }
    }

    public String getPackage() {
        String packageName = null;

        try {
            packageName = getPackageName();
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't get package", e);
        }

        return packageName;
    }

    /**
     * listOfInApps is comma-separated, and items are not trimmed: "a, b" becomes ["a", " b"]. The
     * result arrives later through the plug-in callback, which forwards the prices string and the
     * opaque value the plug-in reports. When in-app is disabled or no activity exists, the method
     * returns and native code gets no answer.
     */
    public void retrievePriceList(final String listOfInApps, final long opaque) {
        Utils.Logging(Utils.LOG.ERROR, listOfInApps);
        try {
            Utils.Logging(Utils.LOG.DEBUG, "retrievePriceList 1");
            if (!checkInAppEnabled()) {
                return;
            }

            Utils.Logging(Utils.LOG.DEBUG, "retrievePriceList 2");
            if (getActivity() == null) {
                return;
            }
            final String[] splitted = listOfInApps.split(",");
            List<String> lst = Arrays.asList(splitted);

            Utils.Logging(Utils.LOG.DEBUG, "retrievePriceList 3 " + listOfInApps);

            if (mInternalInAppSystem != null) {
                InAppCallback callback = new InAppCallback() {
                    public void callback(HashMap<String, Object> args)
                    {
                        retrievePriceListSend((String)args.get("prices"), (Long)args.get("opaque"));
                    }
                };
                mInternalInAppSystem.retrievePriceList(lst, opaque, callback);
            }
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't retrieve price list");
        }
        Utils.Logging(Utils.LOG.DEBUG, "retrievePriceList 5");
    }

    /**
     * Synchronized on the class, so price-list deliveries to native code do not overlap; the
     * native method is also declared synchronized.
     */
    public static synchronized void retrievePriceListSend(String prices, long opaque) {
        Utils.Log(TAG, "PricesGet " + prices);
        retrievePriceListCallback(prices, opaque);
    }

    /**
     * Same shape as retrievePriceList: the result reaches native code only through the plug-in
     * callback, and failed preconditions produce no answer at all.
     */
    public void retrievePurchases(final long opaque) {
        try {
            Utils.Logging(Utils.LOG.DEBUG, "retrievePurchases 1");
            if (!checkInAppEnabled()) {
                return;
            }

            Utils.Logging(Utils.LOG.DEBUG, "retrievePurchases 2");
            if (getActivity() == null) {
                return;
            }
            Utils.Logging(Utils.LOG.DEBUG, "retrievePurchases 3");

            if (mInternalInAppSystem != null) {
                InAppCallback callback = new InAppCallback() {
                    public void callback(HashMap<String, Object> args)
                    {
                        retrievePurchasesSend((String)args.get("items"), (Long)args.get("opaque"));
                    }
                };
                mInternalInAppSystem.retrievePurchases(opaque, callback);
            }
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't retrieve purchases");
        }
        Utils.Logging(Utils.LOG.DEBUG, "retrievePurchases 5");
    }

    public static void retrievePurchasesSend(String items, long opaque) {
        retrievePurchasesCallback(items, opaque);
    }

    /**
     * Without an in-app plug-in this logs and returns false; otherwise the plug-in decides.
     */
    public boolean isInAppEnabled() {
        boolean ret = false;

        if (mInternalInAppSystem != null) {
            ret = mInternalInAppSystem.isInAppEnabled();
        } else {
            Utils.Logging(Utils.LOG.ERROR, "Game havn't internal inapp system");
        }

        return ret;
    }

    /**
     * A value that Utils.valid rejects counts as supported. Otherwise the text is parsed, so
     * "TRUE" gives true and "no" gives false.
     */
    public boolean hasInAppSupport() {
        String support = getResourceString("inapp_support");
        return !Utils.valid(support) || Boolean.valueOf(support);
    }

    /**
     * When a precondition fails, native code receives nothing. Otherwise the result comes back
     * through buyInAppSend with the caller's opaque and an empty product id.
     */
    public void buyInApp(String name, final long opaque) {
        try 
        {
            if (checkInAppEnabled() && getActivity() != null && mInternalInAppSystem != null)
            {
                InAppCallback callback = new InAppCallback() {
                    public void callback(HashMap<String, Object> args)
                    {
                        buyInAppSend((Long)args.get("opaque"), (String)args.get("receiptString"), (Boolean)args.get("success"), (String)args.get("errorMsg"), "");
                    }
                };
                mInternalInAppSystem.buyInApp(name, opaque, callback);
            }
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't buy In-App item", e);
        }
    }

    /**
     * Maps the displayed price text to a currency label. Text containing "$" gives "USD", text
     * containing the escaped character tested below gives the escaped label, and anything else
     * gives an empty string. For example, "$0.99" with price 99 reports InAppPrice "99" and
     * InAppCurrency "USD". Nothing is sent when there is no analytics plug-in.
     */
    public void eventBuyInApp(String name, String priceStr, long price)
    {
        if (mAnalyticsSystem != null)
        {
            String currency = priceStr.toLowerCase();
            if (currency.contains("$")) {
                currency = "USD";
            } else if (currency.contains("\u0440")) {
                currency = "\u0420\u0423\u0411";
            } else {
                currency = "";
            }
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("InAppName", name);
            data.put("InAppPrice", String.valueOf(price));
            data.put("InAppCurrency", currency);
            Utils.Log(TAG, "name =" + name + " priceStr=" + priceStr + " price=" + price);
            mAnalyticsSystem.Event(AnalyticsEverething.Events.EVENT_BUY_INAPP, data);
        }
    }

    /**
     * Static, so plug-in callbacks can deliver purchase results without holding the service.
     */
    public static void buyInAppSend(long opaque, String receiptString, boolean success, String errorMsg, String inAppId) {
        Utils.Log(TAG, "buyInAppSend receiptString=" + receiptString + "   success=" + success + "  errorMsg" + errorMsg);
        buyInAppCallback(opaque, receiptString, success, errorMsg, inAppId);
    }

    public void consumeInApp(final String name, final long opaque) {
        try 
        {
            if (checkInAppEnabled() && getActivity() != null && mInternalInAppSystem != null)
            {
                InAppCallback callback = new InAppCallback() {
                    public void callback(HashMap<String, Object> args)
                    {
                        consumeInAppSend((Long)args.get("opaque"), (Boolean)args.get("success"), (String)args.get("errorMsg"));
                    }
                };
                mInternalInAppSystem.consumeInApp(name, opaque, callback);
            }
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't consumeInApp", e);
        }
    }

    /**
     * Static relay used by the consumeInApp callback; it logs at error level on every call.
     */
    public static void consumeInAppSend(long opaque, boolean success, String errorMsg)
    {
        Utils.Logging(Utils.LOG.ERROR, "consumeInAppSend");
        consumeInAppCallback(opaque, success, errorMsg);
    }

    /**
     * Returns the stored override first, then the version_type resource. An exception falls back
     * to "debug", but when neither the stored value nor the resource exists the result is null,
     * not "debug".
     */
    public String getVersionType() {
        String ret = "debug";
        try {
            ret = getStoredVersionType();
            if (ret == null) {
                ret = getOriginalVersionType();
            }
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.WARN, "Couldn't retrieve version type", e);
            ret = "debug";
        }

        return ret;
    }

    public String getOriginalVersionType() {
        return getResourceString("version_type");
    }

    /**
     * The value is persisted, so getVersionType returns it from now on, also after restarts.
     */
    public void setVersionType(String type) {
        try {
            changeStoredVersionType(type) ;
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Couldn't set version type", e);
        }
    }

    public String getGameID() {
        return getResourceString("game_id");
    }

    public String getShortGameID() {
        return getResourceString("short_game_id");
    }

    /**
     * Format is "BRAND PRODUCT (MODEL)", built from the android.os.Build fields.
     */
    public String getDeviceDesc() {
        return android.os.Build.BRAND + ' ' + android.os.Build.PRODUCT + " (" + android.os.Build.MODEL +")";
    }

    /**
     * Falls back to getFullMarketLink only when review_url fails both Utils.valid and
     * Utils.validURL.
     */
    public String getReviewUrl() {
        String link = getResourceString("review_url");
        if (!Utils.valid(link) && !Utils.validURL(link)) {
            link = getFullMarketLink();
        }
        return link;
    }

    /**
     * Same fallback rule as getReviewUrl, one step further down the chain to getUniverseStoreLink.
     */
    public String getFullMarketLink() {
        String link = getResourceString("fullMarketLink");
        if (!Utils.valid(link) && !Utils.validURL(link)) {
            link = getUniverseStoreLink();
        }
        return link;
    }

    /**
     * Two store ids get a link built from the package name, for example package com.example.game
     * gives ...details?id=com.example.game. A third store id takes the fullMarketLink resource,
     * and all others get an empty string, which openLink rejects.
     */
    public String getUniverseStoreLink() {
        String link;
        if (compareResourceString("store_id", "amazon")) {
            String packageName = getPackageName();
            link = "amzn://apps/android?p=" + packageName;
        } else if(compareResourceString("store_id", "google")) {
            String packageName = getPackageName();
            link = "https://play.google.com/store/apps/details?id=" + packageName;
        } else if(compareResourceString("store_id", "nook")) {
            link = getResourceValue("fullMarketLink");
        } else {
            link = "";
        }
        return link;
    }

    /**
     * Turns any value that Utils.valid rejects, including null, into an empty string.
     */
    public String getResourceValue(String params) {
        String link = getResourceString(params);
        if (!Utils.valid(link)) {
            link = "";
        }
        return link;
    }

    /**
     * Returned upper-cased; pathToAssets and the in-app arguments lowercase it again.
     */
    public String getStore() {
        return getResourceString("store_id").toUpperCase();
    }

    public String getPlatform() {
        return getResourceString("platform").toUpperCase();
    }

    /**
     * Country code of the default locale, for example "US", or an empty string if the lookup
     * throws.
     */
    public String getRegion() {
        String country;

        try {
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            country = "";
            Utils.Logging(Utils.LOG.WARN, "Couldn't retrieve region", e);
        }
        return country;
    }

    /**
     * Builds a space-separated list of upper-case language codes: the default language first, then
     * the language of every available locale, with duplicates kept. For example, default "en" with
     * locales [en, fr] gives "EN EN FR " with a trailing space. Locale.US casing keeps the result
     * the same whatever the device's language rules are.
     */
    public String getSystemLocalizationList() {
        Locale[] locales = Locale.getAvailableLocales();
        String localesString = Locale.getDefault().getLanguage().toUpperCase(Locale.US) + " ";

        for(int i = 0; i<locales.length;i++) {
            localesString += locales[i].getLanguage().toUpperCase(Locale.US);
            localesString +=" ";
        }

        return localesString;
    }

    /**
     * Returns versionName from the package manager, or "o_O" when the package cannot be found.
     */
    public String getVersion() {
        String versionName = "o_O";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0) ;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * True only for "true" in any case; a null resource gives false. Every call logs at error
     * level.
     */
    public boolean isExternalInAppSystem() {
        Utils.Logging(Utils.LOG.ERROR, "isExternalInAppSystem: " + getResourceString("external_inapp_system"));
        return Boolean.valueOf(getResourceString("external_inapp_system"));
    }

    /**
     * Central resource lookup used across the class. Any exception is logged as a warning and null
     * is returned, so callers must expect null.
     */
    public String getResourceString(String key) {
        String string = null;
        try {
            string = Game.getGameResource().getString(key);
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.WARN, "Couldn't retrieve key" + key, e);
        }
        return string;
    }

    public String getApkFileName() {
        return getPackageResourcePath();
    }

    /**
     * Returns the entries of dir as a JSON array string, for example ["a.png","b"]. A dir equal to
     * the files directory (given without its leading slash, which is added for the comparison) is
     * listed on disk. Otherwise entries come from the external debug folder when pathToAssets
     * finds one, or else from APK assets.
     */
    private String listDir(String dir) { 
        JSONArray result = new JSONArray();
        String[] ar = null;

        if (("/" + dir).equals(getApplicationInfo().dataDir + "/" + FILES_DIR)) {
            ar = new File(dir).list();
            Utils.Log("DirList", "len: " + (ar == null ? 0 : ar.length));
        } else {
            try {
                if (pathToAssets(dir) != null) {
                    ar = new File(pathToAssets(dir)).list();
                } else {
                    ar = getApplicationContext().getAssets().list(dir);
                }
            } catch (IOException e) {
                Utils.Log("DirList", e.getMessage());
            }
        }

        // A missing or unreadable directory yields "[]" rather than null.
        for (String path : ar == null ? new String[0] : ar) {
            result.put(path);
        }

        return result.toString();
    }

    /**
     * Reads a whole file into memory and passes it to native code with the opaque handle. After an
     * IOException the callback still fires, with an empty array and size 0. Names with a .json
     * extension are read from the same name plus ".amr", so "data/cfg.json" opens
     * "data/cfg.json.amr".
     */
    public void loadResource (String filename, final long opaque)
    {
        byte[] data = new byte[0];


        try {
			int i = filename.lastIndexOf('.');
			// i > 0 leaves names that start with a dot, such as ".json", unchanged.
			if (i > 0) {
			    String extension = filename.substring(i+1);
                if (extension.equals("json")) {
                    filename = filename + ".amr";
			    }
            }
            // filepath is "/" plus the directory part of filename, so "data/app/files/save.dat"
            // gives "/data/app/files" for the files-directory comparison. A name that starts with
            // "/" yields "//..." and never matches, so it is read from assets.
            String filepath = "/";  
            filepath = filepath + filename.substring(0, Math.max(0, filename.lastIndexOf(File.separator)));

            if (filename.startsWith("/")) {
        	   // Asset paths are relative, so the leading slash is dropped before the asset and
        	   // debug-folder lookups.
        	   filename = filename.substring(1);
            }    
            final InputStream stream;





            if (filepath.equals(getApplicationInfo().dataDir + "/" + FILES_DIR)) {
                stream = new FileInputStream(filename);
            } else {
                if (pathToAssets(filename)!=null){
                stream = new FileInputStream(pathToAssets(filename));  
                } else {
                stream = getApplicationContext().getAssets().open(filename);
                }
            }    


            data = new byte[stream.available()];
            stream.read(data);
            stream.close();
        } catch (IOException e) {
            Utils.Logging(Utils.LOG.ERROR, "Can't load resources", e);
        }
        // Called after the try block so native code receives a reply even after a failed read.
        loadResourceCallback(opaque, data, data.length);
    }
    
    /**
     * On the UI thread, starts the purchase activity, whose class is loaded by name. The extras
     * carry a Serializable callback, the opaque handle and two service credentials. The activity
     * reports back through the callback into buyManaSendExternalInAppSystem. If no activity
     * exists, the exception is caught and logged.
     */
    public void buyManaExternalInAppSystem(final long opaque)
    {
        Utils.Logging(Utils.LOG.ERROR, "buyManaExternalInAppSystem");
        try {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    InAppCallbackExternalSystem callback = new InAppCallbackExternalSystem() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void callback(HashMap<String, Object> args)
                        {
                            buyManaSendExternalInAppSystem((Long)args.get("opaque"), (Boolean)args.get("isBuy"));
                        }

                        // Custom serialization hooks that write and read nothing, so the callback
                        // object carries no field data through the intent extra.
                        private void writeObject(ObjectOutputStream out) {}
                        private void readObject(ObjectInputStream in) {}
                    };
                    Intent intent = null;
                    try 
                    {
                        Class<?> clazz = Class.forName("com.dalbelio.inappimpl.InAppImpl");
                        intent = new Intent(getActivity(), clazz);
                    } 
                    catch (Exception ex) {
                        StackTraceElement[] els = ex.getStackTrace();
                        for (StackTraceElement el : els) {
                            Utils.Logging(Utils.LOG.ERROR, el.toString());
                        }
                    }
                    intent.putExtra("mCallback", callback);
                    intent.putExtra("mOpaque", opaque);
                    intent.putExtra("mIdService", getResourceString("fortumo_id_service"));
                    intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));
                    getActivity().startActivity(intent);
                }

            });
        } catch (Exception e) {
            Utils.Logging(Utils.LOG.ERROR, "Can't create external in-app system");
        }
    }
    
    /**
     * Static relay from the purchase activity's callback into native code.
     */
    public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy)
    {
        Utils.Logging(Utils.LOG.VERBOSE, "Callback from activity");
        buyManaCallbackExternalInAppSystem(opaque, isBuy);
    }

    /**
     * A null or empty value removes the key instead of storing an empty string, so
     * getSharedPreferences then returns null for it. Keys share the VERSION_TYPE file with
     * "version" and "supportGSN", so a caller passing one of those names overwrites that setting.
     */
    public void setSharedPreferences(String key, String value) {
        SharedPreferences prefs = getSharedPreferences(VERSION_TYPE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value != null && !value.equals("")) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    public String getSharedPreferences(String key) {
        SharedPreferences settings = getSharedPreferences(VERSION_TYPE, MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * Because force is true, this reports the resource setting only and ignores the stored
     * opt-out.
     */
    public boolean hasGameSocialNetwork() {
        return isSupportGSN(true);
    }

    /**
     * A callback to native code is attached only when the plug-in is not connected and opaque is
     * non-zero. Otherwise null is passed and native code gets no answer. Without a plug-in nothing
     * happens.
     */
    public void connectToGameCenter(final long opaque) {
        if (mGameSocialNetwork != null) {
            IGSNCallback callback = null;
            if (!mGameSocialNetwork.isConnect() && opaque != 0) {
                callback = new IGSNCallback() {
                    public void callback(boolean result) {
                        connectToSocialNetworkCallback(opaque, result);
                    }
                };
            }
            mGameSocialNetwork.connectToGameCenter(callback);
        }
    }

    public void reportAchievement(String achievementName, float percent) {
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.reportAchievement(achievementName, percent);
        }
    }

    public void reportScore(String key, long score) {
        if (mGameSocialNetwork != null) {
            mGameSocialNetwork.reportScore(score, key);
        }
    }

    /**
     * When not connected, passes a callback that shows the achievements again, with no callback,
     * once the connection succeeds. Without a plug-in it forces creation, bypassing the stored
     * opt-out, but shows nothing in this call.
     */
    public void showAchievements() {
        Utils.Log(TAG, "showAchievements 1");
        if (mGameSocialNetwork != null) {
            IGSNCallback callback = null;
            if (!mGameSocialNetwork.isConnect()) {
                Utils.Logging(Utils.LOG.DEBUG, "showAchievements 2");

                callback = new IGSNCallback() {
                    public void callback(boolean result) {
                        if (result) {
                            mGameSocialNetwork.showAchievements(null);
                        }
                    }
                };
            }

            Utils.Log("showAchievements 3");

            mGameSocialNetwork.showAchievements(callback);

            Utils.Log("showAchievements 4");
        } else {
            createGameSocialNetwork(true);
        }
    }
    /**
     * Same connect-then-retry pattern as showAchievements, but without a plug-in it neither
     * creates one nor shows anything.
     */
    public void showLeaderboard(final String game) {
        if (mGameSocialNetwork != null) {
            IGSNCallback callback = null;
            if (!mGameSocialNetwork.isConnect()) {
                callback = new IGSNCallback() {
                    public void callback(boolean result) {
                        if (result) {
                            mGameSocialNetwork.showLeaderboard(game, null);
                        }
                    }
                };
            }
            mGameSocialNetwork.showLeaderboard(game, callback);
        }
    }

    /**
     * True whenever the plug-in object exists, whether or not it is logged in.
     */
    public boolean isConnectToGSN() {
        return mGameSocialNetwork != null;
    }

    /**
     * Null or any text other than "true" (in any case) gives false.
     */
    public boolean isGooglePlaySupport(){
        boolean result = false;

        String res = getResourceString("google_plus_support");

        if(res != null) {
            result = Boolean.valueOf(res);
        }

        return result;
    }

    /**
     * The callback's local opaque, read from the result map, shadows the parameter, so native code
     * receives the value the plug-in reports back.
     */
    private void connectToGooglePlus(final long opaque) {
        if(mSocialNetworkImpl != null) {
            mSocialNetworkImpl.connect(opaque, new ISocialNetworkCallback() {

                @Override
                public void callback(HashMap<String, Object> args) {
                    boolean isConnect   = (Boolean)args.get("mIsConnect");
                    long opaque         = (Long)args.get("mOpaque");
                    String id           = (String)args.get("mId");

                    GameService.connectToGooglePlusCallback(opaque, isConnect, id);
                }
            });
        }
    }

    private void disconnectToGooglePlus(){
        if(mSocialNetworkImpl != null) {
            mSocialNetworkImpl.disconnect();
        }
    }

    private boolean isConnectToGooglePlus(){
        boolean res = false;

        if(mSocialNetworkImpl != null) {
            res = mSocialNetworkImpl.isConnect();
        }

        return res;
    }

    /**
     * Without the plug-in, failure is reported to native code at once. Otherwise the message field
     * of the incoming JSON and the review_url resource are packed into {"message", "link"}.
     * JSONObject.put with a null value drops the key, so a missing review_url leaves out "link".
     * If parsing fails, share still runs with an empty string.
     */
    private void shareToGooglePlus(String data, final long opaque){
        if(mSocialNetworkImpl == null) {
            shareToGooglePlusCallback(opaque, false);
        } else {
            String shareData = "";

            try {
                String message = (String) FacebookImpl.parseInJava(data).get("message");
                String link =getResourceString("review_url");

                JSONObject resultJson = new JSONObject();
                resultJson.put("message", message);
                resultJson.put("link", link);

                shareData = resultJson.toString();
            } catch (JSONException e) {
                Utils.Log(TAG, "Faild parse json message");
            }

            mSocialNetworkImpl.share(shareData, opaque, new ISocialNetworkCallback() {

                @Override
                public void callback(HashMap<String, Object> args) {
                    boolean isConnect   = (Boolean)args.get("mIsConnect");
                    long opaque         = (Long)args.get("mOpaque");

                    // The mIsConnect value from the share result is what native code receives as
                    // the share outcome.
                    GameService.shareToGooglePlusCallback(opaque, isConnect);
                }
            });
        }
    }

    /**
     * Needs no activity, only twitter_support and the consumer keys from resources. The plug-in
     * stores its settings through setSharedPreferences and getSharedPreferences, so they live in
     * the VERSION_TYPE file. Any constructor failure leaves the field null for the next resume to
     * retry.
     */
    private void createTwitter() 
    {
        if (mTwitterImpl == null && isTwitterSupport())
        {
            try {
                Context         context = getApplicationContext();
                String          twitterKey = getResourceString("twitter_consumer_key");
                String          twitterSecret = getResourceString("twitter_consumer_secret");
                String          twitterCallbackOauth = getResourceString("twitter_callback_oauth");

                mTwitterImpl = new TwitterImpl(
                    new TwitterImpl.Callback() {
                        @Override 
                        public void settingSet (String key, String value) {
                            setSharedPreferences(key, value);
                        }
                        @Override 
                        public String settingGet (String key) {
                            return getSharedPreferences(key);
                        }
                        @Override 
                        public void connectCB (Long opaque, boolean isConnect, final String id) {
                            GameService.connectTwitterCallback(opaque, isConnect, id);
                        }

                        @Override
                        public void checkFollowCB (final Long opaque, boolean isFollow, final String msg) {
                            Utils.Logging(Utils.LOG.ERROR, "checkFollowTwitterSendCallback");
                            GameService.checkFollowTwitterCallback(opaque, isFollow, msg);
                        }

                        @Override
                        public void shareCB (final Long opaque, boolean isSharing) {
                            Utils.Logging(Utils.LOG.ERROR, "shareTwitterSendCallback");
                            GameService.shareTwitterCallback(opaque, isSharing);
                        }

                }, 
                context, twitterKey, twitterSecret, twitterCallbackOauth);
            } catch(Exception e) 
            {
                e.printStackTrace();
                Utils.Log("Twitter","error");
                mTwitterImpl = null;
            }
        }
    }

    public boolean isTwitterSupport(){
        boolean ret = Boolean.valueOf(getResourceString("twitter_support"));
        return ret;
    }



    /**
     * Without mTwitterImpl this only logs, so native code gets no connect callback, unlike
     * connectFacebook.
     */
    public void connectTwitter(final long opaque)
    {
        if (mTwitterImpl != null)
            mTwitterImpl.connect(opaque);
        else
            Utils.Logging(Utils.LOG.ERROR, "Twitter instance is null");
    }

    public void disconnectTwitter()
    {
        if (mTwitterImpl != null)
            mTwitterImpl.disconnect();
    }

    /**
     * False when no plug-in exists.
     */
    public boolean isConnectedTwitter()
    {
        return mTwitterImpl != null ? mTwitterImpl.isConnected() : false;
    }

    /**
     * The share result reaches native code through the shareCB callback set up in createTwitter.
     */
    public void shareTwitter(final String msg, final long opaque)
    {
        if (mTwitterImpl != null) 
            mTwitterImpl.share(msg, opaque);
        else
            Utils.Logging(Utils.LOG.ERROR, "Twitter instance is null");
    }

    public void connectAndShareTwitter(final String msg, final long opaque)
    {
        if (mTwitterImpl != null)
            mTwitterImpl.connectAndShare(msg, opaque);
        else
            Utils.Logging(Utils.LOG.ERROR, "Twitter instance is null");
    }

    /**
     * The result returns through checkFollowCB into checkFollowTwitterCallback.
     */
    public void checkFollowTwitter(final String msg, final long opaque)
    {
        if (mTwitterImpl != null)
            mTwitterImpl.checkFollow(msg, opaque);
        else
            Utils.Logging(Utils.LOG.ERROR, "Twitter instance is null");
    }

    /**
     * Skipped without an activity, or when facebook_support is invalid or not "true". The field is
     * static and never cleared, so the object built with the first activity is reused by later
     * activities.
     */
    private void createFacebook()
    {
        if (mFacebookImpl == null && getActivity() != null && isFacebookSupport())
        {
            mFacebookImpl = new FacebookImpl(
                new FacebookImpl.Callback() {
                    @Override 
                    public void settingSet (String key, String value) 
                    {
                        setSharedPreferences(key, value);
                    }
                    @Override 
                    public String settingGet (String key) 
                    {
                        return getSharedPreferences(key);
                    }
                    @Override 
                    public void shareFacebookSendCallback (long opaque, boolean isShare)
                    {
                        shareFacebookCallback(opaque, isShare);
                    }

                    @Override 
                    public void connectFacebookSendCallback (long opaque, boolean isConnect, String id, String accessToken, String mail)
                    {
                        GameService.connectFacebookCallback(opaque, isConnect, id, accessToken, mail);
                    }

                    @Override 
                    public void checkLikeFacebookSendCallback (long opaque, boolean isLike, String msg) 
                    {
                        GameService.checkLikeFacebookCallback(opaque, isLike, msg);
                    }
                },
                getActivity());
        }
    }

    public boolean isFacebookSupport() 
    {
        boolean result = false;

        String res = getResourceString("facebook_support");
        if(Utils.valid(res)) 
        {
            result = Boolean.valueOf(res);
        }

        return result;
    }

    /**
     * Without a plug-in, it answers native code at once with failure and empty id, token and mail.
     */
    public void connectFacebook(final long opaque) {
        if (mFacebookImpl != null) 
        {
            mFacebookImpl.connect(opaque);
        } 
        else 
        {   
            connectFacebookCallback(opaque,false,"","","");
        }
    } 

    /**
     * Without a plug-in this only logs; there is no callback for disconnect.
     */
    public void disconnectFacebook() {
        if (mFacebookImpl != null) 
        {
            mFacebookImpl.disconnect();
        } 
        else
        {
            Utils.Logging(Utils.LOG.ERROR, "Facebook impl is null");
        }
    }

    public boolean isConnectedFacebook() 
    {
        return mFacebookImpl != null ? mFacebookImpl.isConnect() : false;
    }

    /**
     * A missing plug-in is reported to native code as a failed share.
     */
    public void shareFacebook(final String msg, final long opaque) {
        if (mFacebookImpl != null) 
            mFacebookImpl.share(msg, opaque);
        else
            shareFacebookCallback(opaque,false);
    }

    /**
     * The plug-in takes the opaque before the message here, the reverse of share.
     */
    public void connectAndShareFacebook(final String msg, final long opaque) {
        if (mFacebookImpl != null) 
            mFacebookImpl.connectAndShare(opaque, msg);
        else
            shareFacebookCallback(opaque,false);
    }

    /**
     * Always answers at once with false and an empty message, whatever infoLink holds.
     */
    public void checkLikeFacebook(final String infoLink, final long opaque) {
        checkLikeFacebookCallback(opaque,false,"");
    }





    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL and TRIM_MEMORY_RUNNING_LOW raise mTrimMemory for
     * isFlushMemory to consume. The other levels are only logged, and an unlisted level logs an
     * empty name.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        boolean flushOverride = false;
        String str_level = "";
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                str_level = "TRIM_MEMORY_COMPLETE";
                break;
            case TRIM_MEMORY_MODERATE:
                str_level = "TRIM_MEMORY_MODERATE";
                break;
            case TRIM_MEMORY_BACKGROUND:
                str_level = "TRIM_MEMORY_BACKGROUND";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                str_level = "TRIM_MEMORY_UI_HIDDEN";
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                flushOverride = true;
                str_level = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                flushOverride = true;
                str_level = "TRIM_MEMORY_RUNNING_LOW";
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                str_level = "TRIM_MEMORY_RUNNING_MODERATE";
                break;
        }
        if (flushOverride){
            synchronized(this) {
                mTrimMemory = true;
            }
        }
        Utils.Log("Memory_2", "onTrimMemory = " + str_level);

    }

    /**
     * Available RAM in whole MiB, computed as bytes / 1048576; for example 1610612736 bytes gives
     * 1536. The result is 0 whenever the system sets lowMemory.
     */
    private long getAvailableMemory(){

        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        long availMem = mi.availMem / 1048576L;
        if (mi.lowMemory) {
            availMem = 0;
        }

        return availMem;
    }

    /**
     * Does nothing unless is_need_flush is "true". Then a pending trim flag returns true and is
     * cleared. Otherwise the result is true when available memory is 0 or below
     * need_available_ram; for example 150 MiB available with a need of 200 gives true, and 300
     * gives false.
     */
    public boolean isFlushMemory(long usedMemory) {
        boolean forceTrim = false;

        boolean is_need_flush = Boolean.valueOf(getResourceString("is_need_flush"));


        if (is_need_flush) {
            long needMemory = Long.parseLong(getResourceString("need_available_ram"));
            synchronized(this){
                // Reading and resetting happen together under the lock, so each raised flag forces
                // at most one flush.
                if (mTrimMemory) {
                    forceTrim = mTrimMemory;
                    mTrimMemory = false;
                }
            }

            if (!forceTrim) {
                long availMemory = getAvailableMemory();
                if (availMemory <= 0 || availMemory < needMemory) {
                    forceTrim = true;
                }
            }
        }

        return forceTrim;
    }

    public boolean supportsLocalNotifications() {
        return Boolean.valueOf(getResourceString("support_local_notification"));
    }

    public String getAppName() {
        return getResourceString("app_name");
    }

    /**
     * Schedules an alarm secondsFromNow ahead, using text for both of its text arguments. A
     * missing app name becomes an empty title. The next resume clears it through
     * clearLocalNotifications.
     */
    public void setupLocalNotification(String text, long secondsFromNow) {
        if (supportsLocalNotifications()) {
            String title = getAppName();
            if (!Utils.valid(title)) {
                title = "";
            }
            AlarmManager.createAndScheduleAlarm(getApplicationContext(), title, text, text, secondsFromNow);
        }
    }

    /**
     * Cancels pending alarms and removes notifications already shown; runs on every resume.
     */
    public void clearLocalNotifications() {
        AlarmManager.clearAllAlarms(getApplicationContext());
        AlarmManager.clearAllNotifications(getApplicationContext());
    }

    public boolean supportsRemoteNotifications() {
        return Boolean.valueOf(getResourceString("support_remote_notification"));
    }

    public void setRemoteNotifications(boolean on) {
    }

    public boolean getRemoteNotification() {
        return true;
    }

    public void exitGame() {
        GameActivity.exitGame();
    }

    /**
     * A missing have_ad resource counts as true.
     */
    public boolean haveAd() {
        String value = getResourceString("have_ad");
        return value == null ? true : Boolean.valueOf(value);
    }

    /**
     * The manager is built once, on a native request, not in onCreate or resume. onActivityDestroy
     * clears it, so the next initAd call builds a new one for the current activity. Network ids
     * are passed as a resource map, with missing ones as null values.
     */
    public void initAd () {
        if (mAdManager == null ) {
            final String udid = getUDID();

            Map<String, String> resources = new HashMap<String, String>();

            resources.put("appodeal_id", getResourceString("appodeal_id"));
            resources.put("heyzap_id", getResourceString("heyzap_id"));
            resources.put("nativex_app_id", getResourceString("nativex_app_id"));

            resources.put("supersonic_app_id", getResourceString("supersonic_app_id"));
            // The device UDID doubles as this network's user id.
            resources.put("supersonic_app_user_id", udid);

            resources.put("amazone_app_key", getResourceString("amazone_app_key"));

            resources.put("adMobUnit", getResourceString("adMobUnit"));
            resources.put("tapjoy_app_id", getResourceString("tapjoy_app_id"));
            resources.put("tapjoy_secret_key", getResourceString("tapjoy_secret_key"));
            resources.put("applifier_app_id", getResourceString("applifier_app_id"));
            resources.put("chartboost_app_id", getResourceString("chartboost_app_id"));
            resources.put("chartboost_sig", getResourceString("chartboost_sig"));
            resources.put("appsponsor_zonid_rewarder", getResourceString("appsponsor_zonid_rewarder"));
            resources.put("appsponsor_userid", getResourceString("appsponsor_userid"));
            resources.put("trialpay_vic", getResourceString("trialpay_vic"));
            resources.put("trialpay_touchpointName", getResourceString("trialpay_touchpointName"));
            resources.put("colony_appId", getResourceString("colony_appId"));
            resources.put("colony_zone1", getResourceString("colony_zone1"));
            resources.put("colony_zone2", getResourceString("colony_zone2"));
            resources.put("vungle_app_id", getResourceString("vungle_app_id"));
            resources.put("playhaven_token", getResourceString("playhaven_token"));
            resources.put("playhaven_secret", getResourceString("playhaven_secret"));
            resources.put("sponsorpay_appid", getResourceString("sponsorpay_appid"));
            resources.put("sponsorpay_token", getResourceString("sponsorpay_token"));
            resources.put("aarki_key", getResourceString("aarki_key"));
            resources.put("aarki_placementId", getResourceString("aarki_placementId"));
            resources.put("flurry_app_secret", getResourceString("flurry_app_secret"));
            resources.put("flurry_ad_space", getResourceString("flurry_ad_space"));
            resources.put("flurry_secret_key", getResourceString("flurry_secret_key"));
            resources.put("flurry_callback_url", getResourceString("flurry_callback_url"));

            Map<Integer, IAdsManagerCallback> callbacks = new HashMap<Integer, IAdsManagerCallback>();

            IAdsManagerCallback checkBonus = new IAdsManagerCallback() {
                @Override
                public void callback(String data) {
                    Utils.Logging(Utils.LOG.INFO, "GameService.forceCheckBonusCallback");
                    forceCheckBonusCallback(data);
                }
            };
            // The manager finds callbacks by integer key: 1 checks bonuses, 2 updates the music
            // setting, 3 ends an ad, 4 turns music off. These keys must stay in step with the
            // manager.
            callbacks.put(1, checkBonus);

            IAdsManagerCallback updateMusic = new IAdsManagerCallback() {
                @Override
                public void callback(String data) {
                    Utils.Logging(Utils.LOG.INFO, "GameService.updateMusicSettingCallback()");
                    updateMusicSettingCallback();
                }
            };
            callbacks.put(2, updateMusic);

            IAdsManagerCallback endShowAd = new IAdsManagerCallback() {
                @Override
                public void callback(String data) {
                    Utils.Logging(Utils.LOG.INFO, "GameService.endShowAd()");
                    endShowAdCallback(data);
                }
            };
            callbacks.put(3, endShowAd);

            IAdsManagerCallback turnMusicOff = new IAdsManagerCallback() {
                @Override
                public void callback(String data) {
                    Utils.Logging(Utils.LOG.INFO, "GameService.turnMusicOff()");
                    turnMusicOffCallback();
                }
            };
            callbacks.put(4, turnMusicOff);

            try {
                mAdManager = (IAdsManager) Class.forName("com.dalbelio.ads.AdManager").newInstance();
                mAdManager.init(getActivity(), resources, callbacks);
            } catch (Exception ex) {
                Utils.Logging(Utils.LOG.ERROR, "Error: Create ads manager");
                StackTraceElement[] els = ex.getStackTrace();
                for (StackTraceElement el : els) {
                    Utils.Logging(Utils.LOG.ERROR, el.toString());
                }
            }
        }
    }

    /**
     * Returns 0 points when no ad manager exists.
     */
    public int getAdPoints(String ad, String bonusId) {
        Utils.Logging(Utils.LOG.INFO, "GameService.getAdPoints " + ad + "  " + bonusId);
        return mAdManager != null ? mAdManager.getPoints(ad, bonusId) : 0;
    }

    public void spendAdPoints(String ad, String bonusId) {
        Utils.Logging(Utils.LOG.ERROR, "GameService::spendAdPoints");
        if (mAdManager != null) {
            mAdManager.spendPoints(ad, bonusId);
        }
    }

    public boolean hasOffer(String adId) {
        Utils.Logging(Utils.LOG.ERROR, "GameService::hasOffer");
        return mAdManager != null ? mAdManager.hasOffer(adId) : false;
    }


    public boolean hasInterstitial(String adId) {
        Utils.Logging(Utils.LOG.ERROR, "GameService::hasInterstitial");
        return mAdManager != null ? mAdManager.hasInterstitial(adId) : false;
    }

    public boolean hasVideo(String adId) {
        Utils.Logging(Utils.LOG.ERROR, "GameService::hasVideoExact");
        return mAdManager != null ? mAdManager.hasVideo(adId) : false;
    }

    public void showOffer(String ad, String bonusId)  {
        Utils.Logging(Utils.LOG.INFO, "GameService.showOffer ad:" + ad + " bonusId:" + bonusId);
        if (mAdManager != null ) {
            mAdManager.showOffer(ad, bonusId);
        }
    }

    public void showInterstitial(String ad, String bonusId) {
        Utils.Logging(Utils.LOG.INFO, "GameService.showInterstitial ad:" + ad + " bonusId:" + bonusId);
        if (mAdManager != null ) {
            mAdManager.showInterstitial(ad, bonusId);
        }
    }

    public void showVideo(String ad, String bonusId) {
        Utils.Logging(Utils.LOG.INFO, "GameService.showVideo ad:" + ad + " bonusId:" + bonusId);
        if (mAdManager != null ) {
            mAdManager.showVideo(ad, bonusId);
        }
    }

    /**
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK extracts the size bucket; LARGE or XLARGE
     * counts as a tablet.
     */
    public boolean isTablet(){
        return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
        || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Runs the save conversion only when the short game id is "dd".
     */
    private void convertOldSaveDD() {
        String shortGameId = getResourceString("short_game_id");
        if (shortGameId.equals("dd")) {
            Utils.ConvertOldSaveDD(this);
        }
    }

    public String httpSubmitRequest(String mes){
        return Utils.httpSubmitRequest(mes);
    }

    /**
     * Loads the licensing class by name and checks with the public key resource; the answer comes
     * back through checkLicensingCallback. If loading or any step throws, native code is told the
     * check succeeded.
     */
    void checkLicensing() {
        try {
            Utils.Log(TAG, "Start checkLicensing()");
            ILicensing licensing = (ILicensing) Class.forName("com.dalbelio.licensing.Licensing").newInstance();
            ILicensingCallback callback = new ILicensingCallback () {
                public void callback(boolean success) {
                    checkLicensingCallback(success);
                }
            };
            licensing.setCallback(callback);
            Utils.Log(TAG, "licensing is NOT null");
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("mPublicKey", getResourceString("playstore_public_key"));
            licensing.checkLicense(this, args);
            Utils.Log(TAG, "Start checkLicensing()");
         }
        catch (Exception ex) {
            Utils.Log(TAG, "checkLicensing Exception: " + ex.toString());
            checkLicensingCallback(true);
        }
    }

    /**
     * Tries the store-specific link first, then the configured full market link. An empty store
     * link fails openLink without throwing, so the fallback runs.
     */
    public void rateGame() {
        String url = getUniverseStoreLink();
        if (!openLink(url)) {
            url = getFullMarketLink();
            openLink(url);
        }
    }

    /**
     * Links containing "nook_ean=" go to nookStore with that marker removed from the lowercased
     * url, so "nook_ean=123" passes "123". Other links open through ACTION_VIEW with NEW_TASK,
     * which a Service context needs. Returns false for an empty url or when no app handles the
     * view intent.
     */
    public boolean openLink(String url) {
        if (url.length() > 0) {
            if (url.toLowerCase().contains("nook_ean=")) {
                return nookStore(url.toLowerCase().replace("nook_ean=", ""));
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                }
            }
        }
        return false;
    }

    /**
     * Only the resource value is lowercased, so compareStr must be lowercase to match: store_id
     * "Store" matches "store" but not "Store". A missing key or any exception gives false.
     */
    public static boolean compareResourceString(String nameStr, String compareStr) {
        boolean res = false;
        try {
            final String tmp = Game.getGameResource().getString(nameStr);
            if (tmp.toLowerCase().compareTo(compareStr) == 0) {
                res = true;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

// Native Code
    private static native void loadResourceCallback (long opaque, byte[] data, int size);
    /**
     * Methods implemented in native code. Each asynchronous result hands back the opaque value
     * that the native request originally passed in.
     */
    private static native void buyManaCallbackExternalInAppSystem (long opaque, boolean isBuy);
    /**
     * Queried by the in-app plug-in through the splash callback set in createInternalInAppSystem.
     */
    private static native boolean isSplashScreenActive();
    private static native void buyInAppCallback (long opaque, String receiptString, boolean success, String errorMsg, String inAppId);
    private static native void consumeInAppCallback (long opaque, boolean success, String errorMsg);
    private static synchronized native void retrievePriceListCallback (String prices, long opaque);

    private static native void retrievePurchasesCallback (String items, long opaque);
    private static native void connectToSocialNetworkCallback (long opaque, boolean isConnect);

    private static native void connectFacebookCallback (long opaque, boolean isConnect, String id, String accessToken, String mail);

    private static native void shareFacebookCallback (long opaque, boolean isShare);
    private static native void checkLikeFacebookCallback (long opaque, boolean isLike, String msg);

    private static native void connectTwitterCallback (long opaque, boolean isConnect, String id);

    private static native void shareTwitterCallback (long opaque, boolean isShare);
    private static native void checkFollowTwitterCallback (long opaque, boolean isFollow, String msg);

    private static native void connectToGooglePlusCallback(long opaque, boolean isConnect, String id);
    private static native void shareToGooglePlusCallback(long opaque, boolean isConnect);

    /**
     * Receives the licensing outcome, including the forced success reported when checkLicensing
     * fails.
     */
    private static native void checkLicensingCallback(boolean success);

    /**
     * Reached from the ad manager callbacks registered under keys 1 to 4 in initAd.
     */
    public static native void forceCheckBonusCallback(String data);
    public static native void updateMusicSettingCallback();
    public static native void endShowAdCallback(String data);
    public static native void turnMusicOffCallback ();
}
