package com.lt.plugin;

/**
 * The callback that the host hands in with each script call.
 */
public interface PluginCallback {

    /**
     * Receives one result: code 0 for success, the result as text, and whether the callback stays
     * for more results.
     */
    public void onResult(int code, String result, boolean keep);

}
