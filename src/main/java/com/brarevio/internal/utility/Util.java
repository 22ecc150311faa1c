/*
 * Walks a Context's ContextWrapper base chain and returns the first Activity found. Returns null
 * when the chain ends without one or the input is null.
 */
package com.brarevio.internal.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class Util {
    public static Activity getActivityFromContext(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }

        return null;
    }
}
