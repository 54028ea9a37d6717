/*
 * Receives the push SDK's results for alias and tag requests and answers the callback that PPush
 * stored under the same sequence number. Each handler looks up the shared static
 * PPush.pendingCallbacks map by the result's sequence, removes the entry so it is answered once,
 * and passes a single string to PluginBridge.respond.
 */
package com.lt.plugin.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;

import java.util.Set;

import org.json.JSONArray;

public class JPMReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);

        if (PPush.pendingCallbacks != null) {
            final int sequence = jPushMessage.getSequence();
            // The sequence matches the one PPush passed to the SDK call, so unrelated or
            // already-answered results find no entry and are ignored.
            if (PPush.pendingCallbacks.containsKey(sequence)) {
                PluginCallback callback = PPush.pendingCallbacks.get(sequence);
                if (callback != null) {
                    PPush.pendingCallbacks.remove(sequence);

                    // A nonzero error code yields an empty alias rather than an error object, so
                    // callers cannot tell a failure from an unset alias.
                    String alias = "";
                    if (jPushMessage.getErrorCode() == 0) {
                        alias = jPushMessage.getAlias();
                    }

                    PluginBridge.respond(alias, callback);
                }
            }
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);

        if (PPush.pendingCallbacks != null) {
            final int sequence = jPushMessage.getSequence();
            if (PPush.pendingCallbacks.containsKey(sequence)) {
                PluginCallback callback = PPush.pendingCallbacks.get(sequence);
                if (callback != null) {
                    PPush.pendingCallbacks.remove(sequence);

                    // On failure, or when the SDK returns no tags, the callback receives "[]"; on
                    // success with tags a and b it receives something like ["a","b"], in set
                    // order.
                    JSONArray tagsArray = new JSONArray();
                    if (jPushMessage.getErrorCode() == 0) {
                        Set<String> tags = jPushMessage.getTags();
                        if (tags != null && tags.size() > 0) {
                            for (String tag : tags) {
                                tagsArray.put(tag);
                            }
                        }
                    }

                    PluginBridge.respond(tagsArray.toString(), callback);
                }
            }
        }
    }

}
