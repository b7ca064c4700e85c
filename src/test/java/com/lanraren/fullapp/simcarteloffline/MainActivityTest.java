/*
 * Drives MainActivity through Robolectric by dispatching touches onto the remote picture. It then
 * checks the drawable tag, the dialogs that follow, the SMS recorded by the shadow SmsManager, and
 * the toasts. Each test saves its phone list through PhoneActivityTest.savePhones and only then
 * builds the activity, so the activity starts with those phones. touch maps a button's block to a
 * point in the 240x400 map and scales it to the view's real size. Every dispatch idles the main
 * looper for 50 ms, so posted work runs before the test asserts.
 */
package com.lanraren.fullapp.simcarteloffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanraren.fullapp.simcarteloffline.Adapter.SelectPhoneListAdapter;
import com.lanraren.fullapp.simcarteloffline.DataMember.PhoneNumber;
import com.lanraren.fullapp.simcarteloffline.Utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;


import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The remote's buttons, touched on the drawn picture, and the SMS that each sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    // The buttons' blocks in the 240x400 colour map, as drawn: three to a row, Phone list alone below.
    private static final int LOCK = 0, UNLOCK = 1, TRUNK = 2, LAMP = 3, ALARM = 4, SHOCK = 5, START = 6,
            ON = 7, OFF = 8, GPS = 9, AIR_TIME = 10, CHARGE = 11, PHONE_LIST = 12;

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void grantPermissionsAndForgetSentSms() {
        // Clearing first means that lastSms() returning null reflects only what this test sent.
        sms().clearLastSentTextMessageParams();
        // Granted before any activity is built, so the activity starts with these permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void start(String... nameThenPhone) {
        // The phones are stored before setup so the activity can read them as it starts; calling
        // with no arguments stores an empty list.
        PhoneActivityTest.savePhones(nameThenPhone);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void touch(int action, int block) {
        View image = activity.findViewById(R.id.image);
        // Blocks run three to a row, so block 5 (SHOCK) is column 2, row 1, while PHONE_LIST is
        // pinned to column 1 of row 4. The centre in map units is (45 + 75 * column, 70 + 70 *
        // row), which puts SHOCK at (195, 140).
        int column = block == PHONE_LIST ? 1 : block % 3, row = block == PHONE_LIST ? 4 : block / 3;
        // Multiplying by width / 240 and height / 400 turns map units into view pixels, so the
        // touch lands on the same button whatever size the layout gives the image.
        touchAt(action, (45 + column * 75) * image.getWidth() / 240f, (70 + row * 70) * image.getHeight() / 400f);
    }

    /** Through the screen's layout, which hands the rest of a gesture only to the view that claimed its DOWN. */
    private void touchAt(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ((View) activity.findViewById(R.id.image).getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Advancing 50 ms of looper time lets runnables posted by the touch handling, such as the
        // image swap, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void press(int block) {
        // A DOWN then an UP on the same block makes a tap. Tests that need to see the pressed
        // image call touch directly instead.
        touch(MotionEvent.ACTION_DOWN, block);
        touch(MotionEvent.ACTION_UP, block);
    }

    private static ShadowSmsManager sms() {
        // Only sends that go through the default manager are recorded here. A send through a
        // per-subscription manager lands in that manager's own shadow.
        return shadowOf(SmsManager.getDefault());
    }

    private static String lastSms() {
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        // Joined as "number:text" so that one assertEquals checks both parts; null means nothing
        // has been sent since the last clear.
        return sent == null ? null : sent.getDestinationAddress() + ":" + sent.getText();
    }

    private static Dialog fill(int id, String text) {
        // This is the most recently shown dialog, so fill must come after the press that opens it.
        // It returns the dialog so the caller can click a button in the same chain.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id)).setText(text);
        return dialog;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downShowsTheButtonPressedAndUpShowsTheRemoteAgain() {
        start("Car", "09120000001");
        View image = activity.findViewById(R.id.image);
        touch(MotionEvent.ACTION_DOWN, LOCK);
        // The image's tag holds the drawable resource now shown, which is how the test reads which
        // picture is on screen.
        assertEquals(R.drawable.lock_press, image.getTag());
        touch(MotionEvent.ACTION_UP, LOCK);
        assertEquals(R.drawable.bg, image.getTag());

        // Lifted past the picture's right edge: no button, and the remote shows again.
        touch(MotionEvent.ACTION_DOWN, LAMP);
        // The UP lands 20 pixels past the image, so no block matches it; nothing is sent, yet the
        // idle picture still returns.
        touchAt(MotionEvent.ACTION_UP, image.getWidth() + 20, image.getHeight() / 2f);
        assertEquals(R.drawable.bg, image.getTag());
        assertNull(lastSms());
    }

    @Test
    public void directCommandsGoStraightOutAndTheSignalBlinks() {
        start("Car", "09120000001");
        // Paused frames hold the blink at its start so that it can be seen, then run it to its end.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] blocks = {LAMP, AIR_TIME, SHOCK, GPS};
        String[] commands = {"Auxp", "AirTime", "Shock", "Gps"};
        for (int i = 0; i < blocks.length; i++) {
            press(blocks[i]);
            // These four buttons send their bare command word with no dialog and no password; for
            // example, LAMP sends "Auxp".
            assertEquals("09120000001:" + commands[i], lastSms());
        }
        View wifi = activity.findViewById(R.id.img_wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, wifi.getVisibility());
        ShadowChoreographer.setPaused(false);
        // Five seconds of unpaused time lets the blink run to its end, and the icon is then left
        // invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, wifi.getVisibility());
    }

    @Test
    public void passwordCommandsSendCommandDotPasswordOfFourToEight() {
        start("Car", "09120000001");
        press(LOCK);
        // Three digits break the four-to-eight rule and only raise a toast. Nine digits, tried
        // next, also send nothing.
        fill(R.id.txt_password, "123").findViewById(R.id.btn_set_password).performClick();
        assertEquals(app.getString(R.string.err_enter_password), toast());
        fill(R.id.txt_password, "123456789").findViewById(R.id.btn_set_password).performClick();
        assertNull(lastSms());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the password dialog without sending.
        dialog.findViewById(R.id.btn_set_password_cancel).performClick();
        assertFalse(dialog.isShowing());

        int[] blocks = {UNLOCK, TRUNK, LOCK, ALARM, ON, OFF};
        String[] commands = {"Unlock", "Trunk", "Lock", "Alarm", "On", "Off"};
        for (int i = 0; i < blocks.length; i++) {
            press(blocks[i]);
            fill(R.id.txt_password, "1234").findViewById(R.id.btn_set_password).performClick();
            // Each button sends its command word, a dot, then the password; for example, UNLOCK
            // with 1234 gives "Unlock.1234".
            assertEquals("09120000001:" + commands[i] + ".1234", lastSms());
        }
    }

    @Test
    public void chargeTakesThreeOwnerNumbersThenThePassword() {
        start("Car", "09120000001");
        press(CHARGE);
        int[] owners = {R.id.txt_owner_1, R.id.txt_owner_2, R.id.txt_owner_3};
        int[] errors = {R.string.err_enter_owner_1, R.string.err_enter_owner_2, R.string.err_enter_owner_3};
        for (int i = 0; i < 3; i++) {
            // The owner fields are checked in order. A four-digit number in field i gives field
            // i's own error, and a valid eleven-digit number is then filled in so that the next
            // click moves on to field i + 1.
            fill(owners[i], "0912").findViewById(R.id.btn_set_charge_code).performClick();
            assertEquals(app.getString(errors[i]), toast());
            fill(owners[i], "0912000000" + (i + 1));
        }
        // With all three owners valid, the click opens the password dialog instead of sending.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_charge_code).performClick();
        fill(R.id.txt_password, "5555").findViewById(R.id.btn_set_password).performClick();
        // The owners and the password are joined with dots, in field order, and sent to the saved
        // car number.
        assertEquals("09120000001:09120000001.09120000002.09120000003.5555", lastSms());
    }

    @Test
    public void startSendsOldDotNewPassword() {
        start("Car", "09120000001");
        press(START);
        // A two-digit old password fails first. A nine-digit new password then gets its own error,
        // and still nothing is sent.
        fill(R.id.txt_old_password, "12").findViewById(R.id.btn_set_password).performClick();
        assertEquals(app.getString(R.string.err_old_password), toast());
        fill(R.id.txt_old_password, "1234");
        fill(R.id.txt_new_password, "123456789").findViewById(R.id.btn_set_password).performClick();
        assertEquals(app.getString(R.string.err_new_password), toast());
        assertNull(lastSms());
        fill(R.id.txt_new_password, "5678").findViewById(R.id.btn_set_password).performClick();
        // The old and new passwords are joined with a dot, with no command word in front.
        assertEquals("09120000001:1234.5678", lastSms());
    }

    @Test
    public void phoneListButtonOpensThePhoneListInEditMode() {
        start("Car", "09120000001");
        press(PHONE_LIST);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes this check meaningful: the extra has to be present and false
        // for the assertion to pass.
        assertFalse(intent.getBooleanExtra("IsRegistration", true));
    }

    @Test
    public void withNoPhoneSavedOnlyAHintShows() {
        start();
        press(LAMP);
        // With no phone saved, the hint toast is the only result and no SMS goes out.
        assertEquals(app.getString(R.string.title_enter_phone_number), toast());
        assertNull(lastSms());
    }

    @Test
    public void oneSavedPhoneGetsTheSmsThroughTheSavedSim() {
        // One active subscription, id 7, sits in slot index 1, which SimUtil looks up for SIM
        // setting 2 (2 - 1 = 1).
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(
                Collections.singletonList(SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo()));
        start("Car", "09120000001");
        // The setting is saved after the activity is built, so the send has to read it at the
        // moment of the press.
        new SharedPreference(app).saveSimSetting(2);
        press(GPS);
        // The default manager records nothing here, because the SMS went through subscription 7's
        // manager.
        assertNull(lastSms());
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(7)).getLastSentTextMessageParams();
        assertEquals("09120000001", sent.getDestinationAddress());
        assertEquals("Gps", sent.getText());
    }

    @Test
    public void withSeveralPhonesEachCheckedRowGetsOneSmsAndCancelSendsNone() {
        start("Car", "09120000001", "Home", "09120000002", "Work", "09120000003");
        press(GPS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the phone chooser without sending to anyone.
        dialog.findViewById(R.id.btn_send_message_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertNull(lastSms());

        press(GPS);
        dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lstphone);
        shadowOf(list).populateItems();
        // Clicking rows 0, 1 and 2, then row 1 again, toggles row 1 back off and leaves the first
        // and third phones chosen.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        dialog.findViewById(R.id.btn_send_message).performClick();
        assertFalse(dialog.isShowing());
        // Only the last send is kept by the shadow, so the third phone's message shows here. The
        // adapter's list confirms that both phones were chosen, in click order.
        assertEquals("09120000003:Gps", lastSms());
        SelectPhoneListAdapter adapter = (SelectPhoneListAdapter) list.getAdapter();
        assertEquals(Arrays.asList("09120000001", "09120000003"), adapter.lstSelectedPhone);
        // Calling add on the adapter raises its count from three rows to four.
        adapter.add(new PhoneNumber());
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void scrolledRowsShowOnlyTheChosenPhonesChecked() {
        String[] phones = new String[40];
        for (int i = 0; i < 20; i++) {
            phones[2 * i] = "Car " + i;
            // The two-digit suffix keeps every number at eleven digits: 09120000000 to
            // 09120000019.
            phones[2 * i + 1] = String.format("091200000%02d", i);
        }
        start(phones);
        press(GPS);
        // Laid out in the dialog's own window, so only some rows fit and scrolling recycles them.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstphone);
        // Only row 0 is checked. The list then scrolls three row heights down, so the recycled
        // views show whether each row's check follows its own phone.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.scrollListBy(list.getChildAt(0).getHeight() * 3);
        shadowOf(Looper.getMainLooper()).idle();
        // This guards that the scroll really moved; otherwise the loop below would look at row 0,
        // which is checked.
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((RadioButton) list.getChildAt(i).findViewById(R.id.rb_selected_phone)).isChecked());
        }
    }

    @Test
    public void sendAndDeliveryResultsShowTheirToasts() {
        start("Car", "09120000001");
        String[][] expected = {
                {"SMS_SEND", "دستور با موفقیت ارسال شد", "پیام ارسال نشد"},
                {"SMS_DELIVERED", "دستور با موفقیت تحویل داده شد", "توقف در ارسال پیام"}};
        for (String[] e : expected) {
            int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
            for (int i = 0; i < 2; i++) {
                // The initial result code of the ordered broadcast is read as the outcome.
                // RESULT_OK gives the success toast and RESULT_CANCELED gives the failure toast.
                activity.sendOrderedBroadcast(new Intent(e[0]), null, null, null, codes[i], null, null);
                shadowOf(Looper.getMainLooper()).idle();
                // The action string is passed as the assertion message, so a failure names the
                // broadcast that failed.
                assertEquals(e[0], e[i + 1], toast());
            }
        }
    }
}
