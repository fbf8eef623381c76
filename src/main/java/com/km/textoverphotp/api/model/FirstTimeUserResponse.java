/*
 * Immutable pair of the strings read from the answer's "tier" and "country" fields by
 * FirstTimeUserTask, which also stores them in AppPrefs.
 */
package com.km.textoverphotp.api.model;

/**
 * The ad server's answer to the first-time-user report: the user's tier ("tier1" is the paying
 * market) and country code.
 */
public class FirstTimeUserResponse {
    private final String tier;
    private final String country;

    public FirstTimeUserResponse(String tier, String country) {
        this.tier = tier;
        this.country = country;
    }

    public String getTier() {
        return tier;
    }

    public String getCountry() {
        return country;
    }
}
