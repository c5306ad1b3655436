/*
 * Hosts one web page, taken from Intent extras, in a Cordova SystemWebView under its own title
 * bar, and reports usage statistics for it. onCreate builds the user-agent table, then initView
 * reads the extras and wires the buttons, and getAppSecret asks the server for a key, secret and
 * module list. The reply sets static plugin switches in ApiConfig before loadUrl runs, and loadUrl
 * itself checks ApiConfig.isvalid. The key and secret gate every CountModel report: a use record,
 * one-shot 404 and 500 error counts, and a duration record on destroy. The two client subclasses
 * share isError, reloadUrl and the one-shot flags with the title-bar buttons.
 */
package com.eldero.android.jssdklib.intent;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.SPUtils;
import com.eldero.android.jssdklib.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ApiConfig;
import app.JsonParser;
import app.LocationHelper;

import bb.PermissionListener;

import ui.StatusBarUtil;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApiService;
import http.HttpManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.Log;
import ta.NetworkTypeUtil;
import ta.ProviderUtil;
import utils.CryptoUtil;

/**
 * Overrides makeWebView, createViews, loadUrl and displayError so that the Cordova engine runs on
 * the SystemWebView declared in the layout instead of on one it creates itself.
 */
public class WebviewCountActivity extends CordovaActivity {

    /**
     * Extra keys that intentActivity writes and initView reads back, so both sides must use these
     * same constants.
     */
    public static final String URL = "URL";
    public static final String TITLE = "TITLE";
    public static final String ENAME = "ENAME";
    public static final String TOP_TYOE = "TOP_TYOE";
    public static final String ISGOBACK = "ISGOBACK";
    //分享
    public static final String HAS_SHARE = "HAS_SHARE";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_TEXT = "SHARE_TEXT";
    public static final String SHARE_URL = "SHARE_URL";
    public static final String IMAGE_PATH = "IMAGE_PATH";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String USER_AGENT = "USER_AGENT";

    /**
     * Filled by setUserAgent with maps that each hold a "packageName" and a "userAgent" string,
     * some of them empty.
     */
    private List<Map<String,String>> userAgentList = new ArrayList<>();
    //定义Intent参数
    private String url = "";
    private String title = "";
    private String ename = "";
    private String isgoback = "";
    private String topType= "";
    private boolean hasShare = false;
    private String shareTitle = "";
    private String shareText = "";
    private String shareUrl = "";
    private String imagePath = "";
    private String imageUrl = "";
    private String userAgent = "";
    private String reloadUrl;//错误时候点击刷新按钮展示的界面
    private boolean isError = false;//标记是否加载错误 ，显示刷新控件及错误按钮点击不可用字段
    private LocationHelper locationHelper;
    private PermissionListener mPermissionListener;//权限管理
    private CountModel mCountModel;
    /**
     * Both stay null until getAppSecret's reply arrives, and each statistics call first checks
     * that the key is non-empty, so nothing is reported before that or when the request fails.
     */
    private String jssdkkey;
    private String jssdksecret;
    private String loginname = "";
    /**
     * Captured once in initView and passed unchanged to every countUseInfo call.
     */
    private String net ;
    private String providersnet ;
    /**
     * Epoch milliseconds taken in initView. It is the start time in the use records and the start
     * point of the duration sent from onDestroy.
     */
    private long startthetimes;
    private SystemWebView webView;
    private ImageView closeIv;
    private TextView title_txt;
    private RelativeLayout errorRl;
    private LocationHandler mHandler;
    /**
     * Incremented on each shouldOverrideUrlLoading call.
     */
    private int num = 1;
    /**
     * Each flag is set after the first report of its status code, so each kind is sent at most
     * once per activity. MyWebViewClient and MyWebChromeClient both read and set them.
     */
    private boolean is404Request = false;
    private boolean is500Request = false;

    /**
     * Receives LocationHelper results for the activity. It holds only a weak reference, so queued
     * messages do not keep a finished activity alive.
     */
    public static class LocationHandler extends Handler {
        private WeakReference<WebviewCountActivity> mWeakReference;

