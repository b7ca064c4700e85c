/*
 * Reports whether each of the two SIM slots is ready, through one shared instance. Every
 * getInstance call refreshes both flags from TelephonyManager, so the getters give the states as
 * of the latest getInstance call.
 */
package com.lanraren.fullapp.simcarteloffline.Utility;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The states of both SIM slots, read again at every getInstance call into the one instance.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Slots are zero-based here: slot 0 backs isSIM1Ready and slot 1 backs isSIM2Ready. Any
        // state other than ready, such as absent or locked, reads as false.
        telephonyInfo.isSIM1Ready = telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
        telephonyInfo.isSIM2Ready = telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
        return telephonyInfo;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }
}
