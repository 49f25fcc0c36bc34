/*
 * Runs one task that is in progress for the selected vehicle, and saves it when the driver ends
 * it. onCreate loads the vehicle's last main and auxiliary readings as the start values. It also
 * starts the on-screen timer and starts TrackingService, whose distance broadcasts update
 * tv_distance. onEndTaskButtonPressed opens a dialog whose reading fields depend on the vehicle's
 * consumption-track preference. The dialog's end button reads the final readings, writes them to
 * the vehicle row, stores a TASK_WORK record with start and end times, and then stops the timer
 * and the service. The start values must be set in onCreate before the dialog opens, because the
 * dialog seeds its end values from them.
 */
package com.example.ppetrov.upfleet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ppetrov.upfleet.models.TASK_WORK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActiveTask extends AppCompatActivity {

    /**
     * Shows the start odometer reading. The end reading is entered in the dialog, not here.
     */
    TextView et_km;
    Chronometer ch_timer;
    TextView tv_distance;
    TextView taskName;

    private double currentLon = 0.0;
    private double currentLat = 0.0;
    private double lastLon = 0.0;
    private double lastLat = 0.0;
    private double distanceKm = 0.0;
    private boolean isInternetPresent = true;
    private boolean isGPSPresent = true;

    DBHelper db;

    /**
     * The start readings come from the vehicle's last data in onCreate and stay 0 when there is
     * none. The end readings are filled in from the end-task dialog.
     */
    private float mOdoometerStart = 0;
    private float mOdoometerEnd = 0;
    private float mOdoometerAuxStart = 0;
    private float mOdoometerAuxEnd = 0;
    /**
     * Both times use the pattern yyyy/MM/dd HH:mm:ss. The start time is taken when the screen is
     * created, and the end time when the task is saved.
     */
    private String mStartTime = "";
    private String mEndTime = "";

    // TrackingService reports the distance driven while the task is open.
    private final BroadcastReceiver distanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is shown exactly as it was sent. A broadcast without distanceKm passes
            // null, which leaves the label empty.
            tv_distance.setText(intent.getStringExtra("distanceKm"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_task);

        db = new DBHelper(getApplicationContext());
        db.getReadableDatabase();


        et_km = findViewById(R.id.et_km);
        tv_distance = findViewById(R.id.tv_distance);
        taskName = findViewById(R.id.et_task_name);
        ch_timer = findViewById(R.id.ch_time);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mStartTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        // The task starts from the vehicle's last readings; an unknown vehicle starts from 0.
        List<Float> lastData = db.getLastDataForVehicleById(prefs.getInt("vehicle", -1));
        // A non-empty list is read as index 0 for the main odometer and index 1 for the auxiliary
        // reading, so it must hold at least two values.
        if (!lastData.isEmpty()) {
            mOdoometerStart = lastData.get(0);
            mOdoometerAuxStart = lastData.get(1);
        }
        // Utills.inWorkTaskId must name a task that getTask can find, because the name is read
        // from its result directly.
        taskName.setText(db.getTask(Utills.inWorkTaskId).getName());
        et_km.setText(String.valueOf(mOdoometerStart));
        ch_timer.start();

        // The receiver is registered before the service starts, so the first distance updates
        // already have a listener.
        registerReceiver(distanceReceiver, new IntentFilter(TrackingService.str_receiver));
        startService(new Intent(this, TrackingService.class));
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate. The tracking service is stopped from the
        // end-task button, not here.
        unregisterReceiver(distanceReceiver);
        super.onDestroy();
    }

    public void onEndTaskButtonPressed(View view) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        AlertDialog.Builder endTaskDialogBuilder = new AlertDialog.Builder(this);

        View menuViews;
        // Picks the dialog by the consumption-track preference. "odometer_aux" shows only the
        // auxiliary field in hour_end_dialog, and "odometer" shows only the kilometre field. Any
        // other value, including the empty default, shows both fields.
        if (prefs.getString("vehicle_consuption_track", "").equals("odometer_aux")) {


            menuViews = getLayoutInflater().inflate(R.layout.hour_end_dialog, null);
            Button vv = menuViews.findViewById(R.id.vv);
            Button ss = menuViews.findViewById(R.id.ss);
            final EditText etMh = menuViews.findViewById(R.id.et_mh);



            // The end reading starts at the start reading, so the field opens at the value the
            // task began with and plus clicks count up from there.
            mOdoometerAuxEnd = this.mOdoometerAuxStart;
            etMh.setText(String.valueOf(this.mOdoometerAuxEnd));

            vv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field counts as 0. Each plus click adds one and stores the new text
                    // as the end value, so 1520.0 becomes 1521.0. The sum is computed as a double
                    // and kept as a float.
                    String text = etMh.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etMh.getText() + "";
                    double km = Double.valueOf(reading);
                    km++;
                    etMh.setText(km + "");
                    mOdoometerAuxEnd = Float.valueOf(etMh.getText().toString());

                }
            });

            ss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etMh.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etMh.getText() + "";
                    double km = Double.valueOf(reading);
                    // A reading of exactly 0 stays at 0, and any other reading drops by one, so
                    // 7.0 becomes 6.0. The stored end value is left unchanged here.
                    if (km != 0)
                        km--;
                    if (km == 0)
                        etMh.setText("0.0");
                    else
                        etMh.setText(km + "");
                }
            });


        } else if (prefs.getString("vehicle_consuption_track", "").equals("odometer")) {
            // Uses the same steps as the auxiliary-only dialog, applied to the kilometre field and
            // mOdoometerEnd.
            menuViews = getLayoutInflater().inflate(R.layout.distance_end_dialog, null);
            Button vv = menuViews.findViewById(R.id.button);
            Button ss = menuViews.findViewById(R.id.button3);
            final EditText etKm = menuViews.findViewById(R.id.et_km);


            mOdoometerEnd = this.mOdoometerStart;
            etKm.setText(String.valueOf(this.mOdoometerEnd));

            vv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etKm.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etKm.getText() + "";
                    double km = Double.valueOf(reading);
                    km++;
                    etKm.setText(km + "");
                    mOdoometerEnd = Float.valueOf(etKm.getText().toString());
                }
            });

            // Uses the same minus rule as the auxiliary field: a reading of 0 stays at 0, and any
            // other reading drops by one.
            ss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etKm.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etKm.getText() + "";
                    double km = Double.valueOf(reading);
                    if (km != 0)
                        km--;
                    if (km == 0)
                        etKm.setText("0.0");
                    else
                        etKm.setText(km + "");

                }
            });

        } else {
            // In this combined layout, vvKm and ssKm step et_km, while vv and ss step et_mh.
            menuViews = getLayoutInflater().inflate(R.layout.end_task_dialog, null);
            Button vvKm = menuViews.findViewById(R.id.button);
            Button ssKm = menuViews.findViewById(R.id.button3);
            Button vv = menuViews.findViewById(R.id.vv);
            Button ss = menuViews.findViewById(R.id.ss);
            final EditText etKm = menuViews.findViewById(R.id.et_km);
            final EditText etMh = menuViews.findViewById(R.id.et_mh);

            // Both end readings are seeded from the start readings before any button is wired, so
            // each field opens at its own start value.
            mOdoometerAuxEnd = this.mOdoometerAuxStart;
            mOdoometerEnd = this.mOdoometerStart;
            etMh.setText(String.valueOf(this.mOdoometerAuxEnd));
            etKm.setText(String.valueOf(this.mOdoometerEnd));

            // The kilometre buttons follow the same plus and minus rules as the single-field
            // dialogs. Each button pair writes only its own field and end value.
            vvKm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etKm.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etKm.getText() + "";
                    double km = Double.valueOf(reading);
                    km++;
                    etKm.setText(km + "");
                    mOdoometerEnd = Float.valueOf(etKm.getText().toString());
                }
            });

            ssKm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etKm.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etKm.getText() + "";
                    double km = Double.valueOf(reading);
                    if (km != 0)
                        km--;
                    if (km == 0)
                        etKm.setText("0.0");
                    else
                        etKm.setText(km + "");

                }
            });

            vv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etMh.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etMh.getText() + "";
                    double km = Double.valueOf(reading);
                    km++;
                    etMh.setText(km + "");
                    mOdoometerAuxEnd = Float.valueOf(etMh.getText().toString());
                }
            });

            ss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etMh.getText().toString();
                    String reading = text.equals("") ? 0 + "" : etMh.getText() + "";
                    double km = Double.valueOf(reading);
                    if (km != 0)
                        km--;
                    if (km == 0)
                        etMh.setText("0.0");
                    else
                        etMh.setText(km + "");

                }
            });

        }
        // Each of the three layouts must define btn_close_end_dialog and btn_end_task, because
        // both are looked up on whichever view was inflated.
        endTaskDialogBuilder.setView(menuViews);
        final AlertDialog endTaskDialog = endTaskDialogBuilder.create();
        endTaskDialog.show();
        Button btn_close_dialog = menuViews.findViewById(R.id.btn_close_end_dialog);
        Button btn_end_task = menuViews.findViewById(R.id.btn_end_task);
        btn_end_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The fields are read again at this point, which picks up typed edits and minus
                // clicks. The same preference test as above decides which fields exist. A field
                // that is empty or not a number keeps the dialog open and the task unsaved.
                try {
                    if (prefs.getString("vehicle_consuption_track", "").equals("odometer_aux")) {

                        EditText etMh = menuViews.findViewById(R.id.et_mh);
                        mOdoometerAuxEnd = Float.valueOf(etMh.getText().toString());

                    }
                    else if (prefs.getString("vehicle_consuption_track", "").equals("odometer")) {

                        EditText etKm = menuViews.findViewById(R.id.et_km);
                        mOdoometerEnd = Float.valueOf(etKm.getText().toString());
                    }
                    else{

                        EditText etMh = menuViews.findViewById(R.id.et_mh);
                        EditText etKm = menuViews.findViewById(R.id.et_km);

                        mOdoometerAuxEnd = Float.valueOf(etMh.getText().toString());
                        mOdoometerEnd = Float.valueOf(etKm.getText().toString());

                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(ActiveTask.this, "Моля въведете показание !", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The end time is stamped only after the readings parse, so an entry that is
                // rejected leaves mEndTime unchanged.
                SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                mEndTime = s.format(new Date());
                // The record pairs the task and user ids from Utills with the selected vehicle id.
                // In the single-field modes, the reading that has no field keeps whatever value
                // this activity currently holds for it.
                TASK_WORK taskWork = new TASK_WORK(Utills.inWorkTaskId,
                        mStartTime, mEndTime, mOdoometerStart, mOdoometerEnd,
                        mOdoometerAuxStart, mOdoometerAuxEnd, prefs.getInt("vehicle",-1), Utills.loggedUserId);
                ContentValues cvs = new ContentValues();
                cvs.put("odometer", mOdoometerEnd);
                cvs.put("odometer_aux", mOdoometerAuxEnd);
                // Writes both end readings into the vehicles row whose id is the selected vehicle.
                // With no vehicle chosen, that id is -1. The task record is created after this
                // update.
                db.getReadableDatabase().update("vehicles",cvs, "id="+ prefs.getInt("vehicle", -1),null);

                db.createTaskWork(taskWork);


                // Clears the shared in-work flag, then stops the timer and the tracking service.
                // The activity itself is not finished here.
                Utills.taskInWork = false;
                ch_timer.stop();
                stopService(new Intent(ActiveTask.this, TrackingService.class));
                endTaskDialog.cancel();

                // Runs last, after the new task record has been stored.
                Utills.updateImgCounterMenuItem(db, Utills.syncDataSize, ActiveTask.this,null,null);
            }
        });

        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving. The next time the dialog opens, the end values are reset
                // from the start readings.
                endTaskDialog.cancel();
            }
        });

    }
}
