package com.soltedor.mystat.model;

/** The signed-in user, sent by uploadUserInfo. */
public class JSBCStatisticUserModel {
    public String uid;
    public String userName;
    public String userGender;
}
