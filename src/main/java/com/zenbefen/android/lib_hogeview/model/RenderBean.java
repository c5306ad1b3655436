package com.zenbefen.android.lib_hogeview.model;

import java.util.ArrayList;

/** The native views a page asks to have laid over it, in order. */
public class RenderBean extends ArrayList<RenderBean.Item> {

    /** One view: its kind ("image", "text"), the key of its material in the page's arguments, and where it goes (dp). */
    public static class Item {
        public String type;
        public String name;
        public Position position;
    }

    public static class Position {
        public Double width;
        public Double height;
        public Double left;
        public Double top;
    }
}
