/*
 * Subclass of LauncherApplication that adds no members or overrides of its own.
 */
package com.alipay.mobile.quinox;

public class MockSettingsLauncherApplication extends LauncherApplication {

}
