/*
 * Holds one workday entry: machine, implement, operator, meter readings, hours, area, totals,
 * location and document fields. Values go in and out as raw strings through the setters and
 * getters. Hours, total hours, total person hours and area also have formatted getters that
 * replace commas with dots, parse with Double.valueOf and print with pattern ####0.00. Each
 * formatted getter needs its field set to a number first, or it throws.
 */
package com.ralviria.laboresagricolas.model;

import com.ralviria.laboresagricolas.util.AppUtils;
import java.text.DecimalFormat;

/**
 * Only implement, contractor, contract and online have explicit defaults; every other string
 * starts null.
 */
public class Workday extends AppUtils {
    /**
     * Meter readings, hours, area and the totals are all text. Only four of them are ever parsed,
     * and none is checked against another, such as an end reading against its start.
     */
    private String machineId, implement = "", costCenter, startHourMeter, endHourMeter, laborKey, machineType, remarks, startFlowMeter, totalPersonHours, totalHours, hours, area,
            latitude, longitude, endFlowMeter, flowMeterHours, operator, totalPersons, totalLines, date, totalRecords;
    /**
     * The int fields default to 0, so ids, document number and transferred read 0 until set.
     */
    private int documentNumber, contract = 0, transferred, id, machineryLaborId;
    private String contractor = "";
    private boolean online = false;
    /**
     * Package-visible and rebuilt by each formatted getter, so it only reflects the latest call.
     */
    DecimalFormat formatter;

    public String getStartFlowMeter() {
        return startFlowMeter;
    }

    /**
     * totalPersons, totalLines and totalRecords are stored and returned as text and have no
     * formatted form.
     */
    public void setTotalPersons(String totalPersons) {
        this.totalPersons = totalPersons;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setTotalPersonHours(String totalPersonHours) {
        this.totalPersonHours = totalPersonHours;
    }

    public String getLaborKey() {
        return laborKey;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    public String getContractor() {
        return contractor;
    }

    public void setTransferred(int transferred) {
        this.transferred = transferred;
    }

    /**
     * contract is an int that starts at 0, separate from the contractor string that starts empty.
     */
    public int getContract() {
        return contract;
    }

    public String getDate() {
        return date;
    }

    public String getFormattedHours() {
        formatter = new DecimalFormat("####0.00");
        // replace turns "7,5" into "7.5", which prints as 7.50; "1234" prints as 1234.00 because
        // the pattern has no grouping. Null hours throw NullPointerException, and text such as
        // "1.234,5" throws NumberFormatException.
        return formatter.format(Double.valueOf(this.hours.replace(",", ".")));
    }

    public String getFlowMeterHours() { return flowMeterHours; }

    public int getId() { return id; }

    /**
     * machineryLaborId is an int separate from id, each with its own setter; nothing here links
     * the two.
     */
    public int getMachineryLaborId() { return machineryLaborId; }

    public String getMachineId() {
        return machineId;
    }

    public String getImplement() {
        return implement;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getEndHourMeter() {
        return endHourMeter;
    }

    public String getStartHourMeter() {
        return startHourMeter;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getDocumentNumber() { return documentNumber; }

    public String getRemarks() {
        return remarks;
    }

    public String getOperator() {
        return operator;
    }

    public String getMachineType() {
        return machineType;
    }

    /**
     * Same comma-to-dot parsing as hours and area; total hours must be set before this is called.
     */
    public String getFormattedTotalHours() {
        formatter = new DecimalFormat("####0.00");
        // For example, "10,25" gives 10.25. Values round half-even to two places, so "0,125" gives
        // 0.12.
        return formatter.format(Double.valueOf(this.totalHours.replace(",", ".")));
    }

    public String getTotalLines() { return totalLines; }

    public String getTotalPersons() { return totalPersons; }

    /**
     * Total person hours follow the same rule; an unset value throws instead of printing zero.
     */
    public String getFormattedTotalPersonHours(){
        formatter = new DecimalFormat("####0.00");
        return formatter.format(Double.valueOf(this.totalPersonHours.replace(",", ".")));
    }

    public String getTotalRecords() { return totalRecords; }

    public int getTransferred() { return transferred; }

    /**
     * online starts false and changes only through setOnline.
     */
    public boolean isOnline() {
        return online;
    }

    public String getArea() { return area; }

    public void setArea(String value) {
        this.area = value;
    }

    public void setEndFlowMeter(String value) { this.endFlowMeter = value; }

    public void setStartFlowMeter(String value) { this.startFlowMeter = value; }

    public void setCostCenter(String value) { this.costCenter = value; }

    public void setLaborKey(String value) {
        this.laborKey = value;
    }

    public void setContractor(String value) {
        this.contractor = value;
    }

    public void setContract(int value) { this.contract = value; }

    public void setDate(String value) { this.date = value; }

    public void setHours(String value) {
        this.hours = value;
    }

    public void setFlowMeterHours(String value) { this.flowMeterHours = value; }

    public void setId(int value) { this.id = value; }

    public void setMachineryLaborId(int value) { this.machineryLaborId = value; }

    public void setMachineId(String value) {
        this.machineId = value;
    }

    /**
     * A null implement can still be stored here, replacing the empty default.
     */
    public void setImplement(String value) {
        this.implement = value;
    }

    public void setLatitude(String value) {
        this.latitude = value;
    }

    public void setEndHourMeter(String value) {
        this.endHourMeter = value;
    }

    public void setStartHourMeter(String value) {
        this.startHourMeter = value;
    }

    public void setLongitude(String value) {
        this.longitude = value;
    }

    public void setDocumentNumber(int value) { this.documentNumber = value; }

    public void setRemarks(String value) {
        this.remarks = value;
    }

    public void setOnline(boolean value) {
        this.online = value;
    }

    public void setOperator(String value) {
        this.operator = value;
    }

    public void setMachineType(String value) {
        this.machineType = value;
    }

    /**
     * The area is parsed and formatted like the hours, independently of them.
     */
    public String getFormattedArea() {
        formatter = new DecimalFormat("####0.00");
        // An area of "3,5" prints as 3.50, using the default locale's decimal symbol on output.
        return formatter.format(Double.valueOf(this.area.replace(",", ".")));
    }

    public void setTotalHours(String value) {
        this.totalHours = value;
    }

    public String getEndFlowMeter() { return endFlowMeter; }

    public void setTotalLines(String value) { this.totalLines = value; }

    /**
     * Joins labor key, document number, operator, machine id and cost center with spaces; unset
     * strings print as null.
     */
    @Override
    public String toString() {
        return laborKey + " " + documentNumber + " " + operator + " " +
                machineId + " " + costCenter;
    }
}
