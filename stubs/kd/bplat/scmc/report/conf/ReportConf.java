// Platform stand-in: a report's column configuration.
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.List;

public class ReportConf {

    private List<BigTableColConf> bigTableColConf = new ArrayList<>();

    public List<BigTableColConf> getBigTableColConf() {
        return bigTableColConf;
    }

    public void setBigTableColConf(List<BigTableColConf> bigTableColConf) {
        this.bigTableColConf = bigTableColConf;
    }
}
