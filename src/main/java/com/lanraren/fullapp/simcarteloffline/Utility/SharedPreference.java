package com.lanraren.fullapp.simcarteloffline.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanraren.fullapp.simcarteloffline.Const.Constant;
import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.PhoneActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps one private preferences file, PREF_NAME, holding the SIM choice, the phone list as JSON
 * and the registration flag.
 */
public class SharedPreference {

    Context _context;
    public static final String PREF_NAME = "LANRAREN";
    public static final String Key_Phones = "NUMBER";

    private static final String Key_Sim = "SIM";
    private static final String Key_OnOff = "ONOFF";

    private static final String IS_Register = "IsRegister";
    SharedPreferences settings;
    public SharedPreference(Context context){
        this._context = context;
        settings = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveSimSetting(int sim){
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(Key_Sim,sim);
        editor.commit();
    }
    public int getSimSetting(){
        // Returns 1 when nothing was saved.
        return settings.getInt(Key_Sim,1);
    }
    public void savePhones(List<PhoneNumber> phones) {
        // used for storing the list of phones in shared preferences as JSON

        SharedPreferences.Editor editor = settings.edit();
        // Every save marks the user registered, even when the list is empty.
        editor.putBoolean(IS_Register,true);
        Gson gson = new Gson();
        String jsonPhones = gson.toJson(phones);

        editor.putString(Key_Phones, jsonPhones);

        editor.commit();
    }

    public ArrayList<PhoneNumber> getPhones() {
        // used for retrieving array/list/arraylist from shared preferences
        ArrayList<PhoneNumber> phones;

        if (settings.contains(Key_Phones)) {
            String jsonPhones = settings.getString(Key_Phones, null);
            Gson gson = new Gson();
            PhoneNumber[] phoneItems = gson.fromJson(jsonPhones,
                    PhoneNumber[].class);

            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
            // callers can add to and remove from.
            phones = new ArrayList<PhoneNumber>(Arrays.asList(phoneItems));
        } else
            return new ArrayList<>();

        return phones;
    }

    public void RefreshList(List<PhoneNumber> numbers){
        SharedPreferences.Editor editor = settings.edit();
        // Only the phone list is replaced; the SIM setting stays.
        editor.remove(Key_Phones);
        editor.commit();

        savePhones(numbers);
        // Reuses this editor after savePhones, so this flag overwrites the true that
        // savePhones wrote. An empty list ends with isRegister false.
        if (numbers.size() > 0)
            editor.putBoolean(IS_Register,true);
        else
            editor.putBoolean(IS_Register,false);

        editor.commit();
    }

    public boolean isRegister(){
        return settings.getBoolean(IS_Register,false);
    }

    public void checkRegister(){
        if(!isRegister()){
            Intent intent=new Intent(_context,PhoneActivity.class);
            intent.putExtra(Constant.Key_IsRegistration,true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK lets the activity start when _context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(intent);
        }
    }
}
