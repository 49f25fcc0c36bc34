/*
 * Posts one form-encoded request on a background thread and hands the reply text to a callback on
 * the main thread. The caller passes positional strings to execute: the operation name, the URL,
 * then that operation's fields in a fixed order. doInBackground maps these to form keys and runs
 * the call synchronously with its own OkHttpClient. onPostExecute then forwards the body, or the
 * string "error" after an IOException, to the OnPostExecutedFinished given at construction.
 * NetworkStateChecker uses it for category image uploads.
 */
package com.example.ppetrov.upfleet;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

class HttpRequestAsync extends AsyncTask<String, String, String> {

    private final OkHttpClient okHttpClient;
    private final OnPostExecutedFinished onPostExecutedFinished;

    public HttpRequestAsync(OnPostExecutedFinished onPostExecutedFinished) {
        this.onPostExecutedFinished = onPostExecutedFinished;
        okHttpClient = new OkHttpClient();
    }

    @Override
    protected String doInBackground(String ...args) {
        // args[0] picks the field layout and args[1] is the target, with fields starting at
        // args[2]. For example, execute("getTasks", url, s, d, v) yields session_id=s,
        // driver_id=d, vehicle_id=v. An unmatched name posts an empty form.
        String url = args[1];
        FormBody.Builder builder = new FormBody.Builder();
        if(args[0].equals("login")){
            builder.add("username",args[2]).add("password",args[3]);
        } else if(args[0].equals("getTasks")){

            builder.add("session_id",args[2])
                    .add("driver_id", args[3])
                    .add("vehicle_id", args[4]);

        } else if(args[0].equals("getVehicles")){
            builder.add("session_id",args[2]);
        } else if(args[0].equals("getDrivers")){
            builder.add("session_id",args[2]);
        } else if(args[0].equals("getFleetVehicles")){
            builder.add("session_id",args[2]);
        } else if(args[0].equals("getFleetCategoriesVehicle")){
            builder.add("session_id",args[2]);
        } else if(args[0].equals("updateTask")){
            builder.add("session_id",args[2]).
                    add("task_id",args[3]).
                    add("vehicle_id",args[4]).
                    add("driver_id",args[5]).
                    add("state",args[6]);
        } else if(args[0].equals("sendCategoryImage")){
            // Reads args[2] through args[8], so fewer than nine arguments throws
            // ArrayIndexOutOfBoundsException on the worker thread.
            builder.add("session_id",args[2]).
                    add("vehicle_id",args[3]).
                    add("category_id",args[4]).
                    add("user_id",args[5]).
                    add("date",args[6]).
                    add("image",args[7]).
                    add("is_urgent",args[8]);
        } else if(args[0].equals("sendFleetIssue")){
            builder.add("session_id",args[2])
                    .add("title",args[3])
                    .add("description",args[4])
                    .add("image",args[5]);
        } else if(args[0].equals("sendJobWork")){
            builder.add("session_id",args[2])
                    .add("task_id",args[3])
                    .add("start_time",args[4])
                    .add("end_time",args[5])
                    .add("odometer_start",args[6])
                    .add("odometer_end",args[7])
                    .add("odometer_aux_start",args[8])
                    .add("odometer_aux_end",args[9])
                    .add("vehicle_id",args[10])
                    .add("user_id",args[11]);
        } else if(args[0].equals("sendDebugInfo")){
            builder.add("session_id", args[2])
                    .add("dUserId", args[3])
                    .add("dUsername", args[4])
                    .add("dModel", args[5])
                    .add("dPlatform", args[6])
                    .add("dUuid", args[7])
                    .add("dManufacturer", args[8])
                    .add("dOperatorName", args[9])
                    .add("dSerial", args[10]);
        }

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            // execute() blocks, which is allowed because doInBackground runs off the main thread.
            // The whole body is read into a String before returning.
            Response response = okHttpClient.newCall(request).execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get this literal value instead of an exception, so a callback must check for
            // it before parsing, as onReceiveResult does.
            return "error";
        }

    }



    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // Runs on the main thread. A JSONException from the callback is printed and dropped,
            // so a malformed reply does not crash the task.
            onPostExecutedFinished.call(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
