/*
 * Holds one session's user profile and a remember flag as plain mutable state, read and written
 * through getters and setters. Every string field starts empty and remember starts false, so each
 * string getter on a fresh instance returns "" rather than null. No setter except setPhone changes
 * the value it stores.
 */
package com.ralviria.laboresagricolas.model;

public class AppSettings {
    /**
     * All eight strings are declared in one statement and share the empty default. A setter can
     * still store null, after which the matching getter returns null.
     */
    private String userName = "", userId = "", roleId = "", initials = "", name = "", description = "", email = "", phone = "";
    private boolean remember = false;

    public String getEmail() {
        return this.email;
    }

    public String getDescription() {
        return this.description;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getUserId() { return this.userId; }

    public String getInitials() {
        return this.initials;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() { return this.phone; }

    public String getUserName() {
        return this.userName;
    }

    public boolean isRemember() {
        return this.remember;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setRoleId(String value) {
        this.roleId = value;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public void setInitials(String value) {
        this.initials = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setRemember(boolean value) {
        this.remember = value;
    }

    /**
     * Only phone is trimmed: " abc " is stored as "abc". A null value throws
     * NullPointerException.
     */
    public void setPhone(String value) {
        this.phone = value.trim();
    }

    /**
     * Stored as given, without the trimming applied to phone.
     */
    public void setUserName(String value) {
        this.userName = value;
    }
}
