// Stand-in for mPaaS's launcher application (com.alipay.mobile.quinox), which no registry serves:
// the base class that MockSettingsLauncherApplication extends. The app's own Application is
// MyApplication.
package com.alipay.mobile.quinox;

import android.app.Application;

public class LauncherApplication extends Application {
}
