package com.priratro.delivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.priratro.delivery.net.GZipUtil;
import com.priratro.delivery.net.XOR;
import com.priratro.delivery.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

    @Test
    public void resourcesFromAaptAreReadable() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Delivery", app.getString(R.string.app_name));
        assertTrue(androidx.appcompat.R.attr.colorPrimary != 0);
    }

    @Test
    public void spUtilKeepsTheConsent() {
        SpUtil.init(RuntimeEnvironment.getApplication());
        assertEquals(false, SpUtil.getKeyAgreed());
        SpUtil.setKeyAgreed(true);
        SpUtil.init(RuntimeEnvironment.getApplication());
        assertEquals(true, SpUtil.getKeyAgreed());
    }

    @Test
    public void gatewayEncodingRoundTrips() throws Exception {
        byte[] json = "{\"head\":{\"funcCode\":\"delivery/my/msgRemind\"}}".getBytes(StandardCharsets.UTF_8);
        byte[] wire = XOR.encode(GZipUtil.compress(json), "rd2f_aes_key");
        assertArrayEquals(json, GZipUtil.uncompress(XOR.encode(wire, "rd2f_aes_key")));
    }
}
