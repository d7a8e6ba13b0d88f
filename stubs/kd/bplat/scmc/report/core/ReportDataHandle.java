// Platform stand-in: reads a report form's column configuration from its metadata.
package kd.bplat.scmc.report.core;

import kd.bplat.scmc.report.conf.ReportConf;

public class ReportDataHandle {

    public static ReportConf loadReportConf(String formId) {
        throw new UnsupportedOperationException("issue 5");
    }
}
