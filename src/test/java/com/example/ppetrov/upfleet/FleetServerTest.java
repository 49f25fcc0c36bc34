/*
 * Exercises the app's server calls under Robolectric: the SettingsActivity login form,
 * MainActivity's reference-data download, Utills.syncDataFromServer, Utills.getTasks and
 * DebugActivity's device report. Each test starts from Fleet.start() and a fresh DBHelper, and
 * most sign in with Fleet.signIn(). A test then triggers a request and waits with Fleet.waitFor
 * for the database, preferences or toasts to change before it asserts. Tests that swap a reply
 * with Fleet.server.serve undo it with Fleet.restore in a finally block, so the swap ends with the
 * test even when a wait or assertion fails. Several tests set the static Utills.loggedUserId, and
 * the rows they check must carry that user id.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;

import com.example.ppetrov.upfleet.models.EMPLOYEE;
import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.TASK;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The app's requests to the fleet server, against the stand-in: login, the reference data, the
 * task download and the device information.
 */
@RunWith(RobolectricTestRunner.class)
public class FleetServerTest {
    /**
     * Created in setUp on Fleet.app(); the tests seed and read tables through it directly instead
     * of through the screens.
     */
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        Fleet.start();
        db = new DBHelper(Fleet.app());
    }

    /**
     * Builds SettingsActivity through create, start and resume, fills the user and password fields
     * and clicks send. The activity is returned so callers can check whether it finished or
     * started another screen.
     */
    private SettingsActivity login(String user, String password) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_api_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_send_config).performClick();
        return activity;
    }

    @Test
    public void loginStoresSessionAndOpensMain() throws Exception {
        SettingsActivity activity = login("dispatcher", "fleet2024");

        // The login screen finishing marks the reply as handled, so the started intent and the
        // preferences are only read after this wait.
        Fleet.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Fleet.prefs().getString("session_id", "").isEmpty());
        assertTrue(Fleet.prefs().getBoolean(Fleet.app().getString(R.string.pref_previously_started), false));
        // The expected -1 differs from the default 0 passed here, so the assertion proves that
        // login wrote the vehicle preference.
        assertEquals(-1, Fleet.prefs().getInt("vehicle", 0));
        String sessionId = Fleet.prefs().getString("session_id", "");
        // The stored session id must not appear inside any captured log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(sessionId)));
    }

    @Test
    public void wrongOrMissingLoginIsRefused() throws Exception {
        // The wrong-password refusal comes back from the server, and waiting for its toast keeps
        // it apart from the local refusals that follow.
        login("dispatcher", "грешна");
        Fleet.waitFor(() -> "Грешен потребител или парола !".equals(ShadowToast.getTextOfLatestToast()));

        // Each empty-field case gets its own toast, and showsToast also checks that no screen
        // opens.
        assertEquals("Моля въведете потребител и парола !", showsToast(login("", "")));
        assertEquals("Моля въведете потребител !", showsToast(login("", "fleet2024")));
        assertEquals("Моля въведете парола !", showsToast(login("dispatcher", "")));
        // No refused login leaves a session id behind.
        assertEquals("", Fleet.prefs().getString("session_id", ""));
    }

    /**
     * Reads the latest toast, lets pending work run with Fleet.settle, then requires the same
     * toast and no started activity. A refusal that still sent a request or showed a later toast
     * would fail here.
     */
    private static String showsToast(SettingsActivity activity) throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        Fleet.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        return toast;
    }

    @Test
    public void mainActivityDownloadsReferenceData() throws Exception {
        Fleet.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Waits for every downloaded table at once: two categories for vehicle 11, three vehicles,
        // two fleet vehicles and employee 4321.
        Fleet.waitFor(() -> db.getAllFleetCategoriesByVehiceId(11).size() == 2
                && db.getAllVehicles().size() == 3 && db.getAllFleetVehicles().size() == 2
                && db.getEmployee(4321L).getName() != null);
        assertEquals("Иван Петров", db.getEmployee(12345L).getName());
        List<String> categories = db.getAllFleetCategoriesByVehiceId(11).stream()
                .map(FLEET_CATEGORY_VEHICLE::getCategoryName).collect(Collectors.toList());
        // The order of the categories is checked as well, and the trailing asterisk stays in the
        // stored name.
        assertEquals(List.of("Предна част *", "Гуми"), categories);
        // The second downloaded vehicle carries the odometer_aux consumption track.
        assertEquals("odometer_aux", db.getAllVehicles().get(1).getConsumption_track());
    }

    @Test
    public void refusedSessionKeepsOldRows() throws Exception {
        // A local employee and an invalid session id are set up first, so the test can see whether
        // a refused sync wipes rows that already exist.
        db.createEmployee(new EMPLOYEE(9, "555", "Стар шофьор"));
        Fleet.prefs().edit().putString("session_id", "изтекла").commit();

        Utills.syncDataFromServer(Fleet.app(), Fleet.prefs());

        Fleet.waitFor(() -> "Невалидна сесия, моля влезте отново !".equals(ShadowToast.getTextOfLatestToast()));
        Fleet.settle();
        // The refused sync is expected to raise four toasts in total.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Стар шофьор", db.getEmployee(555L).getName());
    }

    @Test
    public void getTasksReplacesTasksButKeepsTaskZero() throws Exception {
        Fleet.signIn();
        // Vehicle 2 and user 8 are the values the downloaded task must be stamped with, as checked
        // on task 33 below.
        Fleet.prefs().edit().putInt("vehicle", 2).commit();
        // Local task 40 is the row the download is expected to replace.
        db.createTask(new TASK(40, "Стара задача", "T-040", "Стара задача", 1, 1, "active", 0));
        Utills.loggedUserId = 8;

        Utills.getTasks(db, db.getReadableDatabase(), Fleet.prefs(), Fleet.app());

        // Two rows remain: task 0 first, then downloaded task 33, while seeded task 40 is gone.
        Fleet.waitFor(() -> db.getAllTasks().size() == 2 && db.getAllTasks().get(1).getId() == 33);
        assertEquals(0, db.getAllTasks().get(0).getId());
        assertEquals(8, db.getTask(33).getUser_id());
        assertEquals(2, db.getTask(33).getVehicle_id());
    }

    @Test
    public void malformedRecordKeepsOldRows() throws Exception {
        Fleet.signIn();
        db.createEmployee(new EMPLOYEE(9, "555", "Стар шофьор"));
        db.createTask(new TASK(40, "Стара задача", "T-040", "Стара задача", 8, 1, "active", 0));
        Utills.loggedUserId = 8;
        // The second record in each reply lacks the fields the first one has, which makes both
        // replies malformed.
        Fleet.server.serve("getdrivers", new JSONArray("[{id: 10, mobile_code: '666', name: 'Нов шофьор'}, {id: 11}]"));
        Fleet.server.serve("gettasks", new JSONArray("[{id: 41, driver_id: 8, description: 'Нова', number: 'T-041', name: 'Нова', state: 'active'}, {id: 42, driver_id: 8}]"));
        try {
            // one request at a time: the task reply, then the drivers' reply, comes before the categories'
            Utills.getTasks(db, db.getReadableDatabase(), Fleet.prefs(), Fleet.app());
            Utills.syncDataFromServer(Fleet.app(), Fleet.prefs());
            Fleet.waitFor(() -> db.getAllFleetCategoriesByVehiceId(11).size() == 2);
        } finally {
            // Runs even if the wait times out, so the swapped replies end with this test.
            Fleet.restore("getdrivers", "gettasks");
        }
        assertEquals("Стар шофьор", db.getEmployee(555L).getName());
        // Even the complete first driver, card 666, is not stored, so the malformed reply is
        // dropped as a whole.
        assertNull(db.getEmployee(666L).getName());
        // Tasks 0 and 40 stay as they were.
        assertEquals(List.of(0, 40), db.getAllTasks().stream().map(TASK::getId).collect(Collectors.toList()));
    }

    @Test
    public void debugInfoReachesServerUnderItsOwnNames() throws Exception {
        Fleet.signIn();
        Utills.loggedUserId = 7;
        // A fixed ANDROID_ID lets the uploaded dUuid field be compared exactly.
        Settings.Secure.putString(Fleet.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Fleet.app(), DebugActivity.class).putExtra("userName", "Иван Петров")).setup().get();
        // The operator name is read back from the screen, so dOperatorName is compared with
        // whatever the activity showed.
        String operator = ((EditText) activity.findViewById(R.id.et_isVirtual)).getText().toString();

        activity.findViewById(R.id.btn_sendDebug).performClick();

        // Fleet.received picks the recorded senddebuginfo forms by their dUsername field, and
        // exactly one match is expected.
        Fleet.waitFor(() -> Fleet.received("senddebuginfo", "dUsername", "Иван Петров").size() == 1);
        Map<String, String> form = Fleet.received("senddebuginfo", "dUsername", "Иван Петров").get(0);
        assertEquals("7", form.get("dUserId"));
        assertEquals(Build.MODEL, form.get("dModel"));
        assertEquals("VANILLA_ICE_CREAM", form.get("dPlatform"));
        assertEquals("a1b2c3d4e5f60718", form.get("dUuid"));
        assertEquals(Build.MANUFACTURER, form.get("dManufacturer"));
        assertEquals(operator, form.get("dOperatorName"));
        assertEquals(Build.SERIAL, form.get("dSerial"));
        // Sending also finishes the debug screen.
        assertTrue(activity.isFinishing());
    }
}
