/*
 * Tells whether the context's current configuration reports portrait orientation; landscape or an
 * undefined orientation gives false.
 */
package com.quatevia.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation checks.
 */
public class PolyvScreenUtils {
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
