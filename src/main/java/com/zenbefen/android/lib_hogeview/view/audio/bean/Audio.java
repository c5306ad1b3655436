package com.zenbefen.android.lib_hogeview.view.audio.bean;

/** One sound to play: its address and an id. */
public class Audio {
    public String url;
    public String id;
}
