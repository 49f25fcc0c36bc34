/*
 * Foreground service that polls the device location every five seconds and broadcasts position,
 * speed and travelled distance within this app. onStartCommand starts a Timer whose task posts
 * fn_getlocation to a Handler, so polling runs on the thread that created the service.
 * fn_getlocation picks a provider, keeps it active with a location request and passes its last
 * known fix to fn_update. fn_update adds the distance from the previous fix and sends the
 * str_receiver broadcast. Distance totals live in fields for the life of the service object.
 */
package com.example.ppetrov.upfleet;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TrackingService extends Service implements LocationListener {

    LocationManager locationManager;
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    double latitude,longitude;
    Location location;

    /**
     * Action of the broadcast sent by fn_update; receivers register for this string.
     */
    public static  String str_receiver = "upfleet.service.receiver";
    /**
     * One intent is reused for every broadcast; each fn_update call overwrites its extras.
     */
    Intent intent;

    /**
     * startForeground requires a non-zero id.
     */
    private static final int NOTIFICATION_ID = 1;
    private double currentLon = 0;
    private double currentLat = 0;
    /**
     * Zero in both means there is no previous point; a real fix at exactly 0,0 would also read as
     * unset.
     */
    private double lastLon = 0;
    private double lastLat = 0;

    /**
     * Both totals grow together, one in meters and one in kilometers.
     */
    private double distanceKm = 0;
    private double distanceMeters = 0;


    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Period between polls; the first poll runs 5 ms after a start.
     */
    long notify_interval = 5000; //in ms (5s)

    /**
     * Builds the ongoing notification shown while the service is in the foreground; tapping it
     * opens MainActivity. The UP_FLEET channel has to exist first, which onCreate ensures.
     */
    private static Notification createNotification(Context context) {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "UP_FLEET")
                        .setSmallIcon(R.drawable.ic_gps_fixed_white_24dp)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        builder.setContentTitle("upFleet")
                .setContentText("Running in background");

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent, 0);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(str_receiver);
        intent.setPackage(getPackageName());
        Utills.createNotificationChannel(this);
        startForeground(NOTIFICATION_ID, createNotification(this));
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start resets the last point so the first fix adds zero distance. The distance
        // totals are not reset.
        // A new start replaces the running poll, so only one timer polls at a time.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        lastLon=0;
        lastLat=0;
        mTimer.schedule(new TimerTaskToGetLocation(),5,notify_interval);
        // START_STICKY lets the system restart the service after killing it; onStartCommand then
        // runs again and sets up a new timer.
        return START_STICKY;
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
    @Override
    public void onDestroy() {
        Log.i("MTK", "service destroy");
        stopForeground(true);
        // Cancels polling, then removes this listener from every provider it was registered with.
        mTimer.cancel();
        if (locationManager != null) locationManager.removeUpdates(this);
    }
    private class TimerTaskToGetLocation extends TimerTask{
        @Override
        public void run() {
            // Timer tasks run on the Timer's own thread; posting moves the location work onto the
            // Handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fn_getlocation();
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void fn_getlocation(){
        locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, the tick does nothing and the distance stays unchanged.
        if (!isGPSEnable && !isNetworkEnable) {

        }else {
            // The network fix is used only when GPS is off, so the offset between the two
            // providers' fixes never counts as distance.
            if (isNetworkEnable && !isGPSEnable) {
                location = null;
                // The listener callbacks are empty; the request only keeps the provider producing
                // fixes for getLastKnownLocation. Repeating it on each tick replaces the earlier
                // request for this listener.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,1000,0, this);
                if (locationManager!=null){
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location!=null){
                        Log.e("latitude",location.getLatitude()+"");
                        Log.e("longitude",location.getLongitude()+"");
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        fn_update(location);
                    }
                }
            }
            // When GPS is on, only its fix is used, even if the network provider is also on.
            if (isGPSEnable){
                location = null;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                if (locationManager!=null){
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location!=null){
                        Log.e("latitude",location.getLatitude()+"");
                        Log.e("longitude",location.getLongitude()+"");
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        fn_update(location);
                    }
                }
            }
        }
    }
    private void fn_update(Location location){

        int speed = 0;
        if (location.hasSpeed()) {
            float nCurrentSpeed = location.getSpeed();
            // getSpeed is in m/s; multiplying by 3600 and dividing by 1000 gives km/h, truncated,
            // so 12.5 m/s gives 45.
            speed = (int) ((nCurrentSpeed * 3600) / 1000);
        }

        //calc distance
        if (lastLat == 0 && lastLon == 0) {
            lastLat = location.getLatitude();
            lastLon = location.getLongitude();
        }
        currentLat = location.getLatitude();
        currentLon = location.getLongitude();

        Location loc1 = new Location("point A");
        loc1.setLatitude(lastLat);
        loc1.setLongitude(lastLon);

        Location loc2 = new Location("point B");
        loc2.setLatitude(currentLat);
        loc2.setLongitude(currentLon);

        // distanceTo gives meters, so the same fix seen on two ticks adds 0. For example, fixes
        // 150 m apart add 150 to distanceMeters and 0.15 to distanceKm.
        distanceMeters += loc1.distanceTo(loc2);
        distanceKm += loc1.distanceTo(loc2)/1000.0;
        Log.d("NET", "GPS Distance " + String.format("%.2f mt", distanceMeters));

        lastLat = currentLat;
        lastLon = currentLon;

        // All extras are strings; receivers must read the key "latutide" spelled exactly as here.
        intent.putExtra("latutide",location.getLatitude()+"");
        intent.putExtra("longitude",location.getLongitude()+"");
        intent.putExtra("speed",speed+"");
        intent.putExtra("distance",distanceMeters+"");
        intent.putExtra("distanceKm",distanceKm+"");
        sendBroadcast(intent);
    }
    @Override
    public void onLocationChanged(Location location) {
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

}
