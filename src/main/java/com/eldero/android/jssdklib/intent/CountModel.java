package com.eldero.android.jssdklib.intent;

import network.HttpManager;
import network.HttpService;

import sn.b_2;
import sn.d_2;
import sn.t_2;

import app.ApiConfig;

import util.CryptoUtil;
import util.LogUtil;

public class CountModel {

    public void requestCount(String appId,String userId,int logType,String pageId,String pageName,String remarks,String device,String extra,int stayTime,long startTime,
                             long endTime,int errorCode,long errorTime,String errorMsg){
        String sn = "";
        long timestamp = System.currentTimeMillis();
        String signStr = timestamp+"YOUR_SIGN_KEY";
        sn = CryptoUtil.digest(signStr);
        HttpManager.intance.getService(HttpService.class).requestCount(ApiConfig.statisticsUrl,appId,userId,logType,pageId,pageName,"2",remarks,device,"3",extra,stayTime,startTime,endTime,errorCode,errorTime,errorMsg,"YOUR_APP_ID",String.valueOf(timestamp),sn).d(new d_2<String>() {
            @Override
            public void onResponse(b_2<String> call, t_2<String> response) {
                LogUtil.log("==request=="+response.toString());
                LogUtil.log("==onResponse=="+response.a());
            }
            @Override
            public void onFailure(b_2<String> call, Throwable t) {
                LogUtil.log("==onFailure=="+t);
            }
        });
    }

    public void requestStatistics(String appId,String userId,String pageId,String pageName,String objectId,String objectName,String remarks,String type,String extra){
        HttpManager.intance.getService(HttpService.class).requestStatistics(ApiConfig.statisticsAddUrl,appId,userId,pageId,pageName,objectId,objectName,remarks,type,extra).d(new d_2<String>() {
            @Override
            public void onResponse(b_2<String> call, t_2<String> response) {
                LogUtil.log("==request=="+response.toString());
                LogUtil.log("==onResponse=="+response.a());
            }
            @Override
            public void onFailure(b_2<String> call, Throwable t) {
                LogUtil.log("==onFailure=="+t);
            }
        });
    }

    public void countErrorInfo(String appId,String uNiD,String pageId,String userName,int errorKind,long time, String errorInfo){
        requestCount( appId,  uNiD, 3, pageId,  "",  "",  "",  userName,  0,  0,0,  errorKind, time,  errorInfo);

    }
    public void countExitInfo(String appId,String uNiD,String pageId, String userName,int stayTime,long startTime,long endTime){
        requestCount( appId,  uNiD, 2, pageId,  "",  "",  "",  userName,  stayTime,  startTime,endTime,  0, 0,  "");

    }
    public void countUseInfo(String appId,String userId,String pageId,String pageName, String mObjectId, String mObjectName,String mRemarks, long startTime){
        requestCount( appId,  userId, 1, pageId,  pageName,  mObjectId,  mObjectName,  mRemarks,  0,  startTime,0,  0, 0,  "");
    }

}
