/*
 * Carries one vehicle photo queued for sending. The full constructor sets every field except id,
 * which stays 0 until setId is called, and the getters read the fields back.
 */
package com.example.ppetrov.upfleet.models;

/**
 * A photo of a fleet vehicle in one category, waiting to be sent.
 */
public class FLEET_IMAGE {
    private int id;
    private int vehicle_id;
    private int category_id;
    /**
     * This is the photo's file path as text; DBHelperTest passes paths such as /c.jpg.
     */
    private String image;
    private int user_id;
    /**
     * The date is kept as text; DBHelperTest gives it in the form yyyy/MM/dd HH:mm:ss.
     */
    private String shtrackDate;
    /**
     * It is false unless the constructor or setUrgent sets it, so the no-argument constructor
     * leaves the photo non-urgent.
     */
    private boolean urgent;

    public FLEET_IMAGE() {
    }

    public FLEET_IMAGE(int vehicle_id, int category_id, String image, int user_id, String shtrackDate, boolean urgent) {
        this.vehicle_id = vehicle_id;
        this.category_id = category_id;
        this.image = image;
        this.user_id = user_id;
        this.shtrackDate = shtrackDate;
        this.urgent = urgent;
    }

    public void setId(int id) { this.id = id; }

    public int getVehicle_id() { return vehicle_id; }
    public void setVehicle_id(int vehicle_id) { this.vehicle_id = vehicle_id; }

    public int getCategory_id() { return category_id; }
    public void setCategory_id(int category_id) { this.category_id = category_id; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }

    public String getShtrackDate() { return shtrackDate; }
    public void setShtrackDate(String shtrackDate) { this.shtrackDate = shtrackDate; }

    public boolean isUrgent() { return urgent; }
    public void setUrgent(boolean urgent) { this.urgent = urgent; }
}
