/*
 * Plain record of an id, a quantity, a name, a code and a description. All fields are
 * package-visible and start at 0 or null.
 */
package com.ralviria.laboresagricolas.model;

public class Transport {
    int id, quantity;
    String name, code, description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    @Override
    public String toString() {
        // Joins name, code and description with single spaces; any unset field appears as the word
        // null.
        return name + " " + code + " " + description;
    }
}
