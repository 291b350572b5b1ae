/*
 * Shared constants: a 30-minute session timeout in milliseconds (30 × 60 × 1000 = 1,800,000) and a
 * user agent built from "Android " and the OS release.
 */
package tasks;

import ui.material.StringBuilderUtils;

import android.os.Build;

import java.util.concurrent.TimeUnit;

public interface Defaults {
    public static final long SESSION_TIMEOUT = TimeUnit.MINUTES.toMillis(30);
    public static final String USER_AGENT = StringBuilderUtils.concatTwo("Android ", Build.VERSION.RELEASE);
}
