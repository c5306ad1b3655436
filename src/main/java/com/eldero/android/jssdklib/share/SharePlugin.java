/*
 * When the share flag is on, stores the title, link, content and image text sent by page script in
 * fields, each defaulting to an empty string when absent.
 */
package com.eldero.android.jssdklib.share;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import app.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

/**
 * 分享组件
 */
public class SharePlugin extends BaseCordovaPlugin {

    private String titleStr = "";// 分享标题
    private String shareUrlStr = "";// 分享链接
    private String contentStr = "";// 分享内容
    private String imageStr = ""; // 分享图片

    @Override
    public boolean execute(String action, JSONArray args) throws JSONException {
        if(!ApiConfig.shareEnabled){
            ToastUtils.show("社交分享组件未被开启");
            return true;
        }
        if("onMenuShare".equals(action)){
            JSONObject obj = args.optJSONObject(0);
            // Every field is overwritten on each call, so a value from an earlier share never
            // carries over into a later one.
            titleStr = obj.optString("titleStr","");
            shareUrlStr = obj.optString("shareUrlStr","");
            contentStr = obj.optString("contentStr","");
            imageStr = obj.optString("imageStr","");
            return true;
        }
        return false;
    }
}
