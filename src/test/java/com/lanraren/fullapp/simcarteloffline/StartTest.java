/*
 * Drives the app's start-up flow under Robolectric in a single test. The launcher activity
 * forwards to the main screen and finishes. The main screen then requests five permissions with
 * request code 1, and once all are granted it opens the phone screen flagged for registration.
 * Each step's intent feeds the next, so the steps must run in this order.
 */
package com.lanraren.fullapp.simcarteloffline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The launcher through the main screen's permission request to the phone registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWhichAsksPermissionsThenRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pops the intent that the login activity started during setup, which lets the main screen
        // be built from it.
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        String[] five = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(1, request.requestCode);
        assertArrayEquals(five, request.requestedPermissions);
        System.out.println("MainActivity started and asked for " + String.join(", ", five));

        // Grants the permissions on the application shadow first, so the application's permission
        // state matches the all-granted results passed to the callback.
        shadowOf(app).grantPermissions(five);
        int g = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(1, five, new int[]{g, g, g, g, g});
        Intent toPhones = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), toPhones.getComponent().getClassName());
        // The false default makes a missing extra fail the assertion.
        assertTrue(toPhones.getBooleanExtra("IsRegistration", false));
        System.out.println("Permissions granted, no phones saved: PhoneActivity opened for registration");
    }
}
