/*
 * Turns page dialog requests into native dialogs: alert, confirm, prompt and actionSheet build a
 * dialog from positional args (title, message, button labels) and reply with JSON text carrying
 * buttonIndex, plus value for prompt. showPreloader and hidePreloader share mTipDialog, the one
 * loading dialog reference this plugin keeps, while toast replies at once. Dialog work is posted
 * to the UI thread and execute returns true straight away, so most replies arrive later, when the
 * user taps a button.
 */
package com.eldero.android.jssdklib.notification;

import app.dialog.BottomSheetDialog;
import app.dialog.EditDialog;
import app.dialog.TipDialog;

import app.ApiConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

/**
 * 功能：原js插件接口中对原生消息弹出框进行集成
 */
public class NotificationPlugin extends CordovaPlugin {


    /**
     * Each showPreloader overwrites this reference, so hidePreloader reaches only the latest
     * loading dialog.
     */
    private TipDialog mTipDialog;//提示框

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // With the flag off every action is claimed with true and answered only by a toast, with
        // no callback result.
        if (!ApiConfig.notificationEnabled){
            ToastUtils.show("页面控件组件未被开启");
            return true;
        }
        // execute runs on the bridge thread: the dialogs are built and shown on the UI thread.
        if ("alert".equals(action)) {//alert弹窗
            // The lambdas capture args and callbackContext, so a reply still reaches this call
            // after execute has returned.
            cordova.getActivity().runOnUiThread(() -> alert(args, callbackContext));
            return true;
        } else if ("confirm".equals(action)) {//comfirm弹窗
            cordova.getActivity().runOnUiThread(() -> confirm(args, callbackContext));
            return true;
        } else if ("prompt".equals(action)) {//输入框
            cordova.getActivity().runOnUiThread(() -> prompt(args, callbackContext));
            return true;
        } else if ("actionSheet".equals(action)) {//选择
            cordova.getActivity().runOnUiThread(() -> actionSheet(args, callbackContext));
            return true;
        }else if ("showPreloader".equals(action)){
            cordova.getActivity().runOnUiThread(() -> showPreloader(args,callbackContext));
            return true;
        }else if ("hidePreloader".equals(action)){
            // A reply is sent only if a loading dialog has been shown at least once. On the UI
            // thread too, so it comes after a showPreloader called before it.
            cordova.getActivity().runOnUiThread(() -> {
                if (mTipDialog!=null){
                    mTipDialog.dismiss();
                    callbackContext.success("success");
                }
            });
            return true;
        }else if ("toast".equals(action)){
            // Replies success right away, without waiting for the toast to finish.
            ToastUtils.show(args.optString(0));
            callbackContext.success("success");
            return true;
        }

