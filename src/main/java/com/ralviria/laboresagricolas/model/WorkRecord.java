/*
 * Holds the text attributes of one record (name, code, description, category, unit, type and
 * status) and inherits from AppUtils. Every field is a private string that starts null and is
 * stored exactly as given.
 */
package com.ralviria.laboresagricolas.model;

import com.ralviria.laboresagricolas.util.AppUtils;

public class WorkRecord extends AppUtils {
    private String name;
    private String code;
    private String description;
    private String category;
    private String unit;
    private String type;
    private String status;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getUnit() {
        return unit;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setId(int value) { }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    @Override
    public String toString() {
        // Only name and code appear, joined by one space. Description, category, unit, type and
        // status are left out, and an unset value prints as null.
        return name + " " + code;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }
}
