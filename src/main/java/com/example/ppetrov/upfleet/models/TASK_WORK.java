/*
 * Bean for one finished piece of work, with start and end pairs for two vehicle readings. The full
 * constructor sets everything except id and state. ActiveTaskTest reads one back after ending a
 * task and expects, for example, odometer 1000 then 1001.
 */
package com.example.ppetrov.upfleet.models;

/**
 * One finished piece of work on a task: its times and the start and end readings of the vehicle.
 */
public class TASK_WORK {
    /**
     * The constructor does not set id, so it stays 0 until setId is called.
     */
    private int id;
    private int task_id;
    /**
     * Times are kept as text. ActiveTaskTest checks only that both times are non-empty after a
     * task ends.
     */
    private String start_time;
    private String end_time;
    /**
     * A float holds whole readings exactly only up to 16777216. Beyond that, neighbouring integers
     * share a value, so an end reading one unit above the start could equal it.
     */
    private float odometer_start;
    private float odometer_end;
    /**
     * These are the start and end of the second reading. In ActiveTaskTest, with vehicle aux at 50
     * and one step up, motometer_start is 50 and motometer_end is 51.
     */
    private float motometer_start;
    private float motometer_end;
    private int vehicle_id;
    private int user_id;
    private String state;

    public TASK_WORK() {
    }

    /**
     * The argument order is task, start, end, odometer start and end, motometer start and end,
     * vehicle, user. For example, (31, …, 1000, 1010, 50, 52, 1, 7) is 10 km and 2 aux units on
     * vehicle 1 by user 7.
     */
    public TASK_WORK(int task_id, String start_time, String end_time, float odometer_start, float odometer_end,
                     float motometer_start, float motometer_end, int vehicle_id, int user_id) {
        this.task_id = task_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.odometer_start = odometer_start;
        this.odometer_end = odometer_end;
        this.motometer_start = motometer_start;
        this.motometer_end = motometer_end;
        this.vehicle_id = vehicle_id;
        this.user_id = user_id;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getTask_id() { return task_id; }
    public void setTask_id(int task_id) { this.task_id = task_id; }

    public String getStart_time() { return start_time; }
    public void setStart_time(String start_time) { this.start_time = start_time; }

    public String getEnd_time() { return end_time; }
    public void setEnd_time(String end_time) { this.end_time = end_time; }

    public float getOdometer_start() { return odometer_start; }
    public void setOdometer_start(float odometer_start) { this.odometer_start = odometer_start; }

    public float getOdometer_end() { return odometer_end; }
    public void setOdometer_end(float odometer_end) { this.odometer_end = odometer_end; }

    public float getMotometer_start() { return motometer_start; }
    public void setMotometer_start(float motometer_start) { this.motometer_start = motometer_start; }

    public float getMotometer_end() { return motometer_end; }
    public void setMotometer_end(float motometer_end) { this.motometer_end = motometer_end; }

    public int getVehicle_id() { return vehicle_id; }
    public void setVehicle_id(int vehicle_id) { this.vehicle_id = vehicle_id; }

    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }

    public String getState() { return state; }
}
