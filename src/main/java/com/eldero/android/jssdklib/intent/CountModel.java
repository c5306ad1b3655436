/*
 * Posts usage, exit and error events to the statistics endpoints through a Retrofit service
 * obtained from HttpManager. Each call is enqueued asynchronously, and its response or failure is
 * only logged, so callers get neither a result nor an error. The three count helpers put fixed
 * logType values, plus zeros or empty strings, into requestCount's positional parameters.
 */
package com.eldero.android.jssdklib.intent;

import http.HttpManager;
import network.HttpService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ApiConfig;

import logging.Log;
import utils.CryptoUtil;

public class CountModel {

    public void requestCount(String appId,String userId,int logType,String pageId,String pageName,String remarks,String device,String extra,int stayTime,long startTime,
                             long endTime,int errorCode,long errorTime,String errorMsg){
        String sn = "";
        // This one millisecond reading is hashed with a constant suffix into sn, and the same
        // reading is also sent as a string next to sn.
        long timestamp = System.currentTimeMillis();
        String signStr = timestamp+"YOUR_SIGN_KEY";
        sn = CryptoUtil.digest(signStr);
        HttpManager.intance.getService(HttpService.class).requestCount(ApiConfig.statisticsUrl,appId,userId,logType,pageId,pageName,"2",remarks,device,"3",extra,stayTime,startTime,endTime,errorCode,errorTime,errorMsg,"YOUR_APP_ID",String.valueOf(timestamp),sn).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("==request=="+response.toString());
                Log.d("==onResponse=="+response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("==onFailure=="+t);
            }
        });
    }

    public void requestStatistics(String appId,String userId,String pageId,String pageName,String objectId,String objectName,String remarks,String type,String extra){
        HttpManager.intance.getService(HttpService.class).requestStatistics(ApiConfig.statisticsAddUrl,appId,userId,pageId,pageName,objectId,objectName,remarks,type,extra).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("==request=="+response.toString());
                Log.d("==onResponse=="+response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("==onFailure=="+t);
            }
        });
    }

    public void countErrorInfo(String appId,String userId,String pageId,String userName,int errorKind,long time, String errorInfo){
        // Uses logType 3. userName fills the extra slot, errorKind fills errorCode, time fills
        // errorTime and errorInfo fills errorMsg; stay, start and end times are zero.
        requestCount( appId,  userId, 3, pageId,  "",  "",  "",  userName,  0,  0,0,  errorKind, time,  errorInfo);

    }
    public void countExitInfo(String appId,String userId,String pageId, String userName,int stayTime,long startTime,long endTime){
        // Uses logType 2. userName fills extra, and the error fields are zero or empty.
        requestCount( appId,  userId, 2, pageId,  "",  "",  "",  userName,  stayTime,  startTime,endTime,  0, 0,  "");

    }
    public void countUseInfo(String appId,String userId,String pageId,String pageName, String objectId, String objectName,String remarks, long startTime){
        // Uses logType 1. objectId, objectName and remarks land in requestCount's remarks, device
        // and extra slots, and endTime stays zero.
        requestCount( appId,  userId, 1, pageId,  pageName,  objectId,  objectName,  remarks,  0,  startTime,0,  0, 0,  "");
    }

}
