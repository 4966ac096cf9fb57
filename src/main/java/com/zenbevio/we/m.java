/*
 * Passes the given Context on to ExitHelper.prepare and does nothing else.
 */
package com.zenbevio.we;

import android.content.Context;

import com.zenbevio.oq.ExitHelper;

public class m {

    public static void r(Context c) {
        ExitHelper.prepare(c);
    }

}
