/*
 * Handles incoming SMS broadcasts by joining the message parts per sender. It acts only when the
 * first sender, with "+98" replaced by "0", equals a phone saved in SharedPreference. If the first
 * line of that sender's text contains "google", the coordinates after its '=' are parsed and
 * OSMMapActivity is opened at them; any other text opens ResponseMessageActivity with the message
 * bodies. RetrieveMessage builds the sender-to-body map, and checkPhoneListItem does the
 * saved-number lookup.
 */
package com.lanraren.fullapp.simcarteloffline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanraren.fullapp.simcarteloffline.Const.Constant;
import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSReceiver extends BroadcastReceiver {

    double latitude = 0;
    double longitude = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreference sp = new SharedPreference(context);


        Map<String, String> msg = RetrieveMessage(intent);

        if (msg == null || msg.isEmpty())
            return;

        // A sender of "+98" plus ten digits becomes "0" plus the same ten digits, the 11-character
        // form PhoneActivity saves. Only the map's first key is checked.
        boolean isSavedNumber = checkPhoneListItem(msg.keySet().toArray()[0].toString().replace("+98", "0"), sp.getPhones());

        if (isSavedNumber) {

            // The body of the sender checked above.
            String strMessage = msg.values().toArray()[0].toString();

            if (strMessage.equals(""))
                return;
            // Splits on both "\n" and "\r\n", so only the first line is tested for the link.
            String[] lines = strMessage.split("\\r?\\n");

            if (lines[0].contains("google") && !lines[0].equals("")) {

                try {
                    // Coordinates follow the first '=' of the link, as "lat,long" possibly followed by '&' parameters
                    String[] latlang = lines[0].substring(strMessage.indexOf("=") + 1).split(",");


                    // For "q=35.7,51.4&z=15" the text after '=' splits into "35.7" and
                    // "51.4&z=15", and cutting at '&' leaves longitude 51.4. A missing comma or a
                    // non-numeric value throws into the empty catch, so no map opens.
                    if (latlang[0].contains("&"))
                        latitude = Double.parseDouble(latlang[0].split("&")[0]);
                    else
                        latitude = Double.parseDouble(latlang[0]);


                    if (latlang[1].contains("&"))
                        longitude = Double.parseDouble(latlang[1].split("&")[0]);
                    else
                        longitude = Double.parseDouble(latlang[1]);

                    // NEW_TASK is needed because the activity is started from a receiver's context
                    // rather than from an activity.
                    Intent i = new Intent();
                    i.setClass(context, OSMMapActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    if ((latitude > -90 && latitude < 90) && (longitude > -180 && longitude < 180)) {
                        i.putExtra(Constant.Key_Map_Location, latitude + "," + longitude);
                        context.startActivity(i);
                    }


                } catch (Exception ex) {

                }


            } else {


                Intent i = new Intent();
                i.setClass(context, ResponseMessageActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // values().toString() wraps the bodies in brackets, e.g. "[text]", and joins them
                // with ", " when there are several senders.
                i.putExtra(Constant.Key_Message_Text, msg.values().toString());
                context.startActivity(i);

            }
        }
    }

    /**
     * Returns null when the intent has no extras or no "pdus" entry; otherwise it returns a map
     * from originating address to body, sized to the number of parts.
     */
    private static Map<String, String> RetrieveMessage(Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;
        Map<String, String> messages = null;
        if (null != bundle && bundle.containsKey("pdus")) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus == null)
                return null;

            int size = pdus.length;
            messages = new HashMap<String, String>(size);
            msgs = new SmsMessage[size];
            // Multipart messages from the same sender are joined into one body
            for (int i = 0; i < size; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String address = msgs[i].getOriginatingAddress();
                if (!messages.containsKey(address)) {
                    messages.put(address, msgs[i].getMessageBody());
                } else {
                    String previousparts = messages.get(address);
                    String messageBody = previousparts + msgs[i].getMessageBody();
                    messages.put(address, messageBody);
                }
            }
        }
        return messages;
    }

    /**
     * Compares by exact string equality, and a null list or no match returns false.
     */
    public boolean checkPhoneListItem(String phone, List<PhoneNumber> listphone) {

        if (listphone != null) {

            for (PhoneNumber savedPhone : listphone) {

                if (savedPhone.getphone().equals(phone))
                    return true;
            }

        }

        return false;
    }


}
