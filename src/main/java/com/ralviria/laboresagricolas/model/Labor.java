package com.ralviria.laboresagricolas.model;

/**
 * Labor catalog row. Fields start at 0 or null, and no setter validates or trims its input.
 */
public class Labor {
    int id, finished;
    String name, category, description, code, unit;

    public String getCode() {
        return code;
    }

    public String getUnit() {
        return unit;
    }

    public int getFinished() {
        return finished;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public void setFinished(int value) {
        this.finished = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Prints name and code joined by one space; an unset field prints as the word null.
     */
    @Override
    public String toString() {
        return this.name + " " + this.code;
    }
}
