package com.example.ppetrov.upfleet.models;

import java.util.ArrayList;

/**
 * A photo category on the vehicle photos screen with the paths of the photos taken for it.
 */
public class CategoryModel {
    private int id;
    private String name;
    private boolean required;
    private final ArrayList<String> paths = new ArrayList<>();

    public CategoryModel(int id, String name, boolean required) {
        this.id = id;
        this.name = name;
        this.required = required;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public boolean isRequired() { return required; }

    public ArrayList<String> getPaths() { return paths; }
}
