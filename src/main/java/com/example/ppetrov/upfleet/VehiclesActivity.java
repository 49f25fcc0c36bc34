/*
 * Lists fleet vehicles from DBHelper by name and opens VehicleShtrackActivity for the tapped one,
 * passing its name and id. Names are added in the same order as lfleet_vehicle, so a row position
 * indexes that list directly. The back key is ignored; only the home arrow closes the screen.
 */
package com.example.ppetrov.upfleet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ppetrov.upfleet.models.FLEET_VEHICLE;

import java.util.ArrayList;
import java.util.List;

public class VehiclesActivity extends AppCompatActivity {
    ListView vehicles;
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);

        // show back arrow
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DBHelper(getApplicationContext());

        vehicles = findViewById(R.id.lv_vehicles);

        List<FLEET_VEHICLE> lfleet_vehicle= db.getAllFleetVehicles();

        // Overrides getView to show each row in 25dp black text with vertical padding; the adapter
        // starts empty and is filled below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()){
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView=view.findViewById(android.R.id.text1);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
                textView.setPadding(10, 15, 0, 15);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };


        vehicles.setAdapter(adapter);

        for(FLEET_VEHICLE fleet_vehicle : lfleet_vehicle){
            adapter.add(fleet_vehicle.getName());
        }

        // One Intent is reused for every tap; putExtra overwrites both extras before each start.
        Intent fleet_shtrack = new Intent(VehiclesActivity.this, VehicleShtrackActivity.class);
        vehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FLEET_VEHICLE fleet_vehicle = lfleet_vehicle.get(position);
                fleet_shtrack.putExtra("vehicleName", fleet_vehicle.getName());
                fleet_shtrack.putExtra("vehicleId", fleet_vehicle.getId());

                startActivity(fleet_shtrack);

            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }
}
