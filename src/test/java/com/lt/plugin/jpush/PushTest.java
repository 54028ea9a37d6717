/*
 * Checks PPush end to end under Robolectric. Script methods are called as the host calls them, and
 * JPushInterface answers alias and tag requests by broadcast. The receivers turn those answers,
 * and the push broadcasts, into callback answers, JPush log lines and started activities. Each
 * test gets a fresh PPush registered with PluginBridge, and idles the main looper after each call
 * or broadcast so that late answers arrive before the assertions. Robolectric gives each test a
 * fresh application, so the SharedPreferences start empty.
 */
package com.lt.plugin.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallContext;
import com.lt.plugin.PluginCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs as the host runs them, with broadcasts reaching the receivers that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A script method of PPush, as the host calls it. */
    interface ScriptMethod {
        /**
         * Lets a method reference such as push::setAlias stand for any script method, so call runs
         * them all alike.
         */
        void call(JSONObject params, PluginCallContext callContext, PluginCallback callback);
    }

    private Application app;
    private PluginCallContext context;
    private PPush push;
    /**
     * Cleared before each call and filled by its callback, so it holds only that call's answers.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        context = new PluginCallContext(app);
        push = new PPush();
        // PluginBridge is a singleton, so registering again here makes reported pushes reach this
        // test's PPush.
        PluginBridge.getInstance().registerPushPlugin(push);
    }

    /** Calls a script method, lets late answers arrive, and returns the answer, or null for none. */
    private String call(ScriptMethod method, String params) throws Exception {
        answers.clear();
        method.call(new JSONObject(params), context, (code, result, keep) -> answers.add(result));
        // JPushInterface answers alias and tag requests by broadcast after the call returns;
        // idling delivers them, and the receiver then answers the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.size() <= 1);
        return answers.isEmpty() ? null : answers.get(0);
    }

    private static List<String> sorted(String tagsJson) throws Exception {
        JSONArray array = new JSONArray(tagsJson);
        List<String> tags = new ArrayList<>();
        for (int idx = 0; idx < array.length(); idx++) {
            tags.add(array.getString(idx));
        }
        // Sorted because the tags come back from a set, in no fixed order.
        Collections.sort(tags);
        return tags;
    }

    /** Sends a push SDK broadcast to the app and lets it be delivered. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        // Any JPush log line that contains the text counts, even a longer one.
        return ShadowLog.getLogsForTag("JPush").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void initGivesRegistrationIdThatIsLoggedAndAnswered() throws Exception {
        push.init(context);
        String registrationId = call(push::getRegistrationID, "{}");
        assertFalse(registrationId.isEmpty());
        // The receiver logs the ID it gets from the REGISTRATION broadcast.
        assertTrue(logged("接收Registration Id : " + registrationId));

        // A second init must give back the same kept ID, not a new one.
        push.init(context);
        assertEquals(registrationId, call(push::getRegistrationID, "{}"));
    }

    @Test
    public void stopAndResumePush() throws Exception {
        // The host's stop hook stops push, which the answer "true" shows.
        push.stop(context);
        assertEquals("true", call(push::isPushStopped, "{}"));
        call(push::resumePush, "{}");
        assertEquals("false", call(push::isPushStopped, "{}"));
        call(push::stopPush, "{}");
        assertEquals("true", call(push::isPushStopped, "{}"));
    }

    @Test
    public void aliasIsSetReadAndDeleted() throws Exception {
        assertEquals("a1", call(push::setAlias, "{\"alias\":\"a1\"}"));
        assertEquals("a1", call(push::getAlias, "{}"));
        // The answer is the alias as it stands after the request, here empty.
        assertEquals("", call(push::deleteAlias, "{}"));
        assertEquals("", call(push::getAlias, "{}"));
    }

    @Test
    public void refusedAliasAnswersEmptyAndKeepsTheAlias() throws Exception {
        call(push::setAlias, "{\"alias\":\"a1\"}");
        // A missing alias is refused: the answer is empty, yet the stored a1 stays.
        assertEquals("", call(push::setAlias, "{}"));
        assertEquals("a1", call(push::getAlias, "{}"));
    }

    @Test
    public void tagsAreSetAddedDeletedAndCleaned() throws Exception {
        // The repeated a is dropped, leaving two tags.
        assertEquals(Arrays.asList("a", "b"), sorted(call(push::setTags, "{\"tags\":[\"a\",\"b\",\"a\"]}")));
        assertEquals(Arrays.asList("a", "b", "c"), sorted(call(push::addTags, "{\"tags\":[\"c\"]}")));
        assertEquals(Arrays.asList("b", "c"), sorted(call(push::deleteTags, "{\"tags\":[\"a\"]}")));
        assertEquals(Arrays.asList("b", "c"), sorted(call(push::getAllTags, "{}")));
        // cleanTags answers an empty JSON array, not null.
        assertEquals("[]", call(push::cleanTags, "{}"));
        assertEquals("[]", call(push::getAllTags, "{}"));
    }

    @Test
    public void tagRequestsWithoutTagsGetNoAnswerAndRefusedOnesAnswerEmpty() throws Exception {
        call(push::setTags, "{\"tags\":[\"a\"]}");
        // Without a tags key, or with an empty list, no answer comes at all, so call returns null.
        assertNull(call(push::setTags, "{}"));
        assertNull(call(push::addTags, "{\"tags\":[]}"));
        // An empty tag is refused: the answer is "[]", and the kept tag a stays.
        assertEquals("[]", call(push::addTags, "{\"tags\":[\"\"]}"));
        assertEquals(Arrays.asList("a"), sorted(call(push::getAllTags, "{}")));
    }

    @Test
    public void messagesAndNotificationsReachTheListener() throws Exception {
        // Before setListener a message is answered to nobody.
        push.reportMessage("{}");

        List<String> heard = new ArrayList<>();
        push.setListener(new JSONObject(), context, (code, result, keep) -> heard.add(code + " " + keep + " " + result));
        broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MSG_ID", "m1")
                .putExtra("cn.jpush.android.MESSAGE", "hello")
                .putExtra("cn.jpush.android.EXTRA", "e1"));
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.MSG_ID", "m2")
                .putExtra("cn.jpush.android.ALERT", "news")
                .putExtra("cn.jpush.android.EXTRA", (String) null));

        // Each answer has code 0 and keep true, so the listener stays for more; the null extra is
        // left out of the second JSON.
        assertEquals(Arrays.asList(
                "0 true {\"messageId\":\"m1\",\"payload\":\"hello\",\"extra\":\"e1\"}",
                "0 true {\"messageId\":\"m2\",\"payload\":\"news\"}"), heard);
    }

    @Test
    public void openedNotificationOpensTheAppAtItsUrl() {
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"app://news/1\"}"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(app.getPackageName(), started.getPackage());
        // The url from the extra's JSON becomes the started intent's data.
        assertEquals(Uri.parse("app://news/1"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openedNotificationWithoutUrlOpensPlainlyAndBadExtraOpensNothing() {
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"\"}"));
        // An empty url still opens the app, only with no data.
        assertNull(shadowOf(app).getNextStartedActivity().getData());

        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "not json"));
        // An extra that is not JSON starts nothing and is only logged.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("Get message extra JSON error!"));
    }

    @Test
    public void otherBroadcastsAreLoggedWithTheirExtras() {
        broadcast(new Intent("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK")
                .putExtra("cn.jpush.android.EXTRA", "{\"k\":\"v\"}"));
        // A JSON extra is logged as its key - value pairs.
        assertTrue(logged("key:cn.jpush.android.EXTRA, value: [k - v]"));

        broadcast(new Intent("cn.jpush.android.intent.CONNECTION")
                .putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        assertTrue(logged("key:cn.jpush.android.CONNECTION_CHANGE, value:true"));
        assertTrue(logged("connected state change to true"));

        // Called directly with an unknown action; the receiver logs it as unhandled.
        new PushReceiver().onReceive(app, new Intent("other").putExtra("k", "v"));
        assertTrue(logged("Unhandled intent - other"));
    }

}
