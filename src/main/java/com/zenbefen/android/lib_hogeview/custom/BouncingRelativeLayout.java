/*
 * A RelativeLayout subclass with only the code and XML-inflation constructors; it lays out its
 * children exactly as RelativeLayout does.
 */
package com.zenbefen.android.lib_hogeview.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The splash screen's root container. */
public class BouncingRelativeLayout extends RelativeLayout {
    public BouncingRelativeLayout(Context context) {
        super(context);
    }

    public BouncingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
