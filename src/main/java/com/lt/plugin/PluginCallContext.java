/*
 * A ContextWrapper that passes every call on to the host's context and adds nothing of its own.
 */
package com.lt.plugin;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context of a script call, wrapping the one that the host gives.
 */
public class PluginCallContext extends ContextWrapper {

    public PluginCallContext(Context base) {
        super(base);
    }

}
