/*
 * Bean for one vehicle the driver can choose, filled by the full constructor or by setters.
 * consumption_track picks which readings the end-task dialog offers. odometer and odometerAux are
 * the last readings, which DBHelper returns in that order.
 */
package com.example.ppetrov.upfleet.models;

/**
 * A vehicle a driver can choose, with how its consumption is tracked and its last readings.
 */
public class VEHICLE {
    private int id;
    private int tag_id;
    private String name;
    private String license_plate;
    /**
     * ActiveTaskTest uses odometer, odometer_aux and both. odometer_aux shows no km field, and
     * both shows the km and aux fields.
     */
    private String consumption_track;
    /**
     * This is the last odometer reading. It starts the end-task dialog, and ending a task at 1001
     * makes DBHelper report 1001 as its first value.
     */
    private float odometer;
    /**
     * This is the second reading, returned after odometer by getLastDataForVehicleById. For
     * example, a vehicle created with 1000 and 50 gives [1000.0, 50.0].
     */
    private float odometerAux;

    public VEHICLE() {
    }

    /**
     * The argument order is id, tag_id, name, plate, track, odometer, odometerAux. The two
     * trailing floats are easy to swap.
     */
    public VEHICLE(int id, int tag_id, String name, String license_plate, String consumption_track, float odometer, float odometerAux) {
        this.id = id;
        this.tag_id = tag_id;
        this.name = name;
        this.license_plate = license_plate;
        this.consumption_track = consumption_track;
        this.odometer = odometer;
        this.odometerAux = odometerAux;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getTag_id() { return tag_id; }
    public void setTag_id(int tag_id) { this.tag_id = tag_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLicense_plate() { return license_plate; }
    public void setLicense_plate(String license_plate) { this.license_plate = license_plate; }

    public String getConsumption_track() { return consumption_track; }
    public void setConsumption_track(String consumption_track) { this.consumption_track = consumption_track; }

    public float getOdometer() { return odometer; }
    public void setOdometer(float odometer) { this.odometer = odometer; }

    public float getOdometerAux() { return odometerAux; }
    public void setOdometerAux(float odometerAux) { this.odometerAux = odometerAux; }

    /**
     * Shown as it is in the vehicle choice.
     */
    @Override
    public String toString() {
        // With the no-argument constructor and no setName call, this returns null.
        return name;
    }
}
