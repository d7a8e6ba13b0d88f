// Platform stand-in: reads a report form's column configuration from its metadata.
package kd.bplat.scmc.report.core;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;

public class ReportDataHandle {

    public static ReportConf loadReportConf(String formId) {
        ReportConf conf = new ReportConf();
        conf.setBigTableColConf(SerializationUtils.fromJsonStringToList(
                MetadataServiceHelper.readMetadata(formId).get("reportconf").toString(), BigTableColConf.class));
        return conf;
    }
}
