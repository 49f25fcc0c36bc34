/*
 * Logs the action of every broadcast it receives and shows a short toast for connectivity changes.
 * MainActivity.startNetworkListeners registers it on the application context next to
 * NetworkStateChecker.
 */
package com.example.ppetrov.upfleet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

public class FleetNetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("MTK","Something Received From Net Receiver");

        String action = intent.getAction();
        Log.d("MTK",action);
        // Any other action is only logged.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            Toast.makeText(context,"Implicit Broadcast was triggered using registerReceiver",Toast.LENGTH_SHORT).show();
        }
    }
}
