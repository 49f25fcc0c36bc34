/*
 * Static helpers and app-wide state for the fleet app. syncDataFromServer and getTasks send
 * requests through HttpRequestAsync with the stored session id. When a response has status
 * success, the callback replaces a local table with the returned records inside a transaction; an
 * error status shows the server's message in a toast. dispatchTakePictureIntent stores the camera
 * target in pictureImagePath, which the calling activity reads back when the result arrives.
 * updateImgCounterMenuItem shows the unsynced count, and at zero showTransactionNotification
 * clears fleet_images and posts a notification on the channel made by createNotificationChannel.
 */
package com.example.ppetrov.upfleet;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.ppetrov.upfleet.models.EMPLOYEE;
import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.FLEET_VEHICLE;
import com.example.ppetrov.upfleet.models.TASK;
import com.example.ppetrov.upfleet.models.VEHICLE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utills {
    /**
     * Absolute path of the latest camera target. dispatchTakePictureIntent sets it before the
     * camera starts, and VehicleShtrackActivity.onActivityResult reads it, so a second capture
     * started before the first result arrives overwrites it.
     */
    static String pictureImagePath;
    /**
     * -1 means unset. loggedUserId is sent to the server and stored on each downloaded task in
     * getTasks. selectedCategoryPosition indexes the category list when a photo result arrives.
     */
    static int selectedCategoryPosition = -1, loggedUserId = -1, inWorkTaskId = -1;
    static MenuItem syncDataSize;
    /**
     * isUrgentPhoto is copied from the urgent checkbox each time an option is selected in
     * VehicleShtrackActivity.
     */
    static boolean isUrgentPhoto, taskInWork;
    static Context ActivityContext;

    static void loadDataFromServer(Context context, SharedPreferences prefs) {


        DBHelper db = new DBHelper(context);
        SQLiteDatabase dbQuery = db.getReadableDatabase();

    }

    /**
     * Starts four requests (drivers, vehicles, fleet vehicles, vehicle categories), each with its
     * own callback that rewrites one table. All callbacks share db and the dbQuery handle, but
     * each wraps its delete and inserts in its own transaction, so a bad response for one table
     * leaves the other tables as they were. A status other than success or error is ignored.
     */
    static void syncDataFromServer(Context context, SharedPreferences prefs) {


        DBHelper db = new DBHelper(context);
        SQLiteDatabase dbQuery = db.getReadableDatabase();

        // drivers
        HttpRequestAsync request = new HttpRequestAsync(response -> {
            JSONObject json = new JSONObject(response);

            // get throws JSONException if status is absent, and the cast throws ClassCastException
            // if it is not a string.
            String status = (String) json.get("status");

            if(status.equals("success")) {

                // The table is cleared before any rows are inserted, so rows that were removed on
                // the server also disappear locally. If a record lacks a field, getInt/getString
                // throws partway through the loop, and the transaction keeps the old rows.
                dbQuery.beginTransaction();
                try {
                    dbQuery.execSQL("delete from employees");

                    JSONArray records = ((JSONObject)json.get("data")).getJSONArray("records");

                    for(int i = 0; i < records.length(); i++){

                        // Each record's fields sit in a nested _data object, not on the array
                        // element itself.
                        JSONObject record = records.getJSONObject(i).getJSONObject("_data");

                        // create new employee in database
                        db.createEmployee(
                                new EMPLOYEE(
                                        record.getInt("id"),
                                        record.getString("mobile_code"),
                                        record.getString("name")));

                    }
                    dbQuery.setTransactionSuccessful();
                } finally {
                    dbQuery.endTransaction();
                }




            } else if(status.equals("error")){
                JSONObject error = (JSONObject) json.get("error");
                Toast.makeText(context, error.getString("message"), Toast.LENGTH_SHORT).show();
            }
        });

        // Arguments are method name, URL and session id; an empty string is sent when no session
        // id is stored.
        request.execute("getDrivers",ConnectionPath.Host + "odooclient/upfleet/getdrivers", prefs.getString("session_id", ""));

        // vehicles
        request = new HttpRequestAsync(response -> {
            JSONObject json = new JSONObject(response);

            String status = (String) json.get("status");

            if(status.equals("success")) {

                dbQuery.beginTransaction();
                try {
                    dbQuery.execSQL("delete from vehicles");

                    JSONArray records = ((JSONObject)json.get("data")).getJSONArray("records");

                    for(int i = 0; i < records.length(); i++){

                        // Only id, name, license_plate and consumption_track come from the server;
                        // the three zeros are the same for every vehicle row.
                        JSONObject record = records.getJSONObject(i).getJSONObject("_data");

                        // create new vehicle in database
                        db.createVehicle(
                                new VEHICLE(
                                        record.getInt("id"),
                                        0,
                                        record.getString("name"),
                                        record.getString("license_plate"),
                                        record.getString("consumption_track"),
                                        0,
                                        0));

                    }
                    dbQuery.setTransactionSuccessful();
                } finally {
                    dbQuery.endTransaction();
                }


            } else if(status.equals("error")){
                JSONObject error = (JSONObject) json.get("error");
                Toast.makeText(context, error.getString("message"), Toast.LENGTH_SHORT).show();
            }
        });

        request.execute("getVehicles",ConnectionPath.Host + "odooclient/upfleet/getvehicles", prefs.getString("session_id", ""));

        // fleet vehicle
        request = new HttpRequestAsync(response -> {
            JSONObject json = new JSONObject(response);

            String status = (String) json.get("status");

            if(status.equals("success")) {

                dbQuery.beginTransaction();
                try {
                    dbQuery.execSQL("delete from fleet_vehicle");

                    JSONArray records = ((JSONObject)json.get("data")).getJSONArray("records");

                    for(int i = 0; i < records.length(); i++){

                        JSONObject record = records.getJSONObject(i).getJSONObject("_data");

                        // create new fleet vehicle in database
                        db.createFleetVehicle(
                                new FLEET_VEHICLE(
                                        record.getInt("id"),
                                        record.getString("name")));
                    }
                    dbQuery.setTransactionSuccessful();
                } finally {
                    dbQuery.endTransaction();
                }


            } else if(status.equals("error")){
                JSONObject error = (JSONObject) json.get("error");
                Toast.makeText(context, error.getString("message"), Toast.LENGTH_SHORT).show();
            }
        });

        request.execute("getFleetVehicles",ConnectionPath.Host + "odooclient/upfleet/getfleetvehicles", prefs.getString("session_id", ""));

        // category vehicle
        request = new HttpRequestAsync(response -> {
            JSONObject json = new JSONObject(response);

            String status = (String) json.get("status");

            if(status.equals("success")) {

                dbQuery.beginTransaction();
                try {
                    dbQuery.execSQL("delete from fleet_category_vehicle");

                    JSONArray records = ((JSONObject)json.get("data")).getJSONArray("records");

                    for(int i = 0; i < records.length(); i++){

                        JSONObject record = records.getJSONObject(i).getJSONObject("_data");

                        // category_id and vehicle_id arrive as arrays whose element 0 is the id;
                        // element 1 of category_id is the display name.
                        JSONArray categoryArray = record.getJSONArray("category_id");
                        JSONArray vehicleArray = record.getJSONArray("vehicle_id");

                        // parseBoolean returns true only for the text "true" in any letter case. A
                        // JSON true (read as "true") or "TRUE" marks the category as required,
                        // while anything else, such as "1", does not.
                        boolean isRequired = Boolean.parseBoolean(record.getString("required"));

                        String name;
                        // Example: category_id [5, "Tires"] with required true stores the name
                        // "Tires *" and category id 5. The star becomes part of the stored name,
                        // and the flag is also stored separately.
                        if(isRequired){
                            name = categoryArray.getString(1) + " *";
                        } else {
                            name = categoryArray.getString(1);
                        }

                        // create new fleet category vehicle in database
                        db.createFleetCategoryVehicle(
                                new FLEET_CATEGORY_VEHICLE(
                                        record.getInt("id"),
                                        vehicleArray.getInt(0),
                                        name,
                                        isRequired,
                                        categoryArray.getInt(0)));
                    }
                    dbQuery.setTransactionSuccessful();
                } finally {
                    dbQuery.endTransaction();
                }

            } else if(status.equals("error")){
                JSONObject error = (JSONObject) json.get("error");
                Toast.makeText(context, error.getString("message"), Toast.LENGTH_SHORT).show();

            }
        });

        request.execute("getFleetCategoriesVehicle",ConnectionPath.Host + "odooclient/upfleet/getfleetcategoriesvehicle", prefs.getString("session_id", ""));


    }

    /**
     * Points the camera at a JPEG named by the pattern yyyyMMdd_HHmmss.jpg in the public Pictures
     * directory and starts it with REQUEST_TAKE_PHOTO. The result goes to the given activity's
     * onActivityResult.
     */
    static void dispatchTakePictureIntent(Activity activity) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;

        File file = new File(pictureImagePath);

        // From API 22 (above LOLLIPOP) the file is shared through a content Uri from FileProvider.
        // The authority must match a provider the app declares, and getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths. Older
        // versions pass a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // FileProvider is a special subclass of ContentProvider that facilitates secure sharing of files associated with an app by creating
            // a content:// Uri for a file instead of a file:/// URI
            Uri outputFileUri = FileProvider.getUriForFile(activity, "eu.unionproject.OdooFleet.fileprovider", file);

            Intent intentFleet = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentFleet.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // IssueActivity checks its own REQUEST_TAKE_PHOTO, which has the same value.
            activity.startActivityForResult(intentFleet, VehicleShtrackActivity.REQUEST_TAKE_PHOTO);
        } else {
            Uri outputFileUri = Uri.fromFile(file);
            Intent intentFleet = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentFleet.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            activity.startActivityForResult(intentFleet, VehicleShtrackActivity.REQUEST_TAKE_PHOTO);
        }

    }

    /**
     * Downloads the tasks for loggedUserId and for the vehicle stored under the prefs key vehicle
     * (-1 if none), replaces the local tasks with them, and then broadcasts TASK_SYNC_DONE.
     */
    static void getTasks(DBHelper db, SQLiteDatabase dbQuery, SharedPreferences prefs, Context context) {
        Log.d("MKFO", "onReceive: NE STAVA");
        HttpRequestAsync request = new HttpRequestAsync(response -> {
            JSONObject json = new JSONObject(response);

            String status = (String) json.get("status");

            Log.d("MKFO", "onReceive: " + response);

            if(status.equals("success")) {

                // clear old tasks
                dbQuery.beginTransaction();
                try {
                    // Rows with id 0 survive the refresh; every other task is replaced by the
                    // server list.
                    dbQuery.execSQL("delete from tasks where id!=0");

                    JSONArray records = ((JSONObject)json.get("data")).getJSONArray("records");

                    for(int i = 0; i < records.length(); i++){

                        JSONObject record = records.getJSONObject(i).getJSONObject("_data");

                        // Owner and vehicle come from the current login and preferences, not from
                        // the record; the last field is always 0.
                        db.createTask(
                                new TASK(
                                        record.getInt("id"),
                                        record.getString("description"),
                                        record.getString("number"),
                                        record.getString("name"),
                                        loggedUserId,
                                        prefs.getInt("vehicle",-1),
                                        record.getString("state"),
                                        0));

                    }
                    dbQuery.setTransactionSuccessful();
                } finally {
                    // The transaction ends before the broadcast below, so receivers read the new
                    // rows. If the loop throws, the broadcast is never sent.
                    dbQuery.endTransaction();
                }
                // the task list shows the downloaded tasks
                context.sendBroadcast(new Intent("com.example.ppetrov.TASK_SYNC_DONE"));


            } else if(status.equals("error")){
                JSONObject error = (JSONObject) json.get("error");
                Toast.makeText(context, error.getString("message"), Toast.LENGTH_SHORT).show();

            }
        });

        // parameters:  method name, base api url, session id, user id, vehicle id
        request.execute("getTasks",
                ConnectionPath.Host + "odooclient/upfleet/gettasks",
                prefs.getString("session_id", ""),
                String.valueOf(loggedUserId),
                String.valueOf(prefs.getInt("vehicle",-1)));

    }

    /**
     * Decodes the whole image, re-encodes it as JPEG at quality 100, and returns the bytes as
     * Base64; Base64.DEFAULT inserts a line break every 76 characters. If the file can't be
     * decoded, decodeFile returns null and compress throws NullPointerException.
     */
    static String convertToBase64(File imgFile){
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Shows the number from db.syncDataFromDB as the menu item's title. Only when that number is 0
     * and both views are given does it stop their animations and call showTransactionNotification.
     * A null menu item makes the whole call do nothing.
     */
    static void updateImgCounterMenuItem(DBHelper db, MenuItem syncImgCounter, Context applicationContext, View rotate, ImageView upArrow) {
        if(syncImgCounter != null){
            // get initial number of not synced database
            int imgCount = db.syncDataFromDB();
            syncImgCounter.setTitle(String.valueOf(imgCount));

            if(rotate != null && upArrow != null) {
                if (imgCount == 0) {
                    Log.d("DONE", "onClick: ");
                    rotate.clearAnimation();
                    upArrow.clearAnimation();

                    showTransactionNotification(upArrow, db, applicationContext);
                }
            }
        }
    }

    /**
     * Deletes every fleet_images row, then posts notification id 1 on channel UP_FLEET, with the
     * current time before the message. Reusing id 1 replaces the previous sync notification
     * instead of adding another. Tapping it opens InfoActivity.
     */
    static void showTransactionNotification(ImageView upArrow, DBHelper db, Context context){

        SQLiteDatabase dbQuery = db.getReadableDatabase();

        dbQuery.execSQL("delete from fleet_images");
        upArrow.clearAnimation();
        String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

        // On API 26 and up, a notification posted to a channel that doesn't exist is not shown, so
        // the channel is created first. Creating it again with the same id doesn't add a second
        // channel.
        createNotificationChannel(context);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "UP_FLEET")
                        .setSmallIcon(R.drawable.ic_time_to_leave_white_24dp)
                        .setContentTitle("UP Fleet")
                        .setContentText(currentDateTimeString + " - Данните са синхронизирани !");
        Intent resultIntent = new Intent(context, InfoActivity.class);

        // With request code 0 and FLAG_UPDATE_CURRENT, later calls get the same PendingIntent back
        // with its intent updated.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Creates the channel "UP_FLEET" that the app's notifications post to (API 26 and up).
     */
    static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("UP_FLEET", "UP Fleet", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

}
