package com.lanraren.fullapp.simcarteloffline.Utility;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

public class SimUtil {

    /**
     * Sends smsText through the SIM saved as simID (1 the first slot, 2 the second), or through
     * the default SmsManager when that slot has no active subscription.
     */
    public static void sendSMS(Context context, int simID, String toNum, String centerNum, String smsText,
                               PendingIntent sentIntent, PendingIntent deliveryIntent) {
        SmsManager smsManager = SmsManager.getDefault();
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simID - 1);
        if (info != null) {
            smsManager = SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
        }
        smsManager.sendTextMessage(toNum, centerNum, smsText, sentIntent, deliveryIntent);
    }
}
