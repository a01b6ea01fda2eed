/*
 * Holds one worker line. Id, type, sort order, document number, work order and transferred are
 * ints; code, name, hours and start and end times are strings. Times are returned exactly as
 * stored, while hours go through getFormattedHours for display.
 */
package com.ralviria.laboresagricolas.model;

import com.ralviria.laboresagricolas.util.AppUtils;
import java.text.DecimalFormat;

/**
 * Hours are stored as text and parsed only when formatted.
 */
public class Worker extends AppUtils {
    /**
     * All six ints default to 0 and have both getters and setters.
     */
    private int id, type, sortOrder, documentNumber, workOrder, transferred;
    private String code, name, hours, startTime, endTime;
    /**
     * Rebuilt with pattern ####0.00 on each getFormattedHours call.
     */
    DecimalFormat formatter;

    public String getStartTime() {
        return startTime;
    }

    /**
     * The comma becomes a dot first, so "7,5" gives "7.50"; null or non-numeric hours throw.
     */
    public String getFormattedHours(){
        formatter = new DecimalFormat("####0.00");
        // The pattern has no grouping and rounds half-even to two places, so "1234" prints 1234.00
        // and "0,125" prints 0.12.
        return formatter.format(Double.valueOf(this.hours.replace(",", ".")));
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

    public String getCode() {
        return this.code;
    }

    public int getDocumentNumber() {
        return this.documentNumber;
    }

    public int getWorkOrder() {
        return this.workOrder;
    }

    public int getTransferred() {
        return this.transferred;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setEndTime(String value) {
        this.endTime = value;
    }

    public void setStartTime(String value) {
        this.startTime = value;
    }

    public void setHours(String value) {
        this.hours = value;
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

    public void setDocumentNumber(int value) {
        this.documentNumber = value;
    }

    public void setWorkOrder(int value) {
        this.workOrder = value;
    }

    public void setTransferred(int value) { this.transferred = value; }

    @Override
    public String toString() {
        // Returns the name reference itself, which is null until setName is called.
        return this.name;
    }

    public String getName() {
        return name;
    }

    public String getEndTime() {
        return this.endTime;
    }
}
