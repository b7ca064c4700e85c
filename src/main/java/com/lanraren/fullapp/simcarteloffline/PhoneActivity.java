/*
 * Lets the user build a list of named phone numbers, pick which SIM to use when two are present,
 * and save both through SharedPreference. onCreate loads the list once into the phones field,
 * which is handed to the adapter. The add button and the edit dialog change that list in memory
 * and refresh the adapter, and only the save button persists it through RefreshList before
 * finishing. The cancel button opens LoginActivity when the Key_IsRegistration extra is true or
 * absent, and otherwise goes back.
 */
package com.lanraren.fullapp.simcarteloffline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanraren.fullapp.simcarteloffline.Adapter.PhoneListAdapter;
import com.lanraren.fullapp.simcarteloffline.Const.Constant;
import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;
import com.lanraren.fullapp.simcarteloffline.Utility.TelephonyInfo;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PhoneActivity extends AppCompatActivity {

    ImageView btnAddPhone;

    Button btnRefreshShrPref;
    EditText txtName;
    EditText txtPhone;
    SharedPreference sharedPreference;
    ListView phoneListView;
    Button btnRefreshShrPrefCancle;
    LinearLayout lytSim;
    RadioButton rbgSim0;
    RadioButton rbgSim1;

    PhoneListAdapter phoneListAdapter;
    /**
     * Replaced by the stored list in onCreate, which may be null; in that case no adapter or item
     * listener is attached.
     */
    List<PhoneNumber> phones = new ArrayList<PhoneNumber>();


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so the activity's views go through its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        // Defaults to true when the extra is missing, so the cancel button then opens
        // LoginActivity.
        final Boolean IsReg = getIntent().getBooleanExtra(Constant.Key_IsRegistration, true);

        sharedPreference = new SharedPreference(getApplicationContext());

        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

        txtName = findViewById(R.id.txt_add_name);
        txtPhone = findViewById(R.id.txt_add_phone);
        // Places the cursor after any preset text in the phone field.
        txtPhone.setSelection(txtPhone.getText().length());

        btnAddPhone = findViewById(R.id.img_btn_add);
        btnRefreshShrPref = findViewById(R.id.btn_refresh_shpr);
        btnRefreshShrPrefCancle = findViewById(R.id.btn_refresh_shpr_cancle);

        lytSim = findViewById(R.id.lyt_sim);
        rbgSim0 = findViewById(R.id.rb_sim0);
        rbgSim1 = findViewById(R.id.rb_sim1);

        // Stored values 1 and 2 select the first and second SIM, and the save button below writes
        // them.
        int readSimSetting = sharedPreference.getSimSetting();


        // With both SIMs ready, the chooser is shown and preset from the stored choice. Any other
        // stored value only shows a toast and leaves both buttons as the layout sets them.
        if (telephonyInfo.isSIM1Ready() && telephonyInfo.isSIM2Ready()) {

            lytSim.setVisibility(View.VISIBLE);
            switch (readSimSetting) {
                case 1:
                    rbgSim0.setChecked(true);
                    break;
                case 2:
                    rbgSim1.setChecked(true);
                    break;
                default:
                    Toast.makeText(PhoneActivity.this, R.string.err_no_sim_setting, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // With only the second SIM ready, the chooser is shown but locked to it. In other SIM
        // states the chooser's visibility is left to the layout.
        if (telephonyInfo.isSIM1Ready() == false && telephonyInfo.isSIM2Ready() == true) {
            lytSim.setVisibility(View.VISIBLE);
            rbgSim1.setChecked(true);
            rbgSim0.setEnabled(false);
        }

        phones = sharedPreference.getPhones();
        phoneListView = findViewById(R.id.list_phone);

        if (phones != null) {
            phoneListAdapter = new PhoneListAdapter(getApplicationContext(), phones);
            phoneListView.setAdapter(phoneListAdapter);
            phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row's position indexes the same list the adapter shows, so the
                    // edit dialog replaces that exact entry.
                    showEditBox(phones.get(position), position);
                }
            });
        }
        btnAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A phone must be exactly 11 characters and a name 1 to 15 characters; either
                // failure shows a toast and adds nothing.
                if (txtPhone.length() != 11) {
                    Toast.makeText(getApplicationContext(), R.string.err_phone_format, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtName.length() < 1 || txtName.length() > 15) {
                    Toast.makeText(getApplicationContext(), R.string.err_phone_name_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                final PhoneNumber newobj = new PhoneNumber();

                newobj.setName(txtName.getText().toString());
                newobj.setphone(txtPhone.getText().toString());

                // Adds to the in-memory list only; nothing is stored until the save button runs.
                // The fields are then reset, the phone to the default_phone string.
                phones.add(newobj);
                phoneListAdapter.notifyDataSetChanged();
                txtName.setText("");
                txtPhone.setText(R.string.default_phone);

            }
        });

        btnRefreshShrPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null list, which onCreate leaves when nothing is stored, is rejected with the
                // phone-format message, and an empty list with the count message, so an empty list
                // is never saved.
                if (phones == null) {
                    Toast.makeText(getApplicationContext(), R.string.err_phone_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phones.size() < 1) {
                    Toast.makeText(getApplicationContext(), R.string.err_phone_Count, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The choice is written as 0 or 1 before RefreshList and rewritten as 1 or 2
                // afterwards, so the value left stored is 1 or 2, which onCreate's switch reads.
                // If neither button is checked, no setting is written.
                if (rbgSim0.isChecked()) {
                    sharedPreference.saveSimSetting(0);
                } else if (rbgSim1.isChecked()) {
                    sharedPreference.saveSimSetting(1);
                }

                sharedPreference.RefreshList(phones);

                if (rbgSim0.isChecked()) {
                    sharedPreference.saveSimSetting(1);
                } else if (rbgSim1.isChecked()) {
                    sharedPreference.saveSimSetting(2);
                }

                finish();
            }
        });

        btnRefreshShrPrefCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two checks are exclusive, so exactly one branch runs. Without the flag,
                // onBackPressed returns to the previous screen; with it, LoginActivity is started.
                // finish closes this screen in both cases.
                if (!IsReg) {
                    onBackPressed();
                    finish();
                }
                if (IsReg) {
                    Intent intent = new Intent(v.getContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();

                }
            }
        });


    }

    /**
     * Opens a modal dialog prefilled with the entry at position. Accepting builds a new
     * PhoneNumber and stores it at the same index, and cancelling changes nothing.
     */
    private void showEditBox(final PhoneNumber obj, final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it, so only its two buttons end the edit.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_edit_phone);

        final EditText txtEditPhoneName = dialog.findViewById(R.id.txt_edit_phone_name);
        final EditText txtEditPhone = dialog.findViewById(R.id.txt_edit_phone);

        txtEditPhoneName.setText(obj.getName());
        txtEditPhone.setText(obj.getphone());

        Button btnAccept = dialog.findViewById(R.id.btn_edit_phone_done);
        Button btnCancle = dialog.findViewById(R.id.btn_edit_phone_cancle);


        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same rules as adding: an 11-character phone and a name of 1 to 15
                // characters.
                if (txtEditPhone.length() != 11) {
                    Toast.makeText(getApplicationContext(), R.string.err_phone_format, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtEditPhoneName.length() < 1 || txtEditPhoneName.length() > 15) {
                    Toast.makeText(getApplicationContext(), R.string.err_phone_name_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                PhoneNumber item = new PhoneNumber();
                item.setName(txtEditPhoneName.getText().toString());
                item.setphone(txtEditPhone.getText().toString());
                // Only the in-memory list changes; the edit is stored only if the save button
                // later runs.
                phones.set(position, item);
                phoneListAdapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
