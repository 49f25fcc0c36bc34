/*
 * Robolectric tests of the active-task screen. setUp stores vehicle 1 with readings 1000 and 50
 * and task 31, then marks that task as in work through Utills' static fields. open writes the
 * chosen vehicle and track to preferences before building the activity. The tests drive the end
 * dialog's fields and buttons and then read the stored work, the vehicle's readings and the
 * tracked distance.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ppetrov.upfleet.models.TASK;
import com.example.ppetrov.upfleet.models.TASK_WORK;
import com.example.ppetrov.upfleet.models.VEHICLE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActiveTaskTest {
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Fleet.start resets Utills.inWorkTaskId to -1, so it must run before the two assignments
        // below.
        Fleet.start();
        db = new DBHelper(Fleet.app());
        db.createVehicle(new VEHICLE(1, 0, "Камион MAN", "СВ1234АВ", "odometer", 1000, 50));
        db.createTask(new TASK(31, "Доставка на материали", "T-031", "Доставка София", 1, 1, "active", 0));
        Utills.inWorkTaskId = 31;
        Utills.taskInWork = true;
    }

    private static ActiveTask open(String track) {
        // commit writes synchronously, unlike apply, so the activity built on the next line
        // already sees the vehicle and its track.
        Fleet.prefs().edit().putInt("vehicle", 1).putString("vehicle_consuption_track", track).commit();
        return Robolectric.buildActivity(ActiveTask.class).setup().get();
    }

    private static View endDialog(ActiveTask activity) {
        activity.findViewById(R.id.btn_end).performClick();
        // This is the latest dialog's own view tree; ids such as et_km are looked up there, not on
        // the screen behind it.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void endingOdometerTaskStoresWorkAndVehicleOdometer() {
        ActiveTask activity = open("odometer");
        View screen = activity.getWindow().getDecorView();
        assertEquals("Доставка София", text(screen, R.id.et_task_name));
        // The vehicle's odometer of 1000 is shown as a float, which gives "1000.0".
        assertEquals("1000.0", text(screen, R.id.et_km));

        View dialog = endDialog(activity);
        assertEquals("1000.0", text(dialog, R.id.et_km));
        ((EditText) dialog.findViewById(R.id.et_km)).setText("");
        // An empty reading only raises a toast; no work row is written.
        click(dialog, R.id.btn_end_task);
        assertEquals("Моля въведете показание !", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getTasksWork().isEmpty());

        ((EditText) dialog.findViewById(R.id.et_km)).setText("1000.0");
        // The step button adds one: 1000.0 becomes 1001.0.
        click(dialog, R.id.button);
        assertEquals("1001.0", text(dialog, R.id.et_km));
        click(dialog, R.id.btn_end_task);

        assertEquals(1, db.getTasksWork().size());
        TASK_WORK work = db.getTasksWork().get(0);
        assertEquals(31, work.getTask_id());
        assertFalse(work.getStart_time().isEmpty());
        assertFalse(work.getEnd_time().isEmpty());
        assertEquals(1000f, work.getOdometer_start(), 0);
        assertEquals(1001f, work.getOdometer_end(), 0);
        // Index 0 is the odometer, now raised to the end reading of the finished work.
        assertEquals(1001f, db.getLastDataForVehicleById(1).get(0), 0);
        assertFalse(Utills.taskInWork);
        // Ending the task stops TrackingService as well as clearing taskInWork.
        assertEquals(TrackingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void auxAndCombinedLayoutsStepTheirReadings() {
        View aux = endDialog(open("odometer_aux"));
        // The odometer_aux layout has no km field, only the aux field, which starts at 50.0.
        assertNull(aux.findViewById(R.id.et_km));
        assertEquals("50.0", text(aux, R.id.et_mh));
        click(aux, R.id.vv);
        assertEquals("51.0", text(aux, R.id.et_mh));
        ((EditText) aux.findViewById(R.id.et_mh)).setText("1");
        click(aux, R.id.ss);
        click(aux, R.id.ss);
        // From 1, the first step down gives 0.0 and the second stays at 0.0, not -1.0, so the
        // value does not go below zero.
        assertEquals("0.0", text(aux, R.id.et_mh));

        // The odometer_aux dialog above is never ended, so the only work row is the one this
        // dialog writes.
        View both = endDialog(open("both"));
        click(both, R.id.button3);
        click(both, R.id.vv);
        click(both, R.id.btn_end_task);

        TASK_WORK work = db.getTasksWork().get(0);
        // button3 steps the km down, so 1000 becomes 999, while vv takes the aux reading from 50
        // to 51.
        assertEquals(999f, work.getOdometer_end(), 0);
        assertEquals(50f, work.getMotometer_start(), 0);
        assertEquals(51f, work.getMotometer_end(), 0);
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static double km(TextView distance) {
        // Parsing empty text throws, which is why the test first waits for the distance field to
        // fill.
        return Double.parseDouble(distance.getText().toString());
    }

    @Test
    public void trackedDistanceShowsOnTaskScreen() throws Exception {
        ActiveTask activity = open("odometer");
        // Opening the screen starts TrackingService. The test then builds the service from that
        // same intent so that it runs against this activity.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        LocationManager locationManager = (LocationManager) Fleet.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // standing still, the network fix lies 0.01° of longitude off the GPS fix
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 42.6977, 23.3219));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 42.6977, 23.3319));

        // started a second time, as when another task screen opens
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1).startCommand(0, 2);
        TextView distance = activity.findViewById(R.id.tv_distance);
        // This waits for the first distance to appear, then settles so that further polls have
        // time to run.
        Fleet.waitFor(() -> !distance.getText().toString().isEmpty());
        Fleet.settle();
        // The distance stays 0 although the two providers' fixes lie 0.01° apart and the service
        // was started twice.
        assertEquals(0, km(distance), 0);

        // the next poll, 5 s on, finds the vehicle 0.01° further east: 0.82 km at Sofia's latitude
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 42.6977, 23.3419));
        Fleet.waitFor(() -> km(distance) > 0);
        // At latitude 42.6977, one degree of longitude is about 111.2 km × cos(42.7°) ≈ 81.7 km,
        // so 0.01° is about 0.82 km.
        assertEquals(0.82, km(distance), 0.01);

        service.destroy();
        // Destroying the service removes every location listener it registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 42.6977, 23.3519));
        // 5500 ms is just past the 5 s poll, so any poll still running would have seen the fix
        // moved another 0.01°.
        long nextPoll = System.currentTimeMillis() + 5500;
        Fleet.waitFor(() -> System.currentTimeMillis() > nextPoll);
        // The distance is unchanged at 0.82, so no poll ran after destroy.
        assertEquals(0.82, km(distance), 0.01);
    }
}
