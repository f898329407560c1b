/*
 * Static pass-through to ReportManager.report, subject to the same init check and background
 * sending.
 */
package com.cysanor.common.report;

/**
 * 事件上报的另一个入口，同 {@link ReportManager#report(String, String, String)}
 */
public class ReportUtil {

    private ReportUtil() {
    }

    public static void report(String pft, String chn, String did) {
        ReportManager.report(pft, chn, did);
    }
}
