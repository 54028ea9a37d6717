/*
 * Walks through every script method of PPush and every push broadcast once, printing each call and
 * the answers it brings, for reading rather than asserting. Script methods are looked up by name
 * as the host does, and each step idles the main looper. That way the broadcasts JPushInterface
 * sends after a call, and the answers they cause, print under that call.
 */
package com.lt.plugin.jpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallContext;
import com.lt.plugin.PluginCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: does the host's part under Robolectric and prints every answer. Run it with
 * `mvn test -Dtest=PushExample`; the plain test run skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PluginCallContext context = new PluginCallContext(app);
    private final PPush push = new PPush();
    /**
     * Shared by every call, so after setListener the pushed messages and notifications also print
     * through it, marked as kept.
     */
    private final PluginCallback print = (code, result, keep) ->
            System.out.println("    answer: code " + code + ", " + result + (keep ? " (kept for more)" : ""));

    /** Calls a script method by name, as the script host does, and lets late answers arrive. */
    private void script(String method, String params) throws Exception {
        System.out.println("> " + method + " " + params);
        // getMethod needs the exact parameter types, or it throws NoSuchMethodException; an
        // exception inside the method comes out wrapped in InvocationTargetException.
        PPush.class.getMethod(method, JSONObject.class, PluginCallContext.class, PluginCallback.class)
                .invoke(push, new JSONObject(params), context, print);
        // Delivers the broadcasts sent during the call, so their answers print before the next
        // call starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a broadcast as the push SDK would. */
    private void broadcast(Intent intent) {
        System.out.println("> broadcast " + intent.getAction());
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output, including the JPush tag's lines, to standard output.
        ShadowLog.stream = System.out;
        PluginBridge.getInstance().registerPushPlugin(push);

        System.out.println("> init");
        // init takes only the context, so it is called directly; the registration broadcast it
        // sends is delivered by the idle below.
        push.init(context);
        shadowOf(Looper.getMainLooper()).idle();
        script("setListener", "{}");
        script("getRegistrationID", "{}");

        System.out.println("> stop");
        push.stop(context);
        script("isPushStopped", "{}");
        script("resumePush", "{}");
        script("isPushStopped", "{}");
        script("stopPush", "{}");
        script("isPushStopped", "{}");

        script("setAlias", "{\"alias\":\"alice\"}");
        script("setAlias", "{\"alias\":\"bob\"}");
        // An alias request without an alias is refused: the answer is empty and bob stays the
        // alias.
        script("setAlias", "{}");
        script("getAlias", "{}");
        script("deleteAlias", "{}");
        script("getAlias", "{}");

        // The repeated news tag collapses, because the tags are kept as a set.
        script("setTags", "{\"tags\":[\"news\",\"sport\",\"news\"]}");
        script("addTags", "{\"tags\":[\"music\"]}");
        script("deleteTags", "{\"tags\":[\"news\"]}");
        script("getAllTags", "{}");
        script("setTags", "{\"tags\":[]}");
        script("cleanTags", "{}");
        script("getAllTags", "{}");

        broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MSG_ID", "1001")
                .putExtra("cn.jpush.android.MESSAGE", "hello")
                .putExtra("cn.jpush.android.EXTRA", "{\"from\":\"example\"}"));
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.MSG_ID", "1002")
                .putExtra("cn.jpush.android.ALERT", "a notification")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"app://news/1\"}"));
        // Takes the launcher intent that the opened notification's url made the url router start.
        System.out.println("    the url router opened: " + shadowOf(app).getNextStartedActivity());
        broadcast(new Intent("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK")
                .putExtra("cn.jpush.android.EXTRA", "{\"page\":\"rich\"}"));
        broadcast(new Intent("cn.jpush.android.intent.CONNECTION")
                .putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
    }

}
