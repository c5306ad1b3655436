package com.soltedor.mystat.webjs;

/**
 * The object a page reaches as {@code jstv_android}. Each JS-SDK action added here is a
 * {@code @JavascriptInterface} method that calls {@link WebJSUtils#checkLevelAllowed} itself, so
 * that the action's own name selects its level in {@link JSsdkConfig#methodConfigs}.
 */
public class WebJsBase {
}
