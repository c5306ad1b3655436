/*
 * Handles an OPPO push message delivered as a URI. It copies the title, description and payload
 * query parameters into a ZenroDorMessage with the vendor "oppo", logs the URI, and hands the
 * message to PushClient's receiver. With no URI it opens PushClient's default activity instead,
 * and it finishes itself at once.
 */
package com.zenrodor.oppo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import platform.PushClient;

import com.zenrodor.core.ZenroDorMessage;

public class OppoMessageReceiveActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri data = getIntent().getData();
        // finish only schedules the close, so handling below still runs.
        finish(); // 关闭当前 Activity
        if (data != null) {
            // 获取消息内容
            ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
            // The vendor is fixed to "oppo" and not read from configuration.
            zenroDorMessage.setVendor("oppo");
            zenroDorMessage.setTitle(data.getQueryParameter("title"));
            zenroDorMessage.setDescription(data.getQueryParameter("description"));
            // Each parameter missing from the URI is stored as null.
            zenroDorMessage.setPayload(data.getQueryParameter("payload"));
            PushClient.getInstance().getComponents().getLogger().log("oppo", "url is " + data.toString());
            // 处理消息内容
            PushClient.getInstance().getComponents().getReceiver().handle(getApplicationContext(), zenroDorMessage);
        } else {
            // 没有消息内容时执行默认的打开行为
            PushClient.getInstance().openActivity(this);
        }
    }
}
