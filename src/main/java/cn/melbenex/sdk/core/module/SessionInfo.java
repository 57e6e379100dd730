/*
 * The run id that tags every event of one run: made by the first update (from init) and kept
 * through later updates such as switchAccount.
 */
package cn.melbenex.sdk.core.module;

import android.content.Context;

import java.util.UUID;

import cn.melbenex.sdk.export.InitParam;

public class SessionInfo {
    private static volatile String runId;

    public static synchronized void update(Context context, InitParam param) {
        if (runId == null) runId = UUID.randomUUID().toString();
    }

    public static String getRunId() {
        return runId;
    }
}
