package com.soltedor.mystat.listener;

/** Told how a whitelist load ended: ("1","1") loaded, ("2","2") no keys, ("0","0") already loaded, (null,null) failed. */
public interface OnKVListener {
    void onkv(String key, String iv);
}
