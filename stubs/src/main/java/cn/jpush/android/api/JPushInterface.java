/*
 * Stand-in for the JPush Android SDK and its push server (not the real SDK): it keeps the
 * registration ID, the stopped flag, the alias and the tags in the app's SharedPreferences, and
 * answers each alias or tag request later by a broadcast to the app, as the server's reply would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    /** The error code of a refused request: an empty alias or tag. */
    private static final int ERROR_INVALID = 1;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** Gives the install a registration ID on the first call and announces it to the app. */
    public static void init(Context context) {
        // In this stub the ID is made at random here and kept in SharedPreferences, while the real
        // SDK obtains it by registering with the JPush server.
        String registrationId = getRegistrationID(context);
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("registrationId", registrationId).apply();
        }
        send(context, new Intent("cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", registrationId));
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        // Aliases and tags are kept only in this app's SharedPreferences and answered by a local
        // broadcast, while the real SDK sends such requests to the JPush server and reports its
        // reply.
        boolean valid = alias != null && !alias.isEmpty();
        if (valid) {
            prefs(context).edit().putString("alias", alias).apply();
        }
        sendAlias(context, sequence, valid ? 0 : ERROR_INVALID);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        sendAlias(context, sequence, 0);
    }

    public static void getAlias(Context context, int sequence) {
        sendAlias(context, sequence, 0);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, new HashSet<String>(), tags, true);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, keptTags(context), tags, true);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, keptTags(context), tags, false);
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        sendTags(context, sequence, 0);
    }

    public static void getAllTags(Context context, int sequence) {
        sendTags(context, sequence, 0);
    }

    /** Adds the tags to the base set, or removes them from it, and keeps the outcome. */
    private static void changeTags(Context context, int sequence, Set<String> base, Set<String> tags, boolean add) {
        boolean valid = !tags.contains("");
        if (valid) {
            if (add) {
                base.addAll(tags);
            } else {
                base.removeAll(tags);
            }
            prefs(context).edit().putStringSet("tags", base).apply();
        }
        sendTags(context, sequence, valid ? 0 : ERROR_INVALID);
    }

    private static Set<String> keptTags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", Collections.<String>emptySet()));
    }

    /** The reply carries the alias as it is after the request; "" when there is none. */
    private static void sendAlias(Context context, int sequence, int errorCode) {
        send(context, result(sequence, errorCode).putExtra("alias", prefs(context).getString("alias", "")));
    }

    private static void sendTags(Context context, int sequence, int errorCode) {
        send(context, result(sequence, errorCode).putStringArrayListExtra("tags", new ArrayList<>(keptTags(context))));
    }

    private static Intent result(int sequence, int errorCode) {
        return new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .putExtra("sequence", sequence)
                .putExtra("errorCode", errorCode);
    }

    /** Delivered to the app's own receivers after the call returns. */
    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

}
