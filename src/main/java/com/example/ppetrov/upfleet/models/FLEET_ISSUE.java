/*
 * Bean for one defect report. It holds a title, a description, the photo in imageUrl, and the
 * vehicle and user the report belongs to, filled either through the full constructor or the
 * setters.
 */
package com.example.ppetrov.upfleet.models;

/**
 * A defect report with one photo, waiting to be sent.
 */
public class FLEET_ISSUE {
    private String title;
    private String description;
    /**
     * In DBHelperTest this holds a local file path such as /a.jpg.
     */
    private String imageUrl;
    private int vehicleId;
    private int userId;

    public FLEET_ISSUE() {
    }

    /**
     * Two reports with equal fields are still separate records: in DBHelperTest two alike reports
     * count twice in syncDataFromDB.
     */
    public FLEET_ISSUE(String title, String description, String imageUrl, int vehicleId, int userId) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.vehicleId = vehicleId;
        this.userId = userId;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public int getVehicleId() { return vehicleId; }
    public void setVehicleId(int vehicleId) { this.vehicleId = vehicleId; }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
}
