/*
 * Builds a launcher intent limited to this app's own package and starts it in a new task, with a
 * pushed Uri as its data.
 */
package com.lt.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app at a pushed URL.
 */
public class UrlRouter {

    /**
     * Starts the app's launcher activity, with the Uri as its data; a null Uri opens the app plainly.
     */
    public static void route(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the package set, resolveActivity picks only this app's launcher activity, never
        // another app's.
        intent.setPackage(context.getPackageName());
        // Resolved before the data is set, since the launcher's filter takes no data.
        intent.setComponent(intent.resolveActivity(context.getPackageManager()));
        intent.setData(uri);
        // Started from a receiver, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
