// Stand-in for Firebase Performance Monitoring: AppStartTrace (the calls are kept and do nothing).
package com.google.firebase.perf.metrics;

public class AppStartTrace {
    private AppStartTrace() {
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
