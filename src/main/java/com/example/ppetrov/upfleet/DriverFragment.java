/*
 * Shows the driver's name and card number from the host activity's intent, and a spinner of all
 * vehicles from the database. The saved vehicle id preselects its entry. Each selection stores
 * that vehicle's id and consumption track in the default shared preferences.
 */
package com.example.ppetrov.upfleet;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ppetrov.upfleet.models.VEHICLE;

import java.util.List;

public class DriverFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_driver, container, false);

        Intent intent = getActivity().getIntent();
        ((TextView) view.findViewById(R.id.tv_driver_name)).setText(intent.getStringExtra("driverName"));
        ((TextView) view.findViewById(R.id.tv_driver_card)).setText(intent.getStringExtra("driverCardNumber"));

        // The chosen vehicle's id and consumption track are stored for the task and issue screens.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        List<VEHICLE> vehicles = new DBHelper(getActivity()).getAllVehicles();
        Spinner sp_vehicle = view.findViewById(R.id.sp_vehicle);
        // ArrayAdapter labels each entry with the VEHICLE object's toString.
        sp_vehicle.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, vehicles));
        // Compares the stored id against each vehicle. A stored id that matches no vehicle, such
        // as the default -1 when none was saved, leaves the first entry selected.
        for (int i = 0; i < vehicles.size(); i++) {
            if (vehicles.get(i).getId() == prefs.getInt("vehicle", -1)) {
                sp_vehicle.setSelection(i);
            }
        }
        // A Spinner also reports its initial selection, so opening the fragment writes the shown
        // vehicle's id and track back to preferences.
        sp_vehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                VEHICLE vehicle = vehicles.get(position);
                prefs.edit()
                        .putInt("vehicle", vehicle.getId())
                        .putString("vehicle_consuption_track", vehicle.getConsumption_track())
                        .apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

}
