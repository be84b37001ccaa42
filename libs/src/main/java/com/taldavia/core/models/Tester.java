/*
 * Plain holder of a gaid string and an app_id string, both public fields set by the constructor.
 */
package com.taldavia.core.models;

public class Tester {
    public String gaid;
    public String app_id;

    public Tester(String gaid, String app_id) {
        this.gaid = gaid;
        this.app_id = app_id;
    }
}
