package com.eldero.android.jssdklib.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eldero.android.jssdklib.JsPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ApiConfig;

/** LauncherPlugin, and the page's other plain plugins: SharePlugin and CommunicationPlugin. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPluginTest {
    private JsPage page;

    @Before
    public void openPage() throws Exception {
        page = JsPage.open("https://pages.example/apps.html");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(pm).installPackage(maps);
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    @After
    public void restoreSwitch() {
        ApiConfig.shareEnabled = true;
        ApiConfig.deviceEnabled = true;
    }

    @Test
    public void checksAndLaunchesInstalledApps() throws Exception {
        assertTrue(page.exec("LauncherPlugin", "checkInstalledApps", "[[\"com.example.none\",\"com.example.maps\"]]")
                .endsWith(" {\"installed\":[\"com.example.maps\"]}"));
        assertTrue(page.exec("LauncherPlugin", "launchApp", "[\"com.example.none\"]").endsWith(" {\"result\":false}"));
        assertTrue(page.exec("LauncherPlugin", "launchApp", "[\"com.example.maps\"]").endsWith(" {\"result\":true}"));
        Intent started = shadowOf(page.host).getNextStartedActivity();
        assertEquals("com.example.maps.Main", started.getComponent().getClassName());
    }

    @Test
    public void shareIsKeptWithoutAnswerAndCommunicationHasNoAction() throws Exception {
        assertNull(page.exec("SharePlugin", "onMenuShare", "[{\"titleStr\":\"News\",\"shareUrlStr\":\"https://pages.example/n\"}]"));
        assertTrue(page.exec("CommunicationPlugin", "call", "[\"10086\"]").contains(" F07 "));

        ApiConfig.shareEnabled = false;
        assertNull(page.exec("SharePlugin", "onMenuShare", "[{}]"));
        assertEquals("社交分享组件未被开启", JsPage.toast());
    }
}
