/*
 * Holds one row that links a fleet vehicle to a photo category. It is a plain bean: either the
 * no-argument constructor followed by the setters fills it field by field, or the full constructor
 * sets all five fields at once.
 */
package com.example.ppetrov.upfleet.models;

/**
 * A photo category of one fleet vehicle. A required category needs a photo before the photos can
 * be saved.
 */
public class FLEET_CATEGORY_VEHICLE {
    /**
     * This is the row's own id, a separate field from categoryId, which names the category itself.
     */
    private int id;
    private int vehicleId;
    private String categoryName;
    private boolean required;
    private int categoryId;

    public FLEET_CATEGORY_VEHICLE() {
    }

    /**
     * The argument order is id, vehicleId, categoryName, required, categoryId. The ints at both
     * ends are easy to swap because both are plain int.
     */
    public FLEET_CATEGORY_VEHICLE(int id, int vehicleId, String categoryName, boolean required, int categoryId) {
        this.id = id;
        this.vehicleId = vehicleId;
        this.categoryName = categoryName;
        this.required = required;
        this.categoryId = categoryId;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getVehicleId() { return vehicleId; }
    public void setVehicleId(int vehicleId) { this.vehicleId = vehicleId; }

    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public boolean isRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
}
