package com.dalbelio.inappimpl;

import android.content.Intent;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the store's billing service. Its catalogue (product id to price) and its set of
 * paid product ids are empty unless a test's own call fills them, so every purchase answers
 * unpaid until then.
 */
public class InAppFactory implements IInAppFactory {
    private static final Map<String, String> CATALOGUE = new HashMap<String, String>();
    private static final Set<String> PAID = new HashSet<String>();

    public static synchronized void offer(String productId, String price) {
        CATALOGUE.put(productId, price);
    }

    public static synchronized void markPaid(String productId) {
        PAID.add(productId);
    }

    public static synchronized void reset() {
        CATALOGUE.clear();
        PAID.clear();
    }

    @Override
    public IInApp createImpl(HashMap<String, Object> args) {
        return new Store(args);
    }

    private static class Store implements IInApp {
        private final HashMap<String, Object> mArgs;
        /** Kept purchases: purchase token to receipt. */
        private final Map<String, String> mPurchases = new LinkedHashMap<String, String>();
        private InAppCallback mDefaultCallback;

        Store(HashMap<String, Object> args) {
            mArgs = args;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != getRequestCode()) {
                return false;
            }
            HashMap<String, Object> args = answer(0, false);
            args.put("receiptString", "");
            args.put("errorMsg", "Not paid");
            args.put("inAppId", "");
            mDefaultCallback.callback(args);
            return true;
        }

        @Override
        public void retrievePriceList(List<String> products, long opaque, InAppCallback callback) {
            JSONObject prices = new JSONObject();
            synchronized (InAppFactory.class) {
                for (String product : products) {
                    if (CATALOGUE.containsKey(product)) {
                        put(prices, product, CATALOGUE.get(product));
                    }
                }
            }
            HashMap<String, Object> args = answer(opaque, true);
            args.put("prices", prices.toString());
            callback.callback(args);
        }

        @Override
        public void retrievePurchases(long opaque, InAppCallback callback) {
            JSONArray items = new JSONArray();
            for (String receipt : mPurchases.values()) {
                items.put(receipt);
            }
            HashMap<String, Object> args = answer(opaque, true);
            args.put("items", items.toString());
            callback.callback(args);
        }

        @Override
        public void buyInApp(String productId, long opaque, InAppCallback callback) {
            boolean paid;
            synchronized (InAppFactory.class) {
                paid = PAID.contains(productId);
            }
            HashMap<String, Object> args = answer(opaque, paid);
            if (paid) {
                String token = UUID.randomUUID().toString();
                JSONObject receipt = new JSONObject();
                put(receipt, "productId", productId);
                put(receipt, "purchaseToken", token);
                mPurchases.put(token, receipt.toString());
                args.put("receiptString", receipt.toString());
                args.put("errorMsg", "");
            } else {
                args.put("receiptString", "");
                args.put("errorMsg", "Not paid");
            }
            callback.callback(args);
        }

        @Override
        public void consumeInApp(String purchaseToken, long opaque, InAppCallback callback) {
            boolean known = mPurchases.remove(purchaseToken) != null;
            HashMap<String, Object> args = answer(opaque, known);
            args.put("errorMsg", known ? "" : "Unknown purchase token");
            callback.callback(args);
        }

        @Override
        public void setDefaultBuyInAppCallback(InAppCallback defaultCallback) {
            mDefaultCallback = defaultCallback;
        }

        @Override
        public void setSplashCallback(InAppCallbackBool splashCallback) {
        }

        @Override
        public boolean isInAppEnabled() {
            return true;
        }

        @Override
        public int getRequestCode() {
            Object code = mArgs.get("mActivityCode");
            return code != null ? (Integer) code : -1;
        }

        private static HashMap<String, Object> answer(long opaque, boolean success) {
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("opaque", opaque);
            args.put("success", success);
            return args;
        }

        private static void put(JSONObject object, String key, String value) {
            try {
                object.put(key, value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
