/*
 * Plain holder for the six company values that UserSettingFragment loads, edits and stores.
 */
package com.melreLia.monitor.database.model;

/**
 * One row of the UserData table: the company details shown on the monitor screens.
 */
public class User {
    private String company;
    private String email;
    /**
     * A text flag rather than a picture: UserSettingFragment writes "true" once the logo file
     * exists and "false" otherwise.
     */
    private String logo;
    private String supplier;
    private String door;
    private String notice;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
