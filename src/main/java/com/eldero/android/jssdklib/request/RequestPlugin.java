/*
 * Lets page script send an HTTP call through a shared service. execute copies the URL, body and
 * header strings from the arguments into fields. sendRequest then parses the body and header JSON
 * into string maps, picks POST when any header is present and GET otherwise, and enqueues the
 * call. The reply goes back to script as a JSON array, a JSON object or plain text, chosen by its
 * first non-blank character. Parse errors, null bodies and transport failures all go to the error
 * callback.
 */
package com.eldero.android.jssdklib.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.ApiConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpManager;
import http.RequestService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.ToastUtils;

/**
 * 数据请求组件
 */

public class RequestPlugin extends CordovaPlugin {

    // 请求URL
    private String url;
    // 请求参数
    private String data;
    // 请求头
    private String header;

    /**
     * Each value becomes text through String.valueOf, so a nested object arrives as its JSON text
     * and the number 3 as "3". A key whose lookup throws is skipped without aborting the rest of
     * the map.
     */
    private Map<String,String> jsonObject2Map(JSONObject json){ //把json对象转换成Map
        Map<String, String> result = new HashMap<String,String>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = String.valueOf(json.get(key));
                result.put(key, value);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    private void sendRequest(final CallbackContext callbackContext) {
        Map<String,String> param = new HashMap<>();
        Map<String,String> headers = new HashMap<>();
        try{
            // An absent or empty body string leaves param as an empty map, so the call goes out
            // with no fields instead of failing.
            if(data != null && !"".equals(data)){
                JSONObject dataJSON = new JSONObject(data);
                param = jsonObject2Map(dataJSON);
            }
            if(header != null && !"".equals(header)){
                JSONObject headerJSON = new JSONObject(header);
                headers = jsonObject2Map(headerJSON);
            }
        }catch (Exception e){
            callbackContext.error("获取数据失败" + e);
            return;
        }
        RequestService requestService = HttpManager.intance.getService(RequestService.class);
        Call<String> call;
        // Only the presence of headers picks the method. A header string of "{}" gives an empty
        // map and so a GET, while any single header entry switches to POST carrying the body
        // fields.
        if(headers != null && headers.size() > 0){
            call = requestService.post(headers,url,param);
        } else {
            call = requestService.get(url,param);
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String body = response.body();
                    if (body == null){
                        callbackContext.error("获取数据失败");
                    } else {
                        // Trimming is used only for this test. " [1,2]" is returned as an array,
                        // "{...}" as an object, and anything else, such as "ok", as a plain
                        // string.
                        if (body.trim().startsWith("[")){
                            JSONArray jsonArray = new JSONArray(body);
                            callbackContext.success(jsonArray);
                        } else if(body.trim().startsWith("{")) {
                            JSONObject jsonObject = new JSONObject(body);
                            callbackContext.success(jsonObject);
                        } else {
                            callbackContext.success(body);
                        }
                    }
                } catch (Exception e){
                    // A body that starts like JSON but fails to parse ends up here, not in the
                    // plain-string branch.
                    callbackContext.error("获取数据失败" + e);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callbackContext.error("获取数据失败" +  t);
            }
        });
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // With the flag off only a toast is shown. Returning true tells the bridge the action was
        // handled, and the callback gets no result.
        if(!ApiConfig.requestEnabled){
            ToastUtils.show("网络请求组件未被开启");
            return true;
        }
        if("request".endsWith(action)){
            // A missing index makes getString throw JSONException, which leaves execute before any
            // request is built.
            url = args.getString(0).trim();
            data = args.getString(1).trim();
            header = args.getString(2).trim();
            sendRequest(callbackContext);
            return true;
        }
        return false;
    }
}
