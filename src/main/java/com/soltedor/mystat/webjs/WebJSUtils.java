/*
 * Gates JavaScript-bridge calls in WebViews by how trusted the page's domain is, and sends
 * callback scripts back into the page. loadConfig fetches the allowlist on a background thread
 * through requestWhiteDomain, rebuilds an AES key and IV from fragments, decrypts the
 * domain-to-level map and merges it into domainLevels and domainList. On failure it adds a single
 * wildcard entry instead. checkLevelAllowed resolves a host through findDomainKey's wildcard walk,
 * reads that domain's level and compares it with the level set for the calling method in
 * JSsdkConfig.methodConfigs. Results pass through static fields here and in StatConst, so until
 * loadConfig fills the maps no lookup finds a key.
 */
package com.soltedor.mystat.webjs;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.soltedor.mystat.JStatHttpUtils;
import com.soltedor.mystat.StatConst;
import com.soltedor.mystat.listener.OnKVListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebJSUtils {
    /**
     * Counts empty responses in requestWhiteDomain; while it is nonzero, loadConfig will not start
     * another fetch.
     */
    private static int retryCount;
    /**
     * Set only after a decrypted config has been merged; later loadConfig calls then report "0" at
     * once.
     */
    public static boolean configLoaded;
    private static JStatHttpUtils httpUtils = new JStatHttpUtils();

    /**
     * Maps an exact domain, a "*.suffix" pattern or "*" to an integer level; concurrent because
     * the loader thread writes while checks read.
     */
    public static Map<String, Integer> domainLevels = new ConcurrentHashMap<>();
    /**
     * Holds the same keys for findDomainKey to scan; copy-on-write lets scans run while the loader
     * appends.
     */
    public static List<String> domainList = new CopyOnWriteArrayList<String>();

    public static int setRetryCount(int count){
        retryCount = count;
        return retryCount;
    }

    /**
     * 获取白名单domain
     */
    public static String fetchWhiteDomain(String appId, String baseUrl){
        return requestWhiteDomain(appId, baseUrl);
    }

    /**
     * 解密
     */
    public static String decryptAes(String content, String key, String iv) {
        // Key and IV go into StatConst before decryption, so they are recorded even if it fails.
        StatConst.k = key;
        StatConst.iv = iv;
        try {
            // Key and IV are the UTF-8 bytes of the strings, so the IV must come to 16 bytes and
            // the key to 16, 24 or 32, or init throws and null is returned.
            IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
            // Input is Base64 text; the plaintext bytes are turned into a String with the platform
            // default charset.
            byte[] decryptedData = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(decryptedData);
        } catch (Exception e) {
            return null;
        }
    }

    public static void registerJsBridge(WebView webView, WebJsBase bridge) {
        // Page scripts reach the bridge's exposed methods through the global name "jstv_android".
        webView.addJavascriptInterface(bridge, "jstv_android");
    }

    public static void loadUrlOnMainThread(WebView webView, String url) {
        if (webView != null) {
            // WebView calls must run on its UI thread, so loadUrl is posted there; a null view is
            // ignored.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    public static void callJsCallback(WebView webView, JSONObject result, String callbackName) {
        // Callback "cb" with {"a":1} runs javascript:cb('',{"a":1}); the first argument is always
        // an empty string.
        loadUrlOnMainThread(webView, "javascript:" + callbackName + "(''," + result.toString() + ")");
    }

    public static void callJsCallbackReflect(Object webView, final String webViewClassName, JSONObject result, final String callbackName) {
        // Does the same as callJsCallback, but finds post and loadUrl by class name; any lookup or
        // invoke exception is swallowed and the callback just does not run.
        final String script = "javascript:" + callbackName + "(''," + result.toString() + ")";
        try {
            Class webViewClass = Class.forName(webViewClassName);
            final Method post = webViewClass.getMethod("post", Runnable.class);
            post.setAccessible(true);
            final Method loadUrl = webViewClass.getMethod("loadUrl", String.class);
            loadUrl.setAccessible(true);
            post.invoke(webView, new Runnable() {
                @Override
                public void run() {
                    try {
                        loadUrl.invoke(webView, script);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e2) {

        }
    }

    public static void findDomainKey(final String domain) {
        if (TextUtils.isEmpty(domain)) return;
        String key = null;
        // Streams need API 24, so older devices loop instead; the loop leaves null and the stream
        // leaves "" when nothing matches, and isEmpty treats both alike.
        if (Build.VERSION.SDK_INT < 24) {
            for (String s : domainList) {
                if (domain.equals(s)) {
                    key = s;
                    break;
                }
            }
        } else {
            key = domainList.stream().filter(new Predicate<String>() {
                @Override
                public boolean test(String s) {
                    return domain.equals(s);
                }
            }).findFirst().orElse("");
        }

        // Each recursion level overwrites this, so what remains is the first match up the chain,
        // or empty.
        StatConst.selectKey = key;
        if (TextUtils.isEmpty(key)) {
            // "*" ends the chain. For "a.b.com" the keys tried are "a.b.com", "*.b.com", "*.com",
            // then "*".
            if ("*".equals(domain)) return;
            String parentDomain = "";
            String[] domainArr = domain.replace("*.","").split("\\.", 2);
            if(domainArr!=null && domainArr.length > 1) parentDomain = "*."+domainArr[1];
            else if(domainArr.length==1) parentDomain = "*";
            findDomainKey(parentDomain); //递归
        }
    }

    //加载白名单配置
    public static void loadConfig(String appId, String url, final OnKVListener listener) {
        // Listener codes are "0" already loaded, "1" loaded from decrypted config, "2" server code
        // 200 without key or IV, and null on exception.
        if (listener!=null && configLoaded){
            listener.onkv("0", "0"); //已初始化配置，不会重复初始化
            return;
        }
        // A fetch still retrying leaves retryCount nonzero, so this call returns without notifying
        // the listener.
        if (retryCount!=0)return;
        new Thread() {
            @Override
            public void run() {
                try{
                    String res = fetchWhiteDomain(appId, url);
                    retryCount=0;
                    JSONObject json = new JSONObject(res);
                    JSONObject data = json.optJSONObject("data");
                    JSONArray keyParts = data.optJSONArray("aesKey");
                    JSONArray ivParts = data.optJSONArray("aesIV");
                    String domain = data.optString("domain");
                    // This path reports "2" but leaves configLoaded false, so a later call fetches
                    // again.
                    if(json.optInt("code") == 200 && (keyParts == null || ivParts == null)){
                        if(domainLevels.size() == 0) {
                            domainLevels.put("*.tvstation.example", 10);
                            domainList.add("*.tvstation.example");
                        }
                        if (listener!=null)listener.onkv("2", "2");
                        return;
                    }
                    List<String> keyList = new ArrayList<>();
                    List<String> ivList = new ArrayList<>();
                    // Only odd indexes are kept, then reversed and joined:
                    // ["x","c","y","b","z","a"] becomes "abc".
                    for (int i = 0; i < keyParts.length(); i++) {
                        if (i % 2 != 0) keyList.add(keyParts.getString(i));
                    }
                    for (int i = 0; i < ivParts.length(); i++) {
                        if (i % 2 != 0) ivList.add(ivParts.getString(i));
                    }
                    Collections.reverse(keyList);
                    Collections.reverse(ivList);
                    StringBuffer key = new StringBuffer();
                    StringBuffer iv = new StringBuffer();
                    for (String k : keyList) key.append(k);
                    for (String v : ivList) iv.append(v);
                    // The plaintext is a JSON object of domain pattern to level, such as
                    // {"*.a.com":5}.
                    String decrypted = WebJSUtils.decryptAes(domain, key.toString(), iv.toString());
                    JSONObject domains = new JSONObject(decrypted);

                    // Levels of known keys are overwritten and new keys appended; no entry is ever
                    // removed.
                    for (Iterator<String> iterator = domains.keys(); iterator.hasNext(); ) {
                        String domainKey = iterator.next();
                        int level = domains.getInt(domainKey);
                        domainLevels.put(domainKey, level);
                        if(!domainList.contains(domainKey)) domainList.add(domainKey);
                    }
                    // The default wildcard entry at level 10 is added only when the map is empty,
                    // so it never repeats.
                    if(domainLevels.size() == 0) {
                        domainLevels.put("*.tvstation.example", 10);
                        domainList.add("*.tvstation.example");
                    }
                    configLoaded = true;
                    if (listener!=null)listener.onkv("1", "1");
                }catch (Exception ex){
                    if(domainLevels.size() == 0) {
                        domainLevels.put("*.tvstation.example", 10);
                        domainList.add("*.tvstation.example");
                    }
                    // configLoaded stays false here, so a later call can try again.
                    if (listener!=null)listener.onkv(null, null);
                }
            }
        }.start();
    }

    //校验domain的level是否满足调用方法所需的level
    public static synchronized boolean checkLevelAllowed(String domain, WebView webView) {
        // Synchronized because each check passes its results through the shared StatConst fields.
        if (StatConst.isNewsPage || StatConst.isWebviewDevMode) //新闻页面或调试模式下不限制level
            return true;
        // Cleared so a key or level from an earlier check cannot leak into this one.
        StatConst.selectKey = null;
        StatConst.level = -1;
        findDomainKey(domain);
        if(!TextUtils.isEmpty(StatConst.selectKey)) {
            try{
                // If a listed key has no level, unboxing throws, the catch swallows it and level
                // stays -1.
                StatConst.level = domainLevels.get(StatConst.selectKey);
            }catch (Exception ex){

            }
        }
        // The method name in frame 3 is the key used to look up that bridge method's required
        // level.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        if (stack.length >= 3) {
            // 调用链中上层调用方法的栈帧
            StackTraceElement callerFrame = stack[3];
            String className = callerFrame.getClassName();
            String methodName = callerFrame.getMethodName();
            int lineNumber = callerFrame.getLineNumber();
            // The required level is 0 when the method has no config, has no "level" entry, or that
            // entry is not an Integer.
            StatConst.defaultLevel = 0;
            HashMap methodConfig = null;
            try{
                methodConfig = JSsdkConfig.methodConfigs.get(methodName);
            }catch (Exception ex){

            }
            if (methodConfig != null){
                try{
                    if (methodConfig.containsKey("level")) {
                        StatConst.defaultLevel = (Integer) methodConfig.get("level");
                    } else {
                        StatConst.defaultLevel = 0;
                    }
                }catch (Exception ex){
                    StatConst.defaultLevel =0;
                }

            }
            // Domain level 5 passes a method needing 3; an unmatched domain keeps -1 and fails
            // even at 0.
            if (StatConst.level >= StatConst.defaultLevel){
                return true;
            }
            String s = "Caller is " + className + "." + methodName + "() at line " + lineNumber;
        }
        return false;
    }

    private static String requestWhiteDomain(String appId, String baseUrl) {
        // An empty baseUrl uses the built-in default host; a trailing slash is trimmed, so "base/"
        // becomes "base/whiteDomain?appId=7".
        String result = httpUtils.get((TextUtils.isEmpty(baseUrl) ? "https://publish.tvstation.example" : (baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl)) + "/whiteDomain?appId=" + appId);
        // Each empty result retries at once by recursion, up to 50 retries when starting from
        // zero.
        if (TextUtils.isEmpty(result) && retryCount<50){
            retryCount++;
            return requestWhiteDomain(appId, baseUrl);
        }
        return result;
    }
}
