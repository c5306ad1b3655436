/*
 * Checks the launcher plugin against a package manager shadow that knows one launchable app, and
 * touches the share and communication plugins on the same page. Before each test the shadow
 * registers com.example.maps with a main activity whose filter has MAIN and LAUNCHER.
 * com.example.none is left unknown, so every call has one installed and one missing package to
 * work with.
 */
package com.eldero.android.jssdklib.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.eldero.android.jssdklib.JsPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class LauncherPluginTest {
    private JsPage page;

    @Before
    public void openPage() throws Exception {
        ApiConfig.isvalid = true;
        page = JsPage.open("https://pages.example/apps.html");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.Main");
        // Registering the activity together with a MAIN/LAUNCHER filter makes the package count as
        // installed and gives it a launch target.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void launcherSharingAndCommunication() throws Exception {
        // Only the registered package comes back in installed; the unknown one is left out without
        // an error.
        assertTrue(page.exec("LauncherPlugin", "checkInstalledApps", "[[\"com.example.none\",\"com.example.maps\"]]")
                .endsWith(" {\"installed\":[\"com.example.maps\"]}"));
        assertTrue(page.exec("LauncherPlugin", "launchApp", "[\"com.example.none\"]").endsWith(" {\"result\":false}"));
        assertTrue(page.exec("LauncherPlugin", "launchApp", "[\"com.example.maps\"]").endsWith(" {\"result\":true}"));
        // A successful launch starts the registered main activity from the page's host.
        Intent started = shadowOf(page.host).getNextStartedActivity();
        assertEquals("com.example.maps.Main", started.getComponent().getClassName());
        // and the page's other plain plugins: a share is kept, with no answer; communication has no action
        assertNull(page.exec("SharePlugin", "onMenuShare", "[{\"titleStr\":\"News\"}]"));
        assertTrue(page.exec("CommunicationPlugin", "call", "[\"10086\"]").contains(" F07 "));
    }
}
