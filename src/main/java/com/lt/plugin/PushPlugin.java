/*
 * Declares the start, stop and message-reporting contract for a push plugin.
 */
package com.lt.plugin;

import android.content.Context;

public interface PushPlugin {

    public void init(Context callContext);

    public void stop(Context callContext);

    public void reportMessage(String message);

}