        private LocationHandler(WebviewCountActivity activity) {
            this.mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WebviewCountActivity activity = mWeakReference.get();
            // Both handled codes stop location updates first, so one fix produces at most one use
            // record.
            switch (msg.what) {
                case 123:
                     //错误信息
                    if (activity.locationHelper != null) {
                        activity.locationHelper.stopLocation();
                    }
                    break;
                case 456:
                    //定位成功
                    if (activity.locationHelper != null) {
                        activity.locationHelper.stopLocation();
                    }
                    // The city comes from the message bundle under "city", with an empty default.
                    // Every 市 character is removed, so "南京市" becomes "南京".
                    String city = msg.getData().getString("city","");
                    if(city.contains("市")){
                        city = city.replace("市","");
                    }
                    // Sends the use record with the city, and only when getAppSecret has already
                    // stored a key and secret.
                    if (!TextUtils.isEmpty(activity.jssdkkey) && !TextUtils.isEmpty(activity.jssdksecret)){
                        activity.mCountModel.countUseInfo(activity.jssdkkey,activity.jssdksecret,activity.loginname,city,activity.net, activity.providersnet,"0",activity.startthetimes);
                    }
                    break;
            }
        }
    }

    /**
     * Signs the request with a digest of the current timestamp followed by two fixed strings. The
     * same timestamp value goes into both the digest and the request, together with the page url
     * and the fixed app id string.
     */
    private void getAppSecret() {
        long timestamp = System.currentTimeMillis();
        String appSign = CryptoUtil.digest(timestamp + "YOUR_APP_SECRET" + "YOUR_APP_ID");
        HttpManager.intance.create(ApiService.class).requestAppSecret(ApiConfig.appSecretFullUrl, url, "YOUR_APP_ID", String.valueOf(timestamp), appSign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit gives a null body for a non-successful HTTP status, so that case takes
                // the else branch below.
                String result = response.body();
                Log.d("result=="+response.toString());
                if(result!=null && !"".equals(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        //返回的key与密钥信息
                        jssdkkey = jsonObject.optString("key", "");
                        jssdksecret = jsonObject.optString("secret", "");
                        // "modules" and then "appModules" go through the same setPluginPermission.
                        // A unicodeId listed in both ends with its appModules value.
                        JSONArray jsonArray = jsonObject.optJSONArray("modules");
                        JSONObject array;
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            array = jsonArray.getJSONObject(i);
                            String unicodeId = array.optString("unicodeId", "");
                            // A missing "isopen" counts as 0 and switches the module off.
                            int isOpen = array.optInt("isopen", 0);
                            setPluginPermission(unicodeId, isOpen);
                        }
                        JSONArray jsonArray2 = jsonObject.optJSONArray("appModules");
                        for (int i = 0; jsonArray2 != null && i < jsonArray2.length(); i++) {
                            array = jsonArray2.getJSONObject(i);
                            String unicodeId = array.optString("unicodeId", "");
                            int isOpen = array.optInt("isopen", 0);
                            setPluginPermission(unicodeId, isOpen);
                        }
                        // The page loads only after both module lists are applied, so the plugin
                        // switches in ApiConfig are set before the first page can call them. An
                        // empty reply, a reply that is not JSON or a failed request still loads the
                        // page, with the switches left as they were (or as far as they were read).
                        loadUrl(url);
                        // Sends a use record with an empty city as soon as the page load is
                        // started.
                        if (!TextUtils.isEmpty(jssdkkey) && !TextUtils.isEmpty(jssdksecret)){
                            mCountModel.countUseInfo(jssdkkey,jssdksecret,loginname,"",net, providersnet,"0",startthetimes);
                        }
                    } catch (JSONException e) {
                        loadUrl(url);
                    }
                }else{
                    loadUrl(url);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadUrl(url);
            }
        });
    }

    /**
     * Short form that starts the page with sharing off and empty share strings.
     */
    public static void intentActivity(Activity activity, String url, String title, String ename, String isgoback, String topType, String userAgent){
        intentActivity(activity, url, title, ename, isgoback, topType, false, "", "", "", "", "", userAgent);
    }

    /**
     * Builds an explicit Intent for this activity carrying every argument as an extra, and starts
     * it from the caller.
     */
    public static void intentActivity(Activity activity, String url, String title, String ename, String isgoback, String topType,
                                      boolean hasShare, String shareTitle, String shareText, String shareUrl, String imagePath, String imageUrl, String userAgent){
        Intent intent = new Intent();
        intent.setClass(activity, WebviewCountActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENAME, ename);
        intent.putExtra(ISGOBACK, isgoback);
        intent.putExtra(TOP_TYOE, topType);

        intent.putExtra(HAS_SHARE, hasShare);
        intent.putExtra(SHARE_TITLE, shareTitle);
        intent.putExtra(SHARE_TEXT, shareText);
        intent.putExtra(SHARE_URL, shareUrl);
        intent.putExtra(IMAGE_PATH, imagePath);
        intent.putExtra(IMAGE_URL, imageUrl);

        intent.putExtra(USER_AGENT, userAgent);
        activity.startActivity(intent);
    }

    /**
     * Maps a module id to one or two static switches in ApiConfig. A flag of 1 enables them and
     * any other value disables them: "media" with 0 clears both mediaEnabled and
     * mediaResourceEnabled. An unknown id leaves every switch untouched. The switches are static,
     * so they outlive this activity until another reply overwrites them.
     */
    private void setPluginPermission(String pluginName, int flag){
        switch (pluginName){
            case "equipment":
                //设备
                ApiConfig.deviceEnabled = ApiConfig.deviceAbilityEnabled = (flag == 1);
                break;
            case "user":
                ApiConfig.loginEnabled = (flag == 1);
                break;
            case "media":
                ApiConfig.mediaEnabled = ApiConfig.mediaResourceEnabled = (flag == 1);
                break;
            case "network":
                //网络
                ApiConfig.requestEnabled = (flag == 1);
                break;
            case "share":
                ApiConfig.shareEnabled = (flag == 1);
                break;
            case "pageview":
                ApiConfig.notificationEnabled = (flag == 1);
                break;
            case "pagewindow":
                ApiConfig.pageWindowEnabled = (flag == 1);
                break;
            default:
                break;
        }
    }

    /**
     * Appends 19 fixed entries to userAgentList. It only adds, so each call grows the list, and
     * onCreate calls it once per instance. Three entries have an empty packageName and the last
     * one has an empty userAgent.
     */
    private void setUserAgent(){
        //njs
        Map<String,String> njjsMap = new HashMap<>();
        njjsMap.put("packageName","com.hoperun.intelligenceportal");
        njjsMap.put("userAgent","njsjssdk");

        //wx
        Map<String,String> wxjsMap = new HashMap<>();
        wxjsMap.put("packageName","");
        wxjsMap.put("userAgent","wxsjssdk");

        //xz
        Map<String, String> xzjsMap = new HashMap<>();
        xzjsMap.put("packageName", "com.zenbefen.android.xuzhou");
        xzjsMap.put("userAgent", "xzsjssdk");

        //cz
        Map<String, String> czjsMap = new HashMap<>();
        czjsMap.put("packageName", "com.kingdon.mycz");
        czjsMap.put("userAgent", "czsjssdk");

        //sz
        Map<String, String> szjsMap = new HashMap<>();
        szjsMap.put("packageName", "");
        szjsMap.put("userAgent", "szsjssdk");

        //lyg
        Map<String,String> lygjsMap = new HashMap<>();
        lygjsMap.put("packageName","com.unicde.smartcity_lyg");
        lygjsMap.put("userAgent","lygsjssdk");

        //nt
        Map<String,String> ntjsMap = new HashMap<>();
        ntjsMap.put("packageName","com.pingan.nt");
        ntjsMap.put("userAgent","ntsjssdk");

        //ha
        Map<String,String> hajsMap = new HashMap<>();
        hajsMap.put("packageName","com.unicloud.smartcity_ihuaian");
        hajsMap.put("userAgent","hasjssdk");

        //yc
        Map<String,String> ycjsMap = new HashMap<>();
        ycjsMap.put("packageName","");
        ycjsMap.put("userAgent","ycsjssdk");

        //yz
        Map<String,String> yzjsMap = new HashMap<>();
        yzjsMap.put("packageName","com.yzsmk.minsheng");
        yzjsMap.put("userAgent","yzsjssdk");

        //zj
        Map<String,String> zjjsMap = new HashMap<>();
        zjjsMap.put("packageName","com.zjapp");
        zjjsMap.put("userAgent","zjsjssdk");

        //tz
        Map<String,String> tzjsMap = new HashMap<>();
        tzjsMap.put("packageName","com.pingan.iTaizhou");
        tzjsMap.put("userAgent","tzsjssdk");

        //sq
        Map<String,String> sqjsMap = new HashMap<>();
        sqjsMap.put("packageName","com.suqian.apps.android.jssqsmy");
        sqjsMap.put("userAgent","sqsjssdk");

        //sst
        Map<String,String> sstjsMap = new HashMap<>();
        sstjsMap.put("packageName","com.szgov.corporation.entrance");
        sstjsMap.put("userAgent","sstjssdk");

        //szd
        Map<String,String> szdjsMap = new HashMap<>();
        szdjsMap.put("packageName","com.szgov.entrance");
        szdjsMap.put("userAgent","szdjssdk");

        //lxs
        Map<String,String> lxsjsMap = new HashMap<>();
        lxsjsMap.put("packageName","com.longshine.smartcity");
        lxsjsMap.put("userAgent","lxsjssdk");

        //njdx
        Map<String,String> njdxMap = new HashMap<>();
        njdxMap.put("packageName", "cn.com.epsoft.nanjingcollegial");
        njdxMap.put("userAgent", "njdxsjssdk");

        //wdxz
        Map<String,String> wdxzMap = new HashMap<>();
        wdxzMap.put("packageName","com.wodexuzhou.portal");
        wdxzMap.put("userAgent","wdxzjssdk");

        Map<String,String> zzzMap = new HashMap<>();
        zzzMap.put("packageName","com.zizailiyang.city");
        zzzMap.put("userAgent","");

        userAgentList.add(njjsMap);
        userAgentList.add(wxjsMap);
        userAgentList.add(xzjsMap);
        userAgentList.add(czjsMap);
        userAgentList.add(szjsMap);
        userAgentList.add(lygjsMap);
        userAgentList.add(ntjsMap);
        userAgentList.add(hajsMap);
        userAgentList.add(ycjsMap);
        userAgentList.add(yzjsMap);
        userAgentList.add(zjjsMap);
        userAgentList.add(tzjsMap);
        userAgentList.add(sqjsMap);
        userAgentList.add(sstjsMap);
        userAgentList.add(szdjsMap);
        userAgentList.add(lxsjsMap);
        userAgentList.add(njdxMap);
        userAgentList.add(wdxzMap);
        userAgentList.add(zzzMap);
    }

    /**
     * Cordova's init calls this after makeWebView, so webView is already set. It installs the
     * custom clients that handle errors, titles and URLs below, plus a download listener that is
     * given this activity.
     */
    @Override
    public void createViews() {
        appView.getView().requestFocusFromTouch();
        webView.setWebViewClient(new MyWebViewClient((SystemWebViewEngine) appView.getEngine()));
        webView.setWebChromeClient(new MyWebChromeClient((SystemWebViewEngine) appView.getEngine()));
        webView.setDownloadListener(new MyDownLoadListener(this));
    }

    /**
     * Looks up this app's own package through PackageManager and returns its name, or null if the
     * lookup throws.
     */
    public synchronized String getNowPackageName() {
        PackageManager manager;
        PackageInfo info = null;
        try {
            manager = getPackageManager();
            info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e2) {// 抛出NameNotFound.
            return null;
        }
    }

    /**
     * Runs before super.init(). It reads the extras into fields, sets preferences, captures the
     * start data, wires the title bar and, last, starts the getAppSecret request whose callback
     * loads the page.
     */
    public void initView() {
        mCountModel = new CountModel();
        mHandler = new LocationHandler(this);
        Intent intent = getIntent();
        // A missing extra becomes null, not "". Later checks therefore use TextUtils.isEmpty or
        // "1".equals, which accept null.
        if(intent != null){
            url = intent.getStringExtra(URL);
            title = intent.getStringExtra(TITLE);
            ename = intent.getStringExtra(ENAME);
            isgoback = intent.getStringExtra(ISGOBACK);
            topType = intent.getStringExtra(TOP_TYOE);
            hasShare = intent.getBooleanExtra(HAS_SHARE, false);
            shareTitle = intent.getStringExtra(SHARE_TITLE);
            shareText = intent.getStringExtra(SHARE_TEXT);
            shareUrl = intent.getStringExtra(SHARE_URL);
            imagePath = intent.getStringExtra(IMAGE_PATH);
            imageUrl = intent.getStringExtra(IMAGE_URL);
            userAgent = intent.getStringExtra(USER_AGENT);
        }

        // Written before super.init() so that the engine finds it in preferences when it
        // configures the WebView's user agent.
        preferences.set("AppendUserAgent","jszwfw_eldero_1.4.2");

        //记录打开时间
        startthetimes = System.currentTimeMillis();
        loginname = JsonParser.getLoginName();
        net = NetworkTypeUtil.getNetworkType();
        providersnet = ProviderUtil.getProvidersName();

        //点击刷新的视图
        errorRl = findViewById(R.id.error_rl);
        //这里添加自己的错误视图
        View errorMsgView = LayoutInflater.from(this).inflate(R.layout.jssdk_webview_errorview, errorRl, false);
        // The error view is inflated with attachToRoot false and then added explicitly. It stays
        // inside errorRl, whose visibility is what the code toggles.
        errorRl.addView(errorMsgView);
        //自己的相关控件布局
        RelativeLayout rl = findViewById(R.id.top_rl);
        // Only "1" hides the title bar. Any other value, null included, shows it.
        if ("1".equals(topType)) {//全屏的
            rl.setVisibility(View.GONE);
        }else {
            rl.setVisibility(View.VISIBLE);
        }
        closeIv = findViewById(R.id.top_close_iv);
        ImageView share_iv = findViewById(R.id.top_share_iv);
        // INVISIBLE rather than GONE, so the share icon keeps its space and the other icons do not
        // shift.
        share_iv.setVisibility(hasShare ? View.VISIBLE : View.INVISIBLE);
        title_txt = findViewById(R.id.webview_title);
        title_txt.setText(title);

        closeIv.setOnClickListener(v -> finish());
        // Clearing isError first lets the next onPageFinished hide the error view unless a new
        // error sets the flag again. After a failure it loads the recorded failing URL, because
        // reload() would repeat whatever the WebView currently shows.
        findViewById(R.id.top_refresh_iv).setOnClickListener(v -> {
            //刷新当前页面
            isError = false;
            if(reloadUrl != null && !"".equals(reloadUrl)){
                webView.loadUrl(reloadUrl);
            }else{
                webView.reload();
            }
        });
        findViewById(R.id.top_back_iv).setOnClickListener(v -> {
            // isgoback "1" closes at once. Otherwise the button walks back through the page
            // history and closes only when there is nothing left to go back to.
            if ("1".equals(isgoback)){
                finish();
            }else{
                if (webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });
        getAppSecret();
    }

    /** The page loads only while the JS-SDK server accepts this app; a refused app shows the error view. */
    @Override
    public void loadUrl(String url) {
        if (ApiConfig.isvalid) {
            super.loadUrl(url);
        } else {
            errorRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cordova calls this from init. It wraps the layout's SystemWebView, so the webView field and
     * appView drive the same view. Settings are applied before the engine is built around it.
     */
    @Override
    public CordovaWebView makeWebView() {
        webView =  findViewById(R.id.cordova_webview);

        // The page is laid out at its viewport width and then zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(false);
        //适配h5缓存相关字段
        webView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP content, as the WebView decides,
        // instead of blocking all of it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        return new CordovaWebViewImpl(new SystemWebViewEngine(webView, preferences));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // preferences exist only after super.onCreate has loaded the config, and initView writes
        // to them.
        super.onCreate(savedInstanceState);
        // Must come before initView and super.init(), which look up views from this layout.
        setContentView(R.layout.jssdk_webview);
        StatusBarUtil.setColor(WebviewCountActivity.this,getResources().getColor(R.color.jssdk_layout_top));
        setUserAgent();
        initView();
        super.init();
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from its parent before tearing it down, so the layout no longer
        // references a destroyed view.
        super.onDestroy();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Any failure while destroying is ignored, so the statistics below are still sent.
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
        if (locationHelper != null){
            locationHelper.destroy();
        }
        // The duration record goes out only when a key and secret were obtained and "userinfo" in
        // the "user_info" store is non-empty. If that JSON fails to parse, the fields stay "" and
        // the record is still sent.
        if (!TextUtils.isEmpty(jssdkkey) && !TextUtils.isEmpty(jssdksecret)){
            //sp存储部分用户基本信息
            SPUtils ps = SPUtils.getInstance("user_info");
            String info = ps.getString("userinfo", "");
            String userno = "";
            String location = "";
            String sex = "";
            String mobile = "";
            String age = "";
            if (info != null && !"".equals(info)){
                try {
                    JSONObject sp_object = new JSONObject(info);
                    userno = sp_object.optString("userno","");
                    location = sp_object.optString("location","");
                    // Unlike the other fields, sex defaults to "0" when it is absent.
                    sex = sp_object.optString("sex","0");
                    mobile = sp_object.optString("mobile","");
                    age = sp_object.optString("age","");
                }catch (JSONException e){
                }
                // The current day is formatted as an eight-digit year-month-day string.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String currentTime = formatter.format(new Date(System.currentTimeMillis()));
                Date begin = new Date(startthetimes);
                Date end = new Date(System.currentTimeMillis());
                //相差毫秒数
                long millisecond = end.getTime() - begin.getTime();
                // Whole seconds, truncated: 125,900 ms becomes "125".
                String timesecond = String.valueOf(millisecond / 1000);
                mCountModel.requestStatistics(age,sex,ename,title, location,mobile,currentTime,timesecond,userno);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the only request code requestRuntimePermission uses. An empty grantResults, as
        // when the request is interrupted, calls neither callback.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (mPermissionListener != null) {
                            mPermissionListener.onGranted();
                        }
                    } else {
                        if (mPermissionListener != null) {
                            mPermissionListener.onDenied(deniedPermissions);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Only one listener is kept, so a second request made before the first result replaces the
     * first listener. Below API 23 permissions are granted at install, so it reports success at
     * once.
     */
    public void requestRuntimePermission(String permission, PermissionListener listener) {
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted();
        } else {
            List<String> permissionList = new ArrayList<>();
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
            if (!permissionList.isEmpty()) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                mPermissionListener.onGranted();
            }
        }
    }
    /**
     * If coarse location is granted, a LocationHelper starts and posts its result to mHandler,
     * which sends the use record with the city. If it is denied, the record goes out at once with
     * an empty city.
     */
    private void location(){
        requestRuntimePermission(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionListener() {
            @Override
            public void onGranted() {
                locationHelper = new LocationHelper(mHandler);
                locationHelper.startLocation();
            }

            @Override
            public void onDenied(List<String> list) {
                if (!TextUtils.isEmpty(jssdkkey) && !TextUtils.isEmpty(jssdksecret)){
                    mCountModel.countUseInfo(jssdkkey,jssdksecret,loginname,"",net, providersnet,"0",startthetimes);
                }
            }
        });
    }

    @Override
    public void displayError(String title, final String message, final String button,final boolean exit) {
        runOnUiThread(() -> {
            try {
                AlertDialog.Builder dlg = new AlertDialog.Builder(WebviewCountActivity.this);
                dlg.setMessage("服务链接超时，请刷新重试！");
                dlg.setCancelable(false);
                dlg.setPositiveButton("确认", (dialog, which) -> {
                    dialog.dismiss();
                    if (exit) {
                        finish();
                    }
                });
                dlg.create();
                dlg.show();
            } catch (Exception e) {
                finish();
            }
        });
    }

    /**
     * Always returns false.
     */
    public boolean overrideUrlLoading(WebView view, String url) {
        return false;
    }

    //重写systemWebViewclient 用于适配下支付宝等功能调转
    public class MyWebViewClient extends SystemWebViewClient {

        public MyWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(isError){
                errorRl.setVisibility(View.VISIBLE);
            }else{
                errorRl.setVisibility(View.GONE);
            }
            if(view == null) return;
            if (view.canGoBack()){
                closeIv.setVisibility(View.VISIBLE);
            }
            else{
                closeIv.setVisibility(View.INVISIBLE);
            }
            //title获取
            if (TextUtils.isEmpty(title)){
                title_txt.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //保存失败的url，为刷新展示使用
            reloadUrl = failingUrl;
            isError = true;
            String errorAddress = preferences.getString("errorUrl", null);
            // If an "errorUrl" preference is set, that page is shown instead. The inequality check
            // keeps a failing error page from loading itself again and again.
            if (errorAddress != null && !failingUrl.equals(errorAddress) && appView != null) { //界面出错后指定加载的页面
                runOnUiThread(() -> appView.showWebPage(errorAddress, false, true, null));
            } else {
                // For ERROR_HOST_LOOKUP no dialog appears and the WebView stays visible; the error
                // view is shown by onPageFinished through isError.
                boolean exit = !(errorCode == WebViewClient.ERROR_HOST_LOOKUP);
                // For other codes the WebView is hidden and the dialog is opened with exit true,
                // so confirming closes the activity.
                runOnUiThread(() -> {
                    if (exit) {
                        appView.getView().setVisibility(View.GONE);
                        displayError("Application Error", description + " (" + failingUrl + ")", "确认", exit);
                    }
                }); // runOnUiThread
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            int statusCode = errorResponse.getStatusCode();
            if(!is404Request && jssdkkey != null && !"".equals(jssdkkey) && statusCode == 404){
                mCountModel.countErrorInfo(jssdkkey,jssdksecret,"","0",1,System.currentTimeMillis(),"url报错404");
                is404Request = true;
            }
            if(!is500Request && jssdkkey != null && !"".equals(jssdkkey) && statusCode == 500){
                mCountModel.countErrorInfo(jssdkkey,jssdksecret,"","0",2,System.currentTimeMillis(),"url报错500");
                is500Request = true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every load that hits a certificate error is aborted without prompting the user.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            num ++;
            // Matches "alipays:" anywhere in the URL. Component and selector are cleared so that
            // only a browsable app matching the intent's data can receive it. If no app can handle
            // it, the exception is dropped and the WebView still skips the URL.
            if (url.contains("alipays:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {

                }
                return true;
            } else if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".ppt") || url.endsWith(".pdf") ||
                    url.endsWith(".xlsx") || url.endsWith(".docx") || url.endsWith(".pptx") ||
                    url.endsWith(".rar") || url.endsWith(".zip")) { //下载附件
                AlertDialog.Builder downloadDialog = new AlertDialog.Builder(WebviewCountActivity.this);
                downloadDialog.setTitle("是否下载此附件？");
                downloadDialog.setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                });
                downloadDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .show();
                return true;
            } else if (url.endsWith("jpg") || url.endsWith("png")) {
                return false;
            } else {
                // A URL ending in "/back" closes the activity instead of loading.
                if (url.endsWith("/back") ) {
                    // 页面请求返回时关闭当前界面
                    finish();
                    return true;
                }
            }
            // Everything else is left to Cordova's own handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Supplies error counting before API 23, where the WebView has no onReceivedHttpError.
     */
    public class MyWebChromeClient extends SystemWebChromeClient {

        private MyWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //低版本没有onReceivedHttpError，根据页面标题判断错误页
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Any title containing "404" or "error" in any case counts as a 404, so "Error"
                // qualifies. Both checks share the one-shot flags with onReceivedHttpError.
                if(!is404Request && jssdkkey != null && !"".equals(jssdkkey) &&
                        (title.contains("404") || title.toLowerCase().contains("error"))){

                    mCountModel.countErrorInfo(jssdkkey,jssdksecret,"","0",1,
                            System.currentTimeMillis(),"url报错404");
                    is404Request = true;
                }
                // A title containing "500" anywhere counts as a server error and is reported once,
                // as type 2.
                if (!is500Request && jssdkkey != null && !"".equals(jssdkkey)
                        && title.contains("500") ){

                    mCountModel.countErrorInfo(jssdkkey,jssdksecret,"","0",2,System.currentTimeMillis(),
                            "url报错500");
                    is500Request = true;
                }
            }
        }
    }
}
