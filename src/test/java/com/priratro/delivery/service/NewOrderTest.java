/*
 * Checks the new-order path against a stub delivery gateway. Each test starts a DeliveryGateway,
 * points the app at it through the "delivery.gateway" system property, seeds task t1 and stores a
 * value through SpUtil. tearDown destroys any OrderSoundService still held and clears the
 * property. The tests follow a gateway message to the task details query, the count event sent to
 * the page, the new-order sound with audio focus and the TransparentActivity popup, including a
 * popup held back until the H5 screen starts. calls() counts recorded gateway requests by funcCode
 * to show which requests ran and how often.
 */
package com.priratro.delivery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.ExoPlayer;
import com.priratro.delivery.R;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.model.AcceptOrderTaskQueryModel;
import com.priratro.delivery.utils.PopupCacheManager;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.InitActivity;
import com.priratro.delivery.view.TransparentActivity;
import com.quaretor.slark.PageDriver;
import com.quaretor.slark.impl.core.ui.H5Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.gateway.DeliveryGateway;

@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {

    private Application app;
    private DeliveryGateway gateway;
    /**
     * Kept so tearDown can destroy a service a test left running; a test that destroys it itself
     * sets it to null.
     */
    private ServiceController<OrderSoundService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateway = DeliveryGateway.start();
        System.setProperty("delivery.gateway", gateway.url());
        // Clears the popup cache so a pending popup from an earlier test cannot be launched here.
        PopupCacheManager.getInstance(app).clearCache();
        gateway.addTask("t1", "J-1", "1 Sender Road",
                JSON.parseArray("[{\"receiverName\":\"Li\",\"receiverPhone\":\"138\",\"receiverAddr\":\"3 Road\"}]"));
        SpUtil.putDengLuBZ("tk-1");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        gateway.stop();
        System.clearProperty("delivery.gateway");
    }

    /**
     * Each recorded request is read as JSON, and its head.funcCode is compared with the given
     * code.
     */
    private long calls(String funcCode) {
        return gateway.requests().stream().filter(r -> funcCode.equals(r.getJSONObject("head").getString("funcCode"))).count();
    }

    @Test
    public void aNewMessageUpdatesTheCountsRingsOnceAndRaisesThePopup() {
        gateway.addMessage("m1", "t1", "01");
        PageDriver page = PageDriver.fromAppStart();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OrderSoundService.class.getName(), started.getComponent().getClassName());
        // The service is created and started only now; the next assertion shows no audio focus has
        // been requested before any message is handled.
        service = Robolectric.buildService(OrderSoundService.class, started).create().startCommand(0, 1);
        assertNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());

        // Waits for both the single details query for message m1 and the count event reaching the
        // page.
        PageDriver.waitFor(() -> calls("delivery/order/taskDetailsQuery") == 1 && page.event("orderGrabbingNumChange") != null);
        JSONObject counts = page.event("orderGrabbingNumChange");
        assertEquals(1, counts.getIntValue("orderNum"));
        assertEquals(0, counts.getIntValue("myTaskNum"));
        // The player field is read by reflection; its current item must be the order_new raw
        // resource, with a URI built from the package name and resource id.
        ExoPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.order_new,
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());

        PageDriver.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && TransparentActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals("m1", popup.getStringExtra(TransparentActivity.MSG_ID));
        assertEquals("t1", popup.getStringExtra(TransparentActivity.MAIN_ID));

        // Advancing the main looper by 20 s lets the message check run a second time. msgRemind is
        // then called twice, yet taskDetailsQuery stays at one, so message m1 is not queried
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        PageDriver.waitFor(() -> calls("delivery/my/msgRemind") == 2);
        PageDriver.idle();
        assertEquals(1, calls("delivery/order/taskDetailsQuery"));
        service.destroy();
        service = null;
        // Destroying the service must abandon the audio focus it requested.
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void overlappingTaskQueriesAnswerWithTheirOwnIds() {
        gateway.addTask("t2", "J-2", "2 Sender Road", JSON.parseArray("[{\"receiverName\":\"Wang\"}]"));
        List<String> answers = new ArrayList<>();
        // Both queries are in flight at once; each answer must pair its own msgId with the mainId
        // of its own task, in either order.
        AcceptOrderTaskQueryModel model = new AcceptOrderTaskQueryModel(
                (data, msgId, mainId, msgType) -> answers.add(msgId + ":" + data.getResult().getMainId()));
        model.taskQuery("m1", "t1", "01");
        model.taskQuery("m2", "t2", "01");
        PageDriver.waitFor(() -> answers.size() == 2);
        assertTrue(answers.toString(), answers.contains("m1:t1") && answers.contains("m2:t2"));
    }

    @Test
    public void withNoActivityStartedThePopupWaitsForTheH5Screen() {
        gateway.addMessage("m2", "t1", "04");
        SpUtil.setKeyAgreed(true);
        // With agreement set, InitActivity starts the H5 screen. The test takes that intent and
        // destroys InitActivity, leaving no live activity to show a popup on.
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        Intent h5 = shadowOf(app).getNextStartedActivity();
        init.pause().stop().destroy();
        service = Robolectric.buildService(OrderSoundService.class).create().startCommand(0, 1);

        // The popup is parked in the cache instead of being started.
        PageDriver.waitFor(() -> PopupCacheManager.getInstance(app).isPending());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Starting the H5 screen must launch the parked popup, carrying message type "04".
        Robolectric.buildActivity(H5Activity.class, h5).setup();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("04", popup.getStringExtra(TransparentActivity.MSG_TYPE));
    }

    @Test
    public void scanOrderPopupOpensAKnownTaskAndAnswersAnUnknownOne() {
        PageDriver page = PageDriver.fromAppStart();
        shadowOf(app).getNextStartedService();
        JSONObject known = new JSONObject();
        known.put("taskNumber", "t1");
        // A known task number opens the popup from the page activity, carrying the fetched task
        // data with job order J-1.
        page.callWith("scanOrderPopup", known);
        PageDriver.waitFor(() -> shadowOf(page.activity).peekNextStartedActivity() != null);
        Intent popup = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("J-1", ((TaskQueryRetData) popup.getSerializableExtra(TransparentActivity.TASKQUERYRET_DATA)).getResult().getJobOrderNo());

        JSONObject unknown = new JSONObject();
        unknown.put("taskNumber", "t9");
        // An unknown task opens no popup; the call is answered with failure and the gateway's
        // message.
        String id = page.callWith("scanOrderPopup", unknown);
        PageDriver.waitFor(() -> page.answer(id) != null);
        assertFalse(page.answer(id).getBooleanValue("success"));
        assertEquals("no such task", page.answer(id).getString("msg"));

        // Points the app at port 1 on loopback, where no gateway runs, so the same known task is
        // answered with failure.
        System.setProperty("delivery.gateway", "http://127.0.0.1:1");
        String failed = page.callWith("scanOrderPopup", known);
        PageDriver.waitFor(() -> page.answer(failed) != null);
        assertFalse(page.answer(failed).getBooleanValue("success"));
    }
}
