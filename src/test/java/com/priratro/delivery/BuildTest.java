package com.priratro.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesFromAaptAreReadable() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Delivery", app.getString(R.string.app_name));
        assertTrue(androidx.appcompat.R.attr.colorPrimary != 0);
        assertEquals(com.quaretor.slark.R.layout.activity_debug, R.layout.activity_debug);
    }
}
