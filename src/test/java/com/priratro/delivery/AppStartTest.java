/*
 * Robolectric tests of the start flow against the stub gateway. They cover the consent dialog and
 * both answers to it, the opening of the start page, and a popup carried by the launch intent that
 * shows again once the H5 screen starts. They also cover the accept-order popup, whose slide
 * either accepts the task at the gateway or, on failure, resets. Each test gets its own gateway,
 * which the app finds through the delivery.gateway property.
 */
package com.priratro.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.priratro.MyApplication;
import com.priratro.delivery.bean.TaskQueryRetData;
import com.priratro.delivery.dialog.PrivacyPolicyDialog;
import com.priratro.delivery.ui.AcceptOrderDialogFragment;
import com.priratro.delivery.ui.SlideView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.gateway.DeliveryGateway;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;
    private DeliveryGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateway = DeliveryGateway.start();
        System.setProperty("delivery.gateway", gateway.url());
        // Cleared so that a popup left pending by an earlier test cannot show up in this one.
        PopupCacheManager.getInstance(app).clearCache();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty("delivery.gateway");
    }

    @Test
    public void firstStartAsksConsentAndDisagreeEndsIt() {
        assertTrue(app instanceof MyApplication);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The test expects the privacy dialog on a first start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog);
        dialog.findViewById(R.id.btn_disagree).performClick();
        assertTrue(init.isFinishing());
        assertFalse(SpUtil.getKeyAgreed());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void agreeOpensTheStartPageAndASecondStartSkipsTheDialog() {
        ActivityController<InitActivity> first = Robolectric.buildActivity(InitActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // Lets the work queued by the agree click run before its results are checked.
        PageDriver.idle();
        assertTrue(SpUtil.getKeyAgreed());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getString(R.string.h5_start_url), page.getStringExtra("url"));
        assertTrue(MyApplication.Companion.isFinishedInitActivity());

        // Clears the recorded dialog, so the null check below sees only what the second start
        // shows.
        ShadowDialog.reset();
        InitActivity second = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // With consent stored, the second launch skips the dialog, finishes at once and goes
        // straight to the H5 screen.
        assertTrue(second.isFinishing());
        assertEquals(H5Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPopupBroughtByTheStartShowsWhenTheH5ScreenStarts() {
        // Consent is stored up front, so the launcher skips the dialog and goes on to handle the
        // popup extras.
        SpUtil.setKeyAgreed(true);
        Intent start = new Intent(app, InitActivity.class)
                .putExtra(TransparentActivity.MSG_ID, "m1")
                .putExtra(TransparentActivity.MAIN_ID, "t1")
                .putExtra(TransparentActivity.MSG_TYPE, "01")
                .putExtra(TransparentActivity.TASKQUERYRET_DATA, task("t1"));
        // At this point the popup is only cached as pending; it is shown once the H5 screen
        // starts.
        Robolectric.buildActivity(InitActivity.class, start).setup();
        assertTrue(PopupCacheManager.getInstance(app).isPending());

        Intent page = shadowOf(app).getNextStartedActivity();
        // Once the H5 screen is set up, the app counts as in the foreground and the next start is
        // the popup with the original extras.
        Robolectric.buildActivity(H5Activity.class, page).setup();
        assertTrue(MyApplication.Companion.isForeground());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("m1", popup.getStringExtra(TransparentActivity.MSG_ID));
        assertEquals("01", popup.getStringExtra(TransparentActivity.MSG_TYPE));
        // task("t1") gives the job order J-1, because "t1".substring(1) is "1".
        assertEquals("J-1", ((TaskQueryRetData) popup.getSerializableExtra(TransparentActivity.TASKQUERYRET_DATA)).getResult().getJobOrderNo());
    }

    @Test
    public void thePopupShowsTheTaskAndASlideAcceptsItAtTheGateway() {
        // The login token that the accept request is expected to carry.
        SpUtil.putDengLuBZ("token-1");
        gateway.addTask("t1", "J-1", "1 Sender Road", receivers());
        gateway.addMessage("m1", "t1", "01");
        // Opened before the popup so that its events can be checked at the end.
        PageDriver h5 = new PageDriver("https://delivery.example/h5/index.html");

        ActivityController<TransparentActivity> popup = showPopup("m1", "t1");
        View root = dialogRoot(popup);
        assertEquals("任务单号：J-1", text(root, R.id.main_id_tv));
        assertEquals("邮件个数：2", text(root, R.id.mail_number_tv));
        assertEquals("1 Sender Road", text(root, R.id.get_address_tv));
        // The read mark reaches the gateway asynchronously, so this polls instead of asserting at
        // once.
        PageDriver.waitFor(() -> gateway.isRead("m1"));

        root.findViewById(R.id.get_tv).performClick();
        slide(root.findViewById(R.id.slideview));
        // A successful slide ends the popup; after that the gateway shows who accepted t1, and a
        // success toast appears.
        PageDriver.waitFor(() -> popup.get().isFinishing());
        assertEquals("token-1", gateway.acceptedBy("t1"));
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(h5.event("h5NetworkChange"));
    }

    @Test
    public void aFailedAcceptResetsTheSliderAndKeepsThePopup() {
        SpUtil.putDengLuBZ("token-2");
        gateway.addTask("t2", "J-2", "2 Sender Road", receivers());
        gateway.addMessage("m2", "t2", "01");
        ActivityController<TransparentActivity> first = showPopup("m2", "t2");
        slide(dialogRoot(first).findViewById(R.id.slideview));
        PageDriver.waitFor(() -> first.get().isFinishing());

        ActivityController<TransparentActivity> second = showPopup("m2", "t2");
        SlideView slider = dialogRoot(second).findViewById(R.id.slideview);
        slide(slider);
        // Waits until the gateway has logged two acceptOrder calls, matched by funcCode in each
        // request's head, so the second accept has reached it.
        PageDriver.waitFor(() -> gateway.requests().stream().filter(r -> "delivery/order/acceptOrder"
                .equals(r.getJSONObject("head").getString("funcCode"))).count() == 2);
        // Polls until the slider accepts a fresh touch-down, which the test treats as the slider
        // having reset after the repeat accept was refused.
        PageDriver.waitFor(() -> slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(second.get().isFinishing());

        ShadowToast.reset();
        // Loopback port 1 is used for the third try; the test expects this accept to fail with the
        // failure toast and to leave the popup open.
        System.setProperty("delivery.gateway", "http://127.0.0.1:1");
        ActivityController<TransparentActivity> third = showPopup("m2", "t2");
        slide(dialogRoot(third).findViewById(R.id.slideview));
        PageDriver.waitFor(() -> "接单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(third.get().isFinishing());
    }

    private ActivityController<TransparentActivity> showPopup(String msgId, String mainId) {
        Intent intent = new Intent(app, TransparentActivity.class)
                .putExtra(TransparentActivity.MSG_ID, msgId)
                .putExtra(TransparentActivity.MAIN_ID, mainId)
                .putExtra(TransparentActivity.MSG_TYPE, "01")
                .putExtra(TransparentActivity.TASKQUERYRET_DATA, task(mainId));
        // setup runs create, start and resume; idle then drains the work the popup queued before
        // its views are read.
        ActivityController<TransparentActivity> controller = Robolectric.buildActivity(TransparentActivity.class, intent).setup();
        PageDriver.idle();
        return controller;
    }

    private static View dialogRoot(ActivityController<TransparentActivity> controller) {
        AcceptOrderDialogFragment fragment = (AcceptOrderDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("accept");
        // requireView throws if the fragment tagged accept has no view yet; a missing fragment
        // fails here as a NullPointerException.
        return fragment.requireView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags the slider's thumb from the start to the end. */
    private static void slide(View slider) {
        // The slider gets an exact 600 by 60 size first, so the touch coordinates below span its
        // full width.
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 600, 60);
        // Down at x=10, moves to 300 and then 600, and up at 600: one drag across the whole width,
        // with events 10 ms apart.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 30, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 30, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 600, 30, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 600, 30, 0));
    }

    /**
     * Shared by the gateway's task and the popup's task data, so both list the same two receivers.
     */
    private static JSONArray receivers() {
        return JSON.parseArray("[{\"receiverName\":\"Li\",\"receiverPhone\":\"13800000001\",\"receiverAddr\":\"3 Road\"},"
                + "{\"receiverName\":\"Wang\",\"receiverPhone\":\"13800000002\",\"receiverAddr\":\"4 Road\"}]");
    }

    private static TaskQueryRetData task(String mainId) {
        // Builds the popup's task data with code 200. The job order number is J- plus mainId
        // without its first character, so t2 gives J-2, and the sender address is always 1 Sender
        // Road.
        return JSON.parseObject("{\"code\":200,\"result\":{\"mainId\":\"" + mainId + "\",\"jobOrderNo\":\"J-" + mainId.substring(1)
                + "\",\"senderAddr\":\"1 Sender Road\",\"receiverList\":" + receivers() + "}}", TaskQueryRetData.class);
    }
}
