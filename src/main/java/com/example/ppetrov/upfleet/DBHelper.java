/*
 * Keeps the app's local SQLite store for employees, vehicles, tasks, recorded task work, location
 * samples, and fleet vehicles with their photo categories, images and issues. One helper instance
 * owns the database file. Each create method takes the writable handle, copies a model object's
 * getters into ContentValues and inserts one row. Each getter runs a SELECT, walks the cursor and
 * fills new model objects through their setters. onCreate builds the whole schema at once,
 * including a seed task row, and any version change drops every table and rebuilds it, so stored
 * rows do not survive an upgrade.
 */
package com.example.ppetrov.upfleet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.ppetrov.upfleet.models.EMPLOYEE;
import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.FLEET_IMAGE;
import com.example.ppetrov.upfleet.models.FLEET_ISSUE;
import com.example.ppetrov.upfleet.models.FLEET_VEHICLE;
import com.example.ppetrov.upfleet.models.GEO_DATA;
import com.example.ppetrov.upfleet.models.TASK;
import com.example.ppetrov.upfleet.models.TASK_WORK;
import com.example.ppetrov.upfleet.models.VEHICLE;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema version handed to the super constructor is 19. Raising it makes SQLiteOpenHelper call
 * onUpgrade on the next open, which here empties the whole store. Several tables reuse the same
 * column literal, such as name, vehicle_id or user_id, but each table has its own constant, so
 * editing one constant renames the column only in the table that uses it.
 */
