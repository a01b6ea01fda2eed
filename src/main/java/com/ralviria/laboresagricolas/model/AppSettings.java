package com.ralviria.laboresagricolas.model;

/**
 * All strings start empty and remember starts false, so getters never return null unless a setter
 * was given null.
 */
public class AppSettings {
    private String serverUrl = "", username = "", password = "", deviceName = "", companyCode = "", branchCode = "", sessionToken = "", lastSync = "";
    private boolean remember = false;

    public String getSessionToken() {
        return this.sessionToken;
    }

    public String getBranchCode() {
        return this.branchCode;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUsername() { return this.username; }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getCompanyCode() {
        return this.companyCode;
    }

    public String getLastSync() { return this.lastSync; }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public boolean isRemember() {
        return this.remember;
    }

    public void setSessionToken(String value) {
        this.sessionToken = value;
    }

    public void setBranchCode(String value) {
        this.branchCode = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public void setCompanyCode(String value) {
        this.companyCode = value;
    }

    public void setRemember(boolean value) {
        this.remember = value;
    }

    /**
     * Only lastSync is trimmed: " abc " is stored as "abc". A null value throws
     * NullPointerException.
     */
    public void setLastSync(String value) {
        this.lastSync = value.trim();
    }

    /**
     * Stored as given, without the trimming applied to lastSync.
     */
    public void setServerUrl(String value) {
        this.serverUrl = value;
    }
}
