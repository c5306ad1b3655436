/*
 * Lets page script either record a short video or pick one from the device, then uploads it.
 * execute shows a two-item bottom sheet on the UI thread. Item 0 passes through the camera
 * permission check to the capture intent, and item 1 opens a video picker. Each returns to
 * onActivityResult under its own request code. Both codes resolve the URI to a File in the shared
 * field and, if the network is up, post it as a signed multipart upload whose JSON reply is
 * reshaped into a result object.
 */
package com.eldero.android.jssdklib.video;

import app.dialog.BottomSheetDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.ApiConfig;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpManager;
import http.UploadService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ta.NetworkTypeUtil;

import utils.CryptoUtil;
import utils.FileUtil;
import utils.ToastUtils;

/**
 * 视频上传组件
 */

public class VideoPlugin extends BaseCordovaPlugin {

    /**
     * These two codes let onActivityResult tell a picked video from a recorded one. Both differ
     * from the permission request code 1.
     */
    public static int VIDEO_CODE = 111;
    public static int TAKE_VIDEO_CODE = 222;
    private File file;

    private void chooseLocalVideo(){
        Intent choice = new Intent(Intent.ACTION_GET_CONTENT);
        choice.setType("video/*");
        // Wrapping the intent in a chooser with a null title makes the system show the app list
        // instead of going straight to a default handler.
        Intent intent = Intent.createChooser(choice, null);
        cordova.startActivityForResult(this,intent,VIDEO_CODE);
    }

    private void chooseVideo(){
        new BottomSheetDialog
                .BottomSheetBuilder(cordova.getActivity())
                .setItems(new String[]{"拍视频","选取视频"}).setOnItemClickListener((title,index) ->{
                        switch (index){
                            case 0 : takeVideo();break;
                            case 1 : chooseLocalVideo();break;
                            default:break;
                        }
                        }).create().show();
    }

    private void intentVideo(){
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);    //调用android  的摄像功能
        // Quality 1 asks for high quality, and the duration limit is in seconds, so recording
        // stops at 15 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        // This evaluates to 1,048,576,011 bytes.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 1000 + 11);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
        cordova.startActivityForResult(this,intent,TAKE_VIDEO_CODE);
    }

    private void takeVideo() {
        // android6.0 申请相机权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(cordova.hasPermission(Manifest.permission.CAMERA)){
                intentVideo();
            } else {
                // Code 1 is matched in onRequestPermissionResult, which starts capture once the
                // camera permission is granted.
                cordova.requestPermission(this,1,Manifest.permission.CAMERA);
            }
        } else {
            intentVideo();
        }
    }

    private void upload(){
        long timestamp = System.currentTimeMillis();
        // The signed timestamp and the timestamp argument below come from this one reading, so
        // they always agree.
        String signature = CryptoUtil.sign(timestamp + "UPLOAD_SECRET_PLACEHOLDER");
        UploadService uploadService = HttpManager.intance.getService(UploadService.class);
        Map<String, RequestBody> partMap = new HashMap<>();
        if(file != null && file.exists()){
            RequestBody requestBody = RequestBody.create(MediaType.get("multipart/form-data"), file);
            // The part key is videofile. The embedded quote adds a filename attribute when the key
            // is placed inside name="...".
            partMap.put("videofile\"; filename=\"" + file.getName(), requestBody);
        }
        Call<String> call = uploadService.upload(ApiConfig.uploadUrl,"UPLOAD_APP_ID_PLACEHOLDER",String.valueOf(timestamp),signature, partMap);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body  = response.body();
                // An empty body is treated as failure, the same as a null body.
                if(body == null || "".equals(body)){
                    fail("视频保存到云端失败！");
                } else {
                    try{
                        JSONObject returnObj = new JSONObject(body);
                        // The server's result field must be the text "true". A missing field
                        // defaults to "false" and is reported as failure.
                        String result = returnObj.optString("result","false");
                        String videoJson = returnObj.optString("videojson","");
                        if("true".equals(result)){
                            JSONObject returnData = new JSONObject();
                            returnData.put("result","true");
                            returnData.put("picPath","");
                            // Only videojson is forwarded, as videoPath. picPath and audioPath are
                            // set to empty strings.
                            returnData.put("videoPath",videoJson);
                            returnData.put("audioPath","");
                            mCallbackContext.success(returnData);
                        } else {
                            fail("视频保存到云端失败！");
                        }
                    } catch (JSONException e){
                        fail("视频保存到云端失败！");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //上传失败回调
                fail("视频保存到云端失败！");
            }
        });
    }

    private void uploadVideo(){
        // Connectivity is checked before any request is built, so offline use fails at once with a
        // network message instead of waiting for onFailure.
        boolean isConnected = NetworkTypeUtil.isConnected();
        // 网络连接异常
        if(!isConnected){
            fail("网络连接异常！");
            return;
        } else {
            upload();
        }
    }


    @Override
    public boolean execute(String action, JSONArray args) throws JSONException {
        if(!ApiConfig.mediaEnabled){
            ToastUtils.show("媒体资源组件未被开启");
            return true;
        }
        if("chooseVideo".equals(action)){
            // the sheet is a dialog, built on the UI thread; execute runs on the bridge's
            cordova.getActivity().runOnUiThread(this::chooseVideo);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 已经选择文件
        if(resultCode == Activity.RESULT_OK){
            // Both codes follow the same path: the URI is resolved to a File and uploaded. A null
            // URI leaves file null, and the upload goes out without a video part.
            if(requestCode == VIDEO_CODE){
                Uri fileUri = intent.getData();
                file = fileUri != null ? FileUtil.getFile(cordova.getActivity(),fileUri) : null;
                uploadVideo();
            } else  if(requestCode == TAKE_VIDEO_CODE) {// 已经拍摄视频
                Uri fileUri = intent.getData();
                file = fileUri != null ? FileUtil.getFile(cordova.getActivity(),fileUri) : null;
                uploadVideo();
            }
        } else {
            // Cancelling either the picker or the recorder is sent as success with result
            // "cancel", so script has to check the result field.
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
        // Code 1 is used only for the camera permission, so a grant here goes straight to capture.
        // A denial or an empty result reports the refusal through fail.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentVideo();
        } else {
            fail("您已拒绝权限，无法使用拍摄组件");
        }
    }
}
