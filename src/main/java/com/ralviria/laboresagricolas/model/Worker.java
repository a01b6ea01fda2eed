package com.ralviria.laboresagricolas.model;

import com.ralviria.laboresagricolas.util.AppUtils;
import java.text.DecimalFormat;

/**
 * Rate is stored as text and parsed only when formatted.
 */
public class Worker extends AppUtils {
    /**
     * Int fields default to 0 and string fields to null.
     */
    private int id, type, sortOrder, quantity, count, transferred;
    private String code, name, rate, category, description;
    DecimalFormat formatter;

    public String getCategory() {
        return category;
    }

    /**
     * The comma becomes a dot first, so "7,5" gives "7.50"; a null or non-numeric rate throws.
     */
    public String getFormattedRate(){
        formatter = new DecimalFormat("####0.00");
        return formatter.format(Double.valueOf(this.rate.replace(",", ".")));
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

    public int getQuantity() {
        return this.quantity;
    }

    public int getCount() {
        return this.count;
    }

    public int getTransferred() {
        return this.transferred;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setRate(String value) {
        this.rate = value;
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

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setTransferred(int value) { this.transferred = value; }

    /**
     * Returns only the name, so an unset name yields null rather than the text null.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return this.description;
    }
}
