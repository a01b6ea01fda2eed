/*
 * Mutable record of an int id and code and date strings, defaulting to 0 and empty. The fields are
 * package-visible, so same-package code can read or write them without the accessors.
 */
package com.ralviria.laboresagricolas.model;

public class CatalogItem {
    int id = 0;
    String code = "";
    String date = "";

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public int getId() { return id; }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public void setId(int value) { this.id = value; }
}
