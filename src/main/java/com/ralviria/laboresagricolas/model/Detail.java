/*
 * Carries one line of data as text fields plus a few int counters, and turns its money strings
 * into display text on request. The formatted getters parse subtotal, tax, gross or net with
 * Double.valueOf and render the result with a grouping pattern and two decimals. Only net, and the
 * raw rate, fall back to "0" when null, and that fallback is written into the field. Stored
 * amounts must use a dot as the decimal point, because no comma is replaced here.
 */
package com.ralviria.laboresagricolas.model;

import java.text.DecimalFormat;

public class Detail {
    int id, transferred, type, employeeCount, count;
    String code, name, rate, area, quantity, unit, description, category, hours, gross, net, latitude, longitude, subtotal, tax;
    /**
     * Holds whichever DecimalFormat the last formatted getter built. Each of those getters creates
     * a new one, so no settings carry over between calls.
     */
    DecimalFormat formatter;
    private String observation;

    public void setCode(String value) {
        this.code = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setHours(String value) {
        this.hours = value;
    }

    public void setRate(String value) {
        this.rate = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String value) {
        this.longitude = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setSubtotal(String value) { this.subtotal = value; }

    public void setTax(String value) { this.tax = value; }

    public void setGross(String value) {
        this.gross = value;
    }

    public void setNet(String value) {
        this.net = value;
    }

    public void setEmployeeCount(int value) { this.employeeCount = value; }

    public void setTransferred(int value) {
        this.transferred = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getArea() {
        return this.area;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public String getObservation() {
        return this.observation;
    }

    public String getCategory() {
        return this.category;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getCode() { return this.code; }

    public int getCount() { return this.count; }

    public String getHours() { return this.hours; }

    public String getRate() {
        // A null rate is replaced by "0" and stored, so later reads of the field also see "0"
        // rather than null.
        if (rate == null) {
            rate = "0";
        }

        return this.rate;
    }

    public int getId() {
        return this.id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getFormattedSubtotal(){
        // The pattern ##,##0.00 groups digits by three and keeps two decimals, rounding half-even.
        // With an English-style default locale, 1234.5 gives 1,234.50 and 0.125 gives 0.12. A null
        // subtotal throws NullPointerException, and "1,5" throws NumberFormatException.
        formatter = new DecimalFormat("##,##0.00");
        return formatter.format(Double.valueOf(this.subtotal));
    }

    public String getFormattedTax(){
        formatter = new DecimalFormat("##,##0.00");
        return formatter.format(Double.valueOf(this.tax));
    }

    public String getFormattedGross(){
        formatter = new DecimalFormat("##,##0.00");
        return formatter.format(Double.valueOf(this.gross));
    }

    public String getFormattedNet(){
        if(net == null) {
            net = "0";
        }

        formatter = new DecimalFormat("##,##0.00");
        return formatter.format(Double.valueOf(this.net));
    }

    public int getEmployeeCount() {
        return employeeCount;
    }

    public int getTransferred() {
        return transferred;
    }

    @Override
    public String toString() {
        // Any null field prints as the word null.
        return this.name + " " + this.unit + " " + this.category + " " + this.description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setArea(String v) {
        this.area = v;
    }

    public void setQuantity(String v) {
        this.quantity = v;
    }

    public void setObservation(String v) {
        this.observation = v;
    }

    public void setCategory(String v) {
        this.category = v;
    }

    public void setUnit(String v) {
        this.unit = v;
    }
}
