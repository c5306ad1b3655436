package app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.Utils;

/**
 * Locates the device with AMap and reports to the handler: message 456 with latitude, longitude,
 * addrStr, city and district, or message 123 when locating fails.
 */
public class LocationHelper implements AMapLocationListener {

    private final Handler handler;
    private AMapLocationClient client;

    public LocationHelper(Handler handler) {
        this.handler = handler;
    }

    public void startLocation() {
        try {
            if (client == null) {
                client = new AMapLocationClient(Utils.getApp());
                client.setLocationListener(this);
            }
            client.startLocation();
        } catch (Exception e) {
            handler.sendEmptyMessage(123);
        }
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
        }
    }

    public void destroy() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            handler.sendEmptyMessage(123);
            return;
        }
        Bundle data = new Bundle();
        data.putDouble("latitude", location.getLatitude());
        data.putDouble("longitude", location.getLongitude());
        data.putString("addrStr", location.getAddress());
        data.putString("city", location.getCity());
        data.putString("district", location.getDistrict());
        Message msg = handler.obtainMessage(456);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
