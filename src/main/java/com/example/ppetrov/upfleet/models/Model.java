package com.example.ppetrov.upfleet.models;

/**
 * One photo of the defect report, by its file path.
 */
public class Model {
    private String imageUri;

    public String getImageUri() { return imageUri; }
    public void setImageUri(String imageUri) { this.imageUri = imageUri; }
}
