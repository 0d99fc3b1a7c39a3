/*
 * Plain mutable holder for one fixed point's values as read from a database row: id, east, north,
 * height, niveau (as text) and information.
 */
package com.example.festpunktfeld;

public class MyPoint {
    private String id;
    private double east;
    private double north;
    private double height;
    private String niveau;
    private String information;

    // Constructor
    public MyPoint(String id, double east, double north, double height, String niveau, String information) {
        this.id = id;
        this.east = east;
        this.north = north;
        this.height = height;
        this.niveau = niveau;
        this.information = information;
    }

    // Getters and setters

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public double getEast() {
        return east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public double getNorth() {
        return north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getNiveau() {
        return niveau;
    }

    public void setNiveau(String niveau) {
        this.niveau = niveau;
    }

    public String getInfo() {
        return information;
    }

    public void setInfo(String info) {
        this.information = info;
    }
}
