package com.soltedor.mystat.model;

/** A behaviour: every non-null field is sent under its key from uploadkey.json. */
public class UserBehaviorBaseBean {
    public String loginUserId;
    public boolean isLogin;
    public JSBCUserBehavior userBehavior;
}
