/*
 * Cordova activity that shows one web page with a top bar for back, close, refresh and share, set
 * up entirely from Intent extras. intentActivity packs the extras and starts it. onCreate sets the
 * user-agent suffix, inflates the layout and calls Cordova's init, which builds the view through
 * makeWebView and then createViews; initView then reads the extras, wires the buttons and loads
 * the URL. MyWebViewClient shares isError and reloadUrl with the refresh button: a load error
 * records the failing URL, the next finished page shows the error view, and refresh clears the
 * flag and retries that URL.
 */
package com.eldero.android.jssdklib.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldero.android.jssdklib.R;

import ui.StatusBarUtil;

import app.ApiConfig;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebviewActivity extends CordovaActivity {

    /**
     * These extra keys are shared by intentActivity, which writes them, and initView, which reads
     * them.
     */
    public static final String URL = "URL";
    public static final String TITLE = "TITLE";
    public static final String ISGOBACK = "ISGOBACK";
    public static final String TOP_TYOE = "TOP_TYOE";
    public static final String HAS_SHARE = "HAS_SHARE";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_TEXT = "SHARE_TEXT";
    public static final String SHARE_URL = "SHARE_URL";
    public static final String IMAGE_PATH = "IMAGE_PATH";
    public static final String IMAGE_URL = "IMAGE_URL";
    private String url = "";
    private String title = "";
    private String ename = "";
    private String isgoback = "";
    private String topType = "";
    private RelativeLayout errorRl;
    private String reloadUrl;
    private ImageView closeIv;
    private SystemWebView webView;
    private TextView title_txt;

    private boolean hasShare = false;
    private String shareTitle = "";
    private String shareText = "";
    private String shareUrl = "";
    private String imagePath = "";
    private String imageUrl = "";

    public static void intentActivity(Activity activity, String url,String title,String isGoBack,String topType) {
        // Opens the page without sharing, passing hasShare false and empty share and image
        // strings.
        intentActivity(activity, url, title, isGoBack, topType,false,"","","","","");
    }

    @Override
    public void createViews() {
        // webView is already assigned here because init runs makeWebView before createViews, after
        // onCreate has set the layout.
        appView.getView().requestFocusFromTouch();
        // Set up the web view client
        webView.setWebViewClient(new MyWebViewClient((SystemWebViewEngine) appView.getEngine()));
        webView.setDownloadListener(new MyDownLoadListener(this));
    }

    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave these fields null. A null title counts as empty in
            // onPageFinished, which then shows the page's own title.
            url = intent.getStringExtra(URL);
            title = intent.getStringExtra(TITLE);
            isgoback = intent.getStringExtra(ISGOBACK);
            topType = intent.getStringExtra(TOP_TYOE);
            hasShare = intent.getBooleanExtra(HAS_SHARE,false);
            shareTitle = intent.getStringExtra(SHARE_TITLE);
            shareText = intent.getStringExtra(SHARE_TEXT);
            shareUrl = intent.getStringExtra(SHARE_URL);
            imagePath = intent.getStringExtra(IMAGE_PATH);
            imageUrl = intent.getStringExtra(IMAGE_URL);


        }
        errorRl = findViewById(R.id.error_rl);
        View webviewErrorView = LayoutInflater.from(this).inflate(R.layout.jssdk_webview_errorview, errorRl, false);
        // errorRl must be assigned before loadUrl, which shows it when the app is not valid.
        errorRl.addView(webviewErrorView);
        loadUrl(url);
        RelativeLayout topRl = findViewById(R.id.top_rl);
        // A topType of "1" hides the whole top bar; any other value, including null, shows it.
        topRl.setVisibility("1".equals(topType) ? View.GONE : View.VISIBLE);
        closeIv = findViewById(R.id.top_close_iv);
        title_txt = findViewById(R.id.webview_title);
        title_txt.setText(title);

        ImageView shareIv = findViewById(R.id.top_share_iv);
        // INVISIBLE keeps the icon's space in the bar when sharing is off.
        shareIv.setVisibility(hasShare?View.VISIBLE:View.INVISIBLE);

        closeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebviewActivity.this.finish();
            }
        });
        findViewById(R.id.top_refresh_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this button clears the error flag, which lets the next finished load hide
                // the error view.
                isError = false;
                // After an error the recorded failing URL is loaded again; if none was recorded,
                // the current page reloads.
                if(reloadUrl != null && !"".equals(reloadUrl)) {
                    webView.loadUrl(reloadUrl);
                }else {
                    webView.reload();
                }
            }
        });
        findViewById(R.id.top_back_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An isgoback of "1" closes the screen at once. Otherwise back walks the WebView
                // history and finishes only when no history is left.
                if ("1".equals(isgoback)) {
                    WebviewActivity.this.finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        WebviewActivity.this.finish();
                    }
                }
            }
        });
    }

    /** The page loads only while the JS-SDK server accepts this app; a refused app shows the error view. */
    @Override
    public void loadUrl(String url) {
        // When the app is invalid, the URL is never handed to Cordova. The error view then stays
        // visible unless a later page finishes without an error.
        if (ApiConfig.isvalid) {
            super.loadUrl(url);
        } else {
            errorRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CordovaWebView makeWebView() {
        // This runs inside init, after setContentView, so the layout's cordova_webview exists. The
        // named JavaScript interfaces are removed before the engine wraps the view.
        webView = findViewById(R.id.cordova_webview);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 安全页面不加载 HTTP 内容

        return new CordovaWebViewImpl(new SystemWebViewEngine(webView, preferences));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init, which builds the engine that applies AppendUserAgent.
        preferences.set("AppendUserAgent", ApiConfig.appVersion);
        setContentView(R.layout.jssdk_webview);
        super.init();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.jssdk_layout_top));
        // This must follow init, because loadUrl hands the URL to the Cordova view that init
        // creates.
        initView();
    }
    public static void intentActivity(Activity activity, String url,String title,String isGoBack,String topType,boolean hasShare,String shareTitle,String shareText,String shareUrl,String imagePath,String imageUrl) {
        Intent intent = new Intent();
        intent.setClass(activity, WebviewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        intent.putExtra(ISGOBACK, isGoBack);
        intent.putExtra(TOP_TYOE, topType);
        intent.putExtra(HAS_SHARE, hasShare);
        intent.putExtra(SHARE_TITLE, shareTitle);
        intent.putExtra(SHARE_TEXT, shareText);
        intent.putExtra(SHARE_URL, shareUrl);
        intent.putExtra(IMAGE_PATH, imagePath);
        intent.putExtra(IMAGE_URL, imageUrl);
        activity.startActivity(intent);
    }
    /**
     * Set by onReceivedError, read by onPageFinished and cleared only by the refresh button. Once
     * set, it keeps the error view up for later finished pages as well.
     */
    private boolean isError = false;
    /**
     * Adds error tracking, a history-driven close icon, a title fallback and special URL handling
     * on top of Cordova's client.
     */
    public class MyWebViewClient extends SystemWebViewClient {

        public MyWebViewClient(SystemWebViewEngine systemWebViewEngine) {
            super(systemWebViewEngine);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for failed loads too; onReceivedError only records state, and this
            // callback decides the error view's visibility.
            if(isError){
                errorRl.setVisibility(View.VISIBLE);
            }else{
                errorRl.setVisibility(View.GONE);
            }
            if(view == null){
                return;
            }
            // The close icon appears only when there is history to go back through, since back
            // alone finishes the screen otherwise.
            if(view.canGoBack()){
                closeIv.setVisibility(View.VISIBLE);
            }else{
                closeIv.setVisibility(View.INVISIBLE);
            }

            if(TextUtils.isEmpty(title)){
                title_txt.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Kept so that refresh retries the failed address rather than whatever page is
            // current.
            reloadUrl = failingUrl;
            isError=true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The scheme is matched anywhere in the URL. Component and selector are cleared so the
            // parsed intent goes only through normal browsable resolution, and any failure is
            // swallowed while the URL is still consumed.
            if (url.contains("alipays:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent); //调用支付宝
                } catch (Exception e) {
                }
                return true;
            } else if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".ppt") ||
                    url.endsWith(".pdf") || url.endsWith(".xlsx") || url.endsWith(".docx") ||
                    url.endsWith(".pptx") || url.endsWith(".rar") || url.endsWith(".zip")) {
                // The suffix checks are case-sensitive and need the suffix at the very end, so
                // "a.PDF" or "a.pdf?x=1" falls through to later branches. A match asks first, then
                // hands the URL to an ACTION_VIEW intent.
                new AlertDialog.Builder(WebviewActivity.this).setTitle("\u662f\u5426\u4e0b\u8f7d\u6b64\u9644\u4ef6\uff1f").
                        setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                return true;
            } else if (url.endsWith("jpg") || url.endsWith("png")) {
                // Returning false lets the WebView load the image itself.
                return false;
            } else if(url.endsWith("/back")){
                // A URL ending in "/back" closes the screen instead of loading.
                WebviewActivity.this.finish();
                return true;
            } else {
                // Every other URL goes to Cordova's own handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
