/*
 * Lets page script pick any openable file and upload it to the configured upload endpoint. execute
 * moves to the UI thread, where chooseFile checks storage permission on Android 6.0 and later and
 * requests it if needed. Both the granted path and the direct path open a content picker with
 * request code 1. onActivityResult resolves the chosen URI to a File, and uploadFile signs a
 * timestamp, attaches the file as a multipart part if its extension is allowed, and enqueues the
 * call. Results reach script through the inherited mCallbackContext and fail helpers.
 */
package com.eldero.android.jssdklib.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.ApiConfig;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpManager;
import http.UploadService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.CryptoUtil;
import utils.FileUtil;
import utils.ToastUtils;

/**
 * 文件上传组件
 */

public class UploadPlugin extends  BaseCordovaPlugin {

    // 文件对象
    private File file;

    /**
     * 选择文件
     */
    private void chooseFile(){
        // android6.0 申请存储权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Request code 1 is matched in onRequestPermissionResult, which opens the picker once
            // the permission is granted.
            if(cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                intentSelectFile();
            } else {
                cordova.requestPermission(this,1,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            intentSelectFile();
        }
    }

    // 选择文件
    private void intentSelectFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Code 1 is the value onActivityResult checks before starting the upload.
        cordova.startActivityForResult(this,intent,1);
    }

    // 上传文件
    private void uploadFile(){
        long timestamp = System.currentTimeMillis();
        // The signature covers the same timestamp that is sent as its own argument, so both come
        // from this single currentTimeMillis reading.
        String signature = CryptoUtil.sign(timestamp + "UPLOAD_SECRET_PLACEHOLDER");
        UploadService uploadService = HttpManager.intance.getService(UploadService.class);
        Map<String, RequestBody> partMap = new HashMap<>();
        // If no file was resolved, the part map stays empty and the request is still sent, with no
        // file part.
        if(file != null && file.exists()){
            RequestBody requestBody = RequestBody.create(MediaType.get("multipart/form-data"), file);
            // Lower-casing makes the suffix test case-insensitive. "Photo.JPG" becomes "photo.jpg"
            // and passes, while "notes.txt" matches none of the thirteen suffixes and stops below
            // with only a toast.
            String name = file.getName().toLowerCase();
            // 文件格式不合法，不在定义之中
            if(!(name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".mp3")
                    || name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".doc") || name.endsWith(".docx")
                    || name.endsWith(".xls") || name.endsWith(".xlsx") || name.endsWith(".ppt") || name.endsWith(".pptx") || name.endsWith(".pdf"))){
                ToastUtils.show("不支持该类型文件上传");
                return;
            }
            // The key holds a closing quote and a filename attribute. When a part header is
            // written as name="key", a file called a.pdf gives name="file"; filename="a.pdf".
            partMap.put("file\"; filename=\"" + file.getName(), requestBody);
        }

        Call<String> call = uploadService.upload(ApiConfig.newUploadUrl,"UPLOAD_APP_ID_PLACEHOLDER",String.valueOf(timestamp),signature, partMap);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("==response==" + response.toString());
                String body = response.body();
                if (body == null){
                    fail("文件保存到云端失败");
                } else {
                    try{
                        Log.d("==body==" + body);
                        // Only a body that parses as a JSON object reaches success, and it is
                        // passed to script as is.
                        JSONObject returnObj = new JSONObject(response.body());
                        mCallbackContext.success(returnObj);
                    }catch (JSONException e){
                        fail("文件保存到云端失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //上传失败回调
                fail("文件保存到云端失败");
            }
        });
    }

    @Override
    public boolean execute(String action, JSONArray args) throws JSONException {
        if(!ApiConfig.mediaEnabled){
            ToastUtils.show("媒体资源组件未被开启");
            // Unlike the other disabled-flag branches, this returns false, so the bridge treats
            // the action as not handled.
            return false;
        }
        if("onSubmit".equals(action)){
            // The permission check and the picker launch run on the UI thread. execute returns
            // true at once, and the outcome arrives later through onActivityResult.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chooseFile();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 已经选择文件
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 1){
                Uri fileUri = intent.getData();
                // FileUtil.getFile turns the content URI into a File. A null URI leaves file null,
                // and uploadFile then sends the request without a file part.
                file = fileUri != null ? FileUtil.getFile(cordova.getActivity(),fileUri) : null;
                uploadFile();
            }
        } else  {
            // Any result other than OK, such as backing out of the picker, is sent as success with
            // result "cancel", not as an error, so script has to check the result field.
            JSONObject result = new JSONObject();
            try{
                result.put("result", "cancel");
                result.put("message","用户已取消");
            }catch (JSONException e){}
            mCallbackContext.success(result);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, since one permission was requested. A denial or an
        // empty result array goes to fail.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           intentSelectFile();
        } else {
            fail("您已拒绝权限，无法使用拍摄组件");
        }
    }
}
