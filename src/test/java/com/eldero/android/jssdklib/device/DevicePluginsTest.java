/*
 * Drives the page's device plugins through JsPage.exec under Robolectric, faking system services
 * and permissions with shadows and checking the text each call answers. A call either answers at
 * once, as the string exec returns, or returns null and answers later. The later answer is read
 * with messages() or awaitMessages() once a permission result or a simulated location fix arrives.
 * Every test starts from a freshly opened page with ApiConfig.isvalid set true.
 */
package com.eldero.android.jssdklib.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eldero.android.jssdklib.JsPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.ApiConfig;
import ta.ProviderUtil;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {
    private JsPage page;

    @Before
    public void openPage() {
        // Set true before JsPage.open, so it already holds when the page's plugins first run.
        ApiConfig.isvalid = true;
        page = JsPage.open("https://pages.example/device.html");
    }

    @Test
    public void networkType() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) page.host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network active the answer ends in wifi after the s prefix; with
        // no active network it ends in none instead.
        assertTrue(page.exec("NetworkTypePlugin", "getNetworkType", "[]").endsWith("swifi"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(page.exec("NetworkTypePlugin", "getNetworkType", "[]").endsWith("snone"));
    }

    @Test
    public void uuidWithOrWithoutThePhonePermission() throws Exception {
        shadowOf(page.host).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the phone permission granted, the answer is the device id that ProviderUtil
        // reports.
        assertTrue(page.exec("UUIDPlugin", "getUUID", "[]").endsWith("s" + ProviderUtil.getDeviceId()));

        shadowOf(page.host).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // When the permission is denied, the call answers nothing yet and asks for the permission
        // instead.
        assertNull(page.exec("UUIDPlugin", "getUUID", "[]"));
        ShadowActivity.PermissionsRequest asked = shadowOf(page.host).getLastRequestedPermission();
        // Handing the request back with -1, the denied result, makes the plugin answer through
        // messages() with the defaultIMEI text.
        page.host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertTrue(page.messages().endsWith("sdefaultIMEI"));
    }

    @Test
    public void locationAndDistance() throws Exception {
        shadowOf(page.host).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) page.host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location("network");
        here.setLatitude(32.0);
        here.setLongitude(118.8);

        // getLocation returns null at once and answers only after the simulated fix; the reply
        // holds the coordinates with empty address fields.
        assertNull(page.exec("GetLocationPlugin", "getLocation", "[]"));
        shadowOf(lm).simulateLocation(here);
        assertTrue(page.awaitMessages().endsWith(
                " {\"latitude\":32,\"longitude\":118.8,\"detailAddress\":\"\",\"cityName\":\"\",\"region\":\"\"}"));

        // 0.1 degree of longitude at 32 degrees north
        page.exec("GetLocationPlugin", "getDistance", "[\"32.0,118.9\"]");
        shadowOf(lm).simulateLocation(here);
        // From the fix at (32.0, 118.8) to (32.0, 118.9): a degree of longitude at that latitude
        // spans about 94.5 km on the Earth's ellipsoid, so 0.1 degree gives 9.45 km.
        assertTrue(page.awaitMessages().endsWith("s9.45km"));
    }

    @Test
    public void locationRefusedBadPointOrNoFixAnswersAnError() throws Exception {
        shadowOf(page.host).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(page.exec("GetLocationPlugin", "getLocation", "[]"));
        ShadowActivity.PermissionsRequest asked = shadowOf(page.host).getLastRequestedPermission();
        page.host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        // A refused permission is reported with 1 after the plugin name; an unparseable point
        // gives 2 and a missing fix gives 3, so each failure path can be told apart.
        assertTrue(page.messages().contains(" F09 GetLocationPlugin1 s"));

        shadowOf(page.host).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) page.host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        page.exec("GetLocationPlugin", "getDistance", "[\"nowhere\"]");
        shadowOf(lm).simulateLocation(new Location("network"));
        assertTrue(page.awaitMessages().contains(" F09 GetLocationPlugin2 s"));

        // no fix comes: the 5 s timeout answers
        page.exec("GetLocationPlugin", "getLocation", "[]");
        // No fix is simulated, and the sleep lets most of the 5 s timeout pass before the test
        // waits for the reply.
        Thread.sleep(4000);
        assertTrue(page.awaitMessages().contains(" F09 GetLocationPlugin3 s"));
    }

    @Test
    public void cookies() throws Exception {
        String site = "[\"https://pages.example/\"";
        assertTrue(page.exec("CookiePlugin", "setCookie", site + ",\"sid=42\"]").endsWith("strue"));
        // An empty cookie string is refused, answering false.
        assertTrue(page.exec("CookiePlugin", "setCookie", site + ",\"\"]").endsWith("sfalse"));
        assertTrue(page.exec("CookiePlugin", "getCookie", site + "]").contains(" ssid=42"));
        assertTrue(page.exec("CookiePlugin", "removeCookie", site + "]").endsWith("strue"));
        assertFalse(page.exec("CookiePlugin", "getCookie", site + "]").contains("sid=42"));
        assertTrue(page.exec("CookiePlugin", "removeallCookie", "[]").endsWith("strue"));
        // After removeallCookie the site has no cookie, and getCookie's reply ends in N instead of
        // an s-prefixed value.
        assertTrue(page.exec("CookiePlugin", "getCookie", site + "]").endsWith(" N"));
    }
}
