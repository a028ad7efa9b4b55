/*
 * Robolectric tests of the Xiaomi push path. Each test starts a DeliveryGateway holding task t1,
 * publishes its URL in the delivery.gateway system property, stores tk-1 through
 * SpUtil.putDengLuBZ and starts the app page. It then hands payloads sealed by PushEncryption to
 * MiPushClient.deliver and checks which activities get started, what SpUtil and UMPSPUtils keep,
 * and what the gateway was asked. Activities are read through nextStarted, which drops starts of
 * other classes on the way. Background cases are made by pausing and stopping the page's
 * controller before a delivery.
 */
package com.veltalio.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.priratro.delivery.R;
import com.priratro.delivery.pfpj.MessageMiddleActivity;
import com.priratro.delivery.pfpj.PfpjMsgActivity;
import com.priratro.delivery.utils.PopupCacheManager;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.InitActivity;
import com.priratro.delivery.view.TransparentActivity;
import com.quaretor.component.utils.UMPSPUtils;
import com.quaretor.slark.PageDriver;
import com.quaretor.slark.impl.core.ui.H5Activity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.gateway.DeliveryGateway;

@RunWith(RobolectricTestRunner.class)
public class XiaomiPushTest {

    /**
     * The push payload for the gateway's task t1; its mainId and msgType come back as the MAIN_ID
     * and MSG_TYPE extras of the popup intent.
     */
    private static final String TASK = "{\"mainId\":\"t1\",\"msgType\":\"01\"}";
    private Application app;
    private DeliveryGateway gateway;
    private PageDriver page;

    @Before
    public void setUp() throws Exception {
        // PushEncryption is installed and the gateway property set before
        // PageDriver.fromAppStart(), so both are in place when the start runs.
        app = RuntimeEnvironment.getApplication();
        PushEncryption.install();
        gateway = DeliveryGateway.start();
        System.setProperty("delivery.gateway", gateway.url());
        // The task is registered under id t1, matching TASK's mainId, with one receiver.
        gateway.addTask("t1", "J-1", "1 Sender Road", JSON.parseArray("[{\"receiverName\":\"Li\"}]"));
        SpUtil.putDengLuBZ("tk-1");
        PopupCacheManager.getInstance(app).clearCache();
        page = PageDriver.fromAppStart();
        // Takes the service the start launched off Robolectric's started-service queue.
        shadowOf(app).getNextStartedService();
        PageDriver.idle();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty("delivery.gateway");
    }

    @Test
    public void theStartSavesTheXiaomiTokenAndObtainValuesAnswersIt() {
        // The saved token must be "3_" followed by exactly 32 lowercase hex digits.
        assertTrue(SpUtil.getDeviceTokenSave().matches("3_[0-9a-f]{32}"));
        assertEquals(SpUtil.getDeviceTokenSave(), page.answer(page.callWith("obtainValues", "{}")).getString("deviceToken"));
    }

    @Test
    public void aClickedNotificationRaisesThePopupInFrontOrStartsTheAppWithIt() throws Exception {
        MiPushClient.deliver(app, MiPushClient.KIND_CLICKED, PushEncryption.seal(TASK));
        Intent popup = nextStarted(TransparentActivity.class);
        assertEquals("t1", popup.getStringExtra(TransparentActivity.MAIN_ID));
        assertEquals("01", popup.getStringExtra(TransparentActivity.MSG_TYPE));

        page.controller.pause().stop();
        MiPushClient.deliver(app, MiPushClient.KIND_ARRIVED, PushEncryption.seal(TASK));
        PageDriver.idle();
        MiPushClient.deliver(app, MiPushClient.KIND_CLICKED, PushEncryption.seal(TASK));
        Intent start = nextStarted(InitActivity.class);
        assertEquals("t1", start.getStringExtra(TransparentActivity.MAIN_ID));

        // the start raises the tapped order's popup once: the kept push of that order is cleared, not queried again
        long queries = taskQueries();
        Robolectric.buildActivity(InitActivity.class, start).setup();
        Robolectric.buildActivity(H5Activity.class, nextStarted(H5Activity.class)).setup();
        assertEquals("t1", nextStarted(TransparentActivity.class).getStringExtra(TransparentActivity.MAIN_ID));
        assertEquals("", SpUtil.getPushMessageSave());
        assertEquals(queries, taskQueries());
    }

