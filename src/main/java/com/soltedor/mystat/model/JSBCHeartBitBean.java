package com.soltedor.mystat.model;

/** A heartbeat: the current page. */
public class JSBCHeartBitBean extends UserBehaviorBaseBean {
    public String curChannel;
    public String curTab;
    public String pageName;
}
