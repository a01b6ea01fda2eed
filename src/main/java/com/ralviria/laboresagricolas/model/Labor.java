package com.ralviria.laboresagricolas.model;

/**
 * Attendance row of one employee on one date. Fields start at 0 or null, and no setter validates
 * or trims its input.
 */
public class Labor {
    int id, finished;
    String employeeNumber, latitude, longitude, employeeName, date;

    public String getEmployeeName() {
        return employeeName;
    }

    public String getDate() {
        return date;
    }

    public int getFinished() {
        return finished;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeName(String value) {
        this.employeeName = value;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public void setFinished(int value) {
        this.finished = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setLatitude(String value) {
        this.latitude = value;
    }

    public void setLongitude(String value) {
        this.longitude = value;
    }

    public void setEmployeeNumber(String value) {
        this.employeeNumber = value;
    }

    /**
     * Prints employee number and name joined by one space; an unset field prints as the word null.
     */
    @Override
    public String toString() {
        return this.employeeNumber + " " + this.employeeName;
    }
}
