package com.taldavia.core.models;

/**
 * A scheduled message read from events.json: shown with its type on its opening day, then every
 * repeat openings (0: never again).
 */
public class Action {

    private String id;
    private String type;
    private int openningDay;
    private int repeat;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getOpenningDay() {
        return openningDay;
    }

    public int getRepeat() {
        return repeat;
    }
}
