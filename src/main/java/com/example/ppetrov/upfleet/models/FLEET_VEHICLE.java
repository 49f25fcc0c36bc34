package com.example.ppetrov.upfleet.models;

/**
 * A vehicle of the fleet that can be photographed by category.
 */
public class FLEET_VEHICLE {
    private int id;
    private String name;

    public FLEET_VEHICLE() {
    }

    public FLEET_VEHICLE(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
