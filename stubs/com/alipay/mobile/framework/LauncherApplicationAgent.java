// Stand-in for the mPaaS scan SDK, which no registry serves: the mPaaS framework's agent, as
// far as the scan screen asks it for its scan service.
package com.alipay.mobile.framework;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.scansdk.service.MPScanServiceImpl;

public class LauncherApplicationAgent {

    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final MicroApplicationContext context = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return context;
    }

    public static class MicroApplicationContext {
        public Object getExtServiceByInterface(String name) {
            return ScanService.class.getName().equals(name) ? MPScanServiceImpl.getInstance() : null;
        }
    }
}
