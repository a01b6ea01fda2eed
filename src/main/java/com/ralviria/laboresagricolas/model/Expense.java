/*
 * Holds one expense line: codes, names, descriptions, counters, and hour and total values. The
 * formatted getters for total, double hours and overtime hours first replace commas with dots,
 * then parse with Double.valueOf and print with pattern ####0.00. Stored values may therefore use
 * either decimal mark, but not thousands separators. Output uses the default locale's decimal
 * symbol.
 */
package com.ralviria.laboresagricolas.model;

import java.text.DecimalFormat;

/**
 * The double and overtime hours and the total are strings parsed only by the formatted getters.
 */
public class Expense {
    /**
     * The int fields default to 0 and are returned as stored, with no range check.
     */
    int id, sortOrder, type, transferred;
    String code, name, total, unit, regularHours, category, doubleHours, overtimeHours, observation, laborTypeDescription, operatorTypeDescription;
    /**
     * Replaced by a new DecimalFormat on every formatted getter call.
     */
    DecimalFormat formatter;
    /**
     * foreman and foremanName are private while the other fields are package-visible; both start
     * null.
     */
    private String foreman, foremanName;

    public void setRegularHours(String value) {
        this.regularHours = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public void setServerId(int value) { }

    public void setCode(String value) {
        this.code = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setTransferred(int value) {
        this.transferred = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public String getFormattedTotal(){
        // replace swaps every comma. "8,25" parses as 8.25 and prints 8.25, but "1.234,5" becomes
        // "1.234.5" and throws NumberFormatException. The pattern has no grouping, so 1234.5
        // prints as 1234.50. A null total throws NullPointerException.
        formatter = new DecimalFormat("####0.00");
        return formatter.format(Double.valueOf(this.total.replace(",", ".")));
    }

    public String getForeman() {
        return foreman;
    }

    public String getForemanName() {
        return foremanName;
    }

    public String getObservation() { return observation; }

    public String getLaborTypeDescription() { return laborTypeDescription; }

    public String getOperatorTypeDescription() { return operatorTypeDescription; }

    public String getFormattedDoubleHours(){
        formatter = new DecimalFormat("####0.00");
        // Uses the same conversion as the total: "2,5" prints 2.50, and half-even rounding turns
        // "0,125" into 0.12.
        return formatter.format(Double.valueOf(this.doubleHours.replace(",", ".")));
    }

    /**
     * Null overtime hours throw; there is no default like the one for a detail's net amount.
     */
    public String getFormattedOvertimeHours(){
        formatter = new DecimalFormat("####0.00");
        return formatter.format(Double.valueOf(this.overtimeHours.replace(",", ".")));
    }

    /**
     * Regular hours have no formatted getter and are returned exactly as stored.
     */
    public String getRegularHours() {
        return this.regularHours;
    }

    public int getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getCode() { return this.code; }

    public String getUnit() {
        return this.unit;
    }

    public String getName() {
        return this.name;
    }

    public int getTransferred() {
        return this.transferred;
    }

    public String getCategory() {
        return this.category;
    }

    public void setTotal(String value) { this.total = value; }

    public void setForeman(String value) {
        this.foreman = value;
    }

    public void setForemanName(String value) {
        this.foremanName = value;
    }

    public void setObservation(String value) {
        this.observation = value;
    }

    public void setLaborTypeDescription(String value) {
        this.laborTypeDescription = value;
    }

    public void setOperatorTypeDescription(String value) {
        this.operatorTypeDescription = value;
    }

    public void setTratoDescription(String value) { }

    public void setDoubleHours(String value) { this.doubleHours = value; }

    public void setOvertimeHours(String value) { this.overtimeHours = value; }

    @Override
    public String toString() {
        // Any null field appears as the word null in the joined text.
        return code + " " + name + " " + unit + " " + category;
    }
}
