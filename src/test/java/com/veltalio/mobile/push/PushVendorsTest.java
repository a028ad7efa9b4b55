/*
 * Robolectric tests of the push layer across several phone brands, set through ShadowBuild before
 * each app start. Each setup installs a key pair, starts a local delivery gateway holding task t1
 * and saves a login value. A brand test starts the app and waits for the saved device token, then
 * delivers a sealed t1 payload through that brand's entry point and expects the popup activity for
 * t1. It then runs topic calls through the message manager and collects what the callbacks hand
 * back in one list. The two other tests check the foreground check and the result tasks of one
 * vendor library directly.
 */
package com.veltalio.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.meizu.cloud.pushsdk.PushManager;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.TransparentActivity;
import com.quaretor.slark.PageDriver;
import com.vivo.push.b.i_2;
import com.vivo.push.b.t;
import com.vivo.push.d.CommandTasks;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.gateway.DeliveryGateway;
import stub.oppo.OppoPushServer;

@RunWith(RobolectricTestRunner.class)
public class PushVendorsTest {

    /**
     * mainId t1 matches the task added to the gateway and the MAIN_ID extra that assertPopupRaised
     * waits for.
     */
    private static final String TASK = "{\"mainId\":\"t1\",\"msgType\":\"01\"}";
    private Application app;
    private DeliveryGateway gateway;
    /**
     * Synchronized because callbacks can add from other threads while waitFor reads the list on
     * the test thread.
     */
    private final List<String> heard = java.util.Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // install makes the key pair only once per JVM, so payloads sealed in any test match the
        // public key set here.
        PushEncryption.install();
        gateway = DeliveryGateway.start();
        System.setProperty("delivery.gateway", gateway.url());
        // The gateway must hold task t1 before a payload names it.
        gateway.addTask("t1", "J-1", "1 Sender Road", JSON.parseArray("[{\"receiverName\":\"Li\"}]"));
        // A value is saved through putDengLuBZ before any start, and each test starts the app
        // after this.
        SpUtil.putDengLuBZ("tk-1");
    }

    @After
    public void tearDown() {
        // The gateway is stopped and its property cleared so the next setUp starts a fresh one.
        gateway.stop();
        System.clearProperty("delivery.gateway");
    }

    /** Starts the app on a phone of the brand, and returns the token that the start saved. */
    private String startOn(String brand) {
        // Brand and manufacturer are both set before the start reads them.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
        PageDriver.fromAppStart();
        // This takes the service the start launched off the queue; it is not checked.
        shadowOf(app).getNextStartedService();
        // The token is written after the start returns, so the main looper is run until it is
        // non-empty, failing after ten seconds.
        PageDriver.waitFor(() -> !SpUtil.getDeviceTokenSave().isEmpty());
        return SpUtil.getDeviceTokenSave();
    }

    private void assertPopupRaised() {
        PageDriver.waitFor(() -> {
            // Each pass takes the next started activity off the queue, so activities other than
            // the t1 popup are skipped over, and a null just means keep waiting.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && TransparentActivity.class.getName().equals(next.getComponent().getClassName())
                    && "t1".equals(next.getStringExtra(TransparentActivity.MAIN_ID));
        });
    }

    @Test
    public void anAppShowingOnlyItsStartScreenIsInTheForeground() {
        android.app.ActivityManager manager = app.getSystemService(android.app.ActivityManager.class);
        shadowOf(manager).setProcesses(List.of(new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null)));
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // A single task whose top activity is the start screen, with one activity in it.
        task.topActivity = new android.content.ComponentName(app, com.priratro.delivery.view.InitActivity.class);
        task.numActivities = 1;
        shadowOf(manager).setTasks(List.of(task));
        assertTrue(com.veltalio.mobile.push.utils.PushUtils.isAppOnForeground(app));
    }

    @Test
    public void huaweiSavesItsTokenOpensClicksThroughMessageActivityAndSubscribes() throws Exception {
        // Tokens are a brand prefix and then the id; here that is "2_" and 32 lowercase hex
        // characters.
        assertTrue(startOn("HUAWEI").matches("2_[0-9a-f]{32}"));
        Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("extra", PushEncryption.seal(TASK))).setup();
        assertPopupRaised();

        IMessageManager push = MessageMananger.getInstance();
        // These two answers are asserted at once without waiting, so for this brand they come back
        // during the calls.
        push.subscribe("rider_news", heard::add);
        push.unsubscribe("rider_news", heard::add);
        assertEquals(List.of("订阅成功", "退订成功"), heard);
        push.clearNotification();
    }

    @Test
    public void oppoSavesItsTokenRaisesDataMessagesAndKeepsTopicsOnThePushServer() throws Exception {
        // The push server this brand talks to, set up with two ids for the app and found through a
        // system property.
        OppoPushServer server = OppoPushServer.start();
        try {
            server.addApp("oppo0000000000000001", "oppo0000000000000003");
            System.setProperty("oppo.push.server", server.url());
            String token = startOn("OPPO");
            // substring(2) below strips the leading "4_", which leaves the id the server keeps
            // topics under.
            assertTrue(token.startsWith("4_OPPO_CN_"));
            // The service gets the sealed task under "content" and is run through create and one
            // start command.
            Robolectric.buildService(OPPOAppPushMessageService.class,
                    new Intent().putExtra("content", PushEncryption.seal(TASK))).create().startCommand(0, 1);
            assertPopupRaised();

            IMessageManager push = MessageMananger.getInstance();
            push.subscribe("rider_news", heard::add);
            // Here the answers come back asynchronously, so each step waits for its entry before
            // checking the server.
            PageDriver.waitFor(() -> heard.contains("订阅成功"));
            assertTrue(server.topics(token.substring(2)).contains("rider_news"));
            push.getTopic(heard::addAll);
            PageDriver.waitFor(() -> heard.contains("rider_news"));
            push.unsubscribe("rider_news", heard::add);
            // A third entry means the unsubscribe answer has come back after the subscribe answer
            // and the topic.
            PageDriver.waitFor(() -> heard.size() == 3);
            assertEquals(List.of("订阅成功", "rider_news", "退订成功"), heard);
            assertTrue(server.topics(token.substring(2)).isEmpty());
            push.clearNotification();

            // with the push server gone the call is reported as failed
            System.setProperty("oppo.push.server", "http://127.0.0.1:1");
            // Nothing answers at port 1 on localhost, so this subscribe fails and its answer is
            // the fourth entry.
            push.subscribe("rider_news", heard::add);
            PageDriver.waitFor(() -> heard.size() == 4);
            assertEquals("订阅失败", heard.get(3));
        } finally {
            // The finally block stops the server and clears its property even when an assertion
            // fails.
            server.stop();
            System.clearProperty("oppo.push.server");
        }
    }

    @Test
    public void meizuSavesItsTokenRaisesClicksAndAnswersItsTags() throws Exception {
        assertTrue(startOn("Meizu").matches("6_[0-9a-f]{32}"));
        // The sealed payload is delivered as a clicked message.
        PushManager.deliver(app, PushManager.KIND_CLICKED, PushEncryption.seal(TASK));
        assertPopupRaised();

        IMessageManager push = MessageMananger.getInstance();
        push.subscribe("rider_news", heard::add);
        // Running the looper lets the subscribe finish before the topics are read.
        PageDriver.idle();
        push.getTopic(heard::addAll);
        PageDriver.waitFor(() -> heard.contains("rider_news"));
        push.unsubscribe("rider_news", heard::add);
        PageDriver.idle();
        // substring(2) strips the "6_" prefix to get the id under which tags are kept.
        String pushId = SpUtil.getDeviceTokenSave().substring(2);
        // An empty set and not null: the key still exists after the unsubscribe, but holds no tag.
        assertEquals(Collections.emptySet(), app.getSharedPreferences("meizu_push", Context.MODE_PRIVATE)
                .getStringSet("tags_" + pushId, null));
        push.clearNotification();
    }

    @Test
    public void vivoSavesTheRegIdThatItsBindResultCarriesAndKeepsTopics() {
        String token = startOn("vivo");
        assertTrue(token.matches("5_[0-9a-f]{32}"));
        IMessageManager push = MessageMananger.getInstance();
        // Both calls are made with no waiting, so the topic list holds the subscribed topic at
        // once.
        push.subscribe("rider_news");
        push.getTopic(heard::addAll);
        assertEquals(List.of("rider_news"), heard);
    }

    @Test
    public void theVivoResultTasksReachTheCallback() {
        ShadowBuild.setBrand("vivo");
        // The brand is set before the client instance is made, and the tasks below run against it.
        com.vivo.push.PushClient.getInstance(app);
        List<String> calls = new ArrayList<>();
        OpenClientPushMessageReceiver callback = new OpenClientPushMessageReceiver() {
            @Override
            public void onReceiveRegId(Context context, String regId) {
                calls.add("regId " + regId);
            }

            @Override
            public void onBind(Context context, int code, String appId) {
                calls.add("bind " + code + " " + appId);
            }

            @Override
            public void onDelTags(Context context, int code, List<String> tags, List<String> failed, String requestId) {
                calls.add("delTags " + code + " " + tags + " " + failed + " " + requestId);
            }
        };
        // The bind result carries "reg-9" and "app-1", and the client saves the reg id right away.
        CommandTasks.run(CommandTasks.BIND, new i_2("", 0, "reg-9", "app-1"), callback);
        assertEquals("reg-9", com.vivo.push.PushClient.getInstance(app).getRegId());
        // The callback gets [a] and [b]: "tag/a" and "tag/b" lose their "tag/" prefix, and "ali/x"
        // is not passed on.
        CommandTasks.run(CommandTasks.DELETE_TAGS, new t("r3", 0,
                Arrays.asList("tag/a", "ali/x"), Collections.singletonList("tag/b")), callback);
        // The delete-tags callback only arrives once the main looper runs.
        PageDriver.idle();
        assertEquals(List.of("regId reg-9", "bind 0 app-1", "delTags 0 [a] [b] r3"), calls);
    }
}
