package com.example.ppetrov.upfleet.models;

/**
 * One GPS point, stored as "lat|lon", with the time and the battery level.
 */
public class GEO_DATA {
    private int task_id;
    private String time_stamp;
    private String position;
    private int battery_level;

    public GEO_DATA(int task_id, String time_stamp, String position, int battery_level) {
        this.task_id = task_id;
        this.time_stamp = time_stamp;
        this.position = position;
        this.battery_level = battery_level;
    }

    public String getTime_stamp() { return time_stamp; }

    public String getPosition() { return position; }

    public int getBattery_level() { return battery_level; }
}
