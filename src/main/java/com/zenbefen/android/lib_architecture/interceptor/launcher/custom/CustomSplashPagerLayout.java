/*
 * A plain FrameLayout subclass with the two constructors needed to build it in code or inflate it
 * from XML; it adds no behavior.
 */
package com.zenbefen.android.lib_architecture.interceptor.launcher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The splash screen's page area (the launch picture). */
public class CustomSplashPagerLayout extends FrameLayout {
    public CustomSplashPagerLayout(Context context) {
        super(context);
    }

    public CustomSplashPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
