/*
 * Robolectric tests of DBHelper's lookups and counts, each starting from a new DBHelper. They
 * cover which employee a card number or id finds, which tasks the list and the sync query return,
 * the order of a vehicle's last readings, and how many records are waiting to be sent.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.ppetrov.upfleet.models.EMPLOYEE;
import com.example.ppetrov.upfleet.models.FLEET_IMAGE;
import com.example.ppetrov.upfleet.models.FLEET_ISSUE;
import com.example.ppetrov.upfleet.models.TASK;
import com.example.ppetrov.upfleet.models.TASK_WORK;
import com.example.ppetrov.upfleet.models.VEHICLE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    DBHelper db;

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Maps tasks to their ids so that a whole list can be compared in order.
     */
    private static List<Integer> ids(List<TASK> tasks) {
        return tasks.stream().map(TASK::getId).collect(Collectors.toList());
    }

    @Test
    public void getEmployeeByCardOrIdWithTheIdWinning() {
        db.createEmployee(new EMPLOYEE(7, "12345", "Иван Петров"));
        db.createEmployee(new EMPLOYEE(8, "4321", "Георги Димитров"));

        // A long argument looks employees up by card number: 12345 finds employee 7.
        assertEquals("Иван Петров", db.getEmployee(12345L).getName());
        assertEquals("Георги Димитров", db.getEmployee(8).getName());
        // With both card and id given, the id wins: card 12345 belongs to employee 7, yet employee
        // 8 comes back.
        assertEquals(8, db.getEmployee(12345L, 8).getId());
        // When nothing matches, the result is an EMPLOYEE with a null name, not null.
        assertNull(db.getEmployee(999L, -1).getName());
    }

    @Test
    public void taskListsKeepTaskZeroAndPickByStateAndStatus() {
        db.createTask(new TASK(31, "a", "T-031", "Доставка", 1, 1, "active", 0));
        db.createTask(new TASK(32, "b", "T-032", "Изкоп", 1, 1, "done", 0));
        db.createTask(new TASK(33, "c", "T-033", "Превоз", 1, 1, "active", 0));
        // Status is set straight in the table, since TASK offers no getter for it.
        db.getWritableDatabase().execSQL("update tasks set status=1 where id=33");

        // Task 0 is listed though this test never created it, and task 32 in state done is left
        // out.
        assertEquals(Arrays.asList(0, 31, 33), ids(db.getAllTasks()));
        assertEquals(Arrays.asList(33), ids(db.getTasksForSync()));
    }

    @Test
    public void lastDataForVehicleIsOdometerThenAux() {
        db.createVehicle(new VEHICLE(1, 0, "Камион", "СВ1234АВ", "odometer", 1000, 50));

        // The readings come back odometer first, then aux; an unknown vehicle gives an empty list.
        assertEquals(Arrays.asList(1000f, 50f), db.getLastDataForVehicleById(1));
        assertTrue(db.getLastDataForVehicleById(2).isEmpty());
    }

    @Test
    public void syncDataFromDBCountsIssuesImagesAndTaskWork() {
        db.createFleetIssue(new FLEET_ISSUE("Спукана гума", "Предна лява", "/a.jpg", 1, 7));
        db.createFleetIssue(new FLEET_ISSUE("Спукана гума", "Предна лява", "/b.jpg", 1, 7));
        db.createFleetImages(new FLEET_IMAGE(11, 1, "/c.jpg", 7, "2026/12/17 10:00:00", false));
        db.createTaskWork(new TASK_WORK(31, "2026/12/17 09:00:00", "2026/12/17 10:00:00", 1000, 1010, 50, 52, 1, 7));

        // Two issues, one photo and one work row make 2 + 1 + 1 = 4.
        assertEquals(4, db.syncDataFromDB());
    }
}
