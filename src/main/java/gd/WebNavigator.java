package gd;

import com.alibaba.android.arouter.launcher.ARouter;

/** Opens a web address in the app's web page (route /web/Default, extra "url"). */
public final class WebNavigator {
    private WebNavigator() {
    }

    public static void openUrl(String url) {
        ARouter.getInstance().build("/web/Default").withString("url", url).navigation();
    }
}
