package com.soltedor.mystat.model;

/** A behaviour type, sent as its number; -1 is none, 11 takes the time spent away as its duration. */
public enum JSBCUserBehavior {
    NONE(-1),
    DURATION(11);

    private final int value;

    JSBCUserBehavior(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
