package org.cyridor.hello;

import android.content.Context;

import org.cyridor.hello.report.ErrReportUtils;

public class ReportBridge {

    public static void ustart(Context context) {
        ErrReportUtils.UMStart(context);
    }
}
