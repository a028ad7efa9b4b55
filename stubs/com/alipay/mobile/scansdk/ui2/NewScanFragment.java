// Stand-in for the mPaaS scan SDK, which no registry serves: the new-UI scan fragment, which
// reads codes as the base one does.
package com.alipay.mobile.scansdk.ui2;

import com.alipay.mobile.scansdk.ui.BaseScanFragment;

public class NewScanFragment extends BaseScanFragment {

    /** There is no camera preview to restart: the next image is read as it comes. */
    public void reStartAutoScan() {
    }
}
