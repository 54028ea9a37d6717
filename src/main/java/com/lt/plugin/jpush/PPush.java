/*
 * Exposes the push SDK's start, stop, registration, alias and tag operations as bridge methods
 * that take JSON params and a callback. Calls that finish asynchronously draw a number from the
 * static sequence counter, store the callback in pendingCallbacks under it and pass the same
 * number to the SDK; JPMReceiver later uses that number to find and answer the callback. Incoming
 * messages reach the script side through reportMessage, which forwards them to whatever callback
 * setListener last stored.
 */
package com.lt.plugin.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallContext;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PushPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PPush implements PushPlugin {

    /**
     * Shared by every instance and only ever incremented, so each alias or tag request gets a new
     * key: the first gets 1, the next 2.
     */
    private static int sequence = 1;
    /**
     * Package-visible so JPMReceiver can look up and remove entries; the capacity of 1 is only a
     * starting size, and the map grows as needed.
     */
    static final HashMap<Integer, PluginCallback> pendingCallbacks = new HashMap<>(1);

    /**
     * Stays null until setListener is called, so messages reported earlier are passed on with a
     * null callback.
     */
    private PluginCallback listener = null;

    @Override
    public void init(Context callContext) {
        JPushInterface.init(callContext);
    }

    @Override
    public void stop(Context callContext) {
        JPushInterface.stopPush(callContext);
    }

    @Override
    public void reportMessage(String message) {
        // Unlike the other responses, this one passes a status of 0 and a trailing true along with
        // the listener.
        PluginBridge.respond(0, message, listener, true);
    }

    /**
     * Replaces any earlier listener, so only the latest caller receives reported messages.
     */
    public void setListener(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        listener = callback;
    }

    public void stopPush(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        JPushInterface.stopPush(callContext);
    }

    public void resumePush(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        JPushInterface.resumePush(callContext);
    }

    public void isPushStopped(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        PluginBridge.respond(JPushInterface.isPushStopped(callContext), callback);
    }

    public void getRegistrationID(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        PluginBridge.respond(JPushInterface.getRegistrationID(callContext), callback);
    }

    public void setAlias(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        // The post-increment reads the current value and then advances the counter, so the
        // callback is stored under the same number the SDK receives.
        final int sequence = PPush.sequence++;

        pendingCallbacks.put(sequence, callback);

        // A missing "alias" parameter is sent as an empty string, because optString falls back to
        // "".
        JPushInterface.setAlias(callContext, sequence, params.optString("alias"));
    }

    public void deleteAlias(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        final int sequence = PPush.sequence++;

        pendingCallbacks.put(sequence, callback);

        JPushInterface.deleteAlias(callContext, sequence);
    }

    public void getAlias(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        final int sequence = PPush.sequence++;

        pendingCallbacks.put(sequence, callback);

        JPushInterface.getAlias(callContext, sequence);
    }

    public void setTags(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        Set<String> tags = parseTags(params);
        // If "tags" is missing or empty, no request is sent and the callback is neither stored nor
        // answered.
        if (tags != null && tags.size() > 0) {
            final int sequence = PPush.sequence++;

            pendingCallbacks.put(sequence, callback);

            JPushInterface.setTags(callContext, sequence, tags);
        }
    }

    public void addTags(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        Set<String> tags = parseTags(params);
        if (tags != null && tags.size() > 0) {
            final int sequence = PPush.sequence++;

            pendingCallbacks.put(sequence, callback);

            JPushInterface.addTags(callContext, sequence, tags);
        }
    }

    public void deleteTags(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        Set<String> tags = parseTags(params);
        if (tags != null && tags.size() > 0) {
            final int sequence = PPush.sequence++;

            pendingCallbacks.put(sequence, callback);

            JPushInterface.deleteTags(callContext, sequence, tags);
        }
    }

    public void cleanTags(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        final int sequence = PPush.sequence++;

        pendingCallbacks.put(sequence, callback);

        JPushInterface.cleanTags(callContext, sequence);
    }

    public void getAllTags(JSONObject params, PluginCallContext callContext, PluginCallback callback) {
        final int sequence = PPush.sequence++;

        pendingCallbacks.put(sequence, callback);

        JPushInterface.getAllTags(callContext, sequence);
    }

    /**
     * Returns null instead of an empty set when "tags" is missing, is not an array, or has no
     * elements; callers check for both null and size 0.
     */
    private Set<String> parseTags(JSONObject params) {
        Set<String> tags = null;

        JSONArray tagsArray = params.optJSONArray("tags");
        if (tagsArray != null && tagsArray.length() > 0) {
            tags = new HashSet<>(tagsArray.length());
            for (int idx = 0, len = tagsArray.length(); idx < len; idx++) {
                // Duplicates collapse in the set, so ["a","b","a"] gives two tags, and non-string
                // elements are stored in their string form.
                tags.add(tagsArray.optString(idx));
            }
        }

        return tags;
    }

}
