/*
 * Gives page script a private key-value store and bulk string encryption. setItem, getItem and
 * removeItem work on one SharedPreferences file opened in private mode. encrypt and decrypt pass
 * every value of a JSON object through CryptoUtil with the fixed key and IV, and return an object
 * with the same keys. All actions are gated on the device flag.
 */
package com.eldero.android.jssdklib.storage;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CryptoUtil;
import utils.ToastUtils;

/**
 * 数据存储组件
 */

public class StoragePlugin extends CordovaPlugin {
    //定义文件名
    private final String FILE_NAME = "jssdk_sp"; //数据存储文件名
    // 数据加密密钥
    private final String AES_KEY = "YOUR_AES_KEY_16B"; //密钥 16位
    /**
     * encrypt and decrypt use the same key and IV pair, so text produced by the encrypt action is
     * what the decrypt action expects.
     */
    private final String AES_IV = "YOUR_AES_IV_16B_"; //密钥 16位

    // 批量解密
    private void decrypt(JSONObject params, CallbackContext callbackContext) {
        try{
            JSONObject decryptJson = new JSONObject();
            Iterator<?> iterator = params.keys();
            while (iterator.hasNext()){
                String key = iterator.next().toString();
                // Each value is read as text. The result is delivered only after every key has
                // been decrypted; an exception on any key ends the loop before success is called.
                String encryptVal = params.getString(key);
                String val = CryptoUtil.decrypt(encryptVal,AES_KEY,AES_IV);
                decryptJson.put(key,val);
            }
            callbackContext.success(decryptJson);
        } catch (Exception e){}
    }

    // 批量加密
    private void encrypt(JSONObject params, CallbackContext callbackContext) {
        try{
            JSONObject encryptJson = new JSONObject();
            Iterator<?> iterator = params.keys();
            while (iterator.hasNext()){
                String key = iterator.next().toString();
                String val = params.getString(key);
                // Keys are copied unchanged, so {"a":"x"} comes back as {"a":<ciphertext of x>}
                // with the same key set.
                String encryptVal = CryptoUtil.encrypt(val,AES_KEY,AES_IV);
                encryptJson.put(key,encryptVal);
            }
            callbackContext.success(encryptJson);
        } catch (Exception e){}

    }

    // 获取值
    private void getItem(String key, CallbackContext callbackContext) {
        SharedPreferences preferences =  cordova.getActivity().getSharedPreferences(FILE_NAME,Activity.MODE_PRIVATE);
        // A missing key yields "" rather than null, so script cannot tell an absent item from one
        // saved as an empty string.
        String data = preferences.getString(key,"");
        callbackContext.success(data);
    }

    // 删除值
    private void removeItem(String key, CallbackContext callbackContext) {
        SharedPreferences.Editor editor = cordova.getActivity().getSharedPreferences(FILE_NAME,Activity.MODE_PRIVATE).edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getItem right after this already sees the removal.
        editor.remove(key).apply();
        callbackContext.success("删除成功");
    }

    // 保存值
    private void setItem(String key,String value, CallbackContext callbackContext) {
        SharedPreferences.Editor editor = cordova.getActivity().getSharedPreferences(FILE_NAME,Activity.MODE_PRIVATE).edit();
        editor.putString(key,value).apply();
        callbackContext.success("保存成功");
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // The storage actions depend on the device flag, not on a separate storage flag.
        if(!app.ApiConfig.deviceEnabled){
            ToastUtils.show("设备能力组件未被开启");
            return true;
        }
        if("setItem".endsWith(action)){
            String key = args.getString(0);
            String value = args.getString(1);
            setItem(key,value,callbackContext);
            return true;
        }
        if("getItem".endsWith(action)){
            String key = args.getString(0);
            getItem(key,callbackContext);
            return true;
        }
        if("removeItem".endsWith(action)){
            String key = args.getString(0);
            removeItem(key,callbackContext);
            return true;
        }
        if("encrypt".endsWith(action)){
            // optJSONObject yields null when the first argument is not a JSON object.
            JSONObject params = args.optJSONObject(0);
            encrypt(params,callbackContext);
            return true;
        }
        if("decrypt".endsWith(action)){
            JSONObject params = args.optJSONObject(0);
            decrypt(params,callbackContext);
            return true;
        }
        // Unlisted actions also return true, so the bridge never reports them as unknown.
        return true;
    }
}
