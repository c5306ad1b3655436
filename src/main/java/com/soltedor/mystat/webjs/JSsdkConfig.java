package com.soltedor.mystat.webjs;

import java.util.HashMap;
import java.util.Map;

/** JS-SDK method name → its settings ({@link MyMap}); a method not listed needs level 0. */
public class JSsdkConfig {
    public static Map<String, MyMap> methodConfigs = new HashMap<>();
}
