package com.example.ppetrov.upfleet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The driver's home screen: the driver with the vehicle choice, the task list, and a menu with the
 * count of unsent records and the other screens.
 */
public class InfoActivity extends AppCompatActivity {

    DBHelper db;
    TextView counter;
    ImageView upArrow;

    // Each sync run ends with this broadcast: the task list and the counter are read again.
    private final BroadcastReceiver taskSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((TasksFragment) getFragmentManager().findFragmentById(R.id.tasks_fragment)).showTasks();
            showCounter(counter, upArrow);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        db = new DBHelper(getApplicationContext());
        Utills.getTasks(db, db.getReadableDatabase(), PreferenceManager.getDefaultSharedPreferences(getBaseContext()), this);
        registerReceiver(taskSyncReceiver, new IntentFilter("com.example.ppetrov.TASK_SYNC_DONE"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(taskSyncReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);

        Utills.syncDataSize = menu.findItem(R.id.sync_data);
        View syncView = Utills.syncDataSize.getActionView();
        counter = syncView.findViewById(R.id.rotate);
        upArrow = syncView.findViewById(R.id.up_arrow);
        syncView.setOnClickListener(v -> onOptionsItemSelected(Utills.syncDataSize));
        showCounter(null, null);

        return true;
    }

    /**
     * Shows the count of unsent records. With rotate and upArrow given, a count of 0 posts the
     * "synced" notice.
     */
    void showCounter(View rotate, ImageView upArrow) {
        // the menu is not created yet
        if (counter == null) {
            return;
        }
        Utills.updateImgCounterMenuItem(db, Utills.syncDataSize, this, rotate, upArrow);
        counter.setText(Utills.syncDataSize.getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sync_data) {
            ProcessTimerReceiver.syncData(this);
        } else if (id == R.id.vehicles) {
            startActivity(new Intent(this, VehiclesActivity.class));
        } else if (id == R.id.issue) {
            startActivity(new Intent(this, IssueActivity.class));
        } else if (id == R.id.debug) {
            startActivity(new Intent(this, DebugActivity.class).putExtra("userName", getIntent().getStringExtra("driverName")));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }
}
