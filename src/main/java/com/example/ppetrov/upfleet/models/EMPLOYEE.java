package com.example.ppetrov.upfleet.models;

/**
 * A driver from the employees table. A fresh EMPLOYEE has a null name, which marks "no such
 * employee".
 */
public class EMPLOYEE {
    private int id;
    private String card_number;
    private String name;

    public EMPLOYEE() {
    }

    public EMPLOYEE(int id, String card_number, String name) {
        this.id = id;
        this.card_number = card_number;
        this.name = name;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getCard_number() { return card_number; }
    public void setCard_number(String card_number) { this.card_number = card_number; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
