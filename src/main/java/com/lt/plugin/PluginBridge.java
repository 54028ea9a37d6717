/*
 * Keeps one process-wide bridge that hands pushed message text to the single push plug-in the host
 * registered. It also offers static helpers that answer a script callback with a code, a text
 * result and a keep flag.
 */
package com.lt.plugin;

/**
 * Answers script callbacks, and hands incoming pushes on to the push plug-in that the host
 * registered.
 */
public class PluginBridge {

    private static final PluginBridge instance = new PluginBridge();

    /**
     * Null until registerPushPlugin is called, so reportMessage drops every message before that; a
     * later registration replaces the earlier plug-in.
     */
    private PushPlugin pushPlugin = null;

    public static PluginBridge getInstance() {
        return instance;
    }

    public void registerPushPlugin(PushPlugin plugin) {
        pushPlugin = plugin;
    }

    public void reportMessage(String message) {
        if (pushPlugin != null) {
            pushPlugin.reportMessage(message);
        }
    }

    public static void respond(String result, PluginCallback callback) {
        respond(0, result, callback, false);
    }

    public static void respond(boolean result, PluginCallback callback) {
        // The boolean goes out as the text "true" or "false", with code 0 and keep false.
        respond(0, String.valueOf(result), callback, false);
    }

    /**
     * A null callback, such as a listener that is not set yet, is answered to nobody.
     */
    public static void respond(int code, String result, PluginCallback callback, boolean keep) {
        if (callback != null) {
            callback.onResult(code, result, keep);
        }
    }

}