public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 19;

    // Database Name
    private static final String DATABASE_NAME = "checkin_data";

    // Table Names
    private static final String TABLE_EMPLOYEES = "employees";
    /**
     * There are nine table names. onCreate and onUpgrade must each list every one of them, or a
     * table would be missing after install, or kept with its old layout after an upgrade.
     */
    private static final String TABLE_VEHICLES = "vehicles";
    private static final String TABLE_TASKS = "tasks";
    private static final String TABLE_TASKS_WORK = "tasks_work";
    private static final String TABLE_GEO_DATA = "geo_data";

    private static final String TABLE_FLEET_VEHICLE = "fleet_vehicle";
    private static final String TABLE_FLEET_CATEGORY_VEHICLE = "fleet_category_vehicle";
    private static final String TABLE_FLEET_IMAGES = "fleet_images";
    private static final String TABLE_FLEET_ISSUE = "fleet_issue";


    // Common column names
    private static final String KEY_ID = "id";


    // TASKS Table - collums names
    private static final String TASK_ODOO_ID = "odoo_id";
    private static final String TASK_DESCRIPTION = "description";
    private static final String TASK_NUMBER = "number";
    private static final String TASK_NAME = "name";
    private static final String TASK_VEHICLE_ID = "vehicle_id";
    private static final String TASK_USER_ID = "user_id";
    /**
     * state holds text that getAllTasks compares against 'done'. status is a separate integer
     * column that getTasksForSync matches against 1, so changing one does not affect the other
     * filter.
     */
    private static final String TASK_STATE = "state";
    private static final String TASK_STATUS = "status";


    // VEHICLES Table - collums names
    private static final String VEHICLE_TAG_ID = "tag_id";
    private static final String VEHICLE_NAME = "name";
    private static final String VEHICLE_LICENSE_PLATE = "license_plate";
    private static final String VEHICLE_CONSUMTION_TRACK = "consumption_track";
    /**
     * Both odometer columns are declared TEXT, yet getAllVehicles and getLastDataForVehicleById
     * read them with getFloat, so SQLite converts the stored value to a number on read.
     */
    private static final String VEHICLE_LAST_ODOMETER = "odometer";
    private static final String VEHICLE_LAST_ODOMETERAUX = "odometer_aux";

    // EMPLOYEES Table - collums names
    private static final String EMPLOYEE_NAME = "name";
    private static final String EMPLOYEE_CARD_NUMBER = "card_number";

    // TASKS_WORK Table - collums names
    private static final String TASK_WORK_TASK_ID = "task_id";
    private static final String TASK_WORK_START_TIME = "start_time";
    private static final String TASK_WORK_END_TIME = "end_time";
    private static final String TASK_WORK_ODOMETER_START = "odometer_start";
    private static final String TASK_WORK_ODOMETER_END = "odometer_END";
    private static final String TASK_WORK_MOTOMETER_START = "motometer_start";
    private static final String TASK_WORK_MOTOMETER_END = "motometer_end";
    private static final String TASK_WORK_POSITION_DATA = "position_data";
    private static final String TASK_WORK_VEHICLE_ID = "vehicle_id";
    private static final String TASK_WORK_USER_ID = "user_id";
    private static final String TASK_WORK_STATE = "state";

    // GEO_DATA Table - collums names
    private static final String GEO_DATA_TASK_ID = "task_id";
    private static final String GEO_DATA_TIME_STAMP = "time_stamp";
    private static final String GEO_DATA_POSITION = "position";
    private static final String GEO_DATA_BATTERY_LEVEL = "battery_level";

    // FLEET_VEHICLE Table - collums names
    private static final String FLEET_VEHICLE_NAME = "name";

    // FLEET_CATEGORY_VEHICLE Table - collums names
    private static final String FLEET_CATEGORY_VEHICLE_VEHICLE_ID = "vehicle_id";
    private static final String FLEET_CATEGORY_VEHICLE_CATEGORY_NAME = "category_name";
    private static final String FLEET_CATEGORY_VEHICLE_REQUIRED = "required";
    private static final String FLEET_CATEGORY_VEHICLE_CATEGORY_ID = "category_id";

    // FLEET_IMAGES Table - collums names
    private static final String FLEET_IMAGE_VEHICLE_ID = "vehicle_id";
    /**
     * This column is literally named category_name and declared TEXT. It holds the value of
     * getCategory_id, and getAllFleetImages reads it back with getInt.
     */
    private static final String FLEET_IMAGE_CATEGORY_ID = "category_name";
    private static final String FLEET_IMAGE_USER_ID = "user_id";
    private static final String FLEET_IMAGE_IMAGE = "image";
    /**
     * is_urgent here and required in the category table are BOOLEAN columns. ContentValues stores
     * a Java Boolean as 1 or 0, and the readers turn it back into a boolean with getInt > 0.
     */
    private static final String FLEET_IS_URGENT ="is_urgent";
    /**
     * The date is kept as plain text exactly as the model supplies it; nothing here parses or
     * orders it.
     */
    private static final String FLEET_IMAGE_DATE ="date";
    // FLEET_ISSUE Table - collums names
    private static final String FLEET_ISSUE_TITLE = "title";
    private static final String FLEET_ISSUE_DESCRIPTION = "description";
    private static final String FLEET_ISSUE_VEHICLE_ID = "vehicle_id";
    private static final String FLEET_ISSUE_USER_ID = "user_id";
    private static final String FLEET_ISSUE_IMAGE_URL = "imgUrl";

    // Table Create Statements

    // EMPLOYEES create table statement
    private static final String CREATE_TABLE_EMPLOYEES = "CREATE TABLE "
            + TABLE_EMPLOYEES + "(" + KEY_ID + " INTEGER PRIMARY KEY," + EMPLOYEE_CARD_NUMBER
            + " INTEGER," + EMPLOYEE_NAME + " TEXT" + ")";

    // VEHICLES create table statement
    private static final String CREATE_TABLE_VEHICLES = "CREATE TABLE "
            + TABLE_VEHICLES + "(" + KEY_ID + " INTEGER PRIMARY KEY," + VEHICLE_TAG_ID
            + " INTEGER," + VEHICLE_NAME + " TEXT," + VEHICLE_LICENSE_PLATE + " TEXT,"
            + VEHICLE_CONSUMTION_TRACK + " TEXT," + VEHICLE_LAST_ODOMETER + " TEXT,"
            + VEHICLE_LAST_ODOMETERAUX + " TEXT" + ")";

    // TASKS table create statement
    private static final String CREATE_TABLE_TASKS = "CREATE TABLE "
            + TABLE_TASKS + "(" + KEY_ID + " INTEGER PRIMARY KEY NOT NULL," + TASK_DESCRIPTION
            + " TEXT," + TASK_NUMBER + " TEXT," + TASK_NAME + " TEXT,"
            + TASK_VEHICLE_ID + " INTEGER," + TASK_USER_ID + " INTEGER," + TASK_STATE + " TEXT,"
            + TASK_STATUS + " INTEGER)";

    // TASKS_WORK table create statement
    private static final String CREATE_TABLE_TASKS_WORK = "CREATE TABLE "
            + TABLE_TASKS_WORK + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TASK_WORK_TASK_ID
            + " INTEGER," + TASK_WORK_START_TIME + " DATETIME," + TASK_WORK_END_TIME + " DATETIME,"
            + TASK_WORK_ODOMETER_START + " FLOAT," + TASK_WORK_ODOMETER_END + " FLOAT,"
            + TASK_WORK_MOTOMETER_START + " FLOAT," + TASK_WORK_MOTOMETER_END + " FLOAT,"
            + TASK_WORK_VEHICLE_ID + " INTEGER," + TASK_WORK_USER_ID + " INTEGER," + TASK_WORK_STATE
            + " TEXT," + TASK_WORK_POSITION_DATA + " TEXT" + ")";

    // GEO_DATA table create statement
    private static final String CREATE_TABLE_GEO_DATA = "CREATE TABLE "
            + TABLE_GEO_DATA + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + GEO_DATA_TASK_ID
            + " INTEGER," + GEO_DATA_TIME_STAMP + " DATETIME," + GEO_DATA_POSITION + " TEXT,"
            + GEO_DATA_BATTERY_LEVEL + " INTEGER" + ")";

    // FLEET_VEHICLE table create statement
    private static final String CREATE_TABLE_FLEET_VEHICLE = "CREATE TABLE "
            + TABLE_FLEET_VEHICLE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + FLEET_VEHICLE_NAME
            + " TEXT" + ")";

    // FLEET_CATEGORY_VEHICLE table create statement
    private static final String CREATE_TABLE_FLEET_CATEGORY_VEHICLE = "CREATE TABLE "
            + TABLE_FLEET_CATEGORY_VEHICLE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + FLEET_CATEGORY_VEHICLE_VEHICLE_ID
            + " INTEGER," + FLEET_CATEGORY_VEHICLE_CATEGORY_NAME + " TEXT," + FLEET_CATEGORY_VEHICLE_REQUIRED
            + " BOOLEAN," + FLEET_CATEGORY_VEHICLE_CATEGORY_ID + " INTEGER" + ")";

    // FLEET_IMAGES table create statement
    private static final String CREATE_TABLE_FLEET_IMAGES = "CREATE TABLE "
            + TABLE_FLEET_IMAGES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + FLEET_IMAGE_VEHICLE_ID
            + " INTEGER," + FLEET_IMAGE_CATEGORY_ID + " TEXT," + FLEET_IMAGE_USER_ID
            + " INTEGER," + FLEET_IMAGE_IMAGE + " TEXT,"+ FLEET_IS_URGENT +" BOOLEAN,"
            + FLEET_IMAGE_DATE + " TEXT" + ")";

    // FLEET_ISSUE table create statement
    private static final String CREATE_TABLE_FLEET_ISSUE = "CREATE TABLE "
            + TABLE_FLEET_ISSUE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + FLEET_ISSUE_TITLE + " TEXT,"
            + FLEET_ISSUE_DESCRIPTION + " TEXT,"+ FLEET_ISSUE_VEHICLE_ID
            + " INTEGER," + FLEET_ISSUE_USER_ID + " INTEGER," + FLEET_ISSUE_IMAGE_URL + " TEXT" + ")";

    /**
     * Nothing is opened here. SQLiteOpenHelper creates or upgrades the file lazily, on the first
     * getReadableDatabase or getWritableDatabase call made by any method below.
     */
    public DBHelper(Context context) {
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * getReadableDatabase returns the helper's cached handle, opening it first if needed, so this
     * closes the same connection every other method uses. Any later call to a method here opens it
     * again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Runs only when the database file has no schema yet. It creates every table and seeds one
     * task row with id 0, which is also the id getTask gives back for a negative argument.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_EMPLOYEES);
        db.execSQL(CREATE_TABLE_VEHICLES);
        db.execSQL(CREATE_TABLE_TASKS);
        // The seed insert must follow CREATE_TABLE_TASKS. Its values line up with the column list
        // in order. State 'active' lets the row pass the NOT IN ('done') filter of getAllTasks,
        // while its NULL status keeps it out of getTasksForSync's status = 1.
        String empty_task = "INSERT INTO " + TABLE_TASKS + " (" + KEY_ID + ", " +
                TASK_DESCRIPTION + ", " + TASK_NUMBER + ", " +
                TASK_NAME + ", " + TASK_VEHICLE_ID + ", " +
                TASK_USER_ID + ", " + TASK_STATE + ", " +
                TASK_STATUS + ")" + "VALUES (0, 'Неописана задача', '0', 'Неописана задача', null, null, 'active', null" + ");";
        db.execSQL(empty_task);
        db.execSQL(CREATE_TABLE_TASKS_WORK);
        db.execSQL(CREATE_TABLE_GEO_DATA);
        db.execSQL(CREATE_TABLE_FLEET_VEHICLE);
        db.execSQL(CREATE_TABLE_FLEET_CATEGORY_VEHICLE);
        db.execSQL(CREATE_TABLE_FLEET_IMAGES);
        db.execSQL(CREATE_TABLE_FLEET_ISSUE);
    }


    /**
     * oldVersion and newVersion are ignored. Whatever the step, every table is dropped and rebuilt
     * through onCreate, so all rows, including work records, images and issues, are discarded and
     * the seed task comes back. IF EXISTS keeps a drop from failing when an older schema lacked
     * that table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // drop all tables if they exist and recreate them
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS_WORK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEO_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_VEHICLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_CATEGORY_VEHICLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_ISSUE);

        onCreate(db);

    }

    // ------------------------ "EMPLOYEES" table methods ----------------//

    /*
     * Create EMPLOYEE
     */
    public long createEmployee(EMPLOYEE eb ) {
        // The id comes from the model rather than from SQLite. Inserting an employee whose id is
        // already stored violates the primary key, and insert then returns -1 instead of a row id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, eb.getId());
        values.put(EMPLOYEE_CARD_NUMBER, eb.getCard_number());
        values.put(EMPLOYEE_NAME, eb.getName());

        // Simple insert.
        return db.insert(TABLE_EMPLOYEES, null, values);
    }

    /*
     * get single EMPLOYEE by ID
     */
    public EMPLOYEE getEmployee(int employee_odoo_id) {
        // An int argument picks this overload and looks up by id. The card number -1 is passed
        // only to fill the slot, because the id branch wins whenever the id is above 0.
        // getEmployee(0), however, falls through to WHERE card_number = -1.
        return getEmployee(-1, employee_odoo_id);
    }
    /*
     * get single EMPLOYEE by card NUMBER
     */
    public EMPLOYEE getEmployee(long employee_card_number) {
        // A long argument, such as a long variable or a literal with an L suffix, picks this
        // overload, and the id -1 forces the card-number branch. A card number held in an int
        // would call the id overload instead.
        return getEmployee(employee_card_number, -1);
    }
    /*
     * get EMPLOYEE by ID or by number, depending by which form has created method
     */
    public EMPLOYEE getEmployee(long employee_card_number, int employee_odoo_id) {

        String selectQuery;
        // The id is used only when it is positive; otherwise the card number is. For example,
        // (555L, 7) queries WHERE id = 7, while (555L, -1) queries WHERE card_number = 555.
        if(employee_odoo_id > 0) {
            selectQuery = "SELECT  * FROM " + TABLE_EMPLOYEES + " WHERE "
                    + KEY_ID + " = " + employee_odoo_id;
        }else{
            selectQuery = "SELECT  * FROM " + TABLE_EMPLOYEES + " WHERE "
                    + EMPLOYEE_CARD_NUMBER + " = " + employee_card_number;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // The EMPLOYEE is created before the cursor is read, so when no row matches, the caller
        // gets a default-constructed object rather than null. When several rows share a card
        // number, only the first one is read.
        EMPLOYEE employee = new EMPLOYEE();

        if (c != null && c.moveToFirst()){
            employee.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            // card_number is declared INTEGER but is read with getString, which yields the number
            // as decimal text for the model.
            employee.setCard_number(c.getString(c.getColumnIndex(EMPLOYEE_CARD_NUMBER)));
            employee.setName(c.getString(c.getColumnIndex(EMPLOYEE_NAME)));
        }
        c.close();

        return employee;
    }


    // ------------------------ "VEHICLES" table methods ----------------//

    /*
     * Create VEHICLE
     */
    public long createVehicle(VEHICLE vehicle) {
        // Like createEmployee, the id is taken from the model, so storing the same vehicle twice
        // makes insert return -1 and leaves the first row unchanged.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, vehicle.getId());
        values.put(VEHICLE_TAG_ID, vehicle.getTag_id());
        values.put(VEHICLE_NAME, vehicle.getName());
        values.put(VEHICLE_LICENSE_PLATE, vehicle.getLicense_plate());
        values.put(VEHICLE_CONSUMTION_TRACK, vehicle.getConsumption_track());
        values.put(VEHICLE_LAST_ODOMETER, vehicle.getOdometer());
        values.put(VEHICLE_LAST_ODOMETERAUX, vehicle.getOdometerAux());

        // Simple insert.
        return db.insert(TABLE_VEHICLES, null, values);
    }

    /*
     * get all VEHICLES
     */
    public List<VEHICLE> getAllVehicles() {
        List<VEHICLE> vehicles = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_VEHICLES;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);


        // moveToFirst returns false on an empty table, so an empty list comes back. Otherwise each
        // row becomes one VEHICLE, in the order SQLite returns them.
        if (c.moveToFirst()) {
            do {
                VEHICLE vehicle = new VEHICLE();
                vehicle.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                vehicle.setTag_id(c.getInt(c.getColumnIndex(VEHICLE_TAG_ID)));
                vehicle.setName(c.getString(c.getColumnIndex(VEHICLE_NAME)));
                vehicle.setLicense_plate(c.getString(c.getColumnIndex(VEHICLE_LICENSE_PLATE)));
                vehicle.setConsumption_track(c.getString(c.getColumnIndex(VEHICLE_CONSUMTION_TRACK)));
                vehicle.setOdometer(c.getFloat(c.getColumnIndex(VEHICLE_LAST_ODOMETER)));
                vehicle.setOdometerAux(c.getFloat(c.getColumnIndex(VEHICLE_LAST_ODOMETERAUX)));

                vehicles.add(vehicle);
            } while (c.moveToNext());
        }
        c.close();
        return vehicles;
    }
    /*
     * get LAST DATA FOR VEHICLE BY ID
     */
    public List<Float> getLastDataForVehicleById(int vehicle_odoo_id) {
        // Returns a flat list holding two values per matching row: odometer first, then
        // odometer_aux. Because id is the primary key, the result is either empty for an unknown
        // vehicle or exactly two entries, e.g. [12345.0, 678.0], so callers read index 0 and index
        // 1.
        List<Float> vehicles = new ArrayList<>();
        // The column names written out in this query must match VEHICLE_LAST_ODOMETER and
        // VEHICLE_LAST_ODOMETERAUX, because the reads below look the columns up through those
        // constants.
        String selectQuery = "SELECT  odometer, odometer_aux FROM " + TABLE_VEHICLES + " where id="+vehicle_odoo_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);


        if (c.moveToFirst()) {
            do {
                vehicles.add(c.getFloat(c.getColumnIndex(VEHICLE_LAST_ODOMETER)));
                vehicles.add(c.getFloat(c.getColumnIndex(VEHICLE_LAST_ODOMETERAUX)));
            } while (c.moveToNext());
        }
        c.close();
        return vehicles;
    }

    /*
      * get TOTAL SUMM of WORK, ISSUES AND IMAGES
    */
    public int syncDataFromDB() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Three scalar subqueries in a SELECT without FROM yield exactly one row, holding one
        // count per table. For example, 2 issues, 5 images and 3 work rows give 10.
        String summQuery = "select (select count(*) from " + TABLE_FLEET_ISSUE + ") as issues, (select count(*) from " + TABLE_FLEET_IMAGES + ") as images, " +
                "(select count(*) from " + TABLE_TASKS_WORK + ") as work;";
        Cursor c = db.rawQuery(summQuery, null);

        int sync_data_summ;

        // The loop body runs once for that single row. The else branch, which yields 0, would
        // apply only if no row came back.
        if (c.moveToFirst()) {
            do {
                sync_data_summ = c.getInt(c.getColumnIndex("issues")) + c.getInt(c.getColumnIndex("images")) + c.getInt(c.getColumnIndex("work"));
            } while (c.moveToNext());
        } else {
            sync_data_summ = 0;
        }
        c.close();
        return sync_data_summ;
    }


    // ------------------------ "TASKS" table methods ----------------//

    /*
     * Create Task
     */
    public long createTask(TASK task) {
        // status is not put, so a task created here has a NULL status column and does not match
        // getTasksForSync's status = 1 until another write sets it. The id again comes from the
        // model, and a duplicate id makes insert return -1.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, task.getId());
        values.put(TASK_DESCRIPTION, task.getDescription());
        values.put(TASK_NUMBER, task.getNumber());
        values.put(TASK_NAME, task.getName());
        values.put(TASK_VEHICLE_ID, task.getVehicle_id());
        values.put(TASK_USER_ID, task.getUser_id());
        values.put(TASK_STATE, task.getState());

        // Simple insert.
        return db.insert(TABLE_TASKS, null, values);
    }

    /*
     * get all tasks that are not done
     */
    public List<TASK> getAllTasks() {
        // Rows whose state is NULL also drop out, because NULL NOT IN (...) is not true in SQL.
        // The seed row with state 'active' is included.
        String selectQuery = "SELECT  * FROM " + TABLE_TASKS + " WHERE " + TASK_STATE + " NOT IN ('done')";

        List<TASK> tagTasks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                TASK task = new TASK();
                // Every column is found by name through getColumnIndex, so the column order of
                // SELECT * does not matter, but each constant must name a column that exists in
                // the tasks table.
                task.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                task.setDescription(c.getString(c.getColumnIndex(TASK_DESCRIPTION)));
                task.setNumber(c.getString(c.getColumnIndex(TASK_NUMBER)));
                task.setName(c.getString(c.getColumnIndex(TASK_NAME)));
                task.setVehicle_id(c.getInt(c.getColumnIndex(TASK_VEHICLE_ID)));
                task.setUser_id(c.getInt(c.getColumnIndex(TASK_USER_ID)));
                task.setState(c.getString(c.getColumnIndex(TASK_STATE)));
                task.setStatus(c.getInt(c.getColumnIndex(TASK_STATUS)));

                // adding task to  list
                tagTasks.add(task);
            } while (c.moveToNext());
        }
        c.close();
        return tagTasks;
    }
    /*
      * get single task by ID
     */
    public TASK getTask(int task_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        TASK task = new TASK();
        // A negative id skips the query and returns a TASK whose only set field is id 0, matching
        // the seed row's id. Ids of 0 or above are looked up, and an unknown id yields a default
        // TASK rather than null.
        if(task_id <0){
            task.setId(0);
            return task;
        }

        String selectQuery = "SELECT  * FROM " + TABLE_TASKS + " WHERE " + KEY_ID + " = " + task_id ;


        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null && c.moveToFirst()){
            task.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            task.setDescription(c.getString(c.getColumnIndex(TASK_DESCRIPTION)));
            task.setNumber(c.getString(c.getColumnIndex(TASK_NUMBER)));
            task.setName(c.getString(c.getColumnIndex(TASK_NAME)));
            task.setVehicle_id(c.getInt(c.getColumnIndex(TASK_VEHICLE_ID)));
            task.setUser_id(c.getInt(c.getColumnIndex(TASK_USER_ID)));
            task.setState(c.getString(c.getColumnIndex(TASK_STATE)));
            task.setStatus(c.getInt(c.getColumnIndex(TASK_STATUS)));
        }
        c.close();
        return task;
    }



    /*
     * get all tasks with status 1 (to be synced)
     */
    public List<TASK> getTasksForSync() {
        // Only rows whose status is exactly 1 match. Tasks with a NULL status, such as those from
        // createTask and the seed row, are left out.
        String selectQuery = "SELECT  * FROM " + TABLE_TASKS + " WHERE " + TASK_STATUS + " =1";

        List<TASK> tagTasks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                TASK task = new TASK();
                task.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                task.setDescription(c.getString(c.getColumnIndex(TASK_DESCRIPTION)));
                task.setNumber(c.getString(c.getColumnIndex(TASK_NUMBER)));
                task.setName(c.getString(c.getColumnIndex(TASK_NAME)));
                task.setVehicle_id(c.getInt(c.getColumnIndex(TASK_VEHICLE_ID)));
                task.setUser_id(c.getInt(c.getColumnIndex(TASK_USER_ID)));
                task.setState(c.getString(c.getColumnIndex(TASK_STATE)));
                task.setStatus(c.getInt(c.getColumnIndex(TASK_STATUS)));

                // adding task to  list
                tagTasks.add(task);
            } while (c.moveToNext());
        }
        c.close();
        return tagTasks;
    }



    // ------------------------ "TASKS_WORK" table methods ----------------//

    /*
     * Create TASK_WORK
     */
    public long createTaskWork(TASK_WORK tw) {
        // No id is put, so AUTOINCREMENT assigns one larger than any previously used. The returned
        // row id therefore identifies the new record and is never a reused value.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TASK_WORK_TASK_ID, tw.getTask_id());
        values.put(TASK_WORK_START_TIME, tw.getStart_time());
        values.put(TASK_WORK_END_TIME, tw.getEnd_time());
        values.put(TASK_WORK_ODOMETER_START, tw.getOdometer_start());
        values.put(TASK_WORK_ODOMETER_END, tw.getOdometer_end());
        values.put(TASK_WORK_MOTOMETER_START, tw.getMotometer_start());
        values.put(TASK_WORK_MOTOMETER_END, tw.getMotometer_end());
        values.put(TASK_WORK_VEHICLE_ID, tw.getVehicle_id());
        values.put(TASK_WORK_USER_ID, tw.getUser_id());
        values.put(TASK_WORK_STATE, tw.getState());

        // Simple insert.
        return db.insert(TABLE_TASKS_WORK, null, values);
    }


    /*
     * get all task_work that will sync
     */
    public List<TASK_WORK> getTasksWork() {
        List<TASK_WORK> task_works_for_sync = new ArrayList<>();
        // Every work row is returned, whatever its state. The columns state and position_data are
        // not read into the TASK_WORK objects.
        String selectQuery = "SELECT  * FROM " + TABLE_TASKS_WORK;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);


        if (c.moveToFirst()) {
            do {
                TASK_WORK tw = new TASK_WORK();
                tw.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                tw.setTask_id(c.getInt(c.getColumnIndex(TASK_WORK_TASK_ID)));
                tw.setStart_time(c.getString(c.getColumnIndex(TASK_WORK_START_TIME)));
                tw.setEnd_time(c.getString(c.getColumnIndex(TASK_WORK_END_TIME)));
                tw.setOdometer_start(c.getFloat(c.getColumnIndex(TASK_WORK_ODOMETER_START)));
                tw.setOdometer_end(c.getFloat(c.getColumnIndex(TASK_WORK_ODOMETER_END)));
                tw.setMotometer_start(c.getFloat(c.getColumnIndex(TASK_WORK_MOTOMETER_START)));
                tw.setMotometer_end(c.getFloat(c.getColumnIndex(TASK_WORK_MOTOMETER_END)));
                tw.setVehicle_id(c.getInt(c.getColumnIndex(TASK_WORK_VEHICLE_ID)));
                tw.setUser_id(c.getInt(c.getColumnIndex(TASK_WORK_USER_ID)));

                // adding prepared task_work to array for return
                task_works_for_sync.add(tw);
            } while (c.moveToNext());
        }
        c.close();
        return task_works_for_sync;
    }


    // ------------------------ "GEO_DATA" table methods ----------------//

    /*
     * Create GEO_DATA
     */
    public long createGeoData(GEO_DATA gd) {
        // Only the time stamp, position and battery level are written. The id comes from
        // AUTOINCREMENT, and the task_id column gets no value from this method.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(GEO_DATA_TIME_STAMP, gd.getTime_stamp());
        values.put(GEO_DATA_POSITION, gd.getPosition());
        values.put(GEO_DATA_BATTERY_LEVEL, gd.getBattery_level());

        // Simple insert.
        return db.insert(TABLE_GEO_DATA, null, values);
    }

    // ------------------------ "FLEET_VEHICLES" table methods ----------------//

    /*
     * Create FLEET_VEHICLE
     */
    public long createFleetVehicle(FLEET_VEHICLE vehicle) {
        // The id comes from the model, so inserting a fleet vehicle whose id is already present
        // returns -1.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, vehicle.getId());
        values.put(FLEET_VEHICLE_NAME, vehicle.getName());

        // Simple insert.
        return db.insert(TABLE_FLEET_VEHICLE, null, values);
    }

    /*
     * get all FLEET_VEHICLES
     */
    public List<FLEET_VEHICLE> getAllFleetVehicles() {
        List<FLEET_VEHICLE> vehicles = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_FLEET_VEHICLE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // One FLEET_VEHICLE per row. An empty table gives an empty list because moveToFirst fails.
        if (c.moveToFirst()) {
            do {
                FLEET_VEHICLE vehicle = new FLEET_VEHICLE();
                vehicle.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                vehicle.setName(c.getString(c.getColumnIndex(FLEET_VEHICLE_NAME)));

                vehicles.add(vehicle);
            } while (c.moveToNext());
        }
        c.close();
        return vehicles;
    }

    // ------------------------ "FLEET_CATEGORY_VEHICLES" table methods ----------------//

    /*
     * Create FLEET_CATEGORY_VEHICLE
     */
    public long createFleetCategoryVehicle(FLEET_CATEGORY_VEHICLE category) {
        // The id comes from the model. isRequired is stored through ContentValues as 1 or 0 in the
        // BOOLEAN required column.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, category.getId());
        values.put(FLEET_CATEGORY_VEHICLE_VEHICLE_ID, category.getVehicleId());
        values.put(FLEET_CATEGORY_VEHICLE_CATEGORY_NAME, category.getCategoryName());
        values.put(FLEET_CATEGORY_VEHICLE_REQUIRED, category.isRequired());
        values.put(FLEET_CATEGORY_VEHICLE_CATEGORY_ID, category.getCategoryId());

        // Simple insert.
        return db.insert(TABLE_FLEET_CATEGORY_VEHICLE, null, values);
    }

    /**
     * Get FLEET_CATEGORY_FOR_VEHICLE by vehicle id.
     * @param vehicle_id id of the vehicle
     * @return all categories stored for the vehicle
     */
    public List<FLEET_CATEGORY_VEHICLE> getAllFleetCategoriesByVehiceId(int vehicle_id) {
        List<FLEET_CATEGORY_VEHICLE> categories = new ArrayList<>();
        // vehicle_id is concatenated into the WHERE clause as a number. A vehicle with no stored
        // categories gives an empty list.
        String selectQuery = "SELECT  * FROM " + TABLE_FLEET_CATEGORY_VEHICLE + " WHERE "
                + FLEET_CATEGORY_VEHICLE_VEHICLE_ID + " = " + vehicle_id ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                FLEET_CATEGORY_VEHICLE category = new FLEET_CATEGORY_VEHICLE();
                category.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                category.setVehicleId(c.getInt(c.getColumnIndex(FLEET_CATEGORY_VEHICLE_VEHICLE_ID)));
                category.setCategoryName(c.getString(c.getColumnIndex(FLEET_CATEGORY_VEHICLE_CATEGORY_NAME)));
                // Any stored value above 0 becomes true, so the 1 written by
                // createFleetCategoryVehicle reads back as required and 0 reads back as not
                // required.
                category.setRequired(c.getInt(c.getColumnIndex(FLEET_CATEGORY_VEHICLE_REQUIRED)) > 0);
                category.setCategoryId(c.getInt(c.getColumnIndex(FLEET_CATEGORY_VEHICLE_CATEGORY_ID)));

                categories.add(category);
            } while (c.moveToNext());
        }
        c.close();
        return categories;
    }

    // ------------------------ "FLEET_IMAGES" table methods ----------------//

    /*
     * Create FLEET_IMAGES
     */
    public long createFleetImages(FLEET_IMAGE image) {
        // No id is put, so AUTOINCREMENT supplies it. The category id goes into the column named
        // category_name, and the urgent flag is stored as 1 or 0.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FLEET_IMAGE_VEHICLE_ID, image.getVehicle_id());
        values.put(FLEET_IMAGE_CATEGORY_ID, image.getCategory_id());
        values.put(FLEET_IMAGE_USER_ID, image.getUser_id());
        values.put(FLEET_IMAGE_IMAGE, image.getImage());
        values.put(FLEET_IMAGE_DATE, image.getShtrackDate());
        values.put(FLEET_IS_URGENT, image.isUrgent());

        // Simple insert.
        return db.insert(TABLE_FLEET_IMAGES, null, values);
    }

    public List<FLEET_IMAGE> getAllFleetImages() {
        List<FLEET_IMAGE> images = new ArrayList<>();
        // The column list names every image column explicitly. Order does not matter, since each
        // value is found by name through the FLEET_IMAGE constants.
        String queryAll = "SELECT id, vehicle_id, category_name, user_id, image, date, is_urgent FROM fleet_images";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(queryAll, null);
        if (c.moveToFirst()) {
            do {
                FLEET_IMAGE image = new FLEET_IMAGE();
                image.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                image.setVehicle_id(c.getInt(c.getColumnIndex(FLEET_IMAGE_VEHICLE_ID)));
                image.setCategory_id(c.getInt(c.getColumnIndex(FLEET_IMAGE_CATEGORY_ID)));
                image.setUser_id(c.getInt(c.getColumnIndex(FLEET_IMAGE_USER_ID)));
                image.setImage(c.getString(c.getColumnIndex(FLEET_IMAGE_IMAGE)));
                // String.valueOf turns a NULL date from getString into the four-letter text
                // "null", so the model never receives a Java null here.
                image.setShtrackDate(String.valueOf(c.getString(c.getColumnIndex(FLEET_IMAGE_DATE))));
                image.setUrgent(c.getInt(c.getColumnIndex(FLEET_IS_URGENT)) > 0);

                images.add(image);
            } while (c.moveToNext());
        }
        c.close();
        return images;
    }

    // ------------------------ "FLEET_ISSUES" table methods ----------------//

    /*
     * Create FLEET_ISSUES
     */
    public long createFleetIssue(FLEET_ISSUE issue) {
        // No id is put. Because the key is INTEGER PRIMARY KEY without AUTOINCREMENT, SQLite picks
        // one above the current largest rowid, so an id freed by deleting the newest row can be
        // handed out again.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FLEET_ISSUE_TITLE, issue.getTitle());
        values.put(FLEET_ISSUE_DESCRIPTION, issue.getDescription());
        values.put(FLEET_ISSUE_IMAGE_URL, issue.getImageUrl());
        values.put(FLEET_ISSUE_VEHICLE_ID, issue.getVehicleId());
        values.put(FLEET_ISSUE_USER_ID, issue.getUserId());

        // Simple insert.
        return db.insert(TABLE_FLEET_ISSUE, null, values);
    }

    public List<FLEET_ISSUE> getAllFleetIssues() {
        List<FLEET_ISSUE> issues = new ArrayList<>();
        String queryAll = "SELECT  * FROM fleet_issue";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(queryAll, null);

        // The objects are filled with title, description, image URL, vehicle and user; the id
        // column is not read, so the returned issues do not carry their row ids.
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                FLEET_ISSUE issue = new FLEET_ISSUE();

                issue.setTitle(c.getString(c.getColumnIndex(FLEET_ISSUE_TITLE)));
                issue.setDescription(c.getString(c.getColumnIndex(FLEET_ISSUE_DESCRIPTION)));
                issue.setImageUrl(c.getString(c.getColumnIndex(FLEET_ISSUE_IMAGE_URL)));
                issue.setVehicleId(c.getInt(c.getColumnIndex(FLEET_ISSUE_VEHICLE_ID)));
                issue.setUserId(c.getInt(c.getColumnIndex(FLEET_ISSUE_USER_ID)));
                issues.add(issue);
            } while (c.moveToNext());
        }
        c.close();
        return issues;
    }

}
