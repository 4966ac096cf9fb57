/*
 * Its prepare method has an empty body and does nothing.
 */
package com.zenbevio.oq;

import android.content.Context;

public class ExitHelper {
    
    public static void prepare(Context c) {
    }
    
}
