/*
 * Bean for one driver task, filled by the full constructor or by setters. toString returns the
 * name, so a list built from these objects shows task names.
 */
package com.example.ppetrov.upfleet.models;

/**
 * A task of the driver. Status 1 marks a task whose state is still to be sent to the server.
 */
public class TASK {
    private int id;
    private String description;
    private String number;
    private String name;
    private int user_id;
    private int vehicle_id;
    /**
     * Free text such as active or done. In DBHelperTest a task in state done is left out of
     * getAllTasks.
     */
    private String state;
    /**
     * status has a setter but no getter. DBHelperTest therefore sets it to 1 with SQL, and
     * getTasksForSync then returns only that task.
     */
    private int status;

    public TASK() {
    }

    /**
     * The argument order is id, description, number, name, user, vehicle, state, status. For
     * example, TASK(31, "a", "T-031", "Доставка", 1, 1, "active", 0) is task 31 with the number
     * T-031.
     */
    public TASK(int id, String description, String number, String name, int user_id, int vehicle_id, String state, int status) {
        this.id = id;
        this.description = description;
        this.number = number;
        this.name = name;
        this.user_id = user_id;
        this.vehicle_id = vehicle_id;
        this.state = state;
        this.status = status;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }

    public int getVehicle_id() { return vehicle_id; }
    public void setVehicle_id(int vehicle_id) { this.vehicle_id = vehicle_id; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public void setStatus(int status) { this.status = status; }

    /**
     * Shown as it is in the task list.
     */
    @Override
    public String toString() {
        // With the no-argument constructor and no setName call, name and therefore this result are
        // null.
        return name;
    }
}
