/*
 * Builds PhoneActivity with Robolectric in registration or edit mode and seeds the saved phone
 * list through SharedPreference. It sets SIM states on the shadow TelephonyManager and checks the
 * list rows, the add and edit checks, the SIM choice, saving and cancelling. savePhones is also
 * used by MainActivityTest and RepliesTest to seed the list before their own activities start.
 * Rows are read through the adapter's getView, so the tests see each row's bound text directly.
 */
package com.lanraren.fullapp.simcarteloffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanraren.fullapp.simcarteloffline.Adapter.PhoneListAdapter;
import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The phone list screen as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes its arguments in pairs, name then phone, so ("Home", "09120000001") makes one entry;
     * an odd count throws when the missing last phone is read.
     */
    static void savePhones(String... nameThenPhone) {
        List<PhoneNumber> phones = new ArrayList<>();
        for (int i = 0; i < nameThenPhone.length; i += 2) {
            PhoneNumber p = new PhoneNumber();
            p.setName(nameThenPhone[i]);
            p.setphone(nameThenPhone[i + 1]);
            phones.add(p);
        }
        // Stores the list in the app's shared preferences, where the activities under test read it
        // when they start.
        new SharedPreference(RuntimeEnvironment.getApplication()).RefreshList(phones);
    }

    private PhoneActivity open(boolean registration) {
        // IsRegistration picks the mode: true for first-time registration, false for editing, and
        // the mode changes where cancel leads.
        Intent intent = new Intent(app, PhoneActivity.class).putExtra("IsRegistration", registration);
        return Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
    }

    private void simStates(int sim1, int sim2) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot indices 0 and 1 are the ones TelephonyInfo reads for SIM 1 and SIM 2.
        shadowOf(tm).setSimState(0, sim1);
        shadowOf(tm).setSimState(1, sim2);
    }

    private static View row(PhoneActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_phone);
        // populateItems makes the shadow list build its rows. getView with no view to reuse then
        // builds a fresh row for that position.
        shadowOf(list).populateItems();
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(PhoneActivity activity, int position) {
        View row = row(activity, position);
        // The name and number are joined with a space, as in "Home 09120000001", so one assertion
        // checks both.
        return ((TextView) row.findViewById(R.id.txt_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_phone)).getText();
    }

    private static void add(PhoneActivity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.txt_add_name)).setText(name);
        ((EditText) activity.findViewById(R.id.txt_add_phone)).setText(phone);
        // The activity checks the two fields and then either shows an error toast or adds a row.
        activity.findViewById(R.id.img_btn_add).performClick();
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void editModeListsSavedPhonesByNameAndNumber() {
        savePhones("Home", "09120000001", "Work", "09120000002");
        PhoneActivity activity = open(false);
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_phone)).getAdapter().getCount());
        assertEquals("Home 09120000001", rowText(activity, 0));
        assertEquals("Work 09120000002", rowText(activity, 1));
        PhoneListAdapter adapter = (PhoneListAdapter) ((ListView) activity.findViewById(R.id.list_phone)).getAdapter();
        adapter.add(new PhoneNumber());
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void addTakesElevenDigitsAndAShortNameThenResetsTheFields() {
        PhoneActivity activity = open(true);
        // Ten digits fail the eleven-digit rule.
        add(activity, "Car", "0912345678");
        assertEquals(text(R.string.err_phone_format), ShadowToast.getTextOfLatestToast());
        add(activity, "", "09123456789");
        assertEquals(text(R.string.err_phone_name_format), ShadowToast.getTextOfLatestToast());
        // An empty name and a sixteen-character name both get the name error, and none of these
        // three attempts adds a row.
        add(activity, "Sixteen letters!", "09123456789");
        assertEquals(text(R.string.err_phone_name_format), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_phone)).getAdapter().getCount());

        add(activity, "Car", "09123456789");
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_phone)).getAdapter().getCount());
        assertEquals("Car 09123456789", rowText(activity, 0));
        assertEquals("", ((EditText) activity.findViewById(R.id.txt_add_name)).getText().toString());
        // After a good add the name clears, but the phone field resets to "09" rather than to
        // empty.
        assertEquals("09", ((EditText) activity.findViewById(R.id.txt_add_phone)).getText().toString());
    }

    @Test
    public void tapOnARowEditsItWithTheSameChecksAndCancelLeavesIt() {
        savePhones("Home", "09120000001");
        PhoneActivity activity = open(false);
        ListView list = activity.findViewById(R.id.list_phone);

        // Tapping a row opens an edit dialog already filled with that row's name and number.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txt_edit_phone_name);
        EditText phone = dialog.findViewById(R.id.txt_edit_phone);
        assertEquals("Home", name.getText().toString());
        assertEquals("09120000001", phone.getText().toString());
        phone.setText("0912");
        dialog.findViewById(R.id.btn_edit_phone_done).performClick();
        assertEquals(text(R.string.err_phone_format), ShadowToast.getTextOfLatestToast());
        // A bad number keeps the dialog open with the same phone error that add gives. Cancel then
        // leaves the row unchanged.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_edit_phone_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Home 09120000001", rowText(activity, 0));

        shadowOf(list).performItemClick(0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_edit_phone_name)).setText("Office");
        ((EditText) dialog.findViewById(R.id.txt_edit_phone)).setText("09129999999");
        dialog.findViewById(R.id.btn_edit_phone_done).performClick();
        assertFalse(dialog.isShowing());
        // Done with valid fields closes the dialog and rewrites the same row in place.
        assertEquals("Office 09129999999", rowText(activity, 0));
    }

    @Test
    public void deleteImageRemovesItsRow() {
        savePhones("Home", "09120000001", "Work", "09120000002");
        PhoneActivity activity = open(false);
        // Each row has its own delete image; removing row 0 moves Work up to position 0.
        row(activity, 0).findViewById(R.id.imgbtn_delete).performClick();
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_phone)).getAdapter().getCount());
        assertEquals("Work 09120000002", rowText(activity, 0));
    }

    @Test
    public void simChoiceShowsWithBothSimsOrOnlySim2AndHidesOtherwise() {
        // Saved setting 2 checks rb_sim1, because the radio buttons are numbered from 0 and the
        // setting from 1.
        new SharedPreference(app).saveSimSetting(2);
        simStates(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY);
        PhoneActivity both = open(false);
        assertEquals(View.VISIBLE, both.findViewById(R.id.lyt_sim).getVisibility());
        assertFalse(((RadioButton) both.findViewById(R.id.rb_sim0)).isChecked());
        assertTrue(((RadioButton) both.findViewById(R.id.rb_sim1)).isChecked());

        // With only SIM 2 ready, the choice still shows, with SIM 2 checked and SIM 1's button
        // disabled. With only SIM 1 ready, the whole layout is gone.
        simStates(TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_READY);
        PhoneActivity onlySim2 = open(false);
        assertEquals(View.VISIBLE, onlySim2.findViewById(R.id.lyt_sim).getVisibility());
        assertTrue(((RadioButton) onlySim2.findViewById(R.id.rb_sim1)).isChecked());
        assertFalse(onlySim2.findViewById(R.id.rb_sim0).isEnabled());

        simStates(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(View.GONE, open(false).findViewById(R.id.lyt_sim).getVisibility());
    }

    @Test
    public void saveRefusesAnEmptyListElseStoresPhonesRegistrationAndSim() {
        simStates(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY);
        PhoneActivity activity = open(true);
        // An empty list is not saved: a toast appears and the screen stays open.
        activity.findViewById(R.id.btn_refresh_shpr).performClick();
        assertEquals(text(R.string.err_phone_Count), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        add(activity, "Car", "09123456789");
        ((RadioButton) activity.findViewById(R.id.rb_sim1)).setChecked(true);
        activity.findViewById(R.id.btn_refresh_shpr).performClick();
        assertTrue(activity.isFinishing());
        // Reading the preferences file directly checks the stored form: a JSON array of objects
        // with name and phone keys.
        String json = app.getSharedPreferences("LANRAREN", Context.MODE_PRIVATE).getString("NUMBER", null);
        assertEquals("[{\"name\":\"Car\",\"phone\":\"09123456789\"}]", json);
        SharedPreference saved = new SharedPreference(app);
        assertEquals("09123456789", saved.getPhones().get(0).getphone());
        assertTrue(saved.isRegister());
        // Checking rb_sim1 saves SIM setting 2.
        assertEquals(2, saved.getSimSetting());

        // With no SIM ready the choice is hidden, and saving the list keeps the stored SIM.
        simStates(TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_ABSENT);
        open(false).findViewById(R.id.btn_refresh_shpr).performClick();
        assertEquals(2, saved.getSimSetting());
    }

    @Test
    public void cancelGoesBackInEditModeAndOnToLoginInRegistration() {
        PhoneActivity edit = open(false);
        edit.findViewById(R.id.btn_refresh_shpr_cancle).performClick();
        assertTrue(edit.isFinishing());
        // Edit mode only finishes, returning to whatever screen opened it.
        assertEquals(null, shadowOf(edit).getNextStartedActivity());

        PhoneActivity registration = open(true);
        registration.findViewById(R.id.btn_refresh_shpr_cancle).performClick();
        assertTrue(registration.isFinishing());
        // Cancelling registration starts LoginActivity, which passes straight on to MainActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
    }
}
