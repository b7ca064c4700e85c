/*
 * Shows a picture of a remote panel and turns touches on it into SMS commands. The touch point is
 * looked up in a hidden colour-map image. A press swaps in the matching pressed-state drawable,
 * and a release starts the matching command through SendMessage, SendMessageWithPassword,
 * SendChargeCodeMessage or SendMessageChangePassword. The dialogs all end in SendMessage, which
 * sends through SimUtil.sendSMS to the phones stored in SharedPreference. Send and delivery
 * results come back as broadcasts that two receivers, registered in onCreate and unregistered in
 * onDestroy, turn into toasts. The registration check runs only once all five requested
 * permissions are held.
 */
package com.lanraren.fullapp.simcarteloffline;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanraren.fullapp.simcarteloffline.Adapter.SelectPhoneListAdapter;
import com.lanraren.fullapp.simcarteloffline.Const.Constant;
import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.Utility.ColorTool;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;
import com.lanraren.fullapp.simcarteloffline.Utility.SimUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity implements View.OnTouchListener,ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Created in onCreate; supplies the stored phones, the SIM setting and the registration check.
     */
    SharedPreference sharedPreference;
    /**
     * Each send method adds its dialog here before showing it. Nothing in this class removes
     * entries, so closeAllDialogs walks every dialog opened so far and dismisses the ones still
     * showing.
     */
    private Vector<Dialog> dialogs = new Vector<Dialog>();
    /**
     * Both receivers are built with the activity, registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver sendBroadcastReceiver = new SendReceiver();
    BroadcastReceiver deliveryBroadcastReceiver = new DeliverReceiver();
    /**
     * Reloaded from SharedPreference on every SendMessage call, so it always reflects the list as
     * stored at that moment.
     */
    List<PhoneNumber> phones = new ArrayList<PhoneNumber>();
    /**
     * SIM choice read together with phones in SendMessage and handed to every SimUtil.sendSMS
     * call.
     */
    int SimNum;
    /**
     * Holds the touch state (imageView, currentResource, nextImage, handledHere) that onTouch and
     * its delayed runnables share.
     */
    SimApplication application;
    /**
     * The same action strings serve as the IntentFilter in onCreate and as the broadcast Intent in
     * SendMessage's PendingIntents; changing one side only would stop the status toasts.
     */
    String SendMsg = "SMS_SEND";
    String DeliverMsg = "SMS_DELIVERED";

    /**
     * Wraps the base context with Calligraphy before anything else uses it, so the activity's
     * inflated views go through that library.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be set before the first touch, since onTouch and its runnables dereference
        // application.
        application = (SimApplication) getApplication();

        //listener for the message sent state
        registerReceiver(sendBroadcastReceiver, new IntentFilter(SendMsg));
        //registers a listener for when the message delivery state changes
        registerReceiver(deliveryBroadcastReceiver, new IntentFilter(DeliverMsg));

        // read setting
        sharedPreference = new SharedPreference(getApplicationContext());
        // With any permission missing, the request is made and checkRegister waits for
        // onRequestPermissionsResult; otherwise registration is checked at once.
        if(!checkPermission()){
            RequestPermission();
        }else{
            sharedPreference.checkRegister();
        }

        // Only the visible image gets the touch listener; the colour map R.id.image_areas is read
        // for its pixels but never touched.
        final ImageView mainImageView = findViewById(R.id.image);
        if (mainImageView != null) {
            mainImageView.setOnTouchListener(this);
        }
    }

    private void RequestPermission() {
        // From API 23 permissions are asked for at run time, and the answer arrives in
        // onRequestPermissionsResult under REQUEST_Total_Permission_Code. Below 23 they were
        // granted at install, so registration is checked straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            // The order of this array fixes the indices read in onRequestPermissionsResult: 0
            // phone state, 1 send SMS, 2 receive SMS, 3 read storage, 4 write storage.
            ActivityCompat.requestPermissions(this, new String[]{  android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.SEND_SMS,android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE

            }, Constant.REQUEST_Total_Permission_Code);
        } else {
            sharedPreference.checkRegister();
        }

    }

    /**
     * True only when all five permissions are granted; a single denial gives false and sends
     * onCreate into RequestPermission.
     */
    public boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.SEND_SMS);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.RECEIVE_SMS);
        int result4 = ContextCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result5 = ContextCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED && result4 == PackageManager.PERMISSION_GRANTED && result5 == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onPause() {
        // Always call the superclass method first
        super.onPause();
    }
    /**
     * Unregisters the same two receiver objects that onCreate registered, so the pair never
     * outlives this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendBroadcastReceiver);
        unregisterReceiver(deliveryBroadcastReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Press and release are each handled in a Runnable posted with a 1 ms delay, reading
     * coordinates captured at event time. The method returns handledHere: true for DOWN and UP,
     * false for every other action. Returning true on DOWN is what makes the release reach this
     * view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        final int action = e.getAction();
        // Kept as finals because the posted runnables read them after this call returns.
        final int evX = (int) e.getX();
        final int evY = (int) e.getY();
        // The listener is only set on R.id.image, so findViewById on the touched view returns that
        // view itself; it is stored in application for the runnables.
        application.imageView = view.findViewById(R.id.image);
        if (application.imageView == null) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pressed image is only drawn while the application reports the plain
                        // background as current.
                        if (application.currentResource == R.drawable.bg) {
                            int touchColor = getHotspotColor(R.id.image_areas, evX, evY);
                            ColorTool ct = new ColorTool();

                            //image changes when press button
                            if (ct.closeMatch(Color.RED, touchColor, 25)) {
                                application.nextImage = R.drawable.lamp_press;
                            } else if (ct.closeMatch(Color.GREEN, touchColor, 25)) {
                                application.nextImage = R.drawable.unlock_press;
                            } else if (ct.closeMatch(0xFF000080, touchColor, 25)) {
                                application.nextImage = R.drawable.trunk_press;
                            } else if (ct.closeMatch(Color.MAGENTA, touchColor, 25)) {
                                application.nextImage = R.drawable.lock_press;
                            } else if (ct.closeMatch(Color.BLUE, touchColor, 25)) {
                                application.nextImage = R.drawable.air_time_press;
                            } else if (ct.closeMatch(Color.YELLOW, touchColor, 25)) {
                                application.nextImage = R.drawable.charge_press;
                            } else if (ct.closeMatch(Color.GRAY, touchColor, 25)) {
                                application.nextImage = R.drawable.shock_press;
                            }else if (ct.closeMatch(Color.CYAN, touchColor, 25)) {
                                application.nextImage = R.drawable.gps_press;
                            } else if (ct.closeMatch(Color.LTGRAY, touchColor, 25)) {
                                application.nextImage = R.drawable.alarm_press;
                            } else if (ct.closeMatch(0xFF800080, touchColor, 25)) {
                                application.nextImage = R.drawable.phone_list_press;
                            } else if (ct.closeMatch(Color.WHITE, touchColor, 25)) {
                                application.nextImage = R.drawable.start_press;
                            } else if (ct.closeMatch(Color.DKGRAY, touchColor, 25)) {
                                application.nextImage = R.drawable.on_press;
                            } else if (ct.closeMatch(0xFF008080, touchColor, 25)) {
                                application.nextImage = R.drawable.off_press;
                            }

                            application.handledHere = true;
                            // If no branch matched, nextImage keeps its previous value, which is
                            // bg after any earlier release. That equals currentResource here, so
                            // it is set to bg again and the plain panel stays.
                            if (application.currentResource == application.nextImage) {
                                application.nextImage = R.drawable.bg;
                            }
                            // nextImage must be positive, since 0 is not a valid resource id; the
                            // tag records which drawable is now shown.
                            if (application.handledHere && application.nextImage > 0) {
                                //Set the image replacement
                                application.imageView.setImageResource(application.nextImage);
                                application.imageView.setTag(application.nextImage);
                            }
                        }
                    }
                }, 1);
                // Claimed at once, so that the rest of the gesture, UP included, comes to this view.
                application.handledHere = true;
                break;
            // On release the command runs first, then the panel goes back to the plain background
            // whether or not a button matched.
            case MotionEvent.ACTION_UP:
                //event on push button up
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                                    // Uses the release coordinates. A finger lifted off the map
                                    // gets 0 from getHotspotColor, so the command can differ from
                                    // the pressed image chosen on DOWN.
                                    int touchColor = getHotspotColor(R.id.image_areas, evX, evY);

                                    ColorTool ct = new ColorTool();
                                    // Same colour order as on DOWN, so the pressed image and the
                                    // command agree. Red, blue, gray and cyan send their constant
                                    // directly; green, navy, magenta, light gray, dark gray and
                                    // teal ask for a password first.
                                    if (ct.closeMatch(Color.RED, touchColor, 25)) {
                                        SendMessage(Constant.AUXP);
                                    } else if (ct.closeMatch(Color.GREEN, touchColor, 25)) {
                                        SendMessageWithPassword(Constant.UNLOCK);
                                    } else if (ct.closeMatch(0xFF000080, touchColor, 25)) {
                                        SendMessageWithPassword(Constant.TRUNK);
                                    } else if (ct.closeMatch(Color.MAGENTA, touchColor, 25)) {
                                        SendMessageWithPassword(Constant.LOCK);
                                    } else if (ct.closeMatch(Color.BLUE, touchColor, 25)) {
                                        SendMessage(Constant.AIRTIME);
                                    } else if (ct.closeMatch(Color.YELLOW, touchColor, 25)) {
                                        //a pop up window to grab the charge code
                                        SendChargeCodeMessage();
                                    } else if (ct.closeMatch(Color.GRAY, touchColor, 25)) {
                                        SendMessage(Constant.SHOCK);
                                    }  else if (ct.closeMatch(Color.CYAN, touchColor, 25)) {
                                    SendMessage(Constant.GPS);
                                } else if (ct.closeMatch(Color.LTGRAY, touchColor, 25)) {
                                        SendMessageWithPassword(Constant.ALARM);
                                    } else if (ct.closeMatch(0xFF800080, touchColor, 25)) {
                                        // Purple closes any open dialog before opening
                                        // PhoneActivity, with Key_IsRegistration false so it opens
                                        // the phone list rather than registration.
                                        closeAllDialogs();
                                        Intent intentPhone = new Intent(getApplicationContext(), PhoneActivity.class);
                                        intentPhone.putExtra(Constant.Key_IsRegistration, false);
                                        startActivity(intentPhone);
                                    } else if (ct.closeMatch(Color.WHITE, touchColor, 25)) {
                                       // White opens the old/new password dialog instead of
                                       // sending a constant.
                                       SendMessageChangePassword();
                                    } else if (ct.closeMatch(Color.DKGRAY, touchColor, 25)) {
                                        SendMessageWithPassword(Constant.ON);
                                    } else if (ct.closeMatch(0xFF008080, touchColor, 25)) {
                                        SendMessageWithPassword(Constant.OFF);
                                    }


                        application.nextImage = R.drawable.bg;
                        application.handledHere = true;
                        if (application.currentResource == application.nextImage) {
                            application.nextImage = R.drawable.bg;
                        }
                        // Restores the plain background and tag after every release.
                        application.imageView.setImageResource(application.nextImage);
                        application.imageView.setTag(application.nextImage);
                    }
                },1);
                break;
            default:
                // Moves and every other action return false, so only DOWN and UP are claimed.
                application.handledHere = false;
        } // end switch
        return application.handledHere;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // Only the combined request from RequestPermission is handled; other request codes are
            // ignored.
            case Constant.REQUEST_Total_Permission_Code:

                // An empty result array, as when the request is interrupted, exits the process
                // just like a denial.
                if (grantResults.length > 0) {
                    // Indices follow the permission array order in RequestPermission; reordering
                    // that array requires reordering these.
                    boolean PhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean SendSMS = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReceiveSMS = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStorage = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStorage = grantResults[4] == PackageManager.PERMISSION_GRANTED;

                    // All five granted leads to the registration check; any denial ends the
                    // process with System.exit(0), so the panel is never used without them.
                    if (PhoneState && SendSMS && ReceiveSMS && ReadStorage && WriteStorage ) {

                        sharedPreference.checkRegister();

                    } else {

                        System.exit(0);

                    }
                }else{
                    System.exit(0);
                }

                break;
        }
    }

    //Blinks the signal icon after a message has been sent
    public void ShowWave() {
        final ImageView imgwifi = findViewById(R.id.img_wifi);
        // Fades from opaque to transparent over 1000 ms, then reverses. A repeat count of 3 gives
        // four passes, about 4 seconds in all, ending opaque just before onAnimationEnd hides it.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);

        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(3);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the icon once blinking ends, so it is visible only during the animation
                // started in onAnimationStart.
                imgwifi.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                imgwifi.setVisibility(View.VISIBLE);
            }
        });

        // Each sent SMS calls this, so several sends in a row restart the blink on the same icon.
        imgwifi.startAnimation(anim);
    }
    /**
     * Reads the colour under the touch from the hidden colour-map image R.id.image_areas, using
     * coordinates taken on R.id.image, so the two images must line up pixel for pixel. Returns 0
     * when the map view or its bitmap is missing, or the point lies outside it.
     */
    public int getHotspotColor(int hotspotId, int x, int y) {
        ImageView img = findViewById(hotspotId);
        if (img == null) {
            Log.d("ImageAreasActivity",
                    "Hot spot image not found");
            return 0;
        } else {
            // The drawing cache makes the view render into a bitmap that can be read pixel by
            // pixel.
            img.setDrawingCacheEnabled(true);
            Bitmap cache = img.getDrawingCache();
            Bitmap hotspots = cache == null ? null : Bitmap.createBitmap(cache);
            if (hotspots == null) {
                Log.d("ImageAreasActivity",
                        "Hot spot bitmap was not created");
                return 0;
            } else {
                img.setDrawingCacheEnabled(false);

                   // A point left or right of the map or below it, as when the finger is lifted
                   // outside, matches no button. A negative y reads the top row of the map.
                   if (x < 0 || x >= hotspots.getWidth() || y >= hotspots.getHeight()) {
                    return 0;
                } else if (y < 0) {
                    // Example on a 480×800 map: (100, -5) reads pixel (100, 0); (100, 800) and
                    // (480, 10) both return 0.
                    return hotspots.getPixel(x, 0);
                } else {
                    return hotspots.getPixel(x, y);
                }
            }
        }
    }
    // Sends the message to the only stored phone, or to the phones picked in a dialog
    private void SendMessage(final String message) {
        final Dialog dialog = new Dialog(MainActivity.this);
        // Any dialog still showing is closed before this one is recorded. The dialog is always
        // built but shown only when two or more phones are stored.
        closeAllDialogs();
        dialogs.add(dialog);
        //Requests that the dialog be shown without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_select_phone_list);

        //---when SMS is sent---
        PendingIntent PISend = PendingIntent.getBroadcast(this, 0, new Intent(
                SendMsg), 0);
        //---when SMS is delivered---
        PendingIntent PIDelivered = PendingIntent.getBroadcast(this, 0, new Intent(
                DeliverMsg), 0);

        // Phones and SIM choice are reread on each call. The two PendingIntents carry SendMsg and
        // DeliverMsg, so each send later triggers the two receivers.
        phones = sharedPreference.getPhones();
        SimNum = sharedPreference.getSimSetting();
        // With no stored phones only a toast appears and nothing is sent. With one phone it is
        // sent straight away without the picker.
        if(phones.size() < 1){
            Toast.makeText(MainActivity.this, R.string.title_enter_phone_number,
                    Toast.LENGTH_SHORT).show();

        }else if(phones.size() == 1){

            SimUtil.sendSMS(getApplicationContext(),SimNum, phones.get(0).getphone(), null, message, PISend, PIDelivered);
            ShowWave();

        }else{

            final ListView phonelistView = dialog.findViewById(R.id.lstphone);
            final Button btn_send_message = dialog.findViewById(R.id.btn_send_message);
            final Button btn_cancle_message = dialog.findViewById(R.id.btn_send_message_cancle);
            // The adapter keeps the chosen numbers in lstSelectedPhone, which the send button
            // reads.
            final SelectPhoneListAdapter adapter = new SelectPhoneListAdapter(getApplicationContext(), phones);

            phonelistView.setAdapter(adapter);
            phonelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Tapping a row flips its radio button and adds or removes that position in
                    // the adapter, keeping the button and the selection list in step.
                    RadioButton rb_isSelected = view.findViewById(R.id.rb_selected_phone);
                    if(rb_isSelected.isChecked()){
                        rb_isSelected.setChecked(false);
                        adapter.removePhoneFromSelectedList(position);
                    }else{
                        rb_isSelected.setChecked(true);
                        adapter.addPhoneToSelectedList(position);
                    }
                }
            });
            btn_cancle_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btn_send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One SMS per selected phone, each restarting the blink; with nothing selected
                    // the dialog just closes.
                    if(adapter.lstSelectedPhone != null){
                        for (String phone : adapter.lstSelectedPhone){
                            SimUtil.sendSMS(getApplicationContext(),SimNum, phone, null, message, PISend, PIDelivered);
                            ShowWave();

                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    // Asks for the password and sends it appended to the message
    private void SendMessageWithPassword(final String message) {
        // The dialog asks for a password of 4 to 8 characters. On success the text sent is the
        // message, a dot and the password, e.g. Constant.LOCK with "1234" becomes Constant.LOCK +
        // ".1234".
        final Dialog dialog = new Dialog(MainActivity.this);
        closeAllDialogs();
        dialogs.add(dialog);
        //Requests that the dialog be shown without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_get_password);

        final Button btn_set_password = dialog.findViewById(R.id.btn_set_password);
        final Button btn_cancel = dialog.findViewById(R.id.btn_set_password_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText txt_Password = dialog.findViewById(R.id.txt_password);

                // Length is counted on the raw text, so spaces count toward the 4 to 8 characters.
                boolean valides = (txt_Password.getText().toString().length() >= 4 && txt_Password.getText().toString().length() <= 8);
                if(!valides){
                    Toast.makeText(MainActivity.this, R.string.err_enter_password,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String passwordString = txt_Password.getText().toString();
                    // SendMessage starts with closeAllDialogs, which already closes this dialog.
                    // With several phones stored, its picker dialog then replaces this one.
                    SendMessage(message+"."+passwordString);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    // Asks for the old and the new password and sends both
    private void SendMessageChangePassword() {
        // Both passwords must be 4 to 8 characters; the old one is checked first, so only the
        // first failing field gets its toast.
        final Dialog dialog = new Dialog(MainActivity.this);
        closeAllDialogs();
        dialogs.add(dialog);
        //Requests that the dialog be shown without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_change_password);
        final Button btn_set_password = dialog.findViewById(R.id.btn_set_password);
        final Button btn_cancel = dialog.findViewById(R.id.btn_set_password_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText txt_Old_Password = dialog.findViewById(R.id.txt_old_password);
                EditText txt_New_Password = dialog.findViewById(R.id.txt_new_password);

                boolean valides = (txt_Old_Password.getText().toString().length() >= 4 && txt_Old_Password.getText().toString().length() <= 8);
                if(!valides){
                    Toast.makeText(MainActivity.this, R.string.err_old_password,
                            Toast.LENGTH_SHORT).show();
                } else {
                    valides = (txt_New_Password.getText().toString().length() >= 4 && txt_New_Password.getText().toString().length() <= 8);
                    if(!valides){
                        Toast.makeText(MainActivity.this, R.string.err_new_password,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String oldpasswordString = txt_Old_Password.getText().toString();
                        String newpasswordString = txt_New_Password.getText().toString();

                        // Sent with no command prefix, only old and new joined by a dot, e.g.
                        // "1234" and "5678" give "1234.5678".
                        SendMessage(oldpasswordString+"."+newpasswordString);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }
    // Asks for the three owner numbers and sends them with the password
    private void SendChargeCodeMessage() {
        // Each owner number must be exactly 11 characters, as the >= 11 and <= 11 checks together
        // require.
        final Dialog dialog = new Dialog(MainActivity.this);
        closeAllDialogs();
        dialogs.add(dialog);
        //Requests that the dialog be shown without a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_get_chargecode);
        final Button btn_set_charge_code = dialog.findViewById(R.id.btn_set_charge_code);
        final Button btn_cancel = dialog.findViewById(R.id.btn_set_charge_code_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_set_charge_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText txt_owner_1 = dialog.findViewById(R.id.txt_owner_1);
                EditText txt_owner_2 = dialog.findViewById(R.id.txt_owner_2);
                EditText txt_owner_3 = dialog.findViewById(R.id.txt_owner_3);

                boolean valides = (txt_owner_1.getText().toString().length() >= 11 && txt_owner_1.getText().toString().length() <= 11);
                if(!valides){
                    Toast.makeText(MainActivity.this, R.string.err_enter_owner_1,
                            Toast.LENGTH_SHORT).show();
                } else {
                    valides = (txt_owner_2.getText().toString().length() >= 11 && txt_owner_2.getText().toString().length() <= 11);
                    if(!valides){
                        Toast.makeText(MainActivity.this, R.string.err_enter_owner_2,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        valides = (txt_owner_3.getText().toString().length() >= 11 && txt_owner_3.getText().toString().length() <= 11);
                        if(!valides){
                            Toast.makeText(MainActivity.this, R.string.err_enter_owner_3,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Entries A, B and C become "A.B.C". The password dialog then appends
                            // its own dot and password, so the final text is "A.B.C.password" with
                            // no command prefix.
                            String ownerCode = txt_owner_1.getText().toString()+"."+ txt_owner_2.getText().toString()+"."+ txt_owner_3.getText().toString();
                            // Opening the password dialog runs closeAllDialogs, which already
                            // closes this dialog before the dismiss below.
                            SendMessageWithPassword(ownerCode);
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        dialog.show();
    }
    /**
     * Called before each new dialog is recorded and before PhoneActivity opens, so at most one of
     * these dialogs is on screen.
     */
    public void closeAllDialogs() {
        for(Dialog d : dialogs) {
            if (d.isShowing())
                d.dismiss();
        }
    }
//---when the SMS has been sent---
    private class SendReceiver extends BroadcastReceiver
    {
        /**
         * Reads the result code set for the SendMsg broadcast: RESULT_OK shows the success toast,
         * RESULT_CANCELED the failure toast, and any other code shows nothing.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Toast.makeText(getBaseContext(), "دستور با موفقیت ارسال شد",
                            Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_CANCELED:

                    Toast.makeText(getBaseContext(), "پیام ارسال نشد",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }

    //---when the SMS has been delivered---
    private class DeliverReceiver extends BroadcastReceiver
    {
        /**
         * Same scheme for the DeliverMsg broadcast: RESULT_OK shows the delivered toast,
         * RESULT_CANCELED the stopped toast, and other codes are ignored.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Toast.makeText(getBaseContext(), "دستور با موفقیت تحویل داده شد",
                            Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_CANCELED:

                    Toast.makeText(getBaseContext(), "توقف در ارسال پیام",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }
}