    /**
     * Counts the gateway requests whose head.funcCode is the task-detail query; with requests of
     * funcCodes [taskDetailsQuery, other, taskDetailsQuery] it gives 2.
     */
    private long taskQueries() {
        return gateway.requests().stream()
                .filter(r -> "delivery/order/taskDetailsQuery".equals(r.getJSONObject("head").getString("funcCode"))).count();
    }

    @Test
    public void aPassThroughMessageIsKeptShownAndOpened() throws Exception {
        String text = "{\"notice\":\"今日站点停电\"}";
        MiPushClient.deliver(app, MiPushClient.KIND_PASS_THROUGH, PushEncryption.seal(text));
        Intent middle = nextStarted(MessageMiddleActivity.class);
        JSONArray history = JSON.parseArray((String) UMPSPUtils.get(app, "list", ""));
        assertEquals(text, history.getJSONObject(0).getString("data"));
        assertTrue(history.getJSONObject(0).getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        MessageMiddleActivity shown = Robolectric.buildActivity(MessageMiddleActivity.class, middle).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PageDriver.idle();
        // The started activity is read from the MessageMiddleActivity's shadow, not the
        // application's.
        PfpjMsgActivity opened = Robolectric.buildActivity(PfpjMsgActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        assertEquals("透传", ((TextView) opened.findViewById(R.id.from)).getText().toString());
        assertEquals(text, ((TextView) opened.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aNotificationInFrontRaisesThePopupAndOneInTheBackgroundShowsAtTheNextStart() throws Exception {
        MiPushClient.deliver(app, MiPushClient.KIND_ARRIVED, PushEncryption.seal(TASK));
        assertEquals("t1", nextStarted(TransparentActivity.class).getStringExtra(TransparentActivity.MAIN_ID));

        page.controller.pause().stop();
        MiPushClient.deliver(app, MiPushClient.KIND_ARRIVED, PushEncryption.seal(TASK));
        PageDriver.idle();
        assertEquals(TASK, SpUtil.getPushMessageSave());

        Robolectric.buildActivity(InitActivity.class).setup().pause().stop().destroy();
        assertEquals("", SpUtil.getPushMessageSave());
        List<Intent> started = new ArrayList<>();
        // Drains every started activity on each check, setting up each H5Activity so the starts it
        // makes can follow. Results pile up in started across checks, so the TransparentActivity
        // may show up on any later round.
        PageDriver.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                started.add(i);
                if (i.getComponent().getClassName().endsWith("H5Activity")) {
                    Robolectric.buildActivity(H5Activity.class, i).setup();
                }
            }
            return started.stream().anyMatch(i -> TransparentActivity.class.getName().equals(i.getComponent().getClassName())
                    && "t1".equals(i.getStringExtra(TransparentActivity.MAIN_ID)));
        });
    }

    @Test
    public void topicsAnswerThroughTheirListenersAndNotificationsClear() {
        IMessageManager push = MessageMananger.getInstance();
        List<String> results = new ArrayList<>();
        push.subscribe("rider_news", results::add);
        // Idling after subscribe and unsubscribe lets their answers land before the next getTopic
        // call.
        PageDriver.idle();
        push.getTopic(topics -> results.addAll(topics));
        push.unsubscribe("rider_news", results::add);
        PageDriver.idle();
        push.getTopic(topics -> results.add("topics=" + topics));
        assertEquals(List.of("订阅成功", "rider_news", "退订成功", "topics=[]"), results);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 7 on channel "default" so clearNotification has something to remove;
        // afterwards the manager's shadow must count 0.
        notifications.notify(7, new Notification.Builder(app, "default").setSmallIcon(R.drawable.login_logo).build());
        push.clearNotification();
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Each time PageDriver.waitFor runs the check, a head of another class is popped and lost. For
     * a queue [H5Activity, TransparentActivity] waiting on TransparentActivity, the first check
     * drops H5Activity and the second succeeds. The matching intent is then popped and returned.
     */
    private Intent nextStarted(Class<?> type) {
        PageDriver.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(app).getNextStartedActivity();
    }
}
