/*
 * Drives InfoActivity, the screen a driver reaches after card sign-in: its header, the task list
 * held by TasksFragment, the vehicle spinner, a task tap, the options menu, the TASK_SYNC_DONE
 * broadcast and the sync counter. setUp seeds driver 7 with card 12345 and local task 40. open()
 * starts the activity with the same three extras that the first test takes from MainActivity's
 * real sign-in intent, so the other tests skip the sign-in screen. Tests that need server replies
 * call Fleet.signIn first.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ppetrov.upfleet.models.EMPLOYEE;
import com.example.ppetrov.upfleet.models.TASK;
import com.example.ppetrov.upfleet.models.TASK_WORK;
import com.example.ppetrov.upfleet.models.VEHICLE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        Fleet.start();
        db = new DBHelper(Fleet.app());
        db.createEmployee(new EMPLOYEE(7, "12345", "Иван Петров"));
        // Task 40 is the row later tapped and counted; list position 0 holds an entry that does
        // not come from this seed, so task 40 sits at position 1.
        db.createTask(new TASK(40, "Стара задача", "T-040", "Стара задача", 1, 1, "active", 0));
    }

    /**
     * Supplies driverId, driverName and driverCardNumber as MainActivity does on sign-in.
     */
    private InfoActivity open() {
        Intent intent = new Intent(Fleet.app(), InfoActivity.class)
                .putExtra("driverId", 7).putExtra("driverName", "Иван Петров").putExtra("driverCardNumber", "12345");
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    /**
     * The list is reached through the TasksFragment registered under R.id.tasks_fragment in the
     * activity's fragment manager.
     */
    private static ListView taskList(InfoActivity activity) {
        return ((TasksFragment) activity.getFragmentManager().findFragmentById(R.id.tasks_fragment)).getListView();
    }

    /**
     * Collects the task names in adapter order, so assertions can check the order and not just
     * membership.
     */
    private static List<String> taskNames(InfoActivity activity) {
        ListView list = taskList(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TASK) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void signedInDriverSeesNameAndDownloadedTasks() throws Exception {
        Fleet.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.cardNumber)).setText("12345");
        main.findViewById(R.id.btn_sign_in).performClick();
        // InfoActivity is built from the intent MainActivity really started, so its extras are
        // tested as sent.
        Intent started = shadowOf(main).getNextStartedActivity();

        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, started).setup().get();

        assertEquals("Иван Петров", ((TextView) activity.findViewById(R.id.tv_driver_name)).getText().toString());
        assertEquals("12345", ((TextView) activity.findViewById(R.id.tv_driver_card)).getText().toString());
        // Before the download arrives, the list already holds the entry for an undescribed task.
        assertTrue(taskNames(activity).contains("Неописана задача"));
        // the driver's tasks come from the server and replace the old ones
        Fleet.waitFor(() -> taskNames(activity).contains("Доставка София"));
        // After the download the list is exactly that entry followed by the two downloaded tasks,
        // and local task 40 is gone.
        assertEquals(List.of("Неописана задача", "Доставка София", "Изкоп Пловдив"), taskNames(activity));
    }

    @Test
    public void choosingVehicleStoresItAndItsConsumptionTrack() throws Exception {
        db.createVehicle(new VEHICLE(1, 0, "Камион MAN", "СВ1234АВ", "odometer", 0, 0));
        db.createVehicle(new VEHICLE(2, 0, "Багер JCB", "СВ5678АВ", "odometer_aux", 0, 0));
        InfoActivity activity = open();

        ((Spinner) activity.findViewById(R.id.sp_vehicle)).setSelection(1);
        // Position 1 is the second vehicle, id 2, and waiting for that stored id shows that the
        // selection was handled.
        Fleet.waitFor(() -> Fleet.prefs().getInt("vehicle", -1) == 2);

        // The chosen vehicle's consumption track is stored next to its id.
        assertEquals("odometer_aux", Fleet.prefs().getString("vehicle_consuption_track", ""));
    }

    @Test
    public void tappingTaskOpensActiveTask() {
        InfoActivity activity = open();
        // Position 1 is task 40, because position 0 holds the entry not in the seed.
        taskList(activity).performItemClick(null, 1, 1);

        // The tap records the task in Utills' static fields before ActiveTask starts.
        assertEquals(40, Utills.inWorkTaskId);
        assertTrue(Utills.taskInWork);
        assertEquals(ActiveTask.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensTheOtherScreens() {
        InfoActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.vehicles);
        assertEquals(VehiclesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.issue);
        assertEquals(IssueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.debug);
        // The debug item passes the driver's name on as userName.
        assertEquals("Иван Петров", shadowOf(activity).getNextStartedActivity().getStringExtra("userName"));
    }

    @Test
    public void taskSyncDoneRefreshesTasksAndCounter() throws Exception {
        InfoActivity activity = open();
        // The task is added after the activity opened, so only the broadcast's refresh can make it
        // appear.
        db.createTask(new TASK(41, "Нова задача", "T-041", "Нова задача", 1, 1, "active", 0));

        Fleet.app().sendBroadcast(new Intent("com.example.ppetrov.TASK_SYNC_DONE"));
        Fleet.waitFor(() -> taskNames(activity).contains("Нова задача"));

        // After the refresh the menu title and the on-screen counter both read 0, and one
        // notification has been posted.
        assertEquals("0", Utills.syncDataSize.getTitle().toString());
        assertEquals("0", activity.counter.getText().toString());
        NotificationManager notifications = (NotificationManager) Fleet.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void syncItemUploadsTaskWorkAndCountsDown() throws Exception {
        Fleet.signIn();
        // One unsent work record for task 40 makes the counter start at 1.
        db.createTaskWork(new TASK_WORK(40, "2026/12/17 09:00:00", "2026/12/17 10:00:00", 1000, 1010, 50, 52, 1, 7));
        InfoActivity activity = open();
        assertEquals("1", activity.counter.getText().toString());

        ((android.view.View) activity.counter.getParent()).performClick();

        // Clicking the counter's parent starts the upload, and the counter falling to 0 marks it
        // done.
        Fleet.waitFor(() -> "0".equals(activity.counter.getText().toString()));
        // The odometer end of 1010 reaches the server as the double string 1010.0.
        assertEquals(1, Fleet.received("sendjobwork", "odometerEnd", "1010.0").size());
    }
}
