package com.soltedor.mystat.model;

/** The page the user is on, copied into each heartbeat. */
public class UserBehaviorBean {
    public String curChannel;
    public String curTab;
    public String pageName;
}
