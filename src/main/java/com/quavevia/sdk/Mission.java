/*
 * Plain holder for one mission's details, all kept as strings with no checks, so a field that is
 * never set reads back as null.
 */
package com.quavevia.sdk;

/** A mission the ad server offers: install or find an app to earn more trial plays. */
public class Mission {

    private String mission_id;
    private String mission_type;
    private String mission_title;
    private String mission_messenger;
    private String mission_package;
    private String mission_keyword;
    /**
     * The bonus is text like the other fields, so a caller wanting a number of plays has to parse
     * it and deal with a null or non-numeric value.
     */
    private String bonus;

    public void setMission_id(String mission_id) {
        this.mission_id = mission_id;
    }

    public String getMission_type() {
        return mission_type;
    }

    public void setMission_type(String mission_type) {
        this.mission_type = mission_type;
    }

    public String getMission_title() {
        return mission_title;
    }

    public void setMission_title(String mission_title) {
        this.mission_title = mission_title;
    }

    public String getMission_messenger() {
        return mission_messenger;
    }

    public void setMission_messenger(String mission_messenger) {
        this.mission_messenger = mission_messenger;
    }

    public String getMission_package() {
        return mission_package;
    }

    public void setMission_package(String mission_package) {
        this.mission_package = mission_package;
    }

    public String getMission_keyword() {
        return mission_keyword;
    }

    public void setMission_keyword(String mission_keyword) {
        this.mission_keyword = mission_keyword;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }
}
