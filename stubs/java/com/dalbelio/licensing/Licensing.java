package com.dalbelio.licensing;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the licence server: it always refuses.
 */
public class Licensing implements ILicensing {
    private ILicensingCallback mCallback;

    @Override
    public void setCallback(ILicensingCallback callback) {
        mCallback = callback;
    }

    @Override
    public void checkLicense(Context context, HashMap<String, Object> args) {
        mCallback.callback(false);
    }
}
