// Stands in for com.cm.kinfoc.InfocReporter of the kinfoc analytics SDK (not served): each event is written to the log (tag "kinfoc") when the InfocEnvironment allows reporting.
package com.cm.kinfoc;

import android.util.Log;

import com.cm.kinfoc.base.InfocEnvironment;

public class InfocReporter {

    public static final String TAG = "kinfoc";

    private static final InfocReporter instance = new InfocReporter();

    public static InfocReporter getInstance() {
        return instance;
    }

    /** An event whose body the SDK completes with its common fields. */
    public void report(String model, String body) {
        log("report", model, body);
    }

    /** An event whose body is sent as it is. */
    public void reportRaw(String model, String body) {
        log("reportRaw", model, body);
    }

    private void log(String kind, String model, String body) {
        InfocEnvironment env = InfocEnvironment.getInstance();
        if (env != null && env.isReportEnabled()) {
            Log.i(TAG, kind + " " + model + " " + body);
        }
    }
}
