package com.soltedor.mystat.webjs;

import java.util.HashMap;

/** One JS-SDK method's settings, e.g. "level" → the level a page's domain needs to call it. */
public class MyMap extends HashMap<String, Object> {
}
