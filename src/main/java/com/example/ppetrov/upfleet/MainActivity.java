/*
 * Login screen and startup hub. onCreate schedules the repeating ProcessTimerReceiver alarm,
 * starts a data sync through Utills and requests internet, location and phone-state permissions.
 * onResume registers the connectivity receivers, then either sends the user to SettingsActivity or
 * logs the stored driver back in. A driver logs in by card number through DBHelper.getEmployee.
 * The id is then saved in shared preferences and in Utills.loggedUserId, and InfoActivity opens. A
 * denied permission ends the process through showNoAccess.
 */
package com.example.ppetrov.upfleet;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ppetrov.upfleet.models.EMPLOYEE;

public class MainActivity extends AppCompatActivity {
    EditText cardNumber;
    DBHelper db;
    /**
     * Static, so a recreated activity still sees it and startNetworkListeners skips registering
     * again.
     */
    static NetworkStateChecker networkStateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores this activity in Utills for code that needs an activity context, and it is reset
        // on every creation.
        Utills.ActivityContext = this;

        super.onCreate(savedInstanceState);

        // Set Alarms
        setupTimers();


        setContentView(R.layout.activity_main);

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        cardNumber = findViewById(R.id.cardNumber);

        // Runs on every creation, before the permission requests below have been answered.
        Utills.syncDataFromServer(this,mSharedPreferences);

        //For INTERNET Permission
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.INTERNET}, 2);
        }

        //For the GPS points of ProcessTimerReceiver and the phone details of DebugActivity
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Location and phone state are requested together under code 3. The result handler
            // looks only at the first entry, which is the location grant.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE}, 3);
        }

        Log.d("MTK","Activity Main Start");
    }

    private void setupTimers(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, ProcessTimerReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same PendingIntent.
        // setRepeating therefore replaces any alarm already set for it instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstMillis = System.currentTimeMillis(); // Alarm is set right away
        // 300000 ms. RTC_WAKEUP fires the broadcast even while the device sleeps, with the first
        // one right away.
        long intervalMillis = 1000 * 60 * 5; // 5 Minutes

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, pendingIntent);
    }

    public void onCloseBtnClick(View v){
        this.finish();
        // System.exit ends the whole process, receivers registered on the application context
        // included, not just this activity.
        System.exit(0);

    }

    public void onSignInClick(View v){

        Context context = getApplicationContext();

        String cardNumText = cardNumber.getText().toString();

        // Text longer than five characters is rejected before parsing. For example, "12345" passes
        // and calls logInEmployee(12345, -1).
        if( cardNumText.length() > 5 ){
            showToast(context,"Невалиден картов номер!");
        }
        else if( cardNumText.equals("") ){
            showToast(context,"Моля въведете картов номер !");
        } else if( logInEmployee( Integer.parseInt(cardNumText),-1) ) {
            cardNumber.setText(null);
        }
    }

    /**
     * Called either with a card number and driverId -1 (the sign-in button) or with card -1 and a
     * stored driverId (onResume). A null name means no match, so a toast is shown and false
     * returned. Otherwise the id goes to Utills.loggedUserId and the "driverId" preference, and
     * InfoActivity starts with id, name and card number as extras. The database is closed on both
     * paths.
     */
    public boolean logInEmployee(long cardNumber,int driverId) {
        db = new DBHelper(this.getApplicationContext());
        EMPLOYEE employee = db.getEmployee(cardNumber,driverId);

        Context context = getApplicationContext();

        if( employee.getName() == null ){
            showToast(context,"Няма шофьор с такъв картов номер !");
            db.closeDB();
            return false;
        } else {
            Utills.loggedUserId = employee.getId();
            Intent intent = new Intent(context, InfoActivity.class);
            intent.putExtra("driverId", employee.getId());
            intent.putExtra("driverName", employee.getName());
            intent.putExtra("driverCardNumber", employee.getCard_number());


            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mPrefEditor = mSharedPreferences.edit();
            mPrefEditor.putInt("driverId",employee.getId());
            // Saved so that onResume can log the same driver in after a restart without the card.
            mPrefEditor.apply();

            db.closeDB();
            startActivity(intent);
            return true;
        }
    }

    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();

        Log.d("MTK","Activity Main Resume");

        //For ACCESS_NETWORK_STATE Permission
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Until ACCESS_NETWORK_STATE is granted, the receivers are started from the permission
            // result for code 1 instead.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE}, 1);
        } else {
            startNetworkListeners();
        }

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean previouslyStarted = mSharedPreferences.getBoolean(getString(R.string.pref_previously_started), false);
        String session_id = mSharedPreferences.getString("session_id", "");

        // Needs both the first-setup flag and a non-empty session_id. If either is missing,
        // SettingsActivity opens on every resume.
        if (previouslyStarted && !"".equals(session_id)) {
            int driverId = mSharedPreferences.getInt("driverId",-1);
            Log.d("MTK",("Driver Id: " + driverId));
            // Only ids above 0 count, so the -1 default for a missing preference skips the
            // automatic login.
            if( driverId > 0 ){
                logInEmployee( -1,driverId );
            }
        } else {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MTK","Activity Main Stop");
    }

    @Override
    protected void onDestroy() {
        Log.d("MTK","Activity Main Destroy");
        super.onDestroy();
    }

    /**
     * Codes 1, 2 and 3 match the requests made in onResume and onCreate. Any denial leads to
     * showNoAccess, whose confirm button exits the process.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startNetworkListeners();
                } else {
                    showNoAccess();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showNoAccess();
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showNoAccess();
                }
                break;
            }
            case 4: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showNoAccess();
                }
                break;
            }
        }
    }

    /**
     * Registered once for the whole process, on the application context: NetworkStateChecker
     * uploads what is stored when a connection comes.
     */
    public void startNetworkListeners(){
        if (networkStateChecker != null) {
            return;
        }
        networkStateChecker = new NetworkStateChecker();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplicationContext().registerReceiver(networkStateChecker, filter);
        // FleetNetReceiver is registered in the same guarded step with the same filter, so it too
        // is added only once.
        getApplicationContext().registerReceiver(new FleetNetReceiver(), filter);
    }

    public void showNoAccess(){

        // Only one button is set, and confirming it finishes the activity and ends the process.
        new AlertDialog.Builder(this)
                .setTitle("Delete entry")
                .setMessage("Are you sure you want to delete this entry?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void showToast(Context context,String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
        // Every message also clears the card field, so a failed attempt starts from an empty
        // input.
        cardNumber.setText("");
    }

}
