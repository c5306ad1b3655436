/*
 * Handles a push message delivered as a URI. It copies the title, description and payload query
 * parameters into a ZenroDorMessage tagged with the configured vendor, logs the URI, and gives the
 * message to PushClient's receiver. With no URI it lets PushClient open its default activity
 * instead. The activity shows nothing and finishes right away.
 */
package com.zenrodor.core.lx;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import platform.PushClient;

import zenrodor.push.PushConfig;

import com.zenrodor.core.ZenroDorMessage;

public class LxMessageReceiverActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri data = getIntent().getData();
        // finish only schedules the close, so the rest of onCreate still runs.
        finish(); // 关闭当前 Activity
        if (data != null) {
            // 获取消息内容
            ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
            zenroDorMessage.setVendor(PushConfig.getVendor());
            // A query parameter that is missing from the URI is stored as null.
            zenroDorMessage.setTitle(data.getQueryParameter("title"));
            zenroDorMessage.setDescription(data.getQueryParameter("description"));
            zenroDorMessage.setPayload(data.getQueryParameter("payload"));

            PushClient.getInstance().getComponents().getLogger().log(PushConfig.getVendor(), "url is " + data.toString());
            // 处理消息内容
            PushClient.getInstance().getComponents().getReceiver().handle(getApplicationContext(), zenroDorMessage);
        } else {
            // 没有消息内容时执行默认的打开行为
            PushClient.getInstance().openActivity(this);
        }
    }
}
