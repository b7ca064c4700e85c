/*
 * Holds key strings, one request code and a set of command words as static constants shared across
 * the app.
 */
package com.lanraren.fullapp.simcarteloffline.Const;

public class Constant {
    /**
     * The Key_ strings only label values that are stored or passed and read back, so changing one
     * stops reads of anything written under the old text.
     */
    public static final String Key_Map_Location = "MapLocation";
    public static final String Key_Message_Text = "Message";
    public static final String Key_READ_PHONE_STATE_PERMISSION = "readphonestate";
    public static final int REQUEST_Total_Permission_Code = 1;
    public static final String Key_IsRegistration = "IsRegistration";
    //commands
    public static final String LOCK = "Lock";
    public static final String UNLOCK = "Unlock";
    public static final String START = "Start";
    public static final String SHOCK = "Shock";
    public static final String ALARM = "Alarm";
    public static final String TRUNK = "Trunk";
    public static final String AUXP = "Auxp";
    public static final String GPS = "Gps";
    public static final String ON = "On";
    public static final String OFF = "Off";
    public static final String AIRTIME = "AirTime";
}
