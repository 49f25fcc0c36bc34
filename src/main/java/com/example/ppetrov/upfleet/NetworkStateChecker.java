/*
 * Uploads locally stored data when connectivity changes. On each broadcast, onReceive checks for
 * an active Wi-Fi or mobile network, then reads fleet issues, task work records and fleet images
 * from DBHelper and posts each one. Issues and task work go through sendData, an asynchronous
 * OkHttp call whose JSON reply reaches an OnHttpExecutedFinished lambda. Images go through
 * HttpRequestAsync with a NetworkStateCheckerPostExecuteListener. On a "done" status, issue and
 * task rows are deleted one by one. onReceiveResult counts image successes in mCount and clears
 * the fleet_images table only when every image has succeeded.
 */
package com.example.ppetrov.upfleet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.example.ppetrov.upfleet.models.FLEET_IMAGE;
import com.example.ppetrov.upfleet.models.FLEET_ISSUE;
import com.example.ppetrov.upfleet.models.TASK_WORK;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateChecker extends BroadcastReceiver {

    private DBHelper db;

    /**
     * Set by each onReceive so that sendData can read shared preferences.
     */
    public Context context;
    /**
     * Number of "done" image replies for the current broadcast, which onReceiveResult compares
     * with the image list size.
     */
    private int mCount = 0;

    /**
     * Posts the builder's form to ConnectionPath.Host plus extra_url after appending session_id
     * from preferences, and returns at once. The reply is handled on OkHttp's background thread.
     * The callback runs only when the body is not the literal "error", does not contain the
     * server-error marker text, and parses as a JSON object. Network failures are only logged.
     */
    public void sendData(String extra_url,String method, FormBody.Builder builder,OnHttpExecutedFinished onPostExecutedFinished){

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        builder.add("session_id",mSharedPreferences.getString("session_id",""));

        Request request = new Request.Builder()
                .url(ConnectionPath.Host + extra_url )
                .post(builder.build())
                .build();
        final OkHttpClient client = new OkHttpClient();

        Log.w("SendData", "onReceive: Odoo Server");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.w("NetError",e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String okHttpResponse = response.body().string();
                if (!okHttpResponse.equals("error")) {
                    if(okHttpResponse.contains("Odoo Server Error")){
                        Log.w("SendFleetIssue", "onReceive: Odoo Server Error");
                    } else {
                        try {
                            JSONObject json = new JSONObject(okHttpResponse);
                            try {
                                // A JSONException thrown inside the callback, such as a missing
                                // status, is printed here. Since the row is only deleted on
                                // "done", it stays stored for the next broadcast.
                                onPostExecutedFinished.call(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            Log.w("SendFleetIssue", "onReceive: Odoo Server Error");
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the reply to one image upload. Once every image has been uploaded, the local table
     * is cleared.
     */
    static void onReceiveResult(NetworkStateChecker checker, File imageFile, List fleetImages, SQLiteDatabase database, Context context, String json) throws JSONException {
        // Example: with three images, the third "done" reply raises mCount to 3, which equals the
        // list size, so the whole table is cleared. If any reply is not "done", the count stays
        // short and no image rows are removed in this round.
        if (!json.equals("error")) {
            JSONObject response = new JSONObject(json);
            String status = (String) response.get("status");
            if (status.equals("done")) {
                imageFile.delete();
                checker.mCount++;
                if( checker.mCount == fleetImages.size() ) {
                    database.execSQL("delete from fleet_images");
                    Utills.updateImgCounterMenuItem(checker.db, Utills.syncDataSize, context, null, null);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NET","Network State");
        this.context = context;
        // One registered receiver gets every broadcast, so each broadcast counts its replies anew.
        mCount = 0;

        db = new DBHelper(context);
        // This one handle is shared by the callbacks below, which delete rows through it after
        // onReceive has returned.
        SQLiteDatabase database = db.getReadableDatabase();

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Log.d("NET","Network State");
        Log.d("NET",String.valueOf(activeNetwork));
        // Only Wi-Fi and mobile networks trigger uploads; with no active network or another type,
        // nothing happens.
        if(activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)){

            List<FLEET_ISSUE> fleetIssues = db.getAllFleetIssues();

            if( !(fleetIssues.size() == 0) ) {
                for (final FLEET_ISSUE fleetIssue : fleetIssues) {
                    String imagePath = fleetIssue.getImageUrl();
                    final File file = new File(imagePath);

                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("session_id", mSharedPreferences.getString("session_id", ""))
                            .add("description", String.valueOf(fleetIssue.getDescription()))
                            .add("title", String.valueOf(fleetIssue.getTitle()))
                            .add("image", Utills.convertToBase64(file));

                    // On "done", the photo file is deleted and every fleet_issue row with that
                    // image path is removed, then the pending-count menu item is refreshed.
                    sendData("odooclient/upfleet/sendfleetissue", "sendFleetIssue", builder , (json) -> {
                        if(((String) json.get("status")).equals("done")){
                            file.delete();
                            database.delete("fleet_issue", "imgUrl=?", new String[]{fleetIssue.getImageUrl()});
                            Utills.updateImgCounterMenuItem(db,Utills.syncDataSize,context,null,null);
                        }
                    });

                }
            }

            List<TASK_WORK> task_work = db.getTasksWork();

            if( !(task_work.size() == 0) ){
                for(final TASK_WORK task:task_work){
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("session_id",mSharedPreferences.getString("session_id",""))
                            .add("taskId",String.valueOf(task.getTask_id()))
                            .add("startTime",task.getStart_time())
                            .add("endTime",task.getEnd_time())
                            .add("odometerStart",String.valueOf(task.getOdometer_start()))
                            .add("odometerEnd",String.valueOf(task.getOdometer_end()))
                            .add("odometerAuxStart",String.valueOf(task.getMotometer_start()))
                            .add("odometerAuxEnd",String.valueOf(task.getMotometer_end()))
                            .add("vehicleId",String.valueOf(task.getVehicle_id()))
                            .add("userId",String.valueOf(task.getUser_id()));

                    sendData("odooclient/upfleet/sendjobwork", "sendJobWork", builder, (json) -> {
                        if(((String) json.get("status")).equals("done")){
                            // Rows are removed by their local id, one per successful reply.
                            database.delete("tasks_work","id="+task.getId(),null);
                            Utills.updateImgCounterMenuItem(db,Utills.syncDataSize,context,null,null);
                        }
                    });
                }
            }


            // Images use HttpRequestAsync instead of sendData, so each reply arrives on the main
            // thread through the listener.
            List<FLEET_IMAGE> fleetImages = db.getAllFleetImages();

            if( !(fleetImages.size() == 0) ) {
                for (FLEET_IMAGE fleet_image : fleetImages) {
                    Log.d("QQ", "onOptionsItemSelected: " + fleet_image.isUrgent());

                    String imagePath = fleet_image.getImage();
                    final File imageFile = new File(imagePath);

                    // The listener gets this receiver, the file, the full list, the database and
                    // the context, which match the parameters of onReceiveResult. The positional
                    // strings must follow the sendCategoryImage layout in HttpRequestAsync.
                    new HttpRequestAsync(new NetworkStateCheckerPostExecuteListener(this, imageFile, fleetImages, database, context)).execute("sendCategoryImage",
                            ConnectionPath.Host + "odooclient/upfleet/sendcategoryimage",
                            mSharedPreferences.getString("session_id", ""),
                            String.valueOf(fleet_image.getVehicle_id()),
                            String.valueOf(fleet_image.getCategory_id()),
                            String.valueOf(fleet_image.getUser_id()),
                            fleet_image.getShtrackDate(),
                            Utills.convertToBase64(imageFile),
                            String.valueOf(fleet_image.isUrgent())
                    );
                }
            }

        }
    }
}