        return false;
    }

    /**
     * 显示loading
     */
    private void showPreloader(JSONArray args,CallbackContext callbackContext) {
        String message = args.optString(0);
        mTipDialog = new TipDialog.TipDialogBuilder(cordova.getActivity())
                .setType(1)
                .setMessage(message)
                .build();
        mTipDialog.show();
        // The reply goes out as soon as the dialog is shown, not when it is hidden.
        callbackContext.success("success");
    }

    /**
     * 选择按钮
     */
    private void actionSheet(JSONArray args, CallbackContext callbackContext) {
        String title = args.optString(0);
        String message = args.optString(1);

        // items stays null when the third argument is missing, not an array or empty; the sheet
        // then gets null items.
        String[] items = null;
        JSONArray buttonArrays = args.optJSONArray(2);
        if (buttonArrays!=null&&buttonArrays.length()>0){
            items = new String[buttonArrays.length()];
            for (int i=0;i<buttonArrays.length();i++){
                items[i] = buttonArrays.optString(i);
            }
        }
        new BottomSheetDialog.BottomSheetBuilder(cordova.getActivity())
                .setTitle(title)
                .setItems(items)
                .setOnItemClickListener(((item, position) -> {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("buttonIndex",position);
                        // Sent as JSON text rather than a JSONObject, so the page receives a
                        // string to parse.
                        callbackContext.success(result.toString());
                    } catch (JSONException ignored) {

                    }
                })).create().show();
    }

    /**
     * 输入框
     */
    private void prompt(JSONArray args, CallbackContext callbackContext) {
        String title = args.optString(0);
        String message = args.optString(1);

        String[] items = null;
        JSONArray buttonArrays = args.optJSONArray(2);
        if (buttonArrays!=null&&buttonArrays.length()>0){
            items = new String[buttonArrays.length()];
            for (int i=0;i<buttonArrays.length();i++){
                items[i] = buttonArrays.optString(i);
            }
        }

        // Only the first two labels are used, the first as the positive button and the second as
        // the negative; later labels are ignored.
        if (items != null&&items.length>=2){
            new EditDialog.EditDialogBuilder(cordova.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .withInput()
                    .setPositiveButton(items[0],(index, text, value)->{
                        try {
                            JSONObject result = new JSONObject();
                            // Both buttons send the same shape, so the page tells them apart by
                            // buttonIndex and reads the typed text from value.
                            result.put("buttonIndex",index);
                            result.put("value",value);
                            callbackContext.success(result.toString());
                        } catch (JSONException ignored) {

                        }
                    })
                    .setNegativeButton(items[1],(index, text, value)->{
                        try {
                            JSONObject result = new JSONObject();
                            result.put("buttonIndex",index);
                            result.put("value",value);
                            callbackContext.success(result.toString());
                        } catch (JSONException ignored) {

                        }
                    }).create().show();
        }else if (items != null && items.length == 1){
            new EditDialog.EditDialogBuilder(cordova.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .withInput()
                    .setPositiveButton(items[0],(index, text, value)->{
                        try {
                            JSONObject result = new JSONObject();
                            result.put("buttonIndex",index);
                            result.put("value",value);
                            callbackContext.success(result.toString());
                        } catch (JSONException ignored) {

                        }
                    }).create().show();
        }
    }

    /**
     * confirm弹窗
     */
    private void confirm(JSONArray args, CallbackContext callbackContext) {
        String title = args.optString(0);
        String message = args.optString(1);

        String[] items = null;
        JSONArray buttonArrays = args.optJSONArray(2);
        if (buttonArrays!=null&&buttonArrays.length()>0){
            items = new String[buttonArrays.length()];
            for (int i=0;i<buttonArrays.length();i++){
                items[i] = buttonArrays.optString(i);
            }
        }
        // Same label rules as prompt, but with no input field and no value in the reply.
        if (items != null&&items.length>=2){
            new EditDialog.EditDialogBuilder(cordova.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(items[0],(index, text, value)->{
                        try {
                            JSONObject result = new JSONObject();
                            result.put("buttonIndex",index);
                            callbackContext.success(result.toString());
                        } catch (JSONException ignored) {

                        }
                    })
                    .setNegativeButton(items[1],(index, text, value)->{
                        try {
                            JSONObject result = new JSONObject();
                            result.put("buttonIndex",index);
                            callbackContext.success(result.toString());
                        } catch (JSONException ignored) {

                        }
                    }).create().show();
        }else if (items != null && items.length == 1){
            new EditDialog.EditDialogBuilder(cordova.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(items[0],(index, text, value)->{
                        try {
                            JSONObject result = new JSONObject();
                            result.put("buttonIndex",index);
                            callbackContext.success(result.toString());
                        } catch (JSONException ignored) {

                        }
                    }).create().show();
        }
    }

    /**
     * alert弹窗
     */
    private void alert(JSONArray args, CallbackContext callbackContext) {
        String title = args.optString(0);
        String message = args.optString(1);
        // A missing third argument gives an empty label, yet the dialog is still shown.
        String buttonText = args.optString(2);
        new EditDialog.EditDialogBuilder(cordova.getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText,((index, text, value) -> {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("buttonIndex",index);
                        // index comes from the dialog's listener; as the only button, it is the
                        // sole source of a reply.
                        callbackContext.success(result.toString());
                    } catch (JSONException ignored) {

                    }
                })).create().show();
    }
}
