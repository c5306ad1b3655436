/*
 * Shows the signed-in user's authentication level on five level rows and lets a level-3 user move
 * to level 4 through liveness verification. onCreate reads the token and user type from the
 * "user_info" store, initUser fetches and decrypts the user record, and initUserInfo paints the
 * rows. Tapping row 4 checks storage and camera permissions, then startCloud hands off to
 * LivenessVerifier, whose outcome arrives as a local "action.broadcast.server" broadcast; on
 * success requestLevel asks the server to confirm level 4. Each exit finishes with RESULT_CANCELED
 * and a "result" extra of "true", "false" or "cancel".
 */
package com.eldero.android.jssdklib.realauth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.eldero.android.jssdklib.R;
import com.eldero.android.widget.JmTopBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AesCrypto;
import app.ApiConfig;
import app.LivenessVerifier;

import ui.StatusBarUtil;

import http.RequestBuilder;

import callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import utils.CryptoUtil;
import utils.ToastUtils;

@SuppressLint("NonConstantResourceId")
public class JSFouthAuthActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Starts at "2", so row 4 asks for real-name verification until initUser replaces it with the
     * server's "authlevel". An empty value makes initUserInfo paint no rows.
     */
    private String authLevel = "2";
    /**
     * token and userType come from the stored user info in onCreate, and both are passed to
     * LivenessVerifier in startCloud.
     */
    private String token = "";
    private String userType = "";
    /**
     * Filled by initUser. onClick needs realName and cardId before level-4 verification, and
     * requestLevel sends uuid as jisuuid.
     */
    private String phone,realName,cardId,uuid;//手机号,实名,身份证号

    private TextView reallevel;
    private TextView realstatus;
    private TextView tv_level1;
    private TextView tv_level2;
    private TextView tv_level3;
    private TextView tv_level4;
    private TextView tv_level5;
    private JmTopBar mTopToolBar;
    private ImageView img_user_header;
    /**
     * Shown around each network request and dismissed in every callback branch.
     */
    public ProgressDialog pDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; it receives the
     * "action.broadcast.server" broadcasts that end verification.
     */
    private DefaultBroadcastReceiver receiver;



    @SuppressLint("SimpleDateFormat")
    private void initUser(String token) {
        if (!StringUtils.isEmpty(token)) {
            pDialog.show();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = format.format(new Date(System.currentTimeMillis()));
            String sign = CryptoUtil.digest(ApiConfig.appMark + ApiConfig.appSecret + time);
            Map<String, String> paramsWithoutEncryptmap = new HashMap<>();
            paramsWithoutEncryptmap.put("token", token);
            // The token goes out as plain JSON, {"token":"..."}, in the "params" field, while the
            // reply's "data" comes back encrypted.
            String paramsWithoutEncryptString = JSON.toJSONString(paramsWithoutEncryptmap);
            RequestBuilder.create(ApiConfig.govUserUrl)
                    .addParam("appmark", ApiConfig.appMark)
                    .addParam("time", time)
                    .addParam("sign", sign)
                    .addParam("servicename", "findUserByToken")
                    .addParam("params", paramsWithoutEncryptString)
                    .execute(new ResponseCallback<String>() {
                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                            pDialog.dismiss();
                            ToastUtils.show("获取用户等级失败");
                            setResult(RESULT_CANCELED, new Intent().putExtra("result", "false"));
                            finish();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String retcode = jsonObject.optString("retcode", "");
                                // Only retcode "000000" is read as success. Its "data" is
                                // AES-decrypted with appSecret, and the decrypted JSON supplies
                                // the name, card id, uuid, level and mobile.
                                if (retcode.equals("000000")) {
                                    String data = jsonObject.optString("data", "");
                                    String decrypted = AesCrypto.decrypt(ApiConfig.appSecret, data);
                                    JSONObject userJson = new JSONObject(decrypted);
                                    realName = userJson.optString("name", "");
                                    cardId = userJson.optString("cardid", "");
                                    uuid = userJson.optString("uuid", "");
                                    authLevel = userJson.optString("authlevel", "");
                                    phone = userJson.optString("mobile", "");
                                    // initUserInfo runs only after the fields are set, because it
                                    // reads authLevel.
                                    pDialog.dismiss();
                                    initUserInfo();
                                } else {
                                    // A non-success retcode, or a parse or decrypt exception
                                    // below, is routed to onFail, which also finishes the
                                    // activity.
                                    onFail(200, jsonObject.optString("msg", ""));
                                }
                            } catch (Exception e) {
                                onFail(200, e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server to record level 4 for this uuid through the jisuuid and authlevel=4 query
     * parameters. It is called only from the receiver after a successful liveness check.
     */
    private void requestLevel() {
        pDialog.show();
        RequestBuilder.create(ApiConfig.govLevelUrl + "?jisuuid=" + uuid + "&authlevel=4")
                .execute(new ResponseCallback<String>() {
                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        pDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("result", "false");
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }

                    @Override
                    public void onSuccess(String response) {
                        pDialog.dismiss();
                            try {
                                // The whole response is decrypted. A null or empty plaintext, or
                                // one containing "errorCode", counts as failure.
                                String decrypt = AesCrypto.decrypt("YOUR_AES_KEY", response);
                                if (decrypt == null || "".equals(decrypt) || decrypt.contains("errorCode")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "false");
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                } else {
                                    JSONObject jobData = new JSONObject(decrypt);
                                    // getString throws when "isSuccess" is missing, so that case
                                    // falls into the catch and ends with "false". Only the exact
                                    // string "true" yields result "true".
                                    String isSuccess = jobData.getString("isSuccess");
                                    if ("true".equals(isSuccess)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", "true");
                                        setResult(RESULT_CANCELED, intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", "false");
                                        setResult(RESULT_CANCELED, intent);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                // onFail dismisses the dialog again and returns result "false".
                                onFail(200, e.getMessage());
                            }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // "cancel" is the value RealAuthPlugin reports as a user cancel; the top bar's left button
        // also routes here.
        Intent intent = new Intent();
        intent.putExtra("result", "cancel");
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    /**
     * Below API 23, permissions are granted at install, so verification starts at once. On newer
     * versions only the missing permissions are requested, under request code 0 handled in
     * onRequestPermissionsResult; if both are already held, startCloud runs directly.
     */
    public void getRealAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stays null while nothing is missing, which is how the later check tells "all
            // granted" from "request needed".
            List<String> lackedPermission = null;
            //判断是否缺少存储权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission = new ArrayList<>();
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //判断是否缺少相机权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (lackedPermission == null) {
                    lackedPermission = new ArrayList<>();
                }
                lackedPermission.add(Manifest.permission.CAMERA);
            }
            //如果缺少权限，请求权限
            if (lackedPermission == null) {
                //调用云测的方法
                startCloud();
            } else {
                //转换为数组
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                requestPermissions(requestPermissions, 0);
            }
        } else {
            startCloud();
        }

    }

    /**
     * For a matched level, rows up to that level show "已认证" on the plain shape and rows above it
     * show "前往认证" on the selected shape. Of rows 3 to 5, verified ones are disabled and the rest
     * enabled; for example, "3" gives rows 1–3 verified with row 3 disabled, and rows 4 and 5
     * open. Rows 1 and 2 are never enabled or disabled here, and any other value, such as "1",
     * only sets the header image.
     */
    public void initUserInfo() {
        if (!StringUtils.isEmpty(authLevel)) {
            img_user_header.setBackground(getResources().getDrawable(R.drawable.user_login));
            if ("2".equals(authLevel)) {
                reallevel.setText("认证等级:二级");
                realstatus.setText("手机认证用户");
                tv_level1.setText("已认证");
                tv_level2.setText("已认证");
                tv_level3.setText("前往认证");
                tv_level4.setText("前往认证");
                tv_level5.setText("前往认证");
                tv_level1.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level2.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level3.setBackgroundResource(R.drawable.js_fouth_auth_shape_selected);
                tv_level4.setBackgroundResource(R.drawable.js_fouth_auth_shape_selected);
                tv_level5.setBackgroundResource(R.drawable.js_fouth_auth_shape_selected);
                tv_level3.setEnabled(true);
                tv_level4.setEnabled(true);
                tv_level5.setEnabled(true);
            } else if ("3".equals(authLevel)) {
                reallevel.setText("认证等级:三级");
                realstatus.setText("实名认证用户");
                tv_level1.setText("已认证");
                tv_level2.setText("已认证");
                tv_level3.setText("已认证");
                tv_level4.setText("前往认证");
                tv_level5.setText("前往认证");
                tv_level1.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level2.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level3.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level4.setBackgroundResource(R.drawable.js_fouth_auth_shape_selected);
                tv_level5.setBackgroundResource(R.drawable.js_fouth_auth_shape_selected);
                tv_level3.setEnabled(false);
                tv_level4.setEnabled(true);
                tv_level5.setEnabled(true);
            } else if ("4".equals(authLevel)) {
                reallevel.setText("认证等级:四级");
                realstatus.setText("实人认证用户");
                tv_level1.setText("已认证");
                tv_level2.setText("已认证");
                tv_level3.setText("已认证");
                tv_level4.setText("已认证");
                tv_level5.setText("前往认证");
                tv_level1.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level2.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level3.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level4.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level5.setBackgroundResource(R.drawable.js_fouth_auth_shape_selected);
                tv_level3.setEnabled(false);
                tv_level4.setEnabled(false);
                tv_level5.setEnabled(true);
            } else if ("5".equals(authLevel)) {
                reallevel.setText("认证等级:五级");
                realstatus.setText("实证认证用户");
                tv_level1.setText("已认证");
                tv_level2.setText("已认证");
                tv_level3.setText("已认证");
                tv_level4.setText("已认证");
                tv_level5.setText("已认证");
                tv_level1.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level2.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level3.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level4.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level5.setBackgroundResource(R.drawable.js_fouth_auth_shape);
                tv_level3.setEnabled(false);
                tv_level4.setEnabled(false);
                tv_level5.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Rows 1 and 2 fall through with no action, and rows 3 and 5 only show a notice.
        if (id == R.id.tv_level3) {
            ToastUtils.show("暂不支持该功能");
        } else if (id == R.id.tv_level4) {
            // Level 4 is reachable only from level 3. At levels 4 and 5 the row is disabled and no
            // branch here acts.
            if ("2".equals(authLevel)) {
                ToastUtils.show("请先进行实名用户认证！");
            } else if ("3".equals(authLevel)) {
                // Verification needs the real name and card id loaded by initUser; otherwise the
                // user is asked to complete the information.
                if (!StringUtils.isEmpty(realName) && !StringUtils.isEmpty(cardId)) {
                    getRealAuth();
                } else {
                    ToastUtils.show("请完善信息");
                }
            }
        } else if (id == R.id.tv_level5) {
            ToastUtils.show("持续更新中");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.js_fourth_auth);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        // Views are bound before initUser runs, because its callbacks write to them.
        mTopToolBar = findViewById(R.id.top_toolbar);
        img_user_header = findViewById(R.id.img_user_header);
        realstatus = findViewById(R.id.realstatus);
        reallevel = findViewById(R.id.reallevel);
        tv_level1 = findViewById(R.id.tv_level1);
        tv_level2 = findViewById(R.id.tv_level2);
        tv_level3 = findViewById(R.id.tv_level3);
        tv_level4 = findViewById(R.id.tv_level4);
        tv_level5 = findViewById(R.id.tv_level5);
        mTopToolBar.setOnLeftClickListener(this::onBackPressed);
        tv_level1.setOnClickListener(this);
        tv_level2.setOnClickListener(this);
        tv_level3.setOnClickListener(this);
        tv_level4.setOnClickListener(this);
        tv_level5.setOnClickListener(this);
        //初始化广播接收器
        receiver = new JSFouthAuthActivity.DefaultBroadcastReceiver();
        // The receiver is registered here, before any verification can start, so the result
        // broadcast has a listener.
        IntentFilter intentFilter = new IntentFilter("action.broadcast.server");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // Created before initUser because initUser shows it immediately.
        pDialog = new ProgressDialog(JSFouthAuthActivity.this);
        pDialog.setMessage("请稍等");
        SPUtils preferenceStore = SPUtils.getInstance("user_info");
        String userInfoData = preferenceStore.getString("userinfo", "");
        // Without stored user info no request is made and the page keeps its layout defaults.
        // Malformed JSON leaves token empty, and initUser then returns without a request.
        if (userInfoData != null && !"".equals(userInfoData)){
            try {
                JSONObject userInfo = new JSONObject(userInfoData);
                token = userInfo.optString("token", "");
                userType = userInfo.optString("userType", "");
            } catch (JSONException e) {
            }
            initUser(token);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Setting receiver to null makes a second call skip the unregister.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the one getRealAuth uses, and other codes are ignored.
        switch (requestCode) {
            case 0:
                // Both storage and camera must be granted; a dismissed dialog gives no results.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    //调用云测的方法
                    startCloud();
                } else {
                    // For example, [GRANTED, DENIED] leaves granted false, so only this toast is
                    // shown and the screen stays open.
                    Toast.makeText(this, "权限检测失败，请检查应用权限设置", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用云测
     */
    private void startCloud() {
        // The "auth" tag matches the faceFrom value the receiver requires before it acts.
        LivenessVerifier.getInstance().start(JSFouthAuthActivity.this, token, userType, "auth");
    }

    //广播接收器
    public class DefaultBroadcastReceiver extends BroadcastReceiver {

        /**
         * The class is non-static, so onReceive can call requestLevel, setResult and finish on
         * this activity.
         */
        private DefaultBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SPUtils preferenceStore = SPUtils.getInstance("lansaTec");
            String faceFrom = preferenceStore.getString("faceFrom");
            // Broadcasts are ignored unless the "lansaTec" store's faceFrom is "auth", so other
            // flows' results do not close this screen.
            if (faceFrom.equals("auth")) {
                int done = intent.getIntExtra("result", 0);
                // A result extra of 10 is success. Any other value, including a missing extra (0),
                // ends the screen with "false".
                if (done == 10) {
                    ToastUtils.show("认证成功");
                    requestLevel();
                } else {
                    ToastUtils.show("认证失败");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", "false");
                    JSFouthAuthActivity.this.setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
            }
        }
    }

}
