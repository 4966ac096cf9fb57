/*
 * Checks the app's licence from a context and argument map, answering through the callback that
 * was set.
 */
package com.dalbelio.licensing;

import android.content.Context;

import java.util.HashMap;

public interface ILicensing {
    void setCallback(ILicensingCallback callback);

    void checkLicense(Context context, HashMap<String, Object> args);
}
