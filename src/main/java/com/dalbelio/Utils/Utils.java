/*
 * Moves saved game state out of the default shared preferences into plain text files. It also
 * derives a hashed device identifier, checks strings, and runs an HTTP request described as JSON.
 * In the conversion, ConvertOldSaveDD first has loadOldConfigDD fill one OldGameDD from
 * preferences. loadOldFile then copies two element lists into files and may raise the episode
 * counters on that same object. saveOldConfigDD writes the config as "name value" lines, and the
 * preferences are cleared only if every write succeeded. httpSubmitRequest is separate: it turns a
 * JSON request into a JSON string holding the status code and the base64 response body, or returns
 * an empty string on failure.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and constants, so no instance is ever needed.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;
    /**
     * Levels passed as the first argument of Logging.
     */
    public static enum LOG {DEBUG, ERROR, INFO, WARN, VERBOSE}
    
    public static void Logging(LOG type, String msg) {
    }
    
    public static void Logging(LOG type, String msg, Throwable tr) {
    }
    
    /**
     * Wall-clock milliseconds since the epoch; used as the default for missing timestamps and for
     * the "time" line of the config file.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }
    
    /**
     * The order matters because both loadOldFile calls read from the default preferences. The
     * clear at the end runs only after both files and the config have been written, so a failed
     * write keeps the preferences for the next try.
     */
    public static void ConvertOldSaveDD(Context context) {
        // The returned object has mIsNeedLoad set only when preferences hold "save_config" as
        // true; otherwise it keeps its field defaults.
        OldGameDD game = Utils.loadOldConfigDD(context);
        // loadOldFile runs before the flag is tested and sets mIsNeedLoad itself when the first
        // list has entries, so conversion goes ahead if either the config or that list was saved.
        // If that file write fails, nothing after it runs.
        if(Utils.loadOldFile(context, "found_elements_save.txt", game) && game.mIsNeedLoad) {
            // Passing null keeps this list from changing the episode fields.
            boolean saved = Utils.loadOldFile(context, "found_elements_save_q1.txt", null);
            // The non-short-circuit &= writes the config file even when the second list failed,
            // but the clear below is then skipped.
            saved &= Utils.saveOldConfigDD(OldGameDD.PathOldDocDD + "config.txt", game);
            if(saved) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                // Removes every key in the default preferences, including "save_config" and the
                // element lists, so a later call finds nothing to convert.
                editor.clear().commit();
            }
        }
    }
    
    /**
     * Carries values read from preferences to the config writer; saveOldConfigDD writes only some
     * of them back.
     */
    private static class OldGameDD {
        /**
         * Prefix joined directly to file names, so it must end with a separator.
         */
        public static final String PathOldDocDD = "/data/data/com.dalbelio.doodledevil/files/";
        /**
         * Scale for hint_timeout: a stored 3 becomes 180 in memory and is divided by 60 again when
         * written.
         */
        public static final int FPS = 60;

        public boolean mFirstRun;
        public long mLastTimeBanner;
        
        public boolean mSound;
        public boolean mMusic;
        public boolean mVoice;
        private class ExternValuesDD {
            public long mLastBannerClick;
            public long mLastPlayHavenClick;
            public long mLastReviewClick;
            public boolean mLaunchConfirmed;
            public boolean mPromoAwarded;
        }
        OldToolbarDD mToolbar = new OldToolbarDD();
        ExternValuesDD mExtern = new ExternValuesDD();

        public int mExtraHints;
        public boolean mKidsSafe;
        
        /**
         * Gate for writing: set when the config was loaded or when the first element list had
         * entries.
         */
        public boolean mIsNeedLoad = false;
        public String mFeaturedURL;
        public String mFeaturedImage;
        public String mFeaturedTitle;
        public String mFeaturedBannerID;
        
        public int mMaxEpisode;
        /**
         * Stays 1 when no config was saved; a saved config replaces it with the stored value,
         * which defaults to 0.
         */
        public int mEpisode = 1;
        
        public int mTapPoints;
        public int mPinCode;
        
        public boolean mHasGames;
        public boolean mHasFanPass;
        public boolean mHasDonateButton;
        public boolean mKickCheaters;
        public boolean mKickPirates;

        public long mLastFacebookPress;
        public long mLastTwitterPress;

        private class OldToolbarDD {
            public int mHintTimeout;
            public int mHintNum;
            public int mErrorsNum;
            public long mLastDailyRecharge;
            public long mLastReset;
        }

        public OldGameDD() {}
         
        /**
         * Config file booleans are written as "1" or "0".
         */
        public String getBoolToString(boolean value) {
            String ret = "0";
            if(value) {
                ret = "1";
            }
            return ret;
        }
        public String toString() {
            String result = "";
            result += "mFirstRun: " + mFirstRun + "\n";
            result += "mLastTimeBanner: " + mLastTimeBanner + "\n";
            result += "mSound: " + mSound + "\n";
            result += "mMusic: " + mMusic + "\n";
            result += "mVoice: " + mVoice + "\n";
            result += "mExtraHints: " + mExtraHints + "\n";
            result += "mKidsSafe: " + mKidsSafe + "\n";
            result += "mEpisode: " + mEpisode + "\n";
            result += "mMaxEpisode: " + mMaxEpisode + "\n";
            result += "mTapPoints: " + mTapPoints + "\n";
            result += "mPinCode: " + mPinCode + "\n";
            return result;
        }
        
    }

    /**
     * Copies a saved element list out of preferences into a file of the same name. The keys are
     * "<filename>_el_count" and "<filename>_element_<i>". Returns false, and keeps the list, when
     * the file can't be written.
     */
    private static boolean loadOldFile(Context context, String filename, OldGameDD game) {
        //Restore preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // This editor is used only to mark the list consumed after the file is written.
        SharedPreferences.Editor editor = settings.edit();
        String fname = filename + "_";
        List<String> elementList = new ArrayList<String>();
        // -1 means no list. It is also what gets written back after a copy, so a repeat call skips
        // the file and returns true.
        int eCount = settings.getInt(fname + "el_count", -1);
        // A count of zero or less writes no file and still counts as success.
        if(eCount > 0) {
            if(game != null) {
                game.mIsNeedLoad = true;
            }
            for(int i = 0; i < eCount; i++) {
                String name = fname + "element_" + i;
                // Missing entries read as empty strings; they stay in the list but saveOldFile
                // skips them.
                String e = settings.getString(name, "");
                elementList.add(e);
                // A matching element moves the episode to 2.
                if(game != null && e.equals("Sin")) {
                    game.mEpisode = 2;
                }
                // Keeps mMaxEpisode at least mEpisode. With no config (episode 1, max 0), the
                // first element raises max to 1; a matching element later raises both to 2.
                if(game != null && game.mMaxEpisode < game.mEpisode) {
                    game.mMaxEpisode = game.mEpisode;
                }
            }
            // Returning before the count is reset leaves the list in preferences for a retry.
            if(!saveOldFile(filename, elementList)) {
                return false;
            }
            // Only the count is reset; the element keys stay stored.
            editor.putInt(fname + "el_count", -1);
            editor.commit();
        }
        return true;
    }

    private static boolean saveOldFile(String filename, List<String> elements) {
        // Callers pass a bare file name, which becomes a path under the game directory.
        filename = OldGameDD.PathOldDocDD + filename;
        try {
            // false truncates any existing file instead of appending.
            FileOutputStream out = new FileOutputStream(filename, false);
            DataOutputStream dos = new DataOutputStream(out);
            for(String element: elements) {
                // Empty entries are dropped; each other entry is written followed by a newline.
                if(element.length() > 0) {
                    element += "\n";
                    dos.write(element.getBytes(), 0, element.length());
                }
            }
            // DataOutputStream adds no buffer, so closing the underlying stream loses no bytes.
            out.close();
        }  
        catch (Exception e) {
            // Any exception, including a missing directory, makes the caller keep the preferences.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    private static OldGameDD loadOldConfigDD(Context context) {
        //Restore preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        OldGameDD game = new OldGameDD();
        // Without this flag, no field is read and the defaults remain.
        if(settings.getBoolean("save_config", false)) {
            game.mFirstRun = settings.getBoolean("firstRun", true);
            // Missing timestamps default to the current time rather than 0.
            game.mLastTimeBanner = settings.getLong("last_time_banner", Utils.getTime());
            
            // Sound settings are stored as ints, and only 1 counts as on; when absent they default
            // to on.
            game.mSound = settings.getInt("sound", 1) == 1;
            game.mMusic = settings.getInt("music", 1) == 1;
            game.mVoice = settings.getInt("voice", 1) == 1;
    
            game.mExtern.mLastBannerClick = settings.getLong("last_banner_click", Utils.getTime());
            game.mExtern.mLastPlayHavenClick = settings.getLong("last_ph_click", Utils.getTime());
            game.mExtern.mLastReviewClick = settings.getLong("last_review_click", Utils.getTime());
            
            // Stored in seconds and kept in frames.
            game.mToolbar.mHintTimeout = settings.getInt("hint_timeout", 0) * OldGameDD.FPS;
            game.mToolbar.mHintNum = settings.getInt("hint_num", 0);
            game.mToolbar.mErrorsNum = settings.getInt("err_num", 0);
            game.mExtraHints = settings.getInt("extra_hints", 0);
            game.mKidsSafe = settings.getInt("kids_safe", 0) == 1;
            game.mMaxEpisode = settings.getInt("max_episode", 0);
            game.mEpisode = settings.getInt("episode", 0);
            
            game.mToolbar.mLastDailyRecharge = settings.getLong("last_recharge", 0);
            game.mToolbar.mLastReset = settings.getLong("last_reset", 0);
            
            game.mTapPoints = settings.getInt("tap_points", 0);
            game.mPinCode = settings.getInt("pin_code", 0);
            
            game.mHasGames = (settings.getInt("has_games", 0) == 1);
            game.mHasFanPass = (settings.getInt("has_fan_pass", 0) == 1);
            game.mHasDonateButton = (settings.getInt("has_donate_button", 0) == 1);
            // Set to true whatever the preferences hold.
            game.mKickCheaters = true;
            game.mKickPirates = (settings.getInt("kick_pirates", 0) == 1);
            
            game.mExtern.mLaunchConfirmed = settings.getInt("launch", 0) == 1;
            game.mExtern.mPromoAwarded = settings.getInt("promo", 0) == 1;
            
            game.mFeaturedURL = settings.getString("featured_url", "");
            game.mFeaturedImage = settings.getString("featured_image", "");
            game.mFeaturedTitle = settings.getString("featured_title", "");
            game.mFeaturedBannerID = settings.getString("featured_banner", "");
            
            game.mLastFacebookPress = settings.getLong("last_facebook_press", 0);
            game.mLastTwitterPress = settings.getLong("last_twitter_press", 0);
            // Marks the config as present so conversion proceeds even if both element lists are
            // empty.
            game.mIsNeedLoad = true;
        }
        return game;
    }
    
    /**
     * Writes one "name value" line per setting, with booleans as 1/0; returns false on any
     * exception.
     */
    private static boolean saveOldConfigDD(String filename, OldGameDD game) {
        try {
            FileOutputStream f = new FileOutputStream(filename, false);
            DataOutputStream dos = new DataOutputStream(f);
            
            dos.write(("sound " + game.getBoolToString(game.mSound)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("music " + game.getBoolToString(game.mMusic)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("voice " + game.getBoolToString(game.mVoice)).getBytes());
            dos.write("\n".getBytes());
            // The current time is written, not any stored timestamp.
            long time = Utils.getTime();
            dos.write(("time " + time).getBytes());
            dos.write("\n".getBytes());
            
            dos.write(("last_recharge " + game.mToolbar.mLastDailyRecharge).getBytes());
            dos.write("\n".getBytes());
            dos.write(("last_reset " + game.mToolbar.mLastReset).getBytes());
            dos.write("\n".getBytes());
            // Integer division back to seconds truncates, for example 119 frames becomes 1.
            dos.write(("hint_timeout " + (game.mToolbar.mHintTimeout / OldGameDD.FPS)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("hint_num " + game.mExtraHints).getBytes());
            dos.write("\n".getBytes());
            dos.write(("max_episode " + game.mMaxEpisode).getBytes());
            dos.write("\n".getBytes());
            dos.write(("episode " + game.mEpisode).getBytes());
            dos.write("\n".getBytes());
            dos.write(("tap " + game.mTapPoints).getBytes());
            dos.write("\n".getBytes());
            dos.write(("has_fan_pass " + game.getBoolToString(game.mHasFanPass)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("has_donate_button " + game.getBoolToString(game.mHasDonateButton)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("kids_safe " + game.getBoolToString(game.mKidsSafe)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("pin_code " + game.mPinCode).getBytes());
            dos.write("\n".getBytes());
            
            dos.write(("kick_cheaters " + game.getBoolToString(game.mKickCheaters)).getBytes());
            dos.write("\n".getBytes());
            dos.write(("kick_pirates " + game.getBoolToString(game.mKickPirates)).getBytes());
            dos.write("\n".getBytes());
            
            dos.write(("launch " + game.getBoolToString(game.mExtern.mLaunchConfirmed)).getBytes());
            dos.write("\n".getBytes());
            f.close();
        }  
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    } 

    
    /**
     * Builds a hex string from the MD5 of a UUID made from the Android ID, the device ID and the
     * SIM serial hash codes.
     */
    public static String getUDID(Context context) {
        String udid;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String device = tm.getDeviceId();
            long deviceHashCode;
            // A missing device ID or SIM serial contributes 0 instead of failing.
            if(device != null) {
                deviceHashCode = device.hashCode();
            } else {
                deviceHashCode = 0;
            }
            String serial = tm.getSimSerialNumber();
            long serialHashCode;
            if(serial != null) {
                serialHashCode = serial.hashCode();
            }else {
                serialHashCode = 0;
            }
            String secureId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            
            // The high half of the UUID is the Android ID hash. The low half puts the device hash
            // in the upper 32 bits, ORed with the serial hash.
            UUID uuid = new UUID(secureId.hashCode(), (deviceHashCode << 32) | serialHashCode); 
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(uuid.toString().getBytes("UTF-8"), 0, uuid.toString().length());
            byte[] md5sum = digest.digest();    
            // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
            // starting with byte 0x0f gives a string starting "f" that is shorter than 32
            // characters.
            BigInteger bigInt = new BigInteger(1, md5sum);  
            udid = bigInt.toString(16);   
        } catch (Exception e) {
            // Any exception yields null, such as a SecurityException from the telephony calls or a
            // null Android ID.
            udid = null;
            Logging(LOG.ERROR, "Can't get UDID", e);
        }
        return udid;
    }
    
    /**
     * Only checks for a non-empty string containing a scheme separator; the URL is not parsed.
     */
    public static boolean validURL(String url) {
        return url != null 
                && url.length() > 0 
                && url.contains("://");
    }
    public static boolean valid(String key) {
        return key != null 
                && key.length() > 0;
    }

    /**
     * Method codes are powers of two but are matched exactly in the switch below, so a combined
     * value such as 3 matches no case.
     */
    private static final int OFX_HTTP_GET     =   1;
    private static final int OFX_HTTP_POST    =   2;
    private static final int OFX_HTTP_HEAD    =   4;
    private static final int OFX_HTTP_PUT     =   8;
    private static final int OFX_HTTP_DELETE  =   16;
    
    /**
     * Reads the keys method, host, url, headers, body (base64) and protocol, all optional. Returns
     * {"code":n,"body":base64} as a string, or "" when JSON parsing, URL building or I/O fails.
     */
    public static String httpSubmitRequest(String jsonRequest) {
        String ret = "";
        HttpURLConnection con = null;
        try {
             // try to parse the string that we have been given
             
             JSONObject o = new JSONObject(jsonRequest);
             // GET is used when "method" is absent.
             int method = OFX_HTTP_GET;
             String host = "";
             String url = "";
             HashMap<String, String> headers = new HashMap<String, String>();
             byte body[] = null;
             String protocol = "";
             
             if(o.has("method")) {
                 method = o.getInt("method");
             }
             if(o.has("host")) {
                 host = o.getString("host");
             }
             if(o.has("url")) {
                 url = o.getString("url");
             }
             if(o.has("headers")) {
                 JSONObject jheaders = o.getJSONObject("headers");
                 for(Iterator<String> iter = jheaders.keys(); iter.hasNext();) {
                     String key = iter.next();
                     String value = jheaders.getString(key);
                     if(key != null && value != null) {
                         headers.put(key, value);
                     }
                 }
             }
             if(o.has("body")) {
                 try {
                 // The body arrives base64 encoded. Bad base64 is logged, and the request is then
                 // sent with no body.
                 byte[] bodybyte64 = o.getString("body").getBytes();
                 body = Base64.decode(bodybyte64, Base64.DEFAULT);
                 } catch (IllegalArgumentException e) {
                     Logging(LOG.ERROR, "NETWORKING: wrong decode64 body");
                     body = null;
                 }
             }
             if(o.has("protocol")) {
                 protocol = o.getString("protocol");
             }
             String fullUrlString = "";
             if(protocol != null) { fullUrlString += protocol; }
             if(host != null) { fullUrlString += host; }
             if(url != null) { fullUrlString += url; }
             URL fullUrl = new URL(fullUrlString);
             
             Logging(LOG.DEBUG, "NETWORK Full URL: <<<" + fullUrlString + ">>>");
             
             con = (HttpURLConnection)fullUrl.openConnection();
             
             String m = null;
             switch (method) {
             case OFX_HTTP_GET:
                 m = "GET";
                 break;
             case OFX_HTTP_DELETE:
                 m = "DELETE";
                 break;
             case OFX_HTTP_HEAD:
                 m = "HEAD";
                 break;
             case OFX_HTTP_POST:
                 m = "POST";
                 break;
             case OFX_HTTP_PUT:
                 m = "PUT";
                 break;
             }
             if(m == null) {
                 Logging(LOG.ERROR, "Unknown method: " + Integer.toString(method));
             }
             Logging(LOG.DEBUG, "Method is " + m);
             con.setRequestMethod(m);
             // Only the connect timeout is set; reads use the connection default.
             con.setConnectTimeout(60000);
             
             boolean needAddContentTypeHeader = true;
             boolean needAddHostHeader = true;
             // Caller headers are applied first. Only the exact spellings
             // "Content-Type"/"content-type" and "Host"/"host" suppress the defaults added below.
             for(Map.Entry<String, String> entry : headers.entrySet()) {
                 con.setRequestProperty(entry.getKey(), entry.getValue());
                 if(entry.getKey().equals("Content-Type") || entry.getKey().equals("content-type")) {
                     needAddContentTypeHeader = false;
                 }
                 if(entry.getKey().equals("Host") || entry.getKey().equals("host")) {
                     needAddHostHeader = false;
                 }   
             }
             if(needAddContentTypeHeader) {
                 con.setRequestProperty("Content-Type", "text/plain");
             }
             // Host is added from the host string only if the caller did not set it and the string
             // is non-empty.
             if(needAddHostHeader && host != null && host.length() > 0) {
                 con.setRequestProperty("Host", host);
             }
             // The fixed-length mode uses the exact byte count, and it and setDoOutput must be set
             // before the output stream is opened.
             if(body != null && body.length > 0) {
                 con.setFixedLengthStreamingMode(body.length);
                 con.setDoOutput(true);
                 con.getOutputStream().write(body);
                 con.getOutputStream().close();
             }
             
             byte[] answerBytes = null;
             
             int count = 0;
             int totalCount = 0;
             // HttpURLConnection throws from getInputStream for error statuses. Catching here
             // keeps answerBytes null, so the body becomes "" while the status code is still
             // reported.
             try {
                 ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 byte[] data = new byte[1024];
                 // Copies the response in 1024-byte chunks until end of stream.
                 while ((count = con.getInputStream().read(data)) != -1) { 
                     bos.write(data, 0, count);
                     totalCount += count;
                 }
                 bos.flush();
                 bos.close();
                 con.getInputStream().close();
                 answerBytes = bos.toByteArray();
                 Logging(LOG.DEBUG, "NETWORK: Rred answer of " + Integer.toString(totalCount) + " bytes");
             } catch (IOException e) {
                 StackTraceElement[] els = e.getStackTrace();
                 for(StackTraceElement el: els) {
                     Logging(LOG.DEBUG, el.toString());
                 }
             }
             String responseBody = "";
             if(answerBytes != null) {
                 // NO_WRAP keeps the base64 on one line, so it fits in a JSON string.
                 responseBody = Base64.encodeToString(answerBytes, Base64.NO_WRAP);
             }
             // Read after the body. If the connection never succeeded, this throws and the outer
             // catch leaves ret as "".
             int code = con.getResponseCode(); 
             Logging(LOG.DEBUG, "NETWORK: code is " + Integer.toString(code));
             JSONObject responseObj = new JSONObject();
             responseObj.put("code", code);
             responseObj.put("body", responseBody);
             ret = responseObj.toString();
        } catch (JSONException ex) {
            // All three failures are logged at error level and return the empty string.
            Log("ofxHttpUtils FaceBookHandler", "Error parsing json: " + ex.toString());
        } catch (MalformedURLException ex) {
            Log("ofxHttpUtils FaceBookHandler", "Malformed URL: " + ex.toString());
        } catch (IOException ex) {
            Log("ofxHttpUtils FaceBookHandler", "IO Exception: " + ex.toString());
        }
        // Runs after every caught failure as well as on success, releasing the connection once it
        // was opened.
        if(con != null) {
            con.disconnect();
        }
        return ret;
    }

    /**
     * Uses the class name as tag.
     */
    public static void Log(String mes) {
        Log(TAG, mes);
    }

    public static void Log(String TAG, String mes) {
        // Every message goes out at error level, whatever its content.
        android.util.Log.e(TAG, mes);
    }
}
