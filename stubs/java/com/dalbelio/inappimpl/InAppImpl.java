package com.dalbelio.inappimpl;

import android.app.Activity;
import android.os.Bundle;

import com.dalbelio.inappsystem.InAppCallbackExternalSystem;

import java.util.HashMap;

/**
 * Stand-in for the external in-app system's activity: it answers unpaid and finishes.
 */
public class InAppImpl extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InAppCallbackExternalSystem callback = (InAppCallbackExternalSystem) getIntent().getSerializableExtra("mCallback");
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("opaque", getIntent().getLongExtra("mOpaque", 0));
        args.put("isBuy", false);
        callback.callback(args);
        finish();
    }
}
