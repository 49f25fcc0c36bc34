/*
 * Checks MainActivity, the card-number sign-in screen. A known card opens InfoActivity with the
 * driver's id, name and card, a stored driverId skips the form, and no session sends the user to
 * SettingsActivity. It also checks that a repeating sync alarm is scheduled and that refused
 * location permission brings up a dialog. setUp stores driver 7 with card 12345, the only row the
 * sign-in can match, and tests that need a session call Fleet.signIn first.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.example.ppetrov.upfleet.models.EMPLOYEE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Fleet.start();
        new DBHelper(Fleet.app()).createEmployee(new EMPLOYEE(7, "12345", "Иван Петров"));
    }

    /**
     * Types the card, presses sign-in and returns the latest toast.
     */
    private String signInWith(MainActivity activity, String card) {
        ((EditText) activity.findViewById(R.id.cardNumber)).setText(card);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void storedCardNumberOpensInfoActivity() throws Exception {
        Fleet.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        signInWith(activity, "12345");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("driverId", -1));
        assertEquals("Иван Петров", started.getStringExtra("driverName"));
        assertEquals("12345", started.getStringExtra("driverCardNumber"));
        // Sign-in also stores the driver id, the preference that resumeSignsTheStoredDriverInAgain
        // seeds by hand.
        assertEquals(7, Fleet.prefs().getInt("driverId", -1));
    }

    @Test
    public void wrongCardNumbersAreRefused() throws Exception {
        Fleet.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Three distinct refusals: 123456 as an invalid card, an empty field, and 999 as matching
        // no driver; none of them starts a screen.
        assertEquals("Невалиден картов номер!", signInWith(activity, "123456"));
        assertEquals("Моля въведете картов номер !", signInWith(activity, ""));
        assertEquals("Няма шофьор с такъв картов номер !", signInWith(activity, "999"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resumeSignsTheStoredDriverInAgain() throws Exception {
        Fleet.signIn();
        // With a session and a stored driverId of 7, the activity opens InfoActivity by itself
        // during setup.
        Fleet.prefs().edit().putInt("driverId", 7).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutSessionSettingsOpen() {
        // No Fleet.signIn here, so there is no session.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void schedulesTheFiveMinuteSync() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 1000 * 60 * 5 = 300000 ms, a five-minute repeat, and the alarm's pending intent targets
        // ProcessTimerReceiver.
        assertEquals(1000 * 60 * 5, alarm.getIntervalMs());
        assertEquals(ProcessTimerReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void deniedLocationShowsNoAccessDialog() {
        // The permission is denied before the activity is built, so its startup check finds it
        // missing and requests it with code 3.
        shadowOf(Fleet.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Location and phone state are both reported denied to trigger the dialog.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
