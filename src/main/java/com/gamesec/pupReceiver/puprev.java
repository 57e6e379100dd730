package com.gamesec.pupReceiver;

import android.content.Context;

import app.report.upload.ReportTask;

import org.json.JSONObject;

/**
 * Receives the result of a policy run and reports it: runs a ReportTask (post to "collect") for
 * the data, on the caller's thread.
 */
public class puprev {

    public void onReceive(Context context, JSONObject data) {
        new ReportTask(this, context, data).run();
    }
}
