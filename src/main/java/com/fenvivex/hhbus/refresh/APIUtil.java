/*
 * isSupport is true when the device's SDK_INT is at least apiNo.
 */
package com.fenvivex.hhbus.refresh;

import android.os.Build;

public class APIUtil {
    public static boolean isSupport(int apiNo) {

        if (Build.VERSION.SDK_INT >= apiNo)
            return true;
        return false;
    }
}
