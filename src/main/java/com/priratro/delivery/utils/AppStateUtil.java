package com.priratro.delivery.utils;

import android.content.Context;

import com.priratro.MyApplication;

public class AppStateUtil {

    public enum AppRunState {
        /** The H5 screen is in front. */
        FOREGROUND,
        /** The app was started and is out of sight. */
        BACKGROUND,
        /** The app was not started by the user: this process runs for a push. */
        KILLED
    }

    public static AppRunState getAppCurrentState(Context context) {
        // Checked first, so a visible app is FOREGROUND whatever the init flag says.
        if (MyApplication.Companion.isForeground()) {
            return AppRunState.FOREGROUND;
        }
        // KILLED only means isFinishedInitActivity returned false. The context is not used.
        return MyApplication.Companion.isFinishedInitActivity() ? AppRunState.BACKGROUND : AppRunState.KILLED;
    }
}
