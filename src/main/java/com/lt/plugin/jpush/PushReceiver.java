/*
 * Handles the push SDK's broadcast intents: it logs each one and reacts only when the intent
 * carries extras. Custom messages and received notifications are turned into a JSON string with
 * messageId, payload and extra fields and handed to the bridge's reportMessage. An opened
 * notification has its extra parsed as JSON, and its "url" field is passed to UrlRouter.
 * bundleToString only builds the text for the debug log.
 */
package com.lt.plugin.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lt.plugin.PluginBridge;
import com.lt.plugin.UrlRouter;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) { // 在有额外数据的情况下才能做出必要的反应
            Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            // Actions are matched by exact string, and anything not listed falls through to the
            // final branch, which only logs.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

                try {
                    JSONObject attrs = new JSONObject();
                    // org.json's put drops a key whose value is null, so a missing field is absent
                    // from the reported object rather than set to null.
                    attrs.put("messageId", bundle.getString("cn.jpush.android.MSG_ID"));
                    attrs.put("payload", bundle.getString("cn.jpush.android.MESSAGE"));
                    // The extra is reported as the raw string, not parsed, so the receiver must
                    // decode it itself.
                    attrs.put("extra", bundle.getString("cn.jpush.android.EXTRA"));
                    PluginBridge.getInstance().reportMessage(attrs.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 接收到推送下来的通知: " + bundle.getString("cn.jpush.android.ALERT"));

                try {
                    JSONObject attrs = new JSONObject();
                    attrs.put("messageId", bundle.getString("cn.jpush.android.MSG_ID"));
                    // For notifications, the payload is the alert text, whereas custom messages
                    // use the message body.
                    attrs.put("payload", bundle.getString("cn.jpush.android.ALERT"));
                    attrs.put("extra", bundle.getString("cn.jpush.android.EXTRA"));
                    PluginBridge.getInstance().reportMessage(attrs.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // getInt returns 0 if the ID is missing; the value is only logged.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

                String extra = bundle.getString("cn.jpush.android.EXTRA", null);
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        JSONObject extraObj = new JSONObject(extra);
                        // A missing "url" gives null rather than an empty string, and null or
                        // empty both lead to a route call with a null Uri.
                        String url = extraObj.optString("url", null);

                        // Extras that are not valid JSON throw inside the try, so no routing
                        // happens for them.
                        UrlRouter.route(context, !TextUtils.isEmpty(url) ? Uri.parse(url) : null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // This branch is reached only when the intent has extras, because of the bundle
                // check above.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Int and boolean keys use their typed getters, because Bundle.getString returns null
            // for a value of another type.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra, or one that is null or not a string, is noted and skipped instead
                // of being parsed.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level key of the extra gets its own line; for example {"url":"x"}
                    // adds "key:cn.jpush.android.EXTRA, value: [url - x]".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed extra only logs an error, and the loop continues with the
                    // remaining keys.
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                // Any other key is read as a string, so values that are not strings appear as
                // null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
