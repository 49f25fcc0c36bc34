/*
 * Alarm-driven receiver that stores the latest GPS fix as geo data and then pushes locally stored
 * work to the server. Every request goes through sendData, which posts a form to
 * ConnectionPath.Host plus a sub-path on an OkHttp worker thread and hands the parsed JSON object
 * to an OnHttpExecutedFinished callback. syncTasks replaces the local task table with the server's
 * list. syncData uploads pending task states, fleet issues and task work with one request per row.
 * It deletes or flags each row only after a "done" reply, and then refreshes the vehicle
 * categories. Local changes are announced with the TASK_SYNC_DONE broadcast.
 */
package com.example.ppetrov.upfleet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.FLEET_ISSUE;
import com.example.ppetrov.upfleet.models.GEO_DATA;
import com.example.ppetrov.upfleet.models.TASK;
import com.example.ppetrov.upfleet.models.TASK_WORK;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessTimerReceiver extends BroadcastReceiver {

    /**
     * Set again on each onReceive; the static sync methods open their own DBHelper instead.
     */
    DBHelper db;
    protected LocationManager mLocationManager;
    public Context context;
    /**
     * Static, so it outlives each short-lived receiver instance and stays registered between
     * alarms; its callbacks do nothing.
     */
    private static final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {

        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }

    };

    /**
     * Posts the form to ConnectionPath.Host + sub_url without blocking; message_body is only
     * logged as a label. The reply is read as text. The literal "error" is dropped silently, and a
     * body containing the server-error marker is logged. Anything else must parse as a JSON object
     * before the callback runs. Network and parse failures are only logged, so the caller never
     * hears of them.
     */
    public static void sendData(String sub_url,String message_body,FormBody.Builder body,final OnHttpExecutedFinished onPostExecutedFinished) {
        final String url = ConnectionPath.Host + sub_url;
        Request request = new Request.Builder()
                .url(url)
                .post(body.build())
                .build();
        OkHttpClient client = new OkHttpClient();
        Log.w("SendData", message_body);
        // enqueue returns at once and the callback runs on an OkHttp worker thread, so every reply
        // handler in this file touches the database and sends broadcasts off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
             Log.w("SendData",e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads and closes the body, so the body can be consumed only once.
                String resp = response.body().string();

                if(!resp.equals("error")) {
                    if(resp.contains("Odoo Server Error")){
                        Log.w("SendData", "onReceive: Odoo Server Error");
                        Log.w("SendData", resp);
                    }else {
                        JSONObject JSONResponse;
                        try {
                            JSONResponse = new JSONObject(resp);
                            try {
                                onPostExecutedFinished.call(JSONResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e1) {
                            Log.w("SendData", e1.getMessage());
                        }
                    }
                }
            }
        });
    }


    /**
     * Downloads the tasks for the stored driver and vehicle and replaces the local list. When the
     * preferences are missing, an empty session id and -1 for both ids are sent. The local table
     * changes only when the reply's status is "done"; any other status leaves it as it was.
     */
    public static void syncTasks(Context context){
        final DBHelper db = new DBHelper(context);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        FormBody.Builder body = new FormBody.Builder();
        body.add("session_id", sharedPref.getString("session_id", ""))
                .add("driverId", sharedPref.getInt("driverId", -1) + "")
                .add("vehicleId", String.valueOf(sharedPref.getInt("vehicle", -1)));

        sendData("odooclient/upfleet/gettasks","getTasks", body,new OnHttpExecutedFinished() {
            @Override
            public void call(JSONObject JSON) throws JSONException {
                String status = (String) JSON.get("status");
                if (status.equals("done")) {
                    sqLiteDatabase.beginTransaction();
                    try {
                        // Removes every row whose id is not 0, and the loop inserts the new set,
                        // all in one transaction. A JSONException mid-loop skips
                        // setTransactionSuccessful, so endTransaction rolls the table back to its
                        // old contents.
                        sqLiteDatabase.execSQL("delete from tasks where id!=0");
                        JSONObject data = (JSONObject) JSON.get("data");
                        JSONArray records = data.getJSONArray("records");
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            // Each record wraps the task fields in a _data object; a record
                            // missing any key read here throws JSONException.
                            JSONObject task = record.getJSONObject("_data");
                            int id = task.getInt("id");
                            String description = task.getString("description");
                            String number = task.getString("number");
                            String name = task.getString("name");
                            // Every synced task is stored with the driver and vehicle it was asked for.
                            int user_id = sharedPref.getInt("driverId", -1);
                            int vehicle_id = sharedPref.getInt("vehicle", -1);
                            String state = task.getString("state");
                            TASK new_task = new TASK(id, description, number, name, user_id, vehicle_id, state, 0);
                            db.createTask(new_task);
                        }
                        sqLiteDatabase.setTransactionSuccessful();
                    } finally {
                        sqLiteDatabase.endTransaction();
                    }
                    // Sent once the new tasks are stored, so listeners read the new task list.
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("com.example.ppetrov.TASK_SYNC_DONE");
                    context.sendBroadcast(updateIntent);
                }
            }
        });
    }

    public static void syncData(Context context) {
        syncData(context,  PreferenceManager.getDefaultSharedPreferences(context));
    }
    /**
     * Uploads pending local changes and then refreshes the vehicle categories. Each upload loop
     * runs only when it has rows and a non-empty session id. It fires one asynchronous request per
     * row, so replies can arrive in any order and each is handled on its own. Rows are removed or
     * flagged only by their own "done" reply; rejected or failed rows stay and are sent again on
     * the next call.
     */
    public static void syncData(Context context, SharedPreferences sharedPref) {
        final DBHelper db = new DBHelper(context);
        // One intent, reused by every reply handler below to announce a change.
        final Intent updateIntent = new Intent();
        updateIntent.setAction("com.example.ppetrov.TASK_SYNC_DONE");
        // Captured by the reply callbacks, which run after this method has returned, on OkHttp
        // threads.
        final SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        // Which tasks count as pending is decided by DBHelper.getTasksForSync.
        List<TASK> tasks = db.getTasksForSync();
        String id = sharedPref.getString("session_id","");
        Log.w("TimedReceiver", "syncData sessionID: " + id);
        if (tasks.size() != 0 && !id.equals("")) {
            for (final TASK task : tasks) {

                FormBody.Builder body = new FormBody.Builder();
                // The task's own vehicle and user ids are sent, not the current preference values.
                body.add("session_id", sharedPref.getString("session_id", ""))
                    .add("taskId", String.valueOf(task.getId()))
                    .add("vehicleId", String.valueOf(task.getVehicle_id()))
                    .add("userId", String.valueOf(task.getUser_id()))
                    .add("state", String.valueOf(task.getState()));

                sendData("odooclient/upfleet/updatetask","updateTask",body,new OnHttpExecutedFinished() {
                    @Override
                    public void call(JSONObject JSON) throws JSONException {
                        String download_status = (String) JSON.get("status");
                        ContentValues cv = new ContentValues();
                        cv.put("status",0);
                        if(download_status.equals("done")){
                            // Writing 0 to status marks this task as accepted; the id is
                            // concatenated into the where clause.
                            sqLiteDatabase.update("tasks",cv,"id="+task.getId(),null);
                            context.sendBroadcast(updateIntent);
                        }
                    }
                });
            }
        }

        List<FLEET_ISSUE> fleet_issues = db.getAllFleetIssues();

        if (fleet_issues.size() != 0 && !sharedPref.getString("session_id","").equals("")) {

            for(final FLEET_ISSUE fleet_issue : fleet_issues){
                // The stored image path is both the file to upload and the key used to delete the
                // row afterwards.
                final File png_image = new File(fleet_issue.getImageUrl());

                FormBody.Builder body = new FormBody.Builder();
                body.add("session_id", sharedPref.getString("session_id", ""))
                    .add("title", String.valueOf(fleet_issue.getTitle()))
                    .add("description", String.valueOf(fleet_issue.getDescription()))
                    .add("image", Utills.convertToBase64(png_image));



                sendData("odooclient/upfleet/sendfleetissue","SendFleetIssue",body,new OnHttpExecutedFinished() {
                    @Override
                    public void call(JSONObject JSON) throws JSONException {
                        String status = (String) JSON.get("status");
                        if(status.equals("done")){
                            // Deletes the local image file first, then every fleet_issue row that
                            // has that same path.
                            png_image.delete();
                            sqLiteDatabase.delete("fleet_issue","imgUrl=?",new String[]{fleet_issue.getImageUrl()});
                            context.sendBroadcast(updateIntent);
                        }

                    }
                });
            }

        }

        List<TASK_WORK> tasksWork = db.getTasksWork();

        if (tasksWork.size() != 0 && !sharedPref.getString("session_id","").equals("")) {
            // Start and end times are sent as the stored strings; the motometer pair goes out
            // under the odometerAux keys.
            for(final TASK_WORK taskWork : tasksWork){
                FormBody.Builder body = new FormBody.Builder();
                body.add("session_id", sharedPref.getString("session_id", ""))
                    .add("taskId", String.valueOf(taskWork.getTask_id()))
                    .add("startTime", taskWork.getStart_time())
                    .add("endTime", taskWork.getEnd_time())
                    .add("odometerStart", String.valueOf(taskWork.getOdometer_start()))
                    .add("odometerEnd", String.valueOf(taskWork.getOdometer_end()))
                    .add("odometerAuxStart", String.valueOf(taskWork.getMotometer_start()))
                    .add("odometerAuxEnd", String.valueOf(taskWork.getMotometer_end()))
                    .add("vehicleId", String.valueOf(taskWork.getVehicle_id()))
                    .add("userId", String.valueOf(taskWork.getUser_id()));

                sendData("odooclient/upfleet/sendjobwork","sendJobWork",body,new OnHttpExecutedFinished() {
                    @Override
                    public void call(JSONObject JSON) throws JSONException {
                        String status = (String) JSON.get("status");
                        if(status.equals("done")){
                            // Deleted by id only once accepted, so a work record is sent on each
                            // sync until the server returns "done" for it.
                            sqLiteDatabase.delete("tasks_work","id="+taskWork.getId(),null);
                            context.sendBroadcast(updateIntent);
                        }
                    }
                });
            }
        }

        //begin category_vehicle sync
        FormBody.Builder body = new FormBody.Builder();
        // This request runs even when no session id is stored. Success here is "success", not
        // "done" as on the upload endpoints.
        body.add("session_id", sharedPref.getString("session_id", ""));
        // Queued after the uploads, but its reply may arrive before theirs.
        sendData("odooclient/upfleet/getfleetcategoriesvehicle","getFleetCategoriesVehicle",body,new OnHttpExecutedFinished() {
            @Override
            public void call(JSONObject JSON) throws JSONException {
                String status = (String) JSON.get("status");
                if (status.equals("success")) {

                    sqLiteDatabase.beginTransaction();
                    try {
                        // As in syncTasks, the clear and all inserts share one transaction, so a
                        // bad record leaves the previous categories in place.
                        sqLiteDatabase.execSQL("delete from fleet_category_vehicle");
                        JSONObject data = (JSONObject) JSON.get("data");
                        JSONArray records = data.getJSONArray("records");
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.getJSONObject(i);
                            JSONObject fleetCategory = record.getJSONObject("_data");
                            // Both fields are arrays read as [id, name] pairs: index 0 gives the
                            // numeric id, and index 1 of category_id gives the display name.
                            JSONArray category_id = fleetCategory.getJSONArray("category_id");
                            JSONArray vehicle_id = fleetCategory.getJSONArray("vehicle_id");
                            // Only the text "true", in any letter case, gives true; a JSON boolean
                            // true is read back as that text.
                            boolean required = Boolean.parseBoolean(fleetCategory.getString("required"));
                            String category_name;
                            // Required categories get " *" added to the name; for example,
                            // category_id [7, "Tyres"] with required true is stored as "Tyres *".
                            if(required){
                                category_name = category_id.getString(1) + " *";
                            }else{
                                category_name = category_id.getString(1);
                            }
                            FLEET_CATEGORY_VEHICLE new_fleet_ctg_vehicle = new FLEET_CATEGORY_VEHICLE(fleetCategory.getInt("id"), vehicle_id.getInt(0), category_name, required, category_id.getInt(0));
                            db.createFleetCategoryVehicle(new_fleet_ctg_vehicle);
                        }
                        sqLiteDatabase.setTransactionSuccessful();
                    } finally {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        });
    }

    @Override
    public void onReceive(final Context c, Intent intent) {
        this.context = c;
        db = new DBHelper(context);
        Log.w("TimedReceiver", "TimedReceiver Received Something");
        //Update task sync
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.example.ppetrov.TASK_SYNC_DONE");
        // Sent before any other work, so listeners refresh even when no fix is stored on this run.
        context.sendBroadcast(updateIntent);

        // The sender's level extra is stored with the point; it is 0 when absent.
        int level = intent.getIntExtra("level",0);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Returns early only when neither fine nor coarse location permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The listener ignores updates. The request keeps the GPS provider running so
        // getLastKnownLocation has a recent fix; every alarm renews the one request of gpsListener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);



        // Can be null when the provider has no fix yet, for example right after GPS is first
        // requested.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if(location != null) {


            // Stored as "lat|lon", e.g. "42.6977|23.3219".
            String coords = String.valueOf(location.getLatitude()) + "|" + String.valueOf(location.getLongitude());

            // Device local time, to the second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            // Links the point to the task last opened from the task list, held in the static
            // Utills.inWorkTaskId.
            GEO_DATA gd = new GEO_DATA(Utills.inWorkTaskId,currentDateandTime,coords,level);
            db.createGeoData(gd);

            syncData(c);


        }
    }
}
