// Platform stand-in: one column of a report's configuration.
package kd.bplat.scmc.report.conf;

public class BigTableColConf {

    private String col;
    private String calType;

    public String getCol() {
        return col;
    }

    public String getCalType() {
        return calType;
    }
}
