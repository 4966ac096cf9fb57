package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.List;

/**
 * Each async call takes an opaque long that the caller supplies for use in its callback, so one
 * callback can tell its requests apart without keeping its own state.
 */
public interface IInApp {
    
    /**
     * Call it on your game activity onCreate method.
     */
    void onCreate();
    
    /**
     * Call it on your game activity onDestroy() method.
     */
    void onDestroy();
    
    /**
     * Call it on your game activity onResume() method
     */
    void onResume();
    
    /**
     * Handle the purchase results.
     * @param requestCode Request code
     * @param resultCode Result of transaction.
     * @param data Resulting data from the purchase
     * @return true if the in-app system handled the request, otherwise false.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    
    /**
     * Retrieve the list of available In-App Products with their details.
     * @param products List of the products you want to query.
     * @param opaque opaque data you can use in callback 
     * @param callback Callback to receive a result of sync operation.
     */    
    void retrievePriceList(List<String> products, final long opaque, final InAppCallback callback);
    
    /**
     * Retrieve all available purchases of user.
     * @param opaque opaque data you can use in callback
     * @param callback Callback to receive a result of sync operation.
     */ 
    void retrievePurchases(long opaque, InAppCallback callback);
    
    /**
     * Start checkout process for specific product.
     * @param productId Product identifier.
     * @param opaque opaque data you can use in callback
     * @param callback Callback that will be called in case of an async error.
     */
    void buyInApp(final String productId, final long opaque, final InAppCallback callback);
    
    /**
     * Start product consume process for specific purchase.
     * @param purchaseToken Purchase Token.
     * @param opaque opaque data you can use in callback
     * @param callback Callback that will be called in case of an async error.
     */
    void consumeInApp(final String purchaseToken, long opaque, final InAppCallback callback);
    
    /**
     * Sets a default callback for buyInApp method.
     */
    void setDefaultBuyInAppCallback(InAppCallback defaultCallback);
    
    /**
     * Sets the in-app splash callback.
     */
    void setSplashCallback(InAppCallbackBool splashCallback);

    /**
     * Check is inApp system enabled.
     */
    boolean isInAppEnabled();
    
    /**
     * get request code for startActivityForResult
     */
    int getRequestCode();
    
    /**
     * Keeps one operation's opaque value and callback together. Both fields are final, so an
     * instance never changes after it is built, and the callback may be null if the caller passed
     * null.
     */
    public class OperatinInfo {
        private final long mOpaque;
        private final InAppCallback mCallback;
        
        /**
         * Stores both values as given; null is not checked here.
         */
        public OperatinInfo(long opaque, InAppCallback callback) {
            mOpaque = opaque;
            mCallback = callback;
        }
        
        public long getOpaque() {
            return mOpaque;
        }
        
        public InAppCallback getCallback() {
            return mCallback;
        }     
        
    }
}
