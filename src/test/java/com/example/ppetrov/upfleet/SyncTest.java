/*
 * Covers the background uploads that MainActivity sets up and ProcessTimerReceiver runs. When a
 * network connects, queued fleet issues, task work and category images go to the server, and
 * without one nothing is sent. Each alarm stores a GPS point with the battery level before
 * uploading and refreshing categories. Every test starts signed in with a fresh DBHelper;
 * db.syncDataFromDB() serves as the count of queued rows, 1 with one unsent task work and 0 once
 * the queue is sent.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.FLEET_IMAGE;
import com.example.ppetrov.upfleet.models.FLEET_ISSUE;
import com.example.ppetrov.upfleet.models.TASK_WORK;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * The background uploads: on a new connection (NetworkStateChecker, as MainActivity registers it)
 * and on the 5-minute alarm (ProcessTimerReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        Fleet.start();
        Fleet.signIn();
        db = new DBHelper(Fleet.app());
    }

    /**
     * Writes a JPEG into the app's files directory through Fleet.jpeg and returns its path, so
     * queued rows point at a real file whose deletion can be checked.
     */
    static String photo(String name) throws Exception {
        return Fleet.jpeg(new File(Fleet.app().getFilesDir(), name));
    }

    /**
     * Sets the active network on the shadow ConnectivityManager, then broadcasts
     * CONNECTIVITY_ACTION; null means no active network.
     */
    private void connect(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) Fleet.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Fleet.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void newConnectionUploadsIssuesWorkAndImages() throws Exception {
        String issuePhoto = photo("issue.jpg");
        db.createFleetIssue(new FLEET_ISSUE("Счупено огледало", "Дясно огледало", issuePhoto, 1, 7));
        db.createTaskWork(new TASK_WORK(31, "2026/12/17 09:00:00", "2026/12/17 10:00:00", 2000, 2042, 50, 52, 1, 7));
        db.createFleetImages(new FLEET_IMAGE(11, 1, photo("front.jpg"), 7, "2026/12/17 10:05:00", true));
        // MainActivity is built before connecting, because it registers the receiver the broadcast
        // must reach.
        Robolectric.buildActivity(MainActivity.class).setup();

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // An empty queue means all three rows were sent.
        Fleet.waitFor(() -> db.syncDataFromDB() == 0);
        assertEquals("Дясно огледало", Fleet.received("sendfleetissue", "title", "Счупено огледало").get(0).get("description"));
        // Odometer readings 2000 and 2042 arrive as 2000.0 and 2042.0.
        assertEquals("2042.0", Fleet.received("sendjobwork", "odometerStart", "2000.0").get(0).get("odometerEnd"));
        // The urgent flag is sent as the string true.
        assertEquals("true", Fleet.received("sendcategoryimage", "date", "2026/12/17 10:05:00").get(0).get("is_urgent"));
        // The uploaded issue's photo file is deleted.
        assertFalse(new File(issuePhoto).exists());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        db.createTaskWork(new TASK_WORK(31, "2026/12/17 09:00:00", "2026/12/17 10:00:00", 3000, 3042, 50, 52, 1, 7));
        Robolectric.buildActivity(MainActivity.class).setup();

        connect(null);

        // Lets pending work run, then checks that nothing was sent and the task work is still
        // queued.
        Fleet.settle();
        assertTrue(Fleet.received("sendjobwork", "odometerStart", "3000.0").isEmpty());
        assertEquals(1, db.syncDataFromDB());
    }

    /**
     * Enables the GPS provider and sets its last known location; null leaves no fix.
     */
    private static void gpsFix(Location fix) {
        LocationManager locationManager = (LocationManager) Fleet.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Counts geo_data rows that match the selection, or all rows when it is null.
     */
    private long geoRows(String selection, String... args) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "geo_data", selection, args);
    }

    @Test
    public void alarmStoresGpsPointAndUploads() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.6977);
        fix.setLongitude(23.3219);
        gpsFix(fix);
        db.createFleetIssue(new FLEET_ISSUE("Теч на масло", "Под двигателя", photo("oil.jpg"), 1, 7));

        // The level extra is the value expected in battery_level.
        Fleet.app().sendBroadcast(new Intent(Fleet.app(), ProcessTimerReceiver.class).putExtra("level", 80));

        Fleet.waitFor(() -> db.getAllFleetIssues().isEmpty() && db.getAllFleetCategoriesByVehiceId(11).size() == 2);
        // The position is stored as latitude and longitude joined by a pipe, here 42.6977|23.3219.
        assertEquals(1, geoRows("position = ? and battery_level = 80", "42.6977|23.3219"));
        assertEquals("Под двигателя", Fleet.received("sendfleetissue", "title", "Теч на масло").get(0).get("description"));

        // A second alarm adds a second point, yet the GPS provider keeps a single update listener,
        // so repeated alarms do not stack listeners.
        Fleet.app().sendBroadcast(new Intent(Fleet.app(), ProcessTimerReceiver.class).putExtra("level", 80));
        Fleet.waitFor(() -> geoRows(null) == 2);
        LocationManager locationManager = (LocationManager) Fleet.app().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void malformedCategoryReplyKeepsCategories() throws Exception {
        gpsFix(new Location(LocationManager.GPS_PROVIDER));
        db.createFleetCategoryVehicle(new FLEET_CATEGORY_VEHICLE(21, 11, "Предна част *", true, 1));
        db.createFleetIssue(new FLEET_ISSUE("Спукана гума", "Задна лява", photo("tyre.jpg"), 1, 7));
        // The second record's category_id has no name part, which makes the reply malformed; if it
        // were accepted, vehicle 12 would receive category 24.
        Fleet.server.serve("getfleetcategoriesvehicle", new JSONArray("[{id: 24, category_id: [3, 'Багажник'], vehicle_id: [12, ''], required: false}, {id: 25, category_id: [4], vehicle_id: [12, ''], required: false}]"));
        try {
            Fleet.app().sendBroadcast(new Intent(Fleet.app(), ProcessTimerReceiver.class));
            // The issue upload finishing marks the alarm run, and settle lets the category reply
            // be handled too.
            Fleet.waitFor(() -> db.getAllFleetIssues().isEmpty());
            Fleet.settle();
        } finally {
            // Runs even on failure, so the swapped reply does not outlive this test.
            Fleet.restore("getfleetcategoriesvehicle");
        }
        // Category 21 stays and nothing from the reply is stored, so the malformed reply is
        // dropped as a whole.
        assertEquals(1, db.getAllFleetCategoriesByVehiceId(11).size());
        assertTrue(db.getAllFleetCategoriesByVehiceId(12).isEmpty());
    }

    @Test
    public void alarmWithoutGpsFixStoresAndSendsNothing() throws Exception {
        // No GPS fix is available for this alarm.
        gpsFix(null);
        db.createFleetIssue(new FLEET_ISSUE("Пукнато стъкло", "Челно стъкло", photo("glass.jpg"), 1, 7));

        Fleet.app().sendBroadcast(new Intent(Fleet.app(), ProcessTimerReceiver.class).putExtra("level", 80));

        Fleet.settle();
        // Without a fix the alarm stores no point, keeps the issue queued and sends nothing.
        assertEquals(0, geoRows(null));
        assertEquals(1, db.getAllFleetIssues().size());
        assertTrue(Fleet.received("sendfleetissue", "title", "Пукнато стъкло").isEmpty());
    }
}
