/*
 * Receives the WeChat SDK's callbacks: onCreate and onNewIntent pass the launching intent to the
 * IWXAPI, which calls back onReq for messages WeChat sends into the app and onResp for results of
 * actions the app started. For a show-message request, onReq pulls a link out of the JSON
 * extension and opens it, either through the splash route or directly through SchemeOpener. onResp
 * sends login results to AuthHandler and all other results to the shared callback, and it also
 * hands mini-program launch results to ResponseRouter. The activity finishes after any response,
 * after a show-message request, or when handleIntent turns the intent down.
 */
package com.torvevo.zhtx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import response.ResponseRouter;

import com.zenbefen.android.comp_hgwechat.AccountWeChat;
import com.zenbefen.android.lib_base.base.BaseApplication;
import com.torvevo.zhtx.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import callback.Callbacks;

import com.alibaba.android.arouter.launcher.ARouter;

import auth.AuthHandler;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Log;

import scheme.SchemeOpener;

/**
 * 微信回调Activity
 * 1、处理分享回调
 * 2、处理拉起小程序回调
 * 3、处理Deeplink回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and used again by onNewIntent, so it stays null until onCreate has run.
     */
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.Companion.i("WXEntryActivity", "onCreate");
        // The app id from AccountWeChat is used both to build the API and to register it, and true
        // asks the SDK to check WeChat's signature.
        api = WXAPIFactory.createWXAPI(this, AccountWeChat.INSTANCE.getAppId(), true);
        api.registerApp(AccountWeChat.INSTANCE.getAppId());
        try {
            // A false result means the intent is not one WeChat can handle, so nothing else will
            // close the activity. When it returns true, the SDK calls onReq or onResp.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            // Errors from handleIntent are only logged.
            Log.Companion.i("WXEntryActivity", "exception occurred when handleIntent in " + "onCreate menthod");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.Companion.i("WXEntryActivity", "onNewIntent: " + intent);
        // Replaces the stored intent so that later getIntent calls see this intent and not the one
        // from onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.Companion.i("WXEntryActivity", "onReq: " + baseReq);
        // 处理微信唤起应用时携带的消息
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
            String messageExt = showReq.message.messageExt;
            Log.Companion.i("WXEntryActivity", "extInfo: " + messageExt);
            // extractLink gives null for empty or non-JSON text and "" for JSON that has neither
            // key, and isEmpty stops both, so nothing is opened.
            messageExt = extractLink(messageExt);
            if (!TextUtils.isEmpty(messageExt)) {
                // When the application reports exactly one activity, the link goes as urlScheme to
                // the /launcher/splashScheme route with fade transitions. Otherwise SchemeOpener
                // opens it from this activity.
                if (BaseApplication.application.getActivityCount() == 1) {
                    ARouter.getInstance()
                            .build("/launcher/splashScheme")
                            .withString("urlScheme", messageExt)
                            .withTransition(R.anim.alpha_in_normal, R.anim.alpha_out_normal)
                            .navigation(this);
                } else {
                    SchemeOpener.INSTANCE.open(messageExt, this);
                }
            }
            // Runs whether or not a link was opened. Other request types leave the activity open.
            finish();
        }
    }

    /**
     * 小程序携带的格式是json，从中取出 link 字段，没有时取 artLink 字段
     */
    public final String extractLink(String messageExt) {
        // Empty or null input returns null before any parsing.
        if (TextUtils.isEmpty(messageExt)
                || TextUtils.isEmpty("artLink")
                || TextUtils.isEmpty("link")) {
            return null;
        }
        try {
            // "link" wins over "artLink". For example {"link":"a","artLink":"b"} gives "a",
            // {"artLink":"b"} gives "b", {} gives "", and "abc" throws and gives null.
            JSONObject jsonObject = new JSONObject(messageExt);
            if (jsonObject.has("link")) {
                return jsonObject.getString("link");
            }
            if (jsonObject.has("artLink")) {
                return jsonObject.getString("artLink");
            }
        } catch (JSONException e) {
            return null;
        }
        return "";
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.Companion.i("WXEntryActivity", "onResp: " + baseResp);
        // Auth responses go to AuthHandler, and every other response fires the shared callback
        // with whether it succeeded (false when cancelled, denied or failed).
        if (baseResp instanceof SendAuth.Resp) {
            // Login responses carry the auth code, and AuthHandler takes them instead of the
            // shared callback.
            AuthHandler.INSTANCE.onAuthResponse((SendAuth.Resp) baseResp);
        } else {
            Callbacks.Companion.getCallback().invoke(baseResp.errCode == BaseResp.ErrCode.ERR_OK);
        }

        // This check is separate from the branch above, so a mini-program launch result has
        // already fired the shared callback. The cast depends on this type check.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // 微信返回数据
            Log.Companion.i("WXEntryActivity", "weixin : weixin_launch_mini_program : " + ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
            ResponseRouter.INSTANCE.route("WeChat", this, baseResp);
        }

        // Called once for every response, whichever branch ran.
        finish();
    }
}
